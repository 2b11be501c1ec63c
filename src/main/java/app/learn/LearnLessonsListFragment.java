/*
 * Lists the lessons of one topic and opens the one the user taps. The topic comes from the
 * fragment arguments on first creation and from the saved state after recreation, under the key
 * that onSaveInstanceState writes. onCreate runs before onCreateView, so loadLessons can read it.
 * loadLessons turns each lesson into a map of row fields for LessonListAdapter. A tap passes the
 * row position to openLesson, which looks the lesson up again by that position: an exercise lesson
 * starts its exercise, and a text lesson pushes a LearnWebViewFragment and is marked read.
 */
package app.learn;

import app.exercise.ExerciseRepository;
import app.settings.LessonReadPrefs;
import app.ui.AppUtils;
import app.ui2.Analytics;
import exercise.Exercise;
import statistics.SessionStats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.musictheory.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LearnLessonsListFragment extends Fragment {

	/**
	 * Level whose lessons are listed; its key is also part of the lookup for each text lesson's
	 * read flag.
	 */
	private LessonRegistry.Level topic;
	private ListView lessonsListView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (savedInstanceState == null) {
			topic = (LessonRegistry.Level)getArguments().getSerializable("SAVED_INSTANCE_LEARN_TOPIC");
		} else {
			topic = (LessonRegistry.Level)savedInstanceState.getSerializable("SAVED_INSTANCE_LEARN_TOPIC");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.learn_mode_menu, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.learn_lessons_list_fragment, container, false);
		lessonsListView = v.findViewById(R.id.lessonsList);

		loadLessons();

		lessonsListView.setOnItemClickListener((adapterView, view, position, id) -> onLessonClicked(adapterView, view, position, id));

		return v;
	}

	private void loadLessons() {
		// One map per lesson, added in lesson order, so a row's list position equals its lesson
		// index.
		List<Map<String,Object>> data = new ArrayList();
		List<LessonRegistry.Lesson> lessons = LessonRegistry.LEVEL_LESSONS.get(topic);
		for (int i=0; i < lessons.size(); i++) {
			Map<String,Object> entry = new HashMap<>();
			LessonRegistry.Lesson lesson = lessons.get(i);
			// The row label counts from one, so the lesson at index 0 shows the lesson title
			// string followed by " 1".
			entry.put("DATA_KEY_LESSON_NR", getString(R.string.learn_lesson_title) + " " + (i + 1));
			entry.put("DATA_KEY_TITLE", getResources().getString(lesson.titleRes));
			if (lesson instanceof LessonRegistry.ExerciseLesson) {
				// Type 2: exercise lesson
				entry.put("DATA_KEY_TYPE", 2);
				final DBExercise exercise = ((LessonRegistry.ExerciseLesson)lesson).getExercise(getContext());
				// A missing exercise (the topics list reports it) leaves the row without subtitle and
				// rate.
				if (exercise == null) {
					// The entry is still added, so every later row keeps a position that matches
					// its lesson index.
					data.add(entry);
					continue;
				}
				// The stored training type is used as an ordinal index into
				// Exercise.TrainingType.values().
				entry.put("DATA_KEY_SUBTITLE", Exercise.TrainingType.values()[exercise.getTrainingType()].getTitle(getContext()));
				SessionStats sessionStats = SessionStats.loadSession(getContext(), SessionStats.SessionSource.EXERCISE_LAST_TRY, exercise.getId());
				// A last try with no recorded elements shows no rate at all, not 0%.
				if (sessionStats.getElements().size() > 0) {
					int successRateInt = sessionStats.getPercentCorrect();
					// Rates of 90 and above get the green flag: 90 sets it, while 89 shows "89%"
					// without it. The topics screen uses the same threshold to count an exercise
					// as done.
					boolean successRateIsGreen = (successRateInt >= 90);
					entry.put("DATA_KEY_SUCCESS_RATE", successRateInt + "%");
					if (successRateIsGreen) {
						entry.put("DATA_KEY_SUCCESS_RATE_GREEN", true);
					}
				}
			} else {
				entry.put("DATA_KEY_SUBTITLE", getString(R.string.learn_lesson_text));
				// Type 1: text lesson
				entry.put("DATA_KEY_TYPE", 1);
				// Text lessons put a boolean true under the rate key instead of a percent string,
				// and only after the lesson has been opened.
				if (LessonReadPrefs.isLessonRead(getContext(), topic.getKey(), lesson.name)) {
					entry.put("DATA_KEY_SUCCESS_RATE", true);
				}
			}
			data.add(entry);
		}
		LessonListAdapter adapter = new LessonListAdapter(getActivity(), data);
		lessonsListView.setAdapter(adapter);
	}

	public void onResume() {
		super.onResume();
		// The screen name carries the topic key, so each topic is logged as its own screen.
		Analytics.getInstance(getContext()).logScreenView("LearnLessonsListFragment_" + topic.getKey());
		getActivity().setTitle(topic.getTitle(getContext()));
		AppCompatActivity activity = (AppCompatActivity)getActivity();
		// The activity title is set to the topic name, then the action bar's own title is cleared
		// to an empty string.
		activity.getSupportActionBar().setTitle("");
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("SAVED_INSTANCE_LEARN_TOPIC", topic);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menuitem_Settings) {
			SettingsActivity.start(getActivity());
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Only the position is used; it maps straight to the lesson index because rows are built in
	 * lesson order.
	 */
	private void onLessonClicked(AdapterView adapterView, View view, int position, long id) {
		openLesson(getActivity(), topic, position);
    }

	/**
	 * lessonIndex must be valid for the topic's lesson list, or the get call throws.
	 */
	private static void openLesson(FragmentActivity activity, LessonRegistry.Level topic, int lessonIndex) {
		LessonRegistry.Lesson lesson = LessonRegistry.LEVEL_LESSONS.get(topic).get(lessonIndex);
		if (lesson instanceof LessonRegistry.ExerciseLesson) {
			LessonRegistry.ExerciseLesson exerciseLesson = (LessonRegistry.ExerciseLesson)lesson;
			// The exercise is looked up through the repository by the lesson's exerciseId, not
			// through the getExercise call used when building rows.
			DBExercise dbExercise = ExerciseRepository.getInstance(activity).findByLearnMode(exerciseLesson.exerciseId);
			// A missing exercise opens nothing.
			if (dbExercise == null) {
				return;
			}
			Exercise exercise = Exercise.create(activity, dbExercise);
			AppUtils.openExercise(activity, exercise);
		} else {
			LessonRegistry.TopicLesson textLesson = (LessonRegistry.TopicLesson)lesson;
			LearnWebViewFragment learnWebViewFragment = new LearnWebViewFragment();
			// These three keys are the ones LearnWebViewFragment reads in onCreate.
			Bundle bundle = new Bundle();
			bundle.putString("SAVED_INSTANCE_FILENAME", textLesson.topicKey);
			bundle.putSerializable("SAVED_INSTANCE_LEARN_TOPIC", topic);
			bundle.putInt("SAVED_INSTANCE_LEARN_LESSON_ID", lessonIndex);
			learnWebViewFragment.setArguments(bundle);
			FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.main_fragment, learnWebViewFragment);
			// The back stack entry lets the back button return to this list, whose view is rebuilt
			// so that the read marker then shows.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			// The lesson is marked read as soon as it is opened, not when the user finishes it.
			LessonReadPrefs.setLessonRead(activity, topic.getKey(), lesson.name, true);
		}
	}

}
