/*
 * Lets the logged-in user edit their nickname and signature. onCreate fills the two fields from
 * the account held by ScyhAccountLib, or shows a toast and closes when no account is logged in.
 * Submitting sends the trimmed values with the account id through NetTrafficImpl. On a true reply
 * the in-memory account is refreshed field by field, RESULT_OK with modify_success is set, and the
 * page closes.
 */
package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import cn.rennolor.scyh_account.R;
import cn.rennolor.scyh_account.ScyhAccountLib;
import cn.rennolor.scyh_account.model.account.AccountModel;
import cn.rennolor.scyh_account.net.NetTrafficImpl;
import cn.rennolor.scyh_account.utils.LibAppManager;
import cn.rennolor.scyh_account.utils.LibUtils;

public class LibAccountModify extends LibBaseActivity implements  View.OnClickListener{

    private EditText et_name,et_sign;
    private Button btnsubmit;

    private AccountModel user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_page_user_modify);
        Toolbar myToolbar = findViewById(R.id.toolBar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        user = ScyhAccountLib.getInstance().getLoginAccount();

        // With no logged-in account the edit fields are never looked up, so they stay null.
        if(user == null){
            LibUtils.toast(getInstance(),"没有用户信息");
            LibAppManager.getAppManager().finishActivity(this);
        }else{
            et_name = findViewById(R.id.act_name);
            et_sign = findViewById(R.id.act_sign);

            et_name.setText(user.getNickname());

            // Only a non-empty signature is copied into its field, while the nickname is always
            // set.
            if(!TextUtils.isEmpty(user.getSign())){
                et_sign.setText(user.getSign());
            }
        }

        btnsubmit = findViewById(R.id.email_sign_in_button);
        btnsubmit.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                LibAppManager.getAppManager().finishActivity(this);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.email_sign_in_button) {
            // Only the nickname is required; the signature may be empty and is then sent as an
            // empty string after trim.
            if(TextUtils.isEmpty(et_name.getText())){
                ts("昵称不能为空");
                return;
            }

            // Both are final so the callback below uses exactly the values that were sent.
            final String name = et_name.getText().toString().trim();
            final String sign = et_sign.getText().toString().trim();

            new NetTrafficImpl(getInstance()).modifyNicknameSign(new NetTrafficImpl.ITrafficCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean o) {
                    // Only a true reply updates the cached account and closes the page; false
                    // leaves the page open with no message.
                    if(o){
                        ts("更新成功");
                        setResult(RESULT_OK, new Intent().putExtra("modify_success", true));
                        // The nickname and sign are refreshed before the activity finishes, so the
                        // caller sees the new values in ScyhAccountLib when it handles the result.
                        ScyhAccountLib.getInstance().refreshAccount("nickname", name);
                        ScyhAccountLib.getInstance().refreshAccount("sign", sign);
                        LibAppManager.getAppManager().finishActivity(getInstance());
                    }
                }

                @Override
                public void onFailure(String error) {
                    LibUtils.toast(getInstance(),error);
                }
            },user.getId(), name, sign);
        }
    }

    @Override
    public Activity getInstance() {
        return this;
    }
}
