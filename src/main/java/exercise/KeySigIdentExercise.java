/*
 * Builds key signature recognition questions: it reads the clef range, accidental limit and
 * major/minor mode from the stored JSON parameters, then draws up to six distinct key signatures
 * as button choices. One of them is picked at random as the right answer and drawn on a staff.
 * `toParams` writes the same keys the constructor reads, so the two must be changed together.
 * Answers are compared so that keys with no accidentals count as equal.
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

import question.KeySigChoice;
import app.notation.NotationBuilder;
import app.theory.Accidental;
import app.theory.Clef;
import app.theory.KeySignature;

public class KeySigIdentExercise extends Exercise {

	public enum KeySigMode { ONLY_MAJOR, ONLY_MINOR, MAJOR_AND_MINOR };
	public final KeySigMode mode;
	public final int maxAccidentals;
	public StaffParams range;
	
	public KeySigIdentExercise(DBExercise exercise) throws JSONException {
		super(exercise);
		JSONObject params = new JSONObject(exercise.getParams());
		range = StaffParams.fromJson(params, "a");
		maxAccidentals = params.getInt("b");
		// The mode is stored as its enum ordinal, which `toParams` also writes, so reordering
		// `KeySigMode` would change the meaning of saved exercises.
		this.mode = KeySigMode.values()[params.getInt("d")];
	}
	
	@Override
	public String getHint(Context context, boolean includeKeySig) {
		return range.describeClefs(context);
	}

	@Override
	public String getPrompt(Context context, boolean includeKeySig) {
		String result = "";
		result += context.getString(R.string.exercise_params_max_accidentals_count, maxAccidentals) + ". ";
		if (mode == KeySigMode.ONLY_MAJOR) result += context.getString(R.string.exercise_params_key_sig_mm_only_major);
		else if (mode == KeySigMode.ONLY_MINOR) result += context.getString(R.string.exercise_params_key_sig_mm_only_minor);
		else result += context.getString(R.string.exercise_params_key_sig_mm_major_and_minor);
		return result;
	}

	public static String toParams(StaffParams range, int maxAccidentals, KeySigMode mode) throws JSONException {
		JSONObject result = new JSONObject();
		range.toJson(result, "a");
		result.put("b", maxAccidentals);
		result.put("d", mode.ordinal());
		return result.toString(); 
	}
	
	@Override
	public ExerciseAnswer generateQuestion(Context context, int tries) {
		Clef clef = randomElement(range.clefs);
		List<KeySigChoice> choices = new ArrayList<>();

		boolean[] modes;
		// Only `MAJOR_AND_MINOR` gives two passes, so the candidate list holds 2 × (maxAccidentals
		// + 1) keys per mode; for example, a limit of 2 with both modes gives 12 candidates.
		if (mode == KeySigMode.ONLY_MAJOR) modes = new boolean[] { true };
		else if (mode == KeySigMode.ONLY_MINOR) modes = new boolean[] { false };
		else modes = new boolean[] { true, false };

		for (boolean majorMode : modes) {
			// The count starts at 0, so keys with no accidentals are always candidates, and a
			// negative limit would leave the list empty so that `nextInt` below would fail.
			for (int i = 0; i <= maxAccidentals; i++) {
				Accidental accidentals[] = new Accidental[] { Accidental.SHARP, Accidental.FLAT };
				for (Accidental accidental : accidentals) {
					KeySignature key = new KeySignature(majorMode, accidental, i);
					choices.add(new KeySigChoice(key));
				}
			}
		}

		// pick up to six random choices while filtering out duplicates
		List<KeySigChoice> choicesReduced = new ArrayList<>();
		// Each drawn item is removed whether or not it is kept, so the loop ends after at most one
		// pass over the candidates and may return fewer than six.
		while (choicesReduced.size() < 6 && choices.size() > 0) {
			KeySigChoice item = choices.get(random.nextInt(choices.size()));
			boolean get = true;
			for (KeySigChoice added : choicesReduced) {
				KeySignature sig1 = item.key;
				KeySignature sig2 = added.key;
				// filter out duplicates and any second key without accidentals
				if (item.equals(added) || KeySignature.isSameKey(sig1, sig2) ||
						sig1.index == 0 && sig2.index == 0) {
					get = false;
					break;
				}
			}
			if (get) choicesReduced.add(item);
			choices.remove(item);
		}
		choices = choicesReduced;

		// sort the choices by their labels
		Collections.sort(choices, (first, second) -> compareChoices(context, first, second));

		// The right choice is a random index into the already reduced and sorted list.
		int correctChoice = random.nextInt(choices.size());
		return new ExerciseAnswer(this, correctChoice, clef, choices, context.getString(R.string.exercise_activity_caption_key_sig_ident), "KeySig ident");
	}

	private int compareChoices(Context context, KeySigChoice first, KeySigChoice second) {
		String label1 = first.getLabel(context, this);
		String label2 = second.getLabel(context, this);
		return label1.compareTo(label2);
	}

	@Override
	public NotationRow buildNotationView(Context context, ExerciseAnswer answer) {
		KeySigChoice correct = (KeySigChoice)answer.getCorrectChoice();
		NotationBuilder nb = new NotationBuilder();
		nb.init(context, 1);
		nb.addClef(answer.clef, 0);
		// Only the right key is drawn, since the user answers with buttons and the staff must not
		// show the other choices.
		nb.setKeySignature(correct.key, 0, answer.clef);
		return nb.row;
	}

	@Override
	public boolean isAnswerable() {
		// Returns false, marking these questions as answered through buttons only, in line with
		// `NOTATION_TO_BUTTONS`.
		return false;
	}

	@Override
	public AnswerMode getAnswerMode() {
		return AnswerMode.NOTATION_TO_BUTTONS;
	}
	
	@Override
	public boolean isSameAnswer(ExerciseAnswer first, ExerciseAnswer second) {
		KeySigChoice choiceB = (KeySigChoice)second.getCorrectChoice();
		KeySigChoice choiceA = (KeySigChoice)first.getCorrectChoice();
		KeySignature key1 = choiceB.key;
		KeySignature key2 = choiceA.key;

		// keys without accidentals count as the same answer
		if (key1.index == 0 && key2.index == 0) return true;
		
		// Apart from the index 0 case, the keys must be equal for the two answers to count as the
		// same.
		return choiceB.key.equals(choiceA.key);
	}
	
}
