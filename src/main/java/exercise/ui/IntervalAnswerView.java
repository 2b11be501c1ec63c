package exercise.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import question.ChordQuestion;

import com.calrilia.musictheory.R;

import app.theory.Interval;

import exercise.ExerciseAnswer;

import exercise2.ExerciseFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two-step answer: the user picks an interval number and a quality, in either order, and an answer
 * is submitted once both are set. A button's tag marks it as impossible for the current partial
 * selection; a null tag means it is still possible.
 */
public class IntervalAnswerView implements AnswerView {

	private Button minorButton;
	private Button perfectButton;
	private Button majorButton;
	private Button diminishedButton;
	private Button augmentedButton;
	private Button secondButton;
	private Button thirdButton;
	private Button fourthButton;
	private Button fifthButton;
	private Button sixthButton;
	private Button seventhButton;
	private Button octaveButton;
	private Button ninthButton;
	private Button tenthButton;
	private Button eleventhButton;
	private Button twelfthButton;
	private Button thirteenthButton;
	private Button fourteenthButton;
	private Button fifteenthButton;
	private Button extraButton;
	
	/**
	 * Chooses between the 14-button number set and the 7-button standard set. It also decides
	 * which buttons count as perfect-capable in selectQuality.
	 */
	private boolean extended;
	
	// Array containing references to the above buttons
	private Button[] allButtons;
	/**
	 * Index i here pairs with intervalNumbers.get(i) and numberLabels[i]. In the standard set
	 * ninthButton sits at index 6, so reset labels it with numberLabels[6] and a click on it
	 * selects OCTAVE.
	 */
	private Button[] numberButtons;
	/**
	 * Order must match qualities and qualityLabels: diminished, minor, perfect, major, augmented.
	 */
	private Button[] qualityButtons;
	/**
	 * Null means not chosen yet. hasBothSelections treats both being non-null as a finished
	 * answer.
	 */
	private Interval.IntervalNumber selectedNumber;
	private Interval.IntervalQuality selectedQuality;

	// Labels for the 14 number buttons
	private static final int[] numberLabels = new int[] {R.string.exercise_activity_interval_buttons_number_2, R.string.exercise_activity_interval_buttons_number_3,
			R.string.exercise_activity_interval_buttons_number_4, R.string.exercise_activity_interval_buttons_number_5,
			R.string.exercise_activity_interval_buttons_number_6, R.string.exercise_activity_interval_buttons_number_7,
			R.string.exercise_activity_interval_buttons_number_8, R.string.exercise_activity_interval_buttons_number_9,
			R.string.exercise_activity_interval_buttons_number_10, R.string.exercise_activity_interval_buttons_number_11,
			R.string.exercise_activity_interval_buttons_number_12, R.string.exercise_activity_interval_buttons_number_13,
			R.string.exercise_activity_interval_buttons_number_14, R.string.exercise_activity_interval_buttons_number_15};

	// Same as above but for the 5 quality buttons
	private static final int[] qualityLabels = new int[] {R.string.exercise_activity_interval_buttons_quality_d, R.string.exercise_activity_interval_buttons_quality_m,
			R.string.exercise_activity_interval_buttons_quality_P, R.string.exercise_activity_interval_buttons_quality_M, R.string.exercise_activity_interval_buttons_quality_A};
	
	// Constant for the button tags. Any non-null tag should be used for buttons that can't be valid answers anymore,
	// so that they can be easily enabled or disabled depending on the settings selection
	private final static Boolean falseTag = false;

	// Keep a reference to the parent fragment, so we know the current question and the answer chosen
	public ExerciseFragment fragment;
	
	// Mapping for the number buttons
	private final static List<Interval.IntervalNumber> intervalNumbers = Arrays.asList(Interval.IntervalNumber.SECOND, Interval.IntervalNumber.THIRD,
			Interval.IntervalNumber.FOURTH, Interval.IntervalNumber.FIFTH, Interval.IntervalNumber.SIXTH, Interval.IntervalNumber.SEVENTH,
			Interval.IntervalNumber.OCTAVE,	Interval.IntervalNumber.NINTH, Interval.IntervalNumber.TENTH, Interval.IntervalNumber.ELEVENTH,
			Interval.IntervalNumber.TWELFTH, Interval.IntervalNumber.THIRTEENTH, Interval.IntervalNumber.FOURTEENTH, Interval.IntervalNumber.FIFTEENTH);

	// Mapping for the quality buttons
	private final static List<Interval.IntervalQuality> qualities = Arrays.asList(Interval.IntervalQuality.DIMINISHED,
			Interval.IntervalQuality.MINOR, Interval.IntervalQuality.PERFECT, Interval.IntervalQuality.MAJOR,
			Interval.IntervalQuality.AUGMENTED);

