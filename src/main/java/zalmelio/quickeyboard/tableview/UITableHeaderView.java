/*
 * A bold dark-grey label on a light grey band, padded 16 dp at the left and top and 8 dp at the
 * right and bottom. Its title is set through setTitle, not at construction.
 */
package zalmelio.quickeyboard.tableview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * A group's header: its title on a grey band.
 */
public class UITableHeaderView extends TextView {

    public UITableHeaderView(Context context, IndexPath indexPath) {
        super(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding * 2, padding * 2, padding, padding);
        setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
        setTextColor(Color.DKGRAY);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setTitle(String title) {
        setText(title);
    }
}
