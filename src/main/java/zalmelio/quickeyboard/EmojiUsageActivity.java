/*
 * Lists emojis through a custom table adapter and offers one button that flips every emoji's
 * stored flag at once. A global flag under EMOJIS_ACTIVE_ALL_STATUS holds 0 or 1 and picks the
 * button label. Each click inverts that flag, writes the new value to the per-emoji key of every
 * emoji in categories from index 1 on, and hands the same adapter to the table again.
 */
package zalmelio.quickeyboard;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import zalmelio.quickeyboard.adapter.EmojiUITableViewAdapter;
import zalmelio.quickeyboard.keyboard.KeyboardVariable;
import zalmelio.quickeyboard.libraries.Preferences;
import zalmelio.quickeyboard.tableview.UITableView;
import zalmelio.quickeyboard.variables.GlobalConstants;
import zalmelio.quickeyboard.variables.GlobalScope;

public class EmojiUsageActivity extends Activity {
    private final String TAG = getClass().getSimpleName();
    UITableView listView;
    Button btnSwitchStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_usage);
        GlobalScope.preferences = new Preferences(EmojiUsageActivity.this);
        arrangeUIComponents();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            customizeStatusBar();
        }
    }

    private void customizeStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
    }

    private void arrangeUIComponents() {
        final EmojiUITableViewAdapter tableViewAdapter = new EmojiUITableViewAdapter(this);
        listView = (UITableView) findViewById(R.id.listView);
        listView.setAdapter(tableViewAdapter);
        btnSwitchStatus = (Button) findViewById(R.id.btnSwitchStatus);
        // A stored 0, or no stored value, shows "Disable All"; 1 shows "Enable All".
        btnSwitchStatus.setText(GlobalScope.preferences.getIntValue(GlobalConstants.EMOJIS_ACTIVE_ALL_STATUS, 0) == 0 ? "Disable All" : "Enable All");
        btnSwitchStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int status = GlobalScope.preferences.getIntValue(GlobalConstants.EMOJIS_ACTIVE_ALL_STATUS, 0);
                // 1 - status flips 0 to 1 and 1 to 0; the label is then read back from the stored
                // value.
                GlobalScope.preferences.setIntValue(GlobalConstants.EMOJIS_ACTIVE_ALL_STATUS, 1 - status);
                btnSwitchStatus.setText(GlobalScope.preferences.getIntValue(GlobalConstants.EMOJIS_ACTIVE_ALL_STATUS, 0) == 0 ? "Disable All" : "Enable All");
                // The new flag, not the old one, is written to every emoji. After a click from 0,
                // every per-emoji key holds 1 and the label reads "Enable All".
                disableAllEmojis(1 - status);
                // The adapter is assigned again after the per-emoji values change, so the table
                // receives its data anew.
                listView.setAdapter(tableViewAdapter);
            }
        });
    }

    private void disableAllEmojis(int status) {
        KeyboardVariable keyboardVariable = new KeyboardVariable();
        // Starts at category 1, so emojis in category 0 keep their own values. Each key is the
        // usage prefix followed by the emoji string.
        for (int i = 1; i < keyboardVariable.arrAllCategoryEmojis.size(); i++) {
            for (int j = 0; j < keyboardVariable.arrAllCategoryEmojis.get(i).size(); j++) {
                GlobalScope.preferences.setIntValue(GlobalConstants.EMOJI_USAGE_PREFIX + keyboardVariable.arrAllCategoryEmojis.get(i).get(j), status);
            }
        }
    }

    public void goBack(View view) {
        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_right);
        finish();
    }
}
