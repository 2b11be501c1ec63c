/*
 * Maps nine accidentals, from four flats to four sharps, to a semitone shift and to a text symbol,
 * and back from either form. The methods form two inverse pairs: fromSemitones undoes getSemitones
 * and fromSymbol undoes getSymbol, so every constant survives a round trip through either form.
 */
package app.theory;

/**
 * An accidental raises or lowers the pitch of a note, here by up to four semitones.
 */
public enum Accidental {
  /**
   * The constants are declared in semitone order, so each ordinal minus four equals its
   * getSemitones value; for example, FLAT has ordinal 3 and a shift of -1.
   */
  QUADRUPLE_FLAT,TRIPPLE_FLAT,DOUBLE_FLAT,FLAT,NATURAL,SHARP,DOUBLE_SHARP,TRIPPLE_SHARP,QUADRUPLE_SHARP;

  /**
   * Only -4 to 4 are accepted; any other value, for example 5, throws IllegalArgumentException.
   */
  public static Accidental fromSemitones(int semitones) {
    switch (semitones) {
      case -4 : return QUADRUPLE_FLAT;
      case -3 : return TRIPPLE_FLAT;
      case -2 : return DOUBLE_FLAT;
      case -1 : return FLAT;
      case 0  : return NATURAL;
      case 1  : return SHARP;
      case 2  : return DOUBLE_SHARP;
      case 3  : return TRIPPLE_SHARP;
      case 4  : return QUADRUPLE_SHARP;
      default : throw new IllegalArgumentException("wrong semitones "+semitones);
    }
  }

  /**
   * A symbol repeats 'b' or '#' once per semitone, and 'n' stands for natural. An unknown string
   * throws a bare RuntimeException, and a null symbol makes the string switch throw
   * NullPointerException.
   */
  public static Accidental fromSymbol(String symbol) {
    switch (symbol) {
      case "n": return NATURAL;
      case "b": return FLAT;
      case "#": return SHARP;
      case "bb": return DOUBLE_FLAT;
      case "##": return DOUBLE_SHARP;
      case "bbb": return TRIPPLE_FLAT;
      case "###": return TRIPPLE_SHARP;
      case "bbbb": return QUADRUPLE_FLAT;
      case "####": return QUADRUPLE_SHARP;
    }
    throw new RuntimeException();
  }

  /**
   * Returns the exact string that fromSymbol maps back to this constant; for example, DOUBLE_SHARP
   * gives "##".
   */
  public String getSymbol() {
    switch (this) {
      case NATURAL:
        return "n";
      case FLAT:
        return "b";
      case SHARP:
        return "#";
      case DOUBLE_FLAT:
        return "bb";
      case DOUBLE_SHARP:
        return "##";
      case TRIPPLE_FLAT:
        return "bbb";
      case TRIPPLE_SHARP:
        return "###";
      case QUADRUPLE_FLAT:
        return "bbbb";
      case QUADRUPLE_SHARP:
        return "####";
      default:
        throw new RuntimeException();
    }
  }

  public int getSemitones() {
    switch (this) {
      case NATURAL:
        return 0;
      case FLAT:
        return -1;
      case DOUBLE_FLAT:
        return -2;
      case TRIPPLE_FLAT:
        return -3;
      case QUADRUPLE_FLAT:
        return -4;
      case SHARP:
        return 1;
      case DOUBLE_SHARP:
        return 2;
      case TRIPPLE_SHARP:
        return 3;
      case QUADRUPLE_SHARP:
        return 4;
      default:
        throw new RuntimeException();
    }
  }
}
