/*
 * Checks the question generators and answer checks of the Notes and Scales exercise types. Each
 * exercise is built from a DBExercise that holds a training type ordinal and a JSON string of
 * settings. Many questions are drawn and each is checked against the limits those settings set, so
 * a rule broken by only some questions is likely caught. One test builds its exercise through the
 * editor screens with ExerciseScreen and AppSteps. The last one checks that every built-in
 * exercise's questions survive toDbValue followed by Question.parse.
 */
package exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Spinner;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;

import org.apache.commons.math3.fraction.Fraction;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.exercise.ExerciseRepository;
import app.theory.Clef;
import app.theory.Duration;
import app.theory.DurationType;
import app.theory.KeySignature;
import app.theory.Measure;
import app.theory.NoteLetter;
import app.theory.Pitch;
import app.theory.TiedDuration;
import exercise2.ExerciseFragment;
import question.ArpeggioQuestion;
import question.IntervalElement;
import question.IntervalQuestion;
import question.Question;
import question.QuestionState;
import testsupport.AppSteps;

/** Question generation and answer checking of the Notes and Scales exercise types. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseRulesTest {
    /**
     * The Robolectric application context is shared by all question generation and resource
     * lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The enum ordinal is stored as the training type and the JSON goes in unchanged as the
     * exercise's settings; Exercise.create then turns the row into an exercise object.
     */
    private Exercise create(Exercise.TrainingType type, String params) {
        DBExercise db = new DBExercise();
        db.setTrainingType(type.ordinal());
        db.setParams(params);
        return Exercise.create(context, db);
    }

    /** Notes keep to the clefs, to "aa" ledger lines below and "ab" above the staff, without accidentals. */
    @Test
    public void notesStayInClefsAndRange() {
        // The "ac" entries B and A match the bass and alto clefs the loop asserts.
        Exercise e = create(Exercise.TrainingType.NOTES_PIANO, "{\"aa\":0,\"ab\":2,\"ac\":[\"B\",\"A\"]}");
        boolean ledgerAbove = false;
        for (int i = 0; i < 300; i++) {
            ExerciseAnswer q = e.nextQuestion(context, 100);
            assertTrue(q.clef.equals(Clef.BASS) || q.clef.equals(Clef.ALTO));
            Pitch p = ((IntervalElement) q.getCorrectChoice()).pitch;
            assertNull(p.accidental);
            int s = p.getSemitones();
            // Each note must lie, in semitones, between the lowest pitch with 0 ledger lines below
            // and the highest with 2 above that clef.
            assertTrue(p + " " + q.clef, s >= Exercise.minPitch(q.clef, 0) && s <= Exercise.maxPitch(q.clef, 2));
            // This flag shows the extra range is actually used and not just allowed: at least one
            // of the 300 notes lies above the clef's plain top.
            ledgerAbove |= s > Exercise.maxPitch(q.clef, 0);
            assertEquals(7, q.choices.size());
        }
        assertTrue(ledgerAbove);
    }

    /** A whole tone below: the target is 2 semitones under the base, spelled with at most one accidental. */
    @Test
    public void stepsKeepSizeDirectionAndAccidentals() {
        Exercise e = create(Exercise.TrainingType.SEMITONES_AND_TONES,
                "{\"aa\":0,\"ab\":0,\"ac\":[\"T\"],\"b\":1,\"c\":1,\"d\":-1,\"e\":1}");
        for (int i = 0; i < 200; i++) {
            ExerciseAnswer q = e.nextQuestion(context, 100);
            IntervalQuestion step = (IntervalQuestion) q.getCorrectChoice();
            // The difference must be exactly -2, a whole tone down; for example a base of D4 needs
            // a target of C4.
            assertEquals(-2, step.target.getSemitones() - step.base.getSemitones());
            assertTrue(step.target.accidental == null || Math.abs(step.target.accidental.getSemitones()) <= 1);
            assertEquals(Clef.TREBLE, q.clef);
            // One semitone of slack is allowed at each end of the clef's range without ledger
            // lines.
            assertTrue(step.base.getSemitones() >= Exercise.minPitch(q.clef, 0) - 1
                    && step.base.getSemitones() <= Exercise.maxPitch(q.clef, 0) + 1);
            assertEquals(3, q.choices.size()); // the target's letter flat, natural and sharp
            for (Question c : q.choices)
                assertEquals(step.target.letter, ((IntervalQuestion) c).target.letter);
        }
    }

    /** A "no accidentals" exercise saved in the editor starts: natural notes, choices as for one accidental. */
    @Test
    public void savedStepsWithoutAccidentalsStart() {
        // The exercise is built through the editor: Practice, the first tab, type row 1, the add
        // button, the max-accidental spinner, then Done, and the first row is opened.
        ExerciseScreen s = new ExerciseScreen();
        AppSteps.openPractice(s.activity);
        AppSteps.openType(s.activity, 0, 1);
        s.activity.findViewById(R.id.exercise_list_fragment_add_button).performClick();
        s.idle();
        ((Spinner) s.activity.findViewById(R.id.spinnerMaxAccidental)).setSelection(0);
        shadowOf(s.activity).clickMenuItem(R.id.menuitem_Done);
        s.idle();
        s.fragment = (ExerciseFragment) AppSteps.openExerciseRow(s.activity, 0);
        assertEquals(0, ((NoteStepExercise) s.fragment.exercise).maxAccidental);
        IntervalQuestion step = (IntervalQuestion) s.correct();
        assertNull(step.base.accidental);
        assertNull(step.target.accidental);
        assertEquals(3, s.fragment.question.choices.size());
        // Tapping the correct choice's display name must score 1/1 and be saved.
        s.tap(step.getDisplayName(s.activity, s.fragment.exercise));
        s.assertResult("Correct!", "1/1 (100%)");
    }

    /** Scales keep to "c" key-signature accidentals and to the top of the staff range; a wrong answer is shown. */
    @Test
    public void scalesStayInKeyDistanceAndRange() {
        // "b" lists the two scales as intervals from the tonic, major and natural minor, which is
        // why each question has two choices; "c":1 caps the key signature index at 1.
        Exercise e = create(Exercise.TrainingType.SCALES_IDENT,
                "{\"aa\":0,\"ab\":0,\"ac\":[\"T\"],\"b\":[\"M2,M3,P4,P5,M6,M7\",\"M2,m3,P4,P5,m6,m7\"],\"c\":1}");
        for (int i = 0; i < 100; i++) {
            ExerciseAnswer q = e.nextQuestion(context, 100);
            ArpeggioQuestion scale = (ArpeggioQuestion) q.getCorrectChoice();
            assertTrue(new KeySignature(scale.scale, scale.base).index <= 1);
            for (Pitch p : scale.scale.getNotes(scale.base, false))
                assertTrue(p.compareIgnoringAccidentals(Exercise.pitchAt(q.clef, 0)) >= 0); // not above the range
            assertEquals(2, q.choices.size());
        }
        // A fresh question is drawn so the count taken below covers the right answer's scale
        // alone.
        ExerciseAnswer q = e.nextQuestion(context, 100); // a wrong answer's scale is drawn after the right one
        int notes = e.buildNotationView(context, q).columns.get(0).items.size();
        // The last choice that isn't the correct one becomes the answer, which with two choices is
        // the only wrong one.
        for (Question c : q.choices) if (!c.equals(q.getCorrectChoice())) q.answer = c;
        // Column 0 must grow by exactly the wrong scale's pitch count; if it held 8 items and the
        // wrong scale has 8 pitches, it must hold 16 afterwards.
        assertEquals(notes + ((ArpeggioQuestion) q.answer).getPitches().size(), e.buildNotationView(context, q).columns.get(0).items.size());
    }

    /** A generated bar fills its time signature, starts with a note, and hides one of the bar values. */
    @Test
    public void completeBarHidesABarValue() {
        Exercise e = create(Exercise.TrainingType.COMPLETE_BAR, "{\"t\":\"3/4\",\"m\":[],\"n\":[\"q\"],\"o\":[\"q\",\"e\"],\"p\":[\"q\"]}");
        for (int i = 0; i < 200; i++) {
            QuestionState s = (QuestionState) e.nextQuestion(context, 100).getCorrectChoice();
            Fraction sum = Fraction.ZERO;
            // Lengths are added as exact fractions so the 3/4 comparison has no rounding; for
            // example quarter, eighth, eighth and quarter sum to 3/4.
            for (Measure.Event ev : s.measure.notes) sum = sum.add(ev.item.getLength());
            assertEquals(new Fraction(3, 4), sum);
            assertTrue(s.measure.notes.get(0).item instanceof Pitch);
            // The item at the hidden index must equal an untied plain quarter duration, not a
            // pitch.
            assertEquals(new TiedDuration(new Duration(DurationType.QUARTER, 0), false), s.measure.notes.get(s.index).item);
        }
        // the check compares the tapped value with the hidden one: kind and length count
        Pitch quarterNote = new Pitch(NoteLetter.G, 4, null, new Duration(DurationType.QUARTER, 0), false);
        assertEquals(new Pitch(NoteLetter.G, 4, null, new Duration(DurationType.QUARTER, 0), false), quarterNote);
        assertNotEquals(new TiedDuration(new Duration(DurationType.QUARTER, 0), false), quarterNote);
        assertNotEquals(new Pitch(NoteLetter.G, 4, null, new Duration(DurationType.QUARTER, 1), false), quarterNote);
    }

    /** Every built-in exercise of the Notes and Scales tabs makes questions whose stored value reads back. */
    @Test
    public void builtInQuestionsReadBackFromTheirStoredValue() throws Exception {
        // The repository is reset so loadExercises sees the built-in exercises rather than rows
        // added by earlier tests.
        AppSteps.resetSingletons(ExerciseRepository.class);
        Exercise.TrainingType[] types = {Exercise.TrainingType.NOTES_IDENT, Exercise.TrainingType.SEMITONES_AND_TONES,
                Exercise.TrainingType.NOTE_LENGTHS_IDENT, Exercise.TrainingType.COMPLETE_BAR, Exercise.TrainingType.NOTES_PIANO,
                Exercise.TrainingType.SCALE_INTERVALS_FROM_TONIC, Exercise.TrainingType.KEYSIG_IDENT, Exercise.TrainingType.SCALES_IDENT,
                Exercise.TrainingType.SCALE_INTERVALS, Exercise.TrainingType.SCALES_PIANO};
        for (Exercise.TrainingType type : types) {
            assertFalse(type.name(), Exercise.loadExercises(context, type).isEmpty());
            for (Exercise e : Exercise.loadExercises(context, type))
                for (int i = 0; i < 20; i++) {
                    Question q = e.nextQuestion(context, 100).getCorrectChoice();
                    // The message holds the type and the stored string, so a failed round trip
                    // shows which value did not parse back.
                    assertEquals(type + " " + q.toDbValue(), q, Question.parse(q.toDbValue(), e));
                }
        }
    }
}
