/*
 * Editing screen for one photo: it loads the image from a cropped or temporary path, corrects its
 * EXIF rotation, and shows it over a blurred copy of a chosen background. The user can blend a
 * bokeh overlay onto it, run one of eighteen GPU filters or leave it unfiltered, swap or re-blur
 * the background, and move, scale and rotate the foreground with touch. applyEffect writes
 * filteredBitmap on a background task and then calls applyBokehAt, which blends the chosen overlay
 * onto that result or onto the original. The two share effectType, selectedBokeh, baseBitmap and
 * one GPUImage pipeline. Saving snapshots the square frame into a JPEG, records where it went in
 * MediaUtils, and moves on to PreviewActivity.
 */
package ph.talrolor.blurbgdpmaker;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import filters.FilterItem;
import m5.MediaPicker;
import m5.SelectionMode;
import v5.MediaItem;

/**
 * Implements OnTouchListener itself, so initViews can register the activity as the foreground
 * ImageView's gesture handler and every event reaches onTouch.
 */
public class EditorActivity extends AppCompatActivity implements View.OnTouchListener{

    /**
     * Static lists that outlive any one activity instance; each loader empties its list before
     * refilling it, so a second visit to this screen does not append duplicate entries.
     */
    public static ArrayList<String> bokehUrls = new ArrayList<>();
    /**
     * One FilterItem per thumbnail asset; its position equals the filterType number that
     * applyEffect switches on.
     */
    public static ArrayList<FilterItem> filterItems = new ArrayList<>();
    /**
     * Entry 0 is the user's own photo; the asset backgrounds follow in the order AssetManager.list
     * returns them.
     */
    public static ArrayList<String> backgroundUrls = new ArrayList<>();

    /**
     * originalBitmap starts as the decoded, rotated photo, but saveBitmapToFile reassigns it to
     * the frame snapshot. baseBitmap is the input to the bokeh blend, selectedBitmap the loaded
     * overlay, and resultBitmap the blend output.
     */
    Bitmap originalBitmap, baseBitmap, selectedBitmap, resultBitmap;
    RecyclerView frameRecycler;
    FrameSelectAdapter bokehAdapter;
    FilterAdapter filterAdapter;
    FrameAdapter backgroundAdapter;
    /**
     * Single GPUImage shared by applyEffect and applyBokehAt; each use first calls setFilter and
     * then getBitmapWithFilterApplied, so the filter set just before a render is the one applied.
     */
    GPUImage filterPipeline;
    Button effectsButton, filtersButton, closeButton, bgButton, backButton, saveButton, galleryButton;
    LinearLayout buttonsLayout, seekLayout, framesLayout;
    SeekBar seekBar;
    ImageView imageView,backgroundView;
    /**
     * Shown while a background is loaded or blurred, and dismissed when the new previewBitmap is
     * set.
     */
    ProcessingDialog processingDialog;
    FrameLayout frameLayout;
    /**
     * filteredBitmap is applyEffect's output; previewBitmap is the blurred background shown in
     * backgroundView; sourceBitmap keeps the unblurred background so refreshBlurPreview can blur
     * it again at a new radius.
     */
    Bitmap filteredBitmap, previewBitmap, sourceBitmap;
    MenuAnimator panelAnimator;

    /**
     * photoPath is the image this screen edits; savedPath holds a file path on API 28 and below,
     * or a MediaStore URI string above that.
     */
    String savedPath,photoPath;

    Dialog savingDialog;

    /**
     * Nineteen names, indexed like applyEffect's cases 0 to 18. loadFilterThumbs reads
     * filterNames[i] for each thumbnail asset, so the ethumb folder must hold at most nineteen
     * files.
     */
    String[] filterNames = {"Original", "Contrast", "Invert", "Sepia", "Grayscale", "Sharpness", "Sobel Edge", "Emboss",
            "Monochrome", "RGB", "White balance", "Vinette", "ToneCurve", "Lookup", "Kuwahara", "Sketch", "SToon",
            "Laplacian","Haze"};

    /**
     * Request code passed to MediaPicker.start and matched in onActivityResult.
     */
    private static final int GALLERY = 7574;
    /**
     * Managed-dialog id shared by showDialog, onCreateDialog and removeDialog.
     */
    private static final int SAVE_DIALOG = 1;

    // for drag mode and zoom mode

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Moves from NONE to DRAG on the first finger, to ZOOM when a second finger lands more than 10
     * px away, and back to NONE when any finger lifts.
     */
    private int touchMode = NONE;

    // Matrix to perform translate, scale and rotation on image
    private Matrix imageMatrix = new Matrix();
    /**
     * Snapshot of imageMatrix taken at gesture start. Each move resets imageMatrix to it and
     * applies the total change since then, so per-event steps do not compound.
     */
    private Matrix savedMatrix = new Matrix();

