/*
 * Checks the About screen and the Follow us controls under Robolectric by reading the URI that
 * each tap starts and the toast that appears when nothing can handle it. Each test builds real
 * activities and clicks their views. It then takes the next started intent from the activity's
 * shadow. Idling the main looper first lets menus and posted work settle. Switching on
 * checkActivities makes the shadow application reject intents that no registered activity
 * resolves, which reaches the failure branches. So every success path is checked before that
 * switch is turned on.
 */
package com.calrilia.musictheory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;

import app.settings.PurchasePrefs;
import com.calrilia.musictheory.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The About screen and Follow us. */
@RunWith(RobolectricTestRunner.class)
public class AboutFollowUsTest {
    /**
     * Expected first on each follow tap; the tests below show the web address is opened only when
     * this app link cannot be resolved and a browser can take FB_WEB.
     */
    private static final String FB_APP = "fb://page/000000000000000";
    private static final String FB_WEB = "https://www.facebook.com/ExamplePage-000000000000000";

    /**
     * Robolectric's paused main looper keeps posted work pending, so callers run this before
     * reading views or menus that are filled in by queued tasks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call consumes one recorded intent, so it must follow each click in turn or later
     * asserts would read an earlier tap's URI; null means the click started nothing.
     */
    private static String nextUri(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void aboutShowsVersionAndOpensLinks() {
        // setup() takes the activity through create, start and resume, and the idle lets the
        // settings fragment attach to main_fragment before it is looked up.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.main_fragment))
                .findPreference("KEY_ABOUT").performClick();
        // Building AboutActivity from the very intent the preference started carries over whatever
        // extras that intent holds.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.about_activity_txt_version)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.about_activity_thanks_note)).getText().length() > 0);

        // Store links are read right after each click so the queue of started intents lines up
        // with the expected market URIs.
        about.findViewById(R.id.about_other_apps_view_myear).performClick();
        assertEquals("market://details?id=com.example.eartraining", nextUri(about));
        about.findViewById(R.id.about_other_apps_view_guitartuner).performClick();
        assertEquals("market://details?id=com.example.guitartuner", nextUri(about));
        // The toolbar menu must exist before performIdentifierAction can find the item; the assert
        // needs the privacy item to be found and handled.
        idle();
        assertTrue(((Toolbar) about.findViewById(R.id.my_toolbar)).getMenu()
                .performIdentifierAction(R.id.menuitem_privacyPolicy, 0));
        assertEquals("http://appmaker.example/privacy_musictheory.html", nextUri(about));
        about.findViewById(R.id.about_facebook_button).performClick();
        assertEquals(FB_APP, nextUri(about));

        // No store app: a toast instead of a crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, the market intent no longer resolves and starting it throws,
        // which the screen turns into this toast instead of crashing.
        about.findViewById(R.id.about_other_apps_view_myear).performClick();
        assertEquals("Failed to open Google Play Store", ShadowToast.getTextOfLatestToast());

        // A premium user's version line says so.
        PurchasePrefs.putBooleanPreference(about, "KEY_PREMIUM_UPGRADE_STATUS", true);
        // A new activity is built so the version line is filled in again after the premium flag is
        // stored.
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("v1.0(Premium)", ((TextView) about.findViewById(R.id.about_activity_txt_version)).getText().toString());
    }

    @Test
    public void followUsOpensFacebookOrShowsToast() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.followUsButton).performClick();
        assertEquals(FB_APP, nextUri(main));

        // Neither the Facebook app nor a browser: the toast, nothing started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The surrounding layout is clicked here and the button elsewhere; both reach the same
        // launch logic, since the same toast and empty result follow.
        main.findViewById(R.id.followUsLayout).performClick();
        assertEquals("Could not launch Facebook", ShadowToast.getTextOfLatestToast());
        // Null confirms that neither the app link nor the web page was recorded as started.
        assertNull(nextUri(main));

        // Only a browser: the web page opens.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the web URL gets a resolver, so the app link still fails and the code falls back to
        // the browser page.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(FB_WEB)), browser);
        main.findViewById(R.id.followUsButton).performClick();
        assertEquals(FB_WEB, nextUri(main));
    }
}
