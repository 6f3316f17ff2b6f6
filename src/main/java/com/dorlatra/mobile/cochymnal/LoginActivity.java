/*
 * Collects a name, phone and email, checks them, and then writes a user row and a default navis
 * row to the local database in the background before opening UpdateActivity. The click handler
 * copies the fields into shared string members, and checkInput validates them and reformats the
 * phone. SyncData then shows a blocking progress dialog, runs the inserts, dismisses the dialog
 * and closes this screen.
 */
package com.dorlatra.mobile.cochymnal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class LoginActivity extends AppCompatActivity {

    private ProgressDialog pDialog;
    EditText txtName, txtPhone, txtEmail;
    /**
     * Filled by the click handler and read by checkInput and SyncData, so they must be set before
     * either runs.
     */
    String valName, valPhone, valEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        txtName = findViewById(R.id.txt_name);
        txtPhone = findViewById(R.id.txt_phone);
        txtEmail = findViewById(R.id.txt_email);

        Button btnContinue = findViewById(R.id.btnContinue);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valName = txtName.getText().toString();
                valPhone = txtPhone.getText().toString();
                valEmail = txtEmail.getText().toString().toLowerCase();

                checkInput();
            }
        });

    }

    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void checkInput() {
        try {
            // The name needs at least two characters and the email must match the platform
            // pattern. If either check fails, the name message is shown.
            if (valName.length() > 1 && isValidEmail(valEmail)) {
                // Parsing drops leading zeros and rejects non-digits, e.g. 0123456789 becomes
                // 123456789, nine digits.
                valPhone = String.valueOf(Integer.parseInt(valPhone));

                if (valPhone.length() == 9) {
                    // e.g. 123456789 becomes +233123456789.
                    valPhone = "+233" + valPhone;

                    new SyncData().execute();
                } else {
                    Toast.makeText(this, "Please enter a valid phone number.",
                            Toast.LENGTH_LONG).show();

                    txtPhone.requestFocus();
                }
            } else {
                Toast.makeText(this, "Please enter your name.",
                        Toast.LENGTH_LONG).show();
                txtName.requestFocus();
            }
        } catch (Throwable t) {
            Toast.makeText(this, "Please enter valid details to continue.",
                    Toast.LENGTH_LONG).show();
        }
    }

    private class SyncData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Non-cancelable, so the user cannot return to the form while the inserts run.
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setTitle("Please wait...");
            pDialog.setMessage("Creating your Songbook Cloud account.");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {
            try {
                DBAccess db = DBAccess.getInstance(LoginActivity.this);
                db.open();

                db.insertUser(valName, valPhone, valEmail);
                // The navis row starts with every id set to 1.
                db.insertNavi(1, 1, 1, 1);

                db.close();
            } catch (Exception e) {
                // Toasts must be shown on the UI thread, so the worker posts the error there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, "Error creating user account. Please try again later.",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            pDialog.dismiss();

            // Reached after both success and failure of the background work. finish removes the
            // login screen from the back stack.
            startActivity(new Intent(getApplication(), UpdateActivity.class));
            finish();
        }

    }

}
