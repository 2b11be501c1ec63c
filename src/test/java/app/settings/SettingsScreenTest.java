/*
 * Drives the Settings screen the way a user reaches it, through the home screen's toolbar menu,
 * and checks what each preference writes and what the rest of the app then reads back.
 * openSettings builds MainActivity, taps the menu item through clickSettingsMenu, and builds
 * SettingsActivity from the intent that tap started. It keeps the controller so a test can
 * recreate the screen. The per-app locale, the default night mode, the default Locale and the
 * QuestionTracker and SoundPlayer singletons are process-wide, so resetSingletons runs before each
 * test and tearDown restores all of them afterwards, which makes every test start from the same
 * state whatever the order.
 */
package app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppSteps.idle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.os.LocaleListCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;

import app.theory.NoteNaming;
import app.theory.Pitch;
import com.calrilia.musictheory.MainActivity;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.inappbilling.UpgradeActivity;
import com.calrilia.musictheory.settings.SettingsActivity;
import piano.SoundPlayer;
import question.IntervalElement;
import sound.QuestionTracker;
import testsupport.AppSteps;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The Settings screen as the home screen's menu opens it, and what its items set. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // under 500 dp high the home screen hides its action bar
public class SettingsScreenTest {
    /**
     * Home screen of the current test; clickSettingsMenu reads its toolbar and its started
     * intents, so openSettings must assign it first.
     */
    private MainActivity main;
    private SettingsActivity settings;
    /**
     * Kept so languageDialogSetsAppLocale can recreate the settings screen the way the system
     * would after a language change.
     */
    private ActivityController<SettingsActivity> settingsController;
    /**
     * Captured when the test instance is built, before any test calls Locale.setDefault, so
     * tearDown can put it back.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @Before
    public void resetSingletons() {
        // Activities of earlier tests are never destroyed: a night-mode change must not recreate them.
        ((java.util.Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        // exerciseSoundPlays obtains QuestionTracker through getInstance, so each test must start
        // without an instance left over from an earlier test.
        AppSteps.resetSingletons(QuestionTracker.class, SoundPlayer.class);
    }

    @After
    public void tearDown() {
        // An empty list means no per-app language, which is the state languageDialogSetsAppLocale
        // and oldLanguageValueMigratesOnce expect when they start.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
        ((java.util.Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        // FOLLOW_SYSTEM is the starting mode that darkThemeSetsNightModeAndRestarts expects when
        // it asserts the "System default" summary.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        Locale.setDefault(defaultLocale);
        // The same reset as before each test, so no instance created during this test outlives it.
        resetSingletons();
    }

    /** Taps Settings in the toolbar's menu; returns the started intent. */
    private Intent clickSettingsMenu() {
        // The action bar only shows at the height set in @Config; without this check a hidden bar
        // could still pass the menu lookup.
        assertTrue(main.getSupportActionBar().isShowing());
        Menu menu = ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menuitem_Settings).isVisible());
        // performIdentifierAction returns true only when some handler consumed the item.
        assertTrue(menu.performIdentifierAction(R.id.menuitem_Settings, 0));
        // The shadow records startActivity calls instead of launching them; getNextStartedActivity
        // takes the oldest recorded intent off the queue.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Home screen, menu Settings, then the started SettingsActivity. */
    private SettingsFragment openSettings() {
        // setup() takes the activity through create, start and resume; idle() follows each setup
        // before anything is looked up.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // SettingsActivity is built from the intent the menu tap produced, so any extras the home
        // screen adds reach the screen under test.
        settingsController = Robolectric.buildActivity(SettingsActivity.class, clickSettingsMenu()).setup();
        settings = settingsController.get();
        idle();
        // The fragment is found by its container id and cast, so a different fragment in that
        // container fails with a ClassCastException.
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    @Test
    public void settingsMenusOpenSettingsScreen() {
        SettingsFragment f = openSettings();
        assertEquals("Settings", settings.getTitle().toString());
        // Each key is passed as the assertion message, so a failure names the missing preference.
        for (String key : new String[]{"KEY_LANGUAGE_PREF", "KEY_NOTE_NAMES_PREF", "PREF_THEME", "KEY_SOUNDS_PREF",
                "KEY_AUTO_ADVANCE_TO_NEXT_QUESTION", "piano_width", "KEY_ABOUT"})
            assertNotNull(key, f.findPreference(key));
        // Free user: the upgrade item is enabled and opens the upgrade screen.
        assertTrue(f.findPreference("KEY_PREMIUM_UPGRADE").isEnabled());
        assertEquals("Upgrade to Premium", f.findPreference("KEY_PREMIUM_UPGRADE").getTitle().toString());
        // While the user is free, the click must start UpgradeActivity; the check below takes that
        // intent off the shadow's queue.
        f.findPreference("KEY_PREMIUM_UPGRADE").performClick();
        assertEquals(UpgradeActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Premium set while the screen is open: the item turns into a disabled "Premium" line.
        PurchasePrefs.putBooleanPreference(settings, "KEY_PREMIUM_UPGRADE_STATUS", true);
        // The purchase flag is stored while the screen stays open; the fragment has to update the
        // item without being reopened.
        idle();
        assertFalse(f.findPreference("KEY_PREMIUM_UPGRADE").isEnabled());
        assertEquals("Premium", f.findPreference("KEY_PREMIUM_UPGRADE").getTitle().toString());

        // The Practice and Learn screens' menus open the settings too.
        for (int button : new int[]{R.id.buttonPractice, R.id.buttonLearn}) {
            // On the first pass the back stack may be empty and the pop does nothing; on the
            // second it leaves the Practice screen before Learn is tapped.
            main.getSupportFragmentManager().popBackStackImmediate();
            main.findViewById(button).performClick();
            idle();
            // The returned intent is ignored; clickSettingsMenu's own assertions check the visible
            // item and the started class.
            clickSettingsMenu();
        }
    }

    @Test
    public void aPermissionResultWithoutAStoredCallbackIsIgnored() {
        // The test has no assertion: it passes as long as a granted RECORD_AUDIO result, arriving
        // with no callback stored, does not throw.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().onRequestPermissionsResult(
                app.ui2.PermissionHelper.PermissionType.RECORD_AUDIO.ordinal(),
                new String[]{android.Manifest.permission.RECORD_AUDIO}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
    }

    private AlertDialog openLanguageDialog(SettingsFragment f) {
        f.findPreference("KEY_LANGUAGE_PREF").performClick();
        // Only dialogs of type android.app.AlertDialog are returned here; the theme dialog uses
        // the AppCompat type and needs ShadowDialog instead.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void pick(AlertDialog dialog, int radioId) {
        ((RadioButton) dialog.findViewById(radioId)).setChecked(true);
        // The radio is checked first because the positive button applies whichever choice is
        // checked; idle() lets that choice take effect before the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void languageDialogSetsAppLocale() {
        SettingsFragment f = openSettings();
        AlertDialog dialog = openLanguageDialog(f);
        assertEquals(6, ((RadioGroup) dialog.findViewById(R.id.radioGroupLanguages)).getChildCount());
        // With no per-app language set, the dialog preselects Default.
        assertTrue(((RadioButton) dialog.findViewById(R.id.radioLanguageDefault)).isChecked());
        pick(dialog, R.id.radioLanguageGerman);
        // German is stored as the bare tag "de", without a country.
        assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // A home screen started now shows its buttons in German (the system applies the per-app
        // language to the configuration; Robolectric does not by itself).
        RuntimeEnvironment.setQualifiers("+" + AppCompatDelegate.getApplicationLocales().toLanguageTags());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built after the qualifier change, so its resources load in German.
        assertEquals("Üben", ((Button) home.findViewById(R.id.buttonPractice)).getText().toString());
        // The system recreates the screen for the new language (Robolectric does not by itself).
        settingsController.recreate();
        // The recreated activity holds a new fragment instance; the old f no longer belongs to a
        // live screen and must be fetched again.
        f = (SettingsFragment) settingsController.get().getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertNotNull(f.findPreference("KEY_LANGUAGE_PREF"));

        // Reopened, the dialog shows the current choice; English UK keeps its country.
        dialog = openLanguageDialog(f);
        // The dialog reads the current per-app language to choose which radio starts checked.
        assertTrue(((RadioButton) dialog.findViewById(R.id.radioLanguageGerman)).isChecked());
        pick(dialog, R.id.radioLanguageEnglishUk);
        // English UK keeps its region, giving "en-GB", unlike German, which stayed "de".
        assertEquals("en-GB", AppCompatDelegate.getApplicationLocales().toLanguageTags());

        // Cancel keeps it; Default clears the per-app language.
        dialog = openLanguageDialog(f);
        ((RadioButton) dialog.findViewById(R.id.radioLanguageCzech)).setChecked(true);
        // The negative button discards the checked Czech radio, so the stored language stays
        // "en-GB".
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("en-GB", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        pick(openLanguageDialog(f), R.id.radioLanguageDefault);
        // Default writes an empty locale list instead of a tag.
        assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty());

        // A per-app language the dialog does not offer shows as English (US).
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("fr"));
        // "fr" matches no radio, so the dialog falls back to checking English (US).
        assertTrue(((RadioButton) openLanguageDialog(f).findViewById(R.id.radioLanguageEnglishUs)).isChecked());
    }

    @Test
    public void oldLanguageValueMigratesOnce() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so the old keys are already stored when the next
        // MainActivity starts.
        prefs.edit().putString("KEY_LANGUAGE", "en").putString("KEY_LANGUAGE_COUNTRY", "GB").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Starting the home screen migrates the old pair: language "en" and country "GB" become
        // the per-app tag "en-GB".
        assertEquals("en-GB", AppCompatDelegate.getApplicationLocales().toLanguageTags());

        // Done once: a later start leaves the per-app language alone.
        prefs.edit().putString("KEY_LANGUAGE", "de").commit();
        // The locale is cleared so that a second migration, if one ran, would be visible as "de".
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Still empty, because the first start recorded the migration as done.
        assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty());

        // An unsupported old language is not carried over.
        prefs.edit().remove("KEY_PER_APP_LANGUAGE_SETTINGS_UPGRADE_DONE").putString("KEY_LANGUAGE", "fr").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty());
        // The flag is set even though nothing was migrated, so an unsupported value is not retried
        // on later starts.
        assertTrue(prefs.getBoolean("KEY_PER_APP_LANGUAGE_SETTINGS_UPGRADE_DONE", false));
    }

    @Test
    public void darkThemeSetsNightModeAndRestarts() {
        SettingsFragment f = openSettings();
        assertEquals("System default", f.findPreference("PREF_THEME").getSummary().toString());
        f.findPreference("PREF_THEME").performClick();
        // The theme dialog is the AppCompat AlertDialog, which ShadowAlertDialog does not return,
        // so the latest generic dialog is cast.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // radio2 is the choice for the current "System default" setting.
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio2)).isChecked());
        dialog.findViewById(R.id.radio1).performClick();
        idle();
        assertEquals(GeneralPrefs.Theme.DARK, GeneralPrefs.getTheme(settings));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks that this flag is set while allowing other
        // flags.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Picking the theme in use only closes the dialog.
        SettingsFragment.showThemeDialog(settings);
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radio1).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The restart intent was already taken off the queue above, so null here means no second
        // restart was started.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void noteNamesChangeCaptions() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // With nothing stored, the default follows the locale.
        Locale.setDefault(Locale.GERMANY);
        assertEquals(NoteNaming.CDEFGAH, SettingsFragment.getNoteNamesFromPrefs(prefs));
        Locale.setDefault(Locale.US);
        assertEquals(NoteNaming.CDEFGAB, SettingsFragment.getNoteNamesFromPrefs(prefs));

        SettingsFragment f = openSettings();
        IntervalElement b = new IntervalElement(Pitch.B4);
        // Locale.US is still the default at this point, so B4 reads "B".
        assertEquals("B", b.describe(settings, null));
        f.findPreference("KEY_NOTE_NAMES_PREF").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // radio0 is the current CDEFGAB naming.
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio0)).isChecked());
        pick(dialog, R.id.radio1);
        assertEquals("C-D-E-F-G-A-H", f.findPreference("KEY_NOTE_NAMES_PREF").getSummary().toString());
        // The same element now reads "H": describe looks up the naming each time it is called, so
        // b needs no rebuilding.
        assertEquals("H", b.describe(settings, null));
        pick(showNoteNames(), R.id.radio2);
        assertEquals("Si", b.describe(settings, null));
        // After radio2 gave "Si", radio3 switches to the Ti form, and the summary follows the new
        // choice.
        pick(showNoteNames(), R.id.radio3);
        assertEquals("Do-Re-Mi-Fa-Sol-La-Ti", f.findPreference("KEY_NOTE_NAMES_PREF").getSummary().toString());
        assertEquals("Ti", b.describe(settings, null));
    }

    private AlertDialog showNoteNames() {
        SettingsFragment.showNoteNamesDialog(settings);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Plays one note through the exercises' sound path; true when it was played. */
    private boolean exerciseSoundPlays() throws InterruptedException {
        // The latch is counted down only by the callback passed to flush.
        CountDownLatch played = new CountDownLatch(1);
        QuestionTracker tracker = QuestionTracker.getInstance(settings);
        tracker.addQuestion(-1, new IntervalElement(Pitch.C4));
        // The same -1 is passed to addQuestion and to flush.
        tracker.flush(played::countDown, -1);
        // A timeout gives false after waiting the full second, so the disabled case below costs
        // one second.
        return played.await(1, TimeUnit.SECONDS);
    }

    @Test
    public void practicePreferencesReachExercises() throws Exception {
        SettingsFragment f = openSettings();
        CheckBoxPreference sounds = f.findPreference("KEY_SOUNDS_PREF");
        // Sounds are off until the user checks the box.
        assertFalse(SettingsFragment.isSoundsEnabled(settings));
        sounds.performClick();
        assertTrue(sounds.isChecked());
        assertTrue(SettingsFragment.isSoundsEnabled(settings));
        // With sounds on, the exercise path calls back within a second.
        assertTrue(exerciseSoundPlays());
        sounds.performClick();
        assertFalse(SettingsFragment.isSoundsEnabled(settings));
        // After the second click turns sounds off, the callback does not fire within the second.
        assertFalse(exerciseSoundPlays());

        assertFalse(SettingsFragment.isAutoAdvance(settings));
        f.findPreference("KEY_AUTO_ADVANCE_TO_NEXT_QUESTION").performClick();
        assertTrue(SettingsFragment.isAutoAdvance(settings));

        SeekBarPreference width = f.findPreference("piano_width");
        // The width is 10 until the user changes it; setValue(16) stores the new value, and the
        // static getter reads it back as 16.
        assertEquals(10, SettingsFragment.getPianoWidth(settings));
        width.setValue(16);
        assertEquals(16, SettingsFragment.getPianoWidth(settings));
    }
}
