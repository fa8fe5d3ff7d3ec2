/*
 * Filled from the data of the login and register replies; LibVerifyCodeLogin turns it into an
 * AccountModel and saves vip separately.
 */
package cn.rennolor.scyh_account.model.account;

import cn.rennolor.scyh_account.model.vip.VipResponseModel;

/** An account as the server sends it. */
public class Pojo_AccountResponse {
    public String id_, account_, phone_, nickname_, sign_, email_, portrait_;
    public int sex_;
    public VipResponseModel vip;

    public String getPortrait_() {
        return portrait_;
    }

    public VipResponseModel getVip() {
        return vip;
    }
}
