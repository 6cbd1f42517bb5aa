/*
 * Immutable value that PickerFragment.captureImage turns into a directory. writeToParcel writes
 * the path and then the flag as one byte, and the Parcel constructor must read them back in that
 * same order.
 */
package m5;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where the picker's camera saves: a full directory path, or a folder name under DCIM.
 */
public class PhotoPath implements Parcelable {

    private final String path;
    /**
     * False means the path is resolved under the public DCIM directory.
     */
    private final boolean isFullPath;

    public PhotoPath(String path, boolean isFullPath) {
        this.path = path;
        this.isFullPath = isFullPath;
    }

    protected PhotoPath(Parcel in) {
        path = in.readString();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        isFullPath = in.readByte() != 0;
    }

    public String getPath() {
        return path;
    }

    public boolean isFullPath() {
        return isFullPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeByte((byte) (isFullPath ? 1 : 0));
    }

    public static final Creator<PhotoPath> CREATOR = new Creator<PhotoPath>() {
        @Override
        public PhotoPath createFromParcel(Parcel in) {
            return new PhotoPath(in);
        }

        @Override
        public PhotoPath[] newArray(int size) {
            return new PhotoPath[size];
        }
    };
}
