/*
 * Plays one session through the in-game menu by taps at fixed points. One Play is shared, so each
 * step starts where the previous one left off, and the menu is reopened before each entry that
 * closes it.
 */
package cn.zaldelor.game.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.zaldelor.animation.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The in-game menu: close, sound, quit the match (it asks first), back to the main menu. */
@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {
    private static final float X = 400, RESUME = 140, SOUND = 195, MAIN_MENU = 305, QUIT = 360;

    @Test
    public void inGameMenu() throws Exception {
        Play play = new Play().toMap();
        PoolScreen table = play.enter(0);
        openMenu(play);
        play.host.tap(X, RESUME, 0.3f);
        assertTrue(play.host.show(), play.top(PoolScreen.class));

        openMenu(play);
        SoundManager sound = SoundManager.getInstance();
        // Read first, so the toggle is checked both ways, whatever sound state the run starts in.
        boolean on = sound.isStarted();
        play.host.tap(X, SOUND, 0.3f);
        assertEquals(!on, sound.isStarted());
        play.host.tap(X, SOUND, 0.3f);
        assertEquals(on, sound.isStarted());

        // quitting asks first; on OK the match's chips become coins and the map opens
        play.host.tap(X, QUIT, 0.8f);
        play.cancel();
        assertTrue(play.host.show(), play.top(GameMenuScreen.class));
        play.host.tap(X, QUIT, 0.8f);
        play.ok();
        assertTrue(play.host.show(), play.top(WorldMapScreen.class));
        // 1900 is the wallet after level 0's fee; the table's 100 starting chips are added back on
        // quit.
        assertEquals(1900 + 100, play.wallet().x, 0);

        play.enter(0);
        openMenu(play);
        play.host.tap(X, MAIN_MENU, 0.5f);
        assertTrue(play.host.show(), play.top(GameMenuScreen.class));
        // table was kept from the first entry; the main menu entry takes it out of the tree.
        assertFalse(play.game.hasChild(table));

        // a secure link opens in the browser too
        new UrlOpener(null, "https://example.com/games", play.host.activity).run();
        // Frames run so that the opened intent reaches the host's list of unanswered starts before
        // it is read.
        play.host.frames(0.1f);
        assertEquals("https://example.com/games", play.host.unanswered.remove(0).getDataString());
    }

    private static void openMenu(Play play) throws Exception {
        play.host.tap(760, 35, 0.5f);
        assertTrue(play.host.show(), play.top(GameMenuScreen.class));
    }
}
