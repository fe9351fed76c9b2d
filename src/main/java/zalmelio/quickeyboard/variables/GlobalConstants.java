/*
 * Holds app-wide values as static fields on an Application subclass: preference key strings,
 * numeric tags for special keyboard keys, and tuning numbers, all read directly through the class
 * name. None of the fields is final, so any caller can reassign one and every later reader sees
 * the new value. onCreate adds nothing beyond the framework call.
 */
package zalmelio.quickeyboard.variables;

import android.app.Application;

public class GlobalConstants extends Application {
    /* General */
    public static String sAppName = "quickeyboard";
    /**
     * Each key below is built once, at class initialization, by appending a dotted suffix to
     * sAppName, so reassigning sAppName later leaves them unchanged. This works only because
     * sAppName is declared above them, since static initializers run in source order.
     */
    public static String sAutoCorrectDisabled = sAppName + ".autocorrect.disabled";
    public static String sLastDictionaryChangedTimeStamp = sAppName + ".lastdictionarychangedtimestamp";
    public static String sFirstLoadedTimeStamp = sAppName + ".firstloadedtimestamp";
    public static String SHOURTCUT_KEY = sAppName + ".shortcuts";
    public static String DICTIONARY_VAL = sAppName + ".dictionaries";
    public static String WORDLIST_KEY = sAppName + ".wordlist";
    public static String EMOJICORRECTIONLIST_KEY = sAppName + ".emojicorrectionlist";
    public static String PREDICTION_KEY = sAppName + ".prediction";
    public static String PREDICTION_STATUS = sAppName + ".prediction.disabled";
    public static String EMOJIS_ACTIVE_ALL_STATUS = sAppName + ".active.all.emojis.status";
    public static String IMPORTED_ONE_WORD_PREDICTIONS = sAppName + ".imported.oneword.prediction";
    public static String IMPORTED_TWO_WORD_PREDICTIONS = sAppName + ".imported.twoword.prediction";
    public static String LOADED_FROM_KEYBOARD = sAppName + ".loaded.from.keyboard";
    public static String RECENT_EMOJIS = sAppName + ".recent.emojis";
    public static String RECENTUSAGEPREFIX = sAppName + ".emojis.recent";
    public static int CATEGORY_DIVIDOR = 1000;
    public static int SIZEOFIPHONE6 = 736;
    public static int SIZEOFIPHONE6PLUS = 667;
    public static int SIZEOFIPHONE5 = 568;
    public static int SIZEOFIPHONE4 = 480;
    /**
     * The contact value is exactly one greater than the plain one, which keeps the two distinct.
     */
    public static double SUPPER_PRIORITY = 1000;
    public static double SUPPER_PRIORITY_CONTACT = 1001;
    public static int nCurrentEmojiCategory = 1;
    public static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    public static String EMOJI_USAGE_PREFIX = sAppName + ".emoji.";
    public static String SHARE_SUBJECT = "Android new custom keyboard";
    public static String SHARE_MESSAGE_PREFIX = "Please check out full featured Android custom keyboard here: https://play.google.com/store/apps/details?id=";
    public static String IAP_ID1 = "zalmelio.quickeyboard.purchase.notrewarded";
    public static String IAP_ID2 = "zalmelio.quickeyboard.purchase.rewarded";
    public static String REWARDED_USER_KEY = "zalmelio.quickeyboard.purchase.sharedkey";
    /* Settings */
    public static double MAX_FREQUENCY_FOR_ADDITIONAL_PREDICTION_WORDS = 250;
    public static double COEFFICANT_FOR_FREQUENCY_FORMULA = .03;
    /* Overall */
    public static int TAG_SHIFTKEY = -1;
    public static int TAG_DELETEKEY = -2;
    public static int TAG_123KEY = -3;
    public static int TAG_GLOBEKEY = -4;
    public static int TAG_EMOJIKEY = -5;
    public static int TAG_SPACEKEY = -6;
    public static int TAG_RETURNKEY = -7;
    public static int TAG_SYMBOLKEY = -8;
    public static int TAG_ABCKEY = -9;
    public static int TAG_THREEDOTKEY = 998;
    public static int TAG_EMOJITHUMBNAILVIEW = -11;
    public static int TAG_SHADOW = 999;
    public static int TAG_POPKEY = 1000;
    public static int NUMBERKEYOFFSET = 9;
    public static int LONG_PRESS_TRIGGER_LIMIT = 300;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
