/*
 * Pairs a chord with a root pitch as an answer element. getNotes places the chord on the root for
 * playback. Buttons show the quality only, while describe adds the root's note name. The stored
 * value is the serialized chord and the root spelling with a space between, the form
 * Question.parse reads for the chord training types.
 */
package question;

import android.content.Context;

import java.util.List;

import app.settings.SettingsFragment;
import app.theory.Chord;
import app.theory.Pitch;
import exercise.Exercise;

/**
 * A chord (with its voicing and inversion) on a given root.
 */
public class ChordItem extends Question {
    public final Chord chord;
    public final Pitch root;

    public ChordItem(Chord chord, Pitch root) {
        this.chord = chord;
        this.root = root;
    }

    public List<Pitch> getNotes() {
        return chord.getNotes(root);
    }

    /**
     * The choices of a question share one root, so a button names only the chord quality.
     */
    @Override
    public String getDisplayName(Context context, Exercise exercise) {
        return chord.getQuality(context);
    }

    /**
     * Root and quality; callers add the inversion themselves.
     */
    @Override
    public String describe(Context context, Exercise exercise) {
        // The note name follows the user's note-name setting read through SettingsFragment.
        return root.getNameWithAccidental(SettingsFragment.getNoteNames(context)) + " " + chord.getQuality(context);
    }

    @Override
    public String toDbValue() {
        return chord.serialize() + " " + root.getSpelling();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChordItem)) return false;
        ChordItem other = (ChordItem) o;
        return other.chord.equals(chord) && other.root.equals(root);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal items land in one bucket.
        return chord.hashCode() * 31 + root.hashCode();
    }
}
