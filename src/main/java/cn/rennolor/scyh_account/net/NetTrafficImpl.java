/*
 * Sends each account-server call as a form POST on a new thread and hands the answer back on the
 * main thread. Every public method only names a path, the type the reply's data becomes, and its
 * fields; post does the work. A reply counts as success only when its code is 0. The server
 * address is read from ScyhAccountLib at each call, so init must have run.
 */
package cn.rennolor.scyh_account.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.rennolor.scyh_account.ScyhAccountLib;
import cn.rennolor.scyh_account.model.account.Pojo_AccountResponse;
import cn.rennolor.scyh_account.model.app.Pojo_AppModel;
import cn.rennolor.scyh_account.model.vip.VipResponseModel;
import cn.rennolor.scyh_account.utils.LibUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Calls to the account server. Each runs on a background thread and is answered on the main thread:
 * onSuccess with the reply's data, or onFailure with the server's message or the connection's error.
 */
public class NetTrafficImpl {
    /**
     * Bound to the main looper, so every callback runs on the main thread and may touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface ITrafficCallback<T> {
        void onSuccess(T data);

        void onFailure(String error);
    }

    public NetTrafficImpl(Context context) {
    }

    public void appInfo(ITrafficCallback<Pojo_AppModel> callback, String appId) {
        post("/api/app/info", Pojo_AppModel.class, callback, "app_id", appId);
    }

    public void login(ITrafficCallback<Pojo_AccountResponse> callback, String account, String password, String appId) {
        post("/api/account/login", Pojo_AccountResponse.class, callback,
                "account", account, "password", password, "app_id", appId);
    }

    public void loginByCode(ITrafficCallback<Pojo_AccountResponse> callback, String phone, String appId) {
        post("/api/account/login_code", Pojo_AccountResponse.class, callback, "phone", phone, "app_id", appId);
    }

    public void register(ITrafficCallback<Pojo_AccountResponse> callback, String phone, String password, String appId) {
        post("/api/account/register", Pojo_AccountResponse.class, callback,
                "phone", phone, "password", password, "app_id", appId);
    }

    /**
     * Sends only the phone and password, with no account or app id; the reply's data becomes a
     * Boolean.
     */
    public void resetPassword(ITrafficCallback<Boolean> callback, String phone, String password) {
        post("/api/account/reset_password", Boolean.class, callback, "phone", phone, "password", password);
    }

    public void modifyNicknameSign(ITrafficCallback<Boolean> callback, String id, String nickname, String sign) {
        post("/api/account/modify", Boolean.class, callback, "id", id, "nickname", nickname, "sign", sign);
    }

    public void modifyGender(ITrafficCallback<Boolean> callback, String id, int sex) {
        // sex travels as its decimal text, so 2 becomes "2".
        post("/api/account/gender", Boolean.class, callback, "id", id, "sex", String.valueOf(sex));
    }

    public void modifyEmail(ITrafficCallback<Boolean> callback, String id, String email) {
        post("/api/account/email", Boolean.class, callback, "id", id, "email", email);
    }

    public void modifyPhone(ITrafficCallback<Boolean> callback, String id, String phone) {
        post("/api/account/phone", Boolean.class, callback, "id", id, "phone", phone);
    }

    public void deleteAccount(ITrafficCallback<Boolean> callback, String id) {
        post("/api/account/delete", Boolean.class, callback, "id", id);
    }

    /**
     * The reply's data is the new VIP, which LibPay stores.
     */
    public void openVip(ITrafficCallback<VipResponseModel> callback, String id, String appId, String product) {
        post("/api/vip/open", VipResponseModel.class, callback, "id", id, "app_id", appId, "product", product);
    }

    public void feedback(ITrafficCallback<Boolean> callback, String id, String appId, String content, String phone) {
        post("/api/feedback", Boolean.class, callback,
                "id", id, "app_id", appId, "content", content, "phone", phone);
    }

    /** params are names and values in turn, sent form-encoded. */
    private <T> void post(String path, Class<T> type, ITrafficCallback<T> callback, String... params) {
        // Each call gets its own thread, so several calls can run at once and their answers may
        // come back in any order.
        new Thread(() -> {
            try {
                StringBuilder body = new StringBuilder();
                // Names and values come in pairs: for "id","7","sex","2" the body is id=7&sex=2.
                // Names go in as they are, while values are URL-encoded as UTF-8 and a null value
                // is sent empty, so "a b" becomes a+b. An odd count throws, which ends in
                // onFailure.
                for (int i = 0; i < params.length; i += 2) {
                    body.append(i == 0 ? "" : "&").append(params[i]).append('=')
                            .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(ScyhAccountLib.getServer() + path).openConnection();
                // Ten seconds each to connect and to read; running out throws and ends in
                // onFailure.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                // An HTTP error status makes getInputStream throw, so such a reply ends in the
                // catch below rather than in the code check.
                JSONObject reply = JSON.parseObject(LibUtils.read(connection.getInputStream()));
                if (reply.getIntValue("code") == 0) {
                    // Converted on this thread before posting, so data that does not fit type
                    // fails here and goes to onFailure.
                    T data = reply.getObject("data", type);
                    MAIN.post(() -> callback.onSuccess(data));
                } else {
                    // The server's own message is passed on as it is.
                    fail(callback, reply.getString("message"));
                }
            } catch (Exception e) {
                fail(callback, "网络错误: " + e.getMessage());
            }
        }).start();
    }

    private static void fail(ITrafficCallback<?> callback, String error) {
        MAIN.post(() -> callback.onFailure(error));
    }
}
