package cn.zaldelor.game.channel;

import cn.telvebex.gamebilling.core.CompleteCallback;

/**
 * Callback given to BillingManager.startBilling for CM billing. onComplete() reports the stored pay index to handlePayResult.
 */
final class PaySuccessCallback implements CompleteCallback {
    private final int payIndex;
    final PayChannel payChannel;

    PaySuccessCallback(PayChannel payChannel, int index) {
        this.payChannel = payChannel;
        this.payIndex = index;
    }

    @Override
    public final void onComplete() {
        PayChannel.handlePayResult(payIndex);
    }
}
