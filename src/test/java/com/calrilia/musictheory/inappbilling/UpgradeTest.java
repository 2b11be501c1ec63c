/*
 * Checks the upgrade flow against the billing library's test hooks. BillingClient.setTestPurchases
 * chooses which products count as owned, none or "pro". resetSingletons clears the billing
 * lifecycle and database so ownership never carries between tests. Purchase handling moves between
 * the main thread and PurchaseManager's executor, so drain alternates the two until both are
 * quiet. The tests cover the price on the buy button, a buy that ends unpaid, an owned purchase
 * that makes the app premium, a banner kept paused, and the dialog shown when product details are
 * missing.
 */
package com.calrilia.musictheory.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppSteps.idle;
import static testsupport.AppSteps.resetSingletons;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.calrilia.musictheory.MainActivity;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.inappbilling.billingdb.BillingDatabase;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.settings.PurchasePrefs;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * Running both before and after each test leaves no owned product or cached singleton for the
     * next test class either.
     */
    @Before
    @After
    public void reset() {
        BillingClient.setTestPurchases();
        resetSingletons(BillingClientLifecycle.class, BillingDatabase.class);
    }

    /** Runs the main looper and the purchase manager's background work until both are quiet. */
    private static void drain() throws Exception {
        // Each round runs main-thread callbacks and then waits on an empty task, giving the
        // executor's queued work time to finish. Five rounds cover results that bounce between the
        // threads several times, and the final idle delivers the last posted callbacks.
        for (int i = 0; i < 5; i++) {
            idle();
            PurchaseManager.executor.submit(() -> { }).get();
        }
        idle();
    }

    /**
     * Goes through the home screen's upgrade button and checks the intent's target before building
     * UpgradeActivity from it, so the screen starts as it would from home.
     */
    private static UpgradeActivity openUpgradeFromHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drain();
        main.findViewById(R.id.upgradeBtn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), intent.getComponent().getClassName());
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        drain();
        return upgrade;
    }

    @Test
    public void upgradeShowsThePriceAndBuyEndsUnpaid() throws Exception {
        UpgradeActivity upgrade = openUpgradeFromHome();
        TextView buy = upgrade.findViewById(R.id.btnBuy);
        assertEquals(View.VISIBLE, buy.getVisibility());
        // The label itself is the failure message, so a missing price shows what was rendered
        // instead.
        assertTrue(buy.getText().toString(), buy.getText().toString().contains("4.99"));
        // With no test purchase set, buying leaves the user free and the caption at its normal
        // upgrade text.
        buy.performClick();
        drain();
        assertFalse(PurchasePrefs.isPremium(upgrade));
        assertEquals(upgrade.getString(R.string.upgrade_screen_caption), ((TextView) upgrade.findViewById(R.id.caption)).getText().toString());

        upgrade.findViewById(R.id.privacy).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(upgrade).getNextStartedActivity().getAction());
    }

    @Test
    public void aPurchaseMakesTheAppPremiumAndHidesBannerAndUpgrade() throws Exception {
        // "pro" is marked owned before the home screen starts, so the purchase query made during
        // startup finds it.
        BillingClient.setTestPurchases("pro");
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        drain();
        assertTrue(PurchasePrefs.isPremium(main));
        // The ad container is already hidden once the purchase has been processed, while the
        // upgrade button is checked only after a pause and resume cycle.
        assertEquals(View.GONE, main.findViewById(R.id.ad_view_container).getVisibility());
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.upgradeBtn).getVisibility());
        // The billing database is read on a separate thread rather than the main one; exactly one
        // stored purchase row is expected.
        assertEquals(1, Executors.newSingleThreadExecutor().submit(
                () -> BillingDatabase.getInstance(main).getPurchaseDao().getAll().size()).get().intValue());

        // An upgrade screen opened by an owned user shows the premium caption in place of the buy
        // text.
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        drain();
        assertEquals(upgrade.getString(R.string.upgrade_screen_premium_caption), ((TextView) upgrade.findViewById(R.id.caption)).getText().toString());
    }

    @Test
    public void aBannerHiddenForPremiumStaysPausedOnResume() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        drain();
        // A one-element array lets the anonymous banner record its state from inside the override,
        // because captured locals must be effectively final.
        boolean[] running = {true};
        // the stand-in banner's pause and resume do nothing; this one records them
        ReflectionHelpers.setField(main, "adView", new AdView(main) {
            @Override public void pause() { running[0] = false; }
            @Override public void resume() { running[0] = true; }
        });
        PurchasePrefs.putBooleanPreference(main, "KEY_PREMIUM_UPGRADE_STATUS", true);
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.ad_view_container).getVisibility());
        // False means the resume after turning premium left the hidden banner paused.
        assertFalse(running[0]);
    }

    @Test
    public void withoutProductDetailsOrPlayServicesBuyReportsBillingUnavailable() throws Exception {
        UpgradeActivity upgrade = openUpgradeFromHome();
        // An empty product-details map means the buy button has no product to sell, and tapping it
        // must show a dialog and leave the user free.
        BillingClientLifecycle.getInstance(upgrade.getApplication()).skuDetailsLiveData.setValue(new HashMap<>());
        upgrade.findViewById(R.id.btnBuy).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(PurchasePrefs.isPremium(upgrade));
    }
}
