/*
 * Runs the game's purchase paths end to end. Each test starts a Host, taps from the title to the
 * main menu, and then reaches a purchase through the map, the result screen, PayChannel or the
 * billing SDK directly. The SDK's requests go to a BillingServer that the tests start before each
 * test and stop after it, and its SMS billing depends on the SIM set up in setUp. Payment results
 * arrive only when sent() fires the recorded SMS's sent report. The checks read the game data's
 * hint flag, activated items and unlocked levels.
 */
package cn.zaldelor.game.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSmsManager;

import cn.telvebex.gamebilling.activity.BillingActivity;
import cn.telvebex.gamebilling.activity.GameExitActivity;
import cn.telvebex.gamebilling.core.BillingManager;
import cn.telvebex.sdk.network.NetworkChangeReceiver;
import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.game.bonus.GameMenuScreen;
import cn.zaldelor.game.bonus.ShotInfo;
import cn.zaldelor.game.bonus.WorldMapScreen;
import cn.zaldelor.game.clubpool.ClubPoolGame;
import cn.zaldelor.scene.Node;
import host.BillingServer;
import host.Host;


/** The purchases from the start's path: the trial limit, a locked level, the CT SMS screen, the CM SDK. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Fresh per test, so the buy requests and log reports counted in one test never carry into the
     * next.
     */
    private BillingServer server;
    /**
     * Made by toMenu, which every test calls first.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        server = BillingServer.start();
        // a phone with a China Mobile SIM, so that the SDK offers SMS billing
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // All three values are set before any Host exists, so the SDK sees them from its first
        // start.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSubscriberId("460001234567890");
        shadowOf(telephony).setDeviceId("860000000000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void trialLimitOnTheResultScreenAndTheMapSellsTheFullGame() throws Exception {
        toMenu();
        // the map, level 0, OK: the table
        host.tap(400, 127, 1);
        // Level 0's tap point on the map, then the box's OK.
        host.tap(80, 100, 1);
        host.tap(217, 305, 1.5f);
        // 300 s played; the match lost through the table's own member (a foul one chip too dear)
        host.game().getGameData().setElapsed(300);
        host.game().getScene().moveLimits(host.game().getScene().getLeftLimit().x + 1, true, false);
        host.frames(0.5f);
        // retry: the trial box instead, and its OK leads to the main menu
        host.tap(545, 360, 1.5f);
        // String 33 is the trial box's message; reading the box's message field tells which box is
        // in front.
        assertEquals(BaseScreen.getString(33), message(top()));
        host.tap(217, 305, 1.5f);
        assertTrue(top() instanceof GameMenuScreen);

        // the map shows the box too; its OK starts the full-game purchase (the SDK's SMS billing)
        host.tap(400, 127, 1);
        assertEquals(BaseScreen.getString(33), message(top()));
        host.tap(217, 305, 1);
        // The OK leaves the game for the SDK's billing activity, now the front activity.
        Activity billing = host.front();
        assertTrue(billing instanceof BillingActivity);
        smsConfirmed(billing);
        assertTrue("unpaid until the SMS is reported sent", host.game().getGameData().isShowHints());
        sent(Activity.RESULT_OK);
        assertFalse(host.game().getGameData().isShowHints());
        // A paid purchase finishes the billing activity, returns to the map and keeps item 001
        // activated.
        assertTrue(billing.isFinishing());
        assertTrue(top() instanceof WorldMapScreen);
        assertTrue(BillingManager.isActivated("001"));
    }

    @Test
    public void lockedLevelShortOfCoinsIsBought() throws Exception {
        toMenu();
        host.tap(400, 127, 1);
        // Read once and held across both attempts, so the unlock is seen on this same object.
        ShotInfo level7 = (ShotInfo) host.game().getGameData().getShots().get(7);
        assertFalse(level7.isUnlocked());
        // level 7 opens for 2100 coins and 1 gem; the wallet holds 2000 coins
        for (int attempt = 0; attempt < 2; attempt++) {
            // Level 7 on the map: 80 + 7 % 8 × 90 = 710 across and row 7 / 8 = 0 at y 100, as
            // Play.tapLevel computes it.
            host.tap(710, 100, 1);
            host.tap(217, 305, 1);
            // String 16 is the short-of-money box; its OK starts the purchase of item 002.
            assertEquals(BaseScreen.getString(16), message(top()));
            host.tap(217, 305, 1);
            assertTrue(host.front() instanceof BillingActivity);
            // The billing intent's index extra names the item as its first entry.
            assertEquals("002", ((String[]) host.front().getIntent().getExtras().get("index"))[0]);
            if (attempt == 0) {
                // cancel: back to the map, the level still locked
                Activity billing = host.front();
                // The cancel button is found by its label; closing the SDK page leaves the level
                // locked.
                button(billing.getWindow().getDecorView(), "取消").performClick();
                host.frames(0.2f);
                assertTrue(billing.isFinishing());
                assertFalse(level7.isUnlocked());
            }
        }
        smsConfirmed(host.front());
        sent(Activity.RESULT_OK);
        assertTrue(level7.isUnlocked());
        assertFalse("a repeatable item is not kept as activated", BillingManager.isActivated("002"));
    }

    @Test
    public void ctSmsScreenSellsTheFullGame() throws Exception {
        toMenu();
        host.tap(400, 127, 1);
        // Switched to CT after the map opens, so the trial box's OK opens the game's own SMS
        // screen instead of the SDK page.
        PayChannel.getInstance().setChannel("CT");
        host.game().getGameData().setElapsed(300);
        host.frames(1);
        // The map shows the trial box once the elapsed time reaches the limit; this tap is its OK.
        host.tap(217, 305, 1);
        SendSMSActivity screen = (SendSMSActivity) host.front();
        // Confirm, then accept the alert; after that the message goes out and the button stays
        // disabled until a result comes in.
        screen.confirmButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.frames(0.2f);
        assertFalse(screen.confirmButton.isEnabled());
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10660000", sms.getDestinationAddress());
        assertEquals("CP001", sms.getText());

        // a failed send lets the player try again; a result without this screen's token is ignored
        sent(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertTrue(screen.confirmButton.isEnabled());
        // Same action and package but a wrong token, so only the token tells it apart; hints stay
        // on and the screen stays open.
        Intent forged = new Intent("10660000").setPackage(screen.getPackageName()).putExtra("resultToken", "forged");
        screen.sendOrderedBroadcast(forged, null, null, null, Activity.RESULT_OK, null, null);
        host.frames(0.2f);
        assertTrue(host.game().getGameData().isShowHints());
        assertFalse(screen.isFinishing());

        // A sent report carrying this screen's token completes the purchase.
        sent(Activity.RESULT_OK);
        assertFalse(host.game().getGameData().isShowHints());
        assertTrue(screen.isFinishing());
        assertTrue(top() instanceof WorldMapScreen);
    }

    @Test
    public void canPayStartsThePurchaseOfItsChannelOnly() throws Exception {
        toMenu();
        PayChannel pay = PayChannel.getInstance();
        pay.setChannel("General");
        // On General, canPay answers true and starts nothing.
        assertTrue(pay.canPay(0, 0, 0));
        host.frames(0.2f);
        assertTrue(host.started.isEmpty());

        pay.setChannel("CM");
        // On CM it answers false and opens the SDK's billing page instead.
        assertFalse(pay.canPay(0, 0, 0));
        host.frames(0.2f);
        assertTrue(host.front() instanceof BillingActivity);
        // Closed by its cancel button, so the next channel starts again from the game's own
        // activity.
        button(host.front().getWindow().getDecorView(), "取消").performClick();
        host.frames(0.2f);

        pay.setChannel("CT");
        assertTrue("no SMS for a level without a full-game entry", pay.canPay(1, 0, 0));
        // These arguments on CT answer false and open the game's SMS screen.
        assertFalse(pay.canPay(0, 3, 0));
        host.frames(0.2f);
        SendSMSActivity screen = (SendSMSActivity) host.front();
        // Cancelling returns to the game's activity and leaves the game unpaid.
        screen.cancelButton.performClick();
        host.frames(0.2f);
        assertTrue(screen.isFinishing());
        assertSame(host.activity, host.front());
        assertTrue(host.game().getGameData().isShowHints());
        // With the hints off, the same call that opened the SMS screen answers true.
        host.game().getGameData().disableHints();
        assertTrue("a bought game is not sold again", pay.canPay(0, 3, 0));
    }

    @Test
    public void cmSdkStartsAndBillsByVerificationCode() throws Exception {
        toMenu();
        BillingManager manager = BillingManager.getInstance();
        // The SDK started with the game: two charge items, a buy URL on the test's server, a
        // registered network receiver and at least one log report.
        assertEquals(2, manager.getChargeItems().size());
        assertEquals("http://127.0.0.1:38089/buy", manager.getChargeConfig().getBuyUrl());
        boolean listening = false;
        // Scans the application's registered receivers for the SDK's NetworkChangeReceiver.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            listening |= wrapper.getBroadcastReceiver() instanceof NetworkChangeReceiver;
        }
        assertTrue(listening);
        assertTrue("the log report", server.logs > 0);

        // Opens the SDK's billing page with no tap.
        ClubPoolGame.checkChannel(0, 0, 0);
        host.frames(0.2f);
        BillingActivity billing = (BillingActivity) host.front();
        smsConfirmed(billing);
        sent(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        // the SMS failed: network billing, first the phone number
        View page = billing.getWindow().getDecorView();
        // The number field is the page's first EditText in depth-first order.
        find(page, EditText.class).setText("13800000000");
        button(page, "获取验证码").performClick();
        answered(1);
        // The first request body carries the number entered.
        assertEquals("Pi=000000000001&uAccount=13800000000", server.buys.get(0));
        assertTrue("unpaid: no code was sent", button(page, "获取验证码") != null);

        // A paid answer switches the page to code entry, recognised by its new button label.
        server.setPaid(true);
        button(page, "获取验证码").performClick();
        answered(2);
        // The decor view is read again because the page changed.
        page = billing.getWindow().getDecorView();
        assertTrue(button(page, "重新获取") != null);
        // Unpaid again, so the code check fails.
        server.setPaid(false);
        find(page, EditText.class).setText("1234");
        button(page, "确定").performClick();
        answered(3);
        // The third request repeats the same fields and adds the code.
        assertEquals("Pi=000000000001&uAccount=13800000000&VERICODE=1234", server.buys.get(2));
        assertTrue("a failure goes back to the game", billing.isFinishing());
        assertTrue(host.game().getGameData().isShowHints());
    }

    @Test
    public void cmExitPageOffersThePortal() throws Exception {
        toMenu();
        // "More games" on CM: the SDK's portal (a browser intent); "Exit": the SDK's exit page
        host.tap(400, 387, 0.5f);
        assertEquals("http://portal.example/a/?utm=pl3", host.unanswered.get(0).getDataString());
        host.tap(400, 439, 0.5f);
        GameExitActivity exit = (GameExitActivity) host.front();
        View page = ((ViewGroup) exit.findViewById(android.R.id.content)).getChildAt(0);
        // The first press on the bottom-left button is yes; the page stays open and asks about
        // more games.
        press(page);
        assertFalse("yes asks about more games first", exit.isFinishing());
        // "more": the portal, and the game ends
        press(page);
        assertEquals("http://portal.example/a/?utm=pl2", host.unanswered.get(1).getDataString());
        assertTrue(exit.isFinishing());
        // The game's own activity finishes along with the exit page.
        assertTrue(host.activity.isFinishing());
    }

    /** The page as the device shows it, then a tap on its bottom-left button (placed by the display's height). */
    private void press(View page) throws Exception {
        // The display's height places the button, not the view's height, so the touch goes to x 1,
        // y height - 1.
        int height = ((Activity) page.getContext()).getWindowManager().getDefaultDisplay().getHeight();
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        // Down, then up at the same point make one tap; each event is recycled after it is
        // dispatched.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, 1, height - 1, 0);
            page.dispatchTouchEvent(event);
            event.recycle();
        }
        host.frames(0.3f);
    }

    /** Until the stand-in has answered this many buy requests and the answer is back. */
    private void answered(int buys) throws Exception {
        // Up to 50 frames of 0.1 s, then 0.3 s more so that the answer reaches the page. The count
        // must then match exactly, so an extra request fails.
        for (int i = 0; i < 50 && server.buys.size() < buys; i++) {
            host.frames(0.1f);
        }
        host.frames(0.3f);
        assertEquals(buys, server.buys.size());
    }

    /**
     * Depth-first: the view itself, then each child in order; the first match wins, and null when
     * there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The start and the title pages: the main menu, on trial with no time played. */
    private void toMenu() throws Exception {
        // Up to four title taps reach the main menu. The checks after the loop confirm that each
        // test starts unpaid and at zero elapsed time, which the trial checks rely on.
        host = new Host(2);
        for (int i = 0; i < 4 && !(top() instanceof GameMenuScreen); i++) {
            host.tap(400, 240, 1);
        }
        assertTrue(top() instanceof GameMenuScreen);
        assertTrue(host.game().getGameData().isShowHints());
        assertEquals(0, host.game().getGameData().getElapsed(), 0);
    }

    /** The SDK's SMS billing: confirm, confirm again; the SMS goes out. */
    private void smsConfirmed(Activity billing) throws Exception {
        // The page's confirm button, then the alert's positive button; the SMS goes out only after
        // both.
        button(billing.getWindow().getDecorView(), "确定").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.frames(0.2f);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10658000", sms.getDestinationAddress());
    }

    /** The test's own call: the SMS's sent report with this result. */
    private void sent(int result) throws Exception {
        // Fires the pending intent kept with the last sent message, using the given result code,
        // then runs frames so that the receivers react.
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(host.front(), result, null);
        host.frames(0.5f);
    }

    private Node top() {
        return host.top();
    }

    /**
     * Reads the message box's private message field by reflection.
     */
    private static String message(Node box) throws Exception {
        return (String) Host.field(box, "message");
    }

    /**
     * Depth-first, like find, matching a Button by its exact text; null when none matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
