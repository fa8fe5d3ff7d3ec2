/*
 * Copies the stream at url into the file at path, on whatever thread runs it, and tells the
 * handler only on success.
 */
package cn.rennolor.scyh_account.net;

import android.os.Handler;

import cn.rennolor.scyh_account.utils.LibUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Downloads an avatar to a file, then sends message 123 to the handler. */
public class AvatorGetter implements Runnable {
    public static final int MSG_AVATOR_SAVED = 123;
    private final Handler handler;
    private final String path;
    private final String url;

    public AvatorGetter(Handler handler, String path, String url) {
        this.handler = handler;
        this.path = path;
        this.url = url;
    }

    @Override
    public void run() {
        File file = new File(path);
        // Creates any missing parent folders so the output stream can open the file.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            LibUtils.copy(in, out);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Sent only after both streams are closed, so the file is complete when the handler hears
        // of it; a failure sends nothing.
        handler.sendEmptyMessage(MSG_AVATOR_SAVED);
    }
}
