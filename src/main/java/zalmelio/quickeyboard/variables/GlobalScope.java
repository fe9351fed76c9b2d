/*
 * Keeps shared mutable state in static fields: the preferences object, a dictionary index and the
 * current EditorInfo. They start as null and 0 until other code assigns them.
 */
package zalmelio.quickeyboard.variables;

import android.app.Application;
import android.view.inputmethod.EditorInfo;

import zalmelio.quickeyboard.libraries.Preferences;

public class GlobalScope extends Application {
    public static Preferences preferences;
    public static int nDictionaryIndex;
    public static EditorInfo edtInfo;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
