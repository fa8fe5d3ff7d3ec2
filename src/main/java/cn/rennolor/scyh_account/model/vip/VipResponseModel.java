/*
 * Comes from the server with the account or after opening VIP, and ScyhAccountLib.saveVip stores
 * it as JSON.
 */
package cn.rennolor.scyh_account.model.vip;

import java.util.Map;

/** An account's VIP: vip above 0 is active, below 0 expired, 0 none; limit is its last day. */
public class VipResponseModel {
    public int vip;
    public String name, limit;
    public boolean caculate;
    /**
     * Maps an integer key to what is left of that product; read it together with caculate.
     */
    public Map<Integer, VipLimitsModel> products;

    public int getVip() {
        return vip;
    }

    public String getName() {
        return name;
    }

    public String getLimit() {
        return limit;
    }

    /** True when products counts what is left of each product. */
    public boolean isCaculate() {
        return caculate;
    }

    public Map<Integer, VipLimitsModel> getProducts() {
        return products;
    }
}
