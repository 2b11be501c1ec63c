/*
 * Shows the premium upgrade screen: a caption, a buy button with the price, and links to the
 * privacy policy and terms. onCreate attaches the shared billing lifecycle to this activity's
 * lifecycle, so the billing connection opens and closes with the screen, and observes product
 * details from the view model and purchase events from the billing lifecycle; each change redraws
 * through updateUpgradeScreen(). The buy button starts hidden behind a progress bar and appears
 * once a price is known from product details or from the fallback. Buying launches the billing
 * flow, while BillingFallback handles the case without details or Play services and may close the
 * screen from onActivityResult().
 */
package com.calrilia.musictheory.inappbilling;

import app.settings.PurchasePrefs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.calrilia.musictheory.AboutActivity;
import com.calrilia.musictheory.MainApplication;
import com.calrilia.musictheory.R;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Map;

import payment.BillingFallback;
import billing.UpgradeViewModel;
import app.ui.AppUtils;
import app.ui2.Analytics;

public class UpgradeActivity extends AppCompatActivity {
    Button buyButton;
    ProgressBar progressBar;
    TextView captionView;
    TextView subcaptionView;
    private BillingClientLifecycle billingLifecycle;
    private UpgradeViewModel upgradeViewModel;

    private void onBuyClicked(View view) {
        launchPurchase("pro");
    }

    /**
     * Only a non-null list for a user now marked as upgraded redraws the screen; other updates
     * leave it as it is.
     */
    private void onPurchasesChanged(List purchases) {
        if (purchases != null) {
            if (PurchasePrefs.isPremiumUpgradedFor(this)) {
                updateUpgradeScreen();
            }
        }
    }

    private void launchPurchase(String type) {
        if (MainApplication.initialized) {
            return;
        }
        // The fallback is shown only when there are no product details and Play services are
        // unavailable.
        if ((upgradeViewModel.getSkuDetails() == null) &&
            (!AppUtils.isPlayServicesAvailable(this))) {
                BillingFallback.showBillingUnavailable(this);
        } else {
            SkuDetails skuDetails = upgradeViewModel.getSkuDetails();
            Analytics.getInstance(this).logAction(
                    "Upgrade",
                    "onBuy",
                    skuDetails.getSku());

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // type is passed as the sku argument, which launchBillingFlow only logs; the product
            // bought comes from skuDetails.
            BillingClientLifecycle billingClientLifecycle =((MainApplication)getApplication()).getBillingClientLifecycle();
            billingClientLifecycle.launchBillingFlow(this, type, billingFlowParams);
        }
    }

    private void showPriceOnButton(Context context) {
        SkuDetails skuDetails = upgradeViewModel.getSkuDetails();
        // Prices come in micros, millionths of the currency unit: 2990000 micros is 2.99,
        // formatted for the device locale in the product's currency.
        long price = skuDetails.getPriceAmountMicros();
        String currencyCode = skuDetails.getPriceCurrencyCode();

        NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
        Currency currency = Currency.getInstance(currencyCode);
        numberFormat.setCurrency(currency);
        // Fraction digits follow the currency, so a currency with no minor unit shows no decimals.
        numberFormat.setMaximumFractionDigits(currency.getDefaultFractionDigits());
        String priceStr = numberFormat.format((double)price / 1000000.0);

        buyButton.setText(context.getResources().getString(R.string.upgrade_btn_premium, priceStr));
    }

    private void showFallbackPriceOnButton(Context context) {
        String priceStr = BillingFallback.getFallbackPrice();
        buyButton.setText(context.getResources().getString(R.string.upgrade_btn_premium, priceStr));
    }

    /**
     * The button and progress bar swap places; INVISIBLE keeps their layout space, so the screen
     * does not shift.
     */
    private void setButtonsLoading(boolean isLoading) {
        buyButton.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateUpgradeScreen() {
        // For a premium user the button stays hidden and the progress bar is hidden as well, so
        // neither control shows.
        if (PurchasePrefs.isPremium(this)) {
            captionView.setText(R.string.upgrade_screen_premium_caption);
            subcaptionView.setText(R.string.upgrade_screen_premium_subcaption);
            setButtonsLoading(true);
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            captionView.setText(R.string.upgrade_screen_caption);
            subcaptionView.setText(R.string.upgrade_screen_subcaption);
            // Store details take precedence over the fallback price; with neither, the button
            // stays in its loading state.
            if (upgradeViewModel.getSkuDetails() != null) {
                showPriceOnButton(this);
                setButtonsLoading(false);
            } else if (BillingFallback.hasFallbackPrice()) {
                showFallbackPriceOnButton(this);
                setButtonsLoading(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // When BillingFallback reports the result as handled, the screen closes.
        if (BillingFallback.handleActivityResult(this, requestCode, resultCode, data)) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_activity);

        // Setup action bar
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        // On screens shorter than 500 dp the action bar is hidden to leave room for the content.
        if (AppUtils.getScreenHeightDp(this) < 500) {
            getSupportActionBar().hide();
        }

        upgradeViewModel = new ViewModelProvider(this).get(UpgradeViewModel.class);

        // Setup Billing
        MainApplication app = (MainApplication)getApplication();
        billingLifecycle = app.getBillingClientLifecycle();
        // Adding the observer brings it up to the current state, so the billing lifecycle's
        // create() runs now and destroy() runs when this activity is destroyed.
        getLifecycle().addObserver(billingLifecycle);

        // Setup views
        this.buyButton = findViewById(R.id.btnBuy);
        this.progressBar = findViewById(R.id.upgradeProgress);
        this.captionView = findViewById(R.id.caption);
        this.subcaptionView = findViewById(R.id.subcaption);

        // Buy buttons start off inactive
        setButtonsLoading(true);

        upgradeViewModel.getSkuDetailsLiveData().observe(this, new Observer<Map>() {
            @Override
            public void onChanged(Map skuDetailsMap) {
                UpgradeActivity.this.onSkuDetailsChanged(skuDetailsMap);
            }
        });

        findViewById(R.id.privacy)
                .setOnClickListener(UpgradeActivity.this::onPrivacyClicked);
        findViewById(R.id.terms).setOnClickListener(UpgradeActivity.this::onTermsClicked);
        findViewById(R.id.btnBuy).setOnClickListener(UpgradeActivity.this::onBuyClicked);

        // Observed with this activity as owner, so the observer is dropped when the activity is
        // destroyed.
        billingLifecycle.purchasesEvent.observe(this, new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> purchases) {
                UpgradeActivity.this.onPurchasesChanged(purchases);
            }
        });

        BillingFallback.registerListener(this, new AppUtils.Marker() {});
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Screen view
        Analytics.getInstance(this).logScreenView("UpgradeActivity");
    }

    /**
     * The map is ignored; the screen is redrawn from the view model's current details.
     */
    private void onSkuDetailsChanged(Map skuDetails) {
        updateUpgradeScreen();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is emptied, so the toolbar shows no options.
        menu.clear();
        return true;
    }

    private void onPrivacyClicked(View view) {
        openPrivacy();
    }

    private void onTermsClicked(View view) {
        openTerms();
    }

    private void openPrivacy() {
        AboutActivity.openPrivacyPolicyPage(this);
    }

    private void openTerms() {
        AboutActivity.openTermsOfUsePage(this);
    }
}
