/*
 * Shows a body mass index built from weight and height in three ways: as text with a category
 * name, in a category colour, and as a position on a seek bar the user cannot move. Each setter
 * stores its input and calls refreshBMI, which recomputes all three outputs. Four static TreeMaps
 * share the same upper-bound keys, and a lookup takes the smallest key at or above the BMI, so
 * each key closes a range. The bar uses a piecewise linear scale built from a slope and a start
 * position per range. An info icon opens a dialog with explanatory text.
 */
package com.soldaria.caloriecounter.util.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;

import java.util.TreeMap;

public class BMIComponent extends FrameLayout {

    /**
     * Progress is ten times the scaled position, so position 40.0 fills the bar, and SeekBar
     * clamps anything higher.
     */
    private static final int MAX_BMI_PROGRESS_VALUE = 400;

    /**
     * Upper bounds of the categories and the keys of all four maps; a BMI exactly on a bound falls
     * in the lower category because tailMap includes its key.
     */
    private static final float SEVERE_UNDERWEIGHT_RANGE = 16.5f;
    private static final float UNDERWEIGHT_RANGE = 18.5f;
    private static final float NORMAL_RANGE = 25.0f;
    private static final float OVERWEIGHT_RANGE = 30.0f;
    private static final float OVERWEIGHT_CLASS_1_RANGE = 35.0f;
    private static final float OVERWEIGHT_CLASS_2_RANGE = 40.0f;
    private static final float OVERWEIGHT_CLASS_3_RANGE = Float.MAX_VALUE;


    TextView labelValue;
    SeekBar seekBar;
    ImageView infoImage;

    /**
     * Static, so every instance shares these maps; each constructor puts the same keys again, and
     * the strings come from the newest instance's resources.
     */
    private static TreeMap<Float, String> bmiMap = new TreeMap<Float, String>();
    private static TreeMap<Float, Integer> bmiColorMap = new TreeMap<Float, Integer>();
    private static TreeMap<Float, Float> bmiKMap = new TreeMap<Float, Float>();
    /**
     * Position at each upper bound, matched to the slopes so adjacent ranges meet: 9.697 + (25 -
     * 18.5) * 0.84615 ≈ 15.198.
     */
    private static TreeMap<Float, Float> bmiScaledMap = new TreeMap<Float, Float>();

    private float mWeight;
    /**
     * Treated as centimetres, since refreshBMI divides its square by 10000 to get square metres.
     */
    private float mHeight;
    private float bmi;

    public BMIComponent(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.component_bmi, this, true);
        TextView label = (TextView) findViewById(R.id.labelBmi);
        label.setText(Html.fromHtml(getResources().getString(R.string.bmi_label)));
        labelValue = (TextView) findViewById(R.id.labelValue);
        infoImage = (ImageView) findViewById(R.id.infoImage);
        infoImage.setOnClickListener(new InfoClickListener());
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setMax(MAX_BMI_PROGRESS_VALUE);
        // The seek bar only displays the value, so touches are swallowed
        seekBar.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        bmiMap.put(SEVERE_UNDERWEIGHT_RANGE, getResources().getString(R.string.severe_underweight));
        bmiMap.put(UNDERWEIGHT_RANGE, getResources().getString(R.string.underweight));
        bmiMap.put(NORMAL_RANGE, getResources().getString(R.string.normal));
        bmiMap.put(OVERWEIGHT_RANGE, getResources().getString(R.string.overweight));
        bmiMap.put(OVERWEIGHT_CLASS_1_RANGE, getResources().getString(R.string.overweight_class1));
        bmiMap.put(OVERWEIGHT_CLASS_2_RANGE, getResources().getString(R.string.overweight_class2));
        bmiMap.put(OVERWEIGHT_CLASS_3_RANGE, getResources().getString(R.string.overweight_class3));

        bmiColorMap.put(SEVERE_UNDERWEIGHT_RANGE, 0xff17c8ed);
        bmiColorMap.put(UNDERWEIGHT_RANGE, 0xff17c8ed);
        bmiColorMap.put(NORMAL_RANGE, 0xff98c901);
        bmiColorMap.put(OVERWEIGHT_RANGE, 0xffe2cc01);
        bmiColorMap.put(OVERWEIGHT_CLASS_1_RANGE, 0xfff8a121);
        bmiColorMap.put(OVERWEIGHT_CLASS_2_RANGE, 0xffdd1914);
        bmiColorMap.put(OVERWEIGHT_CLASS_3_RANGE, 0xffdd1914);

