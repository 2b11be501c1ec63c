/*
 * Represents a musical interval as an immutable value with a quality, a number and a direction. It
 * converts the interval to semitone counts, short names, localized names, symbols and the pitch
 * reached from a starting note. IntervalQuality steps through an ordered chain of qualities:
 * perfect-class numbers skip minor and major, and the other numbers skip perfect. fromSemitones
 * uses that chain to find the quality whose getSemitones matches a wanted count. moveOneStep and
 * moveSteps move the far note by whole octaves, and a simple interval that crosses the unison
 * becomes its complement in the other direction. Localized text comes from Android string
 * resources through a Context.
 */
package app.theory;

import android.content.Context;

import com.calrilia.musictheory.R;

import java.io.Serializable;
import java.util.Locale;

public class Interval implements Serializable{

	/**
	 * All three fields are final and set only by the constructor, so an Interval never changes and
	 * can serve as a map key or constant.
	 */
	public final IntervalQuality quality;
	public final IntervalNumber number;
	public final Direction direction;
	
	/**
	 * Ordinal 0 is the unison, so ordinal()+1 is the interval number, ordinal()%7 gives the simple
	 * interval within one octave, and adding 7 to the ordinal adds one octave. The enum has 49
	 * values, from unison to IN49.
	 */
	public enum IntervalNumber {
		UNISON, 
		SECOND, 
		THIRD, 
		FOURTH,
		FIFTH,
		SIXTH,
		SEVENTH,
		OCTAVE,
		NINTH,
		TENTH,
		ELEVENTH,
		TWELFTH,
		THIRTEENTH,
		FOURTEENTH,
		FIFTEENTH,
		SIXTEENTH,
		SEVENTEENTH,
		EIGHTEENTH,
		NINETEENTH,
		TWENTYTH,
		TWENTYFIRST,
		TWENTYSECOND,
		IN23 ,
		IN24 ,
		IN25 ,
		IN26 ,
		IN27 ,
		IN28 ,
		IN29 ,
		IN30 ,
		IN31 ,
		IN32 ,
		IN33 ,
		IN34 ,
		IN35 ,
		IN36 ,
		IN37 ,
		IN38 ,
		IN39 ,
		IN40 ,
		IN41 ,
		IN42 ,
		IN43 ,
		IN44 ,
		IN45 ,
		IN46 ,
		IN47 ,
		IN48 ,
		IN49 ;
		
		
		/**
		 * Holds one string resource per number, indexed by ordinal, with fifteen entries covering
		 * unison through fifteenth.
		 */
		private static final int[] numberNameResIds = {
			R.string.interval_number_1,
			R.string.interval_number_2,
			R.string.interval_number_3,
			R.string.interval_number_4,
			R.string.interval_number_5,
			R.string.interval_number_6,
			R.string.interval_number_7,
			R.string.interval_number_8,
			R.string.interval_number_9,
			R.string.interval_number_10,
			R.string.interval_number_11,
			R.string.interval_number_12,
			R.string.interval_number_13,
			R.string.interval_number_14,
			R.string.interval_number_15};

		
		
		/**
		 * Throws RuntimeException for any number above FIFTEENTH. Otherwise it returns true for
		 * the unison, fourth and fifth and their octave compounds, which are the ordinals whose
		 * value mod 7 is 0, 3 or 4.
		 */
		public boolean isPerfect(){
			if(ordinal()>FIFTEENTH.ordinal())
				throw new RuntimeException("NOT IMPLEMENTED");
			
			return this==UNISON || this==FOURTH || this==FIFTH || this==OCTAVE 
					|| this==ELEVENTH || this==TWELFTH || this==FIFTEENTH;
		}
		
		/**
		 * Picks the string resource by ordinal from numberNameResIds, which covers unison through
		 * fifteenth.
		 */
		public String getLocalizedName(Context context){
			return context.getString(numberNameResIds[ordinal()]);
		}
		
	}
	
	/**
	 * Declaration order runs from most diminished to most augmented and must not change.
	 * getPrevious and getNext step by ordinal±1, and nameResIds is indexed by ordinal. Short names
	 * are single letters: lower case on the diminished side, upper case on the augmented side.
	 */
	public enum IntervalQuality {
		QUADRUPLY_DIMINISHED("g", R.string.interval_quality_shortname_dddd),
		TRIPLY_DIMINISHED("f", R.string.interval_quality_shortname_ddd),
		DOUBLY_DIMINISHED("e", R.string.interval_quality_shortname_dd),
		DIMINISHED("d", R.string.interval_quality_shortname_d),
		MINOR("m", R.string.interval_quality_shortname_m),
		PERFECT("P", R.string.interval_quality_shortname_P),
		MAJOR("M", R.string.interval_quality_shortname_M),
		AUGMENTED("A", R.string.interval_quality_shortname_A),
		DOUBLY_AUGMENTED("E", R.string.interval_quality_shortname_AA),
		TRIPLY_AUGMENTED("F", R.string.interval_quality_shortname_AAA),
		QUADRUPLY_AUGMENTED("G", R.string.interval_quality_shortname_AAAA);
		
		/**
		 * Used by getShortName and matched exactly (case-sensitive) by fromShortName, so each
		 * constant's short name must be unique. For example, "m" is minor and "M" is major.
		 */
		public final String shortName;
		/**
		 * Localized short-name resource read by Interval.getName.
		 */
		private final int shortNameResId;
		
