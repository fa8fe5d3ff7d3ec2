/*
 * Sends one file plus string form fields to a URL as a multipart POST on a new thread. Progress
 * and the result are reported through one shared listener on the main thread. The singleton holds
 * that listener, so all uploads share it, and a later setOnUploadProcessListener replaces it for
 * all of them. The listener is read only when the posted callbacks run on the main looper, so it
 * may be set just after uploadFile returns, as long as the main thread has not yet run them.
 */
package cn.rennolor.scyh_account.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads a file as multipart/form-data on a background thread; the listener set after uploadFile()
 * gets onUploadDone on the main thread: UPLOAD_SUCCESS with the server's reply, or another code and the error.
 */
public class UploadUtil {
    /**
     * Result codes passed to onUploadDone.
     */
    public static final int UPLOAD_SUCCESS = 1, UPLOAD_FILE_NOT_EXISTS = 2, UPLOAD_SERVER_ERROR = 3;
    private static final UploadUtil instance = new UploadUtil();
    /**
     * Every callback is posted here, so listener methods always run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private OnUploadProcessListener listener;

    public interface OnUploadProcessListener {
        void initUpload(int fileSize);

        void onUploadProcess(int uploadSize);

        void onUploadDone(int responseCode, String message);
    }

    public static UploadUtil getInstance() {
        return instance;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        this.listener = listener;
    }

    public void uploadFile(File file, String fileKey, String url, Map<String, String> params) {
        if (file == null || !file.exists()) {
            // A missing file is still reported through a posted callback, never synchronously.
            done(UPLOAD_FILE_NOT_EXISTS, "文件不存在");
            return;
        }
        new Thread(() -> {
            // A random UUID boundary separates the parts, and the multipart format requires CRLF
            // line ends.
            String boundary = UUID.randomUUID().toString(), end = "\r\n";
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                try (DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                     InputStream in = new FileInputStream(file)) {
                    // Each field becomes its own part ahead of the file part; a null params map
                    // throws here and ends as UPLOAD_SERVER_ERROR.
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        out.write(("--" + boundary + end + "Content-Disposition: form-data; name=\"" + param.getKey()
                                + "\"" + end + end + param.getValue() + end).getBytes("UTF-8"));
                    }
                    out.write(("--" + boundary + end + "Content-Disposition: form-data; name=\"" + fileKey
                            + "\"; filename=\"" + file.getName() + "\"" + end
                            + "Content-Type: application/octet-stream" + end + end).getBytes("UTF-8"));
                    // The size is cast to int, so a file above Integer.MAX_VALUE bytes would wrap
                    // to a wrong number.
                    MAIN.post(() -> listener.initUpload((int) file.length()));
                    LibUtils.copy(in, out);
                    // The closing boundary ends with "--", which marks the last part.
                    out.write((end + "--" + boundary + "--" + end).getBytes("UTF-8"));
                }
                // Progress is reported once, with the full size, after the whole body is written;
                // there are no updates in between.
                MAIN.post(() -> listener.onUploadProcess((int) file.length()));
                int status = connection.getResponseCode();
                // For status 400 and above the body comes from the error stream, because
                // getInputStream throws on those codes.
                InputStream reply = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                // Only exactly 200 counts as success; e.g. a 201 or 204 is reported as
                // UPLOAD_SERVER_ERROR together with the reply text.
                done(status == 200 ? UPLOAD_SUCCESS : UPLOAD_SERVER_ERROR, LibUtils.read(reply));
            } catch (Exception e) {
                // Connection, write and read failures all end here, with the exception message
                // appended.
                done(UPLOAD_SERVER_ERROR, "上传失败: " + e.getMessage());
            }
        }).start();
    }

    private void done(int code, String message) {
        MAIN.post(() -> listener.onUploadDone(code, message));
    }
}
