/*
 * Shows a world map of levels with HUD buttons, lets the player unlock or enter a level by tapping
 * it, and charges costs against a two-component resources vector. load must run first: it builds
 * the camera, batch, buttons and level list (from the GAMEMAP config in mode 0, or from the stored
 * game data otherwise), which touchUp, update and render all read. A tap on a level only records
 * selectedLevel and moveConfirmed and opens a tip. The unlock or entry then happens in a later
 * update once the game reports paused, so touchUp and update communicate only through those
 * fields. render draws the map, each level's frame, the buttons and both resource counts.
 */
package cn.zaldelor.game.bonus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import lib.collection.JEList;
import lib.collection.JEMap;

import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.animation.GameAssetManager;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.game.clubpool.ClubPoolGame;
import cn.zaldelor.game.actor.LevelState;
import cn.zaldelor.game.text.NumberRenderer;
import cn.zaldelor.scene.BaseNode;
import cn.zaldelor.scene.Node;

import java.util.Iterator;

public final class WorldMapScreen extends BaseNode implements Node {
	
	private SpriteBatch batch;
	private OrthographicCamera camera;
	private AnimationData systemAnim;
	private Texture mapTexture;
	// HUD buttons: x/y is the position, z the animation id
	private JEMap<Integer, Vector3> buttons;
	/**
	 * Id of the tapped level, or -1 when none is pending; update later uses it as an index into
	 * levels.
	 */
	private int selectedLevel = -1;
	/**
	 * Shared by touchUp, update and render; in mode 0 it is also handed to the game data so other
	 * modes can reuse it.
	 */
	private JEList<ShotInfo> levels;
	/**
	 * Both components are charged by an unlock, only x is charged on entry, and render prints y
	 * beside button 4 and x beside button 3.
	 */
	private Vector2 resources;
	/**
	 * Set when an unlock fails for lack of funds; the next paused update uses it to call
	 * checkChannel with 1 for the selected level.
	 */
	private boolean insufficientFunds;
	/**
	 * True while a locked level's unlock is pending, false while an unlocked level's entry is
	 * pending.
	 */
	private boolean moveConfirmed;
	/**
	 * Set when the hint tip is shown; the paused or ended branches in update consume it.
	 */
	private boolean enterPending;

	@Override
	public final boolean touchDown(int x, int y, int pointer, int button) {
		// Presses are ignored; all handling happens on release in touchUp.
		return false;
	}
	
	@Override
	public final void onRemoved() {
		// Makes this node the input processor with the back key captured, which is what routes
		// back presses to keyDown.
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
	}
	
