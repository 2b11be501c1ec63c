/*
 * Models a spelled note as a letter, octave and optional accidental, plus a Duration and a rest
 * flag so it can serve as a NoteEvent. getSemitones turns a spelling into one number, (octave + 1)
 * * 12 plus the letter and accidental offsets. fromSemitones, respell and compareTo all work from
 * that number. transposeByLetters moves the spelling by letter steps, and getNameParts assembles
 * display names for a NoteNaming. equals and hashCode include duration and rest, so a pitch built
 * with another duration never equals the whole-note constants.
 */
package app.theory;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.math3.fraction.Fraction;

public class Pitch implements Serializable, NoteEvent, Comparable<Pitch> {

    public final NoteLetter letter;
    public final int octave;
    public final Accidental accidental; // null or NATURAL when natural
    /**
     * Every pitch carries a duration, and the three-argument constructor fills in Duration.WHOLE.
     */
    public final Duration duration;
    public final boolean rest;

    /**
     * Named pitches from octave 0 to 4 use the three-argument constructor, so each is a non-rest
     * whole note with null rather than NATURAL for a plain letter.
     */
    public static final Pitch CFlat0 = new Pitch(NoteLetter.C, 0, Accidental.FLAT);
    public static final Pitch C0 = new Pitch(NoteLetter.C, 0, null);
    public static final Pitch CSharp0 = new Pitch(NoteLetter.C, 0, Accidental.SHARP);
    public static final Pitch DFlat0 = new Pitch(NoteLetter.D, 0, Accidental.FLAT);
    public static final Pitch D0 = new Pitch(NoteLetter.D, 0, null);
    public static final Pitch DSharp0 = new Pitch(NoteLetter.D, 0, Accidental.SHARP);
    public static final Pitch EFlat0 = new Pitch(NoteLetter.E, 0, Accidental.FLAT);
    public static final Pitch E0 = new Pitch(NoteLetter.E, 0, null);
    public static final Pitch F0 = new Pitch(NoteLetter.F, 0, null);
    public static final Pitch FSharp0 = new Pitch(NoteLetter.F, 0, Accidental.SHARP);
    public static final Pitch GFlat0 = new Pitch(NoteLetter.G, 0, Accidental.FLAT);
    public static final Pitch G0 = new Pitch(NoteLetter.G, 0, null);
    public static final Pitch GSharp0 = new Pitch(NoteLetter.G, 0, Accidental.SHARP);
    public static final Pitch AFlat0 = new Pitch(NoteLetter.A, 0, Accidental.FLAT);
    public static final Pitch A0 = new Pitch(NoteLetter.A, 0, null);
    public static final Pitch ASharp0 = new Pitch(NoteLetter.A, 0, Accidental.SHARP);
    public static final Pitch BFlat0 = new Pitch(NoteLetter.B, 0, Accidental.FLAT);
    public static final Pitch B0 = new Pitch(NoteLetter.B, 0, null);

    public static final Pitch CFlat1 = new Pitch(NoteLetter.C, 1, Accidental.FLAT);
    public static final Pitch C1 = new Pitch(NoteLetter.C, 1, null);
    public static final Pitch CSharp1 = new Pitch(NoteLetter.C, 1, Accidental.SHARP);
    public static final Pitch DFlat1 = new Pitch(NoteLetter.D, 1, Accidental.FLAT);
    public static final Pitch D1 = new Pitch(NoteLetter.D, 1, null);
    public static final Pitch DSharp1 = new Pitch(NoteLetter.D, 1, Accidental.SHARP);
    public static final Pitch EFlat1 = new Pitch(NoteLetter.E, 1, Accidental.FLAT);
    public static final Pitch E1 = new Pitch(NoteLetter.E, 1, null);
    public static final Pitch F1 = new Pitch(NoteLetter.F, 1, null);
    public static final Pitch FSharp1 = new Pitch(NoteLetter.F, 1, Accidental.SHARP);
    public static final Pitch GFlat1 = new Pitch(NoteLetter.G, 1, Accidental.FLAT);
    public static final Pitch G1 = new Pitch(NoteLetter.G, 1, null);
    public static final Pitch GSharp1 = new Pitch(NoteLetter.G, 1, Accidental.SHARP);
    public static final Pitch AFlat1 = new Pitch(NoteLetter.A, 1, Accidental.FLAT);
    public static final Pitch A1 = new Pitch(NoteLetter.A, 1, null);
    public static final Pitch ASharp1 = new Pitch(NoteLetter.A, 1, Accidental.SHARP);
    public static final Pitch BFlat1 = new Pitch(NoteLetter.B, 1, Accidental.FLAT);
    public static final Pitch B1 = new Pitch(NoteLetter.B, 1, null);

