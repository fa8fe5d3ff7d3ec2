// Stand-in for the picture selector library: starts PictureSelectActivity to pick (and crop) an image.
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;

public class PictureSelector {
    private final Activity activity;
    private final int requestCode;

    private PictureSelector(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public static PictureSelector create(Activity activity, int requestCode) {
        return new PictureSelector(activity, requestCode);
    }

    public void selectPicture(boolean cut, int width, int height, int ratioWidth, int ratioHeight) {
        Intent intent = new Intent(activity, PictureSelectActivity.class)
                .putExtra("cut", cut)
                .putExtra("width", width)
                .putExtra("height", height)
                .putExtra("ratio_width", ratioWidth)
                .putExtra("ratio_height", ratioHeight);
        activity.startActivityForResult(intent, requestCode);
    }
}
