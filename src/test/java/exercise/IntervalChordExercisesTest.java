/*
 * Opens every type of the Intervals and Chords tabs from its list through ExerciseScreen and
 * answers it through its answer view. Each test usually answers one question correctly, checks the
 * "1/1 (100%)" score and the caption, moves on, and then answers one wrongly for "1/2 (50%)". Rows
 * are given as tab, type row and exercise row. Some rows need premium: without an owned "pro"
 * purchase they open the upgrade screen, and the test sets it with setTestPurchases. free clears
 * that purchase again after each test.
 */
package exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.inappbilling.UpgradeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.theory.Accidental;
import app.theory.Chord;
import app.theory.Interval;
import app.theory.Pitch;
import exercise2.ExerciseFragment;
import piano.PianoView;
import question.ChordCandidate;
import question.ChordDescriptor;
import question.ChordItem;
import question.ChordQuestion;
import question.Question;

/** The Intervals and Chords tabs, each type started from its list and answered through its answer view. */
@RunWith(RobolectricTestRunner.class)
public class IntervalChordExercisesTest {
    /**
     * QUALITY follows the order of the letters in "dmPMA" used to index it. NUMBER is indexed by
     * the interval number, with indexes 0 and 1 left empty so that index 2 is "2nd".
     */
    static final String[] QUALITY = {"dim", "min", "perf", "maj", "aug"}, NUMBER = {"", "", "2nd", "3rd", "4th", "5th", "6th", "7th", "8ve"};

    @After
    public void free() {
        BillingClient.setTestPurchases();
    }

    @Test
    public void intervalNumbersOnButtons() {
        ExerciseScreen s = new ExerciseScreen();
        s.open(2, 0, 1);
        String right = s.correct().getDisplayName(s.activity, s.fragment.exercise);
        s.tap(right);
        s.assertResult("Correct!", "1/1 (100%)");
        assertTrue(s.caption().endsWith(" It is " + right + "."));
        s.next();
        // The first choice that differs from the correct one is tapped, so the second answer is
        // always wrong.
        for (Question c : s.fragment.question.choices)
            if (!c.equals(s.correct())) { s.tap(c.getDisplayName(s.activity, s.fragment.exercise)); break; }
        s.assertResult("Wrong.", "1/2 (50%)");
    }

    @Test
    public void numberAndQualityInEitherOrder() {
        ExerciseScreen s = new ExerciseScreen();
        s.open(2, 1, 1);
        Interval i = ((ChordQuestion) s.correct()).interval;
        // The short name's position in "dmPMA" picks the label; for example "M" is at index 3,
        // giving "maj".
        s.tap(QUALITY["dmPMA".indexOf(i.quality.shortName)]);
        s.tap(NUMBER[i.getNumber()]);
        s.assertResult("Correct!", "1/1 (100%)"); // the view's interval has no direction, as the exercise's
        s.next();
        i = ((ChordQuestion) s.correct()).interval;
        // A non-null tag marks a greyed-out button, which these asserts read.
        s.tap("4th"); // a perfect number greys out minor and major only
        assertNotNull(s.button("maj").getTag());
        assertNotNull(s.button("min").getTag());
        assertNull(s.button("perf").getTag());
        s.tap("3rd");
        assertNotNull(s.button("perf").getTag());
        s.tap("perf"); // impossible with a third: the number is dropped and nothing is submitted
        assertNull(s.fragment.question.answer);
        // With perf still chosen, the third is now greyed out while the octave stays open.
        assertNotNull(s.button("3rd").getTag());
        assertNull(s.button("8ve").getTag());
        // A perfect number other than the question's own is tapped, so this second answer is wrong
        // whatever the interval was.
        s.tap(i.number == Interval.IntervalNumber.FIFTH ? "4th" : "5th");
        s.assertResult("Wrong.", "1/2 (50%)");
    }

    @Test
    public void noteAboveOrBelow() {
        ExerciseScreen s = new ExerciseScreen();
        s.open(2, 2, 0); // no accidentals: the plain accidentals stay, the extended row is hidden
        // With no accidentals allowed, the extended accidental row is GONE.
        assertEquals(View.GONE, s.activity.findViewById(R.id.extAccsLayout).getVisibility());
        Pitch target = ((ChordQuestion) s.correct()).getOtherPitch();
        s.note(target);
        s.assertResult("Correct!", "1/1 (100%)");
        assertTrue(s.caption().endsWith(" It is " + target.getNameWithAccidental(null) + "."));

        s = new ExerciseScreen();
        s.open(2, 2, 4); // up to double accidentals
        assertTrue(s.activity.findViewById(R.id.extAccsLayout).isShown());
        int n = 0;
        // The loop runs until a question whose target has no accidental has been answered with an
        // explicit NATURAL, with a cap of 40 questions; after 3 questions the score must read "3/3
        // (100%)".
        do { // the explicit natural sign counts as no accidental
            target = ((ChordQuestion) s.correct()).getOtherPitch();
            s.note(target.accidental == null ? target.withAccidental(Accidental.NATURAL) : target);
            s.assertResult("Correct!", ++n + "/" + n + " (100%)");
            s.next();
        } while (target.accidental != null && n < 40);
        // Moving the target up one letter gives a wrong note; for example with n = 2 the score is
        // "2/3 (67%)", since Math.round(66.67) is 67.
        s.note(((ChordQuestion) s.correct()).getOtherPitch().transposeByLetters(1));
        s.assertResult("Wrong.", n + "/" + (n + 1) + " (" + Math.round(100f * n / (n + 1)) + "%)");
    }

