/*
 * Builds the predefined exercise rows that seed the app's database and writes them on first run.
 * Static tables of staff settings, durations, intervals, interval numbers and scales feed a set of
 * add methods. Each add method appends DBExercise rows for one training family to a list supplied
 * by the caller, encodes its settings as a params string through the matching exercise class, and
 * tags each row with an order number. When no predefined-exercise version is stored,
 * populateDatabase chains these builders into one list, inserts the list in a single transaction
 * and then stores version 21; when a version is stored, it hands off to BuiltInExercises for an
 * upgrade. The static lists are filled by a static initializer during class initialization, so
 * they are ready before any builder reads them.
 */
package app.exercise;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.musictheory.dao.DBExerciseDao;
import com.calrilia.musictheory.dao.DBExerciseResultDao;
import com.calrilia.musictheory.dao.DBExerciseResultDetailDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.learn.ExerciseBuilder;
import app.settings.GeneralPrefs;
import app.theory.Chord;
import app.theory.ChordTypes;
import app.theory.Clef;
import app.theory.Duration;
import app.theory.DurationType;
import app.theory.Fraction;
import app.theory.Interval;
import app.theory.Interval.IntervalNumber;
import app.theory.Scale;
import app.theory.Scales;
import app.ui2.Analytics;

import exercise.ChordConstructionExercise;
import exercise.ChordIdentExercise;
import exercise.ChordIntervalsExercise;
import exercise.CompleteBarExercise;
import exercise.DiatonicChordIdentExercise;
import exercise.DiatonicChordInputExercise;
import exercise.Exercise;
import exercise.Exercise.TrainingType;
import exercise.IntervalNoteExercise;
import exercise.IntervalIdentExercise;
import exercise.IntervalNumberIdentExercise;
import exercise.KeySigIdentExercise;
import exercise.KeySigIdentExercise.KeySigMode;
import exercise.NoteIdentExercise;
import exercise.NoteLengthIdentExercise;
import exercise.NoteStepExercise;
import exercise.NoteStepExercise.StepType;
import exercise.ScaleIdentExercise;
import exercise.ScaleIntervalsExercise;
import exercise.StaffParams;

import org.json.JSONException;

/**
 * All members are static and the class holds no per-instance state. Builders take the target list
 * from the caller and never clear it, so calling one twice on the same list appends its rows
 * twice.
 */
public class ExerciseCatalog {
    /**
     * The two integer arguments are equal in every StaffParams built in this file and take the
     * values 0, 1, 2 or 3. The remaining varargs list the clefs an exercise may draw on, from one
     * clef here up to nine in allClefs.
     */
    public static final StaffParams trebleClef = new StaffParams(0, 0, Clef.TREBLE);
    public static final StaffParams trebleOctaveClef = new StaffParams(1, 1, Clef.TREBLE);
    public static final StaffParams trebleExtended = new StaffParams(3, 3, Clef.TREBLE);
    /**
     * Private because only addNoteIdentExercises uses it, for the single "Notes in bass clef" row.
     */
    private static final StaffParams bassClef = new StaffParams(0, 0, Clef.BASS);
    public static final StaffParams bassOctaveClef = new StaffParams(1, 1, Clef.BASS);
    public static final StaffParams bassExtended = new StaffParams(3, 3, Clef.BASS);
    public static final StaffParams altoClef = new StaffParams(1, 1, Clef.ALTO);
    public static final StaffParams trebleBassClefs = new StaffParams(1, 1, Clef.TREBLE, Clef.BASS);
    /**
     * Used only by addScaleExercises, for the exotic scale and major/minor mode rows at orders 4
     * and 5.
     */
    private static final StaffParams trebleAltoClefs = new StaffParams(2, 2, Clef.TREBLE, Clef.ALTO);
    public static final StaffParams trebleBassExtended = new StaffParams(3, 3, Clef.TREBLE, Clef.BASS);
    public static final StaffParams allThreeClefs = new StaffParams(1, 1, Clef.TREBLE, Clef.BASS, Clef.ALTO);
    /**
     * Used only for the "Scales basic - more clefs" row in addScaleExercises.
     */
    private static final StaffParams trebleBassAltoExtended = new StaffParams(3, 3, Clef.TREBLE, Clef.BASS, Clef.ALTO);
    /**
     * Nine clefs, used by the widest interval identification, note identification and semitone
     * rows. The chord and scale builders use their own local nine-clef set instead of this one.
     */
    private static final StaffParams allClefs = new StaffParams(3, 3, Clef.TREBLE, Clef.BASS, Clef.ALTO, Clef.SOPRANO, Clef.MEZZO_SOPRANO, Clef.BARITONE_C, Clef.FRENCH_VIOLIN, Clef.BARITONE_F, Clef.TENOR);

    /**
     * The second Duration argument is 0, 1 or 2 across these constants, lining up with the plain,
     * dotted and double-dotted names. The rhythm pools below are arrays of these shared instances.
     */
    private static final Duration halfNote = new Duration(DurationType.HALF, 0);
    private static final Duration quarterNote = new Duration(DurationType.QUARTER, 0);
    private static final Duration eighthNote = new Duration(DurationType.EIGHTH, 0);
    private static final Duration sixteenthNote = new Duration(DurationType.SIXTEENTH, 0);
    private static final Duration thirtySecondNote = new Duration(DurationType.THIRTYSECOND, 0);
    private static final Duration dottedHalfNote = new Duration(DurationType.HALF, 1);
    private static final Duration dottedQuarterNote = new Duration(DurationType.QUARTER, 1);
    private static final Duration dottedEighthNote = new Duration(DurationType.EIGHTH, 1);
    /**
     * Built with the same arguments as dottedEighthNote, so sixteenthDottedRhythms holds two equal
     * durations as separate array entries.
     */
    private static final Duration dottedEighthNoteAlt = new Duration(DurationType.EIGHTH, 1);
    private static final Duration doubleDottedHalfNote = new Duration(DurationType.HALF, 2);
    private static final Duration doubleDottedQuarterNote = new Duration(DurationType.QUARTER, 2);
    /**
     * Zero-length pool passed to CompleteBarExercise.toJsonParams to leave one of its first two
     * slots empty. Note rows put it second and rest rows put it first.
     */
    public static final Duration[] noRhythm = new Duration[0];
    /**
     * Each pool is passed as three of the four arrays in an addRhythmExercises call, so adding a
     * duration to a pool changes every row that uses it.
     */
    public static final Duration[] quarterNoteRhythms = {halfNote, quarterNote};
    public static final Duration[] eighthNoteRhythms = {halfNote, quarterNote, eighthNote};
    /**
     * Starts at quarterNote and drops halfNote, unlike the two pools above it.
     */
    private static final Duration[] sixteenthNoteRhythms = {quarterNote, eighthNote, sixteenthNote};
    public static final Duration[] dottedHalfRhythms = {quarterNote, eighthNote, dottedHalfNote, dottedQuarterNote};
    public static final Duration[] dottedRhythms = {quarterNote, eighthNote, sixteenthNote, dottedHalfNote, dottedQuarterNote, dottedEighthNote};
    public static final Duration[] sixteenthDottedRhythms = {quarterNote, eighthNote, sixteenthNote, thirtySecondNote, dottedHalfNote, dottedQuarterNote, dottedEighthNote, dottedEighthNoteAlt};
    /**
     * Eight durations. The last two are the only double-dotted values, and this pool is used only
     * by the "Double dotted notes" row.
     */
    private static final Duration[] doubleDottedRhythms = {quarterNote, eighthNote, sixteenthNote, dottedHalfNote, dottedQuarterNote, dottedEighthNote, doubleDottedHalfNote, doubleDottedQuarterNote};

