package zalmelio.quickeyboard.keyboard;

/**
 * Interface contains backspacePressed function which listens to event when
 * "backspace" key is clicked.
 */
public interface OnBackspacePressedListener {
    /**
     * Called once for each backspace press. bSpecial separates two kinds of press.
     */
    void backspacePressed(boolean bSpecial);
}
