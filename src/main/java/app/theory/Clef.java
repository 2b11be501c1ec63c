package app.theory;

import android.content.Context;

import com.calrilia.musictheory.R;

import java.io.Serializable;

/**
 * Different kinds of clefs, each clef is defined by its letter (C, G or F) and its line (1,2,3,4,5) along with an octave.
 */
public class Clef implements Serializable {

	public static final Clef TREBLE = new Clef(ClefLetter.G, 2);
	public static final Clef FRENCH_VIOLIN = new Clef(ClefLetter.G, 1);
	/**
	 * This is the only constant with a nonzero octave, so getBaseNote lowers its G from octave 4
	 * to octave 3.
	 */
	public static final Clef TREBLE_SUB_OCTAVE = new Clef(ClefLetter.G, 2, -1);
	public static final Clef BARITONE_F = new Clef(ClefLetter.F, 3);
	public static final Clef BASS = new Clef(ClefLetter.F, 4);
	public static final Clef SUBBASS = new Clef(ClefLetter.F, 5);
	public static final Clef SOPRANO = new Clef(ClefLetter.C, 1);
	public static final Clef MEZZO_SOPRANO = new Clef(ClefLetter.C, 2);
	public static final Clef ALTO = new Clef(ClefLetter.C, 3);
	public static final Clef TENOR = new Clef(ClefLetter.C, 4);
	public static final Clef BARITONE_C = new Clef(ClefLetter.C, 5);

	public enum ClefLetter {
		G,
		F,
		C
	}

	private final ClefLetter clefLetter;
	private final int line;
	private final int octave;

	private Clef(ClefLetter clefLetter, int line) {
		this(clefLetter, line, 0);
	}

	/**
	 * Only octave shifts of -1, 0 and 1 pass; any other value throws a RuntimeException.
	 */
	private Clef(ClefLetter clefLetter, int line, int octave) {
		this.clefLetter = clefLetter;
		this.line = line;
		if (octave < -1 || octave > 1) {
			throw new RuntimeException();
		}
		this.octave = octave;
	}

	/**
	 * G gives G4, F gives F3 and C gives C4, and the clef's octave shift is then added, so
	 * TREBLE_SUB_OCTAVE yields G3. With an octave of 0 the pitch is returned without the extra
	 * copy.
	 */
	public Pitch getBaseNote() {
		Pitch target = null;
		switch (clefLetter) {
			case G:
				target = new Pitch(NoteLetter.G, 4, null);
				break;
			case F:
				target = new Pitch(NoteLetter.F, 3, null);
				break;
			case C:
				target = new Pitch(NoteLetter.C, 4, null);
				break;
		}
		if (octave == 0) {
			return target;
		} else {
			return new Pitch(target.letter, target.octave + octave, target.accidental);
		}
	}

	public Pitch getOffsetNote() {
		int offset = 0;
		switch (line) {
			case 1:
				offset = 4;
				break;
			case 2:
				offset = 2;
				break;
			case 3:
				offset = 0;
				break;
			case 4:
				offset = -2;
				break;
			case 5:
				offset = -4;
				break;
		}
		return getBaseNote().transposeByLetters(offset);
	}

	/**
	 * Tests each constant in turn with equals, so any Clef equal to a constant gets that
	 * constant's string. If none matches, it throws, with the letter, line and octave in the
	 * message.
	 */
	public String getName(Context context) {
		Integer nameId = null;
		if (this.equals(Clef.TREBLE)) nameId = R.string.clef_name_treble;
		if (this.equals(Clef.FRENCH_VIOLIN)) nameId = R.string.clef_name_french_violin;
		if (this.equals(Clef.TREBLE_SUB_OCTAVE)) nameId = R.string.clef_name_treble_sub_octave;
		if (this.equals(Clef.BARITONE_F)) nameId = R.string.clef_name_baritone_f;
		if (this.equals(Clef.BASS)) nameId = R.string.clef_name_bass;
		if (this.equals(Clef.SUBBASS)) nameId = R.string.clef_name_subbass;
		if (this.equals(Clef.SOPRANO)) nameId = R.string.clef_name_soprano;
		if (this.equals(Clef.MEZZO_SOPRANO)) nameId = R.string.clef_name_mezzo_soprano;
		if (this.equals(Clef.ALTO)) nameId = R.string.clef_name_alto;
		if (this.equals(Clef.TENOR)) nameId = R.string.clef_name_tenor;
		if (this.equals(Clef.BARITONE_C)) nameId = R.string.clef_name_baritone_c;

		if (nameId == null) throw new RuntimeException("unknown clef: " + clefLetter.name() + line + "(" + octave + ")");
		return context.getResources().getString(nameId);
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Clef)) return false;
		Clef otherClef = (Clef) other;
		if (otherClef.clefLetter != this.clefLetter) return false;
		if (otherClef.line != this.line) return false;
		if (otherClef.octave != this.octave) return false;
		return true;
	}

	/**
	 * Combines exactly the three fields that equals compares, so equal clefs produce equal hashes.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + clefLetter.ordinal();
		result = 31 * result + line;
		result = 31 * result + octave;
		return result;
	}

	public Pitch getFifthAbove() {
		return this.getOffsetNote().transposeByLetters(5);
	}

	public Pitch getFifthBelow() {
		return this.getOffsetNote().transposeByLetters(-5);
	}

	public ClefLetter getClefLetter() {
		return clefLetter;
	}

	public int getOctave() {
		return octave;
	}

	public int getLine() {
		return line;
	}
}
