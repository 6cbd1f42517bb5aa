/*
 * Runs the image picker opened from MainActivity's gallery button: browsing folders, taking a
 * photo from the picker's menu, and backing out of an empty store. openPicker builds the picker
 * with the exact intent MainActivity started. answerMainAndGetCropSource hands the picker's result
 * back to main and returns the input Uri of the crop main then starts. Lists fill asynchronously,
 * so item waits for the expected count and a bound row.
 */
package ph.talrolor.blurbgdpmaker;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.yalantis.ucrop.UCrop;
import java.io.File;
import m5.MediaPicker;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import ph.talrolor.blurbgdpmaker.imagepicker.features.ImagePickerActivity;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    MainActivity main;
    Intent pickIntent;
    ImagePickerActivity picker;
    RecyclerView list;

    @Before
    public void setUp() {
        StartApp.prepareDevice();
    }

    private void openPicker() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnGallery).performClick();
        IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        // The picker must be started for a result with request code 7785.
        assertEquals(7785, next.requestCode);
        pickIntent = next.intent;
        picker = Robolectric.buildActivity(ImagePickerActivity.class, pickIntent).setup().get();
        list = picker.findViewById(R.id.recyclerView);
    }

    /**
     * Waits until the adapter holds exactly count items and row pos has a view holder, then
     * returns that row's view.
     */
    private View item(int count, int pos) {
        TestDevice.waitFor(() -> list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Looks through the first two rows of the folder list, which must hold exactly two folders,
     * for the named one. Opening it waits for that many images and expects the action bar title to
     * become the folder name; if no row matches, the test fails with the name.
     */
    private void tapFolder(String name, int images) {
        for (int i = 0; i < 2; i++) {
            View v = item(2, i);
            if (name.contentEquals(((TextView) v.findViewById(R.id.tv_name)).getText())) {
                v.performClick();
                item(images, 0);
                assertEquals(name, picker.getSupportActionBar().getTitle());
                return;
            }
        }
        fail(name);
    }

    /**
     * Precondition: the picker has already finished with a result.
     */
    private Uri answerMainAndGetCropSource() {
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.intent.getComponent().getClassName());
        return crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
    }

    /** Job: pick an album image from its folder; MainActivity crops its content Uri. */
    @Test
    public void pickFromFolderStartsCrop() throws Exception {
        TestDevice.addToAlbum("Camera", "a.jpg", Color.RED);
        TestDevice.addToAlbum("Camera", "b.jpg", Color.BLUE);
        Uri trip = TestDevice.addToAlbum("Trips", "c.jpg", Color.GREEN);
        openPicker();
        tapFolder("Camera", 2);
        // Back from inside a folder returns to the folder list, titled Albums, instead of closing
        // the picker.
        picker.onBackPressed();
        item(2, 1);
        assertEquals("Albums", picker.getSupportActionBar().getTitle());
        tapFolder("Trips", 1);
        item(1, 0).performClick();
        // The crop source is the content Uri the store gave c.jpg.
        assertEquals(trip, answerMainAndGetCropSource());
    }

    /** Job: the picker's camera shoots a photo, returned by path and cropped from that file. */
    @Test
    public void pickerCameraShotStartsCrop() throws Exception {
        openPicker();
        shadowOf(picker).clickMenuItem(R.id.menu_camera);
        IntentForResult cam = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("ph.talrolor.blurbgdpmaker.provider", out.getAuthority());
        // The shot is written to the FileProvider Uri before RESULT_OK arrives with null data.
        TestDevice.writeJpeg(out, TestDevice.stripes(40, 30, Color.RED));
        shadowOf(picker).receiveResult(cam.intent, RESULT_OK, null);
        assertEquals(RESULT_OK, shadowOf(picker).getResultCode());
        // The picker returns the shot by file path, and that file decodes at the 40-pixel width
        // that was written.
        String path = MediaPicker.getImages(shadowOf(picker).getResultIntent()).get(0).getPath();
        assertEquals(40, BitmapFactory.decodeFile(path).getWidth());
        assertTrue(MediaUtils.isScanning);
        // The crop then starts from a file Uri of that path, unlike a folder pick, which gives a
        // content Uri.
        assertEquals(Uri.fromFile(new File(path)), answerMainAndGetCropSource());
    }

    /** Rules: an empty media store shows the empty state; back at the folders cancels and nothing starts. */
    @Test
    public void emptyStoreThenBackCancels() {
        openPicker();
        View empty = picker.findViewById(R.id.tv_empty_images);
        // An empty media store shows the empty-state view once loading ends.
        TestDevice.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // At the folder level, back finishes the picker with RESULT_CANCELED.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(picker).getResultCode());
        shadowOf(main).receiveResult(pickIntent, RESULT_CANCELED, shadowOf(picker).getResultIntent());
        // A cancelled pick starts no crop.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
