/*
 * Shows text-replacement shortcuts, each pairing a shortcut with its expansion, in a list whose
 * rows can be dragged or swiped open to a delete button. The pairs are stored as two parallel
 * preference lists; setOriginalDictionary joins them into "key:::value" strings in arrRows and,
 * while the search box holds text, also builds arrRows2 from the pairs whose key or value contains
 * the query. The adapter reads arrRows2 in search mode and arrRows otherwise. Drags and deletes
 * edit arrRows, and updateData splits it back into the two lists, saves them and stamps the change
 * time. Tapping a row or the add button stores an index in GlobalScope.nDictionaryIndex, -1 for a
 * new entry, and opens the edit screen.
 */
package zalmelio.quickeyboard;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;
import java.util.Date;

import zalmelio.quickeyboard.libraries.Preferences;
import zalmelio.quickeyboard.variables.GlobalConstants;
import zalmelio.quickeyboard.variables.GlobalScope;

public class TextReplacementActivity extends Activity
        implements SlideAndDragListView.OnDragListener, SlideAndDragListView.OnSlideListener,
        SlideAndDragListView.OnMenuItemClickListener, SlideAndDragListView.OnItemDeleteListener
{
    private final String TAG = getClass().getSimpleName();
    SlideAndDragListView<String> lstRows;
    SearchView searchRows;
    /**
     * Position where the current drag began, saved by onDragViewStart and passed with the drop
     * position to replaceItems.
     */
    private int startDragPosition;
    /**
     * Parallel lists: index i of arrKeys and index i of arrVals form one pair.
     */
    private ArrayList<String> arrKeys;
    private ArrayList<String> arrVals;
    private ArrayList<String> arrKeys2;
    private ArrayList<String> arrVals2;
    /**
     * Every pair, joined; this is the list given to the drag listener and the one updateData
     * saves.
     */
    private ArrayList<String> arrRows;
    /**
     * Search hits in the same joined form; built only in search mode, so the field stays null
     * until the first search.
     */
    private ArrayList<String> arrRows2;
    boolean isSearchMode()
    {
        // Search mode simply means a non-empty query; clearing the box returns to the full list.
        return ((searchRows.getQuery().toString().equals(""))?false:true);
    }

    void setOriginalDictionary()
    {
        arrKeys = GlobalScope.preferences.getListString(GlobalConstants.SHOURTCUT_KEY);
        arrVals = GlobalScope.preferences.getListString(GlobalConstants.DICTIONARY_VAL);
        //Set items
        arrRows = new ArrayList<String>();
        int i;
        for (i=0;i<arrKeys.size();i++)
        {
            // Assumes arrVals has at least as many entries as arrKeys. Readers split on the first
            // ":::" for the key and keep the rest as the value, so a value may contain ":::" but a
            // key may not.
            arrRows.add(arrKeys.get(i) + ":::" + arrVals.get(i));
        }

        // arrKeys2 and arrVals2 refer to the same list objects as arrKeys and arrVals, so the
        // removals below shrink those lists too; arrRows is already built and keeps every pair.
        arrKeys2 = arrKeys;
        arrVals2 = arrVals;
        if (isSearchMode())
        {
            String searchKeyword = searchRows.getQuery().toString().toLowerCase();
            // Matching ignores case on both key and value. After a removal i steps back, so the
            // pair that shifted into slot i is tested too. Example: query "ab" with keys [abc, x,
            // xab]: "x" is removed at i=1, i returns to 1 and "xab" is kept.
            for (i=0;i<arrKeys2.size();i++)
            {
                if (arrKeys2.get(i).toLowerCase().contains(searchKeyword) || arrVals2.get(i).toLowerCase().contains(searchKeyword))
                    continue;
                arrKeys2.remove(i);
                arrVals2.remove(i);
                i--;
            }
            //Set items
            arrRows2 = new ArrayList<String>();
            for (i=0;i<arrKeys2.size();i++)
            {
                arrRows2.add(arrKeys2.get(i) + ":::" + arrVals2.get(i));
            }
        }
        // Runs on every query change and in onStart, so the menu, listeners and adapter are
        // attached again each time.
        setActionsOnListView();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Reloading in onStart picks up entries saved by the edit screen when the user comes back.
        setOriginalDictionary();
    }

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // getCount, getItem and getView all choose their source from isSearchMode, so they
            // agree on which list a position refers to.
            return isSearchMode()?arrRows2.size():arrRows.size();
        }

        @Override
        public Object getItem(int position) {
            return isSearchMode()?arrRows2.get(position):arrRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id changes whenever rows are reordered or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomViewHolder cvh;
            // Touch listeners are attached once per inflated row; reused rows only get fresh tags
            // below.
            if (convertView == null) {
                cvh = new CustomViewHolder();
                convertView = LayoutInflater.from(TextReplacementActivity.this).inflate(R.layout.text_replacement_row, null);
                cvh.txvKey = (TextView) convertView.findViewById(R.id.txvKey);
                cvh.txvDescription = (TextView) convertView.findViewById(R.id.txvDescription);
                cvh.imvDrag = (ImageView) convertView.findViewById(R.id.imvDrag);
                cvh.imvDrag.setOnTouchListener(mOnTouchListener);
                convertView.setTag(cvh);
                cvh.txvKey.setOnTouchListener(mOnTouchListener2);
                cvh.txvDescription.setOnTouchListener(mOnTouchListener2);
            } else {
                cvh = (CustomViewHolder) convertView.getTag();
            }
            // recycled rows must point at their current position
            cvh.imvDrag.setTag(position);
            // The text views carry the position as a String and the drag handle as an Integer;
            // mOnTouchListener starts a drag only for an Integer tag, so touching the text never
            // starts one.
            cvh.txvKey.setTag("" + position);
            cvh.txvDescription.setTag("" + position);
            String s = isSearchMode()?arrRows2.get(position):arrRows.get(position);
            // The key is the text before the first ":::" and the description everything after it,
            // including any later ":::".
            cvh.txvKey.setText(s.split(":::")[0]);
            cvh.txvDescription.setText(s.split(":::", 2)[1]);
            return convertView;
        }

        class CustomViewHolder {
            TextView txvKey;
            TextView txvDescription;
            ImageView imvDrag;
        }

        private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Object o = v.getTag();
                if (o != null && o instanceof Integer) {
                    lstRows.startDrag((int) o);
                }
                // Returning false leaves the touch unconsumed.
                return false;
            }
        };
        private View.OnTouchListener mOnTouchListener2 = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up action opens the editor, and returning true consumes every
                // touch on these text views.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int nIndex = Integer.parseInt(v.getTag().toString());
                    // The edit screen indexes the full stored lists, so a search hit is looked up there.
                    GlobalScope.nDictionaryIndex = isSearchMode() ? GlobalScope.preferences.getListString(GlobalConstants.SHOURTCUT_KEY).indexOf(arrKeys2.get(nIndex)) : nIndex;
                    loadAddRowView();
                }
                return true;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_replacement);
        // Assigns the shared store that setOriginalDictionary reads in onStart, which runs after
        // onCreate.
        GlobalScope.preferences = new Preferences(this);

        arrangeUIComponents();
        if (android.os.Build.VERSION.SDK_INT >= 21)
            customizeStatusBar();
    }
    private void customizeStatusBar()
    {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
    }
    private void arrangeUIComponents()
    {
        searchRows = (SearchView)findViewById(R.id.searchRows);
        // Both submitting and each text change reload the lists from preferences, so filtering
        // always starts from the full stored set.
        searchRows.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                setOriginalDictionary();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                setOriginalDictionary();
                return true;
            }
        });
    }
    private void setActionsOnListView()
    {
        lstRows = (SlideAndDragListView)findViewById(R.id.lstRows);
        // The delete menu and the drag, slide and delete listeners are set up only outside search
        // mode.
        if (!isSearchMode())
        {
            Menu mMenu = new Menu(true, 0);
            // Item 0 of the swipe menu, on direction -1, is the delete button that onMenuItemClick
            // maps to deleteItem.
            mMenu.addItem(new MenuItem.Builder().setWidth(250)
                    .setBackground(new ColorDrawable(Color.RED))
                    .setText("Delete")
                    .setDirection(-1)
                    .setTextColor(Color.WHITE)
                    .setTextSize(15)
                    .build());
            lstRows.setMenu(mMenu);
            // Passes arrRows, the full list, as the drag data.
            lstRows.setOnDragListener(this, arrRows);
            lstRows.setOnMenuItemClickListener(this);
            lstRows.setOnItemDeleteListener(this);
            lstRows.setOnSlideListener(this);
        }
        lstRows.setAdapter(mAdapter);
    }

    private void updateData()
    {
        // Rebuilds both parallel lists from arrRows, which holds every edit made on this screen.
        arrKeys = new ArrayList<String>();
        arrVals = new ArrayList<String>();
        for (int i = 0 ; i < arrRows.size(); i++)
        {
            String sRow = arrRows.get(i);
            arrKeys.add(sRow.split(":::")[0]);
            arrVals.add(sRow.split(":::", 2)[1]);
        }
        GlobalScope.preferences.putListString(GlobalConstants.SHOURTCUT_KEY, arrKeys);
        GlobalScope.preferences.putListString(GlobalConstants.DICTIONARY_VAL, arrVals);
        // Stores the save time in milliseconds as a string.
        GlobalScope.preferences.setStringValue(GlobalConstants.sLastDictionaryChangedTimeStamp, "" + new Date().getTime());
    }

    private void replaceItems(int pos1, int pos2)
    {
        // In search mode nothing is saved.
        if (isSearchMode())
        {
            return;
        }
        // Saves arrRows in its current order; pos1 and pos2 are not read.
        updateData();
        // Setting the adapter again redraws the list from the updated arrays.
        lstRows.setAdapter(mAdapter);
    }
    private void deleteItem(int itemPosition)
    {
        // In search mode itemPosition indexes the search hits; the same pair is found in the full list.
        if (isSearchMode())
            itemPosition = arrRows.indexOf(arrRows2.remove(itemPosition));
        // Example: hits [a:::1, c:::3] within the full list [a:::1, b:::2, c:::3]; deleting hit 1
        // removes "c:::3" from arrRows2, finds it at index 2 and removes it there. indexOf takes
        // the first equal row, so with duplicate pairs the earliest copy is deleted.
        arrRows.remove(itemPosition);
        updateData();
        lstRows.setAdapter(mAdapter);
    }
    public void goBack(View view)
    {
        // The exit animation is set before finishing.
        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_right);
        finish();
    }

    private void loadAddRowView()
    {
        // The row index travels in GlobalScope.nDictionaryIndex rather than in the intent, so
        // every caller sets it first.
        Intent navigationIntent = new Intent(this, AddTextReplacementActivity.class);
        final ActivityOptions options = ActivityOptions.makeCustomAnimation(this, R.animator.slide_in_left, R.animator.slide_out_left);
        final Bundle bndNavigation = options.toBundle();
        startActivity(navigationIntent, bndNavigation);
    }
    public void addRow(View view) {
        // -1 marks a new entry rather than an edit of an existing index.
        GlobalScope.nDictionaryIndex = -1;
        loadAddRowView();
    }
    @Override
    public void onDragViewStart(int position) {
        Log.e(TAG, "onDragViewStart   " + position);
        startDragPosition = position;
    }

    @Override
    public void onDragViewMoving(int position) {
        Log.e(TAG, "onDragViewMoving   " + position);
    }

    @Override
    public void onDragViewDown(int position) {
        Log.e(TAG, "onDragViewDown   " + startDragPosition + ":" + position);
        // Sends the saved start position and the drop position once the dragged row is released.
        replaceItems(startDragPosition, position);
    }

    @Override
    public void onItemDeleteAnimationFinished(View view, int position) {
        // Refreshes the list once the delete animation has finished.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
        // The value goes back to the list: 1 after a delete or for a right-side second button, 2
        // for a left-side second button, 0 for any other combination.
        int result = 0;
        switch (direction) {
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
            case 1:
                switch (buttonPosition) {
                    case 0:
                        break;
                    case 1:
                        result = 1;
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
