// Stand-in for the ad service's MobileAds (the real service is not rebuilt here).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing, unlike the service's initialize.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
