/*
 * Lists statistics grouping units from finest to coarsest, each with a label string resource;
 * StatisticsPrefs relies on this order.
 */
package app.settings;

import com.calrilia.musictheory.R;

public enum GroupBy {
    DAYS(R.string.stats_groupby_days),
    WEEKS(R.string.stats_groupby_weeks),
    MONTHS(R.string.stats_groupby_months),
    YEARS(R.string.stats_groupby_years)
    ;

    public final int labelRes;

    private GroupBy(int labelRes) {
        this.labelRes = labelRes;
    }

}
