/*
 * Carries a MainActivity in a public final field as an AppUtils.Marker implementation.
 */
package app.ui2;

import app.ui.AppUtils;

import com.calrilia.musictheory.MainActivity;

public final class MainActivityCallback implements AppUtils.Marker {
    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity) {
        this.activity = activity;
    }
}
