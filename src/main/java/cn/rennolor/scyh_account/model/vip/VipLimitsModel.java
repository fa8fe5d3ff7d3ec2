/*
 * One value in VipResponseModel.products, filled by fastjson from the server's reply.
 */
package cn.rennolor.scyh_account.model.vip;

/** What is left of one product of a VIP. */
public class VipLimitsModel {
    public String product, unit;
    public int left;

    public String getProduct() {
        return product;
    }

    public int getLeft() {
        return left;
    }

    public String getUnit() {
        return unit;
    }
}
