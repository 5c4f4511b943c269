/*
 * Shows a menu whose entries come from the script function "gameMenu", called with the menu's
 * mode. Each entry is drawn from an animation (.xani), a sprite atlas (.xmod) or only its label
 * text. load must run first, because it builds the camera, batch, layout, model and font that
 * every other method uses. touchDown records the entry under the finger in selectedIndex, render
 * enlarges that entry, and touchUp runs the entry's action only when the release lands on the same
 * entry. Action 8 sets exitRequested, and update finishes that exit once the game reports it is
 * paused.
 */
package cn.zaldelor.game.bonus;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.animation.SpriteAtlas;
import cn.zaldelor.game.channel.PayChannel;
import cn.zaldelor.game.clubpool.ClubPoolGame;
import cn.zaldelor.scene.BaseNode;
import cn.zaldelor.scene.Node;
import cn.zaldelor.script.core.CompiledChunk;
import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.script.core.ConfigValues;

public final class GameMenuScreen extends BaseNode implements Node {

    /**
     * Value passed to load and forwarded to the script: mode 0 starts music channel 1, mode 1 lets
     * the back key close the menu, and the sound toggle picks channel 1 or 2 from it.
     */
    private int                mode;

    /**
     * Table returned by the script: positional entries 1..size are menu items with keys id,
     * chosed, action, x, y, item and url, while the named keys file and font configure the model
     * and the font.
     */
    private ConfigNode         layout;

    /**
     * Holds an AnimationData, a SpriteAtlas, or null when file is absent or has another suffix;
     * every draw and hit test branches on its runtime type.
     */
    private Object             model;

    private BitmapFont         font;

    /**
     * One-based index of the entry pressed in touchDown; 0 means nothing is pressed, since entries
     * start at 1. load and every touchUp reset it to 0.
     */
    private int                selectedIndex;

    /**
     * Set by action 8 and polled every frame by update.
     */
    private boolean            exitRequested;

    private OrthographicCamera camera;

    private SpriteBatch        batch;

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        camera.update();

        if (model instanceof AnimationData) {
            ((AnimationData) model).update(deltaTime);
        }

