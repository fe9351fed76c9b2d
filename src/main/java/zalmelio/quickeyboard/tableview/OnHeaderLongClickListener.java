/*
 * Callback for a long-pressed section header's index path, returning a boolean.
 */
package zalmelio.quickeyboard.tableview;

public interface OnHeaderLongClickListener {
	boolean onHeaderLongClick(IndexPath indexPath);
}
