/*
 * Shows an about screen with the app version, a thanks note and links to two other apps' store
 * listings, and provides static helpers that open store and web pages. onCreate sets up the
 * toolbar, fills in the version and thanks text, and wires the two app views to handlers. Each
 * handler logs an analytics action and then calls the matching static store opener. The options
 * menu has a privacy policy item that goes to the static privacy helper. Every static opener
 * catches ActivityNotFoundException, thrown when no installed app handles the view intent, and
 * records it with Analytics instead of letting it crash the caller.
 */
package com.calrilia.musictheory;

import app.settings.PurchasePrefs;
import app.ui.AppUtils;
import app.ui2.Analytics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class AboutActivity extends AppCompatActivity {

    /**
     * Fires an ACTION_VIEW intent with a market: URI. If nothing on the device can handle that
     * scheme, startActivity throws ActivityNotFoundException, which is shown to the user as a
     * short toast and also recorded.
     */
    public static void openGuitarTunerStorePage(Activity activity){
        try {
            activity.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.example.guitartuner")));
        } catch (android.content.ActivityNotFoundException exc) {
            Toast.makeText(activity, "Failed to open Google Play Store", Toast.LENGTH_SHORT).show();
            Analytics.getInstance(activity).recordException(exc);
        }
    }

    /**
     * Same pattern as the tuner opener, aimed at a different listing.
     */
    public static void openEarTrainingStorePage(Activity activity){
        try {
            activity.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.example.eartraining")));
        } catch (android.content.ActivityNotFoundException exc) {
            Toast.makeText(activity, "Failed to open Google Play Store", Toast.LENGTH_SHORT).show();
            Analytics.getInstance(activity).recordException(exc);
        }
    }

    /**
     * Unlike the store openers, a failure here shows no toast. The exception is only recorded, so
     * to the user nothing appears to happen.
     */
    public static void openPrivacyPolicyPage(Activity activity){
        try {
            activity.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://appmaker.example/privacy_musictheory.html")));
        } catch (android.content.ActivityNotFoundException exc) {
            Analytics.getInstance(activity).recordException(exc);
        }
    }

    /**
     * Handles a failure the same silent way as the privacy page.
     */
    public static void openTermsOfUsePage(Activity activity){
        try {
            activity.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://appmaker.example/terms_musictheory.html")));
        } catch (android.content.ActivityNotFoundException exc) {
            Analytics.getInstance(activity).recordException(exc);
        }
    }

    /**
     * When AppUtils.getAppVersionName returns null, the label is set INVISIBLE, so it keeps its
     * layout space but shows nothing. Otherwise the version is prefixed with "v", and "(Premium)"
     * is appended with no space, e.g. "2.3" becomes "v2.3(Premium)". The thanks note goes through
     * Html.fromHtml, so its <b> and <br> tags render as formatting.
     */
    private void showVersionAndThanks(){
        TextView txtVersion = findViewById(R.id.about_activity_txt_version);
        String v = AppUtils.getAppVersionName(this);
        if (v == null){
            txtVersion.setVisibility(View.INVISIBLE);
        } else {
            v = "v" + v;
            if (PurchasePrefs.isPremiumUpgradedFor(this))
                v += "(Premium)";
            txtVersion.setText(v);
        }
        ((TextView)findViewById(R.id.about_activity_thanks_note))
                .setText(Html.fromHtml(
                        "<center><b>Dr. Tobias Lindqvist</b><br>" +
                                "(University of performing Arts Munich Germany)<br>" +
                                "music theory expertise<br><br>" +
                                "<b>Helena Marquardt</b><br>" +
                                "exercise ideas and design for:<br>" +
                                "- Scale/Chord intervals<br>" +
                                "- Intervals between notes in Scales/Chords</center>"));
    }

    /**
     * The click is logged before leaving for the store, so it is counted even when the store page
     * fails to open.
     */
    public void openGuitarTunerApp(){
        Analytics.getInstance(this).logAction("AboutActivity", "Clicked Guitar Tuner App", "");
        openGuitarTunerStorePage(this);
    }

    public void openMyEarApp(){
        Analytics.getInstance(this).logAction("AboutActivity", "Clicked MyEar App", "");
        openEarTrainingStorePage(this);
    }

    public void onClickFacebook(View view){
        Analytics.getInstance(this).logAction("AboutActivity", "Clicked facebook_gray button", "");
        AppUtils.openFacebookPage(this);
    }

    /**
     * The toolbar becomes the support action bar, so the menu inflated in onCreateOptionsMenu
     * appears on it. The version text is filled in once here and not again on resume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        showVersionAndThanks();
        findViewById(R.id.about_other_apps_view_myear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMyEarApp();
            }
        });
        findViewById(R.id.about_other_apps_view_guitartuner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGuitarTunerApp();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.about_menu, menu);
        return true;
    }

    /**
     * Only the privacy policy item is handled here and consumed by returning true. Any other item
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuitem_privacyPolicy) {
            onPrivacyPolicySelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the store or the browser logs another screen
        // view.
        Analytics.getInstance(this).logScreenView("AboutActivity");
    }

    public void onPrivacyPolicySelected(){
        openPrivacyPolicyPage(this);
    }

}
