package com.dorlatra.mobile.cochymnal;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsCopyrightAndVersion() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        TextView dev = activity.findViewById(R.id.lbl_app_dev);
        // The year comes from the clock when the test runs, so the expected text changes each
        // calendar year.
        assertEquals("\u00a9 " + Calendar.getInstance().get(Calendar.YEAR) + " "
                + activity.getString(R.string.app_dev), dev.getText().toString());
        TextView ver = activity.findViewById(R.id.lbl_app_ver);
        assertEquals("Version 1.0", ver.getText().toString());
    }
}
