// Stand-in for the picture selector's screen: asks the system picker for an image, crops, saves as JPEG.
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PictureSelectActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return; // picker already started
        try {
            // Only the system content picker is started here, so the user can choose an existing
            // image but cannot take a new photo, unlike the library's own screen, which also
            // offers the camera.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) return;
        Uri uri = data == null ? null : data.getData();
        PictureBean bean = resultCode == RESULT_OK && uri != null ? process(uri) : null;
        if (bean != null) {
            setResult(RESULT_OK, new Intent().putExtra("picture_result", bean));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private PictureBean process(Uri uri) {
        Intent in = getIntent();
        boolean cut = in.getBooleanExtra("cut", false);
        try {
            Bitmap bitmap;
            try (InputStream is = getContentResolver().openInputStream(uri)) {
                bitmap = is == null ? null : BitmapFactory.decodeStream(is);
            }
            if (bitmap == null) return null;
            if (cut) {
                bitmap = crop(bitmap,
                        in.getIntExtra("ratio_width", 1),
                        in.getIntExtra("ratio_height", 1),
                        in.getIntExtra("width", 0),
                        in.getIntExtra("height", 0));
            }
            File file = new File(FileUtils.getCacheDir(this), System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os)) return null;
            }
            return new PictureBean(file.getAbsolutePath(), uri, cut);
        } catch (Exception e) {
            return null;
        }
    }

    /** Crops the centre to rw:rh, then scales to w x h (when both are positive). */
    private static Bitmap crop(Bitmap src, int rw, int rh, int w, int h) {
        int sw = src.getWidth(), sh = src.getHeight();
        int cw = sw, ch = sh;
        if (rw > 0 && rh > 0) {
            if ((long) sw * rh > (long) sh * rw) {
                cw = Math.max(1, (int) ((long) sh * rw / rh));
            } else {
                ch = Math.max(1, (int) ((long) sw * rh / rw));
            }
        }
        Bitmap out = Bitmap.createBitmap(src, (sw - cw) / 2, (sh - ch) / 2, cw, ch);
        if (w > 0 && h > 0) out = Bitmap.createScaledBitmap(out, w, h, true);
        return out;
    }
}
