/*
 * Holds an integer numerator and denominator as an immutable pair, with the text form "n/d" read
 * by parse and written by format, and a conversion to the Apache Commons Math fraction for
 * arithmetic. Equality compares both fields exactly, so 2/4 and 1/2 are unequal.
 */
package app.theory;


import java.io.Serializable;

public class Fraction implements Serializable
{
    public final int numerator, denominator;
    public Fraction(int n, int d)
    {
        numerator = n;
        denominator = d;
    }

    public static Fraction parse(String encoded)
    {
        int pos = encoded.indexOf('/');
        String a = encoded.substring(0, pos);
        String b = encoded.substring(pos+1);
        int n = Integer.parseInt(a);
        int d = Integer.parseInt(b);
        return new Fraction(n, d);
    }

    public boolean equals(Object o)
    {
        if (o instanceof Fraction)
        {
            Fraction other = (Fraction) o;
            if (numerator != other.numerator) return false;
            if (denominator != other.denominator) return false;
            return true;
        }
        return false;
    }

    public int hashCode()
    {
        // Adds the two fields, so 1/3 and 3/1 share hash 4, while equal fractions always get equal
        // hashes.
        return Integer.valueOf(numerator + denominator).hashCode();
    }

    public org.apache.commons.math3.fraction.Fraction toLibraryFraction()
    {
        return  new org.apache.commons.math3.fraction.Fraction(numerator, denominator);
    }

    public String format()
    {
        return numerator +"/"+ denominator;
    }
}
