/*
 * Builds the purchase screen for one billing mode and sends the request that mode needs. setup()
 * must run after construction. It records the billed 3-digit codes, lists the matching configured
 * items with their prices, and adds the input field and buttons the mode uses. The confirm button
 * leads to onClick, which sends an SMS, a network billing request, a verification code request or
 * the code confirmation; the callback objects receive this view. The SMS, CMWAP and
 * code-confirmation paths first derive the joined order code and stop when BillingManager reports
 * it as repeated.
 */
package cn.telvebex.gamebilling.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvebex.gamebilling.activity.BillingActivity;
import cn.telvebex.gamebilling.core.BillingListener;
import cn.telvebex.gamebilling.core.BillingManager;
import cn.telvebex.gamebilling.request.BillingRequest;
import cn.telvebex.gamebilling.request.ConsumerCodeInfo;
import cn.telvebex.sdk.util.CommonUtil;
import cn.telvebex.sdk.util.ResourceLookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 购买界面。billingType 0 短信计费，1 CMWAP 联网计费，2 输入手机号后获取验证码，-3 输入验证码确认购买。
 * The outcome goes to the listener through the callbacks of this package.
 */
public final class BillingView extends LinearLayout implements View.OnClickListener {

    /**
     * The account typed in the step before the verification code, for hosts that are not a
     * BillingActivity.
     */
    private static String account;

    Context context;
    BillingListener listener;
    /**
     * The one 3-digit code billed, or "-2" when several codes are billed together.
     */
    String billingIndex;
    /**
     * The billed 3-digit codes as passed to setup; findItems matches the configured consumer codes
     * against them.
     */
    String[] billingTypes;
    /**
     * Created only for billingType 2, which is the only mode that reads it; in every other mode it
     * stays null.
     */
    EditText accountInput;
    private final int billingType;
    /**
     * Created only for billingType -3, which is the only mode that reads it.
     */
    private EditText vericodeInput;
    /**
     * The open progress dialog, or null; only one is kept, because showProgress dismisses the
     * previous dialog first.
     */
    private ProgressDialog progress;

