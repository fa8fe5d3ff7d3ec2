/*
 * The app's launcher screen. On first creation it starts the agreement page for a result and
 * finishes when no acceptance comes back. On every resume it rescans the paintings folder, so new
 * or deleted files show without a restart. The adapter and the click handler both index the same
 * paintings list, which changes only in onResume, and a tap opens that painting in the paint
 * screen.
 */
package com.zentaza.coloringbook.controller.main;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennolor.scyh_account.ui.LibAccept;
import cn.rennolor.scyh_account.ui.LibUserCenterMain;

import com.zentaza.coloringbook.R;
import com.zentaza.coloringbook.controller.paint.AdvancePaintActivity;
import com.zentaza.coloringbook.model.OnRecycleViewItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen: asks for the agreement (refused: the app closes), lists the saved paintings
 * (files/paintings) and opens one to share, and opens the user centre.
 */
public class MainActivity extends AppCompatActivity implements OnRecycleViewItemClickListener {
    /**
     * Request code that ties the agreement page's result back to onActivityResult.
     */
    private static final int REQUEST_ACCEPT = 1;
    private final List<File> paintings = new ArrayList<>();
    private final PaintingAdapter adapter = new PaintingAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_user_center).setOnClickListener(
                v -> startActivity(new Intent(this, LibUserCenterMain.class)));
        RecyclerView list = findViewById(R.id.rv_paintings);
        list.setLayoutManager(new GridLayoutManager(this, 2));
        list.setAdapter(adapter);
        // Only on a fresh start; after recreation, e.g. on rotation, the agreement page is not
        // shown again.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, LibAccept.class), REQUEST_ACCEPT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first keeps a rescan from adding duplicate entries.
        paintings.clear();
        // Only names ending in .png or .jpg are kept; listFiles returns null while the folder does
        // not exist, which leaves the list empty.
        File[] files = new File(getFilesDir(), "paintings").listFiles(
                (dir, name) -> name.endsWith(".png") || name.endsWith(".jpg"));
        if (files != null) {
            // Files sort by path, so the order is alphabetical by file name within the folder.
            Arrays.sort(files);
            paintings.addAll(Arrays.asList(files));
        }
        adapter.notifyDataSetChanged();
        // The empty-state text shows only when no painting was found.
        findViewById(R.id.tv_empty).setVisibility(paintings.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any agreement result without a true acceptance extra closes the app, including a back
        // press that returns no data.
        if (requestCode == REQUEST_ACCEPT
                && (data == null || !data.getBooleanExtra(LibAccept.FLAG_ACCEPT_AGREEMENT, false))) {
            finish();
        }
    }

    @Override
    public void recycleViewItemClickListener(View view, int position) {
        // The painting's absolute path goes to the paint screen under the "imagepath" key.
        startActivity(new Intent(this, AdvancePaintActivity.class)
                .putExtra("imagepath", paintings.get(position).getAbsolutePath()));
    }

    private class PaintingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (160 * parent.getResources().getDisplayMetrics().density)));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((ImageView) holder.itemView).setImageBitmap(BitmapFactory.decodeFile(paintings.get(position).getPath()));
            // The click reads getAdapterPosition at tap time rather than the bound position, so
            // the index matches the current list.
            holder.itemView.setOnClickListener(v -> recycleViewItemClickListener(v, holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return paintings.size();
        }
    }
}
