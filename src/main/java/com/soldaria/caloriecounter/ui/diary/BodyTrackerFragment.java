/*
 * Shows and edits one day's body measurements: height, twelve girths and weight. onCreate loads
 * the record for the current date, or builds one. onResume sets the body image by gender, attaches
 * one listener per field and sets the units. refreshFields shows the record's metric values in the
 * chosen system. Each edit is converted back to centimetres or kilograms, written into the shared
 * bodyRecord and saved at once. On a date change, the focused field reports its value first, then
 * the new date's record is loaded and the fields are redrawn.
 */
package com.soldaria.caloriecounter.ui.diary;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.dao.BodyRecordDao;
import com.soldaria.caloriecounter.db.entities.BodyRecord;
import com.soldaria.caloriecounter.db.masterdata.Gender;
import com.soldaria.caloriecounter.db.masterdata.MeasurementSystem;
import com.soldaria.caloriecounter.util.MeasuresConverter;
import com.soldaria.caloriecounter.util.ui.BodyParameterView;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.sql.SQLException;
import java.util.Date;

public class BodyTrackerFragment extends TabFragment {

	

	private final static String TAG = BodyTrackerFragment.class.getSimpleName();
	
	private BodyRecordDao bodyRecordDao;
	private BodyRecord bodyRecord;
	private ImageView bodyImage;
	private BodyParameterView heightView;
	/**
	 * Slot i belongs to BodyParam.values()[i], so the order here must follow the enum; the last
	 * slot is weight, which the unit code handles apart from the lengths.
	 */
	private BodyParameterView[] paramViews;
	
	/**
	 * Cached from the current profile and read again in onResume, so a profile change shows when
	 * the screen returns.
	 */
	private boolean imperialSystem;
	private Gender gender;
	
	/**
	 * Must equal the number of BodyParam constants, since both loops index paramViews and
	 * BodyParam.values() with the same i.
	 */
	private static final int PARAM_COUNT = 13;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			bodyRecordDao = getHelper().getBodyRecordDao();
			// Needs bodyRecordDao assigned on the line above, because initBodyRecord queries
			// through it.
			initBodyRecord();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		imperialSystem = (getHelper().getCurrentProfile().measurementSystem == MeasurementSystem.IMPERIAL);
		gender = getHelper().getCurrentProfile().gender;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View rootView = inflateView(inflater, R.layout.fragment_diary_bodytracker, container, false);
		
		bodyImage = (ImageView) rootView.findViewById(R.id.body_image);
		
		heightView = (BodyParameterView) rootView.findViewById(R.id.heightText);
		
		// The indices below follow BodyParam's declaration order, from NECK at 0 to WEIGHT at 12.
		paramViews = new BodyParameterView[PARAM_COUNT];
		paramViews[0] = (BodyParameterView) rootView.findViewById(R.id.neckEdit);
		paramViews[1] = (BodyParameterView) rootView.findViewById(R.id.chestEdit);
		paramViews[2] = (BodyParameterView) rootView.findViewById(R.id.upArmLeftEdit);
		paramViews[3] = (BodyParameterView) rootView.findViewById(R.id.upArmRightEdit);
		paramViews[4] = (BodyParameterView) rootView.findViewById(R.id.forearmLeftEdit);
		paramViews[5] = (BodyParameterView) rootView.findViewById(R.id.forearmRightEdit);
		paramViews[6] = (BodyParameterView) rootView.findViewById(R.id.waistEdit);
		paramViews[7] = (BodyParameterView) rootView.findViewById(R.id.hipsEdit);
		paramViews[8] = (BodyParameterView) rootView.findViewById(R.id.thighLeftEdit);
		paramViews[9] = (BodyParameterView) rootView.findViewById(R.id.thighRightEdit);
		paramViews[10] = (BodyParameterView) rootView.findViewById(R.id.calfLeftEdit);
		paramViews[11] = (BodyParameterView) rootView.findViewById(R.id.calfRightEdit);
		paramViews[12] = (BodyParameterView) rootView.findViewById(R.id.weightEdit);
		
		
		setupCurrentDate();
		
