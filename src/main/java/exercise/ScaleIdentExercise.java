/*
 * Builds scale questions: it reads a clef range, a list of scales and an optional key signature
 * limit from the JSON parameters. Each attempt draws a clef and a start pitch, takes the scales as
 * choices on that pitch, picks one as the right answer, and loops until that scale passes the key
 * signature limit and the range check. The answer mode decides whether the user names the scale on
 * buttons or plays it, and that changes the prompt. The staff then shows the right scale and,
 * after a wrong answer, the chosen scale in the error color.
 */
package exercise;

import android.content.Context;

import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.notationlib.NotationRow;

import java.util.ArrayList;
import java.util.List;

import question.ArpeggioQuestion;
import app.notation.NotationBuilder;
import app.theory.Clef;
import app.theory.KeySignature;
import app.theory.Pitch;
import app.theory.Scale;
import app.ui.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScaleIdentExercise extends Exercise {

	public final List<Scale> scales;
	public StaffParams range;
	/* maximum number of key signature accidentals of the correct scale,
	 * -1 for no limit
	 */
	public final int maxDistance;
	AnswerMode answerType;

	public ScaleIdentExercise(DBExercise exercise, AnswerMode answerType) throws JSONException {
		super(exercise);
		scales = new ArrayList<>();
		JSONObject params = new JSONObject(exercise.getParams());
		range = StaffParams.fromJson(params, "a");

		// Each entry under "b" is an interval string, the same form `toParams` writes through
		// `toIntervalString`.
		JSONArray intervalArray = params.getJSONArray("b");
		for (int i = 0; i < intervalArray.length(); i++) {
			String intervalStr = intervalArray.getString(i);
			scales.add(Scale.parse(intervalStr));
		}

		// `optInt` keeps parameters without key "c" valid and turns them into no limit.
		maxDistance = params.optInt("c", -1);
		this.answerType = answerType;
	}

	private void addScaleChoices(Context context, List<ArpeggioQuestion> choices,
								 List<String> choiceStrings, Pitch baseNote) {
		// The scales are drawn with a cap of 15, and each name and question is added in the same
		// step, so `choices` and `choiceStrings` stay aligned by index.
		List<Scale> pickedScales = AppUtils.pickRandomItems(scales, 15);

		for (Scale scale : pickedScales) {
			String name = scale.getShortName(context);
			choiceStrings.add(name);
			choices.add(new ArpeggioQuestion(scale, baseNote));
		}
	}

	public static String joinScaleNames(Context context, List<Scale> scales) {
		String result = "";
		for (Scale scale : scales) {
			result += scale.getShortName(context) + ", ";
		}
		// This cuts off the trailing ", " and needs at least one scale, since an empty list would
		// give a negative end index.
		return result.substring(0, result.length() -2);
	}

	@Override
	public String getHint(Context context, boolean includeKeySig) {
		return range.describeClefs(context);
	}

	@Override
	public String getPrompt(Context context, boolean includeKeySig) {
		return "" + joinScaleNames(context, scales);
	}

	public static String toParams(StaffParams range, Scale[] scales, int maxKeySigAccidentals) throws JSONException {
		JSONObject result = new JSONObject();
		range.toJson(result, "a");
		JSONArray array = new JSONArray();
		for (Scale scale : scales) {
			array.put(scale.toIntervalString());
		}
		result.put("b", array);
		result.put("c", maxKeySigAccidentals);
		return result.toString();
	}

	/**
	 * Redraws the clef, start pitch and choices until the correct scale passes both the key
	 * signature limit and the upper range check.
	 */
	@Override
	public ExerciseAnswer generateQuestion(Context context, int tries) {
		ExerciseAnswer answer = null;
		boolean fitsRange;
		do {
			Clef clef = randomElement(range.clefs);
			// The highest allowed pitch for this clef, used only for the range check below.
			Pitch highestNote = pitchAt(clef, range.upperLedgerLines);
			fitsRange = false;

			Pitch startPitch = randomPitch(context, range.lowerLedgerLines, range.upperLedgerLines, clef, 0);
			List<String> choiceStrings = new ArrayList<>();
			List<ArpeggioQuestion> choices = new ArrayList<>();
			addScaleChoices(context, choices, choiceStrings, startPitch);
			int correctChoice = random.nextInt(choiceStrings.size());
			ArpeggioQuestion correctScale = choices.get(correctChoice);

			if (maxDistance > -1) {
				KeySignature keySig = new KeySignature(correctScale.scale, startPitch);
				// Inside a do-while, `continue` jumps to the loop condition; `fitsRange` is still
				// false, so the whole question is drawn again.
				if (keySig.index > maxDistance) continue;
			}

			// check if the selected scale highest note is within range
			fitsRange = true;
			// The scale's notes are built from the start pitch, and any note that fails the
			// comparison below leaves `fitsRange` false and starts another attempt.
			List<Pitch> scaleNotes = correctScale.scale.getNotes(startPitch, false);
			for (Pitch note : scaleNotes) {
				if (note.compareIgnoringAccidentals(highestNote) >= 0) continue;
				// this note is above the allowed range
				fitsRange = false;
			}

			// The label is only put into the prompt in play mode, where the user must be told
			// which scale to play.
			String description = correctScale.getLabel(context, this);

			String prompt = "";
			if (answerType == AnswerMode.NOTATION_TO_BUTTONS) {
				prompt += "What scale is it?\n";
			} else {
				prompt += "Play the scale\n" + description;
			}

			// A new answer is built on every pass, and only the one from the pass that ends the
			// loop is returned.
			answer = new ExerciseAnswer(this, correctChoice, clef, choices, prompt, "Scale ident");
		} while (!fitsRange);
		return answer;
	}

	@Override
	public NotationRow buildNotationView(Context context, ExerciseAnswer answer) {
		ArpeggioQuestion correct = (ArpeggioQuestion)answer.getCorrectChoice();
		boolean sameNotes = answer.getCorrectChoice().equals(answer.answer);
		// A wrong scale is drawn only when the answer is an `ArpeggioQuestion` that differs from
		// the right one; any other answer type shows just the right scale.
		ArpeggioQuestion wrong = answer.answer instanceof ArpeggioQuestion ? ( sameNotes ? null : (ArpeggioQuestion)answer.answer) : null;
		return buildNotationView(context, answer.clef, correct.getPitches(), wrong != null ? wrong.getPitches() : null);
	}

	private NotationRow buildNotationView(Context context, Clef clef, List<Pitch> notes, List<Pitch> notes2) {
		NotationBuilder nb = new NotationBuilder();
		nb.init(context, 1);
		nb.addClef(clef, 0);

		for (Pitch note : notes) {
			// With no wrong answer the right notes keep the default color, and otherwise they are
			// marked in the success color.
			nb.addNote(note, notes2 == null ? null : AppUtils.getSuccessColor());
		}
		if (notes2 != null) {
			for (Pitch note : notes2) {
				nb.addNote(note, AppUtils.getErrorColor());
			}
		}

		// The line spacing is set after the notes are added, and it differs from the 1.5 used for
		// note lengths.
		nb.row.config.setLineSpacingFactor(1f);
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
