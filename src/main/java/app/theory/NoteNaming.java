/*
 * Holds one label per natural letter for each naming style and renders accidentals as repeated
 * flat or sharp signs.
 */
package app.theory;

/**
 * How note names are written. The preference stores the ordinal, so the order is fixed.
 */
public enum NoteNaming {
    CDEFGAB("C", "D", "E", "F", "G", "A", "B"),
    CDEFGAH("C", "D", "E", "F", "G", "A", "H"),
    DoReMiFaSoLaSi("Do", "Re", "Mi", "Fa", "Sol", "La", "Si"),
    DoReMiFaSoLaTi("Do", "Re", "Mi", "Fa", "Sol", "La", "Ti");

    private final String[] letterNames;

    NoteNaming(String... letterNames) {
        this.letterNames = letterNames;
    }

    public String getLetterName(NoteLetter letter) {
        // Indexes by NoteLetter ordinal, so each array must list its names in NoteLetter's C-to-B
        // order.
        return letterNames[letter.ordinal()];
    }

    /** Null and NATURAL print no symbol. */
    public String getAccidentalName(Accidental accidental) {
        if (accidental == null) return "";
        int n = accidental.getSemitones();
        // The number of signs is the magnitude: -2 gives two flats, 1 gives one sharp, 0 gives the
        // empty string.
        return (n < 0 ? "\u266d" : "\u266f").repeat(Math.abs(n));
    }
}
