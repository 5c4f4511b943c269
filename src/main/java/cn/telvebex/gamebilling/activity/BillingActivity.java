/*
 * Hosts the purchase screen. onCreate reads the billed codes, the view type and the repeat flag
 * from the launching intent. It then has BillingManager build the matching BillingView, with this
 * activity as its listener. On success, each code is marked activated unless the purchase is
 * repeatable, and the manager's completion callback is notified; error, cancel and exit only close
 * the screen. The setters let the view replace itself in place, and they carry the typed account
 * on to the verification step.
 */
package cn.telvebex.gamebilling.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.telvebex.gamebilling.core.BillingListener;
import cn.telvebex.gamebilling.core.BillingManager;
import cn.telvebex.gamebilling.core.CompleteCallback;
import cn.telvebex.gamebilling.view.BillingView;

/**
 * 计费界面，由 BillingManager.startBilling 启动。Extras: "index" (String or String[] of 3-digit
 * codes), "billingType" and "isRepeated" (a repeatable purchase is not marked as activated).
 */
public class BillingActivity extends Activity implements BillingListener {

    private BillingView billingView;
    private int viewType;
    private String account;
    private String[] codes;
    private boolean repeated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object index = getIntent().getExtras().get("index");
        // A lone String is wrapped in a one-element array, so both the view and the loop in
        // onSuccess always receive an array.
        codes = index instanceof String[] ? (String[]) index : new String[] { (String) index };
        viewType = getIntent().getIntExtra("billingType", 0);
        repeated = getIntent().getBooleanExtra("isRepeated", false);
        billingView = BillingManager.createBillingView(this, viewType, this, codes);
        setContentView(billingView);
    }

    public final void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public final void setBillingView(BillingView billingView) {
        this.billingView = billingView;
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    public final String getAccount() {
        return account;
    }

    @Override
    public void onSuccess() {
        if (!repeated) {
            // Every code billed together is marked, not just the first one.
            for (int i = 0; i < codes.length; i++) {
                BillingManager.markActivated(codes[i]);
            }
        }
        // The callback may be unset; success then only closes the screen.
        CompleteCallback callback = BillingManager.getInstance().getCallback();
        if (callback != null) {
            callback.onComplete();
        }
        finish();
    }

    @Override
    public void onError(int errorCode) {
        finish();
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onExit() {
        finish();
    }

}
