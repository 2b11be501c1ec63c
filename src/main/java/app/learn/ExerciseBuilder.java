/*
 * Fills a caller-supplied list with the numbered learn-mode exercises 1 to 29, each made by
 * ExerciseCatalog.createExerciseWithLevel from a training type and a payload built by that
 * exercise class's static toParams, toJsonParams or paramsToJson helper. The trailing number on
 * each call is the same value that ExerciseLesson entries in LessonLists carry as exerciseId and
 * pass to findByLearnMode, so a lesson and its exercise are linked only by that number. The level
 * argument picks which part of the sequence is appended.
 */
package app.learn;

import com.calrilia.musictheory.dao.DBExercise;

import java.util.Arrays;
import java.util.List;

import app.theory.DurationType;
import app.theory.Scale;
import app.theory.Scales;

import app.exercise.ExerciseCatalog;

import exercise.CompleteBarExercise;
import exercise.DiatonicChordIdentExercise;
import exercise.DiatonicChordInputExercise;
import exercise.Exercise.TrainingType;
import exercise.IntervalIdentExercise;
import exercise.IntervalNumberIdentExercise;
import exercise.IntervalNoteExercise;
import exercise.KeySigIdentExercise;
import exercise.NoteIdentExercise;
import exercise.NoteLengthIdentExercise;
import exercise.NoteStepExercise;
import exercise.ScaleIdentExercise;
import exercise.ScaleIntervalsExercise;
import exercise.ScaleIntervalsFromTonicExercise;

import org.json.JSONException;

