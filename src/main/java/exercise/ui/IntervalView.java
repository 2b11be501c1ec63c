/*
 * Quizzes the intervals between neighbouring tones of a chord, one interval per keypad press.
 * setQuestion turns the chord into a list of indices into the interval table, and the keypad's
 * button indices follow that same table order. Each press is appended to answeredIndices, the
 * label is redrawn, and checkCompletion reports a result through the listener on the first
 * mismatch or once every interval is given. inflateView must run before setQuestion or reset,
 * since both redraw the label and reset also shows the keypad buttons.
 */
package exercise.ui;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.theory.Chord;
import app.theory.Interval;
import question.AnswerList;
import question.ChordDescriptor;
import question.Question;

import com.calrilia.musictheory.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import exercise2.ExerciseFragment;

public class IntervalView implements AnswerView
{
	/**
	 * Parallel to INTERVAL_DEFINITIONS: the name at index i labels the interval at index i, and
	 * buildKeypad adds the names in this order so a button's index is also its table index.
	 */
	private static final String[] INTERVAL_NAMES = {"d2", "m2", "M2", "A2", "d3", "m3", "M3", "A3", "d4", "P4", "A4", "d5", "P5", "A5", "d6", "m6", "M6", "A6", "d7", "m7", "M7", "A7"};

	/**
	 * Stays null until setQuestion, and updateLabel shows a single "?" while it is null.
	 */
	private ChordDescriptor chordQuestion;

	private IntervalKeypad intervalKeypad;

	private TextView label;


	// indexes of the correct intervals of the chord
	private List<Integer> correctIndices = new ArrayList<>();

	// indexes of the intervals answered so far
	private List<Integer> answeredIndices = new ArrayList<>();

	private ExerciseFragment fragment;
	private ResultListener listener;


	public IntervalView (ExerciseFragment exerciseFragment, ResultListener listener)
	{
		this.fragment = exerciseFragment;
		this.listener = listener;
		this.intervalKeypad = new IntervalKeypad();
	}

	private static final Interval[] INTERVAL_DEFINITIONS = {Interval.DIMINISHED_SECOND, Interval.MINOR_SECOND, Interval.MAJOR_SECOND, Interval.AUGMENTED_SECOND, Interval.DIMINISHED_THIRD, Interval.MINOR_THIRD, Interval.MAJOR_THIRD, Interval.AUGMENTED_THIRD, Interval.DIMINISHED_FOURTH, Interval.PERFECT_FOURTH, Interval.AUGMENTED_FOURTH, Interval.DIMINISHED_FIFTH, Interval.PERFECT_FIFTH, Interval.AUGMENTED_FIFTH,
		                                                        Interval.DIMINISHED_SIXTH, Interval.MINOR_SIXTH, Interval.MAJOR_SIXTH, Interval.AUGMENTED_SIXTH, Interval.DIMINISHED_SEVENTH, Interval.MINOR_SEVENTH, Interval.MAJOR_SEVENTH, Interval.AUGMENTED_SEVENTH};

	/**
	 * Reports the result as soon as an answer is wrong or all intervals are answered.
	 *
	 * @return true if a result was reported
	 */
	private boolean checkCompletion ()
	{
		// Answers are compared position by position with the expected list. Example: expected [5,
		// 6], answered [5, 7] reports a wrong result at i = 1; answered [5] finds no mismatch and,
		// being shorter, returns false.
		for (int i = 0; i < answeredIndices.size() && i < correctIndices.size(); i++)
		{
			Integer givenAnswer = answeredIndices.get(i);
			Integer correctAnswer = correctIndices.get(i);
			if (!givenAnswer.equals(correctAnswer))
			{
				// A wrong answer is reported as an empty AnswerList instead of the chord.
				AnswerList answerList = new AnswerList(new ArrayList<>());
				listener.onResult(answerList);
				return true;
			}
		}
		if (answeredIndices.size() == correctIndices.size())
		{
			listener.onResult(chordQuestion);
			return true;
		}
		return false;
	}

