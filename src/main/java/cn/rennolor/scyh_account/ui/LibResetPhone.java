/*
 * Moves the account to a new phone through LibVerifyCodeCommon's code page, then updates the kept
 * copy.
 */
package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.os.Bundle;

import cn.rennolor.scyh_account.R;
import cn.rennolor.scyh_account.ScyhAccountLib;
import cn.rennolor.scyh_account.net.NetTrafficImpl;
import cn.rennolor.scyh_account.utils.LibAppManager;

/** Moves the signed-in account to a new phone, after the new phone's SMS code. */
public class LibResetPhone extends LibVerifyCodeCommon {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCodePage("更换手机号", false);
        getVerifyButton().setOnClickListener(v -> verifyCodeClick(true));
    }

    @Override
    Activity instance() {
        return this;
    }

    @Override
    OnOperationListener getListener() {
        return () -> new NetTrafficImpl(this).modifyPhone(new NetTrafficImpl.ITrafficCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // Updated only after the server agrees, so the kept account's phone matches the
                // server's without signing in again; "phone" names the AccountModel field that
                // refreshAccount changes.
                ScyhAccountLib.getInstance().refreshAccount("phone", phone);
                ts("手机号已更换");
                setResult(RESULT_OK);
                LibAppManager.getAppManager().finishActivity(getInstance());
            }

            @Override
            public void onFailure(String error) {
                ts(error);
            }
        }, ScyhAccountLib.getInstance().getLoginAccountId(), phone);
    }
}
