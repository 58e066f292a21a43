/*
 * Sends an image file or a piece of text through the system share sheet. Both public paths build
 * an ACTION_SEND intent, wrap it in a chooser and pass it to start(). start() picks a plain start
 * or a start for a result, and it swallows the case where no app can take the share. Null or empty
 * input makes the call return without doing anything.
 */
package com.talsaro.ad.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands an image file or a text to the system share sheet. The image goes out as a content URI of
 * the app's file provider; a path the provider does not serve is sent as a file URI.
 */
public class ShareLauncher {

    /**
     * Appended to the package name to form the provider authority, so the file provider declared
     * in the manifest must use the authority packageName + ".fileProvider".
     */
    private static final String FILE_PROVIDER_SUFFIX = ".fileProvider";

    public static void launch(Activity activity, String imagePath) {
        shareImage(activity, imagePath, -1);
    }

    public static void shareImage(Activity activity, String imagePath) {
        shareImage(activity, imagePath, -1);
    }

    /**
     * A requestCode of 0 or more starts the share sheet for a result, which comes back to the
     * activity's onActivityResult with that code.
     */
    public static void shareImage(Activity activity, String imagePath, int requestCode) {
        // A null activity or an empty path ends the call quietly, and no chooser is shown.
        if (activity == null || TextUtils.isEmpty(imagePath)) {
            return;
        }
        File file = new File(imagePath);
        Uri uri;
        try {
            // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
            // outside the provider's configured paths, and that is what sends control to the catch
            // below.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER_SUFFIX, file);
        } catch (RuntimeException e) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Gives the app chosen from the sheet read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null chooser title leaves the system's default heading.
        start(activity, Intent.createChooser(intent, null), requestCode);
    }

    public static void share(Activity activity, String subject, String text) {
        if (activity == null) {
            return;
        }
        // Subject and text go in as given, so a null subject or text is sent as a null extra.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(activity, Intent.createChooser(intent, null), -1);
    }

    /**
     * A negative requestCode, as both share() and the two-argument shareImage pass, means a plain
     * start with no result.
     */
    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            if (requestCode >= 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            // no app on the device can take the share
        }
    }
}
