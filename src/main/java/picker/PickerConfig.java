/*
 * Holds the picker's options and travels as a Parcelable from MediaPicker to the picker screen.
 * writeToParcel and the Parcel constructor handle the six fields in one fixed order: selection,
 * mode, folder mode, folder title, image title and camera flag. A new field has to go at the same
 * position in both. The arrow colour and theme are not stored; their getters return constants.
 */
package picker;

import android.os.Parcel;
import android.os.Parcelable;

import model.MediaSelection;
import ph.talrolor.blurbgdpmaker.R;

/**
 * What MediaPicker asks of the picker: mode, folder mode, titles, camera, and the camera's photo
 * path and selection mode (held in a MediaSelection).
 */
public class PickerConfig implements Parcelable {

    /**
     * The only mode constant. A new config has mode 0, which PickerFragment treats as multi-select
     * because it checks only for MODE_SINGLE.
     */
    public static final int MODE_SINGLE = 1;

    /**
     * Starts as an empty MediaSelection so MediaPicker can set its mode and photo path straight
     * away; the Parcel constructor replaces it with the parcelled one.
     */
    private MediaSelection selection = new MediaSelection();
    private int mode;
    private boolean folderMode;
    private String folderTitle;
    private String imageTitle;
    private boolean showCamera;

    public PickerConfig() {
    }

    protected PickerConfig(Parcel in) {
        selection = in.readParcelable(MediaSelection.class.getClassLoader());
        mode = in.readInt();
        // Each boolean travels as one byte; any non-zero byte reads as true.
        folderMode = in.readByte() != 0;
        folderTitle = in.readString();
        imageTitle = in.readString();
        showCamera = in.readByte() != 0;
    }

    public MediaSelection getSelection() {
        return selection;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isFolderMode() {
        return folderMode;
    }

    public void setFolderMode(boolean folderMode) {
        this.folderMode = folderMode;
    }

    public String getFolderTitle() {
        return folderTitle;
    }

    public void setFolderTitle(String folderTitle) {
        this.folderTitle = folderTitle;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public void setImageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /**
     * The toolbar's back arrow colour; -1 leaves it untinted.
     */
    public int getArrowColor() {
        return -1;
    }

    public int getTheme() {
        return R.style.AppTheme;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(selection, flags);
        dest.writeInt(mode);
        dest.writeByte((byte) (folderMode ? 1 : 0));
        dest.writeString(folderTitle);
        dest.writeString(imageTitle);
        dest.writeByte((byte) (showCamera ? 1 : 0));
    }

    public static final Creator<PickerConfig> CREATOR = new Creator<PickerConfig>() {
        @Override
        public PickerConfig createFromParcel(Parcel in) {
            return new PickerConfig(in);
        }

        @Override
        public PickerConfig[] newArray(int size) {
            return new PickerConfig[size];
        }
    };
}
