/*
 * Static helpers shared by the app's screens. openExercise decides whether an exercise needs the
 * premium upgrade, then either redirects through redirectToUpgrade or shows the exercise in the
 * main fragment container. The other helpers cover theming (isDarkTheme feeds applyTheme and
 * getDefaultTextColor), string joining and capitalizing, day bounds, duration text, screen size
 * and density conversions, locale comparison, and launching other activities. Apart from constant
 * colors and the processor count read at class load, no state is shared, so the calls need no
 * particular order. Analytics events are logged on the upgrade redirect and on the social page
 * launch.
 */
package app.ui;

import app.settings.PurchasePrefs;
import app.ui2.Analytics;
import exercise.ChordConstructionExercise;
import exercise.ChordIdentExercise;
import exercise.ChordIntervalsExercise;
import exercise.ChordIntervalsFromTonicExercise;
import exercise.CompleteBarExercise;
import exercise.Exercise;
import exercise.IntervalIdentExercise;
import exercise.IntervalNumberIdentExercise;
import exercise.IntervalNoteExercise;
import exercise2.ExerciseFragment;
import exercise2.ExerciseTracking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.inappbilling.UpgradeActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppUtils {
    /**
     * Ten numerals, so valid indexes run from 0 to 9, with index 0 giving "I".
     */
    public static final String[] ROMAN_NUMERALS = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
    /**
     * Read once when the class loads and never updated here, though the field is not final.
     */
    public static int processorCount = Runtime.getRuntime().availableProcessors();
    /**
     * Parsed once at class load, unlike the success and error colors below, which are parsed on
     * every call.
     */
    public static final int accentColor = Color.parseColor("#1794A4");
    public static int getSuccessColor() {
        return Color.parseColor("#99CC00");
    }
    public static int getErrorColor() {
        return Color.parseColor("#cc0000");
    }

    /**
     * Picks a premium trigger from the exercise's type-specific flag, then either sends a
     * non-premium user to the upgrade screen or opens the exercise. Each training type checks only
     * one flag. The flags are tested in a fixed priority (compound intervals, then extended
     * chords, then dotted notes), so at most one trigger label is reported. Training types not
     * listed here never require the purchase.
     */
    public static void openExercise(final FragmentActivity from, Exercise exercise) {
        boolean purchaseReq = false;
        String purchaseStartMode = "";

        boolean hasCompoundIntervals = false;
        boolean hasExtendedChords = false;
        boolean hasDottedNotes = false;

        if (exercise.getTrainingType() == Exercise.TrainingType.INTERVALS_IDENT) {
            hasCompoundIntervals = ((IntervalIdentExercise)exercise).hasDistinctIntervals();
        } else if (exercise.getTrainingType() == Exercise.TrainingType.INTERVALS_CONSTRUCTION) {
            hasCompoundIntervals = ((IntervalNoteExercise)exercise).hasDistinctIntervals();
        } else if (exercise.getTrainingType() == Exercise.TrainingType.INTERVAL_NUMBERS_IDENT) {
            hasCompoundIntervals = ((IntervalNumberIdentExercise)exercise).hasCompoundInterval();
        } else if (exercise.getTrainingType() == Exercise.TrainingType.CHORD_INTERVALS_FROM_TONIC) {
            hasExtendedChords = ((ChordIntervalsFromTonicExercise)exercise).hasAccidentals();
        } else if (exercise.getTrainingType() == Exercise.TrainingType.CHORD_INTERVALS) {
            hasExtendedChords = ((ChordIntervalsExercise)exercise).hasAccidentals();
        } else if (exercise.getTrainingType() == Exercise.TrainingType.CHORDS_CONSTRUCTION) {
            hasExtendedChords = ((ChordConstructionExercise)exercise).hasAltChords();
        } else if (exercise.getTrainingType() == Exercise.TrainingType.CHORDS_IDENT) {
            hasExtendedChords = ((ChordIdentExercise)exercise).hasAltChords();
        } else if (exercise.getTrainingType() == Exercise.TrainingType.CHORDS_PIANO) {
            // The piano variant is cast to the same class as chord identification and uses the
            // same altered-chord check.
            hasExtendedChords = ((ChordIdentExercise)exercise).hasAltChords();
        } else if (exercise.getTrainingType() == Exercise.TrainingType.COMPLETE_BAR) {
            hasDottedNotes = ((CompleteBarExercise)exercise).hasAlterations();
        }

        if (hasCompoundIntervals) {
            purchaseStartMode = "Compound intervals (start)";
            purchaseReq = true;
        } else if (hasExtendedChords) {
            purchaseStartMode = "Extended chords (start)";
            purchaseReq = true;
        } else if (hasDottedNotes) {
            purchaseStartMode = "Dotted notes (start)";
            purchaseReq = true;
        }

        // The return matters: without it the exercise would also open behind the upgrade screen.
        if (purchaseReq && !PurchasePrefs.isPremium(from)) {
            AppUtils.redirectToUpgrade(from, purchaseStartMode);
            return;
        }

        Fragment exerciseFrag = new ExerciseFragment();
        Bundle b = new Bundle();
        // The exercise reaches the fragment as a serialized argument stored under the EXERCISE key
        // name.
        b.putSerializable(ExerciseFragment.ExtraKey.EXERCISE.name(), exercise);
        exerciseFrag.setArguments(b);
        ExerciseTracking.logTrainingStart(from, exercise);
        FragmentTransaction t = from.getSupportFragmentManager().beginTransaction();
        // Replacing the main container and adding the transaction to the back stack lets the back
        // button return to the previous screen.
        t.replace(R.id.main_fragment, exerciseFrag, "FRAGMENT_TAG");
        t.addToBackStack(null);
        t.commit();
    }

    /**
     * Fills the [STYLE] placeholder with CSS matching the current theme, optionally adding 1px
     * table borders in the text color. It also fills [IMG_THEME] with "_dark" in dark mode or with
     * nothing otherwise. Every occurrence of each placeholder is replaced, and text without
     * placeholders comes back unchanged.
     */
    public static String applyTheme(Context context, String html, boolean addBorders) {
        boolean isDarkMode = AppUtils.isDarkTheme(context);

        String bckgColor = "black";
        String textColor = "white";

        if (!isDarkMode) {
            bckgColor = "white";
            textColor = "black";
        }

        String css = "html {background: " + bckgColor + ";color: " + textColor + ";}\n";

        if (addBorders) {
            css += "table, th, td {  border: 1px solid " + textColor + ";}";
        }

        String newHtml = html.replace("[STYLE]", css);
        newHtml = newHtml.replace("[IMG_THEME]", isDarkMode ? "_dark" : "");
        return newHtml;
    }

    /**
     * Uppercases the first character, optionally after lowercasing the whole string: "hELLO" gives
     * "Hello" with true and "HELLO" with false. The string must be non-empty because charAt(0) is
     * read.
     */
    public static String capitalize(String str, boolean strToLowerCase) {
        if (strToLowerCase) {
            str = str.toLowerCase();
        }
        return String.valueOf(str.charAt(0)).toUpperCase() + str.substring(1);
    }

    /**
     * Appends the separator after every element, then trims the final one: ["a","b"] with ","
     * builds "a,b," and returns "a,b". An empty collection returns an empty string.
     */
    public static String join(Collection<String> elements, String separator) {
        String ret = "";
        for (String s : elements) {
            ret += s + separator;
        }

        if (ret.length() == 0) {
            return "";
        }

        return ret.substring(0, ret.length() - separator.length());
    }

    /**
     * Works like join but puts lastConjunction before the final element. ["a","b","c"] with ", "
     * and " and " builds "a, b and c, ", and trimming the trailing separator gives "a, b and c".
     * Two elements give "a and b", and a single element is returned as is.
     */
    public static String joinWithConjunction(List<String> elements, String separator, String lastConjunction) {
        if (elements.size() == 0) {
            return "";
        } else if (elements.size() == 1) {
            return elements.get(0);
        }

        String ret = "";
        int pos = 0;
        for (String s : elements) {
            ret += s;
            if (pos == elements.size() - 2) {
                ret += lastConjunction;
            } else {
                ret += separator;
            }
            pos++;
        }
        return ret.substring(0, ret.length() - separator.length());
    }

    /**
     * Returns the same calendar day at 23:59:59.999 in the default time zone by overwriting the
     * time fields on a Calendar; the passed Date is not changed.
     */
    public static Date endOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY,23);    // Set the hour to the max
        c.set(Calendar.MINUTE,59);         // Set the minute to the max
        c.set(Calendar.SECOND,59);         // Set the second to the max
        c.set(Calendar.MILLISECOND,999);   // Set the millisecond to the max
        return c.getTime();
    }

    /**
     * Returns midnight at the start of the same day in the default time zone; together with
     * endOfDay it gives an inclusive range covering the whole day.
     */
    public static Date startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY,0);    // Set the hour to the min
        c.set(Calendar.MINUTE,0);         // Set the minute to the min
        c.set(Calendar.SECOND,0);         // Set the second to the min
        c.set(Calendar.MILLISECOND,0);   // Set the millisecond to the min
        return c.getTime();
    }

    @SuppressLint("NewApi")
    public static int getScreenOrientation(Activity from) {
        Display display = from.getWindowManager().getDefaultDisplay();
        int orientation;

        int width, height;

        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        // A square display counts as landscape, because only a strictly taller one is portrait.
        if (width < height) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        return orientation;
    }

    /**
     * Hours appear only above 70 minutes, and then seconds are dropped. For example, 4500 gives
     * "1h 15m", 4200 (exactly 70 minutes) gives "70m 0s", 90 gives "1m 30s" and 0 gives "0s".
     */
    public static String formatDuration(int seconds) {
        int totalTime = seconds;
        String durationStr = "";

        boolean hoursDisplayed = false;
        if (totalTime / 60 > 70) {
            hoursDisplayed = true;
            int h = totalTime / 60 / 60;
            durationStr += h + "h ";
            totalTime -= h * 60 * 60;
        }

        int min = totalTime / 60;
        // Minutes are shown when hours were shown, even at zero (7200 gives "2h 0m"), or when at
        // least one minute remains.
        if (durationStr.length() > 0 || min > 0) {
            durationStr += min + "m";
            totalTime -= min * 60;
        }

        if (!hoursDisplayed) {
            if (durationStr.length() > 0) {
                durationStr += " ";
            }
            durationStr += totalTime + "s";
        }

        return durationStr;
    }

    @SuppressLint("NewApi")
    public static int getScreenHeightDp(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return AppUtils.pxToDp(size.y, context);
    }

    @SuppressLint("NewApi")
    public static int getScreenWidthDp(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return AppUtils.pxToDp(size.x, context);
    }

    /**
     * Returns null when the package manager cannot find this package, after logging the failure.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AboutActivity", "version not found");
        }
        if (pInfo == null) {
            return null;
        } else {
            return pInfo.versionName;
        }
    }

    /**
     * When nothing has focus, a new unattached View is used so there is still a view to take the
     * window token from.
     */
    public static void hideKeyboard(Activity from) {
        InputMethodManager inputManager = (InputMethodManager) from.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = from.getCurrentFocus();
        if (view == null) {
            view = new View(from);
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * An explicit app-wide night mode wins. Any other setting falls back to the night bit of the
     * current configuration's uiMode.
     */
    public static boolean isDarkTheme(Context context) {
        int nightMode = AppCompatDelegate.getDefaultNightMode();
        boolean isDarkMode = false;
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            isDarkMode = true;
        } else if (nightMode == AppCompatDelegate.MODE_NIGHT_NO) {
            isDarkMode = false;
        } else {
            isDarkMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        }
        return isDarkMode;
    }

    /**
     * Tries the app URI first, then the web page. Only when neither has a handler does it log the
     * locale, device and API level, record an exception and show a toast. props notes which path
     * ran, and the launch event is logged in every case.
     */
    public static void openFacebookPage(Activity context) {
        Map<String, String> props = new HashMap<>();
        final String FACEBOOK_PAGE_ID = "000000000000000"; //you can take this from the facebook page URL

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + FACEBOOK_PAGE_ID))); //trys to make intent open facebook app
            props.put("Action", "App");
        } catch(ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage-" + FACEBOOK_PAGE_ID))); //catches and opens a url to the desired page
                props.put("Action", "Web");
            } catch (ActivityNotFoundException e2) {
                String locale = Locale.getDefault().getISO3Language() + "-" + Locale.getDefault().getCountry();
                String details = locale + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.SDK_INT;
                Analytics.getInstance(context).logAction("ANFE", details, "");
                Analytics.getInstance(context).recordException(new Exception(details));
                Toast.makeText(context, "Could not launch Facebook", Toast.LENGTH_LONG).show();
                props.put("Error", details);
            }
        }
        Analytics.getInstance(context).logEventWithParams("Launch facebook", props);
    }

    /**
     * Returns a new list that keeps a random subset of the requested size in its original order,
     * using the shared Exercise random source. For example, from 5 elements with items 2, three
     * random removals leave 2. When items is at least the list size, the whole copy is returned.
     */
    public static <T> List<T> pickRandomItems(List<T> list, int items) {
        List<T> res = new ArrayList<>(list);
        if (items >= list.size()) {
            return res;
        }
        for(int i=0;i<list.size() - items; i++) {
            res.remove(Exercise.random.nextInt(res.size()));
        }
        return res;
    }

    public static void restartApp(Activity context) {
        // The launch intent with CLEAR_TOP brings back the app's entry activity and closes
        // activities above an existing instance of it in the task.
        Intent mStartActivity = context.getBaseContext().getPackageManager().getLaunchIntentForPackage(context.getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(mStartActivity);
    }

    /**
     * Logs the trigger label before opening the upgrade screen, so the redirect reason is
     * recorded.
     */
    public static void redirectToUpgrade(final Activity context, String trigger) {
        Analytics.getInstance(context).logAction("Upgrade", "redirect_reason", trigger);
        Intent intent = new Intent(context, UpgradeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Compares language and country only, so locales that differ just in variant or script count
     * as the same.
     */
    public static boolean isSameLocale(Locale l1, Locale l2) {
        return l1.getLanguage().equals(l2.getLanguage()) && l1.getCountry().equals(l2.getCountry());
    }

    public static boolean isSameLanguage(Locale l1, Locale l2) {
        return l1.getLanguage().equals(l2.getLanguage());
    }

    /**
     * Scales by densityDpi / 160 and truncates: at 480 dpi, 10 dp gives 30 px. pxToDp divides by
     * the same factor.
     */
    public static int dpToPx(int dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (dp * (metrics.densityDpi/160f));
    }

    public static int pxToDp(int px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (px / (metrics.densityDpi/160f));
    }

    /**
     * Rounds part / total * 100: 1 of 3 gives 33, and 2 of 3 gives 67. A zero total yields 0 when
     * part is 0 (NaN rounds to 0) and Integer.MAX_VALUE when part is positive.
     */
    public static int percentage(int total, int part) {
        return Math.round(((float)part / total) * 100f);
    }

    public static int getDefaultTextColor(Context context) {
        if (AppUtils.isDarkTheme(context)) {
            return Color.WHITE;
        } else {
            return Color.BLACK;
        }
    }

    /**
     * Only missing or invalid services count as unavailable; other results, such as an update
     * being required or services being disabled, still return true.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        int res = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context);
        return res != ConnectionResult.SERVICE_MISSING && res != ConnectionResult.SERVICE_INVALID;
    }

    @SuppressLint("NewApi")
    public static boolean isTablet(Context context) {
        // A device counts as a tablet when its smallest width is at least 600 dp, whatever its
        // orientation.
        return (context.getResources().getConfiguration().smallestScreenWidthDp >= 600);
    }


    public interface Marker {
    }

    /**
     * Callback with no arguments and no result.
     */
    public interface ActionCallback {
        void onAction();
    }
}
