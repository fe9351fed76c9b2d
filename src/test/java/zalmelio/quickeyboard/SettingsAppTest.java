/*
 * Drives the settings app the way a user does, through MainActivity and the screens it starts,
 * using Harness helpers to tap, swipe and start the next activity, then checks the views and the
 * values stored in Preferences, DBHandler and GlobalScope. Two doubles stand in for the platform:
 * Contacts, a content provider that serves a fixed array of names, and PaidBilling, an IabHelper
 * subclass that reflection puts into MainActivity's mHelper so that buying and restoring finish at
 * once. Several tests build a Harness Keyboard afterwards to confirm that the keyboard picks up
 * what the settings wrote.
 */
package zalmelio.quickeyboard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import zalmelio.quickeyboard.database.DBHandler;
import zalmelio.quickeyboard.libraries.Preferences;
import zalmelio.quickeyboard.tableview.UITableCellView;
import zalmelio.quickeyboard.tableview.UITableHeaderView;
import zalmelio.quickeyboard.util.IabHelper;
import zalmelio.quickeyboard.util.IabResult;
import zalmelio.quickeyboard.util.Inventory;
import zalmelio.quickeyboard.util.Purchase;
import zalmelio.quickeyboard.variables.GlobalConstants;
import zalmelio.quickeyboard.variables.GlobalScope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalmelio.quickeyboard.Harness.findAll;
import static zalmelio.quickeyboard.Harness.idle;
import static zalmelio.quickeyboard.Harness.launchMain;
import static zalmelio.quickeyboard.Harness.listRow;
import static zalmelio.quickeyboard.Harness.root;
import static zalmelio.quickeyboard.Harness.settingsRow;
import static zalmelio.quickeyboard.Harness.sleep;
import static zalmelio.quickeyboard.Harness.startNext;
import static zalmelio.quickeyboard.Harness.swipe;
import static zalmelio.quickeyboard.Harness.tap;
import static zalmelio.quickeyboard.Harness.waitFor;
import static zalmelio.quickeyboard.Harness.withText;