    /**
     * Default meter for addRhythmExercises; meter34 is passed only to the two "in 3/4" rows.
     */
    public static final Fraction meter44 = new Fraction(4, 4);
    private static final Fraction meter34 = new Fraction(3, 4);
    /**
     * secondToFifthNumbers below also starts at SECOND, so it shares its first two numbers with
     * this list.
     */
    private static final IntervalNumber[] secondThirdNumbers = {
            IntervalNumber.SECOND,
            IntervalNumber.THIRD
    };
    /**
     * Passed twice by addIntervalNumberExercises, with 0 for order 2 and 1 for order 3. The same
     * four numbers therefore appear in two rows that differ only in that integer.
     */
    private static final IntervalNumber[] secondToFifthNumbers = {
            IntervalNumber.SECOND,
            IntervalNumber.THIRD,
            IntervalNumber.FOURTH,
            IntervalNumber.FIFTH
    };
    /**
     * Eight numbers from UNISON to OCTAVE. It is the only list here that includes those two ends,
     * and it is used by the last interval-number row.
     */
    public static final IntervalNumber[] allIntervalNumbers = {
            IntervalNumber.UNISON,
            IntervalNumber.SECOND,
            IntervalNumber.THIRD,
            IntervalNumber.FOURTH,
            IntervalNumber.FIFTH,
            IntervalNumber.SIXTH,
            IntervalNumber.SEVENTH,
            IntervalNumber.OCTAVE
    };
    /**
     * The same six intervals, in the same order, as the first six of basicIntervals, so the
     * easiest set is a prefix of the basic one.
     */
    private static final Interval[] smallIntervals = {
            Interval.MINOR_SECOND,
            Interval.MAJOR_SECOND,
            Interval.MINOR_THIRD,
            Interval.MAJOR_THIRD,
            Interval.PERFECT_FOURTH,
            Interval.PERFECT_FIFTH
    };
    /**
     * Ten intervals: minor and major seconds through sevenths, plus the perfect fourth and fifth.
     * It has no augmented, diminished, unison or octave entry.
     */
    public static final Interval[] basicIntervals = {
            Interval.MINOR_SECOND,
            Interval.MAJOR_SECOND,
            Interval.MINOR_THIRD,
            Interval.MAJOR_THIRD,
            Interval.PERFECT_FOURTH,
            Interval.PERFECT_FIFTH,
            Interval.MINOR_SIXTH,
            Interval.MAJOR_SIXTH,
            Interval.MINOR_SEVENTH,
            Interval.MAJOR_SEVENTH
    };
    /**
     * Twenty-one intervals ordered by interval number; within each number the qualities run from
     * diminished (where present) up to augmented. The trailing comma after the last entry is legal
     * in a Java array initializer.
     */
    public static final Interval[] advancedIntervals = {
            Interval.MINOR_SECOND,
            Interval.MAJOR_SECOND,
            Interval.AUGMENTED_SECOND,
            Interval.DIMINISHED_THIRD,
            Interval.MINOR_THIRD,
            Interval.MAJOR_THIRD,
            Interval.AUGMENTED_THIRD,
            Interval.DIMINISHED_FOURTH,
            Interval.PERFECT_FOURTH,
            Interval.AUGMENTED_FOURTH,
            Interval.DIMINISHED_FIFTH,
            Interval.PERFECT_FIFTH,
            Interval.AUGMENTED_FIFTH,
            Interval.DIMINISHED_SIXTH,
            Interval.MINOR_SIXTH,
            Interval.MAJOR_SIXTH,
            Interval.AUGMENTED_SIXTH,
            Interval.DIMINISHED_SEVENTH,
            Interval.MINOR_SEVENTH,
            Interval.MAJOR_SEVENTH,
            Interval.AUGMENTED_SEVENTH,
    };
    /**
     * Forty-eight intervals: the twenty-one of advancedIntervals in the same order, then
     * diminished through augmented octave, then ninths through fifteenths, ending at
     * PERFECT_FIFTEENTH. Used by the compound construction row and the "Up to double octave"
     * identification row.
     */
    private static final Interval[] compoundIntervals = {
            Interval.MINOR_SECOND, Interval.MAJOR_SECOND,
            Interval.AUGMENTED_SECOND, Interval.DIMINISHED_THIRD,
            Interval.MINOR_THIRD, Interval.MAJOR_THIRD,
            Interval.AUGMENTED_THIRD, Interval.DIMINISHED_FOURTH,
            Interval.PERFECT_FOURTH, Interval.AUGMENTED_FOURTH,
            Interval.DIMINISHED_FIFTH, Interval.PERFECT_FIFTH,
            Interval.AUGMENTED_FIFTH, Interval.DIMINISHED_SIXTH,
            Interval.MINOR_SIXTH, Interval.MAJOR_SIXTH,
            Interval.AUGMENTED_SIXTH, Interval.DIMINISHED_SEVENTH,
            Interval.MINOR_SEVENTH, Interval.MAJOR_SEVENTH,
            Interval.AUGMENTED_SEVENTH, Interval.DIMINISHED_OCTAVE,
            Interval.PERFECT_OCTAVE, Interval.AUGMENTED_OCTAVE,

            Interval.DIMINISHED_NINTH, Interval.MINOR_NINTH,
            Interval.MAJOR_NINTH, Interval.AUGMENTED_NINTH,
            Interval.DIMINISHED_TENTH, Interval.MINOR_TENTH,
            Interval.MAJOR_TENTH, Interval.AUGMENTED_TENTH,
            Interval.DIMINISHED_ELEVENTH, Interval.PERFECT_ELEVENTH,
            Interval.AUGMENTED_ELEVENTH, Interval.DIMINISHED_TWELFTH,
            Interval.PERFECT_TWELFTH, Interval.AUGMENTED_TWELFTH,
            Interval.DIMINISHED_THIRTEENTH, Interval.MINOR_THIRTEENTH,
            Interval.MAJOR_THIRTEENTH, Interval.AUGMENTED_THIRTEENTH,
            Interval.DIMINISHED_FOURTEENTH, Interval.MINOR_FOURTEENTH,
            Interval.MAJOR_FOURTEENTH, Interval.AUGMENTED_FOURTEENTH,
            Interval.DIMINISHED_FIFTEENTH, Interval.PERFECT_FIFTEENTH
    };
    /**
     * Four scales. majorModes.get(5) reads index 5 of that list, so this entry depends on the
     * order in which Scales builds its mode lists. Both scale-interval families read this array
     * for their first row.
     */
    public static Scale[] basicScaleI = new Scale[]{
        Scales.major,
        Scales.majorModes.get(5),
        Scales.melodicMinor,
        Scales.harmonicMinor
    };
    /**
     * The four scales of basicScaleI in the same order, followed by four more. All eight also
     * appear in basicScaleIII, though in a different order.
     */
    private static Scale[] basicScaleII = new Scale[]{
        Scales.major,
        Scales.majorModes.get(5),
        Scales.melodicMinor,
        Scales.harmonicMinor,
        Scales.majorModes.get(1),
        Scales.majorModes.get(4),
        Scales.majorPentatonic,
        Scales.majorPentatonicModes.get(4),
    };
    /**
     * Ten scales: the major scale, majorModes indices 1 through 5, the two minor scales and the
     * two pentatonic entries. addScaleExercises uses it for its first two rows, and both
     * scale-interval families use it for their third.
     */
    private static Scale[] basicScaleIII = new Scale[]{
        Scales.major,
        Scales.majorModes.get(1),
        Scales.majorModes.get(2),
        Scales.majorModes.get(3),
        Scales.majorModes.get(4),
        Scales.majorModes.get(5),
        Scales.melodicMinor,
        Scales.harmonicMinor,
        Scales.majorPentatonic,
        Scales.majorPentatonicModes.get(4)
    };
    /**
     * Filled once by the static initializer below. Each later toArray call copies the contents
     * into a new array, in insertion order.
     */
    private static List<Scale> exoticScales = new ArrayList<>();
    /**
     * Its size follows the three Scales mode lists it concatenates, so a mode added in Scales also
     * appears here and in every row built from this list.
     */
    private static List<Scale> majorMinorModes = new ArrayList<>();
    /**
     * Built the same way as majorMinorModes, over the pentatonic, neapolitan, neapolitan minor and
     * double harmonic mode lists.
     */
    private static List<Scale> exoticScaleModes = new ArrayList<>();

