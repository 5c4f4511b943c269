package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.handler.ValueHandler;
import cn.telvebex.sdk.xml.ParsedNode;

/**
 * Copies the "usr-buy-smscode" element text into BillingRequest.buySmsCode and reads it back; the
 * node must be a BillingRequest.
 */
final class BuySmsCodeProperty extends ValueHandler {

    @Override
    public final String getValue(ParsedNode node) {
        return ((BillingRequest) node).getBuySmsCode();
    }

    @Override
    public final void setValue(ParsedNode node, String valueStr) {
        ((BillingRequest) node).buySmsCode = valueStr;
    }

}
