/*
 * Forwards process lifecycle events to MyApplication: on ON_START it calls onMoveToForeground, and
 * calls flagged onAny are ignored.
 */
package ph.talrolor.blurbgdpmaker;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MyApplication_LifecycleAdapter implements GeneratedAdapter {
    final MyApplication target;

    MyApplication_LifecycleAdapter(MyApplication target) {
        this.target = target;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // Without a logger the call runs every time; with a logger it runs only when
            // approveCall returns true.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                target.onMoveToForeground();
            }
        }
    }
}
