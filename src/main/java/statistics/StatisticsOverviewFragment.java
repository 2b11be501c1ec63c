/*
 * Shows practice statistics for the date range and grouping stored in StatisticsPrefs: a summary
 * for today, a summary for the whole range, two bar charts and a detail list with the newest group
 * first. The charts show minutes and success rate per group. refresh() takes the StatisticsData
 * from StatisticsCache, and buildBuckets cuts stats.from..stats.to into day, week, month or year
 * buckets and sums answers and durations into them. refresh then turns the buckets into parallel
 * label and entry lists for the summary, chart and list methods. The view fields are bound in
 * onCreateView and must exist before refresh runs, which happens on every onResume and after the
 * group-by dialog is confirmed.
 */
package statistics;

import app.settings.DateRange;
import app.settings.GroupBy;
import app.settings.StatisticsPrefs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.ui.AppUtils;
import app.ui2.Analytics;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExerciseResult;
import com.calrilia.musictheory.dao.DBExerciseResultDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StatisticsOverviewFragment extends Fragment {
    /**
     * View references bound in onCreateView; they stay null until then, and every update method
     * writes to them, so refresh must not run earlier.
     */
    private BarChart durationChart;
    private BarChart successRateChart;
    private LinearLayout detailsLayout;
    private Button groupByButton;
    private TextView todaySuccessRateText;
    private TextView todayDurationText;
    private TextView rangeTitleText;
    private TextView rangeSuccessRateText;
    private TextView rangeDurationText;
    private TextView rangeAvgDurationText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statistics_overview_fragment, container, false);
        durationChart = view.findViewById(R.id.chartDuration);
        successRateChart = view.findViewById(R.id.chartSuccessRate);
        detailsLayout = view.findViewById(R.id.detailsLinearLayout);
        todaySuccessRateText = view.findViewById(R.id.txtTodaySuccessRate);
        todayDurationText = view.findViewById(R.id.txtTodayDuration);
        rangeTitleText = view.findViewById(R.id.txtRangeTitle);
        rangeSuccessRateText = view.findViewById(R.id.txtRangeSuccessRate);
        rangeDurationText = view.findViewById(R.id.txtRangeDuration);
        rangeAvgDurationText = view.findViewById(R.id.txtRangeAvgDuration);
        groupByButton = view.findViewById(R.id.btnGroupBy);
        // The button only opens the group-by dialog; storing the choice and redrawing happen in
        // saveGroupBy.
        groupByButton.setOnClickListener(v -> onGroupByClick(v));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(getContext()).logScreenView("StatisticsOverviewFragment");
        // Rebuilds every view from the StatisticsCache data on each resume, not only when the view
        // is first created.
        refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved, because grouping and range live in StatisticsPrefs and each
        // refresh reads them again.
        super.onSaveInstanceState(outState);
    }

    /**
     * Cuts stats.from..stats.to into consecutive buckets, each ending at the end of a day, a
     * Sunday, a month's last day or a year's last day. It then sums, into each bucket, the detail
     * counts and durations of the results dated inside it. The first bucket starts at stats.from
     * and may be partial. For example, weeks starting on a Wednesday give Wednesday to Sunday
     * first, then Monday to Sunday blocks.
     */
    private List<DateBucket> buildBuckets(StatisticsCache.StatisticsData stats) {
        List<DateBucket> buckets = new ArrayList<>();
        GroupBy groupBy = StatisticsPrefs.getGroupBy(getContext());
        // Find end of each day, week, month or year
        Date currentDate = stats.from;
        while (true) {
            // Every grouping starts from the end of the current day, and weeks, months and years
            // then move further forward from it.
            Date date = AppUtils.endOfDay(currentDate);
            if (groupBy == GroupBy.WEEKS) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // advance by days to end of the week (sunday)
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                int advanceDays = 0;
                // Days to add to reach Sunday: the end of a Wednesday plus 4 days is the end of
                // the following Sunday, while a Sunday stays put, so weeks run Monday through
                // Sunday.
                switch (dayOfWeek) {
                    case Calendar.MONDAY:
                        advanceDays = 6;
                        break;
                    case Calendar.TUESDAY:
                        advanceDays = 5;
                        break;
                    case Calendar.WEDNESDAY:
                        advanceDays = 4;
                        break;
                    case Calendar.THURSDAY:
                        advanceDays = 3;
                        break;
                    case Calendar.FRIDAY:
                        advanceDays = 2;
                        break;
                    case Calendar.SATURDAY:
                        advanceDays = 1;
                        break;
                    case Calendar.SUNDAY:
                        advanceDays = 0;
                        break;
                }
                calendar.add(Calendar.DAY_OF_MONTH, advanceDays);
                date = calendar.getTime();
            } else if (groupBy == GroupBy.MONTHS) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // advance by days to end of the month
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                // For day 10 of a 30-day month this adds 20 days, landing on the end of the
                // month's last day; getActualMaximum covers 28, 29, 30 and 31 day months.
                int advanceDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - dayOfMonth;
                calendar.add(Calendar.DAY_OF_MONTH, advanceDays);
                date = calendar.getTime();
            } else if (groupBy == GroupBy.YEARS) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // advance by days to end to the year
                int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                // For day 100 of a 365-day year this adds 265 days, reaching the end of the year's
                // last day, and leap years use 366. Adding to DAY_OF_MONTH still moves the date by
                // whole days across month borders.
                int advanceDays = calendar.getActualMaximum(Calendar.DAY_OF_YEAR) - dayOfYear;
                calendar.add(Calendar.DAY_OF_MONTH, advanceDays);
                date = calendar.getTime();
            }
            DateBucket b = new DateBucket();
            b.start = currentDate;
            b.end = date;
            buckets.add(b);
            // advance to next day
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // The next bucket starts one millisecond after this one ends, so buckets neither
            // overlap nor leave gaps. The stop test comes after the first bucket is added, so the
            // list always holds at least one bucket.
            calendar.add(Calendar.MILLISECOND, 1);
            currentDate = calendar.getTime();
            if (currentDate.after(stats.to)) {
                break;
            }
        }
        // adjust end of the last bucket
        buckets.get(buckets.size() - 1).end = stats.to;
        // Each bucket scans every result, and each result inside it scans every detail, so the
        // work grows with buckets times results times details. Both bucket ends are inclusive, as
        // the before/after test shows.
        for (DateBucket b: buckets) {
            for (DBExerciseResult result : stats.resultsById.values()) {
                Date date = result.getDate();
                if (date.before(b.start) || date.after(b.end)) {
                    continue;
                }
                for (DBExerciseResultDetail detail: stats.details) {
                    // check if the result detail belongs to the exercise
                    if (detail.getExerciseResultId() == result.getId()) {
                        b.correct += detail.getCorrect();
                        b.incorrect += detail.getIncorrect();
                    }
                }
                // A result without a stored duration adds no time, but its details still count
                // toward the answers.
                if (result.getDuration() != null) {
                    b.durationSeconds += result.getDuration();
                }
            }
        }
        return buckets;
    }

    private void onGroupByClick(View v) {
        showGroupByDialog();
    }

    private void saveGroupBy(RadioGroup radioGroup, DialogInterface dialog, int which) {
        int checked = radioGroup.getCheckedRadioButtonId();
        // DAYS is the fallback when no known button is checked, for example when
        // getCheckedRadioButtonId returns -1 for no selection.
        GroupBy groupBy = GroupBy.DAYS;
        if (checked == R.id.radioDays) {
            groupBy = GroupBy.DAYS;
        } else if (checked == R.id.radioWeeks) {
            groupBy = GroupBy.WEEKS;
        } else if (checked == R.id.radioMonths) {
            groupBy = GroupBy.MONTHS;
        } else if (checked == R.id.radioYears) {
            groupBy = GroupBy.YEARS;
        }
        StatisticsPrefs.setGroupBy(getContext(), groupBy);
        // Redraws at once so the charts and the list follow the new grouping without waiting for a
        // resume.
        refresh();
    }

    /**
     * Cancel only closes the dialog, and the stored grouping stays as it was.
     */
    private static void onDialogCancel(DialogInterface dialog, int which) {
    }

    private void showGroupByDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.statistics_overview_groupby_dialog, null);
        RadioGroup radioGroup = layout.findViewById(R.id.radioGroupGroupBy);
        GroupBy groupBy = StatisticsPrefs.getGroupBy(getContext());
        // Preselects the stored grouping so that pressing OK without a change keeps it.
        if (groupBy == GroupBy.DAYS) {
            radioGroup.check(R.id.radioDays);
        } else if (groupBy == GroupBy.WEEKS) {
            radioGroup.check(R.id.radioWeeks);
        } else if (groupBy == GroupBy.MONTHS) {
            radioGroup.check(R.id.radioMonths);
        } else if (groupBy == GroupBy.YEARS) {
            radioGroup.check(R.id.radioYears);
        }
        TextView warningText = layout.findViewById(R.id.groupByWarning);
        DateRange stateRange = StatisticsPrefs.getRange(getContext());
        // Disables groupings coarser than the range: 7 days allows only days, 30 days allows days
        // and weeks, and 90 days allows all but years. The warning shows whenever some option is
        // disabled and is hidden otherwise.
        if (stateRange == DateRange.LAST_7_DAYS) {
            layout.findViewById(R.id.radioWeeks).setEnabled(false);
            layout.findViewById(R.id.radioMonths).setEnabled(false);
            layout.findViewById(R.id.radioYears).setEnabled(false);
            warningText.setVisibility(View.VISIBLE);
        } else if (stateRange == DateRange.LAST_30_DAYS) {
            layout.findViewById(R.id.radioMonths).setEnabled(false);
            layout.findViewById(R.id.radioYears).setEnabled(false);
            warningText.setVisibility(View.VISIBLE);
        } else if (stateRange == DateRange.LAST_90_DAYS) {
            layout.findViewById(R.id.radioYears).setEnabled(false);
            warningText.setVisibility(View.VISIBLE);
        } else {
            warningText.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The OK handler reads the radio group captured here, so it sees whatever is checked when
        // the button is pressed.
        builder.setPositiveButton(getResources().getString(R.string.general_ok),
                (dialog, which) -> saveGroupBy(radioGroup, dialog, which));
        builder.setNegativeButton(getResources().getString(R.string.general_cancel),
                (dialog, which) -> onDialogCancel(dialog, which));
        builder.setTitle(getResources().getString(R.string.stats_groupby_title));
        builder.setView(layout);
        builder.create().show();
    }

    /**
     * One chart group. start and end are inclusive limits, correct and incorrect sum the detail
     * counts, and durationSeconds sums the results' stored durations.
     */
    static class DateBucket {
        Date start;
        Date end;
        int correct;
        int incorrect;
        int durationSeconds;
    }

    /**
     * Applies the look both charts share: one data set in the bar colour, with no values over
     * bars, legend, description, right axis or tap and drag highlighting. X values are bucket
     * indices, and the formatter turns index i back into xLabels[i].
     */
    private void setupBarChart(BarChart chart, String title, List<BarEntry> entries, final List<String> xLabels) {
        BarDataSet dataSet = new BarDataSet(entries, title);
        dataSet.setColor(ContextCompat.getColor(getContext(), R.color.statistics_chart_bar_color));
        dataSet.setDrawValues(false);
        final BarData barData = new BarData(dataSet);
        barData.setBarWidth(0.6f);
        chart.setData(barData);
        chart.getLegend().setEnabled(false);
        chart.setDescription(null);
        chart.setHighlightPerTapEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.getAxisRight().setEnabled(false);
        int textColor = AppUtils.getDefaultTextColor(getContext());
        chart.getAxisLeft().setTextColor(textColor);
        chart.getXAxis().setTextColor(textColor);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setDrawGridLines(false);
        // Granularity 1 keeps x labels at whole indices, so each label sits under one bar.
        chart.getXAxis().setGranularity(1f);
        chart.getXAxis().setGranularityEnabled(true);
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                int index = (int) value;
                String label = "";
                // An index past the end of the labels gives an empty label instead of an
                // exception.
                if (xLabels.size() > index) {
                    label = xLabels.get(index);
                }
                return label;
            }
        });
        chart.invalidate();
    }

    private void updateCharts(List<String> xLabels, List<BarEntry> successRateEntries, List<BarEntry> durationEntries,
                                  float durationMaxMinutes) {
        // Both charts get the same xLabels, so bar i in each belongs to the same bucket.
        setupBarChart(durationChart,"Duration", durationEntries, xLabels);
        setupBarChart(successRateChart, "Success Rate", successRateEntries, xLabels);
        durationChart.getAxisLeft().setAxisMinimum(0);
        // When the tallest bar is under 3 minutes, the axis is fixed at 0 to 3 so that a range
        // with little or no practice still shows a scale.
        if (durationMaxMinutes < 3) {
            durationChart.getAxisLeft().setAxisMaximum(3);
        }
        // When the tallest bar is over 180 minutes the labels step by 30 minutes, otherwise by 1
        // minute.
        if (durationMaxMinutes > 180) {
            durationChart.getAxisLeft().setGranularity(30);
        } else {
            durationChart.getAxisLeft().setGranularity(1);
        }

        durationChart.getAxisLeft().setGranularityEnabled(true);
        durationChart.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float minutes, AxisBase axis) {
                // Turns axis minutes into text after cutting off fractions: 90 gives "1h 30m", 60
                // gives "1h", 5 gives "5m" and 0 gives an empty label.
                int minutesInteger = (int)minutes;
                int hours = minutesInteger/ 60;
                int min = minutesInteger - hours * 60;
                String result = "";
                if (hours > 0) {
                    result = hours + "h";
                }
                if (min > 0) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += min + "m";
                }
                return result;
            }
        });
        successRateChart.getAxisLeft().setGranularity(1);
        successRateChart.getAxisLeft().setGranularityEnabled(true);
        // The axis is fixed at 0 to 100. Buckets without answers carry y = -1, below this minimum,
        // rather than 0.
        successRateChart.getAxisLeft().setAxisMinimum(0);
        successRateChart.getAxisLeft().setAxisMaximum(100);
        successRateChart.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                return (int)value + "%";
            }
        });
    }

    /**
     * Fills the detail list from the three parallel lists, walking them backwards so the newest
     * bucket is on top. Each row shows the bucket label, the success text and the duration.
     */
    private void showDetailRows(List<String> xLabels, List<String> yLabels, List<Integer> durationSeconds) {
        detailsLayout.removeAllViews();
        for (int i = xLabels.size() - 1; i >= 0; i--) {
            String xLabel = xLabels.get(i);
            String yLabel = yLabels.get(i);
            int seconds = durationSeconds.get(i);
            LinearLayout layout = (LinearLayout)getActivity().getLayoutInflater()
                    .inflate(R.layout.statistics_overview_detail_list_item, detailsLayout, false);
            TextView textViewLeft = layout.findViewById(R.id.textViewLeft);
            TextView textViewMiddle = layout.findViewById(R.id.textViewMiddle);
            TextView textViewRight = layout.findViewById(R.id.textViewRight);

            textViewLeft.setText(xLabel);
            // An empty success label marks a bucket with no answers, shown as "---". A bucket with
            // answers but no recorded time shows "N/A" in place of a duration.
            if (yLabel.length() == 0) {
                textViewRight.setText("---");
                textViewMiddle.setText("");
            } else if (seconds == 0) {
                textViewRight.setText("N/A");
                textViewMiddle.setText(yLabel);
            } else {
                textViewRight.setText(AppUtils.formatDuration(seconds));
                textViewMiddle.setText(yLabel);
            }

            // add list item to the details list
            detailsLayout.addView(layout);

            // add separator
            if (i > 0) {
                // A 1 px grey line with 5 dp side margins goes between rows, and none follows the
                // last row added, which is the oldest bucket.
                View separator = new View(getContext());
                separator.setBackgroundColor(Color.parseColor("#cccccc"));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = AppUtils.dpToPx(5 , getContext());
                params.rightMargin = AppUtils.dpToPx(5 , getContext());

                detailsLayout.addView(separator, params);
            }
        }
    }

    /**
     * Totals all buckets, so the range summary covers exactly the data the charts show; the title
     * comes from the range's label resource.
     */
    private void updateRangeSummary(StatisticsCache.StatisticsData stats, List<DateBucket> buckets) {
        DateRange range = StatisticsPrefs.getRange(getContext());
        rangeTitleText.setText(range.labelRes);
        int durationTotal = 0;
        int correctTotal = 0;
        int incorrectTotal = 0;
        for (DateBucket b: buckets) {
            correctTotal += b.correct;
            incorrectTotal += b.incorrect;
            durationTotal += b.durationSeconds;
        }
        // The average is per day of the range, whatever the grouping. For example, 90 seconds over
        // 7 days gives 12.86, which rounds to 13.
        int durationAvg = Math.round((float)durationTotal / stats.getDayCount());
        rangeDurationText.setText(AppUtils.formatDuration(durationTotal));
        rangeAvgDurationText.setText(AppUtils.formatDuration(durationAvg));
        int total = incorrectTotal + correctTotal;
        // AppUtils.percentage takes the total first and the correct count second. The label shows
        // the rate and then correct over total, such as "(3/4)".
        int successRate = AppUtils.percentage(total, correctTotal);
        String rangeSuccessRateLabel = successRate + "% (" + correctTotal + "/" + total + ")";
        rangeSuccessRateText.setText(rangeSuccessRateLabel);
    }

    /**
     * Summarises the current calendar day, independent of buckets and grouping, and counts only
     * results present in the loaded statistics data. It matches details to results the same way
     * buildBuckets does.
     */
    private void updateTodaySummary(StatisticsCache.StatisticsData stats) {
        Date today = new Date();
        Date startOfDay = AppUtils.startOfDay(today);
        Date endOfDay = AppUtils.endOfDay(today);
        int durationTotal = 0;
        int correctTotal = 0;
        int incorrectTotal = 0;
        for (DBExerciseResult result : stats.resultsById.values()) {
            Date date = result.getDate();
            if (date.before(startOfDay) || date.after(endOfDay)) {
                continue;
            }
            for (DBExerciseResultDetail detail: stats.details) {
                // check if the result detail belongs to the exercise
                if (detail.getExerciseResultId() == result.getId()) {
                    correctTotal += detail.getCorrect();
                    incorrectTotal += detail.getIncorrect();
                }
            }
            if (result.getDuration() != null) {
                durationTotal += result.getDuration();
            }
        }
        todayDurationText.setText(AppUtils.formatDuration(durationTotal));
        int total = incorrectTotal + correctTotal;
        int successRate = AppUtils.percentage(total, correctTotal);
        String rangeSuccessRateLabel = successRate + "% (" + correctTotal + "/" + total + ")";
        todaySuccessRateText.setText(rangeSuccessRateLabel);
    }

    /**
     * Builds labels and chart entries per bucket, then updates the button, the today summary, the
     * range summary, the charts and the detail list in turn. All lists are indexed alike: position
     * i is bucket i and x value i of both charts.
     */
    private void refresh() {
        StatisticsCache.StatisticsData stats = StatisticsCache.getInstance().getStats(getContext());
        List<DateBucket> buckets = buildBuckets(stats);

        GroupBy groupBy = StatisticsPrefs.getGroupBy(getContext());
        SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
        // Drops the year and the separators next to it from the locale's short date pattern,
        // keeping day labels short. For example, "M/d/yy" becomes "M/d", "dd.MM.yy" becomes
        // "dd.MM" and "yyyy-MM-dd" becomes "MM-dd".
        String dateFormatPattern = format.toPattern().replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "");
        format.applyPattern(dateFormatPattern);
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM yy");
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

        List<String> xLabels = new ArrayList<>();
        List<String> yLabels = new ArrayList<>();
        List<Integer> secondsList = new ArrayList<>();
        List<BarEntry> durationEntries = new ArrayList<>();
        List<BarEntry> successRateEntries = new ArrayList<>();
        float durationMaxMinutes = 0;
        int i = 0;
        for (DateBucket b: buckets) {
            int y;
            // A bucket with no answers gets y = -1 and an empty success label, and showDetailRows
            // reads that empty label as "no answers".
            if (b.correct <= 0 && b.incorrect <= 0) {
                y = -1;
                yLabels.add("");
            } else {
                int successRate = AppUtils.percentage(b.correct + b.incorrect, b.correct);
                y = successRate;
                yLabels.add(successRate + "%" + " ("+b.correct+"/"+(b.correct + b.incorrect)+")");
            }
            int seconds = b.durationSeconds;
            // durationSeconds holds the stored durations, so the bars are in minutes:
            // 90 s becomes 1.5, as the axis formatter reads them. The detail list keeps seconds.
            float minutes = seconds / 60f;
            // The largest bar in minutes decides the duration axis range and step in updateCharts.
            if (durationMaxMinutes < minutes) {
                durationMaxMinutes = minutes;
            }
            secondsList.add(seconds);
            durationEntries.add(new BarEntry(i, minutes));
            successRateEntries.add(new BarEntry(i, y));
            if (groupBy == GroupBy.DAYS) {
                xLabels.add(format.format(b.start.getTime()));
            } else if (groupBy == GroupBy.WEEKS) {
                // Week labels show both ends, such as "3/4 - 3/10"; month and year labels use only
                // the bucket start.
                xLabels.add(format.format(b.start.getTime()) + " - " + format.format(b.end.getTime()));
            } else if (groupBy == GroupBy.MONTHS) {
                xLabels.add(monthFormat.format(b.start.getTime()));
            } else {
                xLabels.add(yearFormat.format(b.start.getTime()));
            }
            i++;
        }
        // Shows the current grouping on the button that opens the dialog.
        groupByButton.setText(groupBy.labelRes);
        updateTodaySummary(stats);
        updateRangeSummary(stats, buckets);
        updateCharts(xLabels, successRateEntries, durationEntries, durationMaxMinutes);
        showDetailRows(xLabels, yLabels, secondsList);
    }
}