        // The exit runs on the first frame where the flag is set and the game is paused. The order
        // matters: the scene's left limit is added to the start position before releaseAssets, and
        // the children are cleared before the world map is added in mode 1. For example, a start x
        // of 100 with a left limit x of 40 becomes 140.
        if (exitRequested && ClubPoolGame.getInstance().isPaused()) {
            ClubPoolGame game = ClubPoolGame.getInstance();

            game.getGameData().getStartPosition().x += game.getScene().getLeftLimit().x;
            game.setPaused(false);
            removeFromParent();
            game.getScene().releaseAssets();
            game.clearChildren();

            WorldMapScreen map = new WorldMapScreen();
            map.load(1);
            game.addChild(map);

        }

    }

    @Override
    public void onRemoved() {
        // After removal, this node becomes the input processor again and the back key stays
        // caught.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
    }

    @Override
    public boolean keyDown(int keycode) {
        // The back key closes the menu only in mode 1. Returning false leaves the key unconsumed
        // in every case.
        if (keycode == Keys.BACK && mode == 1) {
            removeFromParent();
        }

        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Unprojecting turns the screen position (y down) into camera world coordinates (y up),
        // which is the space the entries are placed in.
        Vector3 touchPoint = new Vector3(x, y, 0);

        camera.unproject(touchPoint);

        Polygon polygon = null;
        Rectangle rectangle = null;
        // Entries are tested in order from 1, and the first one whose shape contains the point
        // wins.
        for (int i = 1; i <= layout.size(); i++) {
            ConfigNode item = (ConfigNode) layout.get(i);

            int id = ConfigValues.asNumber(item.get("id")).intValue();
            float entryX = ConfigValues.asNumber(item.get("x")).floatValue() * BaseScreen.scaleX;
            // Config y is measured from the top of the screen, so it is flipped: with screenHeight
            // 480, y 100 and scaleY 1, entryY is 380.
            float entryY = BaseScreen.screenHeight - ConfigValues.asNumber(item.get("y")).floatValue() * BaseScreen.scaleY;

            if (model instanceof AnimationData) {
                // The hit shape is the polygon of frame id, placed at the entry at scale 1.
                polygon = ((AnimationData) model).getPolygon(id, entryX, entryY, 1, 1);
            } else if (model instanceof SpriteAtlas) {
                // The atlas rectangle is centred on the entry point, with the image's width and
                // height.
                rectangle = new Rectangle(entryX - ((SpriteAtlas) model).getWidth(id) / 2, entryY - ((SpriteAtlas) model).getHeight(id)
                        / 2, ((SpriteAtlas) model).getWidth(id), ((SpriteAtlas) model).getHeight(id));
            } else {
                String str = ConfigValues.asString(item.get("item")).trim();

                if (!str.equals("") && font != null) {
                    GlyphLayout textBounds = new GlyphLayout(font, str);

                    // Text-only entries get a box as wide as the label, centred on x, reaching one
                    // line height up from y.
                    rectangle = new Rectangle(entryX - textBounds.width / 2, entryY, textBounds.width, font.getLineHeight());
                }
            }

            if ((polygon != null && polygon.contains(touchPoint.x, touchPoint.y))
                    || (rectangle != null && rectangle.contains(touchPoint.x, touchPoint.y))) {
                selectedIndex = i;
                break;
            }
        }

        return false;
    }

    @Override
    public void render(float deltaTime) {
        super.render(deltaTime);

        // Ties the batch to this camera so world coordinates match the unprojected touch points.
        batch.setProjectionMatrix(camera.combined);
        batch.begin();

        for (int i = 1; i <= layout.size(); i++) {
            ConfigNode item = (ConfigNode) layout.get(i);

            int id = ConfigValues.asNumber(item.get("id")).intValue();
            // Alternate frame id, used for the pressed look and for the sound-off look.
            int chooseId = ConfigValues.asNumber(item.get("chosed")).intValue();
            int action = ConfigValues.asNumber(item.get("action")).intValue();
            float x = ConfigValues.asNumber(item.get("x")).floatValue() * BaseScreen.scaleX;
            float y = BaseScreen.screenHeight - ConfigValues.asNumber(item.get("y")).floatValue() * BaseScreen.scaleY;

            // A sound toggle entry ignores selection: it shows id while sound is started and
            // chosed while it is stopped.
            if (action == 3) {
                SoundManager sm = SoundManager.getInstance();

                if (model instanceof AnimationData) {
                    ((AnimationData) model).draw(sm.isStarted() ? id : chooseId, batch, x, y, false);
                } else if (model instanceof SpriteAtlas) {
                    ((SpriteAtlas) model).draw(batch, sm.isStarted() ? id : chooseId, x - ((SpriteAtlas) model).getWidth(id) / 2,
                            y - ((SpriteAtlas) model).getHeight(id) / 2);
                }
            } else {
                // The selected entry is drawn at 1.2 scale (with an animation, its chosed frame) to show
                // it is pressed.
                if (model instanceof AnimationData) {
                    ((AnimationData) model).draw(selectedIndex == i ? chooseId : id, batch, x, y,
                            selectedIndex == i ? 1.2f : 1.0f, selectedIndex == i ? 1.2f : 1.0f, 0, false);
                } else if (model instanceof SpriteAtlas) {
                    ((SpriteAtlas) model).draw(batch, id, x - ((SpriteAtlas) model).getWidth(id) / 2,
                            y - ((SpriteAtlas) model).getHeight(id) / 2, selectedIndex == i ? 1.2f : 1.0f, selectedIndex == i ? 1.2f
                                    : 1.0f);
                }
            }

            // Every non-blank label is drawn over its graphic, centred on x at y.
            String str = ConfigValues.asString(item.get("item")).trim();

            if (!str.equals("") && font != null) {
                GlyphLayout textBounds = new GlyphLayout(font, str);

                font.draw(batch, str, x - textBounds.width / 2, y);
            }
        }

        batch.end();
    }

    public void load(int mode) {
        this.mode = mode;

        // Work on orthographic(2D) mode drawing style
        camera = new OrthographicCamera(BaseScreen.screenWidth, BaseScreen.screenHeight);
        // Centring the camera makes world units equal screen pixels, with the origin at the bottom
        // left.
        camera.position.set(BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 0);
        camera.update();

        batch = new SpriteBatch();

        ClubPoolGame game = ClubPoolGame.getInstance();

        // The script function is looked up by name and called with this node and the mode as a
        // Double. The table it returns defines the whole menu.
        CompiledChunk chunk = (CompiledChunk) game.getInterpreter().getEnvironment().get("gameMenu");
        layout = (ConfigNode) game.getInterpreter().call(chunk, this, Double.valueOf(mode), null);
        // The file suffix selects the model type; any other suffix leaves the model null.
        String modelItem = ConfigValues.asString(layout.get("file"));

        if (modelItem != null) {
            if (modelItem.endsWith(".xani")) {
                model = BaseScreen.getAssetManager().getBlocking(modelItem, AnimationData.class);

                // Both frames of every entry are restarted so that each animation plays from its
                // start.
                for (int i = 1; i <= layout.size(); i++) {
                    ConfigNode item = (ConfigNode) layout.get(i);

                    ((AnimationData) model).restart(ConfigValues.asNumber(item.get("id")).intValue());
                    ((AnimationData) model).restart(ConfigValues.asNumber(item.get("chosed")).intValue());
                }
            } else if (modelItem.endsWith(".xmod")) {
                model = BaseScreen.getAssetManager().getBlocking(modelItem, SpriteAtlas.class);
            }
        }

        Object fontItem = layout.get("font");
        if (fontItem != null) {
            String str = ConfigValues.asString(fontItem).trim();

            if (!str.equals("")) {
                // Font paths are built from the name: "menu.fnt" gives "data/menu.fnt" and the
                // image "data/menu.png". The image path is cut at the first dot, so the name must
                // contain one.
                StringBuilder sb = new StringBuilder("data/").append(str);
                String key = sb.substring(0, sb.indexOf("."));
                String imageKey = new StringBuilder(key).append(".png").toString();

                font = new BitmapFont(Gdx.files.internal(sb.toString()), Gdx.files.internal(imageKey), false);
            }
        }

        selectedIndex = 0;

        // Only mode 0 starts music channel 1 when the menu loads.
        if (mode == 0) {
            SoundManager.getInstance().playChannel(1);
        }
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        Vector3 touchPoint = new Vector3(x, y, 0);

        camera.unproject(touchPoint);

        Polygon polygon = null;
        Rectangle rectangle = null;
        for (int i = 1; i <= layout.size(); i++) {
            ConfigNode item = (ConfigNode) layout.get(i);

            int id = ConfigValues.asNumber(item.get("id")).intValue();
            float entryX = ConfigValues.asNumber(item.get("x")).floatValue() * BaseScreen.scaleX;
            float entryY = BaseScreen.screenHeight - ConfigValues.asNumber(item.get("y")).floatValue() * BaseScreen.scaleY;

            if (model instanceof AnimationData) {
                polygon = ((AnimationData) model).getPolygon(id, entryX, entryY, 1, 1);
            } else if (model instanceof SpriteAtlas) {
                rectangle = new Rectangle(entryX - ((SpriteAtlas) model).getWidth(id) / 2, entryY - ((SpriteAtlas) model).getHeight(id)
                        / 2, ((SpriteAtlas) model).getWidth(id), ((SpriteAtlas) model).getHeight(id));
            } else {
                String str = ConfigValues.asString(item.get("item")).trim();

                if (!str.equals("") && font != null) {
                    GlyphLayout textBounds = new GlyphLayout(font, str);

                    rectangle = new Rectangle(entryX - textBounds.width / 2, entryY, textBounds.width, font.getLineHeight());
                }
            }

            // A release that hits a different entry than the pressed one runs no action, but it
            // still ends the loop.
            if ((polygon != null && polygon.contains(touchPoint.x, touchPoint.y))
                    || (rectangle != null && rectangle.contains(touchPoint.x, touchPoint.y))) {
                if (selectedIndex == i) {
                    // The click sound plays for any matched entry, including actions the switch
                    // does not handle, such as 1 and 9.
                    SoundManager.getInstance().playSound("click.ogg");

                    int action = ConfigValues.asNumber(item.get("action")).intValue();
                    ClubPoolGame game = ClubPoolGame.getInstance();

                    switch (action) {
                    case 0:
                        // Action 0 swaps the menu for the world map.
                        removeFromParent();

                        WorldMapScreen map = new WorldMapScreen();

                        // Without a saved game the world map opens in mode 0, otherwise in mode
                        // 1.
                        if (!game.hasSavedState()) {
                            map.load(0);
                        } else {
                            map.load(1);
                        }

                        game.addChild(map);
                        break;

                    case 2:
                        // When the pay channel is "CM", the billing manager's portal page opens.
                        // Otherwise the entry's url is handed to UrlOpener through postRunnable,
                        // and this happens only on Android.
                        if (PayChannel.getInstance().getChannel().equals("CM")) {
                            cn.telvebex.gamebilling.core.BillingManager.openPortalPage(((AndroidApplication) Gdx.app));
                        }

                        else {
                            String url = ConfigValues.asString(item.get("url"));
                            if (Gdx.app.getType() == ApplicationType.Android) {
                                ((AndroidApplication) Gdx.app).postRunnable(new UrlOpener(this, url, ((AndroidApplication) Gdx.app)));
                            }
                        }

                        break;

                    case 3:
                        // Action 3 toggles sound. Restarting plays channel 1 in mode 0 and channel
                        // 2 otherwise, and render switches the toggle's frame to match.
                        SoundManager sm = SoundManager.getInstance();

                        if (sm.isStarted()) {
                            sm.pauseAll();
                        } else {
                            sm.start();

                            if (mode == 0) {
                                sm.playChannel(1);
                            } else {
                                sm.playChannel(2);
                            }
                        }
                        break;

                    case 4:
                        // Help page 0 (action 4) and page 1 (action 5) are added as children of
                        // this menu, so the menu stays underneath them.
                        HelpScreen help = new HelpScreen();
                        help.initPage(0);

                        addChild(help);
                        break;

                    case 5:
                        HelpScreen about = new HelpScreen();
                        about.initPage(1);

                        addChild(about);
                        break;

                    case 6:
                        removeFromParent();
                        break;

                    case 7:
                        // Action 7 replaces everything in the game with a fresh mode-0 menu.
                        removeFromParent();

                        game.clearChildren();

                        GameMenuScreen menu = new GameMenuScreen();

                        menu.load(0);

                        game.addChild(menu);

                        break;

                    case 8:
                        // Action 8 raises the exit flag and opens an AimScreen with string 9.
                        // update completes the exit once the game is paused.
                        exitRequested = true;

                        AimScreen aim = new AimScreen();
                        aim.open(BaseScreen.getString(9), true, true);
                        addChild(aim);
                        break;

                    case 10:
                        ClubPoolGame.resetChannel();
                        break;

                    case 11:
                        game.addChild(new MainMenuScreen());
                        break;

                    }

                }
                break;
            }
        }

        // Selection is cleared on every release, whether or not an entry was hit.
        selectedIndex = 0;

        return false;
    }

    @Override
    public void dispose() {
        super.dispose();

        // The model goes back to the asset manager; the batch and font made in load are disposed.
        BaseScreen.getAssetManager().unloadObject(model);
        batch.dispose();
        if (font != null) {
            font.dispose();
        }
    }

}
