package exercise.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.settings.SettingsFragment;

import app.theory.Accidental;
import app.theory.NoteLetter;
import app.theory.Pitch;

import com.calrilia.musictheory.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two-step note input: a letter and an accidental, in either order. The Pitch is handed to the
 * listener once both are chosen.
 */
public class NoteAnswerView implements AnswerView {
	private final static List<NoteLetter> notes = Arrays.asList(NoteLetter.C, NoteLetter.D, NoteLetter.E, NoteLetter.F, NoteLetter.G, NoteLetter.A, NoteLetter.B);
	/**
	 * selectedAccidental indexes both accidentalViews and this array. The value -1 means none
	 * chosen, and no entry is read in that case.
	 */
	private final static Accidental[] accidentals = new Accidental[]{null, Accidental.NATURAL, Accidental.DOUBLE_FLAT, Accidental.FLAT, Accidental.SHARP, Accidental.DOUBLE_SHARP};
	private ImageButton flatButton;
	private ImageButton sharpButton;
	private ImageButton doubleSharpButton;
	private Button naturalButton;
	private ImageButton doubleFlatButton;
	private Button noteCButton;
	private Button noteDButton;
	private Button noteEButton;
	private Button noteFButton;
	private Button noteGButton;
	private Button noteAButton;
	private Button noteBButton;
	private View[] allButtons;
	private ImageButton extraSharpButton;
	/**
	 * -1 is the "nothing chosen" sentinel. reset and hasBothSelections rely on it.
	 */
	private int selectedAccidental = -1;
	private NoteLetter selectedNote;
	private Button[] noteButtons;
	private View[] accidentalViews;
	private Activity activity;
	private boolean extended;
	private AnswerListener listener;

	/**
	 * Listener that will be notified when a new answer is available
	 */
	public static interface AnswerListener {
		public void onAnswer(Pitch answer);
	}

