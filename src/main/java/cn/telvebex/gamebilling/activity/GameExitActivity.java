/*
 * Shows the exit confirmation page. It builds a GameExitView from the NoConfirmUI flag of the
 * intent and the exit listener held by BillingManager. It releases that view when the activity is
 * destroyed.
 */
package cn.telvebex.gamebilling.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.telvebex.gamebilling.core.BillingManager;
import cn.telvebex.gamebilling.view.GameExitView;

/**
 * 退出确认界面，由 BillingManager.showExitPage 启动。Without "NoConfirmUI", "yes" asks once more
 * whether to see more games before exiting.
 */
public class GameExitActivity extends Activity {

    private GameExitView exitView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean noConfirmUI = getIntent().getBooleanExtra("NoConfirmUI", false);
        exitView = new GameExitView(this, noConfirmUI, BillingManager.getInstance().getExitListener());
        setContentView(exitView);
    }

    @Override
    protected void onDestroy() {
        // exitView is assigned in onCreate, which runs before onDestroy, so it is set here.
        exitView.release();
        super.onDestroy();
    }

}