		private IntervalQuality(String shortName, int shortNameResId){
			this.shortName = shortName;
			this.shortNameResId = shortNameResId;
		}

		/**
		 * Parallel to the declaration order, with eleven entries for the eleven constants.
		 */
		private static final int[] nameResIds = {
			R.string.interval_quality_dddd,
			R.string.interval_quality_ddd,
			R.string.interval_quality_dd,
			R.string.interval_quality_d,
			R.string.interval_quality_m,
			R.string.interval_quality_P,
			R.string.interval_quality_M,
			R.string.interval_quality_A,
			R.string.interval_quality_AA,
			R.string.interval_quality_AAA,
			R.string.interval_quality_AAAA};
		
		/**
		 * Moves one semitone narrower. For perfect-class numbers, AUGMENTED goes to PERFECT and
		 * PERFECT goes to DIMINISHED. MAJOR always goes to MINOR. Every other quality drops one
		 * ordinal, so for an imperfect number AUGMENTED falls to values[6], which is MAJOR, and
		 * MINOR falls to DIMINISHED. Stepping below QUADRUPLY_DIMINISHED gives index -1 and throws
		 * ArrayIndexOutOfBoundsException.
		 */
		private IntervalQuality getPrevious(boolean perfectNumber){
			if(this == AUGMENTED && perfectNumber)
				return PERFECT;
			if(this == MAJOR)
				return MINOR;
			if(this == PERFECT)
				return DIMINISHED;
			IntervalQuality[] values =  IntervalQuality.values();
			return values[ordinal()-1];
		}
		
		/**
		 * Mirror of getPrevious. For perfect-class numbers, DIMINISHED goes to PERFECT and PERFECT
		 * goes to AUGMENTED. MINOR goes to MAJOR. Every other quality rises one ordinal, so for an
		 * imperfect number DIMINISHED rises to values[4], which is MINOR, and MAJOR rises to
		 * AUGMENTED. Stepping past QUADRUPLY_AUGMENTED goes out of bounds.
		 */
		private IntervalQuality getNext(boolean perfectNumber){
			if(this == DIMINISHED && perfectNumber)
				return PERFECT;
			if(this == MINOR)
				return MAJOR;
			if(this == PERFECT)
				return AUGMENTED;
			IntervalQuality[] values =  IntervalQuality.values();
			return values[ordinal()+1];
		}
		
		
		
		/**
		 * Linear search by exact match. It returns null when no constant has the given short name,
		 * and the caller must handle that.
		 */
		public static IntervalQuality fromShortName(String shortName){
			for(IntervalQuality q : IntervalQuality.values()){
				if(q.shortName.equals(shortName))
					return q;
			}
			return null;
		}
		
		/**
		 * Applies |n| single-semitone steps, widening when n is positive and narrowing when n is
		 * negative; zero returns this. For example, MAJOR.shift(-2, false) goes MAJOR to MINOR to
		 * DIMINISHED, and PERFECT.shift(1, true) gives AUGMENTED.
		 */
		public IntervalQuality shift(int n, boolean perfectNumber){

			IntervalQuality tempQuality = this;
			for(int i=0; i<Math.abs(n); i++){
				if(n>0){
					tempQuality = tempQuality.getNext(perfectNumber);
				}
				else{
					tempQuality = tempQuality.getPrevious(perfectNumber);
				}
			}
			return tempQuality;
		}

		public String getLocalizedName(Context context) {
			return context.getString(nameResIds[ordinal()]);
		}
		
	}
	
	/**
	 * UNDEFINED marks an interval with no direction. equals treats it as different from ASCENDING,
	 * and the movement and pitch methods mostly treat it like ASCENDING.
	 */
	public enum Direction {
		ASCENDING,
		DESCENDING,
		UNDEFINED
	}
	
	
	/**
	 * Direction defaults to UNDEFINED. The first block of constants below is built this way.
	 */
	public Interval(IntervalNumber number, IntervalQuality quality) {
		this(number, quality, Direction.UNDEFINED);
	}

	/**
	 * Does no checks, so a quality can be paired with a number it does not fit, such as a perfect
	 * third. getSemitones then throws for that interval.
	 */
	public Interval(IntervalNumber number, IntervalQuality quality, Direction direction) {
		this.number = number;
		this.quality = quality;
		this.direction = direction;
	}

	/**
	 * Starts from the perfect or major form of the number, measures how far the wanted semitone
	 * count is from that form, and shifts the quality by the difference. For example, a THIRD with
	 * 3 semitones starts from the major third (4), so the difference is -1 and the result is
	 * MINOR. A FIFTH with 6 starts from 7 and gives DIMINISHED. Numbers above FIFTEENTH throw in
	 * isPerfect.
	 */
	public static Interval fromSemitones(IntervalNumber number, int semitones, Direction direction){

		IntervalQuality quality = number.isPerfect() ? IntervalQuality.PERFECT : IntervalQuality.MAJOR;

		// The direction of the reference interval does not affect getSemitones; it serves only as
		// a yardstick.
		Interval referenceInterval = new Interval(number ,quality, Direction.ASCENDING);
		quality = quality.shift(semitones-referenceInterval.getSemitones(), number.isPerfect());

		return new Interval(number, quality, direction);

	}
	
