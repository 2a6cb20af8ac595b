/*
 * Stand-in for the app store's billing service, which can't be had here. It answers which
 * products the user owns: none, unless a test's own call to setOwned says otherwise.
 */
package com.valvodex.billing;

import java.util.HashSet;
import java.util.Set;

public final class AppStoreBilling {

    private static final Set<String> ownedProducts = new HashSet<String>();

    private AppStoreBilling() {
    }

    /** The ids of the products that the user owns. */
    public static Set<String> getOwnedProducts() {
        return new HashSet<String>(ownedProducts);
    }

    /** For tests only: records that the user owns the product. */
    public static void setOwned(String productId) {
        ownedProducts.add(productId);
    }
}
