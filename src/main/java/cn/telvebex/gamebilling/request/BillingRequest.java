/*
 * Parsed billing resource. createResources maps each XML element name to a property handler that
 * writes one field of the node. sendBillingRequest builds a query from the caller's values and
 * runs a BillingTask against a buy URL. The getters expose the buy URL, SMS text, SMS code and
 * channel id.
 */
package cn.telvebex.gamebilling.request;

import android.text.TextUtils;

import cn.telvebex.gamebilling.net.RequestParams;
import cn.telvebex.sdk.model.ElementSpec;
import cn.telvebex.sdk.model.ParsedNode;

/**
 * 计费资源信息（购买地址、短信指令等），并可发起计费请求
 */
public class BillingRequest extends ParsedNode {

    /**
     * Filled by the handlers registered in createResources, for example "usr-buy-url" sets buyUrl;
     * each field is null until its handler sets it.
     */
    String buyUrl;
    String buySms;
    String buySmsCode;
    String smsCheckString;
    /**
     * tbCid, tbCpid and smsCheckString have no getter here; their property handlers access the
     * fields directly.
     */
    String tbCid;
    String tbChid;
    String tbCpid;

    public static ElementSpec createResources() {
        ElementSpec resourceSpec = new BillingRequestResource(BillingRequest.class, "resource");
        resourceSpec.getHandlers().put("usr-buy-url", new BuyUrlProperty());
        resourceSpec.getHandlers().put("usr-buy-sms", new BuySmsProperty());
        resourceSpec.getHandlers().put("sms-check-string", new SmsCheckStringProperty());
        resourceSpec.getHandlers().put("usr-buy-smscode", new BuySmsCodeProperty());
        resourceSpec.getHandlers().put("usr-tb-cid", new TbCidProperty());
        resourceSpec.getHandlers().put("usr-tb-chid", new TbChidProperty());
        resourceSpec.getHandlers().put("usr-tb-cpid", new TbCpidProperty());
        return resourceSpec;
    }

    /**
     * Each of pi, unionAccount and vericode is added only when non-null and non-empty, so passing
     * "" for vericode sends no VERICODE parameter at all.
     */
    public static void sendBillingRequest(String buyUrl, String pi, String unionAccount, String vericode, BillingCallback callback) {
        RequestParams request = new RequestParams();
        if (!TextUtils.isEmpty(pi)) {
            request.put("Pi", pi);
        }
        if (!TextUtils.isEmpty(unionAccount)) {
            request.put("uAccount", unionAccount);
        }
        if (!TextUtils.isEmpty(vericode)) {
            request.put("VERICODE", vericode);
        }
        // The task sends the request with GET to buyUrl and reports to callback; a null callback
        // makes the task fall back to showing the result text itself.
        BillingTask task = new BillingTask(request, buyUrl, callback);
        task.execute();
    }

    public final String getBuyUrl() {
        return buyUrl;
    }

    public final String getBuySms() {
        return buySms;
    }

    public final String getBuySmsCode() {
        return buySmsCode;
    }

    public final String getTbChid() {
        return tbChid;
    }

}
