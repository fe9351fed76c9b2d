/*
 * Stand-in for a billing purchase. The billing stand-in never makes one.
 */
package zalmelio.quickeyboard.util;

public class Purchase {
    protected String mSku;

    public String getSku() {
        return mSku;
    }
}
