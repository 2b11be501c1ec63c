/*
 * Defines the named chord types as Chord constants built from intervals above the root, and
 * registers them in a name map and two ordered lists. Chord.getQuality looks up names in
 * CHORD_NAMES with a new Chord built from intervals, so every lookup depends on Chord.equals and
 * hashCode. Every constant here uses the short constructor, so each has close voicing and no
 * inversion, and only those properties can match. The static block fills the collections after the
 * constant fields above it, because static initialisers run in textual order.
 */
package app.theory;

import java.util.ArrayList;
import java.util.HashMap;

public class ChordTypes {

	/**
	 * Each constant lists only the intervals above the root; for example, MAJOR holds a major
	 * third and a perfect fifth. The Chord constructor copies them and makes each one ascending.
	 */
	public static final Chord MAJOR = new Chord(intervalsOf(Interval.MAJOR_THIRD, Interval.PERFECT_FIFTH));
	public static final Chord MINOR = new Chord(intervalsOf(Interval.MINOR_THIRD, Interval.PERFECT_FIFTH));
	public static final Chord AUGMENTED = new Chord(intervalsOf(Interval.MAJOR_THIRD, Interval.AUGMENTED_FIFTH));
	public static final Chord DIMINISHED = new Chord(intervalsOf(Interval.MINOR_THIRD, Interval.DIMINISHED_FIFTH));

	public static final Chord DOMINANT_SEVENTH = new Chord(intervalsOf(Interval.MAJOR_THIRD, Interval.PERFECT_FIFTH, Interval.MINOR_SEVENTH));
	public static final Chord MAJOR_SEVENTH = new Chord(intervalsOf(Interval.MAJOR_THIRD, Interval.PERFECT_FIFTH, Interval.MAJOR_SEVENTH));

	public static final Chord MINOR_SEVENTH = new Chord(intervalsOf(Interval.MINOR_THIRD, Interval.PERFECT_FIFTH, Interval.MINOR_SEVENTH));
	public static final Chord MINOR_MAJOR_SEVENTH = new Chord(intervalsOf(Interval.MINOR_THIRD, Interval.PERFECT_FIFTH, Interval.MAJOR_SEVENTH));

	public static final Chord SEVENTH_SHARP_FIVE = new Chord(intervalsOf(Interval.MAJOR_THIRD, Interval.AUGMENTED_FIFTH, Interval.MINOR_SEVENTH));
	public static final Chord MAJOR_SEVENTH_SHARP_FIVE = new Chord(intervalsOf(Interval.MAJOR_THIRD, Interval.AUGMENTED_FIFTH, Interval.MAJOR_SEVENTH));

	public static final Chord MINOR_SEVENTH_FLAT_FIVE = new Chord(intervalsOf(Interval.MINOR_THIRD, Interval.DIMINISHED_FIFTH, Interval.MINOR_SEVENTH));
	public static final Chord DIMINISHED_SEVENTH = new Chord(intervalsOf(Interval.MINOR_THIRD, Interval.DIMINISHED_FIFTH, Interval.DIMINISHED_SEVENTH));
	public static final Chord MINOR_MAJOR_SEVENTH_FLAT_FIVE = new Chord(intervalsOf(Interval.MINOR_THIRD, Interval.DIMINISHED_FIFTH, Interval.MAJOR_SEVENTH));
	public static final Chord SEVENTH_FLAT_FIVE = new Chord(intervalsOf(Interval.MAJOR_THIRD, Interval.DIMINISHED_FIFTH, Interval.MINOR_SEVENTH));

	/**
	 * Counted in semitones, MAJOR_SIXTH sums to 4+7+9 = 20, the same sum as MINOR_SEVENTH's
	 * 3+7+10. Chord.hashCode adds up these sums, so the map tells the two apart only through
	 * Chord.equals.
	 */
	public static final Chord MAJOR_SIXTH = new Chord(intervalsOf(Interval.MAJOR_THIRD, Interval.PERFECT_FIFTH, Interval.MAJOR_SIXTH));
	public static final Chord MINOR_SIXTH = new Chord(intervalsOf(Interval.MINOR_THIRD, Interval.PERFECT_FIFTH, Interval.MAJOR_SIXTH));

	public static final Chord SUS2 = new Chord(intervalsOf(Interval.MAJOR_SECOND, Interval.PERFECT_FIFTH));
	public static final Chord SUS4 = new Chord(intervalsOf(Interval.PERFECT_FOURTH, Interval.PERFECT_FIFTH));

	/**
	 * Returns the varargs array itself, so each constant gets a fresh array, which the Chord
	 * constructor then copies element by element.
	 */
	private static Interval[] intervalsOf(Interval... intervals) {
		return intervals;
	}

