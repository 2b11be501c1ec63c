/*
 * Hosts the main screen: it sets up the toolbar, attaches the shared billing lifecycle, runs
 * startup helpers and places the home fragment. Purchase updates and each onResume both call
 * refreshAdBanner, which loads a banner for non-premium users and hides it for premium ones.
 * adView and adShown carry the banner state across the pause, resume and destroy callbacks. Back
 * presses go to an exercise fragment when one is visible, and a rating prompt may follow leaving a
 * result screen.
 */
package com.calrilia.musictheory;

import app.settings.LanguageMigration;
import app.settings.PurchasePrefs;
import app.settings.RateUsHelper;
import startup.StartupHelper;
import app.ui.AppUtils;
import app.ui2.AdBanner;
import app.ui2.HomeFragment;
import app.ui2.MainActivityCallback;
import app.ui2.PermissionHelper;
import exercise2.ExerciseFragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdView;
import com.calrilia.musictheory.inappbilling.BillingClientLifecycle;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    private BillingClientLifecycle billingClientLifecycle;
    private AdView adView;
    private boolean adShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        // The billing lifecycle comes from the application and is registered as an observer of
        // this activity's lifecycle. Its purchases event is observed with this activity as the
        // lifecycle owner.
        billingClientLifecycle = ((MainApplication)getApplication()).getBillingClientLifecycle();
        getLifecycle().addObserver(billingClientLifecycle);

        billingClientLifecycle.purchasesEvent.observe(this, purchases -> onPurchasesUpdated(purchases));

        // Screens shorter than 500 dp hide the action bar to free vertical space.
        // getSupportActionBar is non-null here because the toolbar was just set.
        if (AppUtils.getScreenHeightDp(this) < 500){
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            actionBar.hide();
        }

        StartupHelper.init(this);
        StartupHelper.setCallback(this, new MainActivityCallback(this));

        LanguageMigration.INSTANCE.migratePerAppLanguage(this);

        // The home fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing fragment, and a new replace would throw away its state.
        if (savedInstanceState == null) {
            HomeFragment fragment = new HomeFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_fragment, fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * A new banner loads only when the container is empty or there is no AdView yet, so repeated
     * calls from onResume and purchase updates keep reusing the existing banner. Premium status is
     * read from PurchasePrefs on each call.
     */
    public void refreshAdBanner(){
        LinearLayout layout = findViewById(R.id.ad_view_container);
        if (MainActivity.shouldShowAds(this)){
            if (layout.getChildCount() == 0 // not drawn yet
                    || adView == null) {
                adView = AdBanner.loadBanner(this, layout);
                adShown = true;
            }
        } else {
            hideAds();
        }
    }

    /**
     * The AdView is paused rather than destroyed, so onDestroy can still release it. Setting
     * adShown to false stops onResume from resuming it.
     */
    public void hideAds(){
        if (adView != null)
            adView.pause();
        findViewById(R.id.ad_view_container).setVisibility(View.GONE);
        adShown = false;
    }

    /**
     * Any non-null list triggers a refresh, even an empty one, because premium status comes from
     * PurchasePrefs rather than from the list.
     */
    private void onPurchasesUpdated(List<?> list) {
        if (list != null) {
            refreshAdBanner();
        }
    }

    private static boolean shouldShowAds(Activity activity){
        return !PurchasePrefs.isPremium(activity);
    }

    /**
     * The banner is refreshed before resuming, so a banner loaded in this call is also resumed; a
     * banner that hideAds paused stays paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshAdBanner();
        if (adView != null && adShown)
            adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
    }

    /**
     * destroy runs whether or not the ads were hidden, since hideAds only pauses.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null)
            adView.destroy();
    }

    /**
     * When the tagged fragment is visible, super is not called, so the activity stays open. An
     * ExerciseFragment decides the outcome in finishExercise. A visible fragment with that tag
     * that is not an ExerciseFragment makes the back press do nothing.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        Fragment resultFragment = getSupportFragmentManager().findFragmentByTag("TrainingResultFragment");
        if (fragment != null && fragment.isVisible()) { //exercise shown
            if (fragment instanceof ExerciseFragment){
                ExerciseFragment exerciseFragment = (ExerciseFragment)fragment;
                exerciseFragment.finishExercise();
            }
        } else if (resultFragment != null && resultFragment.isVisible()){ //results shown
            // super runs first, so the result screen is popped before the rating dialog may show.
            super.onBackPressed();
            RateUsHelper.instance.maybeShowRateDialog(this);
        }
        else
            super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
