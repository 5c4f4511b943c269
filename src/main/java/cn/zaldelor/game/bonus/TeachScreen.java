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

/**
 * Tutorial overlay. Any tap fades it out and removes it.
 */
public final class TeachScreen extends BaseNode implements Node
{
	private SpriteBatch batch;
	private float fadeTimer;
	private OrthographicCamera camera;
	private AnimationData animation;
	public TeachScreen()
	{
		camera = new OrthographicCamera(BaseScreen.screenWidth, BaseScreen.screenHeight);
		camera.a.a(BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 0);
		camera.a();
		batch = new SpriteBatch();
		GameAssetManager sceneManager = BaseScreen.getSceneManager();
		sceneManager.load("data/D_Shade.png", Texture.class);
		// Loads start asynchronously, and render waits for them.
		sceneManager.load("I_Teach.xani",AnimationData.class);
	}
	@Override
	public final void update(float elapsedTime)
	{
		camera.a();
		if (animation != null)
			animation.update(elapsedTime);
		if (fadeTimer > 0)
		{
			// The fade takes half a second, since the timer runs from 1 to 0 at twice real time.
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
		Gdx.d.a(this);
		Gdx.d.a(true);
	}
	@Override
	public final boolean onTouchDown(int x, int y, int pointer) {
		return false;
	}
	@Override
	public final boolean onKeyDown(int keycode)
	{
		// Every key is consumed while the tutorial is shown.
		return true;
	}
	@Override
	public final void render(float elapsedTime)
	{
		GameAssetManager sceneManager = BaseScreen.getSceneManager();
		// nothing is drawn until both assets have finished loading
		if (sceneManager.isLoaded("I_Teach.xani") && sceneManager.isLoaded("data/D_Shade.png"))
		{
			if (animation == null)
			{
				// The animation is fetched once, on the first frame after loading finishes.
				animation = (AnimationData) sceneManager.get("I_Teach.xani", AnimationData.class);
				animation.restart(0);
			}
			batch.a(camera.f);
			batch.a();
			Color oldColor = batch.c();
			batch.a(0.5f, 0.5f, 0.5f, 0.7f);
			batch.a((Texture) sceneManager.get("data/D_Shade.png", Texture.class), 0, 0, (float) BaseScreen.screenWidth, (float) BaseScreen.screenHeight, 8, 8);
			batch.a(oldColor);
			if (fadeTimer > 0)
				batch.a(1, 1, 1, fadeTimer);
			animation.draw(0, batch, camera.a.a, camera.a.b, false);
			batch.a(oldColor);
			batch.b();
		}
	}
	@Override
	public final boolean onTouchUp(int x, int y, int pointer)
	{
		// Only the first tap starts the fade. Further taps do not restart it.
		if (fadeTimer == 0)
			fadeTimer = 1;
		return false;
	}
	@Override
	public final void dispose() {
		GameAssetManager sceneManager = BaseScreen.getSceneManager();
		sceneManager.unload("data/D_Shade.png");
		sceneManager.unload("I_Teach.xani");
	}
}