    private PointF lastTouch = new PointF();  // First finger touch point
    private PointF midPoint = new PointF();  // Center point of two fingers for scaling
    private float initialSpacing = 1f;  // Distance between two fingers when scaling starts

    private float initialAngle = 0;  // Initial angle between two fingers
    private float currentAngle = 0;  // Current rotation angle
    /**
     * Non-null only from a second finger's arrival until any finger lifts; onTouch tests it only
     * for null, to decide whether to rotate.
     */
    private float[] pointerCoords = null;  // Array to store touch coordinates

    public  int backgroundIndex  = 0;
    /**
     * Starts at 0, so initViews opens with the "none" overlay and the unfiltered photo.
     */
    public  int bokehIndex = 0;
    public  int filterIndex = 0;


    /**
     * Renders the square editing area into a JPEG. On API 28 and below it writes a plain file
     * under MediaUtils.albumPath. Above that it writes through a MediaStore entry, and
     * savedPath then holds that entry's URI string instead of a file path.
     */
    private void saveBitmapToFile(){

        // Declared outside the try so the finally block can flush and close whichever stream was
        // opened.
        OutputStream imageOutStream = null;
        try {

            // The drawing cache is the frame with its background, foreground and current matrix
            // already composed, so the saved image matches the screen.
            frameLayout.setDrawingCacheEnabled(true);
            frameLayout.buildDrawingCache();
            originalBitmap = frameLayout.getDrawingCache();
            // Scaled to a screen-width square, matching the size initViews gave the frame.
            originalBitmap = Bitmap.createScaledBitmap(originalBitmap,MediaUtils.getScreenWidth(),MediaUtils.getScreenWidth(),true);

            // Caching is turned off once the bitmap is taken; the finally block then releases the
            // cache with destroyDrawingCache.
            frameLayout.setDrawingCacheEnabled(false);

            // The millisecond timestamp keeps names distinct between saves. The File is still
            // built above API 28 because insertMediaFile receives it.
            MediaUtils.lastPath = savedPath = MediaUtils.albumPath+"/"+"BlurDpMaker-"+System.currentTimeMillis()+".jpg";

            File outPutFile = new File(savedPath);

            // Above API 28 the JPEG is written through the ContentResolver rather than to a direct
            // file path.
            if (Build.VERSION.SDK_INT > 28) {

                Uri  uri = MediaUtils.insertMediaFile(this,outPutFile,"image/jpeg");
                // The stream is opened on MediaUtils.lastInsertedUri, while savedPath takes the
                // URI that insertMediaFile returned.
                imageOutStream = this.getContentResolver().openOutputStream(MediaUtils.lastInsertedUri);
                MediaUtils.lastPath = savedPath = uri.toString();

            } else {
                imageOutStream = new FileOutputStream(outPutFile);
            }

            // Quality 100 is the highest JPEG quality Bitmap.compress accepts (range 0 to 100).
            originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOutStream);

        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }finally {
            // Flushing before close makes sure the compressed bytes reach the file or MediaStore
            // entry before the task goes on.
            try {
                if (imageOutStream != null) {
                    imageOutStream.flush();
                    imageOutStream.close();
                }

                frameLayout.destroyDrawingCache();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Euclidean distance between pointers 0 and 1, so the event must carry two pointers. Example:
     * (0,0) and (30,40) gives 50.
     */
    private float getFingerSpacing(MotionEvent event){
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Builds the blend filter by reflection, which needs a public no-argument constructor, and
     * sets the bitmap as its second input. It returns null if creation fails, and that null then
     * goes to setFilter.
     */
    private static GPUImageFilter instantiateFilter(Context context, Class<?  extends GPUImageTwoInputFilter> filterType, Bitmap bitmap){
        try {
            GPUImageTwoInputFilter filter = filterType.newInstance();
            filter.setBitmap(bitmap);
            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds the views, sizes the frame, wires every button to clickListener, fills the three
     * shared lists, builds the adapters on those same lists, and shows the bokeh list first.
     */
    private void initViews(){

        seekBar = findViewById(R.id.seekbar);
        backgroundView = findViewById(R.id.ivBg);
        galleryButton = findViewById(R.id.btngallery);
        filtersButton = findViewById(R.id.Filters);
        framesLayout  = findViewById(R.id.lay_frames);
        seekLayout  = findViewById(R.id.lay_seek);
        buttonsLayout = findViewById(R.id.lay_buttons);
        effectsButton = findViewById(R.id.Effects);
        closeButton   = findViewById(R.id.close);
        bgButton      = findViewById(R.id.btnbg);
        frameLayout   = findViewById(R.id.frame);

        // Width and height both equal the screen width, which makes the editing area a square.
        ViewGroup.LayoutParams mainlayParams = frameLayout.getLayoutParams();
        mainlayParams.width = MediaUtils.getScreenWidth();
        mainlayParams.height = MediaUtils.getScreenWidth();
        frameLayout.setLayoutParams(mainlayParams);

        imageView     = findViewById(R.id.ivImage);
        backButton    = findViewById(R.id.btnBack);
        saveButton    = findViewById(R.id.rvSave);
        frameRecycler = findViewById(R.id.my_recycler_frame);
        frameRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        closeButton.setOnClickListener(clickListener);
        effectsButton.setOnClickListener(clickListener);
        filtersButton.setOnClickListener(clickListener);
        bgButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        galleryButton.setOnClickListener(clickListener);

        // An IOException from one loader skips the loaders after it, but the adapters are still
        // built on whatever the lists then hold.
        try{
            loadBokehList();
            loadFilterThumbs();
            loadBackgroundList();
        }catch (IOException e){e.printStackTrace();}

        backgroundAdapter = new FrameAdapter(this, backgroundUrls);
        bokehAdapter      = new FrameSelectAdapter(this, bokehUrls);
        filterAdapter     = new FilterAdapter(this, filterItems);

        // The bokeh list is shown first; the panel buttons swap in the other adapters later.
        frameRecycler.setAdapter(bokehAdapter);

        // Index 0 only sets the image and never touches filterPipeline, which onCreate creates
        // only after initViews returns.
        applyBokehAt(bokehIndex);

        // for rotate zoom
        imageView.setOnTouchListener(this);

    }

    /**
     * Rebuilds backgroundUrls with the user's photo first. loadPreviewAt treats index 0 specially
     * and blurs originalBitmap instead of loading this entry.
     */
    private void loadBackgroundList() throws IOException{

        String[] list = getAssets().list("bg");
        String imgName;
        if(backgroundUrls.size()>0){

            backgroundUrls.clear();
        }

        // photoPath must be set before initViews runs; onCreate does that first.
        backgroundUrls.add(Uri.fromFile(new File(photoPath)).toString());

        for(int i=0;i<list.length;i++){

            imgName = list[i];
            backgroundUrls.add("file:///android_asset/bg/"+imgName);

        }
    }

    /**
     * Uses the asset list only for its count and builds the names itself. Example: five files give
     * none.png, then b1.png to b4.png. An empty folder leaves only the none entry.
     */
    private void loadBokehList() throws IOException {

        String[] list = getAssets().list("boket");
        String name;
        if(EditorActivity.bokehUrls.size()>0){

            // Removing the list's own contents from itself empties it, the same effect as clear().
            EditorActivity.bokehUrls.removeAll(EditorActivity.bokehUrls);
        }
        EditorActivity.bokehUrls.add("file:///android_asset/boket/none.png");
        for(int i=1;i<list.length;i++){

            name = "b"+i;
            EditorActivity.bokehUrls.add("file:///android_asset/boket/"+name+".png");
        }


    }

    /**
     * Builds one FilterItem per file in the ethumb folder, naming the thumbnails f1.png, f2.png
     * and so on, and titling each from filterNames.
     */
    private void loadFilterThumbs() throws IOException{

        String[] list = getAssets().list("ethumb");

        if(EditorActivity.filterItems.size()>0){

            EditorActivity.filterItems.clear();
        }

        String name;
        for(int i=0;i<list.length;i++){

            // The names are 1-based while the loop is 0-based, so item 0 uses f1.png.
            name = "f"+(i+1);
            EditorActivity.filterItems.add(new FilterItem(filterNames[i],"file:///android_asset/ethumb/"+name+".png"));
        }

        Log.d("filteItemcount",""+EditorActivity.filterItems.size());
    }

    /**
     * Returns 0, 90, 180 or 270 degrees, or -1 when the file can't be read or the tag holds
     * another value such as a flip. onCreate decodes without rotation on -1.
     */
    private int getExifRotation(final String imgPath) {

        try {
            ExifInterface exifInterface = new ExifInterface(imgPath);
            // We only recognize a subset of orientation tag values.
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;

                case ExifInterface.ORIENTATION_NORMAL:
                    return 0;

                default:
                    // Flip and transpose orientations land here and are treated as unrotated.
                    return -1;
            }
        } catch (IOException e) {
            // Media may not have EXIF.
            return -1;
        }
    }

    /**
     * Averages the two pointers. Example: (0,0) and (100,50) give (50,25), the pivot for scaling.
     */
    private void computeMidpoint(PointF point, MotionEvent event) {
        float midX = (event.getX(0) + event.getX(1)) / 2;
        float midY = (event.getY(0) + event.getY(1)) / 2;
        point.set(midX, midY);
    }

    /**
     * Angle of the line from pointer 1 to pointer 0, in degrees from atan2, between -180 and 180.
     * Example: dx 10 and dy 10 give 45.
     */
    private float getRotationAngle(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }


    /**
     * Tells the buttons apart by reference. Each panel button swaps the shared recycler's adapter,
     * hides the main button row and shows the list with the close button; only the background
     * panel also shows the blur seek bar and the gallery button.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(v==backButton){

                // onBackPressed finishes this screen and starts MainActivity; clearTempFiles then
                // runs again.
                onBackPressed();
                clearTempFiles();

            }else if(v==saveButton){

                new SaveImageTask().execute();

            }else if(v==effectsButton){

                // The seek bar belongs only to the background panel, so it is hidden if it was
                // left open.
                if(seekLayout.getVisibility()==View.VISIBLE){

                    panelAnimator.hideView(seekLayout,EditorActivity.this);
                }
                    galleryButton.setVisibility(View.GONE);
                    // Drops the previous adapter's rows before the new adapter is attached.
                    frameRecycler.removeAllViews();
                    frameRecycler.setAdapter(bokehAdapter);

                panelAnimator.hideView(buttonsLayout,EditorActivity.this);
                panelAnimator.showView(framesLayout,EditorActivity.this);
                panelAnimator.showView(closeButton,EditorActivity.this);


            }else if(v==filtersButton){

                galleryButton.setVisibility(View.GONE);
                frameRecycler.removeAllViews();
                frameRecycler.setAdapter(filterAdapter);
                panelAnimator.hideView(buttonsLayout,EditorActivity.this);
                panelAnimator.showView(framesLayout,EditorActivity.this);
                panelAnimator.showView(closeButton,EditorActivity.this);


            }else if(v==bgButton){

                // Only the background panel offers a gallery pick as another background.
                galleryButton.setVisibility(View.VISIBLE);
                frameRecycler.removeAllViews();
                frameRecycler.setAdapter(backgroundAdapter);
                panelAnimator.showView(seekLayout,EditorActivity.this);
                panelAnimator.hideView(buttonsLayout,EditorActivity.this);
                panelAnimator.showView(framesLayout,EditorActivity.this);
                panelAnimator.showView(closeButton,EditorActivity.this);

            }else if(v==closeButton){

                if(seekLayout.getVisibility()==View.VISIBLE){

                    panelAnimator.hideView(seekLayout,EditorActivity.this);
                }

                panelAnimator.hideView(closeButton,EditorActivity.this);
                panelAnimator.hideView(framesLayout,EditorActivity.this);
                panelAnimator.showView(buttonsLayout,EditorActivity.this);

            }else if (v==galleryButton){

                // Asks for a single image; the choice comes back to onActivityResult under the
                // GALLERY code.
                MediaPicker.create(EditorActivity.this)
                        .single()
                        .folderMode(true)
                        .selectionMode(SelectionMode.ALL)
                        .folderTitle("Albums")
                        .imageTitle("Tap to select")
                        .showCamera(true)
                        .imageDirectory("Camera")
                        .start(GALLERY);

            }
        }
    };

    /**
     * Changes the background. Index 0 or 200 blurs the decoded photo at once; other indexes load
     * backgroundUrls[index] with Glide and blur it when ready. Either way sourceBitmap is updated
     * so later radius changes re-blur the right image.
     */
    public void loadPreviewAt(int index) {

        processingDialog.show();
        // 200 is the value onCreate passes; like 0, it selects the user's own photo with no asset
        // load.
        if (index == 200 || index == 0) {
            previewBitmap = BlurProcessor.blur(originalBitmap,MediaUtils.blurRadius,EditorActivity.this);
            sourceBitmap = originalBitmap;
            processingDialog.dismiss();
            backgroundView.setImageBitmap(previewBitmap);
        } else {

            // The load is asynchronous, so the dialog stays up and the old background stays
            // visible until onResourceReady runs.
            Glide.with(this)
                    .asBitmap()  // request a Bitmap
                    .load(Uri.parse(backgroundUrls.get(index)))
                    .into(new CustomTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // bitmap now available here
                            previewBitmap = BlurProcessor.blur(bitmap,MediaUtils.blurRadius,EditorActivity.this);
                            sourceBitmap = bitmap;
                            processingDialog.dismiss();

                            backgroundView.setImageBitmap(previewBitmap);

                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            // optional cleanup
                        }
                    });
        }
    }

    /**
     * Both start at -1, meaning no overlay chosen and no filter run yet.
     */
    int selectedBokeh = -1;
    int effectType = -1;

    /**
     * Index 0 is the "none" entry and shows the base image unchanged. Once any filter has been
     * applied, the base is the filtered image; before that it is the original.
     */
    public void applyBokehAt(int bokehIndex){

        // A run of applyEffect with case 0 sets filteredBitmap to the original, so choosing
        // "Original" still yields the unfiltered base.
        baseBitmap = (effectType == -1) ? originalBitmap : filteredBitmap;

            // Recorded even for 0. Since initViews calls this with 0, selectedBokeh is never -1
            // afterwards, and applyEffect always reapplies through here.
            selectedBokeh = bokehIndex;
            if(bokehIndex==0){

                imageView.setImageBitmap(baseBitmap);

            }else{

                // The overlay arrives asynchronously; until it does, the image view keeps its
                // previous content.
                Glide.with(this)
                        .asBitmap()  // request a Bitmap
                        .load(Uri.parse(bokehUrls.get(bokehIndex)))
                        .into(new CustomTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                // bitmap now available here
                                selectedBitmap = bitmap;
                                // The bokeh bitmap becomes the blend's second input; no mix value
                                // is set, so the filter's own default applies.
                                filterPipeline.setFilter(instantiateFilter(EditorActivity.this,GPUImageDissolveBlendFilter.class,selectedBitmap));
                                // The first input is the base image, so the overlay is blended
                                // onto the filtered photo or the original.
                                resultBitmap =filterPipeline.getBitmapWithFilterApplied(baseBitmap);
                                imageView.setImageBitmap(resultBitmap);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                // optional cleanup
                            }
                        });

            }
    }

