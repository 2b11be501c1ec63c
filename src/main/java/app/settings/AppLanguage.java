/*
 * Holds the five locales the app can switch to, each also wrapped once in a single-entry
 * LocaleListCompat, and lets the user pick one in a dialog. showLanguageDialog pre-checks the
 * radio button that matches the first per-app locale from AppCompatDelegate. OK passes the checked
 * button to applyLanguageSelection, which hands the matching list, or an empty one, to
 * AppCompatDelegate.setApplicationLocales. LanguageMigration uses INSTANCE and the getters to map
 * an old saved locale onto the same lists.
 */
package app.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import app.ui.AppUtils;
import app.ui2.Analytics;

import com.calrilia.musictheory.R;

import java.util.Locale;

public final class AppLanguage {

    public final static AppLanguage INSTANCE = new AppLanguage();

    private final static Locale ENGLISH    = new Locale("en");
    private final static Locale ENGLISH_UK = new Locale("en", "GB");
    private final static Locale GERMAN     = new Locale("de");
    private final static Locale CZECH      = new Locale("cs");
    private final static Locale SLOVAK     = new Locale("sk");

    /**
     * Built once at class load and returned as is by the getters, so the dialog and
     * LanguageMigration give AppCompatDelegate the same list objects.
     */
    private final static LocaleListCompat englishList = LocaleListCompat.create(ENGLISH);
    private final static LocaleListCompat englishUkList = LocaleListCompat.create(ENGLISH_UK);
    private final static LocaleListCompat germanList = LocaleListCompat.create(GERMAN);
    private final static LocaleListCompat czechList = LocaleListCompat.create(CZECH);
    private final static LocaleListCompat slovakList = LocaleListCompat.create(SLOVAK);


    private AppLanguage() {}

    public final Locale getCzechLocale() {
        return CZECH;
    }

    public final Locale getEnglishLocale() {
        return ENGLISH;
    }

    public final Locale getEnglishUkLocale() {
        return ENGLISH_UK;
    }

    public final Locale getGermanLocale() {
        return GERMAN;
    }

    public final Locale getSlovakLocale() {
        return SLOVAK;
    }

    public final LocaleListCompat getCzechList() {
        return czechList;
    }

    public final LocaleListCompat getEnglishList() {
        return englishList;
    }

    public final LocaleListCompat getEnglishUkList() {
        return englishUkList;
    }

    public final LocaleListCompat getGermanList() {
        return germanList;
    }

    public final LocaleListCompat getSlovakList() {
        return slovakList;
    }

    /**
     * Returns the first per-app locale if one is set, otherwise the first locale of the system
     * configuration; with no per-app setting and a device whose first locale is de-DE, it returns
     * de-DE.
     */
    public final Locale getCurrentLocale() {
        LocaleListCompat appLocales = AppCompatDelegate.getApplicationLocales();
        // We use the default app locale when there is one.
        // Otherwise we use the device's locale.
        if (appLocales.size() > 0) {
            return appLocales.get(0);
        }
        else {
            return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        }
    }

    public final void showLanguageDialog(Activity activity) {
        View v = activity.getLayoutInflater().inflate(R.layout.settings_language, null);

        RadioGroup rg = v.findViewById(R.id.radioGroupLanguages);
        LocaleListCompat currentLocales = AppCompatDelegate.getApplicationLocales();

        // LocaleListCompat.get returns null for an index out of range, so an empty per-app list,
        // meaning the app follows the system, yields null and checks the Default button.
        Locale locale = currentLocales.get(0);

        // The chain is tried top to bottom and the first match wins; the full-locale UK comparison
        // comes before the language-only English check, so en-GB is matched as UK first.
        if (locale == null) {
            rg.check(R.id.radioLanguageDefault);
        }
        else if (AppUtils.isSameLocale(locale, getEnglishUkLocale())) {
            rg.check(R.id.radioLanguageEnglishUk);
        }
        else if (AppUtils.isSameLanguage(locale, getEnglishLocale())) {
            rg.check(R.id.radioLanguageEnglishUs);
        }
        else if (AppUtils.isSameLanguage(locale,getGermanLocale())) {
            rg.check(R.id.radioLanguageGerman);
        }
        else if (AppUtils.isSameLanguage(locale, getCzechLocale())) {
            rg.check(R.id.radioLanguageCzech);
        }
        else if (AppUtils.isSameLanguage(locale, getSlovakLocale())) {
            rg.check(R.id.radioLanguageSlovak);
        }
        else {
            // A per-app locale outside the five options is reported to analytics with its value in
            // the message and shown as English US; nothing changes unless OK is pressed.
            Analytics.getInstance(activity).recordException(new Exception("appLanguage " + locale));
            rg.check(R.id.radioLanguageEnglishUs);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Only OK applies a choice; Cancel goes to onNegativeClick, which does nothing.
        builder.setPositiveButton(activity.getString(R.string.general_ok),
                (dialog, which) ->
                        applyLanguageSelection(rg, dialog, which));

        builder.setNegativeButton(activity.getString(R.string.general_cancel),
                (dialog, which) -> onNegativeClick(dialog, which));

        builder.setTitle(activity.getString(R.string.settings_select_language));
        builder.setView(v);
        builder.create().show();
    }

    private static void applyLanguageSelection(RadioGroup rg, DialogInterface dialog, int which) {
        int checkedId = rg.getCheckedRadioButtonId();
        // Starts empty, so the Default button, and any id not listed below such as -1 when nothing
        // is checked, passes an empty list, which AppCompatDelegate treats as clearing the per-app
        // locale so the system language applies.
        LocaleListCompat locales = LocaleListCompat.getEmptyLocaleList(); // empty list

        switch (checkedId) {
            case R.id.radioLanguageDefault:
                // system default
                break;
            case R.id.radioLanguageEnglishUs:
                locales = englishList;
                break;
            case R.id.radioLanguageEnglishUk:
                locales = englishUkList;
                break;
            case R.id.radioLanguageGerman:
                locales = germanList;
                break;
            case R.id.radioLanguageCzech:
                locales = czechList;
                break;
            case R.id.radioLanguageSlovak:
                locales = slovakList;
                break;
        }

        // Called on every OK press, even when the pre-checked button is left unchanged.
        AppCompatDelegate.setApplicationLocales(locales);
    }

    private static void onNegativeClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
