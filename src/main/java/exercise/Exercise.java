/*
 * Forms the common base for training exercises. A persisted DBExercise row carries a training-type
 * ordinal and JSON params, and create picks the matching subclass, whose constructor parses those
 * params. Callers then use nextQuestion, which calls the subclass's generateQuestion and appends
 * the result to the shared questions list. currentQuestion reads the last entry of that list, so
 * nextQuestion must run at least once first. Static helpers draw clefs, key signatures and pitches
 * within a clef's ledger-line range from one shared Random, and getQuestionText joins a subclass's
 * prompt and hint.
 */
package exercise;

import android.content.Context;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.notationlib.NotationRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.exercise.ExerciseRepository;
import app.exercise.ExerciseTitles;
import app.theory.Accidental;
import app.theory.Clef;
import app.theory.KeySignature;
import app.theory.Pitch;
import app.ui2.Analytics;

import question.Question;

public abstract class Exercise implements Serializable {

    /**
     * DBExercise stores these ordinals, and create and getTrainingType compare against them, so
     * reordering or inserting constants changes which subclass a stored row maps to.
     */
    public enum TrainingType {
        NOTES_IDENT(R.string.exercise_type_notes_ident),
        INTERVALS_IDENT(R.string.exercise_type_intervals_ident),
        CHORDS_IDENT(R.string.exercise_type_chords_ident),
        SCALES_IDENT(R.string.exercise_type_scales_ident),

        NOTES_PIANO(R.string.exercise_type_notes_piano),
        CHORDS_PIANO(R.string.exercise_type_chords_piano),
        SCALES_PIANO(R.string.exercise_type_scales_piano),

        INTERVALS_CONSTRUCTION(R.string.exercise_type_intervals_constr),
        CHORDS_CONSTRUCTION(R.string.exercise_type_chords_constr),

        KEYSIG_IDENT(R.string.exercise_type_keysig_ident),

        CHORD_DIATONIC_IDENT(R.string.exercise_type_chords_diatonic_ident),

        SCALE_INTERVALS(R.string.exercise_type_scale_intervals),
        SCALE_INTERVALS_FROM_TONIC(R.string.exercise_type_scale_intervalstonic),

        CHORD_INTERVALS(R.string.exercise_type_chord_intervals),
        CHORD_INTERVALS_FROM_TONIC(R.string.exercise_type_chord_intervalstonic),

        INTERVAL_NUMBERS_IDENT(R.string.exercise_type_interval_numbers_ident),

        NOTE_LENGTHS_IDENT(R.string.exercise_type_note_lengths_ident),

        COMPLETE_BAR(R.string.exercise_type_complete_bar),

        SEMITONES_AND_TONES(R.string.exercise_type_semitones_tones),

        CHORD_DIATONIC_CONSTR(R.string.exercise_type_chords_diatonic_constr);


        /**
         * String resource id, resolved through the given Context's resources on each getTitle
         * call.
         */
        private final int titleRes;

        TrainingType(int titleRes) {
            this.titleRes = titleRes;
        }

        public String getTitle(Context context) {
            return context.getResources().getString(titleRes);
        }

    }

    /**
     * Shared by the static helpers and by subclasses, so all their random choices come from this
     * one sequence.
     */
    public static final Random random = new Random();
    /**
     * The persisted row this exercise was built from; equals compares its id, and getTrainingType,
     * getTitle and the subclass constructors read from it.
     */
    protected DBExercise exercise;
    protected PlayMode playMode;
    /**
     * Every question handed out by nextQuestion, in order; the last entry is the current one and
     * is also what nextQuestion checks to avoid an immediate repeat.
     */
    public List<ExerciseAnswer> questions = new ArrayList<>();

    /**
     * The int values are what DBExercise stores; value 1 has no constant.
     */
    public enum PlayMode {
        TRAIN(0),
        MIN_SUCCESS(2),
        MIN_IN_TIME(3),
        IN_ROW(4);

        public int value;

        PlayMode(int value) {
            this.value = value;
        }

