/*
 * Shows the notes and rests of a complete-bar exercise as image buttons in a scrolling grid and
 * lets the user pick the one missing from the bar. attachLayout creates the scroll container;
 * bindExercise then reads the expected element from the question state and fills the grid, so it
 * must come after attachLayout and before any click or showAnswer. A click submits the question
 * state when the picked element equals the expected one, and otherwise remembers the pick and
 * submits a state built from a new measure. showAnswer then marks the picked button as incorrect
 * and the expected one as correct. No state is saved or restored, and reset only forgets the wrong
 * pick.
 */
package exercise.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calrilia.musictheory.R;

import app.theory.Duration;
import app.theory.DurationType;
import app.theory.Measure;
import app.theory.NoteEvent;
import app.theory.Pitch;
import app.theory.TiedDuration;
import app.ui.AppUtils;
import question.QuestionState;
import exercise.CompleteBarExercise;
import exercise.Exercise;
import exercise.ExerciseAnswer;
import exercise2.ExerciseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RhythmInputView implements View.OnClickListener, AnswerView
{
	ExerciseFragment fragment;

	/**
	 * selectedElement is set only by a wrong click and cleared by reset; correctElement is the
	 * note at the question state's index.
	 */
	NoteEvent selectedElement, correctElement;
	/**
	 * Set by bindExercise before rows are built, since buildRow chooses its margins from it.
	 */
	private int rowCount;

	private int columnCount;
	/**
	 * Elements that compare equal share one key, so the button created last for them is the one
	 * showAnswer colours.
	 */
	Map<NoteEvent, ImageButton> buttonsByElement;
	QuestionState state;
	/**
	 * Keyed by duration type plus a second value of 0, 1 or 2 that matches the plain, "_dot" and
	 * "_dotdot" drawables; lookups depend on Duration's equality.
	 */
	public static final Map<Duration, Integer> NOTE_IMAGES = new HashMap<>();
	public static final Map<Duration, Integer> REST_IMAGES = new HashMap<>();
	ScrollView scrollView;
	LinearLayout rowContainer;
	static {
		NOTE_IMAGES.put(new Duration(DurationType.WHOLE, 0), R.drawable.note_whole);
		NOTE_IMAGES.put(new Duration(DurationType.HALF, 0), R.drawable.note_half);
		NOTE_IMAGES.put(new Duration(DurationType.QUARTER, 0), R.drawable.note_quarter);
		NOTE_IMAGES.put(new Duration(DurationType.EIGHTH, 0), R.drawable.note_eight);
		NOTE_IMAGES.put(new Duration(DurationType.SIXTEENTH, 0), R.drawable.note_sixteenth);
		NOTE_IMAGES.put(new Duration(DurationType.THIRTYSECOND, 0), R.drawable.note_thirtysecond);
		NOTE_IMAGES.put(new Duration(DurationType.WHOLE, 1), R.drawable.note_whole_dot);
		NOTE_IMAGES.put(new Duration(DurationType.HALF, 1), R.drawable.note_half_dot);
		NOTE_IMAGES.put(new Duration(DurationType.QUARTER, 1), R.drawable.note_quarter_dot);
		NOTE_IMAGES.put(new Duration(DurationType.EIGHTH, 1), R.drawable.note_eight_dot);
		NOTE_IMAGES.put(new Duration(DurationType.SIXTEENTH, 1), R.drawable.note_sixteenth_dot);
		NOTE_IMAGES.put(new Duration(DurationType.THIRTYSECOND, 1), R.drawable.note_thirtysecond_dot);
		NOTE_IMAGES.put(new Duration(DurationType.WHOLE, 2), R.drawable.note_whole_dotdot);
		NOTE_IMAGES.put(new Duration(DurationType.HALF, 2), R.drawable.note_half_dotdot);
		NOTE_IMAGES.put(new Duration(DurationType.QUARTER, 2), R.drawable.note_quarter_dotdot);
		NOTE_IMAGES.put(new Duration(DurationType.EIGHTH, 2), R.drawable.note_eight_dotdot);
		NOTE_IMAGES.put(new Duration(DurationType.SIXTEENTH, 2), R.drawable.note_sixteenth_dotdot);
		NOTE_IMAGES.put(new Duration(DurationType.THIRTYSECOND, 2), R.drawable.note_thirtysecond_dotdot);
		REST_IMAGES.put(new Duration(DurationType.WHOLE, 0), R.drawable.rest_whole);
		REST_IMAGES.put(new Duration(DurationType.HALF, 0), R.drawable.rest_half);
		REST_IMAGES.put(new Duration(DurationType.QUARTER, 0), R.drawable.rest_quarter);
		REST_IMAGES.put(new Duration(DurationType.EIGHTH, 0), R.drawable.rest_eight);
		REST_IMAGES.put(new Duration(DurationType.SIXTEENTH, 0), R.drawable.rest_sixteenth);
		REST_IMAGES.put(new Duration(DurationType.THIRTYSECOND, 0), R.drawable.rest_thirtysecond);
		REST_IMAGES.put(new Duration(DurationType.WHOLE, 1), R.drawable.rest_whole_dot);
		REST_IMAGES.put(new Duration(DurationType.HALF, 1), R.drawable.rest_half_dot);
		REST_IMAGES.put(new Duration(DurationType.QUARTER, 1), R.drawable.rest_quarter_dot);
		REST_IMAGES.put(new Duration(DurationType.EIGHTH, 1), R.drawable.rest_eight_dot);
		REST_IMAGES.put(new Duration(DurationType.SIXTEENTH, 1), R.drawable.rest_sixteenth_dot);
		REST_IMAGES.put(new Duration(DurationType.THIRTYSECOND, 1), R.drawable.rest_thirtysecond_dot);
		REST_IMAGES.put(new Duration(DurationType.WHOLE, 2), R.drawable.rest_whole_dotdot);
		REST_IMAGES.put(new Duration(DurationType.HALF, 2), R.drawable.rest_half_dotdot);
		REST_IMAGES.put(new Duration(DurationType.QUARTER, 2), R.drawable.rest_quarter_dotdot);
		REST_IMAGES.put(new Duration(DurationType.EIGHTH, 2), R.drawable.rest_eight_dotdot);
		REST_IMAGES.put(new Duration(DurationType.SIXTEENTH, 2), R.drawable.rest_sixteenth_dotdot);
		REST_IMAGES.put(new Duration(DurationType.THIRTYSECOND, 2), R.drawable.rest_thirtysecond_dotdot);
	}

	public RhythmInputView (ExerciseFragment exerciseFragment)
	{
		this.fragment = exerciseFragment;
	}

	/**
	 * Thresholds: 6 or more rows use the smallest-gap dimension, 4 or 5 rows the middle one, fewer
	 * rows the default. Example: 5 rows select the 4-row margin.
	 */
	public static int getInputMargin (Context context, int numRows)
	{
		if (numRows >= 6)
		{
			return context.getResources().getDimensionPixelSize(R.dimen.training_fragment_input_buttons_margin_6rows_buttons);
		}
		else if (numRows >= 4)
		{
			return context.getResources().getDimensionPixelSize(R.dimen.training_fragment_input_buttons_margin_4rows_buttons);
		}
		else
		{
			return context.getResources().getDimensionPixelSize(R.dimen.training_fragment_input_buttons_margin);
		}
	}

	/**
	 * A Pitch gets a note image and any other element is cast to TiedDuration for a rest image;
	 * the duration must be a key in the matching map, since a missing one cannot be unboxed to
	 * int.
	 */
	private ImageButton createElementButton (final NoteEvent noteEvent)
	{
		ImageButton button = new ImageButton(fragment.getContext());
		int imageResourceId;
		if (noteEvent instanceof Pitch)
		{
			Pitch pitch = (Pitch) noteEvent;
			imageResourceId = NOTE_IMAGES.get(pitch.duration);
		}
		else
		{
			TiedDuration rest = (TiedDuration) noteEvent;
			imageResourceId = REST_IMAGES.get(rest.duration);
		}

		button.setOnClickListener(this);
		button.setTag(noteEvent);
		button.setImageResource(imageResourceId);
		button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		button.setBackgroundResource(R.drawable.exercise_answer_button);
		buttonsByElement.put(noteEvent, button);
		return button;
	}

	/**
	 * Cells have zero width and weight 1 so each row splits its width evenly; buttons are 1.3
	 * times the base height. Past the elements, later rows get invisible placeholders to stay
	 * aligned with the rows above, while row 0 simply has fewer cells.
	 */
	private LinearLayout buildRow (int rowNo, int numColumns, List<NoteEvent> elements)
	{
		Context context = fragment.getContext();
		int buttonHeight = (int) (context.getResources().getDimensionPixelSize(R.dimen.training_fragment_input_buttons_height) * 1.3);
		LinearLayout rowLayout = new LinearLayout(fragment.getContext());

		for (int i = 0; i < numColumns; i++)
		{
			View button = null;
			if (i < elements.size())
			{
				NoteEvent element = elements.get(i);
				button = createElementButton(element);
			}
			else if (rowNo > 0)
			{
				button = createEmptyButton();
			}
			if (button != null)
			{
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, buttonHeight, 1);
				int margin = getInputMargin(getContext(), rowCount);
				layoutParams.setMargins(margin, margin, margin, margin);
				rowLayout.addView(button, layoutParams);
			}
		}
		return rowLayout;
	}

	/**
	 * The minimum height matches the base button height so a row of placeholders does not
	 * collapse.
	 */
	private View createEmptyButton ()
	{
		Button button = new Button(fragment.getContext());
		button.setText(" ");
		button.setVisibility(View.INVISIBLE);
		button.setBackgroundResource(R.drawable.exercise_answer_button);
		button.setMinHeight(fragment.getContext().getResources().getDimensionPixelSize(R.dimen.training_fragment_input_buttons_height));
		return button;
	}

	@Override
	public void showAnswer ()
	{
		if (selectedElement != null)
		{
			ImageButton selectedButton = buttonsByElement.get(selectedElement);
			if (selectedButton != null)
			{
				// Background changes are posted with runOnUiThread so they run on the activity's
				// UI thread.
				fragment.getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run ()
					{
						selectedButton.setBackgroundResource(R.drawable.exercise_answer_button_incorrect);
					}
				});
			}
		}
		// The expected button is always marked, whether or not a wrong pick was made.
		ImageButton correctButton = buttonsByElement.get(correctElement);
		if (correctButton != null)
		{
			fragment.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run ()
				{
					correctButton.setBackgroundResource(R.drawable.exercise_answer_button_correct);
				}
			});
		}
	}

	/**
	 * Wide screens above 600 dp use 3 columns unless there are exactly 2 or 4 answers;
	 * complete-bar exercises double the count. Example: 720 dp and 6 answers give 3, then 6
	 * columns; 4 answers give 2, then 4.
	 */
	public int getColumnCount (Activity activity, int numberOfAnswers)
	{
		int buttonCols;
		int screenWidth = AppUtils.getScreenWidthDp(activity);
		if (screenWidth > 600 && numberOfAnswers != 4 && numberOfAnswers != 2)
		{
			buttonCols = 3;
		}
		else
		{
			buttonCols = 2;
		}

		if (fragment.exercise.getTrainingType() == Exercise.TrainingType.COMPLETE_BAR)
		{
			buttonCols = buttonCols * 2;
		}
		return buttonCols;
	}

	public void attachLayout (LinearLayout parent)
	{
		scrollView = new ScrollView(getContext());
		rowContainer = new LinearLayout(getContext());
		rowContainer.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(rowContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		parent.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The exercise must be a CompleteBarExercise and the correct choice a QuestionState, or the
	 * casts throw. Earlier rows and the element map are discarded so a rebind starts empty.
	 * Example: 7 elements in 6 columns give ceilDiv(7, 6) = 2 rows.
	 */
	public void bindExercise (Exercise exercise, ExerciseAnswer question)
	{
		CompleteBarExercise barExercise = (CompleteBarExercise) exercise;
		state = (QuestionState) question.getCorrectChoice();
		correctElement = state.measure.notes.get(state.index).item;
		List<NoteEvent> allElements = barExercise.getNotes();
		buttonsByElement = new HashMap<>();
		rowContainer.removeAllViews();

		int numElements = allElements.size();
		int buttonCols = getColumnCount(fragment.getActivity(), numElements);
		columnCount = buttonCols;
		rowCount = ceilDiv(numElements, buttonCols);

		for (int rowNo = 0; rowNo < rowCount; rowNo++)
		{
			List<NoteEvent> elementsForRow = new ArrayList<>();
			// Takes the slice [columnCount * rowNo, columnCount * (rowNo + 1)), stopping early at
			// the end of the list for the last row.
			for (int i = columnCount * rowNo; i < columnCount * (rowNo + 1) && i < allElements.size(); i++)
			{
				NoteEvent element = allElements.get(i);
				elementsForRow.add(element);
			}
			LinearLayout row = buildRow(rowNo, columnCount, elementsForRow);
			row.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rowContainer.addView(row, layoutParams);
		}
	}

	@Override
	public void onClick (View view)
	{
		NoteEvent element = (NoteEvent) view.getTag();
		// The match is by equals, so any element equal to the expected one counts as correct.
		if (element.equals(correctElement))
		{
			fragment.submitAnswer(state);
		}
		else
		{
			selectedElement = element;
			// The wrong answer is a new measure built only from the time signature, at index 0,
			// instead of the expected state.
			Measure measure = new Measure(state.measure.timeSignature);
			QuestionState qWrong = new QuestionState(measure, 0);
			fragment.submitAnswer(qWrong);
		}
	}

	/**
	 * Divides as floats and rounds up. Example: 7 / 3 = 2.33 gives 3.
	 */
	public static int ceilDiv (int dividend, int divider)
	{
		return (int) Math.ceil((float) dividend / divider);
	}

	private Context getContext ()
	{
		return fragment.getContext();
	}

	@Override
	public HashMap<String, Object> saveState ()
	{
		// Nothing is saved, so a restored view starts without a remembered wrong pick.
		return new HashMap<>();
	}

	@Override
	public void reset ()
	{
		selectedElement = null;
	}

	@Override
	public void restoreState (Map<String, Object> savedState)
	{
	}
}
