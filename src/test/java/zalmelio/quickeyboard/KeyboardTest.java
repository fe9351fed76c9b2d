/*
 * Drives the input method end to end under Robolectric: each test builds a Harness Keyboard bound
 * to an editor, feeds it taps, quick taps, holds, slides and typed strings, and then checks the
 * editor text, the three banner labels, view fields such as nShiftStatus, nQWERTY and isLandscape,
 * and what was stored through Preferences or DBHandler. State carries between steps only through
 * the shared preferences and the prediction database, so the order of calls matters: seeding
 * happens before a Keyboard is built, and tests that change preferences under a live keyboard call
 * onWindowShown or build a new Keyboard before checking. Timing is steered with sleep and idle, so
 * that double-tap windows and the long-press limit are crossed or avoided on purpose.
 */
package zalmelio.quickeyboard;

import android.content.Intent;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import zalmelio.quickeyboard.database.DBHandler;
import zalmelio.quickeyboard.libraries.FontFitTextView;
import zalmelio.quickeyboard.libraries.Preferences;
import zalmelio.quickeyboard.variables.GlobalConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalmelio.quickeyboard.Harness.Keyboard;
import static zalmelio.quickeyboard.Harness.findAll;
import static zalmelio.quickeyboard.Harness.idle;
import static zalmelio.quickeyboard.Harness.launchMain;
import static zalmelio.quickeyboard.Harness.sleep;
import static zalmelio.quickeyboard.Harness.waitFor;
import static zalmelio.quickeyboard.Harness.withText;