	// Called when both a number and a quality are selected
	private void submitAnswer() {
		// Call the fragment's answer method with a created ChordQuestion, based on the selected number and quality
		ChordQuestion correctChoice = ((ChordQuestion) fragment.question.getCorrectChoice());
		// Keeps the correct choice's candidate and swaps in the user's interval, so the submitted
		// question differs from the correct one only in its interval.
		ChordQuestion q = new ChordQuestion(new Interval(selectedNumber, selectedQuality), correctChoice.rootPitch);
		fragment.submitAnswer(q);
	}

	/**
	 * buttonNumber indexes both numberButtons and intervalNumbers.
	 */
	private void selectNumber(int buttonNumber) {
		// if both buttons are already selected, return
		if (hasBothSelections()) {
			// Once both parts are chosen, further clicks are ignored until reset clears the
			// selections.
			return;
		}

		// if a quality is selected and this number button is marked as not possible, deselect the quality
		if (selectedQuality != null && numberButtons[buttonNumber].getTag() != null) {
			// Picking a number tagged impossible for the chosen quality drops the quality, so the
			// number wins and no impossible pair is submitted.
			selectedQuality = null;
		}
		selectedNumber = intervalNumbers.get(buttonNumber);

		// update background of the number buttons
		for (Button b : numberButtons) {
			// Clearing with marked=false also removes any impossible tags a quality choice put on
			// the number buttons.
			styleNumberButton(b, false, false);
		}
		styleNumberButton(numberButtons[buttonNumber], true, false);

		// check if quality buttons state needs updating
		if (selectedQuality == null) {
			// reset buttons activation state
			for (Button b : qualityButtons) {
				// Re-enable and untag every quality before marking the ones that cannot go with
				// this number.
				styleQualityButton(b, true, false);
			}

			// mark buttons that are for sure not an answer
			if (selectedNumber.isPerfect()) {
				styleQualityButton(minorButton, false, true);
				styleQualityButton(majorButton, false, true);
			} else {
				styleQualityButton(perfectButton, false, true);
			}
		} else {
			// both buttons are selected. Submit the answer
			submitAnswer();
		}
	}

	private void selectQuality(int buttonNumber) {
		// if both buttons are already selected, return
		if (hasBothSelections()) {
			return;
		}

		// if a number is selected and this quality button is marked as not possible, deselect the number
		if (selectedNumber != null && qualityButtons[buttonNumber].getTag() != null) {
			// Mirror of selectNumber: a quality tagged impossible for the chosen number drops the
			// number.
			selectedNumber = null;
		}
		selectedQuality = qualities.get(buttonNumber);

		// update background of the quality buttons
		for (Button b : qualityButtons) {
			// Clears quality tags too, so the impossible markers from the number choice are gone
			// after this.
			styleQualityButton(b, false, false);
		}
		styleQualityButton(qualityButtons[buttonNumber], true, false);

		// check if number buttons state needs updating
		if (selectedNumber == null) {
			// A perfect quality leaves only perfect-capable slots active. In the extended set
			// these are 4, 5, 8, 11, 12 and 15. In the standard set they are 4, 5 and ninthButton,
			// which is the octave slot at index 6.
			if (selectedQuality == Interval.IntervalQuality.PERFECT) {
				// mark buttons that are for sure not an answer
				for (Button b : numberButtons) {
					styleNumberButton(b, false, true);
				}
				
				// reactivate possible ones
				styleNumberButton(fourthButton, true, false);
				styleNumberButton(fifthButton, true, false);
				if (extended) {
					styleNumberButton(octaveButton, true, false);
					styleNumberButton(eleventhButton, true, false);
					styleNumberButton(twelfthButton, true, false);
					styleNumberButton(fifteenthButton, true, false);	
				} else {
					styleNumberButton(ninthButton, true, false);
				}
			} else if (selectedQuality == Interval.IntervalQuality.MAJOR || selectedQuality == Interval.IntervalQuality.MINOR) {
				// reset all buttons
				for (Button b : numberButtons) {
					// Major or minor: enable everything, then tag the perfect-capable slots listed
					// above as impossible.
					styleNumberButton(b, true, false);
				}

				// mark buttons that are for sure not an answer
				styleNumberButton(fourthButton, false, true);
				styleNumberButton(fifthButton, false, true);
				if (extended) {
					styleNumberButton(octaveButton, false, true);
					styleNumberButton(eleventhButton, false, true);
					styleNumberButton(twelfthButton, false, true);
					styleNumberButton(fifteenthButton, false, true);	
				} else {
					styleNumberButton(ninthButton, false, true);
				}
			} else {
				// reset all buttons
				for (Button b : numberButtons) {
					// Any other quality (diminished, augmented) allows every number.
					styleNumberButton(b, true, false);
				}
			}
		} else {
			// both buttons are selected, but only quality buttons are enabled/disabled. Submit the answer if the button is not marked invalid
			if (qualityButtons[buttonNumber].getTag() == null) {
				submitAnswer();
			}
		}
	}

