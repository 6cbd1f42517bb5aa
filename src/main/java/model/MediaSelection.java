/*
 * Parcelable holder for the chosen photo path and selection mode, so a selection can travel
 * between Android components. The Parcel constructor reads fields in the same order that
 * writeToParcel writes them, and CREATOR rebuilds instances through that constructor.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import m5.PhotoPath;
import m5.SelectionMode;

public class MediaSelection implements Parcelable {

    private PhotoPath photo;
    private SelectionMode mode;

    public MediaSelection(){

    }

    /**
     * Reads must stay in step with writeToParcel: photo first, then the mode int.
     */
    protected MediaSelection(Parcel in) {
        photo = in.readParcelable(PhotoPath.class.getClassLoader());
        int tmpMode = in.readInt();
        // -1 gives back a null mode; any other value indexes the enum, so 0 restores the first
        // constant in declaration order.
        mode = tmpMode == -1 ? null : SelectionMode.values()[tmpMode];
    }

    public PhotoPath getPhoto() {
        return photo;
    }

    public SelectionMode getMode() {
        return mode;
    }

    public void setPhotoPath(String filePath) {
        // Wraps the raw path in a new PhotoPath, replacing any photo set before.
        this.photo = new PhotoPath(filePath, false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setMode(SelectionMode mode) {
        this.mode = mode;
    }

    public void setPhoto(PhotoPath photo) {
        this.photo = photo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.photo, flags);
        // -1 marks a missing mode
        dest.writeInt(mode == null ? -1 : this.mode.ordinal());
    }

    public static final Creator<MediaSelection> CREATOR = new Creator<MediaSelection>() {
        @Override
        public MediaSelection createFromParcel(Parcel in) {
            return new MediaSelection(in);
        }

        @Override
        public MediaSelection[] newArray(int size) {
            return new MediaSelection[size];
        }
    };
}
