/*
 * A diatonic chord as an answer element. getDegreeChord picks the chord for degree from
 * DegreeChord.buildChords, getNotes moves its root up from the key's tonic and voices it, and
 * getLabel names it by its Roman numeral. The stored value lists all five fields with spaces
 * between, in the order Question.parse reads them for the diatonic chord training types. Equality
 * and hash take every field into account.
 */
package question;

import android.content.Context;

import java.util.List;

import app.theory.DegreeChord;
import app.theory.Pitch;
import app.theory.Scale;
import exercise.Exercise;

/**
 * The chord on one degree (1-based) of a scale in the key of root, the key's tonic. The chord is
 * stacked from the scale's own thirds, with a seventh when seventh is set, and inverted
 * inversion times.
 */
public class ChordCandidate extends Question {
    public final Scale scale;
    public final Pitch root;
    public final int degree;
    public final int inversion;
    public final boolean seventh;

    public ChordCandidate(Scale scale, Pitch root, int degree, int inversion, boolean seventh) {
        this.scale = scale;
        this.root = root;
        this.degree = degree;
        this.inversion = inversion;
        this.seventh = seventh;
    }

    private DegreeChord getDegreeChord() {
        // Degree is 1-based, so degree 1 reads index 0; a degree of 0 or past the last built chord
        // throws IndexOutOfBoundsException. The chords are built anew on every call.
        return DegreeChord.buildChords(scale, seventh).get(degree - 1);
    }

    /**
     * Chord notes from the lowest up, e.g. degree 2 of C major, first inversion: F A D'.
     */
    public List<Pitch> getNotes() {
        DegreeChord degreeChord = getDegreeChord();
        // The degree chord's note is applied to the key's tonic, so degree 2 of C major puts the
        // chord root on D.
        Pitch chordRoot = degreeChord.note.applyTo(root);
        // prependUnison runs before invert, and only the inverted result is placed on chordRoot by
        // toPitches.
        return degreeChord.chord.prependUnison().invert(inversion).toPitches(chordRoot);
    }

    public String describeVoicing() {
        switch (inversion) {
            case 0:
                return "root position";
            case 1:
                return "1st inversion";
            case 2:
                return "2nd inversion";
            case 3:
                return "3rd inversion";
        }
        // Any count past 3 falls through to this suffix, e.g. 4 gives "4th inversion".
        return inversion + "th inversion";
    }

    /**
     * Roman numeral of the degree chord, e.g. "ii" or "viio", followed by the inversion if asked
     * for and not in root position.
     */
    public String getLabel(boolean withInversion) {
        String label = getDegreeChord().getSymbol(scale);
        // Root position adds nothing even when withInversion is true.
        if (withInversion && inversion > 0)
            label += " " + describeVoicing();
        return label;
    }

    @Override
    public String getDisplayName(Context context, Exercise exercise) {
        return getLabel(true);
    }

    @Override
    public String toDbValue() {
        return scale.toIntervalString() + " " + root.getSpelling() + " " + degree + " " + inversion + " " + seventh;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChordCandidate)) return false;
        ChordCandidate other = (ChordCandidate) o;
        return other.scale.equals(scale) && other.root.equals(root) && other.degree == degree
                && other.inversion == inversion && other.seventh == seventh;
    }

    @Override
    public int hashCode() {
        // degree * 10 + inversion packs both ints, then * 2 adds room for the seventh flag. For
        // example, degree 2, inversion 1 and seventh true add 21 to the scale and root part and
        // then give that sum * 2 + 1.
        return ((scale.hashCode() * 31 + root.hashCode()) * 31 + degree * 10 + inversion) * 2 + (seventh ? 1 : 0);
    }
}