	/**
	 * The chord's intervals are turned into steps from each tone to the next, then each step is
	 * looked up in INTERVAL_DEFINITIONS. Example: intervals of 4 and 7 semitones give a second
	 * step of 7 - 4 = 3 semitones, whose number comes from the difference of the two numbers'
	 * ordinals.
	 */
	private static List<Integer> toIntervalIndices (Chord chord)
	{
		Interval[] intervals = chord.intervals;
		List<Interval> relIntervals = new ArrayList<Interval>();

		// the first interval is taken as it is
		relIntervals.add(intervals[0]);
		// then the interval between each two neighbouring tones
		for (int i = 1; i < intervals.length; i++)
		{
			Interval.IntervalNumber newNumber = Interval.IntervalNumber.values()[intervals[i].number.ordinal() - intervals[i - 1].number.ordinal()];
			int newSemitones = intervals[i].getSemitones() - intervals[i - 1].getSemitones();
			Interval newInterval = Interval.fromSemitones(newNumber, newSemitones, Interval.Direction.UNDEFINED);
			relIntervals.add(newInterval);
		}

		List<Integer> intervalIndices = new ArrayList<Integer>();
		for (Interval relInterval : relIntervals)
		{
			// Rebuilt with UNDEFINED direction so the table lookup compares only number and
			// quality.
			relInterval = new Interval(relInterval.number, relInterval.quality, Interval.Direction.UNDEFINED);
			for (int j = 0; j < INTERVAL_DEFINITIONS.length; j++)
			{
				if (INTERVAL_DEFINITIONS[j].equals(relInterval))
				{
					intervalIndices.add(j);
				}
			}
		}

		// Throws when a step matches no table entry, or more than one, so the answer list always
		// lines up one index per step.
		if (intervalIndices.size() != relIntervals.size())
		{
			throw new RuntimeException("ChordIntervals error: " + new ChordDescriptor(chord).getCode());
		}
		return intervalIndices;
	}

	/**
	 * Joins names with " - " and pads with "?" up to maxCount, then cuts the last two characters.
	 * Example: answers [5] with maxCount 3 give "m3 - ? - ? " (a trailing space remains); no
	 * answers and maxCount 0 give "".
	 */
	private static String formatIntervals (List<Integer> answers, int maxCount)
	{
		String intervals = "";
		for (int answer : answers)
		{
			intervals += INTERVAL_NAMES[answer] + " - ";
		}
		for (int unknown = 0; unknown < maxCount - answers.size(); unknown++)
		{
			intervals += "? - ";
		}
		if (intervals.length() > 0)
		{
			intervals = intervals.substring(0, intervals.length() - 2);
		}
		return intervals;
	}

	private void updateLabel ()
	{
		String text = "";
		if (chordQuestion != null)
		{
			text += formatIntervals(answeredIndices, correctIndices.size());
		}
		else
		{
			text += "?";
		}
		label.setText(text);
	}

	@Override
	public HashMap<String, Object> saveState ()
	{
		// Only the answers are saved; the expected indices are recomputed from the question.
		HashMap<String, Object> bundle = new HashMap<>();
		bundle.put("SAVED_STATE_ANSWERED", answeredIndices);
		return bundle;
	}

	@Override
	public void reset ()
	{
		// setQuestion runs first so the expected list is rebuilt before the old answers are
		// cleared and the label redrawn.
		setQuestion(fragment.question.getCorrectChoice());
		answeredIndices = new ArrayList<>();
		intervalKeypad.showButtons();
		updateLabel();
	}

	@Override
	public void restoreState (Map<String, Object> bundle)
	{
		if (bundle.containsKey("SAVED_STATE_ANSWERED"))
		{
			answeredIndices = (List<Integer>) bundle.get("SAVED_STATE_ANSWERED");
		}
		// If the question was already answered the solution replaces the progress label.
		if (fragment.question.answer != null)
		{
			showAnswer();
		}
		else
		{
			updateLabel();
		}
	}