/**
 * The keyboard as the InputBoard service bound to a real editor, driven by touches on its keys and
 * labels. Most tests first open the app once, as a user does, so that the predictions are imported.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    /**
     * Builds a new Preferences on the Robolectric application on each call; the tests use it both
     * to seed values before a keyboard is built and to read back what the keyboard stored.
     */
    private static Preferences preferences() {
        return new Preferences(RuntimeEnvironment.getApplication());
    }

    /**
     * MainActivity is launched before the keyboard is built, so the first-load timestamp and the
     * imported predictions are already stored when the keyboard reads them; tests that need an
     * empty state build a Keyboard directly instead.
     */
    private static Keyboard installedKeyboard() {
        launchMain();
        return new Keyboard();
    }

    /**
     * The banner's three slots in order 0 to 2, so a test can compare all of them at once against
     * a three-element list.
     */
    private static List<String> banner(Keyboard keyboard) {
        return Arrays.asList(keyboard.bannerText(0), keyboard.bannerText(1), keyboard.bannerText(2));
    }

    /**
     * Button is itself a TextView, so without the instanceof check the keys' own labels would be
     * counted too; only the visible small labels remain, which the first test expects to include
     * the signs shown over the number row.
     */
    private static List<String> shadowLabels(Keyboard keyboard) {
        List<String> labels = new ArrayList<>();
        for (View v : findAll(keyboard.view.findViewById(R.id.rltKeyPad), TextView.class)) {
            if (!(v instanceof Button) && v.getVisibility() == View.VISIBLE) labels.add(((TextView) v).getText().toString());
        }
        return labels;
    }

    /**
     * Maps the shift key's drawable back to the name of the resource it was created from, through
     * Robolectric's shadow, so a test can tell the plain shift image from the locked one by name.
     */
    private static String shiftImage(Keyboard keyboard) {
        ImageButton shift = (ImageButton) keyboard.keyWithTag(GlobalConstants.TAG_SHIFTKEY);
        int id = shadowOf(shift.getDrawable()).getCreatedFromResId();
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
    }

    @Test
    public void showsTheLetterBoardWithItsNumberRowAndSpecialKeys() {
        // Built without opening the app first; each key lookup in the loop acts as the check that
        // a key with that label exists on the letter board.
        Keyboard keyboard = new Keyboard();
        for (String label : "1 2 3 4 5 6 7 8 9 0 Q W E R T Y U I O P A S D F G H J K L Z X C V B N M #+= space return".split(" ")) {
            keyboard.key(label);
        }
        assertTrue(shadowLabels(keyboard).containsAll(Arrays.asList("!", "@", "#", "$", "%", "?", "&", "*", "(", ")")));
        keyboard.keyWithTag(GlobalConstants.TAG_SHIFTKEY);
        keyboard.keyWithTag(GlobalConstants.TAG_DELETEKEY);
        keyboard.keyWithTag(GlobalConstants.TAG_EMOJIKEY);
        assertFalse(keyboard.view.isLandscape);
        // The keyboard stores its own first-load timestamp even when the app was never opened, and
        // the trial check later in this class reads that value.
        assertFalse(preferences().getStringValue(GlobalConstants.sFirstLoadedTimeStamp, "").isEmpty());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeUsesTheSecondLayout() {
        Keyboard keyboard = installedKeyboard();
        // The land qualifier selects the second layout, whose input view height must equal the
        // keyboard_height2 dimension.
        assertTrue(keyboard.view.isLandscape);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.keyboard_height2),
                keyboard.view.findViewById(R.id.inputView).getHeight());
        // Typing into an empty field capitalizes its first letter here as in portrait: "ok"
        // becomes "Ok".
        keyboard.type("ok");
        assertEquals("Ok", keyboard.text());
    }

    /** A label of the preview that pops over a pressed key. */
    private static TextView preview(Keyboard keyboard, String text) {
        // Only labels whose grandparent is the keyboard view's inputView count as popup labels,
        // which keeps key labels deeper in the key pad that carry the same text from matching;
        // null when no popup shows the text.
        for (View v : findAll(keyboard.view.findViewById(R.id.inputView), FontFitTextView.class)) {
            if (((TextView) v).getText().toString().equals(text) && v.getParent().getParent() == keyboard.view.inputView) return (TextView) v;
        }
        return null;
    }

    @Test
    public void typedLettersFollowTheShiftStateAndLongPressOffersAlternatives() {
        Keyboard keyboard = installedKeyboard();
        keyboard.type("hi");
        assertEquals("Hi", keyboard.text());
        keyboard.key("q"); // lower case after the capital

        // a press shows the key's preview over it
        long downTime = SystemClock.uptimeMillis();
        // The same downTime is passed to the later MOVE and UP events so all three form one
        // gesture.
        Harness.touch(keyboard.view, MotionEvent.ACTION_DOWN, Harness.centre(keyboard.view, keyboard.key("e")), downTime);
        assertNotNull(preview(keyboard, "e"));
        // held, it offers the alternatives of dictExtendedKeyInfo; sliding to one and releasing types it
        sleep(GlobalConstants.LONG_PRESS_TRIGGER_LIMIT + 100);
        // The sleep passes the long-press limit by 100 ms and idle then runs the pending looper
        // work, so the alternatives popup exists before it is searched for the accented label.
        idle();
        TextView accented = preview(keyboard, "é");
        float[] at = Harness.centre(keyboard.view, accented);
        Harness.touch(keyboard.view, MotionEvent.ACTION_MOVE, at, downTime);
        Harness.touch(keyboard.view, MotionEvent.ACTION_UP, at, downTime);
        idle();
        // The accented letter lands in lower case, right after the capital that the field start
        // forced: "Hi" becomes "Hié".
        assertEquals("Hié", keyboard.text());
    }

    @Test
    public void shiftTapTogglesAndDoubleTapLocks() {
        Keyboard keyboard = installedKeyboard();
        keyboard.type("a");
        View shift = keyboard.keyWithTag(GlobalConstants.TAG_SHIFTKEY);
        // One tap on shift capitalizes only the next letter: "a" stays "A" from the field start,
        // "b" becomes "B", and "c" is lower again, giving "ABc".
        keyboard.tap(shift);
        keyboard.type("bc");
        assertEquals("ABc", keyboard.text());
        // The 600 ms pause keeps the earlier shift tap from pairing with the next two, so only
        // those two quick taps form the double tap.
        sleep(600);
        keyboard.tapQuickly(shift);
        keyboard.tapQuickly(shift);
        // A double tap sets nShiftStatus to 2 together with the locked image, and then every
        // letter comes out upper case: "de" becomes "DE".
        assertEquals(2, keyboard.view.nShiftStatus);
        assertEquals("sym_keyboard_shift_locked", shiftImage(keyboard));
        keyboard.type("de");
        assertEquals("ABcDE", keyboard.text());
    }

    @Test
    public void deleteRemovesOneCharacterATapAndRepeatsWhileHeld() {
        Keyboard keyboard = installedKeyboard();
        keyboard.type("abcdefgh");
        View delete = keyboard.keyWithTag(GlobalConstants.TAG_DELETEKEY);
        keyboard.tap(delete);
        assertEquals("Abcdefg", keyboard.text());
        // Held 450 ms past the long-press limit, delete keeps repeating: from the seven letters of
        // "Abcdefg" at least three more go, so at most four are left.
        keyboard.hold(delete, GlobalConstants.LONG_PRESS_TRIGGER_LIMIT + 450);
        assertTrue(keyboard.text(), keyboard.text().length() <= 4);
    }

    @Test
    public void keysTakeTheCaseOfTheLetterAboutToBeDeleted() {
        Keyboard keyboard = installedKeyboard();
        keyboard.type("ab");
        keyboard.tap(keyboard.keyWithTag(GlobalConstants.TAG_SHIFTKEY));
        keyboard.type("c");
        assertEquals("AbC", keyboard.text());
        // After the shifted "C" the keys show lower case again, so the key labelled "q" is
        // present.
        keyboard.key("q");
        View delete = keyboard.keyWithTag(GlobalConstants.TAG_DELETEKEY);
        // Deleting the shifted "C" brings capital labels back while nShiftStatus stays 0; the
        // second delete removes "b" and the labels return to lower case, leaving "A".
        keyboard.tap(delete);
        keyboard.key("Q");
        assertEquals(0, keyboard.view.nShiftStatus);
        keyboard.tap(delete);
        keyboard.key("q");
        assertEquals("A", keyboard.text());
    }

    @Test
    public void aQuickDoubleSpaceEndsTheSentence() {
        Keyboard keyboard = installedKeyboard();
        keyboard.type("ok hi");
        View space = keyboard.keyWithTag(GlobalConstants.TAG_SPACEKEY);
        // Two quick taps on space turn the first space into ". ", so "Ok hi" becomes "Ok hi. ",
        // and the capital "Q" that follows shows that a new sentence began.
        keyboard.tapQuickly(space);
        keyboard.tapQuickly(space);
        assertEquals("Ok hi. ", keyboard.text());
        keyboard.key("Q");
        keyboard.type("so");
        // Taps 350 ms apart count as two plain spaces, so "So" ends in two spaces and no period is
        // added.
        sleep(350);
        keyboard.tap(space);
        sleep(350);
        keyboard.tap(space);
        assertEquals("Ok hi. So  ", keyboard.text());

        // from the sign board too, with the letters back for the new sentence
        keyboard.tap(keyboard.keyWithTag(GlobalConstants.TAG_SYMBOLKEY));
        // The space key is looked up again after the switch because the sign board has its own
        // space key; a double tap there adds ". " and brings the capital letters back.
        sleep(350);
        space = keyboard.keyWithTag(GlobalConstants.TAG_SPACEKEY);
        keyboard.tapQuickly(space);
        keyboard.tapQuickly(space);
        assertEquals("Ok hi. So  . ", keyboard.text());
        keyboard.key("Q");
    }

    @Test
    public void returnPerformsTheFieldsActionOrSendsEnter() {
        launchMain();
        // With IME_ACTION_SEND the return key is labelled "send", and a tap hands that action id
        // to the editor's listener; a one-element array holds the result because a lambda may only
        // capture effectively final locals.
        Keyboard send = new Keyboard(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEND);
        final int[] action = {-1};
        send.editText.setOnEditorActionListener((v, actionId, event) -> {
            action[0] = actionId;
            return true;
        });
        Button returnKey = (Button) send.keyWithTag(GlobalConstants.TAG_RETURNKEY);
        assertEquals("send", returnKey.getText().toString());
        send.tap(returnKey);
        assertEquals(EditorInfo.IME_ACTION_SEND, action[0]);

        // A multi-line field with IME_NULL gets a "return" key that inserts a newline: "A" becomes
        // "A\n".
        Keyboard multiLine = new Keyboard(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_NULL);
        Button enter = (Button) multiLine.keyWithTag(GlobalConstants.TAG_RETURNKEY);
        assertEquals("return", enter.getText().toString());
        multiLine.type("a");
        multiLine.tap(enter);
        assertEquals("A\n", multiLine.text());
    }

    @Test
    public void theSignBoardOpensAndReturnsAfterOneSlidSign() {
        Keyboard keyboard = installedKeyboard();
        View signs = keyboard.keyWithTag(GlobalConstants.TAG_SYMBOLKEY);
        keyboard.tap(signs);
        // nQWERTY is 1 while the sign board shows and 0 for the letters; signs tapped there one
        // after another keep that board open.
        assertEquals(1, keyboard.view.nQWERTY);
        keyboard.tap(keyboard.key("-"));
        keyboard.tap(keyboard.key("..."));
        assertEquals("-...", keyboard.text());
        keyboard.tap(keyboard.keyWithTag(GlobalConstants.TAG_ABCKEY));
        assertEquals(0, keyboard.view.nQWERTY);
        // Finding the key labelled "Q" confirms that the letter board is back and showing
        // capitals.
        keyboard.key("Q");

        // press #+=, slide to the sign that comes up where Q stood, release: one sign, then letters
        keyboard.slide(keyboard.keyWithTag(GlobalConstants.TAG_SYMBOLKEY), keyboard.key("Q"), 350);
        // The slide from the sign key types exactly the one sign under the release point, and
        // nQWERTY is back to 0 afterwards.
        assertEquals("-...-", keyboard.text());
        assertEquals(0, keyboard.view.nQWERTY);
    }

    @Test
    public void anApostropheReturnsToTheLetters() {
        Keyboard keyboard = installedKeyboard();
        keyboard.tap(keyboard.keyWithTag(GlobalConstants.TAG_SYMBOLKEY));
        // Unlike the signs above, a tapped apostrophe switches straight back to the letters, and
        // the "Q" label shows they are in capitals.
        keyboard.tap(keyboard.key("'"));
        assertEquals("'", keyboard.text());
        assertEquals(0, keyboard.view.nQWERTY);
        keyboard.key("Q");
    }

    @Test
    public void emailFieldsShowAtAndDotAndPasswordFieldsShowNoPredictions() {
        launchMain();
        // The email variation shows an "@" key and replaces the normal space key with a narrower
        // one.
        Keyboard email = new Keyboard(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, EditorInfo.IME_NULL);
        assertEquals(View.VISIBLE, email.key("@").getVisibility());
        assertEquals(View.VISIBLE, email.view.btnEmailSpaceKey.getVisibility());
        assertEquals(View.GONE, email.view.btnNormalSpaceKey.getVisibility());
        // The normal space key is GONE, so its width is taken from its layout params rather than
        // from its measured width.
        assertTrue(email.view.btnEmailSpaceKey.getWidth() < email.view.btnNormalSpaceKey.getLayoutParams().width);
        email.type("a");
        email.tap(email.key("@"));
        email.tap(email.key("."));
        assertEquals("A@.", email.text());

        Keyboard password = new Keyboard(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, EditorInfo.IME_NULL);
        // In a password field typing leaves all three banner slots empty, and the email key is
        // hidden.
        password.type("hel");
        assertEquals(Arrays.asList("", "", ""), banner(password));
        assertEquals(View.GONE, password.view.btnEmailKey.getVisibility());

        // a web address shares its variation's value with a number password, yet is no password
        Keyboard web = new Keyboard(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, EditorInfo.IME_NULL);
        web.type("hel");
        // A web address field still gets predictions: slot 0 shows the typed part in quotes.
        assertEquals("\"Hel\"", web.bannerText(0));
    }

    /**
     * Returns the first Button in the emoji contents whose text equals the given emoji, or null,
     * which tests use to assert that an emoji is absent.
     */
    private static Button emoji(Keyboard keyboard, String emoji) {
        for (View v : findAll(keyboard.view.findViewById(R.id.rltEmojiContents), Button.class)) {
            if (((Button) v).getText().toString().equals(emoji)) return (Button) v;
        }
        return null;
    }

    @Test
    public void theEmojiBoardEntersCountsAndKeepsRecentEmojis() {
        Keyboard keyboard = installedKeyboard();
        // The board opens on the Recent group, named in txvEmojiPackageName.
        keyboard.tapQuickly(keyboard.keyWithTag(GlobalConstants.TAG_EMOJIKEY));
        assertEquals(View.VISIBLE, keyboard.view.findViewById(R.id.rltEmojis).getVisibility());
        assertEquals("Recent", keyboard.view.txvEmojiPackageName.getText().toString());

        // a category icon scrolls there and names it
        ViewGroup bar = keyboard.view.findViewById(R.id.rltBottomBar);
        // The bottom bar's fifth child is the icon that the next assertion expects to scroll the
        // grid to Food & Drink.
        keyboard.tap(bar.getChildAt(4));
        idle();
        assertEquals("Food & Drink", keyboard.view.txvEmojiPackageName.getText().toString());

        Button pizza = emoji(keyboard, "🍕");
        keyboard.tap(pizza);
        assertEquals("🍕", keyboard.text());
        // Each use is counted under RECENTUSAGEPREFIX plus a dot plus the emoji, so the first tap
        // leaves a count of 1.
        assertEquals(1, preferences().getIntValue(GlobalConstants.RECENTUSAGEPREFIX + ".🍕", 0));

        // the keyboard made again still has it first in Recent
        Keyboard again = new Keyboard();
        // RECENT_EMOJIS holds the recent list with the latest emoji first, and a keyboard built
        // afterwards shows it as its first button.
        assertEquals("🍕", preferences().getListString(GlobalConstants.RECENT_EMOJIS).get(0));
        List<View> buttons = findAll(again.view.findViewById(R.id.rltEmojiContents), Button.class);
        assertEquals("🍕", ((Button) buttons.get(0)).getText().toString());

        // the ABC button goes back to the letters
        keyboard.tap(bar.getChildAt(0));
        assertEquals(View.VISIBLE, keyboard.view.rltQWERTY.getVisibility());
    }

    @Test
    public void emojisSwitchedOffAreLeftOutOfTheBoard() {
        launchMain();
        // A value of 1 under EMOJI_USAGE_PREFIX plus the emoji, with no dot between them unlike
        // the recent count key, switches that emoji off; the keyboard is built afterwards so that
        // it reads the value.
        preferences().setIntValue(GlobalConstants.EMOJI_USAGE_PREFIX + "🍕", 1);
        Keyboard keyboard = new Keyboard();
        assertNull(emoji(keyboard, "🍕"));
        assertNotNull(emoji(keyboard, "🍔"));
    }

    @Test
    public void emojisFillTheGridColumnByColumn() {
        Keyboard keyboard = installedKeyboard();
        // Recent's ten emojis take two columns and a blank one; the next category starts at column 3
        int width = keyboard.view.gridviewWidth;
        int height = keyboard.view.gridviewHeight;
        assertEquals(5, keyboard.view.nRows);
        assertPlaced(emoji(keyboard, "😃"), 3 * width, height);
        assertPlaced(emoji(keyboard, "😆"), 3 * width, 4 * height);
        assertPlaced(emoji(keyboard, "😅"), 4 * width, 0);
    }

    private static void assertPlaced(View view, int left, int top) {
        // Cells are placed by margins, so the check reads leftMargin and topMargin; the cast fails
        // if the view's params are not MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(left, params.leftMargin);
        assertEquals(top, params.topMargin);
    }

    @Test
    public void theBannerOffersCompletionsAndATapReplacesTheTypedPart() {
        Keyboard keyboard = installedKeyboard();
        keyboard.type("hel");
        // Slot 0 quotes the typed part with the sentence capital, and slots 1 and 2 hold
        // completions; tapping slot 2 replaces "Hel" with "Hello" and adds a space.
        assertEquals(Arrays.asList("\"Hel\"", "Help", "Hello"), banner(keyboard));
        keyboard.tap(keyboard.banner(2));
        assertEquals("Hello ", keyboard.text());
        // punctuation typed next replaces that space
        keyboard.tap(keyboard.keyWithTag(GlobalConstants.TAG_SYMBOLKEY));
        keyboard.tap(keyboard.key(","));
        assertEquals("Hello,", keyboard.text());
    }

    @Test
    public void theBannerShowsReplacementsCorrectionsAndContacts() {
        launchMain();
        Preferences preferences = preferences();
        // A text replacement is stored as two parallel lists, shortcut and phrase at the same
        // index, and the word list maps each word to a number string, here the contact priority;
        // all of it is written before the keyboard is built.
        preferences.putListString(GlobalConstants.SHOURTCUT_KEY, new ArrayList<>(Arrays.asList("omw")));
        preferences.putListString(GlobalConstants.DICTIONARY_VAL, new ArrayList<>(Arrays.asList("on my way")));
        HashMap<String, String> words = preferences.getStringDictionary(GlobalConstants.WORDLIST_KEY, new HashMap<>());
        words.put("roberta", "" + GlobalConstants.SUPPER_PRIORITY_CONTACT);
        preferences.setStringDictionary(GlobalConstants.WORDLIST_KEY, words);
        Keyboard keyboard = new Keyboard();

        keyboard.type("omw");
        // At the start of the field the phrase is shown capitalized and in the active banner
        // colour, and a tap inserts it followed by a space.
        assertEquals("On my way", keyboard.bannerText(1));
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.banner_active_foreground_color),
                keyboard.banner(1).getCurrentTextColor());
        keyboard.tap(keyboard.banner(1));
        assertEquals("On my way ", keyboard.text());

        // A misspelling gets its correction in slot 1.
        keyboard.type("teh");
        assertEquals("the", keyboard.bannerText(1));

        // The leading space starts a new word, and the prefix "rober" completes to the seeded
        // contact word.
        keyboard.type(" rober");
        assertEquals("roberta", keyboard.bannerText(1));
    }

    @Test
    public void autocorrectOffersTheBundledCheckersSuggestions() {
        Keyboard keyboard = installedKeyboard();
        keyboard.type("wrold");
        // The spell checker answers asynchronously and in no fixed slot, so waitFor polls until
        // either slot 1 or slot 2 shows the correction.
        waitFor(() -> keyboard.bannerText(1).equals("World") || keyboard.bannerText(2).equals("World"));
    }

    @Test
    public void afterASpaceTheBannerShowsNextWordsAndTheDatabaseLearns() {
        Keyboard keyboard = installedKeyboard();
        // On an empty field the banner shows start words; after "i am " it shows the two-word
        // table's next words.
        assertEquals(Arrays.asList("I", "The", "I am"), banner(keyboard));
        keyboard.type("i am ");
        assertEquals(Arrays.asList("going", "not", "so"), banner(keyboard));
        keyboard.type("fine ");
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        // One typed word teaches both tables: the row keyed by the two previous words and the row
        // keyed by the last one.
        assertTrue(db.getPredictionFor("i am", DBHandler.TABLE_PREDICTION2).contains("fine"));
        assertTrue(db.getPredictionFor("am", DBHandler.TABLE_PREDICTION1).contains("fine"));
    }

    @Test
    public void nextWordLearningMovesUpOneAppendsAndKeepsSix() throws Exception {
        Keyboard keyboard = installedKeyboard();
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        keyboard.type("i am sorry ");
        // The row is stored as a JSON array string, so comparing it with JSONArray.toString of the
        // expected list checks the order as well as the words.
        assertEquals(new JSONArray(Arrays.asList("going", "not", "so", "sorry", "a", "at")).toString(),
                db.getPredictionFor("i am", DBHandler.TABLE_PREDICTION2));
        // the same words refreshed again (a backspace, the space again) are not learned twice
        keyboard.tap(keyboard.keyWithTag(GlobalConstants.TAG_DELETEKEY));
        sleep(350);
        keyboard.type(" ");
        keyboard.service.onWindowShown();
        idle();
        assertEquals(new JSONArray(Arrays.asList("going", "not", "so", "sorry", "a", "at")).toString(),
                db.getPredictionFor("i am", DBHandler.TABLE_PREDICTION2));
        // a table with room appends; a full one replaces its last word
        keyboard.type("hello you ");
        // The "hello" row had room, so "you" is appended as its fifth word; the "the" row already
        // held six, so "test" takes the last place.
        assertEquals(new JSONArray(Arrays.asList("how", "there", "everyone", "my", "you")).toString(),
                db.getPredictionFor("hello", DBHandler.TABLE_PREDICTION1));
        keyboard.type("the test ");
        assertEquals(new JSONArray(Arrays.asList("same", "best", "first", "way", "time", "test")).toString(),
                db.getPredictionFor("the", DBHandler.TABLE_PREDICTION1));
        // an unknown pair starts a row of its own
        assertEquals(new JSONArray(Arrays.asList("test")).toString(), db.getPredictionFor("you the", DBHandler.TABLE_PREDICTION2));
    }

    @Test
    public void aLongPressOnAStoredPredictionOffersToDeleteIt() {
        Keyboard keyboard = installedKeyboard();
        keyboard.type("hel");
        // A 1200 ms hold on slot 1 does not insert the word, leaving "Hel", and instead adds a
        // delete button as the label's last child, tagged with the slot number "1".
        keyboard.hold(keyboard.banner(1), 1200);
        assertEquals("Hel", keyboard.text());
        ViewGroup label = (ViewGroup) keyboard.banner(1).getParent();
        ImageView deleteButton = (ImageView) label.getChildAt(label.getChildCount() - 1);
        assertEquals("1", deleteButton.getTag());
        keyboard.tap(deleteButton);
        assertFalse(banner(keyboard).contains("Help"));
        // The banner drops the word at once, but the stored word list loses it only after
        // onWindowHidden, and asynchronously, hence waitFor.
        keyboard.service.onWindowHidden();
        waitFor(() -> !preferences().getStringDictionary(GlobalConstants.WORDLIST_KEY, new HashMap<>()).containsKey("help"));
    }

    @Test
    public void afterAPeriodASuffixReplacesIt() {
        Keyboard keyboard = installedKeyboard();
        keyboard.type("example");
        keyboard.tap(keyboard.keyWithTag(GlobalConstants.TAG_SYMBOLKEY));
        keyboard.tap(keyboard.key("."));
        // A period typed right after a word shows the second banner of suffixes; tapping the first
        // one replaces the period with the suffix, giving "Example.com", and hides that banner.
        View suffixes = keyboard.view.findViewById(R.id.lltPredictionBanner2);
        assertEquals(View.VISIBLE, suffixes.getVisibility());
        keyboard.tap(keyboard.view.txvSuffix1);
        assertEquals("Example.com", keyboard.text());
        assertEquals(View.GONE, suffixes.getVisibility());
    }

    @Test
    public void learnedFrequenciesAreSavedOnHideAndChangedListsReloaded() {
        Keyboard keyboard = installedKeyboard();
        // a space on an empty field, or after a space, counts no word
        keyboard.type(" ");
        keyboard.tap(keyboard.keyWithTag(GlobalConstants.TAG_DELETEKEY));
        keyboard.type("zebra");
        // Slot 0 inserts the literal word plus a space; the space typed 350 ms later follows a
        // space and so counts no word.
        keyboard.tap(keyboard.banner(0));
        assertEquals("Zebra ", keyboard.text());
        sleep(350);
        keyboard.type(" ");
        keyboard.service.onWindowHidden();
        double k = GlobalConstants.COEFFICANT_FOR_FREQUENCY_FORMULA;
        double m = GlobalConstants.MAX_FREQUENCY_FOR_ADDITIONAL_PREDICTION_WORDS;
        waitFor(() -> preferences().getStringDictionary(GlobalConstants.WORDLIST_KEY, new HashMap<>()).containsKey("zebra"));
        double first = Double.parseDouble(preferences().getStringDictionary(GlobalConstants.WORDLIST_KEY, new HashMap<>()).get("zebra"));
        // A word's first use stores k*m/(k+1); as odds x/(m-x) that is (k*m/(k+1)) / (m/(k+1)) =
        // k, that is, zero odds plus k.
        assertEquals(k * m / (k + 1), first, 1e-9);
        // No empty word is stored for the space typed after a space.
        assertFalse(preferences().getStringDictionary(GlobalConstants.WORDLIST_KEY, new HashMap<>()).containsKey(""));
        // each use adds k to the odds x / (m - x)
        keyboard.type("zebr");
        keyboard.tap(keyboard.banner(1));
        keyboard.service.onWindowHidden();
        waitFor(() -> Double.parseDouble(preferences().getStringDictionary(GlobalConstants.WORDLIST_KEY, new HashMap<>()).get("zebra")) > first);
        double second = Double.parseDouble(preferences().getStringDictionary(GlobalConstants.WORDLIST_KEY, new HashMap<>()).get("zebra"));
        // The second use lifts the odds from k to 2k, so x becomes 2k*m/(2k+1).
        assertEquals(first / (m - first) + k, second / (m - second), 1e-9);

        // the app changes the text replacements: the keyboard reloads when shown again
        preferences().putListString(GlobalConstants.SHOURTCUT_KEY, new ArrayList<>(Arrays.asList("brb")));
        preferences().putListString(GlobalConstants.DICTIONARY_VAL, new ArrayList<>(Arrays.asList("be right back")));
        // The new timestamp in sLastDictionaryChangedTimeStamp is what the assertion after
        // onWindowShown depends on; the short sleep lets the reload finish before typing.
        preferences().setStringValue(GlobalConstants.sLastDictionaryChangedTimeStamp, "" + new Date().getTime());
        keyboard.service.onWindowShown();
        sleep(200);
        keyboard.type("brb");
        assertEquals("be right back", keyboard.bannerText(1));
    }

    @Test
    public void theImportWarningShowsUntilImportedAndOpensTheApp() {
        Keyboard keyboard = new Keyboard();
        View warning = keyboard.view.rltWarnning;
        // Without the app opened, the import warning shows; Yes stores LOADED_FROM_KEYBOARD as 1
        // and starts MainActivity, and No only hides the warning.
        assertEquals(View.VISIBLE, warning.getVisibility());
        keyboard.tap(keyboard.view.findViewById(R.id.btnYesImport));
        assertEquals(1, preferences().getIntValue(GlobalConstants.LOADED_FROM_KEYBOARD, 0));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        keyboard.tap(keyboard.view.findViewById(R.id.btnNoImport));
        assertEquals(View.GONE, warning.getVisibility());
        // not imported yet, the keyboard's own first open copies the bundled database
        keyboard.type("hi there good ");
        assertEquals("Hi there good ", keyboard.text());
        // Even without the import, the next-word predictions are there.
        assertEquals(Arrays.asList("morning", "night", "luck"), banner(keyboard));

        launchMain();
        keyboard.type("good ");
        assertEquals(Arrays.asList("morning", "night", "luck"), banner(keyboard));
        // With the flag reset and the app opened again, a newly built keyboard no longer shows the
        // warning.
        preferences().setIntValue(GlobalConstants.LOADED_FROM_KEYBOARD, 0);
        launchMain();
        assertEquals(View.GONE, new Keyboard().view.rltWarnning.getVisibility());
    }

    @Test
    public void after30DaysTheTrialPanelBlocksTypingUntilBought() {
        launchMain();
        // 31 days is 2,678,400,000 ms, which is more than Integer.MAX_VALUE (2,147,483,647), so
        // the L suffix keeps the product in long arithmetic.
        long thirtyOneDaysAgo = new Date().getTime() - 31L * 86400 * 1000;
        preferences().setStringValue(GlobalConstants.sFirstLoadedTimeStamp, "" + thirtyOneDaysAgo);
        Keyboard keyboard = new Keyboard();
        View panel = keyboard.view.rltSubscription;
        assertEquals(View.VISIBLE, panel.getVisibility());
        keyboard.tap(keyboard.key("Q"));
        // While the trial panel shows, key taps type nothing.
        assertEquals("", keyboard.text());
        keyboard.tap(keyboard.view.findViewById(R.id.btnYesBuy));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // No hides the panel only for this showing: typing works, and the next onWindowShown
        // brings it back unless IAP_ID2 is stored as 1.
        keyboard.tap(keyboard.view.findViewById(R.id.btnNoBuy));
        assertEquals(View.GONE, panel.getVisibility());
        keyboard.type("q");
        assertEquals("Q", keyboard.text());

        // shown again, the panel is back, unless something was bought
        keyboard.service.onWindowShown();
        assertEquals(View.VISIBLE, panel.getVisibility());
        preferences().setIntValue(GlobalConstants.IAP_ID2, 1);
        keyboard.service.onWindowShown();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void theTrialPanelStaysHiddenWithin30Days() {
        launchMain();
        // At 29 days the panel stays hidden, one day short of the 30-day limit.
        preferences().setStringValue(GlobalConstants.sFirstLoadedTimeStamp, "" + (new Date().getTime() - 29L * 86400 * 1000));
        assertEquals(View.GONE, new Keyboard().view.rltSubscription.getVisibility());
    }

    @Test
    public void clearingTheFieldShowsCapitalsWithTheMatchingShiftImage() {
        Keyboard keyboard = installedKeyboard();
        keyboard.tap(keyboard.keyWithTag(GlobalConstants.TAG_SHIFTKEY));
        keyboard.type("a");
        assertEquals("a", keyboard.text());
        // The shift tap on the empty field leaves "a" in lower case with nShiftStatus at 1.
        assertEquals(1, keyboard.view.nShiftStatus);
        keyboard.tap(keyboard.keyWithTag(GlobalConstants.TAG_DELETEKEY));
        assertEquals("", keyboard.text());
        // Deleting back to an empty field restores capital labels, nShiftStatus 0 and the plain
        // shift image, whatever the state was before.
        keyboard.key("Q");
        assertEquals(0, keyboard.view.nShiftStatus);
        assertEquals("sym_keyboard_shift", shiftImage(keyboard));
    }

    @Test
    public void wordsSplitAtPunctuation() {
        Keyboard keyboard = installedKeyboard();
        keyboard.type("hi");
        keyboard.tap(keyboard.keyWithTag(GlobalConstants.TAG_SYMBOLKEY));
        keyboard.tap(keyboard.key(","));
        keyboard.tap(keyboard.keyWithTag(GlobalConstants.TAG_ABCKEY));
        keyboard.type("wor");
        assertEquals("Hi,wor", keyboard.text());
        // The comma ends the previous word, so "wor" starts a new one; it is quoted in lower case
        // because no sentence start precedes it.
        assertEquals(Arrays.asList("\"wor\"", "word", "work"), banner(keyboard));
    }
}
