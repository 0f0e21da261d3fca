/*
 * Row with a primary and a secondary text line and an optional image that, when marked mutable in
 * XML, opens an editor dialog on click. The editor is chosen by editorType: a text field
 * configured per type, a single-choice list, a date picker, a time picker or an hour-and-minute
 * interval picker. Every edit goes through the EditorCallback, whose return value decides it: 0
 * accepts, so the value is stored and the dialog dismissed, and any other number is shown in a
 * toast as a string resource. An EditorCallback must be set before setValue or a click, or both
 * throw.
 */
package com.soldaria.caloriecounter.util.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.util.FeetInputFilter;
import com.soldaria.caloriecounter.util.MeasuresConverter;
import com.soldaria.caloriecounter.util.imageloader.ImageLoader;

import java.util.Calendar;
import java.util.Date;

public class TwoLinesListItem extends RelativeLayout implements View.OnClickListener {
    private TextView primaryTextView;
    private TextView secondaryTextView;
    private ImageView imageView;

    /**
     * Comes only from the XML attribute; without it the constructor never installs the click
     * listener, so the row never opens an editor.
     */
    private boolean mutable;
    private EditorType editorType = EditorType.TEXT;
    private EditorCallback editorCallback;
    private ChoiceHolder choiceHolder;

    /**
     * Last accepted value. Its type depends on the editor: the field's CharSequence for text
     * types, a Date for DATE and TIME, Integer minutes for TIME_INTERVAL, and the ChoiceHolder's
     * value for CHOICE.
     */
    private Object value;
    /**
     * Editor currently open. It is cleared once a value is accepted and dismissed when the view is
     * detached.
     */
    private Dialog dialog;

