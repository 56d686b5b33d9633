package com.callalix.mcc.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

public class BitmapFileLoader {

    /**
     * create an scaled bitmap file
     * @param pathName the file path
     * @param maxWidth max allowed desired bitmap width
     * @param maxHeight max allowed desired bitmap height
     * @return an scaled bitmap file
     */
    public static Bitmap getScaledBitmap(String pathName, float maxWidth, float maxHeight) {

        // By setting this field to true, the raw height and width for image will be returned.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight, so this first pass is cheap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        //holding original dimensions
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        float aspectRatio =  (float) actualWidth / actualHeight;
        float aspectRatio2 = maxWidth / maxHeight;

        // Images already within both limits keep their size. This method never enlarges.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {

            //step1: resize original dimensions to fit max allowed dimensions
            if (aspectRatio < aspectRatio2) {
                actualWidth = (int) (maxHeight / actualHeight * actualWidth);
                actualHeight = (int) maxHeight;
            }
            else if (aspectRatio > aspectRatio2) {
                actualHeight = (int) (maxWidth / actualWidth * actualHeight);
                actualWidth = (int) maxWidth;
            }
            else{
                actualWidth = (int) maxWidth;
                actualHeight = (int) maxHeight;
            }

        }

        // Calculate inSampleSize then set the sampleSize ( used later to reduce memory usage )
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

        // Setting options.inJustDecodeBounds to false so that actual file content will be loaded
        options.inJustDecodeBounds = false;
        options.inDither = true;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        //load bitmap with reduced size
        Bitmap scaledBitmap = BitmapFactory.decodeFile(pathName, options);
        // decodeFile returns null for a missing or undecodable file, so callers must handle a null
        // result.
        if (scaledBitmap == null) {
            return null;
        }

        //step2: scale the bitmap dimentions to adjust for image ratio
        scaledBitmap = createScaledBitmap(scaledBitmap, actualWidth, actualHeight);

        //get image orintation
        int angle = getImageAngle(pathName);

        //try to rotate the image according to its oroentation, if any
        scaledBitmap = rotateImage( scaledBitmap, angle);

        return  scaledBitmap;
    }

    /**
     * Example: a 4000x3000 source requested at 1000x750 gives ratios of 4 and 4. Then 12,000,000 /
     * 16 = 750,000, which is within 1,500,000, so the result stays 4. The decoder treats the value
     * as a power of two, so 3 acts like 2.
     */
    private static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if(height <= reqHeight && width <= reqWidth) {
            //do nothing
        }
        else {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into memory, so this step handles that.
        final float totalPixels = width * height;
        // The int product is computed before widening to float.
        final float totalDesiredPixels = reqWidth * reqHeight * 2;

        // Anything more than 2x the requested pixels we'll sample down further
        while (totalPixels / (inSampleSize * inSampleSize) > totalDesiredPixels) {
            inSampleSize += 1;
        }

        return inSampleSize;
    }

    /**
     * This shrinks by the larger of the two ratios, so both sides fit and the aspect ratio is
     * kept. It never enlarges. For example, 1500x1000 into 750x500 gives ratios of 2, so the
     * result is 750x500.
     */
    private static Bitmap createScaledBitmap( Bitmap bitmap, int actualWidth, int actualHeight) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float xscalefactor = (float) height / (float) actualHeight;
        float yscalefactor = (float) width / (float) actualWidth;

        if (xscalefactor > 1 || yscalefactor > 1) {

            float scalingratio = Math.max(xscalefactor, yscalefactor);

            width = (int) ((float) width / scalingratio);
            height = (int) ((float) height / scalingratio);
        }

        // This runs even when no shrinking was needed. Filtering smooths the resample.
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

        return bitmap;
    }

    public static Bitmap rotateImage( Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();

        matrix.postRotate( angle);

        bitmap = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return  bitmap;
    }

    /**
     * Only the 90, 180 and 270 rotation tags map to an angle. Flipped or transposed orientations,
     * a missing tag and an unreadable file all give 0.
     */
    public static int getImageAngle( String path) {
        // returned as is when the EXIF data can't be read
        int angle = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;

                default:
                    angle = 0;
                    break;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return  angle;
    }

}
