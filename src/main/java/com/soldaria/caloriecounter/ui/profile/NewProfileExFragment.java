/*
 * Edits a Profile in one of two modes chosen by the "editMode" argument: registering a new
 * profile, or editing an existing one. onCreate takes the Profile from the arguments, fills
 * defaults for a new one, and either opens a new Dropbox session or restores the stored one.
 * onCreateView binds each list item to a callback that writes the chosen value into mProfile and
 * refreshes the item's secondary text. Weight and height are stored in kilograms and centimetres,
 * and the imperial setting only changes how they are shown and parsed. The buttons then validate
 * the profile, store or delete it, and rebuild the default plan, while onResume and onPause attach
 * and detach the email result receiver.
 */
package com.soldaria.caloriecounter.ui.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.common.dropbox.DropBoxSessionStore;
import com.soldaria.caloriecounter.dataprocessing.myplan.MyPlan;
import com.soldaria.caloriecounter.dataprocessing.myplan.MyPlanUtil;
import com.soldaria.caloriecounter.db.entities.Plan;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.db.masterdata.Gender;
import com.soldaria.caloriecounter.db.masterdata.Lifestyle;
import com.soldaria.caloriecounter.db.masterdata.MeasurementSystem;
import com.soldaria.caloriecounter.mail.MailerService;
import com.soldaria.caloriecounter.ui.TabsActivity;
import com.soldaria.caloriecounter.util.DetachableResultReceiver;
import com.soldaria.caloriecounter.util.MeasuresConverter;
import com.soldaria.caloriecounter.util.PreferenceUtils;
import com.soldaria.caloriecounter.util.TimeUtils;
import com.soldaria.caloriecounter.util.ui.ChoiceHolder;
import com.soldaria.caloriecounter.util.ui.EditorCallback;
import com.soldaria.caloriecounter.util.ui.EditorType;
import com.soldaria.caloriecounter.util.ui.LabeledCheckBoxItem;
import com.soldaria.caloriecounter.util.ui.TabFragment;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewProfileExFragment extends TabFragment {

    /**
     * Passed to the mail service inside the email intent. Its target is set to
     * mEmailResultReceiver in onResume and set to null in onPause.
     */
    private DetachableResultReceiver mEmaiStatusReceiver;

    public static final String TAG = NewProfileExFragment.class.getSimpleName();

    /**
     * Ids that showDialog switches on to pick the message text. They only need to be distinct from
     * each other.
     */
    private static final int DIALOG_WEIGHT_IS_EMPTY = 1;
    private static final int DIALOG_HEIGHT_IS_EMPTY = 2;
    private static final int DIALOG_WRONG_AGE = 3;
    private static final int DIALOG_AGE_UNDER_18 = 4;

    /**
     * The profile being edited. Every editor callback writes straight into it, and it is the
     * object that gets stored. Weight is held in kilograms and height in centimetres whatever the
     * display units are.
     */
    private Profile mProfile;
    /**
     * True when editing an existing profile. It decides which buttons and items are visible and
     * whether the Dropbox session is restored or newly created.
     */
    private boolean mEditMode;
    /**
     * Dropbox session used by the checkbox, onResume, Save and createNewProfile. It is saved under
     * mProfile.id only once it is linked.
     */
    private DropboxAPI<AndroidAuthSession> dropbox;

    private LabeledCheckBoxItem activateDropboxItem;

    /**
     * Weight and height items are fields so the measurement-system callback can redraw them in the
     * new units.
     */
    private TwoLinesListItem weightItem;

    private TwoLinesListItem heightItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEmaiStatusReceiver = new DetachableResultReceiver(new Handler());

        // The arguments must carry a serializable "profile" and an "editMode" flag. A fragment
        // created without arguments fails here with a NullPointerException.
        Bundle data = getArguments();
        mProfile = (Profile) data.getSerializable("profile");
        mEditMode = data.getBoolean("editMode");

        if (mEditMode) {
            dropbox = DropBoxSessionStore.restore(getActivity(), mProfile.id);
        } else {
            // Defaults for a new profile. A weight or height of 0 means "not entered":
            // onCreateView shows a hint instead, and isValidFields rejects it.
            mProfile.gender = Gender.MALE;
            mProfile.birthday = new Date();
            mProfile.weight = 0f;
            mProfile.height = 0f;
            mProfile.lifestyle = Lifestyle.SEATED_ALL_DAY;
            mProfile.measurementSystem = MeasurementSystem.METRIC;
            mProfile.dropboxActivated = false;

            dropbox = DropBoxSessionStore.newSession(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fill view with content
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflateView(inflater, R.layout.fragment_new_profile_ex, container, false);

        // Formats are read once and made final so the anonymous callbacks below can capture them.
        final DateFormat dateFormat = new SimpleDateFormat(getString(R.string.calendar_date_format));
        final String kilogramFormat = getString(R.string.kilogram_format);
        final String lbsFormat = getString(R.string.lbs_format);
        final String centimetreFormat = getString(R.string.centimetre_format);
        final String ftFormat = getString(R.string.ft_format);

        TwoLinesListItem genderItem = (TwoLinesListItem) v.findViewById(R.id.genderItem);
        genderItem.setChoiceHolder(new ChoiceHolder<Gender>(getActivity(), Gender.class, null));
        // The callback stores the chosen Gender and shows its localized name through getNameResId.
        genderItem.setEditorCallback(new EditorCallback() {
            public int valueChanged(TwoLinesListItem source, Object value, boolean isModifiedByUser) {
                mProfile.gender = (Gender) value;
                source.setSecondaryText(getString(mProfile.gender.getNameResId()));
                return 0;
            }
        });
        genderItem.setValue(mProfile.gender);

        TwoLinesListItem birthdayItem = (TwoLinesListItem) v.findViewById(R.id.birthdayItem);
        // Stores the picked date and shows it with the calendar_date_format pattern.
        birthdayItem.setEditorCallback(new EditorCallback() {
            public int valueChanged(TwoLinesListItem source, Object value, boolean isModifiedByUser) {
                mProfile.birthday = (Date) value;
                source.setSecondaryText(dateFormat.format(mProfile.birthday));
                return 0;
            }
        });
        birthdayItem.setValue(mProfile.birthday);

        weightItem = (TwoLinesListItem) v.findViewById(R.id.weightItem);
        weightItem.setEditorCallback(new EditorCallback() {
            public int valueChanged(TwoLinesListItem source, Object value, boolean isModifiedByUser) {
                // The value is turned into trimmed text whether it arrives as a Float or a String.
                // Blank text leaves both the stored weight and the shown text unchanged, and
                // non-blank text must parse as a float.
                String val = value.toString().trim();
                String weightFormat = isImperial() ? lbsFormat : kilogramFormat;

                if (!val.equals("")) {
                    float weightVal = Float.parseFloat(val);

                    // Only user edits are written back to mProfile, and in imperial mode they are
                    // converted from pounds first. For example, typing 154 stores kgFromLbs(154)
                    // and shows 154 in lbs_format. Values set by code are only displayed, so
                    // redisplaying a converted value never overwrites the stored kilograms.
                    if (isModifiedByUser) {
                        if (isImperial()) {
                            mProfile.weight = MeasuresConverter.kgFromLbs(weightVal);
                        } else {
                            mProfile.weight = weightVal;
                        }
                        source.setSecondaryText(String.format(weightFormat, weightVal));
                    } else {
                        source.setSecondaryText(String.format(weightFormat, weightVal));
                    }
                }

                return 0;
            }
        });
        // A non-zero weight is shown in the current units. A zero weight shows a hint naming the
        // unit instead.
        if (mProfile.weight != 0f) {
            weightItem.setValue(isImperial() ? MeasuresConverter.lbsFromKg(mProfile.weight) : mProfile.weight);
        } else {
            String unit;
            if (isImperial()) {
                unit = getString(R.string.unit_pound);
            } else {
                unit = getString(R.string.unit_kilogramm);
            }

            weightItem.setSecondaryText(String.format(getString(R.string.weight_hint, unit)));
        }

        heightItem = (TwoLinesListItem) v.findViewById(R.id.heightItem);
        heightItem.setEditorCallback(new EditorCallback() {
            public int valueChanged(TwoLinesListItem source, Object value, boolean isModifiedByUser) {
                String val = value.toString().trim();

                if (!val.equals("")) {
                    // Imperial height is typed as feet and inches separated by an apostrophe, such
                    // as 5'10. The apostrophe becomes a dot and parseFtFromFtIn turns that text
                    // into feet. Metric height is parsed directly as centimetres.
                    val = val.replace('\'','.');
                    float heightVal = isImperial() ? MeasuresConverter.parseFtFromFtIn(val) : Float.parseFloat(val);

                    // As with weight, only user edits update mProfile.height, converting feet to
                    // centimetres in imperial mode.
                    if (isModifiedByUser) {
                        if (isImperial()) {
                            mProfile.height = MeasuresConverter.cmFromFt(heightVal);
                        } else {
                            mProfile.height = heightVal;
                        }
                    }

                    // The text is rebuilt from the parsed value: feet and inches through ftOf and
                    // inOf in imperial mode, or centimetres otherwise.
                    if (isImperial()) {
                        source.setSecondaryText(String.format(ftFormat, MeasuresConverter.ftOf(heightVal), MeasuresConverter.inOf(heightVal)));
                    } else {
                        source.setSecondaryText(String.format(centimetreFormat, heightVal));
                    }
                }

                return 0;
            }
        });
        if (mProfile.height != 0f) {
            // Stored centimetres are converted to feet, split into whole feet and inches, and
            // joined with an apostrophe. This is the same form the callback above parses back.
            heightItem.setValue(isImperial() ? "" + MeasuresConverter.ftOf(MeasuresConverter.ftFromCm(mProfile.height)) + '\'' + MeasuresConverter.inOf(MeasuresConverter.ftFromCm(mProfile.height)) : mProfile.height);
        } else {
            String unit = isImperial() ? getString(R.string.unit_foot) : getString(R.string.unit_centimetre);
            heightItem.setSecondaryText(String.format(getString(R.string.height_hint, unit)));
        }

        // The editor matches the unit system: feet-and-inches text for imperial, decimal for
        // metric.
        heightItem.setEditorType(isImperial() ? EditorType.FEET_TEXT : EditorType.DECIMAL);

        TwoLinesListItem lifestyleItem = (TwoLinesListItem) v.findViewById(R.id.lifestyleItem);
        lifestyleItem.setChoiceHolder(new ChoiceHolder<Lifestyle>(getActivity(), Lifestyle.class, null));
        lifestyleItem.setEditorCallback(new EditorCallback() {
            public int valueChanged(TwoLinesListItem source, Object value, boolean isModifiedByUser) {
                mProfile.lifestyle = (Lifestyle) value;
                source.setSecondaryText(getString(mProfile.lifestyle.getNameResId()));
                return 0;
            }
        });
        lifestyleItem.setValue(mProfile.lifestyle);

        TwoLinesListItem measurementItem = (TwoLinesListItem) v.findViewById(R.id.measurementItem);
        measurementItem.setChoiceHolder(new ChoiceHolder<MeasurementSystem>(getActivity(), MeasurementSystem.class, null));
        measurementItem.setEditorCallback(new EditorCallback() {
            public int valueChanged(TwoLinesListItem source, Object value, boolean isModifiedByUser) {
                // Only a user change to a different system redraws weight and height. The system
                // is assigned first, so the isImperial checks below already see the new choice.
                // The stored kilograms and centimetres are never changed here, only shown again in
                // the new units.
                if (isModifiedByUser && mProfile.measurementSystem != (MeasurementSystem) value) {
                    mProfile.measurementSystem = (MeasurementSystem) value;
                    String unit;

                    if (mProfile.weight != 0f) {
                        if (isImperial()) {
                            weightItem.setValue(MeasuresConverter.lbsFromKg(mProfile.weight));
                        } else {
                            weightItem.setValue(mProfile.weight);
                        }
                    } else {
                        if (isImperial()) {
                            unit = getString(R.string.unit_pound);
                        } else {
                            unit = getString(R.string.unit_kilogramm);
                        }

                        weightItem.setSecondaryText(String.format(getString(R.string.weight_hint, unit)));
                    }

                    if (mProfile.height != 0f) {
                        // The editor type is switched before setValue so the height text is edited
                        // in the new unit form.
                        heightItem.setEditorType(isImperial() ? EditorType.FEET_TEXT : EditorType.DECIMAL);
                        heightItem.setValue(isImperial() ? "" + MeasuresConverter.ftOf(MeasuresConverter.ftFromCm(mProfile.height)) + '\'' + MeasuresConverter.inOf(MeasuresConverter.ftFromCm(mProfile.height)) : mProfile.height);
                    } else {
                        unit = isImperial() ? getString(R.string.unit_foot) : getString(R.string.unit_centimetre);
                        heightItem.setSecondaryText(String.format(getString(R.string.height_hint, unit)));
                    }
                }

                // This runs on every call, including the initial setValue below, so the item
                // always shows the current system's name.
                source.setSecondaryText(getString(mProfile.measurementSystem.getNameResId()));
                return 0;
            }
        });
        measurementItem.setValue(mProfile.measurementSystem);

        activateDropboxItem = (LabeledCheckBoxItem) v.findViewById(R.id.activateDropboxItem);
        activateDropboxItem.setChecked(mProfile.dropboxActivated);
        activateDropboxItem.setOnCheckedChangeListener(new LabeledCheckBoxItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckedTextView checkBox, boolean isChecked) {
                // Checking the box stores the flag and starts Dropbox authentication, which
                // onResume completes on return. Unchecking only clears the flag.
                mProfile.dropboxActivated = isChecked;
                if (isChecked) {
                    dropbox.getSession().startAuthentication(getActivity());
                }
            }
        });

        Button finishButton = (Button) v.findViewById(R.id.finishButton);
        finishButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration order: the profile must validate and then save, and only then are
                // the plan and email produced. If the save fails nothing further happens.
                if (isValidFields()) {
                    if (createNewProfile()) {
                        createDefaultPlan();
                        sendEmail();

                        // The success dialog is built here but shown later. checkAgeUnder18 shows
                        // it directly, or after the under-18 warning is closed.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getString(R.string.successfully_registered));
                        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK opens TabsActivity and finishes the hosting activity with
                                // RESULT_OK.
                                Intent intent = new Intent(getActivity(), TabsActivity.class);
                                startActivity(intent);
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        });
                        // No cancel handler is set, so cancelling the success dialog neither opens
                        // TabsActivity nor finishes the activity.
                        builder.setOnCancelListener(null);

                        checkAgeUnder18(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                builder.show();
                            }
                        });
                    }
                }
            }
        });


        Button deleteButton = (Button) v.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation: Yes runs deleteProfile, and No just dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.delete_profile_warning))
                        .setPositiveButton(R.string.yes, deleteProfile)
                        .setNegativeButton(R.string.no, null)
                        .create()
                        .show();
            }
        });


        Button saveButton = (Button) v.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save in edit mode updates the existing row, reloads the current profile,
                // rebuilds the plan, and stores the Dropbox session if it is linked. An
                // SQLException is logged and returns before setResult, so the screen stays open.
                if (isValidFields()) {
                    try {
                        getHelper().getProfileDao().update(mProfile);
                        getHelper().refreshCurrentProfile();
                        createDefaultPlan();

                        if (dropbox.getSession().isLinked()) {
                            DropBoxSessionStore.save(dropbox, getActivity(), mProfile.id);
                        }
                    } catch (SQLException e) {
                        Log.e(TAG, e.getMessage(), e);
                        return;
                    }

                    // Completion is reported through TabFragment.setResult with an empty bundle.
                    setResult(Bundle.EMPTY);
                }
            }
        });

        View editButtons = v.findViewById(R.id.editButtons);
        View dropboxItem = v.findViewById(R.id.dropboxItem);
        final View title = v.findViewById(R.id.title);

        // Edit mode shows the title, the Save/Delete buttons and the Dropbox item. New-profile
        // mode shows only the Finish button.
        if (mEditMode) {
            editButtons.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            dropboxItem.setVisibility(View.VISIBLE);
        } else {
            editButtons.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            dropboxItem.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Reads mProfile on every call, so the callbacks always see the latest measurement-system
     * choice.
     */
    private boolean isImperial() {
        return mProfile.measurementSystem == MeasurementSystem.IMPERIAL;
    }

    /**
     * MyPlan computes calories by target date and day norms from the helper's data. The result is
     * copied into the single stored Plan, or into a new one if none exists, and written with
     * createOrUpdate. An SQLException is only logged, and callers continue as if it had succeeded.
     */
    private void createDefaultPlan() {
        try {
            MyPlan myPlan = new MyPlan(getHelper());
            myPlan.calculateCaloriesByTargetDate();
            myPlan.automaticDayNorms();
            Plan daoPlan = getHelper().getPlanDao().getPlan();
            if (daoPlan == null) {
                daoPlan = new Plan();
            }

            MyPlanUtil.fillPlanEntity(daoPlan, myPlan);

            getHelper().getPlanDao().createOrUpdate(daoPlan);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void sendEmail() {
        // Skipped when the email is null or empty. The intent carries the address, the subject, a
        // message built from the name and password, and the result receiver under the key
        // "ResultReceiver".
        if (mProfile.email != null && !mProfile.email.equals("")) {
            Intent email = new Intent(getActivity(), MailerService.class);
            email.putExtra(Intent.EXTRA_EMAIL, mProfile.email);
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_remind_password_subject));
            email.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_remind_password_message, mProfile.name, mProfile.password));
            email.putExtra("ResultReceiver", mEmaiStatusReceiver);

            getActivity().startService(email);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaches the receiver so mail results become toasts while the fragment is resumed.
        mEmaiStatusReceiver.setReceiver(mEmailResultReceiver);

        // On return from the Dropbox auth flow, a session that reports success but is not yet
        // linked is completed here. Save and createNewProfile can then see it as linked and store
        // it.
        if (!dropbox.getSession().isLinked() && dropbox.getSession().authenticationSuccessful()) {
            dropbox.getSession().finishAuthentication();
        }
    }

    @Override
    public void onPause() {
        // The receiver's target is cleared before the fragment pauses.
        mEmaiStatusReceiver.setReceiver(null);
        super.onPause();
    }

    /**
     * Writes the profile with createOrUpdate, saves it to the default shared preferences, and
     * reloads the helper's current profile. It stores the Dropbox session only when linked. It
     * returns false on an SQLException so the Finish handler stops.
     */
    private boolean createNewProfile() {
        boolean result = true;

        try {
            getHelper().getProfileDao().createOrUpdate(mProfile);

            PreferenceUtils.saveProfile(PreferenceManager.getDefaultSharedPreferences(getActivity()), mProfile);
            getHelper().refreshCurrentProfile();

            if (dropbox.getSession().isLinked()) {
                DropBoxSessionStore.save(dropbox, getActivity(), mProfile.id);
            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
            result = false;
        }

        return result;
    }

    /**
     * The age in years comes from the birthday. Under 18 shows a warning whose Close button runs
     * the listener. Otherwise the listener is called at once with a null dialog and which 0. For
     * example, an age of 16.5 gives the warning, and 18.0 goes straight through.
     */
    private void checkAgeUnder18(DialogInterface.OnClickListener listener) {
        boolean result = true;
        float age = TimeUtils.getYearsBeforeNow(mProfile.birthday);

        if (age < 18) {
            result = false;
        }

        if (!result) {
            showDialog(DIALOG_AGE_UNDER_18, listener);
        } else {
            if (listener != null) {
                listener.onClick(null, 0);
            }
        }
    }

    /**
     * Checks age, then weight, then height, showing the dialog for the first failure and returning
     * false. Age must lie between 12 and 200 inclusive. For example, an untouched new profile has
     * today's birthday, so its age is 0 and it gets the wrong-age dialog, even though its weight
     * and height are also 0.
     */
    private boolean isValidFields() {
        boolean result = false;

        float age = TimeUtils.getYearsBeforeNow(mProfile.birthday);

        if (age < 12 || age > 200) {
            result = false;
            showDialog(DIALOG_WRONG_AGE);
        } else {
            if (mProfile.weight <= 0f) {
                showDialog(DIALOG_WEIGHT_IS_EMPTY);
            } else {
                if (mProfile.height <= 0f) {
                    showDialog(DIALOG_HEIGHT_IS_EMPTY);
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Without a listener, the Close button only dismisses the dialog.
     */
    private void showDialog(int dialogId) {
        showDialog(dialogId, null);
    }

    private void showDialog(int dialogId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // An id outside the four constants produces a dialog with no message and no button.
        switch (dialogId) {
            case DIALOG_WEIGHT_IS_EMPTY:
                builder.setMessage(getString(R.string.weight_is_empty)).setPositiveButton(getString(R.string.close), listener);
                break;
            case DIALOG_HEIGHT_IS_EMPTY:
                builder.setMessage(getString(R.string.height_is_empty)).setPositiveButton(getString(R.string.close), listener);
                break;
            case DIALOG_WRONG_AGE:
                builder.setMessage(getString(R.string.wrong_age)).setPositiveButton(getString(R.string.close), listener);
                break;
            case DIALOG_AGE_UNDER_18:
                builder.setMessage(getString(R.string.reg_message_under_18)).setPositiveButton(getString(R.string.close), listener);
                break;
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Short toast centred on screen, used for the mail results.
     */
    private void showToast(int resId) {
        Toast toast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * Deletes the helper's current profile rather than mProfile. On an SQLException it logs and
     * stops, leaving the preferences and screen as they were. On success it clears the saved
     * profile preferences, reloads the current profile, opens ProfilesActivity with a slow fade,
     * and finishes with RESULT_FIRST_USER.
     */
    DialogInterface.OnClickListener deleteProfile = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                getHelper().getProfileDao().delete(getHelper().getCurrentProfile());
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
                return;
            }

            PreferenceUtils.clearProfile(PreferenceManager.getDefaultSharedPreferences(getActivity()));
            getHelper().refreshCurrentProfile();

            Intent intent = new Intent(getActivity(), ProfilesActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fade_in_slow, R.anim.fade_out_slow);
            getActivity().setResult(Activity.RESULT_FIRST_USER);
            getActivity().finish();
        }
    };

    /**
     * Any result code other than 1 or 2 shows nothing.
     */
    DetachableResultReceiver.Receiver mEmailResultReceiver = new DetachableResultReceiver.Receiver() {
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // result codes sent back by MailerService: 1 on success, 2 on failure
            switch (resultCode) {
                case 1:
                    showToast(R.string.message_password_sent_successfully);
                    break;

                case 2:
                    showToast(R.string.message_password_sent_error);
                    break;
            }
        }
    };
}
