/*
 * Adds or edits one shortcut-to-phrase pair, kept as two index-aligned string lists in
 * Preferences. GlobalScope.nDictionaryIndex picks the mode: -1 appends a new pair, and any other
 * value prefills the fields and later overwrites the pair at that index. Two text watchers keep
 * Save enabled only while neither field matches an existing key or phrase. saveRow trims both
 * fields, writes both lists back, records the change time and closes the screen.
 */
package zalmelio.quickeyboard;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Date;

import zalmelio.quickeyboard.libraries.Preferences;
import zalmelio.quickeyboard.variables.GlobalConstants;
import zalmelio.quickeyboard.variables.GlobalScope;

public class AddTextReplacementActivity extends Activity {
    EditText edtKey;
    EditText edtVal;
    Button btnSaveRow;
    /**
     * Parallel lists: the shortcut at index i belongs to the phrase at index i, so every add or
     * set touches both.
     */
    private ArrayList<String> arrKeys, arrVals;
    // The shortcut field's last verdict; a shortcut left as it came is not refused.
    private boolean isValidShortcut = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The framework requires window features to be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text_replacement);
        // Replaces the shared Preferences instance with one bound to this activity; saveRow later
        // writes through this same instance.
        GlobalScope.preferences = new Preferences(AddTextReplacementActivity.this);
        arrKeys = GlobalScope.preferences.getListString(GlobalConstants.SHOURTCUT_KEY);
        arrVals = GlobalScope.preferences.getListString(GlobalConstants.DICTIONARY_VAL);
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
        btnSaveRow = (Button) findViewById(R.id.btnSaveRow);
        edtVal = (EditText) findViewById(R.id.edtPhrase);
        edtKey = (EditText) findViewById(R.id.edtShortcut);
        // The prefill runs before the watchers are attached, so the loaded values are not checked
        // and Save keeps its starting enabled state until a field is edited.
        if (GlobalScope.nDictionaryIndex >= 0) {
            edtKey.setText(arrKeys.get(GlobalScope.nDictionaryIndex));
            edtVal.setText(arrVals.get(GlobalScope.nDictionaryIndex));
        }
        edtVal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save stays disabled while the phrase equals any existing key or phrase, or the
                // shortcut is refused. An empty phrase is not blocked here, unlike the key field.
                if (!isValidShortcut || arrVals.contains(String.valueOf(s)) || arrKeys.contains(String.valueOf(s)))
                    btnSaveRow.setEnabled(false);
                else
                    btnSaveRow.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compares the untrimmed text. With keys ["brb"], typing "brb" or clearing the
                // field refuses the shortcut and disables Save, while "brb " passes. The phrase
                // watcher reads this flag on its next change.
                isValidShortcut = !(s.length() == 0 || arrVals.contains(String.valueOf(s)) || arrKeys.contains(String.valueOf(s)));
                btnSaveRow.setEnabled(isValidShortcut);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void saveRow(View view) {
        String sTrimedStringKey = edtKey.getText().toString().trim();
        String sTrimedStringVal = edtVal.getText().toString().trim();
        // An empty shortcut falls back to the phrase itself, so shortcut "" with phrase "on my
        // way" stores "on my way" as both key and phrase.
        if (sTrimedStringKey.equals("")) sTrimedStringKey = sTrimedStringVal;
        // -1 marks a new pair. Any other value replaces the existing pair through set, which
        // throws if the index is past the end of the list.
        if (GlobalScope.nDictionaryIndex == -1) {
            arrKeys.add(sTrimedStringKey);
            arrVals.add(sTrimedStringVal);
        } else {
            arrKeys.set(GlobalScope.nDictionaryIndex, sTrimedStringKey);
            arrVals.set(GlobalScope.nDictionaryIndex, sTrimedStringVal);
        }
        // Both complete lists are passed back under their own keys after the change.
        GlobalScope.preferences.putListString(GlobalConstants.SHOURTCUT_KEY, arrKeys);
        GlobalScope.preferences.putListString(GlobalConstants.DICTIONARY_VAL, arrVals);
        // Stores the current epoch time in milliseconds, as a decimal string, under the
        // last-changed key.
        GlobalScope.preferences.setStringValue(GlobalConstants.sLastDictionaryChangedTimeStamp, "" + (new Date().getTime()));
        goBack(null);
    }

    /**
     * Closes this screen with the slide-right transition; the view argument is not read, so null
     * is accepted.
     */
    public void goBack(View view) {
        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_right);
        finish();
    }
}
