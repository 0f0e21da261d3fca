/*
 * Charts one body measurement at a time over the selected range, with a picker to choose which
 * one. initControls builds a single-choice dialog over the labels from getListItems and opens it
 * from the bodyPartsSelector view. The chosen label is stored in selectedBodyPart. prepareData
 * maps each record to that label's field through getValue, converts it with
 * MeasuresConverter.inFromCm for the imperial profile, and keeps only positive readings.
 */
package com.soldaria.caloriecounter.ui.summary.diary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.summary.ChartDot;
import com.soldaria.caloriecounter.dataprocessing.summary.ChartLineHolder;
import com.soldaria.caloriecounter.db.entities.BodyRecord;
import com.soldaria.caloriecounter.db.masterdata.MeasurementSystem;
import com.soldaria.caloriecounter.ui.summary.LinearChartActivity;
import com.soldaria.caloriecounter.util.MeasuresConverter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BodyChartActivity extends LinearChartActivity {

	private Dialog dialog;
	private TextView bodyPartsSelector;
	/**
	 * Holds a localized label, not a key. getValue finds the matching field by that label's
	 * position in getListItems.
	 */
	private String selectedBodyPart;

	@Override
	protected void initControls() {
		super.initControls();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Checked item 0 matches the initial selectedBodyPart set below, so the dialog opens with
		// the shown choice marked.
		builder.setSingleChoiceItems(getListItems().toArray(new String[] {}), 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (BodyChartActivity.this.dialog != null) {
					BodyChartActivity.this.dialog.dismiss();
				}
				// which is an index into the same list that built the dialog, so the stored label
				// matches the clicked row.
				selectedBodyPart = getListItems().get(which);
				bodyPartsSelector.setText(selectedBodyPart);
				// Invalidates the chart view so it is redrawn after the selection changes.
				chartImage.invalidate();
			}
		});
		dialog = builder.create();
		selectedBodyPart = getListItems().get(0);
		bodyPartsSelector = ((TextView) findViewById(R.id.bodyPartsSelector));
		bodyPartsSelector.setVisibility(View.VISIBLE);
		bodyPartsSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});
		bodyPartsSelector.setText(selectedBodyPart);
		((TextView) findViewById(R.id.titleText)).setText(getString(R.string.title_diary_summary));
	}

	/**
	 * Order matters: getValue's switch uses each label's index in this list. Any insertion,
	 * removal or reordering here must be mirrored there. A new list is built on every call,
	 * reading the strings again.
	 */
	List<String> getListItems() {
		List<String> result = new ArrayList<String>();
		result.add(getString(R.string.label_body_param_neck));
		result.add(getString(R.string.label_body_param_chest));
		result.add(getString(R.string.label_body_param_up_arm_left));
		result.add(getString(R.string.label_body_param_up_arm_right));
		result.add(getString(R.string.label_body_param_forearm_left));
		result.add(getString(R.string.label_body_param_forearm_right));
		result.add(getString(R.string.label_body_param_waist));
		result.add(getString(R.string.label_body_param_hips));
		result.add(getString(R.string.label_body_param_thigh_left));
		result.add(getString(R.string.label_body_param_thigh_right));
		result.add(getString(R.string.label_body_param_calf_left));
		result.add(getString(R.string.label_body_param_calf_right));
		return result;
	}

	float getValue(String bodyPartName, BodyRecord bodyRecord) {
		float v;
		// indexOf compares label text. A label not in the list gives -1 and falls to the default
		// of 0, which prepareData then drops.
		switch (getListItems().indexOf(bodyPartName)) {
		case 0:
			v = bodyRecord.neck;
			break;
		case 1:
			v = bodyRecord.chest;
			break;
		case 2:
			v = bodyRecord.armUpLeft;
			break;
		case 3:
			v = bodyRecord.armUpRight;
			break;
		case 4:
			v = bodyRecord.forearmLeft;
			break;
		case 5:
			v = bodyRecord.forearmRight;
			break;
		case 6:
			v = bodyRecord.waist;
			break;
		case 7:
			v = bodyRecord.hips;
			break;
		case 8:
			v = bodyRecord.thighLeft;
			break;
		case 9:
			v = bodyRecord.thighRight;
			break;
		case 10:
			v = bodyRecord.calfLeft;
			break;
		case 11:
			v = bodyRecord.calfRight;
			break;
		default:
			v = 0;
			break;
		}
		return v;

	}

	@Override
	protected List<ChartLineHolder> prepareData() {
		List<ChartLineHolder> chartLineHolders = new ArrayList<ChartLineHolder>();
		try {
			List<BodyRecord> records = getHelper().getBodyRecordDao().findByDateRange(getFirstDate(), getLastDate());
			ChartLineHolder holder = new ChartLineHolder();
			holder.chartColor = 0xffff2f2f;
			chartLineHolders.add(holder);
			float value;
			for (BodyRecord bodyRecord : records) {
				ChartDot dot = new ChartDot();
				dot.xValue = bodyRecord.date.getTime();
				dot.formattedXValue = (String) DateFormat.format("dd MMM", bodyRecord.date);
				value = getValue(selectedBodyPart, bodyRecord);
				if (getHelper().getCurrentProfile().measurementSystem == MeasurementSystem.IMPERIAL) {
					dot.yValue = MeasuresConverter.inFromCm(value);
				} else {
					dot.yValue = value;
				}
				// Tests the unconverted value, so records holding 0 or a negative number for this
				// part leave no dot, in either unit system.
				if (value > 0) {
					holder.dots.add(dot);
				}
			}

		} catch (SQLException e) {
			Log.e(TAG, "Can't load data for diagram.", e);
		}
		return chartLineHolders;
	}

	@Override
	protected String getMeasurementText() {
		String s;
		if (getHelper().getCurrentProfile().measurementSystem == MeasurementSystem.IMPERIAL) {
			s = "(" + getString(R.string.unit_inch) + ")";
		} else {
			s = "(" + getString(R.string.unit_centimetre) + ")";
		}
		return s;
	}

	@Override
	protected int getInfoId() {
		return R.string.body_parts_info;
	}

	@Override
	protected String getFacebookImageCaption() {
		return getString(R.string.facebook_image_caption_chart_body);
	}
}
