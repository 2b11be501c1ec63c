// Stand-in for payment.BillingFallback, the app's purchase path through another store than Google
// Play. That store is not on this machine: there is no fallback price, no result is ever handled,
// and a purchase attempt only tells the user that billing is unavailable.
package payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import app.ui.AppUtils;

public class BillingFallback {

    public static void showBillingUnavailable(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Billing is not available on this device.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static String getFallbackPrice() {
        return null;
    }

    public static boolean hasFallbackPrice() {
        return false;
    }

    public static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static void registerListener(Activity activity, AppUtils.Marker listener) {
    }
}
