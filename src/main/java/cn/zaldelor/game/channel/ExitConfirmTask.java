package cn.zaldelor.game.channel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;

import cn.zaldelor.animation.SoundManager;

/**
 * Asks whether to leave the game. PayChannel posts it from the game thread, so it first moves to
 * the Android UI thread; yes disposes sound and exits, as QuitListener does, and no only closes.
 */
final class ExitConfirmTask implements Runnable, DialogInterface.OnClickListener {
    final PayChannel payChannel;
    private final AndroidApplication application;

    ExitConfirmTask(PayChannel payChannel, AndroidApplication application) {
        this.payChannel = payChannel;
        this.application = application;
    }

    public final void run() {
        // The dialog must be built on the main looper. From any other thread this task reposts
        // itself there and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.application.runOnUiThread(this);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.application);
        builder.setTitle("退出游戏");

        builder.setMessage("确定要退出游戏吗？");

        builder.setPositiveButton("确定", this);

        // A null listener only dismisses the dialog.
        builder.setNegativeButton("取消", null);

        builder.show();
    }

    /**
     * Only the positive button has this listener, so which is not checked. Sounds are disposed
     * before the app exits.
     */
    public final void onClick(DialogInterface dialog, int which) {
        SoundManager.getInstance().disposeAll();

        Gdx.app.exit();
    }
}
