/*
 * Adds or edits one user word in two stored collections: an ordered list of prediction words and a
 * word-to-priority map. GlobalScope.nDictionaryIndex chooses the mode, -1 for a new word and
 * otherwise the list position to prefill and replace. A text watcher disables Save for an empty or
 * already listed word. saveRow trims the text, updates the list and the map together, writes both
 * back, stamps the change time and closes.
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
import java.util.HashMap;
import java.util.Map;

import zalmelio.quickeyboard.libraries.Preferences;
import zalmelio.quickeyboard.variables.GlobalConstants;
import zalmelio.quickeyboard.variables.GlobalScope;

public class AddWordPredictionActivity extends Activity {
    EditText edtWord;
    Button btnSaveRow;
    /**
     * Maps each word to its priority, stored as the decimal string of an int constant.
     */
    Map<String, String> dictWordList;
    private ArrayList<String> arrPredictions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_word_prediction);
        GlobalScope.preferences = new Preferences(AddWordPredictionActivity.this);
        arrPredictions = GlobalScope.preferences.getListString(GlobalConstants.PREDICTION_KEY);
        // An empty HashMap is supplied as the default for when nothing is stored yet.
        dictWordList = GlobalScope.preferences.getStringDictionary(GlobalConstants.WORDLIST_KEY, new HashMap<String, String>());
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
        edtWord = (EditText) findViewById(R.id.edtWord);
        // The word is prefilled before the watcher is attached, so Save keeps its starting state
        // until the word is edited.
        if (GlobalScope.nDictionaryIndex >= 0) {
            edtWord.setText(arrPredictions.get(GlobalScope.nDictionaryIndex));
        }
        edtWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the raw text: a string of only spaces has a nonzero length and passes,
                // and saveRow then trims it to "".
                if (s.length() == 0 || arrPredictions.contains(String.valueOf(s)))
                    btnSaveRow.setEnabled(false);
                else
                    btnSaveRow.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void saveRow(View view) {
        String sTrimedString = edtWord.getText().toString().trim();
        if (GlobalScope.nDictionaryIndex == -1) {
            // String concatenation turns the int priority into its decimal text.
            dictWordList.put(sTrimedString, "" + GlobalConstants.SUPPER_PRIORITY);
            arrPredictions.add(sTrimedString);
        } else {
            // The old word's map entry is removed first, so renaming "teh" to "the" leaves only
            // "the" in the map. When the word is unchanged, the put restores the entry.
            dictWordList.remove(arrPredictions.get(GlobalScope.nDictionaryIndex));
            dictWordList.put(sTrimedString, "" + GlobalConstants.SUPPER_PRIORITY);
            arrPredictions.set(GlobalScope.nDictionaryIndex, sTrimedString);
        }
        GlobalScope.preferences.putListString(GlobalConstants.PREDICTION_KEY, arrPredictions);
        GlobalScope.preferences.setStringDictionary(GlobalConstants.WORDLIST_KEY, dictWordList);
        // Records the current time in epoch milliseconds as a string, after both collections are
        // written.
        GlobalScope.preferences.setStringValue(GlobalConstants.sLastDictionaryChangedTimeStamp, "" + (new Date().getTime()));
        goBack(null);
    }

    public void goBack(View view) {
        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_right);
        finish();
    }
}
