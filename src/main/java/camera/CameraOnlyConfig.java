package camera;

import android.os.Parcel;

import model.MediaSelection;

/**
 * Extra that opens the picker straight into its camera, saving under this photo path.
 */
public class CameraOnlyConfig extends MediaSelection {

    public CameraOnlyConfig() {
    }

    protected CameraOnlyConfig(Parcel in) {
        super(in);
    }

    public static final Creator<CameraOnlyConfig> CREATOR = new Creator<CameraOnlyConfig>() {
        @Override
        public CameraOnlyConfig createFromParcel(Parcel in) {
            return new CameraOnlyConfig(in);
        }

        @Override
        public CameraOnlyConfig[] newArray(int size) {
            return new CameraOnlyConfig[size];
        }
    };
}
