/*
 * Supplies a table of emoji grouped by category, with one switch per emoji showing its usage
 * status. Groups and rows come from two parallel lists taken from KeyboardVariable. cellItemForRow
 * turns each emoji into a cell item carrying its current flag from GlobalScope.preferences.
 * cellViewForRow builds or reuses a cell view and attaches a listener that writes the flag back
 * when the switch is toggled. Each emoji's flag is stored under EMOJI_USAGE_PREFIX plus the emoji,
 * with 0 (also the default when unset) meaning switched on, so GlobalScope.preferences must be set
 * before rows are requested.
 */
package zalmelio.quickeyboard.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.CompoundButton;

import java.util.ArrayList;

import zalmelio.quickeyboard.R;
import zalmelio.quickeyboard.keyboard.KeyboardVariable;
import zalmelio.quickeyboard.tableview.IndexPath;
import zalmelio.quickeyboard.tableview.UITableCellItem;
import zalmelio.quickeyboard.tableview.UITableCellView;
import zalmelio.quickeyboard.tableview.UITableHeaderItem;
import zalmelio.quickeyboard.tableview.UITableHeaderView;
import zalmelio.quickeyboard.tableview.UITableViewAdapter;
import zalmelio.quickeyboard.variables.GlobalConstants;
import zalmelio.quickeyboard.variables.GlobalScope;

public class EmojiUITableViewAdapter extends UITableViewAdapter {
	
	private Context context;
	ArrayList<ArrayList<String>> arrEmojis;
	ArrayList<String> arrCategoryNames;
	/**
	 * Each of the four color arrays has two entries and is passed as a pair to
	 * UITableCellView.setBackgroundColor; all eight entries currently resolve to the same color
	 * resource.
	 */
	private int[] color_line1_default;
	private int[] color_line2_default;
	private int[] color_line1_pressed;
	private int[] color_line2_pressed;
	public EmojiUITableViewAdapter(Context c) {
		context = c;
		KeyboardVariable keyboardVariable = new KeyboardVariable();
		arrEmojis = keyboardVariable.arrAllCategoryEmojis;
		// Element 0 is dropped from both the emoji groups and the category names, so group i still
		// lines up with name i; headerItemForGroup relies on that alignment.
		arrEmojis.remove(0);
		arrCategoryNames = keyboardVariable.arrEmojiCategoryNames;
		arrCategoryNames.remove(0);
		color_line1_default = new int[]{context.getResources().getColor(R.color.colorGentle),
				context.getResources().getColor(R.color.colorGentle)};
		color_line2_default = new int[]{context.getResources().getColor(R.color.colorGentle),
				context.getResources().getColor(R.color.colorGentle)};
		color_line1_pressed = new int[]{context.getResources().getColor(R.color.colorGentle),
				context.getResources().getColor(R.color.colorGentle)};
		color_line2_pressed = new int[]{context.getResources().getColor(R.color.colorGentle),
				context.getResources().getColor(R.color.colorGentle)};
	}

	@Override
	public int numberOfGroups() {
		return arrEmojis.size();
	}

	@Override
	public int numberOfRows(int group) {
		return arrEmojis.get(group).size();
	}

	@Override
	public UITableHeaderItem headerItemForGroup(Context context, IndexPath indexPath) {
		return new UITableHeaderItem(arrCategoryNames.get(indexPath.getGroup()));
	}

	@Override
	public UITableCellItem cellItemForRow(Context context, IndexPath indexPath) {
		boolean enableUsageStatus = false;
		String emoji = arrEmojis.get(indexPath.getGroup()).get(indexPath.getRow());
		// A missing key reads as 0, so an emoji that has never been toggled starts with its switch
		// on.
		if(GlobalScope.preferences.getIntValue(GlobalConstants.EMOJI_USAGE_PREFIX + emoji, 0) == 0) {
			enableUsageStatus = true;
		}
		return new UITableCellItem(emoji, enableUsageStatus, indexPath.getPosition());
	}

	@Override
	public UITableHeaderView headerViewForGroup(Context context, IndexPath indexPath, final UITableHeaderItem cellItem, UITableHeaderView convertView) {
		UITableHeaderView headerView = null;
		if(convertView == null) {
			headerView = new UITableHeaderView(context, indexPath);
		} else {
			headerView = convertView;
		}
		headerView.setTitle(cellItem.title);
		return headerView;
	}

	@Override
	public UITableCellView cellViewForRow(Context context, IndexPath indexPath, final UITableCellItem cellItem, UITableCellView convertView) {
		UITableCellView cellView = null;
		// A null convertView means a new cell view is built; otherwise a recycled view is refilled
		// with this row's emoji and flag.
		if(convertView == null) {
			Log.e("*****", indexPath.getPosition() + " : null");
			cellView = new UITableCellView(context, indexPath, cellItem.emoji, cellItem.enableUsageStatus);
		} else {
			Log.e("*****", indexPath.getPosition() + " : existing");
			cellView = convertView;
			// The old listener is detached first because it still refers to the previous row's
			// cellItem. If setUsageStatus changes the switch, that listener would otherwise flip
			// the previous emoji's stored flag.
			cellView.switchChangeEmojiUsageStatus.setOnCheckedChangeListener(null);
			cellView.setEmoji(cellItem.emoji);
			cellView.setUsageStatus(cellItem.enableUsageStatus);
		}
		cellView.switchChangeEmojiUsageStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int status = GlobalScope.preferences.getIntValue(GlobalConstants.EMOJI_USAGE_PREFIX + cellItem.emoji, 0);
				// The flag is written only when the switch and the stored value disagree. For
				// example, status 0 with the switch turned off gives false != true, so 1 - 0 = 1
				// is stored. A redundant callback with matching states writes nothing.
				if(isChecked != (status == 0)) {
					GlobalScope.preferences.setIntValue(GlobalConstants.EMOJI_USAGE_PREFIX + cellItem.emoji, 1 - status);
				}
			}
		});
		// Even and odd rows get alternating color pairs, counted by row within the group, not by
		// overall position.
		if(indexPath.getRow() % 2 == 0) {
			cellView.setBackgroundColor(color_line1_default, color_line1_pressed);
		} else {
			cellView.setBackgroundColor(color_line2_default, color_line2_pressed);
		}
		return cellView;
	}
}