	/**
	 * Reads an optional '+' or '-' sign, then one quality letter, then a decimal number starting
	 * at 1. For example, "-m3" gives a descending minor third. An unknown letter leaves the
	 * quality null. An empty string, a non-numeric tail, or a number outside 1..49 throws.
	 */
	public static Interval parse(String name){
		Direction direction = Direction.UNDEFINED;
		if(name.charAt(0)=='+')
			direction = Direction.ASCENDING;
		else if(name.charAt(0)=='-')
			direction = Direction.DESCENDING;
		// The sign is removed only when one was found, so the quality letter is always at index 0
		// when it is read.
		if(direction != Direction.UNDEFINED)
			name = name.substring(1);
		IntervalQuality quality = IntervalQuality.fromShortName(name.substring(0,1));
		int number = Integer.parseInt(name.substring(1));
		// The text number is 1-based and enum ordinals are 0-based, so "3" maps to values()[2],
		// which is THIRD.
		IntervalNumber intervalNumber = IntervalNumber.values()[number-1];
		return new Interval(intervalNumber, quality, direction);
	}
	
	/**
	 * Interval number counted from 1. For example, UNISON is 1 and OCTAVE is 8.
	 */
	public int getNumber(){
		return number.ordinal()+1;
	}
	
	
	/**
	 * Puts the quality before the number, except for Spanish ("es"), where the number comes first.
	 * The language code is lower-cased before comparing. The strings themselves come from the
	 * Context's resources, not from targetLocale.
	 */
	public String getLocalizedName(Context context, Locale targetLocale){
		
		boolean standardOrder = !targetLocale.getLanguage().toLowerCase(Locale.ENGLISH).equals("es");
		
		String localizedIntervalNumber = number.getLocalizedName(context);
		String localizedQuality = quality.getLocalizedName(context);
		
		return  standardOrder? 
				localizedQuality + " " + localizedIntervalNumber
				: localizedIntervalNumber + " " + localizedQuality;
	}
	
	
	/**
	 * Joins the localized short quality name with the 1-based number, with no separator and no
	 * direction sign.
	 */
	public String getName(Context context){
		
		String name = "";
		
		
			name += context.getString(quality.shortNameResId);
		
			
		name += number.ordinal()+1;
		
		
		return name;
	}
	
	/**
	 * withDirection only adds the direction sign, and undefined adds none. With true, the output
	 * parses back to an equal Interval; with false the direction is lost.
	 */
	public String getShortName(boolean withDirection){
	
		String name = "";
		
		if(withDirection){
			if(direction == Direction.ASCENDING)
				name += "+";
			else if(direction == Direction.DESCENDING)
				name += "-";
		}
		
		// For example, an ascending major third with withDirection true gives "+M3".
		name += quality.shortName;
		name += getNumber();
		
		return name;
	}
	
	/**
	 * Builds an accidental-style prefix relative to the major or perfect form, followed by the
	 * 1-based number. Major and perfect add no prefix.
	 */
	public String getSymbol(){
		String symbol = "";
		switch(quality){
		case AUGMENTED:
			symbol = "#";
			break;
		case DOUBLY_AUGMENTED:
			symbol = "##";
			break;
		case TRIPLY_AUGMENTED:
			symbol = "###";
			break;
		case QUADRUPLY_AUGMENTED:
			symbol = "####";
			break;
		case DIMINISHED:
			// A diminished imperfect interval is two semitones below major but a diminished
			// perfect interval is one below perfect, so imperfect numbers take one extra "b". For
			// example, a diminished seventh gives "bb7" and a diminished fifth gives "b5".
			symbol = number.isPerfect() ? "b" : "bb";
			break;
		case DOUBLY_DIMINISHED:
			symbol = number.isPerfect() ? "bb" : "bbb";
			break;
		case TRIPLY_DIMINISHED:
			symbol = number.isPerfect() ? "bbb" : "bbbb";
			break;
		case QUADRUPLY_DIMINISHED:
			symbol = number.isPerfect() ? "bbbb" : "bbbbb";
			break;
		case MINOR:
			symbol = "b";
			break;
		}
		
		symbol += number.ordinal()+1;
		
		return symbol;
	}
	
