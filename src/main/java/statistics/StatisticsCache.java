/*
 * Keeps one process-wide snapshot of exercise results, their details and exercises, filtered to
 * the date range chosen in statistics preferences. getStats loads synchronously on first use,
 * clear drops the snapshot so the next access reloads, and reload rebuilds it on a background
 * thread and then runs a callback on that thread. load, getStats and clear share the instance
 * lock, so a caller of getStats waits for a running load to finish.
 */
package statistics;

import android.content.Context;

import app.exercise.ExerciseRepository;
import app.settings.DateRange;
import app.settings.StatisticsPrefs;
import app.ui.AppUtils;

import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.musictheory.dao.DBExerciseResult;
import com.calrilia.musictheory.dao.DBExerciseResultDetail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsCache {

    public static class StatisticsData {
        public final Date from;
        public final Date to;
        public final Map<Long, DBExerciseResult> resultsById;
        public final List<DBExerciseResultDetail> details;
        public final Map<Long, DBExercise> exercisesById;

        public StatisticsData(Date from, Date to, Map<Long, DBExerciseResult> resultsById, List<DBExerciseResultDetail> details, Map<Long, DBExercise> exercisesById) {
            this.from = from;
            this.to = to;
            this.resultsById = resultsById;
            this.details = details;
            this.exercisesById = exercisesById;
        }

        /**
         * Counts whole-day steps from from until reaching to; for example from midnight six days
         * back to late tonight, seven steps are taken, so the span counts as seven days.
         */
        public int getDayCount() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(from);
            int dayCount = 0;
            while (calendar.getTime().before(to)) {
                calendar.add(Calendar.DATE, 1);
                dayCount++;
            }
            return dayCount;
        }

        public List<DBExerciseResult> getResultsSortedByDate() {
            List<DBExerciseResult> results = new ArrayList<DBExerciseResult>(this.resultsById.values());
            Collections.sort(results, new Comparator<DBExerciseResult>() {
                @Override
                public int compare(DBExerciseResult r1, DBExerciseResult r2) {
                    // Arguments are swapped so the newest result comes first.
                    return r2.getDate().compareTo(r1.getDate());
                }
            });
            return results;
        }

    }

    private static StatisticsCache instance;
    public static synchronized StatisticsCache getInstance() {
        if (instance == null) {
            instance = new StatisticsCache();
        }
        return instance;
    }

    // volatile: isLoaded reads it on the UI thread without the lock that load holds.
    private volatile StatisticsData stats;
    private Thread loadThread;

    private synchronized void load(Context context) {

        DateRange dateRange = StatisticsPrefs.getRange(context);
        int numDays = dateRange.days;

        Date now = new Date();
        Date fromDate = AppUtils.startOfDay(now);
        Date toDate = AppUtils.endOfDay(now);
        Calendar calFrom = Calendar.getInstance();
        calFrom.setTime(fromDate);
        // Moving back numDays - 1 days keeps today inside the range: for 7 days the start lies six
        // days before today's start.
        calFrom.add(Calendar.DAY_OF_MONTH, -numDays + 1);
        fromDate = calFrom.getTime();
        // A non-positive day count means no lower bound; the start is then taken from the data
        // further down.
        if (numDays <= 0) {
            fromDate = null;
        }

        ExerciseRepository repository = ExerciseRepository.getInstance(context);
        Map<Long, DBExerciseResult> resultsById = repository.getResultsByDate();
        List<DBExerciseResultDetail> details = repository.getAllResultDetails();
        Map<Long, DBExercise> exercisesById = repository.getExercisesByType(null);

        Map<Long, DBExerciseResult> filteredResultsById = new HashMap<Long, DBExerciseResult>();
        for (Map.Entry<Long, DBExerciseResult> entry : resultsById.entrySet()) {
            // && binds tighter than ||, so a result is dropped when it is before a set start date,
            // or, for any range, after toDate.
            if (fromDate != null && entry.getValue().getDate().compareTo(fromDate) < 0 || entry.getValue().getDate().compareTo(toDate) > 0) {
                continue;
            }
            filteredResultsById.put(entry.getKey(), entry.getValue());
        }

        List<DBExerciseResultDetail> filteredDetails = new ArrayList<DBExerciseResultDetail>();
        for (DBExerciseResultDetail detail : details) {
            // A detail is kept only when its result survived the date filter.
            if (!filteredResultsById.containsKey(detail.getExerciseResultId())) {
                continue;
            }
            filteredDetails.add(detail);
        }

        // determine min date
        if (fromDate == null) {
            // With no fixed start, the earliest kept result date becomes the start; with no
            // results at all it falls back to the start of today.
            for (Map.Entry<Long, DBExerciseResult> entry : filteredResultsById.entrySet()) {
                Date date = entry.getValue().getDate();
                if (fromDate == null || date.before(fromDate)) {
                    fromDate = date;
                }
            }
        }
        if (fromDate == null) {
            fromDate = AppUtils.startOfDay(now);
        }

        // Exercises are not date-filtered; only results and details are.
        stats = new StatisticsData(fromDate, toDate, filteredResultsById, filteredDetails, exercisesById);
    }

    /**
     * Loads on the caller's thread when empty, so the first call blocks until the repository reads
     * finish.
     */
    public synchronized StatisticsData getStats(Context context) {
        if (stats == null) {
            load(context.getApplicationContext());
        }
        return stats;
    }

    public synchronized void clear() {
        stats = null;
    }

    public void reload(Context context, AppUtils.ActionCallback callback) {
        // Waits for any earlier reload thread to end, so background loads do not overlap; an
        // interrupt while waiting is ignored and the new load starts anyway.
        if (loadThread != null) {
            try {
                loadThread.join();
            } catch (InterruptedException ie) {
            }
        }
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                load(context.getApplicationContext());
                // The callback runs on this background thread, so callers must switch to the UI
                // thread themselves.
                callback.onAction();
            }
        });
        loadThread.start();
    }

    public boolean isLoaded() {
        return stats != null;
    }

}
