/*
 * Stand-in for the ad service's banner view: play-services-ads is not served here, and an ad
 * service is not rebuilt. It is an empty View that takes the calls the app makes; it serves no
 * ads and fetches nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
