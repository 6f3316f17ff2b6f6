package com.dorlatra.mobile.cochymnal;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.Calendar;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        // The year comes from the device clock at each launch, so the notice follows the current
        // year.
        int intYear = Calendar.getInstance().get(Calendar.YEAR);

        TextView app_dev = findViewById(R.id.lbl_app_dev);
        app_dev.setText("\u00a9 " + intYear + " " + getResources().getString(R.string.app_dev));

        TextView app_ver = findViewById(R.id.lbl_app_ver);
        app_ver.setText("Version 1.0");
    }
}
