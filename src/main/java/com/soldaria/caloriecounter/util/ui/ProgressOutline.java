/*
 * Custom layout that shows consumed and remaining kilocalories as two labels, plus a progress bar
 * and a percent label. Each setter stores its value, rewrites its own label and then recomputes
 * the percent from both stored values, so the two setters can be called in any order.
 */
package com.soldaria.caloriecounter.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;

public class ProgressOutline extends RelativeLayout {
    private ProgressBar progressBar;
    private TextView consumedText;
    private TextView remainingText;
    private TextView percentText;
    private String percentFormat;

    private float mConsumed;
    private float mRemaining;
    private int mPercent;

    public ProgressOutline(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.component_progress_outline, this, true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        consumedText = (TextView) findViewById(R.id.consumedValueText);
        remainingText = (TextView) findViewById(R.id.remainingValueText);
        percentText = (TextView) findViewById(R.id.percentText);
        percentFormat = getResources().getString(R.string.percent_format);

        // The bar runs from 0 to 100, so the computed percent can be passed to it directly.
        progressBar.setMax(100);

        // Consumed is set while mRemaining is still 0, so its refresh takes the zero branch and
        // shows 0; the next call sets 100 and recomputes 0 / 100 = 0%.
        setConsumedValue(0f);
        setRemainingValue(100f);
    }

    public void setConsumedValue(float consumedValue) {
        mConsumed = consumedValue;
        consumedText.setText(String.format(getResources().getString(R.string.kilocalorie_format), mConsumed));
        refreshProgress();
    }

    public void setRemainingValue(float remainingValue) {
        mRemaining = remainingValue;
        remainingText.setText(String.format(getResources().getString(R.string.kilocalorie_format), mRemaining));
        refreshProgress();
    }

    private void refreshProgress() {
        // A remaining value of zero is shown as 0% instead of dividing by zero, which with floats
        // would give infinity or NaN.
        if (mRemaining != 0) {
            // The percent is consumed relative to remaining, truncated toward zero: 50 consumed
            // and 200 remaining give 25, and 67 and 200 give 33. When consumed exceeds remaining
            // the text shows the raw value, for example 300 and 200 give 150.
            mPercent = (int) (100.0 * mConsumed / mRemaining);
        } else {
            mPercent = 0;
        }

        progressBar.setProgress(mPercent);
        percentText.setText(String.format(percentFormat, mPercent));
    }
}
