/*
 * Both methods accept their arguments and do nothing with them; neither the activity nor the
 * callback is stored.
 */
package startup;

import android.app.Activity;

import app.ui.AppUtils;

/**
 * Start-up hook of the other store's path, the same path as payment.BillingFallback:
 * MainActivity hands it the activity and a callback behind the AppUtils.Marker type, as
 * UpgradeActivity does with BillingFallback.registerListener. That store's services are not on
 * this machine, so there is nothing to start and nothing ever calls back.
 */
public class StartupHelper {

    public static void init(Activity activity) {
    }

    public static void setCallback(Activity activity, AppUtils.Marker callback) {
    }
}
