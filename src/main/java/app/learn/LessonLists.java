/*
 * Builds, for each of four levels, the ordered list of lessons that level shows. Topic lessons
 * carry a title resource, a name and a topic key, and they are interleaved with exercise lessons
 * that carry a title resource, a name and an exercise number. The numbers run on without gaps from
 * level to level, 1–6, 7–11, 12–20 and 21–29, matching the numbers ExerciseBuilder creates
 * exercises under. LessonRegistry's static initializer calls each method and then rejects any
 * level whose names repeat, so names must stay unique within one list but may recur in another.
 */
package app.learn;

import com.calrilia.musictheory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lesson lists of each level.
 *
 */
public class LessonLists {

    /**
     * Level 1 pairs each of its six topics with exactly one exercise, numbers 1 to 6, so the list
     * strictly alternates topic and exercise. Every call builds new lesson objects and a new list.
     */
    static List<LessonRegistry.Lesson> level1Lessons() {

        // The third argument is the topic key. The registry's duplicate check looks only at the
        // second argument, the name, never at topic keys.
        LessonRegistry.TopicLesson topic = new LessonRegistry.TopicLesson(R.string.learn_lesson_level1_note_values_title, "note_values", "level1_note_values");
        LessonRegistry.ExerciseLesson ex1 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level1_ex1, "eSimpleNoteVals", 1);
        LessonRegistry.TopicLesson topic2 = new LessonRegistry.TopicLesson(R.string.learn_lesson_level1_time_sig_title, "time_sig", "level1_time_signatures");
        LessonRegistry.ExerciseLesson ex2 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level1_ex2, "eCompleteBasSimpleNotes", 2);
        LessonRegistry.TopicLesson topic3 = new LessonRegistry.TopicLesson(R.string.learn_lesson_level1_treble_clef_title, "treble_clef", "level1_treble_clef");
        LessonRegistry.ExerciseLesson ex3 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level1_ex3, "eNotesInTrebleClef", 3);
        LessonRegistry.TopicLesson topic4 = new LessonRegistry.TopicLesson(R.string.learn_lesson_level1_accidentals_title, "accidentals", "level1_accidentals");
        LessonRegistry.ExerciseLesson ex4 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level1_ex4, "eSemitonesAndTones", 4);
        LessonRegistry.TopicLesson topic5 = new LessonRegistry.TopicLesson(R.string.learn_lesson_level1_rests_title, "rests", "level1_rests");
        LessonRegistry.ExerciseLesson ex5 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level1_ex5, "eRests", 5);
        LessonRegistry.TopicLesson topic6 = new LessonRegistry.TopicLesson(R.string.learn_lesson_level1_key_sigs_title, "key_sigs", "level1_key_signature");
        LessonRegistry.ExerciseLesson ex6 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level1_ex6, "eKeySigs", 6);

        // List order comes from these add calls, not from the declarations above; a lesson that is
        // declared but not added would not appear.
        List<LessonRegistry.Lesson> lessons = new ArrayList<>();
        lessons.add(topic);
        lessons.add(ex1);
        lessons.add(topic2);
        lessons.add(ex2);
        lessons.add(topic3);
        lessons.add(ex3);
        lessons.add(topic4);
        lessons.add(ex4);
        lessons.add(topic5);
        lessons.add(ex5);
        lessons.add(topic6);
        lessons.add(ex6);

        return lessons;
    }

    /**
     * Level 2 has four topics and five exercises, numbers 7 to 11, and the bass clef topic is
     * followed by two exercises, 7 and 8. The names more_keysigs and eMoreKeySigs recur in level
     * 3. The registry allows this because it compares names only within one level.
     */
    static List<LessonRegistry.Lesson> level2Lessons() {

        LessonRegistry.TopicLesson topic = new LessonRegistry.TopicLesson(R.string.learn_lesson_level2_bass_clef_title, "bass_clef", "level2_bass_clef");
        LessonRegistry.ExerciseLesson ex1 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level2_ex1, "eBassClefNotes", 7);
        LessonRegistry.ExerciseLesson ex2 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level2_ex2, "eBassClefSemitones", 8);
        LessonRegistry.TopicLesson topic2 = new LessonRegistry.TopicLesson(R.string.learn_lesson_level2_dotted_notes_title, "dotted_notes", "level2_dotted_notes");
        LessonRegistry.ExerciseLesson ex3 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level2_ex3, "eCompleteBarDottedNotes", 9);
        LessonRegistry.TopicLesson topic3 = new LessonRegistry.TopicLesson(R.string.learn_lesson_level2_more_keysigs_title, "more_keysigs", "level2_more_keysigs");
        LessonRegistry.ExerciseLesson ex4 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level2_ex4, "eMoreKeySigs", 10);
        LessonRegistry.TopicLesson topic4 = new LessonRegistry.TopicLesson(R.string.learn_lesson_level2_intervals_title, "intervals", "level2_intervals");
        LessonRegistry.ExerciseLesson ex5 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level2_ex5, "eIntervals", 11);

        List<LessonRegistry.Lesson> lessons = new ArrayList<>();
        lessons.add(topic);
        lessons.add(ex1);
        lessons.add(ex2);
        lessons.add(topic2);
        lessons.add(ex3);
        lessons.add(topic3);
        lessons.add(ex4);
        lessons.add(topic4);
        lessons.add(ex5);

        return lessons;
    }

    /**
     * Level 3 holds 14 lessons: five topics and exercises 12 to 20. Numbers 12 to 17 come from
     * ExerciseBuilder's first set and 18 to 20 from its second.
     */
    static List<LessonRegistry.Lesson> level3Lessons() {

        // Exercises 12 and 13 follow the ledger_lines topic and match the trebleExtended and
        // bassExtended note-identification entries.
        LessonRegistry.TopicLesson topic = new LessonRegistry.TopicLesson(R.string.learn_lesson_level3_ledger_lines, "ledger_lines", "level3_ledger_lines");
        LessonRegistry.ExerciseLesson ex1 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level3_ex1, "eLedgerLinesTreble", 12);
        LessonRegistry.ExerciseLesson ex2 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level3_ex2, "eLedgerLinesBass", 13);
        LessonRegistry.TopicLesson topic2 = new LessonRegistry.TopicLesson(R.string.learn_lesson_level3_more_keysigs_title, "more_keysigs", "level3_more_keysigs");
        LessonRegistry.ExerciseLesson ex3 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level3_ex3, "eMoreKeySigs", 14);
        LessonRegistry.TopicLesson topic3 = new LessonRegistry.TopicLesson(R.string.learn_lesson_level3_sixteents_title, "sixteenths", "level3_sixteenths");
        LessonRegistry.ExerciseLesson ex4 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level3_ex4, "eSixteenths", 15);
        LessonRegistry.TopicLesson topic4 = new LessonRegistry.TopicLesson(R.string.learn_lesson_level3_interval_quality_title, "intervalquality", "level3_interval_quality");
        LessonRegistry.ExerciseLesson ex5 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level3_ex5, "eIntervalIdent", 16);
        LessonRegistry.ExerciseLesson ex6 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level3_ex6, "eIntervalConstr", 17);
        LessonRegistry.TopicLesson topic5 = new LessonRegistry.TopicLesson(R.string.learn_lesson_level3_minor_scales_title, "minor_scales", "level3_minor_scales");
        // Three exercises, 18 to 20, follow the minor_scales topic, and ExerciseBuilder builds all
        // three from basicScaleI.
        LessonRegistry.ExerciseLesson ex7 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level3_ex7, "exScalesStructure", 18);
        LessonRegistry.ExerciseLesson ex8 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level3_ex8, "exScalesIdent", 19);
        LessonRegistry.ExerciseLesson ex9 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level3_ex9, "exScalesInnerStructure", 20);

        List<LessonRegistry.Lesson> lessons = new ArrayList<>();
        lessons.add(topic);
        lessons.add(ex1);
        lessons.add(ex2);
        lessons.add(topic2);
        lessons.add(ex3);
        lessons.add(topic3);
        lessons.add(ex4);
        lessons.add(topic4);
        lessons.add(ex5);
        lessons.add(ex6);
        lessons.add(topic5);
        lessons.add(ex7);
        lessons.add(ex8);
        lessons.add(ex9);

        return lessons;
    }

    /**
     * Level 4 holds 15 lessons: six topics and exercises 21 to 29. That is ExerciseBuilder's
     * second set without 18 to 20.
     */
    static List<LessonRegistry.Lesson> level4Lessons() {

        LessonRegistry.TopicLesson topic = new LessonRegistry.TopicLesson(R.string.learn_lesson_level4_32nds_title, "32nd_notes", "level4_32nd_notes");
        // Number 21 is the CompleteBar entry built from sixteenthDottedRhythms.
        LessonRegistry.ExerciseLesson ex1 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level4_ex1, "ex32nds", 21);
        LessonRegistry.TopicLesson topic2 = new LessonRegistry.TopicLesson(R.string.learn_lesson_level4_alto_clef_title, "alto_clef", "level4_alto_clef");
        LessonRegistry.ExerciseLesson ex2 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level4_ex2, "exAltoClef", 22);
        LessonRegistry.ExerciseLesson ex3 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level4_ex3, "exSemitonesTrebleBassAlto", 23);
        LessonRegistry.TopicLesson topic3 = new LessonRegistry.TopicLesson(R.string.learn_lesson_level4_circle_of_fifth_title, "circle_of_fifth", "level4_circle_of_fifth");
        LessonRegistry.ExerciseLesson ex4 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level4_ex4, "exAllKeySigs", 24);
        LessonRegistry.TopicLesson topic4 = new LessonRegistry.TopicLesson(R.string.learn_lesson_level4_double_accs_title, "double_accs", "level4_double_accs");
        LessonRegistry.ExerciseLesson ex5 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level4_ex5, "exSemitonesDoubleSharps", 25);
        LessonRegistry.TopicLesson topic5 = new LessonRegistry.TopicLesson(R.string.learn_lesson_level4_dimaug_intervals_title, "dimaug_intervals", "level4_dimaug_intervals");
        LessonRegistry.ExerciseLesson ex6 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level4_ex6, "exIdentIntervalsDimAug", 26);
        LessonRegistry.ExerciseLesson ex7 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level4_ex7, "exConstrIntervalsDimAug", 27);
        // Exercises 28 and 29 under this topic are built from identical chord arguments in
        // ExerciseBuilder and differ only in training type and exercise class.
        LessonRegistry.TopicLesson topic6 = new LessonRegistry.TopicLesson(R.string.learn_lesson_level4_triads_title, "triads_majorscale", "level4_triads");
        LessonRegistry.ExerciseLesson ex8 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level4_ex8, "exTriadsMajorScaleIdent", 28);
        LessonRegistry.ExerciseLesson ex9 = new LessonRegistry.ExerciseLesson(R.string.learn_lesson_level4_ex9, "exTriadsMajorScaleConstr", 29);


        List<LessonRegistry.Lesson> lessons = new ArrayList<>();
        lessons.add(topic);
        lessons.add(ex1);
        lessons.add(topic2);
        lessons.add(ex2);
        lessons.add(ex3);
        lessons.add(topic3);
        lessons.add(ex4);
        lessons.add(topic4);
        lessons.add(ex5);
        lessons.add(topic5);
        lessons.add(ex6);
        lessons.add(ex7);
        lessons.add(topic6);
        lessons.add(ex8);
        lessons.add(ex9);

        return lessons;
    }
}
