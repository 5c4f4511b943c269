/*
 * Reads and writes ConsumerCodeInfo.consumerName for the "consumername" element; the node must be
 * a ConsumerCodeInfo or the cast throws.
 */
package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.xml.StringProperty;
import cn.telvebex.sdk.model.ParsedNode;

final class ConsumerNameProperty extends StringProperty {

    @Override
    public final String getString(ParsedNode node) {
        return ((ConsumerCodeInfo) node).getConsumerName();
    }

    @Override
    public final void setString(ParsedNode node, String valueStr) {
        ((ConsumerCodeInfo) node).consumerName = valueStr;
    }

}
