// Stand-in for the Kotlin stdlib's package-private sequence base class (its joinToString$default is
// synthetic, so Java cannot call it): forwards to SequencesKt, filling the defaults the mask names.
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

class SequenceBase {

    public static String joinToString(Sequence sequence, CharSequence separator, CharSequence prefix,
            CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        return SequencesKt.joinToString(sequence,
                (mask & 1) != 0 ? ", " : separator,
                (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix,
                (mask & 8) != 0 ? -1 : limit,
                (mask & 16) != 0 ? "..." : truncated,
                (mask & 32) != 0 ? null : transform);
    }

    public static <T, R> Sequence<R> mapSequence(Sequence<? extends T> sequence,
            Function1<? super T, ? extends R> transform) {
        return SequencesKt.map(sequence, transform);
    }
}
