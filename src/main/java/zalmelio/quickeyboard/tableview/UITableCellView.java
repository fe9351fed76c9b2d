/*
 * Builds one row in code: an emoji label that takes the spare width, with a switch at its end.
 * Padding is in density-independent units. A gradient background that changes when pressed is set
 * only when setBackgroundColor is called.
 */
package zalmelio.quickeyboard.tableview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * One emoji row: the emoji and a switch for its usage status.
 */
public class UITableCellView extends LinearLayout {
    public Switch switchChangeEmojiUsageStatus;
    private TextView txvEmoji;

    public UITableCellView(Context context, IndexPath indexPath, String emoji, boolean enableUsageStatus) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp in pixels. At density 2 this is 16 px, giving 32 px at the sides and 16 px at the
        // top and bottom.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding * 2, padding, padding * 2, padding);
        txvEmoji = new TextView(context);
        txvEmoji.setTextSize(24);
        // Width 0 with weight 1 makes the label take whatever width the switch leaves, which keeps
        // the switch at the right edge.
        addView(txvEmoji, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchChangeEmojiUsageStatus = new Switch(context);
        addView(switchChangeEmojiUsageStatus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setEmoji(emoji);
        setUsageStatus(enableUsageStatus);
    }

    public void setEmoji(String emoji) {
        txvEmoji.setText(emoji);
    }

    public void setUsageStatus(boolean enableUsageStatus) {
        switchChangeEmojiUsageStatus.setChecked(enableUsageStatus);
    }

    /**
     * Each array holds the two colours of a gradient: one pair for the normal state, one for the
     * pressed state.
     */
    public void setBackgroundColor(int[] normalColors, int[] pressedColors) {
        StateListDrawable background = new StateListDrawable();
        // The pressed entry must come first: StateListDrawable uses the first entry that matches,
        // and the empty state set matches every state. In the other order, the pressed gradient
        // would never show.
        background.addState(new int[]{android.R.attr.state_pressed}, new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, pressedColors));
        background.addState(new int[]{}, new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, normalColors));
        setBackground(background);
    }
}