        bmiKMap.put(SEVERE_UNDERWEIGHT_RANGE, 0.5243243f);
        bmiKMap.put(UNDERWEIGHT_RANGE, 0.5243243f);
        bmiKMap.put(NORMAL_RANGE, 0.84615386f);
        bmiKMap.put(OVERWEIGHT_RANGE, 0.92f);
        bmiKMap.put(OVERWEIGHT_CLASS_1_RANGE, 2.08f);
        bmiKMap.put(OVERWEIGHT_CLASS_2_RANGE, 1.96f);
        bmiKMap.put(OVERWEIGHT_CLASS_3_RANGE, 1.0f);

        bmiScaledMap.put(SEVERE_UNDERWEIGHT_RANGE, 9.697f);
        bmiScaledMap.put(UNDERWEIGHT_RANGE, 9.697f);
        bmiScaledMap.put(NORMAL_RANGE, 15.198f);
        bmiScaledMap.put(OVERWEIGHT_RANGE, 19.767f);
        bmiScaledMap.put(OVERWEIGHT_CLASS_1_RANGE, 30.2098f);
        bmiScaledMap.put(OVERWEIGHT_CLASS_2_RANGE, 40.0f);
        bmiScaledMap.put(OVERWEIGHT_CLASS_3_RANGE, 40.0f);
    }

    public void setWeightValue(float value){
        this.mWeight = value;
        refreshBMI();
    }

    public void setHeightValue(float value){
        this.mHeight = value;
        refreshBMI();
    }

    /**
     * Worked example: weight 70 and height 175 give 70 / 3.0625 ≈ 22.86. The slope is 0.84615 from
     * key 25, the range start is 18.5 and the start position is 9.697, so progress = round(10 *
     * (9.697 + 4.36 * 0.84615)) = 134. The label reads 22.9 with the string stored under key 25.
     */
    private void refreshBMI(){
        // Until a height is set, the BMI is 0, which gives progress 0 and the lowest category.
        if(mHeight != 0){
            bmi = mWeight / ((mHeight * mHeight) / 10000);
        } else {
            bmi = 0.0f;
        }

        float k = getBmiK(bmi);
        float prevBmi = getBmiPrevRange(bmi);

        float prevPx = getPrevScaledBmi(bmi);
        int progressValue =  (Math.round(10 * (prevPx + (bmi-prevBmi) * k)));
        seekBar.setProgress(progressValue);

        String bmiStr = getBmiStr(bmi);
        labelValue.setText(String.format("%1$.1f (%2$s)", bmi, bmiStr));


        labelValue.setTextColor(getBmiColor(bmi));
    }

    private String getBmiStr(float value){
        // The Float.MAX_VALUE key keeps the tail map non-empty for any finite BMI.
        return bmiMap != null && bmiMap.tailMap(value).firstKey() != null ? bmiMap.get(bmiMap.tailMap(value).firstKey()) : getResources().getString(R.string.severe_underweight);
    }

    private int getBmiColor(float value){
        return bmiColorMap != null && bmiColorMap.tailMap(value).firstKey() != null ?
                bmiColorMap.get(bmiColorMap.tailMap(value).firstKey()) :
                bmiColorMap.get(SEVERE_UNDERWEIGHT_RANGE);
    }

    private float getBmiK(float value){
        return bmiKMap != null && bmiKMap.tailMap(value).firstKey() != null ? bmiKMap.get(bmiKMap.tailMap(value).firstKey()) : 1.0f;
    }

    private float getPrevScaledBmi(float value){
        // At or below 18.5 the start is 0, so the bar rises from zero with slope 0.5243243 and
        // reaches about 9.70 at 18.5.
        return bmiScaledMap != null && getBmiPrevRange(value) != 0 ? bmiScaledMap.get(getBmiPrevRange(value)) : 0.0f;
    }

    private float getBmiPrevRange(float value){
        // headMap excludes value, so this is the largest bound strictly below it; up to 18.5 it is
        // 0, which makes the two lowest categories one segment starting from zero.
        return value > UNDERWEIGHT_RANGE && bmiKMap != null && bmiKMap.headMap(value).lastKey() != null ? bmiKMap.headMap(value).lastKey() : 0.0f;
    }


    private class InfoClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(getContext())
                    .setMessage(Html.fromHtml(getResources().getString(R.string.bmi_info)))
                    .show();
        }

    }
}
