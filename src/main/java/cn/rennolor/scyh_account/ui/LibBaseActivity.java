package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.rennolor.scyh_account.utils.LibAppManager;
import cn.rennolor.scyh_account.utils.LibUtils;

/** Base of the library's pages: each registers with LibAppManager while it lives. */
public abstract class LibBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LibAppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        LibAppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    public abstract Activity getInstance();

    public void ts(String text) {
        LibUtils.toast(this, text);
    }
}
