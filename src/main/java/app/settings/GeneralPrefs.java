/*
 * Reads and writes app-wide settings in the default SharedPreferences: a statistics start date, a
 * dialog-shown flag, the active exercise group tab, a predefined-exercises version number and the
 * UI theme. Each accessor fetches the preferences itself, and every setter writes with commit,
 * which blocks until the write finishes. The theme is kept as a Theme ordinal, and applyTheme
 * passes the stored choice to ThemeHelper.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.calrilia.musictheory.R;

import java.util.Date;

import ui.ThemeHelper;

public class GeneralPrefs {

    /**
     * Theme choices stored by ordinal position, so reordering or inserting constants changes which
     * theme an already stored value selects.
     */
    public enum Theme {
        LIGHT(R.string.settings_theme_type_light),
        DARK(R.string.settings_theme_type_dark),
        SYSTEM(R.string.settings_theme_type_system)
        ;

        public int labelRes;

        Theme(int labelRes) {
            this.labelRes = labelRes;
        }
    }


    // Constants
    private static final String STATS_START_DATE_PREF = "stats_start_date";
    private static final String KEY_FACEBOOK_DIALOG_SHOWN = "KEY_FACEBOOK_DIALOG_SHOWN";
    private static final String KEY_EXERCISE_GROUP_ACTIVE_TAB = "KEY_EXERCISE_GROUP_ACTIVE_TAB";
    private static final String KEY_PREDEF_EXERCISES_VERSION = "KEY_PREDEF_EXERCISES_VERSION";
    private static final String KEY_THEME = "KEY_THEME";

    public static void applyTheme(Context context) {
        ThemeHelper.applyTheme(getTheme(context));
    }

    public static Date getStatsStartDate(Context context) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        long statsPref = appSharedPrefs.getLong(STATS_START_DATE_PREF, 0);
        // A stored 0, or no stored value, yields null, so a start date exactly at the epoch reads
        // back as null.
        return statsPref == 0 ? null : new Date(statsPref);
    }

    public static void setStatsStartDate(Context context, Date date) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor editor = appSharedPrefs.edit();
        // date must be non-null; its millisecond time is what getStatsStartDate reads back.
        editor.putLong(STATS_START_DATE_PREF, date.getTime());
        // commit blocks the calling thread until the write completes.
        editor.commit();
    }

    public static void setFacebookDialogShown(Context context, boolean shown) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor editor = appSharedPrefs.edit();
        editor.putBoolean(KEY_FACEBOOK_DIALOG_SHOWN, shown);
        editor.commit();
    }

    public static int getExerciseGroupActiveTab(Context context,
                                                int defaultTab) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // defaultTab is returned until a tab has been saved.
        return appSharedPrefs.getInt(KEY_EXERCISE_GROUP_ACTIVE_TAB, defaultTab);
    }

    public static void setExerciseGroupActiveTab(Context context, int tab) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor editor = appSharedPrefs.edit();
        editor.putInt(KEY_EXERCISE_GROUP_ACTIVE_TAB, tab);
        editor.commit();
    }

    public static int getPredefExercisesVersion(Context context) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Returns 0 when no version has been saved.
        return appSharedPrefs.getInt(KEY_PREDEF_EXERCISES_VERSION, 0);
    }

    public static void setPredefExercisesVersion(Context context, int version) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor editor = appSharedPrefs.edit();
        editor.putInt(KEY_PREDEF_EXERCISES_VERSION, version);
        editor.commit();
    }

    public static Theme getTheme(Context context) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return getThemeFrom(appSharedPrefs);
    }

    public static Theme getThemeFrom(SharedPreferences appSharedPrefs) {
        // With no stored value the SYSTEM ordinal, 2, is used; the stored int must be a valid
        // Theme ordinal, 0 to 2, as setTheme writes.
        return Theme.values()[appSharedPrefs.getInt(KEY_THEME, Theme.SYSTEM.ordinal())];
    }

    public static void setTheme(Context context, Theme theme) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor editor = appSharedPrefs.edit();
        // Stores the position, not the name, matching what getThemeFrom indexes.
        editor.putInt(KEY_THEME, theme.ordinal());
        editor.commit();
    }

}
