/*
 * Small static helpers: a toast that tolerates a null context, a mainland mobile-number check,
 * bitmap loading, cache paths and stream copying. copyFile and read both hand their streams to
 * copy, which moves data in 8 KB chunks until the input ends.
 */
package cn.rennolor.scyh_account.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LibUtils {

    public static void toast(Context context, String text) {
        // A null context makes this a no-op instead of a crash.
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobile(String number) {
        // matches needs the whole string to fit, e.g. "13800138000" passes, while "12800138000"
        // (second digit 2) and any 10-digit number fail.
        return number != null && number.matches("1[3-9]\\d{9}");
    }

    public static Bitmap getLocalBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static String getCacheDir(String dir, Context context) {
        return new File(context.getCacheDir(), dir).getAbsolutePath();
    }

    public static boolean copyFile(String from, String to) {
        File target = new File(to);
        // Creates any missing parent directories of the target before it is opened.
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Read and write failures come back as false rather than being thrown, and a partly
            // written target may remain.
            return false;
        }
    }

    /** Reads a stream to its end as UTF-8 text, and closes it. */
    public static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(input, out);
            return out.toString("UTF-8");
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop; each pass writes only the
        // n bytes it actually read.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
