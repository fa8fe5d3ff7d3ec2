/*
 * Shows the agreement screen that records whether the user accepts the usage terms and the privacy
 * policy. onCreate wires the views and then returns at once with acceptance true if LibSpCache
 * says the terms were already accepted. Agreeing or refusing writes the choice to LibSpCache and
 * returns RESULT_OK with the choice in the launching intent under FLAG_ACCEPT_AGREEMENT. The two
 * text links open LibAgreements with the policy or clause text read from the same cache.
 */
package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.rennolor.scyh_account.R;
import cn.rennolor.scyh_account.utils.LibSpCache;
import cn.rennolor.scyh_account.utils.MaterialCheckBox;

public class LibAccept extends LibBridgeActivity implements View.OnClickListener {
    /**
     * Extra key the caller reads from the result intent; the value is true on agree or on earlier
     * acceptance, and false on refuse.
     */
    public static final String FLAG_ACCEPT_AGREEMENT = "accept_agreement";
    private TextView lib_tv_accept_flag,lib_tv_agree_clause,lib_tv_agree_policy;
    private TextView tv_agree_appname;
    private MaterialCheckBox checkBox;
    private Button btnAgree,btnRefuse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_page_accept);
        Toolbar myToolbar = findViewById(R.id.toolBar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        tv_agree_appname = findViewById(R.id.tv_agree_appname);
        tv_agree_appname.setText("欢迎使用" + getResources().getString(R.string.app_name));

        lib_tv_agree_clause = findViewById(R.id.lib_tv_agree_clause);
        lib_tv_agree_clause.setOnClickListener(this);
        lib_tv_agree_policy = findViewById(R.id.lib_tv_agree_policy);
        lib_tv_agree_policy.setOnClickListener(this);
        lib_tv_accept_flag = findViewById(R.id.lib_tv_accept_flag);

        btnRefuse = findViewById(R.id.lib_btn_unagree);
        btnRefuse.setOnClickListener(this);
        btnAgree = findViewById(R.id.lib_btn_agree);
        btnAgree.setOnClickListener(this);

        checkBox = findViewById(R.id.scb_accept);
        checkBox.setChecked(false);
        // The agree button follows the box: checking enables it and switches the label, and
        // unchecking disables it again. The listener is attached after setChecked(false), so that
        // call does not run it.
        checkBox.setOnCheckedChangedListener(new MaterialCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                if(isChecked){
                    lib_tv_accept_flag.setText("我已阅读并同意");
                    btnAgree.setEnabled(true);
                }else{
                    lib_tv_accept_flag.setText("阅读并同意");
                    btnAgree.setEnabled(false);
                }
            }
        });
        // Runs after all views are wired, so a returning user who already accepted leaves at once
        // with a true result, without tapping anything.
        if(LibSpCache.getInstance(getInstance()).isAcceptAgreement()){
            finishCurrent(true);
        }

    }

    /**
     * The up arrow finishes without calling setResult here, so the caller gets no acceptance extra
     * from this path.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    private void finishCurrent(boolean isAccepted){
        // Reuses the launching intent rather than a new one, so any extras the caller sent come
        // back together with the flag.
        Intent intent = getIntent();
        intent.putExtra(FLAG_ACCEPT_AGREEMENT, isAccepted);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Views are matched by id. A refuse still saves false and returns RESULT_OK, so callers
        // must read the extra rather than the result code.
        if(view.getId() == btnAgree.getId()){
            LibSpCache.getInstance(getInstance()).saveAccept(true);
            finishCurrent(true);
        }else if(view.getId() == btnRefuse.getId()){
            LibSpCache.getInstance(getInstance()).saveAccept(false);
            finishCurrent(false);
        }else if(view.getId() == lib_tv_agree_policy.getId()){
            LibAgreements.start("隐私政策",LibSpCache.getInstance(getInstance()).getPolicy(),getInstance());
        }else if(view.getId() == lib_tv_agree_clause.getId()){
            LibAgreements.start("软件使用协议",LibSpCache.getInstance(getInstance()).getClause(),getInstance());
        }
    }

    @Override
    public Activity getInstance() {
        return this;
    }
}
