/*
 * Holds the library's shared state in one instance: init takes the app id and server, drops a kept
 * sign-in that may no longer hold, and fetches the app info in the background. The account and VIP
 * live only as JSON in LibSpCache and are parsed again on every read, so what one page saves
 * through this class the others see at once. login and onLoginCallback pair up through
 * REQUEST_LOGIN.
 */
package cn.rennolor.scyh_account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.rennolor.scyh_account.model.account.AccountModel;
import cn.rennolor.scyh_account.model.app.Pojo_AppModel;
import cn.rennolor.scyh_account.model.app.Pojo_SmsConfig;
import cn.rennolor.scyh_account.model.vip.VipResponseModel;
import cn.rennolor.scyh_account.net.NetTrafficImpl;
import cn.rennolor.scyh_account.ui.LibLogin;
import cn.rennolor.scyh_account.utils.LibSpCache;
import cn.rennolor.scyh_account.utils.TimeUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

/**
 * The account library's entry: the app's info from the server, and the signed-in account and its VIP,
 * kept in LibSpCache so that clearing it signs out.
 */
public class ScyhAccountLib {
    /**
     * onLoginCallback ignores every other request code, so the host must not use this code for
     * anything else.
     */
    public static final int REQUEST_LOGIN = 3004;
    /**
     * context is set only in init, so the account and VIP methods need init to have run first.
     */
    private static final ScyhAccountLib instance = new ScyhAccountLib();
    /**
     * Static so NetTrafficImpl can read it through getServer without the instance.
     */
    private static String server;
    private Context context;
    private String appId;
    private Pojo_AppModel app;

    public interface ILoginCallback {
        void success();

        void failed();
    }

    public static ScyhAccountLib getInstance() {
        return instance;
    }

    /**
     * Called once by the app at start. A kept account stays signed in only with auto login and a token
     * date that is not past; the app's info is fetched from the server.
     */
    public void init(Context context, String appId, String serverAddress) {
        // The application context, so the singleton holds on to no activity.
        this.context = context.getApplicationContext();
        this.appId = appId;
        server = serverAddress;
        app = null;
        LibSpCache sp = LibSpCache.getInstance(this.context);
        String token = sp.getToken();
        // This compares text: when today's formatted date sorts after the token's text, the token
        // counts as past. It matches date order only while the token is kept in the same format
        // TimeUtils produces.
        if (!sp.isAutoLogin() || TextUtils.isEmpty(token)
                || TimeUtils.getStringDateByFormat(new Date()).compareTo(token) > 0) {
            // Both are cleared together, so no VIP remains without its account.
            sp.saveAccount(null);
            sp.saveVip(null);
        }
        // The reply comes later, on the main thread; until then app, and so getApp and
        // getSmsConfig, stay null.
        new NetTrafficImpl(this.context).appInfo(new NetTrafficImpl.ITrafficCallback<Pojo_AppModel>() {
            @Override
            public void onSuccess(Pojo_AppModel model) {
                app = model;
                // Kept in the cache so agreement pages can open them later without app.
                sp.savePolicy(model.getPolicy_());
                sp.saveClause(model.getClause_());
            }

            @Override
            public void onFailure(String error) {
                Log.w("ScyhAccountLib", "app info: " + error);
            }
        }, appId);
    }

    public static String getServer() {
        return server;
    }

    public static String getPortraitPathStart() {
        return server + "/avator/";
    }

    public String getAppId() {
        return appId;
    }

    public Pojo_AppModel getApp() {
        return app;
    }

    public Pojo_SmsConfig getSmsConfig() {
        return app == null ? null : app.getSms_();
    }

    public boolean isLogin() {
        return getLoginAccount() != null;
    }

    public AccountModel getLoginAccount() {
        // Parsed from the cache on every call; with nothing saved it gives null, which isLogin
        // relies on.
        return JSON.parseObject(LibSpCache.getInstance(context).getAccount(), AccountModel.class);
    }

    public String getLoginAccountId() {
        AccountModel account = getLoginAccount();
        return account == null ? null : account.getId();
    }

    public void saveLoginAccount(AccountModel account) {
        LibSpCache.getInstance(context).saveAccount(JSON.toJSONString(account));
    }

    public VipResponseModel getVip() {
        return JSON.parseObject(LibSpCache.getInstance(context).getVip(), VipResponseModel.class);
    }

    public void saveVip(VipResponseModel vip) {
        // A null VIP is stored as null, so getVip then reads null.
        LibSpCache.getInstance(context).saveVip(vip == null ? null : JSON.toJSONString(vip));
    }

    /** Changes one field of the kept account: "nickname", "sign", "sex", "email" or "phone". */
    public void refreshAccount(String key, Object value) {
        AccountModel account = getLoginAccount();
        if (account != null) {
            // Round trip through JSON: the key must name an AccountModel property, so "phone"
            // replaces phone. With no account signed in, nothing is saved.
            JSONObject json = (JSONObject) JSON.toJSON(account);
            json.put(key, value);
            saveLoginAccount(json.toJavaObject(AccountModel.class));
        }
    }

    public void login(Activity activity) {
        activity.startActivityForResult(new Intent(activity, LibLogin.class), REQUEST_LOGIN);
    }

    public void onLoginCallback(ILoginCallback callback, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOGIN) {
            return;
        }
        // 2020003 is the code LibVerifyCodeLogin sets on success; any other code, a cancel
        // included, counts as failure, and data is never read.
        if (resultCode == 2020003) {
            callback.success();
        } else {
            callback.failed();
        }
    }
}
