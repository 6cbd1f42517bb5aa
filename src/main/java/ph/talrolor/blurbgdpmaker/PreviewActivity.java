/*
 * Shows the image chosen earlier, whose location is read from the static MediaUtils.lastPath, in a
 * square frame next to a native ad, and offers back, delete and share. On SDK levels above 28,
 * lastPath is a content Uri string and is deleted through the ContentResolver; if the system
 * refuses with a RecoverableSecurityException, the user is asked for consent and onActivityResult
 * repeats the delete once it is approved. On older levels lastPath is a file path deleted with
 * File.delete. Back, a finished delete and the error dialog all leave through onBackPressed, which
 * starts MainActivity and finishes this screen.
 */
package ph.talrolor.blurbgdpmaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;

public class PreviewActivity extends AppCompatActivity {


    Button backButton;
    Button deleteButton;
    Button shareButton;
    LinearLayout frameContent;
    ImageView photoView;

    /**
     * One listener serves all three buttons, matched by identity against the fields set in
     * initViews.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                onBackPressed();
            } else if (v == deleteButton) {
                showDeleteDialog();
            } else if (v == shareButton) {
                shareImage();
            }
        }
    };

    private void showDeleteDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Image")
                .setMessage("Want to delete it?")
                .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Both branches hand over the lastPath text; deleteImageFile checks the
                        // SDK level again to decide how to read it.
                        String pathToDelete = Build.VERSION.SDK_INT > 28 ? String.valueOf(Uri.parse(MediaUtils.lastPath)) : MediaUtils.lastPath;
                        deleteImageFile(pathToDelete);
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .setCancelable(true)
                .show();
    }

    private void deleteImageFile(String pathToDelete) {
        if (Build.VERSION.SDK_INT > 28) {
            try {
                ContentResolver contentResolver = getContentResolver();
                Uri returnedUri = Uri.parse(pathToDelete);
                contentResolver.delete(returnedUri, null, null);

                // Leaves the screen as soon as the delete call returns without an exception.
                onBackPressed();
            } catch (SecurityException securityException) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    RecoverableSecurityException recoverableSecurityException;
                    // Only a recoverable refusal can be resolved by asking the user; any other
                    // SecurityException is rethrown wrapped in a RuntimeException.
                    if (securityException instanceof RecoverableSecurityException) {
                        recoverableSecurityException =
                                (RecoverableSecurityException) securityException;
                    } else {
                        throw new RuntimeException(
                                securityException.getMessage(), securityException);
                    }


                    RemoteAction remoteAction =
                        RemoteActionHelper.getRemoteAction(recoverableSecurityException);

                    // Ask the user to allow the deletion; the result comes back in onActivityResult
                    IntentSender triggerIntent = remoteAction.getActionIntent().getIntentSender();
                    try {
                        // Request code 221 is matched in onActivityResult, which reruns the delete
                        // only when the user approved.
                        startIntentSenderForResult(triggerIntent, 221, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException e) {
                        // If the consent screen cannot be launched, the failure is only logged and
                        // the screen stays open.
                        e.printStackTrace();
                    }
                } else {
                    throw new RuntimeException(securityException.getMessage(), securityException);
                }
            } catch (NullPointerException e) {
                // A NullPointerException anywhere in this branch just leaves the screen.
                onBackPressed();
            }

        } else {

            File fileToDelete = null;
            try {
                fileToDelete = new File(pathToDelete);
            } catch (Exception e) {
                e.printStackTrace();
            }



            // File.delete reports failure by returning false rather than throwing, and the error
            // dialog below shows that failure.
            boolean isDeleted = fileToDelete.delete();
            if (!isDeleted) {
                showErrorDialog("Error in deleting file");
                return;
            }
            Toast.makeText(this, "Image Deleted!", Toast.LENGTH_SHORT).show();

            MediaUtils.deleteMediaFile(this, fileToDelete, "image/*");
            onBackPressed();
        }
    }

    private void showErrorDialog(CharSequence error) {
        // The dialog is not cancelable, so OK is the only way out, and it leaves through
        // onBackPressed.
        new android.app.AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(error)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                })

                .setCancelable(false)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a refused consent, leaves the image in place and the screen
        // open.
        if (resultCode == Activity.RESULT_OK && requestCode == 221) {
            String pathToDelete = Build.VERSION.SDK_INT > 28 ? String.valueOf(Uri.parse(MediaUtils.lastPath)) : MediaUtils.lastPath;
            deleteImageFile(pathToDelete);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling never runs.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        View adContainerView = findViewById(R.id.ntv);


        // The ntv view must be a NativeAdView; the same object is passed both as the container to
        // hide or show and as the view to fill.
        NativeAdView nativeAdView = (NativeAdView) adContainerView;


        AdManager.showNativeAd(adContainerView, nativeAdView, this);

        initViews();
        // Runs after initViews, which assigns photoView; above level 28 lastPath is parsed as a
        // content Uri.
        Glide.with(this).load(Build.VERSION.SDK_INT > 28 ? Uri.parse(MediaUtils.lastPath) : MediaUtils.lastPath).into(photoView);
    }

    public void shareImage() {
        // The share text carries a store listing address built from this app's package name.
        String string = "Download Dp Maker Blur Background from https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en";
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_TEXT, string);
        share.putExtra(Intent.EXTRA_SUBJECT, "Share");
        share.setType("image/jpeg");
        // Picks the stream Uri by SDK level: above 28 the stored content Uri, from 23 to 28 a
        // FileProvider Uri for the file under the app's provider authority, and below 23 a plain
        // file Uri. On level 26, for example, the FileProvider branch is taken.
        share.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= 23 ? Build.VERSION.SDK_INT > 28 ? Uri.parse(MediaUtils.lastPath) : FileProvider.getUriForFile(getApplicationContext(), "ph.talrolor.blurbgdpmaker.provider", new File(MediaUtils.lastPath)) : Uri.fromFile(new File(MediaUtils.lastPath)));
        startActivity(share);
    }

    void initViews() {
        frameContent = findViewById(R.id.frameContent);
        ViewGroup.LayoutParams layoutParams = frameContent.getLayoutParams();
        // Width and height both take the screen width, which makes the frame square.
        layoutParams.width = MediaUtils.getScreenWidth();
        layoutParams.height = MediaUtils.getScreenWidth();
        frameContent.setLayoutParams(layoutParams);
        backButton = findViewById(R.id.rvBack);
        deleteButton = findViewById(R.id.rvDelete);
        shareButton = findViewById(R.id.rvShare);
        photoView = findViewById(R.id.ivPhoto);
        // Listeners are attached only after every button field is assigned, since clickListener
        // compares the clicked view with those fields.
        backButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
    }
}
