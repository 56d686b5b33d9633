/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): the resource loader setup, which the JVM library does not need.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.util;

import android.content.Context;

public class PDFBoxResourceLoader {
    public static void init(Context context) {
    }
}
