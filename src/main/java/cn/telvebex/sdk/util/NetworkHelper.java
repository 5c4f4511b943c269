/*
 * Checks whether Wi-Fi or mobile data is up and records the kind in static fields that every
 * instance shares. Each instance keeps its own context, handler and a cached connected flag.
 * updateNetworkState fills the static state, and markDisconnected clears the cache so the next
 * call queries the system again.
 */
package cn.telvebex.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import cn.telvebex.sdk.network.NetworkChangeReceiver;

/**
 * <p>
 * 检测网络
 * </p>
 *
 */
public class NetworkHelper {
    /**
     * Null until updateNetworkState runs with a context, or until setNetworkType is called.
     */
    protected static NetworkType networkType = null;
    /**
     * True only when the mobile connection's extra info is exactly "cmwap".
     */
    protected static boolean wapProxy = false;
    protected static boolean wifiConnected = false;
    /**
     * Once true, updateNetworkState returns true without checking again until markDisconnected.
     */
    protected boolean connected = false;
    protected NetworkChangeReceiver networkReceiver = null;
    protected Activity activity = null;
    protected Context context = null;
    protected Handler handler = null;

    /**
     * The one activity serves as both the context and the activity.
     */
    public NetworkHelper(Activity activity) {
        this.context = activity;
        this.activity = activity;
    }

    public static void setNetworkType(NetworkType networkType) {
        NetworkHelper.networkType = networkType;
    }

    public static boolean isWapProxy() {
        return wapProxy;
    }

    public static NetworkType getNetworkType() {
        return NetworkHelper.networkType;
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    /**
     * 检查网络，只查WIFI和运营商网络是否可用（不做联网测试）
     *
     * @return true 网络可用
     */
    public final synchronized boolean updateNetworkState() {

        // Without a context nothing can be queried, so it reports offline and leaves the static
        // state as it was.
        if (context == null) {
            return false;
        } else if (connected) {
            return true;
        }

        // Reset first, so a check that finds nothing leaves NONE and no WAP proxy.
        NetworkHelper.networkType = NetworkType.NONE;
        NetworkHelper.wapProxy = false;

        ConnectivityManager conmanager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = conmanager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State state = networkInfo.getState();
        // Wi-Fi wins over mobile: when both are up, the type is WIFI.
        if (CommonUtil.isConnectedState(state)) {
            NetworkHelper.networkType = NetworkType.WIFI;
            NetworkHelper.wifiConnected = true;
            connected = true;
            return true;
        }

        networkInfo = conmanager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A device without a mobile radio has no mobile network info.
        if (networkInfo == null) {
            return false;
        }
        state = networkInfo.getState();
        String apn = "Network.APType=" + networkInfo.getExtraInfo();
        if (CommonUtil.isConnectedState(state)) {
            // Any other extra info, null included, counts as CMNET.
            if ("cmwap".equals(networkInfo.getExtraInfo())) {
                NetworkHelper.wapProxy = true;
                NetworkHelper.networkType = NetworkType.CMWAP;
            } else {
                NetworkHelper.wapProxy = false;
                NetworkHelper.networkType = NetworkType.CMNET;
            }
            connected = true;
            return true;
        }
        // A mobile network that exists but is not connected leaves the type at NONE.
        connected = false;
        return false;

    }

    /**
     * Forces the next updateNetworkState to query the system instead of returning the cached true.
     */
    public final void markDisconnected() {
        connected = false;
    }

    public final Context getContext() {
        return context;
    }

    public final Handler getHandler() {
        return handler;
    }

    public final NetworkChangeReceiver getNetworkReceiver() {
        return networkReceiver;
    }

}