	@Override
	public final boolean touchUp(int x, int y, int pointer, int button) {
		// Converts the screen point into world coordinates so it can be compared with polygons
		// placed in world space.
		Vector3 vec = new Vector3(x, y, 0);
		camera.unproject(vec);
		for (Integer key : buttons.keySet()) {
			Vector3 value = buttons.get(key);
			AnimationData animation = systemAnim;
			if (animation == null) {
				// Without the system animation no button polygon can be built, so the button loop
				// stops.
				break;
			}
			// The button's screen-space x/y is turned into a world position relative to the
			// camera. For example, with an 800-wide viewport, camera x 400, zoom 1 and button x
			// 770, this gives 400 - (400 - 770) * 1 = 770.
			Polygon poly = animation.getPolygon((int) value.z, camera.position.x - (camera.viewportWidth / 2 - value.x) * camera.zoom, camera.position.y - (camera.viewportHeight / 2 - value.y) * camera.zoom, camera.zoom, camera.zoom);
			if (poly != null && poly.contains(vec.x, vec.y)) {
				SoundManager.getInstance().playSound("click.ogg");
				switch (key) {
				// Only keys 0 to 2 react to taps; keys 3 and 4 are the resource displays drawn in
				// render.
				case 0:
					ClubPoolGame cpg = ClubPoolGame.getInstance();
					GameMenuScreen menuScreen = new GameMenuScreen();
					menuScreen.load(0);
					cpg.addChild(menuScreen);
					removeFromParent();
					// Returns at once because this node has just been removed from its parent.
					return false;
				case 1:
					TimedBonus gemToCoins = new TimedBonus();
					gemToCoins.configure(2, 10000, 10000);
					addChild(gemToCoins);
					break;
				case 2:
					TimedBonus coinsToGem = new TimedBonus();
					coinsToGem.configure(1, 1, 10000);
					addChild(coinsToGem);
					break;
				}
			}
		}
		
		// The first level whose open-frame polygon holds the point wins, and the method returns
		// there.
		if (!levels.isEmpty()) {
			Iterator<ShotInfo> iterator = levels.iterator();
			while (iterator.hasNext()) {
				ShotInfo shot = iterator.next();
				Polygon poly = shot.getSprite().getPolygon(shot.getOpenFrame(), shot.getPosition().x, shot.getPosition().y, camera.zoom, camera.zoom);
				if (poly != null && poly.contains(vec.x, vec.y)) {
					ClubPoolGame.getInstance().getGameData().getStartPosition();
					shot.getUnlockPrice();
					shot.getChips();
					// A new tap clears any earlier shortage so update does not take the
					// checkChannel branch for it.
					insufficientFunds = false;
					if (shot.isUnlocked()) {
						selectedLevel = shot.getId();
						moveConfirmed = false;
						// An unlocked level prompts for entry, quoting only the x of its chip
						// cost.
						showTip(BaseScreen.getString(17), true, shot.getChips().cpy(), moveConfirmed);
						return false;
					}
					// A locked level prompts for an unlock quoting both components of its price;
					// moveConfirmed true sends update down the unlock path.
					selectedLevel = shot.getId();
					moveConfirmed = true;
					showTip(BaseScreen.getString(19), true, shot.getUnlockPrice().cpy(), moveConfirmed);
					return false;
				}
			}
		}
		return false;
	}
	
	private void showTip(String msg, boolean showOk, Vector2 price, boolean bothPrices) {
		if (price != null) {
			if (bothPrices) {
				// bothPrices controls whether the tip shows both x and y of price or only x. For
				// example, price (300, 5) with bothPrices true inserts 300 and then 5.
				msg = new StringBuffer().append(msg).append(BaseScreen.getString(20)).append((int) price.x).append(BaseScreen.getString(21)).append((int) price.y).toString();
			} else {
				// With bothPrices false only price.x is inserted, followed by string 22 instead of
				// string 21 and y.
				msg = new StringBuffer().append(msg).append(BaseScreen.getString(20)).append((int) price.x).append(BaseScreen.getString(22)).toString();
			}
		}
		// Clearing the ended flag before the tip opens means the ended check in update reacts only
		// to a flag set after this tip appears.
		ClubPoolGame.getInstance().setEnded(false);
		AimScreen tipScreen = new AimScreen();
		tipScreen.initAim(msg, showOk, true);
		addChild(tipScreen);
	}

	@Override
	public final boolean keyDown(int keyCode) {
		// Any key, the back key included, returns to the menu exactly as button 0 does.
		ClubPoolGame cpg = ClubPoolGame.getInstance();
		GameMenuScreen menuScreen = new GameMenuScreen();
		menuScreen.load(0);
		cpg.addChild(menuScreen);
		removeFromParent();
		return false;
	}
	
