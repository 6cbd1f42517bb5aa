/*
 * Shows the media store's images in a three-column grid and gathers the user's picks.
 * PickerPresenter loads the images off the main thread and calls back showImages, showEmpty or
 * showError. The fragment keeps the images, folders, open folder and selection, and ItemAdapter
 * reads that state on every bind. Clicking a folder opens it; clicking an image returns it at once
 * in single mode or toggles it in the selection. With a camera-only config the grid is not loaded
 * and the camera opens instead.
 */
package picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import camera.CameraOnlyConfig;
import m5.PhotoPath;
import ph.talrolor.blurbgdpmaker.MediaUtils;
import ph.talrolor.blurbgdpmaker.R;
import ph.talrolor.blurbgdpmaker.imagepicker.view.SnackBarView;
import v5.MediaFolder;
import v5.MediaItem;

/**
 * The picker's grid: folders, then a folder's images (or all images without folder mode).
 * Its host activity is both its PickerListener and the PickerView that returns the result.
 */
public class PickerFragment extends Fragment implements PickerView {

    private static final String ARG_CONFIG = "config";
    private static final String ARG_CAMERA_ONLY = "cameraOnly";
    /**
     * Request code that picks out the camera's result in onActivityResult.
     */
    private static final int RC_CAPTURE = 2000;
    /**
     * Has to match the authority of a FileProvider this app declares, with a path covering the
     * capture directory, or getUriForFile throws.
     */
    private static final String AUTHORITY = "ph.talrolor.blurbgdpmaker.provider";

    private PickerConfig config;
    private CameraOnlyConfig cameraOnlyConfig;
    private final PickerPresenter presenter = new PickerPresenter();

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyText;
    private SnackBarView snackBar;
    private final ItemAdapter adapter = new ItemAdapter();

    private List<MediaItem> images = new ArrayList<>();
    private List<MediaFolder> folders = new ArrayList<>();
    /**
     * Null means the top level: the folder list in folder mode, otherwise all images.
     */
    private MediaFolder openFolder;
    private final ArrayList<MediaItem> selected = new ArrayList<>();
    /**
     * The file handed to the camera app, kept so onActivityResult can return it or delete it.
     */
    private File capturedFile;

