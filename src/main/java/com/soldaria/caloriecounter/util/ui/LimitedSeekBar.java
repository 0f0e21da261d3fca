/*
 * A seek bar over a range that need not start at zero, with a title, percent-formatted min and max
 * labels, a live percent label, a value label and a lock toggle. The inner SeekBar runs from 0 to
 * max minus min, and minValue shifts every read and write. ChangedListener sits between the
 * SeekBar and an optional OnLimitedSeekBarChangeListener: it forwards user moves and lock changes
 * and lets that listener format the value label. setBounds should come before setValue, since the
 * offset is applied at write time.
 */
package com.soldaria.caloriecounter.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soldaria.caloriecounter.R;

public class LimitedSeekBar extends RelativeLayout {
    private static final String PERCENT_FORMAT = "%d%%";
    private SeekBar seekBar;
    private final ChangedListener onSeekBarChangeListener;
    private TextView titleText;
    private TextView minLabel;
    private TextView maxLabel;
    private int minValue;
    private TextView percentLabel;
    private ToggleButton lockBtn;
    private TextView valueLabel;
    /**
     * False only while lock() sets the toggle, so programmatic locks do not reach onLockChanged.
     */
    boolean userUpdated = true;

    public LimitedSeekBar(Context context, AttributeSet attr){
        super(context, attr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.component_limited_seek_bar, this, true);
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        onSeekBarChangeListener = new ChangedListener();
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        titleText = (TextView)findViewById(R.id.titleTextView);
        minLabel = (TextView)findViewById(R.id.minLabel);
        maxLabel = (TextView)findViewById(R.id.maxLabel);
        percentLabel = (TextView)findViewById(R.id.percentLabel);
        valueLabel = (TextView)findViewById(R.id.valueLabel);
        lockBtn = (ToggleButton)findViewById(R.id.lockBtn);
        lockBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Fires only when the checked state actually changes, whether by a tap or by
                // lock().
                onSeekBarChangeListener.updateLock(b, userUpdated);
            }
        });
    }

    public void setTitle(String title){
        titleText.setText(title);
    }

    public void setOnLimitedSeekBarChangeListener(OnLimitedSeekBarChangeListener l){
        onSeekBarChangeListener.setInnerListener(l);
    }

    /**
     * Example: setBounds(10, 60) gives a SeekBar max of 50; setValue(25) then stores progress 15
     * and getValue returns 25. The bound labels read 10% and 60%.
     */
    public void setBounds(int minValue, int maxValue){
        this.minValue = minValue;
        seekBar.setMax(maxValue - minValue);
        updateBoundLabels();
        updateLabels();
    }

    public void lock(boolean lock){
        userUpdated = false;
        lockBtn.setChecked(lock);
        userUpdated = true;
    }

    public boolean isLocked(){         
        return lockBtn.isChecked();         
    }

    public int getMinValue(){
        return minValue;
    }

    public int getMaxValue(){
        return minValue + seekBar.getMax();
    }

    public void setValue(int value){
        // The SeekBar clamps values outside the bounds to the min or the max.
        seekBar.setProgress(value - minValue);
    }

    public int getValue(){
        return seekBar.getProgress() + minValue;
    }

    public void setValueLabel(String text){
        valueLabel.setText(text);
    }

    /**
     * Refreshes both labels from the current value, for example after a listener is set.
     */
    public void updateLabels() {
        onSeekBarChangeListener.updatePercentLabel(getValue());
        onSeekBarChangeListener.updateValueLabel(getValue());
    }

    private void updateBoundLabels() {
        minLabel.setText(String.format(PERCENT_FORMAT, getMinValue()));
        maxLabel.setText(String.format(PERCENT_FORMAT, getMaxValue()));

    }

    private class ChangedListener implements SeekBar.OnSeekBarChangeListener {

        private OnLimitedSeekBarChangeListener innerListener;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Shifts the progress back to the caller's scale; the percent label always shows this
            // value.
            int realProgress = minValue + progress;
            updatePercentLabel(realProgress);
            // Programmatic changes, and any change without a listener, refresh the value label
            // directly. Other user changes go to the listener first; the label is then built from
            // getValue(), so it reflects any value the listener set in response.
            if (!fromUser || innerListener == null) {
                updateValueLabel(realProgress);
            }
            if(innerListener != null && fromUser){
                innerListener.onProgressChanged(LimitedSeekBar.this, realProgress, fromUser);
                updateValueLabel(getValue());
            }
        }

        private void updatePercentLabel(int progress) {
            LimitedSeekBar.this.percentLabel.setText(String.format(PERCENT_FORMAT, progress));
        }

        /**
         * With a listener, the value label is left to its onUpdateValue; otherwise the plain
         * number is shown.
         */
        public void updateValueLabel(int value) {
            if (innerListener != null) {
                innerListener.onUpdateValue(LimitedSeekBar.this, value);
            } else {
                setValueLabel(String.valueOf(value));
            }
        }

        /*
         * Lock mechanism
         */
        public void updateLock(boolean lock, boolean triggerEvent){
            // Locking also disables the toggle, so the user cannot unlock it; only lock(false)
            // can.
            LimitedSeekBar.this.seekBar.setEnabled(!lock);                 
            LimitedSeekBar.this.lockBtn.setEnabled(!lock);
            if(innerListener != null && triggerEvent){                     
                innerListener.onLockChanged(LimitedSeekBar.this, lock);
            }         
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void setInnerListener(OnLimitedSeekBarChangeListener l) {
            this.innerListener = l;

        }

    }



}
