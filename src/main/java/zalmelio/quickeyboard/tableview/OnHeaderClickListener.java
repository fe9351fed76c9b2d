/*
 * Callback invoked with the index path of a clicked section header.
 */
package zalmelio.quickeyboard.tableview;

public interface OnHeaderClickListener {
	void onHeaderClick(IndexPath indexPath);
}
