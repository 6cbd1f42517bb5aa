/*
 * Holds the attached PickerView through ValueHolder and receives load's results as its
 * LoadCallback. load queries the media store on a new thread, newest first by date added. It
 * builds one flat image list plus one MediaFolder per bucket name. The results, or a
 * RuntimeException, are posted to the main looper, and onLoaded and onError pass them on only
 * while a view is attached.
 */
package picker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.LoadCallback;
import model.ValueHolder;
import v5.MediaFolder;
import v5.MediaItem;

/**
 * Loads the media store's images on a background thread, grouped into folders by bucket, and
 * reports them on the main thread to the attached view.
 */
public class PickerPresenter extends ValueHolder<PickerView> implements LoadCallback {

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void load(Context context) {
        // The application context's resolver keeps the thread from holding the caller's activity
        // or fragment.
        final ContentResolver resolver = context.getApplicationContext().getContentResolver();
        new Thread(() -> {
            List<MediaItem> images = new ArrayList<>();
            // LinkedHashMap keeps folders in the order of their first image, so with the
            // newest-first sort the folder holding the latest image comes first.
            Map<String, MediaFolder> folders = new LinkedHashMap<>();
            try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                // A null cursor reads as no rows and ends in showEmpty.
                while (cursor != null && cursor.moveToNext()) {
                    MediaItem image = new MediaItem(
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)),
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)),
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
                    // Images whose buckets share a display name land in one folder, even when they
                    // come from different directories.
                    String bucket = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    MediaFolder folder = folders.get(bucket);
                    if (folder == null) {
                        folder = new MediaFolder(bucket);
                        folders.put(bucket, folder);
                    }
                    folder.getImages().add(image);
                    images.add(image);
                }
            } catch (RuntimeException e) {
                mainHandler.post(() -> onError(e));
                return;
            }
            List<MediaFolder> folderList = new ArrayList<>(folders.values());
            mainHandler.post(() -> onLoaded(images, folderList));
        }).start();
    }

    @Override
    public void onLoaded(List<MediaItem> media, List<MediaFolder> folders) {
        if (!hasValue()) {
            return;
        }
        if (media.isEmpty()) {
            getValue().showEmpty();
        } else {
            getValue().showImages(media, folders);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (hasValue()) {
            getValue().showError(e);
        }
    }
}
