/*
 * Static facade for string helpers in which each method passes its arguments, including the
 * trailing int and Object, unchanged to StringOperations, StringMatching, LongParser or
 * AppendableHelper and returns that result. No method adds logic of its own, so any change in
 * behavior belongs in the target class.
 */
package strings;

import kotlin.jvm.functions.Function1;

import java.io.IOException;

public final class StringFunctions extends StringFunctionsBase
{
    public static CharSequence trimCharSequence(CharSequence charSequence)
    {
        return StringOperations.trimCharSequence(charSequence);
    }

    public static String replaceFirstChar(String str, char c, String other, int i, Object obj)
    {
        return StringOperations.replaceFirstChar(str, c, other, i, obj);
    }

    public static String replaceChar(String str, char c, String other, int i, Object obj)
    {
        return StringOperations.replaceChar(str, c, other, i, obj);
    }

    public static String replaceAll(String text, String str, String other, int i, Object obj)
    {
        return StringOperations.replaceAll(text, str, other, i, obj);
    }

    /**
     * The boolean is forwarded as the third argument, after both chars, in the same order as it is
     * received.
     */
    public static String replaceCharPair(String str, char c, char c2, boolean flag, int i, Object obj)
    {
        return StringMatching.replaceCharPair(str, c, c2, flag, i, obj);
    }

    public static boolean endsWith(String str, String str2, boolean flag, int i, Object obj)
    {
        return StringMatching.endsWith(str, str2, flag, i, obj);
    }

    public static boolean isBlank(CharSequence charSequence)
    {
        return StringMatching.isBlank(charSequence);
    }

    public static boolean startsWithIgnoreCase(String str, String str2, boolean flag) {
        return StringMatching.startsWithIgnoreCase(str, str2, flag);
    }

    public static boolean startsWith(String str, String str2, boolean flag, int i, Object obj) {
        return StringMatching.startsWith(str, str2, flag, i, obj);
    }

    /**
     * Parsing is fixed at radix 10; a malformed or out-of-range string yields null rather than an
     * exception.
     */
    public static Long parseLongOrNull(String str) {
        return LongParser.parseLongOrNull(str);
    }

    /**
     * The raw Function1 is passed on unchecked; a null transform falls back to plain appending
     * based on the value's type, and IOException from the Appendable propagates.
     */
    public static void appendElement(Appendable appendable, Object value, Function1 transform) throws IOException
    {
        AppendableHelper.appendValue(appendable, value, transform);
    }

    public static String replaceFirst(String text, String str, String other, int i, Object obj)
    {
        return StringOperations.replaceFirst(text, str, other, i, obj);
    }

    /**
     * Both int arguments and the boolean keep their positions when forwarded to
     * StringOperations.indexOfChar.
     */
    public static int indexOfChar(CharSequence charSequence, char c, int i, boolean flag, int i2, Object obj) {
        return StringOperations.indexOfChar(charSequence, c, i, flag, i2, obj);
    }

    public static boolean contains(CharSequence charSequence, CharSequence charSequence2, boolean flag, int i, Object obj) {
        return StringOperations.contains(charSequence, charSequence2, flag, i, obj);
    }
}
