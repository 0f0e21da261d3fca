/*
 * Hosts a single MoreFragment in the fragment container and gives it the current date under the
 * "date" argument. Once attached to a window, it also asks for an RGBA_8888 surface format.
 */
package com.soldaria.caloriecounter.ui.more;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.soldaria.caloriecounter.R;

import java.util.Date;

/**
 * This class represents 'More' section.
 */
public class MoreActivity extends FragmentActivity {

	@Override
    public void onAttachedToWindow() {
		super.onAttachedToWindow();
        // Requests a window surface with 8 bits for each of the red, green, blue and alpha
        // channels.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_more);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		MoreFragment moreFragment = new MoreFragment();

		Bundle arguments = new Bundle();
		// The date is taken when the activity is created, so the fragment sees that moment rather
		// than when it later reads its arguments.
		arguments.putSerializable("date", new Date());
		moreFragment.setArguments(arguments);

		// Added only on first creation; a restored state already holds the fragment.
		if (savedInstanceState == null) {
			fragmentTransaction.add(R.id.fragment_container, moreFragment);
			fragmentTransaction.commit();
		}
	}
}
