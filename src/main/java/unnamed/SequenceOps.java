/*
 * Static entry points that forward joinToString and mapSequence to the same-named SequenceBase
 * methods and return their results. Every argument, including the mask and marker of joinToString,
 * passes through unchanged.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public final class SequenceOps extends SequenceBase {
    public static String joinToString(Sequence sequence, CharSequence separator, CharSequence prefix,
            CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        return SequenceBase.joinToString(sequence, separator, prefix, postfix, limit, truncated, transform,
                mask, marker);
    }

    public static <T, R> Sequence<R> mapSequence(Sequence<? extends T> sequence,
            Function1<? super T, ? extends R> transform) {
        return SequenceBase.mapSequence(sequence, transform);
    }
}
