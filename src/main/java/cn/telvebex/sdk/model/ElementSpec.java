/*
 * Binds an element name to its node class and to a map of handlers for its child elements or
 * attributes; each subclass decides which node createNode returns.
 */
package cn.telvebex.sdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Xml解析工具：一个元素名对应的节点类及其子元素/属性的处理器
 */
public abstract class ElementSpec {
    final Class clazz;
    private final String name;
    /**
     * getHandlers returns this same map, so callers fill it in place.
     */
    private final Map handlers = new HashMap();

    public ElementSpec(Class clazz, String name) {
        this.clazz = clazz;
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final Map getHandlers() {
        return this.handlers;
    }

    public abstract ParsedNode createNode();
}