    public BillingView(Context context, int billingType) {
        super(context);
        this.context = context;
        this.billingType = billingType;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public final void setBillingListener(BillingListener listener) {
        this.listener = listener;
    }

    public static void setAccount(String account) {
        BillingView.account = account;
    }

    public final void setup(boolean portrait, String[] codes) {
        billingTypes = codes;
        // Example: {"001"} gives "001", while {"001", "002"} gives "-2".
        billingIndex = codes.length == 1 ? codes[0] : "-2";

        // 道具名称与价格
        StringBuilder text = new StringBuilder();
        // Adds one line per matched item, in findItems order; the prompt for the modes that need
        // input follows after these lines.
        for (Iterator it = findItems().iterator(); it.hasNext();) {
            ConsumerCodeInfo item = (ConsumerCodeInfo) it.next();
            text.append(item.getConsumerName()).append("：").append(CommonUtil.centsToYuan(item.getPriceValue())).append("元\n");
        }
        if (billingType == -3) {
            text.append("验证码已通过短信发送到您的手机，请输入验证码");
        } else if (billingType == 2) {
            text.append("请输入手机号码以获取验证码");
        }
        TextView message = new TextView(context);
        message.setText(text);
        addView(message);

        if (billingType == 2) {
            accountInput = new EditText(context);
            accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
            addView(accountInput);
        } else if (billingType == -3) {
            vericodeInput = new EditText(context);
            vericodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            addView(vericodeInput);
        }

        LinearLayout buttons = new LinearLayout(context);
        // Buttons stack vertically in portrait and sit side by side otherwise.
        buttons.setOrientation(portrait ? VERTICAL : HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        Button confirm = new Button(context);
        // Type 2 labels this button as fetching the code; every other mode takes its label from
        // the string resource.
        confirm.setText(billingType == 2 ? "获取验证码" : ResourceLookup.getString("gc_billing_dialog_sure"));
        confirm.setOnClickListener(this);
        buttons.addView(confirm);
        if (billingType == -3) {
            Button retry = new Button(context);
            retry.setText("重新获取");
            retry.setOnClickListener(new BillingViewRetryListener(this));
            buttons.addView(retry);
        }
        Button cancel = new Button(context);
        cancel.setText(ResourceLookup.getString("gc_billing_dialog_clear"));
        cancel.setOnClickListener(new BillingViewActionListener(this));
        buttons.addView(cancel);
        addView(buttons);
    }

    /**
     * The confirm button. SMS billing asks once more in a dialog, whose button calls back here
     * with a null view.
     */
    @Override
    public final void onClick(View clicked) {
        // The null check tells the dialog's call apart from the button click, so the SMS goes out
        // only after the second confirmation.
        if (billingType == 0) {
            if (clicked != null) {
                CommonUtil.createConfirmDialog(context, "确认发送短信购买吗？", this);
            } else {
                sendSms();
            }
        } else if (billingType == 1) {
            startCmwapBilling();
        } else if (billingType == 2) {
            showProgress();
            // Has no repeat check: this step only asks for a verification code for the typed phone
            // number, passing no code, and VericodeFetchCallback handles the answer.
            BillingRequest.sendBillingRequest(getBuyUrl(), getOrderCode(), accountInput.getText().toString(), null, new VericodeFetchCallback(this));
        } else if (billingType == -3) {
            String orderCode = getOrderCode();
            // When the order code is reported as repeated, this returns with no request and no
            // progress dialog.
            if (BillingManager.isRepeatedBilling(orderCode)) {
                return;
            }
            // Takes the account from the hosting BillingActivity when there is one, and otherwise
            // from the static field set through setAccount.
            String user = context instanceof BillingActivity ? ((BillingActivity) context).getAccount() : account;
            showProgress();
            BillingRequest.sendBillingRequest(getBuyUrl(), orderCode, user, vericodeInput.getText().toString(), new BillingFailCallback(this, orderCode));
        }
    }

    private void sendSms() {
        String orderCode = getOrderCode();
        if (BillingManager.isRepeatedBilling(orderCode)) {
            return;
        }
        BillingRequest config = BillingManager.getInstance().getChargeConfig();
        // With no configuration, both the destination and the command are null, and a null command
        // counts as empty in the text. Example: command "X" with order code "A001" sends "X001"
        // preceded by A, i.e. "XA001", while a null command sends just "A001".
        String buySmsCode = config == null ? null : config.getBuySmsCode();
        showProgress();
        // 短信内容为计费指令加消费代码
        new SmsSendResultCallback(this, context, Collections.singletonList(orderCode), orderCode, buySmsCode)
                .send(config == null ? null : config.getBuySms(), (buySmsCode == null ? "" : buySmsCode) + orderCode);
    }

    final void startCmwapBilling() {
        String orderCode = getOrderCode();
        if (BillingManager.isRepeatedBilling(orderCode)) {
            return;
        }
        showProgress();
        // CMWAP billing sends neither an account nor a verification code.
        BillingRequest.sendBillingRequest(getBuyUrl(), orderCode, null, null, new CmwapBillingCallback(this, orderCode));
    }

    /**
     * Goes back to the phone number step, so that a new verification code can be requested.
     */
    final void retry() {
        BillingView view = BillingManager.createBillingView(context, 2, listener, billingIndex);
        // A BillingActivity also updates its view type and view fields, so that later callbacks
        // see the new step. Any other Activity only swaps its content, and a context that is not
        // an Activity shows no change.
        if (context instanceof BillingActivity) {
            BillingActivity activity = (BillingActivity) context;
            activity.setContentView(view);
            activity.setViewType(2);
            activity.setBillingView(view);
        } else if (context instanceof Activity) {
            ((Activity) context).setContentView(view);
        }
    }

    /**
     * Does nothing when no dialog is open; clearing the field keeps a second call from dismissing
     * the same dialog again.
     */
    final void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    private void showProgress() {
        dismissProgress();
        // Indeterminate and not cancelable, so the user cannot back out of the dialog while a
        // request runs.
        progress = ProgressDialog.show(context, null, "请稍候…", true, false);
    }

    private static String getBuyUrl() {
        BillingRequest config = BillingManager.getInstance().getChargeConfig();
        // Null when no charge configuration is loaded; the request then receives a null URL.
        return config == null ? null : config.getBuyUrl();
    }

    /**
     * The configured items whose consumer code ends with one of the billed 3-digit codes.
     */
    private List findItems() {
        // For each billed code, only the first configured item that matches is taken. The items
        // therefore follow the order of billingTypes, and a code with no match adds nothing.
        List items = new ArrayList();
        List chargeItems = BillingManager.getInstance().getChargeItems();
        for (int i = 0; i < billingTypes.length; i++) {
            for (Iterator it = chargeItems.iterator(); it.hasNext();) {
                ConsumerCodeInfo item = (ConsumerCodeInfo) it.next();
                String consumerCode = item.getConsumerCode();
                // A suffix match: "001" matches a consumer code such as "X9001".
                if (consumerCode != null && billingTypes[i] != null && consumerCode.endsWith(billingTypes[i])) {
                    items.add(item);
                    break;
                }
            }
        }
        return items;
    }

    /**
     * The full consumer codes billed, joined by commas; it is also the repeat-billing key.
     */
    private String getOrderCode() {
        List codes = new ArrayList();
        for (Iterator it = findItems().iterator(); it.hasNext();) {
            codes.add(((ConsumerCodeInfo) it.next()).getConsumerCode());
        }
        // Example: items "A001" and "A002" give "A001,A002"; with no matches the result is the
        // empty string.
        return TextUtils.join(",", codes);
    }

}
