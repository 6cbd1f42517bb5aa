/*
 * Callback pair that reports either the loaded media items with their folders or the error that
 * stopped loading.
 */
package model;

import java.util.List;

import v5.MediaFolder;
import v5.MediaItem;

public interface LoadCallback {
    void onLoaded(List<MediaItem> media, List<MediaFolder> folders);
    void onError(Throwable e);
}