    static {
        // Seven scales in a fixed order. That order becomes the array order in the "Exotic scales"
        // rows of addScaleExercises and of both scale-interval builders.
        exoticScales.add(Scales.neapolitan);
        exoticScales.add(Scales.neapolitanMinor);
        exoticScales.add(Scales.doubleHarmonic);
        exoticScales.add(Scales.harmonicMajor);
        exoticScales.add(Scales.hungarian);
        exoticScales.add(Scales.wholeTone);
        exoticScales.add(Scales.wholeToneHalfTone);

        // addAll keeps each source list's order and appends the lists one after another: all major
        // modes, then the melodic minor modes, then the harmonic minor modes.
        majorMinorModes.addAll(Scales.majorModes);
        majorMinorModes.addAll(Scales.melodicMinorModes);
        majorMinorModes.addAll(Scales.harmonicMinorModes);

        exoticScaleModes.addAll(Scales.majorPentatonicModes);
        exoticScaleModes.addAll(Scales.neapolitanModes);
        exoticScaleModes.addAll(Scales.neapolitanMinorModes);
        exoticScaleModes.addAll(Scales.doubleHarmonicModes);
    }

    /**
     * Appends nine rows of type COMPLETE_BAR with orders 1, 2, 2, 3, 4, 5, 6, 7, 8, so the 4/4 and
     * 3/4 eighth-note rows share order 2. In every call the third and fourth duration arrays are
     * the same pool, and one of the first two is noRhythm.
     */
    static void addRhythmExercises(List<DBExercise> target) throws JSONException {
        TrainingType type = TrainingType.COMPLETE_BAR;
        // Local alias for meter44; the two 3/4 rows pass meter34 directly instead.
        Fraction m = meter44;

        target.add(newExercise("Quarter notes",
                type, CompleteBarExercise.toJsonParams(m,
                        quarterNoteRhythms, noRhythm, quarterNoteRhythms, quarterNoteRhythms), 1));
        target.add(newExercise("Eight notes",
                type, CompleteBarExercise.toJsonParams(m,
                        eighthNoteRhythms, noRhythm, eighthNoteRhythms, eighthNoteRhythms), 2));
        target.add(newExercise("Eight notes in 3/4",
                type, CompleteBarExercise.toJsonParams(meter34,
                        eighthNoteRhythms, noRhythm, eighthNoteRhythms, eighthNoteRhythms), 2));
        // Uses the same pool as "Eight notes", but noRhythm moves to the first slot and the pool
        // to the second. That swap is the only difference between a notes row and its rests row.
        target.add(newExercise("Eight rests",
                type, CompleteBarExercise.toJsonParams(m,
                        noRhythm, eighthNoteRhythms, eighthNoteRhythms, eighthNoteRhythms), 3));
        target.add(newExercise("Sixteenth notes",
                type, CompleteBarExercise.toJsonParams(m,
                        sixteenthNoteRhythms, noRhythm, sixteenthNoteRhythms, sixteenthNoteRhythms), 4));
        target.add(newExercise("Sixteenth rests",
                type, CompleteBarExercise.toJsonParams(m,
                        noRhythm, sixteenthNoteRhythms, sixteenthNoteRhythms, sixteenthNoteRhythms),
                5));
        target.add(newExercise("Sixteenth notes in 3/4",
                type, CompleteBarExercise.toJsonParams(meter34,
                        sixteenthNoteRhythms, noRhythm, sixteenthNoteRhythms, sixteenthNoteRhythms),
                6));
        // dottedRhythms is the first pool with dotted durations, and it keeps the plain quarter,
        // eighth and sixteenth alongside them.
        target.add(newExercise("Dotted notes",
                type, CompleteBarExercise.toJsonParams(m,
                        dottedRhythms, noRhythm, dottedRhythms, dottedRhythms), 7));
        target.add(newExercise("Double dotted notes",
                type, CompleteBarExercise.toJsonParams(m,
                        doubleDottedRhythms, noRhythm, doubleDottedRhythms, doubleDottedRhythms), 8));
    }

    /**
     * The chord lists here repeat those in addChordExercises without the sixth and suspended
     * chords.
     */
    static void addChordConstructionExercises(List<DBExercise> target, TrainingType type) throws JSONException {
        // Same four chords as triadOnly in addChordExercises, rebuilt here as a new local array on
        // each call.
        Chord[] triadOnly = {
                ChordTypes.MAJOR,
                ChordTypes.MINOR,
                ChordTypes.AUGMENTED,
                ChordTypes.DIMINISHED
        };
        Chord[] sevenths = {
                ChordTypes.DOMINANT_SEVENTH,
                ChordTypes.MAJOR_SEVENTH,
                ChordTypes.MINOR_SEVENTH,
                ChordTypes.MINOR_MAJOR_SEVENTH,
                ChordTypes.SEVENTH_SHARP_FIVE,
                ChordTypes.MAJOR_SEVENTH_SHARP_FIVE,
                ChordTypes.DIMINISHED_SEVENTH,
                ChordTypes.MINOR_SEVENTH_FLAT_FIVE,
                ChordTypes.MINOR_MAJOR_SEVENTH_FLAT_FIVE,
                ChordTypes.SEVENTH_FLAT_FIVE
        };

        // All six rows share order 1. The boolean is true for every row except the plain "Triads"
        // and "Sevenths".
        target.add(newExercise("Triads", type,
                ChordConstructionExercise.paramsToJson(triadOnly, 1, false), 1));
        target.add(newExercise("Sevenths", type, ChordConstructionExercise.paramsToJson(sevenths, 1, false), 1));
        target.add(newExercise("Triads with inversions", type,
                ChordConstructionExercise.paramsToJson(triadOnly, 1, true), 1));
        target.add(newExercise("Sevenths with inversions", type,
                ChordConstructionExercise.paramsToJson(sevenths, 1, true), 1));
        // The "Advanced" rows keep the same chord lists and differ from the "with inversions" rows
        // only in the integer, which is 2 instead of 1.
        target.add(newExercise("Advanced Triads", type,
                ChordConstructionExercise.paramsToJson(triadOnly, 2, true), 1));
        target.add(newExercise("Advanced Sevenths", type,
                ChordConstructionExercise.paramsToJson(sevenths, 2, true), 1));
    }

