// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.AdRequest: an empty ad request.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
