/*
 * Follows MainActivity's two routes into the editor, an album pick and a camera shot, each ending
 * in uCrop and then EditorActivity, and the crop result that has no output. cropIntoEditor runs
 * UCropActivity itself under Robolectric and feeds its result back to MainActivity. It then checks
 * the editor's bitmap against the cropped file and against the colour the source was made with.
 */
package ph.talrolor.blurbgdpmaker;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import java.io.File;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import v5.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class CropCameraTest {
    /**
     * A new MainActivity for each test, built after prepareDevice so it sees the prepared media
     * store and permissions.
     */
    MainActivity main;

    @Before
    public void setUp() {
        StartApp.prepareDevice();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks a button and returns the next activity that main started for a result, or null if it
     * started none.
     */
    private IntentForResult press(int button) {
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * Precondition: MainActivity has already started the crop for a result with request code 69.
     */
    private void cropIntoEditor(int color) {
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        // Setting up UCropActivity with MainActivity's own intent makes it produce a result code
        // and intent, which are then delivered to main as if the crop had returned.
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get());
        shadowOf(main).receiveResult(crop.intent, screen.getResultCode(), screen.getResultIntent());
        EditorActivity editor = TestDevice.startNext(EditorActivity.class);
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivImage)).getDrawable()).getBitmap();
        // The editor must show exactly the pixels uCrop wrote to its output file.
        assertTrue(BitmapFactory.decodeFile(UCrop.getOutput(screen.getResultIntent()).getPath()).sameAs(shown));
        assertEquals(64, shown.getWidth());
        // Only red and blue are compared, with a summed tolerance under 60 so JPEG loss passes.
        // For a RED source, a pixel of (230, 10, 5) gives 25 + 5 = 30.
        int px = shown.getPixel(1, 24);
        assertTrue(Math.abs(Color.red(px) - Color.red(color)) + Math.abs(Color.blue(px) - Color.blue(color)) < 60);
    }

    /** Job: an album image picked in the picker is cropped and shown by the editor. */
    @Test
    public void pickedImageIsCroppedIntoEditor() throws Exception {
        // The picker result is built by hand: one MediaItem with the store id, taken from the
        // Uri's last segment, and the file path, sent under the "selectedImages" extra.
        Uri uri = TestDevice.addToAlbum("Camera", "a.jpg", Color.RED);
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg");
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(new MediaItem(uri.getLastPathSegment(), file.getPath(), "a.jpg"));
        IntentForResult pick = press(R.id.btnGallery);
        shadowOf(main).receiveResult(pick.intent, RESULT_OK, new Intent().putParcelableArrayListExtra("selectedImages", items));
        cropIntoEditor(Color.RED);
    }

    /** Job: the camera button's shot, written to the app's FileProvider Uri, is cropped and shown by the editor. */
    @Test
    public void cameraShotIsCroppedIntoEditor() throws Exception {
        IntentForResult cam = press(R.id.btnCamera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output must be a content Uri under the app's FileProvider authority, not a plain
        // file path.
        assertEquals("ph.talrolor.blurbgdpmaker.provider", out.getAuthority());
        // The JPEG is written to that Uri before RESULT_OK arrives with null data, so MainActivity
        // has to read the shot from its own output Uri.
        TestDevice.writeJpeg(out, TestDevice.stripes(64, 48, Color.BLUE));
        shadowOf(main).receiveResult(cam.intent, RESULT_OK, null);
        cropIntoEditor(Color.BLUE);
    }

    /** Error path: a crop result without its output shows the message and opens no editor. */
    @Test
    public void cropWithoutOutputStaysOnMain() {
        // Calls the result handler directly with an empty intent, so UCrop.getOutput finds no Uri.
        main.onActivityResult(UCrop.REQUEST_CROP, RESULT_OK, new Intent());
        assertEquals("Cropped Image Not Retrieved!", ShadowToast.getTextOfLatestToast());
        // No activity may be started, and main stays open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }
}
