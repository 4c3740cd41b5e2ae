/*
 * Stand-in for the ad service's banner size: play-services-ads is not served here, and an ad
 * service is not rebuilt. Only the size the app asks for is here.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