    /**
     * Appends nine rows, orders 1 to 9, each encoding a staff, a chord list and a voicing mode
     * through ChordIdentExercise.paramsToJson. populateDatabase calls it twice, once for
     * identification and once for the piano type, producing eighteen rows whose params match in
     * pairs.
     */
    static void addChordExercises(List<DBExercise> target, TrainingType type) throws JSONException {
        // This clef set differs from allClefs: it includes SUBBASS and has no BARITONE_F.
        // addScaleExercises builds the same set separately.
        StaffParams staff = new StaffParams(3, 3, Clef.TREBLE, Clef.BASS, Clef.ALTO, Clef.TENOR, Clef.SOPRANO, Clef.MEZZO_SOPRANO, Clef.BARITONE_C, Clef.FRENCH_VIOLIN, Clef.SUBBASS);

        // The chord pools are local and rebuilt on each call, so the two calls from
        // populateDatabase get separate arrays, and the extended chords below are new Chord
        // objects each time.
        Chord[] triadOnly = {
                ChordTypes.MAJOR,
                ChordTypes.MINOR,
                ChordTypes.AUGMENTED,
                ChordTypes.DIMINISHED
        };
        Chord[] sevenths = {
                ChordTypes.DOMINANT_SEVENTH,
                ChordTypes.MAJOR_SEVENTH,
                ChordTypes.MINOR_SEVENTH,
                ChordTypes.MINOR_MAJOR_SEVENTH,
                ChordTypes.SEVENTH_SHARP_FIVE,
                ChordTypes.MAJOR_SEVENTH_SHARP_FIVE,
                ChordTypes.DIMINISHED_SEVENTH,
                ChordTypes.MINOR_SEVENTH_FLAT_FIVE,
                ChordTypes.MINOR_MAJOR_SEVENTH_FLAT_FIVE,
                ChordTypes.SEVENTH_FLAT_FIVE
        };
        // Eighteen chords: the four triads and ten sevenths copied by index, followed by the two
        // suspended chords and the two sixth chords. Editing triadOnly or sevenths changes this
        // list too, and shortening either array makes these fixed indices go out of bounds.
        Chord[] triadsSeventhsSixthsSus = {
                triadOnly[0],
                triadOnly[1],
                triadOnly[2],
                triadOnly[3],
                sevenths[0],
                sevenths[1],
                sevenths[2],
                sevenths[3],
                sevenths[4],
                sevenths[5],
                sevenths[6],
                sevenths[7],
                sevenths[8],
                sevenths[9],
                ChordTypes.SUS2,
                ChordTypes.SUS4,
                ChordTypes.MAJOR_SIXTH,
                ChordTypes.MINOR_SIXTH
        };
        // Thirteen chords built directly from lists of four or five intervals each, rather than
        // from ChordTypes constants. The same thirteen, in the same order, are rebuilt separately
        // in addChordIntervalExercises.
        Chord[] extended = {
                new Chord(
                        Interval.MAJOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MAJOR_SEVENTH,
                        Interval.MAJOR_NINTH),
                new Chord(
                        Interval.MAJOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MAJOR_SEVENTH,
                        Interval.AUGMENTED_ELEVENTH),
                new Chord(
                        Interval.MINOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MAJOR_SEVENTH,
                        Interval.MAJOR_NINTH),
                new Chord(
                        Interval.MINOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MINOR_SEVENTH,
                        Interval.MAJOR_NINTH),
                new Chord(
                        Interval.MINOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MINOR_SEVENTH,
                        Interval.MAJOR_NINTH,
                        Interval.PERFECT_ELEVENTH),
                new Chord(
                        Interval.MAJOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MINOR_SEVENTH,
                        Interval.AUGMENTED_ELEVENTH),
                new Chord(
                        Interval.MAJOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MINOR_SEVENTH,
                        Interval.MINOR_NINTH),
                new Chord(
                        Interval.MAJOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MINOR_SEVENTH,
                        Interval.AUGMENTED_NINTH),
                new Chord(
                        Interval.MAJOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MINOR_SEVENTH,
                        Interval.MAJOR_NINTH),
                new Chord(
                        Interval.MAJOR_THIRD,
                        Interval.AUGMENTED_FIFTH,
                        Interval.MINOR_SEVENTH,
                        Interval.MINOR_NINTH),
                new Chord(
                        Interval.MAJOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MINOR_SEVENTH,
                        Interval.MAJOR_NINTH,
                        Interval.MAJOR_THIRTEENTH),
                new Chord(
                        Interval.MAJOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MINOR_SEVENTH,
                        Interval.MINOR_THIRTEENTH),
                new Chord(
                        Interval.MAJOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MINOR_SEVENTH,
                        Interval.MAJOR_THIRTEENTH),
        };

        // Close-only voicing is used for the non-inversion entries and OPEN_AND_CLOSE for the
        // "with inversions" ones. The clef set widens from trebleOctaveClef to trebleBassExtended
        // to the local all-clef staff as order rises.
        target.add(newExercise("Triads", type,
                ChordIdentExercise.paramsToJson(trebleOctaveClef, triadOnly, ChordIdentExercise.VoicingMode.ONLY_CLOSE), 1));
        target.add(newExercise("Triads with inversions", type,
                ChordIdentExercise.paramsToJson(trebleOctaveClef, triadOnly, ChordIdentExercise.VoicingMode.OPEN_AND_CLOSE), 2));
        target.add(newExercise("Sevenths", type,
                ChordIdentExercise.paramsToJson(trebleOctaveClef, sevenths, ChordIdentExercise.VoicingMode.ONLY_CLOSE), 3));
        target.add(newExercise("Sevenths with inversions", type,
                ChordIdentExercise.paramsToJson(trebleBassExtended, sevenths, ChordIdentExercise.VoicingMode.OPEN_AND_CLOSE), 4));
        target.add(newExercise("Triads, 7ths, 6ths and suspended", type,
                ChordIdentExercise.paramsToJson(trebleBassExtended, triadsSeventhsSixthsSus, ChordIdentExercise.VoicingMode.OPEN_AND_CLOSE), 5));
        // Same chord list and voicing as order 5; only the staff changes, to the local nine-clef
        // set.
        target.add(newExercise("Triads, 7ths, 6ths and suspended - all clefs", type,
                ChordIdentExercise.paramsToJson(staff, triadsSeventhsSixthsSus, ChordIdentExercise.VoicingMode.OPEN_AND_CLOSE), 6));
        target.add(newExercise("Extended chords", type,
                ChordIdentExercise.paramsToJson(trebleBassExtended, extended, ChordIdentExercise.VoicingMode.ONLY_CLOSE), 7));
        target.add(newExercise("Extended chords with inversions", type,
                ChordIdentExercise.paramsToJson(trebleBassExtended, extended, ChordIdentExercise.VoicingMode.OPEN_AND_CLOSE), 8));
        // Same chord list and voicing as order 8, moved to the local nine-clef staff.
        target.add(newExercise("Extended chords with inversions - all clefs", type,
                ChordIdentExercise.paramsToJson(staff, extended, ChordIdentExercise.VoicingMode.OPEN_AND_CLOSE), 9));
    }

