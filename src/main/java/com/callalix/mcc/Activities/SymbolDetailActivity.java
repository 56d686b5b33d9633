package com.callalix.mcc.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.callalix.mcc.MCCApplication;
import com.callalix.mcc.Models.SymbolDetails;
import com.callalix.mcc.Models.SymbolImageDetail;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * The details of one mark ("ID"), as MCCApplication holds them: its text and photos. When
 * "IS_EDITABLE", the text can be changed and photos taken; Save keeps them.
 */
public class SymbolDetailActivity extends AppCompatActivity {
    private static final int CAPTURE_REQUEST_CODE = 121;
    private SymbolDetails details;
    private LinearLayout images;
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_symbol_detail);
        setTitle(getIntent().getStringExtra("Title"));
        boolean isEditable = getIntent().getBooleanExtra("IS_EDITABLE", false);
        MCCApplication application = (MCCApplication) getApplication();
        String id = getIntent().getStringExtra("ID");
        details = application.getSymbolById(id);
        if (details == null) {
            application.addSymbol(0, id);
            details = application.getSymbolById(id);
        }
        final EditText info = (EditText) findViewById(R.id.symbol_info);
        info.setText(details.getInfo());
        info.setEnabled(isEditable);
        images = (LinearLayout) findViewById(R.id.symbol_images);
        for (SymbolImageDetail image : details.getImages()) {
            showImage(image.getImgUrl());
        }
        Button addPhoto = (Button) findViewById(R.id.symbol_add_photo);
        Button save = (Button) findViewById(R.id.symbol_save);
        addPhoto.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        save.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                details.setInfo(info.getText().toString());
                finish();
            }
        });
    }

    private void takePhoto() {
        try {
            File photoFile = Util.createImageFile();
            photoPath = photoFile.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), photoFile));
            startActivityForResult(intent, CAPTURE_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAPTURE_REQUEST_CODE && resultCode == RESULT_OK && photoPath != null) {
            details.getImages().add(new SymbolImageDetail(photoPath, "file://" + photoPath));
            showImage("file://" + photoPath);
        }
    }

    private void showImage(String uri) {
        ImageView image = new ImageView(this);
        image.setLayoutParams(new LinearLayout.LayoutParams(Util.dpToPx(this, 96), Util.dpToPx(this, 96)));
        image.setImageResource(R.drawable.empty_photo);
        images.addView(image);
        ImageLoader.getInstance().displayImage(uri, image);
        final ArrayList<String> uris = new ArrayList<>();
        for (SymbolImageDetail detail : details.getImages()) {
            uris.add(detail.getImgUrl());
        }
        final int index = images.getChildCount() - 1;
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SymbolDetailActivity.this, GalleryViewActivity.class);
                intent.putExtra("Index", index);
                intent.putStringArrayListExtra("Images", uris);
                startActivity(intent);
            }
        });
    }
}
