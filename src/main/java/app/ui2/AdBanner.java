/*
 * Fills a banner container with either a grey placeholder or a live smart banner ad. It returns
 * the ad view so the caller can manage it, or null when the placeholder was used.
 */
package app.ui2;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.calrilia.musictheory.MainApplication;

public class AdBanner
{
    public static AdView loadBanner(Activity activity, LinearLayout wrapLayoutBanner)
    {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        AdSize adSize = AdSize.SMART_BANNER;
        // The placeholder branch runs when MainApplication.initialized is true; it clears the
        // container so repeated calls leave one view.
        if (MainApplication.initialized)
        {
            // Show a grey placeholder of banner height instead of a real ad
            wrapLayoutBanner.removeAllViews();
            TextView placeHolder = new TextView(activity);
            placeHolder.setText("ADS PLACE HOLDER");
            placeHolder.setBackgroundColor(Color.parseColor("#aaaaaa"));
            placeHolder.setGravity(Gravity.CENTER);
            wrapLayoutBanner.addView(placeHolder, ViewGroup.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(activity));
            return null;
        }

        AdView adView = new AdView(activity);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(adSize);
        // The live ad view is appended without clearing the container, and loadAd is called only
        // after the size and unit id are set.
        wrapLayoutBanner.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adView.loadAd(buildAdRequest());
        return adView;
    }

    private static AdRequest buildAdRequest()
    {
        return new AdRequest.Builder().build();
    }
}
