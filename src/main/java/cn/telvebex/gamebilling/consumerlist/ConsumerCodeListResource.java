package cn.telvebex.gamebilling.consumerlist;

import cn.telvebex.sdk.model.ElementSpec;
import cn.telvebex.sdk.model.ParsedNode;

/**
 * Tells the parser to create a ConsumerCodeList for the "consumercodelist" element.
 */
final class ConsumerCodeListResource extends ElementSpec {

    ConsumerCodeListResource(Class nodeClass, String elementName) {
        super(nodeClass, elementName);
    }

    @Override
    public final ParsedNode createNode() {
        return new ConsumerCodeList();
    }

}