/**
 * The settings app, each screen reached from MainActivity the way a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAppTest {

    /**
     * A new Preferences on the Robolectric application per call, used both to seed values and to
     * read back what a screen saved.
     */
    private static Preferences preferences() {
        return new Preferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns an ArrayList because getListString returns one, and ArrayList.equals compares the
     * elements in order.
     */
    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** Taps a row of the settings list and starts the screen it asks for. */
    private static <T extends Activity> T open(MainActivity main, String row) {
        tap(root(main), settingsRow(main, row).findViewById(R.id.card_view));
        // The generic return type lets each caller assign the started screen to its own activity
        // class; a wrong type only fails as a ClassCastException at that assignment.
        return startNext(main);
    }

    /**
     * Reads only the rows attached as ListView children, so rows scrolled out of view are not
     * included.
     */
    private static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * The stored word list, a map from word to its frequency or priority written as a number
     * string.
     */
    private static HashMap<String, String> wordList() {
        return preferences().getStringDictionary(GlobalConstants.WORDLIST_KEY, new HashMap<>());
    }

    @Test
    public void firstStartImportsSeedsAndShowsTheSettingsList() {
        MainActivity main = launchMain();
        Preferences preferences = preferences();
        // The first launch stores the first-load timestamp, marks the one-word predictions
        // imported, fills the two-word table and sets word frequencies such as "245.0".
        assertFalse(preferences.getStringValue(GlobalConstants.sFirstLoadedTimeStamp, "").isEmpty());
        assertEquals(1, preferences.getIntValue(GlobalConstants.IMPORTED_ONE_WORD_PREDICTIONS, 0));
        assertTrue(new DBHandler(main).getPredictionFor("i am", DBHandler.TABLE_PREDICTION2).contains("going"));
        assertEquals("245.0", wordList().get("the"));
        assertEquals(View.GONE, main.findViewById(R.id.rltDictionary).getVisibility());

        RecyclerView list = main.findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String text = ((TextView) list.getChildAt(i).findViewById(R.id.txtItem)).getText().toString();
            if (!text.isEmpty()) texts.add(text);
        }
        // Rows with empty text are skipped, and only the first seven labels are compared.
        assertEquals(Arrays.asList("How to Setup?", "Text Replacement", "Prediction Words", "Emoji Usage",
                "Suggestion", "Tell a Friend", "Auto Correct"), texts.subList(0, 7));
        assertNotNull(purchaseRow(main, R.id.btnBuyNow));
        // With no share rewarded yet, the counter reads 2 left.
        assertEquals("2 shares are left to be rewarded", ((TextView) main.findViewById(R.id.txtShareLeft)).getText().toString());
    }

    @Test
    public void openedFromTheKeyboardTheDictionaryPanelImportsOnDemand() {
        // The flag is stored before the activity is built, so this launch shows the dictionary
        // panel; the activity then resets the flag to 0 and imports nothing until the panel's
        // first button is tapped.
        preferences().setIntValue(GlobalConstants.LOADED_FROM_KEYBOARD, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View panel = main.findViewById(R.id.rltDictionary);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0, preferences().getIntValue(GlobalConstants.LOADED_FROM_KEYBOARD, 1));
        assertEquals(0, preferences().getIntValue(GlobalConstants.IMPORTED_ONE_WORD_PREDICTIONS, 0));

        tap(root(main), findAll(panel, Button.class).get(0));
        assertEquals(View.GONE, panel.getVisibility());
        // The import runs in the background, so waitFor polls until the importing overlay is gone
        // before the two import flags are checked.
        waitFor(() -> main.findViewById(R.id.rltImporting).getVisibility() == View.GONE);
        assertEquals(1, preferences().getIntValue(GlobalConstants.IMPORTED_ONE_WORD_PREDICTIONS, 0));
        assertEquals(1, preferences().getIntValue(GlobalConstants.IMPORTED_TWO_WORD_PREDICTIONS, 0));
    }

    private static String step(InstructionActivity instruction) {
        // The pause and idle let the guide's polling run before the step number is read from
        // rltInstruction's tag.
        sleep(120);
        idle();
        return instruction.findViewById(R.id.rltInstruction).getTag().toString();
    }

    private static void tapLink(InstructionActivity instruction) {
        android.view.ViewGroup steps = instruction.findViewById(R.id.rltInstruction);
        // The second child of the step container is the link the current step offers.
        tap(root(instruction), steps.getChildAt(1));
    }

    @Test
    public void howToSetupFollowsTheKeyboardsState() {
        MainActivity main = launchMain();
        tap(root(main), settingsRow(main, "How to Setup?").findViewById(R.id.card_view));
        // The guide is built from the intent MainActivity started, so it receives the same extras
        // a real launch would.
        ActivityController<InstructionActivity> guide = Robolectric.buildActivity(InstructionActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        InstructionActivity instruction = guide.get();
        assertEquals("1", step(instruction));
        tapLink(instruction);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(instruction).getNextStartedActivity().getAction());

        // hidden behind the system settings the guide polls nothing; back on screen it catches up
        guide.pause().stop();
        step(instruction);
        // The package's InputBoard, registered as both installed and enabled, satisfies step 1; a
        // stopped guide still reports "1", and it only moves to "2" after restart and resume.
        InputMethodInfo keyboard = new InputMethodInfo("zalmelio.quickeyboard", "zalmelio.quickeyboard.keyboard.InputBoard", "Quickeyboard", null);
        InputMethodManager manager = (InputMethodManager) instruction.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(manager).setInputMethodInfoList(Arrays.asList(keyboard));
        shadowOf(manager).setEnabledInputMethodInfoList(Arrays.asList(keyboard));
        assertEquals("1", step(instruction));
        guide.restart().resume();
        assertEquals("2", step(instruction));
        tapLink(instruction);

        // Making the keyboard the default input method moves the guide to step 3, whose link
        // finishes the activity.
        Settings.Secure.putString(instruction.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, keyboard.getId());
        assertEquals("3", step(instruction));
        tapLink(instruction);
        assertTrue(instruction.isFinishing());
    }

    private static ArrayList<String> keys() {
        return preferences().getListString(GlobalConstants.SHOURTCUT_KEY);
    }

    private static ArrayList<String> phrases() {
        return preferences().getListString(GlobalConstants.DICTIONARY_VAL);
    }

    /**
     * Takes alternating shortcut and phrase arguments; an odd count throws
     * ArrayIndexOutOfBoundsException at pairs[i + 1]. Both lists are stored before the screen
     * opens, so it lists them on creation.
     */
    private static TextReplacementActivity textReplacements(String... pairs) {
        MainActivity main = launchMain();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> phrases = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            keys.add(pairs[i]);
            phrases.add(pairs[i + 1]);
        }
        preferences().putListString(GlobalConstants.SHOURTCUT_KEY, keys);
        preferences().putListString(GlobalConstants.DICTIONARY_VAL, phrases);
        return open(main, "Text Replacement");
    }

    @Test
    public void textReplacementsAreListedDeletedBySlideAndReorderedByDrag() {
        TextReplacementActivity screen = textReplacements("omw", "on my way", "brb", "be right back", "ty", "thank you");
        ListView list = screen.findViewById(R.id.lstRows);
        assertEquals(Arrays.asList("omw", "brb", "ty"), rows(list, R.id.txvKey));
        assertEquals(Arrays.asList("on my way", "be right back", "thank you"), rows(list, R.id.txvDescription));

        // A 150 px swipe to the left reveals the row's Delete button, and deleting removes the
        // shortcut and the phrase at the same index.
        swipe(root(screen), listRow(list, 0), -150, 0);
        tap(root(screen), withText(list, "Delete"));
        assertEquals(list("brb", "ty"), keys());
        assertEquals(list("be right back", "thank you"), phrases());
        assertEquals(Arrays.asList("brb", "ty"), rows(list, R.id.txvKey));

        // Dragging the handle down by the gap between the first two rows swaps them in both stored
        // lists.
        View handle = listRow(list, 0).findViewById(R.id.imvDrag);
        swipe(root(screen), handle, 0, listRow(list, 1).getTop() - listRow(list, 0).getTop());
        assertEquals(list("ty", "brb"), keys());
        assertEquals(list("thank you", "be right back"), phrases());
    }

    @Test
    public void searchFiltersAndATapEditsTheTappedPair() {
        TextReplacementActivity screen = textReplacements("omw", "on my way", "brb", "be right back", "ty", "thank you");
        ListView list = screen.findViewById(R.id.lstRows);
        android.widget.SearchView search = screen.findViewById(R.id.searchRows);
        // The query matches phrases as well as shortcuts: "y" keeps the pairs with "on my way" and
        // "thank you" and drops the one with "be right back".
        search.setQuery("y", false);
        idle();
        assertEquals(Arrays.asList("omw", "ty"), rows(list, R.id.txvKey));
        // a slid search hit deletes that pair
        swipe(root(screen), listRow(list, 1), -150, 0);
        tap(root(screen), withText(list, "Delete"));
        assertEquals(list("omw", "brb"), keys());
        assertEquals(Arrays.asList("omw"), rows(list, R.id.txvKey));

        search.setQuery("back", false);
        idle();
        assertEquals(Arrays.asList("brb"), rows(list, R.id.txvKey));
        // A tap on a filtered row edits the pair it shows, and saving replaces the phrase at that
        // pair's stored index.
        tap(root(screen), listRow(list, 0).findViewById(R.id.txvKey));
        AddTextReplacementActivity edit = startNext(screen);
        assertEquals("brb", ((EditText) edit.findViewById(R.id.edtShortcut)).getText().toString());
        assertEquals("be right back", ((EditText) edit.findViewById(R.id.edtPhrase)).getText().toString());
        ((EditText) edit.findViewById(R.id.edtPhrase)).setText("back soon");
        tap(root(edit), edit.findViewById(R.id.btnSaveRow));
        assertEquals(list("omw", "brb"), keys());
        assertEquals(list("on my way", "back soon"), phrases());

        tap(root(screen), withText(root(screen), "+"));
        startNext(screen);
        // The add screen opened from "+" leaves GlobalScope.nDictionaryIndex at -1, unlike the
        // edit path.
        assertEquals(-1, GlobalScope.nDictionaryIndex);
    }

    @Test
    public void addingAPairNeedsANewShortcutAndMarksTheDictionaryChanged() {
        TextReplacementActivity screen = textReplacements("omw", "on my way");
        tap(root(screen), withText(root(screen), "+"));
        AddTextReplacementActivity add = startNext(screen);
        Button save = add.findViewById(R.id.btnSaveRow);
        EditText shortcut = add.findViewById(R.id.edtShortcut);
        EditText phrase = add.findViewById(R.id.edtPhrase);
        // Each of the shortcut choices before "cu" leaves Save disabled, including the empty one
        // and one equal to a stored shortcut; only a new one enables it.
        assertFalse(save.isEnabled());
        phrase.setText("see you");
        shortcut.setText("omw");
        assertFalse(save.isEnabled());
        phrase.setText("see you later");
        assertFalse(save.isEnabled());
        shortcut.setText("on my way");
        assertFalse(save.isEnabled());
        shortcut.setText("");
        assertFalse(save.isEnabled());
        shortcut.setText("cu");
        assertTrue(save.isEnabled());
        tap(root(add), save);
        assertEquals(list("omw", "cu"), keys());
        assertEquals(list("on my way", "see you later"), phrases());
        // Saving appends the pair, stamps sLastDictionaryChangedTimeStamp, which the keyboard
        // reads when shown again, and finishes the add screen.
        assertFalse(preferences().getStringValue(GlobalConstants.sLastDictionaryChangedTimeStamp, "").isEmpty());
        assertTrue(add.isFinishing());
    }

    @Test
    public void aPairWithAnEmptyPhraseIsListed() {
        TextReplacementActivity screen = textReplacements("omw", "on my way");
        tap(root(screen), withText(root(screen), "+"));
        AddTextReplacementActivity add = startNext(screen);
        ((EditText) add.findViewById(R.id.edtShortcut)).setText("x");
        tap(root(add), add.findViewById(R.id.btnSaveRow));
        // A freshly built list screen shows the pair saved with an empty phrase, its description
        // empty.
        TextReplacementActivity again = Robolectric.buildActivity(TextReplacementActivity.class).setup().get();
        ListView list = again.findViewById(R.id.lstRows);
        assertEquals(Arrays.asList("omw", "x"), rows(list, R.id.txvKey));
        assertEquals(Arrays.asList("on my way", ""), rows(list, R.id.txvDescription));
    }

    /** Plays the contacts provider. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so the provider instance that Robolectric creates reads the names the test set
         * before registering it.
         */
        static String[] names = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the projection, selection and order, and returns every name with its array
            // index as _ID.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            for (int i = 0; i < names.length; i++) cursor.addRow(new Object[]{i, names[i]});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static WordPredictionActivity predictionWords(String... contacts) {
        MainActivity main = launchMain();
        // The names are set and the provider registered under the contacts authority, and the
        // permission granted, all before the screen opens, because it reads contacts when created.
        Contacts.names = contacts;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        return open(main, "Prediction Words");
    }

    @Test
    public void predictionWordsMergeContactNamesAndSwitchSlideAndDrag() {
        WordPredictionActivity screen = predictionWords("Jonathan Smith", "Al Bo", "José Garcia", "Anna-Marie Lee");
        ListView list = screen.findViewById(R.id.lstRows);
        // Only three words from the four names are listed, in alphabetical order, and each is
        // stored with the contact priority.
        assertEquals(Arrays.asList("Garcia", "Jonathan", "Smith"), rows(list, R.id.txvKey));
        assertEquals("" + GlobalConstants.SUPPER_PRIORITY_CONTACT, wordList().get("Jonathan"));

        Switch jonathan = listRow(list, 1).findViewById(R.id.switchPrediction);
        assertTrue(jonathan.isChecked());
        // Switching a word off stores "0.0" for it.
        tap(root(screen), jonathan);
        assertEquals("0.0", wordList().get("Jonathan"));

        Button all = screen.findViewById(R.id.btnSwitchStatus);
        // The all button flips between disabling every word, storing "0.0", and enabling every
        // word, which restores the contact priority; its label names the next action.
        tap(root(screen), all);
        assertEquals("Enable All", all.getText().toString());
        assertEquals("0.0", wordList().get("Garcia"));
        tap(root(screen), all);
        assertEquals("Disable All", all.getText().toString());
        assertEquals("" + GlobalConstants.SUPPER_PRIORITY_CONTACT, wordList().get("Smith"));

        // Deleting or dragging a row changes the PREDICTION_KEY list in the same way.
        swipe(root(screen), listRow(list, 0), -150, 0);
        tap(root(screen), withText(list, "Delete"));
        assertEquals(list("Jonathan", "Smith"), preferences().getListString(GlobalConstants.PREDICTION_KEY));
        swipe(root(screen), listRow(list, 0).findViewById(R.id.imvDrag), 0, listRow(list, 1).getTop() - listRow(list, 0).getTop());
        assertEquals(list("Smith", "Jonathan"), preferences().getListString(GlobalConstants.PREDICTION_KEY));

        // a slid search hit deletes that word alone
        ((android.widget.SearchView) screen.findViewById(R.id.searchRows)).setQuery("jon", false);
        idle();
        swipe(root(screen), listRow(list, 0), -150, 0);
        tap(root(screen), withText(list, "Delete"));
        assertEquals(list("Smith"), preferences().getListString(GlobalConstants.PREDICTION_KEY));
    }

    @Test
    public void refusedContactsLeaveTheListAndSayWhy() {
        MainActivity main = launchMain();
        preferences().putListString(GlobalConstants.PREDICTION_KEY, list("Zorro"));
        HashMap<String, String> words = wordList();
        words.put("Zorro", "1000.0");
        preferences().setStringDictionary(GlobalConstants.WORDLIST_KEY, words);
        WordPredictionActivity screen = open(main, "Prediction Words");
        assertEquals(Arrays.asList("Zorro"), rows(screen.findViewById(R.id.lstRows), R.id.txvKey));
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Until you grant the permission, we canot display the names", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecycledRowSwitchesItsOwnWord() {
        String[] names = new String[30];
        // Two letters from i / 26 and i % 26 make 30 distinct names: i = 25 gives "Personaz" and i
        // = 26 gives "Personba".
        for (int i = 0; i < names.length; i++) names[i] = "Person" + (char) ('a' + i / 26) + (char) ('a' + i % 26);
        WordPredictionActivity screen = predictionWords(names);
        ListView list = screen.findViewById(R.id.lstRows);
        // Selecting row 25 scrolls the list so rows are recycled; the toggle on the row that now
        // shows names[25] must switch that word alone, leaving names[0] at the contact priority.
        list.setSelection(25);
        idle();
        View row = listRow(list, 25);
        String word = ((TextView) row.findViewById(R.id.txvKey)).getText().toString();
        assertEquals(names[25], word);
        Switch toggle = row.findViewById(R.id.switchPrediction);
        assertTrue(toggle.isChecked());
        tap(root(screen), toggle);
        assertEquals("0.0", wordList().get(word));
        assertEquals("" + GlobalConstants.SUPPER_PRIORITY_CONTACT, wordList().get(names[0]));

        tap(root(screen), row.findViewById(R.id.txvKey));
        // Tapping the row's label stores the word's index in the full list in
        // GlobalScope.nDictionaryIndex.
        assertEquals(25, GlobalScope.nDictionaryIndex);
    }

    @Test
    public void predictionWordsOpenInAFreshProcess() {
        // Clearing GlobalScope.preferences mimics a process whose static state is gone; the screen
        // must still build and show "Disable All".
        GlobalScope.preferences = null;
        WordPredictionActivity screen = Robolectric.buildActivity(WordPredictionActivity.class).setup().get();
        assertEquals("Disable All", ((Button) screen.findViewById(R.id.btnSwitchStatus)).getText().toString());
    }

    @Test
    public void addingAPredictionWordNeedsANewWordAndRenamingReplacesIt() {
        WordPredictionActivity screen = predictionWords("Jonathan Smith");
        tap(root(screen), withText(root(screen), "+"));
        AddWordPredictionActivity add = startNext(screen);
        Button save = add.findViewById(R.id.btnSaveRow);
        EditText word = add.findViewById(R.id.edtWord);
        // Save stays disabled for an empty word and for a word already in the list.
        assertFalse(save.isEnabled());
        word.setText("Smith");
        assertFalse(save.isEnabled());
        word.setText("Zorro");
        assertTrue(save.isEnabled());
        tap(root(add), save);
        assertEquals(list("Jonathan", "Smith", "Zorro"), preferences().getListString(GlobalConstants.PREDICTION_KEY));
        // A word added by hand gets SUPPER_PRIORITY, not the contact priority.
        assertEquals("" + GlobalConstants.SUPPER_PRIORITY, wordList().get("Zorro"));

        // in search mode a tap edits the tapped word
        ((android.widget.SearchView) screen.findViewById(R.id.searchRows)).setQuery("zo", false);
        idle();
        ListView list = screen.findViewById(R.id.lstRows);
        // In search mode a tap edits the word it shows, and saving renames it in place, removing
        // the old key from the word list.
        tap(root(screen), listRow(list, 0).findViewById(R.id.txvKey));
        AddWordPredictionActivity edit = startNext(screen);
        assertEquals("Zorro", ((EditText) edit.findViewById(R.id.edtWord)).getText().toString());
        ((EditText) edit.findViewById(R.id.edtWord)).setText("Zoro");
        tap(root(edit), edit.findViewById(R.id.btnSaveRow));
        assertEquals(list("Jonathan", "Smith", "Zoro"), preferences().getListString(GlobalConstants.PREDICTION_KEY));
        assertFalse(wordList().containsKey("Zorro"));
        assertEquals("" + GlobalConstants.SUPPER_PRIORITY, wordList().get("Zoro"));
    }

    private static UITableCellView emojiRow(ListView table, String emoji) {
        // The row is found by any TextView holding the emoji; failing with AssertionError names
        // the missing emoji in the test output.
        for (View v : findAll(table, UITableCellView.class)) {
            if (findAll(v, TextView.class).stream().anyMatch(t -> ((TextView) t).getText().toString().equals(emoji))) return (UITableCellView) v;
        }
        throw new AssertionError("no row " + emoji);
    }

    @Test
    public void emojiUsageSwitchesEmojisForTheKeyboard() {
        MainActivity main = launchMain();
        EmojiUsageActivity screen = open(main, "Emoji Usage");
        ListView table = screen.findViewById(R.id.listView);
        assertEquals("Smileys & People", ((UITableHeaderView) table.getChildAt(0)).getText().toString());
        // The adapter counts one header plus one cell per emoji for categories 1 to 7; subList(1,
        // 8) leaves index 0 out.
        assertEquals(new zalmelio.quickeyboard.keyboard.KeyboardVariable().arrAllCategoryEmojis.subList(1, 8).stream().mapToInt(c -> c.size() + 1).sum(),
                table.getAdapter().getCount());

        UITableCellView smiley = emojiRow(table, "😃");
        // Switching an emoji off stores 1 under EMOJI_USAGE_PREFIX plus the emoji, and a keyboard
        // built afterwards leaves it out of its board.
        tap(root(screen), smiley.switchChangeEmojiUsageStatus);
        assertEquals(1, preferences().getIntValue(GlobalConstants.EMOJI_USAGE_PREFIX + "😃", 0));
        Harness.Keyboard keyboard = new Harness.Keyboard();
        assertTrue(findAll(keyboard.view.findViewById(R.id.rltEmojiContents), Button.class).stream()
                .noneMatch(b -> ((Button) b).getText().toString().equals("😃")));

        Button all = screen.findViewById(R.id.btnSwitchStatus);
        // Disable All stores 1 for every emoji, including ones not in view, and Enable All resets
        // them to 0.
        tap(root(screen), all);
        assertEquals("Enable All", all.getText().toString());
        assertEquals(1, preferences().getIntValue(GlobalConstants.EMOJI_USAGE_PREFIX + "✔", 0));
        assertFalse(emojiRow(table, "😀").switchChangeEmojiUsageStatus.isChecked());
        tap(root(screen), all);
        assertEquals(0, preferences().getIntValue(GlobalConstants.EMOJI_USAGE_PREFIX + "😃", 1));
    }

    @Test
    public void suggestionOpensAnEmailChooser() {
        MainActivity main = launchMain();
        tap(root(main), settingsRow(main, "Suggestion").findViewById(R.id.card_view));
        // The chooser wraps an ACTION_SEND intent that carries the address and the subject.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@keyapp.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Suggestion for the Quickeyboard", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Registers an activity that resolves ACTION_SEND with text/plain, so the share sheet finds an
     * installed app for its second entry.
     */
    private static void install(String packageName, String activityName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = activityName;
        info.activityInfo.packageName = packageName;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    @Test
    public void tellAFriendSharesThroughAnInstalledAppAndCountsTheReward() {
        install("com.example.mms", "com.example.mms.ComposeMessageActivity");
        MainActivity main = launchMain();
        tap(root(main), settingsRow(main, "Tell a Friend").findViewById(R.id.card_view));
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < sheet.getListView().getAdapter().getCount(); i++) items.add(sheet.getListView().getAdapter().getItem(i).toString());
        assertEquals(Arrays.asList("Mail", "Message", "Facebook", "Twitter", "Instagram", "Cancel"), items);

        // Picking the second entry starts the registered activity with text ending in the package
        // name, and counts one rewarded share, which the next launch shows as 1 left.
        shadowOf(sheet).clickOnItem(1);
        idle();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals("com.example.mms.ComposeMessageActivity", share.getComponent().getClassName());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("zalmelio.quickeyboard"));
        assertEquals(1, preferences().getIntValue(GlobalConstants.REWARDED_USER_KEY, 0));
        MainActivity again = launchMain();
        assertEquals("1 share is left to be rewarded", ((TextView) again.findViewById(R.id.txtShareLeft)).getText().toString());
    }

    @Test
    public void aMissingShareAppIsNamedAndNotRewarded() {
        MainActivity main = launchMain();
        tap(root(main), settingsRow(main, "Tell a Friend").findViewById(R.id.card_view));
        // The fourth entry has no installed app, so a toast names the app and the reward count
        // stays 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        assertEquals("Please install Twitter app.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, preferences().getIntValue(GlobalConstants.REWARDED_USER_KEY, 0));
    }

    @Test
    public void theAutoCorrectSwitchTurnsTheKeyboardsAutocorrectOff() {
        MainActivity main = launchMain();
        Switch autoCorrect = settingsRow(main, "Auto Correct").findViewById(R.id.swtUsage);
        assertTrue(autoCorrect.isChecked());
        // The switch stores sAutoCorrectDisabled as 1; the sleep and idle give a checker time to
        // answer, yet slots 1 and 2 stay empty.
        tap(root(main), autoCorrect);
        assertEquals(1, preferences().getIntValue(GlobalConstants.sAutoCorrectDisabled, 0));
        Harness.Keyboard keyboard = new Harness.Keyboard();
        keyboard.type("wrold");
        sleep(300);
        idle();
        assertEquals(Arrays.asList("\"Wrold\"", "", ""),
                Arrays.asList(keyboard.bannerText(0), keyboard.bannerText(1), keyboard.bannerText(2)));
    }

    /** Test code alone answers paid: a billing helper that owns the given SKUs and sells anything. */
    static class PaidBilling extends IabHelper {
        /**
         * The SKUs that queryInventoryAsync reports as owned.
         */
        private final List<String> owned;

        PaidBilling(Context context, String... owned) {
            super(context, "");
            this.owned = Arrays.asList(owned);
        }

        /**
         * Sets the SKU field from an instance initializer of an anonymous subclass.
         */
        static Purchase purchase(final String sku) {
            return new Purchase() {
                {
                    mSku = sku;
                }
            };
        }

        @Override
        public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
            // Calls the listener at once with an OK result, so the purchase completes within the
            // tap.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "bought"), purchase(sku));
        }

        @Override
        public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "owned"), new Inventory() {
                {
                    // Filling mPurchaseMap is what makes the inventory report these SKUs as owned.
                    for (String sku : owned) mPurchaseMap.put(sku, purchase(sku));
                }
            });
        }
    }

    /** A view of the purchase row, scrolled into sight; null without the row. */
    private static View purchaseRow(MainActivity main, int id) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // A RecyclerView only holds views for rows laid out on screen, so this scroll to the end
        // is needed before the lookup, and a null result means the row is gone.
        list.scrollBy(0, 2000);
        idle();
        return list.findViewById(id);
    }

    @Test
    public void buyNowAndRestoreUnlockOnlyWhatIsPaid() {
        MainActivity main = launchMain();
        // With the helper the activity set up itself, neither button unlocks anything.
        tap(root(main), purchaseRow(main, R.id.btnBuyNow));
        tap(root(main), purchaseRow(main, R.id.btnRestore));
        assertEquals(0, preferences().getIntValue(GlobalConstants.IAP_ID1, 0));
        assertEquals(0, preferences().getIntValue(GlobalConstants.IAP_ID2, 0));
        assertNotNull(purchaseRow(main, R.id.btnBuyNow));

        ReflectionHelpers.setField(main, "mHelper", new PaidBilling(main));
        tap(root(main), purchaseRow(main, R.id.btnBuyNow));
        // With PaidBilling the purchase stores IAP_ID1 as 1 and shows the success toast, and after
        // idle the purchase row is removed.
        assertEquals(1, preferences().getIntValue(GlobalConstants.IAP_ID1, 0));
        assertEquals("You have unlocked package successfully!", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(null, purchaseRow(main, R.id.btnBuyNow));

        // A paid user backdated past 31 days still gets no trial panel on a new keyboard.
        preferences().setStringValue(GlobalConstants.sFirstLoadedTimeStamp, "" + (new Date().getTime() - 31L * 86400 * 1000));
        assertEquals(View.GONE, new Harness.Keyboard().view.rltSubscription.getVisibility());
    }

    @Test
    public void restoreUnlocksWhatTheBillingServiceReportsOwned() {
        MainActivity main = launchMain();
        ReflectionHelpers.setField(main, "mHelper", new PaidBilling(main, GlobalConstants.IAP_ID2));
        tap(root(main), purchaseRow(main, R.id.btnRestore));
        // Restore unlocks only the SKU the inventory reports, here IAP_ID2.
        assertEquals(0, preferences().getIntValue(GlobalConstants.IAP_ID1, 0));
        assertEquals(1, preferences().getIntValue(GlobalConstants.IAP_ID2, 0));
        idle();
        assertEquals(null, purchaseRow(main, R.id.btnBuyNow));
    }

    @Test
    public void buyingBeforeBillingIsSetUpOnlySaysSo() {
        MainActivity main = launchMain();
        ReflectionHelpers.setField(main, "mHelper", new PaidBilling(main));
        // With isSetupIAP false the tap only shows the not-ready toast, even though the helper
        // would sell.
        ReflectionHelpers.setField(main, "isSetupIAP", false);
        tap(root(main), purchaseRow(main, R.id.btnBuyNow));
        assertEquals(0, preferences().getIntValue(GlobalConstants.IAP_ID1, 0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You are not still ready for the purchase."));
    }
}
