/*
 * Robolectric tests that drive the account library's user-centre pages against the account server
 * that TestSupport starts. Robolectric only records the intents a page starts, so each test opens
 * the next page itself with open() and hands results back with receiveResult, copying the child's
 * result code and intent where the parent reacts to them. Most tests skip the login page: signIn()
 * registers a fresh number and saves it in the library singleton, and assertions read lib back to
 * see what the pages stored.
 */
package cn.rennolor.scyh_account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import billing.Billing;
import cn.rennolor.scyh_account.R;
import cn.rennolor.scyh_account.ScyhAccountLib;
import cn.rennolor.scyh_account.model.account.AccountModel;
import cn.rennolor.scyh_account.model.vip.VipResponseModel;
import cn.rennolor.scyh_account.utils.LibSpCache;

import com.wildma.pictureselector.PictureBean;
import com.zentaza.coloringbook.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class UserCentreTest extends TestSupport {
    /**
     * The same singleton the pages use, so a test can seed a login or VIP state before opening a
     * page and read back what the page saved.
     */
    private final ScyhAccountLib lib = ScyhAccountLib.getInstance();

    /**
     * Takes the next intent the page started for a result off Robolectric's queue; the page itself
     * is not launched, and with nothing queued the .intent access throws NullPointerException.
     */
    private static Intent nextForResult(Activity page) {
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    /**
     * The editor comes from the application's started-activity queue and is opened through open(),
     * so closePages destroys it; callers check what the sent text did by a toast or on the page
     * that asked.
     */
    private static Activity openEditor(String text) throws Exception {
        Activity editor = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        type(editor, R.id.et_write, text);
        click(editor, R.id.tv_send);
        return editor;
    }

    /**
     * Expects the latest dialog to be an androidx AlertDialog, else ClassCastException; idling
     * runs what the button posted before the caller asserts.
     */
    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses the password every signIn() account gets; a null expectedError means success, seen as
     * the login page finishing, and any other value is the toast text to wait for.
     */
    private void assertSignsIn(String phone, String expectedError) throws Exception {
        LibLogin login = open(LibLogin.class, new Intent());
        type(login, R.id.email, phone);
        type(login, R.id.password, "secret1");
        click(login, R.id.email_sign_in_button);
        if (expectedError == null) {
            await(login::isFinishing);
        } else {
            awaitToast(expectedError);
        }
    }

    /**
     * The account is saved by signIn() before result 2020003 arrives, not by the login page; that
     * result alone makes the page swap 安全登录 for the nickname.
     */
    @Test
    public void userCentreSignsInAndOpensItsPages() throws Exception {
        LibUserCenterMain page = open(LibUserCenterMain.class, new Intent());
        assertEquals("安全登录", text(page, R.id.user_btn_nick_name));
        click(page, R.id.user_btn_nick_name);
        Intent login = nextForResult(page);
        assertEquals(LibLogin.class.getName(), login.getComponent().getClassName());
        AccountModel user = signIn();
        shadowOf(page).receiveResult(login, 2020003, new Intent());
        assertEquals(user.getNickname(), text(page, R.id.user_btn_nick_name));

        // The service, policy and about entries are checked only by the intent or popup they
        // start, since none of those pages is launched.
        click(page, R.id.user_rl_kefu);
        assertEquals("coloring_kefu", shadowOf(page).getNextStartedActivity().getStringExtra("code"));
        click(page, R.id.user_rl_share);
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("我在用涂色书画画, 一起来涂色吧!",
                ((TextView) share.getContentView().findViewById(R.id.tv_share_text)).getText().toString());
        click(page, R.id.rl_usercenter_policy);
        assertEquals("隐私政策", shadowOf(page).getNextStartedActivity().getStringExtra("title"));
        click(page, R.id.rl_usercenter_about);
        assertEquals(LibAbout.class.getName(), nextForResult(page).getComponent().getClassName());
        click(page, R.id.user_rl_feedback);
        openEditor("多画些小猫");
        awaitToast("反馈成功");

        // Answering the settings page with 2020001 alone restores 安全登录; the test logs nothing out,
        // so lib still holds the account.
        click(page, R.id.lib_usercenter_iv_set_sub);
        shadowOf(page).receiveResult(nextForResult(page), 2020001, new Intent());
        assertEquals("安全登录", text(page, R.id.user_btn_nick_name));

        // A fresh page runs its whole lifecycle; an unchanged receiver count shows every receiver
        // it registers is gone once it is destroyed.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        Robolectric.buildActivity(LibUserCenterMain.class).setup().pause().stop().destroy();
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    /**
     * A saved model with vip 1 shows ly_kefu_vip; the toast is checked only after the second copy,
     * as getTextOfLatestToast sees just the newest.
     */
    @Test
    public void kefuShowsTheVipLineToVipsAndCopies() {
        signIn();
        VipResponseModel vip = new VipResponseModel();
        vip.vip = 1;
        lib.saveVip(vip);
        LibKefu page = open(LibKefu.class, new Intent().putExtra("code", "kf01").putExtra("tel", "400-1"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ly_kefu_vip).getVisibility());
        ClipboardManager clipboard = page.getSystemService(ClipboardManager.class);
        click(page, R.id.btn_copy_not_vip);
        assertEquals("kf01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(page, R.id.btn_copy_vip);
        assertEquals("400-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Gender and email labels change after asynchronous work, so they are awaited, and lib's
     * stored account must change with them: one switch click gives sex 1, shown as 男.
     */
    @Test
    public void settingsChangeGenderEmailAndAvatar() throws Exception {
        AccountModel user = signIn();
        LibUserCenterSub page = open(LibUserCenterSub.class, new Intent());
        assertEquals(user.getPhone(), text(page, R.id.user_tv_phone));
        click(page, R.id.user_sb_gender);
        await(() -> "男".equals(text(page, R.id.user_tv_gender)));
        assertEquals(1, lib.getLoginAccount().getSex());
        click(page, R.id.rl_usercenter_email);
        openEditor("me@draw.cn");
        await(() -> "me@draw.cn".equals(text(page, R.id.user_tv_email)));
        assertEquals("me@draw.cn", lib.getLoginAccount().getEmail());

        // The picker is not launched, so its answer is faked with a two-byte cache file in a
        // PictureBean under picture_result and RESULT_OK; the page then keeps a copy under
        // files/avator/<user id> and records the id against user.getAccount().
        click(page, R.id.login_rounded_view);
        Intent pick = nextForResult(page);
        File picture = new File(page.getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{7, 7});
        }
        PictureBean bean = new PictureBean(picture.getPath(), Uri.fromFile(picture), true);
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("picture_result", bean));
        File cached = new File(page.getFilesDir(), "avator/" + user.getId());
        await(cached::exists);
        assertEquals(user.getId(), LibSpCache.getInstance(page).getAvator(user.getAccount()));
    }

    /**
     * An empty nickname is refused with a toast and the page stays open; with both fields set it
     * finishes, and its forwarded result updates both labels.
     */
    @Test
    public void modifiedNameShowsOnTheSettingsPage() throws Exception {
        signIn();
        LibUserCenterSub sub = open(LibUserCenterSub.class, new Intent());
        click(sub, R.id.rl_usercenter_modify);
        Intent ask = nextForResult(sub);
        Activity modify = open(ask);
        type(modify, R.id.act_name, "");
        click(modify, R.id.email_sign_in_button);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.act_name, "小画家");
        type(modify, R.id.act_sign, "爱涂色");
        click(modify, R.id.email_sign_in_button);
        await(modify::isFinishing);
        shadowOf(sub).receiveResult(ask, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals("小画家", text(sub, R.id.user_tv_nick_name));
        assertEquals("爱涂色", text(sub, R.id.user_tv_signature));
    }

    /**
     * Asking a code for the current number is refused with a toast; the final sign-in through the
     * real login page shows the server, not only lib, moved the account.
     */
    @Test
    public void changePhoneMovesTheAccountToTheNewNumber() throws Exception {
        AccountModel user = signIn();
        LibUserCenterSub sub = open(LibUserCenterSub.class, new Intent());
        click(sub, R.id.rl_usercenter_phone);
        Activity page = open(nextForResult(sub));
        type(page, R.id.et_phone, user.getPhone());
        click(page, R.id.btn_get_code);
        assertEquals("请填写新的手机号", ShadowToast.getTextOfLatestToast());
        String phone = newPhone();
        enterCode(page, phone);
        click(page, R.id.btn_submit);
        await(page::isFinishing);
        assertEquals(phone, lib.getLoginAccount().getPhone());
        assertSignsIn(phone, null);
    }

    /**
     * After the confirm dialog the more page returns 2020001 with lib signed out; the settings
     * page, given that result, sets the same code on itself and finishes.
     */
    @Test
    public void logOutSignsOutAndIsPassedUp() throws Exception {
        signIn();
        LibUserCenterSub sub = open(LibUserCenterSub.class, new Intent());
        click(sub, R.id.ly_usercenter_iv_set_more);
        Intent ask = nextForResult(sub);
        Activity more = open(ask);
        click(more, R.id.btn_log_out);
        confirmDialog();
        assertFalse(lib.isLogin());
        assertEquals(2020001, shadowOf(more).getResultCode());
        shadowOf(sub).receiveResult(ask, 2020001, shadowOf(more).getResultIntent());
        assertEquals(2020001, shadowOf(sub).getResultCode());
        assertTrue(sub.isFinishing());
    }

    /**
     * The first attempt is backed out on the cancel page, leaving the more page open; the second,
     * confirmed on the warning page, signs out, the more page returns 2020004, and the server
     * refuses the old number with 账户不存在.
     */
    @Test
    public void deletedAccountCanNoLongerSignIn() throws Exception {
        AccountModel user = signIn();
        LibUserCenterMore more = open(LibUserCenterMore.class, new Intent());
        click(more, R.id.user_rl_unregister);
        confirmDialog();
        Intent cancel = nextForResult(more);
        Activity cancelled = open(cancel);
        click(cancelled, R.id.btn_cancel);
        shadowOf(more).receiveResult(cancel, shadowOf(cancelled).getResultCode(), null);
        assertFalse(more.isFinishing());
        click(more, R.id.user_rl_unregister);
        confirmDialog();
        Intent ask = nextForResult(more);
        Activity warning = open(ask);
        click(warning, R.id.btn_confirm);
        await(warning::isFinishing);
        assertFalse(lib.isLogin());
        shadowOf(more).receiveResult(ask, shadowOf(warning).getResultCode(), null);
        assertEquals(2020004, shadowOf(more).getResultCode());
        assertSignsIn(user.getPhone(), "账户不存在");
    }

    @Test
    public void aboutShowsNameAndVersion() {
        LibAbout page = open(LibAbout.class, new Intent());
        assertEquals("涂色书", text(page, R.id.tv_about_name));
        assertEquals("版本 1.0", text(page, R.id.tv_about_version));
    }

    /**
     * A counting model's limit appears on the settings line, read from a page opened only for that
     * check; unpaid, the Billing stub fails and the pay page finishes with RESULT_CANCELED.
     */
    @Test
    public void vipOpensOnlyOncePaid() throws Exception {
        signIn();
        VipResponseModel counting = new VipResponseModel();
        counting.vip = 1;
        counting.caculate = true;
        counting.products = new HashMap<>();
        counting.limit = "2027-01-01";
        lib.saveVip(counting);
        assertEquals("\r\nvip<:2027-01-01", text(open(LibUserCenterSub.class, new Intent()), R.id.tv_usercenter_vip_sub));
        LibUserCenterSub sub = open(LibUserCenterSub.class, new Intent());
        click(sub, R.id.rl_open_vip);
        Activity unpaid = open(nextForResult(sub));
        click(unpaid, R.id.btn_pay);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unpaid).getResultCode());
        assertTrue(unpaid.isFinishing());

        // The flag is static, so finally resets it for later tests; while set, pay succeeds and
        // the forwarded result turns the label to VIP会员.
        Billing.setPaidForTest(true);
        try {
            click(sub, R.id.rl_open_vip);
            Intent ask = nextForResult(sub);
            Activity paid = open(ask);
            click(paid, R.id.btn_pay);
            await(paid::isFinishing);
            shadowOf(sub).receiveResult(ask, shadowOf(paid).getResultCode(), null);
            assertEquals("VIP会员", text(sub, R.id.tv_usercenter_vip));
        } finally {
            Billing.setPaidForTest(false);
        }
    }
}
