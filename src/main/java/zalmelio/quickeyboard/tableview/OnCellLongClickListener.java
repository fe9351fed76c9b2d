/*
 * Callback for a long-pressed cell, given its index path and returning a boolean.
 */
package zalmelio.quickeyboard.tableview;

public interface OnCellLongClickListener {
	boolean onCellLongClick(IndexPath indexPath);
}
