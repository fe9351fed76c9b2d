/*
 * Callback pair for clicks and long clicks on a cell's accessory.
 */
package zalmelio.quickeyboard.tableview;

public interface UITableViewInternalAccessoryListener {
	void onCellAccessoryClick(IndexPath indexPath);
	boolean onCellAccessoryLongClick(IndexPath indexPath);
}
