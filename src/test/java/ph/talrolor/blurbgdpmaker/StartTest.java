/*
 * Robolectric tests that launch the app through StartApp.launch and check that it ends on
 * MainActivity, once normally and once with no active network.
 */
package ph.talrolor.blurbgdpmaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Build, start: the splash hands on to MainActivity (without an ad) and finishes; its buttons are shown. */
    @Test
    public void startReachesMainActivity() throws Exception {
        StartApp.prepareDevice();
        List<Object> created = new ArrayList<>();
        // A dynamic proxy implements the callbacks: only onActivityCreated adds the activity, in
        // creation order, and every call returns null, which fits the interface's void methods.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class},
                        (p, m, a) -> {
                            if (m.getName().equals("onActivityCreated")) created.add(a[0]);
                            return null;
                        }));
        MainActivity main = (MainActivity) StartApp.launch();
        // The first activity created must be the splash, and it must already be finishing when
        // launch returns.
        assertTrue(created.get(0) instanceof SplashActivity && ((Activity) created.get(0)).isFinishing());
        // isShown is true only if the button and each of its ancestors are visible and attached to
        // a window.
        for (View button : new View[]{main.cameraButton, main.galleryButton, main.menuButton}) {
            assertTrue(button.isShown());
        }
    }

    /** Start offline: with no ad to wait for, the splash still hands on to MainActivity. */
    @Test
    public void offlineStartReachesMainActivity() throws Exception {
        StartApp.prepareDevice();
        // A null active network makes ConnectivityManager report the device as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertTrue(StartApp.launch() instanceof MainActivity);
    }
}
