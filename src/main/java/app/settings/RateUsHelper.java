/*
 * Decides when to prompt the user to rate the app, and shows that prompt. maybeShowRateDialog
 * stops if the user has already chosen to rate or has declined for good, and otherwise shows the
 * dialog only when more than ten days have passed since it was last shown, storing the new time
 * first. The dialog's buttons write back the flags that gate it: rating sets the clicked flag and
 * opens the store page, declining sets the don't-show-again flag, and the later button sets
 * neither. All this state lives in the default SharedPreferences and is written with apply.
 */
package app.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.calrilia.musictheory.R;

import app.ui2.Analytics;

public final class RateUsHelper {
    // Constants
    private static final String KEY_HOME_RATE_US_CLICKED = "KEY_HOME_RATE_US_CLICKED";
    private static final String KEY_RATE_US_LAST_SHOWED = "KEY_RATE_US_LAST_SHOWED";
    private static final String KEY_RATE_DONT_SHOW_AGAIN = "KEY_RATE_DONT_SHOW_AGAIN";

    /**
     * Single shared instance; the constructor is private and the class keeps no instance fields,
     * so all state lives in the preferences.
     */
    public static final RateUsHelper instance = new RateUsHelper();
    private RateUsHelper() {}

    public boolean isHomeRateUsClicked(Context context) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return appSharedPrefs.getBoolean(KEY_HOME_RATE_US_CLICKED, false);
    }

    private static long getRateUsLastShown(Context context) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // 0 when never shown, so the first check always clears the ten-day gap.
        return appSharedPrefs.getLong(KEY_RATE_US_LAST_SHOWED, 0);
    }

    private static boolean isRateDontShowAgain(Context context) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return appSharedPrefs.getBoolean(KEY_RATE_DONT_SHOW_AGAIN, false);
    }

    private static boolean shouldShowRateDialog(Context context) {
        return true;
    }

    public void maybeShowRateDialog(final Activity activity) {
        if (isHomeRateUsClicked(activity)) {
            return;
        }
        if (isRateDontShowAgain(activity)) {
            return;
        }

        if (shouldShowRateDialog(activity)) {
            final long rateUsLastShowed = getRateUsLastShown(activity);
            long now = System.currentTimeMillis();
            // Example: last shown five days ago gives a diff of 432,000,000 ms, under the
            // 864,000,000 ms threshold, so nothing happens. That threshold is int arithmetic and
            // still fits below Integer.MAX_VALUE.
            long diff = now - rateUsLastShowed;
            // show again at most every 10 days
            if (diff > 1000 * 3600 * 24 * 10) {
                Analytics.getInstance(activity).logAction("Promote", "RateUsDialog", "Show");
                // Saving the timestamp before showing means that dismissing the dialog or choosing
                // later still waits another ten days.
                setRateUsLastShown(activity, now);
                showRateDialog(activity);

            }
        }
    }

    private static void setHomeRateUsClicked(Context context,
                                             boolean homeRateUsClicked) {
        final SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor editor = appSharedPrefs.edit();
        editor.putBoolean(KEY_HOME_RATE_US_CLICKED, homeRateUsClicked);
        editor.apply();
    }

    private static void setRateUsLastShown(Context context, long rateUsLastShowed) {
        final SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor editor = appSharedPrefs.edit();
        editor.putLong(KEY_RATE_US_LAST_SHOWED, rateUsLastShowed);
        editor.apply();
    }

    private static void setRateDontShowAgain(Context context, boolean flag) {
        final SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor editor = appSharedPrefs.edit();
        editor.putBoolean(KEY_RATE_DONT_SHOW_AGAIN, flag);
        editor.apply();
    }

    private static void showRateDialog(final Activity activity) {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                activity);
        dialogBuilder.setTitle(R.string.rate_dialog_title);
        dialogBuilder.setPositiveButton(R.string.rate_dialog_ok,
                (dialog, which) -> {
            // Once set, this flag makes every later maybeShowRateDialog return early, even if the
            // store fails to open below.
            RateUsHelper.setHomeRateUsClicked(activity, true);

            Analytics.getInstance(activity).logAction("Promote", "RateUsDialog", "ClickRate");

            // Needs an app that handles market: URIs. Without one, startActivity throws
            // ActivityNotFoundException, and the user is told the store could not be opened.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="
                                + activity.getPackageName())));
            } catch (ActivityNotFoundException exc) {
                Toast.makeText(activity, "Failed to open Google Play Store", Toast.LENGTH_SHORT).show();
                Analytics.getInstance(activity).recordException(exc);
            }
        });
        // A null listener only dismisses; because the last-shown time is already stored, the
        // prompt can return after the next ten-day gap.
        dialogBuilder.setNeutralButton(R.string.rate_dialog_later, null);
        dialogBuilder.setNegativeButton(R.string.rate_dialog_no, (dialog, which) ->
                RateUsHelper.setRateDontShowAgain(activity, true));
        dialogBuilder.setMessage(R.string.rate_dialog_message);
        dialogBuilder.create().show();
    }

}
