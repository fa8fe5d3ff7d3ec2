/*
 * Builds and shows AlertDialogs with fixed button labels. Both public methods start from the
 * shared builder, which sets the title, the message and the positive button. The two-button
 * variant adds a negative button wired to the same listener, so that listener tells the buttons
 * apart by its which argument.
 */
package cn.rennolor.scyh_account.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogUtil {

    public static AlertDialog singleButtonDialog(Context context, String title, String message,
                                                 DialogInterface.OnClickListener listener) {
        return builder(context, title, message, listener).show();
    }

    /** Its buttons call the listener with BUTTON_POSITIVE ("确认") or BUTTON_NEGATIVE ("取消"). */
    public static AlertDialog doubleButtonDialog(Context context, String title, String message,
                                                 DialogInterface.OnClickListener listener) {
        // Because one listener serves both buttons, it must check which; show() returns the dialog
        // already on screen.
        return builder(context, title, message, listener).setNegativeButton("取消", listener).show();
    }

    private static AlertDialog.Builder builder(Context context, String title, String message,
                                               DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确认", listener);
    }
}
