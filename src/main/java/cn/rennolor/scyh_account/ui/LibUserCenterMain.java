/*
 * Runs the account centre screen: it shows the logged-in nickname and cached avatar, and opens the
 * rating, support, share, feedback, about, policy, login and settings entries. refreshView redraws
 * the header from ScyhAccountLib and LibSpCache, and it runs at creation, on the avatar-update
 * broadcast and after a successful login. It also runs after the settings screen reports a logout.
 * An avatar upload stores the cropped file under files/avator/<account id> and records that id in
 * LibSpCache, which is where refreshView looks for it. Leaving through back or the toolbar home
 * button always returns returnedIt with RESULT_OK.
 */
package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import cn.rennolor.scyh_account.R;
import cn.rennolor.scyh_account.ScyhAccountLib;
import cn.rennolor.scyh_account.floatingeditor.Editor_Callback;
import cn.rennolor.scyh_account.floatingeditor.Editor_FloatActivity;
import cn.rennolor.scyh_account.floatingeditor.Editor_Holder;
import cn.rennolor.scyh_account.model.account.AccountModel;
import cn.rennolor.scyh_account.model.app.Pojo_AppModel;
import cn.rennolor.scyh_account.net.NetTrafficImpl;
import cn.rennolor.scyh_account.utils.LibSpCache;
import cn.rennolor.scyh_account.utils.LibUtils;
import cn.rennolor.scyh_account.utils.UploadUtil;
import cn.rennolor.scyh_account.view.SharePopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.itheima.roundedimageview.RoundedImageView;
import com.wildma.pictureselector.FileUtils;
import com.wildma.pictureselector.PictureBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class LibUserCenterMain extends LibBridgeActivity implements View.OnClickListener {

    /**
     * Extra key in returnedIt; it is set to true only after setPicToView has shown a new picture.
     */
    public static final String IS_UPDATE_HEAD_PORTRAIT = "is_update_head_portrait";
    /**
     * Request code used when opening LibAbout; no result branch handles it.
     */
    private static final int REQUEST_OPEN_VIP = 3000;

    private RelativeLayout rlLove;
    private LinearLayout ly_usercenter_love;
    private RelativeLayout rlKefu;
    private LinearLayout ly_usercenter_kefu;
    private RelativeLayout rlShare;
    private LinearLayout ly_usercenter_share;
    private RelativeLayout rlFeedback;
    private LinearLayout ly_usercenter_feedback;
    private RelativeLayout mRlAbout;
    private LinearLayout ly_usercenter_about;
    private RelativeLayout mRlPolicy;
    private LinearLayout ly_usercenter_policy;
    private RelativeLayout mRlClause;
    private LinearLayout ly_usercenter_clause;
    private RoundedImageView mHeadPortrait;
    private Button btn_login;
    private ImageView lib_usercenter_iv_set_sub;
    private static final int REQUEST_TO_MORE_SETTING = 3001;

    /**
     * Set once setPicToView saves a picture, and never reset during the activity's life.
     */
    private boolean is_update = false;//是否进行过更新
    /**
     * Result intent that both back and home hand to the caller, so the caller gets the same extras
     * whichever way the user leaves.
     */
    private Intent returnedIt = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_page_usercenter_main);

        // Installs the toolbar as the action bar so that its home arrow reaches
        // onOptionsItemSelected.
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Each entry has an outer RelativeLayout and an inner LinearLayout; both get this
        // listener, and onClick accepts either id for the same action.
        rlLove = findViewById(R.id.user_rl_love);
        rlLove.setOnClickListener(this);
        ly_usercenter_love = findViewById(R.id.ly_usercenter_love);
        ly_usercenter_love.setOnClickListener(this);

        rlKefu = findViewById(R.id.user_rl_kefu);
        rlKefu.setOnClickListener(this);
        ly_usercenter_kefu = findViewById(R.id.ly_usercenter_kefu);
        ly_usercenter_kefu.setOnClickListener(this);

        rlShare = findViewById(R.id.user_rl_share);
        rlShare.setOnClickListener(this);
        ly_usercenter_share = findViewById(R.id.ly_usercenter_share);
        ly_usercenter_share.setOnClickListener(this);

        rlFeedback = findViewById(R.id.user_rl_feedback);
        rlFeedback.setOnClickListener(this);
        ly_usercenter_feedback = findViewById(R.id.ly_usercenter_feedback);
        ly_usercenter_feedback.setOnClickListener(this);

        mRlAbout = findViewById(R.id.rl_usercenter_about);
        mRlAbout.setOnClickListener(this);
        ly_usercenter_about = findViewById(R.id.ly_usercenter_about);
        ly_usercenter_about.setOnClickListener(this);

        mRlPolicy = findViewById(R.id.rl_usercenter_policy);
        mRlPolicy.setOnClickListener(this);
        ly_usercenter_policy = findViewById(R.id.ly_usercenter_policy);
        ly_usercenter_policy.setOnClickListener(this);

        mRlClause = findViewById(R.id.rl_usercenter_clause);
        mRlClause.setOnClickListener(this);
        ly_usercenter_clause = findViewById(R.id.ly_usercenter_clause);
        ly_usercenter_clause.setOnClickListener(this);

        mHeadPortrait = findViewById(R.id.login_rounded_view);
        mHeadPortrait.setOnClickListener(this);

        // The nickname button gets no listener here; refreshView attaches one only while no
        // account is logged in.
        btn_login = findViewById(R.id.user_btn_nick_name);
        lib_usercenter_iv_set_sub = findViewById(R.id.lib_usercenter_iv_set_sub);
        lib_usercenter_iv_set_sub.setOnClickListener(this);

        // The receiver is registered after the first refresh and must stay paired with the
        // unregister in onDestroy.
        refreshView();
        IntentFilter filter_picture = new IntentFilter("action_head_picture_update");
        registerReceiver(pictureReceiver, filter_picture);

    }

    /**
     * Redraws nickname and avatar whenever an "action_head_picture_update" broadcast arrives while
     * the activity exists.
     */
    private final BroadcastReceiver pictureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //更新头像
            refreshView();
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(pictureReceiver);
        super.onDestroy();
    }

    /**
     * Logged in with a non-null account: shows the nickname, removes the button's listener so
     * tapping the name does nothing, and loads the avatar. Any other case shows the login label
     * and makes the button start login. The avatar is read from files/avator/<id>, where the id is
     * the one LibSpCache holds for the account; if no such file exists, the current image is kept.
     * Logging out never resets the image here.
     */
    private void refreshView() {
        if (ScyhAccountLib.getInstance().isLogin()) {
            // Also fills the user field that feedback relies on; it stays null until a logged-in
            // refresh runs.
            user = ScyhAccountLib.getInstance().getLoginAccount();
            if (user != null) {
                btn_login.setText(user.getNickname());
                btn_login.setOnClickListener(null);

                if (!TextUtils.isEmpty(user.getAvator())) {
                    String avatar_uid = LibSpCache.getInstance(getInstance()).getAvator(user.getAccount());
                    //验证头像是否存在
                    String avatar_file_path = getInstance().getFilesDir().getAbsolutePath() + File.separator + "avator" + File.separator + avatar_uid;
                    File avatar_file = new File(avatar_file_path);
                    if (avatar_file.exists()) {
                        mHeadPortrait.setImageBitmap(LibUtils.getLocalBitmap(avatar_file.getAbsolutePath()));
                    }
                }
                return;
            }
        }

        btn_login.setText("安全登录");
        btn_login.setOnClickListener(this);

    }

    /**
     * Writes the "data" bitmap from the extras to a timestamped JPEG in the cache directory, but
     * only while external storage is mounted. With storage unmounted, targetFile stays null and
     * the method returns without touching the view or the result. A failed write is only logged;
     * the view is still updated and is_update is still recorded, because targetFile was already
     * assigned.
     */
    private void setPicToView(Intent picdata) {

        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            //确定缓存文件夹是否存在
            File targetFile = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File folder = new File(LibUtils.getCacheDir("", getInstance()));
                if (!folder.exists()) {
                    boolean created = folder.mkdirs();
                    if (!created) {
                        Log.e("test", "文件夹创建失败");
                    } else {
                        Log.e("test", "文件夹创建成功");
                    }
                }
                targetFile = new File(folder, System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream fout = new FileOutputStream(targetFile);
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, fout); //保存图片至本地
                    fout.flush();
                    fout.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            if (targetFile == null) {
                return;
            }

            mHeadPortrait.setImageBitmap(photo);

            is_update = true;
            returnedIt.putExtra(IS_UPDATE_HEAD_PORTRAIT, is_update);
        }

    }

    @Override
    public void onBackPressed() {
        // Sets the result before the default back handling finishes the activity, so the caller
        // receives returnedIt.
        setResult(LibBaseActivity.RESULT_OK, returnedIt);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Opens this package's store page; ActivityNotFoundException means no app handles market:
        // links, and only a toast is shown.
        if (v.getId() == rlLove.getId() || v.getId() == ly_usercenter_love.getId()) {
            Uri uri = Uri.parse("market://details?id=" + getInstance().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            //需要跳转到应用市场详情,所以同一个应用需要挪到新的task堆栈中.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ts("无法启动应用市场");
            }
        } else if (v.getId() == rlKefu.getId() || v.getId() == ly_usercenter_kefu.getId()) {
            // The support title, code and phone come from the app field, which is not assigned in
            // this class.
            Intent intent = new Intent(LibUserCenterMain.this, LibKefu.class);
            intent.putExtra("title", app.getKefu_name_());
            intent.putExtra("code", app.getKefu_code_());
            intent.putExtra("tel", app.getTelephone_());
            startActivity(intent);
        } else if (v.getId() == rlShare.getId() || v.getId() == ly_usercenter_share.getId()) {
            // Shows the share popup only when the app's share JSON is a non-empty object; its
            // "text_" value becomes the share text. A missing, empty or empty-object JSON falls
            // through to the same store page as the rating entry.
            Pojo_AppModel app = ScyhAccountLib.getInstance().getApp();
            if (app != null && app.getJson_share_() != null) {
                String jsonShare = app.getJson_share_();
                if (!jsonShare.isEmpty()) {
                    JSONObject jsonObject = JSON.parseObject(jsonShare);
                    if (jsonObject != null && !jsonObject.isEmpty()) {
                        String text = jsonObject.getString("text_");
                        SharePopupWindow sharePopup = new SharePopupWindow(LibUserCenterMain.this, text);
                        //设置window从底部弹出
                        sharePopup.showAtLocation(rlShare, Gravity.BOTTOM, 0, 0);
                        return;
                    }
                }
            }
            Uri uri = Uri.parse("market://details?id=" + getInstance().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            //需要跳转到应用市场详情,所以同一个应用需要挪到新的task堆栈中.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ts("无法启动应用市场");
            }
        } else if (v.getId() == rlFeedback.getId() || v.getId() == ly_usercenter_feedback.getId()) {
            feedback();
        } else if (v.getId() == mRlAbout.getId() || v.getId() == ly_usercenter_about.getId()) {
            startActivityForResult(new Intent(getInstance(), LibAbout.class), REQUEST_OPEN_VIP);
        } else if (v.getId() == mRlPolicy.getId() || v.getId() == ly_usercenter_policy.getId()) {
            LibAgreements.start("隐私政策", LibSpCache.getInstance(getInstance()).getPolicy(), getInstance());
        } else if (v.getId() == mRlClause.getId() || v.getId() == ly_usercenter_clause.getId()) {
            LibAgreements.start("软件使用协议", LibSpCache.getInstance(getInstance()).getClause(), getInstance());
        } else if (v.getId() == btn_login.getId()) {
            ScyhAccountLib.getInstance().login(this);
        } else if (v.getId() == lib_usercenter_iv_set_sub.getId()) {
            Intent intent = new Intent(getInstance(), LibUserCenterSub.class);
            // Its result is handled under REQUEST_TO_SUB_SETTING in onActivityResult.
            startActivityForResult(intent, REQUEST_TO_SUB_SETTING);
        }
    }

    /**
     * Opens the floating editor with the given layout and its cancel, send and text-field ids,
     * starting with empty text. Empty submissions are ignored. With no user loaded, "feedback
     * success" is shown and nothing is sent. Otherwise the text goes to the server with the user
     * id, app id and phone. A false result shows nothing, and a failure shows the error text.
     */
    private void feedback() {
        Editor_Callback callback = new Editor_Callback() {
            @Override
            public void onAttached(ViewGroup rootView) {

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSubmit(final String text) {
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                if (user == null) {
                    ts("反馈成功");
                    return;
                }
                new NetTrafficImpl(getInstance()).feedback(new NetTrafficImpl.ITrafficCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        if (success) {
                            ts("反馈成功");
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        ts(error);
                    }
                }, user.getId(), ScyhAccountLib.getInstance().getAppId(), text, user.getPhone());
            }
        };

        // Uses the application context instead of the activity.
        Editor_FloatActivity.openEditor(getApplicationContext(), callback, new Editor_Holder(R.layout.lib_view_component_write, R.id.tv_cancel, R.id.tv_send, R.id.et_write), "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow is handled; it returns returnedIt just as back does, and every other
        // item goes to the superclass.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(LibBaseActivity.RESULT_OK, returnedIt);
                finish();
                handled = true;
                break;
        }
        return (handled || super.onOptionsItemSelected(item));
    }

    private static final int REQUEST_LOGIN = 3004;
    private AccountModel user;
    private static final int REQUEST_IMAGE_GET = 3003;

    private static final int REQUEST_TO_SUB_SETTING = 3005;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 21 carries the picture picker's result. A null intent is ignored, and only
        // cropped pictures are uploaded.
        switch (requestCode) {
            case 21://headPortrait
                if (data != null) {
                    PictureBean pictureBean = data.getParcelableExtra("picture_result");
                    // Uploads the file under the "avator" field to the server's avatar endpoint,
                    // with the login account id in the path. The progress listener is set on the
                    // shared UploadUtil instance after the upload call.
                    if (pictureBean.isCut()) {
                        //上传
                        UploadUtil.getInstance().uploadFile(new File(pictureBean.getPath()), "avator", ScyhAccountLib.getServer() + "/rennolor-server/api/common/upload_avator/" + ScyhAccountLib.getInstance().getLoginAccountId(), new HashMap<>());
                        //上传结果回调
                        UploadUtil.getInstance().setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
                            @Override
                            public void initUpload(int fileSize) {

                            }

                            @Override
                            public void onUploadProcess(int uploadSize) {

                            }

                            @Override
                            public void onUploadDone(int responseCode, String message) {
                                // Success needs both an upload success code and a JSON body with
                                // code 0. In that case the picture is shown, copied to
                                // files/avator/<login id> and recorded in LibSpCache so
                                // refreshView finds it later. A non-zero code shows the server's
                                // "message" and returns. An upload failure, an empty body or an
                                // empty JSON object shows the raw message and deletes the picker's
                                // cached images; only this path clears them.
                                if (responseCode == UploadUtil.UPLOAD_SUCCESS && !TextUtils.isEmpty(message)) {
                                    JSONObject jsonObject = JSON.parseObject(message);
                                    if (jsonObject != null && !jsonObject.isEmpty()) {
                                        int code = jsonObject.getIntValue("code");
                                        if (code == 0) {
                                            //上传成功
                                            String avatar_id = ScyhAccountLib.getInstance().getLoginAccountId();
                                            String avatarPath = getInstance().getFilesDir().getAbsolutePath() + File.separator + "avator" + File.separator + avatar_id;
                                            mHeadPortrait.setImageBitmap(BitmapFactory.decodeFile(pictureBean.getPath()));
                                            LibUtils.copyFile(pictureBean.getPath(), avatarPath);
                                            //保存头像至本地缓存
                                            LibSpCache.getInstance(LibUserCenterMain.this).saveAvator(user.getAccount(), avatar_id);
                                            return;

                                        }
                                        ts(jsonObject.getString("message"));

                                        return;
                                    }
                                }
                                ts(message);
                                FileUtils.deleteAllCacheImage(LibUserCenterMain.this);
                            }
                        });
                    }
                }

                break;
            case REQUEST_LOGIN:
                //登录回调
                ScyhAccountLib.getInstance().onLoginCallback(new ScyhAccountLib.ILoginCallback() {
                    @Override
                    public void success() {
                        refreshView();
                    }

                    @Override
                    public void failed() {
                        Toast.makeText(LibUserCenterMain.this, "登录失败了", Toast.LENGTH_SHORT).show();
                    }
                }, requestCode, resultCode, data);
                break;

            case REQUEST_TO_SUB_SETTING:
                // These are the same two codes LibUserCenterMore sets after a logout and after an
                // account deletion. The header is reset by hand to the default image and the login
                // label, because refreshView never resets the image.
                if (resultCode == 2020001 || resultCode == 2020004) {
                    //注销账户
                    mHeadPortrait.setImageResource(R.drawable.libic_user_unlogin);
                    btn_login.setText("安全登录");
                    btn_login.setOnClickListener(LibUserCenterMain.this);
                }
                break;
        }


    }

    @Override
    public Activity getInstance() {
        return this;
    }
}
