/*
 * Stand-in for the billing inventory: what the user owns. The billing stand-in's owns nothing.
 */
package zalmelio.quickeyboard.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    protected Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }
}
