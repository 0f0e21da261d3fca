/*
 * Filters a list of activities by the text typed into a search box and returns the one the user
 * taps. The full list comes in the "allActivities" argument and is copied into allActivities, and
 * resultActivities starts as a copy of it. Every text change refills resultActivities with the
 * activities whose names contain the typed text, ignoring case, and the adapter, which reads
 * resultActivities, is told to redraw. Opening the view focuses the box and requests the keyboard.
 * A tap hides the keyboard and passes the activity under "activity" to setResult.
 */
package com.soldaria.caloriecounter.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.entities.Activity;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchActivitiesFragment extends TabFragment implements AdapterView.OnItemClickListener {
    private final List<Activity> allActivities = new ArrayList<Activity>();
    /**
     * Holds the current matches and is the list the adapter reads. It is changed in place so the
     * adapter keeps seeing the same instance.
     */
    private final List<Activity> resultActivities = new ArrayList<Activity>();
    private ListView resultView;
    private EditText editText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            allActivities.addAll((ArrayList<Activity>) args.getSerializable("allActivities"));
            // Before any typing, every activity is shown.
            resultActivities.addAll(allActivities);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflateView(inflater, R.layout.fragment_search_activities, container, false);

        resultView = (ListView) view.findViewById(android.R.id.list);
        resultView.setAdapter(new ActivitiesAdapter());
        resultView.setOnItemClickListener(this);

        editText = (EditText) view.findViewById(R.id.searchText);
        // Posted so the focus and keyboard request run later on the UI thread rather than during
        // view creation.
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (keyboard != null) {
                    keyboard.toggleSoftInput(0, 1);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                resultActivities.clear();

                // Typed text is matched literally, not as a regular expression
                String search = Pattern.quote(editable.toString().toLowerCase());
                // With matches() the whole name must match, so both branches amount to "contains".
                // Typing "run" keeps "running" through the first branch and "trail run" through
                // the second. Empty text keeps every activity.
                Pattern pattern = Pattern.compile("(^" + search + "|(.*" + search + ")).*");
                for (Activity activity : allActivities) {
                    // Both the name and the search text are lower-cased, so typing "Run" finds
                    // "RUNNING".
                    Matcher matcher = pattern.matcher(activity.name.toLowerCase());
                    if (matcher.matches()) {
                        resultActivities.add(activity);
                    }
                }
                // Tells the adapter the list was refilled, so the rows are redrawn.
                ((ActivitiesAdapter) resultView.getAdapter()).notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Bundle result = new Bundle();
        // The item is read from the adapter, so the position refers to the filtered results, not
        // allActivities.
        result.putSerializable("activity", (Activity) adapterView.getItemAtPosition(position));

        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            keyboard.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
        }

        setResult(result);
    }

    class ActivitiesAdapter extends ArrayAdapter<Activity> {
        ActivitiesAdapter() {
            super(getActivity(), R.layout.list_item_text, resultActivities);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates or reuses a list_item_text row, and its text is then set to
            // the activity name.
            TextView view = (TextView) super.getView(position, convertView, parent);
            Activity item = getItem(position);
            view.setText(item.name);
            return view;
        }
    }
}
