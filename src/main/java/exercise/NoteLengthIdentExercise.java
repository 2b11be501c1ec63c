/*
 * Builds note length questions: the constructor reads a list of duration codes, each code becomes
 * one button choice in the same order, and one of them is picked at random as the right answer.
 * Each length is drawn as a G4 on a treble staff, so only the note's duration differs between
 * questions. After a wrong answer, the right note and the chosen note are both drawn, in success
 * and error colors.
 */
package exercise;

import android.content.Context;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.notationlib.NotationRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import question.NoteLengthChoice;
import question.Question;
import app.notation.NotationBuilder;
import app.theory.Clef;
import app.theory.Duration;
import app.theory.DurationType;
import app.theory.NoteLetter;
import app.theory.Pitch;
import app.ui.AppUtils;

public class NoteLengthIdentExercise extends Exercise {

	public List<DurationType> lengths;
	
	public NoteLengthIdentExercise(DBExercise exercise) throws JSONException {
		super(exercise);
		JSONObject params = new JSONObject(exercise.getParams());
		lengths = new ArrayList<>();
		// The codes are read under key "n", which `toParams` writes, and their order becomes the
		// order of the buttons.
		JSONArray jsonArray = params.getJSONArray("n");
		for (int i = 0; i < jsonArray.length(); i++) {
			String s = jsonArray.getString(i);
			lengths.add(DurationType.fromCode(s));
		}
	}
	
	@Override
	public String getHint(Context context, boolean includeKeySig) {
		// Returns a single space, not an empty string, because this exercise has no range or clef
		// to describe.
		return " ";
	}

	@Override
	public String getPrompt(Context context, boolean includeKeySig) {
		String result = "";
		List<String> names = new ArrayList<>();
		for (DurationType noteLength : lengths) {
			names.add(noteLength.getDisplayName(context));
		}
		// The display names follow the order of `lengths` and are joined with commas and a
		// localized "and" before being capitalized.
		result += AppUtils.capitalize(AppUtils.joinWithConjunction(names, ", ", " " + context.getString(R.string.general_and) + " "), true);
		result += ' ' + context.getString(R.string.exercise_params_note);
		return result;
	}

	public static String toParams(List<DurationType> lengths) throws JSONException {
		JSONObject result = new JSONObject();
		JSONArray array = new JSONArray();
		for (DurationType i : lengths) array.put(i.getCode());
		result.put("n", array);
		return result.toString();
	}
	
	public static String toParamsFromArray(DurationType[] lengths) throws JSONException {
		// The array is cloned first, so the list `Arrays.asList` returns is backed by the copy and
		// not by the caller's array.
		return toParams(Arrays.asList(lengths.clone()));
	}

	@Override
	public ExerciseAnswer generateQuestion(Context context, int tries) {
		Clef clef;
		// The tries argument is not used, and notes are always on the treble clef.
		clef = Clef.TREBLE;
		List<NoteLengthChoice> choices = new ArrayList<>();
		for (DurationType noteLength : lengths) {
			choices.add(new NoteLengthChoice(noteLength));
		}

		// An empty length list would make `nextInt(0)` fail, so at least one duration is needed.
		int correctChoice = random.nextInt(choices.size());
		String prompt = context.getResources().getString(R.string.exercise_activity_caption_note_ident) + '\n';
		return new ExerciseAnswer(this, correctChoice, clef, choices, prompt, "Note length ident");
	}

	private Pitch lengthToNote(DurationType duration) {
		// Every note uses the same letter and octave, so the only thing that varies on the staff
		// is the duration, and it carries no extra dots.
		return new Pitch(NoteLetter.G, 4, null, new Duration(duration, 0), false);
	}

	@Override
	public NotationRow buildNotationView(Context context, ExerciseAnswer answer) {
		boolean sameAsCorrect = answer.getCorrectChoice().equals(answer.answer);
		Question wrongAnswer = sameAsCorrect ? null : answer.answer;
		DurationType noteLength1 = ((NoteLengthChoice)answer.getCorrectChoice()).durationType;
		// The cast assumes any answer to this exercise is a `NoteLengthChoice`.
		DurationType noteLength2 = wrongAnswer != null ? ((NoteLengthChoice)wrongAnswer).durationType : null;

		return buildNotationView(context, answer.clef, noteLength1, noteLength2);
	}

	private NotationRow buildNotationView(Context context, Clef clef, DurationType noteLength1, DurationType noteLength2) {
		NotationBuilder nb = new NotationBuilder();
		nb.init(context, 1);
		nb.addClef(clef, 0);

		// These settings change only this row's display (bounds shown, glyphs at 80%, spacing at
		// 1.5×) and are set after `init` and `addClef` but before the notes are added.
		nb.row.config.showBounds = true;
		nb.row.config.glyphScale = 0.8f;
		nb.row.config.visible = false;
		nb.row.config.setLineSpacingFactor(1.5f);

		Pitch note1 = lengthToNote(noteLength1);
		Integer color = null;
		// As in the other exercises, the success color is used only when there is a wrong answer
		// to set against.
		if (noteLength2 != null) color = AppUtils.getSuccessColor();
		nb.addNote(note1, color);
		if (noteLength2 != null)
			nb.addNote(lengthToNote(noteLength2), AppUtils.getErrorColor());

		return nb.row;
	}

	@Override
	public boolean isAnswerable() {
		return false;
	}
	
	@Override
	public AnswerMode getAnswerMode() {
		return AnswerMode.NOTATION_TO_BUTTONS;
	}
	
}
