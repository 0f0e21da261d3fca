/*
 * Tappable row of water glasses, up to 8 per row in two rows, with filled glasses always forming a
 * prefix of the buttons. A tap on an empty glass fills the next empty one in order, and a tap on a
 * filled glass empties the last filled one, whichever button was touched. After each change the
 * view keeps exactly one spare empty glass when there is room: filling the last glass adds
 * another, and clearing that leaves two empties removes one. Glasses are never removed below the
 * minimum count. Only taps notify the WaterCallback; the public setters change the display
 * silently.
 */
package com.soldaria.caloriecounter.util.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.soldaria.caloriecounter.R;

public class WaterView extends RelativeLayout {
    private static final int MAX_GLASS_PER_ROW = 8;
    /**
     * At most 16 glasses; every count passed in is clamped to this.
     */
    private static final int MAX_GLASS_COUNT = MAX_GLASS_PER_ROW * 2;

    private TableLayout table;
    private TableRow row1;
    private TableRow row2;
    private WaterCallback waterCallback;

    /**
     * Glasses are never removed below this count.
     */
    private int mMinGlassCount = 0;
    /**
     * Number of glass buttons currently shown, row 1 first; mFilledGlassCount of them, counted
     * from the start, are full.
     */
    private int mGlassCount = 0;
    private int mFilledGlassCount = 0;

    public WaterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.component_water_view, this, true);
        table = (TableLayout) findViewById(R.id.glassTable);
        row1 = (TableRow) table.findViewById(R.id.glassRow1);
        row2 = (TableRow) table.findViewById(R.id.glassRow2);
    }

    private ImageButton createEmptyGlass() {
        ImageButton result = new ImageButton(getContext());
        result.setImageResource(R.drawable.button_glass_empty);
        result.setBackgroundColor(Color.TRANSPARENT);
        result.setOnClickListener(fillGlassListener);
        return result;
    }

    private void fillGlass() {
        ImageButton glass;
        // Picks the first empty glass: with 3 filled it is row 1 child 3, and with 8 filled (8 + 1
        // > 8) it is row 2 child 0.
        if (mFilledGlassCount + 1 > MAX_GLASS_PER_ROW) {
            glass = (ImageButton) row2.getChildAt(mFilledGlassCount - MAX_GLASS_PER_ROW);
        } else {
            glass = (ImageButton) row1.getChildAt(mFilledGlassCount);
        }
        glass.setImageResource(R.drawable.button_glass_full);
        glass.setOnClickListener(clearGlassListener);
        mFilledGlassCount++;
        // When every shown glass is full, one empty glass is appended, unless 16 glasses already
        // exist.
        if (mGlassCount == mFilledGlassCount) {
            addGlass();
        }
    }

    private void clearGlass() {
        ImageButton glass;
        // Picks the last filled glass: with 9 filled it is row 2 child 0, and with 8 filled it is
        // row 1 child 7.
        if (mFilledGlassCount > MAX_GLASS_PER_ROW) {
            glass = (ImageButton) row2.getChildAt(mFilledGlassCount - MAX_GLASS_PER_ROW - 1);
        } else {
            glass = (ImageButton) row1.getChildAt(mFilledGlassCount - 1);
        }
        glass.setImageResource(R.drawable.button_glass_empty);
        glass.setOnClickListener(fillGlassListener);
        mFilledGlassCount--;
        // More than one empty glass is too many, so the last one is removed, down to the minimum.
        if (mGlassCount - mFilledGlassCount > 1) {
            removeGlass();
        }
    }

    private void addGlass() {
        // Fills row 1 first, then row 2. At 16 glasses the call does nothing.
        if (mGlassCount < MAX_GLASS_PER_ROW) {
            row1.addView(createEmptyGlass());
            mGlassCount++;
        } else if (mGlassCount < MAX_GLASS_COUNT) {
            row2.addView(createEmptyGlass());
            mGlassCount++;
        }
    }

    private void removeGlass() {
        // Removes the last button: with 10 glasses that is row 2 child 10 - 8 - 1 = 1. If that
        // glass was filled, because every glass was full, the filled count drops with it.
        if (mGlassCount > mMinGlassCount) {
            if (mGlassCount <= MAX_GLASS_PER_ROW) {
                row1.removeViewAt(mGlassCount - 1);
            } else {
                row2.removeViewAt(mGlassCount - MAX_GLASS_PER_ROW - 1);
            }
            if (mGlassCount == mFilledGlassCount) {
                mFilledGlassCount--;
            }
            mGlassCount--;
        }
    }

    private void setGlassCount(int value) {
        value = value > MAX_GLASS_COUNT ? MAX_GLASS_COUNT : value;
        // Adds or removes glasses one at a time until the count matches; removal stops at the
        // minimum.
        while (mGlassCount < value) {
            addGlass();
        }
        while (mGlassCount > value) {
            removeGlass();
        }
    }

    public void setMinGlassCount(int value) {
        mMinGlassCount = value > MAX_GLASS_COUNT ? MAX_GLASS_COUNT : value;
        // The glass count is reset to exactly the minimum, so surplus glasses go, including filled
        // ones if needed.
        setGlassCount(mMinGlassCount);
    }

    public void setFilledGlassCount(int value) {
        value = value > MAX_GLASS_COUNT ? MAX_GLASS_COUNT : value;

        while (mGlassCount < value) {
            addGlass();
        }
        // If every glass is already full, a spare is added first, so a later clear has an empty
        // glass to work against.
        if (mGlassCount == mFilledGlassCount && mGlassCount < MAX_GLASS_COUNT) {
            addGlass();
        }

        // Fills or clears one glass at a time, applying the spare-glass rules at each step. For
        // example, a fresh view with minimum 8 and a value of 10 ends with 11 glasses and 10 full.
        while (mFilledGlassCount < value) {
            fillGlass();
        }
        while (mFilledGlassCount > value) {
            clearGlass();
        }
    }

    /**
     * Ignores which button was tapped; it always fills the next empty glass in order.
     */
    View.OnClickListener fillGlassListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            fillGlass();
            if (waterCallback != null) {
                waterCallback.waterChaged(mFilledGlassCount);
            }
        }
    };

    View.OnClickListener clearGlassListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clearGlass();
            if (waterCallback != null) {
                waterCallback.waterChaged(mFilledGlassCount);
            }
        }
    };

    public void setWaterCallback(WaterCallback waterCallback) {
        this.waterCallback = waterCallback;
    }
}
