/*
 * Opens VIP in two steps: the billing call takes payment for the "vip" product, then openVip asks
 * the server to grant it to the signed-in account and stores the result. The toolbar texts come
 * from the app info once it has arrived.
 */
package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import billing.Billing;
import cn.rennolor.scyh_account.R;
import cn.rennolor.scyh_account.ScyhAccountLib;
import cn.rennolor.scyh_account.model.vip.VipResponseModel;
import cn.rennolor.scyh_account.net.NetTrafficImpl;
import cn.rennolor.scyh_account.utils.LibAppManager;

/**
 * Opens VIP: payment goes through billing; once paid, the account's VIP comes from the server and is kept,
 * and the page returns RESULT_OK; unpaid, RESULT_CANCELED.
 */
public class LibPay extends LibBridgeActivity {
    /**
     * One name for both the payment and the server call, so the two always ask for the same
     * product.
     */
    private static final String PRODUCT_VIP = "vip";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_page_pay);
        initToolbar("开通会员");
        // app stays null until the app info arrives, and until then the layout's own texts remain.
        if (app != null) {
            ((TextView) findViewById(R.id.tv_pay_title)).setText(app.getVip_title_());
            ((TextView) findViewById(R.id.tv_pay_sub)).setText(app.getVip_sub_());
        }
        findViewById(R.id.btn_pay).setOnClickListener(v -> Billing.pay(this, PRODUCT_VIP, (paid, message) -> {
            // Billing's message is shown either way; only a paid result goes on to the server.
            ts(message);
            if (paid) {
                openVip();
            } else {
                setResult(RESULT_CANCELED);
                LibAppManager.getAppManager().finishActivity(this);
            }
        }));
    }

    private void openVip() {
        ScyhAccountLib lib = ScyhAccountLib.getInstance();
        new NetTrafficImpl(this).openVip(new NetTrafficImpl.ITrafficCallback<VipResponseModel>() {
            @Override
            public void onSuccess(VipResponseModel vip) {
                lib.saveVip(vip);
                setResult(RESULT_OK);
                // Uses getInstance because this here is the callback.
                LibAppManager.getAppManager().finishActivity(getInstance());
            }

            @Override
            public void onFailure(String error) {
                // On failure the page stays open and sets no result.
                ts(error);
            }
        }, lib.getLoginAccountId(), lib.getAppId(), PRODUCT_VIP);
    }

    @Override
    public Activity getInstance() {
        return this;
    }
}
