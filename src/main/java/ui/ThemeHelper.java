/*
 * Translates the saved GeneralPrefs.Theme into AppCompat's default night mode. LIGHT and DARK
 * force a mode, and every other value follows the system setting.
 */
package ui;

import androidx.appcompat.app.AppCompatDelegate;

import app.settings.GeneralPrefs;

/**
 * Maps the stored theme choice to AppCompat's night mode.
 */
public class ThemeHelper {

    /**
     * setDefaultNightMode applies to the whole app, not to one activity.
     */
    public static void applyTheme(GeneralPrefs.Theme theme) {
        switch (theme) {
            case LIGHT:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case DARK:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
    }
}
