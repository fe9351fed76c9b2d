/*
 * An Android input method that inflates a keyboard view, turns its key presses into committed text
 * or editor actions, and fills a three-slot prediction banner above it. Typing, deleting and taps
 * call updateBanner, which posts realUpdateBanner to the main thread. That method reads the text
 * before the cursor and takes one of two paths. After a space it learns word pairs and triples in
 * the DBHandler tables and shows next-word predictions. Inside a word it builds completions from
 * the shortcut lists, the emoji correction map and the frequency map dictPredictionWordList, then
 * asks a spell checker to fill empty slots. The frequency map is loaded from preferences, raised
 * when words are finished or tapped, and saved when the window hides. onCreateInputView must run
 * first: the start and show callbacks return early while the view, db or bundled checker is null.
 */
package zalmelio.quickeyboard.keyboard;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

import zalmelio.quickeyboard.R;
import zalmelio.quickeyboard.database.DBHandler;
import zalmelio.quickeyboard.libraries.FontFitTextView;
import zalmelio.quickeyboard.libraries.ReadTxt;
import zalmelio.quickeyboard.spellchecker.JazzySpellChecker;
import zalmelio.quickeyboard.variables.GlobalConstants;
import zalmelio.quickeyboard.variables.GlobalScope;

public class InputBoard extends InputMethodService implements SpellCheckerSession.SpellCheckerSessionListener {
	/**
	 * Runs on the Timer's own thread and only posts an empty message to mHandler, so the
	 * long-press work itself happens on the handler's looper.
	 */
	class MyTimerTask extends TimerTask {
		public void run() {
			mHandler.obtainMessage().sendToTarget();
		}
	}

	private class dictionaryItem
	{
		public List<Integer> suggestions;
		public int count;
		private dictionaryItem()
		{
			suggestions = new ArrayList<Integer>();
			count = 0;
		}
	}

	private class suggestItem
	{
		public String term;
		public int distance;
		public int count;
		private suggestItem()
		{
			term = "";
			distance = 0;
			count=0;
		}

		/**
		 * Equality and hash use only term, so items with the same term but different distance or
		 * count count as one entry in a set.
		 */
		@Override
		public boolean equals(Object obj)
		{
			suggestItem item = (suggestItem) obj;
			return term.equals(item.term);
		}

		@Override
		public int hashCode()
		{
			return term.hashCode();
		}
	}


	/**
	 * Set after a prediction tap commits a word plus a space. The next punctuation key then takes
	 * back that space before it commits itself (see shouldDeletePreviousCharacter). Backspace and
	 * any other key clear it.
	 */
	public static boolean replaceSpaceWithSpeicalSign = false;
	/**
	 * Parallel shortcut lists: the key at index i expands to the value at index i. Keys are
	 * lowercased by setUpdatedDictionary, and getSuggestionWords looks them up with indexOf.
	 */
	private ArrayList<String> arrDictionaryKeys;
	private ArrayList<String> arrDictionaryVals;
	public InputBoardView mInputboardView;
	/**
	 * Bound to the main looper, so runOnUiThread posts from any thread, including AsyncTask
	 * workers, run on the main thread.
	 */
	public static Handler UIHandler = new Handler(Looper.getMainLooper());
	Timer timer;
	MyTimerTask myTimerTask;
	/**
	 * Receives the timer's message about one second after a prediction label was pressed and
	 * treats it as a long press. Clearing pressedView afterwards makes the following ACTION_UP
	 * skip the tap path, because that path only runs while pressedView is non-null.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			longPressedPredictionLabel(pressedView);
			pressedView = null;
		}
	};

	/**
	 * Does nothing until onCreateInputView has built the view and db and the bundled checker has
	 * finished loading in the background. Each new field resets touch tracking, refreshes the
	 * banner, returns to the layout with nQWERTY 0 and nShiftStatus 0, and sets keyboardType from
	 * the field's input type.
	 */
	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		if(mInputboardView==null || db == null || jazzySpellChecker == null) return;
		output("StartInput - " + mInputboardView.touchBegunFromIndex);
		mInputboardView.touchBegunFromIndex = -1;
		updateBanner();

