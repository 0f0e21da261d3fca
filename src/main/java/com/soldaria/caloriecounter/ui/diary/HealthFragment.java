/*
 * Menu of three health sections: blood pressure, blood sugar and mood. Each button carries an
 * index tag and shares one click handler, which maps the tag to the fragment class to open. Date
 * changes are passed back under "date", which DiaryFragment reads for request code 9.
 */
package com.soldaria.caloriecounter.ui.diary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.util.Date;

public class HealthFragment extends TabFragment implements View.OnClickListener {

	
	/**
	 * Tag values set on the buttons; onClick switches on these same constants.
	 */
	private static final int INDEX_BLOOD_PRESSURE = 0;
	private static final int INDEX_BLOOD_SUGAR = 1;
	private static final int INDEX_MOOD = 2;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View rootView = inflateView(inflater, R.layout.fragment_health, container, false);

		TextView bloodPressureButton = (TextView) rootView.findViewById(R.id.blood_pressure_button);
		TextView bloodSugarButton = (TextView) rootView.findViewById(R.id.blood_sugar_button);
		TextView moodButton = (TextView) rootView.findViewById(R.id.mood_button);

		bloodPressureButton.setTag(INDEX_BLOOD_PRESSURE);
		bloodPressureButton.setOnClickListener(this);
		bloodSugarButton.setTag(INDEX_BLOOD_SUGAR);
		bloodSugarButton.setOnClickListener(this);
		moodButton.setTag(INDEX_MOOD);
		moodButton.setOnClickListener(this);
		
		setupCurrentDate();		
		
		return rootView;
	}
	
	@Override
	protected void dateChanged(Date oldDate, Date newDate) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("date", getDate());
		setResult(bundle);
	}

	@Override
	public void onClick(View v) {
		// The tag was stored as an autoboxed Integer and is unboxed by the switch.
		Integer itemIndex = (Integer)v.getTag();
		Class<? extends TabFragment> nextFragment;
		switch(itemIndex) {
			case INDEX_BLOOD_PRESSURE: {
				nextFragment = BloodPressuresFragment.class;
				break;
			}
			case INDEX_BLOOD_SUGAR: {
				nextFragment = BloodSugarsFragment.class;
				break;
			}
			case INDEX_MOOD: {
				nextFragment = MoodFragment.class;
				break;
			}
			// Any other tag opens the blood pressure screen.
			default: {
				nextFragment = BloodPressuresFragment.class;
			}
		}
		// Opens the chosen screen with no arguments and no request code, so it sends no date back
		// here.
		replaceFragment(nextFragment, Bundle.EMPTY);
	}
	
	
}
