/*
 * An element spec whose createNode returns a new ExceptionModel for each parsed element.
 */
package cn.telvebex.sdk.model;

/**
 * 模型
 */
final class ExceptionDescriptor extends ElementSpec {
    ExceptionDescriptor(Class clazz, String name) {
        super(clazz, name);
    }

    @Override
    public final ParsedNode createNode() {
        return new ExceptionModel();
    }
}
