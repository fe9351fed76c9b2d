package zalmelio.quickeyboard.tableview;

import android.content.Context;

/**
 * Supplies a UITableView with its groups: a header for each group, then the group's rows.
 */
public abstract class UITableViewAdapter {
    public abstract int numberOfGroups();

    public abstract int numberOfRows(int group);

    public abstract UITableHeaderItem headerItemForGroup(Context context, IndexPath indexPath);

    public abstract UITableCellItem cellItemForRow(Context context, IndexPath indexPath);

    /**
     * convertView is a recycled header view, or null when a new one must be made.
     */
    public abstract UITableHeaderView headerViewForGroup(Context context, IndexPath indexPath, UITableHeaderItem headerItem, UITableHeaderView convertView);

    /**
     * convertView is a recycled cell view, or null when a new one must be made.
     */
    public abstract UITableCellView cellViewForRow(Context context, IndexPath indexPath, UITableCellItem cellItem, UITableCellView convertView);
}