    /**
     * Each filter runs on the original photo, so choosing a new filter replaces the old one
     * instead of stacking on it. The GPU work runs in doInBackground, and the bokeh is re-applied
     * on the UI thread afterwards.
     */
    public void applyEffect(final int filterType){

        // Set synchronously before the task starts; applyBokehAt later replaces it with the
        // filtered image.
        baseBitmap = originalBitmap;

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                // filterType is the FilterItem's position and matches filterNames; any value above
                // 18 returns at default.
                switch (filterType) {
                    // "Original" skips the pipeline and hands back the unfiltered photo.
                    case 0:
                        filteredBitmap = baseBitmap;
                        return null;
                    case 1: {
                        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter(2.0F);
                        // interpolate(78, 0.45, 1.45) = 0.45 + 1.0 * 0.78 = 1.23, which replaces
                        // the 2.0 given to the constructor.
                        contrastFilter.setContrast(interpolate(78, 0.45F, 1.45F));
                        filterPipeline.setFilter(contrastFilter);
                        break;
                    }
                    case 2:
                        filterPipeline.setFilter(new GPUImageColorInvertFilter());
                        break;
                    case 3:
                        filterPipeline.setFilter(new GPUImageSepiaToneFilter());
                        break;
                    case 4:
                        filterPipeline.setFilter(new GPUImageGrayscaleFilter());
                        break;
                    case 5: {
                        GPUImageSharpenFilter sharpenFilter = new GPUImageSharpenFilter();
                        sharpenFilter.setSharpness(1.0F);
                        filterPipeline.setFilter(sharpenFilter);
                        break;
                    }
                    case 6:
                        filterPipeline.setFilter(new GPUImageSobelEdgeDetectionFilter());
                        break;
                    case 7:
                        filterPipeline.setFilter(new GPUImageEmbossFilter());
                        break;
                    case 8:
                        // Intensity 1.0 with an RGBA tint color.
                        filterPipeline.setFilter(new GPUImageMonochromeFilter(1.0F, new float[]{0.6F, 0.45F, 0.3F, 1.0F}));
                        break;
                    case 9:
                        // Fixed red, green and blue factors of 3, 2 and 8.
                        filterPipeline.setFilter(new GPUImageRGBFilter(3.0F, 2.0F, 8.0F));
                        break;
                    case 10:
                        // Fixed temperature 5000 and tint 12.
                        filterPipeline.setFilter(new GPUImageWhiteBalanceFilter(5000.0F, 12.0F));
                        break;
                    case 11: {
                        PointF center = new PointF();
                        center.x = 0.5F;
                        center.y = 0.5F;
                        // Centered at (0.5, 0.5) in normalized image coordinates, with black as
                        // the vignette color and a fade from 0.3 to 0.75.
                        filterPipeline.setFilter(new GPUImageVignetteFilter(center, new float[]{0.0F, 0.0F, 0.0F}, 0.3F, 0.75F));
                        break;
                    }
                    case 12: {
                        GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
                        // The curve is read from a raw resource every time this filter is chosen.
                        toneCurveFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.tone_cuver_sample));
                        filterPipeline.setFilter(toneCurveFilter);
                        break;
                    }
                    case 13: {
                        GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
                        // The lookup table image is decoded from resources on each use and set as
                        // the filter's second input.
                        lookupFilter.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka));
                        filterPipeline.setFilter(lookupFilter);
                        break;
                    }
                    case 14:
                        filterPipeline.setFilter(new GPUImageKuwaharaFilter());
                        break;
                    case 15:
                        filterPipeline.setFilter(new GPUImageSketchFilter());
                        break;
                    case 16:
                        filterPipeline.setFilter(new GPUImageSmoothToonFilter());
                        break;
                    case 17: {
                        GPUImageLaplacianFilter laplacianFilter = new GPUImageLaplacianFilter();
                        // setLineSize widens the sampling step of the edge detection.
                        laplacianFilter.setLineSize(5.0F);
                        filterPipeline.setFilter(laplacianFilter);
                        break;
                    }
                    case 18:
                        filterPipeline.setFilter(new GPUImageHazeFilter());
                        break;
                    // An unknown type leaves filteredBitmap as it was, but onPostExecute still
                    // stores the type and re-applies the bokeh.
                    default:
                        return null;
                }
                // Reached by every case that breaks, after the pipeline holds the filter just
                // chosen.
                filteredBitmap = filterPipeline.getBitmapWithFilterApplied(baseBitmap);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the UI thread, so the view updates below are allowed here.
                super.onPostExecute(aVoid);
                // applyBokehAt reads this to use filteredBitmap as its base from now on, once it
                // is ready.
                effectType = filterType;
                // re-apply the selected bokeh on top of the filtered image
                if (selectedBokeh == -1) {
                    imageView.setImageBitmap(filteredBitmap);
                } else {
                    applyBokehAt(selectedBokeh);
                }
            }
        }.execute();
    }

    /**
     * super.onBackPressed already finishes the activity; the temp directory is then cleared and
     * MainActivity started fresh.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        clearTempFiles();
        finish();
        // Launched with the application context and no flags, so MainActivity opens as a new
        // instance.
        startActivity(new Intent(getApplicationContext(),MainActivity.class));
    }

    /**
     * The order matters: photoPath and originalBitmap must exist before initViews, the seek bar's
     * starting value before its listener, and the dialog and pipeline before the first preview.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editor);

        panelAnimator = new MenuAnimator();

        // When no save is in progress the cropped image is edited; otherwise the file named
        // lastFileName in the temp directory is used.
        if(!MediaUtils.isSaving){

            photoPath = MediaUtils.croppedPath;
        }else{

            photoPath = StorageHelper.tempDir.getAbsolutePath()+"/"+MediaUtils.lastFileName;
        }

        int rotation = getExifRotation(photoPath);

        Matrix matrix = new Matrix();

        // -1 covers both unreadable EXIF and unsupported orientations; the image is decoded as
        // stored.
        if(rotation==-1){

            originalBitmap =  MediaUtils.decodeSampledBitmap(photoPath,MediaUtils.getScreenWidth(),MediaUtils.getScreenWidth()); //fixed size
            // A null matrix makes createBitmap copy the pixels without any transform.
            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), null, true); //not to rotate
        }else{

            // postRotate swaps the output's sides for 90 or 270; an 800x600 decode becomes
            // 600x800.
            matrix.postRotate(rotation);
            originalBitmap = MediaUtils.decodeSampledBitmap(photoPath,MediaUtils.getScreenWidth(),MediaUtils.getScreenWidth()); //fixed size to rotate
            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,  originalBitmap.getWidth(),  originalBitmap.getHeight(), matrix, true); //to rotate
        }


        initViews();

        // Set before the listener is attached, so this starting value does not reach
        // MediaUtils.blurRadius.
        seekBar.setProgress(15);

        // Created after initViews, which is fine because index 0 in applyBokehAt never uses the
        // pipeline.
        filterPipeline = new GPUImage(this);

        processingDialog = new ProcessingDialog(this, R.drawable.process);
        processingDialog.setCancelable(false);

        imageView.setImageBitmap(originalBitmap);

        // Blurs the photo itself at whatever MediaUtils.blurRadius already holds, and makes it the
        // first background and sourceBitmap.
        loadPreviewAt(200);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change updates the shared radius, but the blur reruns only when the finger
                // lifts, so dragging the bar doesn't start a task per step.
                MediaUtils.blurRadius = seekBar.getProgress();
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Starts one background re-blur of sourceBitmap at the final radius.
                refreshBlurPreview();
            }
        });

    }

    @Override
    public CharSequence onCreateDescription() {
        return super.onCreateDescription();
    }


    /**
     * Handles the gallery pick: it takes the first returned item, loads it with Glide, blurs it at
     * the current radius and makes it the new background and sourceBitmap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("result","result call");
        if (requestCode == GALLERY && resultCode == RESULT_OK && data != null) {

                // The picker was started with single(), so index 0 is the chosen image.
                List<MediaItem> mediaItems = MediaPicker.getImages(data);

                Log.d("result","" + mediaItems.size());

                Uri screenUri;

                // When isScanning is set, a file URI is built from the item's path; otherwise the
                // item's own URI is used.
                if(MediaUtils.isScanning){

                    screenUri =Uri.fromFile( new File(mediaItems.get(0).getPath()));
                }else {

                    screenUri = mediaItems.get(0).getUri();
                }

                Log.d("uri",screenUri.toString());

                Glide.with(this)
                        .asBitmap()  // request a Bitmap
                        .load(Uri.parse(screenUri.toString()))
                        .into(new CustomTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                // bitmap now available here
                                previewBitmap = BlurProcessor.blur(bitmap,MediaUtils.blurRadius,EditorActivity.this);
                                // Keeping the unblurred bitmap lets a later seek-bar release
                                // re-blur this picked image, not the previous background.
                                sourceBitmap = bitmap;
                                processingDialog.dismiss();
                                backgroundView.setImageBitmap(previewBitmap);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                // optional cleanup
                            }
                        });
        } else {
            Log.d("result","no result");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Handle different touch events
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            // The action is masked with ACTION_MASK, so POINTER_DOWN and POINTER_UP match
            // whichever finger caused them.
            case MotionEvent.ACTION_DOWN:
                // Save original image matrix and get starting point
                savedMatrix.set(imageMatrix);
                // The start point of a drag; MOVE measures the total offset from here.
                lastTouch.set(motionEvent.getX(), motionEvent.getY());
                touchMode = DRAG;
                pointerCoords = null;  // Clear finger angle tracking
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Second finger touched, start zoom
                initialSpacing = getFingerSpacing(motionEvent);
                // Spacing of 10 px or less stays in DRAG, which keeps scale = newSpacing /
                // initialSpacing from dividing by a near-zero distance.
                if (initialSpacing > 10f) {
                    savedMatrix.set(imageMatrix);
                    computeMidpoint(midPoint, motionEvent);
                    touchMode = ZOOM;
                }

                // Save initial finger positions for angle calculation
                pointerCoords = new float[4];
                // Filled even when the spacing check fails, so a second finger still enables the
                // rotation test in ZOOM.
                pointerCoords[0] = motionEvent.getX(0);  // First finger X
                pointerCoords[1] = motionEvent.getX(1);  // Second finger X
                pointerCoords[2] = motionEvent.getY(0);  // First finger Y
                pointerCoords[3] = motionEvent.getY(1);  // Second finger Y
                // Baseline angle; each move rotates by the difference from it.
                initialAngle = getRotationAngle(motionEvent);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Clear finger positions
                touchMode = NONE;
                // Lifting either finger ends the whole gesture, so the remaining finger does not
                // drag until the next ACTION_DOWN.
                pointerCoords = null;
                break;

            case MotionEvent.ACTION_UP:
                // Clear zoom and rotation
                touchMode = NONE;
                pointerCoords = null;
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    // Move image
                    imageMatrix.set(savedMatrix);
                    // Example: down at (100,100) and now at (130,90) gives a translation of
                    // (30,-10) from the saved matrix.
                    float deltaX = motionEvent.getX() - lastTouch.x;
                    float deltaY = motionEvent.getY() - lastTouch.y;
                    imageMatrix.postTranslate(deltaX, deltaY);

                } else if (touchMode == ZOOM) {
                    // Handle zoom and rotation
                    float scale;
                    // Spacing is measured again on every move, relative to the spacing when the
                    // second finger landed.
                    float newSpacing = getFingerSpacing(motionEvent);

                    // When the fingers come within 10 px, the reset and scale are skipped, so the
                    // previous move's matrix stays in place.
                    if (newSpacing > 10f) {
                        imageMatrix.set(savedMatrix);
                        // Example: 100 px at the start and 150 px now scales by 1.5 about the
                        // midpoint.
                        scale = newSpacing / initialSpacing;
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }

                    // Rotation needs exactly two pointers and the coordinates saved at
                    // POINTER_DOWN.
                    if (pointerCoords != null && motionEvent.getPointerCount() == 2) {
                        currentAngle = getRotationAngle(motionEvent);
                        // Total rotation since the second finger landed. Example: from 30 to 45
                        // degrees rotates by 15.
                        float rotationAngle = currentAngle - initialAngle;

                        // Apply rotation at view center
                        float[] matrixValues = new float[9];
                        // Reads the already scaled matrix to find where the view's center now
                        // lies.
                        imageMatrix.getValues(matrixValues);
                        float offsetX = matrixValues[Matrix.MTRANS_X];
                        float offsetY = matrixValues[Matrix.MTRANS_Y];
                        float scaleFactor = matrixValues[Matrix.MSCALE_X];
                        // The pivot is the translation plus half the view size times MSCALE_X.
                        // Example: translation (20,10), scale 2 and a 400x300 view give (420,310).
                        float pivotX = offsetX + (imageView.getWidth() / 2) * scaleFactor;
                        float pivotY = offsetY + (imageView.getHeight() / 2) * scaleFactor;

                        // Applied after the scale within the same move, so both build on the
                        // matrix saved when the gesture began.
                        imageMatrix.postRotate(rotationAngle, pivotX, pivotY);
                    }
                }
                break;
        }

        // Apply updated transformations to the image
        imageView.setImageMatrix(imageMatrix);
        // Returning true claims the event stream, so this view keeps getting the MOVE and UP
        // events.
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only SAVE_DIALOG builds a dialog; any other id returns whatever savingDialog already
        // holds.
        if (id == SAVE_DIALOG) {
            // A new ProgressDialog is built each time, because the save task calls removeDialog
            // when it finishes.
            savingDialog = new ProgressDialog(this);
            ((ProgressDialog) savingDialog).setMessage("Saving Your Photo Frame...!");
            ((ProgressDialog) savingDialog).setIndeterminate(false);
            ((ProgressDialog) savingDialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
            savingDialog.setCancelable(true);
        }
        return savingDialog;
    }

    /**
     * Saves in three steps: onPreExecute shows the dialog and writes the JPEG; doInBackground
     * clears temp files on API 28 and below; a second task then finishes the media work and opens
     * the preview.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is requested before the snapshot, but both run on the UI thread in the
            // same call.
            showDialog(SAVE_DIALOG);
            // Runs here, on the UI thread, because it draws the frame's views into their cache.
            saveBitmapToFile();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // On API 28 and below the temp directory is emptied here; newer APIs delete files in
            // the second task instead.
            if (Build.VERSION.SDK_INT <= 28) clearTempFiles();

            return null;
        }



        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Started from onPostExecute, so it begins only after the first task is done.
            new AsyncTask<Void,Void,Void>(){

                @Override
                protected Void doInBackground(Void... voids) {

                    // On API 28 and below the JPEG is registered through insertMediaFile only now;
                    // above that, saveBitmapToFile inserted it before writing.
                    if (Build.VERSION.SDK_INT <= 28){

                        // Here lastPath holds the plain file path that saveBitmapToFile set.
                        MediaUtils.insertMediaFile(EditorActivity.this,new File(MediaUtils.lastPath),"image/jpeg");
                    }else{

                        // Passes the edited photo's path and savedPath, which above API 28 holds a
                        // URI string, to StorageHelper.deleteRecursively.
                        StorageHelper.deleteRecursively(new File(photoPath));
                        StorageHelper.deleteRecursively(new File(savedPath));
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    super.onPostExecute(unused);

                    // removeDialog dismisses the dialog and drops it, so the next showDialog
                    // builds a new one through onCreateDialog.
                    removeDialog(SAVE_DIALOG);

                    // The preview opens and this editor finishes, so Back from the preview does
                    // not return here.
                    Intent intent = new Intent(getApplicationContext(), PreviewActivity.class);
                    startActivity(intent);
                    finish();
                }
            }.execute();

        }
    }

    /**
     * Maps a 0 to 100 progress value linearly onto min to max; values outside 0 to 100 extend past
     * the ends.
     */
    protected float interpolate(int progress, float min, float max)
    {
        // Example: progress 78 with min 0.45 and max 1.45 gives 1.23.
        return min + (max - min) * progress / 100f;
    }


    /**
     * Deletes the direct entries of StorageHelper.tempDir; it is called from the back paths, the
     * save task and onDestroy.
     */
    void clearTempFiles(){

        try {

            // A missing temp directory, or one that is not a directory, leaves nothing to delete.
            if (StorageHelper.tempDir.isDirectory())
            {
                String[] children = StorageHelper.tempDir.list();
                // File.list returns null when the directory can't be read.
                if(children!=null){

                    // File.delete returns false instead of throwing for a non-empty subdirectory,
                    // so such entries remain.
                    for (int i = 0; i < children.length; i++)
                    {   new File(StorageHelper.tempDir, children[i]).delete();  }
                }
            }
        }catch (Exception e){
            Log.d("dlt",e.toString());
        }
    }


    //#region dynamic blur method

    void refreshBlurPreview() {

        // Blurs sourceBitmap at the current MediaUtils.blurRadius. sourceBitmap is the unblurred
        // background set by loadPreviewAt or by a gallery pick.
        new AsyncTask<Void, Void, Void>() {
            // Runs on the UI thread, so the non-cancelable processing dialog is up before the blur
            // starts.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                processingDialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {

                // The radius is read when the task runs, so it has the value from the seek bar's
                // last change.
                previewBitmap = BlurProcessor.blur(sourceBitmap, MediaUtils.blurRadius,EditorActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The dialog is dismissed and the new blur shown together, on the UI thread.
                processingDialog.dismiss();
                backgroundView.setImageBitmap(previewBitmap);
            }
        }.execute();
    }

    //#endregion



    @Override
    protected void onDestroy() {
        // Clears the temp directory each time this screen is destroyed, whether it closed by Back
        // or after a save.
        super.onDestroy();
        clearTempFiles();

    }
}