	// style number Button depending on boolean parameters selected and marked
	// selected: true if the button is enabled (because it can be an answer)
	// marked: true if the button is known not to be an answer (then the first parameter should be false)
	private void styleNumberButton(Button b, boolean selected, boolean marked) {
		// Only the background is visual. The tag set below is what selectNumber and selectQuality
		// actually read.
		if (selected) {
			b.setBackgroundResource(R.drawable.exercise_answer_button_intervals_number);
		} else {
			b.setBackgroundResource(R.drawable.exercise_answer_button_inactive);
		}
		
		// put or remove the "false" tag from this button
		if (marked) {
			// Any non-null tag means "cannot be the answer". Only null versus non-null is ever
			// checked.
			b.setTag(falseTag);
		} else {
			b.setTag(null);
		}
	}
	
	// style quality Button depending on boolean parameters selected and marked
	// selected: true if the button is enabled (because it can be an answer)
	// marked: true if the button is known not to be an answer (then the first parameter should be false)
	private void styleQualityButton(Button b, boolean selected, boolean marked) {
		if (selected) {
			b.setBackgroundResource(R.drawable.exercise_answer_button_intervals_quality);
		} else {
			b.setBackgroundResource(R.drawable.exercise_answer_button_inactive);
		}
		
		// put or remove the "false" tag from this button
		if (marked) {
			b.setTag(falseTag);
		} else {
			b.setTag(null);
		}
	}

	@Override
	public void reset() {
		selectedNumber = null;
		selectedQuality = null;
	
		// Enable all buttons, even the ones that were hidden from the previous exercise (due to the
		// particular settings that were used then)
		for (final Button b : allButtons) {
			// allButtons holds only the buttons of the current set. Buttons hidden for the
			// standard set, and extraButton in both sets, are not made visible here.
			b.setVisibility(View.VISIBLE);
			b.setEnabled(true);
		}
		
		
		// Reset styling and onClickListeners for all combinations of buttons
		for (int i = 0; i < numberButtons.length; i++) {
			// The lambda needs an effectively final copy of the loop index.
			final int buttonIndex = i;
			
			// set label
			numberButtons[i].setText(numberLabels[i]);
			
			// reset style
			numberButtons[i].setBackgroundResource(R.drawable.exercise_answer_button_intervals_number);
			
			// set click handler
			numberButtons[i].setOnClickListener(v -> onNumberClick(buttonIndex, v));
		}
		for (int i = 0; i < qualityButtons.length; i++) {
			final int buttonIndex = i;
			
			// set label
			qualityButtons[i].setText(qualityLabels[i]);
			
			// reset style
			qualityButtons[i].setBackgroundResource(R.drawable.exercise_answer_button_intervals_quality);
			
			// set click handler
			qualityButtons[i].setOnClickListener(v -> onQualityClick(buttonIndex, v));
		}
	}

	
	@Override
	public void showAnswer() {
		// Everything goes inactive first, so only the correct button and the given button stand
		// out.
		for (Button b : allButtons) {
			b.setBackgroundResource(R.drawable.exercise_answer_button_inactive);
		}
		
		ExerciseAnswer q = this.fragment.question;
		Interval.IntervalNumber correctNumber = ((ChordQuestion) q.getCorrectChoice()).interval.number;
		// q.answer is the ChordQuestion built in submitAnswer.
		Interval.IntervalNumber otherNumber = ((ChordQuestion) q.answer).interval.number;
		Interval.IntervalQuality correctQuality = ((ChordQuestion) q.getCorrectChoice()).interval.quality;
		Interval.IntervalQuality otherQuality = ((ChordQuestion) q.answer).interval.quality;
		
		// Both numbers must map to an index below numberButtons.length. In the standard set that
		// means SECOND to OCTAVE (indices 0 to 6); NINTH would give 7. A value missing from the
		// list gives -1. Either case throws on the array access below.
		int correctNumberIndex = intervalNumbers.indexOf(correctNumber);
		int otherNumberIndex = intervalNumbers.indexOf(otherNumber);
		int correctQualityIndex = qualities.indexOf(correctQuality);
		int otherQualityIndex = qualities.indexOf(otherQuality);
		
		numberButtons[correctNumberIndex].setBackgroundResource(R.drawable.exercise_answer_button_correct);
		qualityButtons[correctQualityIndex].setBackgroundResource(R.drawable.exercise_answer_button_correct);
		
		// When the given part is correct, only the correct highlight is shown.
		if (otherNumberIndex != correctNumberIndex) {
			numberButtons[otherNumberIndex].setBackgroundResource(R.drawable.exercise_answer_button_incorrect);
		}
		
		if (otherQualityIndex != correctQualityIndex) {
			qualityButtons[otherQualityIndex].setBackgroundResource(R.drawable.exercise_answer_button_incorrect);
		}
	}

