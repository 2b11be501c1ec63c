/*
 * Lists statistics date ranges, each pairing a label string resource with a day count; ALL_TIME
 * carries -1.
 */
package app.settings;

import com.calrilia.musictheory.R;

public enum DateRange {
    /**
     * Keep this order: StatisticsPrefs stores the position of each constant.
     */
    LAST_7_DAYS(R.string.stats_date_range_last7days, 7),
    LAST_30_DAYS(R.string.stats_date_range_last30days, 30),
    LAST_90_DAYS(R.string.stats_date_range_last90days, 90),
    ALL_TIME(R.string.stats_date_range_all, -1)
    ;

    public final int labelRes;
    public final int days;

    private DateRange(int labelRes, int days) {
        this.labelRes = labelRes;
        this.days = days;
    }

}
