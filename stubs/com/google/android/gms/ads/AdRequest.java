/*
 * Stand-in for the ad service's request: play-services-ads is not served here, and an ad service
 * is not rebuilt. A request carries nothing and loads nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
