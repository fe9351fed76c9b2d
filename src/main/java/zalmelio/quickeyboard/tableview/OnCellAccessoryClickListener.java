/*
 * Callback receiving the index path of a cell whose accessory was clicked.
 */
package zalmelio.quickeyboard.tableview;

public interface OnCellAccessoryClickListener {
	void onCellAccessoryClick(IndexPath indexPath);
}
