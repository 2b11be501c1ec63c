/*
 * Maps the seven natural letters to semitone offsets from C and back, resolving black keys to a
 * neighbouring letter.
 */
package app.theory;

/**
 * The seven natural note letters in the order of the scale from C. Each knows its distance in
 * semitones from C.
 */
public enum NoteLetter {
    C(0), D(2), E(4), F(5), G(7), A(9), B(11);

    private final int semitones;

    NoteLetter(int semitones) {
        this.semitones = semitones;
    }

    public int getSemitones() {
        return semitones;
    }

    /**
     * The letter for a semitone class 0 to 11. A white key gives its own letter; a black key gives
     * the letter below with a sharp preferred, else the letter above.
     */
    public static NoteLetter fromSemitones(int semitoneClass, Accidental preferred) {
        for (NoteLetter l : values()) {
            if (l.semitones == semitoneClass) return l;
        }
        // Only an accidental with negative semitones picks the letter above; null and any
        // non-negative one pick the letter below. For 6, a flat gives 7 (G) and null gives 5 (F).
        boolean up = preferred != null && preferred.getSemitones() < 0;
        return fromSemitones(semitoneClass + (up ? 1 : -1), null);
    }

    public String getName(NoteNaming naming) {
        return naming.getLetterName(this);
    }
}
