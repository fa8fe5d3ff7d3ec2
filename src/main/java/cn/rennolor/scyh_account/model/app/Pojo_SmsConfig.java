/*
 * Holds the SMS part of the app info, read through ScyhAccountLib.getSmsConfig.
 */
package cn.rennolor.scyh_account.model.app;

/** The app's SMS settings: code_ is the text message's template. */
public class Pojo_SmsConfig {
    public String code_;

    public String getCode_() {
        return code_;
    }
}
