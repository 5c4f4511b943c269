package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.handler.ValueHandler;
import cn.telvebex.sdk.xml.ParsedNode;

/**
 * Copies the "sms-check-string" element text into the field directly, since BillingRequest has no
 * getter for it; the node must be a BillingRequest.
 */
final class SmsCheckStringProperty extends ValueHandler {

    @Override
    public final String getValue(ParsedNode node) {
        return ((BillingRequest) node).smsCheckString;
    }

    @Override
    public final void setValue(ParsedNode node, String valueStr) {
        ((BillingRequest) node).smsCheckString = valueStr;
    }

}