	@Override
	public void showAnswer ()
	{
		String html = "Intervals between notes<br> in chord <b>" + chordQuestion.getDisplayName(fragment.getContext(), fragment.exercise) + "</b> are:<br>";
		html = html + formatIntervals(correctIndices, correctIndices.size());
		// The user's own answer is added only when the question counts as incorrect.
		if (!fragment.question.isCorrect())
		{
			html = html + "<br><br>You answered:<br>";
			html = html + formatIntervals(answeredIndices, correctIndices.size());
		}
		label.setText(Html.fromHtml(html));
		this.intervalKeypad.hideButtons();
	}

	public void inflateView (LinearLayout parent, float desiredTextSize)
	{
		label = new TextView(fragment.getContext());
		// Placeholder text, replaced by updateLabel at the end of this method.
		label.setText("? - ? - ? - ?");
		label.setGravity(Gravity.CENTER);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredTextSize * 0.8f);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parent.addView(label, layoutParams);
		intervalKeypad.buildKeypad(parent);
		updateLabel();
	}

	public void onAnswerSelected (int intervalIndex)
	{
		answeredIndices.add(intervalIndex);
		updateLabel();
		checkCompletion();
	}

	/**
	 * The question must be a ChordDescriptor or the cast throws.
	 */
	public void setQuestion (Question question)
	{
		chordQuestion = (ChordDescriptor) question;
		correctIndices = toIntervalIndices(chordQuestion.chord);
		updateLabel();
	}

	/**
	 * Six rows of 4, 4, 3, 3, 4 and 4 buttons cover all 22 names, and resetButtons first makes the
	 * indices 0 to 21.
	 */
	public class IntervalKeypad extends AnswerKeypad
	{
		private List<Button> keypadButtons;

		public void hideButtons ()
		{
			for (Button button : keypadButtons)
			{
				// GONE removes the buttons from the layout entirely, leaving the space to the
				// answer label.
				button.setVisibility(View.GONE);
			}
		}

		public void buildKeypad (LinearLayout parent)
		{
			super.resetButtons();
			keypadButtons = new ArrayList<>();
			int textSize = fragment.getResources().getDimensionPixelSize(R.dimen.exercise_fragment_keypad_text_size_long);

			Context context = fragment.getContext();
			addRow(parent, keypadButtons, context, new String[]{INTERVAL_NAMES[0], INTERVAL_NAMES[1], INTERVAL_NAMES[2], INTERVAL_NAMES[3]}, textSize);
			addRow(parent, keypadButtons, context, new String[]{INTERVAL_NAMES[4], INTERVAL_NAMES[5], INTERVAL_NAMES[6], INTERVAL_NAMES[7]}, textSize);
			addRow(parent, keypadButtons, context, new String[]{INTERVAL_NAMES[8], INTERVAL_NAMES[9], INTERVAL_NAMES[10]}, textSize);
			addRow(parent, keypadButtons, context, new String[]{INTERVAL_NAMES[11], INTERVAL_NAMES[12], INTERVAL_NAMES[13]}, textSize);
			addRow(parent, keypadButtons, context, new String[]{INTERVAL_NAMES[14], INTERVAL_NAMES[15], INTERVAL_NAMES[16], INTERVAL_NAMES[17]}, textSize);
			addRow(parent, keypadButtons, context, new String[]{INTERVAL_NAMES[18], INTERVAL_NAMES[19], INTERVAL_NAMES[20], INTERVAL_NAMES[21]}, textSize);
		}

		public void showButtons ()
		{
			for (Button button : keypadButtons)
			{
				button.setVisibility(View.VISIBLE);
			}
		}

		@Override
		void onKeyPressed (int buttonTag)
		{
			onAnswerSelected(buttonTag);
		}
	}

	public interface ResultListener
	{
		/**
		 * Receives the chord question when every interval is right, or an empty AnswerList on the
		 * first wrong one.
		 */
		void onResult (Question question);
	}
}
