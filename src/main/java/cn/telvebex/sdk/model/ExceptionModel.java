/*
 * Holds an exception's class name, message and attention flag. getDescriptor builds the spec that
 * binds each child element of "exception" to a property handler, and those handlers read and write
 * these fields directly.
 */
package cn.telvebex.sdk.model;

/**
 * 模型
 */
public class ExceptionModel extends ParsedNode {
    /**
     * The fields are package-private so the handler classes in this package can reach them without
     * setters.
     */
    String className;
    String message;
    boolean needsDeveloperAttention;

    public static ElementSpec getDescriptor() {
        // Each call builds a new spec, and ParsedNode registers it once when that class
        // initializes.
        ElementSpec descriptor = new ExceptionDescriptor(ExceptionModel.class, "exception");
        descriptor.getHandlers().put("class", new ClassNameProperty());
        descriptor.getHandlers().put("message", new MessageProperty());
        descriptor.getHandlers().put("needs_developer_attention", new DeveloperAttentionProperty());
        return descriptor;
    }

    public final String getMessage() {
        return this.message;
    }

    public final void setClassName(String className) {
        this.className = className;
    }

    public final void setMessage(String message) {
        this.message = message;
    }
}
