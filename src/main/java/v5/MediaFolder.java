/*
 * A named bucket whose image list starts empty and is filled in place through getImages, as
 * PickerPresenter does while reading the media store.
 */
package v5;

import java.util.ArrayList;
import java.util.List;

/**
 * A named folder (media store bucket) of images.
 */
public class MediaFolder {

    private final String name;
    private final List<MediaItem> images = new ArrayList<>();

    public MediaFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<MediaItem> getImages() {
        return images;
    }
}
