/*
 * Callback invoked with the index path of a clicked table cell.
 */
package zalmelio.quickeyboard.tableview;

public interface OnCellClickListener {
	void onCellClick(IndexPath indexPath);
}
