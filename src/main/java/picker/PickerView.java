package picker;

import java.util.List;

import model.Attachable;
import v5.MediaItem;
import v5.MediaFolder;

/**
 * The picker's view: what the loader and the fragment's own actions call.
 */
public interface PickerView extends Attachable {
    void showCapturedImage();

    void showEmpty();

    void onSelectionStateChanged(boolean isSelected);

    void returnSelectedImages(List<MediaItem> images);

    void showError(Throwable throwable);

    void showImages(List<MediaItem> images, List<MediaFolder> folders);
}
