/*
 * Collects the email address used for live support, prefilled from the profile's email. A valid
 * address is saved on the current profile and returned as a result with the
 * REGISTER_OK_GO_ASK_QUESTION flag set to true. An invalid one shows an alert and keeps the screen
 * open.
 */
package com.soldaria.caloriecounter.ui.more.livesupport;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.sql.SQLException;

public class RegisterLiveSupportFragment extends TabFragment {

	public static final String TAG = RegisterLiveSupportFragment.class.getSimpleName();

	private EditText regEmailView;
	private Button regButton;

	/**
	 * Used only by this fragment's private showDialog, not by the activity's managed dialogs.
	 */
	private static final int DIALOG_EMAIL_IS_INVALID = 8;

	boolean mailValid = true;

	private View.OnClickListener regClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			boolean invalid = true;
			String value = regEmailView.getText().toString().trim();
			if (!value.equals("") && value.matches(".+@.+\\.[a-zA-Z]+")) {
                invalid = false;
            }
			if (invalid) {
				showDialog(DIALOG_EMAIL_IS_INVALID);
			} else {
				Profile profile = getHelper().getCurrentProfile();
				profile.liveSupportEmail = value;
				// If the profile update throws, no result is set and the screen stays open.
				try {
					getHelper().getProfileDao().update(profile);
					Bundle result = new Bundle();
					result.putBoolean(LiveSupportFragment.REGISTER_OK_GO_ASK_QUESTION, true);
					setResult(result);
				} catch (SQLException e) {
					Log.e(TAG, "Unable to save profile", e);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflateView(inflater, R.layout.fragment_live_support_register, container, false);

		regEmailView = (EditText) root.findViewById(R.id.regEmail);
		Profile profile = getHelper().getCurrentProfile();
		// Prefills the field with the profile's general email, which the user may edit.
		regEmailView.setText(profile.email);

		regButton = (Button) root.findViewById(R.id.regButton);
		regButton.setOnClickListener(regClickListener);

		return root;
	}

	private void showDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		switch (id) {
		case DIALOG_EMAIL_IS_INVALID:
			// A null listener means the close button only dismisses the alert.
			builder.setMessage(getString(R.string.email_is_invalid)).setPositiveButton(getString(R.string.close), null);
			break;
		}
		AlertDialog alert = builder.create();
		alert.show();
	}

}
