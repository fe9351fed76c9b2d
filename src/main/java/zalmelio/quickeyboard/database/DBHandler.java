package zalmelio.quickeyboard.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages database functions.
 */
public class DBHandler extends SQLiteAssetHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "quickeyboard.db";

    // Tabel Names
    public static final String TABLE_PREDICTION1 = "onewordprediction";
    public static final String TABLE_PREDICTION2 = "twowordprediction";

    // column names
    private static final String KEY_INPUT = "input_word";
    private static final String KEY_OUTPUT = "output_word";

    /**
     * Creates the helper for the prediction database.
     *
     * @param context context
     */
    public DBHandler(Context context) {
        // Same file name and version as DatabaseOpenHelper: whichever helper opens the file first
        // copies the prepackaged quickeyboard.db out of the app assets.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Does nothing.
     *
     * @param db         SQLiteDatabase
     * @param oldVersion int: old database version
     * @param newVersion int: new database version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts one input/output pair into the named table, normally TABLE_PREDICTION1 or
     * TABLE_PREDICTION2. The connection is closed before returning.
     */
    public void addPrediction(String input, String output, String TABLE_NAME) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_INPUT, input);
        values.put(KEY_OUTPUT, output);

        // Inserting Row
        db.insert(TABLE_NAME, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Returns the first column of every row, in cursor order. An empty table gives an empty list.
     */
    public List<String> getAllPredictions(String TABLE_NAME) {
        List<String> wordList = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Only column 0 of each row is read; any other columns are ignored.
                wordList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return wordList;
    }

    /**
     * Returns the output word of the first row whose input matches exactly, or "" when nothing
     * matches, never null.
     */
    public String getPredictionFor(String input, String TABLE_NAME) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_INPUT,
                        KEY_OUTPUT}, KEY_INPUT + "=?",
                new String[]{input}, null, null, null, null);

        String result = "";

        // Index 1 is KEY_OUTPUT because of the projection order above.
        if (cursor != null && cursor.moveToFirst())
            result = cursor.getString(1);
        cursor.close();

        return result;
    }

    /**
     * Replaces the output for every row with this input. It returns the number of changed rows,
     * and 0 means nothing matched and no row is inserted.
     */
    public int updatePrediction(String input, String output, String TABLE_NAME) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_OUTPUT, output);

        // updating row
        return db.update(TABLE_NAME, values, KEY_INPUT + " = ?",
                new String[]{input});
    }
}
