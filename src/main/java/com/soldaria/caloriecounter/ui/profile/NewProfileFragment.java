/*
 * Edits a Profile's name, password and e-mail, either for a new profile or for one passed in under
 * the "profile" argument. onCreate picks the mode, and each item's editor callback writes straight
 * into the shared mProfile (or mConfirmPassword), so validation reads those fields rather than the
 * views. The next button validates and opens NewProfileExFragment for a result. In edit mode a
 * separate item opens ChangePasswordFragment instead of the inline password fields, and
 * onReceiveResult uses the stored back-stack names to pop those screens when they report back.
 */
package com.soldaria.caloriecounter.ui.profile;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.util.ui.EditorCallback;
import com.soldaria.caloriecounter.util.ui.TabFragment;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

public class NewProfileFragment extends TabFragment {
	//Request codes
	private static final int PROFILE_EX_REQUEST = 0;
	private static final int CHANGE_PASSWORD_REQUEST = 1;
	
	//Dialog IDs
	private static final int DIALOG_NAME_IS_EMPTY = 5;
	private static final int DIALOG_PASSWORD_IS_EMPTY = 6;
	private static final int DIALOG_PASSWORD_NOT_MATCH = 7;
	private static final int DIALOG_EMAIL_IS_INVALID = 8;

	public static final String NAME = "NAME";
	public static final String PASSWORD = "PASSWORD";
	public static final String EMAIL = "EMAIL";
	
	private Profile mProfile;
	private boolean mEditMode;
	private String mConfirmPassword; 
	
	/**
	 * Back-stack names returned by replaceFragmentForResult, kept so onReceiveResult can pop a
	 * child screen and everything above it in one call.
	 */
	private String changePasswordPopStackId;
	private String profileExPopStackId;
	
	//Views
	TwoLinesListItem nameItem;
	TwoLinesListItem passwordItem;
	TwoLinesListItem confirmPasswordItem;
	TwoLinesListItem changePasswordItem;
	TwoLinesListItem emailItem;

	// life cycle
	