	/**
	 * Reduces the number to its simple form, takes the major or perfect size of that form, adds 12
	 * per octave, then adjusts for quality. For example, a minor tenth has ordinal 9: 9%7 is 2 (a
	 * third, 4 semitones), 9/7 adds 12 to give 16, and minor subtracts 1 to give 15. This works
	 * for all 49 numbers, unlike isPerfect.
	 */
	public int getSemitones(){
		// The remainder is always in 0..6, so one of the branches below always assigns
		// simpleNumber.
		int simpleOrdinal = number.ordinal() % 7;
		IntervalNumber simpleNumber = null;
		if(simpleOrdinal == IntervalNumber.UNISON.ordinal())
			simpleNumber = IntervalNumber.UNISON;
		else if(simpleOrdinal == IntervalNumber.SECOND.ordinal())
			simpleNumber = IntervalNumber.SECOND;
		else if(simpleOrdinal == IntervalNumber.THIRD.ordinal())
			simpleNumber = IntervalNumber.THIRD;
		else if(simpleOrdinal == IntervalNumber.FOURTH.ordinal())
			simpleNumber = IntervalNumber.FOURTH;
		else if(simpleOrdinal == IntervalNumber.FIFTH.ordinal())
			simpleNumber = IntervalNumber.FIFTH;
		else if(simpleOrdinal == IntervalNumber.SIXTH.ordinal())
			simpleNumber = IntervalNumber.SIXTH;
		else if(simpleOrdinal == IntervalNumber.SEVENTH.ordinal())
			simpleNumber = IntervalNumber.SEVENTH;
		
		int semitones = 0;
		switch(simpleNumber){
		case UNISON:
			semitones=0;
			break;
		case SECOND:
			semitones=2;
			break;
		case THIRD:
			semitones=4;
			break;
		case FOURTH:
			semitones=5;
			break;
		case FIFTH:
			semitones=7;
			break;
		case SIXTH:
			semitones=9;
			break;
		case SEVENTH:
			semitones=11;
			break;
		}
		
		// Integer division counts whole octaves. For example, OCTAVE (ordinal 7) is a unison plus
		// 12.
		semitones += (number.ordinal() / 7)*12;
		
		// Perfect-class numbers accept only perfect, diminished and augmented qualities; MINOR or
		// MAJOR reaches the default branch and throws.
		if(simpleNumber == IntervalNumber.UNISON || simpleNumber == IntervalNumber.FOURTH || simpleNumber == IntervalNumber.FIFTH)
			switch(quality){
			case DIMINISHED:
				semitones--;
				break;
			case PERFECT:
				break;
			case AUGMENTED:
				semitones++;
				break;
			case DOUBLY_AUGMENTED:
				semitones+=2;
				break;
			case DOUBLY_DIMINISHED:
				semitones-=2;
				break;
			case TRIPLY_AUGMENTED:
				semitones+=3;
				break;
			case TRIPLY_DIMINISHED:
				semitones-=3;
				break;
			case QUADRUPLY_AUGMENTED:
				semitones+=4;
				break;
			case QUADRUPLY_DIMINISHED:
				semitones-=4;
				break;
			default:
				throw new RuntimeException("wrong interval "+toString());
			}
		else
			switch(quality){
			case MINOR:
				semitones--;
				break;
			case MAJOR:
				break;
			case AUGMENTED:
				semitones++;
				break;
			case DOUBLY_AUGMENTED:
				semitones+=2;
				break;
			case TRIPLY_AUGMENTED:
				semitones+=3;
				break;
			case QUADRUPLY_AUGMENTED:
				semitones+=4;
				break;
			case DIMINISHED:
				semitones-=2;
				break;
			case DOUBLY_DIMINISHED:
				semitones-=3;
				break;
			case TRIPLY_DIMINISHED:
				semitones-=4;
				break;
			case QUADRUPLY_DIMINISHED:
				semitones-=5;
				break;
			default:
				throw new RuntimeException("wrong interval "+toString());
			}
		
		
		return semitones;
	}
	
	/**
	 * Only DESCENDING gives a negative count; UNDEFINED is counted as upward.
	 */
	public int getSignedSemitones(){
		if(direction == Direction.DESCENDING)
			return -getSemitones();
		return getSemitones();
	}
	
	/**
	 * Keeps the quality and direction and moves the number by 7 per octave. A result outside the
	 * 49 numbers throws ArrayIndexOutOfBoundsException.
	 */
	private Interval shiftOctaves(int octaves){
		return new Interval(IntervalNumber.values()[number.ordinal() + (7*octaves)], quality, direction);
	}
	
	/**
	 * Each step is one octave applied by moveOneStep, not one letter step. Zero returns a new
	 * interval equal to this one. For example, an ascending major third moved by 1 becomes an
	 * ascending major tenth.
	 */
	public Interval moveSteps(int n){
		Interval temp;
		if(n==0){
			temp = new Interval(number, quality, direction);
		}
		else if(n<0){
			temp = this;
			for(int i=0; i<-n; i++){
				temp = temp.moveOneStep(-1);
			}
		}
		else{
			temp = this;
			for(int i=0; i<n; i++){
				temp = temp.moveOneStep(1);
			}
		}
		return temp;
	}
	
