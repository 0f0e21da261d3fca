/*
 * Collects one blood sugar value and a time of day, and returns them as a BloodSugar result. The
 * value is shown and typed in the current profile's unit but stored in mmol. For imperial profiles
 * the input goes through MeasuresConverter.mmolFromMg before the entity is built. The calendar
 * starts at the fragment's date, and the time picker edits only its hour and minute. The OK
 * handler reads the field and the calendar and passes the entity to setResult.
 */
package com.soldaria.caloriecounter.ui.diary;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.entities.BloodSugar;
import com.soldaria.caloriecounter.db.masterdata.MeasurementSystem;
import com.soldaria.caloriecounter.util.MeasuresConverter;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.util.Calendar;
import java.util.Date;

public class AddBloodSugarFragment extends TabFragment {

	private Calendar calendar;
	private EditText sugarView;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.calendar = Calendar.getInstance();
		this.calendar.setTime(getDate());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final View rootView = inflateView(inflater, R.layout.fragment_add_blood_sugar, container, false);

		sugarView = (EditText) rootView.findViewById(R.id.blood_sugar);
		// Prefills a default in the profile's unit: 80 for imperial, 5 for any other system.
		sugarView.setText(getHelper().getCurrentProfile().measurementSystem == MeasurementSystem.IMPERIAL ? "80" : "5");
		final TextView timeView = (TextView) rootView.findViewById(R.id.time);
		timeView.setText(
				String.format(getString(R.string.time_format), this.calendar.getTime()));
		timeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The dialog opens in 12-hour mode at the stored hour and minute. Its callback
				// changes only those two calendar fields and then refreshes the label.
				final TimePickerDialog dialog = new TimePickerDialog(getActivity(),
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(final TimePicker timePicker, final int hour, final int minute) {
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
				final CharSequence sugar = sugarView.getText();
				final Date time = calendar.getTime();
				if (sugar.length() > 0) {
					final BloodSugar bloodSugar = new BloodSugar();
					bloodSugar.date = time;
					final float value;
					// Text that does not parse as a float ends the click early, and no result is
					// set.
					try {
						value = Float.parseFloat(sugar.toString());
					} catch (final NumberFormatException e) {
						return;
					}
					// The profile is read again at click time. Under imperial, a typed 90 is
					// converted to mmol before it is stored; under any other system the typed
					// number is stored as is.
					bloodSugar.sugar = getHelper().getCurrentProfile().measurementSystem == MeasurementSystem.IMPERIAL ?
							MeasuresConverter.mmolFromMg(value) : value;
					final Bundle result = new Bundle();
					// This key must match the one BloodSugarsFragment reads in onReceiveResult.
					result.putSerializable("com.soldaria.caloriecounter.extra.BLOOD_SUGAR", bloodSugar);
					setResult(result);
				}
			}
		});
		return rootView;
	}
}
