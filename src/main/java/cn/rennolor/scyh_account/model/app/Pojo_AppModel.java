/*
 * Filled from the app info reply; ScyhAccountLib.init keeps it and saves policy_ and clause_ to
 * LibSpCache.
 */
package cn.rennolor.scyh_account.model.app;

/** The app's info as the server sends it. */
public class Pojo_AppModel {
    public String kefu_name_, kefu_code_, telephone_, json_share_, vip_title_, vip_sub_, policy_, clause_;
    public int vip_support_;
    public Pojo_SmsConfig sms_;

    public String getKefu_name_() {
        return kefu_name_;
    }

    public String getKefu_code_() {
        return kefu_code_;
    }

    public String getTelephone_() {
        return telephone_;
    }

    /** JSON whose "text_" is the text to share. */
    public String getJson_share_() {
        return json_share_;
    }

    /** 1 when the app sells VIP. */
    public int getVip_support_() {
        return vip_support_;
    }

    public String getVip_title_() {
        return vip_title_;
    }

    public String getVip_sub_() {
        return vip_sub_;
    }

    public String getPolicy_() {
        return policy_;
    }

    /**
     * Saved by init; LibRegister later passes the saved copy to LibAgreements as the page's
     * address.
     */
    public String getClause_() {
        return clause_;
    }

    /**
     * Null when the reply has no sms_; getSmsConfig also gives null before the info arrives.
     */
    public Pojo_SmsConfig getSms_() {
        return sms_;
    }
}
