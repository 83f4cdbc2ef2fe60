package unnamed;

import java.util.Arrays;

/** Null-safe equality and hashing for the model classes. */
public final class Values {

    private Values() {
    }

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
