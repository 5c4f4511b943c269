/*
 * Runs on the Android UI thread. It creates a progress dialog that cannot be cancelled, shows
 * BaseScreen string 5, and stores the dialog in the owning LoadingScreen, which cancels it after
 * loading.
 */
package cn.zaldelor.game.bonus;

import android.app.ProgressDialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;

import cn.zaldelor.animation.BaseScreen;

final class ShowLoadingDialog implements Runnable {
  final LoadingScreen screen;

  ShowLoadingDialog(LoadingScreen screen) {
    this.screen = screen;
  }

  @Override
  public final void run() {
    screen.loadingDialog = new ProgressDialog(
        (AndroidApplication) Gdx.app);
    screen.loadingDialog.setMessage(BaseScreen
        .getString(5));
    screen.loadingDialog.setCancelable(false);
    screen.loadingDialog.show();
  }
}
