/*
 * Notation-side accidentals; NotationBuilder gives NONE when the key signature already supplies
 * the note's accidental.
 */
package app.notation;

/**
 * The accidental drawn before a note head. NONE draws nothing. The other constants share their
 * names with app.theory.Accidental, which NotationBuilder maps from.
 */
public enum Accidental {
    NONE, SHARP, NATURAL, FLAT, DOUBLE_FLAT, DOUBLE_SHARP, TRIPPLE_FLAT, TRIPPLE_SHARP
}
