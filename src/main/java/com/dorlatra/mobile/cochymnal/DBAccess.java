/*
 * Wraps one SQLite database opened through DBHelper and offers reads and writes for the users,
 * friends, songs, loves and navis tables, plus any table passed by name that has id and title
 * columns. getInstance hands out a single shared instance. Callers must call open before any
 * query, because every query method uses the db field that open sets, and close releases that
 * handle. Table and column names are backquoted constants, used both in SQL text and as
 * ContentValues keys. Lookup methods return Cursors for the caller to close, while the count and
 * check methods close their own cursor and return a number.
 */
package com.dorlatra.mobile.cochymnal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBAccess {

    /**
     * Built once in the constructor; getWritableDatabase on it yields the db handle.
     */
    private SQLiteOpenHelper openHelper;
    /**
     * Null until open runs; every query below dereferences it, so calling one before open throws
     * NullPointerException.
     */
    private SQLiteDatabase db;
    /**
     * Shared by all callers; only the Context of the first getInstance call is used to build the
     * helper.
     */
    private static DBAccess instance;

    private DBAccess(Context context) {
        openHelper = new DBHelper(context);
    }

    /**
     * Creates the instance on the first call only, e.g. a call from activity A and then from
     * activity B returns the same object, built with A.
     */
    public static DBAccess getInstance(Context context) {
        if (instance == null) {
            instance = new DBAccess(context);
        }
        return instance;
    }

    /**
     * Each call replaces db with the helper's writable database. LoginActivity opens, writes, then
     * closes around its inserts.
     */
    public void open() {
        db = openHelper.getWritableDatabase();
    }

    /**
     * Leaves the field pointing at the closed handle, so open must be called again before any
     * further query.
     */
    public void close() {
        if (db != null) {
            db.close();
        }
    }

    /**
     * Backquotes make SQLite read each name as an identifier. The same constant serves as a
     * ContentValues key and inside WHERE text.
     */
    static final String TABLE_USERS = "`users`";
    static final String COLUMN_ID = "`id`";
    static final String COLUMN_CLOUD = "`cloud`";
    static final String COLUMN_NAME = "`name`";
    static final String COLUMN_PHONE = "`phone`";
    static final String COLUMN_EMAIL = "`email`";
    static final String COLUMN_ACTIVE = "`active`";
    static final String COLUMN_VERIFIED = "`verified`";
    static final String COLUMN_MADE = "`made`";
    static final String COLUMN_EDITED = "`edited`";

    /**
     * The navis, friends, songs and loves tables reuse the column constants declared above them,
     * e.g. friends uses user_id, name, phone and cloud.
     */
    static final String TABLE_NAVIS = "`navis`";
    static final String COLUMN_USER_ID = "`user_id`";
    static final String COLUMN_FRIEND_ID = "`friend_id`";
    static final String COLUMN_BOOK_ID = "`book_id`";
    static final String COLUMN_SONG_ID = "`song_id`";

    static final String TABLE_FRIENDS = "`friends`";

    static final String TABLE_BOOKS = "`books`";
    static final String COLUMN_TITLE = "`title`";

    static final String TABLE_SONGS = "`songs`";
    static final String COLUMN_CODE = "`code`";
    static final String COLUMN_DETAILS = "`details`";

    static final String TABLE_LOVES = "`loves`";

    /**
     * Reads column 0 of every nations row. On an empty table moveToFirst leaves the cursor after
     * the last row, so the loop never runs and an empty list is returned.
     */
    public List<String> getNations() {
        List<String> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM nations", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Counts by fetching every navis row and reading the cursor's size.
     */
    public int countNavi() {
        String countQuery = "SELECT  * FROM " + TABLE_NAVIS;

        Cursor cursor = db.rawQuery(countQuery, null);
        int rowCount = cursor.getCount();
        cursor.close();

        return rowCount;
    }

    /**
     * Returns the new rowid, or -1 if SQLiteDatabase.insert fails.
     */
    public long insertNavi(int user_id, int friend_id, int book_id, int song_id) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(DBAccess.COLUMN_USER_ID, user_id);
        initialValues.put(DBAccess.COLUMN_FRIEND_ID, friend_id);
        initialValues.put(DBAccess.COLUMN_BOOK_ID, book_id);
        initialValues.put(DBAccess.COLUMN_SONG_ID, song_id);

        return db.insert(DBAccess.TABLE_NAVIS, null, initialValues);
    }

    /**
     * Returns only the column named by col for the row with this id, bound as an argument, with
     * the cursor already on its first row. With no match the cursor is empty.
     */
    public Cursor getNavi(String id, String col) throws SQLException {
        Cursor mCursor = db.query(true, DBAccess.TABLE_NAVIS, new String[]{col},
                DBAccess.COLUMN_ID + "=?", new String[]{id}, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Sets column col to val for the row with this id. Returns true only when at least one row
     * changed, so an unknown id gives false.
     */
    public boolean updateNavi(String id, String col, String val) {
        ContentValues args = new ContentValues();
        args.put(col, val);
        return db.update(DBAccess.TABLE_NAVIS, args, DBAccess.COLUMN_ID + "=?", new String[]{id}) > 0;
    }

    /**
     * Same fetch-and-size count as countNavi, but for any table name; tbl goes into the SQL text
     * as given.
     */
    public int countRecords(String tbl) {
        String countQuery = "SELECT  * FROM " + tbl;

        Cursor cursor = db.rawQuery(countQuery, null);
        int rowCount = cursor.getCount();
        cursor.close();

        return rowCount;
    }


    /**
     * Expects tbl to have id and title columns; rows come back sorted by title.
     */
    public Cursor getRecords(String tbl) {
        return db.query(tbl, new String[]{DBAccess.COLUMN_ID, DBAccess.COLUMN_TITLE},
                null, null, null, null, DBAccess.COLUMN_TITLE);
    }

    /**
     * Single-row form of getRecords keyed by id, already positioned on its first row.
     */
    public Cursor getRecord(String tbl, String id) throws SQLException {
        Cursor mCursor = db.query(true, tbl, new String[]{COLUMN_ID, COLUMN_TITLE},
                COLUMN_ID + "=?", new String[]{id}, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Cloud, active, verified, made and edited all start as the string 0. Returns the new rowid,
     * or -1 on failure.
     */
    public long insertUser(String name, String phone, String email) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(DBAccess.COLUMN_CLOUD, "0");
        initialValues.put(DBAccess.COLUMN_NAME, name);
        initialValues.put(DBAccess.COLUMN_PHONE, phone);
        initialValues.put(DBAccess.COLUMN_EMAIL, email);
        initialValues.put(DBAccess.COLUMN_ACTIVE, "0");
        initialValues.put(DBAccess.COLUMN_VERIFIED, "0");
        initialValues.put(DBAccess.COLUMN_MADE, "0");
        initialValues.put(DBAccess.COLUMN_EDITED, "0");

        return db.insert(DBAccess.TABLE_USERS, null, initialValues);
    }

    /**
     * Leaves out id, so indexes 0 to 7 are cloud, name, phone, email, active, verified, made and
     * edited.
     */
    public Cursor getUser(String id) throws SQLException {
        Cursor mCursor = db.query(true, DBAccess.TABLE_USERS, new String[]{
                        DBAccess.COLUMN_CLOUD,
                        DBAccess.COLUMN_NAME,
                        DBAccess.COLUMN_PHONE,
                        DBAccess.COLUMN_EMAIL,
                        DBAccess.COLUMN_ACTIVE,
                        DBAccess.COLUMN_VERIFIED,
                        DBAccess.COLUMN_MADE,
                        DBAccess.COLUMN_EDITED
                }, DBAccess.COLUMN_ID + "=?", new String[]{id},
                null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Unlike getUser, this puts id at index 0 and shifts the other columns by one; rows are sorted
     * by name.
     */
    public Cursor getUsers() {
        return db.query(DBAccess.TABLE_USERS, new String[]{
                        DBAccess.COLUMN_ID,
                        DBAccess.COLUMN_CLOUD,
                        DBAccess.COLUMN_NAME,
                        DBAccess.COLUMN_PHONE,
                        DBAccess.COLUMN_EMAIL,
                        DBAccess.COLUMN_ACTIVE,
                        DBAccess.COLUMN_VERIFIED,
                        DBAccess.COLUMN_MADE,
                        DBAccess.COLUMN_EDITED
                }, null, null,
                null, null, DBAccess.COLUMN_NAME);
    }

    /**
     * Overwrites all eight user fields at once, so callers must pass the current values for any
     * fields they keep. The int id is written straight into the WHERE text. Returns true when a
     * row changed.
     */
    public boolean editUser(int id, String cloud, String name, String email, String phone,
                           String active, String verified, String made, String edited) {
        ContentValues args = new ContentValues();
        args.put(DBAccess.COLUMN_CLOUD, cloud);
        args.put(DBAccess.COLUMN_NAME, name);
        args.put(DBAccess.COLUMN_EMAIL, email);
        args.put(DBAccess.COLUMN_PHONE, phone);
        args.put(DBAccess.COLUMN_ACTIVE, active);
        args.put(DBAccess.COLUMN_VERIFIED, verified);
        args.put(DBAccess.COLUMN_MADE, made);
        args.put(DBAccess.COLUMN_EDITED, edited);

        return db.update(DBAccess.TABLE_USERS, args, DBAccess.COLUMN_ID + "=" + id, null) > 0;
    }

    /**
     * Links the friend to its owner through user_id. Returns the new rowid, or -1 on failure.
     */
    public long insertFriend(String user_id, String name, String phone, String cloud) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(DBAccess.COLUMN_USER_ID, user_id);
        initialValues.put(DBAccess.COLUMN_NAME, name);
        initialValues.put(DBAccess.COLUMN_PHONE, phone);
        initialValues.put(DBAccess.COLUMN_CLOUD, cloud);

        return db.insert(DBAccess.TABLE_FRIENDS, null, initialValues);
    }

    /**
     * Columns come back as name, phone and cloud at indexes 0 to 2.
     */
    public Cursor getFriend(String id) throws SQLException {
        Cursor mCursor = db.query(true, DBAccess.TABLE_FRIENDS,
                new String[]{DBAccess.COLUMN_NAME, DBAccess.COLUMN_PHONE, DBAccess.COLUMN_CLOUD},
                DBAccess.COLUMN_ID + "=?", new String[]{id}, null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * All friends with id first, ordered by name.
     */
    public Cursor getFriends() {
        return db.query(DBAccess.TABLE_FRIENDS,
                new String[]{DBAccess.COLUMN_ID, DBAccess.COLUMN_NAME,
                        DBAccess.COLUMN_PHONE, DBAccess.COLUMN_CLOUD},
                null, null, null, null, DBAccess.COLUMN_NAME);
    }

    /**
     * Returns id, code and title for songs whose book_id matches, ordered by code.
     */
    public Cursor getSongsByBook(String book_id) {
        return db.query(DBAccess.TABLE_SONGS,
                new String[]{DBAccess.COLUMN_ID, DBAccess.COLUMN_CODE, DBAccess.COLUMN_TITLE},
                "`book_id` = ?", new String[]{book_id}, null, null, DBAccess.COLUMN_CODE);
    }

    /**
     * Indexes 0 to 3 are book_id, code, title and details for one song.
     */
    public Cursor getSong(String id) throws SQLException {
        Cursor mCursor = db.query(true, DBAccess.TABLE_SONGS,
                new String[]{DBAccess.COLUMN_BOOK_ID, DBAccess.COLUMN_CODE, DBAccess.COLUMN_TITLE,
                DBAccess.COLUMN_DETAILS},
                DBAccess.COLUMN_ID + "=?", new String[]{id}, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public int countLoves() {
        String countQuery = "SELECT  * FROM " + TABLE_LOVES;

        Cursor cursor = db.rawQuery(countQuery, null);
        int rowCount = cursor.getCount();
        cursor.close();

        return rowCount;
    }

    /**
     * Counts the loves rows holding this song_id. The query is distinct on id, so each matching
     * row counts once, and a result above zero means the song is loved.
     */
    public int checkLove(String song_id) {

        Cursor mCursor = db.query(true, DBAccess.TABLE_LOVES, new String[]{DBAccess.COLUMN_ID},
                DBAccess.COLUMN_SONG_ID + "=?", new String[]{song_id}, null, null, null, null);

        int rowCount = mCursor.getCount();
        mCursor.close();

        return rowCount;
    }

    /**
     * Does not check for existing rows, so inserting the same song twice stores two rows;
     * checkLove then returns 2 and delLove removes both.
     */
    public long insertLove(String song_id) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(DBAccess.COLUMN_SONG_ID, song_id);

        return db.insert(DBAccess.TABLE_LOVES, null, initialValues);
    }

    public Cursor getLove(String id) throws SQLException {
        Cursor mCursor = db.query(true, DBAccess.TABLE_LOVES,
                new String[]{DBAccess.COLUMN_ID, DBAccess.COLUMN_SONG_ID},
                DBAccess.COLUMN_ID + "=?", new String[]{id}, null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Ordered by id descending, highest id first.
     */
    public Cursor getLoves() {
        return db.query(DBAccess.TABLE_LOVES,
                new String[]{DBAccess.COLUMN_ID, DBAccess.COLUMN_SONG_ID},
                null, null, null, null, DBAccess.COLUMN_ID + " DESC");
    }

    /**
     * Deletes every love row for the song. Returns true when at least one row was removed.
     */
    public boolean delLove(String song_id) {
        return db.delete(DBAccess.TABLE_LOVES, DBAccess.COLUMN_SONG_ID + "=?", new String[]{song_id}) > 0;
    }

}