	/**
	 * Called to do initial creation of a fragment. This is called after
	 * onAttach(Activity) and before onCreateView(LayoutInflater, ViewGroup,
	 * Bundle).
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here; a missing "profile" entry means a new profile, so
		// an empty Profile is made for the callbacks to fill.
		mProfile = (Profile) getArguments().getSerializable("profile");
		mEditMode = mProfile != null;
		if (!mEditMode)
			mProfile = new Profile();
	}
	
	/**
	 * Creates and returns the view hierarchy associated with the
	 * fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View rootView = inflateView(inflater, R.layout.fragment_new_profile, container, false);
		
		nameItem = (TwoLinesListItem)rootView.findViewById(R.id.nameItem);
		nameItem.setEditorCallback(new EditorCallback() {
			
			@Override
			public int valueChanged(TwoLinesListItem item, Object value,
					boolean changedByUser) {
				// Blank or whitespace-only input is ignored, keeping the previous name and text;
				// other input is stored trimmed.
				String nameStr = value.toString().trim();
				if (!nameStr.equals("")) {
					mProfile.name = nameStr;
					item.setSecondaryText(mProfile.name);
				}
				return 0;
			}
		});
		if (mProfile.name != null && !mProfile.name.equals(""))
			nameItem.setValue(mProfile.name);
		
		passwordItem = (TwoLinesListItem)rootView.findViewById(R.id.passwordItem);
		passwordItem.setEditorCallback(new EditorCallback() {
			
			@Override
			public int valueChanged(TwoLinesListItem item, Object value,
					boolean changedByUser) {
				// The password is stored untrimmed, and the secondary text view gets a password
				// input type so the shown value is masked.
				String passwordStr = value.toString();
				mProfile.password = passwordStr;
				TextView text = (TextView) item.findViewById(R.id.secondaryText);
				text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				item.setSecondaryText(mProfile.password);
				return 0;
			}
		});
		if (mProfile.password != null && !mProfile.password.equals(""))
			passwordItem.setValue(mProfile.password);
		
		confirmPasswordItem = (TwoLinesListItem)rootView.findViewById(R.id.confirmPasswordItem);
		confirmPasswordItem.setEditorCallback(new EditorCallback() {
			
			@Override
			public int valueChanged(TwoLinesListItem item, Object value,
					boolean changedByUser) {
				String confirmPasswordStr = value.toString();
				mConfirmPassword = confirmPasswordStr;
				TextView text = (TextView) item.findViewById(R.id.secondaryText);
				text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				item.setSecondaryText(mConfirmPassword);
				return 0;
			}
		});
		// mConfirmPassword is held by the fragment rather than the Profile, so a view rebuilt on
		// the same instance shows the typed value again.
		if (mConfirmPassword != null && !mConfirmPassword.equals(""))
			confirmPasswordItem.setValue(mConfirmPassword);
		
		changePasswordItem = (TwoLinesListItem)rootView.findViewById(R.id.changePasswordItem);
		changePasswordItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				// The in-memory profile, unsaved edits included, goes to the password screen;
				// onReceiveResult reads the returned profile under the same key.
				args.putSerializable("profile", mProfile);
				changePasswordPopStackId = replaceFragmentForResult(ChangePasswordFragment.class, args, CHANGE_PASSWORD_REQUEST);
				
			}
		});
		
		emailItem = (TwoLinesListItem)rootView.findViewById(R.id.emailItem);
		emailItem.setEditorCallback(new EditorCallback() {
			
			@Override
			public int valueChanged(TwoLinesListItem item, Object value,
					boolean changedByUser) {
				String emailStr = value.toString().trim();
				mProfile.email = emailStr;
				item.setSecondaryText(mProfile.email);
				return 0;
			}
		});
		
		if (mProfile.email != null && !mProfile.email.equals(""))
			emailItem.setValue(mProfile.email);
		
		Button nextButton = (Button) rootView.findViewById(R.id.nextButton);
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (isValidFields()) {
					// This copies the fragment's own argument bundle, so the next screen receives
					// any other entries already in it.
					Bundle args = new Bundle(getArguments());
					args.putSerializable("profile", mProfile);
					args.putBoolean("editMode", mEditMode);
					profileExPopStackId = replaceFragmentForResult(NewProfileExFragment.class, args, PROFILE_EX_REQUEST);
				}
			}
		});
		
		View setPasswordItems = rootView.findViewById(R.id.setPasswordItems);
		View title = rootView.findViewById(R.id.title);
		
		// In edit mode the inline password and confirm fields are hidden and password changes go
		// through the separate item; for a new profile it is the reverse.
		if (mEditMode) {
			setPasswordItems.setVisibility(View.GONE);
			changePasswordItem.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
		}
		else {
			setPasswordItems.setVisibility(View.VISIBLE);
			changePasswordItem.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			
		}
		
		return rootView;
	}
	
	/**
	 * Checks run in order and stop at the first failure, showing one dialog: name, then the
	 * password pair for a new profile, then e-mail. Returns true only when all pass.
	 */
	private boolean isValidFields() {
		boolean requiredError = false;
		boolean emailError = false;
		boolean passwordError = false;
		
		requiredError = mProfile.name == null || mProfile.name.equals("");
		if (requiredError) {
			showDialog(DIALOG_NAME_IS_EMPTY);
			return false;
		}
		
		// from here on requiredError tells whether an e-mail is required
		boolean passwordIsEmpty =  mProfile.password == null || mProfile.password.equals("");
		if (!mEditMode) {	
			boolean confirmPasswordIsEmpty = mConfirmPassword == null || mConfirmPassword.equals("");
			// XOR is true when exactly one field is filled, e.g. password "abc" with an empty
			// confirmation, which is reported as a mismatch.
			passwordError = passwordIsEmpty ^ confirmPasswordIsEmpty;
			// When both are filled they must be equal, and a matching pair makes an e-mail
			// mandatory. Example: both "abc" with no e-mail gives the invalid-email dialog; both
			// empty leaves the e-mail optional.
			if (!passwordError && !passwordIsEmpty) {
				passwordError = !mProfile.password.equals(mConfirmPassword);
				requiredError = !passwordError;
			}
			
			if (passwordError) {
				showDialog(DIALOG_PASSWORD_NOT_MATCH);
				return false;
			}
		} else if (!passwordIsEmpty){
			requiredError = true;
		}
		
		boolean emailIsEmpty = mProfile.email == null || mProfile.email.equals("");
		if (!emailIsEmpty)
			emailError = !mProfile.email.matches(".+@.+\\.[a-zA-Z]+");
		else
			emailError = requiredError;
		
		if (emailError) {
			showDialog(DIALOG_EMAIL_IS_INVALID);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Builds and shows a one-button alert whose message is chosen by id; an unknown id gives a
	 * dialog with no message. getActivity() supplies the context, so the fragment must be
	 * attached.
	 */
	private void showDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		switch(id) {
		case DIALOG_NAME_IS_EMPTY:
			builder.setMessage(getString(R.string.name_is_empty)).setPositiveButton(getString(R.string.close), null);
			break;
		case DIALOG_PASSWORD_IS_EMPTY:
			builder.setMessage(getString(R.string.password_is_empty)).setPositiveButton(getString(R.string.close), null);
			break;
		case DIALOG_PASSWORD_NOT_MATCH:
			builder.setMessage(getString(R.string.password_not_match)).setPositiveButton(getString(R.string.close), null);
			break;
		case DIALOG_EMAIL_IS_INVALID:
			builder.setMessage(getString(R.string.email_is_invalid)).setPositiveButton(getString(R.string.close), null);
			break;
		default:
			break;
		}
		
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	
	@Override
	public void onReceiveResult(int requestCode, Bundle data) {
		switch(requestCode) {
		case PROFILE_EX_REQUEST:
			//close without result
			getActivity().getSupportFragmentManager().popBackStack(profileExPopStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case CHANGE_PASSWORD_REQUEST:
			// The returned profile replaces mProfile, so later edits and the next button work on
			// it; data must hold a "profile" entry.
			mProfile = (Profile)data.getSerializable("profile");
			getActivity().getSupportFragmentManager().popBackStack(changePasswordPopStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			break;
		}
	}
}
