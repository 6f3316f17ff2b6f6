/*
 * Drives LoginActivity's sign-up form under Robolectric. Each test first clears the DBAccess
 * singleton. submit() fills the three fields and presses Continue, and waitForSync() lets the
 * background work and its main-thread result finish. Each test then checks the stored user and
 * navi rows, the latest toast and the next started activity.
 */
package com.dorlatra.mobile.cochymnal;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void resetDatabase() throws Exception {
        // Clears the singleton so the DBAccess used by the activity binds to this test's
        // application.
        DBAccessTest.resetInstance();
    }

    private LoginActivity submit(String name, String phone, String email) {
        // setup() runs create, start and resume, so the views exist before the fields are filled.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txt_name)).setText(name);
        ((EditText) activity.findViewById(R.id.txt_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.txt_email)).setText(email);
        // The click listener runs at once. Any background work may still be pending when submit
        // returns.
        activity.findViewById(R.id.btnContinue).performClick();
        return activity;
    }

    /**
     * SyncData runs doInBackground on AsyncTask's serial executor: wait behind it, then let the
     * main looper run onPostExecute.
     */
    private static void waitForSync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so the latch counts down only after every task
        // queued before it is done.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // Runs the main-thread work that was posted, such as onPostExecute, toasts and activity
        // starts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void launcherOpensSignUpForm() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The manifest's launcher entry must point at LoginActivity.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        for (int id : new int[]{R.id.txt_name, R.id.txt_phone, R.id.txt_email}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        Button button = activity.findViewById(R.id.btnContinue);
        assertTrue(button.isShown());
        assertEquals("Continue", button.getText().toString());
    }

    @Test
    public void signUpWritesUserAndNaviThenOpensUpdate() throws Exception {
        // The phone starts with 0 and the email has capitals. The checks below show how both are
        // stored.
        LoginActivity activity = submit("Ama Mensah", "0241234567", "Ama@Example.com");

        waitForSync();

        DBAccess db = DBAccess.getInstance(activity);
        db.open();
        Cursor users = db.getUsers();
        assertEquals(1, users.getCount());
        users.moveToFirst();
        assertEquals("Ama Mensah", users.getString(2));
        // The leading 0 of 0241234567 is replaced by +233, giving +233241234567.
        assertEquals("+233241234567", users.getString(3));
        // The email is stored in lower case.
        assertEquals("ama@example.com", users.getString(4));
        users.close();
        assertEquals(1, db.countNavi());
        // Sign-up writes one navi row with id 1, and its song id is 1.
        Cursor navi = db.getNavi("1", DBAccess.COLUMN_SONG_ID);
        assertEquals(1, navi.getInt(0));
        navi.close();
        db.close();

        assertEquals(UpdateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The form closes itself after opening UpdateActivity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedWriteShowsErrorThenStillOpensUpdate() throws Exception {
        // A folder where the database file belongs, so opening it fails in the background task.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("cochymnal.db").mkdirs());
        // The details are valid, so only the database write can fail.
        LoginActivity activity = submit("Ama Mensah", "0241234567", "ama@example.com");

        waitForSync();

        assertEquals("Error creating user account. Please try again later.",
                ShadowToast.getTextOfLatestToast());
        // The error toast does not stop the move to UpdateActivity.
        assertEquals(UpdateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badDetailsShowTheirToastAndWriteNothing() throws Exception {
        // Each case fails one check: a one-letter name, a five-digit number, or ten digits with
        // dashes. The dashed number gets the general message, not the phone message.
        String[][] cases = {
                {"A", "0241234567", "Please enter your name."},
                {"Ama", "12345", "Please enter a valid phone number."},
                {"Ama", "024-123-4567", "Please enter valid details to continue."},
        };
        for (String[] c : cases) {
            LoginActivity activity = submit(c[0], c[1], "ama@example.com");
            // Waits even though nothing should be queued, so stray background work would still
            // show up before the checks.
            waitForSync();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }

        // After all three rejected submissions, no user or navi row exists.
        DBAccess db = DBAccess.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        Cursor users = db.getUsers();
        assertEquals(0, users.getCount());
        users.close();
        assertEquals(0, db.countNavi());
        db.close();
    }
}
