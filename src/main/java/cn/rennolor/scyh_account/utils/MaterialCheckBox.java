/*
 * A custom View that acts as a check box. A click flips its state through setChecked, which
 * redraws and notifies the listener only on a real change. onDraw paints a bordered square, or a
 * filled square with a tick when checked. The paint is protected so that SwitchButton can reuse it
 * with its own drawing.
 */
package cn.rennolor.scyh_account.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A check box drawn as a square: a click toggles it; a change is told to the listener. */
public class MaterialCheckBox extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnCheckedChangeListener listener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean isChecked);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Sending clicks through setChecked keeps the redraw and the notification in one place.
        setOnClickListener(v -> setChecked(!checked));
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean isChecked) {
        // Setting the same state again does nothing, so the listener never gets a repeated event.
        if (checked != isChecked) {
            checked = isChecked;
            invalidate();
            if (listener != null) {
                listener.onCheckedChanged(this, isChecked);
            }
        }
    }

    public void setOnCheckedChangedListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is one eighth of the height, e.g. 8 px for a 64 px view; the rectangle is
        // inset by that amount so the border stays inside the bounds.
        float stroke = getHeight() / 8f;
        paint.setStrokeWidth(stroke);
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(checked ? Color.rgb(0x3F, 0x51, 0xB5) : Color.GRAY);
        canvas.drawRect(stroke, stroke, getWidth() - stroke, getHeight() - stroke, paint);
        if (checked) {
            paint.setColor(Color.WHITE);
            // The tick is two lines meeting 45% across and 70% down, so it scales with the view's
            // size.
            canvas.drawLine(getWidth() * .25f, getHeight() * .5f, getWidth() * .45f, getHeight() * .7f, paint);
            canvas.drawLine(getWidth() * .45f, getHeight() * .7f, getWidth() * .75f, getHeight() * .3f, paint);
        }
    }
}
