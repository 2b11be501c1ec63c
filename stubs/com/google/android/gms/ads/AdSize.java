// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.AdSize: a banner height in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    /** A full-width banner; here always 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
