/*
 * Base for table items, holding only a public, mutable title string.
 */
package zalmelio.quickeyboard.tableview;

public abstract class UITableItem {
    public String title;

    public UITableItem(String title) {
        this.title = title;
    }
}
