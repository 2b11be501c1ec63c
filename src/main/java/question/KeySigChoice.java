/*
 * Wraps a key signature as an answer element, named by its tonic and mode. The stored value holds
 * the major flag, the accidental's enum name and the index with spaces between. Question.parse
 * passes these back to the KeySignature constructor in the same order.
 */
package question;

import android.content.Context;

import app.settings.SettingsFragment;
import app.theory.KeySignature;
import exercise.Exercise;

/**
 * A key signature named by its key, e.g. "G major" or "E minor".
 */
public class KeySigChoice extends Question {
    public final KeySignature key;

    public KeySigChoice(KeySignature key) {
        this.key = key;
    }

    @Override
    public String getDisplayName(Context context, Exercise exercise) {
        // The tonic follows the note-name setting, while " major" and " minor" are fixed English
        // words.
        return key.getTonic().getNameWithAccidental(SettingsFragment.getNoteNames(context)) + (key.major ? " major" : " minor");
    }

    @Override
    public String toDbValue() {
        return key.major + " " + key.accidental.name() + " " + key.index;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeySigChoice && ((KeySigChoice) o).key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
