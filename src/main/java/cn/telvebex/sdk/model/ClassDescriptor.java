/*
 * An element spec for a class with no element name; createNode returns null, so it creates no
 * node.
 */
package cn.telvebex.sdk.model;

/**
 * 模型
 */
final class ClassDescriptor extends ElementSpec {
    ClassDescriptor(Class clazz) {
        super(clazz, null);
    }

    @Override
    public final ParsedNode createNode() {
        return null;
    }
}
