/*
 * Holds a parsed list of ConsumerCodeInfo nodes. createResources builds the parse spec, whose
 * "consumercodelist" handler, a ConsumerCodeListProperty, stores the parsed child list straight
 * into the package-private field.
 */
package cn.telvebex.gamebilling.consumerlist;

import cn.telvebex.gamebilling.request.ConsumerCodeInfo;
import cn.telvebex.sdk.model.ParsedNode;
import cn.telvebex.sdk.model.ElementSpec;

import java.util.List;

/**
 * 消费代码列表，它含有多个 ConsumerCodeInfo
 */
public class ConsumerCodeList extends ParsedNode {

    /**
     * Raw list of ConsumerCodeInfo nodes, null until ConsumerCodeListProperty.setList assigns it.
     */
    List consumerCodeList;

    public static ElementSpec createResources() {
        ElementSpec resourceSpec = new ConsumerCodeListResource(ConsumerCodeList.class, "consumercodelist");
        resourceSpec.getHandlers().put("consumercodelist", new ConsumerCodeListProperty(ConsumerCodeInfo.class));
        return resourceSpec;
    }

    /**
     * 获取本消费代码列表下的所有消费代码信息(可能为 null)，其元素为 ConsumerCodeInfo
     */
    public final List getConsumerCodeList() {
        return consumerCodeList;
    }

}
