/*
 * Reads and writes BillingRequest.tbCpid for "usr-tb-cpid", touching the field directly because it
 * has no getter.
 */
package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.xml.StringProperty;
import cn.telvebex.sdk.model.ParsedNode;

final class TbCpidProperty extends StringProperty {

    @Override
    public final String getString(ParsedNode node) {
        return ((BillingRequest) node).tbCpid;
    }

    @Override
    public final void setString(ParsedNode node, String valueStr) {
        ((BillingRequest) node).tbCpid = valueStr;
    }

}
