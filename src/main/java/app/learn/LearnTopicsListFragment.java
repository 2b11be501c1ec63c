/*
 * Builds the topics screen as a column of cards, one per Level in enum order, and opens a topic's
 * lesson list when its card is tapped. The cards are rebuilt on every onResume, so progress
 * reflects lessons read and exercises passed while the user was away. Topics after the first stay
 * locked for non-premium users: their card hides status and progress, and a tap leads to the
 * upgrade screen instead. For unlocked topics, progress counts read text lessons plus exercise
 * lessons whose last try scored at least 90 percent, the same rule the lesson list uses to show a
 * green rate.
 */
package app.learn;

import app.exercise.ExerciseRepository;
import app.settings.LessonReadPrefs;
import app.settings.PurchasePrefs;
import app.ui.AppUtils;
import app.ui2.Analytics;
import statistics.SessionStats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.musictheory.settings.SettingsActivity;

import java.util.List;

public class LearnTopicsListFragment extends Fragment {

	/**
	 * Holds the cards; it is set in onCreateView and refilled from onResume.
	 */
	private LinearLayout topicsLayout;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.learn_mode_menu, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.learn_topics_list_fragment, container, false);
		topicsLayout = v.findViewById(R.id.topicsCardsLayout);
		return v;
	}

	public void onResume() {
		super.onResume();
		Analytics.getInstance(getContext()).logScreenView("LearnTopicsListFragment");
		getActivity().setTitle(R.string.learn_topics_screen_title);
		populateTopicCards(topicsLayout);
		AppCompatActivity activity = (AppCompatActivity)getActivity();
		activity.getSupportActionBar().setTitle("");
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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

	private void populateTopicCards(LinearLayout layout) {
		// The container is cleared first because this runs on every resume; without that, each
		// resume would append another full set of cards.
		layout.removeAllViews();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The loop index becomes the card's position, and selectTopic maps it back through
		// Level.values(), so both depend on the same enum order.
		for (int i=0; i < LessonRegistry.Level.values().length; i++) {
			LessonRegistry.Level topic = LessonRegistry.Level.values()[i];
			View view = inflater.inflate(R.layout.learn_topics_list_card, layout, false);
			TextView topicTitleTextView = view.findViewById(R.id.topicTitle);
			TextView topicDescrTextView = view.findViewById(R.id.topicDescr);
			TextView topicStatusTextView = view.findViewById(R.id.topicStatus);
			TextView lessonsCountTextView = view.findViewById(R.id.lessonsCount);
			ImageView paidImageView = view.findViewById(R.id.topicPaid);
			ProgressBar progressBar = view.findViewById(R.id.progressBar);
			topicTitleTextView.setText(topic.getTitle(getContext()));
			topicDescrTextView.setText(topic.descriptionRes);
			List<LessonRegistry.Lesson> lessons = LessonRegistry.LEVEL_LESSONS.get(topic);
			// Locked cards keep the paid icon, while unlocked ones remove it with GONE. Locked
			// status and progress use INVISIBLE, so they still take up their space.
			if (topic.isAfterFirst() && !PurchasePrefs.isPremium(getContext())) {
				topicStatusTextView.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				paidImageView.setVisibility(View.GONE);
				// done counts finished lessons; for a topic with five lessons of which three are
				// finished, percentage receives 5 and 3.
				int done = 0;
				for (LessonRegistry.Lesson lesson : lessons) {
					if (lesson instanceof LessonRegistry.TopicLesson) {
						if (LessonReadPrefs.isLessonRead(getContext(), topic.getKey(), lesson.name)) {
							done++;
						}
					} else {
						LessonRegistry.ExerciseLesson exerciseLesson = (LessonRegistry.ExerciseLesson)lesson;
						final DBExercise exercise = exerciseLesson.getExercise(getContext());
						if (exercise == null) {
							// Report the stored learn mode exercises to diagnose the missing one
							String ids = "";
							List<DBExercise> allLearningExercises = ExerciseRepository.getInstance(getContext()).getLearnModeExercises();
							for (DBExercise ex : allLearningExercises) {
								// Each stored exercise adds its learn mode id, then "n" when
								// archived is null or "-" plus the archived value, then "|". An
								// unarchived exercise with id 12 adds "12n|".
								ids += ex.getLearnModeId();
								if (ex.getArchived() == null) {
									ids += "n";
								} else {
									ids += "-" + ex.getArchived();
								}
								ids += "|";
							}
							// The report is recorded, not thrown, so the card still renders.
							Analytics.getInstance(getContext()).recordException(new RuntimeException("LEARN "
									+ "NPE " + exerciseLesson.exerciseId + " " + ids));
							// A missing exercise counts as not done.
							continue;
						}
						SessionStats sessionStats = SessionStats.loadSession(getContext(), SessionStats.SessionSource.EXERCISE_LAST_TRY, exercise.getId());
						// A last try with no recorded elements never counts as done; otherwise its
						// rate must be at least 90.
						if ((sessionStats.getElements().size() > 0) && (sessionStats.getPercentCorrect() >= 90)) {
							done++;
						}
					}
				}
				int completedPct = AppUtils.percentage(lessons.size(), done);
				topicStatusTextView.setText(completedPct + "%");
				progressBar.setProgress(completedPct);
			}
			// The lesson count is shown for locked and unlocked topics alike.
			lessonsCountTextView.setText(getString(R.string.learn_level_lessons_count, lessons.size()));

			// pos copies i so the lambda captures a value that does not change.
			final int pos = i;
			if (LessonRegistry.LEVEL_LESSONS.get(topic) != null) {
				view.setOnClickListener((clickedCard) -> onTopicCardClicked(pos, clickedCard));
			}
			layout.addView(view);
		}
	}

	/**
	 * Performs no premium check itself, so callers that need the lock go through selectTopic. The
	 * back stack entry means back returns to the topics screen, whose resume then refreshes the
	 * cards.
	 */
	public static void openTopic(FragmentActivity activity, LessonRegistry.Level topic) {
		LearnLessonsListFragment learnLessonsListFragment = new LearnLessonsListFragment();
		Bundle bundle = new Bundle();
		// Stored under the key that LearnLessonsListFragment.onCreate reads from its arguments.
		bundle.putSerializable("SAVED_INSTANCE_LEARN_TOPIC", topic);
		learnLessonsListFragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.main_fragment, learnLessonsListFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * index must lie within Level.values(); the upgrade redirect is tagged with "course_" plus the
	 * topic key.
	 */
	public void selectTopic(int index) {
		LessonRegistry.Level topic = LessonRegistry.Level.values()[index];
		if (topic.isAfterFirst() && !PurchasePrefs.isPremium(getContext())) {
			AppUtils.redirectToUpgrade(getActivity(), "course_" + topic.getKey());
		} else {
			openTopic(getActivity(), topic);
		}
	}

	private void onTopicCardClicked(int index, View view) {
		selectTopic(index);
	}

}
