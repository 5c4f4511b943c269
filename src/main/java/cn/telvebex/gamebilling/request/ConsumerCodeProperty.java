package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.handler.ValueHandler;
import cn.telvebex.sdk.xml.ParsedNode;

/**
 * Stores the "consumercode" element text in ConsumerCodeInfo.consumerCode; the node must be a
 * ConsumerCodeInfo.
 */
final class ConsumerCodeProperty extends ValueHandler {

    @Override
    public final String getValue(ParsedNode node) {
        return ((ConsumerCodeInfo) node).getConsumerCode();
    }

    @Override
    public final void setValue(ParsedNode node, String valueStr) {
        ((ConsumerCodeInfo) node).consumerCode = valueStr;
    }

}
