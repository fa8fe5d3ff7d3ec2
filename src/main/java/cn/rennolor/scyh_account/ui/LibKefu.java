/*
 * Shows customer-service contact details passed in by the launching intent and lets the user copy
 * them. The title and code extras replace the layout text when present and non-empty. The tel
 * extra and its panel are handled only for a user whose VIP value in ScyhAccountLib is non-zero.
 * Both copy buttons put the trimmed text of their TextView on the system clipboard.
 */
package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.rennolor.scyh_account.R;
import cn.rennolor.scyh_account.ScyhAccountLib;
import cn.rennolor.scyh_account.utils.LibAppManager;

public class LibKefu extends LibBaseActivity implements View.OnClickListener {
    private TextView tv_title,tv_code,tv_tel;
    private LinearLayout ly_vip;
    private Button btn_not_vip,btn_vip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_page_kefu);
        Toolbar myToolbar = findViewById(R.id.toolBar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        tv_title = findViewById(R.id.tv_kefu_name);
        tv_code = findViewById(R.id.tv_kefu_code);
        tv_tel = findViewById(R.id.tv_kefu_vip_code);
        ly_vip = findViewById(R.id.ly_kefu_vip);

        btn_not_vip = findViewById(R.id.btn_copy_not_vip);
        btn_vip = findViewById(R.id.btn_copy_vip);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // A missing or empty extra keeps the layout's default text, so copy() then copies that
        // default.
        if(title!=null&&!title.isEmpty()){
            tv_title.setText(title);
        }
        String code = intent.getStringExtra("code");
        if(code!=null&&!code.isEmpty()){
            tv_code.setText(code);
        }

        // getVip() is checked for null before its value is read. A zero value or no VIP record
        // skips this block, and the panel keeps the visibility set in the layout.
        if(ScyhAccountLib.getInstance().getVip()!=null&&ScyhAccountLib.getInstance().getVip().getVip()!=0){
            String tel = intent.getStringExtra("tel");
            if(tel!=null&&!tel.isEmpty()){
                tv_tel.setText(tel);
                ly_vip.setVisibility(View.VISIBLE);
            }else{
                ly_vip.setVisibility(View.GONE);
            }
        }



        btn_vip.setOnClickListener(this);
        btn_not_vip.setOnClickListener(this);

    }

    /**
     * Up closes the page through LibAppManager and then still falls through to super, because the
     * case has no return.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                LibAppManager.getAppManager().finishActivity(getInstance());
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Replaces whatever is on the primary clipboard with s as plain text, then confirms with a
     * toast.
     */
    private void copy(String s){
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("Label", s));
        ts("复制成功");
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == btn_not_vip.getId()){
            copy(tv_code.getText().toString().trim());
        }else if(view.getId()==btn_vip.getId()){
            copy(tv_tel.getText().toString().trim());
        }
    }

    @Override
    public Activity getInstance() {
        return this;
    }
}
