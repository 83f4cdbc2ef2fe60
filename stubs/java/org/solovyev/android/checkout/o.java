// Stand-in for the org.solovyev.android checkout billing library (not served): the inventory,
// which answers each product's purchase state from Purchases (unpaid).
package org.solovyev.android.checkout;

public class o {

    public boolean isPurchased(String sku) {
        return Purchases.isPaid(sku);
    }
}
