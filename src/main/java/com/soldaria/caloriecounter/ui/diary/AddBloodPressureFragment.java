/*
 * Collects a systolic and a diastolic reading plus a time of day, and hands them back as a
 * BloodPressure result. In onCreate the calendar starts at the fragment's date. The time picker
 * changes only its hour and minute. The OK button reads both text fields and the calendar, builds
 * the entity, wraps it in a Bundle and passes it to setResult.
 */
package com.soldaria.caloriecounter.ui.diary;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.entities.BloodPressure;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.util.Calendar;
import java.util.Date;

public class AddBloodPressureFragment extends TabFragment {

	/**
	 * Holds the reading's timestamp. It is created in onCreate and shared by the time label, the
	 * picker callback and the OK handler.
	 */
	private Calendar calendar;
	private TextView pressureHighView;
	private TextView pressureLowView;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.calendar = Calendar.getInstance();
		this.calendar.setTime(getDate());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final View rootView = inflateView(inflater, R.layout.fragment_add_blood_pressure, container, false);

		pressureHighView = (TextView) rootView.findViewById(R.id.blood_pressure_high);
		pressureLowView = (TextView) rootView.findViewById(R.id.blood_pressure_low);
		final TextView timeView = (TextView) rootView.findViewById(R.id.time);
		timeView.setText(
				String.format(getString(R.string.time_format), this.calendar.getTime()));
		timeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The picker opens at the calendar's current hour and minute, and the final false
				// argument puts it in 12-hour mode.
				final TimePickerDialog dialog = new TimePickerDialog(getActivity(),
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(final TimePicker timePicker, final int hour, final int minute) {
								// Only hour and minute are replaced, so the day taken from
								// getDate() and the other fields keep their values.
								calendar.set(Calendar.HOUR_OF_DAY, hour);
								calendar.set(Calendar.MINUTE, minute);
								timeView.setText(
										String.format(getString(R.string.time_format), calendar.getTime()));
							}
						},
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), false
				);
				dialog.show();
			}
		});
		final Button okButton = (Button) rootView.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final CharSequence pressureHigh = pressureHighView.getText();
				final CharSequence pressureLow = pressureLowView.getText();
				final Date time = calendar.getTime();
				// No result is set unless both fields hold text, so an empty field makes the click
				// do nothing.
				if (pressureHigh.length() > 0 && pressureLow.length() > 0) {
					final BloodPressure bloodPressure = new BloodPressure();
					bloodPressure.date = time;
					bloodPressure.high = Integer.parseInt(pressureHigh.toString());
					bloodPressure.low = Integer.parseInt(pressureLow.toString());
					final Bundle result = new Bundle();
					// This key must match the one BloodPressuresFragment reads in onReceiveResult.
					result.putSerializable("com.soldaria.caloriecounter.extra.BLOOD_PRESSURE", bloodPressure);
					setResult(result);
				}
			}
		});

		return rootView;
	}
}
