package cn.zaldelor.game.channel;

import com.badlogic.gdx.Gdx;
import cn.telvebex.gamebilling.core.h;
import cn.zaldelor.animation.SoundManager;

/**
 * Callback passed to a_2.a in confirmExit. a() disposes sound and exits; b() does nothing.
 */
final class QuitListener implements h {
    final PayChannel payChannel;

    QuitListener(PayChannel payChannel) {
        this.payChannel = payChannel;
    }

    @Override
    public final void a() {
        SoundManager.getInstance().disposeAll();

        Gdx.app.exit();
    }

    @Override
    public final void b() {
    }
}
