// Stand-in for the org.solovyev.android checkout billing library (not served): the store's record
// of bought products. Nothing is ever bought here; only test code may mark a product as paid.
package org.solovyev.android.checkout;

import java.util.HashSet;
import java.util.Set;

public final class Purchases {

    private static final Set<String> paid = new HashSet<>();

    private Purchases() {
    }

    public static boolean isPaid(String sku) {
        return paid.contains(sku);
    }
}
