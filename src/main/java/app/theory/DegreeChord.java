/*
 * Builds the triad or seventh chord that stands on each degree of a scale and spells it as a Roman
 * numeral. buildChords walks the list of scale intervals and, for each degree, uses
 * intervalBetween to count scale steps to the third, the fifth and optionally the seventh, then
 * stacks them. getSymbol then reads the degree's own interval and the stack's qualities.
 */
package app.theory;

import app.theory.Interval.Direction;
import app.theory.Interval.IntervalNumber;
import app.theory.Interval.IntervalQuality;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DegreeChord implements Serializable {
	public Interval note;
	public IntervalStack chord;

	public DegreeChord(Interval note, IntervalStack chord) {
		this.note = note;
		this.chord = chord;
	}

	/**
	 * Returns one DegreeChord per entry of getIntervals(true), in list order, pairing that
	 * degree's interval from the scale root with its stacked chord.
	 */
	public static List<DegreeChord> buildChords(Scale degreeScale, boolean includeSeventhTones) {
		List<DegreeChord> result = new ArrayList<DegreeChord>();
		List<Interval> equivalentScale = degreeScale.getIntervals(true);

		for (int i = 0; i < equivalentScale.size(); i++) {
			List<Interval> intervals = new ArrayList<Interval>();
			Interval third = intervalBetween(equivalentScale, i, 3);
			Interval fifth = intervalBetween(equivalentScale, i, 5);
			intervals.add(third);
			intervals.add(fifth);
			if (includeSeventhTones) {
				Interval seventh = intervalBetween(equivalentScale, i, 7);
				intervals.add(seventh);
			}
			IntervalStack chord = new IntervalStack(intervals);
			result.add(new DegreeChord(equivalentScale.get(i), chord));
		}
		return result;
	}

	/**
	 * The index wraps past the end of the list, and a wrapped entry goes through moveSteps(1)
	 * before the semitone gap to the degree selects the quality. For example, in a seven-entry
	 * list, offset 5 with degree 3 gives index 7 % 7 = 0, the first entry, which is then moved.
	 */
	public static Interval intervalBetween(List<Interval> equivalentScale, int offset, int degree) {
		int i = (offset + degree - 1) % equivalentScale.size();
		Interval result = equivalentScale.get(i);
		if (offset + degree - 1 >= equivalentScale.size()){
			result = result.moveSteps(1);
		}

		int semitoneDiff = result.getSemitones() - equivalentScale.get(offset).getSemitones();
		return Interval.fromSemitones(IntervalNumber.values()[degree-1], semitoneDiff, Direction.ASCENDING);
	}

	/**
	 * Takes a 1-based number, so 1 gives "I" and 8 gives "VIII"; 0 or anything above 8 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String toRomanNumeral(int i) {
		String[] symbols = new String[]{"I","II","III", "IV", "V", "VI", "VII", "VIII"};
		return symbols[i - 1];
	}

	/**
	 * The numeral is lowercased for a minor third and prefixed with "b" for a minor degree or a
	 * diminished fifth. Then "o" is added for a diminished triad, or else the seventh and fifth
	 * marks. For example, a major second carrying a minor third and a minor seventh gives "ii7".
	 */
	public String getSymbol(Scale scale) {
		String symbol = toRomanNumeral(note.getNumber());
		if (chord.hasMinorThird()) {
			symbol = symbol.toLowerCase();
		}

		if (note.quality == IntervalQuality.MINOR) {
			symbol = "b" + symbol;
		} else if (note.quality == IntervalQuality.DIMINISHED && note.number==IntervalNumber.FIFTH) {
			symbol = "b" + symbol;
		}

		if (chord.intervals.size() == 2 && chord.isDiminished()) {
			symbol += "o";
		} else {
			if (chord.hasMinorSeventh()) {
				symbol += "7";
			}
			if (chord.hasMajorSeventh()) {
				symbol += "M7";
			}
			if (chord.isDiminished()) {
				symbol += "b5";
			}
			if (chord.isAugmented()) {
				symbol += "#5";
			}
		}

		return symbol;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DegreeChord)) return false;
		DegreeChord other = (DegreeChord) o;
		if (!other.chord.equals(this.chord)) return false; 
		if (!other.note.equals(this.note)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		throw new RuntimeException("NOT IMPLEMENTED");
	}
}
