/*
 * Lets the user change the stored password of the profile passed in the fragment arguments, or
 * have that password emailed to the profile's address. The save button checks the old password and
 * the new/confirm pair through isValidFields. It then writes the new password through the profile
 * DAO, updates the in-memory profile and hands it back through setResult. The reminder button
 * starts MailerService with a DetachableResultReceiver. The service's results reach
 * mEmailResultReceiver only while the fragment is resumed, and every message appears as a toast
 * placed near the old password field.
 */
package com.soldaria.caloriecounter.ui.profile;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.mail.MailerService;
import com.soldaria.caloriecounter.util.DetachableResultReceiver;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.sql.SQLException;

public class ChangePasswordFragment extends TabFragment {
    private final static int DIALOG_OLD_PASSWORD_IS_INVALID = 1;
    private final static int DIALOG_PASSWORD_IS_EMPTY = 2;
    private final static int DIALOG_PASSWORD_NOT_MATCH = 3;

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    /**
     * Created once in onCreate and passed to MailerService with each reminder request; onResume
     * and onPause attach and detach its callback.
     */
    private DetachableResultReceiver mEmaiStatusReceiver;
    private Profile mProfile;

    DetachableResultReceiver.Receiver mEmailResultReceiver =
            new DetachableResultReceiver.Receiver() {
                @Override
                public void onReceiveResult(int resultCode, Bundle resultData) {
                    // Result code 1 means the reminder mail was sent and 2 means sending failed;
                    // any other code is ignored and shows no toast.
                    switch (resultCode) {
                        case 1:
                            showToast(R.string.message_password_sent_successfully);
                            break;
                        case 2:
                            showToast(R.string.message_password_sent_error);
                    }
                }
            };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning true marks the long press as consumed, so the password fields' own
            // long-press handling does not run.
            return true;
        }
    };

    public ChangePasswordFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler made with no arguments binds to the thread running onCreate, so service
        // results are posted back to that thread.
        mEmaiStatusReceiver = new DetachableResultReceiver(new Handler());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflateView(inflater, R.layout.fragment_change_password,
                container, false);
        // The caller must supply a Serializable Profile under "profile"; every button handler and
        // isValidFields read mProfile.
        mProfile = (Profile) getArguments().getSerializable("profile");

        oldPasswordEdit = (EditText) rootView.findViewById(R.id.oldPasswordEditText);
        // All three fields start empty each time the view is created.
        oldPasswordEdit.setText("");
        oldPasswordEdit.setOnLongClickListener(longClickListener);
        newPasswordEdit = (EditText) rootView.findViewById(R.id.newPasswordEditText);
        newPasswordEdit.setText("");
        newPasswordEdit.setOnLongClickListener(longClickListener);
        confirmPasswordEdit = (EditText) rootView.findViewById(R.id.conformPasswordEditText);
        confirmPasswordEdit.setText("");
        confirmPasswordEdit.setOnLongClickListener(longClickListener);

        Button saveButton = (Button) rootView.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidFields()) {
                    final InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard before the database update and the result toast.
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    try {
                        getHelper().getProfileDao().changePassword(mProfile.id,
                                newPasswordEdit.getText().toString());
                        getHelper().refreshCurrentProfile();
                        // The local copy is updated by hand so later validations and reminder
                        // mails use the new password; this line runs only when changePassword did
                        // not throw.
                        mProfile.password = newPasswordEdit.getText().toString();
                        showToast(R.string.message_password_changed);
                    } catch (SQLException e) {
                        showToast(R.string.message_password_cant_be_changed);
                    }
                    // Runs after both success and SQLException, so the caller always gets the
                    // profile back; after a failure it still carries the old password.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("profile", mProfile);
                    setResult(bundle);
                }
            }
        });

        Button forgotPasswordButton = (Button) rootView.findViewById(R.id.forgotPasswordButton);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty address stops here with a toast, and no service is started.
                if (mProfile.email == null || mProfile.email.equals("")) {
                    showToast(R.string.message_email_not_defined);
                    return;
                }
                Intent sIntent = new Intent(getActivity(), MailerService.class);
                sIntent.putExtra(Intent.EXTRA_EMAIL, mProfile.email);
                sIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_remind_password_subject));
                sIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_remind_password_message,
                        mProfile.name, mProfile.password));
                // The service reports back through this receiver; mEmailResultReceiver maps the
                // codes to messages.
                sIntent.putExtra("ResultReceiver", mEmaiStatusReceiver);
                getActivity().startService(sIntent);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached here and cleared in onPause, so the toast callback is wired only while the
        // fragment is resumed.
        mEmaiStatusReceiver.setReceiver(mEmailResultReceiver);
    }


    @Override
    public void onPause() {
        mEmaiStatusReceiver.setReceiver(null);
        super.onPause();
    }

    /**
     * Validates fields before execute nex step
     * @return true if fields are correct
     */
    private boolean isValidFields() {
        // The old password passes when it equals the stored one, or when the field is empty and no
        // password is stored. For example, a stored null with empty input passes, but a stored
        // "abc" with empty input fails. New and confirm are compared only after that, and two
        // empty fields count as a match.
        if (oldPasswordEdit.getText().toString().equals(mProfile.password) != true &&
                !(oldPasswordEdit.getText().toString().equals("") && mProfile.password == null)) {
            showDialog(DIALOG_OLD_PASSWORD_IS_INVALID);
        } else if (newPasswordEdit.getText().toString().equals(confirmPasswordEdit.
                getText().toString()) != true) {
            showDialog(DIALOG_PASSWORD_NOT_MATCH);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Each id picks one message with a Close button that only dismisses the dialog; an id not in
     * the switch shows a dialog with no message or button.
     */
    private void showDialog(final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        switch (id) {
            case DIALOG_OLD_PASSWORD_IS_INVALID:
                builder.setMessage(getString(R.string.old_password_is_invalid))
                        .setPositiveButton(getString(R.string.close), null);
                break;
            case DIALOG_PASSWORD_IS_EMPTY:
                builder.setMessage(getString(R.string.password_is_empty))
                        .setPositiveButton(getString(R.string.close), null);
                break;
            case DIALOG_PASSWORD_NOT_MATCH:
                builder.setMessage(getString(R.string.password_not_match))
                        .setPositiveButton(getString(R.string.close), null);
                break;
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showToast(int id) {
        Toast toast = Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT);
        int[] loc = new int[2];
        oldPasswordEdit.getLocationInWindow(loc);
        // The y offset is the top of the old password field in window coordinates. With loc[1] =
        // 240, the toast appears 240 px below the top edge, level with that field.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, loc[1]);
        toast.show();
    }
}
