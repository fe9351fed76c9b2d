/*
 * Turns a key-to-title map into a one-shot list dialog. The map is split into parallel key and
 * title arrays, and the click callback maps the tapped position back to its key.
 */
package zalmelio.quickeyboard.actionsheet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * An action sheet: a plain dialog that lists the items in key order and hands the picked key to
 * the listener.
 */
public class CustomMenu {

    public interface OnMenuItemSelectedListener {
        void MenuItemSelectedEvent(Integer selection);
    }

    public static void show(Activity activity, HashMap<Integer, String> menuItems, final OnMenuItemSelectedListener listener) {
        // The TreeMap fixes one ascending order for both arrays, so keys[i] is the key of
        // titles[i]. For example, keys 3 and 1 show title 1 first, and tapping the second row
        // reports 3.
        TreeMap<Integer, String> sortedItems = new TreeMap<>(menuItems);
        final Integer[] keys = sortedItems.keySet().toArray(new Integer[0]);
        String[] titles = sortedItems.values().toArray(new String[0]);
        new AlertDialog.Builder(activity)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.MenuItemSelectedEvent(keys[which]);
                    }
                })
                .show();
    }
}
