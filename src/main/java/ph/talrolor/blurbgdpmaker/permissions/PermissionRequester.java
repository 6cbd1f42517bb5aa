package ph.talrolor.blurbgdpmaker.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Reports to the handler at once when every permission is held; otherwise PermissionsActivity asks
 * for them and reports to the handler kept here.
 */
public class PermissionRequester {
    static PermissionHandler pendingHandler;

    public static class Options {
    }

    public static void check(Context context, String[] permissions, String rationale, Options options, PermissionHandler handler) {
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            handler.onGranted();
            return;
        }
        pendingHandler = handler;
        Intent intent = new Intent(context, PermissionsActivity.class);
        intent.putExtra(PermissionsActivity.EXTRA_PERMISSIONS, permissions);
        intent.putExtra(PermissionsActivity.EXTRA_RATIONALE, rationale);
        context.startActivity(intent);
    }
}
