package com.callalix.mcc.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.callalix.mcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows the photos given in "Images" (local paths, file:// or http URLs), from "Index" on; a tap
 * shows the next one.
 */
public class GalleryViewActivity extends AppCompatActivity {
    private ArrayList<String> images;
    private int index;
    private ImageView image;
    private TextView position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_view);
        images = getIntent().getStringArrayListExtra("Images");
        index = getIntent().getIntExtra("Index", 0);
        image = (ImageView) findViewById(R.id.gallery_image);
        position = (TextView) findViewById(R.id.gallery_position);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = (index + 1) % images.size();
                show();
            }
        });
        show();
    }

    private void show() {
        String uri = images.get(index);
        if (!uri.startsWith("http") && !uri.startsWith("file://")) {
            uri = "file://" + uri;
        }
        ImageLoader.getInstance().displayImage(uri, image);
        position.setText((index + 1) + " / " + images.size());
    }
}
