/*
 * Runs one permission request for PermissionRequester. The permission names and the rationale text
 * come from intent extras, and the outcome goes to the handler that PermissionRequester left in
 * its static pendingHandler field. The result callback collects the denied permissions, then
 * either reports at once or waits for the rationale dialog's OK.
 */
package ph.talrolor.blurbgdpmaker.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * Asks for the permissions in its extras, then reports to PermissionRequester's handler and
 * finishes. When Android says a rationale is due for a denied permission, the rationale is shown
 * first and its OK reports.
 */
public class PermissionsActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_RATIONALE = "rationale";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation; a recreated activity has a saved state and does not send
        // the request a second time.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final ArrayList<String> denied = new ArrayList<>();
        boolean rationaleDue = false;
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant result counts as denied, as does any result
            // other than PERMISSION_GRANTED.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                rationaleDue |= ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
            }
        }
        if (rationaleDue) {
            new AlertDialog.Builder(this)
                    .setMessage(getIntent().getStringExtra(EXTRA_RATIONALE))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            report(denied);
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            report(denied);
        }
    }

    private void report(ArrayList<String> denied) {
        PermissionHandler handler = PermissionRequester.pendingHandler;
        // Cleared before the callback so the handler is not held once this request ends.
        PermissionRequester.pendingHandler = null;
        finish();
        if (denied.isEmpty()) {
            handler.onGranted();
        } else {
            // Gets the application context because this activity has already called finish.
            handler.onDenied(getApplicationContext(), denied);
        }
    }
}
