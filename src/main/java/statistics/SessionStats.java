/*
 * Builds per-label answer tallies for one session: either the latest result of one exercise or
 * every detail in the cached statistics range. loadSession gathers result, exercise and detail
 * records from the repository or StatisticsCache, then createFromDetails resolves each detail to
 * its exercise, parses its music element into a Question and adds its counts under that question's
 * display label. Totals and percentages are then derived by summing all label entries.
 */
package statistics;

import android.content.Context;

import app.exercise.ExerciseRepository;
import app.ui.AppUtils;
import app.ui2.Analytics;

import question.Question;

import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.musictheory.dao.DBExerciseResult;
import com.calrilia.musictheory.dao.DBExerciseResultDetail;

import exercise.Exercise;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionStats implements Serializable {

	public static enum SessionSource {
		EXERCISE_LAST_TRY, STATISTICS
	}

	public static class ElementStats implements Serializable {
		public String name;
		public int correct;
		public int incorrect;

		/**
		 * Float division, so with no answers 0/0 gives NaN rather than throwing; for example 3
		 * correct and 1 incorrect give 3/4 = 0.75.
		 */
		public float getCorrectRatio() {
			return (float)correct / (correct + incorrect);			
		}
		
		public int getTotal() {
			return correct + incorrect;
		}
		
		@Override
		public String toString() {
			return "name:" + name + " correct:" + correct + " incorrect:" + incorrect;
		}
	}

	public Exercise.TrainingType trainingType;
	private final ArrayList<ElementStats> elements = new ArrayList<ElementStats>();
	
	private Date date;
	
	
	public static SessionStats loadSession(Context context, SessionSource sessionSource, long exerciseId) {
		Map<Long, DBExerciseResult> resultsById = new HashMap<Long, DBExerciseResult>();
		Map<Long, DBExercise> exercisesById = new HashMap<Long, DBExercise>();
		Date date = null;
		Exercise.TrainingType trainingType = null;
		List<DBExerciseResultDetail> details = null;
		if (sessionSource == SessionSource.EXERCISE_LAST_TRY) {
			exercisesById.put(exerciseId, ExerciseRepository.getInstance(context).getExercise(exerciseId));
			// The stored training type is an ordinal into TrainingType.values(); it is only set
			// for the single-exercise source and stays null for STATISTICS.
			trainingType = Exercise.TrainingType.values()[exercisesById.get(exerciseId).getTrainingType()];
			DBExerciseResult result = ExerciseRepository.getInstance(context).findLatestResult(exerciseId);
			// With no result yet, details stay null and the session comes back empty with a null
			// date.
			if (result != null) {
				resultsById.put(result.getId(), result);
				details = ExerciseRepository.getInstance(context).getResultDetails(result);
				date = result.getDate();
			}
		} else if (sessionSource == SessionSource.STATISTICS) {
			StatisticsCache.StatisticsData stats = StatisticsCache.getInstance().getStats(context);
			resultsById = stats.resultsById;
			exercisesById = stats.exercisesById;
			details = stats.details;
			// The session date comes from the first detail's result, so it follows the cache's
			// detail order.
			if (details != null && details.size() > 0) {
				date = details.get(0).getExerciseResult().getDate();
			}
		}
		return createFromDetails(context, sessionSource, date, trainingType, details, resultsById, exercisesById);
	}
	
	
	public static SessionStats createFromDetails(Context context, SessionSource sessionSource, Date date, Exercise.TrainingType trainingType, List<DBExerciseResultDetail> details, Map<Long, DBExerciseResult> resultsById, Map<Long, DBExercise> exercisesById) {
		SessionStats sessionStats = new SessionStats();
		sessionStats.date = date;
		sessionStats.trainingType = trainingType;
		
		if (details != null) {
			for (DBExerciseResultDetail detail : details) {
				// Each detail's result must be in resultsById and that result's exercise in
				// exercisesById; the two maps are joined by id here.
				Exercise exercise = Exercise.create(context, exercisesById.get(resultsById.get(detail.getExerciseResultId()).getExerciseId()));
				Question question = null;
				try {
					question = Question.parse(detail.getMusicElement(), exercise);
				} catch (NumberFormatException nfe) {
					// The raw element string and exercise params are sent to analytics before the
					// exception is rethrown, so one unparsable record aborts the whole build.
					Exception ex = new Exception("NFE|" + detail.getMusicElement() + " | " + exercise.getExercise().getParams(), nfe);
					Analytics.getInstance(context).recordException(ex);
					throw nfe;
				}
				// Counts are merged by label text, so different questions with the same label
				// share one entry; both calls run even when a count is zero.
				String name = question.getLabel(context, exercise, sessionSource);
				sessionStats.addCount(name, true, detail.getCorrect());
				sessionStats.addCount(name, false, detail.getIncorrect());
			}
		}
		return sessionStats;
	}	


	public void addCount(String element, boolean correct, int count) {
		ElementStats elementStat = null;
		for (ElementStats es : elements) {
			if (es.name.equals(element)) {
				elementStat = es;
				break;
			}
		}
		if (elementStat == null) {
			elementStat = new ElementStats();
			elementStat.name = element;
			elements.add(elementStat);
		}
		if (correct) {
			elementStat.correct += count;
		} else {
			elementStat.incorrect += count;
		}
	}

	public int countAnswers(boolean correct) {
		int count = 0;
		for (ElementStats es : elements) {
			count += correct ? es.correct : es.incorrect;
		}
		return count;
	}

	@Override
	public String toString() {
		String s = "";
		for ( ElementStats es : elements) {
			s += es.toString() + ", ";
		}
		if (s.length() > 0) {
			s = s.substring(0, s.length() - 2);
		}
		return s;
	}


	public ArrayList<ElementStats> getElements() {
		return elements;
	}
	
	public int getPercentCorrect() {
		return AppUtils.percentage(getTotal(), countAnswers(true));
	}
	
	public int getTotal() {
		return countAnswers(true) + countAnswers(false);
	}
	
}
