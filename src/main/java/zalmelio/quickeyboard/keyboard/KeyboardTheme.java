/*
 * Groups the keyboard's default look into public mutable fields with preset values: font asset
 * paths, colour codes kept as strings, sizes, border and shadow widths, and image names. Callers
 * read or overwrite the fields directly, and nothing checks that they agree with each other.
 * Several fields take their starting value from an earlier field while the object is being built,
 * so after construction each one has to be changed on its own.
 */
package zalmelio.quickeyboard.keyboard;

import java.util.ArrayList;
import java.util.Arrays;

public class KeyboardTheme {

    //Global
    public String sFontName = "font/keyboard.ttf";
    /**
     * Copied from sFontName when the object is built, so assigning a new sFontName later does not
     * change the popup font.
     */
    public String sPopupKeyFontName = sFontName;
    public String backgroundImageName;
    public String lightFontName;
    public int nBorderWidth = 0;
    public int nShadowWidth = 1;
    public boolean isUsingBackgroundImage;


    //Character keys
    public String sKeyForegroundColorCode = "#222222";
    public String sPopupKeyForegroundColorCode = "#222222";
    public int nBorderRadius = 6;
    public int nFontSize = 22;
    /**
     * Computed once at construction as 22 + 1 = 23; it does not follow later changes to nFontSize.
     */
    public int nPopupKeyFontSize = nFontSize + 1;
    public String sSpaceKeyBorderColorCode = "#ffffff";
    public String sKeyShadowColorCode = "#d3d3d3";
    public String sKeyBackgroundColorCode = "#ffffff";
    public String sKeyboardBackgroundColorCode = "#c8cbd2";
    public String sKeyBorderColorCode = "#ffffff";
    public String sPopupKeyBackgroundColorCode = "#ffffff";
    public String sPopupKeyBorderColorCode = "#7f8b8f";
    public String sSpecialKeyHighlighedColorCode = "#484d4f";
    public ArrayList<String> arrShiftKeyBackgrounds = new ArrayList<>(
            Arrays.asList("sym_keyboard_shift", "sym_keyboard_shift_active", "sym_keyboard_shift_locked")
    );

    //Special keys
    public String sSpecialKeyForgroundColorCode = "85878a";
    public String sSpecialKeyBackgroundColorCode = "#eaebee";
    public String sReturnKeyImageName = "return_icon";
    public String sDeleteKeyImageName = "delete_icon";
    public String sSwitchKeyImageName = "emoji_icon";
    public boolean specialKeyHasBackgroundKey = true;
    /**
     * Copies sSpecialKeyForgroundColorCode at construction, so changing one later leaves the other
     * as it was.
     */
    public String s123KeyForegroundColorCode = sSpecialKeyForgroundColorCode;
    public String sSpaceKeyBackgroundImage = "space_icon";

    public String sBannerActivedForegroundColor = "#6dc4d5";
}
