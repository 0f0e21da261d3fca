/*
 * Asks for the password of the profile passed in the launching intent and, on a match, makes that
 * profile current and opens the main tabs. A wrong password only shows a toast. The
 * forgot-password handler mails the stored password to the profile's address through
 * MailerService. The activity itself receives the service's result through a
 * DetachableResultReceiver that is attached only between onResume and onPause. Every message
 * appears as a toast anchored at the password field.
 */
package com.soldaria.caloriecounter.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.mail.MailerService;
import com.soldaria.caloriecounter.ui.TabsActivity;
import com.soldaria.caloriecounter.util.DetachableResultReceiver;
import com.soldaria.caloriecounter.util.PreferenceUtils;

public class LoginActivity extends OrmLiteBaseActivity<DatabaseHelper> implements DetachableResultReceiver.Receiver{

    private Profile profile;

    private EditText passwordEdit;

    private DetachableResultReceiver mEmaiStatusReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Must be a Serializable Profile under "profile"; the login and reminder handlers both
        // read it.
        profile = (Profile) getIntent().getSerializableExtra("profile");
        passwordEdit = (EditText) findViewById(R.id.passwordEdit);

        Button loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain string comparison; a profile whose password is null never matches, since
                // equals(null) is false.
                if (passwordEdit.getText().toString().equals(profile.password)) {
                    // Order matters: persist the chosen profile, refresh the helper's current
                    // profile, open TabsActivity, then report RESULT_OK and close the login
                    // screen.
                    PreferenceUtils
                            .saveProfile(PreferenceManager.getDefaultSharedPreferences(LoginActivity.this), profile);
                    getHelper().refreshCurrentProfile();
                    Intent newIntent = new Intent(LoginActivity.this, TabsActivity.class);
                    startActivity(newIntent);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    showToast(R.string.incorrect_password);
                }
            }
        });

        mEmaiStatusReceiver = new DetachableResultReceiver(new Handler());
    }

    public void onForgotPassword(View v) {
        // A null or empty address stops here with a toast, and no service is started.
        if (profile.email == null || profile.email.equals("")) {
            showToast(R.string.message_email_not_defined);
            return;
        }
        Intent sIntent = new Intent(this, MailerService.class);
        sIntent.putExtra(Intent.EXTRA_EMAIL, profile.email);
        sIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_remind_password_subject));
        // The mail body is formatted with the profile's name and stored password.
        sIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_remind_password_message,
                profile.name, profile.password));
        sIntent.putExtra("ResultReceiver", mEmaiStatusReceiver);
        startService(sIntent);
    }

    private void showToast(int id) {
        Toast toast = Toast.makeText(LoginActivity.this, id, Toast.LENGTH_SHORT);
        int[] loc = new int[2];
        passwordEdit.getLocationInWindow(loc);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, loc[1]);
        toast.show();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 1 shows the sent message and code 2 the error; other codes are ignored.
        switch (resultCode) {
            case 1:
                showToast(R.string.message_password_sent_successfully);
                break;
            case 2:
                showToast(R.string.message_password_sent_error);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mEmaiStatusReceiver.setReceiver(this);
    }

    @Override
    protected void onPause() {
        // Detaching here mirrors onResume, so the callback stays attached only while the activity
        // is in the foreground.
        mEmaiStatusReceiver.setReceiver(null);
        super.onPause();
    }
}
