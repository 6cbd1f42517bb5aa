package picker;

import android.content.Intent;

import java.util.List;

import v5.MediaItem;

/**
 * What the picker fragment asks of its host activity.
 */
public interface PickerListener {
    void cancel();

    void finishWithResult(Intent intent);

    void onSelectionChanged(List<MediaItem> images);

    void updateTitle(String title, int selectedCount);
}
