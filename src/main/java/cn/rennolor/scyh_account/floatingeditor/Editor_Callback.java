/*
 * Callbacks of the floating editor page: cancel, the trimmed text sent, and its root view once
 * shown.
 */
package cn.rennolor.scyh_account.floatingeditor;

import android.view.ViewGroup;

public interface Editor_Callback {
    void onCancel();

    void onSubmit(String text);

    void onAttached(ViewGroup rootView);
}
