/*
 * Lists, for each training type, how often each question element was answered correctly across the
 * loaded statistics. refresh() clears the layout, takes the StatisticsData from StatisticsCache
 * and, for each type, keeps the details whose result's exercise has that type's ordinal. A
 * SessionStats built from those details feeds addGroup, which adds a title and one row per element
 * in the order buildRows sorts them. Groups appear in enum order, and types with no details get no
 * group.
 */
package statistics;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.AppUtils;
import app.ui2.Analytics;
import exercise.Exercise;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExerciseResult;
import com.calrilia.musictheory.dao.DBExerciseResultDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StatisticsQuestionsFragment extends Fragment {
    LinearLayout questionsLayout;

    /**
     * One list row: the element name with its correct and incorrect totals.
     */
    class QuestionRow {
        String label;
        int correct;
        int incorrect;
    }

    /**
     * Appends a titled block to questionsLayout. Rows are separated by 1 px grey lines with 5 dp
     * side margins, and none follows the last row.
     */
    private void addGroup(Exercise.TrainingType trainingType, SessionStats sessionStats) {
        List<QuestionRow> rows = buildRows(sessionStats);

        TextView groupTitleTextView = new TextView(getContext());
        groupTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        groupTitleTextView.setTextColor(AppUtils.accentColor);
        groupTitleTextView.setText(trainingType.getTitle(getContext()));

        int padding = AppUtils.dpToPx(15, getContext());
        groupTitleTextView.setPadding(AppUtils.dpToPx(5, getContext()), padding, 0, 0);
        questionsLayout.addView(groupTitleTextView);

        int i = 0;
        for (QuestionRow row: rows) {
            RelativeLayout layout = (RelativeLayout)getActivity().getLayoutInflater()
                    .inflate(R.layout.result_list_item, questionsLayout, false);
            TextView textViewLeft = layout.findViewById(R.id.textViewLeft);
            TextView textViewRight = layout.findViewById(R.id.textViewRight);
            textViewLeft.setText(row.label);
            int total = row.correct + row.incorrect;
            // Shows the rate and then correct over total; AppUtils.percentage takes the total
            // first.
            textViewRight.setText(String.format("%d%% (%d/%d)", AppUtils.percentage(total, row.correct), row.correct,
                    row.correct + row.incorrect));
            questionsLayout.addView(layout);

            if (i < rows.size() - 1) {
                View separator = new View(getContext());
                separator.setBackgroundColor(Color.parseColor("#cccccc"));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = AppUtils.dpToPx(5 , getContext());
                params.rightMargin = AppUtils.dpToPx(5 , getContext());

                questionsLayout.addView(separator, params);
            }
            i++;
        }
    }

    private List<QuestionRow> buildRows(SessionStats stats) {
        List<QuestionRow> rows = new ArrayList<>();
        ArrayList<SessionStats.ElementStats> elementStatsList = stats.getElements();

        // Sorts in place the list getElements returns, ascending by correct ratio and then, on
        // ties, by total answers, so the weakest and least practised elements come first. For
        // example, a ratio of 0.5 from 2 answers sorts before 0.5 from 10.
        Collections.sort(elementStatsList, new Comparator<SessionStats.ElementStats>() {
            @Override
            public int compare(SessionStats.ElementStats lhs, SessionStats.ElementStats rhs) {
                int result = Float.compare(lhs.getCorrectRatio(), rhs.getCorrectRatio());
                if (result == 0) {
                    result = Integer.valueOf(lhs.getTotal()).compareTo(rhs.getTotal());
                }
                return result;
            }
        });

        for (SessionStats.ElementStats elementStats : elementStatsList) {
            QuestionRow row = new QuestionRow();
            row.label = elementStats.name;
            row.correct = elementStats.correct;
            row.incorrect = elementStats.incorrect;
            rows.add(row);
        }
        return rows;
    }

    private void refresh() {
        // Clears old groups first, because refresh runs on every resume and would otherwise append
        // the same groups again.
        questionsLayout.removeAllViews();
        StatisticsCache.StatisticsData stats = StatisticsCache.getInstance().getStats(getContext());
        for (Exercise.TrainingType trainingType: Exercise.TrainingType.values()) {
            List<DBExerciseResultDetail> filteredDetails = new ArrayList<>();
            for (DBExerciseResultDetail detail: stats.details) {
                DBExerciseResult result = stats.resultsById.get(detail.getExerciseResultId());
                // Each detail is traced through its result to its exercise. The exercise stores
                // the training type as an enum ordinal, so it is compared with
                // trainingType.ordinal().
                if (stats.exercisesById.get(result.getExerciseId()).getTrainingType() == trainingType.ordinal()) {
                    filteredDetails.add(detail);
                }
            }
            if (filteredDetails.size() > 0) {
                SessionStats ss = SessionStats.createFromDetails(getContext(), SessionStats.SessionSource.STATISTICS, null,
                        trainingType, filteredDetails, stats.resultsById, stats.exercisesById);
                addGroup(trainingType, ss);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statistics_questions_fragment, container, false);
        questionsLayout = view.findViewById(R.id.questions);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(getContext()).logScreenView("StatisticsQuestionsFragment");
        refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
