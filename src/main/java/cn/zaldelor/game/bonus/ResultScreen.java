/*
 * Scene node shown when a level ends. The constructor plays a success or failure sound and adds
 * the level's score and an adjusted rating to the saved start position. render draws the result
 * panel, the score and the best score, and it saves result as the level's cell when it scores
 * higher. touchDown and touchUp pick one of two buttons, which starts a one-second fade in update;
 * after that, button 1 resets the scene and button 10 opens the world map.
 */
package cn.zaldelor.game.bonus;

import lib.collection.JEMap;

import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.animation.GameAssetManager;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.game.actor.LevelState;
import cn.zaldelor.game.clubpool.ClubPoolGame;
import cn.zaldelor.game.text.NumberRenderer;
import cn.zaldelor.scene.BaseNode;
import cn.zaldelor.scene.Node;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.Polygon;

public final class ResultScreen extends BaseNode implements Node
{
	private int result;
	private SpriteBatch batch;
	private OrthographicCamera camera;
	private AnimationData animation;
	private Texture shadeTexture;
	/**
	 * Maps a button id to its position; z holds the animation frame that both draws the button and
	 * gives its hit polygon.
	 */
	private JEMap<Integer, Vector3> buttons;
	/**
	 * Id of the button under the current press, or -1 when none.
	 */
	private int selectedButton;
	/**
	 * Counts down from 1 after a button fires; it blocks touches and serves as the draw alpha, so
	 * the panel fades.
	 */
	private float timer;
	private boolean success;
	/**
	 * Set once the reward screen is opened, so update can switch to the menu when the game pauses.
	 */
	private boolean rewarded;
	public ResultScreen(boolean success, int result)
	{
		this.result = result;
		camera = new OrthographicCamera(BaseScreen.screenWidth, BaseScreen.screenHeight);
		camera.position.set(BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 0);
		camera.update();
		batch = new SpriteBatch();
		this.success = success;
		GameAssetManager assetManager = BaseScreen.getAssetManager();
		shadeTexture = assetManager.getBlocking("data/D_Shade.png", Texture.class);
		animation = assetManager.getBlocking("I_System.xani",AnimationData.class);
		animation.reset();
		buttons = new JEMap<>();
		buttons.put(10, new Vector3(camera.position.x - BaseScreen.scaleX * 145, camera.position.y - BaseScreen.scaleY * 120, 3));
		buttons.put(1, new Vector3(camera.position.x + BaseScreen.scaleX * 145, camera.position.y - BaseScreen.scaleY * 120, 9));
		selectedButton = -1;
		if (this.success)
			SoundManager.getInstance().playSound("success.ogg");
		else
			SoundManager.getInstance().playSound("failure.ogg");
		
		LevelState data = ClubPoolGame.getInstance().getGameData();
		int variant = data.getCellVariant(ClubPoolGame.getInstance().getStage(), ClubPoolGame.getInstance().getLevel());
		// For example, result 0x53 gives score 5 and rating 3; with no variant the rating becomes
		// 1 and the start position gains (5, 1). Variants below -1 or above 3 leave the rating as
		// it is.
		int rating = result & 0xF;
		// With no stored variant, ratings 1 and 3 swap and rating 2 stays 2. Zero stays zero.
		if (variant == -1 || variant == 0)
		{
			if (rating > 0)
			{
				if (rating == 1 || rating == 3)
				{
					if (rating == 1)
						rating = 3;
					else
						rating = 1;
				}
				else
					rating = 2;
			}
		}
		else if (variant > 0 && variant <= 3)
		{
			// With a stored variant from 1 to 3, only the part above the new rating is passed on.
			// For example, stored 3 and rating 1 give 2, and a rating at or above the stored one, or
			// none, gives 0.
			if (rating > 0 && rating < variant)
				rating = variant - rating;
			else
				rating = 0;
		}
		
		// Vector2.add changes the stored vector in place and returns it, so the score goes to x
		// and the rating to y.
		data.setStartPosition(data.getStartPosition().add(result >> 4, rating));
	}
	@Override
	public final void update(float elapsedTime)
	{
		camera.update();
		animation.update(elapsedTime);
		if (timer > 0)
		{
			timer -= elapsedTime;
			// The chosen action runs once, on the update where the timer drops below zero.
			if (timer < 0)
			{
				timer = 0;
				ClubPoolGame game = ClubPoolGame.getInstance();
				LevelState data;
				ShotInfo info;
				boolean rewarding;
				WorldMapScreen screen;
				AimScreen screen2;
				switch (selectedButton)
				{
				case 1:
					game.getGameData().setElapsed(game.getGameData().getElapsed() + game.getScene().getElapsed());
					
					data = game.getGameData();
					rewarding = false;
					// With hints on and an elapsed total of at least 300, a reward AimScreen is
					// opened and the scene is not reset.
					if (data.isShowHints() && data.getElapsed() >= 300f)
					{
						rewarding = true;
						screen2 = new AimScreen();
						screen2.open(BaseScreen.getString(33), true, false);
						game.addChild(screen2);
						rewarded = true;
					}
					if (!rewarding)
					{
						game.clearChildren();
						info = (ShotInfo) game.getGameData().getShots().get(game.getLevel());
						// The level's chip offset is taken from the start position's x, clamped at
						// 0, and becomes the scene limits before the reset.
						Vector2 offset = info.getChips().cpy();
						game.getGameData().getStartPosition().x -= offset.x;
						if (game.getGameData().getStartPosition().x < 0)
							game.getGameData().getStartPosition().x = 0;
						game.getScene().setLimits(offset);
						game.resetScene();
						removeFromParent();
					}
					break;
				case 10:
					game.clearChildren();
					game.getGameData().setElapsed(game.getGameData().getElapsed() + game.getScene().getElapsed());
					// Scene assets are released before the world map screen is loaded and added.
					game.getScene().releaseAssets();
					screen = new WorldMapScreen();
					screen.load(1);
					game.addChild(screen);
					removeFromParent();
					break;
				}
			}
		}
		// After the reward screen opens, the first update that finds the game paused unpauses it
		// and replaces all children with the game menu.
		if (rewarded && ClubPoolGame.getInstance().isPaused())
		{
			ClubPoolGame game = ClubPoolGame.getInstance();
			game.setPaused(false);
			game.clearChildren();
			GameMenuScreen menu = new GameMenuScreen();
			menu.load(0);
			game.addChild(menu);
			removeFromParent();
		}
	}