        /**
         * Scans the constants one by one; a value with no match, such as 1 or 5, falls back to
         * TRAIN rather than throwing.
         */
        public static PlayMode fromValue(int value) {
            for (PlayMode playMode : PlayMode.values()) {
                if (playMode.getValue() == value)
                    return playMode;

            }
            return TRAIN;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * A stored play mode of null means TRAIN; otherwise fromValue maps it, which also defaults to
     * TRAIN for unknown numbers.
     */
    public Exercise(DBExercise exercise) {
        this.exercise = exercise;
        this.playMode = exercise.getPlayMode() == null ? PlayMode.TRAIN : PlayMode.fromValue(exercise.getPlayMode()) ;
    }


    /**
     * Two exercises are equal when their DBExercise ids are equal, regardless of subclass or play
     * mode.
     */
    public boolean equals(Object obj) {
        return ((obj instanceof Exercise) && ((Exercise)obj).exercise.getId().equals(exercise.getId()));
    }

    public enum AnswerMode {
        NOTATION_TO_BUTTONS,
        NOTATION_TO_INSTRUMENT,
        TEXT_TO_INSTRUMENT
    }

    /**
     * Dispatches on the stored ordinal; the identification and piano types share the NoteIdent,
     * ChordIdent and ScaleIdent classes and differ only in AnswerMode. Any failure, including an
     * unknown ordinal or a params parse error in a constructor, is recorded together with the
     * row's params and type and becomes a null return.
     */
    public static Exercise create(Context context, DBExercise dbexercise) {
        try {
            int trainingType = dbexercise.getTrainingType();

            if (trainingType == TrainingType.NOTES_IDENT.ordinal()) {
                return new NoteIdentExercise(dbexercise, AnswerMode.NOTATION_TO_BUTTONS);
            } else if (trainingType == TrainingType.CHORDS_IDENT.ordinal()) {
                return new ChordIdentExercise(dbexercise, AnswerMode.NOTATION_TO_BUTTONS);
            } else if (trainingType == TrainingType.CHORDS_CONSTRUCTION.ordinal()) {
                return new ChordConstructionExercise(dbexercise);
            } else if (trainingType == TrainingType.INTERVALS_IDENT.ordinal()) {
                return new IntervalIdentExercise(dbexercise);
            } else if (trainingType == TrainingType.INTERVALS_CONSTRUCTION.ordinal()) {
                return new IntervalNoteExercise(dbexercise);
            } else if (trainingType == TrainingType.SCALES_IDENT.ordinal()) {
                return new ScaleIdentExercise(dbexercise, AnswerMode.NOTATION_TO_BUTTONS);
            } else if (trainingType == TrainingType.NOTES_PIANO.ordinal()) {
                return new NoteIdentExercise(dbexercise, AnswerMode.NOTATION_TO_INSTRUMENT);
            } else if (trainingType == TrainingType.CHORDS_PIANO.ordinal()) {
                return new ChordIdentExercise(dbexercise, AnswerMode.NOTATION_TO_INSTRUMENT);
            } else if (trainingType == TrainingType.SCALES_PIANO.ordinal()) {
                return new ScaleIdentExercise(dbexercise, AnswerMode.NOTATION_TO_INSTRUMENT);
            } else if (trainingType == TrainingType.KEYSIG_IDENT.ordinal()) {
                return new KeySigIdentExercise(dbexercise);
            } else if (trainingType == TrainingType.CHORD_DIATONIC_IDENT.ordinal()) {
                return new DiatonicChordIdentExercise(dbexercise);
            } else if (trainingType == TrainingType.SCALE_INTERVALS.ordinal()) {
                return new ScaleIntervalsExercise(dbexercise);
            } else if (trainingType == TrainingType.SCALE_INTERVALS_FROM_TONIC.ordinal()) {
                return new ScaleIntervalsFromTonicExercise(dbexercise);
            } else if (trainingType == TrainingType.CHORD_INTERVALS.ordinal()) {
                return new ChordIntervalsExercise(dbexercise);
            } else if (trainingType == TrainingType.CHORD_INTERVALS_FROM_TONIC.ordinal()) {
                return new ChordIntervalsFromTonicExercise(dbexercise);
            } else if (trainingType == TrainingType.INTERVAL_NUMBERS_IDENT.ordinal()) {
                return new IntervalNumberIdentExercise(dbexercise);
            } else if (trainingType == TrainingType.NOTE_LENGTHS_IDENT.ordinal()) {
                return new NoteLengthIdentExercise(dbexercise);
            } else if (trainingType == TrainingType.COMPLETE_BAR.ordinal()) {
                return new CompleteBarExercise(dbexercise);
            } else if (trainingType == TrainingType.SEMITONES_AND_TONES.ordinal()) {
                return new NoteStepExercise(dbexercise);
            } else if (trainingType == TrainingType.CHORD_DIATONIC_CONSTR.ordinal()) {
                return new DiatonicChordInputExercise(dbexercise);
            }
            // Reached only for ordinals with no branch above; the catch below turns it into a null
            // result.
            throw new RuntimeException("createExercise: unknown exercise type ["+trainingType+"]");
        } catch (Exception e) {
            Analytics.getInstance(context).recordException(
                    new Exception("Exercise create error ["+dbexercise.getParams()+" | "+dbexercise.getTrainingType()+"]", e));

        }
        return null;
    }

    /**
     * Fetches the rows for one training type from the repository and builds each one; rows that
     * create fails on are dropped, so the result can be shorter than the row list.
     */
    public static List<Exercise> loadExercises(Context context, TrainingType trainingType) {
        List<DBExercise> dbexercises = ExerciseRepository.getInstance(context).findExercises(trainingType, false, false, null);
        List<Exercise> exercises = new ArrayList<>();
        for (DBExercise e : dbexercises) {
            Exercise ex = create(context, e);
            if (ex != null) {
                exercises.add(ex);
            }
        }
        return exercises;
    }

    public boolean hasTitle() {
        return exercise.getTitle() != null && exercise.getTitle().length() > 0;
    }

    /**
     * Two answers count as the same when their correct choices are equal; a subclass can override
     * this to change what nextQuestion treats as a repeat.
     */
    public boolean isSameAnswer(ExerciseAnswer anwser1, ExerciseAnswer anwser2) {
        return anwser1.getCorrectChoice().equals(anwser2.getCorrectChoice());
    }

    /**
     * Yields no question by default; a subclass that does not override it makes nextQuestion use
     * all 100 tries and store null.
     */
    protected ExerciseAnswer generateQuestion(Context context, int tries) {
        return null;
    }

    /**
     * Tries up to 100 times. Whatever the last attempt produced is still appended and returned,
     * even if it is null or a repeat, so callers may receive null.
     */
    public ExerciseAnswer nextQuestion(Context context, int tries) {
        ExerciseAnswer anwser = null;
        for (int i=0; i < 100; i++) {
            anwser = generateQuestion(context, tries);
            // retry on no question or on a repeat of the previous one
            if (anwser != null && (questions.size() == 0 || !isSameAnswer(anwser, questions.get(questions.size()-1))))
                break;
        }
        questions.add(anwser);
        return anwser;
    }

    public abstract AnswerMode getAnswerMode();

    /**
     * Throws IndexOutOfBoundsException until nextQuestion has been called at least once.
     */
    public ExerciseAnswer currentQuestion() {
        return questions.get(questions.size()-1);
    }

    public TrainingType getTrainingType() {
        // Indexes the enum by the stored ordinal, so an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        return TrainingType.values()[exercise.getTrainingType()];
    }

    public DBExercise getExercise() {
        return exercise;
    }

    /**
     * Prefers the localized title from ExerciseTitles and falls back to the raw stored title when
     * that returns null.
     */
    public String getTitle(Context context) {
        String res = ExerciseTitles.getLocalizedTitle(context, exercise);
        if (res != null)
            return res;
        return exercise.getTitle();
    }

    public abstract String getPrompt(Context context, boolean includeKeySig);

    public abstract String getHint(Context context, boolean includeKeySig);

    public abstract boolean isAnswerable();

    public abstract NotationRow buildNotationView(Context context, ExerciseAnswer exerciseAnswer);

    /**
     * getQuestionText places this between prompt and hint; subclasses may override it to change
     * the joint.
     */
    public String getSeparator() {
        return ". ";
    }
    /**
     * With the default separator, prompt "P" and hint "H" become "P. H"; a null or empty hint
     * leaves the prompt unchanged.
     */
    public String getQuestionText(Context context, boolean includeKeySig) {
        String prompt = getPrompt(context, includeKeySig);
        String hint = getHint(context, includeKeySig);

        // if there is a hint, add it
        if (hint != null && hint.length() > 0)
            prompt += getSeparator() + hint;

        return prompt;

    }

    /**
     * Starts from the clef's fifth-above pitch and moves up two letter names per ledger line, so 2
     * ledger lines means 4 letters up; the result is returned in semitones.
     */
    public static int maxPitch(Clef clef, int upperLedgerLines) {
        return clef.getFifthAbove().transposeByLetters(upperLedgerLines * 2).getSemitones();
    }

    /**
     * Walks the same way as maxPitch but returns the Pitch itself rather than its semitone value.
     */
    public static Pitch pitchAt(Clef clef, int ledgerLine) {
        return clef.getFifthAbove().transposeByLetters(ledgerLine * 2);
    }

    /**
     * Mirrors maxPitch: starts from the clef's fifth-below pitch and moves down two letters per
     * lower ledger line.
     */
    public static int minPitch(Clef clef, int lowerLedgerLines) {
        return clef.getFifthBelow().transposeByLetters(lowerLedgerLines * -2).getSemitones();
    }

    /**
     * Picks sharps or flats with equal odds and a count uniformly from 0 to maxAccidental
     * inclusive; for example, maxAccidental 3 calls nextInt(4) and gives 0 to 3.
     */
    public static KeySignature randomKeySignature(boolean major, int maxAccidental) {
        return new KeySignature(major, random.nextBoolean() ? Accidental.SHARP : Accidental.FLAT, random.nextInt(maxAccidental + 1));
    }

    public static Pitch randomPitch(Context context, int lowerLedgerLines, int upperLedgerLines, Clef clef, int maxAccidental) {
        int minP = minPitch(clef, lowerLedgerLines);
        int maxP = maxPitch(clef, upperLedgerLines);
        // Draws the semitone uniformly from minP to maxP inclusive, then spells it with sharps
        // through fromSharpSemitone; a maxP below minP would make nextInt throw.
        Pitch pitch = Pitch.fromSharpSemitone(minP + random.nextInt((maxP-minP)+1));
        Accidental acc = null;
        if (maxAccidental > 0) {
            try {
                // The offset is uniform in -maxAccidental..maxAccidental. For 1, nextInt(3) yields
                // 0 to 2, and subtracting 1 gives -1, 0 or 1; 0 maps to NATURAL, which is dropped
                // to null.
                int accSemitones = -maxAccidental + random.nextInt((maxAccidental * 2) + 1);
                acc = Accidental.fromSemitones(accSemitones);
                if (acc == Accidental.NATURAL)
                    acc = null;
            } catch (Exception e) {
                Analytics.getInstance(context).recordException(e);
                acc = null;
            }
        }
        return pitch.withAccidental(acc);
    }

    public static Clef randomElement(List<Clef> clefs) {
        // An empty list makes nextInt(0) throw IllegalArgumentException.
        return clefs.get(random.nextInt(clefs.size()));
    }

    /**
     * Removes random entries in place until at most maxItems remain and returns the same list, so
     * the list passed in must be mutable; 7 items with maxItems 4 lose 3.
     */
    protected static <T extends Question> List<T> trimList(List<T> answers, int maxItems) {
        while (answers.size() > maxItems) {
            answers.remove(random.nextInt(answers.size()));
        }
        return answers;
    }

}