    /**
     * Appends five rows, orders 1 to 5, whose params hold only an encoded chord list, with no
     * staff or voicing as in addChordExercises. populateDatabase calls it for CHORD_INTERVALS and
     * for CHORD_INTERVALS_FROM_TONIC, giving two sets with identical params.
     */
    static void addChordIntervalExercises(List<DBExercise> target, TrainingType type) throws JSONException {
        Chord[] triadOnly = { ChordTypes.MAJOR, ChordTypes.MINOR, ChordTypes.AUGMENTED, ChordTypes.DIMINISHED };
        // Four sevenths. The "Simple sevenths" row uses them alone, and the sevenths array on the
        // next lines reuses all four.
        Chord[] simpleSevenths = { ChordTypes.DOMINANT_SEVENTH, ChordTypes.MAJOR_SEVENTH, ChordTypes.MINOR_SEVENTH, ChordTypes.MINOR_SEVENTH_FLAT_FIVE };
        // simpleSevenths[3] is placed at index 7, so this array has the same order as the sevenths
        // list in addChordExercises. triadsSeventhsSixthsSus below then picks up sevenths in that order.
        Chord[] sevenths = { simpleSevenths[0], simpleSevenths[1], simpleSevenths[2], ChordTypes.MINOR_MAJOR_SEVENTH, ChordTypes.SEVENTH_SHARP_FIVE,
                ChordTypes.MAJOR_SEVENTH_SHARP_FIVE, ChordTypes.DIMINISHED_SEVENTH, simpleSevenths[3], ChordTypes.MINOR_MAJOR_SEVENTH_FLAT_FIVE, ChordTypes.SEVENTH_FLAT_FIVE };
        // Eighteen entries assembled by index exactly as in addChordExercises, so both builders
        // present the same chords in the same order.
        Chord[] triadsSeventhsSixthsSus = { triadOnly[0], triadOnly[1], triadOnly[2], triadOnly[3],
                sevenths[0], sevenths[1], sevenths[2], sevenths[3], sevenths[4],
                sevenths[5], sevenths[6], sevenths[7], sevenths[8], sevenths[9],
                ChordTypes.SUS2, ChordTypes.SUS4, ChordTypes.MAJOR_SIXTH, ChordTypes.MINOR_SIXTH };
        // A separate copy of the extended list in addChordExercises; a change to one list is not
        // reflected in the other.
        Chord[] extended = {
                new Chord(
                        Interval.MAJOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MAJOR_SEVENTH,
                        Interval.MAJOR_NINTH),
                new Chord(
                        Interval.MAJOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MAJOR_SEVENTH,
                        Interval.AUGMENTED_ELEVENTH),
                new Chord(
                        Interval.MINOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MAJOR_SEVENTH,
                        Interval.MAJOR_NINTH),
                new Chord(
                        Interval.MINOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MINOR_SEVENTH,
                        Interval.MAJOR_NINTH),
                new Chord(
                        Interval.MINOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MINOR_SEVENTH,
                        Interval.MAJOR_NINTH,
                        Interval.PERFECT_ELEVENTH),
                new Chord(
                        Interval.MAJOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MINOR_SEVENTH,
                        Interval.AUGMENTED_ELEVENTH),
                new Chord(
                        Interval.MAJOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MINOR_SEVENTH,
                        Interval.MINOR_NINTH),
                new Chord(
                        Interval.MAJOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MINOR_SEVENTH,
                        Interval.AUGMENTED_NINTH),
                new Chord(
                        Interval.MAJOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MINOR_SEVENTH,
                        Interval.MAJOR_NINTH),
                new Chord(
                        Interval.MAJOR_THIRD,
                        Interval.AUGMENTED_FIFTH,
                        Interval.MINOR_SEVENTH,
                        Interval.MINOR_NINTH),
                new Chord(
                        Interval.MAJOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MINOR_SEVENTH,
                        Interval.MAJOR_NINTH,
                        Interval.MAJOR_THIRTEENTH),
                new Chord(
                        Interval.MAJOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MINOR_SEVENTH,
                        Interval.MINOR_THIRTEENTH),
                new Chord(
                        Interval.MAJOR_THIRD,
                        Interval.PERFECT_FIFTH,
                        Interval.MINOR_SEVENTH,
                        Interval.MAJOR_THIRTEENTH),
        };

        // Each row gets a distinct order from 1 to 5. The lists grow from four triads to eighteen
        // mixed chords before ending with the thirteen extended chords.
        target.add(newExercise("Triads",
            type, ChordIntervalsExercise.encodeChords(triadOnly), 1));
        target.add(newExercise("Simple sevenths",
            type, ChordIntervalsExercise.encodeChords(simpleSevenths), 2));
        target.add(newExercise("Advanced sevenths",
            type, ChordIntervalsExercise.encodeChords(sevenths), 3));
        target.add(newExercise("Triads, 7ths, 6ths and suspended",
            type, ChordIntervalsExercise.encodeChords(triadsSeventhsSixthsSus), 4));
        target.add(newExercise("Extended chords",
            type, ChordIntervalsExercise.encodeChords(extended), 5));
    }

    /**
     * Appends six unnamed rows, orders 1 to 6, for diatonic chord construction. The trailing
     * integers are a varargs list: the first two rows pass 1, 4, 5 and the rest pass 1 through 7.
     * The chord-type argument comes from DiatonicChordIdentExercise.ChordType, even though
     * DiatonicChordInputExercise builds the params.
     */
    static void addChordDiatonicConstructionExercises(List<DBExercise> target) throws JSONException {
        TrainingType type = TrainingType.CHORD_DIATONIC_CONSTR;
        // Local alias for trebleOctaveClef, used by the first four rows; the last two rows pass
        // trebleBassExtended directly.
        StaffParams staff = trebleOctaveClef;

        // Orders 1 and 2 differ only in the boolean, which is false for order 1 and true for order
        // 2. The null name means these rows store no name.
        target.add(newExercise(null,
            type, DiatonicChordInputExercise.paramsToJson(staff, 2,
                new Scale[] { Scales.major}, DiatonicChordIdentExercise.ChordType.TRIADS, false, 1, 4, 5),
            1));
        target.add(newExercise(null,
            type, DiatonicChordInputExercise.paramsToJson(staff, 2,
                new Scale[] { Scales.major }, DiatonicChordIdentExercise.ChordType.TRIADS, true, 1, 4, 5),
            2));
        target.add(newExercise(null,
           type, DiatonicChordInputExercise.paramsToJson(staff, 4,
                new Scale[] { Scales.major }, DiatonicChordIdentExercise.ChordType.TRIADS, true, 1, 2, 3, 4, 5, 6, 7),
            3));
        // Same as order 3 except for the scale, which is index 5 of Scales.majorModes instead of
        // the major scale.
        target.add(newExercise(null,
            type, DiatonicChordInputExercise.paramsToJson(staff, 4,
                new Scale[] { Scales.majorModes.get(5) }, DiatonicChordIdentExercise.ChordType.TRIADS, true, 1, 2, 3, 4, 5, 6, 7),
            4));
        // The only row with two scales. It and order 6 are the two SEVENTHS rows.
        target.add(newExercise(null,
            type, DiatonicChordInputExercise.paramsToJson(trebleBassExtended, 4,
                new Scale[] { Scales.major, Scales.majorModes.get(5) }, DiatonicChordIdentExercise.ChordType.SEVENTHS, true, 1, 2, 3, 4, 5, 6, 7),
            5));
        target.add(newExercise(null,
            type, DiatonicChordInputExercise.paramsToJson(trebleBassExtended, 7,
                new Scale[] { Scales.harmonicMinor }, DiatonicChordIdentExercise.ChordType.SEVENTHS, true, 1, 2, 3, 4, 5, 6, 7),
            6));
    }

