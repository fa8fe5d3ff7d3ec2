/*
 * Follows the launch chain by hand: each screen is built through setup() with the intent that
 * started it, the main looper is idled so posted starts happen, and the next plain-started intent
 * becomes the next screen. The loop ends at MainActivity or when a screen starts nothing. It does
 * not extend TestSupport, so it starts no server itself and waits for no app info.
 */
package com.zentaza.coloringbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zentaza.coloringbook.controller.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part in starting the app (the README's start command, with the account server running):
 * launches the app as the launcher would and prints each screen that opens, down to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("screen: " + screen.getSimpleName());
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = screen == MainActivity.class ? null : shadowOf(activity).getNextStartedActivity();
        }
    }
}
