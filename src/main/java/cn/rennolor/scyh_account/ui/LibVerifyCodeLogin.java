/*
 * Signs in by phone and SMS code through LibVerifyCodeCommon's code page. On success the account,
 * its VIP and the phone as user name are stored, and the page closes with the code that
 * ScyhAccountLib.onLoginCallback counts as success.
 */
package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.rennolor.scyh_account.R;
import cn.rennolor.scyh_account.ScyhAccountLib;
import cn.rennolor.scyh_account.model.account.AccountModel;
import cn.rennolor.scyh_account.model.account.Pojo_AccountResponse;
import cn.rennolor.scyh_account.net.NetTrafficImpl;
import cn.rennolor.scyh_account.utils.LibAppManager;
import cn.rennolor.scyh_account.utils.LibSpCache;

/** Sign in with phone and SMS code; returns 2020003 with "login_success". */
public class LibVerifyCodeLogin extends LibVerifyCodeCommon {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCodePage("验证码登录", false);
        getVerifyButton().setOnClickListener(v -> verifyCodeClick(false));
    }

    @Override
    Activity instance() {
        return this;
    }

    @Override
    OnOperationListener getListener() {
        return () -> new NetTrafficImpl(this).loginByCode(new NetTrafficImpl.ITrafficCallback<Pojo_AccountResponse>() {
            @Override
            public void onSuccess(Pojo_AccountResponse data) {
                // Stored before the result is set and the page closes, so the caller can read
                // getLoginAccount at once.
                ScyhAccountLib.getInstance().saveLoginAccount(new AccountModel(data));
                // A reply without vip stores null, which clears any VIP left from an earlier
                // account.
                ScyhAccountLib.getInstance().saveVip(data.getVip());
                // The typed phone is kept as the user name in LibSpCache.
                LibSpCache.getInstance(getInstance()).setUserName(phone);
                setResult(2020003, new Intent().putExtra("login_success", true));
                LibAppManager.getAppManager().finishActivity(getInstance());
            }

            @Override
            public void onFailure(String error) {
                ts(error);
            }
        }, phone, ScyhAccountLib.getInstance().getAppId());
    }
}
