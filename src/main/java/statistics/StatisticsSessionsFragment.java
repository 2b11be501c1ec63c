/*
 * Shows one list entry per stored exercise result, in the order getResultsSortedByDate gives, with
 * its date and time, success rate, duration and exercise title. refresh() rebuilds the item maps
 * and sets a new SessionListAdapter on every onResume.
 */
package statistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.ui.AppUtils;
import app.ui2.Analytics;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExerciseResult;
import com.calrilia.musictheory.dao.DBExerciseResultDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsSessionsFragment extends Fragment {
    ListView listView;
    List<Map<String,Object>> sessionItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statistics_sessions_fragment, container, false);
        listView = view.findViewById(R.id.listView);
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
        Analytics.getInstance(getContext()).logScreenView("StatisticsSessionsFragment");
        refresh();
    }

    private void refresh() {
        sessionItems = buildSessionItems(getActivity());
        SessionListAdapter adapter = new SessionListAdapter(getActivity(), sessionItems, false);
        listView.setAdapter(adapter);
    }

    /**
     * Builds the list items for recent sessions from the loaded statistics data.
     */
    List<Map<String, Object>> buildSessionItems(FragmentActivity activity) {
        StatisticsCache.StatisticsData stats = StatisticsCache.getInstance().getStats(activity);
        List<Map<String, Object>> items = new ArrayList<>();
        // For each result, every detail is scanned and the ones carrying its id are summed, so the
        // work grows with results times details.
        for (DBExerciseResult result: stats.getResultsSortedByDate()) {
            int totalCorrect = 0;
            int totalIncorrect = 0;
            // get stats for each answer type
            for (DBExerciseResultDetail resultDetail: stats.details)
            {
                if (resultDetail.getExerciseResultId() != result.getId()) {
                    continue;
                }
                totalCorrect += resultDetail.getCorrect();
                totalIncorrect += resultDetail.getIncorrect();
            }
            int total = totalCorrect + totalIncorrect;
            int successRate = AppUtils.percentage(total, totalCorrect);
            // Date and time use the device's own formats and sit on two lines.
            String dateTimeText = android.text.format.DateFormat.getDateFormat(activity).format(result.getDate()) + "\n" +
                    android.text.format.DateFormat.getTimeFormat(activity).format(result.getDate());
            // The trailing newline puts the duration on a second line, and when no duration is
            // stored a single space fills that line.
            String rateText = successRate + "%" + " ("+totalCorrect+"/"+(total)+")\n";
            if (result.getDuration() != null) {
                rateText += AppUtils.formatDuration(result.getDuration());
            } else {
                rateText += " ";
            }
            Map<String, Object> item = new HashMap<>();
            item.put("DATA_KEY_DATETIME", dateTimeText);
            item.put("DATA_KEY_SESSION_RESULTS", rateText);
            // ExerciseLabels.buildTitle is passed "<br>", an HTML line break, for this title.
            item.put("DATA_KEY_DETAIL", ExerciseLabels.buildTitle(activity, result.getExerciseId(), "<br>"));
            items.add(item);
        }
        return items;
    }
}
