/*
 * Shows the outcome of a finished training session and lets the user start the same exercise
 * again. onCreate resolves the result id, from the arguments on first creation or from the saved
 * state after recreation, and loads that result and its exercise from ExerciseRepository before
 * any view exists. onCreateView only finds the views. Each onResume then fills two cards: the last
 * try of this exercise, from SessionStats, and every result recorded on the same day, broken down
 * per session. The repeat button leaves this screen and opens a new exercise built from the loaded
 * one.
 */
package statistics;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.ui2.Analytics;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.musictheory.dao.DBExerciseResult;
import com.calrilia.musictheory.dao.DBExerciseResultDetail;
import app.exercise.ExerciseRepository;
import exercise.Exercise;
import app.ui.AppUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TrainingResultFragment extends Fragment {
    /**
     * Saved under "PARAM_RESULT_ID" in onSaveInstanceState, so a recreated fragment reloads the
     * same result.
     */
    private long resultId;
    private long exerciseId;
    private DBExercise exercise;
    private DBExerciseResult exerciseResult;
    /**
     * Reassigned on every bindLastTraining call and read by populateLastDetails, so it must be
     * loaded before the rows are built.
     */
    private SessionStats stats;
    private RelativeLayout todayCard;
    private LinearLayout todayDetailList;
    private LinearLayout lastDetailList;
    private TextView lastTitle, lastSubtitle, todayTitle, todaySubtitle, todayText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A fresh fragment reads the id from its arguments; after recreation the arguments are
        // skipped and the id comes from the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            resultId = getArguments().getLong("PARAM_RESULT_ID");
        } else {
            resultId = savedInstanceState.getLong("PARAM_RESULT_ID");
        }
        // The exercise id is taken from the stored result, not from the arguments, so the result
        // must be loaded before the exercise.
        exerciseResult = ExerciseRepository.getInstance(getContext()).getResult(resultId);
        exerciseId = exerciseResult.getExerciseId();
        exercise = ExerciseRepository.getInstance(getContext()).getExercise(exerciseId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.training_result_fragment, container, false);
        todayCard = view.findViewById(R.id.cardTodayTraining);
        lastTitle = view.findViewById(R.id.txtLastTrainingTitle);
        lastSubtitle = view.findViewById(R.id.txtLastTrainingSubtitle1);
        lastDetailList = view.findViewById(R.id.finishedDetailList);
        todayText = view.findViewById(R.id.todayTrainingText);
        todayTitle = view.findViewById(R.id.txtTodayTrainingTitle);
        todaySubtitle = view.findViewById(R.id.txtTodayTrainingSubtitle1);
        todayDetailList = view.findViewById(R.id.todayDetailList);
        view.findViewById(R.id.btnRepeat).setOnClickListener(this::onRepeatClicked);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(getContext()).logScreenView("TrainingResultFragment");
        getActivity().setTitle(getResources().getString(R.string.training_finished_title));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
        // Both cards are rebuilt on every resume from fresh repository reads; each populate method
        // empties its list first, so rows are not duplicated.
        bindLastTraining();
        bindTodayTraining();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("PARAM_RESULT_ID", resultId);
    }

    private void onRepeatClicked(View v) {
        repeatExercise();
    }

    private void repeatExercise() {
        // The current back-stack entry is popped first, then a fresh Exercise is created from the
        // same DBExercise and opened.
        getActivity().getSupportFragmentManager().popBackStack();
        AppUtils.openExercise(getActivity(), Exercise.create(getContext(), exercise));
    }

    private void bindLastTraining() {
        // The last try is looked up by exercise id, so it reflects that exercise's latest session.
        stats = SessionStats.loadSession(getContext(), SessionStats.SessionSource.EXERCISE_LAST_TRY, exerciseId);
        populateLastDetails();
        int percent = stats.getPercentCorrect();
        // For example, 3 correct out of 4 answers gives the success-rate text for 75 followed by "
        // (3/4)".
        String title = getResources().getString(R.string.stats_success_rate, percent) + " (" + stats.countAnswers(true) + "/" + stats.getTotal() + ")";
        lastTitle.setText(title);
        // A result with no recorded duration counts as 0 s, as in the day's total below.
        int duration = exerciseResult.getDuration() != null ? exerciseResult.getDuration() : 0;
        String subtitle = getResources().getString(R.string.stats_duration, AppUtils.formatDuration(duration));
        lastSubtitle.setText(subtitle);
    }

    private void bindTodayTraining() {
        ExerciseRepository repo = ExerciseRepository.getInstance(getContext());
        Date date = exerciseResult.getDate();
        List<DBExerciseResult> results = repo.getResultsForDay(date);
        List<DBExerciseResultDetail> details = repo.getDetailsForDay(date);
        int durationOfAllToday = 0;
        // A single result for the day is the session already shown in the last-try card, so the
        // today card is hidden.
        if (results.size() == 1) {
            todayCard.setVisibility(View.GONE);
        } else {
            populateTodayDetails(results, details);
            String dateStr = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
            todayText.setText(getResources().getString(R.string.training_finished_today) + " " + dateStr);
            int correctAll = 0, answersAll = 0;
            // Details are matched to results by result id. Incorrect counts go into answersAll
            // first and correct counts are added at the end: details of 4/1 and 2/3
            // (correct/incorrect) give correctAll 6 and answersAll 4 + 6 = 10, shown as "(6/10)".
            for (DBExerciseResult r : results) {
                for (DBExerciseResultDetail d : details) {
                    if (d.getExerciseResultId() == r.getId()) {
                        correctAll += d.getCorrect();
                        answersAll += d.getIncorrect();
                    }
                }
                // A result with no duration adds nothing to the day's total.
                if (r.getDuration() != null) {
                    durationOfAllToday += r.getDuration();
                }
            }
            answersAll += correctAll;
            // percentage takes the total first and the part second, the same order used for the
            // per-row figures.
            int percent = AppUtils.percentage(answersAll, correctAll);
            String title = getResources().getString(R.string.stats_success_rate, percent) + " (" + correctAll + "/" + answersAll + ")";
            todayTitle.setText(title);
            String subtitle = getResources().getString(R.string.stats_duration, AppUtils.formatDuration(durationOfAllToday));
            todaySubtitle.setText(subtitle);
        }
    }

    private void populateLastDetails() {
        // Clearing first keeps a repeated onResume from appending a second copy of the rows.
        lastDetailList.removeAllViews();
        ArrayList<SessionStats.ElementStats> rows = stats.getElements();
        // The sort runs in place on the list from getElements, ordering it by compareDetailRows.
        Collections.sort(rows, (r1, r2) -> compareDetailRows(r1, r2));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        for (int i = 0; i < rows.size(); i++) {
            SessionStats.ElementStats row = rows.get(i);
            View rowItem = inflater.inflate(R.layout.training_result_detail_list_item, lastDetailList, false);
            TextView textLeft = rowItem.findViewById(R.id.textViewLeft);
            TextView textRight = rowItem.findViewById(R.id.textViewRight);
            // Element names may hold HTML markup, which is rendered here rather than shown as
            // text.
            textLeft.setText(Html.fromHtml(row.name));
            // With 3 correct and 1 incorrect this calls percentage(4, 3) and shows the percent
            // followed by "(3/4)".
            int percent = AppUtils.percentage(row.incorrect + row.correct, row.correct);
            String content = String.format("%d%% (%d/%d)", percent, row.correct, row.correct + row.incorrect);
            textRight.setText(content);
            lastDetailList.addView(rowItem);
            // A 1 dp separator with 5 dp side margins goes between rows only, never after the last
            // one.
            if (i != rows.size() - 1) {
                View separator = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1, getContext()));
                params.rightMargin = AppUtils.dpToPx(5, getContext());
                params.leftMargin = AppUtils.dpToPx(5, getContext());
                separator.setLayoutParams(params);
                separator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.training_result_list_separator_line));
                lastDetailList.addView(separator);
            }
        }
    }

    private void populateTodayDetails(List<DBExerciseResult> sessions, List<DBExerciseResultDetail> allDetails) {
        todayDetailList.removeAllViews();
        // newest session first
        Collections.sort(sessions, (r1, r2) -> r2.getDate().compareTo(r1.getDate()));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        for (int i = 0; i < sessions.size(); i++) {
            DBExerciseResult item = sessions.get(i);

            View rowItem = inflater.inflate(R.layout.statistics_session_list_item, todayDetailList, false);
            TextView txtDateTime = rowItem.findViewById(R.id.textViewDateTime);
            TextView txtDetail = rowItem.findViewById(R.id.textViewDetail);
            TextView txtRightSessionDetail = rowItem.findViewById(R.id.textViewRightSessionDetail);

            int correct = 0;
            int answers = 0;
            // Same matching by result id as the day totals: incorrect counts are summed first, and
            // the correct count is added on the next step.
            for (DBExerciseResultDetail detail : allDetails) {
                if (detail.getExerciseResultId() == item.getId()) {
                    correct += detail.getCorrect();
                    answers += detail.getIncorrect();
                }
            }
            answers = answers + correct;
            int percent = AppUtils.percentage(answers, correct);
            // These formats follow the device's date and time settings, and the time is placed on
            // a second line of the cell.
            java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
            java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getContext());
            String formatedDateTime = dateFormat.format(item.getDate()) + "\n" + timeFormat.format(item.getDate());
            String rightContent = percent + "%";
            rightContent += " (" + correct + "/" + answers + ")\n";
            // Without a duration a blank stands after the line break, so the cell still has two
            // lines.
            if (item.getDuration() != null) {
                rightContent += AppUtils.formatDuration(item.getDuration());
            } else {
                rightContent += " ";
            }

            // Exercise labels are joined with "<br>" so that Html.fromHtml puts each label on its
            // own line.
            String content = ExerciseLabels.buildTitle(getActivity(), item.getExerciseId(), "<br>");
            txtDateTime.setText(formatedDateTime);
            txtRightSessionDetail.setText(rightContent);
            txtDetail.setText(Html.fromHtml(content));
            todayDetailList.addView(rowItem);
            if (i != sessions.size() - 1) {
                View separator = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1, getContext()));
                params.rightMargin = AppUtils.dpToPx(5, getContext());
                params.leftMargin = AppUtils.dpToPx(5, getContext());
                separator.setLayoutParams(params);
                separator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.training_result_list_separator_line));
                todayDetailList.addView(separator);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // setHasOptionsMenu(true) in onCreate routes the menu here, and clearing it leaves this
        // screen with no option items.
        menu.clear();
    }

    /**
     * Orders rows by ascending correct ratio, and on a tie by ascending total, so the weakest
     * elements come first. For example, rows with ratio 0.5 and total 4, ratio 0.5 and total 2,
     * and ratio 0.9 end up ordered (0.5, 2), (0.5, 4), (0.9).
     */
    private static int compareDetailRows(SessionStats.ElementStats row1, SessionStats.ElementStats row2) {
        float rate1 = row1.getCorrectRatio();
        float rate2 = row2.getCorrectRatio();
        int result = Float.compare(rate1, rate2);
        if (result == 0) {
            int total1 = row1.getTotal();
            int total2 = row2.getTotal();
            result = ((Integer) total1).compareTo(total2);
        }
        return result;
    }
}
