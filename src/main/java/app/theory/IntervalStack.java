/*
 * Holds a chord as intervals above a root, kept sorted by signed semitones, and reports which
 * third, fifth and seventh it contains. prependUnison and invert each build a new stack, so their
 * results also pass through the constructor's copy and sort.
 */
package app.theory;

import app.theory.Interval.Direction;
import app.theory.Interval.IntervalNumber;
import app.theory.Interval.IntervalQuality;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IntervalStack implements Serializable {
	public final List<Interval> intervals;

	public IntervalStack(List<Interval> intervals) {
		this.intervals = new ArrayList<>(intervals);
		// Sorting puts the intervals low to high, and equals relies on this because it compares by
		// position. Ties keep their input order, because Collections.sort is stable.
		Collections.sort(this.intervals, new Comparator<Interval>() {
			@Override
			public int compare(Interval interval1, Interval interval2) {
				int t1 = interval1.getSignedSemitones();
				int t2 = interval2.getSignedSemitones();
				if (t1 == t2) return 0;
				return t1 > t2 ? 1 : -1;
			}
		});
	}

	/**
	 * The unison has zero semitones, so it sorts ahead of any ascending interval, and toPitches on
	 * the result starts with the root.
	 */
	public IntervalStack prependUnison() {
		List<Interval> copy = new ArrayList<>();
		copy.add(new Interval(IntervalNumber.UNISON, IntervalQuality.PERFECT, Direction.ASCENDING));
		copy.addAll(intervals);
		return new IntervalStack(copy);
	}

	/**
	 * Each step removes the current lowest interval, passes it through moveSteps(1) and appends
	 * it, and the constructor then re-sorts the whole list. A count of 0 returns an equal copy.
	 */
	public IntervalStack invert(int count) {
		List<Interval> copy = new ArrayList<Interval>(intervals);
		for (int i = 0; i < count; i++) {
			Interval interval = copy.remove(0);
			interval = interval.moveSteps(1);
			copy.add(interval);
		}

		return new IntervalStack(copy);
	}

	public List<Pitch> toPitches(Pitch root) {
		List<Pitch> pitches = new ArrayList<Pitch>();
		for (Interval interval : intervals) pitches.add(interval.applyTo(root));
		return pitches;
	}

	/**
	 * Membership is tested with Interval.equals against an ascending minor third and diminished
	 * fifth, so extra intervals such as a seventh do not prevent a match.
	 */
	public boolean isDiminished() {
		return intervals.contains(new Interval(IntervalNumber.THIRD, IntervalQuality.MINOR, Direction.ASCENDING)) && intervals.contains(new Interval(IntervalNumber.FIFTH, IntervalQuality.DIMINISHED, Direction.ASCENDING));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IntervalStack)) return false;
		IntervalStack other = (IntervalStack) o;
		if (other.intervals.size() != intervals.size()) return false;
		for (int i = 0; i < intervals.size(); i++) {
			if (!other.intervals.get(i).equals(intervals.get(i))) return false;
		}
		return true;
	}

	public boolean isAugmented() {
		return intervals.contains(new Interval(IntervalNumber.FIFTH, IntervalQuality.AUGMENTED, Direction.ASCENDING));
	}

	public boolean hasMajorSeventh() {
		return intervals.contains(new Interval(IntervalNumber.SEVENTH, IntervalQuality.MAJOR, Direction.ASCENDING));
	}

	public boolean hasMinorThird() {
		return intervals.contains(new Interval(IntervalNumber.THIRD, IntervalQuality.MINOR, Direction.ASCENDING));
	}

	public boolean hasMinorSeventh() {
		return intervals.contains(new Interval(IntervalNumber.SEVENTH, IntervalQuality.MINOR, Direction.ASCENDING));
	}

	@Override
	public int hashCode() {
		throw new RuntimeException("NOT IMPLEMENTED");
	}
}
