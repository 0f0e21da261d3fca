/*
 * Draws a one-line weight chart from stored body records for the date range the base chart
 * activity supplies, and gives it a title, a unit label, an info text and a sharing caption.
 * prepareData turns each record into a dot placed by its timestamp, labels it with day and month,
 * and converts the weight to pounds when the current profile uses the imperial system.
 * getMeasurementText and getFacebookImageCaption read the same profile setting, so labels and
 * caption use the same unit as the plotted values.
 */
package com.soldaria.caloriecounter.ui.summary.diary;

import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.summary.ChartDot;
import com.soldaria.caloriecounter.dataprocessing.summary.ChartLineHolder;
import com.soldaria.caloriecounter.db.entities.BodyRecord;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.db.masterdata.MeasurementSystem;
import com.soldaria.caloriecounter.ui.summary.LinearChartActivity;
import com.soldaria.caloriecounter.util.MeasuresConverter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeightChartActivity extends LinearChartActivity {

    @Override
    protected void initControls() {
        super.initControls();

        TextView title = (TextView) findViewById(R.id.titleText);
        title.setText(getString(R.string.title_diary_summary));
    }

    @Override
    protected int getInfoId() {
        return R.string.weight_info;
    }

    @Override
    protected List<ChartLineHolder> prepareData() {
        List<ChartLineHolder> chartLineHolders = new ArrayList<ChartLineHolder>();
        try {
            // Loads only the records between the base class's first and last chart dates; if this
            // query throws, no holder is added and an empty list is returned.
            List<BodyRecord> records = getHelper().getBodyRecordDao().findByDateRange(getFirstDate(), getLastDate());

            ChartLineHolder holder = new ChartLineHolder();
            holder.chartColor = -5977342;
            // The holder is added before the loop, so a range with zero records still yields one
            // line with no dots.
            chartLineHolders.add(holder);
            for (BodyRecord record : records) {
                ChartDot dot = new ChartDot();
                // The x value is epoch milliseconds, so dots are spaced by real time rather than
                // by record count.
                dot.xValue = record.date.getTime();
                // Gives a short axis label such as "05 Mar" for the fifth of March; the month text
                // follows the device locale.
                dot.formattedXValue = (String) DateFormat.format("dd MMM", record.date);
                if (getHelper().getCurrentProfile().measurementSystem == MeasurementSystem.IMPERIAL) {
                    // Stored weights are treated as kilograms and converted only for display.
                    dot.yValue = MeasuresConverter.lbsFromKg(record.weight);
                } else {
                    dot.yValue = record.weight;
                }
                holder.dots.add(dot);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Can't load data for diagram.", e);
        }

        return chartLineHolders;
    }

    @Override
    protected String getMeasurementText() {
        String s;
        // Returns the unit in parentheses, for example "(kg)"-style text built from the pound or
        // kilogram string resource.
        if (getHelper().getCurrentProfile().measurementSystem == MeasurementSystem.IMPERIAL) {
            s = "(" + getString(R.string.unit_pound) + ")";
        } else {
            s = "(" + getString(R.string.unit_kilogramm) + ")";
        }
        return s;
    }

    @Override
    protected String getFacebookImageCaption() {
        Profile curpProfile = getHelper().getCurrentProfile();
        float weight;

        // Prefers the latest body record before now; with no record, or when the query fails, the
        // profile's own weight is used instead.
        try {
            BodyRecord curBodyRecord = getHelper().getBodyRecordDao().findLastBeforeDate(new Date());
            if (curBodyRecord == null) {
                weight = curpProfile.weight;
            } else {
                weight = curBodyRecord.weight;
            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
            weight = curpProfile.weight;
        }

        String weightString;
        // Only the metric system shows kilograms; any other system converts the weight to pounds
        // first.
        if (curpProfile.measurementSystem == MeasurementSystem.METRIC) {
            weightString = String.format(getString(R.string.kilogram_format), weight);
        } else {
            weightString = String.format(getString(R.string.lbs_format), MeasuresConverter.lbsFromKg(weight));
        }
        return String.format(getString(R.string.facebook_image_caption_chart_weight), weightString);
    }
}
