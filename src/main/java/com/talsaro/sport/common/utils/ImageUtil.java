/*
 * Image helpers: one rewrites the EXIF orientation tag of an image file in place, the other
 * compresses a Bitmap to a file with a given format and quality. Both print or log failures
 * instead of throwing.
 */
package com.talsaro.sport.common.utils;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

public class ImageUtil {

    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddkkmmss");

    public static void fixExifOrientation(String aImagePath) {
        try {
            ExifInterface exif = new ExifInterface(aImagePath);
            // The tag is written with the literal value shown and saved back to the same file. Any
            // failure, such as an unreadable path, is only printed.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "no");
            exif.saveAttributes();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean saveBitmap(Bitmap aBmp, File aOutFile, Bitmap.CompressFormat aFormat, int aQuality) {
        if (null == aBmp) {
            return false;
        }//if

        boolean result = false;
        OutputStream os = null;

        try {
            // Any existing file is removed first. If the output stream cannot be opened, the
            // method returns false. A failure during compress leaves result false, and the finally
            // block still closes the stream.
            if (aOutFile.isFile()) {
                aOutFile.delete();
            }//if

            try {
                os = new FileOutputStream(aOutFile);
            } catch (FileNotFoundException e) {
                LogUtil.logWarn(e.toString());
                return false;
            }//try

            result = aBmp.compress(aFormat, aQuality, os);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != os) {
                    os.close();
                }//if
            } catch (IOException e) {
                e.printStackTrace();
            }//try
        }//try

        return result;
    }


}