    public static final Pitch C2 = new Pitch(NoteLetter.C, 2, null);
    public static final Pitch CSharp2 = new Pitch(NoteLetter.C, 2, Accidental.SHARP);
    public static final Pitch D2 = new Pitch(NoteLetter.D, 2, null);
    public static final Pitch DSharp2 = new Pitch(NoteLetter.D, 2, Accidental.SHARP);
    public static final Pitch E2 = new Pitch(NoteLetter.E, 2, null);
    public static final Pitch F2 = new Pitch(NoteLetter.F, 2, null);
    public static final Pitch FSharp2 = new Pitch(NoteLetter.F, 2, Accidental.SHARP);
    public static final Pitch G2 = new Pitch(NoteLetter.G, 2, null);
    public static final Pitch GSharp2 = new Pitch(NoteLetter.G, 2, Accidental.SHARP);
    public static final Pitch A2 = new Pitch(NoteLetter.A, 2, null);
    public static final Pitch ASharp2 = new Pitch(NoteLetter.A, 2, Accidental.SHARP);
    public static final Pitch B2 = new Pitch(NoteLetter.B, 2, null);

    public static final Pitch C3 = new Pitch(NoteLetter.C, 3, null);
    public static final Pitch CSharp3 = new Pitch(NoteLetter.C, 3, Accidental.SHARP);
    public static final Pitch D3 = new Pitch(NoteLetter.D, 3, null);
    public static final Pitch DSharp3 = new Pitch(NoteLetter.D, 3, Accidental.SHARP);
    public static final Pitch E3 = new Pitch(NoteLetter.E, 3, null);
    public static final Pitch F3 = new Pitch(NoteLetter.F, 3, null);
    public static final Pitch FSharp3 = new Pitch(NoteLetter.F, 3, Accidental.SHARP);
    public static final Pitch G3 = new Pitch(NoteLetter.G, 3, null);
    public static final Pitch GSharp3 = new Pitch(NoteLetter.G, 3, Accidental.SHARP);
    public static final Pitch A3 = new Pitch(NoteLetter.A, 3, null);
    public static final Pitch ASharp3 = new Pitch(NoteLetter.A, 3, Accidental.SHARP);
    public static final Pitch B3 = new Pitch(NoteLetter.B, 3, null);

    public static final Pitch C4 = new Pitch(NoteLetter.C, 4, null);
    public static final Pitch CSharp4 = new Pitch(NoteLetter.C, 4, Accidental.SHARP);
    public static final Pitch D4 = new Pitch(NoteLetter.D, 4, null);
    public static final Pitch DSharp4 = new Pitch(NoteLetter.D, 4, Accidental.SHARP);
    public static final Pitch E4 = new Pitch(NoteLetter.E, 4, null);
    public static final Pitch F4 = new Pitch(NoteLetter.F, 4, null);
    public static final Pitch FSharp4 = new Pitch(NoteLetter.F, 4, Accidental.SHARP);
    public static final Pitch G4 = new Pitch(NoteLetter.G, 4, null);
    public static final Pitch GSharp4 = new Pitch(NoteLetter.G, 4, Accidental.SHARP);
    public static final Pitch A4 = new Pitch(NoteLetter.A, 4, null);
    public static final Pitch ASharp4 = new Pitch(NoteLetter.A, 4, Accidental.SHARP);
    public static final Pitch B4 = new Pitch(NoteLetter.B, 4, null);

    public Pitch(NoteLetter letter, int octave, Accidental acc)
    {
        this(letter, octave, acc, Duration.WHOLE, false);
    }

    public Pitch(NoteLetter letter, int octave, Accidental acc, Duration d, boolean rest)
    {
        this.letter = letter;
        this.octave = octave;
        this.accidental = acc;
        this.duration = d;
        this.rest = rest;
    }

    /**
     * Inverse of getSemitones: the remainder picks a letter through NoteLetter.fromSemitones,
     * accidentalFor supplies the accidental that covers any gap, and halfsteps / 12 - 1 undoes the
     * (octave + 1) * 12 term, so 60 and 71 both land in octave 4.
     */
    public static Pitch fromSemitones(int halfsteps, Accidental forceDefaultAcc)
    {
        int noteHeightMod = halfsteps % 12;
        NoteLetter letter = NoteLetter.fromSemitones(noteHeightMod, forceDefaultAcc);
        Accidental accidental = accidentalFor(letter, noteHeightMod);
        int octave = (halfsteps / 12) - 1; // this should be -1, not +1
        return new Pitch(letter, octave, accidental);
    }