		return rootView;
	}
	
	@Override
	protected void dateChanged(Date oldDate, Date newDate) {
		// Hands the selected date back to the opener under "date"; DiaryFragment reads this key
		// for request code 10 and moves to that date.
		Bundle bundle = new Bundle();
		bundle.putSerializable("date", getDate());
		setResult(bundle);
		
		// Runs before initBodyRecord replaces bodyRecord, so a value the focused field reports
		// still goes to the record of the date being left.
		for (int i = 0; i < PARAM_COUNT; i++) {
			if (paramViews[i].isFocused()) {
				paramViews[i].performValueChanged();
			}
		}
		
		try {
			initBodyRecord();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		refreshFields();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		imperialSystem = (getHelper().getCurrentProfile().measurementSystem == MeasurementSystem.IMPERIAL);
		gender = getHelper().getCurrentProfile().gender;
		
		// Only MALE and FEMALE change the picture; other values leave the image as it is.
		switch (gender) {
		case MALE:
			bodyImage.setImageResource(R.drawable.body_man);
			break;
		case FEMALE:
			bodyImage.setImageResource(R.drawable.body_woman);
			break;
		default:
			// nothing to do
			break;		
		}
		
		for (int i = 0; i < PARAM_COUNT; i++) {
			// Each listener is bound to the BodyParam at the same index, and the listeners are set
			// again on every resume.
			paramViews[i].setOnValueChangedListener(new OnBodyParameterChangedListener(BodyParam.values()[i]));
		}
		
		// All fields except the last are lengths, shown in inches or centimetres.
		for (int i = 0; i < PARAM_COUNT - 1; i++) {
			if (imperialSystem) {
				paramViews[i].setMetricUnit(R.string.unit_inch);
			} else {
				paramViews[i].setMetricUnit(R.string.unit_centimetre);
			}
		}
		
		// Imperial height is shown as a feet'inches string built in refreshFields, and weight in
		// pounds.
		if (imperialSystem) {
			heightView.setMetricUnit(R.string.unit_foot);
			paramViews[PARAM_COUNT - 1].setMetricUnit(R.string.unit_pound);
		} else {
			heightView.setMetricUnit(R.string.unit_centimetre);
			paramViews[PARAM_COUNT - 1].setMetricUnit(R.string.unit_kilogramm);
		}
		
		refreshFields();
	}

	private void initBodyRecord() throws SQLException {
		// The record found here has already been saved; a new one stays unsaved until the first
		// edit calls createOrUpdate.
		bodyRecord = bodyRecordDao.findByDate(getDate());
		if (bodyRecord == null) {
			bodyRecord = new BodyRecord();
			bodyRecord.date = getDate();
			// Profile height and weight are only the fallback; a previous record overwrites them
			// below.
			bodyRecord.height = getHelper().getCurrentProfile().height;
			bodyRecord.weight = getHelper().getCurrentProfile().weight;
			
			// Copies every measurement, height and weight included, from the latest earlier
			// record, so a new day starts from the last known values.
			BodyRecord lastRecord = bodyRecordDao.findLastBeforeDate(getDate());
			if (lastRecord != null) {
				bodyRecord.armUpLeft = lastRecord.armUpLeft;
				bodyRecord.armUpRight = lastRecord.armUpRight;
				bodyRecord.calfLeft = lastRecord.calfLeft;
				bodyRecord.calfRight = lastRecord.calfRight;
				bodyRecord.chest = lastRecord.chest;
				bodyRecord.forearmLeft = lastRecord.forearmLeft;
				bodyRecord.forearmRight = lastRecord.forearmRight;
				bodyRecord.height = lastRecord.height;
				bodyRecord.hips = lastRecord.hips;
				bodyRecord.neck = lastRecord.neck;
				bodyRecord.thighLeft = lastRecord.thighLeft;
				bodyRecord.thighRight = lastRecord.thighRight;
				bodyRecord.waist = lastRecord.waist;
				bodyRecord.weight = lastRecord.weight;
			}
		}
	}

	private void refreshFields() {
		String heightValue;
		if (imperialSystem) { 
			// The record holds centimetres: it is converted to inches, then split into feet and
			// inches, for example 71.7 in becomes "6'0".
			heightValue = makeLengthInFeet(MeasuresConverter.inFromCm(bodyRecord.height));
		} else {
			heightValue = String.valueOf(MeasuresConverter.round(bodyRecord.height, 2));
		}
		
		// Same indices as paramViews; lengths become inches and weight becomes pounds only in the
		// imperial system.
		float[] values = new float[paramViews.length];
		values[0] = imperialSystem ? MeasuresConverter.inFromCm(bodyRecord.neck) : bodyRecord.neck;
		values[1] = imperialSystem ? MeasuresConverter.inFromCm(bodyRecord.chest) : bodyRecord.chest;
		values[2] = imperialSystem ? MeasuresConverter.inFromCm(bodyRecord.armUpLeft) : bodyRecord.armUpLeft;
		values[3] = imperialSystem ? MeasuresConverter.inFromCm(bodyRecord.armUpRight) : bodyRecord.armUpRight;
		values[4] = imperialSystem ? MeasuresConverter.inFromCm(bodyRecord.forearmLeft) : bodyRecord.forearmLeft;
		values[5] = imperialSystem ? MeasuresConverter.inFromCm(bodyRecord.forearmRight) : bodyRecord.forearmRight;
		values[6] = imperialSystem ? MeasuresConverter.inFromCm(bodyRecord.waist) : bodyRecord.waist;
		values[7] = imperialSystem ? MeasuresConverter.inFromCm(bodyRecord.hips) : bodyRecord.hips;
		values[8] = imperialSystem ? MeasuresConverter.inFromCm(bodyRecord.thighLeft) : bodyRecord.thighLeft;
		values[9] = imperialSystem ? MeasuresConverter.inFromCm(bodyRecord.thighRight) : bodyRecord.thighRight;
		values[10] = imperialSystem ? MeasuresConverter.inFromCm(bodyRecord.calfLeft) : bodyRecord.calfLeft;
		values[11] = imperialSystem ? MeasuresConverter.inFromCm(bodyRecord.calfRight) : bodyRecord.calfRight;
		values[12] = imperialSystem ? MeasuresConverter.lbsFromKg(bodyRecord.weight) : bodyRecord.weight;
		
		heightView.setValue(heightValue);
		for (int i = 0; i < PARAM_COUNT; i++) {
			paramViews[i].setValue(String.valueOf(MeasuresConverter.round(values[i], 2)));
			// Selects the text again in the focused field after its value is replaced, so typing
			// overwrites the new value.
			if (paramViews[i].isFocused()) {
				paramViews[i].selectText();
			}
		}		
	}

	private String makeLengthInFeet(float inch) {
		// Example: 70.8 in gives feets = floor(5.9) = 5 and inches = round(10.8) = 11, so the
		// result is "5'11".
		int feets = (int)Math.floor(inch / 12);
		int inches = Math.round(inch - feets*12);
		// rounding up may yield a full foot
		if (inches == 12) {
			feets++;
			inches = 0;
		}
		// No inch mark follows the inches; the feet mark is the only separator.
		return feets + "'" + inches;
	}

	/**
	 * Maps one field's text to its record column in metric units and saves the whole record after
	 * each change.
	 */
	private class OnBodyParameterChangedListener implements BodyParameterView.OnValueChangedListener {

		private BodyParam bodyParam;
		
		private OnBodyParameterChangedListener(BodyParam bodyParam) {
			this.bodyParam = bodyParam;
		}

		@Override
		public void onValueChanged(String rawValue) {
			// Empty or non-numeric input leaves 0, which is then stored like any other value.
			float newValue = 0.0f;
			try {
				newValue = Float.parseFloat(rawValue);
			} catch (NumberFormatException e) {
				// nothing to do
			}
			
			// Turns imperial input back into kilograms or centimetres, so the record always holds
			// metric values.
			if (imperialSystem) {
				if (bodyParam == BodyParam.WEIGHT) {
					newValue = MeasuresConverter.kgFromLbs(newValue);
				} else {
					newValue = MeasuresConverter.cmFromIn(newValue);
				}
			}
			
			switch (bodyParam) {
			case NECK: 
				bodyRecord.neck = newValue;
				break;
			case CHEST: 
				bodyRecord.chest = newValue;
				break;
			case UP_ARM_LEFT: 
				bodyRecord.armUpLeft = newValue;
				break;
			case UP_ARM_RIGHT: 
				bodyRecord.armUpRight = newValue;
				break;
			case FOREARM_LEFT: 
				bodyRecord.forearmLeft = newValue;
				break;
			case FOREARM_RIGHT: 
				bodyRecord.forearmRight = newValue;
				break;
			case WAIST: 
				bodyRecord.waist = newValue;
				break;
			case HIPS: 
				bodyRecord.hips = newValue;
				break;
			case THIGH_LEFT: 
				bodyRecord.thighLeft = newValue;
				break;
			case THIGH_RIGHT: 
				bodyRecord.thighRight = newValue;
				break;
			case CALF_LEFT: 
				bodyRecord.calfLeft = newValue;
				break;
			case CALF_RIGHT: 
				bodyRecord.calfRight = newValue;
				break;
			case WEIGHT: 
				bodyRecord.weight = newValue;
				break;
			default:
				break;			
			}
			
			try {
				// createOrUpdate inserts the record on the first edit of a new date and updates it
				// after that.
				bodyRecordDao.createOrUpdate(bodyRecord);
			} catch (SQLException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		
	}
	
	/**
	 * Constant order is the paramViews index order; adding or moving a constant needs the same
	 * change in onCreateView, refreshFields and PARAM_COUNT.
	 */
	enum BodyParam {
		NECK, 
		CHEST, 
		UP_ARM_LEFT, 
		UP_ARM_RIGHT, 
		FOREARM_LEFT, 
		FOREARM_RIGHT,
		WAIST,
		HIPS,
		THIGH_LEFT,
		THIGH_RIGHT,
		CALF_LEFT,
		CALF_RIGHT,
		WEIGHT
	}
	
}
