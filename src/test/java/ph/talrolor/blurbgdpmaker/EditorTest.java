/*
 * Drives EditorActivity over a 200 by 200 crop output: the background blur and its seek bar, the
 * background, effect and filter panels, touch gestures, leaving the screen, and decoding a large
 * rotated photo. Image work can finish after the UI call returns, so steps wait with
 * TestDevice.waitFor until an ImageView holds a new Bitmap object or ShadowGPUImage.lastFilter
 * changes. lastFilter is static and is cleared in setUp. rough measures sharpness, and a blurred
 * copy scores lower.
 */
package ph.talrolor.blurbgdpmaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.util.ArrayList;
import jp.co.cyberagent.android.gpuimage.filter.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import ph.talrolor.blurbgdpmaker.imagepicker.features.ImagePickerActivity;
import v5.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    EditorActivity ed;

    @Before
    public void setUp() throws Exception {
        StartApp.prepareDevice();
        // Writes the crop file before the editor is built, because the editor loads its photo
        // during setup.
        TestDevice.cropOutput("Crop_Image1.jpg", TestDevice.stripes(200, 200, Color.RED));
        ShadowGPUImage.lastFilter = null;
        ed = Robolectric.buildActivity(EditorActivity.class).setup().get();
    }

    /**
     * Sums, over each row, the squared change in red between horizontal neighbours. A row of red
     * 255, 0, 255 scores 2 × 65025 = 130050, and a flat row scores 0. A long is needed because 200
     * × 199 × 65025 is about 2.6e9, past int.
     */
    static long rough(Bitmap b) {
        long s = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 1; x < b.getWidth(); x++) {
                long d = Color.red(b.getPixel(x, y)) - Color.red(b.getPixel(x - 1, y));
                s += d * d;
            }
        return s;
    }

    /**
     * Returns the Bitmap an ImageView currently shows; its drawable must be a BitmapDrawable.
     */
    Bitmap bmp(int id) {
        return ((BitmapDrawable) ((ImageView) ed.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Opens a panel with its button, then measures and lays out the shared recycler frame 4000
     * pixels wide with an unspecified height, so its rows get view holders. Without layout,
     * findViewHolderForAdapterPosition returns null.
     */
    RecyclerView panel(int button) {
        ed.findViewById(button).performClick();
        RecyclerView r = ed.findViewById(R.id.my_recycler_frame);
        r.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), 0);
        r.layout(0, 0, 4000, r.getMeasuredHeight());
        return r;
    }

    void pick(int button, int row) {
        panel(button).findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /**
     * Sets the progress, then calls onStopTrackingTouch as the end of a drag would, and waits
     * until ivBg holds a different Bitmap object. The wait checks object identity, not pixels.
     */
    void seek(int value) {
        Bitmap old = bmp(R.id.ivBg);
        SeekBar s = ed.findViewById(R.id.seekbar);
        s.setProgress(value);
        shadowOf(s).getOnSeekBarChangeListener().onStopTrackingTouch(s);
        TestDevice.waitFor(() -> bmp(R.id.ivBg) != old);
    }

    /** Editor: photo over its blur; seek bar reblurs, 0 gives the photo sharp. */
    @Test
    public void blurSeek() {
        Bitmap photo = bmp(R.id.ivImage);
        long start = rough(bmp(R.id.ivBg));
        // The starting background must be less than a quarter as rough as the photo.
        assertTrue(start < rough(photo) / 4);
        seek(0);
        // At 0 the background matches the sharp photo pixel for pixel.
        assertTrue(bmp(R.id.ivBg).sameAs(photo));
        seek(25);
        assertEquals(photo.getWidth(), bmp(R.id.ivBg).getWidth());
        // 25 gives a smoother background than the starting blur while keeping the photo's width.
        assertTrue(rough(bmp(R.id.ivBg)) < start);
    }

    /** Editor: background panel lists photo + bundled ones; a bundled one goes behind, blurred. */
    @Test
    public void background() throws Exception {
        String[] bg = ed.getAssets().list("bg");
        // Row 0 is the photo, then there is one row per file under assets/bg. Row 1 is checked
        // against bg[0] below.
        assertEquals(1 + bg.length, panel(R.id.btnbg).getAdapter().getItemCount());
        Bitmap old = bmp(R.id.ivBg);
        pick(R.id.btnbg, 1);
        TestDevice.waitFor(() -> bmp(R.id.ivBg) != old);
        Bitmap asset = BitmapFactory.decodeStream(ed.getAssets().open("bg/" + bg[0]));
        assertEquals(asset.getWidth(), bmp(R.id.ivBg).getWidth());
        // The background keeps the asset's width but is smoother, so it went in blurred.
        assertTrue(rough(bmp(R.id.ivBg)) < rough(asset));
    }

    /** Editor: gallery button opens the picker; the picked photo's blur goes behind. */
    @Test
    public void galleryBackground() throws Exception {
        // The background panel is opened before its gallery button is clicked.
        panel(R.id.btnbg);
        ed.findViewById(R.id.btngallery).performClick();
        ShadowActivity.IntentForResult req = shadowOf(ed).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), req.intent.getComponent().getClassName());
        assertEquals(7574, req.requestCode);
        Uri u = TestDevice.addToAlbum("Camera", "p.jpg", Color.BLUE);
        String path;
        // The path comes from the store's DATA column for the new Uri and goes into the MediaItem
        // with the id.
        try (Cursor c = ed.getContentResolver().query(u, null, null, null, null)) {
            c.moveToFirst();
            path = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(new MediaItem(u.getLastPathSegment(), path, "p.jpg"));
        Bitmap old = bmp(R.id.ivBg);
        shadowOf(ed).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedImages", items));
        TestDevice.waitFor(() -> bmp(R.id.ivBg) != old);
        Bitmap b = bmp(R.id.ivBg);
        assertEquals(64, b.getWidth());
        assertTrue(rough(b) < rough(TestDevice.stripes(64, 48, Color.BLUE)));
        // At (30, 20) blue must exceed red by more than 50, so the blurred picture is still the
        // blue one.
        assertTrue(Color.blue(b.getPixel(30, 20)) > Color.red(b.getPixel(30, 20)) + 50);
    }

    /** Editor: effects list none + bokehs; a bokeh blends through GPUImage, none restores. */
    @Test
    public void bokeh() throws Exception {
        Bitmap photo = bmp(R.id.ivImage);
        // One Effects row per file under assets/boket. Row 0 restores the photo, as checked below.
        assertEquals(ed.getAssets().list("boket").length, panel(R.id.Effects).getAdapter().getItemCount());
        pick(R.id.Effects, 1);
        TestDevice.waitFor(() -> bmp(R.id.ivImage) != photo);
        // The shadowed GPUImage records the filter it was asked to draw with, here the dissolve
        // blend that lays the bokeh over the photo.
        assertTrue(ShadowGPUImage.lastFilter instanceof GPUImageDissolveBlendFilter);
        pick(R.id.Effects, 0);
        // Row 0 puts back the very same Bitmap object, not a copy.
        assertSame(photo, bmp(R.id.ivImage));
    }

    /** Editor: filters list 19 names; one runs its filter, and a chosen bokeh stays on top. */
    @Test
    public void filters() {
        RecyclerView r = panel(R.id.Filters);
        assertEquals(19, r.getAdapter().getItemCount());
        // Row 3 is labelled Sepia, and picking it must run GPUImageSepiaToneFilter.
        assertEquals("Sepia", ((TextView) r.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.txtFilter)).getText());
        Bitmap photo = bmp(R.id.ivImage);
        pick(R.id.Filters, 3);
        TestDevice.waitFor(() -> bmp(R.id.ivImage) != photo);
        assertTrue(ShadowGPUImage.lastFilter instanceof GPUImageSepiaToneFilter);
        pick(R.id.Effects, 1);
        TestDevice.waitFor(() -> ShadowGPUImage.lastFilter instanceof GPUImageDissolveBlendFilter);
        // lastFilter is cleared so the wait below can only pass if the dissolve blend runs again
        // after filter row 4.
        ShadowGPUImage.lastFilter = null;
        pick(R.id.Filters, 4);
        TestDevice.waitFor(() -> ShadowGPUImage.lastFilter instanceof GPUImageDissolveBlendFilter);
    }

    /**
     * Builds a MotionEvent with one pointer per x, y pair, with pointer ids 0, 1 and so on, all at
     * time 0. For example, ev(ACTION_MOVE, 100, 100, 100, 300) gives two pointers. A pointer-down
     * action must carry its index bits in action.
     */
    static MotionEvent ev(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Sends the events to ivImage in order and returns its image matrix as nine floats, indexed by
     * the Matrix.M* constants.
     */
    float[] touch(MotionEvent... events) {
        ImageView v = ed.findViewById(R.id.ivImage);
        for (MotionEvent e : events) v.dispatchTouchEvent(e);
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m;
    }

    /** Editor: one finger drags the photo, two fingers scale and rotate it. */
    @Test
    public void gestures() {
        float[] m = touch(ev(MotionEvent.ACTION_DOWN, 100, 100), ev(MotionEvent.ACTION_MOVE, 130, 150),
                ev(MotionEvent.ACTION_UP, 130, 150));
        // Dragging from (100, 100) to (130, 150) moves the photo by (30, 50).
        assertEquals(30, m[Matrix.MTRANS_X], 0.01);
        assertEquals(50, m[Matrix.MTRANS_Y], 0.01);
        // The second pointer's offset from the first goes from (100, 0) to (0, 200), which doubles
        // the length and turns it 90°. That gives MSCALE_X = 2·cos 90° = 0 and |MSKEW_Y| = 2·sin
        // 90° = 2.
        m = touch(ev(MotionEvent.ACTION_DOWN, 100, 100),
                ev(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100),
                ev(MotionEvent.ACTION_MOVE, 100, 100, 100, 300));
        assertEquals(0, m[Matrix.MSCALE_X], 0.01);
        assertEquals(2, Math.abs(m[Matrix.MSKEW_Y]), 0.01);
    }

    /** Editor: back clears the temp folder and opens MainActivity. */
    @Test
    public void back() {
        ed.findViewById(R.id.btnBack).performClick();
        // StorageHelper.tempDir must exist and be empty after back.
        assertEquals(0, StorageHelper.tempDir.list().length);
        assertTrue(ed.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Rules: a large photo is decoded sampled down to about screen width, then turned upright by its EXIF rotation. */
    @Test
    public void largeRotatedPhotoIsSampledAndTurned() throws Exception {
        // A 1000 × 800 picture tagged ROTATE_90. Sampling by 2 gives 500 × 400, and the quarter
        // turn swaps that to 400 × 500.
        File f = TestDevice.cropOutput("Crop_Image2.jpg", TestDevice.stripes(1000, 800, Color.RED));
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The editor is built again after the tag is saved, so it decodes the tagged file.
        ed = Robolectric.buildActivity(EditorActivity.class).setup().get();
        assertEquals(400, bmp(R.id.ivImage).getWidth());
        assertEquals(500, bmp(R.id.ivImage).getHeight());
    }
}