	@Override
	public final void update(float delta) {
		// Parent update runs first so child tips and bonuses advance before this node reads the
		// game's paused and ended flags.
		super.update(delta);
		camera.update();

		if (!levels.isEmpty()) {
			Iterator<ShotInfo> iterator = levels.iterator();
			while (iterator.hasNext()) {
				ShotInfo shot = iterator.next();
				shot.getSprite().update(delta);
			}
		}
		AnimationData anim = systemAnim;
		if (anim != null) {
			anim.update(delta);
		}
		LevelState gameData = ClubPoolGame.getInstance().getGameData();
		// hint timer: show tip 33 once 300 seconds have passed
		if (gameData.isShowHints()) {
			gameData.setElapsed(gameData.getElapsed() + delta);
			if (gameData.getElapsed() >= 300f) {
				enterPending = true;
				showTip(BaseScreen.getString(33), true, null, false);
			}
		}
		// A paused game after the hint tip calls checkChannel with mode 0; an ended game instead
		// resets the channel and returns to the menu.
		if (enterPending && ClubPoolGame.getInstance().isPaused()) {
			ClubPoolGame cpg = ClubPoolGame.getInstance();
			cpg.setPaused(false);
			ClubPoolGame.checkChannel(cpg.getStage(), cpg.getLevel(), 0);
			enterPending = false;
		}
		if (enterPending && ClubPoolGame.getInstance().isEnded()) {
			ClubPoolGame cpg = ClubPoolGame.getInstance();
			cpg.setEnded(false);
			ClubPoolGame.resetChannel();
			GameMenuScreen menuScreen = new GameMenuScreen();
			menuScreen.load(0);
			cpg.addChild(menuScreen);
			removeFromParent();
		}
		// Unlock path: the second of the two confirmation steps, run on the first update after the
		// game reports paused.
		if (selectedLevel != -1 && moveConfirmed && ClubPoolGame.getInstance().isPaused()) {
			ClubPoolGame.getInstance().setPaused(false);
			ShotInfo shot = levels.get(selectedLevel);
			// Either component being short blocks the unlock; for example, resources (2000, 3)
			// against price (500, 5) fails on y.
			if (resources.x < shot.getUnlockPrice().x || resources.y < shot.getUnlockPrice().y) {
				moveConfirmed = false;
				showTip(BaseScreen.getString(16), true, null, moveConfirmed);
				// selectedLevel is kept and moveConfirmed cleared, so the next paused update takes
				// the insufficientFunds branch below.
				insufficientFunds = true;
				return;
			}
			// A successful unlock subtracts both prices and marks the level unlocked, which is the
			// open state.
			resources.sub(shot.getUnlockPrice());
			shot.setUnlocked(true);
			selectedLevel = -1;
			moveConfirmed = false;
		}
		// The shortage branch takes precedence over the entry branch, because both match once
		// moveConfirmed is false.
		if (insufficientFunds && selectedLevel != -1 && !moveConfirmed && ClubPoolGame.getInstance().isPaused()) {
			ClubPoolGame cpg = ClubPoolGame.getInstance();
			cpg.setPaused(false);
			insufficientFunds = false;
			// The game receives the selected id before it is cleared here.
			cpg.setSelectedIndex(selectedLevel);
			selectedLevel = -1;
			ClubPoolGame.checkChannel(cpg.getStage(), cpg.getLevel(), 1);
		} else if (selectedLevel != -1 && !moveConfirmed && ClubPoolGame.getInstance().isPaused()) {
			ClubPoolGame cpg = ClubPoolGame.getInstance();
			cpg.setPaused(false);
			ShotInfo shot = levels.get(selectedLevel);
			if (resources.x < shot.getChips().x) {
				selectedLevel = -1;
				// The shortage tip is shown without an OK button.
				showTip(BaseScreen.getString(18), false, null, moveConfirmed);
			} else {
				resources.x -= shot.getChips().x;
				selectedLevel = -1;
				// The node is removed before the level loads; the scene then receives the full
				// chip pair as its limits and the game data gets the current list.
				removeFromParent();
				cpg.loadLevel(shot.getId());
				cpg.resetScene();
				cpg.getScene().setLimits(shot.getChips().cpy());
				cpg.getGameData().setShots(levels);
			}
		}
	}
	
