package zalmelio.quickeyboard.tableview;

/**
 * Lists the accessory choices for a cell. NONE shows nothing.
 */
public enum AccessoryType {
    /**
     * No accessory on the cell.
     */
    NONE,
    /**
     * A disclosure indicator on the cell.
     */
    DISCLOSURE
}
