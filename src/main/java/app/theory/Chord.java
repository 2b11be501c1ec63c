package app.theory;

import static app.theory.Interval.ASCENDING_AUGMENTED_ELEVENTH;
import static app.theory.Interval.ASCENDING_AUGMENTED_NINTH;
import static app.theory.Interval.ASCENDING_AUGMENTED_THIRTEENTH;
import static app.theory.Interval.ASCENDING_MAJOR_NINTH;
import static app.theory.Interval.ASCENDING_MAJOR_TENTH;
import static app.theory.Interval.ASCENDING_MAJOR_THIRTEENTH;
import static app.theory.Interval.ASCENDING_MINOR_NINTH;
import static app.theory.Interval.ASCENDING_MINOR_THIRTEENTH;
import static app.theory.Interval.ASCENDING_PERFECT_ELEVENTH;

import android.content.Context;

import app.theory.Interval.Direction;
import app.theory.Interval.IntervalNumber;
import app.ui2.Analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A chord given by its intervals above the root, together with its voicing, inversion
 * and whether the alternative voicing is used.
 */
public class Chord implements Serializable {

	public final Interval[] intervals;
	public final Voicing voicing;
	public final int inversion;
	public final boolean altVoicing;

	public enum Voicing {
		CLOSE, OPEN
	}

	public Chord(Interval... intervals) {
		this(intervals, Voicing.CLOSE, 0, false);
	}

	/**
	 * The intervals are copied into a new array and forced ascending, so the direction of an input
	 * interval is ignored and the caller's array is never shared.
	 */
	public Chord(Interval[] intervals, Voicing voicing, int inversion, boolean altVoicing) {
		// copy the intervals, all made ascending
		this.intervals = new Interval[intervals.length];
		for (int i = 0; i < intervals.length; i++) {
			Interval src = intervals[i];
			this.intervals[i] = new Interval(src.number, src.quality, Direction.ASCENDING);
		}
		this.voicing = voicing;
		this.inversion = inversion;
		this.altVoicing = altVoicing;
	}

	// moves the note at index i up an octave, once per inversion step
	private void applyInversion(List<Pitch> result, int i) {
		Pitch rootNote;
		Pitch rootNoteInNewOctave;

		for (int inv = 0; inv < inversion; inv++) {
			rootNote = result.get(i);
			rootNoteInNewOctave = rootNote.shiftOctave(1);
			// remove(Object) drops the first equal pitch, and the raised copy goes to the end.
			// With i = 0 each step therefore lifts the next lowest note: C E G gives E G C' for
			// inversion 1 and G C' E' for inversion 2.
			result.remove(rootNote);
			result.add(rootNoteInNewOctave);
		}
	}

	/**
	 * Format is "intervals" or "intervals;voicingOrdinal;inversion", as written by serialize().
	 * Voicing is stored by ordinal, so reordering Voicing changes how stored strings are read.
	 * altVoicing always comes back false, and a string with two chunks throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Chord parse(String serializedChord) {
		String[] chunks = serializedChord.split(";");
		Interval[] intervals = IntervalUtils.parseIntervals(chunks[0]);
		if (chunks.length == 1) {
			return new Chord(intervals);
		} else {
			Voicing voicing = Voicing.values()[Integer.valueOf(chunks[1])];
			int inversion = Integer.valueOf(chunks[2]);
			return new Chord(intervals, voicing, inversion, false);
		}
	}

	/**
	 * Chord symbol: the root name followed by the shortened quality.
	 */
	public String getSymbol(Context context, Pitch root) {
		// Only the exact quality "maj" becomes empty, so "maj7" keeps its prefix. Examples: "min7"
		// becomes "m7", "aug" becomes "+", and "dom9" becomes "9".
		String s = getQuality(context);
		if (s.equals("maj")) s = "";
		s = s.replace("min", "m");
		s = s.replace("aug", "+");

		// 7 is the default of the dominant
		s = s.replace("dom", "");
		s = s.replace("maj6", "6");
		s = s.replace("min6", "m6");

		return root.getNameWithAccidental(null) + s;
	}

