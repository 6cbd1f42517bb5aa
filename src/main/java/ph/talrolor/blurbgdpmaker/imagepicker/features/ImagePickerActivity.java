/*
 * Hosts a picker fragment and forwards most picker callbacks to it. onCreate reads a PickerConfig
 * and an optional CameraOnlyConfig from the intent extras. With a camera-only config it shows a
 * bare placeholder frame; otherwise it applies the theme, the full layout and the toolbar. The
 * fragment lives in the container with id ef_imagepicker_fragment_placeholder; it is created on a
 * fresh start and looked up after recreation. A result is returned only in single mode, by setting
 * RESULT_OK with the data and finishing; otherwise the RESULT_CANCELED set at creation stands.
 */
package ph.talrolor.blurbgdpmaker.imagepicker.features;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import camera.CameraOnlyConfig;

import helper.ContextHelper;
import helper.IconHelper;
import helper.Logger;

import v5.MediaFolder;
import v5.MediaItem;

import picker.PickerConfig;
import picker.PickerFragment;
import picker.PickerListener;
import picker.PickerView;

import ph.talrolor.blurbgdpmaker.R;

public class ImagePickerActivity extends AppCompatActivity implements PickerListener, PickerView, View.OnClickListener
{
    /**
     * Read from the extras in onCreate, then used by menu preparation and both result methods.
     */
    private PickerConfig config;
    private PickerFragment pickerFragment;
    /**
     * Set only in setupToolbar, so it stays null in camera-only mode; updateTitle dereferences it.
     */
    private ActionBar actionBar;
    TextView selectedCountText;
    Dialog progressDialog;
    /**
     * Gives the frame the same id the fragment transaction targets, so camera-only mode has a
     * container without the full layout.
     */
    private FrameLayout createPlaceholderLayout()
    {
        FrameLayout view = new FrameLayout(this);
        view.setId(R.id.ef_imagepicker_fragment_placeholder);
        return view;
    }
    private void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clicks on the next view reach onClick, which calls pickerFragment.onDone.
        findViewById(R.id.next).setOnClickListener(this);
        actionBar = getSupportActionBar();
        selectedCountText = findViewById(R.id.select_img_no);
        Drawable doneIcon;
        int doneIconColor;

