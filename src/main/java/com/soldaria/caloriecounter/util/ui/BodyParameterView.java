/*
 * A labelled entry row made of an edit box, a title and a unit text, inflated as a table and
 * configured by styled attributes. The registered listener gets the entered text in three cases:
 * when the user presses the keyboard's Done action, when the box loses focus, or when
 * performValueChanged is called. A static mode turns the box into a disabled, bold, read-only
 * display. A units-left option reorders the cells of both rows.
 */
package com.soldaria.caloriecounter.util.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;

public class BodyParameterView extends TableLayout {
    public static interface OnValueChangedListener {
        void onValueChanged(String value);
    }

    private EditText mValueView;
    private TextView mTitleView;
    private TextView mMetricUnitView;
    /**
     * Set from attributes; when true, the first cell of each table row is moved to the end.
     */
    private boolean mUnitsLeft;
    private OnValueChangedListener mListener;

    /**
     * Static views show the value but cannot be edited.
     */
    private boolean isStatic;

    public BodyParameterView(Context context) {
        this(context, null);
    }

    public BodyParameterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.component_body_parameter, this, true);
        mValueView = (EditText) findViewById(R.id.value);
        mTitleView = (TextView) findViewById(R.id.title);
        mMetricUnitView = (TextView) findViewById(R.id.metric_unit);
        if (attrs != null) {
            // Styled attributes are read by index: 0 is the title, 1 the unit text, 2 the
            // units-left flag and 3 the static flag; both flags default to false.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BodyParameterView);
            mUnitsLeft = a.getBoolean(2, false);
            mTitleView.setText(a.getText(0));
            mMetricUnitView.setText(a.getText(1));
            isStatic = a.getBoolean(3, false);
            // Returns the TypedArray to the shared pool, so it must not be read after this.
            a.recycle();
        }
        mValueView.setOnEditorActionListener(new DoneOnEditorActionListener());
        mValueView.setOnFocusChangeListener(new OnFocusLostListener());
        // Removing the first child and appending it moves it to the last position; in a two-cell
        // row this swaps the cells.
        if (mUnitsLeft) {
            TableRow firstRow = (TableRow) findViewById(R.id.first_row);
            TableRow secondRow = (TableRow) findViewById(R.id.second_row);
            View view = firstRow.getChildAt(0);
            firstRow.removeViewAt(0);
            firstRow.addView(view);
            view = secondRow.getChildAt(0);
            secondRow.removeViewAt(0);
            secondRow.addView(view);
        }

        if (isStatic) {
            // With no background and disabled, the box looks like plain bold text.
            mValueView.setBackgroundDrawable(null);
            mValueView.setEnabled(false);
            mValueView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        }

        setClickable(false);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setMetricUnit(CharSequence metricText) {
        mMetricUnitView.setText(metricText);
    }

    public void setMetricUnit(int metricTextRes) {
        mMetricUnitView.setText(metricTextRes);
    }

    /**
     * Returns the text as typed, possibly empty; parsing is left to the caller.
     */
    public String getValue() {
        return mValueView.getText().toString();
    }

    public void setValue(String value) {
        mValueView.setText(value);
    }

    /**
     * Lets code push the current text to the listener, for example after setValue, which by itself
     * notifies nobody.
     */
    public void performValueChanged() {
        if (mListener != null) {
            mListener.onValueChanged(mValueView.getText().toString());
        }
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mListener = listener;
    }

    /**
     * Reports the inner edit box's focus, not this layout's, so callers can tell whether the value
     * is being edited.
     */
    public boolean isFocused() {
        return mValueView.isFocused();
    }

    public void selectText() {
        mValueView.selectAll();
    }

    private class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the Done action is consumed: it hides the soft keyboard and reports the text.
            // Other actions return false so default handling runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (mListener != null) {
                    mListener.onValueChanged(v.getText().toString());
                }
                handled = true;
            }
            return handled;
        }
    }

    private class OnFocusLostListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Reports only on focus loss; gaining focus is ignored.
            if (!hasFocus && mListener != null){
                mListener.onValueChanged(((EditText)v).getText().toString());
            }
        }
    }
}
