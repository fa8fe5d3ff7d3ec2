/*
 * Every test class built on it gets the account server started and, before each test, a wait until
 * the library has its app info. Server calls and page work finish asynchronously, so checks go
 * through await, which idles the main looper between polls. open() records each page in OPENED and
 * closePages destroys them after the test. signIn builds on register and the library's save calls,
 * and enterCode relies on the SMSSDK stub writing each code to the log.
 */
package com.zentaza.coloringbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import accountserver.AccountServer;
import cn.rennolor.scyh_account.R;
import cn.rennolor.scyh_account.ScyhAccountLib;
import cn.rennolor.scyh_account.model.account.AccountModel;
import cn.rennolor.scyh_account.model.account.Pojo_AccountResponse;
import cn.rennolor.scyh_account.net.NetTrafficImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: the account server from stubs/ runs before the app starts, and each test begins once
 * the app has its info from it; and the waits and clicks that the page tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    private static final Random RANDOM = new Random();
    /**
     * Static, so it outlives a single test; closePages empties it. Pages built straight with
     * Robolectric.buildActivity are not in it and are not closed here.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        AccountServer.start(18080);
    }

    @Before
    public void awaitAppInfo() {
        // The library's app info stays null until the app has fetched it; every test waits for it,
        // up to 10 s.
        await(() -> ScyhAccountLib.getInstance().getApp() != null);
    }

    /**
     * Each pass idles the main looper first, so callbacks posted by background work run before the
     * check; it fails once 10000 ms have passed, else sleeps 20 ms so other threads go on. A
     * condition already true returns on the first pass without sleeping.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T open(Class<T> page, Intent intent) {
        // setup() takes the page through create, start and resume and makes it visible; the kept
        // controller lets closePages end it.
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Closes the pages that the test opened, as the system does, so none of them answers the next test. */
    @After
    public void closePages() {
        for (ActivityController<?> page : OPENED) {
            page.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /**
     * The intent must name its class explicitly; T is unchecked, so a wrong target type fails with
     * ClassCastException where the caller assigns it.
     */
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<T> page = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return open(page, intent);
    }

    public static void click(Activity page, int id) {
        page.findViewById(id).performClick();
        // Idling runs what the click posted to the main thread, but not network replies, which
        // callers wait for with await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, with no key events and no idling.
     */
    public static void type(Activity page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    public static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Waits for a toast with this text. */
    public static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static String newPhone() {
        // nextInt(90000000) plus 10000000 lies in 10000000..99999999, always eight digits, so each
        // number has 11 digits, 13910000000 to 13999999999; a random one keeps accounts apart on
        // the shared server.
        return "139" + (10000000 + RANDOM.nextInt(90000000));
    }

    /** Asks the SMS stand-in for a code for the phone on a code page and types it in. */
    public static void enterCode(Activity page, String phone) {
        type(page, R.id.et_phone, phone);
        click(page, R.id.btn_get_code);
        // Waiting for the success toast before reading the log leaves the stub time to have logged
        // the code.
        awaitToast("发送成功");
        type(page, R.id.et_code, smsCode(phone));
    }

    /** The code of the last text message the SMS stand-in sent to the phone. */
    public static String smsCode(String phone) {
        // Only the newest SMSSDK log line is read; it must name the phone, and the code is what
        // follows its last space, e.g. "… 13912345678 验证码: 4821" gives "4821". With no such log,
        // get(-1) throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String message = logs.get(logs.size() - 1).msg;
        if (!message.contains(phone)) {
            throw new AssertionError("no text message to " + phone);
        }
        return message.substring(message.lastIndexOf(' ') + 1);
    }

    /** Creates an account on the server. */
    public static Pojo_AccountResponse register(String phone, String password) {
        // The callback's result reaches the test through the AtomicReference; if onSuccess never
        // runs, await fails after 10 s.
        AtomicReference<Pojo_AccountResponse> account = new AtomicReference<>();
        new NetTrafficImpl(RuntimeEnvironment.getApplication()).register(new NetTrafficImpl.ITrafficCallback<Pojo_AccountResponse>() {
            @Override
            public void onSuccess(Pojo_AccountResponse data) {
                account.set(data);
            }

            @Override
            public void onFailure(String error) {
                throw new AssertionError(error);
            }
        }, phone, password, "coloringbook");
        await(() -> account.get() != null);
        return account.get();
    }

    /** Creates an account and keeps it signed in, as a login does. */
    public static AccountModel signIn() {
        // Every account gets secret1, the password assertSignsIn uses; the response and its VIP
        // state are saved, and the account is read back from the library.
        Pojo_AccountResponse response = register(newPhone(), "secret1");
        ScyhAccountLib.getInstance().saveLoginAccount(new AccountModel(response));
        ScyhAccountLib.getInstance().saveVip(response.getVip());
        return ScyhAccountLib.getInstance().getLoginAccount();
    }
}