    @Test
    public void intervalsFromTheRoot() {
        ExerciseScreen s = new ExerciseScreen();
        s.open(3, 0, 1);
        // Each interval of the chord is entered by its short name without a direction.
        for (Interval i : ((ChordDescriptor) s.correct()).chord.intervals) s.tap(i.getShortName(false));
        s.assertResult("Correct!", "1/1 (100%)");
        s.next();
        s.tap("A7"); // in no seventh chord: the first wrong interval ends the question
        s.assertResult("Wrong.", "1/2 (50%)");
        assertNull(s.button("d9")); // the ninths and above come with extended chords only
    }

    @Test
    public void chordIdentification() { // open and close voicing
        ExerciseScreen s = new ExerciseScreen();
        s.open(3, 1, 1);
        ChordItem right = (ChordItem) s.correct();
        s.tap(right.getDisplayName(s.activity, s.fragment.exercise));
        s.assertResult("Correct!", "1/1 (100%)");
        assertTrue(s.caption().endsWith(" It is " + right.describe(s.activity, s.fragment.exercise) + "."));
        s.next();
        for (Question c : s.fragment.question.choices)
            if (!c.equals(s.correct())) { s.tap(c.getDisplayName(s.activity, s.fragment.exercise)); break; }
        s.assertResult("Wrong.", "1/2 (50%)");
    }

    @Test
    public void chordConstruction() {
        ExerciseScreen s = new ExerciseScreen();
        s.open(3, 2, 4); // advanced triads with inversions: double accidentals offered
        ChordItem right = (ChordItem) s.correct();
        List<String> names = new ArrayList<>();
        // Each chord note is entered as a letter followed by its accidental, and the names are
        // kept in order to match the caption's note list.
        for (Pitch p : right.getNotes()) { s.note(p); names.add(p.getNameWithAccidental(null)); }
        s.assertResult("Correct!", "1/1 (100%)");
        // The inversion name is added only for inverted chords, and the caption must hold the name
        // followed by " is", a line break and the notes joined by " - ".
        String name = right.describe(s.activity, s.fragment.exercise) + (right.chord.inversion == 0 ? "" : " " + right.chord.getInversionName());
        assertTrue(s.caption(), s.caption().contains(name + " is\n" + String.join(" - ", names)));
        s.next();
        // The first note moved up one letter makes the answer wrong.
        s.note(((ChordItem) s.correct()).getNotes().get(0).transposeByLetters(1));
        s.assertResult("Wrong.", "1/2 (50%)");
    }

