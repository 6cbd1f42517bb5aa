/** Stand-in for uCrop, whose AndroidX build is not served here: its crop screen, keeping the whole picture with no user step. */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the picture at the input Uri through the ContentResolver (file:// or content://), writes it
 * as a JPEG to the output file Uri and finishes with RESULT_OK and that Uri; RESULT_CANCELED when the
 * picture cannot be read.
 */
public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri input = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (InputStream in = getContentResolver().openInputStream(input)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                try (OutputStream out = new FileOutputStream(output.getPath())) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
            }
        } catch (IOException e) {
            // the result stays RESULT_CANCELED
        }
        finish();
    }
}
