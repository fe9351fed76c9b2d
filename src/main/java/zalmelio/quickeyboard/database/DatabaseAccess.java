package zalmelio.quickeyboard.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the prediction database through DatabaseOpenHelper, which copies the bundled
 * assets/databases/quickeyboard.db into the app's databases on the first open.
 */
public class DatabaseAccess {
    private static DatabaseAccess instance;
    private Context context;
    private DatabaseOpenHelper openHelper;
    private SQLiteDatabase database;

    private DatabaseAccess(Context context) {
        this.context = context;
        this.openHelper = new DatabaseOpenHelper(context);
    }

    /**
     * One instance per application context.
     */
    public static DatabaseAccess getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new DatabaseAccess(context);
        }
        return instance;
    }

    public void open() {
        database = openHelper.getWritableDatabase();
    }

    public void close() {
        if (database != null) {
            database.close();
        }
    }
}