	/**
	 * Create a view of this AnswerView and add it to the specified layout. If _extended == true,
	 * the number buttons up to the fifteenth are shown, otherwise only the standard set.
	 */
	public void addToLayout(LinearLayout layout, boolean _extended) {
		// fragment must be assigned before this call.
		LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
		
		extended = _extended;
		
		// Inflated without a parent and then added, so layout receives it as a direct child.
		View v = inflater.inflate(R.layout.answerview_interval_buttons, null, false);
		
		layout.addView(v);
		
		// The ids follow a row/column grid: buttonRC is row R, column C.
		minorButton = v.findViewById(R.id.button11);
		perfectButton = v.findViewById(R.id.button12);
		majorButton = v.findViewById(R.id.button13);
		diminishedButton = v.findViewById(R.id.button21);
		augmentedButton = v.findViewById(R.id.button23);
		
		secondButton = v.findViewById(R.id.button31);
		thirdButton = v.findViewById(R.id.button32);
		fourthButton = v.findViewById(R.id.button33);
		
		fifthButton = v.findViewById(R.id.button41);
		sixthButton = v.findViewById(R.id.button42);
		seventhButton = v.findViewById(R.id.button43);
		
		octaveButton = v.findViewById(R.id.button51);
		ninthButton = v.findViewById(R.id.button52);
		tenthButton = v.findViewById(R.id.button53);
		
		eleventhButton = v.findViewById(R.id.button61);
		twelfthButton = v.findViewById(R.id.button62);
		thirteenthButton = v.findViewById(R.id.button63);
		
		fourteenthButton = v.findViewById(R.id.button71);
		fifteenthButton = v.findViewById(R.id.button72);
		extraButton = v.findViewById(R.id.button73);
		
		// INVISIBLE keeps the octave and tenth cells so ninthButton stays in its column. GONE
		// collapses the unused rows entirely.
		if (!extended) {
			octaveButton.setVisibility(View.INVISIBLE);
			tenthButton.setVisibility(View.INVISIBLE);
			
			// Hide the row of the eleventh to thirteenth buttons
			eleventhButton.setVisibility(View.GONE);
			twelfthButton.setVisibility(View.GONE);
			thirteenthButton.setVisibility(View.GONE);
			
			// Hide the last row
			fourteenthButton.setVisibility(View.GONE);
			fifteenthButton.setVisibility(View.GONE);
			extraButton.setVisibility(View.GONE);
		}
		
		// List of quality buttons
		qualityButtons = new Button[]{diminishedButton, minorButton, perfectButton, majorButton, augmentedButton};
		
		if (extended) {
			// List of all buttons of extended button set
			allButtons = new Button[]{minorButton, perfectButton, majorButton, diminishedButton, augmentedButton, secondButton, thirdButton, 
				fourthButton, fifthButton, sixthButton, seventhButton, octaveButton, ninthButton, tenthButton, eleventhButton, twelfthButton,
				thirteenthButton, fourteenthButton,
				fifteenthButton};

			// List of number buttons of the extended button set
			numberButtons = new Button[]{secondButton, thirdButton, fourthButton, fifthButton, sixthButton, seventhButton, octaveButton, ninthButton, tenthButton, eleventhButton, twelfthButton, thirteenthButton, fourteenthButton, fifteenthButton};
		
		}
		else {
			// List of all buttons of standard button set
			allButtons = new Button[]{minorButton, perfectButton, majorButton, diminishedButton, augmentedButton, secondButton, thirdButton, fourthButton, fifthButton, sixthButton, seventhButton, ninthButton};

			// List of number buttons of the standard button set
			numberButtons = new Button[]{secondButton, thirdButton, fourthButton, fifthButton, sixthButton, seventhButton, ninthButton};
		}
	}

	private boolean hasBothSelections() {
		return selectedNumber != null && selectedQuality != null;
	}
	
	@Override
	public HashMap<String, Object> saveState() {
		// No state is kept, and restoreState ignores its input, so a recreated view starts empty.
		return null;
	}

	@Override
	public void restoreState(Map<String, Object> savedState) {
	}
	
	private void onNumberClick(int i, View v) {
		selectNumber(i);
	}
	
	private void onQualityClick(int i, View v) {
		selectQuality(i);
	}
}
