package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.handler.ValueHandler;
import cn.telvebex.sdk.xml.ParsedNode;

/**
 * Stores the raw "price" text; getPriceValue converts it to a number when it is read.
 */
final class PriceProperty extends ValueHandler {

    @Override
    public final String getValue(ParsedNode node) {
        return ((ConsumerCodeInfo) node).getPrice();
    }

    @Override
    public final void setValue(ParsedNode node, String valueStr) {
        ((ConsumerCodeInfo) node).price = valueStr;
    }

}
