package com.soldaria.caloriecounter.util.ui;

public interface OnLimitedSeekBarChangeListener {
    /**
     * Notification that the progress level has changed.
     *
     * @param seekBar The SeekBar whose progress has changed
     * @param progress The current value, i.e. the minimum value plus the seek bar progress.
     * @param fromUser True if the progress change was initiated by the user.
     */
    void onProgressChanged(LimitedSeekBar seekBar, int progress, boolean fromUser);

    /**
     * Asks the listener to fill the value label for the given value. While a listener is set, the
     * bar never writes that label itself.
     */
    void onUpdateValue(LimitedSeekBar seekBar, int progress);

    /**
     * Notification that a lock state was changed by user action
     * @param seekBar The SeekBar whose lock state has changed
     * @param lock true if SeekBar is locked, false if unlocked
     */
    void onLockChanged(LimitedSeekBar seekBar, boolean lock);
}
