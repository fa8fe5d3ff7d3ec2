/*
 * Builds the register page on LibVerifyCodeCommon and adds an agreement box and link; the
 * overrides supply the agreement check and the call that creates the account. On success only the
 * phone goes back to the caller and nothing is stored, so the new account is not signed in.
 */
package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rennolor.scyh_account.R;
import cn.rennolor.scyh_account.ScyhAccountLib;
import cn.rennolor.scyh_account.model.account.Pojo_AccountResponse;
import cn.rennolor.scyh_account.net.NetTrafficImpl;
import cn.rennolor.scyh_account.utils.LibAppManager;
import cn.rennolor.scyh_account.utils.LibSpCache;
import cn.rennolor.scyh_account.utils.MaterialCheckBox;

/** Register with phone, SMS code and password; returns 22 with "account". */
public class LibRegister extends LibVerifyCodeCommon {
    private MaterialCheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCodePage("注册", true);
        findViewById(R.id.ly_agree).setVisibility(View.VISIBLE);
        checkBox = findViewById(R.id.scb_agree);
        // Opens the clause address that ScyhAccountLib.init saved from the app info.
        findViewById(R.id.tv_agree).setOnClickListener(v -> LibAgreements.start("软件使用协议",
                LibSpCache.getInstance(this).getClause(), this));
        getVerifyButton().setOnClickListener(v -> verifyCodeClick(false));
    }

    @Override
    protected boolean checkedAgreement() {
        // Shows the toast only when the box is unticked; the return value is the box's state
        // either way.
        if (!checkBox.isChecked()) {
            ts("请先阅读并同意软件使用协议");
        }
        return checkBox.isChecked();
    }

    @Override
    Activity instance() {
        return this;
    }

    @Override
    OnOperationListener getListener() {
        return () -> new NetTrafficImpl(this).register(new NetTrafficImpl.ITrafficCallback<Pojo_AccountResponse>() {
            @Override
            public void onSuccess(Pojo_AccountResponse data) {
                ts("注册成功");
                // The reply's account data is dropped; the caller gets the phone under "account".
                setResult(22, new Intent().putExtra("account", phone));
                LibAppManager.getAppManager().finishActivity(getInstance());
            }

            @Override
            public void onFailure(String error) {
                ts(error);
            }
        }, phone, getPassword(), ScyhAccountLib.getInstance().getAppId());
    }
}
