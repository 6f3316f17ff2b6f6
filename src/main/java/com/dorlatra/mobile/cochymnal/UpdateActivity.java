package com.dorlatra.mobile.cochymnal;

import android.support.v7.app.AppCompatActivity;

/**
 * The screen that LoginActivity opens after sign-up. The first commit does not say what it shows,
 * so it only opens.
 */
public class UpdateActivity extends AppCompatActivity {
}
