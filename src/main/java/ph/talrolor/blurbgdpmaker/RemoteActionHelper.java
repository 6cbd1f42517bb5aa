/*
 * Returns the user action from a RecoverableSecurityException, which can be launched to ask the
 * user to grant access.
 */
package ph.talrolor.blurbgdpmaker;

import android.app.RecoverableSecurityException;
import android.app.RemoteAction;

public final class RemoteActionHelper {
    public static RemoteAction getRemoteAction(RecoverableSecurityException recoverableSecurityException) {
        return recoverableSecurityException.getUserAction();
    }
}
