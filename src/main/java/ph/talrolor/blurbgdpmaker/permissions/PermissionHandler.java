package ph.talrolor.blurbgdpmaker.permissions;

import android.content.Context;

import java.util.ArrayList;

/**
 * What PermissionRequester reports to once the permissions are known.
 */
public interface PermissionHandler {
    void onGranted();

    void onDenied(Context context, ArrayList<String> deniedPermissions);
}
