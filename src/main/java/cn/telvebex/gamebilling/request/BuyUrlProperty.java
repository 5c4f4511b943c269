package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.handler.ValueHandler;
import cn.telvebex.sdk.xml.ParsedNode;

/**
 * Copies the "usr-buy-url" element text into BillingRequest.buyUrl and reads it back; the node
 * must be a BillingRequest.
 */
final class BuyUrlProperty extends ValueHandler {

    @Override
    public final String getValue(ParsedNode node) {
        return ((BillingRequest) node).getBuyUrl();
    }

    @Override
    public final void setValue(ParsedNode node, String valueStr) {
        ((BillingRequest) node).buyUrl = valueStr;
    }

}
