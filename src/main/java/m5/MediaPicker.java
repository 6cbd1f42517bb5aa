/*
 * Collects the picker's options through chained calls. Each call writes one field of a single
 * PickerConfig and returns the same builder, so the calls may come in any order before start.
 * start puts that config in an intent under PickerConfig's simple class name and launches
 * ImagePickerActivity with the caller's request code. getImages reads the "selectedImages" list
 * back from the result intent.
 */
package m5;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import picker.PickerConfig;
import ph.talrolor.blurbgdpmaker.imagepicker.features.ImagePickerActivity;
import v5.MediaItem;

/**
 * Builds a PickerConfig and opens ImagePickerActivity with it; getImages reads what it returns.
 */
public class MediaPicker {

    private final Activity activity;
    private final PickerConfig config = new PickerConfig();

    private MediaPicker(Activity activity) {
        this.activity = activity;
    }

    public static MediaPicker create(Activity activity) {
        return new MediaPicker(activity);
    }

    public MediaPicker single() {
        config.setMode(PickerConfig.MODE_SINGLE);
        return this;
    }

    public MediaPicker folderMode(boolean folderMode) {
        config.setFolderMode(folderMode);
        return this;
    }

    public MediaPicker selectionMode(SelectionMode mode) {
        config.getSelection().setMode(mode);
        return this;
    }

    public MediaPicker folderTitle(String title) {
        config.setFolderTitle(title);
        return this;
    }

    public MediaPicker imageTitle(String title) {
        config.setImageTitle(title);
        return this;
    }

    public MediaPicker showCamera(boolean showCamera) {
        config.setShowCamera(showCamera);
        return this;
    }

    /**
     * The folder under DCIM where the picker's camera saves.
     */
    public MediaPicker imageDirectory(String directory) {
        config.getSelection().setPhotoPath(directory);
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        // The key is the simple class name, "PickerConfig", so the activity must read the extra
        // under that same name.
        intent.putExtra(PickerConfig.class.getSimpleName(), config);
        activity.startActivityForResult(intent, requestCode);
    }

    public static List<MediaItem> getImages(Intent data) {
        // Returns null when the intent carries no such extra; the items come back as parcelled
        // MediaItem objects.
        return data.getParcelableArrayListExtra("selectedImages");
    }
}
