/*
 * Lets the user manage the stored prediction words and each word's on/off state, both kept in
 * preferences. On every start it reads contact names, once READ_CONTACTS is granted on API 23 and
 * up, merges qualifying name parts into the word dictionary and word list, and saves both.
 * setOriginalDictionary then reloads the list, applies any search filter and rebinds the list
 * view. The row switches, the toggle-all button, slide-to-delete and drag reordering write back to
 * preferences at once and stamp the change time. Tapping a word or the add button opens
 * AddWordPredictionActivity with GlobalScope.nDictionaryIndex set first.
 */
package zalmelio.quickeyboard;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import zalmelio.quickeyboard.libraries.Preferences;
import zalmelio.quickeyboard.libraries.ReadTxt;
import zalmelio.quickeyboard.variables.GlobalConstants;
import zalmelio.quickeyboard.variables.GlobalScope;

/**
 * Screen listing the prediction words. Each row has an on/off switch and can be slid to delete, and
 * outside search mode rows can be dragged to reorder. A word's priority in dictWordList, stored as a
 * string, decides whether prediction is on for it.
 */
public class WordPredictionActivity extends Activity implements SlideAndDragListView.OnDragListener, SlideAndDragListView.OnSlideListener, SlideAndDragListView.OnMenuItemClickListener, SlideAndDragListView.OnItemDeleteListener {

    SlideAndDragListView<String> lstRows;
    private final String TAG = getClass().getSimpleName();
    SearchView searchRows;
    Button btnSwitchStatus;

    /**
     * Maps each word to its priority as a decimal string. The value "0.0" means prediction is off;
     * any other parsed value shows the switch as on.
     */
    Map<String, String> dictWordList = new HashMap<>();

    /**
     * A non-empty query means search mode, and the adapter then reads arrWords2 instead of
     * arrWords.
     */
    boolean isSearchMode() {
        return !searchRows.getQuery().toString().equals("");
    }

    /**
     * Re-reads the dictionary and word list from preferences on every call, so any search filter
     * always starts from the full saved list.
     */
    void setOriginalDictionary() {
        GlobalScope.preferences = new Preferences(this);

        dictWordList = GlobalScope.preferences.getStringDictionary(GlobalConstants.WORDLIST_KEY, new HashMap<String, String>());
        // An empty stored dictionary is seeded from the word file, saved, and given a fresh change
        // time.
        if (dictWordList.size() == 0) {
            ReadTxt readTxt = new ReadTxt(this);
            dictWordList =  readTxt.getWordList();

            GlobalScope.preferences.setStringDictionary(GlobalConstants.WORDLIST_KEY, dictWordList);
            GlobalScope.preferences.setStringValue(GlobalConstants.sLastDictionaryChangedTimeStamp, "" + (new Date()).getTime());
        }

        arrWords = GlobalScope.preferences.getListString(GlobalConstants.PREDICTION_KEY);
        // arrWords2 is the same list object as arrWords, so the filter below removes non-matching
        // words from arrWords as well. The saved list stays whole until it is written back.
        arrWords2 = arrWords;

        if (isSearchMode()) {
            String searchKeyword = searchRows.getQuery().toString().toLowerCase();
            // The search is case-insensitive and matches substrings. For the query "Ma", "Maple"
            // stays and "grape" is removed. The i-- makes the loop recheck the element that
            // shifted into the freed index.
            for (int i = 0; i < arrWords2.size(); i++) {
                if (!arrWords2.get(i).toLowerCase().contains(searchKeyword)) {
                    arrWords2.remove(i);
                    i--;
                }
            }
        }

        setActionsOnListView();
    }


