/*
 * Static helpers that decode downscaled bitmaps, check connectivity, read the screen width, and
 * add or remove media entries in the MediaStore. decodeSampledBitmap reads the image bounds first
 * and passes them to calculateInSampleSize before the real decode. insertMediaFile takes a
 * RELATIVE_PATH insert above Android P, or a DATA-column insert plus a media-scanner broadcast
 * otherwise, and stores the result in lastInsertedUri. The public static fields are shared mutable
 * state that other code can read or set; within these methods only lastInsertedUri is written.
 */
package ph.talrolor.blurbgdpmaker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

public class MediaUtils {
    public static int blurRadius = 15;
    public static String albumPath;
    public static String lastFileName;
    /**
     * Written by insertMediaFile on each path except the pre-Q unsupported-type branch, which
     * returns null and leaves the previous value.
     */
    public static Uri lastInsertedUri;
    public static  String lastPath;
    public static  String croppedPath;
    public static  boolean isScanning;
    public static  boolean isSaving;
    /**
     * Doubles inSampleSize while both half-dimensions divided by it still exceed the request, so
     * the decoded size never drops below the request. For example, a 4000x3000 image with a
     * 1000x1000 request has halves of 2000x1500. At 1 both halves exceed 1000, so the value
     * becomes 2. At 2 the half-width gives 1000, which is not above 1000, so the loop stops. The
     * result is 2, which decodes to 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image within the request in both dimensions keeps 1, meaning it is decoded at full
        // size.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this decode only fills outWidth and outHeight and allocates
        // no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // This must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;

        // BitmapFactory returns null if the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    public static int getScreenWidth() {
            // Uses system Resources instead of a Context, so the result is the display width in
            // pixels for any caller.
            return Resources.getSystem().getDisplayMetrics().widthPixels;
        }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network; the null check then
        // reports false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void deleteMediaFile(Context context, File file, String mimeType) {
        if (mimeType.equals("video/*")) {
            context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "= ?",
                    new String[]{file.getAbsolutePath()});
        } else {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "= ?",
                    new String[]{file.getAbsolutePath()});
        }
    }

    public static Uri insertMediaFile(Context context, File mediaFile, String mimeType) {
        // RELATIVE_PATH and IS_PENDING are only available above P (API 29 and later).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            ContentValues values;
            ContentResolver resolver;
            Uri uri;
            // Only the exact "video/mp4" goes to the video collection; every other type goes to
            // the images collection here. The pre-Q branch instead returns null for types that are
            // not images.
            if (mimeType.equals("video/mp4")) {
                values = new ContentValues();
                // Both collections place the entry under DCIM/<app name>.
                values.put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/" + context.getString(R.string.app_name));
                values.put(MediaStore.Video.Media.TITLE, mediaFile.getName());
                values.put(MediaStore.Video.Media.DISPLAY_NAME, mediaFile.getName());
                values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
                // DATE_ADDED is stored in seconds, while DATE_TAKEN is stored in milliseconds.
                values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                // An IS_PENDING value of 0 makes the entry visible to other apps at once.
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
                resolver = context.getContentResolver();
                uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                values = new ContentValues();
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + context.getString(R.string.app_name));
                values.put(MediaStore.Images.Media.TITLE, mediaFile.getName());
                values.put(MediaStore.Images.Media.DISPLAY_NAME, mediaFile.getName());
                values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver = context.getContentResolver();
                uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            }
            return lastInsertedUri = resolver.insert(uri, values);
        } else {
            Uri insertedUri;
            if (mimeType.equals("video/mp4")) {
                // The DATA column records the absolute path, which lets the media scanner
                // broadcast below match the file on disk.
                ContentValues values = new ContentValues(4);
                long current = System.currentTimeMillis();
                values.put(MediaStore.Video.Media.TITLE, mediaFile.getName());
                // Seconds since the epoch are narrowed to int for DATE_ADDED.
                values.put(MediaStore.Video.Media.DATE_ADDED, (int) (current / 1000));
                values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
                values.put(MediaStore.Video.Media.DATA, mediaFile.getAbsolutePath());

                insertedUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mediaFile)));

            } else if (mimeType.startsWith("image/")) {
                ContentValues image = new ContentValues(4);
                long current = System.currentTimeMillis();
                image.put(MediaStore.Images.Media.TITLE, mediaFile.getName());
                image.put(MediaStore.Images.Media.DATE_ADDED, (int) (current / 1000));
                image.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                image.put(MediaStore.Images.Media.DATA, mediaFile.getAbsolutePath());
                insertedUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mediaFile)));
            } else {
                return null;
            }

            return lastInsertedUri = insertedUri;
        }
    }
}
