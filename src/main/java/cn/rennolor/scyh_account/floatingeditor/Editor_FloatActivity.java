/*
 * Opens the floating editor page. openEditor stores the callback and holder in static fields, and
 * the page reads them while it is created, so openEditor must always come first.
 */
package cn.rennolor.scyh_account.floatingeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

/** A page showing the holder's layout with the text filled in; cancel or send calls the callback and closes it. */
public class Editor_FloatActivity extends Activity {
    private static Editor_Callback callback;
    private static Editor_Holder holder;

    public static void openEditor(Context context, Editor_Callback editorCallback, Editor_Holder editorHolder, String text) {
        callback = editorCallback;
        holder = editorHolder;
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // page.
        context.startActivity(new Intent(context, Editor_FloatActivity.class)
                .putExtra("text", text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(holder.layoutResId);
        EditText editText = findViewById(holder.editTextId);
        editText.setText(getIntent().getStringExtra("text"));
        // Copied to a local so this page's buttons keep the callback it was opened with, even if
        // openEditor is called again before they are pressed.
        Editor_Callback editorCallback = callback;
        editorCallback.onAttached(findViewById(android.R.id.content));
        findViewById(holder.cancelViewId).setOnClickListener(v -> {
            editorCallback.onCancel();
            finish();
        });
        findViewById(holder.submitViewId).setOnClickListener(v -> {
            editorCallback.onSubmit(editText.getText().toString().trim());
            finish();
        });
    }
}
