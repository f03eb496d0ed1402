package com.zennobex.android.gpv3purchase.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The owned purchases an inventory query found.
 */
public class Inventory {
    final List<Purchase> mPurchases = new ArrayList<Purchase>();

    public List<Purchase> getAllPurchases() {
        // Returns a copy, so callers cannot change the inventory's own list.
        return new ArrayList<Purchase>(mPurchases);
    }
}
