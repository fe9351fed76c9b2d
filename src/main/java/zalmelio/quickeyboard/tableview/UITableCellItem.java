/*
 * Table row for an emoji: the given title is stored both as the base title and in emoji, together
 * with a position and a usage-status flag.
 */
package zalmelio.quickeyboard.tableview;

public class UITableCellItem extends UITableItem {

    public String emoji;        // Emoji unicode
    public int position;        // position of the item
    public boolean enableUsageStatus;   // Emoji usage Status


    /**
     * Leaves title and emoji null, position 0 and the flag false.
     */
    public UITableCellItem() {
        super(null);
    }

    public UITableCellItem(String title, boolean enableUsageStatus, int position) {
        super(title);
        this.emoji = title;
        this.enableUsageStatus = enableUsageStatus;
        this.position = position;
    }
}
