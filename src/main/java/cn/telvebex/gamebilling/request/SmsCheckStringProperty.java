/*
 * Reads and writes BillingRequest.smsCheckString for "sms-check-string", touching the field
 * directly because it has no getter.
 */
package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.xml.StringProperty;
import cn.telvebex.sdk.model.ParsedNode;

final class SmsCheckStringProperty extends StringProperty {

    @Override
    public final String getString(ParsedNode node) {
        return ((BillingRequest) node).smsCheckString;
    }

    @Override
    public final void setString(ParsedNode node, String valueStr) {
        ((BillingRequest) node).smsCheckString = valueStr;
    }

}
