/** Stand-in for the Google Mobile Ads SDK (not served here): an ad service with no fill. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /** Does nothing; the listener is not called. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
