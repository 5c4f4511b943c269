/*
 * Reads and writes the className field of an ExceptionModel as text, so the XML layer can fill and
 * write the "class" element.
 */
package cn.telvebex.sdk.model;

import cn.telvebex.sdk.xml.StringProperty;

/**
 * 模型
 */
final class ClassNameProperty extends StringProperty {
    @Override
    public final String getString(ParsedNode node) {
        // The cast throws ClassCastException if this handler is given any node that is not an
        // ExceptionModel.
        return ((ExceptionModel) node).className;
    }

    @Override
    public final void setString(ParsedNode node, String value) {
        ((ExceptionModel) node).className = value;
    }
}
