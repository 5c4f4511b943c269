/*
 * Process-wide billing facade held in a static singleton that init must create before any other
 * call can act. init parses the bundled charge config and consumer-code list, registers a
 * connectivity receiver, and derives a default three-digit charge code. It then posts
 * BillingStarter to the UI thread to install the handler and request, and starts ReadyCheckThread,
 * whose message leads to reportGameLog. startBilling and createBillingView turn consumer codes
 * into three-digit indices for the billing screens. requestBilling checks network conditions
 * before delegating to the installed request. The lastErrorTimes map throttles repeated billing
 * per key, and release tears the singleton down.
 */
package cn.telvebex.gamebilling.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.telvebex.gamebilling.activity.BillingActivity;
import cn.telvebex.gamebilling.activity.GameExitActivity;
import cn.telvebex.gamebilling.billing.BillingRequest;
import cn.telvebex.gamebilling.consumerlist.ConsumerCodeList;
import cn.telvebex.gamebilling.request.BillingCallback;
import cn.telvebex.gamebilling.request.ConsumerCodeInfo;
import cn.telvebex.gamebilling.view.BillingPopup;
import cn.telvebex.gamebilling.view.BillingView;
import cn.telvebex.sdk.network.NetworkChangeReceiver;
import cn.telvebex.sdk.network.Requester;
import cn.telvebex.sdk.model.ExceptionModel;
import cn.telvebex.sdk.model.ParsedNode;
import cn.telvebex.sdk.util.Base64;
import cn.telvebex.sdk.util.CryptoUtils;
import cn.telvebex.sdk.util.CommonUtil;
import cn.telvebex.sdk.util.DesCipher;
import cn.telvebex.sdk.util.NetworkHelper;
import cn.telvebex.sdk.util.NetworkType;
import cn.telvebex.sdk.util.ResourceLookup;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

public final class BillingManager extends NetworkHelper {
	
	/**
	 * Set only by init and cleared by release; every static helper reads it and most silently do
	 * nothing while it is null.
	 */
	private static BillingManager instance;
	private static boolean debugMode;
	/** Where reportGameLog posts; the system property "billing.logUrl" points it elsewhere (a stand-in). */
	public static String logUrl = System.getProperty("billing.logUrl", "http://billing-log.example/charging/log/accessGameLog");
	
	private BillingRequest request;
	private ExitListener exitListener;
	private String gameCode;
	private String appKey;
	private String appSecret;
	private cn.telvebex.gamebilling.request.BillingRequest chargeConfig;
	private List chargeItems;
	private CompleteCallback callback;
	/**
	 * Retry counts by key, filled through putRetryCount and emptied by release.
	 */
	private Map retryCounts = new HashMap();
	/**
	 * Billing key mapped to the System.currentTimeMillis value of its last accepted attempt; read
	 * and written by isRepeatedBilling.
	 */
	private Map lastErrorTimes = new HashMap();
	private Activity activity;
	private boolean logged;
	private Timer timer;
	/**
	 * Last three characters of the first configured consumer code, used as the default index when
	 * no key list applies.
	 */
	private String chargeCode;
	
	private BillingManager(Activity activity) {
		super(activity);
	}
	
	public static BillingView createBillingView(Context context, int billingType, BillingListener billingListener, String... codes) {
		// Any orientation other than landscape, including undefined, counts as portrait.
		boolean portrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		// Type 0 is kept only when a China Mobile SIM is present; otherwise, and for types 1 and
		// 2, the type becomes 1 on a CMWAP network and 2 on any other network. For example, type 0
		// without that SIM on Wi-Fi becomes 2.
		if ((billingType == 0 && !CommonUtil.hasChinaMobileSim(context)) || billingType == 1 || billingType == 2) {
			if (NetworkType.CMWAP.equals(getNetworkType())) billingType = 1; else billingType = 2;
		}
		BillingView view = new BillingView(context, billingType);
		view.setBillingListener(billingListener);
		// "-2" selects the last three digits of every configured consumer code
		if (codes.length == 1 && "-2".equals(codes[0])) {
			// Sized to all items; slots stay null for codes shorter than three characters, since
			// position advances only on a match.
			String[] indices = new String[instance.chargeItems.size()];
			int position = 0;
			for(Iterator iter = instance.chargeItems.iterator(); iter.hasNext();) {
				ConsumerCodeInfo codeItem = (ConsumerCodeInfo)iter.next();
				String consumerCode = codeItem.getConsumerCode();
				if (!TextUtils.isEmpty(consumerCode) && consumerCode.length() >= 3) {
					// For example, consumer code "30000812345007" yields index "007".
					indices[position] = consumerCode.substring(consumerCode.length() - 3);
					position++;
				}
			}
			view.setup(portrait, indices);
		} else view.setup(portrait, codes);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return view;
	}
	
