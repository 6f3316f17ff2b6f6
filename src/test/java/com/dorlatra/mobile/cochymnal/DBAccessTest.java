/*
 * Checks DBAccess against the app database on the Robolectric application. Before each test the
 * singleton is cleared by reflection and then rebuilt and opened on the current application, and
 * after each test it is closed. Books, songs and nations are written through a separate DBHelper
 * handle, and the DBAccess readers then fetch them. Most checks turn a cursor row into a list of
 * strings with row(), so one assertEquals covers the whole row.
 */
package com.dorlatra.mobile.cochymnal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBAccessTest {

    private Context context;
    private DBAccess db;

    /** DBAccess keeps the first Context it is given: each test starts from a new one. */
    static void resetInstance() throws Exception {
        // Static fields take null as the owner in Field.set. If the field is not cleared, a later
        // test would reuse a DBAccess bound to an earlier test's Context.
        Field instance = DBAccess.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void openShippedDatabase() throws Exception {
        resetInstance();
        context = RuntimeEnvironment.getApplication();
        // Runs after resetInstance, so this instance is bound to the application of the current
        // test.
        db = DBAccess.getInstance(context);
        db.open();
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    /** DBAccess writes no books, songs or nations: the tests put them in through their own handle. */
    private void insert(String sql, Object... args) {
        // Opens its own writable handle and closes it after one statement, so no second connection
        // stays open beside db.
        SQLiteDatabase own = new DBHelper(context).getWritableDatabase();
        own.execSQL(sql, args);
        own.close();
    }

    private static List<String> row(Cursor cursor) {
        // Reads every column with getString, so integer columns come back as their decimal text.
        // The cursor must already sit on a row.
        String[] values = new String[cursor.getColumnCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = cursor.getString(i);
        }
        return Arrays.asList(values);
    }

    @Test
    public void users() {
        long kofi = db.insertUser("Kofi", "+233241234567", "kofi@example.com");
        db.insertUser("Abena", "+233201234567", "abena@example.com");

        // row() reads without moving the cursor, so getUser must return its cursor already on the
        // matching row.
        Cursor user = db.getUser(String.valueOf(kofi));
        // A new user comes back with 0 in its first column and in its last four columns. Name,
        // phone and email keep the order given to insertUser.
        assertEquals(Arrays.asList("0", "Kofi", "+233241234567", "kofi@example.com", "0", "0", "0", "0"),
                row(user));
        user.close();

        Cursor users = db.getUsers();
        users.moveToFirst();
        // In getUsers the name is column 2, one place later than in getUser. Abena, added second,
        // is the first row.
        assertEquals("Abena", users.getString(2));
        users.close();

        // The email argument comes before the phone argument, yet the row read back has the phone
        // before the email.
        assertTrue(db.editUser((int) kofi, "1", "Kofi Mensah", "kofi@mail.com", "+233501234567",
                "1", "1", "2026", "2027"));
        user = db.getUser(String.valueOf(kofi));
        assertEquals(Arrays.asList("1", "Kofi Mensah", "+233501234567", "kofi@mail.com", "1", "1",
                "2026", "2027"), row(user));
        user.close();
        // No row has id 99, so nothing changes and editUser returns false.
        assertFalse(db.editUser(99, "1", "Nobody", "n@mail.com", "+233501234567", "1", "1", "0", "0"));
    }

    @Test
    public void navis() {
        String id = String.valueOf(db.insertNavi(1, 2, 3, 4));
        // One insert gives a count of 1, so the navi table starts empty in each test.
        assertEquals(1, db.countNavi());

        // getNavi returns the one named column, already positioned. The book id reads 3, the third
        // value given to insertNavi(1, 2, 3, 4).
        Cursor book = db.getNavi(id, DBAccess.COLUMN_BOOK_ID);
        assertEquals(3, book.getInt(0));
        book.close();

        // Takes the column name and the new value as text. The value "9" reads back as the integer
        // 9.
        assertTrue(db.updateNavi(id, DBAccess.COLUMN_SONG_ID, "9"));
        Cursor song = db.getNavi(id, DBAccess.COLUMN_SONG_ID);
        assertEquals(9, song.getInt(0));
        song.close();
        // No row has id "99", so updateNavi returns false.
        assertFalse(db.updateNavi("99", DBAccess.COLUMN_SONG_ID, "9"));
    }

    @Test
    public void friends() {
        String yaw = String.valueOf(db.insertFriend("1", "Yaw", "+233241111111", "0"));
        db.insertFriend("1", "Efua", "+233242222222", "1");

        Cursor friend = db.getFriend(yaw);
        // getFriend returns name, phone and the last argument, but not the first argument "1".
        assertEquals(Arrays.asList("Yaw", "+233241111111", "0"), row(friend));
        friend.close();

        Cursor friends = db.getFriends();
        friends.moveToFirst();
        // In getFriends the name is column 1, and Efua, added second, is the first row.
        assertEquals("Efua", friends.getString(1));
        friends.close();
    }

    @Test
    public void booksAndSongs() {
        // The ids are fixed so that getRecord("1"), getSongsByBook("1") and getSong("1") point at
        // known rows.
        insert("INSERT INTO books (id, title) VALUES (?, ?)", 1, "Zion Songs");
        insert("INSERT INTO books (id, title) VALUES (?, ?)", 2, "Anthems");
        insert("INSERT INTO songs (id, book_id, code, title, details) VALUES (?, ?, ?, ?, ?)",
                1, 1, 10, "Tenth", "Verse ten");
        insert("INSERT INTO songs (id, book_id, code, title, details) VALUES (?, ?, ?, ?, ?)",
                2, 1, 2, "Second", "Verse two");
        insert("INSERT INTO songs (id, book_id, code, title, details) VALUES (?, ?, ?, ?, ?)",
                3, 2, 1, "Other", "Other book");

        // countRecords and getRecords take a table name, so any table can use them.
        assertEquals(2, db.countRecords(DBAccess.TABLE_BOOKS));
        Cursor books = db.getRecords(DBAccess.TABLE_BOOKS);
        books.moveToFirst();
        assertEquals("Anthems", books.getString(1));
        books.close();

        Cursor book = db.getRecord(DBAccess.TABLE_BOOKS, "1");
        assertEquals("Zion Songs", book.getString(1));
        book.close();

        Cursor songs = db.getSongsByBook("1");
        assertEquals(2, songs.getCount());
        songs.moveToFirst();
        // Book 1's rows hold id, code and title. Song 3 belongs to book 2 and is left out.
        assertEquals(Arrays.asList("2", "2", "Second"), row(songs));
        songs.close();

        Cursor song = db.getSong("1");
        // getSong returns id, code, title and details, already positioned.
        assertEquals(Arrays.asList("1", "10", "Tenth", "Verse ten"), row(song));
        song.close();
    }

    @Test
    public void loves() {
        db.insertLove("5");
        db.insertLove("7");
        // The duplicate is kept: song "5" now has two rows, and the table holds three.
        db.insertLove("5");
        assertEquals(2, db.checkLove("5"));
        assertEquals(3, db.countLoves());

        // Row id 2 is the second insert, so column 1 holds "7".
        Cursor love = db.getLove("2");
        assertEquals("7", love.getString(1));
        love.close();

        Cursor loves = db.getLoves();
        loves.moveToFirst();
        // The first row of getLoves has id 3, the last row inserted.
        assertEquals(3, loves.getInt(0));
        loves.close();

        // Removes both rows for "5", so the count drops from 3 to 1. A second call finds no row
        // and returns false.
        assertTrue(db.delLove("5"));
        assertEquals(0, db.checkLove("5"));
        assertEquals(1, db.countLoves());
        assertFalse(db.delLove("5"));
    }

    @Test
    public void nations() {
        // open() has created the database file. An empty nations table gives an empty list, not
        // null.
        assertTrue(context.getDatabasePath("cochymnal.db").exists());
        assertEquals(Collections.emptyList(), db.getNations());

        insert("INSERT INTO nations (name) VALUES (?)", "Ghana");
        insert("INSERT INTO nations (name) VALUES (?)", "Togo");
        // Names come back in the order they were inserted.
        assertEquals(Arrays.asList("Ghana", "Togo"), db.getNations());
    }
}
