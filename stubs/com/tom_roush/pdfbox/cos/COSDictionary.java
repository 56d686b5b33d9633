/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): a PDF dictionary.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.cos;

public class COSDictionary extends org.apache.pdfbox.cos.COSDictionary {
}
