package zalmelio.quickeyboard.libraries;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * Asks the input method manager and the secure settings afresh on every call, nothing cached.
 */
public class UncachedInputMethodManagerUtils {

    /**
     * True when an input method of this package is among the enabled ones.
     */
    public static boolean isThisImeEnabled(Context context, InputMethodManager imm) {
        String packageName = context.getPackageName();
        for (InputMethodInfo imi : imm.getEnabledInputMethodList()) {
            if (packageName.equals(imi.getPackageName())) return true;
        }
        return false;
    }

    /**
     * True when the default input method is an input method of this package.
     */
    public static boolean isThisImeCurrent(Context context, InputMethodManager imm) {
        String currentImeId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        for (InputMethodInfo imi : imm.getInputMethodList()) {
            if (context.getPackageName().equals(imi.getPackageName())) {
                return imi.getId().equals(currentImeId);
            }
        }
        return false;
    }
}
