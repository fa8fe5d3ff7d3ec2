/*
 * Shows a full-screen splash screen with a translucent status bar, dark status-bar icons and a
 * custom font, then requests a splash ad into the ad container. If every ad source fails, or a
 * shown ad is dismissed, it opens the main screen and closes itself. The icon area is made visible
 * only once an ad has loaded.
 */
package com.zentaza.coloringbook;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.rennolor.module_ad.AdUtil;
import cn.rennolor.module_ad.DefaultImp.DefaultSplashListenerImp;
import cn.rennolor.scyh_account.statusbar.StatusBarUtil;

import com.zentaza.coloringbook.controller.main.MainActivity;

import java.lang.ref.WeakReference;

public class SplashActivity extends AppCompatActivity {
    private FrameLayout adContainer;
    private ConstraintLayout rl_icon;
    /**
     * A weak handle to this activity, which is handed to the ad request instead of the activity
     * itself.
     */
    private WeakReference<SplashActivity> weakReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //全屏设置，隐藏状态栏
        StatusBarUtil.setTranslucentStatus(this);

        StatusBarUtil.setRootViewFitsSystemWindows(this, false);

        StatusBarUtil.setStatusBarDarkTheme(this, true);

        // This must be assigned before loadAd runs at the end of onCreate, because loadAd passes
        // it to the ad request.
        weakReference = new WeakReference<>(this);
        adContainer = findViewById(R.id.adContainer);

        rl_icon = findViewById(R.id.rl_icon);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font1.ttf");
        TextView tv = findViewById(R.id.tv);
        tv.setTypeface(typeface);//修改字体
        loadAd();
    }

    /**
     * Both the failed-all callback and the dismissed callback lead to the same navigation, so the
     * user reaches the main screen whether or not an ad ever showed.
     */
    private void loadAd() {
        AdUtil.getInstance().requestSplashAd(weakReference, adContainer, new DefaultSplashListenerImp() {
            @Override
            public void onAdFailedAll() {
                loadMainActivity();
            }

            @Override
            public void onAdDismissed(String platform) {
                //广告关闭
                loadMainActivity();
            }

            @Override
            public void onAdLoaded(String platform) {
                rl_icon.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadMainActivity() {
        // 跳转主页面
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // Finishing removes the splash from the back stack, so pressing Back on the main screen
        // does not return here.
        finish();
    }
}