    /**
     * The same conversion, with SHARP passed as the preferred spelling for
     * NoteLetter.fromSemitones.
     */
    public static Pitch fromSharpSemitone(int halfsteps)
    {
        return fromSemitones(halfsteps, Accidental.SHARP);
    }

    public static Accidental accidentalFor(NoteLetter noteClass, int semitones)
    {
        // The difference is measured within one octave, between the target semitone and the
        // letter's own offset, and Accidental.fromSemitones turns it into an accidental.
        int diff = semitones - noteClass.getSemitones();
        try
        {
            return Accidental.fromSemitones(diff);
        }
        catch (IllegalArgumentException ex)
        {
            // A gap that fromSemitones rejects is rethrown with both inputs in the message.
            throw new RuntimeException("noteHeight=" + noteClass + ", semitones=" + semitones);
        }
    }

    /**
     * The first character is matched by NoteLetter enum name, the middle part (if any) goes to
     * Accidental.fromSymbol, and the last character is read as a single digit for the octave, so
     * "D#1" yields D, sharp, octave 1.
     */
    public static Pitch parse(String s)
    {
        // D#1
        NoteLetter letter = NoteLetter.valueOf(s.substring(0, 1));
        String accTxt = s.substring(1, s.length() - 1);
        Accidental acc = accTxt.length() == 0 ? null : Accidental.fromSymbol(accTxt);
        int octave = Character.getNumericValue(s.charAt(s.length() - 1));
        return new Pitch(letter, octave, acc);
    }

    @Override
    public Duration getDuration() {
        return duration;
    }

    /**
     * The new pitch gets the default whole-note duration and loses the rest flag; shiftOctave does
     * the same.
     */
    public Pitch withAccidental(Accidental acc) {
        return new Pitch(letter, octave, acc);
    }

    public Pitch shiftOctave(int o) {
        return new Pitch(letter, octave + o, accidental);
    }

    @Override
    public Fraction getLength() {
        if (rest) {
            throw new RuntimeException("NOT IMPLEMENTED");
        } else {
            return duration.getRational();
        }
    }

