/*
 * Takes a title and an address as intent extras from start and loads that address into the page's
 * WebView.
 */
package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import cn.rennolor.scyh_account.R;

/** Shows an agreement page: the title given and the page at the address given. */
public class LibAgreements extends LibBaseActivity {

    public static void start(String title, String url, Activity activity) {
        // Needs an activity to start from, since no new-task flag is added.
        activity.startActivity(new Intent(activity, LibAgreements.class).putExtra("title", title).putExtra("url", url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_page_agreements);
        initToolbar(getIntent().getStringExtra("title"));
        String url = getIntent().getStringExtra("url");
        // A null or empty address only shows a toast and leaves the WebView blank; the toolbar
        // title is still set.
        if (url == null || url.isEmpty()) {
            ts("暂无内容");
        } else {
            ((WebView) findViewById(R.id.wv_agreement)).loadUrl(url);
        }
    }

    @Override
    public Activity getInstance() {
        return this;
    }
}
