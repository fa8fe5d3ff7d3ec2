/*
 * Runs the "more settings" screen for the logged-in account, offering logout and account deletion
 * behind confirmation dialogs. Without a login account it shows a toast and closes at once. Both
 * actions end the screen with a custom result code: 2020001 after logout, and 2020004 after the
 * deletion warning screen returns RESULT_OK. The calling screen uses these codes to reset its own
 * display.
 */
package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import cn.rennolor.scyh_account.R;
import cn.rennolor.scyh_account.ScyhAccountLib;
import cn.rennolor.scyh_account.model.account.AccountModel;
import cn.rennolor.scyh_account.utils.DialogUtil;
import cn.rennolor.scyh_account.utils.LibAppManager;
import cn.rennolor.scyh_account.utils.LibSpCache;
import cn.rennolor.scyh_account.utils.LibUtils;

public class LibUserCenterMore extends LibBaseActivity implements View.OnClickListener {

    private Button btnLogOut;

    /**
     * Request code for LibUnRegisterWarning; onActivityResult checks it.
     */
    private static final int REQUEST_CODE_DELETE_USER = 102;
    private RelativeLayout rlDeleteAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_page_usercenter_more);

        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Returns before any button is bound, so with no account the listeners are never set and
        // onClick cannot run.
        user = ScyhAccountLib.getInstance().getLoginAccount();
        if (user == null) {
            LibUtils.toast(getInstance(), "用户信息为空");
            LibAppManager.getAppManager().finishActivity(this);
            return;
        }
        btnLogOut = findViewById(R.id.btn_log_out);
        btnLogOut.setOnClickListener(this);
        rlDeleteAccount = findViewById(R.id.user_rl_unregister);
        rlDeleteAccount.setOnClickListener(this);
    }

    /**
     * Returns the installed package's version name, or "beat_1.0" if the package lookup fails.
     */
    private String getVersionName() {
        String versionName = "beat_1.0";

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes through LibAppManager, then still returns the superclass result instead
                // of reporting the item as handled.
                LibAppManager.getAppManager().finishActivity(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private AccountModel user;

    /**
     * On confirm, clears every LibSpCache entry, sets result 2020001 with this activity's own
     * launch intent, and finishes. On cancel, only the dialog closes.
     */
    private void logOut() {
        DialogUtil.doubleButtonDialog(getInstance(), "提示:",
                getString(R.string.libstr_app_sign_out_hint),
                (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE://"确认"按钮
                            LibSpCache.getInstance(getInstance().getApplicationContext()).clear();
                            setResult(2020001, getIntent());
                            LibAppManager.getAppManager().finishActivity(getInstance());
                            break;

                        case DialogInterface.BUTTON_NEGATIVE://"返回"按钮
                            dialog.dismiss();
                            break;
                    }

                }

        );

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == btnLogOut.getId()) {
            logOut();
            return;
        }

        if (v.getId() == rlDeleteAccount.getId()) {
            DialogUtil.doubleButtonDialog(getInstance(), "警告", "注销账户即为删除当前账户,删除后所有数据将消失且不可揽回,请单击取消返回",
                    (dialog, which) -> {
                        // Only the confirm button opens the deletion warning screen; the dialog is
                        // dismissed whichever button was pressed.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            startActivityForResult(new Intent(getInstance(), LibUnRegisterWarning.class), REQUEST_CODE_DELETE_USER);
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
            );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an RESULT_OK result from the warning screen counts as a deletion. Its data is
        // passed on under 2020004 and the screen closes; any other outcome leaves it open.
        if (requestCode == REQUEST_CODE_DELETE_USER && resultCode == RESULT_OK) {
            setResult(2020004, data);
            LibAppManager.getAppManager().finishActivity(getInstance());
        }
    }

    @Override
    public Activity getInstance() {
        return this;
    }

}
