/*
 * Gives the library's pages shared setup: registration with LibAppManager from onCreate to
 * onDestroy, a toolbar whose home button finishes the page, a toast helper, and getInstance.
 */
package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.rennolor.scyh_account.R;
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
        // Removed here to match the add in onCreate, so each page is registered only while it
        // lives.
        LibAppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /** Makes the page's Toolbar (toolBar) its action bar, with the title and a home button that closes it. */
    protected void initToolbar(String title) {
        // Needs a layout that has toolBar, so subclasses call this after setContentView.
        setSupportActionBar(findViewById(R.id.toolBar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets anonymous callbacks inside a page reach the page, since this inside them is the
     * callback.
     */
    public abstract Activity getInstance();

    public void ts(String text) {
        LibUtils.toast(this, text);
    }
}