	/**
	 * A positive step raises the far note an octave and a negative step lowers it. Any other step
	 * value throws.
	 */
	public Interval moveOneStep(int step){
		if(step != 1 && step != -1)
			throw new RuntimeException("NOT IMPLEMENTED");
		
		// an interval within one octave that crosses the unison becomes its inversion in the other direction
		boolean moveDirectionChange  = ((direction == Direction.DESCENDING && step >0) || (step<0 && direction != Direction.DESCENDING)) && number.ordinal() < 7;
		
		// The crossing case applies when the step moves against the direction and the number is
		// below an octave. UNDEFINED counts as upward here. For example, an ascending major third
		// with step -1 becomes a descending minor sixth.
		if(moveDirectionChange){
			IntervalQuality newQuality = null;
			// The new number is the complement to an octave: ordinal 2 (third) becomes 5 (sixth),
			// and a unison becomes an OCTAVE.
			IntervalNumber newNumber = IntervalNumber.values()[7-number.ordinal()];
			// Inverting swaps each diminished degree with the matching augmented degree and swaps
			// minor with major; perfect stays perfect.
			switch(quality){
			case QUADRUPLY_DIMINISHED:
				newQuality = IntervalQuality.QUADRUPLY_AUGMENTED;
				break;
			case TRIPLY_DIMINISHED:
				newQuality = IntervalQuality.TRIPLY_AUGMENTED;
				break;
			case DOUBLY_DIMINISHED:
				newQuality = IntervalQuality.DOUBLY_AUGMENTED;
				break;
			case DIMINISHED:
				newQuality = IntervalQuality.AUGMENTED;
				break;
			case AUGMENTED:
				newQuality = IntervalQuality.DIMINISHED;
				break;
			case QUADRUPLY_AUGMENTED:
				newQuality = IntervalQuality.QUADRUPLY_DIMINISHED;
				break;
			case TRIPLY_AUGMENTED:
				newQuality = IntervalQuality.TRIPLY_DIMINISHED;
				break;
			case DOUBLY_AUGMENTED:
				newQuality = IntervalQuality.DOUBLY_DIMINISHED;
				break;
			case PERFECT:
				newQuality = IntervalQuality.PERFECT;
				break;
			case MINOR:
				newQuality = IntervalQuality.MAJOR;
				break;
			case MAJOR:
				newQuality = IntervalQuality.MINOR;
				break;
			}
			
			// ASCENDING becomes DESCENDING and DESCENDING becomes ASCENDING, while UNDEFINED stays
			// UNDEFINED.
			Direction newDirection = Direction.ASCENDING;
			if(direction == Direction.UNDEFINED)
				newDirection = Direction.UNDEFINED;
			if(direction == Direction.ASCENDING)
				newDirection = Direction.DESCENDING;
			
			return new Interval(newNumber, newQuality, newDirection);
		}
		else{
			// For a descending interval, raising the far note shrinks the number, so the sign of
			// the step is reversed. A descending tenth with step 1 becomes a descending third.
			if(direction == Direction.DESCENDING)
				step = -step;
			return shiftOctaves(step);
		}
	}
	
	/**
	 * Moves the starting pitch by the letter distance of the number, then adds whatever accidental
	 * makes the semitone distance equal getSemitones(). Errors from Accidental.fromSemitones are
	 * rethrown as RuntimeException with the interval and starting note in the message.
	 */
	public Pitch applyTo(Pitch firstNote){

		// The accidental is cleared so that the target letter's own accidental does not count
		// toward the measured span.
		Pitch base = firstNote.transposeByLetters(direction == Direction.DESCENDING ? -number.ordinal() : number.ordinal()).withAccidental(null);
		// Measures the span from the starting note to the plain target letter. It is made positive
		// below for descending intervals so it can be compared with getSemitones().
		int semitoneInterval = base.getSemitones() - firstNote.getSemitones();
		if(direction == Direction.DESCENDING)
			semitoneInterval = -semitoneInterval;
		// The difference is how many semitones the target must be raised. For example, if the span
		// is 3 and the interval needs 4, the difference is 1.
		int accidentalSemitones = getSemitones() - semitoneInterval;
		// When descending, the target lies below, so widening the interval means lowering the
		// target note, and the sign flips.
		if(direction == Direction.DESCENDING)
			accidentalSemitones = -accidentalSemitones;
		
		try{
			// A zero difference keeps the plain letter with no accidental object.
			return accidentalSemitones != 0 ? base.withAccidental(Accidental.fromSemitones(accidentalSemitones)) : base;
		}
		catch(IllegalArgumentException ex){
			throw new RuntimeException("Wrong accidental semitones ("+accidentalSemitones+")" + " for "+toString() + ", firstNote="+firstNote);
		}
	}
	
	/**
	 * Gives lower-case quality and number names, such as "minor third", and leaves out the
	 * direction.
	 */
	@Override
	public String toString(){		
		return "" + quality.name().toLowerCase(Locale.ENGLISH) + " " + number.name().toLowerCase(Locale.ENGLISH);
	}
	
	/**
	 * Equality needs all three fields to match, so MAJOR_THIRD (UNDEFINED) is not equal to
	 * ASCENDING_MAJOR_THIRD.
	 */
	@Override
	public boolean equals(Object other){
		if(other instanceof Interval){
			Interval otherInterval = (Interval)other;
			return quality == otherInterval.quality &&
					number == otherInterval.number &&
					direction ==  otherInterval.direction;
		}
		return false;
	}
	
	
	/**
	 * Sums the three ordinals, since Integer.hashCode returns the value itself, which keeps it
	 * consistent with equals. Different intervals can share a hash; for example, quality ordinal 1
	 * with number ordinal 0 gives the same sum as 0 and 1.
	 */
	@Override
	public int hashCode(){
		int hash = 0;
		
		hash += Integer.valueOf(quality.ordinal()).hashCode();
		hash += Integer.valueOf(number.ordinal()).hashCode();
		hash += Integer.valueOf(direction.ordinal()).hashCode();
		
		return Integer.valueOf(hash).hashCode();
	}
	
	/**
	 * Named intervals with UNDEFINED direction, one for each quality from diminished to augmented
	 * that fits the number, from unison to fifteenth.
	 */
	public static final Interval PERFECT_UNISON = new Interval(IntervalNumber.UNISON, IntervalQuality.PERFECT);
	
