/*
 * Gathers static helpers for an Android app: storing and reading JSON-encoded language data, task
 * lists, the current task, a status code and per-activity clock offsets in the private preferences
 * file "mCC_pref"; converting "yyyy-MM-dd'T'HH:mm:ss" strings to display formats and back;
 * decoding, scaling, rotating, stamping and saving images; building snackbars; and appending task
 * start and stop events to Firebase Realtime Database. The methods share state through that
 * preferences file and the static log switch. Several pairs depend on call order:
 * saveLanguageStrings feeds getLocalizeString, saveTaskActivities feeds getTaskActivities, and
 * saveTimeDiffOffset must run before getTimeDiffOffset and getElapsedTime give a nonzero
 * correction. The image path decodes with a sample size, scales, then turns the result upright by
 * the file's EXIF orientation.
 */
package com.callalix.mcc.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.callalix.mcc.Events.CloseSnakeBar;
import com.callalix.mcc.Models.LanguageItem;
import com.callalix.mcc.Models.TaskActivity;
import com.callalix.mcc.Models.TaskActivityEvent;
import com.callalix.mcc.Network.Entities.Response.LoginResponse;
import com.callalix.mcc.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static, so there is no instance state. The preference methods all use the
 * private "mCC_pref" file, and keys written by one method are read back by its partner, such as
 * "key_taskactivities_list" by saveTaskActivities and getTaskActivities.
 */
public class Util {
    public static final double EPSILON = 0.1;
    /**
     * Package-private and left at the Java default of false here, so the four Log* wrappers below
     * write nothing until something in the package sets it to true.
     */
    static boolean IS_LOG_ENABLE;

    /**
     * Forwards to the matching android.util.Log level only while IS_LOG_ENABLE is true; LogD, LogI
     * and LogV use the same gate.
     */
    public static void LogE(String lable, String data) {
        if (IS_LOG_ENABLE) {
            Log.e(lable, data);
        }
    }

    public static void LogD(String lable, String data) {
        if (IS_LOG_ENABLE) {
            Log.d(lable, data);
        }
    }

    public static void LogI(String lable, String data) {
        if (IS_LOG_ENABLE) {
            Log.i(lable, data);
        }
    }

    public static void LogV(String lable, String data) {
        if (IS_LOG_ENABLE) {
            Log.v(lable, data);
        }
    }

    /**
     * Reads the stored language through getCurrentLanguage and returns true only when its name is
     * "he" or "ar", compared ignoring case; with no stored language the result is false.
     */
    public static boolean isRTLLanguageSelected(Context context) {
        boolean isRTL = false;

        LanguageItem item = getCurrentLanguage(context);

        if (item != null && (item.getName().equalsIgnoreCase("he") || item.getName().equalsIgnoreCase("ar"))) {
            isRTL = true;
        }

        return isRTL;

    }

    /**
     * Deserializes the JSON stored under "app_Current_language" with Gson; an empty or missing
     * entry gives null rather than an empty item, so callers must check for null.
     */
    public static LanguageItem getCurrentLanguage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        String langInfo = sharedPreferences.getString("app_Current_language", "");
        LanguageItem languageItem = null;

