package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.model.ElementSpec;
import cn.telvebex.sdk.model.ParsedNode;

/**
 * Tells the parser to create a BillingRequest for the "resource" element.
 */
final class BillingRequestResource extends ElementSpec {

    BillingRequestResource(Class nodeClass, String elementName) {
        super(nodeClass, elementName);
    }

    @Override
    public final ParsedNode createNode() {
        return new BillingRequest();
    }

}
