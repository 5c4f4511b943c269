/*
 * Reads and writes BillingRequest.tbCid for "usr-tb-cid", touching the field directly because it
 * has no getter.
 */
package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.xml.StringProperty;
import cn.telvebex.sdk.model.ParsedNode;

final class TbCidProperty extends StringProperty {

    @Override
    public final String getString(ParsedNode node) {
        return ((BillingRequest) node).tbCid;
    }

    @Override
    public final void setString(ParsedNode node, String valueStr) {
        ((BillingRequest) node).tbCid = valueStr;
    }

}