    /**
     * Appends six unnamed CHORD_DIATONIC_IDENT rows whose arguments match
     * addChordDiatonicConstructionExercises row for row. Only the encoder class and the training
     * type differ, so keeping the two families in step means editing both builders.
     */
    static void addChordDiatonicIdentExercises(List<DBExercise> target) throws JSONException {
        TrainingType type = TrainingType.CHORD_DIATONIC_IDENT;
        StaffParams staff = trebleOctaveClef;

        target.add(newExercise(null,
            type, DiatonicChordIdentExercise.paramsToJson(staff, 2,
                new Scale[] { Scales.major}, DiatonicChordIdentExercise.ChordType.TRIADS, false, 1, 4, 5),
            1));
        target.add(newExercise(null,
            type, DiatonicChordIdentExercise.paramsToJson(staff, 2,
                new Scale[] { Scales.major }, DiatonicChordIdentExercise.ChordType.TRIADS, true, 1, 4, 5),
            2));
        target.add(newExercise(null,
            type, DiatonicChordIdentExercise.paramsToJson(staff, 4,
                new Scale[] { Scales.major }, DiatonicChordIdentExercise.ChordType.TRIADS, true, 1, 2, 3, 4, 5, 6, 7),
            3));
        target.add(newExercise(null,
            type, DiatonicChordIdentExercise.paramsToJson(staff, 4,
                new Scale[] { Scales.majorModes.get(5) }, DiatonicChordIdentExercise.ChordType.TRIADS, true, 1, 2, 3, 4, 5, 6, 7),
            4));
        target.add(newExercise(null,
            type, DiatonicChordIdentExercise.paramsToJson(trebleBassExtended, 4,
                new Scale[] { Scales.major, Scales.majorModes.get(5) }, DiatonicChordIdentExercise.ChordType.SEVENTHS, true, 1, 2, 3, 4, 5, 6, 7),
            5));
        target.add(newExercise(null,
            type, DiatonicChordIdentExercise.paramsToJson(trebleBassExtended, 7,
                new Scale[] { Scales.harmonicMinor }, DiatonicChordIdentExercise.ChordType.SEVENTHS, true, 1, 2, 3, 4, 5, 6, 7),
            6));
    }

    /**
     * Appends seven INTERVALS_CONSTRUCTION rows. The second integer is 0 for smallIntervals, 1 for
     * basicIntervals and 2 for the advanced and compound sets. The third integer is 1 for titles
     * marked "asc.", -1 for "desc." and 0 for "asc/desc". Ascending and descending rows of a set
     * share an order, giving orders 1, 1, 2, 2, 3, 4, 5.
     */
    static void addIntervalConstructionExercises(List<DBExercise> target) throws JSONException {
        TrainingType type = TrainingType.INTERVALS_CONSTRUCTION;

        target.add(newExercise("Small intervals asc.",
            type, IntervalNoteExercise.paramsToJson(smallIntervals, 0, 1), 1));
        target.add(newExercise("Small intervals desc.",
            type, IntervalNoteExercise.paramsToJson(smallIntervals, 0, -1), 1));
        target.add(newExercise("Basic intervals asc.",
            type, IntervalNoteExercise.paramsToJson(basicIntervals, 1, 1), 2));
        target.add(newExercise("Basic intervals desc.",
            type, IntervalNoteExercise.paramsToJson(basicIntervals, 1, -1), 2));
        target.add(newExercise("Advanced intervals asc.",
            type, IntervalNoteExercise.paramsToJson(advancedIntervals, 2, 1), 3));
        target.add(newExercise("Advanced intervals asc/desc",
            type, IntervalNoteExercise.paramsToJson(advancedIntervals, 2, 0), 4));
        target.add(newExercise("Compound intervals asc/desc",
            type, IntervalNoteExercise.paramsToJson(compoundIntervals, 2, 0), 5));
    }

    /**
     * Appends five INTERVALS_IDENT rows with orders 1, 2, 3, 4, 4; the last two share order 4,
     * both use allClefs, and they differ only in the interval list. As in
     * addIntervalConstructionExercises, the integer follows the interval set: 0, 1, then 2.
     */
    static void addIntervalIdentExercises(List<DBExercise> target) throws JSONException {
        TrainingType type = TrainingType.INTERVALS_IDENT;

        target.add(newExercise("Small intervals",
            type, IntervalIdentExercise.paramsToJson(trebleOctaveClef, smallIntervals, 0), 1));
        target.add(newExercise("Basic intervals",
            type, IntervalIdentExercise.paramsToJson(trebleExtended, basicIntervals, 1), 2));
        target.add(newExercise("Advanced intervals I",
            type, IntervalIdentExercise.paramsToJson(trebleExtended, advancedIntervals, 2), 3));
        target.add(newExercise("Advanced intervals II",
            type, IntervalIdentExercise.paramsToJson(allClefs, advancedIntervals, 2), 4));
        target.add(newExercise("Up to double octave",
            type, IntervalIdentExercise.paramsToJson(allClefs, compoundIntervals, 2), 4));
    }

    /**
     * Appends four unnamed INTERVAL_NUMBERS_IDENT rows, orders 1 to 4. The interval-number list
     * widens from two to four to eight entries, and the integer steps from 0 to 1 at order 3.
     */
    static void addIntervalNumberExercises(List<DBExercise> target) throws JSONException {
        TrainingType type = TrainingType.INTERVAL_NUMBERS_IDENT;
        target.add(newExercise(null,
                type, IntervalNumberIdentExercise.toParams(secondThirdNumbers, 0), 1));
        target.add(newExercise(null,
                type, IntervalNumberIdentExercise.toParams(secondToFifthNumbers, 0), 2));
        target.add(newExercise(null,
                type, IntervalNumberIdentExercise.toParams(secondToFifthNumbers, 1), 3));
        target.add(newExercise(null,
                type, IntervalNumberIdentExercise.toParams(allIntervalNumbers, 1), 4));
    }