	/**
	 * Get the inversion description.
	 */
	public String getInversionName() {
		switch (inversion) {
			case 0:
				return "root";
			case 1:
				return "1st inv.";
			case 2:
				return "2nd inv.";
			case 3:
				return "3rd inv.";
		}
		return inversion + "th inv.";
	}

	/**
	 * Note that the name returned will not be prefixed with any root name
	 */
	public String getQuality(Context context) {
		// Lookup keys use close voicing and inversion 0, so this chord's voicing and inversion
		// never affect its name.
		String chordName = ChordTypes.CHORD_NAMES.get(new Chord(intervals));

		int ind = intervals.length;

		// try ever shorter leading parts of the intervals until a known chord matches
		while (chordName == null && --ind > 0) {
			Interval[] leadingIntervals = new Interval[ind];
			for (int i = 0; i < ind; i++) leadingIntervals[i] = intervals[i];
			chordName = ChordTypes.CHORD_NAMES.get(new Chord(leadingIntervals));
		}
		if (chordName == null) chordName = "";

		// suffix the chord name with the remaining tones (9, 11, 13)
		while (ind < intervals.length) {
			Interval i = intervals[ind];
			if (i.equals(ASCENDING_MINOR_NINTH)) chordName += "(b9)";
			else if (i.equals(ASCENDING_MAJOR_NINTH)) chordName += "(add9)";
			else if (i.equals(ASCENDING_AUGMENTED_NINTH)) chordName += "(#9)";
			else if (i.equals(ASCENDING_MAJOR_TENTH)) chordName += "(b11)";
			else if (i.equals(ASCENDING_PERFECT_ELEVENTH)) chordName += "(add11)";
			else if (i.equals(ASCENDING_AUGMENTED_ELEVENTH)) chordName += "(#11)";
			else if (i.equals(ASCENDING_MINOR_THIRTEENTH)) chordName += "(b13)";
			else if (i.equals(ASCENDING_MAJOR_THIRTEENTH)) chordName += "(add13)";
			else if (i.equals(ASCENDING_AUGMENTED_THIRTEENTH)) chordName += "(#13)";
			ind++;
		}

		// Finally, see if we can collapse add9, add11, add13 into a 9, 11, or 13
		if (chordName.contains("add13") && chordName.contains("7") && chordName.contains("9") && chordName.contains("11"))
			chordName = chordName.replace("7", "13").replace("(add13)", "").replace("(add11)", "").replace("(add9)", "");
		else if (chordName.contains("add11") && chordName.contains("7") && chordName.contains("9"))
			chordName = chordName.replace("7", "11").replace("(add11)", "").replace("(add9)", "");
		else if (chordName.contains("add9") && chordName.contains("7"))
			chordName = chordName.replace("7", "9").replace("(add9)", "");

		// The name is empty only when no prefix matched and no listed extension was found. The
		// context is used only for this report.
		if (chordName.length() == 0) {
			Analytics.getInstance(context).recordException(new Exception("Unknown chord " + toString()));
			chordName = "unknown chord";
		}

		return chordName;
	}

