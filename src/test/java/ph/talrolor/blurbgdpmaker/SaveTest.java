/*
 * Robolectric tests of the editor's save and of the preview that follows it. open(sdk) sets the
 * SDK level the app sees, gives the editor a striped picture, keeps the drawn frame in frame,
 * clicks save and keeps the started PreviewActivity in pv. The tests then read the app's album
 * through album and row, press the preview's buttons, and check the delete dialog through answer
 * and the MainActivity start through mainOpens. Only open sets the fields, so each test calls it
 * first.
 */
package ph.talrolor.blurbgdpmaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.io.InputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    Bitmap frame;
    PreviewActivity pv;
    /**
     * Starts false and is OR-ed by the probe view on each draw, so a single draw on a thread other
     * than the main looper's leaves it true.
     */
    boolean drawnOffMain;

    @Before
    public void setUp() {
        StartApp.prepareDevice();
    }

    void open(int sdk) throws Exception {
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        // The override holds for the rest of the test, so every version check the app makes sees
        // sdk; passing Build.VERSION.SDK_INT keeps the runner's own level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        TestDevice.cropOutput("Crop_Image1.jpg", TestDevice.stripes(200, 200, Color.RED));
        EditorActivity ed = Robolectric.buildActivity(EditorActivity.class).setup().get();
        ViewGroup v = ed.findViewById(R.id.frame);
        // Records whether any drawing of the frame, here or later during the save, runs off the
        // main thread; it is laid out by hand so it already has the frame's bounds at the draw
        // below.
        View probe = new View(ed) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawnOffMain |= Looper.myLooper() != Looper.getMainLooper();
            }
        };
        v.addView(probe, new ViewGroup.LayoutParams(v.getWidth(), v.getHeight()));
        probe.layout(0, 0, v.getWidth(), v.getHeight());
        // Uses the frame's size after setup; a width or height of 0 would make createBitmap throw.
        frame = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(frame));
        ed.findViewById(R.id.rvSave).performClick();
        // The save may finish on another thread, so the test idles and polls until an activity
        // start is queued; startNext then fails unless that start is PreviewActivity.
        TestDevice.waitFor(() -> shadowOf(ed).peekNextStartedActivity() != null);
        pv = TestDevice.startNext(PreviewActivity.class);
    }

    Cursor album() {
        return pv.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[]{pv.getString(R.string.app_name)}, null);
    }

    Uri row() {
        try (Cursor c = album()) {
            assertTrue(c.moveToFirst());
            // Builds the item Uri from the first row's _id; fails when the album is empty.
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(c.getColumnIndexOrThrow("_id")));
        }
    }

    void answer(int button) {
        pv.findViewById(R.id.rvDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs the work the click posted to the main looper before the test checks its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void mainOpens() {
        // getNextStartedActivity takes the intent off the queue, so each call checks a new start;
        // with none queued, getComponent is called on null and throws.
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Save: one JPEG of the composed frame, drawn on the UI thread, in the album, shown by the preview, listed by the main grid. */
    @Test
    public void save() throws Exception {
        open(Build.VERSION.SDK_INT);
        assertFalse(drawnOffMain);
        Bitmap saved;
        try (Cursor c = album(); InputStream in = pv.getContentResolver().openInputStream(row())) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("image/jpeg", c.getString(c.getColumnIndexOrThrow("mime_type")));
            saved = BitmapFactory.decodeStream(in);
        }
        int w = MediaUtils.getScreenWidth();
        assertEquals(w, saved.getWidth());
        assertEquals(w, saved.getHeight());
        // Compares red and blue on a grid of every 7th pixel; the mean difference per sample must
        // stay under 12. With w = 1080 there are 155 samples per axis, 24025 in all, so diff must
        // stay under 288300.
        Bitmap want = Bitmap.createScaledBitmap(frame, w, w, true);
        long diff = 0;
        for (int x = 0; x < w; x += 7)
            for (int y = 0; y < w; y += 7)
                diff += Math.abs(Color.red(saved.getPixel(x, y)) - Color.red(want.getPixel(x, y)))
                        + Math.abs(Color.blue(saved.getPixel(x, y)) - Color.blue(want.getPixel(x, y)));
        assertTrue(diff / ((w / 7 + 1) * (w / 7 + 1)) < 12);
        ImageView photo = pv.findViewById(R.id.ivPhoto);
        // The picture may be loaded off the main thread, so the test waits for the drawable.
        TestDevice.waitFor(() -> photo.getDrawable() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.my_recycler_image)).getAdapter().getItemCount());
    }

    /** Preview: delete asks first; CANCEL keeps the picture, DELETE removes row and file and opens main. */
    @Test
    public void delete() throws Exception {
        open(Build.VERSION.SDK_INT);
        Uri uri = row();
        String path;
        try (Cursor c = album()) {
            c.moveToFirst();
            path = c.getString(c.getColumnIndexOrThrow("_data"));
        }
        // Negative first, which must keep the same row; positive then must remove both the row and
        // its file.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(uri, row());
        answer(AlertDialog.BUTTON_POSITIVE);
        try (Cursor c = album()) {
            assertEquals(0, c.getCount());
        }
        assertFalse(new File(path).exists());
        mainOpens();
    }

    /** Preview: share sends the picture as image/jpeg; back opens main. */
    @Test
    public void shareAndBack() throws Exception {
        open(Build.VERSION.SDK_INT);
        pv.findViewById(R.id.rvShare).performClick();
        // The started intent itself has ACTION_SEND, so the share is not wrapped in a chooser.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // Only the last segments, the row's id, are compared, so the authorities of the two Uris
        // may differ.
        assertEquals(row().getLastPathSegment(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        pv.findViewById(R.id.rvBack).performClick();
        mainOpens();
    }

    /** Save on Android 9 and older: the file in DCIM gets its album row, preview shows and shares it, delete removes both. */
    @Test
    public void saveApi28() throws Exception {
        open(28);
        String path;
        try (Cursor c = album()) {
            assertTrue(c.moveToFirst());
            assertEquals("image/jpeg", c.getString(c.getColumnIndexOrThrow("mime_type")));
            path = c.getString(c.getColumnIndexOrThrow("_data"));
        }
        assertEquals(MediaUtils.getScreenWidth(), BitmapFactory.decodeFile(path).getWidth());
        ImageView photo = pv.findViewById(R.id.ivPhoto);
        TestDevice.waitFor(() -> photo.getDrawable() != null);
        pv.findViewById(R.id.rvShare).performClick();
        Uri shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        // On this path the shared Uri is matched by the saved file's name rather than by the row's
        // id.
        assertTrue(shared.getPath().endsWith(new File(path).getName()));
        answer(AlertDialog.BUTTON_POSITIVE);
        try (Cursor c = album()) {
            assertEquals(0, c.getCount());
        }
        assertFalse(new File(path).exists());
    }
}
