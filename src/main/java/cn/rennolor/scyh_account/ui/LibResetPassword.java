/*
 * Resets the password for a phone through LibVerifyCodeCommon's code page; the override sends the
 * phone and new password and, on success, hands the phone back.
 */
package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.rennolor.scyh_account.R;
import cn.rennolor.scyh_account.net.NetTrafficImpl;
import cn.rennolor.scyh_account.utils.LibAppManager;

/** A new password for a phone, after its SMS code; returns 19 with "reset_account". */
public class LibResetPassword extends LibVerifyCodeCommon {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCodePage("重置密码", true);
        getVerifyButton().setOnClickListener(v -> verifyCodeClick(false));
    }

    @Override
    Activity instance() {
        return this;
    }

    @Override
    OnOperationListener getListener() {
        // Leaves the kept account and VIP untouched, so a signed-in user stays signed in.
        return () -> new NetTrafficImpl(this).resetPassword(new NetTrafficImpl.ITrafficCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                ts("密码已重置");
                setResult(19, new Intent().putExtra("reset_account", phone));
                // Only the server's success closes the page; a failure shows a toast and keeps the
                // page open.
                LibAppManager.getAppManager().finishActivity(getInstance());
            }

            @Override
            public void onFailure(String error) {
                ts(error);
            }
        }, phone, getPassword());
    }
}
