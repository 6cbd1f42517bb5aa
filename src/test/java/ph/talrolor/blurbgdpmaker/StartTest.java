package ph.talrolor.blurbgdpmaker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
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
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class},
                        (p, m, a) -> {
                            if (m.getName().equals("onActivityCreated")) created.add(a[0]);
                            return null;
                        }));
        MainActivity main = (MainActivity) StartApp.launch();
        assertTrue(created.get(0) instanceof SplashActivity && ((Activity) created.get(0)).isFinishing());
        for (View button : new View[]{main.cameraButton, main.galleryButton, main.menuButton}) {
            assertTrue(button.isShown());
        }
    }
}
