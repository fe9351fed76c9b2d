/*
 * Flattens a UITableViewAdapter's groups into the single list a ListView needs. Each group takes
 * one position for its header plus one per row, and an inner BaseAdapter maps every flat position
 * back to a group and row on each call. The two view types keep headers and cells in separate
 * recycling pools, which is what lets getView cast convertView to the matching class.
 */
package zalmelio.quickeyboard.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * A ListView that shows each group's header followed by its rows.
 */
public class UITableView extends ListView {

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(final UITableViewAdapter tableViewAdapter) {
        super.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                int count = 0;
                // For example, groups of 2 and 3 rows give 3 + 4 = 7 positions.
                for (int group = 0; group < tableViewAdapter.numberOfGroups(); group++) {
                    count += 1 + tableViewAdapter.numberOfRows(group);
                }
                return count;
            }

            /**
             * Walks the groups to the one holding the position; row -1 is the group's header.
             */
            IndexPath indexPathAt(int position) {
                int first = 0;
                int group = 0;
                // Trace with groups of 2 and 3 rows: position 4 is past 0 + 2, so first becomes 3
                // and group becomes 1. Position 4 is not past 3 + 3, giving row 4 - 3 - 1 = 0.
                // Position 3 gives row -1, the header of group 1. The walk repeats for every call,
                // so its cost grows with the number of groups.
                while (position > first + tableViewAdapter.numberOfRows(group)) {
                    first += 1 + tableViewAdapter.numberOfRows(group);
                    group++;
                }
                return new IndexPath(position, group, position - first - 1);
            }

            @Override
            public Object getItem(int position) {
                return indexPathAt(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return indexPathAt(position).getRow() == -1 ? 0 : 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                IndexPath indexPath = indexPathAt(position);
                if (indexPath.getRow() == -1) {
                    return tableViewAdapter.headerViewForGroup(getContext(), indexPath,
                            tableViewAdapter.headerItemForGroup(getContext(), indexPath), (UITableHeaderView) convertView);
                }
                return tableViewAdapter.cellViewForRow(getContext(), indexPath,
                        tableViewAdapter.cellItemForRow(getContext(), indexPath), (UITableCellView) convertView);
            }
        });
    }
}
