/*
 * Password login screen for mobile-number accounts. On open it prefills the last account and
 * password from LibSpCache and shows the cached avatar for that number; typing an 11-character
 * account reloads it. A valid submit calls NetTrafficImpl.login. On success it stores the account
 * and VIP state in ScyhAccountLib, caches the credentials, starts a background avatar download,
 * records auto-login, sets result 2020003 and closes. The register, reset-password and verify-code
 * pages are started for a result; onActivityResult either refills the account field or passes a
 * verify-code login straight back to the caller.
 */
package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.rennolor.scyh_account.R;
import cn.rennolor.scyh_account.ScyhAccountLib;
import cn.rennolor.scyh_account.model.account.AccountModel;
import cn.rennolor.scyh_account.model.account.Pojo_AccountResponse;
import cn.rennolor.scyh_account.net.AvatorGetter;
import cn.rennolor.scyh_account.net.NetTrafficImpl;
import cn.rennolor.scyh_account.utils.LibAppManager;
import cn.rennolor.scyh_account.utils.LibSpCache;
import cn.rennolor.scyh_account.utils.LibUtils;
import cn.rennolor.scyh_account.utils.MaterialCheckBox;
import cn.rennolor.scyh_account.utils.TimeUtils;

import com.itheima.roundedimageview.RoundedImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Date;

/**
 * A login screen that offers login via account (mobile number)/password.
 */
public class LibLogin extends LibBaseActivity {