    /**
     * Returns true so a long press on the password field counts as handled and the field's default
     * long-press behaviour does not run.
     */
    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            return true;
        }
    };

    public TwoLinesListItem(Context context) {
        // Items built in code have no attributes, so they are not mutable and keep the TEXT
        // editor.
        this(context, null);
    }

    public TwoLinesListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.component_two_lines, this, true);

        primaryTextView = (TextView) findViewById(R.id.primaryText);
        secondaryTextView = (TextView) findViewById(R.id.secondaryText);
        imageView = (ImageView) findViewById(R.id.image);

        if (attrs != null) {
            // Attributes are read by position: primary text, secondary text, mutable flag and
            // editor type. These indexes must match the attribute order in the TwoLinesListItem
            // styleable.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TwoLinesListItem);
            primaryTextView.setText(typedArray.getText(0));
            secondaryTextView.setText(typedArray.getText(1));
            mutable = typedArray.getBoolean(2, false);
            // The integer attribute is used as an enum ordinal, defaulting to 0; a number past the
            // last constant throws ArrayIndexOutOfBoundsException.
            editorType = EditorType.values()[typedArray.getInt(3, 0)];
            typedArray.recycle();
        }

        if (mutable) {
            setClickable(true);
            setOnClickListener(this);
        }
    }

    public void setPrimaryText(final CharSequence text) {
        primaryTextView.setText(text);
    }

    public void setSecondaryText(final CharSequence text) {
        secondaryTextView.setText(text);
    }

    public void setSecondaryTextColor(final int color) {
        secondaryTextView.setTextColor(color);
    }

    /**
     * Makes the image visible and leaves loading from the URL to ImageLoader.
     */
    public void setImage(final String imageUrl) {
        imageView.setVisibility(VISIBLE);
        ImageLoader.getInstance(getContext()).displayImage(imageUrl, imageView);
    }

    public void setImage(final int imageRes) {
        imageView.setVisibility(VISIBLE);
        imageView.setImageResource(imageRes);
    }

    public ChoiceHolder getChoiceHolder() {
        return choiceHolder;
    }

    public void setChoiceHolder(final ChoiceHolder choiceHolder) {
        this.choiceHolder = choiceHolder;
    }

    public void setEditorCallback(EditorCallback editorCallback) {
        this.editorCallback = editorCallback;
    }

    public Object getValue() {
        return value;
    }

    /**
     * A programmatic set stores the value without validation and notifies the callback with false,
     * so it can tell this apart from a user edit; the callback's return value is ignored here.
     */
    public void setValue(Object value) {
        if (editorCallback == null) {
            throw new IllegalStateException("EditorCallback must be defined prior to calling setValue");
        }

        this.value = value;
        editorCallback.valueChanged(this, value, false);
    }

    public void setEditorType(EditorType editorType) {
        this.editorType = editorType;
    }

    @Override
    public void onClick(View view) {
        // A new dialog is built on every click.
        if (editorCallback == null) {
            throw new IllegalStateException("EditorCallback must be defined in mutable item");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        switch (editorType) {
            case TEXT:
            case NUMBER:
            case DECIMAL:
            case EMAIL:
            case PASSWORD:
            case FEET_TEXT:
                // All six text-like types share one layout and differ only in input type,
                // long-press handling and input filter.
                View root = inflater.inflate(R.layout.alert_dialog_text_entry, null);
                final EditText editText = (EditText) root.findViewById(R.id.editText);

                editText.setInputType(editorType.getInputType());
                builder.setView(root);

                String valueStr;
                if (value == null) {
                    valueStr = "";
                } else {
                    valueStr = value.toString();
                }

                if (editorType == EditorType.PASSWORD) {
                    editText.setOnLongClickListener(longClickListener);
                } else {
                    editText.setOnLongClickListener(null);
                }

                // Feet entry accepts only what FeetInputFilter allows, while the other types get
                // an empty filter list.
                if (editorType == EditorType.FEET_TEXT) {
                    editText.setFilters(new InputFilter[]{new FeetInputFilter()});
                } else {
                    editText.setFilters(new InputFilter[]{});
                }

                if (editorType == EditorType.FEET_TEXT) {
                    // A stored feet value is parsed and shown as feet, an apostrophe and inches
                    // using MeasuresConverter. An empty value leaves the field blank.
                    if (!valueStr.equals("")) {
                        float valueF = calculateFeetValue(valueStr);
                        editText.setText(MeasuresConverter.ftOf(valueF) + "'" + MeasuresConverter.inOf(valueF));
                    }
                } else {
                    editText.setText(valueStr);
                }
                // Selecting the whole text lets the first keystroke replace it.
                editText.selectAll();

                builder.setPositiveButton(getContext().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Passes the field's live text to the callback for validation.
                            returnEditorCallback(editText.getText());
                        }
                    });

                dialog = builder.create();

                // When the field gains focus, the dialog window asks for the soft keyboard to be
                // shown. The dialog is created before this listener can fire.
                editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            dialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                });
                break;
            case CHOICE:
                // Without a ChoiceHolder no new dialog is built. Tapping an item submits it at
                // once, and the item matching the current value starts checked.
                if (getChoiceHolder() != null) {
                    builder.setSingleChoiceItems(getChoiceHolder().getFormattedValues(),
                        getChoiceHolder().getIndexByValue(value), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                returnEditorCallback(getChoiceHolder().getValueByIndex(i));
                            }
                        });
                    dialog = builder.create();
                }
                break;
            case DATE:
                final Calendar calendar = Calendar.getInstance();
                // The picker starts at the stored Date or at now. Only year, month and day are
                // replaced, so the time of day of the stored value is kept.
                calendar.setTime(value == null ? new Date() : (Date) value);
                dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        calendar.set(year, month, day);
                        returnEditorCallback(calendar.getTime());
                    }
                },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                );
                break;
            case TIME:
                final Calendar calendar1 = Calendar.getInstance();
                // The picker opens in 12-hour mode. Only hour and minute change, so the date part
                // of the stored value is kept.
                calendar1.setTime(value == null ? new Date() : (Date) value);
                dialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        calendar1.set(Calendar.HOUR_OF_DAY, hour);
                        calendar1.set(Calendar.MINUTE, minute);
                        returnEditorCallback(calendar1.getTime());
                    }
                },
                    calendar1.get(Calendar.HOUR_OF_DAY),
                    calendar1.get(Calendar.MINUTE),
                    false
                );
                break;
            case TIME_INTERVAL:
                // The interval is stored as an Integer count of minutes: 95 opens the picker at
                // 1:35. The 24-hour picker allows up to 23:59, which is 1439 minutes.
                final int intervalMinutes = value == null ? 0 : (Integer) value;
                dialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        // Converts back to minutes: 2 hours 10 minutes gives 2 * 60 + 10 = 130.
                        returnEditorCallback(hour * 60 + minute);
                    }
                },
                    intervalMinutes / 60,
                    intervalMinutes % 60,
                    true
                );
                break;
        }

        // The dialog can be null when CHOICE has no holder.
        if (dialog != null) {
            dialog.show();
        }
    }

    private float calculateFeetValue(String valueStr) {
        // Apostrophes are turned into periods before the value is handed to MeasuresConverter for
        // parsing.
        return MeasuresConverter.parseFtFromFtIn(valueStr.trim().replace('\'', '.'));
    }

    private void returnEditorCallback(Object value) {
        int error;
        try {
            // true marks this as a user edit. A NumberFormatException thrown by the callback ends
            // the attempt silently: nothing is stored, the dialog is not dismissed here, and no
            // message appears.
            error = editorCallback.valueChanged(this, value, true);
        } catch (NumberFormatException e) {
            return;
        }
        if (error == 0) {
            this.value = value;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } else {
            // The nonzero return is used as a string resource id for the toast text.
            Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissing the editor when the view leaves its window keeps the dialog from outliving
        // the view.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDetachedFromWindow();
    }

    public TextView getPrimaryTextView() {
        return primaryTextView;
    }

    public TextView getSecondaryTextView() {
        return secondaryTextView;
    }
}
