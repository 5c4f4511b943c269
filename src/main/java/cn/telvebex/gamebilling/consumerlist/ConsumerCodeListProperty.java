/*
 * Lets the list handler read and replace ConsumerCodeList's element list. Each call casts the node
 * to ConsumerCodeList, so passing any other node type throws ClassCastException.
 */
package cn.telvebex.gamebilling.consumerlist;

import cn.telvebex.sdk.xml.ListHandler;
import cn.telvebex.sdk.model.ParsedNode;

import java.util.List;

final class ConsumerCodeListProperty extends ListHandler {

    ConsumerCodeListProperty(Class nodeClass) {
        super(nodeClass);
    }

    @Override
    public final List getList(ParsedNode node) {
        return ((ConsumerCodeList) node).consumerCodeList;
    }

    @Override
    public final void setList(ParsedNode node, List nodeList) {
        ((ConsumerCodeList) node).consumerCodeList = nodeList;
    }

}
