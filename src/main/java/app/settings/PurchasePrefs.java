/*
 * Stores purchase-related state in the default SharedPreferences: a timestamp for when a purchase
 * flow started and two premium-upgrade flags. isPremiumFrom treats the user as premium when either
 * flag is true. isPremium, isPremiumUpgraded and isPremiumUpgradedFor all reduce to that same
 * check, differing only in whether they take a Context or a SharedPreferences. Writes use apply,
 * so they are queued rather than finished on return.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class PurchasePrefs {

    private static final String KEY_PREMIUM_UPGRADE_STATUS_HUAWEI = "KEY_PREMIUM_UPGRADE_STATUS_HUAWEI";
    private static final String KEY_PREMIUM_UPGRADE_STATUS = "KEY_PREMIUM_UPGRADE_STATUS";
    private static final String KEY_PURCHASE_FLOW_STARTED = "KEY_PURCHASE_FLOW_STARTED";

    /**
     * Keys that were never written read as false.
     */
    public static boolean getBooleanPreference(SharedPreferences appSharedPrefs, String key) {
        return appSharedPrefs.getBoolean(key, false);
    }

    /**
     * Writes any boolean under the caller's key, using apply.
     */
    public static void putBooleanPreference(Context context, String key, boolean value) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor editor = appSharedPrefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static long getPurchaseFlowStarted(Context context) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // 0 means no start time has been saved.
        return appSharedPrefs.getLong(KEY_PURCHASE_FLOW_STARTED, 0);
    }

    public static void setPurchaseFlowStarted(Context context, long purchaseFlowStartedTstamp) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor editor = appSharedPrefs.edit();
        editor.putLong(KEY_PURCHASE_FLOW_STARTED, purchaseFlowStartedTstamp);
        editor.apply();
    }
    public static boolean isPremium(Context context) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return isPremiumFrom(appSharedPrefs);
    }

    public static boolean isPremiumFrom(SharedPreferences appSharedPrefs) {
        // Short-circuits: the second flag is read only when the first is false or absent.
        return getBooleanPreference(appSharedPrefs, KEY_PREMIUM_UPGRADE_STATUS_HUAWEI)
                || getBooleanPreference(appSharedPrefs, KEY_PREMIUM_UPGRADE_STATUS)
        ;
    }
    public static boolean isPremiumUpgraded(SharedPreferences appSharedPrefs) {
        return isPremiumFrom(appSharedPrefs);
    }

    public static boolean isPremiumUpgradedFor(Context context) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return isPremiumUpgraded(appSharedPrefs);
    }
}
