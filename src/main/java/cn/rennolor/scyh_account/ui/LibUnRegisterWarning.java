/*
 * Asks for a last confirmation. Cancel just closes, leaving the default canceled result, and
 * confirm sends the delete call for the signed-in account.
 */
package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.os.Bundle;

import cn.rennolor.scyh_account.R;
import cn.rennolor.scyh_account.ScyhAccountLib;
import cn.rennolor.scyh_account.net.NetTrafficImpl;
import cn.rennolor.scyh_account.utils.LibAppManager;
import cn.rennolor.scyh_account.utils.LibSpCache;

/** The last warning before the account is deleted; RESULT_OK once the server deleted it and it is signed out. */
public class LibUnRegisterWarning extends LibBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_page_unregister);
        initToolbar("注销账户");
        findViewById(R.id.btn_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> deleteAccount());
    }

    private void deleteAccount() {
        new NetTrafficImpl(this).deleteAccount(new NetTrafficImpl.ITrafficCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // Clears the whole cache, account and VIP included, before the result is set, so
                // the caller already sees the user signed out.
                LibSpCache.getInstance(getInstance()).clear();
                ts("账户已注销");
                setResult(RESULT_OK);
                LibAppManager.getAppManager().finishActivity(getInstance());
            }

            @Override
            public void onFailure(String error) {
                // A failed delete only shows a toast; the page and the account both stay.
                ts(error);
            }
        }, ScyhAccountLib.getInstance().getLoginAccountId());
    }

    @Override
    public Activity getInstance() {
        return this;
    }
}
