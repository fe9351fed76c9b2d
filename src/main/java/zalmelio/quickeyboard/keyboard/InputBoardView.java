/*
 * Builds a custom on-screen keyboard inside an inflated layout: a letter board and a sign board
 * made of Buttons placed by absolute margins, plus a horizontally scrolling emoji grid with a
 * category bar. Every key forwards its touches, with its tag packed into the event source, to one
 * key pad listener. That listener converts them to key pad coordinates and drives touchesBegan,
 * touchesMoved and touchesEnded, which find the key under the finger by position. Typed text,
 * newlines and deletions leave only through the two listener interfaces the owner sets. Shift
 * state, preview popups, recent-emoji ranking kept in GlobalScope.preferences, and two timers for
 * repeat delete and long-press alternatives are state shared across these methods, and
 * onFinishInflate must run its setup steps in order before any touch is handled.
 */
package zalmelio.quickeyboard.keyboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import zalmelio.quickeyboard.R;
import zalmelio.quickeyboard.libraries.FontFitTextView;
import zalmelio.quickeyboard.libraries.Preferences;
import zalmelio.quickeyboard.model.Emoji;
import zalmelio.quickeyboard.variables.GlobalConstants;
import zalmelio.quickeyboard.variables.GlobalScope;

/**
 * Expects to be inflated from XML: its setup runs in onFinishInflate and looks up child views by
 * id, so the layout must contain every id that arrangeUIComponents reads.
 */
public class InputBoardView extends RelativeLayout {

    /**
     * Left and top of each key within the key pad at its last ACTION_DOWN, keyed by the key's tag
     * string; keys sharing a tag, such as the two space keys, share one entry.
     */
    private Map<String, Integer> mapStartPointX;
    private Map<String, Integer> mapStartPointY;

    /**
     * Size of the strip of popup cells inside the preview layer, set by createPath: the key width
     * times the cell count, one key height tall.
     */
    private RelativeLayout.LayoutParams framePopupKeys;
    /**
     * Spacing in pixels used by every key layout, set by setKeyLayoutParameters; after that call
     * the top padding equals the vertical gap and the left padding equals the horizontal gap.
     */
    private int fTopPadding;
    private int fLeftPadding;
    private int fVerticalSpace;
    private int fHorizontalSpace;

    /**
     * One transparent drawable shared as the background of every key button and emoji cell, so the
     * visible key face comes from the separate shadow-tagged TextView drawn beneath each key.
     */
    GradientDrawable shape;
    GradientDrawable shap2;

    /**
     * Next tag for a character key; loadQWERTYView restarts it at 0 and each key that acts as a
     * character bumps it, so those tags run 0, 1, 2 and so on in creation order.
     */
    private int nthKeyTag;

    /**
     * Read once in the constructor from the configuration, so it reflects the orientation at the
     * time the view was built.
     */
    public boolean isLandscape;
    /**
     * Special key last dimmed to TAPPED_ALPHA by a touch, restored to full opacity on the next
     * move and on release.
     */
    private View alphaView;

    /**
     * 0 gives one capital and then drops to 1, 1 shows and types lowercase, 2 keeps capitals until
     * shift is tapped again; it also indexes theme.arrShiftKeyBackgrounds for the shift icon, so
     * that list needs an entry at index 2.
     */
    public int nShiftStatus;
    /**
     * EditorInfo action of the current field, read by setReturnKeyProperties; null leaves the
     * return key label as it is.
     */
    public Integer imeOption;
    /**
     * A value of 1 swaps in the email bottom row in switchSpaceKeySets; null leaves whichever set
     * the key builders made visible.
     */
    public Integer keyboardType;
    public int nQWERTY;   // 0 -> ABC, 1 -> 123
    private KeyboardVariable keyboardVariables;

    public KeyboardTheme theme;

    // emoji variables
    private RelativeLayout rltEmojiContents;
    private HorizontalScrollView hscvEmojis;
    public TextView txvEmojiPackageName;
    /**
     * One Emoji per grid cell in column-major order, including empty padding cells whose
     * nEmojiIndex is -1.
     */
    private ArrayList<Emoji> arrEmojiInfos;
    private ArrayList<ImageView> arrEmojiBottomButtons;
    private ArrayList<TextView> arrCurrentCharacterPreviewLabels;
    /**
     * Starting grid column of each emoji category, used to scroll to a category and to find which
     * one is in view.
     */
    private ArrayList<Integer> arrPosx;
    /**
     * Buttons of the recent-emoji cells (category 0) in grid order, relabelled from arrRecent
     * after each counted tap.
     */
    private ArrayList<Button> arrRecentEmojiKeys;
    /**
     * Only the first 50 grid cells, the ones that position hit tests check while the emoji board
     * is shown.
     */
    private ArrayList<Button> arrEmojiButtons;
    /**
     * Every Button made by addNormalKey, whose labels are re-cased when the shift state changes;
     * the number row keys are not in it.
     */
    private ArrayList<Button> arrBtnAlphabeticKeys;
    /**
     * Emoji strings per category after dropping those flagged in preferences; index 0 is the
     * recent category, copied unfiltered.
     */
    private ArrayList<ArrayList<String>> arrRegularEmojis;
    /**
     * Recent emojis, sorted by stored tap count with the highest first once a tap has been ranked;
     * the first arrDefaultRecentEmojis.size() entries fill the recent cells.
     */
    private ArrayList<String> arrRecent;
    public int gridviewWidth;
    public int gridviewHeight;
    /**
     * Grid size: 3 rows by 15 columns when the screen is wider than tall, otherwise 5 rows by 9
     * columns.
     */
    public int nRows;
    public int nColumns;
    /**
     * Number of grid cells that get a button; the final padding column of the last category is
     * left out.
     */
    public int nTotalCell;
    /**
     * Category whose icon is active in the bottom bar.
     */
    public int nCurrentEmojiCategory;

    private OnCharacterEnteredListener mOnCharacterEnteredListener;
    private OnBackspacePressedListener mOnBackspacePressedListener;

    // prediction variables
    public LinearLayout lltPredictionBanner;
    public LinearLayout lltPredictionBanner2;
    public FontFitTextView txvPrediction1;
    public FontFitTextView txvPrediction2;
    public FontFitTextView txvPrediction3;
    public TextView txvSuffix1;
    public TextView txvSuffix2;
    public TextView txvSuffix3;
    public TextView txvSuffix4;
    public TextView txvSuffix5;

    // layout components
    public RelativeLayout inputView;
    /**
     * LayoutParams of the key whose preview is showing; touchesMoved compares against it so it
     * does not rebuild the same preview.
     */
    private RelativeLayout.LayoutParams currentCharacterPreviewParentFrame;
    /**
     * Popup container added to inputView while a preview is up; its background uses the theme's
     * popup colour.
     */
    private RelativeLayout currentCharacterPreviewLayer;
    public RelativeLayout rltQWERTY;
    private RelativeLayout rltKeyPad;
    private RelativeLayout rltEmojis;
    private RelativeLayout rltBottomBar;
    public RelativeLayout rltWarnning;
    public RelativeLayout rltSubscription;

    private ImageButton btnShift;
    public Button btnNormalSpaceKey;
    public Button btnEmailSpaceKey;
    public Button btnEmailKey;
    public Button btnDotKey;
    private Button btnReturnKey;
    public TextView txvNormalSpaceKey;
    public TextView txvEmailSpaceKey;
    public TextView txvEmailKey;
    public TextView txvDotKey;
    /**
     * Face behind the return key, tagged as shadow and recoloured by makeReturnKey; it stays null
     * when the theme gives special keys no face.
     */
    private TextView txvReturnKeyBackground;
    /**
     * Keys that the hit tests check on the current board: key pad children with a numeric tag
     * other than TAG_SHADOW, in the order they were added.
     */
    private ArrayList<View> arrChildViews;
    /**
     * Character key held while the long-press timer runs; its label selects the alternative
     * characters shown.
     */
    private Button btnLongTappedKey;
    /**
     * True while the preview shows alternatives rather than only the pressed key's own label;
     * moves then only move the highlight, and release types the highlighted cell.
     */
    private boolean isExtendedPreviewMode;

    /**
     * Time in milliseconds of the last shift release, compared with the next one to detect a
     * double tap within 500 ms.
     */
    private long lastClickedShiftKeyTimeStamp = 0;
    /**
     * Time of the last space release, or 0 after any other key is released, so only back-to-back
     * spaces count as a double tap.
     */
    private long lastClickedSpaceKeyTimeStamp = 0;
    /**
     * Time of the last emoji-key press or emoji-board release, used to tell a quick tap on the
     * emoji key from a hold-and-slide.
     */
    private long newLastTappedEmojiKeyTimeStamp = 0;
    /**
     * Time of the last board-switch key press, used at release to decide whether to stay on the
     * new board or go back.
     */
    private long newLastTappedTypeKeyTimeStamp = 0;
    /**
     * Reference time for printTimeDifference.
     */
    private long lastRecordedTimeStamp = 0;

    AudioManager am;

    private Context inputViewContext;
    private Typeface mainFont;

