/*
 * Wraps one private SharedPreferences file with typed getters and setters for sign-in state, the
 * agreement flag, page links and cached JSON. Every string read goes through get, which returns
 * null for a missing key, and every write uses apply, so it is queued in the background rather
 * than confirmed. getInstance builds a new wrapper on each call, but all wrappers read the same
 * file, so a value written through one is seen through another.
 */
package cn.rennolor.scyh_account.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The library's local data, kept in SharedPreferences. */
public class LibSpCache {
    /**
     * These keys are shared by the accessors and clear(); keys written inline, such as "user_name"
     * and "accept", are never touched by clear().
     */
    private static final String ACCOUNT = "account", VIP = "vip", PASSWORD = "user_pass",
            AUTO_LOGIN = "auto_login", TOKEN = "token";
    private final SharedPreferences sp;

    private LibSpCache(Context context) {
        sp = context.getSharedPreferences("scyh_account", Context.MODE_PRIVATE);
    }

    public static LibSpCache getInstance(Context context) {
        return new LibSpCache(context);
    }

    /**
     * Returns null when the key was never written or has been removed.
     */
    private String get(String key) {
        return sp.getString(key, null);
    }

    private void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean isAcceptAgreement() {
        return sp.getBoolean("accept", false);
    }

    public void saveAccept(boolean accept) {
        sp.edit().putBoolean("accept", accept).apply();
    }

    public String getUserName() {
        return get("user_name");
    }

    public void setUserName(String name) {
        put("user_name", name);
    }

    public String getUserPass() {
        return get(PASSWORD);
    }

    public void setUserPass(String password) {
        put(PASSWORD, password);
    }

    public boolean isAutoLogin() {
        return sp.getBoolean(AUTO_LOGIN, false);
    }

    public void setAutoLogin(boolean autoLogin) {
        sp.edit().putBoolean(AUTO_LOGIN, autoLogin).apply();
    }

    /** The last day (yyyy-MM-dd) on which auto login keeps the account signed in. */
    public String getToken() {
        return get(TOKEN);
    }

    public void setToken(String token) {
        put(TOKEN, token);
    }

    public void removeToken() {
        sp.edit().remove(TOKEN).apply();
    }

    /** The name of the cached avatar file of an account. */
    public String getAvator(String account) {
        // One key per account, e.g. account "13800138000" reads "avator_13800138000", so each
        // account keeps its own entry.
        return get("avator_" + account);
    }

    public void saveAvator(String account, String avatorId) {
        put("avator_" + account, avatorId);
    }

    public String getPolicy() {
        return get("policy");
    }

    public void savePolicy(String url) {
        put("policy", url);
    }

    public String getClause() {
        return get("clause");
    }

    public void saveClause(String url) {
        put("clause", url);
    }

    public String getAccount() {
        return get(ACCOUNT);
    }

    public void saveAccount(String json) {
        put(ACCOUNT, json);
    }

    public String getVip() {
        return get(VIP);
    }

    public void saveVip(String json) {
        put(VIP, json);
    }

    /** Signs out: the account, its VIP, the password and auto login go; the user name stays. */
    public void clear() {
        // TOKEN also goes, so getToken() returns null afterwards; "user_name", "accept", the links
        // and avatar entries survive.
        sp.edit().remove(ACCOUNT).remove(VIP).remove(PASSWORD).remove(AUTO_LOGIN).remove(TOKEN).apply();
    }
}
