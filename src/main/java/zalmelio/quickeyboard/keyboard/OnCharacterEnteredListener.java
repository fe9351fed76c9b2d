package zalmelio.quickeyboard.keyboard;

/**
 * Interface contains characterEntered function which listens to event when
 * a character key is clicked.
 */
public interface OnCharacterEnteredListener {
    /**
     * Takes a String rather than a char, so one key can enter several characters.
     */
    void characterEntered(String str);
}
