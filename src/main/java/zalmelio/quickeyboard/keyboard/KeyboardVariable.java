/*
 * Holds the keyboard's fixed data in public mutable fields that every instance builds afresh. The
 * emoji category names, image names and emoji lists run in parallel by index, and the constructor
 * fills a map from lower-case letters to accented alternatives. Field initializers run in
 * declaration order before the constructor body, which is what lets arrAllCategoryEmojis copy
 * arrDefaultRecentEmojis.
 */
package zalmelio.quickeyboard.keyboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The keyboard's data: the emoji categories and the long-press alternatives of the letter keys.
 * Every instance holds fresh lists, so callers may remove from them.
 */
public class KeyboardVariable {

    // Category 0, "Recent", starts as these and is refilled from the recent list.
    public ArrayList<String> arrDefaultRecentEmojis = list(
            "😀", "😂", "😍", "😘", "😊", "👍", "🙏", "❤", "😢", "🎉");

    // The three category lists line up index for index.
    public ArrayList<String> arrEmojiCategoryNames = list(
            "Recent", "Smileys & People", "Animals & Nature", "Food & Drink",
            "Activity", "Travel & Places", "Objects", "Symbols");

    // Assets emoji_categories/<name>.png and emoji_categories/<name>_active.png.
    public ArrayList<String> arrEmojiCategoryImageNames = list(
            "recent", "smileys", "animals", "food", "activity", "travel", "objects", "symbols");

    /**
     * Index 0 is a copy of the default recent list, not the same object, so refilling category 0
     * leaves arrDefaultRecentEmojis as it was. Indexes 1 to 7 follow arrEmojiCategoryNames. The
     * copy relies on arrDefaultRecentEmojis being declared above this field; declared below, the
     * simple-name reference would be an illegal forward reference and not compile.
     */
    public ArrayList<ArrayList<String>> arrAllCategoryEmojis = new ArrayList<>(Arrays.asList(
            new ArrayList<>(arrDefaultRecentEmojis),
            list("😀", "😃", "😄", "😁", "😆", "😅", "😂", "🙂", "🙃", "😉", "😊", "😇", "😍", "😘", "😗",
                    "😚", "😋", "😛", "😜", "😝", "😎", "😏", "😒", "😞", "😔", "😟", "😕", "😣", "😖", "😫",
                    "😩", "😤", "😠", "😡", "😳", "😱", "😨", "😰", "😢", "😥", "😓", "😭", "😴", "😷",
                    "👍", "👎", "👌", "✌", "👏", "🙌", "🙏", "💪", "👋", "👶", "👦", "👧", "👨", "👩"),
            list("🐶", "🐱", "🐭", "🐹", "🐰", "🐻", "🐼", "🐨", "🐯", "🐮", "🐷", "🐸", "🐵", "🐔", "🐧",
                    "🐦", "🐤", "🐴", "🐝", "🐛", "🐌", "🐞", "🐢", "🐍", "🐙", "🐠", "🐬", "🐳", "🌵", "🌲",
                    "🌳", "🌴", "🌱", "🌿", "🍀", "🍁", "🍂", "🌷", "🌹", "🌻", "🌼", "🌸"),
            list("🍏", "🍎", "🍐", "🍊", "🍋", "🍌", "🍉", "🍇", "🍓", "🍈", "🍒", "🍑", "🍍", "🍅", "🍆",
                    "🌽", "🍠", "🍞", "🧀", "🍳", "🍔", "🍟", "🍕", "🍝", "🍜", "🍲", "🍣", "🍱", "🍛", "🍚",
                    "🍙", "🍦", "🍩", "🍪", "🎂", "🍰", "🍫", "🍬", "🍭", "☕", "🍵", "🍺", "🍷", "🍸"),
            list("⚽", "🏀", "🏈", "⚾", "🎾", "🏐", "🏉", "🎱", "⛳", "🎣", "🎿", "🏂", "🏄", "🏊", "🚴",
                    "🏆", "🎽", "🎫", "🎪", "🎭", "🎨", "🎬", "🎤", "🎧", "🎼", "🎹", "🎷", "🎺", "🎸", "🎻",
                    "🎲", "🎯", "🎳", "🎮"),
            list("🚗", "🚕", "🚙", "🚌", "🚎", "🚓", "🚑", "🚒", "🚐", "🚚", "🚛", "🚜", "🚲", "🚨", "🚔",
                    "🚍", "🚘", "🚖", "🚡", "🚠", "🚟", "🚃", "🚋", "🚝", "🚄", "🚅", "🚈", "🚂", "🚆", "🚇",
                    "✈", "🚀", "🚁", "⛵", "🚤", "🚢", "⚓", "⛽", "🏠", "🏢", "🏥", "🏦", "🏨", "🏫"),
            list("⌚", "📱", "💻", "⌨", "💾", "💿", "📷", "📹", "🎥", "📞", "☎", "📺", "📻", "⏰", "⌛",
                    "💡", "🔦", "🔋", "🔌", "💰", "💵", "💳", "💎", "🔧", "🔨", "🔩", "🔫", "💣", "🔪", "🔑",
                    "🚪", "🎁", "🎈", "🎀", "🎉", "✉", "📦", "📝", "📖", "📚", "✏", "📌", "📎", "✂"),
            list("❤", "💛", "💚", "💙", "💜", "💔", "💕", "💞", "💓", "💗", "💖", "💘", "💝", "✅", "❌",
                    "❓", "❗", "💯", "🔴", "🔵", "⭐", "🌟", "✨", "⚡", "🔥", "💥", "☀", "⛅", "☔", "❄",
                    "♻", "⚠", "🚫", "⛔", "🔞", "🆗", "🆕", "🆒", "🆓", "🔝", "➕", "➖", "➗", "✔")
    ));

    // Letter labels in lower case, each with the letter itself first and then its alternatives.
    public Map<String, ArrayList<String>> dictExtendedKeyInfo = new HashMap<>();

    /**
     * Eleven letters get entries, and any other letter has none, so get returns null for it. Index
     * 0 of each list is the key's own character, so its alternatives start at index 1. For
     * example, "n" maps to n, ñ, ń: three entries, two of them alternatives.
     */
    public KeyboardVariable() {
        dictExtendedKeyInfo.put("a", list("a", "à", "á", "â", "ä", "æ", "ã", "å", "ā"));
        dictExtendedKeyInfo.put("c", list("c", "ç", "ć", "č"));
        dictExtendedKeyInfo.put("e", list("e", "è", "é", "ê", "ë", "ē", "ė", "ę"));
        dictExtendedKeyInfo.put("i", list("i", "î", "ï", "í", "ī", "į", "ì"));
        dictExtendedKeyInfo.put("l", list("l", "ł"));
        dictExtendedKeyInfo.put("n", list("n", "ñ", "ń"));
        dictExtendedKeyInfo.put("o", list("o", "ô", "ö", "ò", "ó", "œ", "ø", "ō", "õ"));
        dictExtendedKeyInfo.put("s", list("s", "ß", "ś", "š"));
        dictExtendedKeyInfo.put("u", list("u", "û", "ü", "ù", "ú", "ū"));
        dictExtendedKeyInfo.put("y", list("y", "ÿ"));
        dictExtendedKeyInfo.put("z", list("z", "ž", "ź", "ż"));
    }

    /**
     * Arrays.asList alone is fixed-size and throws on add or remove, so it is wrapped in a new
     * ArrayList. Each call therefore yields an independent, resizable list.
     */
    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
