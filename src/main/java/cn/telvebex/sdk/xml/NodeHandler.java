package cn.telvebex.sdk.xml;

/**
 * Xml解析工具：子元素/属性处理器的基类
 */
public abstract class NodeHandler {
}
