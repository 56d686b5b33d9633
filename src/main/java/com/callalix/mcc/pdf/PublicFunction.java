/*
 * Static helpers for the PDF screens: they keep the PDF path and the agreement details as JSON
 * under the "mCC_pref" shared preferences, copy a file into the cache directory, read a content
 * URI's display name, and turn drawables, text and bitmaps into PNG bytes, PNG files or Base64.
 * The details written by saveAgreementPdfDetailsResponse are what getAgreementPdfDetailsResponse
 * reads back, so both rely on the same key and class.
 */
package com.callalix.mcc.pdf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.google.gson.GsonBuilder;
import com.callalix.mcc.Network.Entities.Response.AgreementPdfDetailsResponse;
import com.callalix.mcc.Utils.Constant;
import com.callalix.mcc.Utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class PublicFunction {

    /**
     * apply() writes to disk in the background; the new value can be read from the preferences
     * right away.
     */
    public static void savePdfPath(Context context, String filePath) {
        SharedPreferences pref = context.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Constant.DOWNLOADED_PDF_PATH, filePath);
        editor.apply();
    }

    /**
     * Returns an empty string when no path has been saved.
     */
    public static String getPdfPath(Context context) {
    	SharedPreferences pref = context.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
       return pref.getString(Constant.DOWNLOADED_PDF_PATH, "");
    }

    /**
     * Each call creates a new uniquely named "input…pdf" file in the cache directory and copies
     * the whole source into it; try-with-resources closes both streams; the caller owns the copy.
     */
    public static File copy(Context context, File src) throws IOException {
        File dst = File.createTempFile("input", ".pdf", context.getCacheDir());
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        return dst;
    }

    public static String getFileName(Context context, Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    public static byte[] getByteFromDrawable(Context context, int drawableEntry) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), drawableEntry);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }


    /**
     * Drawing onto a new ARGB_8888 bitmap gives the output an alpha channel whatever the source's
     * config.
     */
    private static void saveBitmapToPNG(Bitmap bitmap, File dst) throws IOException {
        Bitmap pngBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas pngCanvas = new Canvas(pngBitmap);
        pngCanvas.drawColor(Color.TRANSPARENT); // making the canvas transparent
        pngCanvas.drawBitmap(bitmap, 0, 0, null);
        OutputStream os = new FileOutputStream(dst);
        pngBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
    }

    /**
     * Returns null when the temp file cannot be created or written.
     */
    public static File saveBtnBitmapToPNG(Context context, int drawableEntry) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(context.getResources(), drawableEntry);
            File tempFile = File.createTempFile("btn", ".png", context.getCacheDir());
            saveBitmapToPNG(bitmap, tempFile);
            return tempFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static byte[] textAsBitmapImageArray(String text, float textSize, int textColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = Math.max(1, (int) (paint.measureText(text) + 0.5f)); // round; an empty text still makes a bitmap
        // Example: ascent -20.2 and descent 5.1 give baseline 20.2 and height (int)(25.3 + 0.5) =
        // 25.
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Same conversion as saveBitmapToPNG, but the PNG bytes are returned instead of written to a
     * file.
     */
    public static byte[] getByteFromBitmap(Bitmap signBitmap) {
        Bitmap pngBitmap = Bitmap.createBitmap(signBitmap.getWidth(), signBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas pngCanvas = new Canvas(pngBitmap);
        pngCanvas.drawColor(Color.TRANSPARENT); // making the canvas transparent
        pngCanvas.drawBitmap(signBitmap, 0, 0, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        pngBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Scales to a fixed width of 320 keeping the aspect ratio, e.g. 640x480 gives ratio 1.333 and
     * height 240, then encodes as PNG Base64.
     */
    public static String getBase64String(Bitmap bitmap) {
        final int width = 320;
        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();

        final int height = (int) ((double) width / ratio);

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return Util.encodeToBase64(scaledBitmap, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * commit() writes synchronously, so the data is on disk before another activity reads it; a
     * null argument stores an empty string.
     */
    public static void saveAgreementPdfDetailsResponse(Context context, AgreementPdfDetailsResponse agreementPdfDetailsResponse) {
        SharedPreferences prefs = context.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        if (agreementPdfDetailsResponse != null) {
            editor.putString("PDF_IMAGE_POINTS", new GsonBuilder().create()
                    .toJson(agreementPdfDetailsResponse, AgreementPdfDetailsResponse.class));
            editor.commit();
        } else {
            editor.putString("PDF_IMAGE_POINTS", "");
            editor.commit();
        }
    }

    /**
     * An empty stored string, the result of a null save or of no save, yields a new empty object
     * instead of null.
     */
    public static AgreementPdfDetailsResponse getAgreementPdfDetailsResponse(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        String result = prefs.getString("PDF_IMAGE_POINTS", "");
        if (result.length() > 0) {
            return new GsonBuilder().create().fromJson(result, AgreementPdfDetailsResponse.class);
        } else {
            return new AgreementPdfDetailsResponse();
        }
    }
}