    public static PickerFragment newInstance(PickerConfig config, CameraOnlyConfig cameraOnlyConfig) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONFIG, config);
        args.putParcelable(ARG_CAMERA_ONLY, cameraOnlyConfig);
        PickerFragment fragment = new PickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = requireArguments().getParcelable(ARG_CONFIG);
        // Null when newInstance was given null, and that null selects the normal grid over
        // camera-only.
        cameraOnlyConfig = requireArguments().getParcelable(ARG_CAMERA_ONLY);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ef_fragment_image_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyText = view.findViewById(R.id.tv_empty_images);
        snackBar = view.findViewById(R.id.ef_snackbar);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.addItemDecoration(new w5.GridSpacingDecoration(3,
                getResources().getDimensionPixelSize(R.dimen.ef_item_padding), false));
        recyclerView.setAdapter(adapter);
        // Attached before load, since the presenter's callbacks check hasValue and drop results
        // when no view is held.
        presenter.setValue(this);
        if (cameraOnlyConfig == null) {
            presenter.load(requireContext());
        } else if (savedInstanceState == null) {
            captureImage();
        }
    }

    @Override
    public void onDestroyView() {
        presenter.clear();
        super.onDestroyView();
    }

    private PickerListener listener() {
        return (PickerListener) requireActivity();
    }

    private boolean showingFolders() {
        return config.isFolderMode() && openFolder == null;
    }

    private List<MediaItem> shownImages() {
        return openFolder != null ? openFolder.getImages() : images;
    }

    private String currentTitle() {
        if (openFolder != null) {
            return openFolder.getName();
        }
        // Example: folder mode with no folder open shows the folder title; an open folder shows
        // its own name whatever the mode.
        return config.isFolderMode() ? config.getFolderTitle() : config.getImageTitle();
    }

    private void showList() {
        adapter.notifyDataSetChanged();
        // Rebinds every cell, since each image's alpha depends on the selection, then sends the
        // title and selection count to the host.
        listener().updateTitle(currentTitle(), selected.size());
    }

    /**
     * Goes back from an open folder to the folder list; false when there is nothing to go back to.
     */
    public boolean handleBack() {
        if (openFolder == null) {
            return false;
        }
        openFolder = null;
        showList();
        return true;
    }

    /**
     * Returns the selected images to the host, or cancels when none is selected.
     */
    public void onDone() {
        if (selected.isEmpty()) {
            // An empty selection counts as a cancel, so onDone never hands the host an empty
            // result list.
            listener().cancel();
        } else {
            ((PickerView) requireActivity()).returnSelectedImages(new ArrayList<>(selected));
        }
    }

    /**
     * Opens the camera app on a new IMG_<millis>.jpg in the configured directory.
     */
    public void captureImage() {
        // A camera-only config supplies its own photo path; otherwise the picker config's
        // selection does.
        PhotoPath photo = cameraOnlyConfig != null ? cameraOnlyConfig.getPhoto() : config.getSelection().getPhoto();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Example: a folder name "Shots" that is not a full path resolves to DCIM/Shots, a full
        // path is used as given, and no PhotoPath at all means DCIM itself.
        File dir = photo == null ? dcim : photo.isFullPath() ? new File(photo.getPath()) : new File(dcim, photo.getPath());
        // The result is not checked. An existing directory is fine, and a directory that could not
        // be made surfaces when createNewFile throws below.
        dir.mkdirs();
        capturedFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            // An IOException here shows the load-failed snackbar and the camera is never opened.
            capturedFile.createNewFile();
        } catch (IOException e) {
            showError(e);
            return;
        }
        Uri uri = FileProvider.getUriForFile(requireContext(), AUTHORITY, capturedFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, RC_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_CAPTURE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            showCapturedImage();
        } else {
            // A cancelled or failed capture would leave behind the empty file made in
            // captureImage, so it is removed.
            capturedFile.delete();
            if (cameraOnlyConfig != null) {
                // In camera-only mode there is no grid behind the camera, so a cancelled capture
                // cancels the whole picker.
                listener().cancel();
            }
        }
    }

    /**
     * Returns the photo just taken. It has no media store id yet, so MediaUtils.isScanning tells
     * the caller to use its path instead of its Uri.
     */
    @Override
    public void showCapturedImage() {
        MediaUtils.isScanning = true;
        ArrayList<MediaItem> result = new ArrayList<>();
        result.add(new MediaItem("0", capturedFile.getAbsolutePath(), capturedFile.getName()));
        ((PickerView) requireActivity()).returnSelectedImages(result);
    }

    @Override
    public void showEmpty() {
        // Replaces the spinner and grid with the empty message; the presenter calls this when its
        // query found no images.
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelectionStateChanged(boolean isSelected) {
        showList();
    }

    /**
     * The host puts the images in its result; here the selection is only cleared.
     */
    @Override
    public void returnSelectedImages(List<MediaItem> images) {
        selected.clear();
    }

    @Override
    public void showError(Throwable throwable) {
        progressBar.setVisibility(View.GONE);
        // Hides the spinner and shows a snackbar whose action cancels the picker; captureImage
        // takes the same path when it cannot create the file.
        snackBar.show(R.string.ef_msg_load_failed, v -> listener().cancel());
    }

    @Override
    public void showImages(List<MediaItem> images, List<MediaFolder> folders) {
        this.images = images;
        this.folders = folders;
        // A fresh load closes any open folder, since that MediaFolder belongs to the previous
        // lists.
        openFolder = null;
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        showList();
    }

    private void onFolderClick(MediaFolder folder) {
        openFolder = folder;
        showList();
    }

    private void onImageClick(MediaItem image) {
        // Single mode returns the one clicked image right away and leaves the selection untouched.
        if (config.getMode() == PickerConfig.MODE_SINGLE) {
            ArrayList<MediaItem> result = new ArrayList<>();
            result.add(image);
            ((PickerView) requireActivity()).returnSelectedImages(result);
            return;
        }
        // Toggles the image: remove succeeds only if the image was already picked, else it is
        // added. MediaItem keeps Object's equals, so this matches the very instance the grid
        // shows.
        if (!selected.remove(image)) {
            selected.add(image);
        }
        listener().onSelectionChanged(selected);
        onSelectionStateChanged(!selected.isEmpty());
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_view);
            name = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Shows the folder list or the current images, whichever the fragment is on.
     */
    class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ef_imagepicker_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            String path;
            // A folder's thumbnail is its first image; PickerPresenter adds a folder only together
            // with an image, so get(0) always has one.
            if (showingFolders()) {
                MediaFolder folder = folders.get(position);
                path = folder.getImages().get(0).getPath();
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(folder.getName());
                holder.image.setAlpha(1f);
                holder.itemView.setOnClickListener(v -> onFolderClick(folder));
            } else {
                MediaItem image = shownImages().get(position);
                path = image.getPath();
                holder.name.setVisibility(View.GONE);
                // Picked images are drawn at half opacity, the only selection marker in the grid.
                holder.image.setAlpha(selected.contains(image) ? 0.5f : 1f);
                holder.itemView.setOnClickListener(v -> onImageClick(image));
            }
            // Glide loads from the path string in both cases, with the fragment as lifecycle owner
            // so requests stop along with it.
            Glide.with(PickerFragment.this).load(path).into(holder.image);
        }

        @Override
        public int getItemCount() {
            return showingFolders() ? folders.size() : shownImages().size();
        }
    }
}
