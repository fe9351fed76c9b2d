/*
 * Section header item that holds only a title, which is null without one.
 */
package zalmelio.quickeyboard.tableview;

public class UITableHeaderItem extends UITableItem {
    public UITableHeaderItem() {
        super(null);
    }

    public UITableHeaderItem(String title) {
        super(title);
    }
}
