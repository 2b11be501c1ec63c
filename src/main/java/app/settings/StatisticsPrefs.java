/*
 * Persists the statistics grouping and date range as enum ordinals in the default
 * SharedPreferences, defaulting to DAYS and LAST_7_DAYS. setRangeAndAdjustGroupBy is the public
 * way to change the range: it saves the range and then caps the grouping so it is no coarser than
 * that range allows.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

/**
 * Various preferences for statistics
 */
public class StatisticsPrefs {

    private static final String KEY_STATISTICS_GROUP_BY = "KEY_STATISTICS_GROUP_BY";
    private static final String KEY_STATISTICS_RANGE = "KEY_STATISTICS_RANGE";

    public static GroupBy getGroupBy(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The stored int must be a valid GroupBy ordinal, which setGroupBy ensures by writing only
        // ordinals.
        return GroupBy.values()[sharedPrefs.getInt(KEY_STATISTICS_GROUP_BY, GroupBy.DAYS.ordinal())];
    }
    public static DateRange getRange(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return DateRange.values()[sharedPrefs.getInt(KEY_STATISTICS_RANGE, DateRange.LAST_7_DAYS.ordinal())];
    }

    public static void setGroupBy(Context context, GroupBy enumToPersist) {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putInt(KEY_STATISTICS_GROUP_BY, enumToPersist.ordinal());
        prefsEditor.apply();
    }

    /**
     * Private, so the range changes only through setRangeAndAdjustGroupBy, which also adjusts the
     * grouping.
     */
    private static void setRange(Context context, DateRange range) {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putInt(KEY_STATISTICS_RANGE, range.ordinal());
        prefsEditor.apply();
    }

    public static void setRangeAndAdjustGroupBy(Context context, DateRange range) {
        setRange(context, range);
        GroupBy groupBy = getGroupBy(context);

         // Caps by ordinal, using GroupBy's order. Example: range LAST_30_DAYS with a stored
         // MONTHS (2) gives min(2, 1) = 1, WEEKS, while a finer stored choice is kept. ALL_TIME
         // matches no branch, so its grouping is left unchanged.
         if (range == DateRange.LAST_7_DAYS) {
            // For seven days only DAYS remains, since the minimum with ordinal 0 is always 0.
            setGroupBy(context, GroupBy.values()[Math.min(groupBy.ordinal(), GroupBy.DAYS.ordinal())]);
        } else if (range == DateRange.LAST_30_DAYS) {
             setGroupBy(context, GroupBy.values()[Math.min(groupBy.ordinal(), GroupBy.WEEKS.ordinal())]);
         } else if (range == DateRange.LAST_90_DAYS) {
             setGroupBy(context, GroupBy.values()[Math.min(groupBy.ordinal(), GroupBy.MONTHS.ordinal())]);
         }
     }


}
