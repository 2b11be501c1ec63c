/*
 * Builds note naming questions from a clef and ledger line range kept in the JSON parameters: a
 * random pitch is placed on a random clef, and the seven notes around it become the choices. The
 * choices are rotated so that the right note's index equals its letter ordinal. The same class
 * serves button answers and piano answers, chosen by `answerType`, which also picks the prompt and
 * tag. After an answer, the staff shows the right note and, if the answer was wrong, the wrong
 * note beside it.
 */
package exercise;

import android.content.Context;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.notationlib.NotationRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import question.AnswerList;
import question.IntervalElement;
import question.Question;
import app.notation.NotationBuilder;
import app.theory.Clef;
import app.theory.Pitch;
import app.ui.AppUtils;

public class NoteIdentExercise extends Exercise {
	
	public StaffParams range;

	public AnswerMode answerType;
	
	public NoteIdentExercise(DBExercise exercise, AnswerMode answerType) throws JSONException {
		super(exercise);
		JSONObject params = new JSONObject(exercise.getParams());
		range = StaffParams.fromJson(params, "a");
		this.answerType = answerType;
	}

	/**
	 * Builds seven pitches from three letters below to three letters above the right note, so the
	 * right note sits at index 3 before rotation.
	 */
	private List<IntervalElement> buildChoices(Pitch correctNote) {
		List<IntervalElement> choices = new ArrayList<>();
		final int count = 3;
		for (int halfIndex = -count; halfIndex < count + 1; halfIndex++) {
			Pitch note = correctNote.transposeByLetters(halfIndex);
			choices.add(new IntervalElement(note));
		}
		// Rotation moves index 3 to index letter.ordinal(); for example, an ordinal of 5 gives a
		// distance of 2, so 3 becomes 5, and an ordinal of 0 gives -3, so 3 becomes 0, which
		// matches `correctChoice` in `generateQuestion`.
		Collections.rotate(choices, correctNote.letter.ordinal() - count);
		return choices;
	}

	@Override
	public ExerciseAnswer generateQuestion(Context context, int tries) {
		Clef clef;
		Pitch correctNote;

		clef = randomElement(range.clefs);
		correctNote = randomPitch(context, range.lowerLedgerLines, range.upperLedgerLines, clef, 0);
		// This index is only valid because `buildChoices` rotates the list to match it.
		int correctChoice = correctNote.letter.ordinal();
		List<IntervalElement> choices = buildChoices(correctNote);
		String prompt = answerType == AnswerMode.NOTATION_TO_BUTTONS ?
				context.getResources().getString(R.string.exercise_activity_caption_note_ident) :
				context.getResources().getString(R.string.exercise_activity_caption_note_piano);
        // A line break is appended after the caption, in the same way as the other exercises do.
        prompt += '\n';
        return new ExerciseAnswer(this, correctChoice, clef, choices, prompt, answerType == AnswerMode.NOTATION_TO_BUTTONS ? "Note ident" : "Note piano");
	}

	public static String toParams(StaffParams range) throws JSONException {
		JSONObject result = new JSONObject();
		range.toJson(result, "a");
		return result.toString();
	}

	@Override
	public String getHint(Context context, boolean includeKeySig) {
		return range.describeLedgerLines(context);
	}

	@Override
	public String getPrompt(Context context, boolean includeKeySig) {
		return range.describeClefs(context);
	}

	@Override
	public NotationRow buildNotationView(Context context, ExerciseAnswer answer) {
		boolean sameAsCorrect = answer.getCorrectChoice().equals(answer.answer);
		Question wrongAnswer = sameAsCorrect ? null : answer.answer;
		IntervalElement correct = (IntervalElement)answer.getCorrectChoice();
		Pitch note2 = null;
		if (wrongAnswer != null) {
			if (wrongAnswer instanceof IntervalElement) {
				note2 = ((IntervalElement) wrongAnswer).pitch;
			} else if (wrongAnswer instanceof AnswerList) {
				// A wrong answer given as an `AnswerList` is drawn using only its first pitch.
				note2 = ((AnswerList)wrongAnswer).pitches.get(0);
			}
		}
		return buildNotationView(context, answer.clef, correct.pitch, note2);
	}

	private NotationRow buildNotationView(Context context, Clef clef, Pitch note1, Pitch note2) {
		NotationBuilder nb = new NotationBuilder();
		nb.init(context, 1);
		nb.addClef(clef, 0);
		Integer color = null;
		// The right note gets the success color only when a wrong note is also drawn; on its own
		// it keeps the default color.
		if (note2 != null) color = AppUtils.getSuccessColor();
		nb.addNote(note1, color);
		if (note2 != null) nb.addNote(note2, AppUtils.getErrorColor());
		return nb.row;
	}

	@Override
	public boolean isAnswerable() {
		return true;
	}
	
	@Override
	public AnswerMode getAnswerMode() {
		return answerType;
	}
}
