/*
 * Hosts NewProfileFragment in fragment_container and gives it the current time under "date" as its
 * argument.
 */
package com.soldaria.caloriecounter.ui.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.util.Date;

public class NewProfileActivity extends FragmentActivity {
    private Button nextButton;
    private TwoLinesListItem nameItem;
    private TwoLinesListItem passwordItem;
    private TwoLinesListItem confirmPasswordItem;
    private TwoLinesListItem emailItem;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_profile);

        // On recreation, the fragment manager restores the existing fragment from saved state.
        // Adding one here would put a second copy in the container.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        NewProfileFragment profileFragment = new NewProfileFragment();
        Bundle arguments = new Bundle();
        // The date is taken once, when the activity is first created, and is kept across
        // recreation through the restored fragment's arguments.
        arguments.putSerializable("date", new Date());
        profileFragment.setArguments(arguments);
        fragmentTransaction.add(R.id.fragment_container, profileFragment);
        fragmentTransaction.commit();
    }
}
