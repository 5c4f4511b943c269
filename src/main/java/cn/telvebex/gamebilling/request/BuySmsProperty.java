package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.handler.ValueHandler;
import cn.telvebex.sdk.xml.ParsedNode;

/**
 * Copies the "usr-buy-sms" element text into BillingRequest.buySms and reads it back; the node
 * must be a BillingRequest.
 */
final class BuySmsProperty extends ValueHandler {

    @Override
    public final String getValue(ParsedNode node) {
        return ((BillingRequest) node).getBuySms();
    }

    @Override
    public final void setValue(ParsedNode node, String valueStr) {
        ((BillingRequest) node).buySms = valueStr;
    }

}
