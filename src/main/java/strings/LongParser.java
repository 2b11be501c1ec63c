/*
 * Parses a string as a Long in a given radix and returns null, not an exception, for empty input,
 * a lone sign, an invalid digit or overflow. Digits are accumulated as a negative number, and the
 * sign is applied at the end.
 */
package strings;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;

class LongParser extends NumberParserBase
{
    public static Long parseLongOrNull(String str)
    {
        Intrinsics.checkNotNullParameter(str, "<this>");
        return convertToLong(str, 10);
    }

    public static final Long convertToLong(final String str, final int radix)
    {
        Intrinsics.checkNotNullParameter(str, "<this>");
        CharsKt.checkRadix(radix);
        int length = str.length();
        if(length == 0) {
            return null;
        }
        int start = 0;
        char firstChar = str.charAt(0);
        // Any first character below '0' must be a sign; one that is neither '-' nor '+' makes the
        // input invalid.
        int compared = Intrinsics.compare(firstChar, '0');
        // digits are accumulated as a negative number bounded by this limit
        long limit = -9223372036854775807L;
        boolean isNegative;
        if(compared < 0) {
            isNegative = true;
            // A string holding only a sign has no digits.
            if(length == 1) {
                return null;
            }
            if(firstChar == '-') {
                // Only a negative result may reach Long.MIN_VALUE. A positive one stays above the
                // default limit, so negating it at the end cannot overflow.
                limit = Long.MIN_VALUE;
                start = 1;
            }
            else {
                if(firstChar != '+') {
                    return null;
                }
                start = 1;
                isNegative = false;
            }
        }
        else {
            isNegative = false;
        }

        long result = 0L;
        // starts at the bound for the largest radix and is narrowed once it is passed
        long limitBeforeMul = -256204778801521550L;
        for(int index = start; index < length; index += 1) {
            int digit = CharsKt.digitOf(str.charAt(index), radix);
            if(digit < 0) {
                return null;
            }
            // The multiply check is lazy: the first time result drops below the sentinel,
            // limitBeforeMul is narrowed to limit / radix. Dropping below the narrowed value means
            // the multiply would overflow.
            if(result < limitBeforeMul) {
                if(limitBeforeMul != -256204778801521550L) {
                    return null;
                }
                limitBeforeMul = limit / (long) radix;
                if(result < limitBeforeMul) {
                    return null;
                }
            }
            result = result * (long) radix;
            long longDigit = (long) digit;
            // Overflow check for subtracting the digit after the multiply. For "-12": 0 becomes
            // -1, then -10 becomes -12, and the negative flag returns -12 as it is.
            if(result < limit + longDigit) {
                return null;
            }
            result -= longDigit;
        }

        if(isNegative) {
            return Long.valueOf(result);
        }
        else {
            // For "+7" the accumulated value is -7, and negating it returns 7.
            return Long.valueOf(-result);
        }
    }
}