	public static final Interval DIMINISHED_SECOND = new Interval(IntervalNumber.SECOND, IntervalQuality.DIMINISHED);
	public static final Interval MINOR_SECOND = new Interval(IntervalNumber.SECOND, IntervalQuality.MINOR);
	public static final Interval MAJOR_SECOND = new Interval(IntervalNumber.SECOND, IntervalQuality.MAJOR);
	public static final Interval AUGMENTED_SECOND = new Interval(IntervalNumber.SECOND, IntervalQuality.AUGMENTED);
	
	public static final Interval DIMINISHED_THIRD = new Interval(IntervalNumber.THIRD, IntervalQuality.DIMINISHED);
	public static final Interval MINOR_THIRD = new Interval(IntervalNumber.THIRD, IntervalQuality.MINOR);
	public static final Interval MAJOR_THIRD = new Interval(IntervalNumber.THIRD, IntervalQuality.MAJOR);
	public static final Interval AUGMENTED_THIRD = new Interval(IntervalNumber.THIRD, IntervalQuality.AUGMENTED);
	
	public static final Interval DIMINISHED_FOURTH = new Interval(IntervalNumber.FOURTH, IntervalQuality.DIMINISHED);
	public static final Interval PERFECT_FOURTH = new Interval(IntervalNumber.FOURTH, IntervalQuality.PERFECT);
	public static final Interval AUGMENTED_FOURTH = new Interval(IntervalNumber.FOURTH, IntervalQuality.AUGMENTED);
	
	public static final Interval DIMINISHED_FIFTH = new Interval(IntervalNumber.FIFTH, IntervalQuality.DIMINISHED);
	public static final Interval PERFECT_FIFTH = new Interval(IntervalNumber.FIFTH, IntervalQuality.PERFECT);
	public static final Interval AUGMENTED_FIFTH = new Interval(IntervalNumber.FIFTH, IntervalQuality.AUGMENTED);
	
	public static final Interval DIMINISHED_SIXTH = new Interval(IntervalNumber.SIXTH, IntervalQuality.DIMINISHED);
	public static final Interval MINOR_SIXTH = new Interval(IntervalNumber.SIXTH, IntervalQuality.MINOR);
	public static final Interval MAJOR_SIXTH = new Interval(IntervalNumber.SIXTH, IntervalQuality.MAJOR);
	public static final Interval AUGMENTED_SIXTH = new Interval(IntervalNumber.SIXTH, IntervalQuality.AUGMENTED);
	
	public static final Interval DIMINISHED_SEVENTH = new Interval(IntervalNumber.SEVENTH, IntervalQuality.DIMINISHED);
	public static final Interval MINOR_SEVENTH = new Interval(IntervalNumber.SEVENTH, IntervalQuality.MINOR);
	public static final Interval MAJOR_SEVENTH = new Interval(IntervalNumber.SEVENTH, IntervalQuality.MAJOR);
	public static final Interval AUGMENTED_SEVENTH = new Interval(IntervalNumber.SEVENTH, IntervalQuality.AUGMENTED);

	public static final Interval DIMINISHED_OCTAVE = new Interval(IntervalNumber.OCTAVE, IntervalQuality.DIMINISHED);
	public static final Interval PERFECT_OCTAVE = new Interval(IntervalNumber.OCTAVE, IntervalQuality.PERFECT);
	public static final Interval AUGMENTED_OCTAVE = new Interval(IntervalNumber.OCTAVE, IntervalQuality.AUGMENTED);
	
	public static final Interval DIMINISHED_NINTH = new Interval(IntervalNumber.NINTH, IntervalQuality.DIMINISHED);
	public static final Interval MINOR_NINTH = new Interval(IntervalNumber.NINTH, IntervalQuality.MINOR);
	public static final Interval MAJOR_NINTH = new Interval(IntervalNumber.NINTH, IntervalQuality.MAJOR);
	public static final Interval AUGMENTED_NINTH = new Interval(IntervalNumber.NINTH, IntervalQuality.AUGMENTED);
	
	public static final Interval DIMINISHED_TENTH = new Interval(IntervalNumber.TENTH, IntervalQuality.DIMINISHED);
	public static final Interval MINOR_TENTH = new Interval(IntervalNumber.TENTH, IntervalQuality.MINOR);
	public static final Interval MAJOR_TENTH = new Interval(IntervalNumber.TENTH, IntervalQuality.MAJOR);
	public static final Interval AUGMENTED_TENTH = new Interval(IntervalNumber.TENTH, IntervalQuality.AUGMENTED);
	
	public static final Interval DIMINISHED_ELEVENTH = new Interval(IntervalNumber.ELEVENTH, IntervalQuality.DIMINISHED);
	public static final Interval PERFECT_ELEVENTH = new Interval(IntervalNumber.ELEVENTH, IntervalQuality.PERFECT);
	public static final Interval AUGMENTED_ELEVENTH = new Interval(IntervalNumber.ELEVENTH, IntervalQuality.AUGMENTED);
	
	public static final Interval DIMINISHED_TWELFTH = new Interval(IntervalNumber.TWELFTH, IntervalQuality.DIMINISHED);
	public static final Interval PERFECT_TWELFTH = new Interval(IntervalNumber.TWELFTH, IntervalQuality.PERFECT);
	public static final Interval AUGMENTED_TWELFTH = new Interval(IntervalNumber.TWELFTH, IntervalQuality.AUGMENTED);
	