	public static void release() {
		if (instance != null) {
			BillingManager current = instance;
			try {
				// Clears both maps before the singleton is dropped, so a later init starts without
				// throttle history.
				current.retryCounts.clear();
				current.lastErrorTimes.clear();
				if (current.timer != null) {
					current.timer.cancel();
					current.timer = null;
				}
				if (current.networkReceiver != null) {
					// Unregisters using the same context init registered with, then nulls the
					// field so a second release skips it.
					current.context.unregisterReceiver(current.networkReceiver);
					current.networkReceiver = null;
				}
				// The stored activity is finished only if it is not already finishing.
				if (current.activity != null && !current.activity.isFinishing()) {
					current.activity.finish();
					current.activity = null;
				}
				instance = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void init(Activity activity, String gameCode, String appKey, String appSecret) {
		// Parser descriptors must be registered before loadChargeConfig and loadConsumeCodes call
		// CommonUtil.parseResponse.
		ParsedNode.register(cn.telvebex.gamebilling.request.BillingRequest.createResources());
		ParsedNode.register(ConsumerCodeInfo.createResources());
		ParsedNode.register(ConsumerCodeList.createResources());
		ParsedNode.register(ExceptionModel.getDescriptor());
		ResourceLookup.init(activity);
		instance = new BillingManager(activity);
		instance.setActivity(activity);
		instance.setContext(activity);
		instance.activity = activity;
		instance.updateNetworkState();
		
		if (BillingPopup.scale == 0.0F) {
			new BillingPopup(activity).updateDisplayMetrics(CommonUtil.isLowVersion());
		}
		// The receiver stays registered until release unregisters it.
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		instance.networkReceiver = new NetworkChangeReceiver();
		instance.context.registerReceiver(instance.networkReceiver, filter);
		instance.gameCode = gameCode;
		instance.appKey = appKey;
		instance.appSecret = appSecret;
		instance.chargeConfig = loadChargeConfig(activity);
		instance.chargeItems = loadConsumeCodes(activity);
		
		List chargeItems = instance.chargeItems;
		// An absent or empty consumer-code list aborts init with a RuntimeException, so a game
		// cannot start billing without the asset.
		if (chargeItems == null || chargeItems.isEmpty()) throw new RuntimeException("Cannot find charge information, be sure that your game have add a avail config file.");
		String consumerCode = ((ConsumerCodeInfo)chargeItems.get(0)).getConsumerCode();
		if (TextUtils.isEmpty(consumerCode) || consumerCode.length() < 3) throw new RuntimeException("Cannot find available billing code.");
		// Consumer codes are assumed to end in a three-character index; see createBillingView for
		// an example.
		instance.chargeCode = consumerCode.substring(consumerCode.length() - 3);
		
		// The handler and request are installed on the UI thread; ReadyCheckThread then uses that
		// handler to post its result.
		activity.runOnUiThread(new BillingStarter(activity));
		
		ReadyCheckThread readyCheckThread = new ReadyCheckThread();
		readyCheckThread.start();
	}
	
	public static void openPortalPage(Context context) {
		openBrowser(context, "http://portal.example/a/?utm=pl3");
	}
	
	public static void openBrowser(Context context, String url) {
		if (context == null) return;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// Targets the stock browser component explicitly; if it is absent, startActivity
			// throws and the exception is only printed.
			intent.setComponent(new ComponentName("com.android.browser","com.android.browser.BrowserActivity"));
			context.startActivity(intent);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showExitPage(ExitListener exitListener) {
		if (instance == null || instance.getContext() == null) return;
		// Kept so the exit screen can reach the game's listener through getExitListener.
		instance.exitListener = exitListener;
		Intent intent = new Intent(instance.getContext(), GameExitActivity.class);
		intent.putExtra("NoConfirmUI", false);
		instance.getContext().startActivity(intent);
	}
	
	public static void putRetryCount(String key, int count) {
		try {
			// Calling this before init throws NullPointerException on the null instance; it is
			// caught and printed, and the count is dropped.
			instance.retryCounts.put(key, count);
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removing a key from lastErrorTimes lets isRepeatedBilling accept it again at once.
	 */
	public static void clearBillingErrors(List errorKeys) {
		if (instance != null && instance.lastErrorTimes != null) {
			for (Iterator it = errorKeys.iterator(); it.hasNext();) {
				String key = (String)it.next();
				if (instance.lastErrorTimes.containsKey(key)) {
					instance.lastErrorTimes.remove(key);
				}
			}
		}
	}
	
	public static void setDebugMode(boolean isDebug) {
		debugMode = isDebug;
	}
	
	public static void startBilling(boolean needConfirm, boolean isChecking, String key, CompleteCallback complete) {
		if (instance != null) instance.callback = complete;
		// The key is always wrapped as a single-element array, so the "-2" check below applies
		// whenever key is "-2".
		String[] indices = new String[]{key};
		if (instance != null && instance.getContext() != null) {
			boolean confirm = needConfirm;
			Intent intent = new Intent();
			if (instance.chargeItems != null && !instance.chargeItems.isEmpty()) {
				if (indices.length == 0) intent.putExtra("index", instance.chargeCode);
				else if (indices.length == 1 && "-2".equals(indices[0])) {
					String[] channels = new String[instance.chargeItems.size()];
					int position = 0;
					for (Iterator iter = instance.chargeItems.iterator(); iter.hasNext();) {
						ConsumerCodeInfo codeItem = (ConsumerCodeInfo)iter.next();
						String consumerCode = codeItem.getConsumerCode();
						if (!TextUtils.isEmpty(consumerCode) && consumerCode.length() >= 3) {
							// Same three-character suffix rule as createBillingView; "-2" expands
							// into one index per usable consumer code.
							channels[position] = consumerCode.substring(consumerCode.length() - 3);
							position++;
						}
					}
					
					intent.putExtra("index", channels);
				} else intent.putExtra("index", indices);
			} else intent.putExtra("index", instance.chargeCode);
			
			// 0 shows a confirmation screen; otherwise the type is 1 behind a WAP proxy and 2 on
			// any other connection.
			intent.putExtra("billingType", confirm ? 0 : (isWapProxy() ? 1 : 2));
			intent.putExtra("isRepeated", isChecking);
			intent.setClassName(instance.getContext().getPackageName(), BillingActivity.class.getName());
			instance.getContext().startActivity(intent);
		}
	}
	
	public static boolean isActivated(String consumerCode) {
		boolean activated = false;
		if (instance != null && instance.getContext() != null) {
			TelephonyManager manager = (TelephonyManager)instance.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = manager.getDeviceId();
			String channelCode = "cmgc_ch";
			// Preference key built from consumer code and device ID, so activation is tracked per
			// code on each device.
			String flag = "active_flag_" + consumerCode + "_" + deviceId;
			try {
				flag = CryptoUtils.encryptToHex(flag.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			SharedPreferences prefs = instance.getContext().getSharedPreferences("game_active", Context.MODE_PRIVATE);
			String value = prefs.getString(flag, null);
			if (TextUtils.isEmpty(value)) activated = false;
			else activated = channelCode.equalsIgnoreCase(CryptoUtils.decryptToString(CryptoUtils.hexToBytes(value)));
		}
		return activated;
	}
	
	public static void markActivated(String consumerCode) {
		if (instance != null && instance.getContext() != null) {
			TelephonyManager manager = (TelephonyManager)instance.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = manager.getDeviceId();
			String channelCode = "cmgc_ch";
			String flag = "active_flag_" + consumerCode + "_" + deviceId;
			try {
				flag = CryptoUtils.encryptToHex(flag.getBytes("UTF-8"));
				// Both the key and the value are stored encrypted as hex, which is the form
				// isActivated reads back.
				channelCode = CryptoUtils.encryptToHex(channelCode.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			SharedPreferences prefs = instance.getContext().getSharedPreferences("game_active", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(flag, channelCode);
			// commit writes synchronously, so a following isActivated sees the flag.
			editor.commit();
		}
	}
	
	public static final BillingManager getInstance() {
		return instance;
	}
	
	private static cn.telvebex.gamebilling.request.BillingRequest loadChargeConfig(Context context) {
		String chargeFile = "Charge.xml";
		String chargeItems = CommonUtil.readAssetText(context, chargeFile);
		Object chargeObject = null;
		try {
			// The asset holds hex-encoded ciphertext that CryptoUtils turns back into XML bytes
			// before parsing.
			byte[] content = CryptoUtils.decryptFromHex(chargeItems);
			// Bare ampersands are escaped so the XML parser accepts them; existing entities such
			// as "&lt;" become "&amp;lt;".
			chargeItems = new String(content).replace("&", "&amp;");
			chargeObject = CommonUtil.parseResponse(chargeItems.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Any read, decrypt or parse failure, or a root object of another type, yields null.
		if (chargeObject instanceof cn.telvebex.gamebilling.request.BillingRequest) return (cn.telvebex.gamebilling.request.BillingRequest)chargeObject;
		else return null;
	}
	
	// Rejects the same billing key again within 30 seconds
	public static boolean isRepeatedBilling(String key) {
		// Without an initialized manager nothing is throttled.
		if (instance == null || instance.lastErrorTimes == null) return false;
		Map tempMap = instance.lastErrorTimes;
		if (tempMap.containsKey(key)) {
			Object value = tempMap.get(key);
			// Elapsed time since the last accepted attempt; for example, a key accepted at t=0 is
			// rejected at t=20000 and accepted again at t=31000.
			long cost = System.currentTimeMillis() - (Long)value;
			if (cost <= 30000) {
				CommonUtil.showToast(instance.getContext(), ResourceLookup.getStringId("gc_more_time_billing_error"));
				// A rejected attempt does not refresh the timestamp, so the 30-second window runs
				// from the last accepted call.
				return true;
			}
		}
		// First use of a key, or use after the window, records the current time.
		tempMap.put(key, System.currentTimeMillis());
		return false;
	}
	
	private static List loadConsumeCodes(Context context) {
		String consumeFile = "ConsumeCodeInfo.xml";
		String consumeItems = CommonUtil.readAssetText(context, consumeFile);
		Object consumeObject = null;
		List consumeItemList = null;
		try {
			// Unlike Charge.xml, this asset is parsed as plain UTF-8 XML without decryption; a
			// root other than ConsumerCodeList yields null.
			consumeObject = CommonUtil.parseResponse(consumeItems.getBytes("UTF-8"));
			if (consumeObject instanceof ConsumerCodeList) {
				ConsumerCodeList consumeList = (ConsumerCodeList)consumeObject;
				consumeItemList = consumeList.getConsumerCodeList();
			}
		} catch (UnsupportedEncodingException e) {
			consumeItemList = null;
			e.printStackTrace();
		}
		return consumeItemList;
	}
	
	public static void clearRepeatedBilling(String key) {
		if (instance != null && instance.lastErrorTimes != null) {
			if (instance.lastErrorTimes.containsKey(key)) instance.lastErrorTimes.remove(key);
		}
	}
	
	private static String randomSuffix() {
		// Six decimal digits, 000000 to 999999, appended to the log URL as a random query value.
		Random r = new Random();
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < 6; i++) {
			sb.append(String.valueOf(r.nextInt(10)));
		}
		return sb.toString();
	}
	
	public final void reportGameLog(Activity activity) {
		Requester requester = null;
		// Runs only after init has loaded a charge config and while logged is false.
		if (instance != null && !logged && chargeConfig != null) {
			int width = 0, height = 0;
			if (activity != null) {
				Display display = activity.getWindowManager().getDefaultDisplay();
				width = display.getWidth();
				height = display.getHeight();
				// Width and height are swapped so width holds the shorter side; for example,
				// 1280x720 in landscape reports "720_1280".
				if (width > height) {
					width = display.getHeight();
					height = display.getWidth();
				}
			}
			TelephonyManager manager = (TelephonyManager)instance.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			String network = getNetworkType() + "";
			// A temporary WebView is created only to read the default user agent and is destroyed
			// right after; this needs a thread with a Looper, which the handler provides.
			WebView webView = new WebView(instance.getContext());
			String ringBuildua = webView.getSettings().getUserAgentString();
			webView.destroy();
			String uai = Base64.encodeToString(ringBuildua.getBytes());
			String key = chargeConfig.getTbChid();
			String gameCode = instance.gameCode;
			String imei = manager.getDeviceId();
			String imsi = manager.getSubscriberId();
			String type = "0";
			String resolution = width + "_" + height;
			String result = "";
			try {
				StringBuffer sb = new StringBuffer();
				sb.append("{0},");
				sb.append("{1},");
				sb.append("{2},");
				sb.append("{3},");
				sb.append("{4},");
				sb.append("{5},");
				sb.append("{6},");
				sb.append("{7},");
				sb.append("{8},");
				sb.append("{9},");
				sb.append("{10},");
				sb.append("{11},");
				sb.append("{12}");
				// Thirteen comma-separated fields filled in this order: IMEI, IMSI, type,
				// manufacturer, model, OS release, resolution, network type, encoded user agent,
				// buy URL, channel key, game code, buy SMS.
				result = CommonUtil.fillPlaceholders(sb.toString(), imei, imsi, type, Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, resolution, network, uai, chargeConfig.getBuyUrl(), key, gameCode, chargeConfig.getBuySms());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If filling failed, result is still empty and an empty body is sent.
			System.out.println(result);
			try {
				String random = BillingManager.randomSuffix();
				requester = new Requester(logUrl + "?random=" + random);
				requester.setMethod("POST");
				// The payload is DES-encrypted with DesCipher before being sent as the POST body.
				requester.setBody(new DesCipher("GameLog").encrypt(result.getBytes()));
				requester.setHeader("content-type", "text/html");
				requester.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public final void requestBilling(BillingCallback resultListener) {
		// Checks run in order: no connection, airplane mode, then Wi-Fi and another network
		// connected together; each failure reports a localized message and returns without
		// sending.
		boolean networkConnected = CommonUtil.isNetworkConnected(context);
		if (!networkConnected) {
			resultListener.onFailure(getContext().getString(ResourceLookup.getStringId("gc_billing_check_network")));
			return ;	
		}
		
		boolean isAirplaneMode = (android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON, 0) != 0 ? true : false);
		if (isAirplaneMode) {
			resultListener.onFailure(getContext().getString(ResourceLookup.getStringId("gc_billing_network_airplane")));
			return ;
		}
		
		ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isWifi = false, isWap = false;
		if(connectivitymanager != null) {
			NetworkInfo network[] = connectivitymanager.getAllNetworkInfo();
			if(network != null)	{
				for(int i = 0; i < network.length; i++) {
					// Any connected network that is not Wi-Fi is counted as mobile.
					if(network[i].getState() == NetworkInfo.State.CONNECTED) {
						if(network[i].getType() == ConnectivityManager.TYPE_WIFI) {
							isWifi = true;
						} else {
							isWap = true;
						}
					}
				}
			}
		}
		
		// Wi-Fi and mobile data connected at once is rejected
		boolean checked = (isWifi && isWap);
		if (checked) {
			resultListener.onFailure(getContext().getString(ResourceLookup.getStringId("gc_billing_network_multi")));
			return ;
		}
		
		// request is set by BillingStarter on the UI thread, so this must not run before that has
		// happened.
		request.send(resultListener);
	}
	
	public final void setRequest(BillingRequest request) {
		this.request = request;
	}
	
	public final ExitListener getExitListener() {
		return exitListener;
	}
	
	public final String getGameCode() {
		return gameCode;
	}
	
	public final String getAppKey() {
		return appKey;
	}
	
	public final String getAppSecret() {
		return appSecret;
	}
	
	public final cn.telvebex.gamebilling.request.BillingRequest getChargeConfig() {
		return chargeConfig;
	}
	
	public final List getChargeItems() {
		return chargeItems;
	}
	
	public final BillingRequest getRequest() {
		return request;
	}
	
	public final CompleteCallback getCallback() {
		return callback;
	}
	
}