    /**
     * Pitches are ordered by sounding semitones first. When two spellings sound the same, both get
     * the same accidental, so the comparison falls to letter and octave alone. Between two
     * equal-sounding spellings with different letters, the one with the lower letter and octave
     * sorts first.
     */
    @Override
    public int compareTo(Pitch other) {
        int semitones1 = getSemitones();
        int semitones2 = other.getSemitones();

        if (semitones1 < semitones2) {
            return -1;
        } else if (semitones1 > semitones2) {
            return 1;
        } else {
            Pitch thisNatural = withAccidental(Accidental.NATURAL);
            Pitch otherNatural = other.withAccidental(Accidental.NATURAL);

            int naturalSemitones1 = thisNatural.getSemitones();
            int naturalSemitones2 = otherNatural.getSemitones();

            if (naturalSemitones1 < naturalSemitones2) {
                return -1;
            } else if (naturalSemitones1 > naturalSemitones2) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Compares letter and octave only, and the sign is the reverse of compareTo: it returns 1 when
     * this pitch is lower.
     */
    public int compareIgnoringAccidentals(Pitch other)
    {
        Pitch p1 = new Pitch(letter, octave, null);
        Pitch p2 = new Pitch(other.letter, other.octave, null);

        int semitones1 = p1.getSemitones();
        int semitones2 = p2.getSemitones();

        if (semitones1 == semitones2) {
            return 0;
        } else {
            return semitones1 < semitones2 ? 1 : -1;
        }
    }

    public boolean equals(Object o)
    {
        if (o instanceof Pitch)
        {
            Pitch other = (Pitch)o;
            // Accidentals are compared by identity, so null and NATURAL differ here; this is why
            // respell and the KeySignature constructor store NATURAL as null.
            if (other.accidental != accidental) { return false; }
            if (other.letter != letter) { return false; }
            if (other.octave != octave) { return false; }
            if (!other.duration.equals(duration)) { return false; }
            if (other.rest != rest) { return false; }
            return true;
        }
        else { return false; }
    }

    public int getSemitones()
    {
        // With octave 4 the base is 60; a null accidental adds nothing to the letter's offset.
        int octHeight = (octave + 1) * 12;
        int noteHeight = letter.getSemitones();
        if (accidental != null) { noteHeight += accidental.getSemitones(); }
        return octHeight + noteHeight;
    }

    // Keeps letter and octave and picks the accidental that reaches the given semitones, or null if none does
    public Pitch respell(int semitones)
    {
        int currentSemitones = getSemitones();
        int diff = semitones - currentSemitones;
        // The new accidental is the current offset plus the gap. If the current accidental is
        // worth +1 and the target lies one below, accidentalSemitones is 0, which is stored as null.
        int accidentalSemitones = (accidental == null ? 0 : accidental.getSemitones()) + diff;
        try {
            Accidental acc = Accidental.fromSemitones(accidentalSemitones);
            // NATURAL is turned into null so the result matches the named constants under equals.
            if (acc == Accidental.NATURAL) { acc = null; }
            return new Pitch(letter, octave, acc, duration, rest);
        }
        catch (IllegalArgumentException ex)
        {
            // Returns null when no accidental covers the needed offset, so callers must handle a
            // null pitch.
            return null;
        }
    }

    public int hashCode() {
        int value = 0;
        value += accidental == null ? 0 : accidental.ordinal();
        value += letter.ordinal() * 10;
        value += octave * 100;
        // (hash × 1000) % 10000 keeps only the last digit of a non-negative duration hash, placed
        // in the thousands; pitches that differ only in dots can therefore share a hash, and
        // equals still tells them apart.
        value += (duration.hashCode() * 1000) % 10000;
        value += rest ? 10000 : 0;
        return Integer.valueOf(value).hashCode();
    }

    /**
     * Both null and NATURAL print no symbol, so C natural in octave 4 reads "C4".
     */
    public String getSpelling()
    {
        return letter.name() + (accidental == null ? "" : (accidental == Accidental.NATURAL ? "" : accidental.getSymbol())) + octave;
    }

    @Override
    public String toString()
    {
        // Unlike getSpelling, the octave comes before the accidental's enum name, giving "F1SHARP"
        // for F sharp in octave 1.
        String s = "";
        s += letter.name();
        s += octave;
        if (accidental != null) { s += accidental.name(); }
        return s;
    }

    /**
     * Counts letters across octaves as one sequence (ordinal + octave × letter count), shifts it,
     * then splits it back into letter and octave. The accidental is carried over unchanged, so the
     * shift moves by letter steps, not by a fixed number of semitones.
     */
    public Pitch transposeByLetters(int letters)
    {
        NoteLetter[] allLetters = NoteLetter.values();
        int letterCount = allLetters.length;
        int value = letter.ordinal() + (octave * letterCount) + letters;
        NoteLetter newLetter;
        int octave;
        if (value >= 0) {
            newLetter = allLetters[value % letterCount];
            octave = value / letterCount;
        } else {
            // Java's % keeps the sign, so a value of -1 gives remainder -1. Adding the letter
            // count maps it to the last letter, and floor division puts it in octave -1.
            int remainder = value % letterCount;
            newLetter = allLetters[(remainder + letterCount) % letterCount];
            octave = (int) Math.floor((float) value / letterCount);
        }
        return new Pitch(newLetter, octave, accidental);
    }

    public String getLetterName(NoteNaming noteNaming) { return getNameParts(noteNaming)[0]; }

    public String getNameWithAccidental(NoteNaming noteNaming)
    {
        String[] s = getNameParts(noteNaming);
        return s[0]+s[1];
    }

    public String getFullName(NoteNaming noteNaming)
    {
        String[] s = getNameParts(noteNaming);
        return s[0]+s[1]+s[2];
    }

    /**
     * Returns letter, accidental text and octave as three strings that the three name methods
     * above join. A null naming is treated as CDEFGAB.
     */
    public String[] getNameParts(NoteNaming noteNaming)
    {
        if (noteNaming == null) { noteNaming = NoteNaming.CDEFGAB; }

        String[] s = new String[3];
        if (noteNaming == NoteNaming.CDEFGAH && this.letter == NoteLetter.B && this.accidental == Accidental.FLAT)
        {
            // In CDEFGAH naming, B flat is written as plain B
            s[0] = "B";
            s[1] = "";
        }
        else
        {
            s[0] = letter.getName(noteNaming);
            s[1] = noteNaming.getAccidentalName(accidental);
        }
        s[2] = String.valueOf(octave);
        return s;
    }

    /**
     * Sorts the list in place, lowest sounding pitch first, using compareTo.
     */
    public static void sort(List<Pitch> pitches)
    {
        Collections.sort(pitches, new Comparator<Pitch>() {
            @Override
            public int compare(Pitch o1, Pitch o2) {
                return o1.compareTo(o2);
            }
        });
    }
}
