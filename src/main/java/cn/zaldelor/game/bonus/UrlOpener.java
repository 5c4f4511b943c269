/*
 * Opens a menu entry's link on Android. http and https URLs go to an ACTION_VIEW intent and tel:
 * URIs to ACTION_DIAL, which opens the dialer without placing a call. Anything else is only logged
 * as a warning. GameMenuScreen creates it and posts it through the Android application that starts
 * the activity.
 */
package cn.zaldelor.game.bonus;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidApplication;

final class UrlOpener implements Runnable {

    private final String             url;

    final GameMenuScreen      owner;

    private final AndroidApplication application;

    UrlOpener(GameMenuScreen owner, String url, AndroidApplication application) {
        this.owner = owner;

        this.url = url;
        this.application = application;
    }

    @Override
    public void run() {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            application.startActivity(intent);
        } else if (url.startsWith("tel:")) {
            Uri number = Uri.parse(url);
            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
            application.startActivity(callIntent);
        } else {
            Log.w("ZaldeLor", "Not supported " + url);
        }
    }

}
