/*
 * Displays a saved painting whose file path arrives in the "imagepath" intent extra, and lets the
 * user share it as a file Uri through a system chooser.
 */
package com.zentaza.coloringbook.controller.paint;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zentaza.coloringbook.R;

import java.io.File;

public class AdvancePaintActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imageView;
    private File path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharepainting);
        findControls();
        // The launching intent must carry the "imagepath" extra, because File(null) throws a
        // NullPointerException.
        path = new File(getIntent().getStringExtra("imagepath"));
        // If the file is absent, the image view keeps its layout default, but sharing still uses
        // this path.
        if (path.exists()){
            imageView.setImageURI(Uri.fromFile(path));
        }
    }

    public  void findControls(){
        findViewById(R.id.iv_more).setOnClickListener(this);

        imageView = findViewById(R.id.share_img);
    }


    @Override
    public void onClick(View v) {
        // Default VM policy so a file:// Uri can be shared
        // This policy applies to the whole process, not just this share.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // The send intent is built on every click, before the id check. Only iv_more is registered
        // with this listener, so the chooser branch is the one that is reached.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path));
        switch (v.getId()){
            case R.id.iv_more:
                startActivity(Intent.createChooser( shareIntent, "分享绘画"));
                break;
        }

    }


}
