/*
 * A focusable, full-width popup that shows the given text with a share button and a cancel button.
 * Share sends the text as a plain-text ACTION_SEND through the system chooser and then dismisses
 * the popup; cancel only dismisses.
 */
package cn.rennolor.scyh_account.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.rennolor.scyh_account.R;

/** Offers to share a text through the system chooser. */
public class SharePopupWindow extends PopupWindow {

    public SharePopupWindow(Context context, String text) {
        // Passing true makes the popup focusable, so it receives touches and the back key.
        super(LayoutInflater.from(context).inflate(R.layout.lib_view_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        // Gives the popup an opaque white backing.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        ((TextView) view.findViewById(R.id.tv_share_text)).setText(text);
        view.findViewById(R.id.btn_share).setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(Intent.createChooser(send, "分享"));
            dismiss();
        });
        view.findViewById(R.id.btn_share_cancel).setOnClickListener(v -> dismiss());
    }
}