public class ExerciseBuilder {
    /**
     * Appends to the given list in place, in ascending number order, and leaves existing contents
     * untouched. A level other than 0, 1 or 2 adds nothing and raises no error. Nothing checks
     * what the list already holds, so calling with 0 and then with 1 appends numbers 1 to 17
     * twice.
     */
    public static void addExercises(List<DBExercise> exercises, int level) {
        // The payload helpers can throw JSONException, and items are added one by one, so a
        // failure part way through leaves the earlier entries in the list.
        try {
            // level 0 adds both sets, 1 only the first, 2 only the second
            if (level == 0 || level == 1) {
                // Numbers 1 to 17 form the first set. This split is not the LessonRegistry.Level
                // split: level3Lessons uses numbers 12 to 20, so it draws on both sets.
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.NOTE_LENGTHS_IDENT,
                        NoteLengthIdentExercise.toParams(
                            Arrays.asList(DurationType.WHOLE, DurationType.HALF, DurationType.QUARTER, DurationType.EIGHTH)),
                        1));

                // Numbers 2, 5, 9, 15 and 21 all use CompleteBarExercise with meter44 and differ
                // only in the rhythm sets passed in the four remaining slots.
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.COMPLETE_BAR,
                        CompleteBarExercise.toJsonParams(
                            ExerciseCatalog.meter44,
                            ExerciseCatalog.eighthNoteRhythms,
                            ExerciseCatalog.noRhythm,
                            ExerciseCatalog.eighthNoteRhythms,
                            ExerciseCatalog.noRhythm),
                        2));

                // Note identification moves through trebleOctaveClef (3), bassOctaveClef (7),
                // trebleExtended and bassExtended (12, 13), then altoClef (22), each with a
                // one-argument payload.
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.NOTES_IDENT, NoteIdentExercise.toParams(ExerciseCatalog.trebleOctaveClef), 3));

                // Numbers 4, 8 and 23 share the trailing arguments 1, 1, 0 and change only the
                // clef set. Number 25 is the one semitone entry that raises them to 2, 2, 0.
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.SEMITONES_AND_TONES,
                        NoteStepExercise.toParams(ExerciseCatalog.trebleOctaveClef, NoteStepExercise.StepType.SEMITONES_AND_TONES, 1, 1, 0), 4));
                // Number 5 puts noRhythm in the first rhythm slot and eighthNoteRhythms in the
                // other three. Number 2 alternates eighthNoteRhythms and noRhythm instead.
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.COMPLETE_BAR,
                        CompleteBarExercise.toJsonParams(
                                ExerciseCatalog.meter44,
                                ExerciseCatalog.noRhythm,
                                ExerciseCatalog.eighthNoteRhythms,
                                ExerciseCatalog.eighthNoteRhythms,
                                ExerciseCatalog.eighthNoteRhythms),
                        5));
                // Every key signature entry uses ONLY_MAJOR. Across numbers 6, 10, 14 and 24 the
                // integer argument rises 2, 3, 4, 6, while the clef set widens from trebleClef to
                // trebleBassClefs to allThreeClefs.
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.KEYSIG_IDENT,
                        KeySigIdentExercise.toParams(ExerciseCatalog.trebleClef, 2, KeySigIdentExercise.KeySigMode.ONLY_MAJOR), 6));

                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.NOTES_IDENT, NoteIdentExercise.toParams(ExerciseCatalog.bassOctaveClef), 7));
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.SEMITONES_AND_TONES,
                        NoteStepExercise.toParams(ExerciseCatalog.bassOctaveClef, NoteStepExercise.StepType.SEMITONES_AND_TONES, 1, 1, 0), 8));
                // Number 9 uses dottedHalfRhythms in every slot except the second, which is
                // noRhythm. Numbers 15 and 21 follow the same layout with dottedRhythms and
                // sixteenthDottedRhythms.
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.COMPLETE_BAR,
                        CompleteBarExercise.toJsonParams(
                                ExerciseCatalog.meter44,
                                ExerciseCatalog.dottedHalfRhythms,
                                ExerciseCatalog.noRhythm,
                                ExerciseCatalog.dottedHalfRhythms,
                                ExerciseCatalog.dottedHalfRhythms),
                        9));
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.KEYSIG_IDENT,
                        KeySigIdentExercise.toParams(ExerciseCatalog.trebleBassClefs, 3, KeySigIdentExercise.KeySigMode.ONLY_MAJOR), 10));
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.INTERVAL_NUMBERS_IDENT,
                        IntervalNumberIdentExercise.toParams(ExerciseCatalog.allIntervalNumbers, 1), 11));

                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.NOTES_IDENT, NoteIdentExercise.toParams(ExerciseCatalog.trebleExtended), 12));
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.NOTES_IDENT, NoteIdentExercise.toParams(ExerciseCatalog.bassExtended), 13));
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.KEYSIG_IDENT,
                        KeySigIdentExercise.toParams(ExerciseCatalog.trebleBassClefs, 4, KeySigIdentExercise.KeySigMode.ONLY_MAJOR), 14));
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.COMPLETE_BAR,
                        CompleteBarExercise.toJsonParams(
                                ExerciseCatalog.meter44,
                                ExerciseCatalog.dottedRhythms,
                                ExerciseCatalog.noRhythm,
                                ExerciseCatalog.dottedRhythms,
                                ExerciseCatalog.dottedRhythms),
                        15));
                // Interval identification (16, 26) and construction (17, 27) come in pairs:
                // basicIntervals in the first set and advancedIntervals in the second. The
                // construction payload's first integer goes from 1 to 2.
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.INTERVALS_IDENT,
                        IntervalIdentExercise.paramsToJson(ExerciseCatalog.trebleBassExtended, ExerciseCatalog.basicIntervals, 2), 16));
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.INTERVALS_CONSTRUCTION,
                        IntervalNoteExercise.paramsToJson(ExerciseCatalog.basicIntervals, 1, 1), 17));
            }

            if (level == 0 || level == 2) {
                // Numbers 18, 19 and 20 all take basicScaleI. Only 19 also needs a clef set and
                // the extra argument 4.
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.SCALE_INTERVALS_FROM_TONIC,
                        ScaleIntervalsFromTonicExercise.toParams(ExerciseCatalog.basicScaleI), 18));
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.SCALES_IDENT,
                        ScaleIdentExercise.toParams(ExerciseCatalog.trebleBassExtended, ExerciseCatalog.basicScaleI, 4), 19));
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.SCALE_INTERVALS,
                        ScaleIntervalsExercise.toParams(ExerciseCatalog.basicScaleI), 20));
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.COMPLETE_BAR,
                        CompleteBarExercise.toJsonParams(
                                ExerciseCatalog.meter44,
                                ExerciseCatalog.sixteenthDottedRhythms,
                                ExerciseCatalog.noRhythm,
                                ExerciseCatalog.sixteenthDottedRhythms,
                                ExerciseCatalog.sixteenthDottedRhythms),
                        21));

                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.NOTES_IDENT, NoteIdentExercise.toParams(ExerciseCatalog.altoClef), 22));
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.SEMITONES_AND_TONES,
                        NoteStepExercise.toParams(ExerciseCatalog.allThreeClefs, NoteStepExercise.StepType.SEMITONES_AND_TONES, 1, 1, 0), 23));
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.KEYSIG_IDENT,
                        KeySigIdentExercise.toParams(ExerciseCatalog.allThreeClefs, 6, KeySigIdentExercise.KeySigMode.ONLY_MAJOR), 24));
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.SEMITONES_AND_TONES,
                        NoteStepExercise.toParams(ExerciseCatalog.trebleExtended, NoteStepExercise.StepType.SEMITONES_AND_TONES, 2, 2, 0), 25));
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.INTERVALS_IDENT,
                        IntervalIdentExercise.paramsToJson(ExerciseCatalog.trebleBassExtended, ExerciseCatalog.advancedIntervals, 2), 26));
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.INTERVALS_CONSTRUCTION,
                        IntervalNoteExercise.paramsToJson(ExerciseCatalog.advancedIntervals, 2, 1), 27));
                // Numbers 28 and 29 pass identical arguments: trebleExtended, 2, a one-element
                // scale array holding Scales.major, TRIADS, false, and the values 1 to 7. Each
                // call builds its own arrays, so the two payloads share no array instance.
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.CHORD_DIATONIC_IDENT,
                        DiatonicChordIdentExercise.paramsToJson(ExerciseCatalog.trebleExtended, 2, new Scale[]{Scales.major}, DiatonicChordIdentExercise.ChordType.TRIADS, false, new int[]{1, 2, 3, 4, 5, 6, 7}), 28));
                // The input exercise takes its chord type from
                // DiatonicChordIdentExercise.ChordType, the same enum number 28 uses.
                exercises.add(ExerciseCatalog.createExerciseWithLevel(null, TrainingType.CHORD_DIATONIC_CONSTR,
                        DiatonicChordInputExercise.paramsToJson(ExerciseCatalog.trebleExtended, 2, new Scale[]{Scales.major}, DiatonicChordIdentExercise.ChordType.TRIADS, false, new int[]{1, 2, 3, 4, 5, 6, 7}), 29));
            }
        } catch (JSONException e) {
            // Callers get an unchecked RuntimeException with the JSONException as its cause, which
            // keeps the method signature free of checked exceptions.
            throw new RuntimeException(e);
        }
    }
}
