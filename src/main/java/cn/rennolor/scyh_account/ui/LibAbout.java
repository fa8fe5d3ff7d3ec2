/*
 * Shows the app's name and the installed version name under a toolbar whose back button closes the
 * page, as LibBaseActivity sets up.
 */
package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import cn.rennolor.scyh_account.R;

/** The app's name and version. */
public class LibAbout extends LibBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_page_about);
        initToolbar("关于");
        ((TextView) findViewById(R.id.tv_about_name)).setText(R.string.app_name);
        // Stays empty if the package lookup fails, so the page then shows the prefix alone.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_about_version)).setText("版本 " + version);
    }

    @Override
    public Activity getInstance() {
        return this;
    }
}
