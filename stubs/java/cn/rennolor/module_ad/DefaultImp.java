// Stand-in for the ad SDK's listener base classes: every callback does nothing by default.
package cn.rennolor.module_ad;

public class DefaultImp {
    public static class DefaultSplashListenerImp {
        public void onAdLoaded(String platform) {}

        public void onAdDismissed(String platform) {}

        public void onAdFailedAll() {}
    }
}
