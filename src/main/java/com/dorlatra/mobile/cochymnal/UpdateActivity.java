package com.dorlatra.mobile.cochymnal;

import android.support.v7.app.AppCompatActivity;

/**
 * A plain stand-in for the screen that LoginActivity opens after sign-up: nothing says what it
 * shows, so it only opens.
 */
public class UpdateActivity extends AppCompatActivity {
}
