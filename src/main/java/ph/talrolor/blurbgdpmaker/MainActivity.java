/*
 * Home screen that lets the user pick a photo from a gallery picker or take one with the camera,
 * crops it with UCrop, then hands the cropped file to EditorActivity. onCreate picks the
 * permission set for the running Android version, and initViews builds the ad, drawer, buttons and
 * an image grid. After permissions are granted, the grid fills from images in the album named
 * after the app. The picker (request 7785) and the camera both lead to startCrop, whose result
 * reaches handleCropResult through onActivityResult. photoUri is shared between launching the
 * camera and handling its result, and MediaUtils fields carry file names and paths between
 * screens.
 */
package ph.talrolor.blurbgdpmaker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import m5.SelectionMode;
import ph.talrolor.blurbgdpmaker.permissions.PermissionHandler;
import ph.talrolor.blurbgdpmaker.permissions.PermissionRequester;
import v5.MediaItem;

public class MainActivity extends AppCompatActivity
        implements DrawerLayout.DrawerListener {
    Button cameraButton;
    Button galleryButton;
    GridLayoutManager gridLayoutManager;
    ImageGridAdapter galleryAdapter;
    RecyclerView recyclerView;
    Cursor cursor;
    Button menuButton;
    String photoPath;
    Uri photoUri;
    File photoFile;
    /**
     * Set by the drawer listener callbacks and by the menu toggle, so it follows both swipes and
     * button presses.
     */
    boolean drawerOpen=false;
    DrawerLayout drawerLayout;
    View drawerView;

    /**
     * Filled in onCreate by SDK level before initViews reads it.
     */
    String[] permissions;
    String permissionMessage = "We Need Storage & Camera Permissions to access your photos to edit your photos!";
    PermissionRequester.Options permissionCallback;

    /**
     * Shared by reference with galleryAdapter; loadGalleryImages appends to it and then notifies
     * the adapter.
     */
    ArrayList<MediaItem> mediaItems=new ArrayList<>();

    private w5.GridSpacingDecoration spacingDecoration;
    // also used as the request code of the camera capture
    private int columnCount = 2;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // SDK 33 and up uses the per-type media permissions, 29 to 32 only read storage, and 28 or
        // lower also asks for write storage; the camera permission is in every set.
        if (Build.VERSION.SDK_INT >= 33) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_VIDEO , Manifest.permission.CAMERA
            };
        } else if (Build.VERSION.SDK_INT > 28) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
        }
        // Must come after the permissions array is set, because initViews starts a permission
        // check with it.
        initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the whole process after the default back handling, rather than only leaving this
        // screen.
        System.exit(0);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    /**
     * These two callbacks keep drawerOpen in step with the drawer's real state when it is swiped
     * open or shut.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        drawerOpen=true;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        drawerOpen=false;
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7785 is the request code passed to MediaPicker.start in the gallery branch; a result
        // with no data is ignored.
        if(requestCode == 7785 && resultCode == Activity.RESULT_OK && null != data) {
            List<MediaItem> mediaModels = m5.MediaPicker.getImages(data);

            if (mediaModels != null && !mediaModels.isEmpty()) {
                // While MediaUtils.isScanning is set, the URI is built from the item's file path;
                // otherwise the item's own URI is used.
                if(MediaUtils.isScanning){
                    photoUri = Uri.fromFile(new File(mediaModels.get(0).getPath()));
                }else
                    photoUri=mediaModels.get(0).getUri();
                // Cleared after each pick, so the next pick uses the item's URI unless the flag is
                // set again.
                MediaUtils.isScanning=false;
                startCrop(photoUri);
            }
        }
        else if(requestCode==UCrop.REQUEST_CROP&&resultCode==Activity.RESULT_OK&data!=null){
            Toast.makeText(getApplicationContext(), "Cropppp", Toast.LENGTH_SHORT).show();
            handleCropResult(data);
        }
        else if(requestCode==getColumnCount()&&resultCode==Activity.RESULT_OK){
            startCrop(photoUri);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void initImageSource() {
        // The new instance is not kept. This runs before StorageHelper.tempDir is read in the
        // camera branch and in startCrop.
        new StorageHelper(this);
    }

    void initViews() {
        NativeAdView nativeAdView=findViewById(R.id.ntv);
        AdManager.showNativeAd(nativeAdView, nativeAdView, MainActivity.this);

        // Screen metrics go to the adapter, which receives them at construction.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        drawerView = findViewById(R.id.fragment_navigation_drawer);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(this);

        menuButton=findViewById(R.id.btnMenu);
        menuButton.setOnClickListener(clickListener);


        cameraButton = findViewById(R.id.btnCamera);
        galleryButton = findViewById(R.id.btnGallery);
        cameraButton.setOnClickListener(clickListener);
        galleryButton.setOnClickListener(clickListener);

        recyclerView = findViewById(R.id.my_recycler_image);
        // Created with three spans; setColumnCount(3) then adds the spacing decoration and sets
        // the same span count again.
        gridLayoutManager = new GridLayoutManager(this, 3);
        setColumnCount(3);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        galleryAdapter = new ImageGridAdapter(this, mediaItems, displayMetrics);
        recyclerView.setAdapter(galleryAdapter);

        // Initial permission check; on grant the storage helper is set up and the app album is
        // loaded into the grid.
        PermissionRequester.check(this, permissions, permissionMessage, permissionCallback, new PermissionHandler() {
            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                Toast.makeText(context, permissionMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGranted() {
                initImageSource();
                loadGalleryImages();
            }
        });
    }


    /**
     * Returns images whose bucket display name equals bucketName, newest first by DATE_ADDED, and
     * also stores the cursor in the field; the caller must close it.
     */
    private Cursor queryBucket(String bucketName) {
        ContentResolver contentResolver = getContentResolver();

        // Define the selection criteria
        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ? ";

        // Define the selection arguments
        String[] selectionArgs = {bucketName};

        // Define the sort order
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";

        // Perform the query
        cursor = contentResolver.query(
                StorageHelper.imageCollectionUri(),
                null,
                selection,
                selectionArgs,
                sortOrder
        );

        return cursor;
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == galleryButton) {
                // Each button repeats the permission check, so a denial earlier in the session
                // does not block a later attempt.
                PermissionRequester.check(MainActivity.this, permissions, permissionMessage, permissionCallback, new PermissionHandler() {
                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        Toast.makeText(context, permissionMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onGranted() {
                        initImageSource();
                        // Single-image picker in folder mode, which returns under request 7785.
                        m5.MediaPicker.create(MainActivity.this)
                                .single()
                                .folderMode(true)
                                .selectionMode(SelectionMode.ALL)
                                .folderTitle("Albums")
                                .imageTitle("Tap to select")
                                .showCamera(true)
                                .imageDirectory("Camera")
                                .start(7785);

                    }
                });
            }
            else if (v == cameraButton) {
                PermissionRequester.check(MainActivity.this, permissions, permissionMessage, permissionCallback, new PermissionHandler() {
                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        Toast.makeText(context, permissionMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onGranted() {
                        initImageSource();
                        // Each capture gets a fresh name from the current time in milliseconds,
                        // such as tempDir/<millis>.jpg, so earlier captures are not overwritten.
                        photoPath=StorageHelper.tempDir.getAbsolutePath() + "/"+ System.currentTimeMillis() +".jpg";
                        photoFile=new File(photoPath);
                        // The empty file is created ahead so the camera app writes into an
                        // existing target.
                        if (!photoFile.exists()) {
                            try {
                                photoFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Above SDK 23 the file is shared as a content URI through the
                        // FileProvider authority; older versions pass a plain file URI.
                        if (Build.VERSION.SDK_INT > 23) {
                            photoUri = FileProvider.getUriForFile(MainActivity.this, "ph.talrolor.blurbgdpmaker.provider", photoFile);
                        }else  {
                            photoUri = Uri.fromFile(photoFile);
                        }
                        if(null != photoUri) {
                            Log.d("ImgUri", photoUri.toString());
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            startActivityForResult(intent, MainActivity.this.getColumnCount());
                        }else {
                            MainActivity.this.onBackPressed();
                        }
                    }
                });
            }
            else if(v==menuButton){
                // Toggles from the tracked flag and updates it at once, before the drawer
                // callbacks also set it.
                if(drawerOpen==false){
                    drawerOpen=true;
                    drawerLayout.openDrawer(drawerView);
                }
                else{
                    drawerOpen=false;
                    drawerLayout.closeDrawer(drawerView);
                }
            }
        }
    };


    private void loadGalleryImages(){
        // The bucket name is the app_name string, so only images in the album named after the app
        // are listed.
        cursor = queryBucket(getResources().getString(R.string.app_name));
        if (cursor.getCount() > 0) {
            // moveToNext starts before the first row, so the loop visits each row once, in the
            // newest-first query order.
            while(cursor.moveToNext()) {
                // Each row becomes a MediaItem of its ID, file path and display name, read as
                // strings.
                mediaItems.add(new MediaItem(
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME))
                ));
            }
            // The grid is shown and refreshed only when the album has at least one image; an empty
            // result leaves it as it was.
            recyclerView.setVisibility(View.VISIBLE);
            galleryAdapter.notifyDataSetChanged();
        }
        // Closed on both paths, including when no rows matched.
        cursor.close();
    }


    private void startCrop(Uri uri) {
        // The crop output name is kept in MediaUtils.lastFileName so other code can find the file
        // in tempDir; e.g. Crop_Image<millis>.jpg.
        MediaUtils.lastFileName="Crop_Image"+System.currentTimeMillis()+".jpg";
        // Default UCrop options, with no custom aspect ratio or limits set.
        UCrop.Options options=new UCrop.Options();

        UCrop ucrop = UCrop.of(uri,
                Uri.fromFile(new File(StorageHelper.tempDir.getAbsolutePath(), MediaUtils.lastFileName)));
        ucrop.withOptions(options);
        // Opens the UCrop screen; its result comes back to onActivityResult as REQUEST_CROP.
        ucrop.start(this);
    }


    /**
     * With a non-null output, its path goes into MediaUtils.croppedPath, EditorActivity opens and
     * this activity finishes. Otherwise only a toast appears.
     */
    private void handleCropResult(Intent result) {
        Uri resultUri=UCrop.getOutput(result);
        if(resultUri!=null) {
            MediaUtils.croppedPath=resultUri.getPath();
            startActivity(new Intent(getApplicationContext(), EditorActivity.class));
            finish();
        }else{
            Toast.makeText(this,"Cropped Image Not Retrieved!", Toast.LENGTH_SHORT).show();
        }
    }

    private int getColumnCount() {
        return columnCount;
    }

    /**
     * Updates the grid only: the old spacing decoration is removed first so spacing is not applied
     * twice, then a new one with the padding dimension is added and the span count set.
     */
    private void setColumnCount(int columnCount) {
        if (spacingDecoration != null) {
            recyclerView.removeItemDecoration(spacingDecoration);
        }

        spacingDecoration = new w5.GridSpacingDecoration(columnCount, getResources().getDimensionPixelSize(R.dimen.ef_item_padding), false);
        recyclerView.addItemDecoration(spacingDecoration);
        gridLayoutManager.setSpanCount(columnCount);
    }
}
