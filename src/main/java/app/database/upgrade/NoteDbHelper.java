/*
 * Opens note.db at schema version 26 and delegates to a single SchemaStep: onCreate builds the
 * tables and then seeds them, and onUpgrade passes both version numbers to the step's upgrade.
 */
package app.database.upgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NoteDbHelper extends SQLiteOpenHelper {

    private final Context context;
    private final SchemaStep schema;

    NoteDbHelper(Context context) {
        super(context, "note.db", null, 26);
        this.context = context;
        schema = new DatabaseVersion25Step();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        schema.createTables(context, db);
        schema.seedData(context, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        schema.upgrade(context, db, oldVersion, newVersion);
    }
}
