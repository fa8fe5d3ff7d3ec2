/*
 * Keeps one process-wide list of activities that callers add and remove around their lifecycle.
 * finishActivity drops an activity from the list and finishes it, and ignores null.
 */
package cn.rennolor.scyh_account.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The library's open pages. */
public class LibAppManager {
    /**
     * Created eagerly with the class, so getAppManager never returns null.
     */
    private static final LibAppManager instance = new LibAppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static LibAppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            activity.finish();
        }
    }
}
