/*
 * Drives the chord editors through the shared helpers of EditorTestBase. Each step opens a type's
 * editor from its list, changes views as a user would, saves through the Done menu item, and reads
 * back the one custom exercise stored for that type. The assertions pin how list rows, spinner
 * positions and check boxes become the stored chords, voicing, accidentals and degrees. The
 * custom-chord tests also set the premium preference, which decides whether the add button opens
 * the custom chord dialog, and rebuild the activity to check that an added row survives.
 */
package app.exercise2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.settings.PurchasePrefs;
import app.theory.ChordTypes;
import app.theory.Scales;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.inappbilling.UpgradeActivity;
import exercise.ChordConstructionExercise;
import exercise.ChordIdentExercise;
import exercise.ChordIntervalsExercise;
import exercise.DiatonicChordIdentExercise;
import exercise.Exercise;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The chord editors, and adding a custom extended chord. */
@RunWith(RobolectricTestRunner.class)
public class ChordEditorsTest extends EditorTestBase {

    @Test
    public void chordEditors() {
        // The new list's starting ticks plus the row 4 tick give the three chords asserted below,
        // and voicing position 1 is read back as ONLY_CLOSE.
        add(Exercise.TrainingType.CHORDS_IDENT);
        select(R.id.spinnerVoicing, 1);
        toggleRow(R.id.list, 4);
        save();
        ChordIdentExercise ident = (ChordIdentExercise) saved(Exercise.TrainingType.CHORDS_IDENT);
        assertEquals(Arrays.asList(ChordTypes.MAJOR, ChordTypes.MINOR, ChordTypes.DOMINANT_SEVENTH), ident.chords);
        assertEquals(ChordIdentExercise.VoicingMode.ONLY_CLOSE, ident.voicingMode);

        add(Exercise.TrainingType.CHORDS_CONSTRUCTION);
        // Unticking row 1 leaves only MAJOR; the inversions box starts ticked, so one click stores
        // includeInversions as false.
        toggleRow(R.id.list, 1);
        select(R.id.spinnerMaxAccidental, 2);
        click(R.id.chckInversions);
        save();
        ChordConstructionExercise construction = (ChordConstructionExercise) saved(Exercise.TrainingType.CHORDS_CONSTRUCTION);
        assertEquals(Arrays.asList(ChordTypes.MAJOR), construction.chords);
        assertEquals(2, construction.maxAccidental);
        assertEquals(false, construction.includeInversions);

        add(Exercise.TrainingType.CHORD_INTERVALS);
        // Row 0 is unticked and row 3 ticked, leaving MINOR and DIMINISHED in that order.
        toggleRow(R.id.list, 0);
        toggleRow(R.id.list, 3);
        save();
        assertEquals(Arrays.asList(ChordTypes.MINOR, ChordTypes.DIMINISHED),
                ((ChordIntervalsExercise) saved(Exercise.TrainingType.CHORD_INTERVALS)).chords);

        add(Exercise.TrainingType.CHORD_DIATONIC_IDENT);
        // Swapping chk1 for chk3 in the scales dialog leaves harmonic minor alone, and the summary
        // shows its short name right after OK.
        click(R.id.textViewScales);
        View scales = dialog("diatonicChordScales_dialog");
        tick(scales, R.id.chk1, false);
        tick(scales, R.id.chk3, true);
        ok(scales);
        assertEquals(Scales.harmonicMinor.getShortName(activity), ((TextView) view(R.id.textViewScales)).getText().toString());
        select(R.id.spinnerChordType, 1);
        // Position 5 is stored as 5 here, whereas the key signature editor stores its count
        // spinner's position plus one.
        select(R.id.spinnerMaxAccsCount, 5);
        // Three row toggles from the starting ticks leave the degrees stored as [2, 5].
        toggleRow(R.id.list, 0);
        toggleRow(R.id.list, 3);
        toggleRow(R.id.list, 1);
        save();
        DiatonicChordIdentExercise diatonic = (DiatonicChordIdentExercise) saved(Exercise.TrainingType.CHORD_DIATONIC_IDENT);
        assertEquals(Arrays.asList(Scales.harmonicMinor), diatonic.scales);
        assertEquals(DiatonicChordIdentExercise.ChordType.SEVENTHS, diatonic.chordType);
        assertEquals(5, diatonic.maxAccidentals);
        assertEquals("[2, 5]", Arrays.toString(diatonic.degrees));
    }

    @Test
    public void customExtendedChordIsPremium() {
        add(Exercise.TrainingType.CHORDS_IDENT);
        // Without the premium preference the button starts UpgradeActivity and opens no dialog.
        click(R.id.buttonAddCustomChord);
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // With the flag written through PurchasePrefs the same click opens the custom chord dialog
        // instead.
        PurchasePrefs.putBooleanPreference(activity, "KEY_PREMIUM_UPGRADE_STATUS", true);
        click(R.id.buttonAddCustomChord);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A 13th fills in the natural 11th and 9th below it; the base chord is the dominant 7th.
        dialog.findViewById(R.id.radioButton13).performClick();
        // C13 spells seven notes, so the saved chord carries six intervals above its root, as the
        // length check further down expects.
        assertEquals("Example: C13 (C,E,G,B\u266d,D,F,A)",
                ((TextView) dialog.findViewById(R.id.textViewChordConcrete)).getText().toString());
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals(false, dialog.isShowing());
        save();
        ChordIdentExercise ident = (ChordIdentExercise) saved(Exercise.TrainingType.CHORDS_IDENT);
        // The custom chord joins the two starting chords, giving three, and it is the first in the
        // saved list.
        assertEquals(3, ident.chords.size());
        assertEquals(6, ident.chords.get(0).intervals.length);

        // The plain dominant 7th is already listed.
        add(Exercise.TrainingType.CHORD_INTERVALS);
        // OK on the dialog's starting choice matches a chord this list already holds, so a toast
        // reports it and the dialog stays open.
        click(R.id.buttonAddCustomChord);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals(activity.getString(R.string.custom_chord_already_in_list), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    /** A custom chord added and then unticked keeps its row through a rotation; the ticks stay on theirs. */
    @Test
    public void customChordEditorsSurviveRecreation() {
        PurchasePrefs.putBooleanPreference(activity, "KEY_PREMIUM_UPGRADE_STATUS", true);
        // Both chord-list editors with a custom chord button are checked in turn; the premium flag
        // set above covers both.
        for (Exercise.TrainingType type : new Exercise.TrainingType[]{Exercise.TrainingType.CHORD_INTERVALS, Exercise.TrainingType.CHORDS_IDENT}) {
            add(type);
            click(R.id.buttonAddCustomChord);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.findViewById(R.id.radioButton13).performClick();
            dialog.findViewById(R.id.btnOK).performClick();
            // Row 0 is the newly added custom chord; unticking it must not remove its row.
            toggleRow(R.id.list, 0);
            recreate();
            // After the rebuild the list still has one row per built-in chord plus the custom one.
            assertEquals(ChordTypes.ALL_CHORDS.size() + 1, ((ListView) view(R.id.list)).getAdapter().getCount());
            save();
            assertEquals(null, warning());
            Exercise saved = saved(type);
            // Only the starting MAJOR and MINOR remain ticked, so the unticked custom chord is
            // left out of the saved list.
            assertEquals(Arrays.asList(ChordTypes.MAJOR, ChordTypes.MINOR), saved instanceof ChordIdentExercise
                    ? ((ChordIdentExercise) saved).chords : ((ChordIntervalsExercise) saved).chords);
        }
    }
}
