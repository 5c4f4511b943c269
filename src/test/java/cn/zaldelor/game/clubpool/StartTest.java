package cn.zaldelor.game.clubpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Display;
import android.view.View;

import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.game.bonus.PoolScreen;
import cn.zaldelor.game.channel.PayChannel;
import cn.zaldelor.scene.Node;

import com.badlogic.gdx.audio.Music;

import host.Host;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, the main menu, help and about, pause, resume and quit, through ClubPoolActivity as
 * the start runs it. The main menu's entries (GameUI.luac) sit at x 400, y 127 + 52 i from the
 * top: Start, Help, About, sound on/off, Settings, More games, Exit; a tap at an entry's y + 6
 * lands on its button.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Host host;

    /**
     * This wraps the checked exception so show() can be used inside the waitFor lambdas.
     */
    private String screens() {
        try {
            return host.show();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The start: the logo page, loading under it, then the title, which the first touch closes. */
    private void toMenu() throws Exception {
        host = new Host(0.2f);
        // The scene is kept from before loading, so the wait can tell when loading has replaced
        // it.
        PoolScreen before = host.game().getScene();
        assertEquals("screens: SplashScreen", screens());
        assertTrue(host.waitFor(() -> screens().contains("LoadingScreen"), 4));
        // Loading is done when the scene has changed and the SplashScreen shows again, now as the
        // title.
        assertTrue(host.waitFor(() -> host.game().getScene() != before && screens().equals("screens: SplashScreen"), 5));
        host.tap(400, 240, 0.1f); // the title is not closed before it has been shown
        assertEquals("screens: SplashScreen", screens());
        // 1.8 s more lets the title be shown before the closing tap.
        host.frames(1.8f);
        host.tap(400, 240, 0.3f);
        assertEquals("screens: GameMenuScreen", screens());
    }

    private static boolean playing(int channel) throws Exception {
        // This reads SoundManager's private channels array; the tests check channel 1.
        return ((Music[]) Host.field(SoundManager.getInstance(), "channels"))[channel].isPlaying();
    }

    private Node overlay() {
        // This is the first child of the game's first child, the page open above the main menu.
        return (Node) ((Node) host.game().getChildren().iterator().next()).getChildren().iterator().next();
    }

    @Test
    public void startsWithLogosLoadingAndTitleThenTheMainMenu() throws Exception {
        toMenu();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading...", shadowOf(loading).getMessage().toString());
        // The loading dialog was created but is closed by the time the menu shows.
        assertFalse(loading.isShowing());
        assertTrue(playing(1));
    }

    @Test
    public void mainMenuActions() throws Exception {
        toMenu();
        // Entry 3 is at 127 + 52 * 3 + 6 = 289.
        host.tap(400, 289, 0.1f); // sound on/off
        // Turning sound off stops the manager and the music on channel 1.
        assertFalse(SoundManager.getInstance().isStarted() || playing(1));
        host.tap(400, 289, 0.1f);
        assertTrue(SoundManager.getInstance().isStarted() && playing(1));

        host.tap(400, 341, 0.1f); // the sound settings: the toggle at the centre, close at the bottom right
        assertEquals("screens: GameMenuScreen, MainMenuScreen", screens());
        host.tap(400, 246, 0.1f);
        assertFalse(SoundManager.getInstance().isStarted());
        host.tap(400, 246, 0.1f);
        assertTrue(SoundManager.getInstance().isStarted() && playing(1));
        host.tap(768, 448, 0.1f);
        assertEquals("screens: GameMenuScreen", screens());

        host.tap(400, 393, 0.1f); // more games: the SDK's portal on CM, the menu's url elsewhere
        assertEquals("http://portal.example/a/?utm=pl3", host.unanswered.remove(0).getDataString());
        PayChannel.getInstance().setChannel("General");
        host.tap(400, 393, 0.1f);
        Intent url = host.unanswered.remove(0);
        // Action and data are compared as one string.
        assertEquals(Intent.ACTION_VIEW + " http://example.com/games", url.getAction() + " " + url.getDataString());

        host.tap(400, 445, 0.1f); // exit asks first (the SDK's exit page on CM, see pauseResumeAndQuit)
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The channel goes back to CM for the taps that follow.
        PayChannel.getInstance().setChannel("CM");
        host.frames(0.1f);
        assertFalse(ask.isShowing() || host.activity.isFinishing());

        host.tap(400, 133, 0.3f); // start
        assertEquals("screens: WorldMapScreen", screens());
    }

    @Test
    public void helpPagesAndAboutCarousel() throws Exception {
        toMenu();
        host.tap(400, 185, 0.1f); // help: two pages of text, a tap turns to the next, after the last the first
        assertEquals("screens: GameMenuScreen[HelpScreen]", screens());
        Node help = overlay();
        assertEquals(2, ((java.util.List) Host.field(help, "texts")).size());
        host.tap(400, 240, 0.1f);
        assertEquals(1, Host.field(help, "pageIndex"));
        host.tap(400, 240, 0.1f);
        assertEquals(0, Host.field(help, "pageIndex"));
        host.tap(748, 428, 0.1f);
        assertEquals("screens: GameMenuScreen", screens());

        host.tap(400, 237, 0.3f); // about: three cards, a swipe to the left brings the next
        Node about = overlay();
        host.drag(600, 240, 300, 240, 0.5f);
        assertEquals(1, Host.field(about, "pageIndex"));
        // Scroll is back at 0 once the swipe has settled on card 1.
        assertEquals(0f, Host.field(about, "scroll"));
        host.back(0.1f); // BACK closes a page; the main menu keeps it from the system
        assertEquals("screens: GameMenuScreen", screens());
        host.back(0.1f);
        // A second BACK with only the menu open does nothing, and the activity keeps running.
        assertEquals("screens: GameMenuScreen", screens());
        assertFalse(host.activity.isFinishing());
    }

    @Test
    public void pauseResumeAndQuit() throws Exception {
        toMenu();
        host.pause(0.2f);
        host.resume(0f);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Resume shows the loading dialog again, and one frame closes it.
        assertTrue(loading.isShowing());
        host.frames(0.1f);
        assertFalse(loading.isShowing());
        assertEquals("screens: GameMenuScreen", screens());

        host.tap(400, 445, 0.3f); // exit: the SDK's page asks, then offers more games or the exit
        assertEquals("screens: GameMenuScreen | in front: GameExitActivity", screens());
        Display display = host.front().getWindowManager().getDefaultDisplay();
        // The SDK places its buttons by the display size; 12 px in from the bottom-left corner is
        // yes.
        host.tapFront(12, display.getHeight() - 12, 0.3f); // yes
        View page = (View) Host.field(host.front(), "exitView");
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
        page.draw(canvas);
        Object offscreen = Host.field(page, "bitmap");
        page.draw(canvas);
        // Two draws must reuse one offscreen bitmap rather than make a new one each time.
        assertSame("one offscreen bitmap for every redraw", offscreen, Host.field(page, "bitmap"));
        host.tapFront(display.getWidth() - 12, display.getHeight() - 12, 0.3f); // exit
        assertTrue(host.activity.isDestroyed());
        assertEquals("screens: (none)", screens());
        // Exit destroys the activity, clears every screen and stops the game.
        assertFalse(host.game().isRunning());
    }
}
