package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.preference.PreferenceManager;

import app.ui.AppUtils;

import java.util.Locale;

/**
 * Migrates the old language setting to the per-app language setting.
 */
public final class LanguageMigration {

    public final static LanguageMigration INSTANCE = new LanguageMigration();

    private LanguageMigration() {}

    /**
     * Get the saved language locale.
     *
     * @return The saved Java locale
     */

    public final Locale getSavedLocale(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing keys fall back to the device's language and country, so this never returns null.
        // Example: only "de" stored on a device set to the US gives de_US.
        String language = settings.getString("KEY_LANGUAGE", Locale.getDefault().getLanguage());
        String country = settings.getString("KEY_LANGUAGE_COUNTRY", Locale.getDefault().getCountry());

        return new Locale(language, country);
    }

    public final void migratePerAppLanguage(Context context) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The migration runs at most once per install.
        if (settings.getBoolean("KEY_PER_APP_LANGUAGE_SETTINGS_UPGRADE_DONE", false)) {
            return;  // we have migrated already
        }

        // Set the flag that this upgrade has been done.
        SharedPreferences.Editor editor = settings.edit();
        // The flag is committed synchronously before anything else, so even a run with nothing to
        // migrate, or one that fails later, is never retried.
        editor.putBoolean("KEY_PER_APP_LANGUAGE_SETTINGS_UPGRADE_DONE", true);
        editor.commit();

        // If there is no old language setting, there is nothing to migrate.
        if (!hasSavedLanguage(context)) {
            return;
        }

        Locale savedLocale = getSavedLocale(context);

        // Map the saved locale to a supported locale.
        LocaleListCompat localeList = null;
        // Same order as the dialog: UK by full locale first, then the others by language only.
        if (AppUtils.isSameLocale(savedLocale, AppLanguage.INSTANCE.getEnglishUkLocale())) {
            localeList = AppLanguage.INSTANCE.getEnglishUkList();
        }
        else if (AppUtils.isSameLanguage(savedLocale, AppLanguage.INSTANCE.getEnglishLocale())) {
            localeList = AppLanguage.INSTANCE.getEnglishList();
        }
        else if (AppUtils.isSameLanguage(savedLocale, AppLanguage.INSTANCE.getGermanLocale())) {
            localeList = AppLanguage.INSTANCE.getGermanList();
        }
        else if (AppUtils.isSameLanguage(savedLocale,AppLanguage.INSTANCE.getCzechLocale())) {
            localeList = AppLanguage.INSTANCE.getCzechList();
        }
        else if (AppUtils.isSameLanguage(savedLocale, AppLanguage.INSTANCE.getSlovakLocale())) {
            localeList = AppLanguage.INSTANCE.getSlovakList();
        }

        // A saved language outside the supported set leaves the per-app language unset. The old
        // keys are not removed.
        if (localeList != null) {
            // Apply it as the per-app language.
            AppCompatDelegate.setApplicationLocales(localeList);
        }
    }

    /**
     * Check whether we have saved the language.
     *
     * @return True if we have saved a language
     */
    public final boolean hasSavedLanguage(Context context) {
        // Only the language key is checked. A stored country alone does not count.
        return PreferenceManager.getDefaultSharedPreferences(context).contains("KEY_LANGUAGE");
    }
}
