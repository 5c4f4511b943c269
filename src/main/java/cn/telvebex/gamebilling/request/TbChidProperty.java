package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.handler.ValueHandler;
import cn.telvebex.sdk.xml.ParsedNode;

/**
 * Copies the "usr-tb-chid" element text into BillingRequest.tbChid and reads it back; the node
 * must be a BillingRequest.
 */
final class TbChidProperty extends ValueHandler {

    @Override
    public final String getValue(ParsedNode node) {
        return ((BillingRequest) node).getTbChid();
    }

    @Override
    public final void setValue(ParsedNode node, String valueStr) {
        ((BillingRequest) node).tbChid = valueStr;
    }

}
