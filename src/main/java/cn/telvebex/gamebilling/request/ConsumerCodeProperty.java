/*
 * Reads and writes ConsumerCodeInfo.consumerCode for the "consumercode" element; the node must be
 * a ConsumerCodeInfo or the cast throws.
 */
package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.xml.StringProperty;
import cn.telvebex.sdk.model.ParsedNode;

final class ConsumerCodeProperty extends StringProperty {

    @Override
    public final String getString(ParsedNode node) {
        return ((ConsumerCodeInfo) node).getConsumerCode();
    }

    @Override
    public final void setString(ParsedNode node, String valueStr) {
        ((ConsumerCodeInfo) node).consumerCode = valueStr;
    }

}
