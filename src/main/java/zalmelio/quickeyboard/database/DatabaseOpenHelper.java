package zalmelio.quickeyboard.database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Opens the database shipped in the app assets.
 */
public class DatabaseOpenHelper extends SQLiteAssetHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "quickeyboard.db";


    /**
     * Constructor of SQLiteAssetHelper
     * Create a helper object to create, open, and/or manage a database.
     *
     * @param context context
     */
    public DatabaseOpenHelper(Context context) {
        // SQLiteAssetHelper copies the prepackaged quickeyboard.db out of the app assets on first
        // open. The version matches DBHandler.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
