/*
 * Reads and writes BillingRequest.buySmsCode for the "usr-buy-smscode" element; the node must be a
 * BillingRequest or the cast throws.
 */
package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.xml.StringProperty;
import cn.telvebex.sdk.model.ParsedNode;

final class BuySmsCodeProperty extends StringProperty {

    @Override
    public final String getString(ParsedNode node) {
        return ((BillingRequest) node).getBuySmsCode();
    }

    @Override
    public final void setString(ParsedNode node, String valueStr) {
        ((BillingRequest) node).buySmsCode = valueStr;
    }

}
