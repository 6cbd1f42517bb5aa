/*
 * Immutable image record that travels between screens as a Parcelable, written and read as id,
 * path, then name, in that order. getUri builds a content Uri from the id, so it needs an id made
 * of decimal digits.
 */
package v5;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * One image of the media store: its id there, its file path and its display name.
 */
public class MediaItem implements Parcelable {

    /**
     * Kept as the string read from the cursor; getUri parses it on each call.
     */
    private final String id;
    private final String path;
    private final String name;

    public MediaItem(String id, String path, String name) {
        this.id = id;
        this.path = path;
        this.name = name;
    }

    protected MediaItem(Parcel in) {
        id = in.readString();
        path = in.readString();
        name = in.readString();
    }

    public String getPath() {
        return path;
    }

    /**
     * The media store content Uri of this item's id.
     */
    public Uri getUri() {
        // Long.parseLong throws NumberFormatException for a non-numeric id; id "42" gives the
        // images content Uri with 42 appended as its last segment.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(path);
        dest.writeString(name);
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
