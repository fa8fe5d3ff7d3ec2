/*
 * Reuses MaterialCheckBox's click toggling and change notification but draws a rounded track with
 * a round knob. Its own listener interface is adapted onto the parent's by a lambda that passes
 * this switch instead of a plain View.
 */
package cn.rennolor.scyh_account.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/** A switch: green with the knob on the right when on, grey with it on the left when off. */
public class SwitchButton extends MaterialCheckBox {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Replaces any listener set earlier through the parent's setter.
        setOnCheckedChangedListener((view, isChecked) -> listener.onCheckedChanged(this, isChecked));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isChecked() ? Color.rgb(0x4C, 0xAF, 0x50) : Color.LTGRAY);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob's centre sits one radius in from the left or right edge, and its radius is 80%
        // of half the height, e.g. 9.6 px for a 24 px high view.
        canvas.drawCircle(isChecked() ? getWidth() - radius : radius, radius, radius * .8f, paint);
    }
}
