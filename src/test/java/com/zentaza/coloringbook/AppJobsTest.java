/*
 * Robolectric tests of the coloring app's own screens: the splash hand-off, the agreement gate on
 * the main screen, opening a saved painting, the user-centre entry and sharing. They build on
 * TestSupport, so the account server runs and each test first waits for the app info.
 */
package com.zentaza.coloringbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import cn.rennolor.scyh_account.ui.LibAccept;
import cn.rennolor.scyh_account.ui.LibUserCenterMain;

import com.zentaza.coloringbook.controller.main.MainActivity;
import com.zentaza.coloringbook.controller.paint.AdvancePaintActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

public class AppJobsTest extends TestSupport {

    @Test
    public void splashOpensMainWhenNoAd() {
        // The AdUtil stub calls onAdFailedAll at once, so the splash goes straight on to
        // MainActivity and finishes.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainClosesWhenTheAgreementIsRefused() throws Exception {
        // On launch main asks for the agreement through LibAccept for a result; the refusal,
        // forwarded by hand, makes main finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LibAccept.class.getName(), ask.getComponent().getClassName());
        Activity accept = open(ask);
        click(accept, R.id.lib_btn_unagree);
        shadowOf(main).receiveResult(ask, shadowOf(accept).getResultCode(), shadowOf(accept).getResultIntent());
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainOpensASavedPaintingAndTheUserCentre() throws Exception {
        // A real 8×8 PNG is written before main starts, so its painting list has one entry to
        // show.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "paintings");
        dir.mkdirs();
        File painting = new File(dir, "cat.png");
        try (FileOutputStream out = new FileOutputStream(painting)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        // The agreement request main starts on launch is taken and ignored here.
        shadow.getNextStartedActivityForResult();
        RecyclerView list = main.findViewById(R.id.rv_paintings);
        // RecyclerView creates its rows only during layout, so without this measure and layout
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        Intent open = shadow.getNextStartedActivity();
        assertEquals(AdvancePaintActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(painting.getAbsolutePath(), open.getStringExtra("imagepath"));

        click(main, R.id.btn_user_center);
        assertEquals(LibUserCenterMain.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paintingIsSharedThroughTheChooser() {
        // The path need not exist; sharing goes through a chooser titled 分享绘画 that wraps an
        // ACTION_SEND intent.
        Intent intent = new Intent().putExtra("imagepath", "/data/cat.png");
        AdvancePaintActivity page = open(AdvancePaintActivity.class, intent);
        click(page, R.id.iv_more);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享绘画", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }
}
