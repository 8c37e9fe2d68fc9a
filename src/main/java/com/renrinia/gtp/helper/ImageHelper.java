/*
 * Converts bitmaps and image files to and from Base64 text and scales large images down. Encoding
 * compresses a Bitmap to PNG or JPEG at quality 100, or takes a file's raw bytes, then
 * Base64-encodes with DEFAULT flags, which insert line breaks. Decoding goes back through
 * BitmapFactory. Size reduction works either by sampling at decode time, with a power-of-two
 * factor from calculateInSampleSize, or through resizeHeightWidth, which limits sides to 600
 * pixels and can rotate the result.
 */
package com.renrinia.gtp.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageHelper {

    /**
     * PNG is lossless, so the quality value of 100 has no effect on the output.
     */
    public static String encodeToBase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        return imageEncoded;
    }

    /**
     * Copies the file's bytes in 8 KB reads without decoding them as an image. A missing file
     * gives "", while a read error part-way still encodes the bytes read so far.
     */
    public static String encodeFileToBase64(String imagePath) {
        byte[] buffer = new byte[8192];
        int bytesRead;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream inputStream = new FileInputStream(imagePath)) {
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (FileNotFoundException e) {
            Logger.e("ImageHelper ex1", "" + e.getMessage());
            return "";
        } catch (IOException e) {
            Logger.e("ImageHelper ex2", "" + e.getMessage());
        }
        byte[] encodedBytes = output.toByteArray();
        return Base64.encodeToString(encodedBytes, Base64.DEFAULT);
    }

    public static Bitmap decodeBase64(String input) {
        // decodeByteArray returns null for bytes that are not a supported image.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory
                .decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    public static Bitmap bitmapFromFile(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * The first decode sets inJustDecodeBounds, so only the dimensions are filled into options; a
     * target of 0 becomes 300. The second decode uses a fresh Options that carries only the sample
     * size. For example, a 4000x3000 file with targets of 300 gets a sample of 8 and decodes to
     * about 500x375.
     */
    public static Bitmap decodeImageFileWithCompression(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        //CALCULATE SAMPLE SIZE
        int sampleRatio = calculateInSampleSize(options, reqWidth == 0 ? 300 : reqWidth, reqHeight == 0 ? 300 : reqHeight);
        try {
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleRatio;
            return BitmapFactory.decodeFile(filePath, options);
        } catch (NullPointerException e) {
            Logger.e("exception lvl 324", e.getMessage() + " ");
            return null;
        }
    }

    /**
     * Doubles the factor while both halved dimensions, divided by it, stay at or above their
     * targets, so each decoded side stays at or above its target. For example, 1000x800 against
     * 300x300 has halves 500 and 400: that allows 2, then 200 is below 300 and the loop stops at
     * 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
       //CALCULATE SAMPLE SIZE
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }


        return inSampleSize;
    }



    /**
     * Decodes the file, re-encodes it as JPEG at quality 100 in memory and decodes that again. The
     * result has the same size but no alpha, since JPEG does not carry it.
     */
    public static Bitmap compressedBitmapFromFile(String filePath) {

        Bitmap bitmap = BitmapFactory.decodeFile(filePath);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        InputStream isBm = new ByteArrayInputStream(stream.toByteArray());

        return BitmapFactory.decodeStream(isBm);
    }

    /**
     * @return compressed Bitmap from image Bitmap for Base64 string
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        // The same in-memory JPEG round trip, applied to a bitmap the caller already has.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        InputStream isBm = new ByteArrayInputStream(stream.toByteArray());
        return BitmapFactory.decodeStream(isBm);
    }

    /**
     * @param path
     * @return resizes the image to height required according to number 600
     */
    public static Bitmap resizeHeightWidth(String path) {

        // The bounds-only decode returns null into bitmap but fills outHeight and outWidth; the
        // full decode below replaces it.
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options1);

        //Getting original height and width
        int originalHeight = options1.outHeight;
        int originalWidth = options1.outWidth;

        Logger.e("original height:width", "" + originalHeight + "::" + originalWidth);

        //Creating Options object
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        //Decoding the bitmap
        bitmap = BitmapFactory.decodeFile(path, options);

        float ratio = 0;
        //Getting bitmap height and width
        float bitmapHeight = originalHeight;
        float bitmapWidth = originalWidth;

        float newHeight = 0;
        float newWidth = 0;

        // 600 is the target edge length in pixels, not a ratio.
        float ratio1 = 600;

        //Resizing the bitmap according to the height
        if (originalHeight > ratio1) {


            // For example, height 1200 and width 900 give ratio 2 and a new width of 450, so the
            // bitmap becomes 450 wide and 600 tall and the width step is skipped.
            ratio = bitmapHeight / ratio1;
            newWidth = bitmapWidth / ratio;
            Logger.e("newWidth for height 600", newWidth + " *");

            bitmap = Bitmap.createScaledBitmap(bitmap, (int) newWidth, (int) ratio1, true);


            Logger.e("resize height is greater with ratio :" + ratio, "<---------------------------->"
                    + "\n" + "New Height: " + bitmap.getHeight() + " New Width: " + bitmap.getWidth());
            bitmapHeight = ratio1;
            bitmapWidth = newWidth;
        }

        //Resizing the bitmap according to the width, then rotating it
        if (bitmapWidth > ratio1) {

            // Runs only when the width is still over 600 after the height step. For example,
            // height 800 and width 1600 first become 1200x600. Then ratio 2 gives 600x300, and the
            // quarter turn clockwise makes that 300 wide and 600 tall. Rotation happens only in
            // this branch.
            ratio = bitmapWidth / ratio1;

            newHeight = bitmapHeight / ratio;

            bitmap = Bitmap.createScaledBitmap(bitmap, (int) ratio1, (int) newHeight, true);

            Logger.e("newHeight for width 600", ratio1 + " *");
            Matrix mat = new Matrix();
            mat.postRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);

            Logger.e("resize width is greater with ratio :" + ratio, "<---------------------------->"
                    + "\n" + "New Height: " + bitmap.getHeight() + " New Width: " + bitmap.getWidth());
        }


        return bitmap;
    }


    /**
     * Encodes as JPEG at quality 100. If Base64 encoding runs out of memory, the image is
     * recompressed at quality 50 and that is encoded instead. Any other exception leaves the
     * result null.
     */
    public static String encodeJpegToBase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = null;
        try {
            System.gc();
            imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            b = baos.toByteArray();
            imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
            Logger.e("EWN", "Out of memory error catched");
        }


        return imageEncoded;
    }
}