	public final void load(int mode) {		
		// The camera is centred on the screen, so world and screen coordinates match at zoom 1.
		camera = new OrthographicCamera(BaseScreen.screenWidth, BaseScreen.screenHeight);
		camera.position.set(BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 0);
		camera.update();
		camera.zoom = 1.0f;
		batch = new SpriteBatch();
		mapTexture = BaseScreen.getAssetManager().getBlocking("data/I_WorldMap.png", Texture.class);
		systemAnim = BaseScreen.getAssetManager().getBlocking("I_System.xani", AnimationData.class);
		buttons = new JEMap<>();
		// Keys 0 to 2 sit on the right edge and are tappable; keys 3 and 4 sit at the bottom left
		// and anchor the resource numbers. Every offset is multiplied by scaleX or scaleY.
		buttons.put(0, new Vector3(BaseScreen.screenWidth - 30 * BaseScreen.scaleX, BaseScreen.screenHeight - 30 * BaseScreen.scaleY, 1));
		buttons.put(1, new Vector3(BaseScreen.screenWidth - 30 * BaseScreen.scaleX, BaseScreen.screenHeight - 210 * BaseScreen.scaleY, 84));
		buttons.put(2, new Vector3(BaseScreen.screenWidth - 30 * BaseScreen.scaleX, BaseScreen.screenHeight - 270 * BaseScreen.scaleY, 85));
		buttons.put(3, new Vector3(30 * BaseScreen.scaleX, 30 * BaseScreen.scaleY, 87));
		buttons.put(4, new Vector3(30 * BaseScreen.scaleX, 70 * BaseScreen.scaleY, 86));
		for (Integer key : buttons.keySet()) {
			Vector3 value = buttons.get(key);
			systemAnim.restart((int) value.z);
		}
		if (mode == 0) {
			// Config tables are read 1-based, so entries 1 to count become levels in that order.
			levels = new JEList<>();
			ConfigNode gameMap = (ConfigNode) ClubPoolGame.getInstance().getInterpreter().getEnvironment().get("GAMEMAP");
			AnimationData anim = null;
			String spriteName = null;
			if (gameMap != null) {
				spriteName = ConfigValues.asString(gameMap.get("animation_file"));
				// Every level shares this one animation, named by animation_file.
				anim = BaseScreen.getAssetManager().getBlocking(spriteName, AnimationData.class);
			}
			// gameMap is dereferenced here even when the GAMEMAP lookup above returned null, so the
			// null check only guards the sprite load.
			int count = gameMap.size();
			for (int i = 1; i <= count; ++i) {
				ShotInfo shot = new ShotInfo();
				ConfigNode levelNode = (ConfigNode) gameMap.get(i);
				int id = ConfigValues.asNumber(levelNode.get("id")).intValue();
				int openFrame = ConfigValues.asNumber(levelNode.get("act")).intValue();
				int closedFrame = ConfigValues.asNumber(levelNode.get("closeAct")).intValue();
				boolean unlocked = ((Boolean) levelNode.get("openLevel")).booleanValue();
				boolean open = ((Boolean) levelNode.get("open")).booleanValue();
				ConfigNode levelPos = (ConfigNode) levelNode.get("pos");
				// Map positions are scaled to the screen; the unlock and chip amounts are used as
				// read.
				float x = ConfigValues.asNumber(levelPos.get(1)).floatValue() * BaseScreen.scaleX;
				float y = ConfigValues.asNumber(levelPos.get(2)).floatValue() * BaseScreen.scaleY;
				ConfigNode pair = (ConfigNode) levelNode.get("openLevelMoney");
				float first = ConfigValues.asNumber(pair.get(1)).floatValue();
				float second = ConfigValues.asNumber(pair.get(2)).floatValue();
				Vector2 cost = new Vector2(first, second);
				pair = (ConfigNode) levelNode.get("chip");
				first = ConfigValues.asNumber(pair.get(1)).floatValue();
				second = ConfigValues.asNumber(pair.get(2)).floatValue();
				// The chip pair becomes the chips; only its x is charged on entry, and the whole
				// pair is passed to the scene as chips.
				Vector2 chips = new Vector2(first, second);
				shot.setId(id);
				shot.setSprite(anim);
				shot.setName(spriteName);
				shot.setOpenFrame(openFrame);
				shot.setClosedFrame(closedFrame);
				shot.setPosition(new Vector2(x, y));
				shot.setUnlockPrice(cost);
				shot.setChips(chips);
				// The unlocked flag is loaded from openLevel, so an unlocked level here is one that is
				// already open; render draws its open frame.
				shot.setUnlocked(unlocked);
				shot.setActive(open);
				// Both frames are restarted so either can be drawn from its start.
				anim.restart(openFrame);
				anim.restart(closedFrame);
				levels.add(shot);
			}
			ClubPoolGame.getInstance().getGameData().loadStartPosition();
			ClubPoolGame.getInstance().getGameData().setShots(levels);
		} else {
			// Other modes reuse the list saved by an earlier mode-0 load.
			levels = ClubPoolGame.getInstance().getGameData().getShots();
		}
		resources = ClubPoolGame.getInstance().getGameData().getStartPosition();
		if (resources.x < 2000)
			resources.x = 2000;
		SoundManager sm = SoundManager.getInstance();
		if (sm.isStarted()) {
			// With sound running, all sounds are paused and channel 1 is played for this screen.
			sm.pauseAll();
			sm.start();
			sm.playChannel(1);
		}
	}
	
