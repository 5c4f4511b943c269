/*
 * Drives the billing view made for billing type 0 and point "001", logging every listener call
 * into one string so each test can assert the exact sequence. Setup sets the telephony shadow
 * before init, then each test finds buttons by label through a recursive search. The tests either
 * click through the view and its confirmation dialog or call the SMS result callback directly.
 * Sent reports reach the listener only after the main looper is idled.
 */
package cn.telvebex.gamebilling.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.telvebex.gamebilling.core.BillingListener;
import cn.telvebex.gamebilling.core.BillingManager;
import cn.telvebex.sdk.util.NetworkHelper;
import cn.telvebex.sdk.util.NetworkType;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BillingViewTest {

    private Activity activity;
    /**
     * Each listener call appends a word and a space, so one call gives "cancel " and two in order
     * give "success exit ".
     */
    private final StringBuilder calls = new StringBuilder();

    private final BillingListener listener = new BillingListener() {
        public void onSuccess() {
            calls.append("success ");
        }

        public void onError(int errorCode) {
            calls.append("error").append(errorCode).append(' ');
        }

        public void onCancel() {
            calls.append("cancel ");
        }

        public void onExit() {
            calls.append("exit ");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A China Mobile SIM, so that SMS billing (type 0) is offered.
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM state and subscriber id are set before init, which comes next, so the setup that
        // init does sees them.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSubscriberId("460001234567890");
        BillingManager.init(activity, "game", "key", "secret");
    }

    @After
    public void tearDown() {
        BillingManager.release();
    }

    /**
     * Setting the view as content attaches it to the activity's window before any click. The
     * returned view is the root for the button search.
     */
    private BillingView show() {
        BillingView view = BillingManager.createBillingView(activity, 0, listener, "001");
        activity.setContentView(view);
        return view;
    }

    /**
     * Depth-first search for the first Button whose text equals text, or null if there is none.
     * When a child group holds a match, that group is searched a second time to return it.
     */
    private static Button button(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup && button((ViewGroup) child, text) != null) {
                return button((ViewGroup) child, text);
            }
        }
        return null;
    }

    @Test
    public void cancelButtonCancels() {
        // Cancelling must give exactly one onCancel and no other call.
        button(show(), "取消").performClick();
        assertEquals("cancel ", calls.toString());
    }

    @Test
    public void smsThatFailsWithoutNetworkIsAnError() throws Exception {
        // With no network the first confirm only opens a second confirmation dialog, so the
        // listener has not been called yet.
        NetworkHelper.setNetworkType(NetworkType.NONE);
        button(show(), "确定").performClick();
        assertEquals("", calls.toString());
        // The second confirmation sends the SMS; its sent report says it failed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the positive click. The listener still hears nothing,
        // because the outcome waits for the SMS sent report.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", calls.toString());
        // Sends the last SMS's sent PendingIntent with a generic-failure result code, acting as
        // the radio's report. Once the looper runs, the listener must get onError with code 7.
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error7 ", calls.toString());
    }

    @Test
    public void smsSentResultOkIsASuccess() {
        // Skips the UI and reports success directly, with a one-item code list and the same code.
        // The listener must get success and then exit, in that order.
        new SmsSendResultCallback(show(), activity, Collections.singletonList("000000000001"), "000000000001", null).onSendSuccess();
        assertEquals("success exit ", calls.toString());
    }
}