		// The layout is reloaded only when one of the two values differs from 0, so a field that
		// already shows the default layout is not rebuilt.
		if(mInputboardView.nQWERTY != 0 || mInputboardView.nShiftStatus != 0)
		{
			mInputboardView.nQWERTY = 0;
			mInputboardView.nShiftStatus = 0;
			mInputboardView.loadQWERTYView();
		}
		// keyboardType is 2 for password variations, 1 for email variations and 0 otherwise. A
		// variation's value means something else in another class (a number password is a web
		// address or a date in text or date fields), so the class is checked with it.
		int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
		int inputClass = attribute.inputType & InputType.TYPE_MASK_CLASS;
		Boolean isPassword = variation == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
				variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD ||
				variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD ||
				(inputClass == InputType.TYPE_CLASS_NUMBER && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		if(isPassword)
		{
			mInputboardView.keyboardType = 2;
		}
		else{
			mInputboardView.keyboardType = 0;
		}
		Boolean isEmail= inputClass == InputType.TYPE_CLASS_TEXT && (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS ||
				variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		if(isEmail){
			mInputboardView.keyboardType = 1;
		}
		// keyboardType is set before switchSpaceKeySets runs, and imeOption is set by
		// setKeyboardImeOptions before setReturnKeyProperties runs.
		mInputboardView.switchSpaceKeySets();

		setKeyboardImeOptions();
		mInputboardView.setReturnKeyProperties();
	}
	/**
	 * The mask keeps the action bits plus IME_FLAG_NO_ENTER_ACTION. When that flag is set, the
	 * value matches none of the four cases: IME_ACTION_SEND with the flag gives 4 | 0x40000000,
	 * which falls to IME_NULL. Actions other than the four listed, such as done, also become
	 * IME_NULL.
	 */
	private void setKeyboardImeOptions(){

		EditorInfo attribute = getCurrentInputEditorInfo();
		int actionCode = attribute.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		switch (actionCode){
			case EditorInfo.IME_ACTION_GO:
				mInputboardView.imeOption = EditorInfo.IME_ACTION_GO;
				break;
			case EditorInfo.IME_ACTION_SEND:
				mInputboardView.imeOption = EditorInfo.IME_ACTION_SEND;
				break;
			case EditorInfo.IME_ACTION_SEARCH:
				mInputboardView.imeOption = EditorInfo.IME_ACTION_SEARCH;
				break;
			case EditorInfo.IME_ACTION_NEXT:
				mInputboardView.imeOption = EditorInfo.IME_ACTION_NEXT;
				break;
			default:
				mInputboardView.imeOption = EditorInfo.IME_NULL;
				break;
		}
	}
	@Override
	public void onWindowHidden()
	{
		super.onWindowHidden();
		if(GlobalScope.preferences==null) return;
		if(dictPredictionWordList == null) return;
		// The learned word list is saved off the main thread whenever the keyboard hides, as a copy
		// that typing on the main thread leaves alone.
		final Map<String, String> dictWordList = new HashMap<>(dictPredictionWordList);
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				GlobalScope.preferences.setStringDictionary(GlobalConstants.WORDLIST_KEY, dictWordList);
			}
		});
	}

	/**
	 * Like onStartInput, waits for the view, db and bundled checker. It also re-creates the delete
	 * button and reloads the dictionaries in the background. The reload happens only when the
	 * stored change timestamp differs from the one read in onCreateInputView.
	 */
	@Override
	public void onWindowShown() {
		super.onWindowShown();
		if(mInputboardView==null || db == null || jazzySpellChecker == null) return;
		output("onWindowShown - " + mInputboardView.touchBegunFromIndex);
		mInputboardView.touchBegunFromIndex = -1;
		mInputboardView.checkExpirationDate();
		setKeyboardImeOptions();
		mInputboardView.setReturnKeyProperties();
		addDeletePredictionButton();
		updateBanner();
		if (!GlobalScope.preferences.getStringValue(GlobalConstants.sLastDictionaryChangedTimeStamp, "0").equals(sLastDictionaryChangedTimeStamp)) {
			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					setUpdatedDictionary();
				}
			});
		}
	}

	/**
	 * Logs at error level under a fixed tag.
	 */
	private void output(String s) {
		Log.e("+++++",s);
	}
	public static void runOnUiThread(Runnable runnable) {
		UIHandler.post(runnable);
	}
	/**
	 * Chooses the landscape or portrait layout from the current orientation. It starts loading the
	 * bundled checker, opens the database and wires the key listeners. It then fills the
	 * prediction label list before attaching touch listeners to it and loads the dictionaries
	 * synchronously, so arrDictionaryKeys is non-null by the first banner refresh.
	 */
	@Override
	public View onCreateInputView() {
		boolean isLandscape = getResources().getConfiguration().orientation ==	Configuration.ORIENTATION_LANDSCAPE;
		if (isLandscape)
		{
			mInputboardView = (InputBoardView) getLayoutInflater().inflate(R.layout.input_board2,null);
			mInputboardView.isLandscape = true;
		}
		else
		{
			mInputboardView = (InputBoardView) getLayoutInflater().inflate(R.layout.input_board,null);
			mInputboardView.isLandscape = false;
		}

		// The bundled checker is built off the main thread from the asset word list.
		// jazzySpellChecker stays null until this finishes, which keeps onStartInput and
		// onWindowShown inactive.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				try {
					is = getAssets().open("txt/dictionary.txt");
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				Reader rd = new InputStreamReader(is);
				jazzySpellChecker = new JazzySpellChecker(rd);
			}
		});
		db = new DBHandler(getApplicationContext());

		mInputboardView.touchBegunFromIndex = -1;
		mInputboardView.setOnCharacterEnteredListener(new OnCharacterEnteredListener() {
			@Override
			public void characterEntered(String chars) {
				// A newline runs the field's editor action, using the same mask as
				// setKeyboardImeOptions. Without one of the four actions it sends a key-down Enter
				// event. Every other string goes through insertText.
				if(chars.equals("\n"))
				{
					int imeActionId = getCurrentInputEditorInfo().imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
					switch (imeActionId){
						case EditorInfo.IME_ACTION_GO:
							getCurrentInputConnection().performEditorAction(EditorInfo.IME_ACTION_GO);
							break;
						case EditorInfo.IME_ACTION_SEND:
							getCurrentInputConnection().performEditorAction(EditorInfo.IME_ACTION_SEND);
							break;
						case EditorInfo.IME_ACTION_SEARCH:
							getCurrentInputConnection().performEditorAction(EditorInfo.IME_ACTION_SEARCH);
							break;
						case EditorInfo.IME_ACTION_NEXT:
							getCurrentInputConnection().performEditorAction(EditorInfo.IME_ACTION_NEXT);
							break;
						default:
							getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
							break;
					}

				} else {
					insertText(chars);
				}
			}
		});

		mInputboardView.setOnBackspacePressedListener(new OnBackspacePressedListener() {
			@Override
			public void backspacePressed(boolean isLongClick) {
				// A long click deletes through a plain DEL key pair. A short press goes through
				// keepDelete, which also adjusts the shift keys and refreshes the banner.
				if(isLongClick) {
					delete_last_character();
				}
				else{
					keepDelete();
				}
			}
		});
		// The delete button reads a label's tag as an index into this list, so the order must stay
		// prediction 1, 2, 3.
		arrTxvPredictions = new ArrayList<>();
		arrTxvPredictions.add(mInputboardView.txvPrediction1);
		arrTxvPredictions.add(mInputboardView.txvPrediction2);
		arrTxvPredictions.add(mInputboardView.txvPrediction3);
		initialBannerForStartingSentence();
		// Remembered so that onWindowShown can tell whether the stored dictionaries changed since
		// this view was built.
		sLastDictionaryChangedTimeStamp = GlobalScope.preferences.getStringValue(GlobalConstants.sLastDictionaryChangedTimeStamp, "0");
		setInitialDictionary();
		setTapEventOnPredictionLabels();
		return mInputboardView;
	}

	private DBHandler db;
	private JazzySpellChecker jazzySpellChecker;
	/**
	 * Orders shorter words first. Among equal lengths the higher stored frequency comes first, and
	 * equal frequencies fall back to alphabetical order. Example: "cat" comes before "cake";
	 * "then" at 0.8 comes before "than" at 0.5. Both strings must be keys of
	 * dictPredictionWordList, because their values are parsed as doubles.
	 */
	public class PredictComparator implements Comparator<String> {

		@Override
		public int compare(String str1,
		                   String str2) {
			int compareResult = str1.length() > str2.length()? 1 :-1;
			if (str1.length() == str2.length())
			{
				double freq1 = Double.parseDouble(dictPredictionWordList.get(str1));
				double freq2 = Double.parseDouble(dictPredictionWordList.get(str2));
				compareResult = freq1 < freq2? 1 : -1;
				if(freq1 == freq2)
					compareResult = str1.compareTo(str2);
			}
			return compareResult;
		}
	}
	/**
	 * The three prediction labels get the listener that tells a tap from a long press. The five
	 * suffix labels get a listener that acts on release only.
	 */
	private void setTapEventOnPredictionLabels()
	{
		for (int i=0; i<arrTxvPredictions.size(); i++)
		{
			arrTxvPredictions.get(i).setOnTouchListener(touchListenerForPredictionLabels);
		}

		mInputboardView.txvSuffix1.setOnTouchListener(touchListenerForPredictionLabels2);
		mInputboardView.txvSuffix2.setOnTouchListener(touchListenerForPredictionLabels2);
		mInputboardView.txvSuffix3.setOnTouchListener(touchListenerForPredictionLabels2);
		mInputboardView.txvSuffix4.setOnTouchListener(touchListenerForPredictionLabels2);
		mInputboardView.txvSuffix5.setOnTouchListener(touchListenerForPredictionLabels2);
	}
	/**
	 * Set on ACTION_DOWN and cleared by whichever comes first: the finger lifting, which makes a
	 * tap, or the timer firing, which makes a long press.
	 */
	View pressedView;

	private static final long oneSecond = 1000;
	/**
	 * Replaces any running timer. The first run comes after one second; repeats every 1000 seconds
	 * only post messages that meet a null pressedView and return at once.
	 */
	private void startTimer() {
		cancelTimer();
		timer = new Timer();
		myTimerTask = new MyTimerTask();
		timer.schedule(myTimerTask, oneSecond, 1000 * 1000);
	}
	/**
	 * Timer.cancel discards the scheduled task. The field is left set, and cancelling again has no
	 * effect.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();

		}
	}
	/**
	 * A view can have only one parent, so the button is detached from the label it last sat on
	 * before it is added next to this one. Its tag copies the label's tag so the button's touch
	 * handler knows which label to clear. btnDeletePrediction must already exist, which
	 * addDeletePredictionButton in onWindowShown ensures.
	 */
	private void addDeleteButton(FontFitTextView txvPrediction)
	{
		if(btnDeletePrediction.getParent() != null)
			((ViewGroup)btnDeletePrediction.getParent()).removeView(btnDeletePrediction);
		btnDeletePrediction.setTag(txvPrediction.getTag().toString());
		((ViewGroup)txvPrediction.getParent()).addView(btnDeletePrediction);
	}
	/**
	 * Shows the delete button only when the pressed word is a learned entry that can be removed.
	 * After a space it checks the one-word row of the last word and the two-word row of the last
	 * two words. Mid-word it checks the frequency map. Example: for "see you " the newest-first
	 * list is ["you","see"], so rows "you" and "see you" are searched.
	 */
	private void longPressedPredictionLabel(View v)
	{
		if(v==null) return;
		FontFitTextView txvPrediction = (FontFitTextView)v;
		String sWord = txvPrediction.getText().toString().toLowerCase();
		if(sWord.equals("")) return;
		String currentTypedString = getAllTextFromInputField().toLowerCase();
		if(currentTypedString.trim().length() == 0) return;
		if(currentTypedString.substring(currentTypedString.length() - 1).equals(" "))
		{
				ArrayList<String> arrLastThreeWords = getLastThreeWords(currentTypedString);
				if(arrLastThreeWords.size() >= 1)
				{
					// An empty result is treated as no stored row. Otherwise the value is a JSON
					// array of following words.
					String prediction = db.getPredictionFor(arrLastThreeWords.get(0), "onewordprediction");
					if(prediction.length() > 0)
					{
						JSONArray jsonArr = null;
						try {
							jsonArr = new JSONArray(prediction);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ArrayList<String> arr = new ArrayList<String>();
						for (int i = 0; i < jsonArr.length(); i++) {
							try {
								arr.add(jsonArr.getString(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if(arr.contains(sWord))
						{
							addDeleteButton(txvPrediction);
						}
					}
				}
				if(arrLastThreeWords.size() >= 2)
				{
					// The key puts the older word first, the same order realUpdateBanner uses when
					// it stores pairs.
					String sLastTwoWord = arrLastThreeWords.get(1) +" "+arrLastThreeWords.get(0);
					String prediction2 = db.getPredictionFor(sLastTwoWord, "twowordprediction");
					if(prediction2.length() > 0)
					{
						JSONArray jsonArr = null;
						try {
							jsonArr = new JSONArray(prediction2);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ArrayList<String> arr = new ArrayList<String>();
						for (int i = 0; i < jsonArr.length(); i++) {
							try {
								arr.add(jsonArr.getString(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if(arr.contains(sWord))
						{
							addDeleteButton(txvPrediction);
						}
					}
				}
			}
			else if(dictPredictionWordList.get(sWord)!=null)
			{
				addDeleteButton(txvPrediction);
			}
	}
	/**
	 * Ignored while the subscription panel shows. Label tag "0" holds the typed word in quotes, so
	 * "\"helo\"" is trimmed to helo. The chosen word gains frequency and is then either appended
	 * with a space or swapped in for the partial last word. The flag set at the end lets a
	 * following period take back that space.
	 */
	private void tappedOnPredictionLabel(FontFitTextView txvPredictionLabel)
	{
		String sWord = txvPredictionLabel.getText().toString();
		if(sWord.equals("")||mInputboardView.rltSubscription.getVisibility()==View.VISIBLE) return;

		if(txvPredictionLabel.getTag().equals("0") && sWord.substring(0,1).equals("\"")) {
			sWord = sWord.substring(1,sWord.length()-1);
		}

		registerAdditionalPredictionWords(sWord);
		String sTypedString = getAllTextFromInputField();
		if(sTypedString.trim().equals("") || sTypedString.substring(sTypedString.length() - 1).equals(" ")) {
			pureInsertText(sWord +" ", false);
		}
		else{
			String lastWord = getLastWord(sTypedString);
			replaceWordsInDocumentProxyWithLastWord(sTypedString, lastWord,sWord + " ");
		}
		replaceSpaceWithSpeicalSign = true;
		updateBanner();
	}
	/**
	 * Suffix labels sit on the second banner, which insertText shows after a period. A tap deletes
	 * one character, the period in that flow, commits the label's text and switches back to the
	 * main banner.
	 */
	private void tappedOnPredictionLabel2(TextView txvPredictionLabel)
	{
		String sWord = txvPredictionLabel.getText().toString();
		if(mInputboardView.rltSubscription.getVisibility()==View.VISIBLE) return;

		delete_last_character();
		pureInsertText(sWord, false);
		emptyBanners();
		mInputboardView.lltPredictionBanner.setVisibility(View.VISIBLE);
		mInputboardView.lltPredictionBanner2.setVisibility(View.GONE);
	}

	/**
	 * The warning panel shows until IMPORTED_ONE_WORD_PREDICTIONS is non-zero. The emoji
	 * correction map comes from preferences. When that is empty it is read from the bundled text
	 * and stored, so the file is read only once.
	 */
	private void setInitialDictionary()
	{
		setUpdatedDictionary();
		if(GlobalScope.preferences.getIntValue(GlobalConstants.IMPORTED_ONE_WORD_PREDICTIONS, 0)==0) {
			mInputboardView.rltWarnning.setVisibility(View.VISIBLE);
		}
		else
		{
			mInputboardView.rltWarnning.setVisibility(View.GONE);
		}
		dictEmojiCorrectionList = GlobalScope.preferences.getStringDictionary(GlobalConstants.EMOJICORRECTIONLIST_KEY, new HashMap<String, String>());
		if (dictEmojiCorrectionList.size() == 0) {
			ReadTxt readTxt = new ReadTxt(this);
			dictEmojiCorrectionList = readTxt.getEmojiCorrectionList();
			GlobalScope.preferences.setStringDictionary(GlobalConstants.EMOJICORRECTIONLIST_KEY, dictEmojiCorrectionList);
		}
	}

	/**
	 * Runs on the main thread from onCreateInputView and on a worker from onWindowShown. An empty
	 * stored frequency map falls back to the bundled word list, which is not stored here;
	 * onWindowHidden saves it later.
	 */
	private void setUpdatedDictionary()
	{
		dictPredictionWordList = GlobalScope.preferences.getStringDictionary(GlobalConstants.WORDLIST_KEY, new HashMap<String, String>());
		if(dictPredictionWordList.size()==0)
		{
			ReadTxt readTxt=new ReadTxt(this);
			dictPredictionWordList = readTxt.getWordList();
		}
		// Shortcut keys are lowercased so lowercased input matches them. Values are read only when
		// keys exist. Both lists are made complete before they replace the ones that typing reads,
		// which this may run beside.
		ArrayList<String> arrKeys = GlobalScope.preferences.getListString(GlobalConstants.SHOURTCUT_KEY);
		ArrayList<String> arrVals;
		if(arrKeys.size() == 0)
		{
			arrKeys = new ArrayList<>();
			arrVals = new ArrayList<>();

		} else {
			arrVals = GlobalScope.preferences.getListString(GlobalConstants.DICTIONARY_VAL);
			for (int i = 0; i < arrKeys.size(); i++) {
				arrKeys.set(i, arrKeys.get(i).toLowerCase());
			}
		}
		arrDictionaryVals = arrVals;
		arrDictionaryKeys = arrKeys;
	}
	/**
	 * Comma, colon and dash also appear in the backspace set below, so after a prediction tap they
	 * take back the space and clear the banner.
	 */
	private boolean isPeriodsForEndingWord(String str)
	{
		return str.equals(" ")|| str.equals(",")||str.equals(":")||str.equals("-");
	}
	private boolean isPeriodsForNeedingBackspaceEvent(String str)
	{
		return str.equals(".")||str.equals(",")||str.equals("!")||str.equals("?")
				||str.equals(";")||str.equals(":")
				||str.equals("}")||str.equals(")")||str.equals("-");
	}
	private boolean isSentenceEndSymbol(String str)
	{
		return str.equals("!")||str.equals("?")||str.equals(".");
	}
	/**
	 * Also matches one to four newlines committed as a single string.
	 */
	private boolean isPeriodsForEndingSentence(final String str)
	{
		return str.equals(".") || str.equals("!")||str.equals("?")||str.equals("\n")||str.equals("\n\n")||str.equals("\n\n\n")||str.equals("\n\n\n\n");
	}

	/**
	 * Returns "" for null and uppercases only the first character, leaving the rest alone: "hELLO"
	 * becomes "HELLO".
	 */
	public String getCapitalizedString(String sWord)
	{
		if(sWord==null) {
			return "";
		} else if(sWord.length()<=1){
			return sWord.toUpperCase();
		}
		else
			return sWord.substring(0, 1).toUpperCase() + sWord.substring(1);
	}
	/**
	 * True when the first character is unchanged by uppercasing. "Hello" gives true, "hello"
	 * false, and "1abc" and "" give true.
	 */
	public boolean isWordCapitalized(String sWord)
	{
		if(sWord.length()<0) return false;
		String sAnotherWord = getCapitalizedString(sWord);
		boolean isCapitalized = sWord.equals(sAnotherWord);
		return isCapitalized;
	}
	/**
	 * Deletes from the last occurrence of lastWord up to the cursor, commits newWord, then
	 * re-commits whatever followed the word. Example: in "call me!" the word "me" is at index 5,
	 * so three characters go, then "mine " and "!" are committed, giving "call mine !".
	 */
	private void replaceWordsInDocumentProxyWithLastWord(String totalInputText, String lastWord,String newWord)
	{
		String lastPart = "";
		if(!totalInputText.equals("")) {
			int index = totalInputText.lastIndexOf(lastWord);
			lastPart = totalInputText.substring(index + lastWord.length());
			getCurrentInputConnection().deleteSurroundingText(totalInputText.length() - index,0);
		}
		pureInsertText(newWord, false);
		if(!totalInputText.equals("")) {
			pureInsertText(lastPart,false);
		}
	}
	/**
	 * Reads at most 10000 characters before the cursor. It returns "" with no connection or no
	 * text, so all banner logic sees only this window.
	 */
	public String getAllTextFromInputField()
	{
		CharSequence beforeCurseoor;
		if(getCurrentInputConnection()==null){
			beforeCurseoor=null;
		}
		else {
			beforeCurseoor = getCurrentInputConnection().getTextBeforeCursor(10000, 0);
		}
		return beforeCurseoor == null ? "" : beforeCurseoor.toString();
	}

	public String getLastChar(String str)
	{
		if(str == null || str.equals("")) return "";

		return str.substring(str.length() - 1);
	}

	/**
	 * Searches the reversed text for the first run of characters other than ! ? . , space and
	 * newline, then reverses it back. The result is the last word even when punctuation follows
	 * it: "Hi, you." gives "you", and text with no such run gives "".
	 */
	private String getLastWord(String str)
	{
		String res = "";
		Pattern p = Pattern.compile("[^!?., \n]+");
		Matcher m = p.matcher(new StringBuilder(str).reverse());
		if(m.find()){
			res = m.group();
		}

		return res == null ? "" : new StringBuilder(res).reverse().toString();
	}
	/**
	 * Same scan, but it takes the two newest words, lowercased and in reading order. "Hello,
	 * World" gives "hello world"; fewer than two words gives "".
	 */
	private String getLastTwoWord(String str)
	{
		String r1 = "";//lastword
		String r2 = "";//second last word

		Pattern p = Pattern.compile("[^!?., \n]+");
		Matcher m = p.matcher(new StringBuilder(str).reverse().toString());
		while(m.find())
		{
			if(r1.length()==0) {
				r1 = new StringBuilder(m.group().toLowerCase()).reverse().toString();
			}
			else if(r2.length()==0)
			{
				r2 = new StringBuilder(m.group().toLowerCase()).reverse().toString();
				break;
			}
		}
		return (r1.length()==0 || r2.length()==0)? "" : r2+" "+r1;
	}
	private ArrayList<String> getLastThreeWords(String str)
	{
		ArrayList<String> arr = new ArrayList<>();
		Pattern p = Pattern.compile("[^!?., \n]+");
		Matcher m = p.matcher(new StringBuilder(str).reverse());
		while(m.find() && arr.size()<3)
		{
			String lastWord = m.group().toLowerCase();
			lastWord = new StringBuilder(lastWord).reverse().toString();
			arr.add(lastWord);
		}
		return arr;
	}
	/**
	 * Commits "" to remove a selection. With no selection it deletes two characters when the last
	 * character's code is above 1000, otherwise one.
	 */
	private void delete_last_character2()
	{
		CharSequence result = getCurrentInputConnection().getSelectedText(0);
		if(result != null)
		{
			output(result.toString() + "is selected!!!!!");
		}
		if (TextUtils.isEmpty(result)) {
            String lastChar = getLastChar(getAllTextFromInputField());
			if(lastChar.length() == 0) return;
			if(lastChar.charAt(0) > 1000) {
				getCurrentInputConnection().deleteSurroundingText(2, 0);
			}
			else {
				getCurrentInputConnection().deleteSurroundingText(1, 0);
			}
		} else {
			getCurrentInputConnection().commitText("", 1);
		}
	}
	private void delete_last_character()
	{
		// Sends a full down and up DEL pair, so the editor itself applies the deletion.
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}
	/**
	 * Before deleting it looks at the letter about to go. An uppercase letter while nQWERTY is 0
	 * and nShiftStatus is 1 sets status 0 and calls convertAllLowercaseKeysToUpercaseOne. A
	 * lowercase letter with status other than 1 sets status 1 and calls
	 * convertAllUpercaseKeysToLowercaseOne. Non-letters leave the keys alone.
	 */
	private void keepDelete()
	{
		replaceSpaceWithSpeicalSign = false;
		String letterAboutToBeDeleted = getLastChar(getAllTextFromInputField());
		if (letterAboutToBeDeleted.length() > 0 && Character.isLetter(letterAboutToBeDeleted.charAt(0))) {
			if (isWordCapitalized(letterAboutToBeDeleted) && mInputboardView.nQWERTY == 0 && mInputboardView.nShiftStatus == 1) {
				mInputboardView.nShiftStatus = 0;
				mInputboardView.convertAllLowercaseKeysToUpercaseOne();
			} else if (!isWordCapitalized(letterAboutToBeDeleted) && mInputboardView.nShiftStatus != 1) {
				mInputboardView.nShiftStatus = 1;
				mInputboardView.convertAllUpercaseKeysToLowercaseOne();
			}
		}
		delete_last_character();

		updateBanner();
	}
	/**
	 * Returns true when it has handled the key itself. It removes the space left by a prediction
	 * tap, commits the punctuation, and resets the banner for a sentence or word end. Example:
	 * "going " plus "." becomes "going." with the sentence starters shown. The flag is cleared on
	 * every call, so only the first key after a tap qualifies.
	 */
	private boolean shouldDeletePreviousCharacter(String str)
	{
		if(replaceSpaceWithSpeicalSign && isPeriodsForNeedingBackspaceEvent(str))
		{
			replaceSpaceWithSpeicalSign = false;
			delete_last_character();
			pureInsertText(str, false);
			if(isPeriodsForEndingSentence(str))
			{
				initialBannerForStartingSentence();
			}
			else if(isPeriodsForEndingWord(str))
			{
				emptyBanners();
			}
			return true;
		}
		else
		{
			replaceSpaceWithSpeicalSign = false;
		}
		return false;
	}
	/**
	 * Keeps words longer than the prefix that start with it. It tracks the shortest match length
	 * (minL1) and the one before it (minL2) and skips words longer than minL2. Example with prefix
	 * "ca": "carpet" gives minL1 6; "cat" makes minL2 6 and minL1 3; "cartoon" at 7 is then
	 * skipped. Words already added stay, so the result depends on iteration order.
	 */
	private ArrayList<String> filterArrayWithPredicateWord(Set<String> arrSource, String predicateWord)
	{
		ArrayList<String> arrFiltered = new ArrayList<>();
		int minL1 = 1000;
		int minL2 = 1000;
		int minL = predicateWord.length();
		for (String element : arrSource) {
			int length = element.length();
			if (length > minL2)
				continue;
			if (minL >= length)
				continue;
			if (element.toLowerCase().startsWith(predicateWord)) {
				if (length < minL1) {
					minL2 = minL1;
					minL1 = length;
				}
				arrFiltered.add(element);
			}
		}
		return arrFiltered;
	}
	private Map<String, String> dictEmojiCorrectionList;
	private Map<String, String> dictPredictionWordList;
	private String savedLastWord;
	private ArrayList<String> savedPredictions;
	private String sLastDictionaryChangedTimeStamp;
	private SpellCheckerSession spellCheckerSession;
	private ArrayList<String> arrLastLearnedWords;
	/**
	 * Slot 0 always holds the typed word in quotes. Only letters are matched, so "don't" looks up
	 * "dont". A shortcut hit fills slot 1 alone, highlights it and returns. Otherwise an emoji
	 * correction may fill slot 2, and prefix matches sorted by PredictComparator fill the
	 * remaining empty slots.
	 */
	private ArrayList<String> getSuggestionWords(String inputWord)
	{
		String firstPrediction = "\"" + inputWord + "\"";
		ArrayList<String> arrNormalPrediction = new ArrayList<String>(Arrays.asList(firstPrediction, "", ""));
		String sOriginalWord = inputWord;
		String pureWord = "";
		for(int i=0; i<sOriginalWord.length(); i++)
		{
			char ch= sOriginalWord.charAt(i);
			if(Character.isLetter(ch))
				pureWord += ch;
		}
		if(pureWord.length()==0) return arrNormalPrediction;
		boolean isOriginalWordCapitalized = isWordCapitalized(pureWord);

		String userInput = pureWord.toLowerCase();
		String secondPrediction = "";
		String thirdPrediction;
		if(arrDictionaryKeys.contains(userInput))
		{
			secondPrediction = arrDictionaryVals.get(arrDictionaryKeys.indexOf(userInput));
			if(isOriginalWordCapitalized)
			{
				secondPrediction = getCapitalizedString(secondPrediction);
			}
			arrNormalPrediction.set(1, secondPrediction);
			mInputboardView.txvPrediction2.setTextColor(getResources().getColor(R.color.banner_active_foreground_color));
			return arrNormalPrediction;
		}
		else
		{
			mInputboardView.txvPrediction2.setTextColor(getResources().getColor(R.color.banner_foreground_color));
		}
		thirdPrediction = dictEmojiCorrectionList.get(userInput);
		if(thirdPrediction == null)
		{
			thirdPrediction = "";
		}
		else {
			arrNormalPrediction.set(2, thirdPrediction);
		}
		if (secondPrediction.equals("") || thirdPrediction.equals("")) {

			ArrayList<String> sortedMatches = filterArrayWithPredicateWord(dictPredictionWordList.keySet(), userInput);
			Collections.sort(sortedMatches, new PredictComparator());
			// Only input of five or more letters may take a contact-priority match, and it goes
			// into slot 2 uncapitalized.
			if (thirdPrediction.equals("")&&userInput.length()>=5) {
				for (int i = 0; i < sortedMatches.size(); i++) {
					String sWord = sortedMatches.get(i);
					if (Double.parseDouble(dictPredictionWordList.get(sWord)) == GlobalConstants.SUPPER_PRIORITY_CONTACT) {
						thirdPrediction = sWord;
						arrNormalPrediction.set(2, thirdPrediction);
						break;
					}
				}
			}
			// j is shared across both slots, so slot 2 resumes after the match slot 1 took and
			// never repeats it. Contact-priority entries, entries with frequency 0 or below, and
			// the typed word itself are skipped.
			for (int i = 1, j = 0; i < 3; i++) {
				if (!arrNormalPrediction.get(i).equals("")) continue;

				for (; j < sortedMatches.size(); ) {
					String sWord = sortedMatches.get(j++);
					String doubleString = dictPredictionWordList.get(sWord);
					if (Double.parseDouble(doubleString) == GlobalConstants.SUPPER_PRIORITY_CONTACT)
						continue;
					if (Double.parseDouble(doubleString) <= 0.0)
						continue;
					if (isOriginalWordCapitalized) {
						sWord = getCapitalizedString(sWord);
					}
					if (inputWord.equals(sWord)) continue;

					arrNormalPrediction.set(i, sWord);
					break;
				}
			}
		}
		secondPrediction = arrNormalPrediction.get(1);
		thirdPrediction = arrNormalPrediction.get(2);
		// Slots 1 and 2 differing only in case, such as "The" and "the", keep just slot 1. A lone
		// slot 2 then moves into slot 1.
		if(secondPrediction.toLowerCase().equals(thirdPrediction.toLowerCase()))
		{
			thirdPrediction = "";
			arrNormalPrediction.set(2, "");
		}
		if(secondPrediction.equals("") && !thirdPrediction.equals(""))
		{
			secondPrediction = thirdPrediction;
			arrNormalPrediction.set(1, secondPrediction);
			arrNormalPrediction.set(2, "");
		}

		return arrNormalPrediction;
	}
	/**
	 * Also resets slot 2 from the shortcut highlight colour.
	 */
	public void emptyBanners()
	{
		mInputboardView.txvPrediction1.setText("");
		mInputboardView.txvPrediction2.setText("");
		mInputboardView.txvPrediction3.setText("");
		mInputboardView.txvPrediction2.setTextColor(getResources().getColor(R.color.banner_foreground_color));
	}
	/**
	 * Touch down starts the one-second long-press timer. Release before it fires counts as a tap.
	 * Returning true consumes every event so the release arrives here.
	 */
	private View.OnTouchListener touchListenerForPredictionLabels = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			FontFitTextView txvPredictionLabel = (FontFitTextView)v;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressedView = v;
				 startTimer();
			}
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				if(pressedView != null) {
					pressedView = null;
					cancelTimer();
					tappedOnPredictionLabel(txvPredictionLabel);
				}
			}
			return true;
		}
	};

	private View.OnTouchListener touchListenerForPredictionLabels2 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			TextView txvPredictionLabel = (TextView)v;
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				tappedOnPredictionLabel2(txvPredictionLabel);
			}
			return true;
		}
	};
	private ArrayList<FontFitTextView> arrTxvPredictions;
	private ImageView btnDeletePrediction;
	/**
	 * Builds a 20dp square button 3dp below the top. Its left margin puts its right edge 3dp
	 * inside a label one third of the screen wide. Example: at 1080 px and density 3, height 60,
	 * margin 9 and w 359 give a left margin of 290.
	 */
	private void addDeletePredictionButton()
	{
		int height = dp2px(20);
		int margin = dp2px(3);
		int w = getWidthOfScreen() / 3 - 1;
		RelativeLayout.LayoutParams frame = getLayout(w - margin - height, margin, height,height);
	 	btnDeletePrediction = new ImageView(getApplicationContext());
		btnDeletePrediction.setLayoutParams(frame);
		btnDeletePrediction.setImageResource(R.drawable.delete_prediction);
		btnDeletePrediction.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					// The tag is the label index copied in addDeleteButton. The rows looked up
					// match longPressedPredictionLabel; the word is removed from the stored JSON
					// list, or from the frequency map mid-word, and the banner is refreshed.
					FontFitTextView txvPrediction = arrTxvPredictions.get(Integer.parseInt(v.getTag().toString()));
					String sPrediction = txvPrediction.getText().toString().toLowerCase();
					String currentTypedString = getAllTextFromInputField().toLowerCase();
					if(currentTypedString.trim().length() == 0) return true;
					if (currentTypedString.substring(currentTypedString.length() - 1).equals(" ")) {
						ArrayList<String> arrLastThreeWords = getLastThreeWords(currentTypedString);
						if (arrLastThreeWords.size() >= 1) {
							String prediction = db.getPredictionFor(arrLastThreeWords.get(0), "onewordprediction");
							if (prediction.length() > 0) {
								JSONArray jsonArr = null;
								try {
									jsonArr = new JSONArray(prediction);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ArrayList<String> arr = new ArrayList<String>();
								for (int i = 0; i < jsonArr.length(); i++) {
									try {
										arr.add(jsonArr.getString(i));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								if (arr.contains(sPrediction)) {
									arr.remove(sPrediction);
									db.updatePrediction(arrLastThreeWords.get(0), new JSONArray(arr).toString(), "onewordprediction");
									updateBanner();
								}
							}
						}
						if (arrLastThreeWords.size() >= 2) {
							String sLastTwoWord = arrLastThreeWords.get(1) + " " + arrLastThreeWords.get(0);
							String prediction2 = db.getPredictionFor(sLastTwoWord, "twowordprediction");
							if (prediction2.length() > 0) {
								JSONArray jsonArr = null;
								try {
									jsonArr = new JSONArray(prediction2);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ArrayList<String> arr = new ArrayList<String>();
								for (int i = 0; i < jsonArr.length(); i++) {
									try {
										arr.add(jsonArr.getString(i));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								if (arr.contains(sPrediction)) {
									arr.remove(sPrediction);
									db.updatePrediction(sLastTwoWord, new JSONArray(arr).toString(), "twowordprediction");
									updateBanner();
								}
							}
						}
					}
					else
					{
						if(dictPredictionWordList.get(sPrediction)!=null)
						{
							dictPredictionWordList.remove(sPrediction);
							txvPrediction.setText("");
							updateBanner();
						}
					}
				}
				return true;
			}
		});
	}
	/**
	 * Fixed starters shown when the field is empty or a sentence has just ended.
	 */
	private void initialBannerForStartingSentence()
	{
		mInputboardView.txvPrediction1.setText("I");
		mInputboardView.txvPrediction2.setText("The");
		mInputboardView.txvPrediction3.setText("I am");
		mInputboardView.txvPrediction2.setTextColor(getResources().getColor(R.color.banner_foreground_color));
	}
	/**
	 * LinkedHashSet drops repeats but keeps first-seen order. Slots beyond the list keep their
	 * text, which is empty when called from initialBannerForStartingWord.
	 */
	private void showNextWordPredictions(ArrayList<String> arrPredictions)
	{
		ArrayList<String> arrPredictions1 = new ArrayList<String>(new LinkedHashSet<String>(arrPredictions));
		if(arrPredictions1.size()>0) mInputboardView.txvPrediction1.setText(arrPredictions1.get(0));
		if(arrPredictions1.size()>1) mInputboardView.txvPrediction2.setText(arrPredictions1.get(1));
		if(arrPredictions1.size()>2) mInputboardView.txvPrediction3.setText(arrPredictions1.get(2));
	}
	/**
	 * Two-word predictions come first. Three or more are shown alone; otherwise one-word
	 * predictions for the last word are appended and repeats removed. Example: two-word ["to"] and
	 * one-word ["to","be"] show "to" and "be". Entries that fail to read become "".
	 */
	private void initialBannerForStartingWord(String currentTypedString)
	{
		emptyBanners();
		String prediction;
		ArrayList<String> arrTotalPredictions = new ArrayList<String>();
		JSONArray jsonArr;
		String sLastTwoWord = getLastTwoWord(currentTypedString).toLowerCase();
		if (sLastTwoWord.length() > 0) {
			prediction = db.getPredictionFor(sLastTwoWord, "twowordprediction");
			if (prediction.length() > 0) {
				try {
					jsonArr = new JSONArray(prediction);
					for (int i = 0; i < jsonArr.length(); i++) {
						try {
							arrTotalPredictions.add(jsonArr.getString(i));
						} catch (JSONException e) {
							e.printStackTrace();
							arrTotalPredictions.add("");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if (arrTotalPredictions.size() >= 3) {
			showNextWordPredictions(arrTotalPredictions);
			return;
		}
		String sLastWord = getLastWord(currentTypedString).toLowerCase();
		if (sLastWord.length() > 0) {
			prediction = db.getPredictionFor(sLastWord, "onewordprediction");
			if (prediction.length() > 0) {
				try {
					jsonArr = new JSONArray(prediction);
					for (int i = 0; i < jsonArr.length(); i++) {
						try {
							arrTotalPredictions.add(jsonArr.getString(i));
						} catch (JSONException e) {
							e.printStackTrace();
							arrTotalPredictions.add("");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		showNextWordPredictions(arrTotalPredictions);
	}

	/**
	 * Touches views, so it must run on the main thread; updateBanner ensures that. Password fields
	 * get an empty banner. A hidden letter panel leaves the banner unchanged. Whitespace-only text
	 * shows sentence starters and sets nShiftStatus 0 with the matching key conversion.
	 */
	private void realUpdateBanner()
	{
		if (mInputboardView == null || arrDictionaryKeys == null) return;
		if(mInputboardView.keyboardType == null)
			mInputboardView.keyboardType = 0;
		if(mInputboardView.keyboardType == 2)
		{
			emptyBanners();
			return;
		}
		else
		{
			if(btnDeletePrediction!=null && btnDeletePrediction.getParent() != null) {
				((ViewGroup) btnDeletePrediction.getParent()).removeView(btnDeletePrediction);
			}
		}
		if(mInputboardView.rltQWERTY.getVisibility() == View.GONE) return;
		String currentTypedString = getAllTextFromInputField();
		if(currentTypedString.trim().length() == 0)
		{
			initialBannerForStartingSentence();
			mInputboardView.nShiftStatus = 0;
			mInputboardView.convertAllLowercaseKeysToUpercaseOne();
			return;
		}
		if (currentTypedString.substring(currentTypedString.length() - 1).equals(" ") ) {
			ArrayList<String> arrLastThreeWords = getLastThreeWords(currentTypedString);
			// Words that an earlier refresh learned (before a second space, a backspace or the
			// window shown again) are not learned twice.
			boolean isNewWords = !arrLastThreeWords.equals(arrLastLearnedWords);
			arrLastLearnedWords = arrLastThreeWords;
			// Learns the newest word under the key of the two words before it. A word already in
			// the list moves up one place each time: ["a","b","c"] plus "c" becomes ["a","c","b"].
			// A new word is appended, or replaces the last entry once the list holds six or more.
			if (isNewWords && arrLastThreeWords.size() == 3) {
				JSONArray jsonArr;
				String sKey = arrLastThreeWords.get(2) + " " + arrLastThreeWords.get(1);
				String prediction = db.getPredictionFor(sKey, "twowordprediction");
				if (prediction.length() > 0) {
					try {
						jsonArr = new JSONArray(prediction);
						ArrayList<String> arr = new ArrayList<>();
						for (int i = 0; i < jsonArr.length(); i++) {
							try {
								arr.add(jsonArr.getString(i));
							} catch (JSONException e) {
								e.printStackTrace();
								arr.add("");
							}
						}
						if (arr.contains(arrLastThreeWords.get(0))) {
							int nIndex = arr.indexOf(arrLastThreeWords.get(0));
							if (nIndex > 0) {
								String sTemp = arr.get(nIndex - 1);
								arr.set(nIndex - 1, arrLastThreeWords.get(0));
								arr.set(nIndex, sTemp);
								db.updatePrediction(sKey, new JSONArray(arr).toString(), "twowordprediction");
							}
						} else {
							if (arr.size() >= 6) {
								arr.set(arr.size() - 1, arrLastThreeWords.get(0));
							} else {
								arr.add(arrLastThreeWords.get(0));
							}
							db.updatePrediction(sKey, new JSONArray(arr).toString(), "twowordprediction");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					db.addPrediction(sKey, new JSONArray(Arrays.asList(arrLastThreeWords.get(0))).toString(), "twowordprediction");
				}
			}
			// Learns the newest word under the word before it, with the same move-up and six-entry
			// rule. The repeated-word check, as in "very very", applies only when a row already
			// exists; a new row is always added.
			if (isNewWords && arrLastThreeWords.size() >= 2) {
				String sKey = arrLastThreeWords.get(1);
				String prediction = db.getPredictionFor(sKey, "onewordprediction");
				if(prediction.length()>0)
				{
					if(!arrLastThreeWords.get(1).equals(arrLastThreeWords.get(0))) {
						try {
							JSONArray jsonArr = new JSONArray(prediction);
							ArrayList<String> arr = new ArrayList<>();
							for (int i = 0; i < jsonArr.length(); i++) {
								try {
									arr.add(jsonArr.getString(i));
								} catch (JSONException e) {
									e.printStackTrace();
									arr.add("");
								}
							}
							if (arr.contains(arrLastThreeWords.get(0))) {
								int nIndex = arr.indexOf(arrLastThreeWords.get(0));
								if (nIndex > 0) {
									String sTemp = arr.get(nIndex - 1);
									arr.set(nIndex - 1, arrLastThreeWords.get(0));
									arr.set(nIndex, sTemp);
									db.updatePrediction(sKey, new JSONArray(arr).toString(), "onewordprediction");
								}
							} else {
								if(arr.size() >= 6) {
									arr.set(arr.size() - 1, arrLastThreeWords.get(0));
								}
								else
								{
									arr.add(arrLastThreeWords.get(0));
								}
								db.updatePrediction(sKey, new JSONArray(arr).toString(), "onewordprediction");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				else
				{
					db.addPrediction(sKey,new JSONArray(Arrays.asList(arrLastThreeWords.get(0))).toString(), "onewordprediction");
				}

			}


			initialBannerForStartingWord(currentTypedString);
		} else {
			// Mid-word, suggestions are shown at once. When auto-correct is on, and the word has 4
			// or more characters and is in neither the emoji map nor the frequency map, the list
			// and word are saved and a spell check is requested to fill blank slots later.
			emptyBanners();
			String sLastWord = getLastWord(currentTypedString);
			ArrayList<String> arrPredictedWords = getSuggestionWords(sLastWord);
			showOnlyPredictions(arrPredictedWords);
			if (GlobalScope.preferences.getIntValue(GlobalConstants.sAutoCorrectDisabled, 0) == 0)
				if (!dictEmojiCorrectionList.containsKey(sLastWord.toLowerCase()))
					if (!dictPredictionWordList.containsKey(sLastWord.toLowerCase()))
						if (sLastWord.length() >= 4) {
							savedPredictions = arrPredictedWords;
							savedLastWord = sLastWord;
							fetchSuggstionsFor(sLastWord);

						}
		}
	}
	private void updateBanner()
	{
		// Posting delays the refresh until current main-thread work ends, so after commitText in
		// insertText it reads the text that includes the new key.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				realUpdateBanner();
			}
		});
	}
	private void showOnlyPredictions(ArrayList<String> arrPredictedWords)
	{
		if(arrPredictedWords.size() >= 3) {
			mInputboardView.txvPrediction3.setText(arrPredictedWords.get(2));
		}
		if(arrPredictedWords.size() >= 2) {
			mInputboardView.txvPrediction2.setText(arrPredictedWords.get(1));
		}
		if(arrPredictedWords.size() >= 1)
			mInputboardView.txvPrediction1.setText(arrPredictedWords.get(0));
	}
	private void pureInsertText(String str, boolean shouldSpeak)
	{
		if(getCurrentInputConnection() != null)
			getCurrentInputConnection().commitText(str, 1);
	}
	/**
	 * With M the maximum and C the coefficient, the new value x satisfies x/(M−x) = a/(M−a) + C.
	 * Each finished or tapped word adds C to its odds, so values climb toward M without reaching
	 * it. An unknown word starts from 0 and ends at C·M/(C+1).
	 */
	private void registerAdditionalPredictionWords(String str)
	{
		String word = str.trim().toLowerCase();
		String sWordPredictionFrequency = dictPredictionWordList.get(word);
		if (word.length() == 0 || sWordPredictionFrequency == null) {
			sWordPredictionFrequency = "0.0";
		}
		double a = Double.parseDouble(sWordPredictionFrequency);
		double ratio = (a / (GlobalConstants.MAX_FREQUENCY_FOR_ADDITIONAL_PREDICTION_WORDS - a)) / GlobalConstants.COEFFICANT_FOR_FREQUENCY_FORMULA + 1;
		double x = (GlobalConstants.COEFFICANT_FOR_FREQUENCY_FORMULA * GlobalConstants.MAX_FREQUENCY_FOR_ADDITIONAL_PREDICTION_WORDS * ratio) /
				(GlobalConstants.COEFFICANT_FOR_FREQUENCY_FORMULA * ratio + 1);
		dictPredictionWordList.remove(word);
		dictPredictionWordList.put(word, x + "");
	}
	/**
	 * Any key brings back the main banner. After a period the second banner replaces it right
	 * away, while the text refresh runs later from the posted updateBanner.
	 */
	private void insertText(String str)
	{
		if(mInputboardView.lltPredictionBanner.getVisibility() == View.GONE) {
			mInputboardView.lltPredictionBanner.setVisibility(View.VISIBLE);
			mInputboardView.lltPredictionBanner2.setVisibility(View.GONE);
		}
		if(!shouldDeletePreviousCharacter(str))
		{
			// Word and sentence endings count the finished word before the separator is committed:
			// only a word that ends at the cursor, so a second space or a space after a comma
			// counts nothing.
			if(isPeriodsForEndingWord(str) || isPeriodsForEndingSentence(str))
			{
				String sTypedString = getAllTextFromInputField();
				String sLastWord = getLastWord(sTypedString);
				if (sLastWord.length() > 0 && sTypedString.endsWith(sLastWord))
					registerAdditionalPredictionWords(sLastWord);
			}

            pureInsertText(str, false);
			updateBanner();
			if(str.equals(".")){
				mInputboardView.lltPredictionBanner.setVisibility(View.GONE);
				mInputboardView.lltPredictionBanner2.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Asks for up to five suggestions for the single word. savedPredictions, saved by
	 * realUpdateBanner just before, is the list the results fill.
	 */
	private void fetchSuggstionsFor(final String input) {

		final TextServicesManager tsm =
				(TextServicesManager) getSystemService(TEXT_SERVICES_MANAGER_SERVICE);
		Locale currentLocale = getResources().getConfiguration().locale;
		output(currentLocale.toString());
		// A null locale with the last argument true makes the session follow the user's
		// spell-checker language settings. Results arrive in onGetSentenceSuggestions.
		// The previous word's session is closed as this one opens, so one stays open at a time.
		if (spellCheckerSession != null) spellCheckerSession.close();
		SpellCheckerSession session =
				tsm.newSpellCheckerSession(null, null, this, true);
		spellCheckerSession = session;
		if (session != null) {
			TextInfo txtInfo = new TextInfo(input);
			TextInfo[] txtInfos = new TextInfo[] {
					txtInfo
			};

			session.getSentenceSuggestions(txtInfos, 5);
		}
		else {
			Log.e("Warnning:", "Couldn't obtain the spell checker service.");
			// Fall back to the bundled spell checker
			if(jazzySpellChecker!=null) {
				// The bundled checker runs off the main thread. The slots are filled and shown back
				// on it, and only while they are still this word's.
				final ArrayList<String> arrPredictions = savedPredictions;
				AsyncTask.execute(new Runnable() {
					@Override
					public void run() {
						final List<String> arrCorrected = jazzySpellChecker.getSuggestions(input);
						output(arrCorrected.toString());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A newer word replaces savedPredictions with a different list, so
								// a result for an older word is dropped here.
								if (arrPredictions != savedPredictions) return;
								boolean wasCapitalized = isWordCapitalized(savedLastWord);
								// Slot 0 is never empty, so only slots 1 and 2 can be filled. Each
								// takes the next correction not already present, with j shared so
								// corrections are used in order. Example: ["\"teh\"","",""] with
								// ["the","ten"] becomes ["\"teh\"","the","ten"].
								for (int i = 0, j = 0; i<savedPredictions.size();i++)
								{
									if(!savedPredictions.get(i).equals("")) continue;
									for(;j<arrCorrected.size();j++)
									{
										if(!savedPredictions.contains(arrCorrected.get(j)))
										{
											savedPredictions.set(i, wasCapitalized? getCapitalizedString(arrCorrected.get(j)) : arrCorrected.get(j));
											j++;
											break;
										}
									}
								}
								showOnlyPredictions(savedPredictions);
							}
						});
					}
				});
			}
		}
	}
	/**
	 * Flattens every suggestion of every word in service order, then fills empty slots as the
	 * bundled path does, but keeps the service's casing.
	 */
	@Override
	public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
		ArrayList<String> arrCorrected = new ArrayList<>();

		for (SentenceSuggestionsInfo resultsInfo : results) {
			int N1 = resultsInfo.getSuggestionsCount();
			for (int i=0; i<N1; i++)
			{
				int N2 = resultsInfo.getSuggestionsInfoAt(i).getSuggestionsCount();
				for(int j=0; j<N2; j++)
				{
					arrCorrected.add(resultsInfo.getSuggestionsInfoAt(i).getSuggestionAt(j));
				}
			}
		}
		output("-----"+arrCorrected.size());
		for (int i = 0, j = 0; i<savedPredictions.size();i++)
		{
			if(!savedPredictions.get(i).equals("")) continue;
			for(;j<arrCorrected.size();j++)
			{
				if(!savedPredictions.contains(arrCorrected.get(j)))
				{
					savedPredictions.set(i, arrCorrected.get(j));
					j++;
					break;
				}
			}
		}

		showOnlyPredictions(savedPredictions);
	}
	@Override
	public void onGetSuggestions(SuggestionsInfo[] results) {
		if (results.length > 0) {
			if (results[0].getSuggestionsCount() > 0) {
				results[0].getSuggestionAt(0);
			}
		}
	}
	/**
	 * The cast truncates: 3dp at density 2.625 is 7.875 and becomes 7 px.
	 */
	public int dp2px(int dp)
	{
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	/**
	 * Current display width in pixels, which changes with orientation.
	 */
	private int getWidthOfScreen()
	{
		DisplayMetrics displaymetrics = getApplicationContext().getResources()
				.getDisplayMetrics();
		return displaymetrics.widthPixels;
	}
	/**
	 * The WRAP_CONTENT sizes are replaced by the fixed width and height. Only the left and top
	 * margins are set.
	 */
	private RelativeLayout.LayoutParams getLayout(int fMarginLeft, int fMarginTop,
	                                              int fWidth, int fHeight) {
		RelativeLayout.LayoutParams buttonparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonparams.setMargins((fMarginLeft), (fMarginTop), 0, 0);
		buttonparams.width = fWidth;
		buttonparams.height = fHeight;
		return buttonparams;
	}
}
