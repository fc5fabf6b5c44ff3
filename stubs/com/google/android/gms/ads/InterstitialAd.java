// Stand-in for the ad service's InterstitialAd (the real service is not rebuilt here).
// No ad ever loads: isLoaded() answers false, so every game closes without one.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Sends no request and never calls the listener, unlike the service's loadAd.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
