/*
 * Maps the "message" child of a response to Result.message; given any node that is not a Result,
 * the cast throws ClassCastException.
 */
package cn.telvebex.sdk.response;

import cn.telvebex.sdk.xml.StringProperty;
import cn.telvebex.sdk.model.ParsedNode;

/**
 * 模型
 */
final class ResponseMessageProperty extends StringProperty {
    @Override
    public final String getString(ParsedNode node) {
        return ((Result)node).message;
    }

    @Override
    public final void setString(ParsedNode node, String value) {
        ((Result)node).message = value;
    }
}
