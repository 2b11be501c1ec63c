/*
 * A scale built on a base pitch as an answer element. getPitches spells out its notes for
 * playback, and the button shows only the scale's short name. The stored value joins the scale's
 * interval string and the base spelling with a space, the form Question.parse reads back for the
 * scale training types.
 */
package question;

import android.content.Context;

import java.util.List;

import app.theory.Pitch;
import app.theory.Scale;
import exercise.Exercise;

/**
 * A scale on a given base note.
 */
public class ArpeggioQuestion extends Question {
    public final Scale scale;
    public final Pitch base;

    public ArpeggioQuestion(Scale scale, Pitch base) {
        this.scale = scale;
        this.base = base;
    }

    /**
     * The scale's notes from the base up to its octave.
     */
    public List<Pitch> getPitches() {
        return scale.getNotes(base, true);
    }

    @Override
    public String getDisplayName(Context context, Exercise exercise) {
        // The base is left out of the caption, so the same scale on two bases shows one name.
        return scale.getShortName(context);
    }

    @Override
    public String toDbValue() {
        return scale.toIntervalString() + " " + base.getSpelling();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ArpeggioQuestion)) return false;
        ArpeggioQuestion other = (ArpeggioQuestion) o;
        return other.scale.equals(scale) && other.base.equals(base);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal questions hash alike.
        return scale.hashCode() * 31 + base.hashCode();
    }
}
