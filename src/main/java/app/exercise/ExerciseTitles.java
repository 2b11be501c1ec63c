/*
 * Turns the English title stored with a predefined exercise into a localized string resource.
 * getLocalizedTitle first narrows the title set by training type, compared as an enum ordinal, and
 * then compares the title against fixed literals with exact, case-sensitive equals. Custom rows,
 * rows without a title, types that have no group here and titles that match nothing all give null.
 * One title can appear in several groups and still map to different resources, as Exotic scales
 * does for scale identification and for scale intervals.
 */
package app.exercise;

import android.content.Context;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;

import exercise.Exercise;

/**
 * This class is used for returning localized title of predefined exercises
 */
public class ExerciseTitles {

    /**
     * Retrieves localized title of a predefined exercise
     * @param exercise object with unlocalized title - read in from DB
     * @return localized title for predefined exercise or null
     */
    public static String getLocalizedTitle(Context context, DBExercise exercise) {
        // A row with custom set to 1 is never localized, whatever its title; the null check also
        // protects every equals call below, since each one is made on the stored title.
        if (exercise.getCustom() == 1 || exercise.getTitle() == null)
            // this is user-defined exercise
            return null;

        // Note identification rows and piano note rows share one set of five titles; each type
        // group returns as soon as a literal matches and otherwise falls through to the final
        // null.
        if (exercise.getTrainingType() == Exercise.TrainingType.NOTES_IDENT.ordinal() || exercise.getTrainingType() == Exercise.TrainingType.NOTES_PIANO.ordinal()) {
            // The literals must stay identical to the titles stored in the rows, including spacing
            // and roman numerals; a title that differs in any character gets null instead of a
            // translation.
            if (exercise.getTitle().equals("Notes in treble clef I"))
                return context.getResources().getString(R.string.builtin_exercise_notes_treble_clef_1);
            if (exercise.getTitle().equals("Notes in treble clef II"))
                return context.getResources().getString(R.string.builtin_exercise_notes_treble_clef_2);
            if (exercise.getTitle().equals("Notes in bass clef"))
                return context.getResources().getString(R.string.builtin_exercise_notes_bass_clef);
            if (exercise.getTitle().equals("Notes in treble and bass clef"))
                return context.getResources().getString(R.string.builtin_exercise_notes_treble_and_bass);
            if (exercise.getTitle().equals("Notes in all clefs"))
                return context.getResources().getString(R.string.builtin_exercise_notes_all_clefs);
        } else if (exercise.getTrainingType() == Exercise.TrainingType.COMPLETE_BAR.ordinal()) {
            // Each of the nine complete-bar titles maps to its own resource.
            if (exercise.getTitle().equals("Quarter notes"))
                return context.getResources().getString(R.string.builtin_exercise_complete_bar_quarter_notes);
            // A row must contain Eight notes exactly as written here to get the eighth-note
            // resource, and the same holds for the two titles after it.
            if (exercise.getTitle().equals("Eight notes"))
                return context.getResources().getString(R.string.builtin_exercise_complete_bar_eighth_notes);
            // Titles that carry a time signature such as 3/4 are separate entries from the same
            // title without it.
            if (exercise.getTitle().equals("Eight notes in 3/4"))
                return context.getResources().getString(R.string.builtin_exercise_complete_bar_eighth_notes_34);
            if (exercise.getTitle().equals("Eight rests"))
                return context.getResources().getString(R.string.builtin_exercise_complete_bar_eighth_rests);
            if (exercise.getTitle().equals("Sixteenth notes"))
                return context.getResources().getString(R.string.builtin_exercise_complete_bar_sixteenth_notes);
            if (exercise.getTitle().equals("Sixteenth rests"))
                return context.getResources().getString(R.string.builtin_exercise_complete_bar_sixteenth_rests);
            if (exercise.getTitle().equals("Sixteenth notes in 3/4"))
                return context.getResources().getString(R.string.builtin_exercise_complete_bar_sixteenth_notes_34);
            if (exercise.getTitle().equals("Dotted notes"))
                return context.getResources().getString(R.string.builtin_exercise_complete_bar_dotted_notes);
            if (exercise.getTitle().equals("Double dotted notes"))
                return context.getResources().getString(R.string.builtin_exercise_complete_bar_double_dotted_notes);
        } else if (exercise.getTrainingType() == Exercise.TrainingType.INTERVALS_IDENT.ordinal()) {
            // Each of the five interval identification titles has its own resource.
            if (exercise.getTitle().equals("Small intervals"))
                return context.getResources().getString(R.string.builtin_exercise_intervals_ident_small_intervals);
            if (exercise.getTitle().equals("Basic intervals"))
                return context.getResources().getString(R.string.builtin_exercise_intervals_ident_basic_intervals);
            if (exercise.getTitle().equals("Advanced intervals I"))
                return context.getResources().getString(R.string.builtin_exercise_intervals_ident_adv_intervals_1);
            if (exercise.getTitle().equals("Advanced intervals II"))
                return context.getResources().getString(R.string.builtin_exercise_intervals_ident_adv_intervals_2);
            if (exercise.getTitle().equals("Up to double octave"))
                return context.getResources().getString(R.string.builtin_exercise_intervals_ident_double_octave);
        } else if (exercise.getTrainingType() == Exercise.TrainingType.INTERVALS_CONSTRUCTION.ordinal()) {
            // Interval construction titles end in direction suffixes such as asc., with the period
            // part of the literal, so a title without it does not match.
            if (exercise.getTitle().equals("Small intervals asc."))
                return context.getResources().getString(R.string.builtin_exercise_intervals_constr_small_int_asc);
            if (exercise.getTitle().equals("Small intervals desc."))
                return context.getResources().getString(R.string.builtin_exercise_intervals_constr_small_int_desc);
            if (exercise.getTitle().equals("Basic intervals asc."))
                return context.getResources().getString(R.string.builtin_exercise_intervals_constr_basic_int_asc);
            if (exercise.getTitle().equals("Basic intervals desc."))
                return context.getResources().getString(R.string.builtin_exercise_intervals_constr_basic_int_desc);
            if (exercise.getTitle().equals("Advanced intervals asc."))
                return context.getResources().getString(R.string.builtin_exercise_intervals_constr_adv_int_asc);
            // Only the Advanced and Compound titles have the combined asc/desc form here, and each
            // is a separate literal.
            if (exercise.getTitle().equals("Advanced intervals asc/desc"))
                return context.getResources().getString(R.string.builtin_exercise_intervals_constr_adv_int_ascdesc);
            if (exercise.getTitle().equals("Compound intervals asc/desc"))
                return context.getResources().getString(R.string.builtin_exercise_intervals_constr_compound_int_ascdesc);
        } else if (exercise.getTrainingType() == Exercise.TrainingType.CHORDS_IDENT.ordinal() || exercise.getTrainingType() == Exercise.TrainingType.CHORDS_PIANO.ordinal() || exercise.getTrainingType() == Exercise.TrainingType.CHORDS_CONSTRUCTION.ordinal() || exercise.getTrainingType() == Exercise.TrainingType.CHORD_INTERVALS.ordinal() || exercise.getTrainingType() == Exercise.TrainingType.CHORD_INTERVALS_FROM_TONIC.ordinal()) {
            // Five chord training types share these twelve titles, so a row of any of those types
            // with the same title gets the same string; the condition just above fixes which types
            // count as chords.
            if (exercise.getTitle().equals("Triads"))
                return context.getResources().getString(R.string.builtin_exercise_chords_triads);
            if (exercise.getTitle().equals("Triads with inversions"))
                return context.getResources().getString(R.string.builtin_exercise_chords_triads_inv);
            if (exercise.getTitle().equals("Sevenths"))
                return context.getResources().getString(R.string.builtin_exercise_chords_sevenths);
            if (exercise.getTitle().equals("Simple sevenths"))
                return context.getResources().getString(R.string.builtin_exercise_chords_simple_sevenths);
            if (exercise.getTitle().equals("Sevenths with inversions"))
                return context.getResources().getString(R.string.builtin_exercise_chords_sevenths_inv);
            if (exercise.getTitle().equals("Triads, 7ths, 6ths and suspended"))
                return context.getResources().getString(R.string.builtin_exercise_chords_triads_7_6_sus);
            // The all clefs variants are separate literals with their own resources; the suffix is
            // not stripped before matching.
            if (exercise.getTitle().equals("Triads, 7ths, 6ths and suspended - all clefs"))
                return context.getResources().getString(R.string.builtin_exercise_chords_triads_7_6_sus_all_clefs);
            if (exercise.getTitle().equals("Extended chords"))
                return context.getResources().getString(R.string.builtin_exercise_chords_extended_chords);
            if (exercise.getTitle().equals("Extended chords with inversions"))
                return context.getResources().getString(R.string.builtin_exercise_chords_extended_chords_inv);
            if (exercise.getTitle().equals("Extended chords with inversions - all clefs"))
                return context.getResources().getString(R.string.builtin_exercise_chords_extended_chords_inv_all_clefs);
            // Advanced Triads and Advanced Sevenths are capitalized differently from the titles
            // above, and the comparison keeps that difference.
            if (exercise.getTitle().equals("Advanced Triads"))
                return context.getResources().getString(R.string.builtin_exercise_chords_adv_triads);
            if (exercise.getTitle().equals("Advanced Sevenths"))
                return context.getResources().getString(R.string.builtin_exercise_chords_adv_sevenths);
        } else if (exercise.getTrainingType() == Exercise.TrainingType.SCALES_IDENT.ordinal() || exercise.getTrainingType() == Exercise.TrainingType.SCALES_PIANO.ordinal()) {
            // Scale identification rows and piano scale rows share these six titles.
            if (exercise.getTitle().equals("Scales basic"))
                return context.getResources().getString(R.string.builtin_exercise_scales_basic);
            if (exercise.getTitle().equals("Scales basic - more clefs"))
                return context.getResources().getString(R.string.builtin_exercise_scales_basic_more_clefs);
            if (exercise.getTitle().equals("Exotic scales"))
                return context.getResources().getString(R.string.builtin_exercise_scales_exotic_scales);
            if (exercise.getTitle().equals("Major/minor modes"))
                return context.getResources().getString(R.string.builtin_exercise_scales_major_minor);
            if (exercise.getTitle().equals("Major/minor modes - all clefs"))
                return context.getResources().getString(R.string.builtin_exercise_scales_major_minor_all_clefs);
            if (exercise.getTitle().equals("Exotic scale modes - all clefs"))
                return context.getResources().getString(R.string.builtin_exercise_scales_exotic_all_clefs);
        } else if (exercise.getTrainingType() == Exercise.TrainingType.SCALE_INTERVALS.ordinal() || exercise.getTrainingType() == Exercise.TrainingType.SCALE_INTERVALS_FROM_TONIC.ordinal()) {
            // The scale interval types reuse Exotic scales and Major/minor modes, yet return their
            // own scale_intervals resources, so the type check above is what keeps them apart from
            // the scale identification strings.
            if (exercise.getTitle().equals("Scales basic I"))
                return context.getResources().getString(R.string.builtin_exercise_scale_intervals_basic_1);
            if (exercise.getTitle().equals("Scales basic II"))
                return context.getResources().getString(R.string.builtin_exercise_scale_intervals_basic_2);
            if (exercise.getTitle().equals("Scales basic III"))
                return context.getResources().getString(R.string.builtin_exercise_scale_intervals_basic_3);
            // Comes after the three basic titles, though with exact literals the order of the
            // checks does not change the result.
            if (exercise.getTitle().equals("Exotic scales"))
                return context.getResources().getString(R.string.builtin_exercise_scale_intervals_exotic);
            if (exercise.getTitle().equals("Major/minor modes"))
                return context.getResources().getString(R.string.builtin_exercise_scale_intervals_major_minor);
            if (exercise.getTitle().equals("Exotic scale modes"))
                return context.getResources().getString(R.string.builtin_exercise_scale_intervals_exotic_modes);

        }
        // Reached when the type has no group here, for example KEYSIG_IDENT, or when no literal in
        // the chosen group matched.
        return null;
    }

}