        if (actionBar != null)
        {
            doneIcon = IconHelper.getArrowIcon(this);
            doneIconColor = config.getArrowColor();

            // A color of -1 means none is configured, in which case the arrow keeps its own tint.
            if (doneIconColor != -1 && doneIcon != null)
            {
                doneIcon.setColorFilter(doneIconColor, PorterDuff.Mode.SRC_ATOP);
            }

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(doneIcon);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(ContextHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed()
    {
        // The fragment handles back first; the default back behaviour runs only when handleBack
        // returns false.
        if (!pickerFragment.handleBack())
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set first so that every exit other than the single-mode result reports cancellation.
        setResult(Activity.RESULT_CANCELED);

        Intent intent = getIntent();
        // With no extras there is no config to read, so the activity finishes and returns before
        // touching them.
        if (intent == null || intent.getExtras() == null)
        {
            Logger.getInstance().log("This should not happen. Please open an issue!");
            finish();
            return;
        }

        FragmentTransaction transaction;
        config = getIntent().getExtras().getParcelable(PickerConfig.class.getSimpleName());
        CameraOnlyConfig cameraOnlyConfig = getIntent().getExtras().getParcelable(CameraOnlyConfig.class.getSimpleName());
        // The mere presence of a CameraOnlyConfig selects camera-only mode.
        boolean isCameraOnlyMode = cameraOnlyConfig != null;

        if (!isCameraOnlyMode)
        {
            // The theme must be set before setContentView so the layout inflates with it.
            setTheme(config.getTheme());
            setContentView(R.layout.ef_activity_image_picker_new);
            setupToolbar();
        } else {
            setContentView(createPlaceholderLayout());
        }

        // After recreation the FragmentManager restores the fragment, so it is found by container
        // id rather than added again, which would stack a second copy.
        if (savedInstanceState != null)
        {
            pickerFragment = (PickerFragment) getSupportFragmentManager().findFragmentById(R.id.ef_imagepicker_fragment_placeholder);
        } else {
            pickerFragment = PickerFragment.newInstance(config, cameraOnlyConfig);
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.ef_imagepicker_fragment_placeholder, pickerFragment);
            transaction.commit();
        }
        // Runs on every onCreate, including recreation, and replaces any earlier dialog reference.
        showProgressDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.image_picker_menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // The toolbar home arrow acts like back, so it goes through the fragment's handleBack.
        if (itemId == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        else if (itemId == R.id.menu_done) {
            pickerFragment.onDone();
            return true;
        }
        else if (itemId == R.id.menu_camera) {
            pickerFragment.captureImage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        final MenuItem menuCamera = menu.findItem(R.id.menu_camera);
        if (menuCamera != null)
        {
            // The camera entry follows the config, while delete and done are always hidden;
            // completion goes through the next view instead.
            menuCamera.setVisible(config.isShowCamera());
        }

        final MenuItem menuDelete = menu.findItem(R.id.menu_delete);
        if (menuDelete != null)
        {
            menuDelete.setVisible(false);
        }

        final MenuItem menuDone = menu.findItem(R.id.menu_done);
        if (menuDone != null)
        {
            menuDone.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void cancel()
    {
        finish();
    }

    @Override
    public void showCapturedImage()
    {
        pickerFragment.showCapturedImage();
    }

    @Override
    public void showEmpty()
    {
        pickerFragment.showEmpty();
    }

    @Override
    public void onSelectionStateChanged(boolean isSelected)
    {
        pickerFragment.onSelectionStateChanged(isSelected);

    }

    @Override
    public void updateTitle(String folderName, int selectedCount)
    {
        actionBar.setTitle(folderName);
        selectedCountText.setText("(" + selectedCount + ") Selected");
        // Triggers onPrepareOptionsMenu again so the menu matches the new state. For example, a
        // count of 3 shows "(3) Selected".
        invalidateOptionsMenu();
    }

    @Override
    public void returnSelectedImages(List<MediaItem> selectedImage)
    {
      // The fragment is told first. The following cast requires the list passed in to be an
      // ArrayList.
      pickerFragment.returnSelectedImages(selectedImage);
        final Intent data = new Intent();
        data.putParcelableArrayListExtra("selectedImages", (ArrayList<? extends Parcelable>) selectedImage);

        // Only MODE_SINGLE sets RESULT_OK and finishes; other modes leave RESULT_CANCELED and stay
        // open.
        boolean isSingleMode = config.getMode() == PickerConfig.MODE_SINGLE;
        if (isSingleMode)
        {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }


    @Override
    public void onSelectionChanged(List<MediaItem> images) {

    }

    @Override
    public void showError(Throwable throwable)
    {
        pickerFragment.showError(throwable);
    }
    @Override
    public void showImages(List<MediaItem> images, List<MediaFolder> folders)
    {
        pickerFragment.showImages(images, folders);
    }
    @Override
    public void finishWithResult(Intent intent)
    {
        // Uses the same single-mode rule as returnSelectedImages; in other modes the given intent
        // is ignored.
        if (config.getMode() == PickerConfig.MODE_SINGLE)
        {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the next view is handled here; other click sources are ignored.
        if (v.getId() == R.id.next)
        {
            pickerFragment.onDone();
        }
    }

    public void showProgressDialog(){
        // A titleless, transparent, non-cancelable dialog using the circle progress layout.
        // requestWindowFeature has to come before setContentView.
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setCancelable(false);
        progressDialog.setContentView(R.layout.circle_progress_dialog);
    }

}
