/*
 * Diary home screen: shows the BMI for the selected date and opens the health, photo and body
 * tracker screens. Health and body tracker open for a result with request codes 9 and 10. When
 * either returns a "date", the diary switches to it, so the date stays the same across screens.
 * BMI weight and height come from that day's body record, or from the profile if there is none.
 */
package com.soldaria.caloriecounter.ui.diary;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.entities.BodyRecord;
import com.soldaria.caloriecounter.db.masterdata.PhotoType;
import com.soldaria.caloriecounter.ui.photo.ProfilePhotosFragment;
import com.soldaria.caloriecounter.util.BannerProcessor;
import com.soldaria.caloriecounter.util.ui.BMIComponent;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.sql.SQLException;
import java.util.Date;

public class DiaryFragment extends TabFragment { 

	
	private BMIComponent bmiView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View rootView = inflateView(inflater, R.layout.fragment_diary, container, false);

		TextView healthButton = (TextView) rootView.findViewById(R.id.healthButton);
		healthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 9 is matched in onReceiveResult to take the date that
				// HealthFragment puts in its result.
				replaceFragmentForResult(HealthFragment.class, Bundle.EMPTY, 9);
			}
		});
		
		TextView photosButton = (TextView) rootView.findViewById(R.id.photosButton);
		photosButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle args = new Bundle();
				// The photo screen gets the DIARY photo type under this extra key and is opened on
				// "rootBackStack" without a result.
				args.putSerializable("com.soldaria.caloriecounter.extra.PHOTO_TYPE", PhotoType.DIARY);
				replaceFragment(ProfilePhotosFragment.class, args, "rootBackStack");				
			}
		});
		
		bmiView = (BMIComponent) rootView.findViewById(R.id.bmiView);
		showBMI();
		
		TextView bodytrackerButton = (TextView) rootView.findViewById(R.id.bodytrackerButton);
		bodytrackerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Request code 10 pairs with the "date" result set in
				// BodyTrackerFragment.dateChanged.
				replaceFragmentForResult(BodyTrackerFragment.class, Bundle.EMPTY, 10);
			}
		});
		
		setupCurrentDate();
		
		return rootView;
	}

	@Override
	protected void dateChanged(Date oldDate, Date newDate) {
		showBMI();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Computed again on resume, so weight or height edited in the body tracker shows on
		// return.
		showBMI();
		BannerProcessor.showBanner(getActivity(), getView(), "diary.html");
		BannerProcessor.hideProViews(getActivity(), getView());
	}

	@Override
	public void onReceiveResult(int requestCode, Bundle result) {
		// Only these two codes carry a "date"; any other result is ignored.
		if (requestCode == 10 || requestCode == 9) {
			Date date = (Date)result.getSerializable("date");
			// A result without a date leaves the current date unchanged.
			if (date != null) {
				setDate(date);
			}
		}		
	}

	private void showBMI() {
		try {
			BodyRecord record = getHelper().getBodyRecordDao().findByDate(getDate());
			float weight, height;
			// With no stored record for the date, the profile values are used; a record exists
			// only once a measurement has been edited for that date.
			weight = record == null ? getHelper().getCurrentProfile().weight : record.weight;
			height = record == null ? getHelper().getCurrentProfile().height : record.height;
			bmiView.setWeightValue(weight);
			bmiView.setHeightValue(height);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

}
