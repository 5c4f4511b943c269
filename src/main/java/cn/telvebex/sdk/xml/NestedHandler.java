/*
 * A handler for one nested child node, identified by its class name, which subclasses get and set
 * on a node.
 */
package cn.telvebex.sdk.xml;

import cn.telvebex.sdk.model.ParsedNode;

/**
 * Xml解析工具：嵌套的单个子节点
 */
public abstract class NestedHandler extends NodeHandler {
    public abstract String getClassName();

    public abstract ParsedNode getNested();

    public abstract void setNested(ParsedNode node, ParsedNode nested);
}
