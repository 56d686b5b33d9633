/*
 * Static helpers for the PDF flow: copying a file into the cache, getting file names from URLs,
 * checking whether text looks like a date, and clearing the app cache. The two replaceText methods
 * parse the content stream of the first page, go through its text-showing operators, and change
 * the string operands in place when they are date text that follows a known label or sits at a
 * known position. All tokens are then written back as the page's new contents. Each date check
 * parses with SimpleDateFormat, which accepts text that begins with a date even if more text
 * follows.
 */
package com.callalix.mcc.pdf.signature;

import android.content.Context;
import android.util.Log;

import com.tom_roush.pdfbox.contentstream.operator.Operator;
import com.tom_roush.pdfbox.cos.COSString;
import com.tom_roush.pdfbox.pdfparser.PDFStreamParser;
import com.tom_roush.pdfbox.pdfwriter.ContentStreamWriter;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    public static File copy(File src, Context context) throws IOException {
        // createTempFile makes a unique name starting with "input" and ending in ".pdf", so copies
        // never clash with each other.
        File dst = File.createTempFile("input", ".pdf", context.getCacheDir());
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        // Copies the whole source channel, from offset 0 up to its size, in a single transferTo
        // call.
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
        return dst;
    }


    public static String extractFileNameFromURL(String urlStr) {
        // When there is no slash the index is -1, so the whole string is returned; "a/b/c.pdf"
        // gives "c.pdf".
        int index = urlStr.lastIndexOf('/');
        return urlStr.substring(index + 1);
    }

    /**
     * Takes the text after the last slash and then cuts it at the first "?"; for example
     * "x/doc.pdf?token=1" gives "doc.pdf".
     */
    public static String extractFileNameFromBlobURL(String url) {
        int index = url.lastIndexOf('/');
        String fileName = url.substring(index + 1);

        // Define the regular expression pattern
        Pattern pattern = Pattern.compile("(.+?)(\\?|$)");
        // The lazy group takes at least one character and stops at the first "?" or at the end.
        // When the name is empty nothing matches, and the empty name is returned unchanged.
        Matcher matcher = pattern.matcher(fileName);

        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return fileName;
        }
    }

    public static String getButtonImagePath() {
        return "";
    }

    /**
     * Returns true if the text parses as day, full month name, year and time, either as it is or
     * after its first ordinal suffix is removed.
     */
    public static boolean isDate(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy HH:mm", Locale.ENGLISH);
        boolean isDate = false;
        try {
            sdf.parse(str);
            isDate = true;
        } catch (ParseException e) {
        }

        // replaceFirst removes the first "st", "nd", "rd" or "th" found anywhere in the text, so a
        // day written as "1st" becomes "1" before the second parse.
        String modifiedStr = str.replaceFirst("(?:st|nd|rd|th)", "");
        try {
            sdf.parse(modifiedStr);
            isDate = true;
        } catch (ParseException e) {
        }
        return isDate;
    }

    /**
     * Returns true when the start of the text parses against the slash pattern with a time, using
     * an English locale.
     */
    public static boolean isGeneralDate(String dateParts) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/mm/yyyy HH:mm", Locale.ENGLISH);
        boolean isDate = false;
        try {
            sdf.parse(dateParts);
            isDate = true;
        } catch (ParseException e) {
        }
        return isDate;
    }

    /**
     * Works on the first page only. A date is replaced only after its label has been seen and only
     * if the caller asked for that date. Lease entries use "Start Date" and "Expected Return Date"
     * with isGeneralDate, and rental entries use the "Hire … date:" labels with isDate. The same
     * document is returned, changed in place.
     */
    public static PDDocument replaceTextForDollar(PDDocument document, boolean isLeaseStart, String leaseStartDate, boolean isExpectedEnd, String expectedEndDate) throws IOException {
        PDPage pdPage = document.getDocumentCatalog().getPages().get(0);
        PDFStreamParser parser = new PDFStreamParser(pdPage);
        parser.parse();
        // The tokens alternate between operands and operators, so the operand of a text operator
        // sits just before it in this list.
        List<?> tokens = parser.getTokens();

        // Each flag means a label has been seen and the next string that looks like a date should
        // be replaced. It is set only when the matching boolean argument is true.
        boolean isLeaseStartForReplace = false, isExpectedEndForReplace = false;
        boolean rentalIsExpectedStartForReplace = false, rentalIsExpectedEndForReplace = false;

        for (int j = 0; j < tokens.size(); j++) {
            Object next = tokens.get(j);
            if (next instanceof Operator) {
                Operator op = (Operator) next;
                if (op.getName().equals("Tj") || op.getName().equals("TJ")) {
                    int prev = j - 1;
                    // Takes the token just before the text operator to be its string operand; an
                    // array operand for TJ, or a text operator as the first token, is passed over.
                    if (prev < 0 || !(tokens.get(prev) instanceof COSString)) {
                        continue;
                    }
                    COSString previous = (COSString) tokens.get(prev);
                    // The label string and the date string are separate text operands, so a flag
                    // set on one pass through the loop acts on a later pass.
                    String string = previous.getString();
                    Log.i("pdf", string);

                    //===for Rental Agreement=====
                    if (string.equalsIgnoreCase("Hire Start date:") && isLeaseStart) {
                        rentalIsExpectedStartForReplace = true;
                    }
                    if (string.equalsIgnoreCase("Hire End date:") && isExpectedEnd) {
                        rentalIsExpectedEndForReplace = true;
                    }

                    //===for Lease Agreement=====
                    if (string.equalsIgnoreCase("Start Date") && isLeaseStart) {
                        isLeaseStartForReplace = true;
                    }

                    if (string.equalsIgnoreCase("Expected Return Date") && isExpectedEnd) {
                        isExpectedEndForReplace = true;
                    }

                    // If both lease flags are pending, the start date is replaced first; the end
                    // flag stays set until the next matching date string.
                    if (((isLeaseStart && isLeaseStartForReplace) || (isExpectedEnd && isExpectedEndForReplace)) && isGeneralDate(string)) {
                        if (isLeaseStart && isLeaseStartForReplace) {
                            isLeaseStartForReplace = false;
                            Log.d("Utils", "replaceText: leaseStartDate " + leaseStartDate);
                            // The whole string is used as the pattern for replaceFirst, with the
                            // date the caller supplied as the replacement.
                            string = string.replaceFirst(string, leaseStartDate);
                        } else if (isExpectedEnd && isExpectedEndForReplace) {
                            isExpectedEndForReplace = false;
                            Log.d("Utils", "replaceText: expectedEndDate " + expectedEndDate);
                            string = string.replaceFirst(string, expectedEndDate);
                        }
                        // Sets the new bytes on the COSString that is already in the token list,
                        // so the writer below picks up the change without rebuilding the list.
                        previous.setValue(string.getBytes());
                    }
                    //===for Rental Agreement=====
                    if (((isLeaseStart && rentalIsExpectedStartForReplace) || (isExpectedEnd && rentalIsExpectedEndForReplace)) && isDate(string)) {

                        if (isLeaseStart && rentalIsExpectedStartForReplace) {
                            string = string.replaceFirst(string, leaseStartDate);
                        }
                        if (isExpectedEnd && rentalIsExpectedEndForReplace) {
                            string = string.replaceFirst(string, expectedEndDate);
                        }
                        // One rental replacement clears both rental flags, whichever label set
                        // them.
                        rentalIsExpectedStartForReplace = false;
                        rentalIsExpectedEndForReplace = false;
                        previous.setValue(string.getBytes());
                    }

                }
            }
        }
        // The edited tokens go into a new stream that replaces the page contents; closing the
        // output stream afterwards finishes writing it.
        PDStream newContents = new PDStream(document);
        OutputStream out = newContents.createOutputStream();
        new ContentStreamWriter(out).writeTokens(tokens);
        pdPage.setContents(newContents);
        out.close();
        return document;
    }

    /**
     * Handles only Tj. Lease dates are found by position, not by label: the first string that
     * passes isGeneralDate is the start date and the next one is the end date. A "Check Out :"
     * label makes the next general date take the start date. Rental "Hire … date:" labels work as
     * in replaceTextForDollar.
     */
    public static PDDocument replaceTextForThrifty(PDDocument document, boolean isLeaseStart, String leaseStartDate, boolean isExpectedEnd, String expectedEndDate) throws IOException {
        PDPage pdPage = document.getDocumentCatalog().getPages().get(0);
        PDFStreamParser parser = new PDFStreamParser(pdPage);
        parser.parse();
        List<?> tokens = parser.getTokens();

        boolean isLeaseStartDateFound = false;
        boolean isLeaseStartForReplace = false;
        boolean isExpectedEndDateFound = false;
        boolean isExpectedEndForReplace = false;
        boolean rentalIsExpectedStartForReplace = false;
        boolean rentalIsCheckOutForReplace = false;
        boolean rentalIsExpectedEndForReplace = false;

        for (int j = 0; j < tokens.size(); j++) {
            Object next = tokens.get(j);
            if (next instanceof Operator) {
                Operator op = (Operator) next;
                if (op.getName().equals("Tj")) {
                    int prev = j - 1;
                    // Here the token before each Tj is cast to COSString directly, without the
                    // type check used in replaceTextForDollar.
                    COSString previous = (COSString) tokens.get(prev);
                    String string = previous.getString();

                    if (isLeaseStart) {
                        //===for Rental Agreement=====
                        if (string.equalsIgnoreCase("Hire Start date:")) {
                            rentalIsExpectedStartForReplace = true;
                        }
                        if (string.equalsIgnoreCase("Check Out :")) {
                            rentalIsCheckOutForReplace = true;
                        }

                        //===for Lease Agreement=====
                        if (!isLeaseStartDateFound) {
                            // Only the first general date on the page is ever marked as the start,
                            // because isLeaseStartDateFound stays true from then on.
                            if (isGeneralDate(string)) {
                                isLeaseStartForReplace = true;
                                isLeaseStartDateFound = true;
                            }
                        }
                    }

                    if (isExpectedEnd) {
                        //===for Rental Agreement=====
                        if (string.equalsIgnoreCase("Hire End date:")) {
                            rentalIsExpectedEndForReplace = true;
                        }

                        //===for Lease Agreement=====
                        if (!isExpectedEndDateFound) {
                            // An end date is not taken while a found start date is still waiting
                            // to be replaced, so one string is never claimed as both; the first
                            // date is the start's even when the start is not replaced.
                            if (isGeneralDate(string) && !isLeaseStartForReplace) {
                                if (isLeaseStartDateFound) {
                                    isExpectedEndForReplace = true;
                                    isExpectedEndDateFound = true;
                                } else {
                                    isLeaseStartDateFound = true;
                                }
                            }
                        }
                    }

                    Log.d("pdf", "" + string);

                    // Example with both dates requested: the first date string is marked as the
                    // start and replaced, and its flag is cleared. The second then passes the end
                    // check and takes expectedEndDate. The start has priority over check-out, and
                    // check-out over the end.
                    if (((isLeaseStart && isLeaseStartForReplace) || (isExpectedEnd && isExpectedEndForReplace) || (isLeaseStart && rentalIsCheckOutForReplace)) && isGeneralDate(string)) {
                        if (isLeaseStart && isLeaseStartForReplace) {
                            isLeaseStartForReplace = false;
                            Log.d("Utils", "replaceText: leaseStartDate " + leaseStartDate);
                            string = string.replaceFirst(string, leaseStartDate);
                        } else if (isLeaseStart && rentalIsCheckOutForReplace) {
                            rentalIsCheckOutForReplace = false;
                            Log.d("Utils", "replaceText: Due Date " + leaseStartDate);
                            string = string.replaceFirst(string, leaseStartDate);
                        } else if (isExpectedEnd && isExpectedEndForReplace) {
                            isExpectedEndForReplace = false;
                            Log.d("Utils", "replaceText: expectedEndDate " + expectedEndDate);
                            string = string.replaceFirst(string, expectedEndDate);
                        }
                        previous.setValue(string.getBytes());
                    }
                    //===for Rental Agreement=====
                    if (((isLeaseStart && rentalIsExpectedStartForReplace) || (isExpectedEnd && rentalIsExpectedEndForReplace)) && isDate(string)) {

                        if (isLeaseStart && rentalIsExpectedStartForReplace) {
                            string = string.replaceFirst(string, leaseStartDate);
                        }
                        if (isExpectedEnd && rentalIsExpectedEndForReplace) {
                            string = string.replaceFirst(string, expectedEndDate);
                        }
                        // Both rental flags are cleared after one replacement, as in
                        // replaceTextForDollar.
                        rentalIsExpectedStartForReplace = false;
                        rentalIsExpectedEndForReplace = false;
                        previous.setValue(string.getBytes());
                    }

                }
            }
        }
        PDStream newContents = new PDStream(document);
        OutputStream out = newContents.createOutputStream();
        new ContentStreamWriter(out).writeTokens(tokens);
        pdPage.setContents(newContents);
        out.close();
        return document;
    }

    /**
     * Deletes every top-level entry in the cache directory except the one named "lib". Folders are
     * emptied recursively before they are deleted.
     */
    public static void clearApplicationCache(Context context) {
        File dir = context.getCacheDir();
        if (dir.exists()) {
            String[] files = dir.list();  // Get the list of files in the top-level cache
            for (String fileName : files) {
                // Skip the 'lib' folder
                if (fileName.equals("lib")) {
                    continue;
                }
                // Recursively delete other files or folders
                File fileToDelete = new File(dir, fileName);
                deleteDir(fileToDelete);
                // This is logged for each entry, whether or not deleteDir succeeded.
                Log.i("clearApplicationCache", "**************** File " + "com.callalix.mcc.pdf.signature;/" + fileName + " DELETED *******************");
            }
        }
    }

    // Recursive function to delete directories and files
    private static boolean deleteDir(File dir) {
        // Goes depth-first, deleting children before their folder. It stops and returns false at
        // the first child that cannot be deleted, so the rest of that folder stays on disk.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // A plain file skips the loop and is deleted directly, and a folder is deleted after its
        // children; the result is false if the delete fails.
        return dir.delete();  // The directory is empty, so delete it
    }


}
