package cn.zaldelor.game.channel;

import com.badlogic.gdx.Gdx;
import cn.telvebex.gamebilling.core.ExitListener;
import cn.zaldelor.animation.SoundManager;

/**
 * Callback passed to BillingManager.showExitPage in confirmExit. onConfirm() disposes sound and exits;
 * onDismiss() does nothing.
 */
final class QuitListener implements ExitListener {
    final PayChannel payChannel;

    QuitListener(PayChannel payChannel) {
        this.payChannel = payChannel;
    }

    @Override
    public final void onConfirm() {
        SoundManager.getInstance().disposeAll();

        Gdx.app.exit();
    }

    @Override
    public final void onDismiss() {
    }
}