    public InputBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.isLandscape = true;
        }else{
            this.isLandscape = false;
        }
        inputViewContext = context;
    }

    /**
     * Bound to the main looper, so runnables posted from timer or other threads run on the UI
     * thread, where views may be changed.
     */
    public static Handler UIHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        UIHandler.post(runnable);
    }

    /**
     * Initialize a Keyboard UI Platform.
     */
    @Override
    protected void onFinishInflate() {
        // Stored in GlobalScope so the rest of the program shares this instance; it must exist
        // before the steps below, which read and write preferences.
        GlobalScope.preferences = new Preferences(inputViewContext);
        String sFirstLoadedTimeStamp = GlobalScope.preferences.getStringValue(GlobalConstants.sFirstLoadedTimeStamp, "");

        // Records the first launch time in milliseconds only once; checkExpirationDate measures
        // the trial period from this value.
        if(sFirstLoadedTimeStamp.length() == 0)
            GlobalScope.preferences.setStringValue(GlobalConstants.sFirstLoadedTimeStamp, "" + new Date().getTime());

        // Order matters: initialAppData creates theme and keyboardVariables, which getAllEmojis
        // reads; arrangeUIComponents finds the containers the loaders fill; setKeyLayoutParameters
        // sets the spacing that loadQWERTYView uses; arrangeEmojiProperties builds the cells and
        // grid size that loadAllEmojis places.
        initialAppData();
        getAllEmojis();
        arrangeUIComponents();
        setKeyLayoutParameters();
        loadQWERTYView();
        loadEmojiBottomView();
        arrangeEmojiProperties();
        loadAllEmojis();
    }

    /**
     * Decides whether the subscription panel shows. A missing first-load time is recorded and
     * leaves the panel as it is, and either purchase flag at 1 hides it; otherwise the elapsed
     * time is cut from milliseconds to whole seconds and compared with 2592000, which is 30 ×
     * 86400. While the panel is visible the key pad listener drops every key event, so typing
     * stops. Does nothing before GlobalScope.preferences exists.
     */
    public void checkExpirationDate(){
        if(GlobalScope.preferences != null) {
            String sFirstLoadedTimeStamp = GlobalScope.preferences.getStringValue(GlobalConstants.sFirstLoadedTimeStamp, "");
            if (sFirstLoadedTimeStamp.length() == 0) {
                GlobalScope.preferences.setStringValue(GlobalConstants.sFirstLoadedTimeStamp, "" + new Date().getTime());
            } else {
                if (GlobalScope.preferences.getIntValue(GlobalConstants.IAP_ID1, 0) == 1 || GlobalScope.preferences.getIntValue(GlobalConstants.IAP_ID2, 0) == 1) {
                    // bought
                    rltSubscription.setVisibility(GONE);
                } else {
                    // not bought: show the subscription panel after 30 days
                    if((new Date().getTime() - Long.parseLong(sFirstLoadedTimeStamp)) / 1000 > 2592000L){
                        rltSubscription.setVisibility(VISIBLE);
                    }else{
                        rltSubscription.setVisibility(GONE);
                    }
                }
            }
        }
    }

    /**
     * Calculate emoji grid size and positions for drawing these.
     */
    private void arrangeEmojiProperties(){
        // Lays every category out as whole columns of nRows cells, padded with empty cells plus
        // one extra blank column, and records each category's first column in arrPosx. Example
        // with nRows 5: a category of 12 emojis needs 3 columns (12 / 5 = 2, and the remainder
        // adds 1), gets (3 + 1) × 5 = 20 cells of which 8 are empty, and advances sum by 4.
        arrPosx = new ArrayList<>();
        arrEmojiInfos = new ArrayList<>();
        Integer sum = 0;

        // Orientation here comes from the current display metrics, while gridviewHeight below
        // follows isLandscape from construction time.
        nRows  = (getWidthOfScreen() > getHeightOfScreen()) ? 3 : 5;
        nColumns  = (getWidthOfScreen() > getHeightOfScreen()) ? 15 : 9;

        // Each row gets the keyboard height minus two banner heights, divided by nRows; integer
        // truncation can leave a few pixels unused.
        if(isLandscape)
            gridviewHeight = (int) ((getResources().getDimension(R.dimen.keyboard_height2) - 2 * getResources().getDimension(R.dimen.keyboard_banner_height2)) / nRows);
        else
            gridviewHeight = (int) ((getResources().getDimension(R.dimen.keyboard_height) - 2 * getResources().getDimension(R.dimen.keyboard_banner_height)) / nRows);
        // Column width divides the full screen width, so nColumns columns fit across the screen.
        gridviewWidth = getWidthOfScreen() / nColumns;

        for (int i = 0 ; i < keyboardVariables.arrEmojiCategoryNames.size() ; i ++) {
            arrPosx.add(sum);
            ArrayList<String> arrCategoryEmojis = arrRegularEmojis.get(i);
            Integer count = arrCategoryEmojis.size();
            // Columns needed for count emojis, rounded up; a count of 0 gives 0 columns, leaving
            // only the blank padding column.
            int nFullRows = count / nRows + (((count % nRows) == 0) ? 0 : 1);
            for (int j = 0; j < (nFullRows + 1) * nRows; j++) {
                Emoji emoji = new Emoji();
                emoji.nCategoryIndex = i;
                emoji.nEmojiIndex = (j < count) ? j : -1;
                if(j < count)
                    emoji.sUnicode = arrCategoryEmojis.get(j);
                else
                    emoji.sUnicode = "";
                arrEmojiInfos.add(emoji);
            }
            sum += nFullRows + 1;
        }
        // Drops the last category's blank padding column: of sum columns in total, only sum - 1
        // get buttons.
        nTotalCell = (sum - 1) * nRows;
        // Must follow the cell list: resetRecentEmojis builds arrRecent, and resetEmojiInfo writes
        // it into the first cells.
        resetRecentEmojis();
        resetEmojiInfo();
    }

    /**
     * Load Recent emojis.
     */
    private void resetEmojiInfo(){
        // Overwrites the first arrDefaultRecentEmojis.size() cells, which belong to the recent
        // category, with arrRecent in order. This assumes arrRecent holds at least that many
        // entries and category 0 laid out at least that many cells.
        for (int i = 0 ; i < keyboardVariables.arrDefaultRecentEmojis.size() ; i ++) {
            Emoji emoji = arrEmojiInfos.get(i);
            emoji.sUnicode = arrRecent.get(i);
            emoji.nEmojiIndex = i;
            emoji.nCategoryIndex = 0;
            arrEmojiInfos.set(i, emoji);
        }
    }

    /**
     * Load the stored recent emojis and fill them up with the default ones.
     */
    private void resetRecentEmojis(){
        // Starts from the stored list and appends defaults until it reaches the default count,
        // skipping defaults already present. Example: with 3 stored and 8 defaults, defaults 0 to
        // 4 are tried for slots 3 to 7; if one of them is already stored it is skipped, and the
        // list ends at 7 entries.
        arrRecent = GlobalScope.preferences.getListString(GlobalConstants.RECENT_EMOJIS);

        Integer nRecentEmojiCount = keyboardVariables.arrDefaultRecentEmojis.size();
        Integer nStartIndex = arrRecent.size();

        if (arrRecent.size() < nRecentEmojiCount) {
            for (int i = nStartIndex ; i < nRecentEmojiCount ; i ++){
                if(!arrRecent.contains(keyboardVariables.arrDefaultRecentEmojis.get(i - nStartIndex))) {
                    arrRecent.add(keyboardVariables.arrDefaultRecentEmojis.get(i - nStartIndex));
                }
            }
        }
    }

    /**
     * Get total emojis symbols.
     */
    void getAllEmojis(){
        // Delete Excluded Emojis
        arrRegularEmojis = new ArrayList<ArrayList<String>>();
        // Category 0 is kept whole; each other emoji is dropped when its EMOJI_USAGE_PREFIX
        // preference holds 1. Needs keyboardVariables and GlobalScope.preferences, so it runs
        // after initialAppData.
        for (int i = 0; i < keyboardVariables.arrAllCategoryEmojis.size() ; i ++)
        {
            if (i == 0) {
                // no need to delete from "Recent" emoji list.
                arrRegularEmojis.add(keyboardVariables.arrAllCategoryEmojis.get(i));
            }else{
                ArrayList<String> arrElements = new ArrayList<>();
                for(int j = 0; j < keyboardVariables.arrAllCategoryEmojis.get(i).size(); j ++){
                    if(GlobalScope.preferences.getIntValue(GlobalConstants.EMOJI_USAGE_PREFIX + keyboardVariables.arrAllCategoryEmojis.get(i).get(j), 0) != 1)
                        arrElements.add(keyboardVariables.arrAllCategoryEmojis.get(i).get(j));
                }
                arrRegularEmojis.add(arrElements);
            }
        }
    }

    /**
     * Initialize all necessary variables for UI and code.
     */
    private void initialAppData(){
        // Creates the theme and shared helpers that every later setup step uses; in landscape the
        // theme's base font size is reduced by 3 before any key reads it.
        theme = new KeyboardTheme();

        if(isLandscape)
            theme.nFontSize -= 3;

        keyboardVariables = new KeyboardVariable();
        // Category 1 is the first one after the recent list; an emoji-key press in touchesBegan
        // sets it to 0 before opening the board.
        nCurrentEmojiCategory = 1;

        arrCurrentCharacterPreviewLabels = new ArrayList<>();

        mapStartPointX = new HashMap<>();
        mapStartPointY = new HashMap<>();

        am =(AudioManager)inputViewContext.getSystemService(Context.AUDIO_SERVICE);

        // Popup container for key previews, coloured and rounded once here and reused for every
        // preview.
        currentCharacterPreviewLayer = new RelativeLayout(inputViewContext);
        GradientDrawable shapeLocal = new GradientDrawable();
        shapeLocal.setColor(hex2Rgb(theme.sPopupKeyBackgroundColorCode));
        shapeLocal.setCornerRadius(dp2px(theme.nBorderRadius));
        currentCharacterPreviewLayer.setBackground(shapeLocal);

        shape = new GradientDrawable();
        shape.setColor(Color.TRANSPARENT);

        mainFont = Typeface.createFromAsset(inputViewContext.getAssets(), theme.sFontName);
        // -1 means no return to an earlier board is pending; see touchesEnded.
        touchBegunFromIndex = -1;
    }

    /**
     * Refresh Recent Emoji keys in emoji keyboard.
     */
    private void updateRecentEmojis(){
        // Relabels the recent buttons from arrRecent by position; arrRecent needs at least as many
        // entries as there are recent buttons.
        for (int i = 0 ; i < arrRecentEmojiKeys.size() ; i ++) {
            Button txvEmojiKey = arrRecentEmojiKeys.get(i);
            txvEmojiKey.setText(arrRecent.get(i));
        }
    }

    /**
     * Emoji Keyboard initialize method.
     * This will be called when tapped emoji key on keyboard.
     */
    private void loadEmojiKeyboard(){
        // Shows the emoji board and scrolls to nCurrentEmojiCategory; the letter or sign keys stay
        // built underneath, only hidden.
        rltQWERTY.setVisibility(GONE);
        rltEmojis.setVisibility(VISIBLE);
        loadithCategoryEmojis(nCurrentEmojiCategory);
    }

    /**
     * Mark the selected category icon as active in bottom emoji bar and reset the others.
     * @param i - index
     */
    private void resetEmojiCategoryIcons(int i){
        // Also shows the category name; bottom-bar buttons and arrEmojiCategoryImageNames are
        // matched by index, so both need the same order and length.
        txvEmojiPackageName.setText(keyboardVariables.arrEmojiCategoryNames.get(i));
        for (int j = 0; j < arrEmojiBottomButtons.size() ; j ++) {
            if(i == j)
                setAssetsImageDrawable(arrEmojiBottomButtons.get(j), "emoji_categories/" + keyboardVariables.arrEmojiCategoryImageNames.get(j) + "_active.png");
            else
                setAssetsImageDrawable(arrEmojiBottomButtons.get(j), "emoji_categories/" + keyboardVariables.arrEmojiCategoryImageNames.get(j) + ".png");
        }
    }

    /**
     * Load all emojis to content area.
     */
    private void loadAllEmojis(){
        // Places one Button per non-empty cell at column i / nRows and row i % nRows. Example with
        // nRows 5: cell 13 lands in column 2, row 3, at left 2 × gridviewWidth and top 3 ×
        // gridviewHeight.
        arrRecentEmojiKeys = new ArrayList<>();
        arrEmojiButtons = new ArrayList<>();
        for (int i = 0; i < nTotalCell ; i ++) {
            final Emoji emoji = arrEmojiInfos.get(i);
            if (emoji.nEmojiIndex == -1) continue;
            int r = i % nRows;
            int c = i / nRows;

            Button txvEmoji = new Button(inputViewContext);
            txvEmoji.setText(emoji.sUnicode);
            txvEmoji.setTextSize(25);
            txvEmoji.setSoundEffectsEnabled(false);
            // Clearing the transformation method keeps Button from showing the label in capitals.
            txvEmoji.setTransformationMethod(null);
            txvEmoji.setPadding(0, 0, 0, 0);
            txvEmoji.setBackground(shape);

            RelativeLayout.LayoutParams paramEmoji = getLayout(gridviewWidth * c, gridviewHeight * r, gridviewWidth, gridviewHeight);
            txvEmoji.setLayoutParams(paramEmoji);

            txvEmoji.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the label at tap time, so a recent cell types whatever
                    // updateRecentEmojis last wrote into it.
                    final String sButtonLabel = ((Button) view).getText().toString();
                    if (!sButtonLabel.equals("")) {
                        sound();
                        mOnCharacterEnteredListener.characterEntered(sButtonLabel);

                        // Only taps outside the recent category raise a count and reorder the
                        // recent list; tapping a recent cell just types it.
                        if(emoji.nCategoryIndex != 0) {
                            String sEmojiFrequencyRegisterKey = GlobalConstants.RECENTUSAGEPREFIX + "." + emoji.sUnicode;
                            // Tap counter for each emoji, kept in preferences under
                            // RECENTUSAGEPREFIX plus '.' plus the emoji.
                            GlobalScope.preferences.setIntValue(sEmojiFrequencyRegisterKey, GlobalScope.preferences.getIntValue(sEmojiFrequencyRegisterKey, 0) + 1);

                            // The list grows with each new emoji; only its first entries reach the
                            // recent cells.
                            if(!arrRecent.contains(emoji.sUnicode))
                                arrRecent.add(emoji.sUnicode);

                            // Sorts by tap count, highest first: whenever a later entry has a
                            // larger count the two swap and freq1 takes the larger count. Example
                            // with counts A 1, B 5, C 3: i = 0 swaps in B, giving B A C, then i =
                            // 1 swaps A and C, giving B C A.
                            for(int i = 0; i < arrRecent.size(); i ++){
                                String key1 = GlobalConstants.RECENTUSAGEPREFIX + "." + arrRecent.get(i);
                                int freq1 = GlobalScope.preferences.getIntValue(key1, 0);
                                for(int j = i + 1; j < arrRecent.size(); j ++){
                                    String key2 = GlobalConstants.RECENTUSAGEPREFIX + "." + arrRecent.get(j);
                                    int freq2 = GlobalScope.preferences.getIntValue(key2, 0);
                                    if(freq1 < freq2){
                                        freq1 = freq2;
                                        String sEmoji = arrRecent.get(i);
                                        arrRecent.set(i, arrRecent.get(j));
                                        arrRecent.set(j, sEmoji);
                                    }
                                }
                            }

                            // Kept for the next keyboard, then pushed into the recent cells and
                            // their buttons.
                            GlobalScope.preferences.putListString(GlobalConstants.RECENT_EMOJIS, arrRecent);
                            resetEmojiInfo();
                            updateRecentEmojis();
                        }
                    }
                }
            });
            rltEmojiContents.addView(txvEmoji);
            // Only cells 0 to 49 join the list that hit tests check while sliding over the emoji
            // board.
            if(i < 50)
                arrEmojiButtons.add(txvEmoji);

            if (emoji.nCategoryIndex == 0) {
                arrRecentEmojiKeys.add(txvEmoji);
            }
        }
    }

    /**
     * Scroll to nth category emoji in emoji keyboard.
     * @param nth - index
     */
    private void loadithCategoryEmojis(int nth) {
        // Sets nCurrentEmojiCategory before scrolling, so the scroll listener finds the category
        // already current and does not redraw the icons a second time.
        resetEmojiCategoryIcons(nth);
        nCurrentEmojiCategory = nth;
        hscvEmojis.scrollTo(arrPosx.get(nth) * gridviewWidth,0);
    }

    /**
     * Load Bottom emoji category Tabbar, ABC button, Backspace button.
     */
    private void loadEmojiBottomView(){
        // Rebuilds the bar from scratch: ABC in slot 0, one icon per category in slots 1 to n, and
        // delete in slot n + 1, all the same width. Example: a 1080 px screen with 8 categories
        // gives 1080 / 10 = 108 px per slot.
        rltBottomBar.removeAllViews();
        arrEmojiBottomButtons = new ArrayList<>();
        int btnHeight = (int) getResources().getDimension(R.dimen.keyboard_banner_height);
        int marginLeft = 0;
        int btnWidth = (getWidthOfScreen() + marginLeft * 0) / ( keyboardVariables.arrEmojiCategoryImageNames.size() + 2);

        if(isLandscape)
            btnHeight = (int) getResources().getDimension(R.dimen.keyboard_banner_height2);

        RelativeLayout.LayoutParams frame = getLayout(marginLeft, 0, btnWidth, btnHeight);
        ImageView btnABC = new ImageView(inputViewContext);
        btnABC.setLayoutParams(frame);
        setAssetsImageDrawable(btnABC, "emoji_categories/abc.png");
        // Numeric tag, so touchListenerForEmojiKeyboardButtons can parse it and route it to
        // tappedOnEmojiKeyboardKeys.
        btnABC.setTag(GlobalConstants.TAG_ABCKEY);
        btnABC.setOnTouchListener(touchListenerForEmojiKeyboardButtons);
        rltBottomBar.addView(btnABC);

        for (int i = 0; i < keyboardVariables.arrEmojiCategoryImageNames.size() ; i ++){
            frame = getLayout((i + 1) * btnWidth + marginLeft, 0, btnWidth, btnHeight);
            ImageView btnCateg = new ImageView(inputViewContext);
            btnCateg.setLayoutParams(frame);
            // The category index as a string; the touch listener below uses the captured finalI
            // instead.
            btnCateg.setTag(i + "");
            setAssetsImageDrawable(btnCateg, "emoji_categories/" + keyboardVariables.arrEmojiCategoryImageNames.get(i) + ".png");
            final int finalI = i;
            btnCateg.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        // Switches only on release; the listener returns true so it receives the
                        // whole gesture.
                        case MotionEvent.ACTION_UP: {
                            loadithCategoryEmojis(finalI);
                            break;
                        }
                    }
                    return true;
                }
            });
            rltBottomBar.addView(btnCateg);
            arrEmojiBottomButtons.add(btnCateg);
        }

        frame = getLayout((keyboardVariables.arrEmojiCategoryImageNames.size() + 1) * btnWidth + marginLeft, 0, btnWidth, btnHeight);
        ImageView btnDelte = new ImageView(inputViewContext);
        setAssetsImageDrawable(btnDelte, "emoji_categories/delete.png");
        btnDelte.setLayoutParams(frame);
        // Deletes on touch down and repeats through the long-click listener; the touch listener
        // returns false, so long clicks can still be detected.
        btnDelte.setOnTouchListener(touchListenerForBackspaceKey);
        btnDelte.setOnLongClickListener(longClickListenerForBackspaceKey);
        rltBottomBar.addView(btnDelte);
    }

    /**
     * The shift icon is chosen from nShiftStatus, so callers set it before calling.
     */
    public void convertAllLowercaseKeysToUpercaseOne(){
        for(int i = 0; i < arrBtnAlphabeticKeys.size(); i ++){
            Button btnKey = arrBtnAlphabeticKeys.get(i);
            btnKey.setText(btnKey.getText().toString().toUpperCase());
        }
        btnShift.setImageResource(inputViewContext.getResources().getIdentifier(theme.arrShiftKeyBackgrounds.get(nShiftStatus), "drawable", inputViewContext.getPackageName()));
    }

    /**
     * Counterpart of the method above; callers likewise set nShiftStatus first.
     */
    public void convertAllUpercaseKeysToLowercaseOne(){
        for(int i = 0; i < arrBtnAlphabeticKeys.size(); i ++){
            Button btnKey = arrBtnAlphabeticKeys.get(i);
            btnKey.setText(btnKey.getText().toString().toLowerCase());
        }
        btnShift.setImageResource(inputViewContext.getResources().getIdentifier(theme.arrShiftKeyBackgrounds.get(nShiftStatus), "drawable", inputViewContext.getPackageName()));
    }

    /**
     * Load the alphabetical or the sign keyboard, as nQWERTY selects.
     */
    public void loadQWERTYView(){
        // Discards every key pad child and rebuilds the selected board, restarting character tags
        // at 0, then refreshes arrChildViews. The hit tests read only arrChildViews, so the
        // refresh must follow the build. An nQWERTY other than 0 or 1 leaves the pad empty.
        rltQWERTY.setVisibility(VISIBLE);
        rltEmojis.setVisibility(GONE);
        rltKeyPad.removeAllViews();
        rltQWERTY.getLayoutParams().width = getWidthOfScreen();

        this.nthKeyTag = 0;

        if (this.nQWERTY == 0) {
            loadAlphabeticalKeyboard();
        }else if (this.nQWERTY == 1) {
            loadSignKeyboard();
        }

        arrChildViews = getAllChildren(rltKeyPad);
    }

    /**
     * Collects direct children only, not nested ones; a non-ViewGroup yields an empty list. Every
     * tag in the key pad has to parse as an int.
     */
    private ArrayList<View> getAllChildren(View v) {
        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewList = new ArrayList<>();
            return viewList;
        }

        ArrayList<View> result = new ArrayList<>();
        ViewGroup vg = (ViewGroup)v;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if(child.getTag() == null || Integer.parseInt(child.getTag().toString()) == GlobalConstants.TAG_SHADOW) continue;   // skip untagged and shadow keys.
            result.add(child);
        }
        return result;
    }

    /**
     * Initialize and display sign keyboard.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void loadSignKeyboard() {
        // Same geometry as loadAlphabeticalKeyboard, with symbol rows, a three-dot key where shift
        // goes and an ABC key where the sign-board switch goes. addNormalKey appends to
        // arrBtnAlphabeticKeys, which only the alphabetical builder creates, so this board relies
        // on an earlier alphabetical load; nQWERTY starts at 0, so the first load from
        // onFinishInflate is alphabetical.
        ArrayList<String> arrSymbols = new ArrayList<>(Arrays.asList("!", "@", "#", "$", "%", "?", "&", "*", "(", ")"));
        ArrayList<String> arrRow1 = new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0"));
        ArrayList<String> arrRow2 = new ArrayList<>(Arrays.asList("-", "+", "x", "÷", "=", "/", "{", "}", "[", "]"));
        ArrayList<String> arrRow3 = new ArrayList<>(Arrays.asList("|", "~", ":", ";", "\\", "^", "`", "<", ">"));
        ArrayList<String> arrRow4 = new ArrayList<>(Arrays.asList(".", ",", "?", "!", "'", "\"", "_", "€"));
        ArrayList<ArrayList<String>> arrKeys = new ArrayList<>(Arrays.asList(arrRow1, arrRow2, arrRow3, arrRow4));

        int nTotalHeight = (int) inputViewContext.getResources().getDimension(R.dimen.keyboard_content_height);
        if (isLandscape) {
            nTotalHeight = (int) inputViewContext.getResources().getDimension(R.dimen.keyboard_content_height2);
        }
        int nTotalWidth = getWidthOfScreen();

        int nKeyHeight = (int) ((nTotalHeight - this.fTopPadding - this.fLeftPadding - fVerticalSpace * arrKeys.size()) / (arrKeys.size() - 1 + 1 + 0.75));

        int nNormalKeyWidth = (nTotalWidth - fLeftPadding * 2 - (arrSymbols.size() - 1) * fHorizontalSpace) / arrSymbols.size();

        int nMarginTop = 0;
        int nHorizontalKeyPadding = 0;

        for (int r = 0; r < arrKeys.size(); r++) {
            ArrayList<String> arrRow = arrKeys.get(r);
            // Centres each row. With the example numbers from loadAlphabeticalKeyboard, the last
            // row of 8 keys gets (1080 - 7 × 24 - 8 × 81) / 2 = 132 px on each side.
            nHorizontalKeyPadding = (nTotalWidth - fHorizontalSpace * (arrRow.size() - 1) - arrRow.size() * nNormalKeyWidth) / 2;
            for (int i = 0; i < arrRow.size(); i++) {
                String sKeyLabel;
                if (this.nShiftStatus == 1) {
                    sKeyLabel = arrRow.get(i).toLowerCase();
                } else {
                    sKeyLabel = arrRow.get(i);
                }
                int nMarginLeft = nHorizontalKeyPadding + (fHorizontalSpace + nNormalKeyWidth) * i;
                nMarginTop = this.fTopPadding + (fVerticalSpace + nKeyHeight) * r - (r == 0 ? 0 : nKeyHeight / 4);
                RelativeLayout.LayoutParams params = getLayout(nMarginLeft, nMarginTop, nNormalKeyWidth, (r == 0 ? (int) (nKeyHeight * 0.75) : nKeyHeight));
                if (r == 0) {
                    this.addBackgroundKey(arrSymbols.get(i), sKeyLabel, getLayout((int) (params.leftMargin + params.width * 0.66 - 3), params.topMargin + 1, (int) (params.width * 0.34), params.height / 2), params, rltKeyPad);

                } else {
                    this.addNormalKey(sKeyLabel, params, rltKeyPad);
                }
            }
        }

        // Worked with the 8-key last row: (132 + 81 - 24 - 24) / 2 = 82 px, and the right gap 132
        // - 24 - 82 = 26 puts delete at 1080 - 132 + 26 = 974, ending at 1056.
        int nShiftKeyWidth = (nHorizontalKeyPadding + nNormalKeyWidth - fLeftPadding - fHorizontalSpace) / 2;
        int nShiftRightSpace = nHorizontalKeyPadding - fLeftPadding - nShiftKeyWidth;

        RelativeLayout.LayoutParams params = getLayout(fLeftPadding, nMarginTop, nShiftKeyWidth, nKeyHeight);
        this.addThreeDotKey(params, rltKeyPad);

        params = getLayout((int) (nTotalWidth - nHorizontalKeyPadding + nShiftRightSpace), nMarginTop, nShiftKeyWidth, nKeyHeight);
        this.addDeleteKey(params, rltKeyPad);

        nMarginTop += fVerticalSpace + nKeyHeight;
        params = getLayout(fLeftPadding, nMarginTop, nShiftKeyWidth, nKeyHeight);
        this.addABCKey(params, rltKeyPad);
        params = getLayout(fLeftPadding + nShiftKeyWidth + fHorizontalSpace, nMarginTop, nShiftKeyWidth, nKeyHeight);
        this.addEmojiKey(params, rltKeyPad);

        int nReturnKeyWidth = nHorizontalKeyPadding + nNormalKeyWidth - fLeftPadding;
        params = getLayout(fLeftPadding + nShiftKeyWidth * 2 + fHorizontalSpace * 2, nMarginTop, nTotalWidth - fLeftPadding * 2 - nShiftKeyWidth * 2 - nReturnKeyWidth - fHorizontalSpace * 3, nKeyHeight);
        this.addSpaceKey(params, rltKeyPad);
        params = getLayout(nTotalWidth - nHorizontalKeyPadding - nNormalKeyWidth, nMarginTop, nReturnKeyWidth, nKeyHeight);
        this.addReturnKey(params, rltKeyPad);

        params = getLayout(fLeftPadding + nShiftKeyWidth * 2 + fHorizontalSpace * 2, nMarginTop, nTotalWidth - fLeftPadding * 2 - nShiftKeyWidth * 2 - nNormalKeyWidth * 2 - nReturnKeyWidth - fHorizontalSpace * 5, nKeyHeight);
        this.addSpaceKey2(params, rltKeyPad);

        params = getLayout(nTotalWidth - fLeftPadding - fHorizontalSpace - nReturnKeyWidth - nNormalKeyWidth, nMarginTop, nNormalKeyWidth, nKeyHeight);
        this.addDotKey(params, rltKeyPad);

        params = getLayout(nTotalWidth - fLeftPadding - fHorizontalSpace * 2 - nReturnKeyWidth - nNormalKeyWidth * 2, nMarginTop, nNormalKeyWidth, nKeyHeight);
        this.addEmailKey(params, rltKeyPad);

        switchSpaceKeySets();
    }

    /**
     * Initialize and display alphabetical keyboard.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void loadAlphabeticalKeyboard() {
        // Builds the number row and three letter rows, then shift and delete on the last letter
        // row, then symbol, emoji, space and return on the bottom row. The comments below trace
        // one example: content height 800, screen width 1080, vertical gap 20, horizontal gap 24,
        // with paddings equal to the gaps.
        ArrayList<String> arrSymbols = new ArrayList<>(Arrays.asList("!", "@", "#", "$", "%", "?", "&", "*", "(", ")"));
        ArrayList<String> arrRow1 = new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0"));
        ArrayList<String> arrRow2 = new ArrayList<>(Arrays.asList("Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"));
        ArrayList<String> arrRow3 = new ArrayList<>(Arrays.asList("A", "S", "D", "F", "G", "H", "J", "K", "L"));
        ArrayList<String> arrRow4 = new ArrayList<>(Arrays.asList("Z", "X", "C", "V", "B", "N", "M"));
        ArrayList<ArrayList<String>> arrKeys = new ArrayList<>(Arrays.asList(arrRow1, arrRow2, arrRow3, arrRow4));

        int nTotalHeight = (int) inputViewContext.getResources().getDimension(R.dimen.keyboard_content_height);
        if (isLandscape) {
            nTotalHeight = (int) inputViewContext.getResources().getDimension(R.dimen.keyboard_content_height2);
        }
        int nTotalWidth = getWidthOfScreen();

        // 4.75 height units, four full rows plus the 0.75-tall number row, share the height left
        // after padding and gaps: (800 - 20 - 24 - 4 × 20) / 4.75 = 676 / 4.75, truncated to 142.
        int nKeyHeight = (int) ((nTotalHeight - this.fTopPadding - this.fLeftPadding - fVerticalSpace * arrKeys.size()) / (arrKeys.size() - 1 + 1 + 0.75));
        // Ten keys and nine gaps fit between the side paddings: (1080 - 48 - 9 × 24) / 10 = 81 px.
        int nNormalKeyWidth = (nTotalWidth - fLeftPadding * 2 - (arrSymbols.size() - 1) * fHorizontalSpace) / arrSymbols.size();

        int nMarginTop = 0;
        int nHorizontalKeyPadding = 0;

        this.arrBtnAlphabeticKeys = new ArrayList<>();

        for (int r = 0; r < arrKeys.size(); r++) {
            ArrayList<String> arrRow = arrKeys.get(r);
            // Centres each row, so shorter rows get wider side margins: 10 keys give 27 px, 9 keys
            // (1080 - 192 - 729) / 2 = 79 px, and 7 keys (1080 - 144 - 567) / 2 = 184 px.
            nHorizontalKeyPadding = (nTotalWidth - fHorizontalSpace * (arrRow.size() - 1) - arrRow.size() * nNormalKeyWidth) / 2;
            for (int i = 0; i < arrRow.size(); i++) {
                String sKeyLabel;
                if (this.nShiftStatus == 1) {
                    sKeyLabel = arrRow.get(i).toLowerCase();
                } else {
                    sKeyLabel = arrRow.get(i);
                }
                int nMarginLeft = nHorizontalKeyPadding + (fHorizontalSpace + nNormalKeyWidth) * i;
                // Rows after the number row move up by a quarter key height, 35 px, because that
                // row is only 0.75 tall: row 0 at 20 and 106 px high, rows 1 to 3 at 147, 309 and
                // 471. After the loop nMarginTop and nHorizontalKeyPadding hold the last row's
                // values, and the keys below depend on them.
                nMarginTop = this.fTopPadding + (fVerticalSpace + nKeyHeight) * r - (r == 0 ? 0 : nKeyHeight / 4);
                RelativeLayout.LayoutParams params = getLayout(nMarginLeft, nMarginTop, nNormalKeyWidth, (r == 0 ? (int) (nKeyHeight * 0.75) : nKeyHeight));
                if (r == 0) {
                    // The small symbol sits in the top-right third of the key: for an 81 px key
                    // the box starts about 50 px in, and it is 27 px wide and half the key's
                    // height.
                    this.addBackgroundKey(arrSymbols.get(i), sKeyLabel, getLayout((int) (params.leftMargin + params.width * 0.66 - 3), params.topMargin + 1, (int) (params.width * 0.34), params.height / 2), params, rltKeyPad);
                } else {
                    this.addNormalKey(sKeyLabel, params, rltKeyPad);
                }
            }
        }

        // The side keys share the last row's margin plus one key slot: (184 + 81 - 24 - 24) / 2 =
        // 108 px.
        int nShiftKeyWidth = (nHorizontalKeyPadding + nNormalKeyWidth - fLeftPadding - fHorizontalSpace) / 2;
        // Gap between shift and the row's first key, added back on the right: delete starts at
        // 1080 - 184 + 52 = 948 and ends at 1056, the screen width minus the padding.
        int nShiftRightSpace = nHorizontalKeyPadding - fLeftPadding - nShiftKeyWidth;

        RelativeLayout.LayoutParams params = getLayout(fLeftPadding, nMarginTop, nShiftKeyWidth, nKeyHeight);
        this.addShiftKey(params, rltKeyPad);
        params = getLayout((int) (nTotalWidth - nHorizontalKeyPadding + nShiftRightSpace), nMarginTop, nShiftKeyWidth, nKeyHeight);
        this.addDeleteKey(params, rltKeyPad);

        // Bottom row sits one key height plus a gap below the last letter row: 471 + 162 = 633.
        nMarginTop += fVerticalSpace + nKeyHeight;
        params = getLayout(fLeftPadding, nMarginTop, nShiftKeyWidth, nKeyHeight);
        this.addSymbolKey(params, rltKeyPad);
        params = getLayout(fLeftPadding + nShiftKeyWidth + fHorizontalSpace, nMarginTop, nShiftKeyWidth, nKeyHeight);
        this.addEmojiKey(params, rltKeyPad);

        // Return covers the row margin plus one key slot less the padding: 184 + 81 - 24 = 241 px,
        // placed at 1080 - 184 - 81 = 815, so it also ends at 1056.
        int nReturnKeyWidth = nHorizontalKeyPadding + nNormalKeyWidth - fLeftPadding;
        // Space takes what is left after the two left keys, return and three gaps: it starts at 24
        // + 216 + 48 = 288 and is 1080 - 48 - 216 - 241 - 72 = 503 px wide, ending one gap before
        // return.
        params = getLayout(fLeftPadding + nShiftKeyWidth * 2 + fHorizontalSpace * 2, nMarginTop, nTotalWidth - fLeftPadding * 2 - nShiftKeyWidth * 2 - nReturnKeyWidth - fHorizontalSpace * 3, nKeyHeight);
        this.addSpaceKey(params, rltKeyPad);
        params = getLayout(nTotalWidth - nHorizontalKeyPadding - nNormalKeyWidth, nMarginTop, nReturnKeyWidth, nKeyHeight);
        this.addReturnKey(params, rltKeyPad);

        // The email-layout space is two keys and two gaps narrower, 503 - 162 - 48 = 293 px,
        // leaving room for the @ and dot keys.
        params = getLayout(fLeftPadding + nShiftKeyWidth * 2 + fHorizontalSpace * 2, nMarginTop, nTotalWidth - fLeftPadding * 2 - nShiftKeyWidth * 2 - nNormalKeyWidth * 2 - nReturnKeyWidth - fHorizontalSpace * 5, nKeyHeight);
        this.addSpaceKey2(params, rltKeyPad);

        // The dot key sits one gap left of return: 1080 - 24 - 24 - 241 - 81 = 710.
        params = getLayout(nTotalWidth - fLeftPadding - fHorizontalSpace - nReturnKeyWidth - nNormalKeyWidth, nMarginTop, nNormalKeyWidth, nKeyHeight);
        this.addDotKey(params, rltKeyPad);

        // The @ key sits one gap left of the dot key: 1080 - 24 - 48 - 241 - 162 = 605, one gap
        // after the 293 px space, which ends at 581.
        params = getLayout(nTotalWidth - fLeftPadding - fHorizontalSpace * 2 - nReturnKeyWidth - nNormalKeyWidth * 2, nMarginTop, nNormalKeyWidth, nKeyHeight);
        this.addEmailKey(params, rltKeyPad);

        // Must come after the keys exist, because it sets their visibility.
        switchSpaceKeySets();
    }

    /**
     * keyboardType 1 shows the narrow space with the @ and dot keys; any other non-null value
     * shows the full-width space alone. Each key's face is a separate view, so it is toggled along
     * with the key.
     */
    public void switchSpaceKeySets(){
        if(keyboardType != null) {
            if (keyboardType == 1) {
                this.btnNormalSpaceKey.setVisibility(View.GONE);
                this.btnEmailSpaceKey.setVisibility(View.VISIBLE);
                this.btnEmailKey.setVisibility(View.VISIBLE);
                this.btnDotKey.setVisibility(View.VISIBLE);

                this.txvNormalSpaceKey.setVisibility(View.GONE);
                this.txvEmailSpaceKey.setVisibility(View.VISIBLE);
                this.txvEmailKey.setVisibility(View.VISIBLE);
                this.txvDotKey.setVisibility(View.VISIBLE);
            } else {
                this.btnNormalSpaceKey.setVisibility(View.VISIBLE);
                this.btnEmailSpaceKey.setVisibility(View.GONE);
                this.btnEmailKey.setVisibility(View.GONE);
                this.btnDotKey.setVisibility(View.GONE);

                this.txvNormalSpaceKey.setVisibility(View.VISIBLE);
                this.txvEmailSpaceKey.setVisibility(View.GONE);
                this.txvEmailKey.setVisibility(View.GONE);
                this.txvDotKey.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Type 0 paints the face in the special-key colour and type 1 in the banner's active colour;
     * it needs txvReturnKeyBackground, which setReturnKeyProperties checks first.
     */
    private void makeReturnKey(String label, int type){
        if(type == 0) {
            txvReturnKeyBackground.setBackground(setLayerShadow(theme.sSpecialKeyBackgroundColorCode));
            btnReturnKey.setTextSize(theme.nFontSize - 6);
        }else{
            txvReturnKeyBackground.setBackground(setLayerShadow(theme.sBannerActivedForegroundColor));
            btnReturnKey.setTextSize(theme.nFontSize - 6);
        }
        btnReturnKey.setText(label);
    }

    /**
     * Maps the field's IME action to a label: go, next, search and send get the highlighted face,
     * and every other action gets 'return'. It returns early until the return key face exists and
     * an imeOption is set, so it can be called before or after the keys are built.
     */
    public void setReturnKeyProperties(){
        if (txvReturnKeyBackground == null || this.imeOption == null) return;

        switch (this.imeOption) {
            case EditorInfo.IME_ACTION_GO: {
                makeReturnKey("go", 1);
            }
            break;
            case EditorInfo.IME_ACTION_NEXT: {
                makeReturnKey("next", 1);
            }
            break;
            case EditorInfo.IME_ACTION_SEARCH: {
                makeReturnKey("search", 1);
            }
            break;
            case EditorInfo.IME_ACTION_SEND: {
                makeReturnKey("send", 1);
            }
            break;
            default: {
                makeReturnKey("return", 0);
            }
            break;
        }
    }

    /**
     * Add a number key with its small symbol label to the container.
     */
    void addBackgroundKey(String symbol, String title, RelativeLayout.LayoutParams topFrame, RelativeLayout.LayoutParams keyFrame, RelativeLayout containerView) {
        // Number-row key. The touch Button is the key frame grown by half a gap on each side and
        // moved down by NUMBERKEYOFFSET, so a touch in a gap still reaches a key, while the
        // visible face is drawn at the original frame. The small symbol label gets TAG_SHADOW, so
        // hit tests ignore it. The key is not added to arrBtnAlphabeticKeys, so shift does not
        // re-case it.
        Button btnKey = new Button(inputViewContext);
        btnKey.setLayoutParams(getLayout(keyFrame.leftMargin - fHorizontalSpace / 2, keyFrame.topMargin - fVerticalSpace / 2 + GlobalConstants.NUMBERKEYOFFSET, keyFrame.width + fHorizontalSpace, keyFrame.height + fVerticalSpace));
        btnKey.setTransformationMethod(null);
        btnKey.setPadding(0, 0, 0, 0);
        btnKey.setTextColor(hex2Rgb(theme.sKeyForegroundColorCode));
        btnKey.setTextSize(17);
        if(this.isLandscape)
            btnKey.setTextSize(13);
        btnKey.setText(title);
        btnKey.setTypeface(mainFont);
        btnKey.setTag(nthKeyTag + "");

        // The face is added before the Button, so the Button sits above it in drawing order.
        setBackgroundKey(containerView, keyFrame, theme.sKeyBackgroundColorCode);
        btnKey.setBackground(shape);

        btnKey.setOnTouchListener(touchListenerForChildrenView);
        containerView.addView(btnKey);

        TextView btnTopKey = new TextView(inputViewContext);
        btnTopKey.setLayoutParams(topFrame);
        btnTopKey.setTransformationMethod(null);
        btnTopKey.setPadding(0, 0, 0, 0);
        btnTopKey.setTag(GlobalConstants.TAG_SHADOW);
        btnTopKey.setTextColor(Color.GRAY);
        btnTopKey.setTextSize(10);
        btnTopKey.setTypeface(mainFont);
        btnTopKey.setText(symbol);
        btnTopKey.setBackground(shape);
        containerView.addView(btnTopKey);
        nthKeyTag++;
    }

    /**
     * The frame grows by half a gap on each side, so an 81 × 142 frame becomes a 105 × 162 Button
     * and neighbouring Buttons meet at the middle of the gap. The key is registered in
     * arrBtnAlphabeticKeys so shift can re-case it.
     */
    void addNormalKey(String sKeyLabel, RelativeLayout.LayoutParams frame, RelativeLayout containerView) {
        Button btnKey = new Button(inputViewContext);
        btnKey.setLayoutParams(getLayout(frame.leftMargin - fHorizontalSpace / 2, frame.topMargin - fVerticalSpace / 2, frame.width + fHorizontalSpace, frame.height + fVerticalSpace));
        btnKey.setTransformationMethod(null);
        btnKey.setPadding(0, 0, 0, 0);
        btnKey.setTag(nthKeyTag + "");
        btnKey.setTextColor(hex2Rgb(theme.sKeyForegroundColorCode));
        btnKey.setTextSize(theme.nFontSize);
        btnKey.setText(sKeyLabel);
        btnKey.setTypeface(mainFont);

        setBackgroundKey(containerView, frame, theme.sKeyBackgroundColorCode);
        btnKey.setBackground(shape);
        btnKey.setOnTouchListener(touchListenerForChildrenView);
        containerView.addView(btnKey);
        arrBtnAlphabeticKeys.add(btnKey);
        nthKeyTag++;
    }

    /**
     * Special keys take a fixed tag constant instead of nthKeyTag. Image keys get half-gap
     * padding, so the icon stays inside the visible face of the enlarged Button.
     */
    void addDeleteKey(RelativeLayout.LayoutParams frame, RelativeLayout containerView) {
        ImageButton btnBackspaceKey = new ImageButton(inputViewContext);
        btnBackspaceKey.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
        btnBackspaceKey.setLayoutParams(getLayout(frame.leftMargin - fHorizontalSpace / 2, frame.topMargin - fVerticalSpace / 2, frame.width + fHorizontalSpace, frame.height + fVerticalSpace));
        btnBackspaceKey.setTag(GlobalConstants.TAG_DELETEKEY);
        btnBackspaceKey.setImageResource(inputViewContext.getResources().getIdentifier(theme.sDeleteKeyImageName, "drawable", inputViewContext.getPackageName()));
        btnBackspaceKey.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The face is drawn only when the theme asks for faces on special keys.
        if (theme.specialKeyHasBackgroundKey)
            setBackgroundKey(containerView, frame, theme.sSpecialKeyBackgroundColorCode);
        btnBackspaceKey.setBackground(shape);
        btnBackspaceKey.setOnTouchListener(touchListenerForChildrenView);
        containerView.addView(btnBackspaceKey);
    }

    /**
     * Keeps the Button and its face in fields for later relabelling, and calls
     * setReturnKeyProperties once the face exists.
     */
    void addReturnKey(RelativeLayout.LayoutParams frame, RelativeLayout containerView) {
        btnReturnKey = new Button(inputViewContext);
        btnReturnKey.setLayoutParams(getLayout(frame.leftMargin - fHorizontalSpace / 2, frame.topMargin - fVerticalSpace / 2, frame.width + fHorizontalSpace, frame.height + fVerticalSpace));
        btnReturnKey.setTransformationMethod(null);
        btnReturnKey.setPadding(0, 0, 0, 0);
        btnReturnKey.setTag(GlobalConstants.TAG_RETURNKEY);
        btnReturnKey.setTextSize(theme.nFontSize - 6);
        btnReturnKey.setTextColor(hex2Rgb(theme.sSpecialKeyForgroundColorCode));
        btnReturnKey.setText("return");
        btnReturnKey.setTypeface(mainFont);

        if (theme.specialKeyHasBackgroundKey)
            txvReturnKeyBackground = setBackgroundKey(containerView, frame, theme.sSpecialKeyBackgroundColorCode);
        btnReturnKey.setBackground(shape);
        btnReturnKey.setOnTouchListener(touchListenerForChildrenView);

        setReturnKeyProperties();
        containerView.addView(btnReturnKey);
    }

    /**
     * Placed where shift goes on the sign board, with its own tag constant.
     */
    void addThreeDotKey(RelativeLayout.LayoutParams frame, RelativeLayout containerView) {
        Button btnThreeDotKey = new Button(inputViewContext);
        btnThreeDotKey.setLayoutParams(getLayout(frame.leftMargin - fHorizontalSpace / 2, frame.topMargin - fVerticalSpace / 2, frame.width + fHorizontalSpace, frame.height + fVerticalSpace));
        btnThreeDotKey.setTransformationMethod(null);
        btnThreeDotKey.setPadding(0, 0, 0, 0);
        btnThreeDotKey.setTag(GlobalConstants.TAG_THREEDOTKEY);
        btnThreeDotKey.setTextSize(theme.nFontSize - 7);
        btnThreeDotKey.setTextColor(hex2Rgb(theme.sKeyForegroundColorCode));
        btnThreeDotKey.setText("...");
        btnThreeDotKey.setTypeface(mainFont);

        if (theme.specialKeyHasBackgroundKey)
            setBackgroundKey(containerView, frame, theme.sKeyBackgroundColorCode);
        btnThreeDotKey.setBackground(shape);
        btnThreeDotKey.setOnTouchListener(touchListenerForChildrenView);
        containerView.addView(btnThreeDotKey);
    }

    /**
     * touchesEnded opens the system keyboard chooser when this key is released.
     */
    void addGlobeKey(RelativeLayout.LayoutParams frame, RelativeLayout containerView) {
        ImageButton btnGlobe = new ImageButton(inputViewContext);
        btnGlobe.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
        btnGlobe.setLayoutParams(getLayout(frame.leftMargin - fHorizontalSpace / 2, frame.topMargin - fVerticalSpace / 2, frame.width + fHorizontalSpace, frame.height + fVerticalSpace));
        btnGlobe.setTag(GlobalConstants.TAG_GLOBEKEY);
        btnGlobe.setImageResource(inputViewContext.getResources().getIdentifier("globe_icon", "drawable", inputViewContext.getPackageName()));
        btnGlobe.setScaleType(ImageView.ScaleType.FIT_CENTER);

        if (theme.specialKeyHasBackgroundKey)
            setBackgroundKey(containerView, frame, theme.sSpecialKeyBackgroundColorCode);
        btnGlobe.setBackground(shape);
        btnGlobe.setOnTouchListener(touchListenerForChildrenView);
        containerView.addView(btnGlobe);
    }

    /**
     * touchesBegan opens the emoji board on touch down, before release.
     */
    void addEmojiKey(RelativeLayout.LayoutParams frame, RelativeLayout containerView) {
        ImageButton btnEmoji = new ImageButton(inputViewContext);
        btnEmoji.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
        btnEmoji.setLayoutParams(getLayout(frame.leftMargin - fHorizontalSpace / 2, frame.topMargin - fVerticalSpace / 2, frame.width + fHorizontalSpace, frame.height + fVerticalSpace));
        btnEmoji.setTag(GlobalConstants.TAG_EMOJIKEY);
        btnEmoji.setImageResource(inputViewContext.getResources().getIdentifier(theme.sSwitchKeyImageName, "drawable", inputViewContext.getPackageName()));
        btnEmoji.setScaleType(ImageView.ScaleType.FIT_CENTER);

        if (theme.specialKeyHasBackgroundKey)
            setBackgroundKey(containerView, frame, theme.sSpecialKeyBackgroundColorCode);
        btnEmoji.setBackground(shape);
        btnEmoji.setOnTouchListener(touchListenerForChildrenView);
        containerView.addView(btnEmoji);
    }

    /**
     * Kept in a field so the case-conversion methods can swap its icon for the current
     * nShiftStatus.
     */
    void addShiftKey(RelativeLayout.LayoutParams frame, RelativeLayout containerView) {
        btnShift = new ImageButton(inputViewContext);
        btnShift.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
        btnShift.setLayoutParams(getLayout(frame.leftMargin - fHorizontalSpace / 2, frame.topMargin - fVerticalSpace / 2, frame.width + fHorizontalSpace, frame.height + fVerticalSpace));
        btnShift.setImageResource(inputViewContext.getResources().getIdentifier(theme.arrShiftKeyBackgrounds.get(nShiftStatus), "drawable", inputViewContext.getPackageName()));
        btnShift.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnShift.setTag(GlobalConstants.TAG_SHIFTKEY);

        if (theme.specialKeyHasBackgroundKey)
            setBackgroundKey(containerView, frame, theme.sSpecialKeyBackgroundColorCode);
        btnShift.setBackground(shape);
        btnShift.setOnTouchListener(touchListenerForChildrenView);
        containerView.addView(btnShift);
    }

    /**
     * Uses TAG_123KEY and the 123 key colour from the theme.
     */
    void add123Key(RelativeLayout.LayoutParams frame, RelativeLayout containerView) {
        Button btn123Key = new Button(inputViewContext);
        btn123Key.setLayoutParams(getLayout(frame.leftMargin - fHorizontalSpace / 2, frame.topMargin - fVerticalSpace / 2, frame.width + fHorizontalSpace, frame.height + fVerticalSpace));
        btn123Key.setTransformationMethod(null);
        btn123Key.setPadding(0, 0, 0, 0);
        btn123Key.setTextSize(theme.nFontSize - 7);
        btn123Key.setTextColor(hex2Rgb(theme.s123KeyForegroundColorCode));
        btn123Key.setText("123");
        btn123Key.setTypeface(mainFont);
        btn123Key.setTag(GlobalConstants.TAG_123KEY);

        if (theme.specialKeyHasBackgroundKey)
            setBackgroundKey(containerView, frame, theme.sSpecialKeyBackgroundColorCode);
        btn123Key.setBackground(shape);
        btn123Key.setOnTouchListener(touchListenerForChildrenView);
        containerView.addView(btn123Key);
    }

    /**
     * On the sign board, pressing this key reloads the letter board in touchesBegan.
     */
    void addABCKey(RelativeLayout.LayoutParams frame, RelativeLayout containerView) {
        Button btnABCKey = new Button(inputViewContext);
        btnABCKey.setLayoutParams(getLayout(frame.leftMargin - fHorizontalSpace / 2, frame.topMargin - fVerticalSpace / 2, frame.width + fHorizontalSpace, frame.height + fVerticalSpace));
        btnABCKey.setTransformationMethod(null);
        btnABCKey.setPadding(0, 0, 0, 0);
        btnABCKey.setTag(GlobalConstants.TAG_ABCKEY);
        btnABCKey.setTextSize(theme.nFontSize - 8);
        btnABCKey.setTextColor(hex2Rgb(theme.s123KeyForegroundColorCode));
        btnABCKey.setText("ABC");
        btnABCKey.setTypeface(mainFont);

        if (theme.specialKeyHasBackgroundKey)
            setBackgroundKey(containerView, frame, theme.sSpecialKeyBackgroundColorCode);
        btnABCKey.setBackground(shape);
        btnABCKey.setOnTouchListener(touchListenerForChildrenView);
        containerView.addView(btnABCKey);
    }

    /**
     * On the letter board, pressing this key loads the sign board in touchesBegan.
     */
    void addSymbolKey(RelativeLayout.LayoutParams frame, RelativeLayout containerView) {
        Button btnSwitchToSymbol = new Button(inputViewContext);
        btnSwitchToSymbol.setLayoutParams(getLayout(frame.leftMargin - fHorizontalSpace / 2, frame.topMargin - fVerticalSpace / 2, frame.width + fHorizontalSpace, frame.height + fVerticalSpace));
        btnSwitchToSymbol.setTransformationMethod(null);
        btnSwitchToSymbol.setPadding(0, 0, 0, 0);
        btnSwitchToSymbol.setTag(GlobalConstants.TAG_SYMBOLKEY);
        btnSwitchToSymbol.setTextSize(theme.nFontSize - 7);
        btnSwitchToSymbol.setTextColor(hex2Rgb(theme.s123KeyForegroundColorCode));
        btnSwitchToSymbol.setText("#+=");
        btnSwitchToSymbol.setTypeface(mainFont);

        if (theme.specialKeyHasBackgroundKey)
            setBackgroundKey(containerView, frame, theme.sSpecialKeyBackgroundColorCode);
        btnSwitchToSymbol.setBackground(shape);
        btnSwitchToSymbol.setOnTouchListener(touchListenerForChildrenView);
        containerView.addView(btnSwitchToSymbol);
    }

    void addPeriodKey(RelativeLayout.LayoutParams frame, RelativeLayout containerView) {
        Button btnPeriods = new Button(inputViewContext);
        btnPeriods.setLayoutParams(getLayout(frame.leftMargin - fHorizontalSpace / 2, frame.topMargin - fVerticalSpace / 2, frame.width + fHorizontalSpace, frame.height + fVerticalSpace));
        btnPeriods.setTransformationMethod(null);
        btnPeriods.setPadding(0, 0, 0, 0);
        btnPeriods.setTextSize(theme.nFontSize);
        btnPeriods.setTextColor(hex2Rgb(theme.s123KeyForegroundColorCode));
        btnPeriods.setText(".,");
        btnPeriods.setTypeface(mainFont);

        if (theme.specialKeyHasBackgroundKey)
            setBackgroundKey(containerView, frame, theme.sSpecialKeyBackgroundColorCode);
        btnPeriods.setBackground(shape);
        btnPeriods.setOnTouchListener(touchListenerForChildrenView);
        containerView.addView(btnPeriods);
    }

    /**
     * The face is kept in txvNormalSpaceKey so switchSpaceKeySets can hide or show both together.
     */
    void addSpaceKey(RelativeLayout.LayoutParams frame, RelativeLayout containerView) {
        btnNormalSpaceKey = new Button(inputViewContext);
        btnNormalSpaceKey.setLayoutParams(getLayout(frame.leftMargin - fHorizontalSpace / 2, frame.topMargin - fVerticalSpace / 2, frame.width + fHorizontalSpace, frame.height + fVerticalSpace));
        btnNormalSpaceKey.setTransformationMethod(null);
        btnNormalSpaceKey.setPadding(0, 0, 0, 0);
        btnNormalSpaceKey.setTag(GlobalConstants.TAG_SPACEKEY);
        btnNormalSpaceKey.setTextColor(hex2Rgb(theme.sSpecialKeyForgroundColorCode));
        btnNormalSpaceKey.setTextSize(theme.nFontSize - 5);
        btnNormalSpaceKey.setText("space");
        btnNormalSpaceKey.setTypeface(mainFont);

        txvNormalSpaceKey = setBackgroundKey(containerView, frame, theme.sKeyBackgroundColorCode);

        btnNormalSpaceKey.setBackground(shape);
        btnNormalSpaceKey.setOnTouchListener(touchListenerForChildrenView);
        containerView.addView(btnNormalSpaceKey);
    }

    /**
     * Email-layout space, sharing TAG_SPACEKEY with the normal one. It starts hidden, and the GONE
     * check in the hit tests keeps the hidden key from catching touches meant for the visible one
     * at the same spot.
     */
    void addSpaceKey2(RelativeLayout.LayoutParams frame, RelativeLayout containerView) {
        btnEmailSpaceKey = new Button(inputViewContext);
        btnEmailSpaceKey.setLayoutParams(getLayout(frame.leftMargin - fHorizontalSpace / 2, frame.topMargin - fVerticalSpace / 2, frame.width + fHorizontalSpace, frame.height + fVerticalSpace));
        btnEmailSpaceKey.setTransformationMethod(null);
        btnEmailSpaceKey.setPadding(0, 0, 0, 0);
        btnEmailSpaceKey.setTag(GlobalConstants.TAG_SPACEKEY);
        btnEmailSpaceKey.setTextColor(hex2Rgb(theme.sSpecialKeyForgroundColorCode));
        btnEmailSpaceKey.setTextSize(theme.nFontSize - 5);
        btnEmailSpaceKey.setText("space");
        btnEmailSpaceKey.setTypeface(mainFont);

        txvEmailSpaceKey = setBackgroundKey(containerView, frame, theme.sKeyBackgroundColorCode);

        btnEmailSpaceKey.setBackground(shape);
        txvEmailSpaceKey.setVisibility(View.GONE);
        btnEmailSpaceKey.setVisibility(View.GONE);
        btnEmailSpaceKey.setOnTouchListener(touchListenerForChildrenView);
        containerView.addView(btnEmailSpaceKey);
    }

    /**
     * Takes a character tag, so touchesEnded types '.' from it, which also swaps the prediction
     * banners.
     */
    void addDotKey(RelativeLayout.LayoutParams frame, RelativeLayout containerView) {
        btnDotKey = new Button(inputViewContext);
        btnDotKey.setLayoutParams(getLayout(frame.leftMargin - fHorizontalSpace / 2, frame.topMargin - fVerticalSpace / 2, frame.width + fHorizontalSpace, frame.height + fVerticalSpace));
        btnDotKey.setTransformationMethod(null);
        btnDotKey.setPadding(0, 0, 0, 0);
        btnDotKey.setTextColor(hex2Rgb(theme.sSpecialKeyForgroundColorCode));
        btnDotKey.setTextSize(theme.nFontSize);
        btnDotKey.setText(".");
        btnDotKey.setTag(nthKeyTag + "");

        txvDotKey = setBackgroundKey(containerView, frame, theme.sKeyBackgroundColorCode);

        btnDotKey.setBackground(shape);
        txvDotKey.setVisibility(View.GONE);
        btnDotKey.setVisibility(View.GONE);
        btnDotKey.setOnTouchListener(touchListenerForChildrenView);
        containerView.addView(btnDotKey);
        nthKeyTag++;
    }

    /**
     * Takes a character tag, so its '@' label is typed like any other character key.
     */
    void addEmailKey(RelativeLayout.LayoutParams frame, RelativeLayout containerView) {
        btnEmailKey = new Button(inputViewContext);
        btnEmailKey.setLayoutParams(getLayout(frame.leftMargin - fHorizontalSpace / 2, frame.topMargin - fVerticalSpace / 2, frame.width + fHorizontalSpace, frame.height + fVerticalSpace));
        btnEmailKey.setTransformationMethod(null);
        btnEmailKey.setPadding(0, 0, 0, 0);
        btnEmailKey.setTag(nthKeyTag + "");
        btnEmailKey.setTextColor(hex2Rgb(theme.sSpecialKeyForgroundColorCode));
        btnEmailKey.setTextSize(theme.nFontSize);
        btnEmailKey.setText("@");
        btnEmailKey.setTypeface(mainFont);

        txvEmailKey = setBackgroundKey(containerView, frame, theme.sKeyBackgroundColorCode);

        btnEmailKey.setBackground(shape);
        txvEmailKey.setVisibility(View.GONE);
        btnEmailKey.setVisibility(View.GONE);
        btnEmailKey.setOnTouchListener(touchListenerForChildrenView);
        containerView.addView(btnEmailKey);
        nthKeyTag++;
    }

    /**
     * Builds a key face from two rounded layers: a shadow-coloured shape filling the bounds, and
     * the face colour inset from the bottom by the shadow width, so a strip of shadow shows under
     * the key. Example: a 2 dp shadow at density 3 leaves a 6 px strip. Colours go straight to
     * Color.parseColor, so they need the leading '#'.
     */
    private LayerDrawable setLayerShadow(String colorCode) {
        int strokeValue = dp2px(theme.nBorderWidth);
        int radiousValue = dp2px(theme.nBorderRadius);
        int shadowWidth = dp2px(theme.nShadowWidth);

        int[] colors1 = {Color.parseColor(colorCode), Color.parseColor(colorCode)};
        GradientDrawable mainBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors1);
        mainBackground.setCornerRadius(radiousValue);

        int[] colors = {Color.parseColor(theme.sKeyShadowColorCode), Color.parseColor(theme.sKeyShadowColorCode)};
        GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors);
        shadow.setCornerRadius(radiousValue + shadowWidth);
        shadow.setStroke(strokeValue, Color.parseColor(theme.sKeyShadowColorCode));

        Drawable[] layers = {shadow, mainBackground};
        LayerDrawable layerList = new LayerDrawable(layers);
        layerList.setLayerInset(0, 0, 0, 0, 0); // shadow
        layerList.setLayerInset(1, 0, 0, 0, shadowWidth);   // background

        return layerList;
    }

    /**
     * Adds a face view at the key's original frame, tagged TAG_SHADOW so getAllChildren skips it,
     * and returns it for callers that toggle or recolour it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private TextView setBackgroundKey(RelativeLayout container, RelativeLayout.LayoutParams params, String colorCode) {
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.leftMargin = params.leftMargin;
        params2.topMargin = params.topMargin;
        params2.width = params.width;
        params2.height = params.height;


        TextView btnKey = new TextView(inputViewContext);
        btnKey.setLayoutParams(params2);
        btnKey.setPadding(0, 0, 0, 0);
        btnKey.setTag(GlobalConstants.TAG_SHADOW);
        btnKey.setBackground(setLayerShadow(colorCode));
        container.addView(btnKey);
        return btnKey;
    }

    /**
     * Removes the popup labels and the layer from inputView and starts a fresh label list; calling
     * it with nothing shown has no visible effect.
     */
    private void hideCharacterPreviews(){
        for(int i = 0; i < arrCurrentCharacterPreviewLabels.size(); i ++){
            currentCharacterPreviewLayer.removeView(arrCurrentCharacterPreviewLabels.get(i));
        }
        inputView.removeView(currentCharacterPreviewLayer);
        arrCurrentCharacterPreviewLabels = new ArrayList<>();
    }

    /**
     * Example: on a 1080 px screen a key ending at 540 counts as left side, and one ending at 541
     * does not.
     */
    boolean isLeftSideKeys(RelativeLayout.LayoutParams frame){
        int rightEndX = frame.leftMargin + frame.width;
        int centerX = getWidthOfScreen() / 2;
        return (rightEndX <= centerX) ? true : false;
    }

    /**
     * Rebuilds the popup for a key: titles holds the cells to show and label is the pressed key's
     * own text. Extended mode is set when there are several titles, or one title that differs from
     * the label; a single title equal to the label is a plain press preview. On left-half keys the
     * cells run rightward and on right-half keys leftward, so titles[0] sits at the key's end of
     * the strip, and in extended mode that cell is highlighted.
     */
    private void showCharacterPreviews(RelativeLayout.LayoutParams params, String[] titles, String label){
        boolean isActivedPreviewKey = false;
        if(titles.length == 1 && !titles[0].equals(label))
            isExtendedPreviewMode = true;
        else if(titles.length > 1)
            isExtendedPreviewMode = true;
        else
            isExtendedPreviewMode = false;

        currentCharacterPreviewParentFrame = params;
        hideCharacterPreviews();
        createPath(params, titles.length);
        // Integer cell width; framePopupKeys is the key width times the count, so the cells divide
        // it evenly.
        int popKeyWidth = framePopupKeys.width / titles.length;
        boolean isLeftSideSourceKey = isLeftSideKeys(params);

        for (int i = 0; i < titles.length; i ++) {
            RelativeLayout.LayoutParams ithParam;
            if(isLeftSideSourceKey){
                ithParam = getLayout(i * popKeyWidth, 0, popKeyWidth, framePopupKeys.height);
            }else{
                ithParam = getLayout(framePopupKeys.width - (i + 1) * popKeyWidth, 0, popKeyWidth, framePopupKeys.height);
            }

            FontFitTextView txvPopKey = new FontFitTextView(inputViewContext);       // Preview key button
            txvPopKey.setLayoutParams(ithParam);
            txvPopKey.setGravity(Gravity.CENTER);
            txvPopKey.setText(titles[i]);
            txvPopKey.setTransformationMethod(null);
            txvPopKey.setPadding(0, 0, 0, 0);
            txvPopKey.setTextColor(hex2Rgb(theme.sPopupKeyForegroundColorCode));
            // Plain previews are tagged TAG_SHADOW; extended cells get TAG_POPKEY.
            txvPopKey.setTag((isExtendedPreviewMode) ? GlobalConstants.TAG_POPKEY : GlobalConstants.TAG_SHADOW);
            if((isExtendedPreviewMode && titles.length == 1) || (isExtendedPreviewMode && txvPopKey.getText().toString().equals(titles[0])))
                isActivedPreviewKey = true;
            else
                isActivedPreviewKey = false;

            GradientDrawable shape2 = new GradientDrawable();
            shape2.setColor((isActivedPreviewKey) ? hex2Rgb("#0a60ff") : Color.TRANSPARENT);
            shape2.setCornerRadius(dp2px(theme.nBorderRadius));
            txvPopKey.setBackground(shape2);

            currentCharacterPreviewLayer.addView(txvPopKey);
            arrCurrentCharacterPreviewLabels.add(txvPopKey);
        }
    }

    /**
     * Places the popup layer in inputView coordinates by adding the banner height to the key's
     * top. The layer starts one key height above the key; for one cell it reaches the key's bottom
     * and covers the key too, and for several cells it is only the part above. Example: key top
     * 300, height 160, banner 120, one cell: top 260, bottom 580, a layer 320 tall with a 160 px
     * cell strip. The layer stays 2 px from the top and left edges and moves left when its right
     * edge would come within 2 px of the screen edge.
     */
    private void createPath(RelativeLayout.LayoutParams params, int length){
        int top = (int) (params.topMargin + getResources().getDimension(R.dimen.keyboard_banner_height) - params.height);
        int left = params.leftMargin;
        int right = params.leftMargin + params.width * length;
        int bottom = (int) (params.topMargin + params.height + getResources().getDimension(R.dimen.keyboard_banner_height));
        if(isLandscape) {
            top = (int) (params.topMargin + getResources().getDimension(R.dimen.keyboard_banner_height2) - params.height);
            bottom = (int) (params.topMargin + params.height + getResources().getDimension(R.dimen.keyboard_banner_height2));
        }

        if(!isLeftSideKeys(params)){
            right = params.leftMargin + params.width;
            left = right - params.width * length;
        }

        if(top < 2) top = 2;
        if(left < 2) left = 2;

        if(right >= getWidthOfScreen() - 2){
            left -= (right - (getWidthOfScreen() - 2));
        }

        RelativeLayout.LayoutParams params2 = getLayout(left, top, params.width * length, bottom - top);
        framePopupKeys = getLayout(0, 0, params.width * length, bottom - top - params.height);

        if(length > 1)
            params2 = getLayout(left, top, params.width * length, bottom - top - params.height);

        currentCharacterPreviewLayer.setLayoutParams(params2);
        // The layer is added again each time, so it must have been removed first, as
        // showCharacterPreviews does through hideCharacterPreviews; a view can have only one
        // parent.
        inputView.addView(currentCharacterPreviewLayer);
    }

    /**
     * Plays the standard key click at half volume through AudioManager.
     */
    private void sound(){
        am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 0.5f);
    }

    /**
     * Only the ABC button is handled: it returns to the letter or sign board last shown, without
     * rebuilding it.
     */
    private void tappedOnEmojiKeyboardKeys(int nTag){
        if (nTag == GlobalConstants.TAG_ABCKEY) {
            rltQWERTY.setVisibility(VISIBLE);
            rltEmojis.setVisibility(GONE);
        }
    }

    /**
     * Tag of the key that started the long-press timer; touchesMoved cancels the timer when the
     * finger reaches another key.
     */
    private int touchBegunFromTag;
    /**
     * Board to return to after a press-and-slide from a board-switch key, or -1 when none is
     * pending.
     */
    public int touchBegunFromIndex;
    /**
     * Finds the first visible key in arrChildViews that contains the point, in key pad
     * coordinates. Character keys show a preview and, when dictExtendedKeyInfo has alternatives
     * for the label, arm the long-press timer. Special keys are dimmed; delete starts the repeat
     * timer, and the board-switch and emoji keys change the board at once on press, recording the
     * previous board in touchBegunFromIndex so touchesEnded can return to it after a slide.
     */
    private void touchesBegan(int X, int Y){
        View childView;
        for (int i = 0; i < arrChildViews.size() ; i ++) {
            childView = arrChildViews.get(i);
            if(childView.getVisibility() == GONE) continue; // skip gone keys.
            Rect frame = new Rect(childView.getLeft(), childView.getTop(), childView.getLeft() + childView.getWidth(), childView.getTop() + childView.getHeight());
            if(frame.contains(X, Y)){
                int tag = Integer.parseInt(childView.getTag().toString());
                if(tag >= 0){
                    // here check an extended character key.
                    Button btnKey = (Button)childView;
                    String keyLabel = btnKey.getText().toString();
                    if(keyboardVariables.dictExtendedKeyInfo.containsKey(keyLabel)){
                        touchBegunFromTag = tag;
                        // Cancels any timer from an earlier key first, so only one long press can
                        // be pending.
                        cancelLongPressKeyTimerStarter();
                        btnLongTappedKey = ((Button)childView);
                        startLongPressKeyTimerStarter();
                    }
                    showCharacterPreviews((RelativeLayout.LayoutParams) ((Button)childView).getLayoutParams(), new String[]{keyLabel}, keyLabel);
                }else{
                    alphaView = childView;
                    alphaView.setAlpha(TAPPED_ALPHA);
                    if(tag == GlobalConstants.TAG_DELETEKEY){
                        cancelTimer();
                        // Repeat deleting starts after LONG_PRESS_TRIGGER_LIMIT; the single delete
                        // of a short tap comes from touchesEnded.
                        startTimer();
                    }else if(tag == GlobalConstants.TAG_SYMBOLKEY){
                        newLastTappedTypeKeyTimeStamp = new Date().getTime();
                        touchBegunFromIndex = 0; // Alphabetical
                        nQWERTY = 1; // Sign
                        // The pad is rebuilt under the finger, so moves and the release are then
                        // tested against the new board's keys.
                        loadQWERTYView();
                    }else if(tag == GlobalConstants.TAG_ABCKEY){
                        newLastTappedTypeKeyTimeStamp = new Date().getTime();
                        touchBegunFromIndex = 1; // Sign
                        nQWERTY = 0; // Alphabetical
                        loadQWERTYView();
                    }else if(tag == GlobalConstants.TAG_EMOJIKEY){
                        newLastTappedEmojiKeyTimeStamp = new Date().getTime();
                        touchBegunFromIndex = nQWERTY;
                        // The emoji board opens on the recent category.
                        nCurrentEmojiCategory = 0;
                        loadEmojiKeyboard();
                    }
                }
                // Stops at the first key that contains the point.
                break;
            }
        }
    }

    /**
     * Opacity given to a special key while it is pressed.
     */
    private float TAPPED_ALPHA = 0.3f;
    /**
     * Follows the finger in key pad coordinates. On the emoji board it previews the emoji under
     * the finger from the first 50 cells, and hides the preview over an empty cell. Otherwise, in
     * extended mode any position inside a key only moves the highlight. Over a character key it
     * cancels repeat delete, cancels the long-press timer if this is not the key that armed it,
     * and previews the key. Over a special key it clears the preview and dims that key.
     */
    private void touchesMoved(int X, int Y){
        View childView;
        if(alphaView != null){
            // The previous dim is undone first, so only the key now under the finger ends up
            // dimmed.
            alphaView.setAlpha(1f);
        }

        if(rltEmojis.getVisibility() == VISIBLE) {
            for (int i = 0; i < arrEmojiButtons.size() ; i ++){
                Button emoji = arrEmojiButtons.get(i);
                Rect frame = new Rect(emoji.getLeft(), emoji.getTop(), emoji.getLeft() + emoji.getWidth(), emoji.getTop() + emoji.getHeight());
                if(frame.contains(X, Y)){
                    String keyLabel = emoji.getText().toString();
                    if(keyLabel.equals("")){
                        hideCharacterPreviews();
                        return;
                    }
                    showCharacterPreviews((RelativeLayout.LayoutParams)emoji.getLayoutParams(), new String[]{keyLabel}, keyLabel);
                    return;
                }
            }
        }else{
            for (int i = 0; i < arrChildViews.size() ; i ++){
                childView = arrChildViews.get(i);
                if(childView.getVisibility() == GONE) continue; // skip gone keys.
                Rect frame = new Rect(childView.getLeft(), childView.getTop(), childView.getLeft() + childView.getWidth(), childView.getTop() + childView.getHeight());
                if(frame.contains(X, Y)){
                    // While alternatives are shown, the finger only picks among the popup cells by
                    // its x position.
                    if(isExtendedPreviewMode) {
                        showCurrentExtendedKey(X);
                        break;
                    }
                    int tag = Integer.parseInt(childView.getTag().toString());
                    if(tag >= 0) {
                        cancelTimer();
                        if(touchBegunFromTag != tag){
                            cancelLongPressKeyTimerStarter();
                        }

                        Button btnKey = (Button) childView;
                        String keyLabel = btnKey.getText().toString();
                        // The same LayoutParams object as the current preview means the finger is
                        // still on that key, so the popup is left as it is.
                        if (!btnKey.getLayoutParams().equals(currentCharacterPreviewParentFrame)) {
                            showCharacterPreviews((RelativeLayout.LayoutParams) btnKey.getLayoutParams(), new String[]{keyLabel}, keyLabel);
                        }
                    }else{
                        hideCharacterPreviews();
                        if (!isExtendedPreviewMode) {
                            cancelLongPressKeyTimerStarter();
                            alphaView = childView;
                            alphaView.setAlpha(TAPPED_ALPHA);
                            // Sliding onto delete keeps a running repeat going; any other special
                            // key stops it.
                            if (tag != GlobalConstants.TAG_DELETEKEY)
                                cancelTimer();
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Logs the milliseconds since the previous mark and resets the mark, timing the stages of a
     * key release.
     */
    void printTimeDifference(String prefix){
        output("--- " + prefix + " --- " + (new Date().getTime() - lastRecordedTimeStamp));
        lastRecordedTimeStamp = new Date().getTime();
    }

    /**
     * Acts on a touch at release, after stopping both timers. On the emoji board the emoji under
     * the finger is typed, unless the release comes under 300 ms after the emoji-key press, which
     * just leaves the board open. On the letter or sign board the visible key under the finger
     * decides what happens: an extended preview cell, a character, or one of the special actions.
     * Then the preview is hidden, a pending board return is settled, and any dimmed key is
     * restored.
     */
    private void touchesEnded(int X, int Y){
        printTimeDifference("typing started");

        View childView;
        cancelTimer();   // cancel of delete key
        cancelLongPressKeyTimerStarter();

        if(rltEmojis.getVisibility() == VISIBLE) {
            long fLastClickedEmojiKeyTimeStamp = newLastTappedEmojiKeyTimeStamp;
            long fCurrentTimeStamp = new Date().getTime();
            newLastTappedEmojiKeyTimeStamp = fCurrentTimeStamp;

            // Example: the emoji key is pressed at t and released at t + 120 ms, which opens the
            // board and types nothing. Held for 400 ms and released over an emoji, it types that
            // emoji and leaves touchBegunFromIndex set for the return check below.
            if(fCurrentTimeStamp - fLastClickedEmojiKeyTimeStamp >= 300){
                for (int i = 0; i < arrEmojiButtons.size() ; i ++){
                    Button emoji = arrEmojiButtons.get(i);
                    Rect frame = new Rect(emoji.getLeft(), emoji.getTop(), emoji.getLeft() + emoji.getWidth(), emoji.getTop() + emoji.getHeight());
                    if(frame.contains(X, Y)){
                        String keyLabel = emoji.getText().toString();
                        if(!keyLabel.equals("")){
                            sound();
                            mOnCharacterEnteredListener.characterEntered(keyLabel);
                        }
                        break;
                    }
                }
            }else{
                // A quick tap clears the pending return, so the emoji board stays open.
                touchBegunFromIndex = -1;
            }
        }else{
            int i;
            for (i = 0; i < arrChildViews.size() ; i ++) {
                childView = arrChildViews.get(i);
                if(childView.getVisibility() == GONE) continue; // skip gone keys.
                Rect frame = new Rect(childView.getLeft(), childView.getTop(), childView.getLeft() + childView.getWidth(), childView.getTop() + childView.getHeight());
                if (frame.contains(X, Y)) {
                    if(isExtendedPreviewMode) {
                        tappedOnExtendedKey(X);
                        break;
                    }
                    int tag = Integer.parseInt(childView.getTag().toString());
                    if (tag != GlobalConstants.TAG_SPACEKEY) {
                        // Any release other than space breaks a double-space sequence.
                        lastClickedSpaceKeyTimeStamp = 0;
                    }
                    if (tag >= 0) {
                        Button btnKey = (Button) childView;
                        String s;
                        // Case follows nShiftStatus, not the label: 1 types lowercase, while 0 and
                        // 2 type uppercase.
                        if (this.nShiftStatus == 1) {
                            s = btnKey.getText().toString().toLowerCase();
                        } else {
                            s = btnKey.getText().toString().toUpperCase();
                        }
                        sound();
                        mOnCharacterEnteredListener.characterEntered(s);

                        // A typed period swaps the first prediction banner for the second.
                        if(s.equals(".")){
                            lltPredictionBanner.setVisibility(GONE);
                            lltPredictionBanner2.setVisibility(VISIBLE);
                        }

                        // A one-shot capital ends only after a cased character: 'a' and 'A'
                        // differ, while digits and most symbols are the same in both cases and
                        // leave shift as it is.
                        if (nShiftStatus == 0 && !s.toLowerCase().equals(s.toUpperCase())) {
                            nShiftStatus = 1;
                            convertAllUpercaseKeysToLowercaseOne();
                        }

                        // An apostrophe, found on the sign board, also reloads the letter board.
                        if(s.equals("\'")){
                            hideCharacterPreviews();
                            this.nQWERTY = 0;
                            loadQWERTYView();
                        }
                    } else {
                        if (tag == GlobalConstants.TAG_DELETEKEY) {
                            sound();
                            mOnBackspacePressedListener.backspacePressed(false);
                        } else if (tag == GlobalConstants.TAG_SYMBOLKEY) {
                            // Release on a switch key that already acted at press: the pending
                            // return is cleared and the new board stays, with no second switch.
                            if (touchBegunFromIndex != -1) {
                                touchBegunFromIndex = -1;
                                break;
                            }

                            this.nQWERTY = 1;
                            loadQWERTYView();
                        } else if (tag == GlobalConstants.TAG_ABCKEY) {
                            if (touchBegunFromIndex != -1) {
                                touchBegunFromIndex = -1;
                                break;
                            }

                            this.nQWERTY = 0;
                            loadQWERTYView();
                        } else if (tag == GlobalConstants.TAG_RETURNKEY) {
                            sound();
                            mOnCharacterEnteredListener.characterEntered("\n");

                            // Return on the lowercase letter board arms a one-shot capital for the
                            // next line.
                            if (nShiftStatus == 1 && this.nQWERTY == 0) {
                                nShiftStatus = 0;
                                convertAllLowercaseKeysToUpercaseOne();
                            }
                        } else if (tag == GlobalConstants.TAG_SPACEKEY) {
                            long lLastSpaceKeyClickedTimeStamp = lastClickedSpaceKeyTimeStamp;
                            lastClickedSpaceKeyTimeStamp = new Date().getTime();
                            long lDifference = lastClickedSpaceKeyTimeStamp - lLastSpaceKeyClickedTimeStamp;
                            // Two space releases less than 300 ms apart send
                            // backspacePressed(true), then ". ", then show the letter board with a
                            // one-shot capital. The first space ever always gives a plain space,
                            // because the stored time starts at 0.
                            if (lDifference < 300) {
                                output(lDifference + " is difference.");

                                sound();
                                mOnBackspacePressedListener.backspacePressed(true);
                                mOnCharacterEnteredListener.characterEntered(". ");
                                this.nShiftStatus = 0;
                                if (this.nQWERTY != 0) {
                                    this.nQWERTY = 0;
                                    loadQWERTYView();
                                }
                                convertAllLowercaseKeysToUpercaseOne();
                            } else {
                                sound();
                                mOnCharacterEnteredListener.characterEntered(" ");
                            }
                        } else if (tag == GlobalConstants.TAG_SHIFTKEY) {
                            long lLastShiftKeyClickedTimeStamp = lastClickedShiftKeyTimeStamp;
                            lastClickedShiftKeyTimeStamp = new Date().getTime();
                            // Example: releases at t and t + 400 ms lock capitals (2), while
                            // releases at t and t + 700 ms only toggle between 1 and 0. A single
                            // tap from the locked state gives 1.
                            if (lastClickedShiftKeyTimeStamp - lLastShiftKeyClickedTimeStamp < 500) {
                                nShiftStatus = 2;
                                convertAllLowercaseKeysToUpercaseOne();
                            } else {
                                if (nShiftStatus != 1) {
                                    nShiftStatus = 1;
                                    convertAllUpercaseKeysToLowercaseOne();
                                } else if (nShiftStatus == 1) {
                                    nShiftStatus = 0;
                                    convertAllLowercaseKeysToUpercaseOne();
                                }
                            }
                        } else if (tag == GlobalConstants.TAG_GLOBEKEY) {
                            showInputMethodPicker();
                        } else if (tag == GlobalConstants.TAG_EMOJIKEY) {
                            // Reached when the finger slides onto the emoji key and lifts there;
                            // it opens the emoji board with no pending return.
                            touchBegunFromIndex = -1;
                            loadEmojiKeyboard();
                        }
                    }
                    break;
                }
            }

            printTimeDifference("typed");

            // i equals the list size only when the loop found no key under the point. If a preview
            // is still up, the cell under the release x inside the popup layer is typed, for
            // example after sliding up into the extended popup.
            if(i == arrChildViews.size() && arrCurrentCharacterPreviewLabels.size() > 0){
                int xInPreview = X - currentCharacterPreviewLayer.getLeft();
                for(i = 0; i < arrCurrentCharacterPreviewLabels.size(); i ++){
                    TextView txvPopKey = arrCurrentCharacterPreviewLabels.get(i);
                    if(txvPopKey.getLeft() <= xInPreview && (txvPopKey.getLeft() + txvPopKey.getWidth()) >= xInPreview){
                        mOnCharacterEnteredListener.characterEntered(txvPopKey.getText().toString());
                        break;
                    }
                }
            }
        }
        hideCharacterPreviews();
        isExtendedPreviewMode = false;
        // Settles a pending return after a switch key was held: if the release comes under 300 ms
        // after that press the new board stays, otherwise the board in touchBegunFromIndex is
        // loaded again. Example: hold the sign-board key, slide to '5' and release 600 ms later;
        // '5' is typed and the letter board comes back.
        if(touchBegunFromIndex != -1) {
            long fLastClickedTypeKeyTimeStamp = newLastTappedTypeKeyTimeStamp;
            long fCurrentTimeStamp = new Date().getTime();
            newLastTappedTypeKeyTimeStamp = fCurrentTimeStamp;

            if(fCurrentTimeStamp - fLastClickedTypeKeyTimeStamp < 300){
                touchBegunFromIndex = -1;
            }else{
                this.nQWERTY = touchBegunFromIndex;
                loadQWERTYView();
                touchBegunFromIndex = -1;
            }
        }
        if(alphaView != null){
            alphaView.setAlpha(1f);
        }

        printTimeDifference("completed");
    }

    /**
     * Highlights the popup cell under x after converting x into the popup layer's coordinates, and
     * makes the other cells transparent.
     */
    private void showCurrentExtendedKey(int X){
        int xInPreview = X - currentCharacterPreviewLayer.getLeft();
        for(int j = 0; j < arrCurrentCharacterPreviewLabels.size(); j ++){
            TextView txvPopKey = arrCurrentCharacterPreviewLabels.get(j);
            GradientDrawable shapeLocal = new GradientDrawable();
            shapeLocal.setColor((txvPopKey.getLeft() <= xInPreview && (txvPopKey.getLeft() + txvPopKey.getWidth()) >= xInPreview) ? hex2Rgb("#0a60ff") : Color.TRANSPARENT);
            shapeLocal.setCornerRadius(dp2px(theme.nBorderRadius));
            txvPopKey.setBackground(shapeLocal);
        }
    }

    /**
     * Types the popup cell under x, at most one of them.
     */
    private void tappedOnExtendedKey(int X){
        int xInPreview = X - currentCharacterPreviewLayer.getLeft();
        for(int j = 0; j < arrCurrentCharacterPreviewLabels.size(); j ++){
            TextView txvPopKey = arrCurrentCharacterPreviewLabels.get(j);
            if(txvPopKey.getLeft() <= xInPreview && (txvPopKey.getLeft() + txvPopKey.getWidth()) >= xInPreview){
                sound();
                mOnCharacterEnteredListener.characterEntered(txvPopKey.getText().toString());
                break;
            }
        }
    }

    /**
     * A long press on the emoji bar's delete starts repeat deleting; returning false lets the view
     * go on with its normal handling.
     */
    private View.OnLongClickListener longClickListenerForBackspaceKey = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            startTimer();
            return false;
        }
    };

    /**
     * Deletes one character on touch down and stops repeating on release; returning false passes
     * the event on, so the long-click listener can fire.
     */
    private View.OnTouchListener touchListenerForBackspaceKey = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
                sound();
                mOnBackspacePressedListener.backspacePressed(false);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setAlpha(1f);
                cancelTimer();
            }

            return false;
        }
    };

    /**
     * Created without a looper argument, so it runs on the thread that built the view; each
     * message from MyTimerTask deletes once through backspacePressed(true).
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            sound();
            mOnBackspacePressedListener.backspacePressed(true);
        }
    };

    /**
     * Runs on the UI thread once the long-press delay passes and opens the popup of alternatives
     * for btnLongTappedKey; touchesBegan arms the timer only for labels found in
     * dictExtendedKeyInfo.
     */
    public Handler mLongPressKeyTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final String keyLabel = btnLongTappedKey.getText().toString();
            ArrayList<String> arr = keyboardVariables.dictExtendedKeyInfo.get(keyLabel);
            String[] arrExtendedKeys = new String[arr.size()];
            String[] arrExtendedKeysResult = arr.toArray(arrExtendedKeys);
            showCharacterPreviews((RelativeLayout.LayoutParams)btnLongTappedKey.getLayoutParams(), arrExtendedKeysResult, keyLabel);
        }
    };

    /**
     * Attached only to the bottom bar's ABC button: it dims on down and move, then restores and
     * acts on release, returning true so it receives the full gesture.
     */
    private View.OnTouchListener touchListenerForEmojiKeyboardButtons = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            String sTag = v.getTag().toString();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(TAPPED_ALPHA);
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                v.setAlpha(TAPPED_ALPHA);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP){
                v.setAlpha(1f);
                tappedOnEmojiKeyboardKeys(Integer.parseInt(v.getTag().toString()));
            }
            return true;
        }
    };

    /**
     * Forwards every event of every key to touchListenerForKeyPadView. On ACTION_DOWN it records
     * the key's position, because the later events of the same gesture stay with this key and
     * report coordinates relative to it.
     */
    private View.OnTouchListener touchListenerForChildrenView = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                mapStartPointX.put(view.getTag().toString(), view.getLeft());
                mapStartPointY.put(view.getTag().toString(), view.getTop());
            }
            // pass the key tag on to the key pad listener through the event source, on a copy that
            // holds the key's own coordinates: newer Android skips an event's offset for sources
            // like these, so the original would report its window coordinates
            MotionEvent keyEvent = MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getAction(), motionEvent.getX(), motionEvent.getY(), motionEvent.getMetaState());
            // The tag travels in the source field offset by 20000, so tag 5 becomes 20005; the key
            // pad listener subtracts the offset again.
            keyEvent.setSource(Integer.parseInt(view.getTag().toString()) + 20000);
            touchListenerForKeyPadView.onTouch(rltKeyPad, keyEvent);
            // The copy is recycled once handled, while the original event stays with the
            // framework.
            keyEvent.recycle();
            // Returning false lets the key view also process the event.
            return false;
        }
    };

    /**
     * The single handler for key touches, reached through the copies from
     * touchListenerForChildrenView and through direct touches on the pad. It turns key-relative
     * coordinates into key pad coordinates and dispatches down, move and up.
     */
    private View.OnTouchListener touchListenerForKeyPadView = new OnTouchListener() {
        int currentTouchX;
        int currentTouchY;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(rltSubscription.getVisibility() == VISIBLE) return false;
            // Direct touches on the pad carry an ordinary input source value below 10000 and are
            // ignored, so only forwarded key events get through; a forwarded tag has to be above
            // -10000 to pass this test.
            if(motionEvent.getSource() < 10000) return false;
            String sTag = "" + (motionEvent.getSource() - 20000);
            // A tag not yet seen on a down starts at 0, 0.
            if(mapStartPointX.get(sTag) == null){
                mapStartPointX.put(sTag, 0);
                mapStartPointY.put(sTag, 0);
            }
            // Example: a key at left 120, top 147 and a touch at 15, 40 inside it give 135, 187 in
            // the pad.
            currentTouchX = (int) (mapStartPointX.get(sTag) + motionEvent.getX());
            currentTouchY = (int) (mapStartPointY.get(sTag) + motionEvent.getY());
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                touchesBegan(currentTouchX, currentTouchY);
            }
            else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE){
                touchesMoved(currentTouchX, currentTouchY);
            }
            else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                // Sets the first mark for the timing logs in touchesEnded.
                lastRecordedTimeStamp = new Date().getTime();

                touchesEnded(currentTouchX, currentTouchY);
            }
            return true;
        }
    };

    /**
     * Debug logging at error level.
     */
    private void output(String message){
        Log.e("*****", message);
    }

    /**
     * Get ui components from layout.
     */
    private void arrangeUIComponents(){
        // Looks up child views by id, then wires the banner buttons, the emoji scroll listener and
        // the key pad touch listener. It must run before any loader, since the loaders add views
        // to these containers.
        this.hscvEmojis = ((HorizontalScrollView)findViewById(R.id.hscvEmojis));

        Button btnYesImport = (Button) findViewById(R.id.btnYesImport);
        Button btnNoImport = (Button) findViewById(R.id.btnNoImport);
        Button btnYesBuy = (Button) findViewById(R.id.btnYesBuy);
        Button btnNoBuy = (Button) findViewById(R.id.btnNoBuy);

        this.lltPredictionBanner = (LinearLayout) findViewById(R.id.lltPredictionBanner);
        this.lltPredictionBanner2 = (LinearLayout) findViewById(R.id.lltPredictionBanner2);

        this.txvPrediction1 = (FontFitTextView) findViewById(R.id.txvPrediction1);
        this.txvPrediction2 = (FontFitTextView) findViewById(R.id.txvPrediction2);
        this.txvPrediction3 = (FontFitTextView) findViewById(R.id.txvPrediction3);
        this.txvSuffix1 = (TextView) findViewById(R.id.txvSuffix1);
        this.txvSuffix2 = (TextView) findViewById(R.id.txvSuffix2);
        this.txvSuffix3 = (TextView) findViewById(R.id.txvSuffix3);
        this.txvSuffix4 = (TextView) findViewById(R.id.txvSuffix4);
        this.txvSuffix5 = (TextView) findViewById(R.id.txvSuffix5);

        this.txvEmojiPackageName = (TextView)findViewById(R.id.txvEmojiPackageName);
        this.rltQWERTY = ((RelativeLayout)findViewById(R.id.rltQWERTY));
        this.rltKeyPad = ((RelativeLayout)findViewById(R.id.rltKeyPad));
        this.rltEmojis = ((RelativeLayout)findViewById(R.id.rltEmojis));
        this.rltBottomBar = ((RelativeLayout)findViewById(R.id.rltBottomBar));
        this.rltWarnning = ((RelativeLayout)findViewById(R.id.rltWarnning));
        this.rltSubscription = ((RelativeLayout)findViewById(R.id.rltSubscription));
        this.rltEmojiContents = ((RelativeLayout)findViewById(R.id.rltEmojiContents));
        this.inputView = ((RelativeLayout)findViewById(R.id.inputView));

        hscvEmojis.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Maps the scroll offset to a column and picks the last category that starts at or
                // before it. Example: with arrPosx 0, 4, 10 and scrollX of 5 columns, category 1
                // is chosen. Icons are redrawn only when the category changes.
                int columnIndex = hscvEmojis.getScrollX() / gridviewWidth;
                for(int i = keyboardVariables.arrEmojiCategoryNames.size() - 1; i >= 0; i --){
                    if(columnIndex < arrPosx.get(i)) continue;
                    if(nCurrentEmojiCategory != i){
                        resetEmojiCategoryIcons(i);
                        nCurrentEmojiCategory = i;
                    }
                    break;
                }
            }
        });

        btnYesImport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flag stored in preferences before the app's launch activity is opened.
                GlobalScope.preferences.setIntValue(GlobalConstants.LOADED_FROM_KEYBOARD, 1);
                Intent LaunchIntent = inputViewContext.getPackageManager().getLaunchIntentForPackage(inputViewContext.getPackageName());
                inputViewContext.startActivity(LaunchIntent);
            }
        });

        btnNoImport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                rltWarnning.setVisibility(GONE);
            }
        });

        btnYesBuy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent LaunchIntent = inputViewContext.getPackageManager().getLaunchIntentForPackage(inputViewContext.getPackageName());
                inputViewContext.startActivity(LaunchIntent);
            }
        });

        btnNoBuy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                rltSubscription.setVisibility(GONE);
            }
        });

        // Touches on the pad itself also reach this listener, but the source check there filters
        // them out.
        rltKeyPad.setOnTouchListener(touchListenerForKeyPadView);
    }

    /**
     * Aline keys position by screen size.
     */
    private void setKeyLayoutParameters(){
        // Picks spacing in dp by comparing the larger screen side with the size thresholds in
        // GlobalConstants, then enlarges the gaps by 1.3 and makes each padding equal to its gap.
        // Example: a 5 dp gap at density 3 is 15 px and becomes (int) 19.5 = 19 px, and the
        // padding on that side also becomes 19, replacing the tier's own padding value.
        DisplayMetrics displayMetrics = (DisplayMetrics) inputViewContext.getResources().getDisplayMetrics();
        int screen_width = displayMetrics.widthPixels ;
        int screen_height = displayMetrics.heightPixels;

        boolean isPortraitMode = false;
        if (screen_height > screen_width) {
            isPortraitMode = true;
        }

        int largeDimension = (screen_width > screen_height) ? screen_width : screen_height;

        if(largeDimension >= dp2px(GlobalConstants.SIZEOFIPHONE6PLUS)) {
            if (isPortraitMode) {
                this.fTopPadding = dp2px(5);
                this.fLeftPadding = dp2px(3);
                this.fVerticalSpace = dp2px(5);
                this.fHorizontalSpace = dp2px(6);
            } else {
                this.fTopPadding = dp2px(5);
                this.fLeftPadding = dp2px(3);
                this.fVerticalSpace = dp2px(5);
                this.fHorizontalSpace = dp2px(5);
            }
        }else if(largeDimension >= dp2px(GlobalConstants.SIZEOFIPHONE6)) {
            if (isPortraitMode) {
                this.fTopPadding = dp2px(5);
                this.fLeftPadding = dp2px(3);
                this.fVerticalSpace = dp2px(5);
                this.fHorizontalSpace = dp2px(6);
            }else{
                this.fTopPadding = dp2px(5);
                this.fLeftPadding = dp2px(3);
                this.fVerticalSpace = dp2px(5);
                this.fHorizontalSpace = dp2px(5);
            }
        }else if(largeDimension >= dp2px(GlobalConstants.SIZEOFIPHONE5)) {
            if (isPortraitMode) {
                this.fTopPadding = dp2px(4);
                this.fLeftPadding = dp2px(2);
                this.fVerticalSpace = dp2px(4);
                this.fHorizontalSpace = dp2px(5);
            }else{
                this.fTopPadding = dp2px(4);
                this.fLeftPadding = dp2px(2);
                this.fVerticalSpace = dp2px(4);
                this.fHorizontalSpace = dp2px(4);
            }
        }else if(largeDimension >= dp2px(GlobalConstants.SIZEOFIPHONE4)){
            if (isPortraitMode) {
                this.fTopPadding = dp2px(4);
                this.fLeftPadding = dp2px(2);
                this.fVerticalSpace = dp2px(4);
                this.fHorizontalSpace = dp2px(5);
            }else{
                this.fTopPadding = dp2px(4);
                this.fLeftPadding = dp2px(2);
                this.fVerticalSpace = dp2px(4);
                this.fHorizontalSpace = dp2px(4);
            }
        }else{
            if (isPortraitMode) {
                this.fTopPadding = dp2px(8);
                this.fLeftPadding = dp2px(3);
                this.fVerticalSpace = dp2px(5);
                this.fHorizontalSpace = dp2px(6);
            }else{
                this.fTopPadding = dp2px(5);
                this.fLeftPadding = dp2px(3);
                this.fVerticalSpace = dp2px(5);
                this.fHorizontalSpace = dp2px(5);
            }
        }

        this.fVerticalSpace = (int) (this.fVerticalSpace * 1.3);
        this.fTopPadding = this.fVerticalSpace;
        this.fHorizontalSpace = (int) (this.fHorizontalSpace * 1.3);
        this.fLeftPadding = this.fHorizontalSpace;
    }

    /**
     * Opens the system keyboard chooser; if no manager is available, only a toast is shown.
     */
    private void showInputMethodPicker(){
        InputMethodManager imeManager = (InputMethodManager) inputViewContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imeManager != null) {
            imeManager.showInputMethodPicker();
        } else {
            Toast.makeText(inputViewContext, "No supporting InputMethodPickerView", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts colours with or without '#', so 0a60ff becomes #0a60ff. Color.parseColor throws
     * IllegalArgumentException on a string it cannot parse, and an empty string fails at
     * substring.
     */
    public int hex2Rgb(String colorStr) {
        if(!(colorStr.substring(0, 1).equals("#"))) colorStr = "#" + colorStr;
        return Color.parseColor(colorStr);
    }

    /**
     * Timer for repeat delete; a cancelled java.util.Timer cannot schedule again, so startTimer
     * makes a new one each time.
     */
    private Timer timer;
    private MyTimerTask myTimerTask;

    /**
     * The first delete comes after LONG_PRESS_TRIGGER_LIMIT ms, then one every 100 ms until
     * cancelTimer.
     */
    private void startTimer() {
        if(timer != null) timer.cancel();
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        timer.schedule(myTimerTask, GlobalConstants.LONG_PRESS_TRIGGER_LIMIT, 100);
    }

    /**
     * Keeps the reference; cancelling a Timer that is already cancelled has no effect.
     */
    private void cancelTimer() {
        if(timer != null) timer.cancel();
    }

    private Timer longPressKeyTimerStarter;
    private LongPressKeyTimerTask longPressKeyTimerTask;
    /**
     * Fires once after LONG_PRESS_TRIGGER_LIMIT ms; with a 500000 ms period a second run would
     * need the key held over eight minutes, and touchesEnded cancels the timer on every release.
     */
    private void startLongPressKeyTimerStarter() {
        cancelLongPressKeyTimerStarter();
        longPressKeyTimerStarter = new Timer();
        longPressKeyTimerTask = new LongPressKeyTimerTask();
        longPressKeyTimerStarter.schedule(longPressKeyTimerTask, GlobalConstants.LONG_PRESS_TRIGGER_LIMIT, 500 * 1000);
    }

    private void cancelLongPressKeyTimerStarter() {
        if(longPressKeyTimerStarter != null) longPressKeyTimerStarter.cancel();
    }

    /**
     * Runs on the Timer's own thread, so it only posts to mHandler, which does the work on the UI
     * thread.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.obtainMessage().sendToTarget();
        }
    }

    /**
     * Runs on the Timer's thread and hands off to mLongPressKeyTimerHandler so the popup is built
     * on the UI thread.
     */
    class LongPressKeyTimerTask extends TimerTask {
        @Override
        public void run() {
            mLongPressKeyTimerHandler.obtainMessage().sendToTarget();
        }
    }

    /**
     * Must be set before the first key release, because the release paths call it without a null
     * check.
     */
    public void setOnCharacterEnteredListener(OnCharacterEnteredListener onCharacterEnteredListener) {
        this.mOnCharacterEnteredListener = onCharacterEnteredListener;
    }

    public void setOnBackspacePressedListener(OnBackspacePressedListener onBackspacePressedListener) {
        this.mOnBackspacePressedListener = onBackspacePressedListener;
    }

    /**
     * The result is truncated: 5 dp at density 2.75 is 13.75, returned as 13.
     */
    public int dp2px(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private int getWidthOfScreen() {
        DisplayMetrics displayMetrics = (DisplayMetrics) inputViewContext.getResources().getDisplayMetrics();
        int screen_width = displayMetrics.widthPixels;
        return screen_width;
    }

    private int getHeightOfScreen() {
        DisplayMetrics displayMetrics = (DisplayMetrics) inputViewContext.getResources().getDisplayMetrics();
        int screen_height = displayMetrics.heightPixels;
        return screen_height;
    }

    /**
     * Reads an image from the app's assets; if the file cannot be opened or read, the stack trace
     * is printed and the view keeps its old image.
     */
    private void setAssetsImageDrawable(ImageView imv, String assetsImagePath){
        Drawable d;
        try {
            InputStream is = inputViewContext.getAssets().open(assetsImagePath);
            d = Drawable.createFromStream(is, null);
            is.close();
        }catch (IOException e){
            e.printStackTrace();
            return;
        }
        imv.setImageDrawable(d);
    }

    /**
     * Absolute placement inside a RelativeLayout: only left and top margins are set, and the
     * explicit width and height replace the WRAP_CONTENT (-2) given to the constructor.
     */
    private RelativeLayout.LayoutParams getLayout(int fMarginLeft, int fMarginTop, int fWidth, int fHeight)   // 4 parameters
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);

        params.setMargins(fMarginLeft, fMarginTop, 0, 0);
        params.width = fWidth;
        params.height = fHeight;
        return params;
    }
}
