/*
 * Reads and writes the integer status field of a Result for the XML parser; a node of any other
 * type fails the cast.
 */
package cn.telvebex.sdk.response;

import cn.telvebex.sdk.xml.IntProperty;
import cn.telvebex.sdk.model.ParsedNode;

/**
 * 模型
 */
final class StatusProperty extends IntProperty {
    @Override
    public final int getInt(ParsedNode node) {
        return ((Result) node).status;
    }

    @Override
    public final void setInt(ParsedNode node, int value) {
        ((Result) node).status = value;
    }
}