	public NoteAnswerView(Activity activity, AnswerListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	private void emitAnswer() {
		// Create a new pitch and notify the listener
		Pitch p = new Pitch(selectedNote, 0, selectedAccidental == -1 ? null : accidentals[selectedAccidental]);

		listener.onAnswer(p);
	}

	private void selectAccidental(Integer buttonNumber) {
		// if both buttons are already selected, return
		if (hasBothSelections()) {
			return;
		}
		this.selectedAccidental = buttonNumber;

		// update background of the accidental buttons
		for (View b : accidentalViews) {
			styleAccidentalButton(b, false);
		}

		styleAccidentalButton(accidentalViews[buttonNumber], true);

		// The answer is emitted only when a note is already chosen; otherwise the view waits for
		// one.
		if (selectedNote != null) {
			emitAnswer();
		}
	}

	private void selectNote(int buttonNumber) {
		// if both buttons are already selected, return
		if (hasBothSelections()) {
			return;
		}

		selectedNote = notes.get(buttonNumber);

		// update background of the note buttons
		for (Button b : noteButtons) {
			styleNoteButton(b, false);
		}
		styleNoteButton(noteButtons[buttonNumber], true);

		// both buttons are selected. Submit the answer
		if (this.selectedAccidental != -1) {
			emitAnswer();
		}

	}

	// style note Button depending on whether it is selected
	private void styleNoteButton(Button b, boolean selected) {
		if (selected) {
			b.setBackgroundResource(R.drawable.exercise_answer_button_intervals_number);
		} else {
			b.setBackgroundResource(R.drawable.exercise_answer_button_inactive);
		}
	}

	// style accidental button depending on whether it is selected
	private void styleAccidentalButton(View b, boolean selected) {
		if (selected) {
			b.setBackgroundResource(R.drawable.exercise_answer_button_intervals_quality);
		} else {
			b.setBackgroundResource(R.drawable.exercise_answer_button_inactive);
		}
	}

	private boolean hasBothSelections() {
		return this.selectedNote != null && this.selectedAccidental != -1;
	}

	@Override
	public void reset() {
		selectedNote = null;
		selectedAccidental = -1;

		// Enable all buttons, even the ones that were hidden from the previous exercise (due to the
		// particular settings that were used then)
		for (final View b : allButtons) {
			b.setVisibility(View.VISIBLE);
			b.setEnabled(true);
		}

		if (!extended) {
			// only shown in the extended button set
			doubleFlatButton.setVisibility(View.INVISIBLE);
		}

		// Reset styling and onClickListeners for all combinations of buttons
		for (int i = 0; i < noteButtons.length; i++) {
			final int buttonIndex = i;

			// reset style
			noteButtons[i].setBackgroundResource(R.drawable.exercise_answer_button_intervals_number);

			// set click handler
			noteButtons[i].setOnClickListener(v -> {
				this.onNoteClick(buttonIndex, v);
			});
		}
		for (int i = 0; i < accidentalViews.length; i++) {
			final int buttonIndex = i;

			// reset style
			accidentalViews[i].setBackgroundResource(R.drawable.exercise_answer_button_intervals_quality);

			// set click handler
			accidentalViews[i].setOnClickListener(v -> {
				this.onAccidentalClick(buttonIndex, v);
			});
		}
	}

	/**
	 * Create a view of this AnswerView and add it to the specified layout. If accidentalButtons == false,
	 * the extended accidentals layout is hidden; if _extended == false, doubleFlatButton is hidden.
	 */
	public void addToLayout(LinearLayout layout, boolean accidentalButtons, boolean _extended) {
		LayoutInflater inflater = LayoutInflater.from(activity);

		this.extended = _extended;

		View v = inflater.inflate(R.layout.answerview_note_buttons, null, false);

		layout.addView(v);

		// Only the container is hidden. The buttons inside are still looked up and given
		// listeners.
		if (!accidentalButtons) {
			v.findViewById(R.id.extAccsLayout).setVisibility(View.GONE);
		}

		noteCButton = v.findViewById(R.id.button11);
		noteDButton = v.findViewById(R.id.button12);
		noteEButton = v.findViewById(R.id.button13);
		noteFButton = v.findViewById(R.id.button21);
		noteGButton = v.findViewById(R.id.button22);
		noteAButton = v.findViewById(R.id.button23);
		noteBButton = v.findViewById(R.id.button32);

		// The ids do not follow the on-screen order (sharp is button41, flat is button51), so
		// accidentalViews defines the indices.
		flatButton = v.findViewById(R.id.button51);
		sharpButton = v.findViewById(R.id.button41);
		doubleSharpButton = v.findViewById(R.id.button43);
		extraSharpButton = v.findViewById(R.id.button53);
		naturalButton = v.findViewById(R.id.button42);
		doubleFlatButton = v.findViewById(R.id.button52);

		if (!extended) {
			// only shown in the extended button set
			doubleFlatButton.setVisibility(View.INVISIBLE);
		}

		allButtons = new View[]{noteCButton, noteDButton, noteEButton, noteFButton, noteGButton, noteAButton, noteBButton, flatButton, sharpButton, doubleSharpButton,
				extraSharpButton};
		noteButtons = new Button[]{noteCButton, noteDButton, noteEButton, noteFButton, noteGButton, noteAButton, noteBButton};
		// This order fixes which accidentals entry each button selects, via selectedAccidental.
		accidentalViews = new View[]{naturalButton, doubleFlatButton, flatButton, sharpButton, doubleSharpButton, extraSharpButton};

		// Add the note names to the buttons
		for (int i = 0; i < noteButtons.length; i++) {
			// The octave is only needed to build a Pitch for its letter name. The text follows the
			// user's note-name setting.
			Pitch p = new Pitch(notes.get(i), 1, null);
			noteButtons[i].setText(p.getLetterName(SettingsFragment.getNoteNames(activity)));
		}
	}

	private void onNoteClick(int i, View v) {
		selectNote(i);
	}

	private void onAccidentalClick(int i, View v) {
		selectAccidental(i);
	}

	@Override
	public HashMap<String, Object> saveState() {
		return null;
	}

	@Override
	public void restoreState(Map<String, Object> savedState) {
	}

	@Override
	public void showAnswer() {
	}
}
