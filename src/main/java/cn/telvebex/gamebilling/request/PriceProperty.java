/*
 * Reads and writes the price text for the "price" element, unparsed;
 * ConsumerCodeInfo.getPriceValue converts it to a number.
 */
package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.xml.StringProperty;
import cn.telvebex.sdk.model.ParsedNode;

final class PriceProperty extends StringProperty {

    @Override
    public final String getString(ParsedNode node) {
        return ((ConsumerCodeInfo) node).getPrice();
    }

    @Override
    public final void setString(ParsedNode node, String valueStr) {
        ((ConsumerCodeInfo) node).price = valueStr;
    }

}