    @Test
    public void diatonicChordIdentification() {
        ExerciseScreen s = new ExerciseScreen();
        s.open(3, 3, 1); // degrees 1, 4, 5 of a major scale, with inversions
        String[] labels = {"I", "ii", "iii", "IV", "V", "vi", "viio"}, inversions = {"Root", "1st inv.", "2nd inv."};
        int[] ids = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7};
        // The seven degree buttons must carry the Roman numerals in scale order.
        for (int i = 0; i < 7; i++) assertEquals(labels[i], ExerciseScreen.text(s.activity.findViewById(ids[i])));
        ChordCandidate right = (ChordCandidate) s.correct();
        // The first answer taps the inversion and then the degree; the second taps them in the
        // reverse order.
        s.tap(inversions[right.inversion]);
        s.tap(labels[right.degree - 1]);
        s.assertResult("Correct!", "1/1 (100%)");
        assertTrue(s.caption().endsWith(" It is " + right.getLabel(true) + "."));
        s.next();
        right = (ChordCandidate) s.correct();
        // degree % 7 picks the next degree's label, so the answer is wrong; for example degree 5
        // gives index 5, "vi", and degree 7 wraps to index 0, "I".
        s.tap(labels[right.degree % 7]);
        s.tap(inversions[right.inversion]);
        s.assertResult("Wrong.", "1/2 (50%)");
    }

    @Test
    public void diatonicChordConstruction() {
        ExerciseScreen s = new ExerciseScreen();
        s.open(3, 4, 3); // all degrees of a natural minor scale, with inversions
        ChordCandidate right = (ChordCandidate) s.correct();
        for (Pitch p : right.getNotes()) s.note(p);
        // This type's verdicts are "Correct." and "Wrong!", unlike the others, and assertResult
        // still matches them by their start.
        s.assertResult("Correct.", "1/1 (100%)");
        assertTrue(s.caption(), s.caption().contains(" degree(" + right.getLabel(false) + ") of "));
        s.next();
        s.note(((ChordCandidate) s.correct()).getNotes().get(0).transposeByLetters(1));
        s.assertResult("Wrong!", "1/2 (50%)");
        assertTrue(s.caption().contains(" is:\n"));
    }

    @Test
    public void intervalsBetweenChordTones() {
        ExerciseScreen s = new ExerciseScreen();
        s.open(3, 5, 1);
        List<Pitch> tones = ((ChordDescriptor) s.correct()).chord.getNotes(Pitch.C4);
        for (int i = 1; i < tones.size(); i++) {
            Pitch a = tones.get(i - 1), b = tones.get(i);
            // This counts letter steps, with an octave counted as 7, and uses it as the index of
            // the interval number; the semitone gap between the two tones then sets the quality.
            int letters = b.letter.ordinal() + 7 * b.octave - a.letter.ordinal() - 7 * a.octave;
            s.tap(Interval.fromSemitones(Interval.IntervalNumber.values()[letters], b.getSemitones() - a.getSemitones(),
                    Interval.Direction.UNDEFINED).getShortName(false));
        }
        s.assertResult("Correct!", "1/1 (100%)");
        s.next();
        s.tap("A7");
        s.assertResult("Wrong.", "1/2 (50%)");
    }

    @Test
    public void chordOnThePiano() {
        ExerciseScreen s = new ExerciseScreen();
        s.open(3, 6, 0);
        // The piano keyboard is found anywhere within the fragment's view tree.
        PianoView piano = (PianoView) ExerciseScreen.find(s.fragment.getView(), v -> v instanceof PianoView);
        List<Pitch> notes = ((ChordItem) s.correct()).getNotes();
        for (int i = notes.size() - 1; i >= 0; i--) { // any order; key codes count from C1
            // Notes are pressed from the top down, to show that order does not matter; C4, for
            // example, is key 36, three octaves above C1.
            piano.checkAnswer(notes.get(i).getSemitones() - Pitch.C1.getSemitones());
            s.idle();
        }
        s.assertResult("Correct!", "1/1 (100%)");
        s.next();
        // The key one semitone above the root is pressed as the wrong answer.
        piano.checkAnswer(((ChordItem) s.correct()).root.getSemitones() + 1 - Pitch.C1.getSemitones());
        s.idle();
        s.assertResult("Wrong.", "1/2 (50%)");
    }

    @Test
    public void compoundIntervalsAndExtendedChordsNeedPremium() {
        // Each row is {tab, type row, exercise row}; without premium, opening it must not show an
        // exercise and must start UpgradeActivity.
        for (int[] row : new int[][]{{2, 1, 4}, {2, 2, 6}, {3, 0, 4}}) { // compound intervals, extended chords
            ExerciseScreen s = new ExerciseScreen();
            assertFalse(s.open(row[0], row[1], row[2]) instanceof ExerciseFragment);
            assertEquals(UpgradeActivity.class.getName(),
                    Shadows.shadowOf(s.activity).getNextStartedActivity().getComponent().getClassName());
        }
        BillingClient.setTestPurchases("pro");
        // A new ExerciseScreen resets the billing lifecycle, so the owned "pro" purchase is read
        // again at startup.
        ExerciseScreen s = new ExerciseScreen();
        s.open(2, 1, 4);
        assertTrue(s.button("15th").isShown());
        s = new ExerciseScreen();
        s.open(3, 0, 4);
        Chord chord = ((ChordDescriptor) s.correct()).chord;
        assertTrue(chord.hasExtensions());
        // The chord has extensions, so its ninths and higher intervals must be on the keypad for
        // every tap to find a button.
        for (Interval i : chord.intervals) s.tap(i.getShortName(false)); // ninths and above on the keypad
        s.assertResult("Correct!", "1/1 (100%)");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void compoundIntervalAnswersFitAPhone() { // 360 x 640 dp with toolbar: the last answer row lies inside the window
        BillingClient.setTestPurchases("pro");
        ExerciseScreen s = new ExerciseScreen();
        s.open(2, 1, 4);
        // The parent of the "15th" button is taken as the last answer row.
        View lastRow = (View) s.button("15th").getParent();
        Rect shown = new Rect();
        assertTrue(lastRow.getGlobalVisibleRect(shown));
        // getGlobalVisibleRect is true when any part of the row shows, so equal heights prove that
        // no part is clipped.
        assertEquals(lastRow.getHeight(), shown.height()); // not cut by the answer container or the window
    }
}