	public static final Interval DIMINISHED_THIRTEENTH = new Interval(IntervalNumber.THIRTEENTH, IntervalQuality.DIMINISHED);
	public static final Interval MINOR_THIRTEENTH = new Interval(IntervalNumber.THIRTEENTH, IntervalQuality.MINOR);
	public static final Interval MAJOR_THIRTEENTH = new Interval(IntervalNumber.THIRTEENTH, IntervalQuality.MAJOR);
	public static final Interval AUGMENTED_THIRTEENTH = new Interval(IntervalNumber.THIRTEENTH, IntervalQuality.AUGMENTED);
	
	public static final Interval DIMINISHED_FOURTEENTH = new Interval(IntervalNumber.FOURTEENTH, IntervalQuality.DIMINISHED);
	public static final Interval MINOR_FOURTEENTH = new Interval(IntervalNumber.FOURTEENTH, IntervalQuality.MINOR);
	public static final Interval MAJOR_FOURTEENTH = new Interval(IntervalNumber.FOURTEENTH, IntervalQuality.MAJOR);
	public static final Interval AUGMENTED_FOURTEENTH = new Interval(IntervalNumber.FOURTEENTH, IntervalQuality.AUGMENTED);
	
	public static final Interval DIMINISHED_FIFTEENTH = new Interval(IntervalNumber.FIFTEENTH, IntervalQuality.DIMINISHED);
	public static final Interval PERFECT_FIFTEENTH = new Interval(IntervalNumber.FIFTEENTH, IntervalQuality.PERFECT);
	
	
	
	/**
	 * The same kind of intervals fixed as ASCENDING. These are not equal to the undirected
	 * constants above.
	 */
	public static final Interval ASCENDING_PERFECT_UNISON = new Interval(IntervalNumber.UNISON, IntervalQuality.PERFECT, Direction.ASCENDING);
	
	public static final Interval ASCENDING_MINOR_SECOND = new Interval(IntervalNumber.SECOND, IntervalQuality.MINOR, Direction.ASCENDING);
	public static final Interval ASCENDING_MAJOR_SECOND = new Interval(IntervalNumber.SECOND, IntervalQuality.MAJOR, Direction.ASCENDING);
	public static final Interval ASCENDING_AUGMENTED_SECOND = new Interval(IntervalNumber.SECOND, IntervalQuality.AUGMENTED, Direction.ASCENDING);
	
	public static final Interval ASCENDING_DIMINISHED_THIRD = new Interval(IntervalNumber.THIRD, IntervalQuality.DIMINISHED, Direction.ASCENDING);
	public static final Interval ASCENDING_MINOR_THIRD = new Interval(IntervalNumber.THIRD, IntervalQuality.MINOR, Direction.ASCENDING);
	public static final Interval ASCENDING_MAJOR_THIRD = new Interval(IntervalNumber.THIRD, IntervalQuality.MAJOR, Direction.ASCENDING);
	public static final Interval ASCENDING_AUGMENTED_THIRD = new Interval(IntervalNumber.THIRD, IntervalQuality.AUGMENTED, Direction.ASCENDING);
	
	public static final Interval ASCENDING_DIMINISHED_FOURTH = new Interval(IntervalNumber.FOURTH, IntervalQuality.DIMINISHED, Direction.ASCENDING);
	public static final Interval ASCENDING_PERFECT_FOURTH = new Interval(IntervalNumber.FOURTH, IntervalQuality.PERFECT, Direction.ASCENDING);
	public static final Interval ASCENDING_AUGMENTED_FOURTH = new Interval(IntervalNumber.FOURTH, IntervalQuality.AUGMENTED, Direction.ASCENDING);
	
	public static final Interval ASCENDING_DIMINISHED_FIFTH = new Interval(IntervalNumber.FIFTH, IntervalQuality.DIMINISHED, Direction.ASCENDING);
	public static final Interval ASCENDING_PERFECT_FIFTH = new Interval(IntervalNumber.FIFTH, IntervalQuality.PERFECT, Direction.ASCENDING);
	public static final Interval ASCENDING_AUGMENTED_FIFTH = new Interval(IntervalNumber.FIFTH, IntervalQuality.AUGMENTED, Direction.ASCENDING);
	
	public static final Interval ASCENDING_DIMINISHED_SIXTH = new Interval(IntervalNumber.SIXTH, IntervalQuality.DIMINISHED, Direction.ASCENDING);
	public static final Interval ASCENDING_MINOR_SIXTH = new Interval(IntervalNumber.SIXTH, IntervalQuality.MINOR, Direction.ASCENDING);
	public static final Interval ASCENDING_MAJOR_SIXTH = new Interval(IntervalNumber.SIXTH, IntervalQuality.MAJOR, Direction.ASCENDING);
	public static final Interval ASCENDING_AUGMENTED_SIXTH = new Interval(IntervalNumber.SIXTH, IntervalQuality.AUGMENTED, Direction.ASCENDING);
	
	public static final Interval ASCENDING_DIMINISHED_SEVENTH = new Interval(IntervalNumber.SEVENTH, IntervalQuality.DIMINISHED, Direction.ASCENDING);
	public static final Interval ASCENDING_MINOR_SEVENTH = new Interval(IntervalNumber.SEVENTH, IntervalQuality.MINOR, Direction.ASCENDING);
	public static final Interval ASCENDING_MAJOR_SEVENTH = new Interval(IntervalNumber.SEVENTH, IntervalQuality.MAJOR, Direction.ASCENDING);
	public static final Interval ASCENDING_AUGMENTED_SEVENTH = new Interval(IntervalNumber.SEVENTH, IntervalQuality.AUGMENTED, Direction.ASCENDING);

