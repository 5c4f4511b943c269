/*
 * Reads and writes the needsDeveloperAttention flag of an ExceptionModel for the XML parser; a
 * node of any other type fails the cast.
 */
package cn.telvebex.sdk.model;

import cn.telvebex.sdk.xml.BooleanProperty;

/**
 * 模型
 */
final class DeveloperAttentionProperty extends BooleanProperty {
    @Override
    public final boolean getBoolean(ParsedNode node) {
        return ((ExceptionModel) node).needsDeveloperAttention;
    }

    @Override
    public final void setBoolean(ParsedNode node, boolean value) {
        ((ExceptionModel) node).needsDeveloperAttention = value;
    }
}
