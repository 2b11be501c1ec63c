/*
 * Builds interval-number questions from a stored exercise. The constructor decodes the JSON params
 * into the interval list and accidental setting. generateQuestion draws a random start note, makes
 * one ChordQuestion per configured interval and picks one as correct. buildNotationView draws the
 * correct pair, plus the chosen notes when they differ. toParams writes the same JSON the
 * constructor reads. Both generateQuestion and getPrompt need a non-empty interval list.
 */
package exercise;

import android.content.Context;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.notationlib.NotationRow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import question.AnswerList;
import question.ChordQuestion;
import question.Question;
import app.notation.NotationBuilder;
import app.theory.Accidental;
import app.theory.Clef;
import app.theory.Interval;
import app.theory.Interval.IntervalNumber;
import app.theory.Pitch;
import app.ui.AppUtils;

/**
 * An exercise where the user names the number of an interval shown on the staff. Params: "b" holds
 * IntervalNumber ordinals and "c" is the accidental setting.
 */
public class IntervalNumberIdentExercise extends Exercise {

	public List<IntervalNumber> intervals;
	public int accidental;
	
	public IntervalNumberIdentExercise(DBExercise exercise) throws JSONException {
		super(exercise);
		// getParams must hold a JSON object; a missing "b" or "c" makes getJSONArray or getInt
		// throw JSONException out of the constructor.
		JSONObject params = new JSONObject(exercise.getParams());
		JSONArray intervalArray = params.getJSONArray("b");
		intervals = new ArrayList<>();
		for (int i = 0; i < intervalArray.length(); i++) {
			int intervalIndex = intervalArray.getInt(i);
			// Stored values are enum ordinals, so reordering IntervalNumber changes what saved
			// params mean. An index outside the enum throws ArrayIndexOutOfBoundsException.
			intervals.add(IntervalNumber.values()[intervalIndex]);
		}
		accidental = params.getInt("c"); // 0 means natural intervals only, otherwise accidentals are added
	}
	
	@Override
	public String getHint(Context context, boolean includeKeySig) {
		String result = "";
		result += AccidentalLabels.Companion.getAccidentalText(context, accidental);
		result += ". ";
		return result;
	}

	/**
	 * Needs at least one interval. The trailing ", " is cut with substring, so an empty list makes
	 * substring(0, -2) throw.
	 */
	public static String joinIntervalNames(Context context, List<IntervalNumber> intervals) {
		// Each name gets ", " appended: for two names X and Y the string is "X, Y, " and the cut
		// leaves "X, Y".
		String result = "";
		for (IntervalNumber interval : intervals) {
			result += AppUtils.capitalize(interval.getLocalizedName(context), true) + ", ";
		}
		return result.substring(0, result.length() -2);
	}

	@Override
	public String getPrompt(Context context, boolean includeKeySig) {
		String result = "";

		// An empty interval list throws here, through the substring in joinIntervalNames.
		result += joinIntervalNames(context, intervals);
		result += ".";

		return result;
	}

	/**
	 * Inverse of the constructor: it writes ordinals under "b" and the accidental setting under
	 * "c".
	 */
	public static String toParams(IntervalNumber[] intervals, int accidentals) throws JSONException {
		// For intervals with ordinals 2 and 4 and accidentals 1, the object holds b = [2,4] and c
		// = 1.
		JSONObject result = new JSONObject();
		JSONArray array = new JSONArray();
		for (IntervalNumber interval : intervals) {
			array.put(interval.ordinal());
		}
		result.put("b", array);
		result.put("c", accidentals);
		return result.toString();
	}