	@Override
	public final void onRemoved() {
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
	}
	// a button fires when it is released over the button it was pressed on
	@Override
	public final boolean touchUp(int x, int y, int pointer, int button) {
		// Touches count only while no action is pending.
		if (timer == 0)
		{
			Vector3 touchPoint = new Vector3(x, y, 0);
			camera.unproject(touchPoint);
			// Only the first button whose polygon holds the point is checked; a release elsewhere
			// or over another button clears the selection.
			for (Integer id : buttons.keySet())
			{
				Vector3 position = buttons.get(id);
				Polygon poly = animation.getPolygon((int) position.z, position.x, position.y, 1, 1);
				if (poly == null || !poly.contains(touchPoint.x, touchPoint.y))
					continue;
				if (selectedButton == id)
				{
					SoundManager.getInstance().playSound("click.ogg");
					timer = 1;
					return false;
				}
				break;
			}
			selectedButton = -1;
		}
		return false;
	}
	@Override
	public final boolean keyDown(int keycode)
	{
		// Every key is consumed, including the captured back key.
		return true;
	}
	@Override
	public final boolean touchDown(int x, int y, int pointer, int button)
	{
		if (timer == 0)
		{
			Vector3 touchPoint = new Vector3(x, y, 0);
			camera.unproject(touchPoint);
			for (Integer id : buttons.keySet())
			{
				Vector3 position = buttons.get(id);
				Polygon poly = animation.getPolygon((int) position.z, position.x, position.y, 1, 1);
				if (poly != null)
				{
					if (poly.contains(touchPoint.x, touchPoint.y))
					{
						selectedButton = id;
						break;
					}
				}
			}
		}
		return false;
	}
	@Override
	public final void render(float elapsedTime)
	{
		ClubPoolGame game = ClubPoolGame.getInstance();
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		Color oldColor = batch.getColor().cpy();
		batch.setColor(0.5f, 0.5f, 0.5f, 0.7f);
		// The 8 by 8 texel corner of the shade texture is stretched over the whole screen, tinted
		// grey at 0.7 alpha.
		batch.draw(shadeTexture, 0, 0, (float) BaseScreen.screenWidth, (float) BaseScreen.screenHeight, 0, 0, 8, 8, false, false);
		batch.setColor(oldColor);
		if (timer > 0)
			batch.setColor(1, 1, 1, timer);
		// the upper bits of result hold the score, the low four bits pick the rating sprite
		if (success)
		{
			animation.draw(20, batch, camera.position.x, camera.position.y, false);
			int stars = result & 0xF;
			// Ratings 1 to 15 use frames 22 to 36, drawn right of centre; a rating of 0 adds
			// nothing.
			if (stars > 0)
				animation.draw(21 + stars, batch, camera.position.x + 76 * BaseScreen.scaleX, camera.position.y + 16 * BaseScreen.scaleY, false);
		}
		else
			animation.draw(21, batch, camera.position.x, camera.position.y, false);
		int oldCell = game.getGameData().getCellType(game.getStage(), game.getLevel());
		int newCell = result >> 4;
		// This runs every frame; when the new score beats the stored one, the whole result is
		// saved and the best-score line shows the new score.
		if (newCell > oldCell)
		{
			oldCell = newCell;
			game.getGameData().setCell(game.getStage(), game.getLevel(), result);
		}
		NumberRenderer.drawNumber(result >> 4, batch, camera.position.x - 120 * BaseScreen.scaleX, camera.position.y + 40 * BaseScreen.scaleY, 0);
		NumberRenderer.drawNumber(oldCell, batch, camera.position.x - 120 * BaseScreen.scaleX, camera.position.y - 8 * BaseScreen.scaleY, 0);
		for (Integer id : buttons.keySet())
		{
			Vector3 position = buttons.get(id);
			// The pressed button is drawn at 1.2 times its size.
			animation.draw((int) position.z, batch, position.x, position.y, selectedButton == id ? 1.2f : 1, selectedButton == id ? 1.2f : 1, 0, false);
		}
		batch.setColor(oldColor);
		batch.end();
	}
	@Override
	public final void dispose() {
		super.dispose();
		GameAssetManager assetManager = BaseScreen.getAssetManager();
		assetManager.unload("data/D_Shade.png");
		assetManager.unload("I_System.xani");
		batch.dispose();
	}
}
