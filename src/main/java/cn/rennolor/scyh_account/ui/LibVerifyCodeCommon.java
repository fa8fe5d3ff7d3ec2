/*
 * Base for pages that check a phone number with an SMS code through SMSSDK. A subclass supplies
 * instance() and getListener() and may call setCodePage to build the standard layout.
 * verifyCodeClick checks the number and calls startVerify, which registers one event handler and
 * asks for a code. Results arrive on the main thread: a sent code starts the 60-second countdown
 * on handler, and a passed check stops it and calls verifyPass. checkVFSend submits the typed
 * code, and onDestroy removes both the countdown and the event handler.
 */
package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import cn.rennolor.scyh_account.R;
import cn.rennolor.scyh_account.ScyhAccountLib;
import cn.rennolor.scyh_account.model.account.AccountModel;
import cn.rennolor.scyh_account.utils.DialogUtil;
import cn.rennolor.scyh_account.utils.LibAppManager;
import cn.rennolor.scyh_account.utils.LibUtils;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.mob.MobSDK;

import java.util.Locale;

public abstract class LibVerifyCodeCommon extends LibBridgeActivity {
    /**
     * Set in verifyCodeClick and reused by startVerify and checkVFSend, so the code is always
     * checked against the number captured when the code was requested, not whatever is typed
     * later.
     */
    protected String phone;
    private boolean isCountingDown = false;
    Handler handler = new Handler();
    /**
     * The first run records the start time and locks the button. Each run shows 60 minus the whole
     * seconds elapsed and reposts itself every 100 ms: 12.3 s after the start, 12300/1000 = 12
     * gives "48秒". At zero or below it restores the button text and unlocks it.
     */
    Runnable runnable = new Runnable() {
        long startTime;
        int time;

        @Override
        public void run() {
            if (!isCountingDown) {
                isCountingDown = true;
                getVerifyButton().setClickable(false);
                startTime = System.currentTimeMillis();
            }
            time = (int) (60 - (System.currentTimeMillis() - startTime) / 1000);
            getVerifyButton().setText(String.format(Locale.CHINA, "%d秒", time));
            if (time <= 0) {
                getVerifyButton().setText("重新获取");
                isCountingDown = false;
                getVerifyButton().setClickable(true);
            } else {
                handler.postDelayed(runnable, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The finders look views up on every call, so they only work after a layout holding these ids
     * is set, as setCodePage does.
     */
    AutoCompleteTextView getPhoneEdit() {
        return findViewById(R.id.et_phone);
    }

    AutoCompleteTextView getVerifyEdit() {
        return findViewById(R.id.et_code);
    }

    Button getVerifyButton() {
        return findViewById(R.id.btn_get_code);
    }

    abstract Activity instance();

    abstract OnOperationListener getListener();

    /**
     * Returning false makes verifyCodeClick stop before a code is requested; the default lets
     * every request through.
     */
    protected boolean checkedAgreement() {
        return true;
    }

    /** Lays out the code page that the views above are on; the password row shows where the page needs a password. */
    protected void setCodePage(String title, boolean withPassword) {
        setContentView(R.layout.lib_page_verify_code);
        initToolbar(title);
        findViewById(R.id.et_password).setVisibility(withPassword ? View.VISIBLE : View.GONE);
        findViewById(R.id.ly_agree).setVisibility(View.GONE);
        findViewById(R.id.btn_submit).setOnClickListener(v -> {
            // The password must be at least 6 characters after trimming, and it is checked only
            // when the page was built with a password row.
            if (withPassword && getPassword().length() < 6) {
                ts("密码不能少于6位");
            } else {
                checkVFSend();
            }
        });
    }

    protected String getPassword() {
        return ((EditText) findViewById(R.id.et_password)).getText().toString().trim();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown from posting into a destroyed page and detaches the SMS callback.
        handler.removeCallbacks(runnable);
        if (eventHandler != null) {
            SMSSDK.unregisterEventHandler(eventHandler);
        }
        super.onDestroy();
    }

    public void startVerify() {
        MobSDK.submitPolicyGrantResult(true, null);
        SMSSDK.setAskPermisionOnReadContact(false);
        // Drops the handler from any earlier request, so repeated requests never leave more than
        // one handler registered.
        SMSSDK.unregisterEventHandler(eventHandler);
        eventHandler = new EventHandler() {

            @Override
            public void afterEvent(final int event, final int result, final Object data) {
                // The event is packed into a Message and handled by a Handler on the main looper,
                // so the toasts, dialog and button changes run on the UI thread.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                new Handler(Looper.getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        int event = msg.arg1;
                        int result = msg.arg2;
                        Object data = msg.obj;
                        if (event == EventHandler.EVENT_GET_VERIFICATION_CODE) {
                            if (result == EventHandler.RESULT_COMPLETE) {
                                ts("发送成功");
                                handler.post(runnable);
                            } else {
                                // On failure the SDK's data is cast to Throwable and its message
                                // is shown in a dialog.
                                String errorMsg = ((Throwable) data).getMessage();
                                DialogUtil.singleButtonDialog(getInstance(), "短信发送失败", errorMsg, (dialog, which) -> dialog.dismiss());
                            }
                        } else if (event == EventHandler.EVENT_SUBMIT_VERIFICATION_CODE) {
                            if (result == EventHandler.RESULT_COMPLETE) {
                                handler.removeCallbacks(runnable);
                                getListener().verifyPass();
                            } else {
                                ((Throwable) data).printStackTrace();
                                ts("验证码错误");
                            }
                        }
                        return false;
                    }
                }).sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
        // The template code comes from the SMS config when it is set; otherwise a toast is shown
        // and the fixed template is used. The number is always sent with region "86".
        if (ScyhAccountLib.getInstance().getSmsConfig() != null && !TextUtils.isEmpty(ScyhAccountLib.getInstance().getSmsConfig().getCode_())) {
            SMSSDK.getVerificationCode(ScyhAccountLib.getInstance().getSmsConfig().getCode_(), "86", phone);
        } else {
            ts("获取短信模版参数失败.");
            SMSSDK.getVerificationCode("14374586", "86", phone);
        }
    }

    public EventHandler eventHandler;

    /**
     * Checks run in order: a modify flow rejects the logged-in account's own number, then a
     * running countdown, then the number format, then the agreement hook.
     */
    public void verifyCodeClick(boolean isModify) {
        phone = getPhoneEdit().getText().toString().trim();
        AccountModel loginAccount = ScyhAccountLib.getInstance().getLoginAccount();
        if (isModify && loginAccount != null && phone.equals(loginAccount.getPhone())) {
            ts("请填写新的手机号");
            return;
        }
        if (isCountingDown) {
            String time = getVerifyButton().getText().toString();
            // The button reads like "48秒", so dropping the last character leaves "48" for the
            // message.
            ts("请在" + time.substring(0, time.length() - 1) + "秒后重试");
        } else if (!LibUtils.isMobile(phone)) {
            ts("手机号码格式不正确,请检查后重新输入");
        } else if (checkedAgreement()) {
            startVerify();
        }
    }

    public void checkVFSend() {
        if (getVerifyEdit().getText().toString().isEmpty() || getPhoneEdit().getText().toString().isEmpty()) {
            ts("验证码或手机号码不能为空");
        } else {
            // A null handler means startVerify never ran on this page, so no code has been
            // requested yet.
            if (eventHandler == null) {
                ts("请先获取验证码");
            } else {
                SMSSDK.submitVerificationCode("86", phone, getVerifyEdit().getText().toString());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the page through LibAppManager and then still goes on to the base handling.
        if (item.getItemId() == android.R.id.home) LibAppManager.getAppManager().finishActivity(getInstance());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Activity getInstance() {
        return instance();
    }

    public interface OnOperationListener {
        void verifyPass();
    }
}
