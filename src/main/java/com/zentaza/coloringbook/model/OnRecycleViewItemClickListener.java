/*
 * A callback reporting which RecyclerView item view and position were clicked.
 */
package com.zentaza.coloringbook.model;

import android.view.View;

public interface OnRecycleViewItemClickListener {
    void recycleViewItemClickListener(View view, int position);
}
