/*
 * Reads and writes BillingRequest.tbChid for the "usr-tb-chid" element; the node must be a
 * BillingRequest or the cast throws.
 */
package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.xml.StringProperty;
import cn.telvebex.sdk.model.ParsedNode;

final class TbChidProperty extends StringProperty {

    @Override
    public final String getString(ParsedNode node) {
        return ((BillingRequest) node).getTbChid();
    }

    @Override
    public final void setString(ParsedNode node, String valueStr) {
        ((BillingRequest) node).tbChid = valueStr;
    }

}