	/**
	 * Returns a new list with the notes of this chord on the given root.
	 */
	public List<Pitch> getNotes(Pitch root) {
		List<Pitch> result = new ArrayList<>();

		result.add(root);

		// At most the root plus three chord tones form the core, and anything beyond is handled as
		// extensions. A triad gives 3, and a chord with five intervals gives 4 plus 2 extensions.
		int steps = Math.min(intervals.length + 1, 4);

		for (int i = 0; i < steps - 1; i++) {
			result.add(intervals[i].applyTo(root));
		}

		// Handle inversion
		if (inversion > 0 && (steps == 3 || !altVoicing)) {
			applyInversion(result, 0);
		} else if (inversion > 0 && steps == 4) {
			applyInversion(result, 1);
		}

		// Open voicing: move one note up an octave
		if (voicing == Voicing.OPEN) {
			// Lifts the note at index 2 (index 1 for triads) after any inversion. A
			// single-interval chord has only two notes, so this would throw
			// IndexOutOfBoundsException. For a root-position C E G the result is C G E'.
			int indexToMove = 2;
			if (steps == 3) {
				indexToMove = 1;
			}
			Pitch noteToMove = result.get(indexToMove);
			Pitch movedNote = noteToMove.shiftOctave(1);
			result.remove(indexToMove);
			result.add(movedNote);
		}

		// Handle chords with extensions: return all notes
		if (intervals.length + 1 > steps) {
			List<Pitch> extensions = new ArrayList<Pitch>();
			for (int i = 0; i < intervals.length + 1 - steps; i++) {
				extensions.add(intervals[i + steps - 1].applyTo(root));
			}
			// All extensions move up by whole octaves together until the lowest is no longer below
			// the current top note, which keeps them above the core voicing.
			while (extensions.get(0).getSemitones() < result.get(result.size() - 1).getSemitones()) {
				for (int i = 0; i < extensions.size(); i++) {
					Pitch pitch = extensions.get(i);
					pitch = pitch.shiftOctave(1);
					extensions.set(i, pitch);
				}
			}
			result.addAll(extensions);
			return result;
		}
		return result;
	}

	/**
	 * Get chord spelling as String array.
	 * Has 1 more element than intervals (the first element is always "1" since Intervals are all ASC relative to root)
	 */
	public String[] getSpelling() {
		String[] spelling = new String[intervals.length + 1];
		spelling[0] = "1";
		int i = 1;

		for (Interval interval : intervals) {
			String chordSymbol = "";
			switch (interval.quality) {
				case AUGMENTED:
					chordSymbol += "#";
					break;
				case DOUBLY_AUGMENTED:
					chordSymbol += "##";
					break;
				case TRIPLY_AUGMENTED:
					chordSymbol += "###";
					break;
				case QUADRUPLY_AUGMENTED:
					chordSymbol += "####";
					break;
				case MINOR:
					chordSymbol += "b";
					break;
				// Perfect numbers go straight to diminished and imperfect ones pass through minor,
				// so they take one fewer flat: "b5" but "bb7". Major and perfect intervals get no
				// prefix.
				case DIMINISHED:
					chordSymbol += interval.number.isPerfect() ? "b" : "bb";
					break;
				case DOUBLY_DIMINISHED:
					chordSymbol += interval.number.isPerfect() ? "bb" : "bbb";
					break;
				case TRIPLY_DIMINISHED:
					chordSymbol += interval.number.isPerfect() ? "bbb" : "bbbb";
					break;
				case QUADRUPLY_DIMINISHED:
					chordSymbol += interval.number.isPerfect() ? "bbbb" : "bbbbb";
					break;
			}

			spelling[i] = chordSymbol;
			spelling[i] += interval.getNumber();
			i++;
		}

		return spelling;
	}

	@Override
	/**
	 * altVoicing is not compared.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof Chord)) return false;
		Chord other = (Chord) o;
		if (voicing != other.voicing) return false;
		if (inversion != other.inversion) return false;
		if (intervals.length != other.intervals.length) return false;
		for (int i=0; i < intervals.length; i++) {
			if (!intervals[i].equals(other.intervals[i])) return false;
		}
		return true;
	}

	public String serialize() {
		String result = IntervalUtils.join(intervals, ",");
		// Close voicing in root position writes only the intervals, which parse() reads back with
		// the one-argument constructor. altVoicing is never written.
		if (voicing != Voicing.CLOSE || inversion > 0) {
			result += ";" + voicing.ordinal() + ";" + inversion;
		}
		return result;
	}

	public boolean hasExtensions() {
		for (Interval interval : intervals) {
			// Depends on IntervalNumber declaration order: every number declared after SEVENTH
			// counts as an extension.
			if (interval.number.ordinal() > IntervalNumber.SEVENTH.ordinal()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses only fields that equals compares, and leaves out altVoicing to match it.
		int hash = 0;
		for (Interval interval : intervals) {
			hash += interval.getSemitones();
		}
		hash += voicing.ordinal() * 100;
		hash += inversion * 1000;
		return Integer.valueOf(hash).hashCode();
	}
}