    /**
     * Appends seven unnamed KEYSIG_IDENT rows, orders 1 to 7, with the integer running 2, 2, 4, 4,
     * 5, 6, 7. The first three rows use ONLY_MAJOR and the rest MAJOR_AND_MINOR, and only the
     * first row uses trebleOctaveClef.
     */
    static void addKeySignatureExercises(List<DBExercise> target) throws JSONException {
        TrainingType type = TrainingType.KEYSIG_IDENT;

        target.add(newExercise(null,
            type, KeySigIdentExercise.toParams(trebleOctaveClef, 2, KeySigMode.ONLY_MAJOR), 1));
        // Same integer and mode as order 1; only the staff widens, to trebleBassExtended.
        target.add(newExercise(null,
            type, KeySigIdentExercise.toParams(trebleBassExtended, 2, KeySigMode.ONLY_MAJOR), 2));
        target.add(newExercise(null,
            type, KeySigIdentExercise.toParams(trebleBassExtended, 4, KeySigMode.ONLY_MAJOR), 3));
        target.add(newExercise(null,
            type, KeySigIdentExercise.toParams(trebleBassExtended, 4, KeySigMode.MAJOR_AND_MINOR), 4));
        target.add(newExercise(null,
            type, KeySigIdentExercise.toParams(trebleBassExtended, 5, KeySigMode.MAJOR_AND_MINOR), 5));
        target.add(newExercise(null,
            type, KeySigIdentExercise.toParams(trebleBassExtended, 6, KeySigMode.MAJOR_AND_MINOR), 6));
        target.add(newExercise(null,
            type, KeySigIdentExercise.toParams(trebleBassExtended, 7, KeySigMode.MAJOR_AND_MINOR), 7));
    }

    /**
     * Appends five rows, orders 1 to 5, each with params built from a staff alone. The type is a
     * parameter because populateDatabase calls this once for NOTES_IDENT and once for NOTES_PIANO.
     */
    static void addNoteIdentExercises(List<DBExercise> target, TrainingType type) throws JSONException {
        target.add(newExercise("Notes in treble clef I",
                type, NoteIdentExercise.toParams(trebleClef), 1));
        target.add(newExercise("Notes in treble clef II",
                type, NoteIdentExercise.toParams(trebleExtended), 2));
        target.add(newExercise("Notes in bass clef",
                type, NoteIdentExercise.toParams(bassClef), 3));
        target.add(newExercise("Notes in treble and bass clef",
                type, NoteIdentExercise.toParams(trebleBassExtended), 4));
        target.add(newExercise("Notes in all clefs",
                type, NoteIdentExercise.toParams(allClefs), 5));
    }

    /**
     * Appends four unnamed NOTE_LENGTHS_IDENT rows, orders 1 to 4. Each list contains the previous
     * one: three types, then EIGHTH and SIXTEENTH added, then THIRTYSECOND, then BREVE placed
     * first for a total of seven.
     */
    static void addNoteLengthExercises(List<DBExercise> target) throws JSONException {
        TrainingType type = TrainingType.NOTE_LENGTHS_IDENT;

        target.add(newExercise(null,
            type, NoteLengthIdentExercise.toParams(Arrays.asList(
                DurationType.WHOLE, DurationType.HALF, DurationType.QUARTER)), 1));
        target.add(newExercise(null,
            type, NoteLengthIdentExercise.toParams(Arrays.asList(
                DurationType.WHOLE, DurationType.HALF, DurationType.QUARTER, DurationType.EIGHTH, DurationType.SIXTEENTH)), 2));
        target.add(newExercise(null,
            type, NoteLengthIdentExercise.toParams(Arrays.asList(
                DurationType.WHOLE, DurationType.HALF, DurationType.QUARTER, DurationType.EIGHTH, DurationType.SIXTEENTH, DurationType.THIRTYSECOND)), 3));
        // The only list with BREVE, which is placed ahead of WHOLE so the seven types run from
        // longest to shortest.
        target.add(newExercise(null,
            type, NoteLengthIdentExercise.toParams(Arrays.asList(
                DurationType.BREVE, DurationType.WHOLE, DurationType.HALF, DurationType.QUARTER, DurationType.EIGHTH, DurationType.SIXTEENTH, DurationType.THIRTYSECOND)), 4));
    }

    /**
     * Appends six rows with orders 1, 2, 4, 5, 6 and 7, each passing -1 as the last toParams
     * argument. It is called for SCALES_IDENT and for SCALES_PIANO, so the local staff and the
     * toArray copies are built again on each call.
     */
    static void addScaleExercises(List<DBExercise> target, TrainingType type) throws JSONException {
        StaffParams staff = new StaffParams(3, 3, Clef.TREBLE, Clef.BASS, Clef.ALTO, Clef.TENOR, Clef.SOPRANO, Clef.MEZZO_SOPRANO, Clef.BARITONE_C, Clef.FRENCH_VIOLIN, Clef.SUBBASS);
        target.add(newExercise("Scales basic",
            type, ScaleIdentExercise.toParams(trebleOctaveClef, basicScaleIII, -1), 1));
        target.add(newExercise("Scales basic - more clefs",
            type, ScaleIdentExercise.toParams(trebleBassAltoExtended, basicScaleIII, -1), 2));
        // toArray with a zero-length Scale array uses that array only for its element type; a new
        // array sized to the list is returned.
        target.add(newExercise("Exotic scales",
            type, ScaleIdentExercise.toParams(trebleAltoClefs, exoticScales.toArray(new Scale[] {}), -1), 4));
        target.add(newExercise("Major/minor modes",
            type, ScaleIdentExercise.toParams(trebleAltoClefs, majorMinorModes.toArray(new Scale[] {}), -1), 5));
        target.add(newExercise("Major/minor modes - all clefs",
                type, ScaleIdentExercise.toParams(staff, majorMinorModes.toArray(new Scale[] {}), -1), 6));
        target.add(newExercise("Exotic scale modes - all clefs",
                type, ScaleIdentExercise.toParams(staff, exoticScaleModes.toArray(new Scale[] {}), -1), 7));
    }

    /**
     * Appends six SCALE_INTERVALS rows, orders 1 to 6: first the three basic scale arrays, then
     * the three static lists. The params hold only the scales, with no staff.
     */
    static void addScaleIntervalExercises(List<DBExercise> target) throws JSONException {
        TrainingType type = TrainingType.SCALE_INTERVALS;

        // The same six scale sets as addScaleIntervalFromTonicExercises. Only the TrainingType
        // differs, and that alone tells the two families apart in the stored rows.
        target.add(newExercise("Scales basic I",
            type, ScaleIntervalsExercise.toParams(basicScaleI), 1));
        target.add(newExercise("Scales basic II",
            type, ScaleIntervalsExercise.toParams(basicScaleII), 2));
        target.add(newExercise("Scales basic III",
            type, ScaleIntervalsExercise.toParams(basicScaleIII), 3));
        target.add(newExercise("Exotic scales",
            type, ScaleIntervalsExercise.toParams(exoticScales.toArray(new Scale[] {})), 4));
        target.add(newExercise("Major/minor modes",
            type, ScaleIntervalsExercise.toParams(majorMinorModes.toArray(new Scale[]{})), 5));
        target.add(newExercise("Exotic scale modes",
            type, ScaleIntervalsExercise.toParams(exoticScaleModes.toArray(new Scale[]{})), 6));
    }

