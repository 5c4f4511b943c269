/*
 * Reads and writes BillingRequest.buySms for the "usr-buy-sms" element; the node must be a
 * BillingRequest or the cast throws.
 */
package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.xml.StringProperty;
import cn.telvebex.sdk.model.ParsedNode;

final class BuySmsProperty extends StringProperty {

    @Override
    public final String getString(ParsedNode node) {
        return ((BillingRequest) node).getBuySms();
    }

    @Override
    public final void setString(ParsedNode node, String valueStr) {
        ((BillingRequest) node).buySms = valueStr;
    }

}
