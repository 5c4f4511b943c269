/*
 * Reads and writes BillingRequest.buyUrl for the "usr-buy-url" element; the node must be a
 * BillingRequest or the cast throws.
 */
package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.xml.StringProperty;
import cn.telvebex.sdk.model.ParsedNode;

final class BuyUrlProperty extends StringProperty {

    @Override
    public final String getString(ParsedNode node) {
        return ((BillingRequest) node).getBuyUrl();
    }

    @Override
    public final void setString(ParsedNode node, String valueStr) {
        ((BillingRequest) node).buyUrl = valueStr;
    }

}