	@Override
	public final void render(float delta) {
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		if (mapTexture != null) {
			// The map is stretched over the whole screen at the origin, which matches the camera
			// set up in load.
			batch.draw(mapTexture, 0, 0, 0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
		}
		if (!levels.isEmpty()) {
			Iterator<ShotInfo> iterator = levels.iterator();
			while (iterator.hasNext()) {
				ShotInfo shot = iterator.next();
				if (!shot.isUnlocked()) {
					// Ids up to 7 draw system frames; an unlocked one then adds frame 31 plus its
					// cell variant, and a variant of -1 falls back to 31.
					if (shot.getId() <= 7) {
						systemAnim.draw(30, batch, shot.getPosition().x, shot.getPosition().y, false);
					} else {
						shot.getSprite().draw(shot.getClosedFrame(), batch, shot.getPosition().x, shot.getPosition().y, false);
					}
				} else {
					shot.getSprite().draw(shot.getOpenFrame(), batch, shot.getPosition().x, shot.getPosition().y, false);
					if (shot.getId() <= 7) {
						ClubPoolGame cpg = ClubPoolGame.getInstance();
						int variant = cpg.getGameData().getCellVariant(cpg.getStage(), shot.getId());
						systemAnim.draw(variant != -1? variant + 31 : 31, batch, shot.getPosition().x, shot.getPosition().y, false);
					}
				}
			}
		}
		if (systemAnim != null) {
			for (Integer key : buttons.keySet()) {
				Vector3 value = buttons.get(key);
				// Buttons 3 and 4 are drawn at 0.7 of the camera zoom, the same scale as the
				// numbers beside them.
				if (key == 4 || key == 3) {
					systemAnim.draw((int) value.z, batch, camera.position.x - (camera.viewportWidth / 2 - value.x) * camera.zoom, camera.position.y - (camera.viewportHeight / 2 - value.y) * camera.zoom, camera.zoom * 0.7f, camera.zoom * 0.7f, 0, false);
				} else {
					systemAnim.draw((int) value.z, batch, camera.position.x - (camera.viewportWidth / 2 - value.x) * camera.zoom, camera.position.y - (camera.viewportHeight / 2 - value.y) * camera.zoom, camera.zoom, camera.zoom, 0, false);
				}
			}		
		}

		if (resources != null) {
			// The button coordinates already include scaleX and scaleY; only the gap is scaled.
			NumberRenderer.drawNumber(1, (int) resources.y, batch, buttons.get(4).x + 20 * BaseScreen.scaleX, buttons.get(4).y, 0.7f, 0);
			NumberRenderer.drawNumber(1, (int) resources.x, batch, buttons.get(3).x + 20 * BaseScreen.scaleX, buttons.get(3).y, 0.7f, 0);
		}
		batch.end();
	}
	
	@Override
	public final void dispose() {
		GameAssetManager asset = BaseScreen.getAssetManager();
		// Unloads the system animation by its asset name and the map by its object, then clears
		// both references so render's null checks skip them.
		asset.unload("I_System.xani");
		asset.unloadObject(mapTexture);
		batch.dispose();
		mapTexture = null;
		systemAnim = null;
	}
}