	@Override
	public ExerciseAnswer generateQuestion(Context context, int tries) {
		// The tries argument is not used, and questions are always on the treble clef.
		Clef clef = Clef.TREBLE;
		// nextInt(8) gives 0 to 7, so the start note is B3 moved up 0 to 7 letter steps.
		int randomNoteIndex = random.nextInt(8);
		Pitch startNote = Pitch.B3.transposeByLetters(randomNoteIndex);

		// Any value above 0 turns accidentals on; 0 or a negative value leaves the notes natural.
		if (accidental > 0) {
			int r = random.nextInt(3);
			// With r in 0..2 this picks FLAT or one of the two constants declared right after it,
			// so it depends on the Accidental declaration order.
			startNote = startNote.withAccidental(Accidental.values()[Accidental.FLAT.ordinal() + r]);
		}

		// One accidental is shared by the upper note of every choice in this question. It is drawn
		// separately from the start note's accidental.
		int r2 = random.nextInt(3);
		Accidental acc = Accidental.values()[Accidental.FLAT.ordinal() + r2];

		List<Question> choices = new ArrayList<>();

		for (IntervalNumber intervalNumber : intervals) {
			// The ordinal doubles as the number of letter steps above the start note, so
			// IntervalNumber must be declared in order of size.
			Pitch note = startNote.transposeByLetters(intervalNumber.ordinal());
			if (accidental > 0) {
				note = note.withAccidental(acc);
			}
			// The same interval number with a different semitone span gives a different Interval.
			// For example, a third spanning 4 semitones differs from one spanning 3.
			int semitones = note.getSemitones() - startNote.getSemitones();
			Interval interval = Interval.fromSemitones(intervalNumber, semitones, Interval.Direction.ASCENDING);
			// Each choice keeps the interval and the shared start note; buildNotationView gets the
			// upper note back with getOtherPitch.
			choices.add(new ChordQuestion(interval, startNote));
		}

		// There is one choice per configured interval, so an empty interval list makes nextInt(0)
		// throw IllegalArgumentException.
		int correctChoice = random.nextInt(choices.size());
		// The localized caption gets a trailing newline before it is passed on.
		return new ExerciseAnswer(this, correctChoice, clef, choices, context.getString(R.string.exercise_activity_caption_interval_ident) + '\n', "Interval number ident");
	}

	/**
	 * Relies on the enum order: any number declared after OCTAVE counts as compound.
	 */
	public boolean hasCompoundInterval() {
		for (IntervalNumber intervalNumber : intervals) {
			// The test is strictly greater than OCTAVE, so the octave itself counts as simple.
			if (intervalNumber.ordinal() > IntervalNumber.OCTAVE.ordinal()) return true;
		}
		return false;
	}

	@Override
	public NotationRow buildNotationView(Context context, ExerciseAnswer answer) {
		// A correct answer draws only the correct notes, uncoloured. A wrong answer draws them in
		// the success colour, followed by the chosen notes in the error colour.
		boolean sameAsCorrect = answer.getCorrectChoice().equals(answer.answer);
		// wrongAnswer stays null for a correct answer, and buildNotationView below reads that as
		// the signal to colour nothing.
		Question wrongAnswer = sameAsCorrect ? null : answer.answer;
		// The cast holds for choices made by generateQuestion, which only adds ChordQuestion
		// instances.
		ChordQuestion correct = (ChordQuestion)answer.getCorrectChoice();
		List<Pitch> pitches1 = new ArrayList<>();
		pitches1.add(correct.rootPitch);
		pitches1.add(correct.getOtherPitch());
		List<Pitch> pitches2 = null;
		if (wrongAnswer != null) {
			pitches2 = new ArrayList<>();
			// Answer types other than these two leave pitches2 empty. The correct notes still turn
			// the success colour, but no error notes are added.
			if (wrongAnswer instanceof ChordQuestion) {
				ChordQuestion wrong = (ChordQuestion) wrongAnswer;
				pitches2.add(wrong.rootPitch);
				pitches2.add(wrong.getOtherPitch());
			} else if (wrongAnswer instanceof AnswerList) {
				// An AnswerList contributes all of its pitches, however many there are.
				pitches2.addAll(((AnswerList)wrongAnswer).pitches);
			}
		}
		return buildNotationView(context, answer.clef, pitches1, pitches2);
	}

	private NotationRow buildNotationView(Context context, Clef clef, List<Pitch> pitches, List<Pitch> pitches2) {
		NotationBuilder nb = new NotationBuilder();
		nb.init(context, 1);
		nb.addClef(clef, 0);

		for (Pitch pitch : pitches) {
			Integer color = null;
			// color stays null for a correct answer; a non-null pitches2, even an empty one,
			// switches the correct notes to the success colour.
			if (pitches2 != null) color = AppUtils.getSuccessColor();
			nb.addNote(pitch, color);
		}

		if (pitches2 != null) {
			for (Pitch pitch : pitches2) {
				nb.addNote(pitch, AppUtils.getErrorColor());
			}
		}

		nb.row.config.setLineSpacingFactor(1f);
		return nb.row;
	}

	@Override
	public boolean isAnswerable() {
		return true;
	}

	@Override
	public AnswerMode getAnswerMode() {
		return AnswerMode.NOTATION_TO_BUTTONS;
	}
}
