package exercise.ui;

import app.settings.SettingsFragment;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.theory.Accidental;
import app.theory.Pitch;

import app.ui.AppUtils;

import question.AnswerList;
import question.ChordCandidate;
import question.ChordItem;
import question.Question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "Progress" answer view. Allows the user to add answers one-by-one and tells the listener when
 * all answers have been given or a wrong answer was given.
 */
public class ProgressAnswerView implements AnswerView {
	/**
	 * Null until setChordItemQuestion or setChordQuestion is called. checkAnswers must not run
	 * before that.
	 */
	List<Pitch> correctAnswers;
	List<Pitch> userAnswers = new ArrayList<>();
	Question result;
	Activity activity;
	ResultListener listener;
	NoteAnswerView notesView;
	TextView answerLabel;
	
	/**
	 * Listener that will be notified when a new answer is available
	 */
	public static interface ResultListener {
		public void onResult(Question answer);
	}
	
	public ProgressAnswerView(Activity a, ResultListener l) {
		activity = a;
		listener = l;
		
		// Every completed letter-plus-accidental choice becomes one step of the answer.
		notesView = new NoteAnswerView(a, p -> this.onNoteAnswered(p));
	}

	private void onNoteAnswered(Pitch p) {
		addAnswer(p);
	}
	
	/**
	 * Returns true once the listener has been told the outcome. Octaves are overwritten with the
	 * expected ones, so only letter and accidental are compared. The first mismatch reports the
	 * user's pitches so far as an AnswerList.
	 */
	private boolean checkAnswers() {
		for (int i = 0; i < userAnswers.size() && i < correctAnswers.size(); i++) {
			if (userAnswers.get(i).octave != correctAnswers.get(i).octave) {
				// Add corrected octave value
				userAnswers.set(i, new Pitch(userAnswers.get(i).letter, correctAnswers.get(i).octave, userAnswers.get(i).accidental));
			}

			if (!userAnswers.get(i).equals(correctAnswers.get(i))) {
				AnswerList a = new AnswerList(userAnswers);

				listener.onResult(a);
				return true;
			}
		}
		// All pitches given and none mismatched: report the stored question itself.
		if (userAnswers.size() == correctAnswers.size()) {
			listener.onResult(result);
			return true;
		}

		return false;
	}
	
	/**
	 * Example: with C and G given out of 4, the loops build "C - G - ? - ? - ". Cutting 2
	 * characters leaves "C - G - ? - ? " with a trailing space. A lone "?" is shorter than 2 and
	 * stays untouched.
	 */
	private void updateLabel() {
		String label;
		if (correctAnswers != null) {
			label = "";
			for (Pitch p : userAnswers) {
				label += p.getNameWithAccidental(SettingsFragment.getNoteNames(activity)) + " - ";
			}
			for (int i = 0; i < correctAnswers.size() - userAnswers.size(); i++) {
				label += "? - ";
			}
		}
		else {
			label = "?";
		}
		
		if (label.length() > 1) {
			label = label.substring(0, label.length() - 2);
		}
		
		answerLabel.setText(label);
	}

	@Override
	public void reset() {
		notesView.reset();
		
		correctAnswers = null;
		// A new list instead of clear(), so a list already passed to an AnswerList is not changed
		// later.
		userAnswers = new ArrayList<>();
	}

	/**
	 * Create the answer label and the note buttons and add them to the specified layout.
	 */
	public void addToLayout(LinearLayout layout, boolean accidentalButtons, float questionTextSize) {
		answerLabel = new TextView(activity);
		// Placeholder only; updateLabel overwrites it at the end of this method.
		answerLabel.setText("C - G - ? - ?");
		answerLabel.setGravity(Gravity.CENTER);
		// Sized in pixels at 1.3 times the question text size.
		answerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, questionTextSize * 1.3f);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llp.bottomMargin = AppUtils.dpToPx(8, activity);
		llp.topMargin = AppUtils.dpToPx(6, activity);
		llp.gravity = Gravity.CENTER_HORIZONTAL;
		layout.addView(answerLabel, llp);
		
		// Add button row to it
		notesView.addToLayout(layout, accidentalButtons, false);
		
		updateLabel();
	}

	/**
	 * Natural is stored as no accidental, so both are recorded the same way. The note buttons are
	 * reset only while the answer is still open. After a result, they stay selected and ignore
	 * clicks.
	 */
	public void addAnswer(Pitch p) {
		// Add answer
		if (p.accidental == Accidental.NATURAL) {
			p = new Pitch(p.letter, p.octave, null);
		}
		userAnswers.add(p);
		
		// update GUI
		updateLabel();

		// check whether all answers are given or a wrong answer was given
		if (!checkAnswers()) {
			// reset pitch buttons
			notesView.reset();
		}
	}

	public void setChordItemQuestion(ChordItem q) {
		this.result = q;
		this.correctAnswers = q.getNotes();
		updateLabel();
	}

	public void setChordQuestion(ChordCandidate q) {
		this.result = q;
		this.correctAnswers = q.getNotes();
		updateLabel();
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
