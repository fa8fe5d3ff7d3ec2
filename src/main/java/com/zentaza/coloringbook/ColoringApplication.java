/*
 * Initialises the account library once per process, before any activity starts, with the app id
 * and server base URL read from string resources.
 */
package com.zentaza.coloringbook;

import android.app.Application;

import cn.rennolor.scyh_account.ScyhAccountLib;

/** Starts the account library with this app's id and its account server (res/values/settings.xml). */
public class ColoringApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ScyhAccountLib.getInstance().init(this, getString(R.string.scyh_app_id), getString(R.string.scyh_server));
    }
}
