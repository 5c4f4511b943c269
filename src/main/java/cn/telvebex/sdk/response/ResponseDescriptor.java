/*
 * An element spec whose createNode returns a new Result, the node whose status HttpTask checks.
 */
package cn.telvebex.sdk.response;

import cn.telvebex.sdk.model.ElementSpec;
import cn.telvebex.sdk.model.ParsedNode;

/**
 * 模型
 */
final class ResponseDescriptor extends ElementSpec {
    ResponseDescriptor(Class clazz, String name) {
        super(clazz, name);
    }

    @Override
    public final ParsedNode createNode() {
        return new Result();
    }
}
