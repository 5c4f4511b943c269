/*
 * Runnable that creates a non-cancelable Android progress dialog showing string 5, stores it in
 * the owner's loadingDialog and shows it; the cast needs the Android backend.
 */
package cn.zaldelor.game.bonus;

import android.app.ProgressDialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;

import cn.zaldelor.animation.BaseScreen;

final class ProgressDialogTask implements Runnable {

	final PoolScreen owner;
	ProgressDialogTask(PoolScreen screen)
	{
		this.owner = screen;
	}
	@Override
	public final void run()
	{
		owner.loadingDialog = new ProgressDialog((AndroidApplication) Gdx.app);
		owner.loadingDialog.setMessage(BaseScreen.getString(5));
		owner.loadingDialog.setCancelable(false);
		owner.loadingDialog.show();
	}

}
