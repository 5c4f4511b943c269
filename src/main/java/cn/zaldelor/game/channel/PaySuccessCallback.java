package cn.zaldelor.game.channel;

import cn.telvebex.gamebilling.core.f;

/**
 * Callback given to a_2.a for CM billing. a() reports the stored pay index to handlePayResult.
 */
final class PaySuccessCallback implements f {
    private final int payIndex;
    final PayChannel payChannel;

    PaySuccessCallback(PayChannel payChannelToHandle, int index) {
        this.payChannel = payChannelToHandle;
        this.payIndex = index;
    }

    @Override
    public final void a() {
        PayChannel.handlePayResult(payIndex);
    }
}
