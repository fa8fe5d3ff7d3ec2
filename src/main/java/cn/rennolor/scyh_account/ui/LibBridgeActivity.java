/*
 * Base for screens that need the current app record from ScyhAccountLib. Subclasses read it from
 * app after super.onCreate, and when it is null the page shows a toast and is closed through
 * LibAppManager.
 */
package cn.rennolor.scyh_account.ui;

import android.os.Bundle;

import cn.rennolor.scyh_account.ScyhAccountLib;
import cn.rennolor.scyh_account.model.app.Pojo_AppModel;
import cn.rennolor.scyh_account.utils.LibAppManager;
import cn.rennolor.scyh_account.utils.LibUtils;

public abstract class LibBridgeActivity extends LibBaseActivity {

    protected Pojo_AppModel app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = ScyhAccountLib.getInstance().getApp();
        if(app == null){
            LibUtils.toast(getInstance(),"app信息为空,需要重新登录");
            LibAppManager.getAppManager().finishActivity(this);
        }

    }
}
