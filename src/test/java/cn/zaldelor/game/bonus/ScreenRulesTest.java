/*
 * Checks the screen-tree rules by building small trees directly instead of tapping from the start.
 * Each test replaces the started game's children with a fresh main menu. It then adds counting
 * nodes, a recording sprite batch or help screens and runs host frames. Update and input reach
 * only the last node of the tree, while nodes below it still render. An entry fires only when it
 * is pressed and released on the same button. Help pages must fit the screen, and the carousel
 * must spring back when dragged past its first card.
 */
package cn.zaldelor.game.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.zaldelor.game.clubpool.ClubPoolGame;
import cn.zaldelor.scene.BaseNode;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import host.Host;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the menus rest on: only the top screen updates and takes input, menu hit-testing,
 * drawing and actions, help paging. The main menu's entries (GameUI.luac) sit at x 400, y 127 + 52 i
 * from the top; a tap at an entry's y + 6 lands on its button.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {
    /**
     * Set by menu(), which each test calls first.
     */
    private Host host;

    private ClubPoolGame game;

    /** The game just started, its stack then replaced by the main menu. */
    private GameMenuScreen menu() throws Exception {
        host = new Host(0.1f);
        game = host.game();
        // The stack is cleared at once, so nothing the start showed stays in the tree; load(0)
        // runs before the menu joins it.
        game.clearChildren();
        GameMenuScreen menu = new GameMenuScreen();
        menu.load(0);
        game.addChild(menu);
        return menu;
    }

    /**
     * Counts its update and render calls and keeps data1 of the last message sent to it; the
     * clearing check relies on a removal's message carrying the removed child as data1.
     */
    private static class Counter extends BaseNode {
        int updates;

        int renders;

        Object removed;

        @Override
        public void sendMessage(int what, Object data1, Object data2) {
            removed = data1;
            super.sendMessage(what, data1, data2);
        }

        @Override
        public void update(float delta) {
            updates++;
        }

        @Override
        public void render(float delta) {
            renders++;
        }
    }

    @Test
    public void onlyTheTopScreenUpdatesAndTakesInput() throws Exception {
        GameMenuScreen menu = menu();
        Counter below = new Counter();
        Counter overlay = new Counter();
        // below goes after the menu, and overlay as its child becomes the last node of the tree.
        game.addChild(below);
        below.addChild(overlay);
        host.frames(0.2f);
        // While below has a child it gets no updates, yet it still renders; once overlay leaves,
        // below is last and updates.
        assertEquals(0, below.updates);
        assertTrue(overlay.updates > 0 && below.renders > 0);
        overlay.removeFromParent();
        host.frames(0.2f);
        assertTrue(below.updates > 0);
        below.removeFromParent();

        game.addChild(new MainMenuScreen());
        // The MainMenuScreen added second becomes the input processor.
        assertSame(game.getChildren().toArray()[1], Gdx.input.getInputProcessor());
        host.tap(400, 185, 0.1f); // the menu's Help lies under the sound settings
        // The tap went to the MainMenuScreen in front, not to the menu's Help beneath it, so no
        // help screen opened.
        assertEquals("screens: GameMenuScreen, MainMenuScreen", host.show());
        // This tap removes the MainMenuScreen and hands input back to the menu, so the same Help
        // tap now opens HelpScreen as the menu's child.
        host.tap(768, 448, 0.1f);
        assertSame(menu, Gdx.input.getInputProcessor());
        host.tap(400, 185, 0.1f);
        assertEquals("screens: GameMenuScreen[HelpScreen]", host.show());

        // clearing tells the parent which child left, as a removal does
        below.addChild(overlay);
        below.clearChildren();
        assertSame(overlay, below.removed);
    }

    /**
     * Draws nothing and records each sprite's source x,y, plus its x scale when that is not 1, so
     * the test can tell which region was drawn and whether it was enlarged.
     */
    private static class Recording extends SpriteBatch {
        final List<String> drawn = new ArrayList<String>();

        @Override
        public void draw(Texture texture, float x, float y, float originX, float originY, float width, float height,
                float scaleX, float scaleY, float rotation, int srcX, int srcY, int srcWidth, int srcHeight,
                boolean flipX, boolean flipY) {
            drawn.add(srcX + "," + srcY + (scaleX == 1 ? "" : " x" + scaleX));
        }
    }

    @Test
    public void menuFiresAnEntryPressedAndReleasedOnItAndDrawsThePressedOne() throws Exception {
        GameMenuScreen menu = menu();
        Recording batch = new Recording();
        // The menu's private batch is swapped by reflection so that its next frames draw into the
        // recording.
        Field field = GameMenuScreen.class.getDeclaredField("batch");
        field.setAccessible(true);
        field.set(menu, batch);
        host.frames(0.05f);
        // The last seven draws of an idle frame are kept; their first two match, which lets the
        // pressed draw be told apart below.
        List<String> idle = new ArrayList<String>(batch.drawn.subList(batch.drawn.size() - 7, batch.drawn.size()));
        assertEquals(idle.get(0), idle.get(1));
        // A press with no release: nothing fires, only the drawing changes.
        menu.touchDown(400, 139, 0, 0);
        batch.drawn.clear();
        host.frames(0.05f);
        assertNotEquals(idle.get(0) + " x1.2", batch.drawn.get(0)); // drawn with chosed, not id
        assertTrue(batch.drawn.get(0).endsWith(" x1.2"));
        // Only the held entry changes; the next one keeps its idle draw.
        assertEquals(idle.get(1), batch.drawn.get(1));

        host.drag(400, 185, 400, 237, 0.1f); // pressed on Help, released on About
        host.tap(400, 159, 0.1f); // between Start and Help
        host.tap(200, 185, 0.1f); // left of Help
        // None of the three gestures fired: pressed and released on different buttons, a gap
        // between entries, a point outside the button's width.
        assertEquals("screens: GameMenuScreen", host.show());
        host.tap(400, 237, 0.1f);
        assertEquals("screens: GameMenuScreen[HelpScreen]", host.show());
        // About opens a HelpScreen as well; its pageType field shows which entry opened it.
        assertEquals(2, Host.field(menu.getChildren().iterator().next(), "pageType"));
    }

    @Test
    public void helpTextIsPagedToFitAndTheCarouselResistsAtItsEnds() throws Exception {
        GameMenuScreen menu = menu();
        HelpScreen help = new HelpScreen();
        help.initPage(0);
        BitmapFont font = (BitmapFont) Host.field(help, "font");
        for (Object page : (List) Host.field(help, "texts")) {
            // Each page, wrapped to 800 - 50 = 750 wide and centred, must stay within 480 - 220 =
            // 260 high.
            assertTrue(new GlyphLayout(font, (String) page, Color.WHITE, 800 - 50, Align.center, true).height <= 480 - 220);
        }
        HelpScreen about = new HelpScreen();
        about.initPage(1);
        // Added under the menu so that it is the last node and gets the frames and the touches.
        menu.addChild(about);
        host.frames(0.1f);
        about.touchDown(400, 240, 0, 0);
        about.touchDragged(700, 240, 0); // before the first card: a third of the way
        // A 300 drag before the first card moves the cards only 100.
        assertEquals(100f, Host.field(about, "slideOffset"));
        about.touchUp(700, 240, 0, 0);
        host.frames(0.3f);
        // On release the carousel springs back to scroll 400 and stays on page 0.
        assertEquals(400f, Host.field(about, "scroll"));
        assertEquals(0, Host.field(about, "pageIndex"));
    }
}
