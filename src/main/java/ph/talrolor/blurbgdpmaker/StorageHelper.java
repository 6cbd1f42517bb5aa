/*
 * Sets up the app's album and temp folders, and provides helpers for the images collection Uri and
 * for recursive deletion. The constructor must run before albumDir, tempDir or
 * MediaUtils.albumPath are read, since it is what assigns them.
 */
package ph.talrolor.blurbgdpmaker;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class StorageHelper {

    /**
     * Null until the constructor has run; each new construction reassigns both.
     */
    public static File albumDir;
    public static File tempDir;

    /**
     * Sets MediaUtils.albumPath and both static directories. mkdir creates only the last path
     * level, so the parents must already exist.
     */
    public StorageHelper(Context context) {
        // Android 10+ keeps the album in app-private storage, older versions in DCIM
        if (Build.VERSION.SDK_INT > 28) {

            MediaUtils.albumPath = context.getFilesDir() + "/" + context.getResources().getString(R.string.app_name);
        } else {

            MediaUtils.albumPath = Environment.getExternalStorageDirectory() + "/DCIM/" + context.getResources().getString(R.string.app_name);
        }
        albumDir = new File(MediaUtils.albumPath);
        if (!albumDir.exists()) {
            albumDir.mkdir();
        }
        // The temp folder sits in app-private storage on every SDK level.
        tempDir = new File(context.getFilesDir() + "/temp");
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
    }

    /**
     * From level 29 the collection comes from getContentUri for the external volume; below that it
     * comes from EXTERNAL_CONTENT_URI.
     */
    public static Uri imageCollectionUri() {
        return Build.VERSION.SDK_INT >= 29 ? MediaStore.Images.Media.getContentUri("external") : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Running total that deleteRecursively adds to and nothing here resets, so a caller who wants
     * the size of one run must set it to zero first.
     */
    public static long deletedSize = 0;

    /**
     * Deletes the children depth-first and then the item itself. The result reflects only the
     * item, so a failed child shows up as false only when it leaves its directory non-empty; null
     * or a missing item returns false and changes nothing.
     */
    public static boolean deleteRecursively(File item) {
        if (item == null) {
            return false;
        }

        boolean isDeleted = false;
        if(item.exists()){
            if(item.isDirectory()){
                File[] childs = item.listFiles();
                if (childs != null && childs.length > 0) {
                    for(File child : childs){
                        deleteRecursively(child);
                    }
                }
            }
            // The length is added before the delete, so it counts even if the delete fails. For
            // example, a folder holding files of 100 and 200 bytes adds 300 through its children,
            // plus whatever length reports for the folder itself.
            deletedSize += item.length();
            isDeleted = item.delete();
        }

        return isDeleted;
    }
}
