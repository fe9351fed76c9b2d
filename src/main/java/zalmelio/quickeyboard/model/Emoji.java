package zalmelio.quickeyboard.model;

/**
 * Emoji with its category, position within the category and unicode.
 */
public class Emoji {

    /**
     * A plain data holder whose fields stay 0 or null until assigned.
     */
    public int nCategoryIndex;            //Stores Emoji category Ex: smiley & emotion
    public int nEmojiIndex;               //Stores position of Emoji within the category
    public String sUnicode;               //Stores emoji unicode

}
