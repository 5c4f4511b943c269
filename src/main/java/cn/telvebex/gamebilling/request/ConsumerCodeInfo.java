/*
 * One consumer code entry holding code, name and price text, each set by the property handler that
 * createResources registers under its element name.
 */
package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.model.ElementSpec;
import cn.telvebex.sdk.model.ParsedNode;

/**
 * 消费代码信息，包含名称、金额以及消费代码
 */
public class ConsumerCodeInfo extends ParsedNode {

    String consumerCode;
    String consumerName;
    String price;

    public static ElementSpec createResources() {
        ElementSpec resourceSpec = new ConsumerCodeInfoResource(ConsumerCodeInfo.class, "consumercodeinfo");
        resourceSpec.getHandlers().put("consumercode", new ConsumerCodeProperty());
        resourceSpec.getHandlers().put("consumername", new ConsumerNameProperty());
        resourceSpec.getHandlers().put("price", new PriceProperty());
        return resourceSpec;
    }

    /**
     * 获取该消费代码的消费代码
     */
    public final String getConsumerCode() {
        return consumerCode;
    }

    /**
     * 获取该消费代码的消费名称
     */
    public final String getConsumerName() {
        return consumerName;
    }

    /**
     * 获取该消费代码的消费金额
     */
    public final String getPrice() {
        return price;
    }

    /**
     * 获取该消费代码的消费金额(int类型)，无法解析时为 0
     */
    public final int getPriceValue() {
        // Integer.valueOf throws NumberFormatException for null, decimal and out-of-range text, so
        // "12" gives 12 while "12.5", "3000000000" or a null price give 0.
        int result = 0;
        try {
            result = Integer.valueOf(price);
        } catch (NumberFormatException ex) {
        }
        return result;
    }

}
