/*
 * Builds the settings screen from the settings XML and provides static helpers that other code
 * uses to read and write the same default SharedPreferences. onCreatePreferences wires each
 * preference to a handler that opens a dialog or another activity. onResume refreshes the
 * note-name, premium and theme summaries, then listens for preference changes until onPause, so a
 * write such as saveNoteNames redraws the summaries while the screen is visible. The theme dialog
 * applies a choice at once and restarts the app, whereas the note-names dialog saves only on OK.
 */
package app.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.learn.LearnCatalog;
import app.theory.NoteNaming;
import app.ui.AppUtils;
import app.ui2.Analytics;

import com.calrilia.musictheory.AboutActivity;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.inappbilling.UpgradeActivity;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Kept as fields, unlike the other preferences, because updateSummaries changes their summary,
     * title or enabled state after onCreatePreferences returns.
     */
    private Preference premiumUpgradePref;
    private Preference noteNamesPref;
    private Preference themePref;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the Preferences from the XML file
        setPreferencesFromResource(R.xml.settings, rootKey);

        // Each key must exist in R.xml.settings: findPreference returns null for a missing key,
        // and the listener setup below would then throw NullPointerException.
        Preference languagePref        = findPreference("KEY_LANGUAGE_PREF");
        premiumUpgradePref             = findPreference("KEY_PREMIUM_UPGRADE");
        noteNamesPref                  = findPreference("KEY_NOTE_NAMES_PREF");
        CheckBoxPreference soundsPref  = findPreference("KEY_SOUNDS_PREF");
        Preference aboutPref           = findPreference("KEY_ABOUT");
        themePref                      = findPreference("PREF_THEME");


        premiumUpgradePref.setOnPreferenceClickListener(preference -> {
            onPremiumUpgradeClicked(preference);
            return true;
        });

        languagePref.setOnPreferenceClickListener(preference -> onLanguageClicked(preference));

        noteNamesPref.setOnPreferenceClickListener(preference -> {
            onNoteNamesPrefClicked(preference);
            return true;
        });

        // Returning true accepts the change, so the checkbox state is saved under KEY_SOUNDS_PREF,
        // the key isSoundsEnabled reads; the handler's own return value is not used.
        soundsPref.setOnPreferenceChangeListener((preference, newValue) -> {
            onSoundsChanged(preference, newValue);
            return true;
        });

        aboutPref.setOnPreferenceClickListener(preference -> {
            onAboutClicked(preference);
            return true;
        });

        themePref.setOnPreferenceClickListener(preference -> {
            onThemeClicked(preference);
            return true;
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so summaries are redrawn only while the
        // fragment is in front.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(getContext()).logScreenView("SettingsFragment");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Summaries are refreshed before registering, because changes made while paused produced
        // no callback.
        updateSummaries(prefs);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Picks the default from the default locale's language code: for a German device "de" gives
     * CDEFGAH, while "fr" falls through to CDEFGAB.
     */
    private static NoteNaming getDefaultNoteNames() {
        @SuppressWarnings("ConstantConditions")
        String language = Locale.getDefault().getLanguage();

        switch(language) {
            case "cs":
            case "da":
            case "de":
            case "hr":
            case "hu":
            case "pl":
            case "sk":
            case "sl":
                return NoteNaming.CDEFGAH;

            default:
                return NoteNaming.CDEFGAB;
        }
    }

    public static NoteNaming getNoteNames(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return getNoteNamesFromPrefs(prefs);
    }

    public static NoteNaming getNoteNamesFromPrefs(SharedPreferences prefs) {
        // The naming is stored as its ordinal, and a missing key falls back to the locale
        // default's ordinal; reordering the NoteNaming constants changes what saved ints mean, and
        // an int outside values() throws ArrayIndexOutOfBoundsException.
        return NoteNaming.values()[prefs.getInt("KEY_NOTE_NAMES", getDefaultNoteNames().ordinal())];
    }

    public static int getPianoWidth(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to 10 when no width has been saved.
        return prefs.getInt("piano_width", 10);
    }

    public static boolean isAutoAdvance(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("KEY_AUTO_ADVANCE_TO_NEXT_QUESTION", false);
    }

    public static boolean isSoundsEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("KEY_SOUNDS_PREF", false);
    }

    private boolean onSoundsChanged(Preference preference, Object newValue) {
        // Only switching sounds from off to on triggers LearnCatalog.onSoundsEnabled; turning them
        // off needs no extra step here.
        if (newValue.equals(Boolean.TRUE)) {
            LearnCatalog.onSoundsEnabled(getContext());
        }
        return true;
    }

    private boolean onLanguageClicked(Preference preference) {
        AppLanguage.INSTANCE.showLanguageDialog(getActivity());
        return true;
    }

    private boolean onNoteNamesPrefClicked(Preference preference) {
        showNoteNamesDialog(getActivity());
        return true;
    }

    private boolean onThemeClicked(Preference preference) {
        showThemeDialog(getActivity());
        return true;
    }

    private boolean onPremiumUpgradeClicked(Preference preference) {
        Intent intent = new Intent(getActivity(), UpgradeActivity.class);
        startActivity(intent);
        return true;
    }

    private boolean onAboutClicked(Preference preference) {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
        return true;
    }

    /**
     * Runs from onResume and on every preference change whatever the key, recomputing all three
     * summaries each time.
     */
    private void updateSummaries(SharedPreferences prefs) {

        String summary;
        switch (getNoteNamesFromPrefs(prefs)) {
            case CDEFGAB:
                summary = "C-D-E-F-G-A-B";
                break;
            case CDEFGAH:
                summary = "C-D-E-F-G-A-H";
                break;
            case DoReMiFaSoLaTi:
                summary = "Do-Re-Mi-Fa-Sol-La-Ti";
                break;
            case DoReMiFaSoLaSi:
                summary = "Do-Re-Mi-Fa-Sol-La-Si";
                break;
            // Reached only for a NoteNaming constant not named above, which leaves the summary
            // empty.
            default:
                summary = "";
        }
        noteNamesPref.setSummary(summary);

        // A premium user sees a disabled entry, so tapping it no longer opens UpgradeActivity.
        if (PurchasePrefs.isPremiumUpgraded(prefs)) {
            premiumUpgradePref.setEnabled(false);
            premiumUpgradePref.setTitle(R.string.settings_is_premium);
            premiumUpgradePref.setSummary(R.string.settings_is_premium_summary);
        }
        else {
            premiumUpgradePref.setEnabled(true);
            premiumUpgradePref.setTitle(R.string.settings_upgrade_to_premium);
            premiumUpgradePref.setSummary(R.string.settings_upgrade_summary);
        }

        themePref.setSummary(GeneralPrefs.getThemeFrom(prefs).labelRes);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        updateSummaries(prefs);
    }

    /**
     * Pre-checks the button for the stored naming and saves a new one only when OK is pressed;
     * while this fragment is resumed, that save reaches onSharedPreferenceChanged and updates the
     * summary.
     */
    public static void showNoteNamesDialog(Activity activity) {
        View v = activity.getLayoutInflater().inflate(R.layout.settings_note_names, null);
        RadioGroup rg = v.findViewById(R.id.radioGroup1);
        NoteNaming naming = getNoteNames(activity);
        switch (naming) {
            case CDEFGAB:
                rg.check(R.id.radio0);
                break;

            case CDEFGAH:
                rg.check(R.id.radio1);
                break;

            case DoReMiFaSoLaSi:
                rg.check(R.id.radio2);
                break;

            case DoReMiFaSoLaTi:
                rg.check(R.id.radio3);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(activity.getString(android.R.string.ok),
                (dialog, which) ->
                        onNoteNamesSelected(rg, activity, dialog, which));

        builder.setNegativeButton(activity.getString(android.R.string.cancel),
                (dialog, which) -> onNoOp(dialog, which));

        builder.setTitle(activity.getString(R.string.settings_note_names_dialog_title));
        builder.setView(v);
        builder.create().show();
    }

    public static void saveNoteNames(Context context, NoteNaming naming) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("KEY_NOTE_NAMES", naming.ordinal());
        // apply writes to disk in the background, but getNoteNames sees the new value at once
        // through the in-memory preferences.
        editor.apply();
    }

    private static void onNoteNamesSelected(RadioGroup rg, Activity activity, DialogInterface dialog, int which) {
        // Buttons map to constants by position, with radioN saving values()[N], while the
        // pre-check maps by name; the two agree while NoteNaming declares CDEFGAB, CDEFGAH,
        // DoReMiFaSoLaSi, DoReMiFaSoLaTi in that order. If no button is checked, nothing is saved.
        switch (rg.getCheckedRadioButtonId()) {
            case R.id.radio0:
                saveNoteNames(activity, NoteNaming.values()[0]);
                break;

            case R.id.radio1:
                saveNoteNames(activity, NoteNaming.values()[1]);
                break;

            case R.id.radio2:
                saveNoteNames(activity, NoteNaming.values()[2]);
                break;

            case R.id.radio3:
                saveNoteNames(activity, NoteNaming.values()[3]);
                break;
        }
    }

    /**
     * Has no OK or Cancel button, so a tap on any of the three choices acts at once; currentTheme
     * is read once when the dialog opens and is compared by each click handler.
     */
    public static void showThemeDialog(Activity activity) {
        GeneralPrefs.Theme currentTheme = GeneralPrefs.getTheme(activity);

        View v = activity.getLayoutInflater().inflate(R.layout.settings_theme, null);
        RadioGroup rg = v.findViewById(R.id.radioGroup1);

        switch (currentTheme) {
            case LIGHT:
                rg.check(R.id.radio0);
                break;

            case DARK:
                rg.check(R.id.radio1);
                break;

            case SYSTEM:
                rg.check(R.id.radio2);
                break;

            // A theme other than the three listed leaves every button unchecked.
            default:
                break;
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.settings_theme_dialog_title));

        builder.setView(v);
        // Created before the click listeners are set, because each listener captures the dialog so
        // it can dismiss it.
        androidx.appcompat.app.AlertDialog dialog = builder.create();

        v.findViewById(R.id.radio0).setOnClickListener(view -> onThemeLight(currentTheme, activity, dialog, view));
        v.findViewById(R.id.radio1).setOnClickListener(view -> onThemeDark(currentTheme, activity, dialog, view));
        v.findViewById(R.id.radio2).setOnClickListener(view -> onThemeSystem(currentTheme, activity, dialog, view));

        dialog.show();
    }

    private static void onThemeLight(GeneralPrefs.Theme currentTheme, Activity activity, androidx.appcompat.app.AlertDialog dialog, View v) {
        // Choosing the theme already in use only closes the dialog; any other choice goes to
        // applyTheme, which restarts the app.
        if (currentTheme != GeneralPrefs.Theme.LIGHT) {
            applyTheme(activity, GeneralPrefs.Theme.LIGHT, dialog);
        }
        else {
            dialog.dismiss();
        }
    }

    private static void onThemeDark(GeneralPrefs.Theme currentTheme, Activity activity, androidx.appcompat.app.AlertDialog dialog, View v) {
        if (currentTheme != GeneralPrefs.Theme.DARK) {
            applyTheme(activity, GeneralPrefs.Theme.DARK, dialog);
        }
        else {
            dialog.dismiss();
        }
    }

    private static void onThemeSystem(GeneralPrefs.Theme currentTheme, Activity activity, androidx.appcompat.app.AlertDialog dialog, View v) {
        if (currentTheme != GeneralPrefs.Theme.SYSTEM) {
            applyTheme(activity, GeneralPrefs.Theme.SYSTEM, dialog);
        }
        else {
            dialog.dismiss();
        }
    }

    private static void applyTheme(Activity activity, GeneralPrefs.Theme theme, Dialog dialog) {
        // The new theme is stored and applied before AppUtils.restartApp, so it is already saved
        // when the app restarts.
        GeneralPrefs.setTheme(activity, theme);
        Analytics.getInstance(activity).logAction("Settings", "Theme", "Changed to " + theme.name());
        GeneralPrefs.applyTheme(activity);

        AppUtils.restartApp(activity);
    }

    /**
     * Cancel needs no action, because the dialog closes by itself when a button is pressed.
     */
    private static void onNoOp(DialogInterface dialog, int which) {
        // do nothing
    }
}