        if (langInfo.length() > 0) {
            Gson gson = new GsonBuilder().create();
            languageItem = gson.fromJson(langInfo, LanguageItem.class);
        }
        return languageItem;
    }

    /**
     * Serializes the map with an explicit HashMap<String,String> type token and stores it with
     * commit, which writes synchronously. If Gson throws, the empty string is stored instead, and
     * getLanguageStrings then reads that as no strings at all.
     */
    public static void saveLanguageStrings(Context context, HashMap<String, String> languageStrings) {

        String langInfo = "";
        try {
            Type stringsMapType = new TypeToken<HashMap<String, String>>() {
            }.getType();
            Gson gson = new GsonBuilder().create();
            langInfo = gson.toJson(languageStrings, stringsMapType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        prefEditor.putString("app_language_strings", langInfo);
        prefEditor.commit();
    }

    /**
     * Returns null, not an empty map, when the stored text is shorter than two characters or fails
     * to parse. An empty map saved by saveLanguageStrings comes back as "{}", which passes the
     * length check and yields an empty map.
     */
    public static HashMap<String, String> getLanguageStrings(Context context) {

        String langInfo = "";
        HashMap<String, String> languageStrings = null;
        SharedPreferences sharedPreferences = context.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);

        langInfo = sharedPreferences.getString("app_language_strings", "");

        try {
            Type stringsMapType = new TypeToken<HashMap<String, String>>() {
            }.getType();
            Gson gson = new GsonBuilder().create();

            if(langInfo.length() > 1) {
                languageStrings = gson.fromJson(langInfo, stringsMapType);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return languageStrings;
    }

    /**
     * Looks up one key, reloading and parsing the whole stored map on each call. It falls back to
     * defaultString when no map is stored or the key is absent or mapped to null.
     */
    public static String getLocalizeString(Context context, String id, String defaultString)
    {
        HashMap<String, String> localizeString = getLanguageStrings(context);

        if(localizeString != null && localizeString.get(id) != null)
        {
            return localizeString.get(id);
        }
        else{
            return defaultString;
        }
    }

    /**
     * Static synchronized, so it shares the Util class lock with saveTaskActivities. A null
     * activity stores the empty string, which marks no current task; a null context returns
     * without writing, and serialization or storage errors are printed and swallowed.
     */
    public static synchronized void saveCurrentTaskActivity(Context context, TaskActivity currentActivity) {
        try {
            if (context == null) {
                return;
            }
            String currentTaskActivities = "";

            if (currentActivity != null) {
                Gson gson = new GsonBuilder().create();
                currentTaskActivities = gson.toJson(currentActivity, TaskActivity.class);
            }


            SharedPreferences sharedPreferences = context.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);

            SharedPreferences.Editor prefEditor = sharedPreferences.edit();
            prefEditor.putString("key_current_task", currentTaskActivities);
            prefEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list stores the empty string, which getTaskActivities turns back into null. An empty
     * list stores "[]" and comes back as an empty list. Both branches commit synchronously.
     */
    public static synchronized void saveTaskActivities(List<TaskActivity> tasks, Context context)
    {

        if (context == null) {
            return;
        }
            SharedPreferences sp = context.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = sp.edit();

            if(tasks != null){
                Type listType = new TypeToken<List<TaskActivity>>() { }.getType();
                String json = new GsonBuilder().create().toJson(tasks,listType);
                Util.LogD("savedjson", ""+json);
                prefEditor.putString("key_taskactivities_list", json);
                prefEditor.commit();
            }else {
                prefEditor.putString("key_taskactivities_list", "");
                prefEditor.commit();
            }
    }

    /**
     * Not synchronized, unlike the two save methods. It parses the JSON list from
     * "key_taskactivities_list" and returns null when that entry is empty or missing.
     */
    public static List<TaskActivity> getTaskActivities(Context context)
    {
        Type listType = new TypeToken<List<TaskActivity>>() { }.getType();
        Gson gson = new GsonBuilder().create();

        List<TaskActivity> tasks = null;
        SharedPreferences sp = context.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);

        String json = sp.getString("key_taskactivities_list","");

        if(json.length() > 0)
        {
            Util.LogD("json", ""+json);
            tasks = gson.fromJson(json, listType);
        }

        return tasks;
    }


    /**
     * Uses the most precise size the running API level offers: allocation size from KitKat on,
     * which can exceed the pixel data of a reused bitmap, then getByteCount, and finally row bytes
     * times height on the oldest releases.
     */
    public static int byteSizeOf(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Parses a "yyyy-MM-dd'T'HH:mm:ss" string and reformats it as day and short month name in the
     * default locale. An unparsable string leaves d null, format then throws, and the outer catch
     * returns the empty string; getDate, getDateForPdf, getDatetime and getTime follow the same
     * path with other output patterns.
     */
    public static String getShortDate(String taskactivityDate) {
        String shortDate = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date d = null;
            try {
                d = sdf.parse(taskactivityDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat sm = new SimpleDateFormat("dd MMM");
            shortDate = sm.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return shortDate;
    }

    /**
     * The "dd MMM, yyyy" output is the same pattern getDateDiffInDays parses, so its results can
     * be passed there directly.
     */
    public static String getDate(String taskactivityDate) {
        String shortDate = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date d = null;
            try {
                d = sdf.parse(taskactivityDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat sm = new SimpleDateFormat("dd MMM, yyyy");
            shortDate = sm.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return shortDate;
    }

    public static String getDateForPdf(String taskactivityDate) {
        String shortDate = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date d = null;
            try {
                d = sdf.parse(taskactivityDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat sm = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            shortDate = sm.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return shortDate;
    }


    /**
     * Works like getShortDate but with a caller-chosen output pattern; an invalid pattern throws
     * inside the try and also yields the empty string.
     */
    public static String getDatetime(String taskactivityDate, String format) {
        String shortDate = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date d = null;
            try {
                d = sdf.parse(taskactivityDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat sm = new SimpleDateFormat(format);
            shortDate = sm.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return shortDate;
    }

    /**
     * Unlike the string helpers, a parse failure here returns the current time instead of an empty
     * value.
     */
    public static Date getformattedDatetime(String taskactivityDate) {
        Date d = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            d = sdf.parse(taskactivityDate);
        } catch (ParseException e) {
            e.printStackTrace();
            d = new Date();
        }

        return d;
    }



    /**
     * Both strings must use "dd MMM, yyyy" with month names of the default locale.
     * TimeUnit.DAYS.convert truncates toward zero, so a difference of 172,800,000 ms gives 2 and
     * one of 86,399,999 ms gives 0; an earlier target gives a negative count. -1 is returned when
     * either string fails to parse.
     */
    public static long getDateDiffInDays(String fromDateStr, String toDateStr) {

            SimpleDateFormat myFormat = new SimpleDateFormat("dd MMM, yyyy");
            long days = -1;
            try {
                Date fromDate = myFormat.parse(fromDateStr);
                Date toDate = myFormat.parse(toDateStr);
                long diff = toDate.getTime() - fromDate.getTime();

                days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                System.out.println("Days: " + diff + "  " + TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));

            } catch (ParseException e) {
                e.printStackTrace();
            }

        return days;
    }

    /**
     * The start is today at local midnight: the current time is formatted to "dd MMM, yyyy" and
     * parsed back, which drops the time of day, so a target of today gives 0 and tomorrow gives 1.
     */
    public static long getDateDiffInDays( String toDateStr) {

        SimpleDateFormat myFormat = new SimpleDateFormat("dd MMM, yyyy");
        long days = -1;
        try {
            Date fromDate = myFormat.parse(Util.getDateFromMili(System.currentTimeMillis(), "dd MMM, yyyy"));
            Date toDate = myFormat.parse(toDateStr);
            long diff = toDate.getTime() - fromDate.getTime();

            days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            System.out.println("Days: " + diff + "  " + TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return days;
    }

    /**
     * Returns hour and minute in 24-hour form, or the empty string when the input cannot be
     * parsed.
     */
    public static String getTime(String taskactivityDate) {
        String time = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date d = null;
            try {
                d = sdf.parse(taskactivityDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat sm = new SimpleDateFormat("HH:mm");
            time = sm.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Formats an epoch millisecond value in the default time zone; an invalid pattern is caught
     * and gives the empty string.
     */
    public static String getDateFromMili(long taskactivityDate, String format) {
        String dateStr = "";
        try {
            SimpleDateFormat dateformat = new SimpleDateFormat(format);

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(taskactivityDate);

            dateStr = dateformat.format(c.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Adds the offset to the device clock, then splits the absolute distance from the parsed start
     * into hours, minutes and seconds. Hours are not wrapped, so 3,723,000 ms gives "01 : 02 : 03"
     * and 100 hours prints three digits. With the offset from saveTimeDiffOffset and the same
     * start, the result is the time since that save: start at minute 0 and device at minute 5 give
     * an offset of -5 minutes, so at device minute 35 the result is 30 minutes. A parse failure
     * gives the empty string.
     */
    public static String getElapsedTime(String activityLastStartTime, long timevarianceOffset) {
        String elapsedTime = "";

        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, yyyy HH:mm:ss");
        try {
            Date startTime = formatter.parse(activityLastStartTime);

            long currentServeTime = System.currentTimeMillis() + timevarianceOffset;
            long duration = Math.abs(currentServeTime - startTime.getTime());

            int hours = (int) (duration / DateUtils.HOUR_IN_MILLIS);
            int minutes = (int) (duration / DateUtils.MINUTE_IN_MILLIS) % 60;
            long second = (int) (duration / DateUtils.SECOND_IN_MILLIS) % 60;

            elapsedTime = String.format("%02d : %02d : %02d", hours, minutes, second);


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return elapsedTime;
    }

    /**
     * Reformats the start time into the "dd MMM, yyyy HH:mm:ss" shape getElapsedTime expects,
     * parses it, and stores the start minus the device clock under "offset" plus the activity id.
     * If the start cannot be parsed, getDatetime yields the empty string, the parse here fails,
     * nothing is stored and 0 is returned.
     */
    public static long saveTimeDiffOffset(Context context, TaskActivity taskActivityStarted) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String pushDate = getDatetime(taskActivityStarted.getStartDateTime().toString(), "dd MMM, yyyy HH:mm:ss");
        long timeDiffOffset = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, yyyy HH:mm:ss");
        try {
            Date startTime = formatter.parse(pushDate);
            timeDiffOffset = startTime.getTime() - System.currentTimeMillis();

            editor.putLong("offset" + taskActivityStarted.getId(), timeDiffOffset);
            editor.commit();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeDiffOffset;
    }

    /**
     * Wraps the resource drawable and tints it with colorPrimary in SRC_IN mode, so only its
     * opaque pixels take the color.
     */
    public static Drawable getTintedDrawable(Context context, int drawableResource) {
        Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableResource));
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, R.color.colorPrimary));
        DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN);

        return wrappedDrawable;
    }

    /**
     * Uses "yyyy-MM-dd" in the default zone. getTommorowDate below adds one day of year through
     * Calendar, which rolls over month and year ends.
     */
    public static String getTodayDate() {
        String todayDate = "";
        try {
            Date todayDateTime = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            todayDate = sdf.format(todayDateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return todayDate;
    }

    public static String getTommorowDate() {
        String tommorowDate = "";
        try {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, 1);
            Date tommorowDateTime = cal.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            tommorowDate = sdf.format(tommorowDateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tommorowDate;
    }

    /**
     * Decodes in two passes: the first only reads bounds to choose a sample size, and the second
     * decodes pixels. For a 4000x3000 file and a 1000x1000 request the ratios are 3 and 4, so 3 is
     * requested, and the decoder rounds it down to the power of two 2. A ratio that rounds to 0 is
     * treated by the decoder as 1.
     */
    public static Bitmap getScaledBitmap(int reqWidth, int requiredHeight, String path)
    {
        Bitmap bitmap;

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op);

        int imgWidth = op.outWidth;
        int imgHeight = op.outHeight;
        int resampleBy = 1;

        if(imgHeight > requiredHeight || imgWidth > reqWidth)
        {
            final int hightRatio = Math.round((float) imgHeight / (float) requiredHeight);
            final int widthRatio = Math.round((float) imgWidth / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            resampleBy = hightRatio < widthRatio ? hightRatio : widthRatio;
        }

        op.inJustDecodeBounds = false;
        op.inSampleSize = resampleBy;
        op.inPurgeable = true;
        bitmap = BitmapFactory.decodeFile(path, op);

        // The decoded bitmap is turned upright using the EXIF orientation of the same file.
        if (bitmap != null) {
            bitmap = Util.rotateImage(bitmap, Util.getImageAngle(path));
        }
        else
        {
            // When the sized decode yields null, a second attempt uses fresh options with a fixed
            // sample size of 4; a null from that attempt is returned as is.
            BitmapFactory.Options op2 = new BitmapFactory.Options();
            op2.inSampleSize = 4;
            bitmap = BitmapFactory.decodeFile(path, op2);
            if (bitmap != null) {
                bitmap = Util.rotateImage(bitmap, Util.getImageAngle(path));
            }
        }

        return bitmap;
    }

    /**
     * Compresses with the given format and quality and returns Base64 without line breaks.
     * decodeBase64 below reverses this and returns null when the bytes are not a decodable image.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.NO_WRAP);
    }

    // decode Base64 string to image
    public static Bitmap decodeBase64(String input) {
        // Flag 0 is Base64.DEFAULT, which also accepts input containing line breaks.
        byte[] decodedBytes = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Samples down the same way as getScaledBitmap, then scales to fit the longer side: a portrait
     * bitmap gets the required height and a proportional width, and any other gets the required
     * width. A decoded 750x1000 bitmap with a 600x800 request becomes 600x800; 1000x750 becomes
     * 600x450. Smaller images are scaled up. The target is computed before rotation, so an EXIF
     * turn of 90 or 270 swaps the final sides. A failed decode returns null without a retry.
     */
    public static Bitmap getScaledBitmapToFitH(int reqWidth, int requiredHeight, String path)
    {
        Bitmap bitmap;

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op);

        int imgWidth = op.outWidth;
        int imgHeight = op.outHeight;
        int resampleBy = 1;

        if(imgHeight > requiredHeight || imgWidth > reqWidth)
        {
            final int hightRatio = Math.round((float) imgHeight / (float) requiredHeight);
            final int widthRatio = Math.round((float) imgWidth / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            resampleBy = hightRatio < widthRatio ? hightRatio : widthRatio;
        }

        op.inJustDecodeBounds = false;
        op.inSampleSize = resampleBy;
        op.inPurgeable = true;
        bitmap = BitmapFactory.decodeFile(path, op);
        if (bitmap == null) {
            return null;
        }

        int toW, toH;
        if(bitmap.getHeight() > bitmap.getWidth())
        {
            toH = requiredHeight;
            float toWfloat = (float)requiredHeight * ((float)bitmap.getWidth() / (float)bitmap.getHeight());
            toW = (int)toWfloat;
        }
        else{
            toW = reqWidth;
            float toHfloat = (float)reqWidth *  ((float)bitmap.getHeight() / (float)bitmap.getWidth());
            toH = (int)toHfloat;
        }

        Log.e("Request", ""+toW+toH);

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, toW, toH, true);
        // The unscaled bitmap is released right after the scaled copy exists, since only the copy
        // is used from here on (createScaledBitmap hands back the same bitmap when no scaling is needed).
        if (resizedBitmap != bitmap) {
            bitmap.recycle();
        }
        // Asks for a collection after the recycle; the runtime treats this only as a hint.
        System.gc();

        resizedBitmap = rotateImage(resizedBitmap, getImageAngle(path));
        return resizedBitmap;

    }

    /**
     * Scales by densityDpi over the 160 dpi baseline and truncates, while dpToPx rounds to
     * nearest: 3 dp at density 1.5 gives 4 here and 5 there.
     */
    public static int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Broadcasts a media-scanner request with the file: URI so the gallery indexes the picture.
     */
    public static void addPicToPhoneGallery(Activity activity, String file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(file);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        activity.sendBroadcast(mediaScanIntent);
    }

    /**
     * Returns only a path: the file itself is not created, and the result is null when external
     * storage is not mounted. The name embeds the current second, so two calls within the same
     * second give the same path.
     */
    public static File createImageFile() throws IOException {
        File image = null;

            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // Create an image file name
                String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
                File storageDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);

                // Make sure the Pictures directory exists.
                storageDir.mkdirs();

                image = new File(storageDir, imageFileName + ".jpg");
            }

            return image;
    }

    /**
     * Rotates with filtering; createBitmap maps the full bounds through the matrix, so a 90 or 270
     * degree turn swaps width and height.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Only the three pure rotation tags map to an angle; mirrored, transposed, normal and
     * undefined orientations all give 0.
     */
    public static int getImageAngle(String fileName) {
        // 0 is what is returned when the EXIF data cannot be read at all.
        int angle = 0;
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(fileName);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            //We have to manually set the angle of rotation
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
                default:
                    angle = 0;
                    break;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return angle;
    }

    /**
     * Copies the asset "mrz.traineddata" once into tesseract/tessdata under the app's files
     * directory. An existing file counts as done without checking its contents. Try-with-resources
     * closes both streams before the catch block runs.
     */
    public static boolean copyAssets(Activity mainActivity) {

        AssetManager assetManager = mainActivity.getAssets();
        File dir = new File(mainActivity.getFilesDir() + "/tesseract/tessdata/");
        dir.mkdirs();
        String fileName = "mrz.traineddata";

        File outFile = new File(dir, fileName);
        if(outFile.exists()){
            Log.e("File", "output file found");
            return true;
        }

        try (InputStream in = assetManager.open(fileName);
             OutputStream out = new FileOutputStream(outFile)) {
            copyFile(in, out);
            out.flush();
            return true;

        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file: " + fileName, e);
            // A partial copy would be taken for a complete one next time, so it goes first.
            outFile.delete();
            // Removes the directory only if it is empty.
            dir.delete();
        }
        return false;
    }

    /**
     * Copies in 1024-byte chunks until end of stream. Neither stream is flushed or closed here, so
     * the caller keeps ownership of both.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * With no cursor, the URI's own path is used; otherwise the "_data" column of the first row is
     * read and the cursor is closed.
     */
    public static String getRealPathFromURI(Uri contentUri, Activity activity) {
        Cursor cursor = activity.getContentResolver().query(contentUri, null, null, null, null);
        String filePath;

        if (cursor == null)
        {
            filePath = contentUri.getPath();
        } else
        {
            cursor.moveToFirst();
            filePath = cursor.getString(cursor.getColumnIndex("_data"));
            cursor.close();
        }

        return filePath;

    }

    /**
     * Writes the bitmap as JPEG at quality 90 to fileName, replacing any existing file, and
     * returns its file: URI; any failure returns null. The stream is closed in finally on both
     * paths.
     */
    public static Uri saveScaledBitmap(Bitmap bitmap, String fileName)
    {
        File file;
        FileOutputStream fOut = null;
        Uri imageUri = null;

        try {
            Environment.getExternalStorageDirectory();
            file = new File(fileName);
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);

            imageUri = Uri.fromFile(file);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(fOut != null)
                    fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageUri;
    }


    /**
     * Decodes the image at full size, draws the current local time at the top left over a filled
     * box, and writes the result back over the same path through saveScaledBitmap. A missing or
     * undecodable file is only logged, and any exception is printed and swallowed.
     */
    public static void addTimeStampToBitmap(Context context, String picturePath) {

        try{
        Bitmap src = BitmapFactory.decodeFile(picturePath);

        if(src != null) {

            String dateTimeStamp;
            // Canvas draws only into a mutable bitmap, so the decoded one is copied first, using
            // ARGB_8888 when the source config is unknown.
            Bitmap dest = src.copy(src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888, true);

            Canvas cs = new Canvas(dest);
            Paint tPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tPaint.setStyle(Paint.Style.FILL);
            tPaint.setColor(Color.parseColor("#50000000"));
            tPaint.setTextSize(Util.convertDpToPixel(10, context));

            Rect bounds = new Rect();

            // Add time stamp
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateTimeStamp = sdf.format(cal.getTime());

            int xPos = 20;
            // The baseline sits one full text height below the top, so the tallest glyphs start at
            // the top edge. The box spans that height plus padding, from half the padding left of
            // x to a full padding past the end of the text.
            int yPos = (int) (Math.abs(tPaint.ascent())+ Math.abs(tPaint.descent()));

            int padding = Util.convertDpToPixel(4, context);
            cs.drawRect(xPos -(padding/2), 0.0f, xPos + tPaint.measureText(dateTimeStamp) + padding, Math.abs(tPaint.ascent()) + Math.abs(tPaint.descent()) + padding , tPaint);

            // The box is drawn first in the fill color, and the text is drawn last in white so it
            // stays on top.
            tPaint.setColor(Color.WHITE);
            cs.drawText(dateTimeStamp, xPos , (float)yPos, tPaint);

            saveScaledBitmap(dest, picturePath);
            dest.recycle();
        }
        else
        {
            Util.LogD("Image not found", ""+picturePath);
        }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Returns null when the asset cannot be opened; a failed close is ignored because the bitmap
     * is already decoded by then.
     */
    public static Bitmap getBitmapFromAsset(AssetManager manager, String strName)  {
        InputStream istr = null;
        Bitmap bitmap = null;
        try {
            istr = manager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (IOException e) {
            return null;
        }
        finally {
            if(istr != null) {
                try {
                    istr.close();
                } catch (IOException e) {
                }
            }
        }

        return bitmap;
    }

    /**
     * Euclidean distance truncated to int: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives 1.
     */
    public static int getDistancebetweenTwoPoints(int x1, int y1, int x2, int y2) {
        int distance = (int) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));

        return distance;
    }

    /**
     * Null gives false; otherwise the whole sequence must match the platform email pattern.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Returns false at the first lowercase character and true otherwise, so digits, punctuation
     * and the empty string all count as upper case: "A-1" gives true and "Ab" gives false.
     */
    public static boolean isAllUpperCase(String s) {
        boolean isAllUpper = true;

        for(int i=0; i < s.length(); i++) {
            char c = s.charAt(i);
            if(!Character.isDigit(c)) {
                if(Character.isLowerCase(c)) {
                    isAllUpper = false;
                    break;
                }
            }

        }

        return isAllUpper;
    }


    /**
     * The action is added only when a listener is given, and the text is centered. If styling
     * fails after make succeeds, the snackbar is still shown; if make fails, nothing is shown.
     */
    public static void showSnackbar(View view, String messsge, String btnText, View.OnClickListener OnSnackBarClick, int defaultDuration) {
        Snackbar snackbar = null;
        try {
            snackbar = Snackbar.make(view, messsge, defaultDuration);
            View snackbarView = snackbar.getView();

            if(OnSnackBarClick != null) {
                snackbar.setAction(btnText, OnSnackBarClick);
            }

            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (snackbar != null) {
            snackbar.show();
        }
    }

    /**
     * Puts the message and button text on separate lines of the body, allows up to three lines,
     * attaches a Close action, and switches to indefinite duration so it stays until dismissed. It
     * is returned without being shown, and is null if creation failed.
     */
    public static Snackbar getPersistanteSnackbar(View view, String messsge, String btnText) {
        Snackbar snackbar = null;
        try {
            snackbar = Snackbar.make(view, messsge + "\n" + btnText, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);

            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setMaxLines(3);
            snackbar.setAction(" Close ", new CloseSnakeBar(snackbar));
            snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return snackbar;
    }

    /**
     * Same layout as getPersistanteSnackbar but with no action and a 4000 ms duration; btnText
     * appears only as the second line of text. It is returned without being shown.
     */
    public static Snackbar getSnackbar(View view, String messsge, String btnText) {
        Snackbar snackbar = null;
        try {
            snackbar = Snackbar.make(view, messsge + "\n" + btnText, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);

            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setMaxLines(3);

            snackbar.setDuration(4000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return snackbar;
    }


    /**
     * Reads the offset that saveTimeDiffOffset stored for this activity id; returns 0 when none
     * was saved.
     */
    public static long getTimeDiffOffset(Context context, long activityID)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        return sharedPreferences.getLong("offset"+activityID, 0);
    }


    /**
     * Stores the value under "key_status" with a synchronous commit; getStatus returns 0 when
     * nothing was saved.
     */
    public static void saveStatus(Context context, int reference) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        prefEditor.putInt("key_status", reference);


        prefEditor.commit();
    }

    public static int getStatus(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("key_status", 0);
    }

    /**
     * Whole seconds since the epoch, truncated by integer division.
     */
    public static long getCurrentDateTimeInSec() {
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();

        return now.getTime() / 1000;
    }

    /**
     * Appends under mcc_taskActivities_events/<user name>/taskActivities_started/<activity id>.
     * push creates a new child key each time, so repeated starts add entries rather than
     * overwrite. Without stored login info nothing is written, and any exception is printed and
     * swallowed. logStopTaskActivityEventOnFireBase below differs only in writing under
     * taskActivities_finished.
     */
    public static void logStartTaskActivityEventOnFireBase(Context context,TaskActivity activity) {

        if(context == null){
            return;
        }

        try {

            LoginResponse loginResponse = AppUtils.getLoginInfo(context);

            if(loginResponse == null)
            {
                return;
            }

            DatabaseReference database = FirebaseDatabase.getInstance().getReference("mcc_taskActivities_events")
                    .child("" + loginResponse.getUserName()).child("taskActivities_started");

            // The event time comes from getCurrentDate, which gives local device time with no zone
            // marker.
            TaskActivityEvent activityEvent = new TaskActivityEvent(activity.getId(), activity.getAssignedToUserId(), getCurrentDate());

            if(database != null)
            database.child("" + activity.getId()).push().setValue(activityEvent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logStopTaskActivityEventOnFireBase(Context context,TaskActivity activity) {

        if(context == null){
            return;
        }

        try {

            LoginResponse loginResponse = AppUtils.getLoginInfo(context);

            if(loginResponse == null)
            {
                return;
            }

            DatabaseReference database = FirebaseDatabase.getInstance().getReference("mcc_taskActivities_events")
                    .child("" + loginResponse.getUserName()).child("taskActivities_finished");

            TaskActivityEvent activityEvent = new TaskActivityEvent(activity.getId(), activity.getAssignedToUserId(), getCurrentDate());

            if(database != null)
            database.child("" + activity.getId()).push().setValue(activityEvent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the current time in the device default zone with no offset suffix.
     */
    public static String getCurrentDate() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String taskactivityDate = "";
        try {
            taskactivityDate = sdf.format(new Date());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return taskactivityDate;
    }

    /**
     * Uses the same pattern and default zone as getCurrentDate, so both return the same text for
     * the same instant.
     */
    public static String getUtcDate() {
        String taskactivityDate = "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        try {
            taskactivityDate = sdf.format(new Date());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return taskactivityDate;
    }

    /**
     * Parses with the caller's pattern and reformats to "yyyy-MM-dd'T'HH:mm:ss" in the default
     * zone; an unparsable value gives the empty string.
     */
    public static String utcDate(String taskactivityDate, String inputPattern) {
        String shortDate = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(inputPattern);
            Date d = null;
            try {
                d = sdf.parse(taskactivityDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            shortDate = sm.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return shortDate;
    }

    /**
     * Takes the whole minutes between start and now, ignoring sign, then subtracts diff. Now is
     * formatted and parsed back so that neither time carries milliseconds. A gap of 150,000 ms
     * truncates to 2 minutes, so a diff of 1.5 gives 0.5. An unparsable start returns null.
     */
    public static Double getTimeVariance(String start_datetime, double diff) {

        double difference = 0;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        try {
            Date startTime = sdf.parse(start_datetime);
            Date currentTime = sdf.parse(sdf.format(new Date()));
            difference = ((int) (Math.abs((currentTime.getTime() - startTime.getTime())) / (1000 * 60))) - diff;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return difference;
    }

}
