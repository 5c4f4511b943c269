/*
 * Parse spec for consumer code entries; createNode returns a new, empty ConsumerCodeInfo on every
 * call, for the registered property handlers to fill.
 */
package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.model.ElementSpec;
import cn.telvebex.sdk.model.ParsedNode;

final class ConsumerCodeInfoResource extends ElementSpec {

    ConsumerCodeInfoResource(Class nodeClass, String elementName) {
        super(nodeClass, elementName);
    }

    @Override
    public final ParsedNode createNode() {
        return new ConsumerCodeInfo();
    }

}