    /**
     * Contacts are re-read on each start, so name words added while the screen was away show up
     * when it returns.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadPhoneContacts();
    }

    /**
     * Request code matched in onRequestPermissionsResult to tell the contacts request apart.
     */
    private final static int PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    listPeopleInAddresBook();
                } else {
                    Toast.makeText(this, "Until you grant the permission, we canot display the names", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_prediction);
        // Preferences must exist before arrangeUIComponents, which reads the prediction status to
        // label the button.
        GlobalScope.preferences = new Preferences(this);

        arrangeUIComponents();

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            customizeStatusBar();
        }
    }


    private void customizeStatusBar() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The translucent flag is cleared and the bar-background flag added so the window
            // draws the status bar itself and setStatusBarColor takes effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
    }


    private void arrangeUIComponents() {
        searchRows = (SearchView) findViewById(R.id.searchRows);
        // Both typing and submitting rebuild the list through setOriginalDictionary, so each
        // keystroke refilters from the saved list.
        searchRows.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                setOriginalDictionary();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                setOriginalDictionary();
                return true;
            }
        });

        btnSwitchStatus = (Button) findViewById(R.id.btnSwitchStatus);
        // Status 0 labels the button "Disable All", and 1 labels it "Enable All".
        btnSwitchStatus.setText(GlobalScope.preferences.getIntValue(GlobalConstants.PREDICTION_STATUS, 0) == 0 ? "Disable All" : "Enable All");
        btnSwitchStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status flips between 0 and 1, and the old value picks the action. From 0,
                // the click stores 1, relabels the button "Enable All", and sets every listed word
                // to "0.0".
                int status =  GlobalScope.preferences.getIntValue(GlobalConstants.PREDICTION_STATUS, 0);
                GlobalScope.preferences.setIntValue(GlobalConstants.PREDICTION_STATUS, 1 - status);
                GlobalScope.preferences.setStringValue(GlobalConstants.sLastDictionaryChangedTimeStamp, "" + (new Date()).getTime());
                btnSwitchStatus.setText(GlobalScope.preferences.getIntValue(GlobalConstants.PREDICTION_STATUS, 0) == 0 ? "Disable All" : "Enable All");
                disableAllPrediction(status == 0);
            }
        });
    }


    void loadPhoneContacts() {
        // Below API 23 the permission is granted at install, so contacts are read directly.
        // Without the permission, the request is sent and the saved list is shown meanwhile.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_READ_CONTACTS);
                setOriginalDictionary();
            } else {
                listPeopleInAddresBook();
            }
        } else {
            listPeopleInAddresBook();
        }
    }

    /**
     * Returns true only when every character is an ASCII letter A-Z or a-z. The range checks use
     * character offsets from 'A' and 'a'. An empty string returns true.
     */
    boolean isEnglishAlphabeticalWords(String sWord) {
        boolean result = true;
        for (int i = 0; i < sWord.length(); i++) {
            char ch = sWord.charAt(i);
            if ((ch - 'A' >= 0 && ch - 'A' <= 'Z' - 'A') || (ch - 'a' >= 0 && ch - 'a' <= 'z' - 'a'))
                continue;

            result = false;
            break;
        }

        return result;
    }

    /**
     * Merges words from contact display names into the stored dictionary and prediction list,
     * saves both, then reloads the screen through setOriginalDictionary.
     */
    void listPeopleInAddresBook() {
        dictWordList = GlobalScope.preferences.getStringDictionary(GlobalConstants.WORDLIST_KEY, new HashMap<String, String>());
        arrContacts = new ArrayList<String>();

        arrWords = GlobalScope.preferences.getListString(GlobalConstants.PREDICTION_KEY);

        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);

        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String name = cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));
                if (name != null) {
                    // Names are split on single spaces. For "Alexander Li", "Alexander" is kept,
                    // and "Li" is skipped for being shorter than five letters. A part with an
                    // accent or hyphen fails the letter test.
                    String[] arr = name.split(" ");
                    for (int i = 0; i < arr.length; i++) {
                        Log.e("***********", arr[i]);
                        // only English words of at least 5 letters are taken from contact names
                        if(arr[i].length() < 5 || (!isEnglishAlphabeticalWords(arr[i]))) continue;
                        double priority;
                        // Only new words get the contact priority; a word already in the
                        // dictionary keeps its stored value.
                        if(dictWordList.get(arr[i]) == null) {
                            dictWordList.put(arr[i], "" + GlobalConstants.SUPPER_PRIORITY_CONTACT);
                        }
                        priority = Double.parseDouble(dictWordList.get(arr[i]));

                        // Every qualifying name word is recorded as a contact, so enabling it
                        // later restores the contact priority rather than the ordinary one.
                        if(!arrContacts.contains(arr[i])) {
                            arrContacts.add(arr[i]);
                        }
                        // A word whose priority is -1 is recorded as a contact but not added to
                        // the prediction list.
                        if(priority == -1) continue;
                        if(!arrWords.contains(arr[i])) {
                            arrWords.add(arr[i]);
                        }
                    }
                }
            }
        }
        cur.close();

        // The whole list is re-sorted case-insensitively each time contacts are read, before it is
        // saved.
        Collections.sort(arrWords, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });

        GlobalScope.preferences.putListString(GlobalConstants.PREDICTION_KEY, arrWords);
        GlobalScope.preferences.setStringDictionary(GlobalConstants.WORDLIST_KEY, dictWordList);
        GlobalScope.preferences.setStringValue(GlobalConstants.sLastDictionaryChangedTimeStamp, "" + (new Date()).getTime());

        setOriginalDictionary();
    }


    /**
     * Writes a priority for each word currently listed, meaning only the search hits in search
     * mode. Disabling stores "0.0". Enabling stores the contact or ordinary priority, depending on
     * arrContacts.
     */
    private void disableAllPrediction(boolean disable) {
        int N = 0;
        if(isSearchMode()) {
            N = arrWords2.size();
        } else {
            N = arrWords.size();
        }

        String sWord;
        for(int i = 0; i < N; i++) {
            if(isSearchMode()) {
                sWord = arrWords2.get(i);
            } else {
                sWord = arrWords.get(i);
            }

            if(disable) {
                dictWordList.put(sWord, "0.0");
            } else {
                if(arrContacts.contains(sWord)) {
                    dictWordList.put(sWord, "" + GlobalConstants.SUPPER_PRIORITY_CONTACT);
                } else {
                    dictWordList.put(sWord, "" + GlobalConstants.SUPPER_PRIORITY);
                }
            }
        }

        GlobalScope.preferences.setStringDictionary(GlobalConstants.WORDLIST_KEY, dictWordList);
        GlobalScope.preferences.setStringValue(GlobalConstants.sLastDictionaryChangedTimeStamp, "" + (new Date()).getTime());

        // Setting the adapter again redraws every row, so the switches show the new priorities.
        lstRows.setAdapter(mAdapter);
    }


    private void setActionsOnListView() {
        lstRows = (SlideAndDragListView<String>) findViewById(R.id.lstRows);
        // The Delete menu and the drag, slide and delete listeners are attached only outside
        // search mode. The drag listener is given arrWords as the list to reorder.
        if (!isSearchMode()) {
            Menu mMenu = new Menu(true, 0);
            mMenu.addItem(new MenuItem.Builder().setWidth(250)
                    .setBackground(new ColorDrawable(Color.RED))
                    .setText("Delete")
                    .setDirection(-1)
                    .setTextColor(Color.WHITE)
                    .setTextSize(15)
                    .build());

            lstRows.setMenu(mMenu);
            lstRows.setOnDragListener(this, arrWords);
            lstRows.setOnMenuItemClickListener(this);
            lstRows.setOnItemDeleteListener(this);
            lstRows.setOnSlideListener(this);
        }
        lstRows.setAdapter(mAdapter);
    }


    private int startDragPosition;

    /**
     * Saves arrWords in its current order under PREDICTION_KEY and records the change time in
     * milliseconds, as the other write paths here do.
     */
    private void updateData() {
        GlobalScope.preferences.putListString(GlobalConstants.PREDICTION_KEY, arrWords);
        GlobalScope.preferences.setStringValue(GlobalConstants.sLastDictionaryChangedTimeStamp, "" + (new Date()).getTime());
    }

    private void replaceItems(int pos1, int pos2) {
        // Saves only outside search mode, where arrWords holds the complete list.
        if (!isSearchMode()) {
            updateData();
            lstRows.setAdapter(mAdapter);
        }
    }

    private void deleteItem(int itemPosition) {
        // In search mode itemPosition indexes the search hits, which arrWords holds too, so the
        // word is taken out of the full stored list that updateData saves.
        if (isSearchMode()) {
            arrWords = GlobalScope.preferences.getListString(GlobalConstants.PREDICTION_KEY);
            arrWords.remove(arrWords2.remove(itemPosition));
        } else {
            // Outside search mode the row position is also the index in the full list. In search
            // mode, arrWords2.remove(int) returns the removed word, and arrWords.remove(Object)
            // drops the first equal entry.
            arrWords.remove(itemPosition);
        }
        updateData();
        lstRows.setAdapter(mAdapter);
    }


    public void goBack(View view) {
        // Applies the slide-right transition, then closes the screen.
        this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_right);
        WordPredictionActivity.this.finish();
    }

    private void loadAddRowView() {
        Intent navigationIntent = new Intent(WordPredictionActivity.this, AddWordPredictionActivity.class);
        Bundle bndNavigation = null;
        bndNavigation = ActivityOptions.makeCustomAnimation(WordPredictionActivity.this, R.animator.slide_in_left, R.animator.slide_out_left).toBundle();
        startActivity(navigationIntent, bndNavigation);
    }

    public void addRow(View view) {
        // Sets the shared index to -1. A row tap instead stores that word's index in the saved
        // list.
        GlobalScope.nDictionaryIndex = -1;
        loadAddRowView();
    }




    /**
     * Words that came from contact names, used only to choose between the contact and ordinary
     * priority when a word is switched on.
     */
    private ArrayList<String> arrContacts = new ArrayList<String>();
    private ArrayList<String> arrWords, arrWords2;

    /**
     * Every method picks arrWords2 in search mode and arrWords otherwise, so counts, items and
     * views stay on the same list.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return isSearchMode() ? arrWords2.size() : arrWords.size();
        }

        @Override
        public Object getItem(int position) {
            return isSearchMode() ? arrWords2.get(position) : arrWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String sWord = "";
            if(isSearchMode()) {
                sWord = arrWords2.get(position);

            } else {
                sWord = arrWords.get(position);
            }

            CustomViewHolder cvh;
            if (convertView == null) {
                cvh = new CustomViewHolder();
                convertView = LayoutInflater.from(WordPredictionActivity.this).inflate(R.layout.word_prediction_row, null);
                cvh.txvKey = (TextView) convertView.findViewById(R.id.txvKey);
                cvh.switchStatus = (Switch) convertView.findViewById(R.id.switchPrediction);
                cvh.imvDrag = (ImageView) convertView.findViewById(R.id.imvDrag);
                // The drag handle and the word text each get their own touch listener. They tell
                // rows apart by the tags set at the end of getView.
                cvh.imvDrag.setOnTouchListener(mOnTouchListener);
                convertView.setTag(cvh);
                cvh.txvKey.setOnTouchListener(mOnTouchListener2);
            } else {
                cvh = (CustomViewHolder) convertView.getTag();
            }
            // A recycled row is bound to its current word: the old listener is detached before the
            // state is set, so it cannot write to the previous word.
            cvh.switchStatus.setOnCheckedChangeListener(null);
            // The switch shows on unless the stored priority parses to exactly 0.0. For example,
            // "0.0" shows off.
            cvh.switchStatus.setChecked( Double.parseDouble(dictWordList.get(sWord)) == 0.0 ? false : true);
            Log.e("***********", sWord + " : " + dictWordList.get(sWord));

            final String s = sWord;
            // Each change writes the whole dictionary to preferences immediately and stamps the
            // change time.
            cvh.switchStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        if(arrContacts.contains(s)) {
                            dictWordList.put(s, "" + GlobalConstants.SUPPER_PRIORITY_CONTACT);
                        } else {
                            dictWordList.put(s, "" + GlobalConstants.SUPPER_PRIORITY);
                        }
                    } else {
                        dictWordList.put(s, "0.0");
                    }
                    GlobalScope.preferences.setStringDictionary(GlobalConstants.WORDLIST_KEY, dictWordList);

                    GlobalScope.preferences.setStringValue(GlobalConstants.sLastDictionaryChangedTimeStamp, "" + (new Date()).getTime());
                }
            });

            // The drag handle gets an Integer tag, which mOnTouchListener checks for. The text
            // gets a String tag, which mOnTouchListener2 parses. Both are reset on each bind so
            // recycled rows carry their current position.
            cvh.imvDrag.setTag(position);
            cvh.txvKey.setTag("" + position);
            cvh.txvKey.setText(sWord);

            return convertView;
        }

        class CustomViewHolder {
            TextView txvKey;
            Switch switchStatus;
            ImageView imvDrag;
        }
    };


    /**
     * Touching the handle starts a drag of that row. Returning false leaves the event for other
     * handlers.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Object obj = v.getTag();
            if (obj != null) {
                if (obj instanceof Integer) {
                    lstRows.startDrag((Integer) obj);
                }
            }
            return false;
        }
    };


    private View.OnTouchListener mOnTouchListener2 = new View.OnTouchListener() {

        // Consumes every touch on the word text and acts only on ACTION_UP.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                int nIndex = Integer.parseInt(v.getTag().toString());
                // The edit screen indexes the full stored list, so a search hit is looked up there.
                GlobalScope.nDictionaryIndex = isSearchMode() ? GlobalScope.preferences.getListString(GlobalConstants.PREDICTION_KEY).indexOf(arrWords2.get(nIndex)) : nIndex;
                loadAddRowView();
            }
            return true;
        }
    };


    @Override
    public void onDragViewStart(int position) {
        Log.e(TAG, "onDragViewStart   " + position);
        // Remembers where the drag began so onDragViewDown can pass both ends to replaceItems.
        startDragPosition = position;
    }

    @Override
    public void onDragViewMoving(int position) {
        Log.e(TAG, "onDragViewMoving   " + position);
    }

    @Override
    public void onDragViewDown(int position) {
        Log.e(TAG, "onDragViewDown   " + startDragPosition + ":" + position);
        replaceItems(startDragPosition, position);
    }

    @Override
    public void onItemDeleteAnimationFinished(View view, int position) {
        // Refreshes the rows after the library's delete animation ends.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
        int result = 0;
        switch (direction) {
            case 1:
                switch (buttonPosition) {
                    case 1:
                        result = 1;
                        break;
                }
                break;
            case -1:
                switch (buttonPosition) {
                    case 0:
                        deleteItem(itemPosition);
                        result = 1;
                        break;
                    case 1:
                        result = 2;
                        break;
                }
                break;
        }
        return result;
    }

    @Override
    public void onSlideOpen(View view, View parentView, int position, int direction) {
        Log.e(TAG, "onSlideOpen   " + position);
    }

    @Override
    public void onSlideClose(View view, View parentView, int position, int direction) {
        Log.e(TAG, "onSlideClose   " + position);
    }
}