    /**
     * Appends the six SCALE_INTERVALS_FROM_TONIC rows. populateDatabase calls it right after
     * addScaleIntervalExercises, so the two sets sit next to each other in insert order.
     */
    static void addScaleIntervalFromTonicExercises(List<DBExercise> target) throws JSONException {
        TrainingType type = TrainingType.SCALE_INTERVALS_FROM_TONIC;

        target.add(newExercise("Scales basic I",
                type, ScaleIntervalsExercise.toParams(basicScaleI), 1));
        target.add(newExercise("Scales basic II",
                type, ScaleIntervalsExercise.toParams(basicScaleII), 2));
        target.add(newExercise("Scales basic III",
                type, ScaleIntervalsExercise.toParams(basicScaleIII), 3));
        target.add(newExercise("Exotic scales",
                type, ScaleIntervalsExercise.toParams(exoticScales.toArray(new Scale[] {})), 4));
        target.add(newExercise("Major/minor modes",
                type, ScaleIntervalsExercise.toParams(majorMinorModes.toArray(new Scale[]{})), 5));
        target.add(newExercise("Exotic scale modes",
                type, ScaleIntervalsExercise.toParams(exoticScaleModes.toArray(new Scale[]{})), 6));
    }

    /**
     * Appends five unnamed SEMITONES_AND_TONES rows, orders 1 to 5, with the three integers
     * running (1,1,1), (1,2,1), (1,2,0), (2,2,0), (2,2,0). The first two rows each fix a single
     * step type, the last three allow both, and the staff widens from trebleOctaveClef to
     * allClefs.
     */
    static void addSemitoneExercises(List<DBExercise> target) throws JSONException {
        TrainingType type = TrainingType.SEMITONES_AND_TONES;

        target.add(newExercise(null,
            type, NoteStepExercise.toParams(trebleOctaveClef,
                StepType.ONLY_SEMITONES, 1, 1, 1), 1));
        target.add(newExercise(null,
            type, NoteStepExercise.toParams(trebleOctaveClef,
                StepType.ONLY_TONES, 1, 2, 1), 2));
        target.add(newExercise(null,
            type, NoteStepExercise.toParams(trebleExtended,
                StepType.SEMITONES_AND_TONES, 1, 2, 0), 3));
        target.add(newExercise(null,
            type, NoteStepExercise.toParams(trebleBassExtended,
                StepType.SEMITONES_AND_TONES, 2, 2, 0), 4));
        // Same step type and integers as order 4; only the staff changes, to allClefs.
        target.add(newExercise(null,
            type, NoteStepExercise.toParams(allClefs,
                StepType.SEMITONES_AND_TONES, 2, 2, 0), 5));
    }

    /**
     * Seeds or upgrades the predefined exercises according to the version stored in GeneralPrefs;
     * resultDao and detailDao are used only on the upgrade path. On first run every builder fills
     * one in-memory list before anything is written, so a failure while building leaves the
     * database untouched.
     */
    static void populateDatabase(Context context, SQLiteDatabase db, DBExerciseDao dao, DBExerciseResultDao resultDao, DBExerciseResultDetailDao detailDao) {
        int savedVersion = GeneralPrefs.getPredefExercisesVersion(context);
        // No stored version yet: insert the full predefined set; otherwise upgrade the existing one
        if(savedVersion == 0) {
            List<DBExercise> target = new ArrayList<>();
            try {
                // Calls run in this order and every row is appended to one list, so the list order
                // is the insert order. Some builders run twice with a different TrainingType
                // (notes, chords and scales for identification and for piano; chord intervals
                // plain and from the tonic). Each run produces a separate set of rows with the
                // same params.
                addNoteIdentExercises(target, TrainingType.NOTES_IDENT);
                addIntervalIdentExercises(target);
                addIntervalConstructionExercises(target);
                addIntervalNumberExercises(target);
                addChordExercises(target, TrainingType.CHORDS_IDENT);
                addChordConstructionExercises(target, TrainingType.CHORDS_CONSTRUCTION);
                addChordIntervalExercises(target, TrainingType.CHORD_INTERVALS);
                addChordIntervalExercises(target, TrainingType.CHORD_INTERVALS_FROM_TONIC);
                addScaleExercises(target, TrainingType.SCALES_IDENT);
                addKeySignatureExercises(target);
                addChordDiatonicIdentExercises(target);
                addScaleIntervalExercises(target);
                addScaleIntervalFromTonicExercises(target);
                addNoteLengthExercises(target);
                addRhythmExercises(target);
                addSemitoneExercises(target);
                addChordDiatonicConstructionExercises(target);
                addNoteIdentExercises(target, TrainingType.NOTES_PIANO);
                addChordExercises(target, TrainingType.CHORDS_PIANO);
                addScaleExercises(target, TrainingType.SCALES_PIANO);
                // ExerciseBuilder.addExercises receives the same list last, with 0 as its second
                // argument, so whatever it contributes follows every catalog row in insert order.
                ExerciseBuilder.addExercises(target, 0);
            }
            catch (Exception e) {
                // Any exception from the builders, including JSONException from params encoding,
                // is reported through Analytics. The method then returns without inserting rows or
                // storing a version, so the next call still sees version 0 and builds the list
                // again.
                Analytics.getInstance(context).recordException(e);
                return;
            }
            // All inserts share one transaction. If dao.insert throws, setTransactionSuccessful is
            // skipped, the endTransaction in finally discards every row already inserted, no
            // version is stored, and the exception propagates to the caller.
            db.beginTransaction();
            try {
                for (DBExercise exercise : target) {
                    dao.insert(exercise);
                }
                db.setTransactionSuccessful();
                // The version is stored after the transaction is marked successful and before
                // endTransaction completes it. Once a non-zero version is stored, every later call
                // takes the upgrade branch instead of inserting again.
                GeneralPrefs.setPredefExercisesVersion(context, 21);
            } finally {
                db.endTransaction();
            }
        } else {
            // Passes the saved version, the database and all three DAOs to
            // BuiltInExercises.INSTANCE.upgrade; this branch inserts nothing itself.
            BuiltInExercises.INSTANCE.upgrade(context, db, savedVersion, dao, resultDao, detailDao);
        }
    }

    /**
     * Shorthand used by every builder in this class: level is always null and order is passed
     * through unchanged.
     */
    private static DBExercise newExercise(String name, TrainingType type, String params, Integer order) {
        return createExercise(name, type, params, order, null);
    }

    /**
     * The type is stored as its enum ordinal, which is its position in TrainingType. Reordering or
     * inserting enum constants therefore changes the meaning of every row already saved. The id is
     * passed as null so the DAO assigns it on insert. Level is stored as given and may be null.
     */
    public static DBExercise createExercise(String name, TrainingType type, String params, Integer order, Integer level) {
        // Besides the fields described above, every row gets the same fixed values. The fourth,
        // ninth and eleventh arguments are 0, the seventh is TRAIN's play-mode value, the eighth
        // is an empty string and the tenth is null.
        return new DBExercise(null, name,
                type.ordinal(), 0,
                params,
                order,
                Exercise.PlayMode.TRAIN.getValue(), "", 0, null, 0,
                level);
    }

    /**
     * Passes level as both the order and the level, so a row built with level 3 stores order 3 and
     * level 3, and a null level leaves both null.
     */
    public static DBExercise createExerciseWithLevel(String name, TrainingType type, String params, Integer level) {
        return createExercise(name, type, params, level, level);
    }
}
