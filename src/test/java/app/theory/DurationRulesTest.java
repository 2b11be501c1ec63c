/*
 * Checks that each dot on a duration adds half of the value added before it, that a parsed measure
 * exactly fills its time signature, and that an empty measure survives encoding.
 */
package app.theory;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationRulesTest {

    @Test
    public void dottedDurationsAndMeasureFill() {
        assertEquals(new org.apache.commons.math3.fraction.Fraction(3, 8), Duration.parse("q.").getRational());
        // A quarter is 1/4; the first dot adds 1/8 (3/8) and the second adds 1/16 (7/16).
        assertEquals(new org.apache.commons.math3.fraction.Fraction(7, 16), Duration.parse("q..").getRational());
        // The three entries, the first a dotted quarter worth 3/8, must add up to exactly 3/4.
        Measure m = Measure.parse("3/4Tnq.,ne,rq", NoteLetter.G, 4, null);
        assertEquals(new org.apache.commons.math3.fraction.Fraction(3, 4), m.getDuration());
        assertEquals(m.timeSignature.toLibraryFraction(), m.getDuration());
        assertEquals(3, m.notes.size());
        Measure empty = new Measure(m.timeSignature);
        // An empty measure encodes and parses back to an equal measure.
        assertEquals(empty, Measure.parse(empty.encode(true), NoteLetter.G, 4, null));
    }
}
