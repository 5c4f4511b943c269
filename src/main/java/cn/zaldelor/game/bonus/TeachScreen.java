/*
 * Tutorial overlay that queues its shade texture and teaching animation in the asset manager and
 * draws nothing until both are loaded, then shows frame 0 over a grey shade. Releasing a touch
 * starts a fade, and the node removes itself when the fade ends. Every key is consumed.
 */
package cn.zaldelor.game.bonus;

import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.animation.GameAssetManager;
import cn.zaldelor.scene.BaseNode;
import cn.zaldelor.scene.Node;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class TeachScreen extends BaseNode implements Node
{
	private SpriteBatch batch;
	/**
	 * 0 while idle; otherwise the remaining fade, falling from 1, used as the animation's alpha.
	 */
	private float fadeTimer;
	private OrthographicCamera camera;
	private AnimationData animation;
	public TeachScreen()
	{
		camera = new OrthographicCamera(BaseScreen.screenWidth, BaseScreen.screenHeight);
		camera.position.set(BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 0);
		camera.update();
		batch = new SpriteBatch();
		GameAssetManager assetManager = BaseScreen.getAssetManager();
		assetManager.load("data/D_Shade.png", Texture.class);
		// load only queues the assets, so render checks isLoaded and fetches the animation on its
		// first loaded frame.
		assetManager.load("I_Teach.xani",AnimationData.class);
	}
	@Override
	public final void update(float elapsedTime)
	{
		camera.update();
		if (animation != null)
			animation.update(elapsedTime);
		if (fadeTimer > 0)
		{
			// Falling at twice the elapsed time makes the fade last about half a second.
			fadeTimer -= 2 * elapsedTime;
			if (fadeTimer < 0)
			{
				fadeTimer = 0;
				removeFromParent();
			}
		}
	}

	@Override
	public final void onRemoved() {
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
	}
	@Override
	public final boolean touchDown(int x, int y, int pointer, int button) {
		return false;
	}
	@Override
	public final boolean keyDown(int keycode)
	{
		return true;
	}
	@Override
	public final void render(float elapsedTime)
	{
		GameAssetManager assetManager = BaseScreen.getAssetManager();
		// nothing is drawn until both assets have finished loading
		if (assetManager.isLoaded("I_Teach.xani") && assetManager.isLoaded("data/D_Shade.png"))
		{
			// The animation is fetched and restarted once; later frames reuse it.
			if (animation == null)
			{
				animation = assetManager.get("I_Teach.xani", AnimationData.class);
				animation.restart(0);
			}
			batch.setProjectionMatrix(camera.combined);
			batch.begin();
			Color oldColor = batch.getColor().cpy();
			batch.setColor(0.5f, 0.5f, 0.5f, 0.7f);
			batch.draw(assetManager.get("data/D_Shade.png", Texture.class), 0, 0, (float) BaseScreen.screenWidth, (float) BaseScreen.screenHeight, 0, 0, 8, 8, false, false);
			batch.setColor(oldColor);
			if (fadeTimer > 0)
				batch.setColor(1, 1, 1, fadeTimer);
			animation.draw(0, batch, camera.position.x, camera.position.y, false);
			batch.setColor(oldColor);
			batch.end();
		}
	}
	@Override
	public final boolean touchUp(int x, int y, int pointer, int button)
	{
		// Only the first release starts the fade; releases during the fade are ignored.
		if (fadeTimer == 0)
			fadeTimer = 1;
		return false;
	}
	@Override
	public final void dispose() {
		GameAssetManager assetManager = BaseScreen.getAssetManager();
		// Both assets are unloaded by path, matching the load calls in the constructor.
		assetManager.unload("data/D_Shade.png");
		assetManager.unload("I_Teach.xani");
		batch.dispose();
	}
}
