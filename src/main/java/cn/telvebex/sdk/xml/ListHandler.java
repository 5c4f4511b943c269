/*
 * A handler for a list of child elements of elementClass; subclasses read and replace that list on
 * a given parsed node.
 */
package cn.telvebex.sdk.xml;

import java.util.List;

import cn.telvebex.sdk.model.ParsedNode;

/**
 * Xml解析工具：子元素列表，元素类型为 elementClass
 */
public abstract class ListHandler extends NodeHandler {
    private final Class elementClass;

    public ListHandler(Class elementClass) {
        this.elementClass = elementClass;
    }

    public final Class getElementClass() {
        return this.elementClass;
    }

    public abstract List getList(ParsedNode node);

    public abstract void setList(ParsedNode node, List list);
}
