/*
 * Keeps all ad state in static fields and drives two ad formats from it: a full-screen
 * interstitial and a native ad drawn into a NativeAdView. loadInterstitialAd loads the
 * interstitial and keeps it in interstitialAd. showInterstitial shows it only on every
 * interstitialInterval-th call, and its callbacks clear it and load the next one. Native ads are
 * prefetched by loadNativeAd into the nativeAd cache and drawn by showNativeAd through
 * populateNativeAdView; after a click, nativeAdPending makes the next loaded ad go straight into
 * the last filled view. Because every member is static, all screens share one counter, one cache
 * and one pending flag.
 */
package ph.talrolor.blurbgdpmaker;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdManager {

    /**
     * Divisor for the show rule in showInterstitial; it must not be 0, since % by zero throws
     * ArithmeticException.
     */
    public static int interstitialInterval = 3;
    /**
     * Ad unit read only by the loader built in showNativeAd; loadNativeAd and loadInterstitialAd
     * take their units from string resources instead.
     */
    public static String adUnitId = null;
    /**
     * When true, native requests are built with AdManagerAdRequest instead of AdRequest; the
     * interstitial request does not read it.
     */
    public static Boolean testMode = false;


    /**
     * Pre-incremented on each showInterstitial call, so the first call tests 2, not 1.
     */
    public static int adCounter = 1;


    /**
     * Holds the most recently built native loader; the click handlers reload through whatever this
     * field holds when they run.
     */
    public static AdLoader nativeAdLoader;
    /**
     * Set after a native ad click; the next native ad delivered by either loader is drawn at once
     * instead of cached, and the flag is then cleared.
     */
    public static boolean nativeAdPending;


    /**
     * Loaded interstitial waiting to be shown, or null while none is held; loadInterstitialAd
     * sends no request while it is set.
     */
    public static InterstitialAd interstitialAd;


    /**
     * Prefetched native ad that showNativeAd can draw without waiting; each delivery from a loader
     * that finds no pending flag replaces it.
     */
    public static NativeAd nativeAd;
    /**
     * Last view filled by populateNativeAdView; the pending branch in loadNativeAd draws into it.
     */
    static NativeAdView currentNativeAdView;


    /**
     * Checked by showNativeAd and by the splash screen before it loads or shows any ad.
     */
    public static boolean adsEnabled = true;


    /**
     * Hides view when ads are off or there is no network. Otherwise it draws the cached ad if one
     * is held, or builds a loader on adUnitId whose delivery is drawn only if nativeAdPending is
     * set and is cached otherwise; either way it then calls loadNativeAd.
     */
    public static void showNativeAd(final View view, final NativeAdView nativeAdView, final Context context) {
        if( !adsEnabled || !MediaUtils.isNetworkConnected(context)) {
            view.setVisibility(View.GONE);
        }

        else {
            if (nativeAd != null) {
                view.setVisibility(View.VISIBLE);
                // The cached ad stays in nativeAd after drawing; it is replaced only when a later
                // delivery arrives.
                populateNativeAdView(context, AdManager.nativeAd, nativeAdView);
            }
            else {
                nativeAdLoader = new AdLoader.Builder(context, adUnitId)
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                // Visibility is set before the pending check, so the container
                                // shows on every delivery, whether the ad is drawn or only cached.
                                view.setVisibility(View.VISIBLE);
                                if (nativeAdPending) {
                                    populateNativeAdView(context, nativeAd, nativeAdView);
                                    nativeAdPending = false;
                                    // After the pending ad is drawn, a new prefetch starts so the
                                    // cache can refill.
                                    loadNativeAd(context);
                                } else
                                    AdManager.nativeAd = nativeAd;
                            }
                        })
                        .withAdListener(new AdListener(){
                            public void onAdClicked() {
                                super.onAdClicked();
                                // Request a fresh ad after a click and show it once it arrives
                                if (testMode)
                                    nativeAdLoader.loadAd(new AdManagerAdRequest.Builder().build());
                                else
                                    nativeAdLoader.loadAd(new AdRequest.Builder().build());
                                // nativeAdPending is static and shared with the listener in
                                // loadNativeAd, so whichever loader delivers next consumes it.
                                nativeAdPending = true;
                            }
                        })
                        .build();
                // This request and the one sent by the loadNativeAd call below both go out, so two
                // deliveries can arrive; without a pending flag, each one overwrites nativeAd in
                // turn.
                if (testMode)
                    nativeAdLoader.loadAd(new AdManagerAdRequest.Builder().build());
                else
                    nativeAdLoader.loadAd(new AdRequest.Builder().build());
            }
            // Runs on both the cached path and the fresh-loader path, so a prefetch starts after
            // every display attempt; it also reassigns nativeAdLoader.
            loadNativeAd(context);
        }
    }


    /**
     * Assigned a new builder on every loadNativeAd call; no builder is reused.
     */
    public static AdLoader.Builder nativeAdBuilder;

    /** Loads the interstitial, if none is held yet. */
    public static void prepareAds(Activity activity) {
        loadInterstitialAd(activity);
    }

    /** Shows the held interstitial when the counter reaches the interval. */
    public static void loadAds(Activity activity) {
        showInterstitial(activity);
    }

    /**
     * Worked example with adCounter starting at 1 and interstitialInterval 3: calls one to five
     * test 2, 3, 4, 5 and 6, so the ad shows on the second and fifth calls. The counter advances
     * even when no ad is held, so a due turn with interstitialAd still null is skipped, not
     * deferred.
     */
    public static void showInterstitial(Activity activity){
        int currentAd = ++adCounter;
        boolean isInterstitial = currentAd % interstitialInterval == 0;
        if (isInterstitial && interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }

    public static void loadInterstitialAd(final Activity activity) {
        // Only the held ad is checked; a request still in flight does not stop another call from
        // sending one.
        if(interstitialAd == null) {
            InterstitialAd.load(
                    activity, activity.getResources().getString(R.string.iid),
                    new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Requests again at once after any load failure, with no delay or
                            // attempt limit.
                            interstitialAd = null;
                            loadInterstitialAd(activity);
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            // The ad is stored before its callback is set, so showInterstitial can
                            // show it from this point on.
                            interstitialAd = ad;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // The held ad is cleared before reloading, so the null guard
                                    // in loadInterstitialAd lets the new request through.
                                    interstitialAd = null;
                                    MyApplication.isShowingAd = false;
                                    loadInterstitialAd(activity);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Unlike dismissal, a failed show leaves
                                    // MyApplication.isShowingAd unchanged.
                                    interstitialAd = null;
                                    loadInterstitialAd(activity);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Raised while the ad is on screen and lowered only on
                                    // dismissal.
                                    MyApplication.isShowingAd=true;
                                }
                            });
                        }
                    });
        }
    }


    public static void loadNativeAd(final Context context) {
        // Uses the R.string.nt unit, not adUnitId.
        nativeAdBuilder = new AdLoader.Builder(context, context.getResources().getString(R.string.nt));
        nativeAdLoader = nativeAdBuilder
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // The cache is cleared first, so a pending delivery leaves nativeAd null
                        // until the next prefetch fills it.
                        AdManager.nativeAd = null;
                        if (nativeAdPending) {
                            // currentNativeAdView is set only by populateNativeAdView, so this
                            // draws into whichever view was filled last; that view must have been
                            // filled at least once before.
                            populateNativeAdView(context, nativeAd, currentNativeAdView);
                            nativeAdPending = false;
                            loadNativeAd(context);
                        } else
                            AdManager.nativeAd = nativeAd;
                    }
                })
                .withAdListener(new AdListener(){
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // Same click rule as in showNativeAd: reload, then mark the next delivery
                        // as pending.
                        if (testMode)
                            nativeAdLoader.loadAd(new AdManagerAdRequest.Builder().build());
                        else
                            nativeAdLoader.loadAd(new AdRequest.Builder().build());
                        nativeAdPending = true;
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load only calls super: there is no retry, and nativeAd keeps
                        // whatever it held.
                        super.onAdFailedToLoad(loadAdError);
                    }
                })
                .build();
        if (testMode)
            nativeAdLoader.loadAd(new AdManagerAdRequest.Builder().build());
        else
            nativeAdLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Registers each asset view by id, copies the ad's assets into them, hides each optional view
     * whose asset is null, and attaches the ad last. The layout inside adView must contain every
     * id looked up here, since each registered view is dereferenced without a null check.
     */
    public static void populateNativeAdView(Context mContext, NativeAd nativeAd, NativeAdView adView) {

        adView.setMediaView(adView.findViewById(R.id.ad_media));



        // Remembered so a later pending delivery in loadNativeAd can redraw this same view.
        currentNativeAdView = adView;


        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));

        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // The headline and media are set unconditionally; each asset below is optional.
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());


        // Each optional asset follows one rule: a null value hides its view, otherwise the value
        // is set and the view made visible, so a reused view never shows a stale value.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        }
        else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        }
        else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        }
        else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        }
        else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        }
        else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        }
        else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        }
        else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }


        RelativeLayout adsTxt = adView.findViewById(R.id.layAdsTxt);
        // The layAdsTxt block is always hidden once an ad is drawn.
        adsTxt.setVisibility(View.GONE);


        // Attached only after every asset view is registered and filled, so the SDK gets the final
        // views when it takes over click and impression handling.
        adView.setNativeAd(nativeAd);

        VideoController vc = nativeAd.getMediaContent().getVideoController();

        // The end-of-video callback only calls super, so the end of playback changes nothing here.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();

                }
            });
        }
    }

}
