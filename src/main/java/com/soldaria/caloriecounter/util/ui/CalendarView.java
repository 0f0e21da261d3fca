/*
 * A date bar with previous and next buttons and a tappable date text that opens a date picker.
 * Every change goes through setCurrentDate, which shows the date, or a today text, and notifies
 * the listener with the old and new dates. The constructor starts at the current moment. Any open
 * picker is dismissed before a new one opens and when the view leaves its window.
 */
package com.soldaria.caloriecounter.util.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.util.TimeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarView extends FrameLayout implements DatePickerDialog.OnDateSetListener {
    private final ImageButton prevButton;
    private final ImageButton nextButton;
    private final TextView currentDateText;
    private final DateFormat dateFormat;
    /**
     * Null only until the constructor's setCurrentDate(new Date()) call; it holds a full time of
     * day, not just a date.
     */
    private Date currentDate;
    private OnDateChangedListener dateChangedListener;
    private DatePickerDialog datePickerDialog;

    public CalendarView(Context context, AttributeSet attr){
        super(context, attr);

        dateFormat = new SimpleDateFormat(context.getString(R.string.calendar_date_format));
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.component_calendar, this, true);

        this.prevButton = (ImageButton) findViewById(R.id.prevButton);
        this.nextButton = (ImageButton) findViewById(R.id.nextButton);
        this.currentDateText = (TextView) findViewById(R.id.currentDate);

        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentDate(TimeUtils.addDay(currentDate, -1));
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentDate(TimeUtils.addDay(currentDate, 1));
            }
        });

        currentDateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first keeps a single picker open if the text is tapped again.
                if(datePickerDialog != null) {
                    datePickerDialog.dismiss();
                }
                // The picker is seeded from currentDate; Calendar months are zero-based, as
                // DatePickerDialog expects.
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentDate);
                datePickerDialog = new DatePickerDialog(getContext(), CalendarView.this,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        setCurrentDate(new Date());
    }

    public Date getCurrentDate() {
        return currentDate;
    }

    /**
     * currentDate must be non-null. Date.equals compares to the millisecond, so the same day at
     * another time still counts as a change.
     */
    public void setCurrentDate(Date currentDate) {
        if (!currentDate.equals(this.currentDate)) {
            if(TimeUtils.isToday(currentDate)){
                currentDateText.setText(R.string.calendar_today);
            } else{
                currentDateText.setText(dateFormat.format(currentDate));
            }
            // The listener runs before the field is updated, so getCurrentDate inside the callback
            // still returns the old date. On the constructor's call the old date is null, but no
            // listener can be set yet.
            if (dateChangedListener != null) {
                dateChangedListener.onDateChanged(this.currentDate, currentDate);
            }
            this.currentDate = currentDate;
        }
    }

    public void setDateChangedListener(OnDateChangedListener dateChangedListener) {
        this.dateChangedListener = dateChangedListener;
    }

    public interface OnDateChangedListener {
        void onDateChanged(final Date oldDate, final Date newDate);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Calendar.getInstance starts at now, so the chosen day keeps the current time of day.
        final Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        setCurrentDate(cal.getTime());
        // Cleared so onDetachedFromWindow does not dismiss a dialog that has already closed.
        datePickerDialog = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissing here keeps an open picker from outliving the view's window.
        if(datePickerDialog != null){
            datePickerDialog.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
