// Stand-in for the SMS SDK's event callback: subclasses override afterEvent.
package cn.smssdk;

public abstract class EventHandler {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    public void afterEvent(int event, int result, Object data) {}
}
