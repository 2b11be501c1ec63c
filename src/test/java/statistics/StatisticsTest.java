/*
 * Tests the statistics screen and the result screen against sessions written directly into the
 * repository, then opened the way a user would open them from the home screen. Before each test a
 * fresh activity is built, with the repository and the statistics cache reset. Helpers save
 * results dated a number of days back, wait for the background load, switch tabs, find the resumed
 * page and read chart bars through reflection. The tests check the three tabs, the date range and
 * grouping dialogs, the overview totals and charts, the weakest-first question list, the session
 * list and the screen shown after a session.
 */
package statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppSteps.idle;
import static testsupport.AppSteps.layout;
import static testsupport.AppSteps.resetSingletons;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.exercise.ExerciseRepository;
import app.settings.DateRange;
import app.settings.GroupBy;
import app.settings.StatisticsPrefs;
import app.theory.Interval;
import app.theory.Pitch;
import com.calrilia.musictheory.MainActivity;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.musictheory.dao.DBExerciseResult;
import com.calrilia.musictheory.inappbilling.UpgradeActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.material.tabs.TabLayout;
import exercise.Exercise.TrainingType;
import question.ChordQuestion;
import question.IntervalElement;
import question.Question;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The statistics screen from the home screen's Statistics button. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * Rebuilt before every test, so no test sees another test's screen.
     */
    MainActivity activity;

    @Before
    public void start() throws Exception {
        // the singletons outlive the app Robolectric makes for each test
        resetSingletons(ExerciseRepository.class, StatisticsCache.class);
        // setup brings the activity to resumed, and idle lets posted work finish before a test
        // reads any view.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    DBExercise exercise(TrainingType type) {
        // Takes the first stored exercise of the type; the false, false and null arguments are
        // passed as they stand.
        return ExerciseRepository.getInstance(activity).findExercises(type, false, false, null).get(0);
    }

    /** Saves one session as ExerciseFragment does: the result with its details, then its duration. */
    void save(DBExercise db, int daysAgo, int seconds, Object... questionCorrectIncorrect) {
        // Arguments come in triples of question, correct count and incorrect count; a length that
        // is not a multiple of three fails on a missing index.
        MusicElementStats stats = new MusicElementStats();
        for (int i = 0; i < questionCorrectIncorrect.length; i += 3) {
            Question q = (Question) questionCorrectIncorrect[i];
            stats.addCount(q, true, (Integer) questionCorrectIncorrect[i + 1]);
            stats.addCount(q, false, (Integer) questionCorrectIncorrect[i + 2]);
        }
        Calendar cal = Calendar.getInstance();
        // daysAgo of 0 means today; the date moves back that many calendar days.
        cal.add(Calendar.DATE, -daysAgo);
        cal.set(Calendar.HOUR_OF_DAY, 12); // noon: the day stays the same whatever the clock
        ExerciseRepository repo = ExerciseRepository.getInstance(activity);
        // The duration is set and saved in a second step, after the result and its details exist.
        DBExerciseResult result = repo.saveResult(activity, db, cal.getTime(), stats, null);
        result.setDuration(seconds);
        repo.updateResult(result);
    }

    static IntervalElement note(String pitch) {
        return new IntervalElement(Pitch.parse(pitch));
    }

    void openStatistics() throws Exception {
        activity.findViewById(R.id.buttonStatistics).performClick();
        waitForLoad();
    }

    void waitForLoad() throws Exception {
        idle();
        // Polls up to 300 times with 10 ms sleeps, about 3 s, idling between them, until the
        // loading layout stops being VISIBLE. It must then be GONE, not merely INVISIBLE.
        for (int i = 0; i < 300 && activity.findViewById(R.id.layoutLoading).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.GONE, activity.findViewById(R.id.layoutLoading).getVisibility());
        layout(activity);
    }

    void selectTab(int position) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(position).select();
        idle();
        layout(activity);
    }

    Fragment page(Class<? extends Fragment> type) {
        Fragment stats = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        for (Fragment f : stats.getChildFragmentManager().getFragments()) {
            // The pager keeps neighbouring pages alive, so only the resumed instance of the type
            // counts as the page on screen.
            if (type.isInstance(f) && f.isResumed()) return f;
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Reads the chart's data field through reflection and returns the y values of its first data
     * set, in entry order.
     */
    static float[] bars(Fragment overview, int chartId) throws Exception {
        Field f = BarChart.class.getDeclaredField("data");
        f.setAccessible(true);
        BarData data = (BarData) f.get(overview.getView().findViewById(chartId));
        List<BarEntry> entries = data.getDataSets().get(0).getEntries();
        float[] y = new float[entries.size()];
        for (int i = 0; i < y.length; i++) y[i] = entries.get(i).getY();
        return y;
    }

    @Test
    public void threeTabsLoadTheResultsOfTheRange() throws Exception {
        DBExercise notes = exercise(TrainingType.NOTES_IDENT);
        // Saves two sessions of the same exercise, one today and one twenty days ago, each with
        // one right answer.
        save(notes, 0, 60, note("C4"), 1, 0);
        save(notes, 20, 60, note("D4"), 1, 0);
        openStatistics();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Overview", tabs.getTabAt(0).getText().toString());
        assertEquals("Questions", tabs.getTabAt(1).getText().toString());
        assertEquals("Sessions", tabs.getTabAt(2).getText().toString());
        assertEquals("Statistics", activity.getTitle().toString());
        page(StatisticsOverviewFragment.class);
        selectTab(1);
        page(StatisticsQuestionsFragment.class);
        selectTab(2);
        page(StatisticsSessionsFragment.class);
        // The pager's current item follows the selected tab.
        assertEquals(2, ((ViewPager2) activity.findViewById(R.id.viewPager)).getCurrentItem());
        // the default range is the last 7 days: the session of 20 days ago is left out
        StatisticsCache.StatisticsData data = StatisticsCache.getInstance().getStats(activity);
        // Only today's session is loaded, with its one detail row, and the range spans 7 days.
        assertEquals(1, data.resultsById.size());
        assertEquals(1, data.details.size());
        assertEquals(7, data.getDayCount());
    }

    @Test
    public void rangeChangeRegroupsAndAllTimeNeedsUpgrade() throws Exception {
        // Setting the grouping after the range keeps months, whatever grouping the range change
        // chose.
        StatisticsPrefs.setRangeAndAdjustGroupBy(activity, DateRange.LAST_90_DAYS);
        StatisticsPrefs.setGroupBy(activity, GroupBy.MONTHS);
        // One right and one wrong answer 20 days back fall inside the 90-day range, giving 50% of
        // two answers.
        save(exercise(TrainingType.NOTES_IDENT), 20, 60, note("C4"), 1, 1);
        openStatistics();
        Fragment overview = page(StatisticsOverviewFragment.class);
        assertEquals("50% (1/2)", text(overview, R.id.txtRangeSuccessRate));

        shadowOf(activity).clickMenuItem(R.id.menuitem_stats_date_range);
        AlertDialog dialog = latestDialog();
        // The dialog opens with the saved range selected.
        assertEquals(R.id.radioLast90Days, ((RadioGroup) dialog.findViewById(R.id.radioGroupDateRange)).getCheckedRadioButtonId());
        ((RadioGroup) dialog.findViewById(R.id.radioGroupDateRange)).check(R.id.radioLast7Days);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForLoad();
        // months are too coarse for 7 days: the grouping falls to days, and the page shows the new range
        assertEquals(DateRange.LAST_7_DAYS, StatisticsPrefs.getRange(activity));
        assertEquals(GroupBy.DAYS, StatisticsPrefs.getGroupBy(activity));
        overview = page(StatisticsOverviewFragment.class);
        assertEquals("Last 7 days", text(overview, R.id.txtRangeTitle));
        assertEquals("Days", text(overview, R.id.btnGroupBy));
        // After the switch, the 20-day-old session lies outside the range, so the page shows zero
        // of zero and one bar for each of the 7 days.
        assertEquals("0% (0/0)", text(overview, R.id.txtRangeSuccessRate));
        assertEquals(7, bars(overview, R.id.chartSuccessRate).length);

        // a free user picking All time goes to Upgrade, and the range stays
        shadowOf(activity).clickMenuItem(R.id.menuitem_stats_date_range);
        dialog = latestDialog();
        // The All time label starts with that text and continues inside parentheses.
        assertTrue(((TextView) dialog.findViewById(R.id.radioAll)).getText().toString().startsWith("All time ("));
        ((RadioGroup) dialog.findViewById(R.id.radioGroupDateRange)).check(R.id.radioAll);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Choosing All time on a free account starts UpgradeActivity instead of applying the
        // range.
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(DateRange.LAST_7_DAYS, StatisticsPrefs.getRange(activity));
    }

    @Test
    public void overviewTotalsChartsAndGroupBy() throws Exception {
        DBExercise notes = exercise(TrainingType.NOTES_IDENT);
        // Saves sessions today (3 of 4, 120 s), two days ago (1 of 2, 60 s) and ten days ago (5 of
        // 5, 600 s); the last one falls outside the 7-day range.
        save(notes, 0, 120, note("C4"), 3, 1);
        save(notes, 2, 60, note("C4"), 1, 0, note("D4"), 0, 1);
        save(notes, 10, 600, note("C4"), 5, 0);
        openStatistics();
        Fragment overview = page(StatisticsOverviewFragment.class);
        // The Today card counts only today's session: 3 of 4 is 75%, and 120 s reads 2m 0s.
        assertEquals("75% (3/4)", text(overview, R.id.txtTodaySuccessRate));
        assertEquals("2m 0s", text(overview, R.id.txtTodayDuration));
        assertEquals("Last 7 days", text(overview, R.id.txtRangeTitle));
        // The range adds up the two recent sessions: 4 of 6 is 67% and 180 s is 3m 0s. The average
        // over 7 days is 180 / 7 = 25.7 s, shown as 26s.
        assertEquals("67% (4/6)", text(overview, R.id.txtRangeSuccessRate));
        assertEquals("3m 0s", text(overview, R.id.txtRangeDuration));
        assertEquals("26s", text(overview, R.id.txtRangeAvgDuration));
        // one bar a day, oldest first; -1 marks a day without answers; durations in minutes
        float[] rates = bars(overview, R.id.chartSuccessRate);
        float[] minutes = bars(overview, R.id.chartDuration);
        assertEquals(7, rates.length);
        // Index 6 is today, and index 4 is two days ago at 1 of 2, or 50%; index 5, yesterday, has
        // no answers.
        assertEquals(75f, rates[6], 0);
        assertEquals(50f, rates[4], 0);
        assertEquals(-1f, rates[5], 0);
        // Minutes are seconds divided by 60, so 120 s gives 2 and 60 s gives 1; a day without
        // sessions gives 0.
        assertEquals(2f, minutes[6], 0);
        assertEquals(1f, minutes[4], 0);
        assertEquals(0f, minutes[0], 0);
        // detail rows newest first, each followed by a separator but the last
        ViewGroup rows = overview.getView().findViewById(R.id.detailsLinearLayout);
        // Seven day rows with six separators between them make 13 children; child 2 is yesterday's
        // row, which shows --- because it has no answers.
        assertEquals(13, rows.getChildCount());
        assertEquals("75% (3/4)", ((TextView) rows.getChildAt(0).findViewById(R.id.textViewMiddle)).getText().toString());
        assertEquals("---", ((TextView) rows.getChildAt(2).findViewById(R.id.textViewRight)).getText().toString());

        overview.getView().findViewById(R.id.btnGroupBy).performClick();
        AlertDialog dialog = latestDialog();
        // With a 7-day range only Days can be picked, and the warning view is shown.
        assertTrue(dialog.findViewById(R.id.radioDays).isEnabled());
        assertFalse(dialog.findViewById(R.id.radioWeeks).isEnabled());
        assertFalse(dialog.findViewById(R.id.radioYears).isEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.groupByWarning).getVisibility());
        dialog.dismiss();

        // Changing the range through the prefs alone does not reload the page, so the chart below
        // still draws the 7 loaded days.
        StatisticsPrefs.setRangeAndAdjustGroupBy(activity, DateRange.LAST_90_DAYS);
        overview.getView().findViewById(R.id.btnGroupBy).performClick();
        dialog = latestDialog();
        assertTrue(dialog.findViewById(R.id.radioMonths).isEnabled());
        assertFalse(dialog.findViewById(R.id.radioYears).isEnabled());
        ((RadioGroup) dialog.findViewById(R.id.radioGroupGroupBy)).check(R.id.radioWeeks);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(GroupBy.WEEKS, StatisticsPrefs.getGroupBy(activity));
        assertEquals("Weeks", text(overview, R.id.btnGroupBy));
        // the cache still holds the 7 days: weeks end on Sunday, so they make one or two weeks
        boolean sunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        // On a Sunday all 7 days fall in one week, giving one row. On other days they split across
        // two weeks, giving two rows and a separator.
        assertEquals(sunday ? 1 : 2, bars(overview, R.id.chartSuccessRate).length);
        assertEquals(sunday ? 1 : 3, rows.getChildCount());
    }

    @Test
    public void questionsWeakestFirstPerTrainingType() throws Exception {
        DBExercise notes = exercise(TrainingType.NOTES_IDENT);
        // C4 is 3 of 4 yesterday and 0 of 2 today, D4 is 0 of 2, and E4 is 2 of 2; a separate
        // intervals session adds a major third at 1 of 2.
        save(notes, 1, 60, note("C4"), 3, 1, note("D4"), 0, 2);
        save(notes, 0, 60, note("C4"), 0, 2, note("E4"), 2, 0);
        save(exercise(TrainingType.INTERVALS_IDENT), 0, 60, new ChordQuestion(Interval.MAJOR_THIRD, Pitch.parse("C4")), 1, 1);
        openStatistics();
        selectTab(1);
        ViewGroup questions = page(StatisticsQuestionsFragment.class).getView().findViewById(R.id.questions);
        // Within a group, rows run from the lowest success rate up: D4 at 0%, then C4 at (3 + 0)
        // of (4 + 2) = 50%, then E4 at 100%.
        List<String> lines = new ArrayList<>();
        // Plain TextViews are group headers; grouped rows are read as their left and right texts
        // joined by a space.
        for (int i = 0; i < questions.getChildCount(); i++) {
            View v = questions.getChildAt(i);
            if (v instanceof TextView) lines.add(((TextView) v).getText().toString());
            else if (v instanceof ViewGroup) lines.add(((TextView) v.findViewById(R.id.textViewLeft)).getText() + " "
                    + ((TextView) v.findViewById(R.id.textViewRight)).getText());
        }
        // the two sessions' C4 share one row; groups follow the training types' order
        assertEquals(List.of(TrainingType.NOTES_IDENT.getTitle(activity), "D4 0% (0/2)", "C4 50% (3/6)", "E4 100% (2/2)",
                TrainingType.INTERVALS_IDENT.getTitle(activity), "major third 50% (1/2)"), lines);
    }

    @Test
    public void sessionsNewestFirst() throws Exception {
        DBExercise notes = exercise(TrainingType.NOTES_IDENT);
        // The older session, three days ago, has 1 of 2 in 90 s; the newer one, today, has 3 of 4
        // in 120 s.
        save(notes, 3, 90, note("C4"), 1, 1);
        save(notes, 0, 120, note("C4"), 3, 1);
        openStatistics();
        selectTab(2);
        ListView list = page(StatisticsSessionsFragment.class).getView().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        // Each row's right-hand text puts the success rate and the duration on two lines, with 90
        // s shown as 1m 30s.
        assertEquals("75% (3/4)\n2m 0s", ((TextView) first.findViewById(R.id.textViewRightSessionDetail)).getText().toString());
        assertEquals("50% (1/2)\n1m 30s", ((TextView) list.getChildAt(1).findViewById(R.id.textViewRightSessionDetail)).getText().toString());
        // The title is built with an HTML line break and rendered through Html.fromHtml, so the
        // row's text must equal the rendered form.
        String title = ExerciseLabels.buildTitle(activity, notes.getId(), "<br>");
        assertEquals(android.text.Html.fromHtml(title).toString(), ((TextView) first.findViewById(R.id.textViewDetail)).getText().toString());
        assertTrue(title.contains("<br>"));
    }

    /** Answers the current question with the first answer button, as a user would. */
    void answer() {
        List<View> buttons = new ArrayList<>();
        // Collects, depth first, only the visible buttons with non-empty text under the answer
        // container.
        collectButtons(activity.findViewById(R.id.answerInputViewContainer), buttons);
        // The first button may be right or wrong, so callers check only the answer counts.
        buttons.get(0).performClick();
        idle();
    }

    static void collectButtons(View v, List<View> out) {
        if (v instanceof android.widget.Button && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectButtons(((ViewGroup) v).getChildAt(i), out);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void resultWithoutRecordedDurationShowsNoTime() throws Exception {
        DBExercise notes = exercise(TrainingType.NOTES_IDENT);
        MusicElementStats stats = new MusicElementStats();
        stats.addCount(note("C4"), true, 1);
        // No setDuration call follows, and the result screen is expected to show 0s.
        DBExerciseResult result = ExerciseRepository.getInstance(activity).saveResult(activity, notes, new Date(), stats, null);
        // showResults is called directly for the saved result, without running a session.
        exercise2.ExerciseTracking.showResults(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment),
                exercise.Exercise.create(activity, notes), result, 1);
        idle();
        assertEquals("Duration: 0s", text(R.id.txtLastTrainingSubtitle1));
    }

    @Test
    public void successRateBarRedrawsOnNewProgress() {
        com.calrilia.musictheory.statistics.SuccessRateBar bar = new com.calrilia.musictheory.statistics.SuccessRateBar(activity, null);
        // The flag is cleared first, so only setProgress can set it again.
        shadowOf(bar).clearWasInvalidated();
        bar.setProgress(0.5f);
        assertTrue(shadowOf(bar).wasInvalidated());
    }

    @Test
    public void resultScreenAfterSessionsAndRepeat() throws Exception {
        // Opens the exercise directly, skipping the Practice menus.
        app.ui.AppUtils.openExercise(activity, exercise.Exercise.create(activity, exercise(TrainingType.NOTES_IDENT)));
        idle();
        answer();
        activity.onBackPressed();
        idle();
        Fragment result = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertTrue(result instanceof TrainingResultFragment);
        assertEquals("Training finished", activity.getTitle().toString());
        // A single answer with the first button gives either 0% or 100% of one.
        assertTrue(text(R.id.txtLastTrainingTitle), text(R.id.txtLastTrainingTitle).matches("Success rate: (0|100)% \\(\\d/1\\)"));
        assertTrue(text(R.id.txtLastTrainingSubtitle1).startsWith("Duration: "));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.finishedDetailList)).getChildCount());
        // a single session today: no Today card
        assertEquals(View.GONE, activity.findViewById(R.id.cardTodayTraining).getVisibility());

        // Repeat starts a new session of the same exercise.
        activity.findViewById(R.id.btnRepeat).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof exercise2.ExerciseFragment);
        answer();
        activity.findViewById(R.id.buttonNext).performClick();
        idle();
        answer();
        activity.onBackPressed();
        idle();
        // the new session's result, and the day's two sessions newest first in the Today card
        assertTrue(text(R.id.txtLastTrainingTitle).endsWith("/2)"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardTodayTraining).getVisibility());
        assertTrue(text(R.id.txtTodayTrainingTitle).endsWith("/3)"));
        ViewGroup today = activity.findViewById(R.id.todayDetailList);
        // Two sessions and one separator make three children, with the newer session (2 answers)
        // first and the older one (1 answer) last.
        assertEquals(3, today.getChildCount());
        assertTrue(((TextView) today.getChildAt(0).findViewById(R.id.textViewRightSessionDetail)).getText().toString().contains("/2)"));
        assertTrue(((TextView) today.getChildAt(2).findViewById(R.id.textViewRightSessionDetail)).getText().toString().contains("/1)"));
        assertEquals(2, ExerciseRepository.getInstance(activity).getAllResults().size());
    }
}