    /**
     * Request codes for the three child pages. onActivityResult switches on them, and each child
     * has its own success result code.
     */
    private static final int START_REGISTER_PAGE = 9003;
    private static final int START_RESET_PAGE = 9013;
    private static final int START_LOGIN_CODE = 8;
    /**
     * Static soft reference set on each onCreate; getInstance reads it, so it can return null once
     * the reference is cleared.
     */
    private static SoftReference<Activity> activitySoftReference;
    // UI references.
    private AutoCompleteTextView mAccountView;
    private EditText mPasswordView;
    private LinearLayout mRootLayout;
    private RoundedImageView mRoundedView;
    private MaterialCheckBox cbAutoLogin;
    /**
     * Number of days added to today for the auto-login token date. A value of 0 gives today's
     * date, and a negative value makes login remove the token instead.
     */
    private int offline_login_day = 0;//免登录数
    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so
     * messages posted by the avatar thread are handled on that thread's looper.
     */
    private Handler handler = new AvatarHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_page_login);
        activitySoftReference = new SoftReference<>(this);
        mRoundedView = findViewById(R.id.login_rounded_view);
        mAccountView = findViewById(R.id.email);
        cbAutoLogin = findViewById(R.id.xcb_auto_login);
        //初始化值
        String name = LibSpCache.getInstance(this).getUserName();
        if (!TextUtils.isEmpty(name)) {
            mAccountView.setText(name);
            initHeadPortrait(name);
        }
        mAccountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Eleven characters is the length at which a cached avatar is looked up for the
                // number; any other length shows the default picture.
                if (s.toString().length() == 11) {
                    initHeadPortrait(s.toString());
                } else {
                    mRoundedView.setImageDrawable(ContextCompat.getDrawable(LibLogin.this, R.drawable.libic_feedback_list_consumer));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mPasswordView = findViewById(R.id.password);
        // The saved password is prefilled as stored, so a returning user can sign in with one tap.
        mPasswordView.setText(LibSpCache.getInstance(this).getUserPass());
        Button signInButton = findViewById(R.id.email_sign_in_button);
        signInButton.setOnClickListener(view -> attemptLogin());
        //触摸根布局时让其获取焦点
        mRootLayout = findViewById(R.id.ly_login_rootview);
        // Moving focus to the root takes it off the text fields, and returning false lets the
        // touch still reach child views.
        mRootLayout.setOnTouchListener((view, event) -> {
            mRootLayout.setFocusable(true);
            mRootLayout.setFocusableInTouchMode(true);
            mRootLayout.requestFocus();
            return false;
        });
        // 注册
        findViewById(R.id.tv_user_regist).setOnClickListener(view -> toRegister());
        // 忘记密码
        findViewById(R.id.tv_forget_pwd).setOnClickListener(view -> toResetPwd());
        // 验证码登录
        findViewById(R.id.tv_login_verifycode).setOnClickListener(view -> toLoginByVerifyCode());
        // This only turns the box on; when auto-login is off, the box keeps its layout state.
        if(LibSpCache.getInstance(getInstance()).isAutoLogin()){
            cbAutoLogin.setChecked(true);
        }
    }

    private void toRegister() {
        startActivityForResult(new Intent(this, LibRegister.class), START_REGISTER_PAGE);
    }

    private void toLoginByVerifyCode() {
        startActivityForResult(new Intent(this, LibVerifyCodeLogin.class), START_LOGIN_CODE);
    }

    private void toResetPwd() {
        startActivityForResult(new Intent(this, LibResetPassword.class), START_RESET_PAGE);
    }

    /**
     * Both fields are checked before the decision, so both errors can show at once, and login runs
     * only if neither check failed. Example: password "12345" with an empty account sets
     * "密码不能少于6位" and "账户不能为空" and sends nothing.
     */
    private void attemptLogin() {
        // Reset errors.
        mAccountView.setError(null);
        mPasswordView.setError(null);
        // Store values at the time of the login attempt.
        String account = mAccountView.getText().toString().trim();
        String password = mPasswordView.getText().toString().trim();
        boolean cancel = false;
        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError("密码不能为空");
            cancel = true;
        } else if (!isPasswordValid(password)) {
            mPasswordView.setError("密码不能少于6位");
            cancel = true;
        }
        // Check for a valid account (mobile number).
        if (TextUtils.isEmpty(account)) {
            mAccountView.setError("账户不能为空");
            cancel = true;
        } else if (!isAccountValid(account)) {
            mAccountView.setError("格式不对");
            cancel = true;
        }
        if (!cancel) {
            // The argument order is password first, then account, matching login's parameters.
            login(password,account);
        }
    }

    private boolean isAccountValid(@NonNull String account) {
        return LibUtils.isMobile(account);
    }

    private boolean isPasswordValid(@NonNull String password) {
        return password.length() >= 6;
    }

    /**
     * Looks up the file name stored for this mobile in LibSpCache and loads filesDir/avator/<name>
     * if that file exists. A missing entry, a null activity or a missing file all fall back to the
     * default drawable.
     */
    private void initHeadPortrait(String mobile) {
        String path = LibSpCache.getInstance(getInstance()).getAvator(mobile);
        if (!TextUtils.isEmpty(path)) {
            if (getInstance() != null) {
                String dir = getInstance().getFilesDir().getAbsolutePath() + File.separator + "avator" + File.separator + path;
                File file = new File(dir);
                if (file.exists()) {
                    mRoundedView.setImageBitmap(LibUtils.getLocalBitmap(file.getAbsolutePath()));
                    return;
                }
            }
        }
        mRoundedView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.libic_feedback_list_consumer));
    }

    private void login(final String password, final String account) {
        new NetTrafficImpl(getInstance()).login(new NetTrafficImpl.ITrafficCallback<Pojo_AccountResponse>() {
            @Override
            public void onSuccess(Pojo_AccountResponse accountResponse) {
                // 登陆成功
                AccountModel loginAccount = new AccountModel(accountResponse);
                ScyhAccountLib.getInstance().saveLoginAccount(loginAccount);
                ScyhAccountLib.getInstance().saveVip(accountResponse.getVip());
                Intent intent = getIntent();
                intent.putExtra("login_success", true);
                // 2020003 is the success code shared with the verify-code page, whose result
                // onActivityResult forwards unchanged.
                setResult(2020003, intent);
                //缓存密码
                LibSpCache.getInstance(getInstance()).setUserName(account);
                LibSpCache.getInstance(getInstance()).setUserPass(password);
                //缓存头像
                if (!TextUtils.isEmpty(accountResponse.getPortrait_())) {
                    if (getInstance() != null) {
                        // The avatar file is named after the login account id. AvatarHandler later
                        // stores that id against the account name, and initHeadPortrait reads it
                        // back as the file name.
                        String path = getInstance().getFilesDir().getAbsolutePath() + File.separator + "avator" + File.separator + loginAccount.getId();
                        String imagePath = ScyhAccountLib.getPortraitPathStart() + loginAccount.getAvator();
                        // The download runs on its own thread and reports through handler; the
                        // avatar mapping is saved only when MSG_AVATOR_SAVED arrives.
                        new Thread(new AvatorGetter(handler, path, imagePath)).start();
                    }
                }
                // With auto-login, a token holding today's date plus offline_login_day is stored,
                // formatted by TimeUtils. Example: with the default of 0, the token is today's
                // date.
                if(cbAutoLogin.isChecked()){
                    if (offline_login_day >= 0) {
                        Date date = TimeUtils.dayAddDay(new Date(), offline_login_day);
                        LibSpCache.getInstance(getInstance()).setToken(TimeUtils.getStringDateByFormat(date));
                    } else {
                        LibSpCache.getInstance(getInstance()).removeToken();
                    }
                    LibSpCache.getInstance(getInstance()).setAutoLogin(true);
                } else {
                    LibSpCache.getInstance(getInstance()).setAutoLogin(false);
                }
                // The result and the cache writes are all done before this call, so they are in
                // place when the caller resumes.
                LibAppManager.getAppManager().finishActivity(LibLogin.this);
            }

            @Override
            public void onFailure(String error) {
                LibUtils.toast(getInstance(),error);
            }
        }, account, password, ScyhAccountLib.getInstance().getAppId());
    }

    @Override
    public Activity getInstance() {
        // May return null after the reference is cleared; initHeadPortrait and the avatar-caching
        // branch check for this before use.
        return activitySoftReference != null ? activitySoftReference.get() : null;
    }

    /**
     * 忘记密码/注册完成之后的跳转
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回的 intent 数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case START_LOGIN_CODE:
                // A successful verify-code login returns the same 2020003 code, so its data is
                // passed to this screen's caller and this screen closes too. Other codes leave the
                // login page open.
                if (resultCode != 2020003)
                    return;
                setResult(2020003, data);
                LibAppManager.getAppManager().finishActivity(this);
                break;
            case START_REGISTER_PAGE:
                // Register success (22) and reset success (19) only fill the account field,
                // leaving the user to type the password.
                if (resultCode != 22)
                    return;
                mAccountView.setText(data.getStringExtra("account"));
                break;
            case START_RESET_PAGE:
                if (resultCode != 19)
                    return;
                mAccountView.setText(data.getStringExtra("reset_account"));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Sets an explicit cancel result so callers can tell a back press from the 2020003
        // success.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private class AvatarHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Ignores other message types, and does nothing if no account is logged in or the
            // activity is gone.
            if (msg.what == AvatorGetter.MSG_AVATOR_SAVED) {
                AccountModel account = ScyhAccountLib.getInstance().getLoginAccount();
                if (account == null)
                    return;
                if (activitySoftReference != null) {
                    Activity activity = activitySoftReference.get();
                    if (activity != null) {
                        LibSpCache.getInstance(activity).saveAvator(
                                account.getAccount(),
                                ScyhAccountLib.getInstance().getLoginAccountId());
                        getInstance().sendBroadcast(new Intent("action_head_picture_update"));
                    }
                }
            }
        }
    }
}