	public static final Interval ASCENDING_DIMINISHED_OCTAVE = new Interval(IntervalNumber.OCTAVE, IntervalQuality.DIMINISHED, Direction.ASCENDING);
	public static final Interval ASCENDING_PERFECT_OCTAVE = new Interval(IntervalNumber.OCTAVE, IntervalQuality.PERFECT, Direction.ASCENDING);
	public static final Interval ASCENDING_AUGMENTED_OCTAVE = new Interval(IntervalNumber.OCTAVE, IntervalQuality.AUGMENTED, Direction.ASCENDING);
	
	public static final Interval ASCENDING_DIMINISHED_NINTH = new Interval(IntervalNumber.NINTH, IntervalQuality.DIMINISHED, Direction.ASCENDING);
	public static final Interval ASCENDING_MINOR_NINTH = new Interval(IntervalNumber.NINTH, IntervalQuality.MINOR, Direction.ASCENDING);
	public static final Interval ASCENDING_MAJOR_NINTH = new Interval(IntervalNumber.NINTH, IntervalQuality.MAJOR, Direction.ASCENDING);
	public static final Interval ASCENDING_AUGMENTED_NINTH = new Interval(IntervalNumber.NINTH, IntervalQuality.AUGMENTED, Direction.ASCENDING);
	
	public static final Interval ASCENDING_DIMINISHED_TENTH = new Interval(IntervalNumber.TENTH, IntervalQuality.DIMINISHED, Direction.ASCENDING);
	public static final Interval ASCENDING_MINOR_TENTH = new Interval(IntervalNumber.TENTH, IntervalQuality.MINOR, Direction.ASCENDING);
	public static final Interval ASCENDING_MAJOR_TENTH = new Interval(IntervalNumber.TENTH, IntervalQuality.MAJOR, Direction.ASCENDING);
	public static final Interval ASCENDING_AUGMENTED_TENTH = new Interval(IntervalNumber.TENTH, IntervalQuality.AUGMENTED, Direction.ASCENDING);
	
	public static final Interval ASCENDING_DIMINISHED_ELEVENTH = new Interval(IntervalNumber.ELEVENTH, IntervalQuality.DIMINISHED, Direction.ASCENDING);
	public static final Interval ASCENDING_PERFECT_ELEVENTH = new Interval(IntervalNumber.ELEVENTH, IntervalQuality.PERFECT, Direction.ASCENDING);
	public static final Interval ASCENDING_AUGMENTED_ELEVENTH = new Interval(IntervalNumber.ELEVENTH, IntervalQuality.AUGMENTED, Direction.ASCENDING);
	
	public static final Interval ASCENDING_DIMINISHED_TWELFTH = new Interval(IntervalNumber.TWELFTH, IntervalQuality.DIMINISHED, Direction.ASCENDING);
	public static final Interval ASCENDING_PERFECT_TWELFTH = new Interval(IntervalNumber.TWELFTH, IntervalQuality.PERFECT, Direction.ASCENDING);
	public static final Interval ASCENDING_AUGMENTED_TWELFTH = new Interval(IntervalNumber.TWELFTH, IntervalQuality.AUGMENTED, Direction.ASCENDING);
	
	public static final Interval ASCENDING_DIMINISHED_THIRTEENTH = new Interval(IntervalNumber.THIRTEENTH, IntervalQuality.DIMINISHED, Direction.ASCENDING);
	public static final Interval ASCENDING_MINOR_THIRTEENTH = new Interval(IntervalNumber.THIRTEENTH, IntervalQuality.MINOR, Direction.ASCENDING);
	public static final Interval ASCENDING_MAJOR_THIRTEENTH = new Interval(IntervalNumber.THIRTEENTH, IntervalQuality.MAJOR, Direction.ASCENDING);
	public static final Interval ASCENDING_AUGMENTED_THIRTEENTH = new Interval(IntervalNumber.THIRTEENTH, IntervalQuality.AUGMENTED, Direction.ASCENDING);
	
	public static final Interval ASCENDING_DIMINISHED_FOURTEENTH = new Interval(IntervalNumber.FOURTEENTH, IntervalQuality.DIMINISHED, Direction.ASCENDING);
	public static final Interval ASCENDING_MINOR_FOURTEENTH = new Interval(IntervalNumber.FOURTEENTH, IntervalQuality.MINOR, Direction.ASCENDING);
	public static final Interval ASCENDING_MAJOR_FOURTEENTH = new Interval(IntervalNumber.FOURTEENTH, IntervalQuality.MAJOR, Direction.ASCENDING);
	public static final Interval ASCENDING_AUGMENTED_FOURTEENTH = new Interval(IntervalNumber.FOURTEENTH, IntervalQuality.AUGMENTED, Direction.ASCENDING);
	
	public static final Interval ASCENDING_DIMINISHED_FIFTEENTH = new Interval(IntervalNumber.FIFTEENTH, IntervalQuality.DIMINISHED, Direction.ASCENDING);
	public static final Interval ASCENDING_PERFECT_FIFTEENTH = new Interval(IntervalNumber.FIFTEENTH, IntervalQuality.PERFECT, Direction.ASCENDING);
}
