/*
 * Models a response with an integer status and a message. getDescriptor builds the spec that maps
 * the "status" and "message" children of "response" to handlers that write these fields.
 */
package cn.telvebex.sdk.response;

import cn.telvebex.sdk.model.ElementSpec;
import cn.telvebex.sdk.model.ParsedNode;

/**
 * 模型
 */
public class Result extends ParsedNode {
    /**
     * Package-private so handlers in this package can set the fields directly.
     */
    int status;
    String message;

    public static ElementSpec getDescriptor() {
        ElementSpec descriptor = new ResponseDescriptor(Result.class, "response");
        descriptor.getHandlers().put("status", new StatusProperty());
        descriptor.getHandlers().put("message", new ResponseMessageProperty());
        return descriptor;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final int getStatus() {
        return this.status;
    }

    public final String getMessage() {
        return this.message;
    }
}
