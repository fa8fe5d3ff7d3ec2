/*
 * Robolectric tests for the account library's core: the mobile-number rule, when a kept account
 * still counts as signed in after a restart, how login results map to callbacks, and how server
 * and connection errors reach onFailure. A restart is simulated by calling init again with the
 * saved server, so a test that changes the server restores it afterwards.
 */
package cn.rennolor.scyh_account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import cn.rennolor.scyh_account.model.account.Pojo_AccountResponse;
import cn.rennolor.scyh_account.net.NetTrafficImpl;
import cn.rennolor.scyh_account.utils.LibSpCache;
import cn.rennolor.scyh_account.utils.LibUtils;
import cn.rennolor.scyh_account.utils.TimeUtils;

import com.zentaza.coloringbook.TestSupport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

public class LibCoreTest extends TestSupport {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ScyhAccountLib lib = ScyhAccountLib.getInstance();

    /** Starts the library again, as the next start of the app does. */
    private void restart(String server) {
        // Uses the same app id that the login requests below send.
        lib.init(app, "coloringbook", server);
    }

    private String loginError(String account, String password) {
        AtomicReference<String> error = new AtomicReference<>();
        // The callback sets the reference once, to an empty string on success or to the message on
        // failure, so a non-null value means an answer arrived.
        new NetTrafficImpl(app).login(new NetTrafficImpl.ITrafficCallback<Pojo_AccountResponse>() {
            public void onSuccess(Pojo_AccountResponse data) {
                error.set("");
            }

            public void onFailure(String message) {
                error.set(message);
            }
        }, account, password, "coloringbook");
        // Waits for the asynchronous callback before reading the result.
        await(() -> error.get() != null);
        return error.get();
    }

    @Test
    public void isMobileTakesElevenDigitMainlandNumbers() {
        assertTrue(LibUtils.isMobile("13800138000"));
        assertFalse(LibUtils.isMobile("12800138000"));
        // Ten digits fail because the pattern needs exactly eleven.
        assertFalse(LibUtils.isMobile("1380013800"));
        assertFalse(LibUtils.isMobile(null));
    }

    @Test
    public void keptAccountStaysSignedInOnlyWithAutoLoginAndAToken() {
        String server = ScyhAccountLib.getServer();
        LibSpCache cache = LibSpCache.getInstance(app);
        cache.setUserName("13800138000");
        signIn();
        cache.setAutoLogin(true);
        // Today's date as the token must keep the account signed in across the restart.
        cache.setToken(TimeUtils.getStringDateByFormat(new Date()));
        restart(server);
        assertTrue(lib.isLogin());
        // Yesterday's date must count as expired, so the restart finds no login.
        cache.setToken(TimeUtils.getStringDateByFormat(TimeUtils.dayAddDay(new Date(), -1)));
        restart(server);
        assertFalse(lib.isLogin());

        signIn();
        // With auto login off, even today's token must not keep the account signed in, while the
        // user name stays in the cache.
        cache.setAutoLogin(false);
        cache.setToken(TimeUtils.getStringDateByFormat(new Date()));
        restart(server);
        assertFalse(lib.isLogin());
        assertEquals("13800138000", cache.getUserName());
    }

    @Test
    public void onLoginCallbackSucceedsOnlyFor2020003() {
        StringBuilder calls = new StringBuilder();
        ScyhAccountLib.ILoginCallback callback = new ScyhAccountLib.ILoginCallback() {
            public void success() {
                calls.append("ok ");
            }

            public void failed() {
                calls.append("failed ");
            }
        };
        // The first call passes result code 2020003 and must reach success; the second, with code
        // 0 and no data, must reach failed, giving "ok failed ".
        lib.onLoginCallback(callback, ScyhAccountLib.REQUEST_LOGIN, 2020003, new Intent());
        lib.onLoginCallback(callback, ScyhAccountLib.REQUEST_LOGIN, 0, null);
        assertEquals("ok failed ", calls.toString());
    }

    @Test
    public void serverAndConnectionErrorsReachOnFailure() {
        // A reachable server answering for an unknown account passes its own message through
        // unchanged.
        assertEquals("账户不存在", loginError("13000000000", "secret1"));
        String server = ScyhAccountLib.getServer();
        // Points the library at a local address the test expects to refuse connections, so the
        // message carries the network-error prefix.
        restart("http://127.0.0.1:9");
        assertTrue(loginError("13000000000", "secret1").startsWith("网络错误"));
        // Restores the server so later tests reach the real one.
        restart(server);
    }
}