	/**
	 * Keys are compared with Chord.equals, which ignores altVoicing, so a chord built with the
	 * alternative voicing still finds its name here.
	 */
	public static final HashMap<Chord, String> CHORD_NAMES = new HashMap<>();
	public static final ArrayList<Chord> ALL_CHORDS = new ArrayList<>();
	public static final ArrayList<Chord> SEVENTH_CHORDS = new ArrayList<>();

	static {
		// These are long forms that Chord.getSymbol shortens, so "min7" becomes "m7" and "dom7"
		// becomes "7". A chord with extra intervals is named by its longest leading match here,
		// plus suffixes added by getQuality.
		CHORD_NAMES.put(MAJOR, "maj");
		CHORD_NAMES.put(MINOR, "min");
		CHORD_NAMES.put(AUGMENTED, "aug");
		CHORD_NAMES.put(DIMINISHED, "dim");

		CHORD_NAMES.put(DOMINANT_SEVENTH, "dom7");
		CHORD_NAMES.put(MAJOR_SEVENTH, "maj7");

		CHORD_NAMES.put(MINOR_SEVENTH, "min7");
		CHORD_NAMES.put(MINOR_MAJOR_SEVENTH, "mmaj7");

		CHORD_NAMES.put(SEVENTH_SHARP_FIVE, "7(#5)");
		CHORD_NAMES.put(MAJOR_SEVENTH_SHARP_FIVE, "maj7(#5)");

		CHORD_NAMES.put(MINOR_SEVENTH_FLAT_FIVE, "m7(b5)");
		CHORD_NAMES.put(DIMINISHED_SEVENTH, "dim7");
		CHORD_NAMES.put(MINOR_MAJOR_SEVENTH_FLAT_FIVE, "mmaj7(b5)");
		CHORD_NAMES.put(SEVENTH_FLAT_FIVE, "7(b5)");

		CHORD_NAMES.put(MAJOR_SIXTH, "maj6");
		CHORD_NAMES.put(MINOR_SIXTH, "min6");

		CHORD_NAMES.put(SUS2, "sus2");
		CHORD_NAMES.put(SUS4, "sus4");

		// Holds eighteen entries, the same chords that CHORD_NAMES holds, in the same grouping
		// order.
		ALL_CHORDS.add(ChordTypes.MAJOR);
		ALL_CHORDS.add(ChordTypes.MINOR);
		ALL_CHORDS.add(ChordTypes.AUGMENTED);
		ALL_CHORDS.add(ChordTypes.DIMINISHED);
		ALL_CHORDS.add(ChordTypes.DOMINANT_SEVENTH);
		ALL_CHORDS.add(ChordTypes.MAJOR_SEVENTH);
		ALL_CHORDS.add(ChordTypes.MINOR_SEVENTH);
		ALL_CHORDS.add(ChordTypes.MINOR_MAJOR_SEVENTH);
		ALL_CHORDS.add(ChordTypes.SEVENTH_SHARP_FIVE);
		ALL_CHORDS.add(ChordTypes.MAJOR_SEVENTH_SHARP_FIVE);
		ALL_CHORDS.add(ChordTypes.MINOR_SEVENTH_FLAT_FIVE);
		ALL_CHORDS.add(ChordTypes.DIMINISHED_SEVENTH);
		ALL_CHORDS.add(ChordTypes.MINOR_MAJOR_SEVENTH_FLAT_FIVE);
		ALL_CHORDS.add(ChordTypes.SEVENTH_FLAT_FIVE);
		ALL_CHORDS.add(ChordTypes.MAJOR_SIXTH);
		ALL_CHORDS.add(ChordTypes.MINOR_SIXTH);
		ALL_CHORDS.add(ChordTypes.SUS2);
		ALL_CHORDS.add(ChordTypes.SUS4);

		// Holds nine four-note types. SEVENTH_FLAT_FIVE, MAJOR_SIXTH and MINOR_SIXTH also have
		// four notes but are not listed here.
		SEVENTH_CHORDS.add(ChordTypes.DOMINANT_SEVENTH);
		SEVENTH_CHORDS.add(ChordTypes.MAJOR_SEVENTH);
		SEVENTH_CHORDS.add(ChordTypes.MINOR_SEVENTH);
		SEVENTH_CHORDS.add(ChordTypes.MINOR_MAJOR_SEVENTH);
		SEVENTH_CHORDS.add(ChordTypes.SEVENTH_SHARP_FIVE);
		SEVENTH_CHORDS.add(ChordTypes.MAJOR_SEVENTH_SHARP_FIVE);
		SEVENTH_CHORDS.add(ChordTypes.MINOR_SEVENTH_FLAT_FIVE);
		SEVENTH_CHORDS.add(ChordTypes.DIMINISHED_SEVENTH);
		SEVENTH_CHORDS.add(ChordTypes.MINOR_MAJOR_SEVENTH_FLAT_FIVE);

	}
}
