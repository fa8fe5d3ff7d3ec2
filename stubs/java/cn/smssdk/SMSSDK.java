// Stand-in for the SMS verification SDK: no SMS is sent; the code is written to the log instead.
package cn.smssdk;

import android.util.Log;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    // CopyOnWriteArrayList: iteration runs over a snapshot, so handlers may unregister inside.
    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<>();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null) HANDLERS.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        HANDLERS.remove(handler);
    }

    public static void setAskPermisionOnReadContact(boolean ask) {}

    public static void getVerificationCode(String templateCode, String country, String phone) {
        if (phone == null || phone.isEmpty() || templateCode == null || templateCode.isEmpty()) {
            dispatch(EventHandler.EVENT_GET_VERIFICATION_CODE, EventHandler.RESULT_ERROR, new Throwable("参数错误"));
            return;
        }
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        CODES.put(phone, code);
        // Unlike the Mob SMS SDK, whose service texts the code to the phone, this stub sends
        // nothing and only logs it; TestSupport.smsCode takes the code from after this line's last
        // space.
        Log.i("SMSSDK", "【" + templateCode + "】" + phone + " 验证码: " + code);
        dispatch(EventHandler.EVENT_GET_VERIFICATION_CODE, EventHandler.RESULT_COMPLETE, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        if (phone != null && code != null && CODES.remove(phone, code)) {
            dispatch(EventHandler.EVENT_SUBMIT_VERIFICATION_CODE, EventHandler.RESULT_COMPLETE, phone);
        } else {
            dispatch(EventHandler.EVENT_SUBMIT_VERIFICATION_CODE, EventHandler.RESULT_ERROR, new Throwable("验证码错误"));
        }
    }

    private static void dispatch(int event, int result, Object data) {
        for (EventHandler h : HANDLERS) h.afterEvent(event, result, data);
    }
}
