// Stand-in for the payment SDK behind the VIP page: this machine has no payment service, so nothing is paid.
package billing;

import android.app.Activity;

public class Billing {
    public interface Callback {
        void onResult(boolean paid, String message);
    }

    private static volatile boolean paidForTest;

    /** Only tests may call this: makes pay() report success. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void pay(Activity activity, String product, Callback callback) {
        if (callback == null) return;
        if (paidForTest) {
            callback.onResult(true, "支付成功");
        } else {
            callback.onResult(false, "支付未完成: 本机没有支付服务");
        }
    }
}
