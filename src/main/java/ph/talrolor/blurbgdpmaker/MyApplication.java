/*
 * Application that sets up ads for the whole process and shows an app-open ad when the app returns
 * to the foreground. onCreate starts the ads SDK, registers for activity and process lifecycle
 * events and, when AdManager.adsEnabled is true, creates the AppOpenAdManager and begins loading
 * an ad. Activity callbacks track the current activity and prepare other ads for each newly
 * created screen apart from permission, splash and ad screens. The static isShowingAd and
 * isAdLoading flags keep a second show or load from starting while one is in progress. After an ad
 * is dismissed or fails to show it is dropped and a new one is loaded.
 */
package ph.talrolor.blurbgdpmaker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MyApplication extends Application implements  Application.ActivityLifecycleCallbacks, LifecycleObserver {
    public interface AdCallback {
        void onContinue();
    }
    /**
     * Set when an activity is created or started; while an ad is showing, a newly started activity
     * does not replace it.
     */
    private Activity currentActivity;
    private  static MyApplication instance;

    /**
     * Created only when ads are enabled, so it stays null otherwise.
     */
    public static AppOpenAdManager appOpenAdManager;
    /**
     * Public and static, so any code can see whether a full-screen app-open ad is on screen.
     */
    public static boolean isShowingAd = false;
    /**
     * Static, so at most one load runs at a time across all managers.
     */
    private static boolean isAdLoading = false;

    public class AppOpenAdManager {
        private AppOpenAd appOpenAd = null;
        /**
         * Read when the manager is constructed, which needs the application context, so the
         * manager is built after the application is attached.
         */
        private final String adUnitId = getApplicationContext().getResources().getString(R.string.openADS);


        private boolean isAdAvailable() {
            return appOpenAd != null;
        }

        public void loadAd(Context ctx) {
            Log.d("AppOpenAdManager", "Ad Load Req.");
            // A new request starts only when no load is pending and no loaded ad is waiting to be
            // shown.
            if (!isAdLoading() && !isAdAvailable()) {
                setAdLoading(true);

                AdRequest request = new AdRequest.Builder().build();
                AppOpenAd.load(
                        ctx,
                        adUnitId,
                        request,
                        AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                        new AppOpenAd.AppOpenAdLoadCallback() {
                            @Override
                            public void onAdLoaded(AppOpenAd ad) {
                                // Keeps the ad for the next showAdIfAvailable and frees the
                                // loading slot.
                                appOpenAd = ad;
                                setAdLoading(false);
                                Log.d("AppOpenAdManager", "onAdLoaded.");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // On failure only the flag is cleared; another load starts on the
                                // next loadAd call.
                                setAdLoading(false);
                            }

                        });
            }
        }

        /**
         * Shows an ad if one is ready; nothing runs afterwards.
         */
        public  void showAd(Activity activity) {
            showAdIfAvailable(activity, new AdCallback() {
                @Override
                public void onContinue() {
                }
            });
        }

        /**
         * Starts the intent and finishes the given activity after the ad closes, or at once when
         * no ad is ready.
         */
        public void showAdThenStart(Activity activity, Intent intent) {
            showAdIfAvailable(
                    activity,
                    new AdCallback() {
                        @Override
                        public void onContinue() {
                            startActivity(intent);
                            activity.finish();
                        }
                    });
        }

        private void showAdIfAvailable(
                Activity activity,
                AdCallback callback) {
            // While an ad is on screen, this returns without running the callback.
            if (isShowingAd) {
                return;
            }

            // With no ad ready, the flow continues at once and a load starts for next time.
            if (!isAdAvailable()) {
                callback.onContinue();
                loadAd(activity);
                return;
            }

            // Dismissal and failure to show are handled the same way: the used ad is dropped, the
            // flag reset, the flow continued and a new ad loaded.
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            appOpenAd = null;
                            isShowingAd = false;
                            callback.onContinue();
                            loadAd(activity);
                        }
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            appOpenAd = null;
                            isShowingAd = false;
                            callback.onContinue();
                            loadAd(activity);
                        }
                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                    });
            // Set before show so a foreground event fired during the show does not start a second
            // ad.
            isShowingAd = true;
            appOpenAd.show(activity);
        }
    }


    static boolean isAdLoading() {
        return isAdLoading;
    }

    static void setAdLoading(boolean adLoading) {
        isAdLoading = adLoading;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed on the base context right after it is attached, before onCreate
        // runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Activity callbacks track screens, while the process lifecycle observer reports when the
        // whole app comes to the foreground.
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Without ads enabled, appOpenAdManager is never created.
        if (AdManager.adsEnabled) {
            appOpenAdManager = new AppOpenAdManager();
            appOpenAdManager.loadAd(this);
        }
    }


    /**
     * Runs on process ON_START, that is each time the app as a whole comes to the foreground.
     * Splash and ad screens are skipped, and the ad shows over the tracked activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {

        if (AdManager.adsEnabled) {
            if (!currentActivity.getLocalClassName().equalsIgnoreCase("SplashActivity"))
                if (!currentActivity.getLocalClassName().contains("com.google.android.gms.ads.AdActivity"))
                    appOpenAdManager.showAd(currentActivity);
        }

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Recorded before the ads check, so currentActivity follows every new activity.
        currentActivity = activity;
        if (AdManager.adsEnabled) {
            if (!isShowingAd) {
                // getLocalClassName drops the app package, so this matches
                // ph.talrolor.blurbgdpmaker.permissions.PermissionsActivity. Permission, splash and ad
                // activities skip ad preparation.
                if (!activity.getLocalClassName().equalsIgnoreCase("permissions.PermissionsActivity"))
                    if (!currentActivity.getLocalClassName().equalsIgnoreCase("SplashActivity"))
                        if (!currentActivity.getLocalClassName().contains("com.google.android.gms.ads.AdActivity")) {
                            AdManager.prepareAds(currentActivity);
                            AdManager.loadAds(currentActivity);
                        }
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // While an ad is showing, the tracked activity is kept.
        if (!isShowingAd)
            currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
