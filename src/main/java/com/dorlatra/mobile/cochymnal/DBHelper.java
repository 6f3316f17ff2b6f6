/*
 * Opens cochymnal.db at version 1 through SQLiteAssetHelper, which copies a database packaged in
 * the app's assets on first use.
 */
package com.dorlatra.mobile.cochymnal;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DBHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "cochymnal.db"; // database name
    private static final int DATABASE_VERSION = 1; // database version

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
