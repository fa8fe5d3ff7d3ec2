/*
 * Robolectric tests that drive the library's pages through their views: the agreement page, login
 * field checks, password login with auto login and avatar download, registration, code login,
 * password reset, and the verification-code page's rules. Pages opened from LibLogin are started
 * for a result and then opened from the recorded intent, and their result is fed back into
 * LibLogin by hand, the same path a real return takes. Steps that reach the server wait for a
 * toast, a finish or a broadcast rather than a fixed delay.
 */
package cn.rennolor.scyh_account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import cn.rennolor.scyh_account.R;
import cn.rennolor.scyh_account.ScyhAccountLib;
import cn.rennolor.scyh_account.model.account.Pojo_AccountResponse;
import cn.rennolor.scyh_account.utils.LibSpCache;
import cn.rennolor.scyh_account.utils.TimeUtils;
import cn.rennolor.scyh_account.utils.UploadUtil;
import cn.smssdk.SMSSDK;

import com.zentaza.coloringbook.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SignInTest extends TestSupport {

    /** Opens the page that LibLogin starts from the view, for a result. */
    private static Activity openFromLogin(LibLogin login, int view) throws Exception {
        click(login, view);
        // peek leaves the recorded start in place, so passResultToLogin can later take it with
        // getNextStartedActivityForResult.
        return open(shadowOf(login).peekNextStartedActivityForResult().intent);
    }

    private static void passResultToLogin(LibLogin login, Activity page) {
        // Replays the page's result code and intent into LibLogin as if the page had returned,
        // matched by the original start intent.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void agreementIsAcceptedKeptAndReturned() {
        LibAccept page = open(LibAccept.class, new Intent());
        // The agree button stays disabled until the check box is ticked.
        assertFalse(page.findViewById(R.id.lib_btn_agree).isEnabled());
        click(page, R.id.scb_accept);
        // Ticking switches the flag text to the accepted wording.
        assertEquals("我已阅读并同意", text(page, R.id.lib_tv_accept_flag));
        assertTrue(page.findViewById(R.id.lib_btn_agree).isEnabled());
        click(page, R.id.lib_btn_agree);
        // Accepting returns FLAG_ACCEPT_AGREEMENT set to true to the caller.
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra(LibAccept.FLAG_ACCEPT_AGREEMENT, false));

        LibAccept again = open(LibAccept.class, new Intent());
        // The acceptance is kept, so a second opening finishes at once and still returns true
        // without asking again.
        assertTrue(again.isFinishing());
        assertTrue(shadowOf(again).getResultIntent().getBooleanExtra(LibAccept.FLAG_ACCEPT_AGREEMENT, false));
    }

    @Test
    public void agreementLinksShowTheAppsPages() throws Exception {
        LibAccept accept = open(LibAccept.class, new Intent());
        // The clause link opens a web page titled with the clause's name.
        click(accept, R.id.lib_tv_agree_clause);
        Activity page = open(shadowOf(accept).getNextStartedActivity());
        assertEquals("软件使用协议", page.getTitle().toString());
        WebView web = page.findViewById(R.id.wv_agreement);
        // The URL is built from the configured server, so changing the server changes the link.
        assertEquals(ScyhAccountLib.getServer() + "/pages/clause.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void loginChecksItsFieldsFirst() {
        LibLogin page = open(LibLogin.class, new Intent());
        EditText account = page.findViewById(R.id.email);
        EditText password = page.findViewById(R.id.password);
        // With both fields empty, each field gets its own error.
        click(page, R.id.email_sign_in_button);
        assertEquals("密码不能为空", password.getError().toString());
        assertEquals("账户不能为空", account.getError().toString());
        // A 10-digit account and a 5-character password produce the format and length errors.
        type(page, R.id.email, "1380013800");
        type(page, R.id.password, "12345");
        click(page, R.id.email_sign_in_button);
        assertEquals("密码不能少于6位", password.getError().toString());
        assertEquals("格式不对", account.getError().toString());
    }

    @Test
    public void passwordLoginKeepsTheAccountAndFetchesTheAvatar() throws Exception {
        String phone = newPhone();
        // Creates a fresh account on the server; created.id_ names its avatar both on upload and
        // in the local cache.
        Pojo_AccountResponse created = register(phone, "secret1");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        AtomicInteger uploaded = new AtomicInteger();
        // Uploads a 3-byte avatar before login so there is something to fetch; the listener is set
        // after the call, which works because the callbacks are posted to the main looper.
        UploadUtil.getInstance().uploadFile(picture, "avator",
                ScyhAccountLib.getServer() + "/app-server/api/common/upload_avator/" + created.id_, new HashMap<>());
        UploadUtil.getInstance().setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
            public void initUpload(int fileSize) {
            }

            public void onUploadProcess(int uploadSize) {
            }

            public void onUploadDone(int responseCode, String message) {
                uploaded.set(responseCode);
            }
        });
        // Login starts only once the upload is reported as a success.
        await(() -> uploaded.get() == UploadUtil.UPLOAD_SUCCESS);

        LibLogin page = open(LibLogin.class, new Intent());
        type(page, R.id.email, phone);
        // A wrong password leaves the page open and shows the wrong-password toast.
        type(page, R.id.password, "wrong12");
        click(page, R.id.email_sign_in_button);
        awaitToast("密码错误");
        type(page, R.id.password, "secret1");
        // Ticks auto login before the successful attempt.
        click(page, R.id.xcb_auto_login);
        click(page, R.id.email_sign_in_button);
        await(page::isFinishing);
        // A successful login finishes with result code 2020003 and a true "login_success" extra.
        assertEquals(2020003, shadowOf(page).getResultCode());
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("login_success", false));
        assertEquals(phone, ScyhAccountLib.getInstance().getLoginAccount().getAccount());
        LibSpCache cache = LibSpCache.getInstance(page);
        // The cache keeps the user name, the password, the auto-login flag and today's date as the
        // token.
        assertEquals(phone, cache.getUserName());
        assertEquals("secret1", cache.getUserPass());
        assertTrue(cache.isAutoLogin());
        assertEquals(TimeUtils.getStringDateByFormat(new Date()), cache.getToken());
        // The avatar download runs asynchronously, and its end is signalled by the
        // "action_head_picture_update" broadcast.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "action_head_picture_update".equals(i.getAction())));
        // The downloaded file holds the 3 bytes uploaded above and sits under files/avator/<id>,
        // with that id recorded for the phone.
        assertEquals(3, new File(page.getFilesDir(), "avator/" + created.id_).length());
        assertEquals(created.id_, cache.getAvator(phone));

        LibLogin again = open(LibLogin.class, new Intent());
        // No fields are typed, so the page signs in with what it restores from the cache; it must
        // show auto login ticked, so one click clears it and false is stored.
        click(again, R.id.xcb_auto_login);
        click(again, R.id.email_sign_in_button);
        await(again::isFinishing);
        assertFalse(cache.isAutoLogin());
    }

    @Test
    public void registerCreatesTheAccountAndLoginShowsIt() throws Exception {
        LibLogin login = open(LibLogin.class, new Intent());
        // Opens the registration page from the login page's link.
        Activity page = openFromLogin(login, R.id.tv_user_regist);
        String phone = newPhone();
        type(page, R.id.et_phone, phone);
        click(page, R.id.btn_get_code);
        // Asking for a code before ticking the agreement only shows a toast.
        assertEquals("请先阅读并同意软件使用协议", ShadowToast.getTextOfLatestToast());
        click(page, R.id.scb_agree);
        enterCode(page, phone);
        type(page, R.id.et_password, "secret1");
        click(page, R.id.btn_submit);
        await(page::isFinishing);
        // Registration finishes with result code 22; fed back to login, it fills in the new phone.
        assertEquals(22, shadowOf(page).getResultCode());
        passResultToLogin(login, page);
        assertEquals(phone, text(login, R.id.email));

        // Registering the same phone a second time must be refused with the already-registered
        // toast.
        Activity twice = open(LibRegister.class, new Intent());
        click(twice, R.id.scb_agree);
        enterCode(twice, phone);
        type(twice, R.id.et_password, "secret1");
        click(twice, R.id.btn_submit);
        awaitToast("该手机号已注册");
    }

    @Test
    public void codeLoginSignsInAndLoginPassesItOn() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        LibLogin login = open(LibLogin.class, new Intent());
        Activity page = openFromLogin(login, R.id.tv_login_verifycode);
        enterCode(page, phone);
        // Code login needs no password.
        click(page, R.id.btn_submit);
        await(page::isFinishing);
        // The signed-in account is already set by the time the code page finishes.
        assertEquals(phone, ScyhAccountLib.getInstance().getLoginAccount().getPhone());
        passResultToLogin(login, page);
        // Given the code page's result, LibLogin finishes itself with its own success code,
        // passing the login on to its caller.
        assertEquals(2020003, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void resetPasswordChangesWhichPasswordSignsIn() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        LibLogin login = open(LibLogin.class, new Intent());
        Activity page = openFromLogin(login, R.id.tv_forget_pwd);
        enterCode(page, phone);
        type(page, R.id.et_password, "newpass1");
        click(page, R.id.btn_submit);
        await(page::isFinishing);
        // Password reset returns result code 19, and login then shows the phone.
        assertEquals(19, shadowOf(page).getResultCode());
        passResultToLogin(login, page);
        assertEquals(phone, text(login, R.id.email));

        // The old password must now fail and the new one must sign in.
        type(login, R.id.password, "secret1");
        click(login, R.id.email_sign_in_button);
        awaitToast("密码错误");
        type(login, R.id.password, "newpass1");
        click(login, R.id.email_sign_in_button);
        await(login::isFinishing);
    }

    /** How many pages answer a text message sent now. */
    private static int toastsForACode() {
        // Counts the toasts that appear after one code request once the main looper is drained;
        // comparing the count before and after a page registers or unregisters shows whether it
        // listens.
        int before = ShadowToast.shownToastCount();
        SMSSDK.getVerificationCode("10086001", "86", newPhone());
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.shownToastCount() - before;
    }

    @Test
    public void codePageRules() {
        // setup() takes the page through create, start and resume before it is used.
        ActivityController<LibVerifyCodeLogin> controller = Robolectric.buildActivity(LibVerifyCodeLogin.class).setup();
        Activity page = controller.get();
        // Submitting with both fields empty is rejected before any other check.
        click(page, R.id.btn_submit);
        assertEquals("验证码或手机号码不能为空", ShadowToast.getTextOfLatestToast());
        // An 11-digit number starting with 12 fails the format check.
        type(page, R.id.et_phone, "12345678901");
        click(page, R.id.btn_get_code);
        assertEquals("手机号码格式不正确,请检查后重新输入", ShadowToast.getTextOfLatestToast());
        String phone = newPhone();
        type(page, R.id.et_phone, phone);
        // Submitting before any code was requested is rejected, even with a code typed in.
        type(page, R.id.et_code, "0000");
        click(page, R.id.btn_submit);
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        click(page, R.id.btn_get_code);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // After a send, the button shows a seconds countdown, and a second request during it only
        // says how long to wait.
        assertTrue(text(page, R.id.btn_get_code).matches("\\d+秒"));
        click(page, R.id.btn_get_code);
        assertTrue(ShadowToast.getTextOfLatestToast().matches("请在\\d+秒后重试"));
        click(page, R.id.btn_submit);
        // The typed 0000 is rejected as a wrong code.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // After 61 seconds of simulated time the countdown has ended and the button offers a
        // resend; the typed code is still wrong.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text(page, R.id.btn_get_code));
        click(page, R.id.btn_submit);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        int whileOpen = toastsForACode();
        // Calling startVerify again while the page is open must not add a second listener, so the
        // toast count stays the same.
        controller.get().startVerify();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(whileOpen, toastsForACode());
        // Destroying the page removes its listener, so one fewer toast appears.
        controller.pause().stop().destroy();
        assertEquals(whileOpen - 1, toastsForACode());
    }
}
