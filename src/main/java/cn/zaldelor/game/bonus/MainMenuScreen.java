/*
 * Shows the main menu: a full-screen background, a title frame, a sound toggle at the centre and a
 * close button near the bottom right. The constructor loads all assets and builds the camera, so
 * the screen is ready as soon as it is made. selection holds the animation frame of the toggle:
 * touchDown changes it when it flips the sound, and render draws that frame. The close button and
 * the back key both remove the node. dispose unloads the same three asset paths the constructor
 * loaded.
 */
package cn.zaldelor.game.bonus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector3;

import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.animation.GameAssetManager;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.scene.BaseNode;
import cn.zaldelor.scene.Node;

public final class MainMenuScreen extends BaseNode implements Node {

    private OrthographicCamera camera;

    private SpriteBatch        batch;

    private AnimationData      systemAnimation;

    private AnimationData      menuAnimation;

    private Texture            background;

    /**
     * Frame of the sound toggle: 6 while sound is started, 7 while it is stopped.
     */
    private int                selection;

    public MainMenuScreen() {
        // Work on orthographic(2D) mode drawing style
        camera = new OrthographicCamera(BaseScreen.screenWidth, BaseScreen.screenHeight);
        camera.position.set(BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 0);
        camera.update();

        batch = new SpriteBatch();

        GameAssetManager am = BaseScreen.getAssetManager();

        // Load the background
        background = am.getBlocking("data/I_BackGround.png", Texture.class);

        // Load the animation data
        menuAnimation = am.getBlocking("S_Menu.xani", AnimationData.class);
        systemAnimation = am.getBlocking("I_System.xani", AnimationData.class);

        if (SoundManager.getInstance().isStarted()) {
            selection = 6;
        } else {
            selection = 7;
        }

        // Restarts frame 3, the title, so it plays from its start.
        menuAnimation.restart(3);
    }

    @Override
    public void update(float deltaTime) {
        camera.update();

        if (menuAnimation != null) {
            menuAnimation.update(deltaTime);
        }

    }

    @Override
    public void onRemoved() {
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        Vector3 touchPoint = new Vector3(x, y, 0);

        camera.unproject(touchPoint);

        // The toggle is hit-tested with its current frame's polygon at the screen centre, where
        // render draws it.
        Polygon polygon = menuAnimation.getPolygon(selection, BaseScreen.screenWidth / 2.0f, BaseScreen.screenHeight / 2.0f, 1, 1);

        if (polygon != null && polygon.contains(touchPoint.x, touchPoint.y)) {
            SoundManager sm = SoundManager.getInstance();

            // Each hit flips the sound state. Starting plays channel 1 and swaps the frame so the
            // next render shows the new state.
            if (sm.isStarted()) {
                sm.pauseAll();

                selection = 7;
            } else {
                sm.start();
                sm.playChannel(1);

                selection = 6;
            }
        } else {
            // Frame 1 of the system animation is the close button, 32 pixels from the right and
            // bottom edges in y-up world space.
            polygon = systemAnimation.getPolygon(1, BaseScreen.screenWidth - 32, 32, 1, 1);

            if (polygon != null && polygon.contains(touchPoint.x, touchPoint.y)) {
                SoundManager.getInstance().playSound("click.ogg");
                removeFromParent();
            }
        }

        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Unlike the game menu, the back key always closes this screen.
        if (keycode == Keys.BACK) {
            removeFromParent();
        }

        return false;
    }

    @Override
    public void render(float deltaTime) {
        batch.setProjectionMatrix(camera.combined);
        batch.begin();

        // The background is stretched to fill the whole screen.
        batch.draw(background, 0, 0, 0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);

        // The title sits at a fixed y of 400 whatever the screen height.
        menuAnimation.draw(3, batch, BaseScreen.screenWidth / 2.0f, 400, false);
        menuAnimation.draw(selection, batch, BaseScreen.screenWidth / 2.0f, BaseScreen.screenHeight / 2.0f, false);
        systemAnimation.draw(1, batch, BaseScreen.screenWidth - 32, 32, false);

        batch.end();

    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // All presses are handled in touchDown, so release does nothing.
        return false;
    }

    @Override
    public void dispose() {
        super.dispose();

        GameAssetManager am = BaseScreen.getAssetManager();

        // The paths match the constructor's, so each asset loaded there is released here.
        am.unload("data/I_BackGround.png");
        am.unload("S_Menu.xani");
        am.unload("I_System.xani");
        batch.dispose();
    }

}
