/*
 * Edits an activity's name and calories per hour, and creates a new activity when no "activity"
 * argument is passed. onCreate decides the mode and prepares currentActivity. onCreateView wires
 * two editor rows whose callbacks write straight into that object. It then wires a save or add
 * button that validates the object and writes it with createOrUpdate, and a delete button that
 * removes it. In create mode the saved activity is returned through setResult under "activity"; in
 * edit mode the fragment only pops the back stack.
 */
package com.soldaria.caloriecounter.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.dao.ActivityDao;
import com.soldaria.caloriecounter.db.entities.Activity;
import com.soldaria.caloriecounter.util.ui.EditorCallback;
import com.soldaria.caloriecounter.util.ui.TabFragment;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.sql.SQLException;

public class QuickAddActivityFragment extends TabFragment {
    public static final String TAG = "QuickAddActivity";
    private ActivityDao activityDao;
    private Activity currentActivity;
    /**
     * True only when no activity came in the arguments. It picks the add button over the save
     * button, hides delete, and decides whether a result is sent after saving.
     */
    private boolean createMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            activityDao = getHelper().getActivityDao();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        Bundle args = getArguments();
        if (args != null) {
            currentActivity = (Activity) args.getSerializable("activity");
        }

        if (currentActivity == null) {
            createMode = true;
            currentActivity = new Activity();
            // A new activity starts with no name and belongs to the profile the helper reports as
            // current.
            currentActivity.setProfile(getHelper().getCurrentProfile());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflateView(inflater, R.layout.fragment_quick_add_activity, container, false);

        TwoLinesListItem nameItem = (TwoLinesListItem) view.findViewById(R.id.nameItem);
        nameItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem view, Object value, boolean userValue) {
                // Blank or whitespace-only input clears the name, so the save check below rejects
                // it. Otherwise the trimmed text is stored, e.g. "  Swimming " becomes "Swimming".
                if (value != null && value.toString().trim().length() != 0) {
                    currentActivity.name = value.toString().trim();
                    view.setSecondaryText(currentActivity.name);
                } else {
                    currentActivity.name = null;
                    view.setSecondaryText(getString(R.string.hint_input_activity_name));
                }
                return 0;
            }
        });
        // Only an edited activity has a name to preload; for a new one the row is left as it is.
        if (currentActivity.name != null) {
            nameItem.setValue(currentActivity.name);
        }

        TwoLinesListItem caloriesItem = (TwoLinesListItem) view.findViewById(R.id.caloriesItem);
        caloriesItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem view, Object value, boolean userValue) {
                if (value != null && value.toString().trim().length() != 0) {
                    String caloriesStr = value.toString();
                    float calories = Float.parseFloat(caloriesStr);
                    currentActivity.caloriesPerHour = calories;
                    // The row shows whole calories, e.g. 250.6 is shown as "251 cal".
                    view.setSecondaryText(String.format("%.0f cal", calories));
                } else {
                    // Empty input stores zero, which passes the negative check on save.
                    currentActivity.caloriesPerHour = 0;
                    view.setSecondaryText(getString(R.string.hint_input_calories_per_hour));
                }
                return 0;
            }
        });
        if (currentActivity.caloriesPerHour > 0) {
            // The cast drops the fraction, so a stored 250.6 is preloaded as 250.
            caloriesItem.setValue((int) currentActivity.caloriesPerHour);
        }

        // One listener serves both modes. The button id is picked by createMode, and the unused
        // button is hidden at the end of this method.
        View saveButton = view.findViewById(createMode ? R.id.addButton : R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentActivity.name == null) {
                    Toast.makeText(getActivity(), R.string.message_input_name, Toast.LENGTH_SHORT).show();
                } else if (currentActivity.caloriesPerHour < 0) {
                    Toast.makeText(getActivity(), R.string.message_input_calories, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        activityDao.createOrUpdate(currentActivity);
                    } catch (SQLException e) {
                        // A failed write is logged and the fragment stays open.
                        Log.e(TAG, e.getMessage(), e);
                        return;
                    }
                    if (createMode) {
                        Bundle result = new Bundle();
                        result.putSerializable("activity", currentActivity);
                        // Create mode pops the back stack and then passes the activity just
                        // written by createOrUpdate to setResult.
                        getActivity().getSupportFragmentManager().popBackStack();
                        setResult(result);
                    } else {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            }
        });

        View deleteButton = view.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Delete can only be used in edit mode, because the button is hidden when
                    // createMode is true. On failure the error is logged and the screen stays
                    // open.
                    activityDao.delete(currentActivity);
                    getActivity().getSupportFragmentManager().popBackStack();
                } catch (SQLException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });

        deleteButton.setVisibility(createMode ? View.GONE : View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        (!createMode ? view.findViewById(R.id.addButton) : view.findViewById(R.id.saveButton)).setVisibility(View.GONE);
        return view;
    }
}
