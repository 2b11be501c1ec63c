/*
 * Appends one value to an Appendable, using the transform when one is given; otherwise it appends
 * CharSequence values and null directly, a Character as a single char, and anything else through
 * String.valueOf.
 */
package strings;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

class AppendableHelper
{
    public static <T> void appendValue(Appendable appendable, T value, Function1<? super T, ? extends CharSequence> transform) throws IOException
    {
        Intrinsics.checkNotNullParameter(appendable, "<this>");
        if(transform != null) {
            appendable.append((CharSequence)transform.invoke(value));
            return;
        }
        Object obj = value;
        // A null value takes the CharSequence branch, where Appendable.append writes the text
        // "null".
        if(obj == null? true : obj instanceof CharSequence)
            appendable.append((CharSequence)value);
        else if(obj instanceof Character)
            appendable.append(((Character)value).charValue());
        else
            appendable.append(String.valueOf(value));
    }
}
