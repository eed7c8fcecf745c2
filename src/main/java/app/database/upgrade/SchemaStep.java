/*
 * Contract for one schema version: create its tables, seed the initial rows, and upgrade an older
 * database to it.
 */
package app.database.upgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class SchemaStep {

    abstract public void createTables(Context context, SQLiteDatabase db);

    abstract public void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion);

    abstract public void seedData(Context context, SQLiteDatabase db);
}
