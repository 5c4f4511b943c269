package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.handler.ValueHandler;
import cn.telvebex.sdk.xml.ParsedNode;

/**
 * Stores the "consumername" element text in ConsumerCodeInfo.consumerName; the node must be a
 * ConsumerCodeInfo.
 */
final class ConsumerNameProperty extends ValueHandler {

    @Override
    public final String getValue(ParsedNode node) {
        return ((ConsumerCodeInfo) node).getConsumerName();
    }

    @Override
    public final void setValue(ParsedNode node, String valueStr) {
        ((ConsumerCodeInfo) node).consumerName = valueStr;
    }

}
