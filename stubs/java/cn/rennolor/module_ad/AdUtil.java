// Stand-in for the ad SDK: this machine has no ad service, so no ad is ever shown.
package cn.rennolor.module_ad;

import android.app.Activity;
import android.view.ViewGroup;
import java.lang.ref.WeakReference;

public class AdUtil {
    private static final AdUtil INSTANCE = new AdUtil();

    public static AdUtil getInstance() {
        return INSTANCE;
    }

    public void requestSplashAd(WeakReference<? extends Activity> activity, ViewGroup container,
            DefaultImp.DefaultSplashListenerImp listener) {
        if (listener != null) listener.onAdFailedAll();
    }
}
