/*
 * Runs the billing singleton under Robolectric, with each test between an init on a freshly built
 * activity and a release. The anonymous callback stores the last failure reason and whether
 * success fired. The tests compare those against strings from ResourceLookup to check activation
 * marks, each network precondition of requestBilling, and the outcome of a request that passes
 * every check.
 */
package cn.telvebex.gamebilling.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.telvebex.gamebilling.request.BillingCallback;
import cn.telvebex.sdk.util.ResourceLookup;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

	private Activity activity;
	private ConnectivityManager connectivity;
	/**
	 * Holds the last reason given to onFailure and stays null until one arrives, so assertNull
	 * right after a request shows no check rejected it at once.
	 */
	private String failure;
	private boolean paid;

	private final BillingCallback callback = new BillingCallback() {
		public void onSuccess() {
			paid = true;
		}

		public void onFailure(String reason) {
			failure = reason;
		}
	};

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so it is a live context
		// before init uses it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		BillingManager.init(activity, "game", "key", "secret");
	}

	@After
	public void tearDown() {
		BillingManager.release();
	}

	@Test
	public void billingPointReadsActivatedOnlyAfterItIsMarked() {
		// Marks are kept per billing point: marking "001" must leave "002" unactivated.
		assertFalse(BillingManager.isActivated("001"));
		BillingManager.markActivated("001");
		assertTrue(BillingManager.isActivated("001"));
		assertFalse(BillingManager.isActivated("002"));
	}

	@Test
	public void requestBillingNeedsOneConnectedNetworkOutsideAirplaneMode() {
		// One condition changes per step. Each request overwrites failure, so every assertion
		// reads the reason for the latest request only.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		BillingManager.getInstance().requestBilling(callback);
		assertEquals(ResourceLookup.getString("gc_billing_network_airplane"), failure);

		Settings.System.putInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		// With airplane mode off and this connected wifi entry added, the test expects the
		// multi-network reason.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		BillingManager.getInstance().requestBilling(callback);
		assertEquals(ResourceLookup.getString("gc_billing_network_multi"), failure);

		// With no active network the reason becomes the check-network one. paid is still false
		// because no request got past its checks.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		BillingManager.getInstance().requestBilling(callback);
		assertEquals(ResourceLookup.getString("gc_billing_check_network"), failure);
		assertFalse(paid);

		// a device without a mobile radio, wifi off: no network
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// After markDisconnected, updateNetworkState must report false when wifi is disconnected
		// and no mobile entry exists.
		BillingManager.getInstance().markDisconnected();
		assertFalse(BillingManager.getInstance().updateNetworkState());
	}

	@Test
	public void requestPassingTheChecksIsSentAndStaysUnpaidWithoutAnAnswer() throws Exception {
		// The default shadow network state passes the checks, so failure is still null right after
		// the call and the outcome comes later.
		BillingManager.getInstance().requestBilling(callback);
		assertNull(failure);
		// Polls at most 500 times, 10 ms apart (about 5 s). Each round idles the main looper so
		// posted callbacks run, and the loop stops once failure is set. With no answer the request
		// must end with the generic fail reason, still unpaid.
		for (int i = 0; i < 500 && failure == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(ResourceLookup.getString("gc_billing_fail"), failure);
		assertFalse(paid);
	}
}
