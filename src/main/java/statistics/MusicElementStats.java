/*
 * Tallies correct and incorrect answer counts per Question, with one entry for each element
 * distinct by equals, kept in first-seen order.
 */
package statistics;

import question.Question;

import java.io.Serializable;
import java.util.ArrayList;

public class MusicElementStats implements Serializable {
	
	public static class MusicElementStat implements Serializable {
		public Question element;
		public int correct;
		public int incorrect;
		
		@Override
		public String toString() {
			return "musicElement:" + element.getName() + " correct:" + correct + " incorrect:" + incorrect;
		}
	}
	
	private final ArrayList<MusicElementStat> elements = new ArrayList<MusicElementStat>();
	
	/**
	 * Linear search for an existing entry; on a miss a new zeroed entry is appended, so a call
	 * with count 0 still registers the element.
	 */
	public void addCount(Question element, boolean correct, int count) {
		MusicElementStat elementStat = null;
		for (MusicElementStat es : elements) {
			if (es.element.equals(element)) {
				elementStat = es;
				break;
			}
		}
		if (elementStat == null) {
			elementStat = new MusicElementStat();
			elementStat.element = element;
			elements.add(elementStat);
		}
		if (correct) {
			elementStat.correct += count;
		} else {
			elementStat.incorrect += count;
		}
	}
	
	@Override
	public String toString() {
		String s = "";
		for ( MusicElementStat es : elements) {
			s += es.toString() + ", ";
		}
		// Drops the trailing ", " after the last entry; with no entries the result stays empty.
		if (s.length() > 0) {
			s = s.substring(0, s.length() - 2);
		}
		return s;
	}

	/**
	 * Returns the live list, so changes made through it alter these stats.
	 */
	public ArrayList<MusicElementStat> getElements() {
		return elements;
	}
	
}
