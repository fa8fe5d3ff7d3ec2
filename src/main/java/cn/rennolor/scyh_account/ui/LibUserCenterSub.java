/*
 * Shows the logged-in account's profile and lets the user change the avatar, gender, email, phone,
 * account details and VIP state from one screen. onCreate finds the views in initView and then
 * fills them in initData, which closes the page when no account is logged in. initData also
 * attaches the gender switch listener and calls refreshVipFromApp. Taps go through onClick, which
 * starts the picture picker, opens the floating email editor or launches another page for a
 * result. onActivityResult matches the request code and refreshes the affected views, the cached
 * account or the stored avatar. The user field is shared by all of these and is reloaded from
 * ScyhAccountLib after a successful modify result.
 */
package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cn.rennolor.scyh_account.R;
import cn.rennolor.scyh_account.ScyhAccountLib;
import cn.rennolor.scyh_account.floatingeditor.Editor_Callback;
import cn.rennolor.scyh_account.floatingeditor.Editor_FloatActivity;
import cn.rennolor.scyh_account.floatingeditor.Editor_Holder;
import cn.rennolor.scyh_account.model.account.AccountModel;
import cn.rennolor.scyh_account.model.app.Pojo_AppModel;
import cn.rennolor.scyh_account.model.vip.VipLimitsModel;
import cn.rennolor.scyh_account.model.vip.VipResponseModel;
import cn.rennolor.scyh_account.net.NetTrafficImpl;
import cn.rennolor.scyh_account.utils.LibAppManager;
import cn.rennolor.scyh_account.utils.LibSpCache;
import cn.rennolor.scyh_account.utils.LibUtils;
import cn.rennolor.scyh_account.utils.SwitchButton;
import cn.rennolor.scyh_account.utils.UploadUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.itheima.roundedimageview.RoundedImageView;
import com.wildma.pictureselector.FileUtils;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LibUserCenterSub extends LibBaseActivity implements View.OnClickListener {

    public static final String IS_UPDATE_HEAD_PORTRAIT = "is_update_head_portrait";
    private TextView tv_usercent_gender, user_tv_gender;
    private TextView tv_usercenter_phone, user_tv_phone;
    private RelativeLayout rl_usercenter_recommond;
    private TextView tv_usercent_recommond, user_tv_recommond_sub;
    private SwitchButton sbGender;
    private TextView user_tv_email, tv_usercenter_email;
    private ImageView lib_usercenter_iv_set_more;
    private LinearLayout ly_usercenter_iv_set_more;
    private TextView user_tv_nick_name;
    private TextView user_tv_signature;
    private TextView user_tv_modifyuser_sub, tv_usercent_modifyuser;
    private RelativeLayout rl_usercenter_modify;
    private RelativeLayout rl_usercenter_gender;
    private RelativeLayout rl_usercenter_email;
    private RelativeLayout rl_usercenter_phone;
    private RelativeLayout rl_open_vip;
    /**
     * Logged-in account read in initData; the gender, email and avatar callbacks use its id and
     * account, so it must be set before any of them runs.
     */
    private AccountModel user;
    /**
     * Set on every refreshVipFromApp call from ScyhAccountLib's current app model.
     */
    private Pojo_AppModel app;
    private RoundedImageView mHeadPortrait;
    private ImageView vip_head;
    private CardView usercenter_cdv_vip;
    private ImageView iv_usercenter_vip;
    private TextView tv_usercenter_vip;
    private TextView tv_usercenter_vip_sub;
    /**
     * Request codes matched in onActivityResult; the avatar picker uses the literal 21 instead, so
     * none of these may take that value.
     */
    private static final int REQUEST_CODE_MODIFY_USER = 101;
    private static final int REQUEST_OPEN_VIP = 3000;
    private static final int REQUEST_TO_MORE_SETTING = 3001;
    private static final int REQUEST_RESET_PHONE = 3002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_page_usercenter_sub);
        // The home arrow enabled here is handled in onOptionsItemSelected, which just finishes the
        // page.
        setSupportActionBar(findViewById(R.id.toolBar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // initView must run first because initData writes into the views it finds.
        initView();
        initData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        mHeadPortrait = findViewById(R.id.login_rounded_view);
        mHeadPortrait.setOnClickListener(this);
        vip_head = findViewById(R.id.vip_head);
        user_tv_nick_name = findViewById(R.id.user_tv_nick_name);
        user_tv_signature = findViewById(R.id.user_tv_signature);
        lib_usercenter_iv_set_more = findViewById(R.id.lib_usercenter_iv_set_more);
        lib_usercenter_iv_set_more.setOnClickListener(this);
        ly_usercenter_iv_set_more = findViewById(R.id.ly_usercenter_iv_set_more);
        ly_usercenter_iv_set_more.setOnClickListener(this);
        usercenter_cdv_vip = findViewById(R.id.usercenter_cdv_vip);
        rl_open_vip = findViewById(R.id.rl_open_vip);
        iv_usercenter_vip = findViewById(R.id.iv_usercenter_vip);
        tv_usercenter_vip = findViewById(R.id.tv_usercenter_vip);
        tv_usercenter_vip_sub = findViewById(R.id.tv_usercenter_vip_sub);
        usercenter_cdv_vip.setOnClickListener(this);
        rl_open_vip.setOnClickListener(this);
        rl_usercenter_phone = findViewById(R.id.rl_usercenter_phone);
        rl_usercenter_phone.setOnClickListener(this);
        rl_usercenter_gender = findViewById(R.id.rl_usercenter_gender);
        rl_usercenter_gender.setOnClickListener(this);
        sbGender = findViewById(R.id.user_sb_gender);
        rl_usercenter_email = findViewById(R.id.rl_usercenter_email);
        rl_usercenter_email.setOnClickListener(this);
        rl_usercenter_modify = findViewById(R.id.rl_usercenter_modify);
        rl_usercenter_modify.setOnClickListener(this);
        rl_usercenter_recommond = findViewById(R.id.rl_usercenter_recommond);
        rl_usercenter_recommond.setOnClickListener(this);
        tv_usercenter_phone = findViewById(R.id.tv_usercenter_phone);
        user_tv_phone = findViewById(R.id.user_tv_phone);
        tv_usercent_gender = findViewById(R.id.tv_usercent_gender);
        user_tv_gender = findViewById(R.id.user_tv_gender);
        tv_usercenter_email = findViewById(R.id.tv_usercenter_email);
        user_tv_email = findViewById(R.id.user_tv_email);
        tv_usercent_modifyuser = findViewById(R.id.tv_usercent_modifyuser);
        user_tv_modifyuser_sub = findViewById(R.id.user_tv_modifyuser_sub);
        tv_usercent_recommond = findViewById(R.id.tv_usercent_recommond);
        user_tv_recommond_sub = findViewById(R.id.user_tv_recommond_sub);
    }

    private void initData() {
        // Both a logged-out state and a null account end the same way: a toast and finish, so
        // nothing below runs without a user.
        if (ScyhAccountLib.getInstance().isLogin()) {
            user = ScyhAccountLib.getInstance().getLoginAccount();
            if (user != null) {
                user_tv_nick_name.setText(user.getNickname());
                user_tv_signature.setText(user.getSign());
                user_tv_phone.setText(user.getPhone());
                // The avatar is shown only from a local copy: the cached name for this account is
                // looked up under filesDir/avator, so an account id 42 stored by onActivityResult
                // reads <filesDir>/avator/42; if that file is missing the layout's default image
                // stays.
                if (!TextUtils.isEmpty(user.getAvator())) {
                    String iconName = LibSpCache.getInstance(getInstance()).getAvator(user.getAccount());
                    String path = getInstance().getFilesDir().getAbsolutePath() + File.separator + "avator" + File.separator + iconName;
                    File headFile = new File(path);
                    if (headFile.exists()) {
                        mHeadPortrait.setImageBitmap(LibUtils.getLocalBitmap(headFile.getAbsolutePath()));
                    }
                }
                // Sex 1 shows the male label with the switch on, 2 shows the female label with it
                // off, and any other value shows the unknown label with it off.
                if (user.getSex() == 1) {
                    user_tv_gender.setText("男");
                    sbGender.setChecked(true);
                } else if (user.getSex() == 2) {
                    user_tv_gender.setText("女");
                    sbGender.setChecked(false);
                } else {
                    user_tv_gender.setText("未知");
                    sbGender.setChecked(false);
                }
                // Attached after the initial setChecked calls, so those calls cannot reach this
                // listener.
                sbGender.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        // Switch on sends 1 and off sends 2; the label and the cached account's
                        // sex change only when the server answers true, and a failure just shows
                        // the error text.
                        new NetTrafficImpl(getInstance()).modifyGender(new NetTrafficImpl.ITrafficCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean data) {
                                if (data) {
                                    if (isChecked) {
                                        user_tv_gender.setText("男");
                                    } else {
                                        user_tv_gender.setText("女");
                                    }
                                    ScyhAccountLib.getInstance().refreshAccount("sex", isChecked ? 1 : 2);
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                LibUtils.toast(getInstance(), error);
                            }
                        }, user.getId(), isChecked ? 1 : 2);
                    }
                });
                // refreshVipFromApp runs last so the VIP card is set up after the profile rows are
                // filled.
                user_tv_email.setText(user.getEmail());
                refreshVipFromApp();
            } else {
                ts("当前未登录");
                finish();
            }
        } else {
            ts("当前未登录");
            finish();
        }
    }

    /**
     * Called from initData and again when the pay page returns RESULT_OK; it reads both the app
     * model and the VIP state fresh from ScyhAccountLib each time.
     */
    private void refreshVipFromApp() {
        app = ScyhAccountLib.getInstance().getApp();
        // Only an app with vip_support_ equal to 1 shows the VIP card; any other value hides both
        // the card and the crown.
        if (app.getVip_support_() == 1) {
            usercenter_cdv_vip.setVisibility(View.VISIBLE);
            VipResponseModel vip = ScyhAccountLib.getInstance().getVip();
            // A null VIP leaves the card with its layout text; a positive vip value means active,
            // a negative one expired, and zero falls back to the app's own VIP title and subtitle.
            if (vip != null) {
                if (vip.getVip() > 0) {
                    vip_head.setImageResource(R.drawable.libic_golden_crown);
                    // Builds one line per product, then a limit line. With products A (3 X left)
                    // and B (5 Y left) the buffer becomes "A剩3X#B剩5Y#", the trailing '#' is
                    // dropped, the limit is appended after CRLF, and every '#' is then turned into
                    // CRLF.
                    if (vip.isCaculate()) {
                        StringBuffer sb = new StringBuffer();
                        Iterator<Map.Entry<Integer, VipLimitsModel>> iterator = vip.getProducts().entrySet().iterator();
                        while (iterator.hasNext()) {
                            VipLimitsModel item = iterator.next().getValue();
                            sb.append(item.getProduct()).append("剩").append(item.getLeft()).append(item.getUnit()).append("#");
                        }
                        // With no products nothing is trimmed and the text starts with the CRLF
                        // before the limit.
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        String subText = sb.append("\r\n" + "vip<:" + vip.getLimit()).toString();
                        tv_usercenter_vip_sub.setText(subText.replace("#", "\r\n"));
                    } else {
                        tv_usercenter_vip_sub.setText("vip<:" + vip.getLimit());
                    }
                    tv_usercenter_vip.setText(vip.getName());
                } else if (vip.getVip() < 0) {
                    tv_usercenter_vip.setText(vip.getName());
                    tv_usercenter_vip_sub.setText("vip已过期(" + vip.getLimit() + ")");
                } else {
                    // Title and subtitle are overwritten only with non-empty app values; otherwise
                    // the existing text stays.
                    if (app != null) {
                        if (app.getVip_title_() != null && !app.getVip_title_().isEmpty()) {
                            tv_usercenter_vip.setText(app.getVip_title_());
                        }
                        if (app.getVip_sub_() != null && !app.getVip_sub_().isEmpty()) {
                            tv_usercenter_vip_sub.setText(app.getVip_sub_());
                        }
                    }
                }
            }
        } else {
            usercenter_cdv_vip.setVisibility(View.GONE);
            vip_head.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id; 21 is the request code that onActivityResult checks for the
        // picker's result.
        if (v.getId() == mHeadPortrait.getId()) {
            PictureSelector.create(getInstance(), 21).selectPicture(true, 200, 200, 1, 1);
        } else if (v.getId() == lib_usercenter_iv_set_more.getId() || v.getId() == ly_usercenter_iv_set_more.getId()) {
            startActivityForResult(new Intent(getInstance(), LibUserCenterMore.class), REQUEST_TO_MORE_SETTING);
        } else if (v.getId() == rl_open_vip.getId()) {
            // VIP support is checked again at tap time, using the app model held by ScyhAccountLib
            // now.
            if (ScyhAccountLib.getInstance().getApp().getVip_support_() == 1)
                startActivityForResult(new Intent(getInstance(), LibPay.class), REQUEST_OPEN_VIP);
            else
                ts("当前App暂无会员功能");
        } else if (v.getId() == rl_usercenter_email.getId() || v.getId() == tv_usercenter_email.getId() || v.getId() == user_tv_email.getId()) {
            popupEditor(v.getId());
        } else if (v.getId() == rl_usercenter_phone.getId() || v.getId() == tv_usercenter_phone.getId()) {
            // The phone row opens the reset page; its result code is not handled in
            // onActivityResult, so the phone text is not refreshed here.
            startActivityForResult(new Intent(getInstance(), LibResetPhone.class), REQUEST_RESET_PHONE);
        } else if (v.getId() == rl_usercenter_modify.getId() || v.getId() == tv_usercent_modifyuser.getId()) {
            startActivityForResult(new Intent(getInstance(), LibAccountModify.class), REQUEST_CODE_MODIFY_USER);
        }
    }

    /**
     * Pre-fills the editor with the current email. On submit the new value goes to the server, and
     * the label and cached account change only when the server answers true. Cancel does nothing.
     */
    private void popupEditor(int id) {
        String info = "";
        if (id == rl_usercenter_email.getId() || id == tv_usercenter_email.getId() || id == user_tv_email.getId()) {
            info = user.getEmail();
        }
        Editor_Callback callback = new Editor_Callback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onAttached(ViewGroup root) {
            }

            @Override
            public void onSubmit(String inputStr) {
                if (id == rl_usercenter_email.getId() || id == tv_usercenter_email.getId() || id == user_tv_email.getId()) {
                    new NetTrafficImpl(getInstance()).modifyEmail(new NetTrafficImpl.ITrafficCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean data) {
                            if (data) {
                                user_tv_email.setText(inputStr);
                                ScyhAccountLib.getInstance().refreshAccount("email", inputStr);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            LibUtils.toast(getInstance(), error);
                        }
                    }, user.getId(), inputStr);
                }
            }
        };
        // The holder names the editor layout and its cancel, send and input view ids; the editor
        // is opened with the application context.
        Editor_FloatActivity.openEditor(getApplicationContext(), callback, new Editor_Holder(R.layout.lib_view_component_write, R.id.tv_cancel, R.id.tv_send, R.id.et_write), info);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cropped picture is uploaded. The URL is the server plus the upload path plus the
        // logged-in account id, sent with an empty parameter map, and the result arrives through
        // the listener on the shared UploadUtil instance.
        if (requestCode == 21) {
            if (data != null) {
                PictureBean pictureBean = data.getParcelableExtra("picture_result");
                if (pictureBean.isCut()) {
                    UploadUtil.getInstance().uploadFile(new File(pictureBean.getPath()), "avator", ScyhAccountLib.getServer() + "/app-server/api/common/upload_avator/" + ScyhAccountLib.getInstance().getLoginAccountId(), new HashMap<>());
                    UploadUtil.getInstance().setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
                        @Override
                        public void initUpload(int fileSize) {
                        }

                        @Override
                        public void onUploadProcess(int uploadSize) {

                        }

                        @Override
                        public void onUploadDone(int responseCode, String message) {
                            // Success needs the upload success code, a non-empty body and a JSON
                            // code of 0. The picked image is then shown, copied to
                            // filesDir/avator/<accountId>, and the account id is saved as the
                            // avatar name, which is exactly the path initData reads back.
                            if (responseCode == UploadUtil.UPLOAD_SUCCESS && !TextUtils.isEmpty(message)) {
                                JSONObject jsonObject = JSON.parseObject(message);
                                if (jsonObject != null && !jsonObject.isEmpty()) {
                                    int code = jsonObject.getIntValue("code");
                                    if (code == 0) {
                                        String accountId = ScyhAccountLib.getInstance().getLoginAccountId();
                                        String path = getInstance().getFilesDir().getAbsolutePath() + File.separator + "avator" + File.separator + accountId;
                                        mHeadPortrait.setImageBitmap(BitmapFactory.decodeFile(pictureBean.getPath()));
                                        LibUtils.copyFile(pictureBean.getPath(), path);
                                        LibSpCache.getInstance(getInstance()).saveAvator(user.getAccount(), accountId);
                                    } else {
                                        ts(jsonObject.getString("message"));
                                    }
                                    // A parsed non-empty JSON body returns here whatever its code,
                                    // so only failed uploads, empty bodies or empty JSON reach the
                                    // raw toast and the cleanup of the picker's cached images.
                                    return;
                                }
                            }
                            ts(message);
                            FileUtils.deleteAllCacheImage(getInstance());
                        }
                    });
                }
            }
        } else if (requestCode == REQUEST_CODE_MODIFY_USER) {
            // Only a RESULT_OK carrying modify_success true reloads the account; only the
            // signature and nickname are redrawn from it.
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("modify_success", false)) {
                    user = ScyhAccountLib.getInstance().getLoginAccount();
                    user_tv_signature.setText(user.getSign());
                    user_tv_nick_name.setText(user.getNickname());
                }
            }
        } else if (requestCode == REQUEST_OPEN_VIP) {
            if (resultCode == Activity.RESULT_OK) {
                refreshVipFromApp();
            }
        } else if (requestCode == REQUEST_TO_MORE_SETTING) {
            // these result codes are passed on and this page is closed too
            if (resultCode == 2020001 || resultCode == 2020004) {
                // The incoming intent is handed back as the result data, and the page is closed
                // through LibAppManager rather than finish().
                setResult(resultCode, getIntent());
                LibAppManager.getAppManager().finishActivity(getInstance());
            }
        } else {
            // Unmatched request codes are passed on to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns this page; it is the context used for toasts, network calls, file paths and
     * launching pages.
     */
    @Override
    public Activity getInstance() {
        return this;
    }

}
