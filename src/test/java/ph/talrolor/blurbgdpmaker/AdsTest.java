/*
 * Checks the app's ad behaviour under Robolectric: how often the interstitial shows as
 * MainActivity screens are created, whether the native ad container follows connectivity, and when
 * coming back to the foreground starts an app-open ad load. Each test starts from
 * StartApp.prepareDevice and works through static state in AdManager and MyApplication, which it
 * sets just before the step it watches.
 */
package ph.talrolor.blurbgdpmaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() {
        StartApp.prepareDevice();
    }

    /** Ads: each new screen goes through loadAds; the interstitial shows on the 2nd screen and every 3rd after. */
    @Test
    public void interstitialShowsOnItsInterval() {
        // The expected calls 2, 5 and 8 are for a counter starting at 1, so it is set before any
        // activity is created.
        AdManager.adCounter = 1;
        // A one-element array lets the anonymous class raise a count that stays readable here,
        // because captured locals must be effectively final.
        int[] shows = {0};
        // Only show is counted, and setting the callback does nothing, so no full-screen callback
        // ever fires.
        AdManager.interstitialAd = new InterstitialAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }

            public void show(Activity activity) {
                shows[0]++;
            }
        };
        List<Integer> shown = new ArrayList<>();
        for (int call = 1; call <= 8; call++) {
            int before = shows[0];
            // create() alone runs onCreate; a rise in shows during this call records the call
            // number.
            Robolectric.buildActivity(MainActivity.class).create();
            if (shows[0] > before) {
                shown.add(call);
            }
        }
        assertEquals(Arrays.asList(2, 5, 8), shown);
        // Clears the static field so later tests in the same run don't reach this ad object.
        AdManager.interstitialAd = null;
    }

    /** Ads: the native ad container is hidden offline and shown with its "Ad" label online. */
    @Test
    public void nativeAdContainerFollowsNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This first activity sees Robolectric's default network, which the test treats as online.
        View online = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.ntv);
        assertTrue(online.isShown());
        View label = ((ViewGroup) online.findViewById(R.id.layAdsTxt)).getChildAt(0);
        assertTrue(label.isShown());
        assertEquals("Ad", ((TextView) label).getText().toString());
        // A null active network makes the next activity see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        View offline = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.ntv);
        assertEquals(View.GONE, offline.getVisibility());
    }

    /** Ads: back in the foreground on a screen other than the splash, the app-open ad is asked for (a load starts). */
    @Test
    public void foregroundAsksForAppOpenAdExceptOnSplash() throws Exception {
        // Installs the process lifecycle owner, so the process lifecycle follows activities as
        // they start and stop.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The registry's private observer map is read by reflection so every observer except the
        // Application can be removed, leaving only the app's own foreground handling to react.
        Field observers = LifecycleRegistry.class.getDeclaredField("mObserverMap");
        observers.setAccessible(true);
        for (Map.Entry<?, ?> observer : (Iterable<Map.Entry<?, ?>>) observers.get(process)) {
            if (observer.getKey() != RuntimeEnvironment.getApplication()) {
                process.removeObserver((LifecycleObserver) observer.getKey());
            }
        }
        assertTrue(backAndForth(Robolectric.buildActivity(MainActivity.class).setup()));
        assertFalse(backAndForth(Robolectric.buildActivity(SplashActivity.class).setup()));
    }

    /**
     * Sends a screen to the background and back and reports whether coming back set
     * MyApplication's ad-loading flag. The flag is cleared just before the return, so only that
     * return can set it.
     */
    private static boolean backAndForth(ActivityController<?> screen) {
        screen.pause().stop();
        // Idling one second lets the main looper run the background event that
        // ProcessLifecycleOwner posts with a delay after the last activity stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MyApplication.setAdLoading(false);
        screen.restart().resume();
        boolean asked = MyApplication.isAdLoading();
        // Backgrounds the screen again, so the next call starts from the same stopped process
        // state.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return asked;
    }
}
