// Stand-in for ActiveAndroid's com.activeandroid.ActiveAndroid (the ORM is not served by any registry).
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's model database. Tables are not declared up front: each model's table is
 * created the first time that model class is saved, deleted or queried (see {@link TableInfo}).
 */
public final class ActiveAndroid {

    /** Database file of the app (ActiveAndroid's default name). */
    static final String DATABASE_NAME = "Application.db";
    private static final int DATABASE_VERSION = 1;

    private static SQLiteOpenHelper sHelper;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        if (sHelper != null) {
            sHelper.close();
        }
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created on demand, one per model class
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        TableInfo.forgetCreatedTables();
    }

    /** The open model database; {@link #initialize(Context)} must have run. */
    public static synchronized SQLiteDatabase getDatabase() {
        return sHelper.getWritableDatabase();
    }
}
