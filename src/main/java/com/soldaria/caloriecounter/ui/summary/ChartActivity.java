/*
 * Base screen for summary charts. It reads an end date from the intent, lets a radio group choose
 * a day, week or month range, and draws through a ChartDrawer that the subclass supplies. Toggling
 * moves firstDate back 0, 6 or 30 days from lastDate and invalidates the chart so it redraws. The
 * Facebook button turns the chart into a PNG and posts it with the subclass caption, authorizing
 * first if the session is not valid. A post listener, registered only between onStart and onStop,
 * reports the result as a toast.
 */
package com.soldaria.caloriecounter.ui.summary;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaria.caloriecounter.Constants;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.share.PostListener;
import com.soldaria.caloriecounter.share.facebook.FacebookAuthListener;
import com.soldaria.caloriecounter.share.facebook.FacebookEvents;
import com.soldaria.caloriecounter.ui.FacebookBaseActivity;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;

public abstract class ChartActivity extends FacebookBaseActivity {
    public static final String TAG = ChartActivity.class.getSimpleName();

    /**
     * Going back six days makes the first and last dates span seven calendar days, counting both
     * ends.
     */
    private static final int DAYS_WEEK_DISTANCE = 6;
    private static final int DAYS_MONTH_DISTANCE = 30;

    private Date firstDate;
    private Date lastDate;

    protected ChartView chartImage;
    ImageButton facebookButton;

    private RadioGroup radioGroup;
    private ImageView infoImage;

    /**
     * Both callbacks post through runOnUiThread, so the toast is shown on the UI thread whichever
     * thread calls them.
     */
    private PostListener facebookPostListener = new PostListener() {
        public void onPostPublishingFailed() {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ChartActivity.this, R.string.facebook_post_publishing_failed,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }


        public void onPostPublished() {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ChartActivity.this, R.string.facebook_post_published, Toast.LENGTH_SHORT).show();
                }
            });

        }
    };

    /**
     * Converts density-independent pixels to pixels using the display density; for example, 10 dip
     * at density 2.0 gives 20px.
     */
    protected float dip2Px(float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);

        // The intent must carry a Date under "date", because every later range calculation starts
        // from lastDate.
        lastDate = (Date) getIntent().getSerializableExtra("date");
        firstDate = lastDate;


        // This must come after setContentView, since initControls (and any subclass override)
        // looks up views in that layout.
        initControls();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so posting results only show as toasts while the
        // activity is started.
        FacebookEvents.addPostListener(facebookPostListener);
    }
    @Override
    public void onStop() {
        super.onStop();
        FacebookEvents.removePostListener(facebookPostListener);
    }

    protected void initControls() {
        chartImage = (ChartView) findViewById(R.id.chartImage);
        chartImage.setOnDrawListener(getChartDrawer());

        TextView chartTitle = (TextView) findViewById(R.id.chartTitle);

        // The title's string resource is found by the subclass's fully qualified class name. A
        // result of 0 means there is no such resource, and the fallback label is used.
        int id = getResources()
                .getIdentifier(this.getClass().getName(), "string", getPackageName());
        chartTitle.setText(id != 0 ? getString(id) : getString(R.string.label_diagram_name_not_found));

        facebookButton = (ImageButton) findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(new FaceBookClickListener());

        infoImage = (ImageView) findViewById(R.id.infoImage);
        infoImage.setOnClickListener(new InfoClickListener());

        radioGroup = (RadioGroup) findViewById(R.id.toggleGroup);
        ((RadioButton) findViewById(R.id.btn_day)).setChecked(true);
    }

    public Date getFirstDate() {
        return firstDate;
    }

    public Date getLastDate() {
        return lastDate;
    }

    /**
     * Calendar handles month and year rollover when subtracting days, so going 30 days back from
     * early January lands in the previous year.
     */
    private void setFirstDateDistance(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lastDate);
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        firstDate = calendar.getTime();
    }

    public void onToggle(View view) {
        updateDateDistance();

        chartImage.invalidate();
    }

    protected void updateDateDistance() {
        int daysDistance = 0;
        int rbid = radioGroup.getCheckedRadioButtonId();
        View rb = radioGroup.findViewById(rbid);
        // The range depends on the checked button's position in the group, not its id. Children 0,
        // 1 and 2 map to day, week and month; any other index, including no selection, keeps a
        // distance of 0.
        int idx = radioGroup.indexOfChild(rb);

        switch (idx) {
            case 0:
                daysDistance = 0;
                break;
            case 1:
                daysDistance = ChartActivity.DAYS_WEEK_DISTANCE;
                break;
            case 2:
                daysDistance = ChartActivity.DAYS_MONTH_DISTANCE;
                break;
        }

        setFirstDateDistance(daysDistance);
    }

    /**
     * Renders the whole chart layout, then copies from its top-left corner a region the size of
     * the chart image view. Both views must already be laid out, because createBitmap rejects zero
     * sizes.
     */
    protected Bitmap getChartBitmap() {
        View layoutView = findViewById(R.id.chartLayout);
        Bitmap layoutImage =
                Bitmap.createBitmap(layoutView.getWidth(), layoutView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas layoutCanvas = new Canvas(layoutImage);
        layoutView.draw(layoutCanvas);

        View imageView = findViewById(R.id.chartImage);
        Bitmap image =
                Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas imageCanvas = new Canvas(image);
        Rect imageRect = new Rect(0, 0, image.getWidth(), image.getHeight());
        imageCanvas.drawBitmap(layoutImage, imageRect, imageRect, null);

        return image;
    }

    protected abstract ChartDrawer getChartDrawer();

    protected abstract String getFacebookImageCaption();

    protected abstract int getInfoId();

    private class FaceBookClickListener implements View.OnClickListener {
        public void onClick(View v) {
            try {
                Bitmap image = getChartBitmap();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 0 has no effect.
                image.compress(Bitmap.CompressFormat.PNG, 0, bos);
                final byte[] bitmapdata = bos.toByteArray();

                if (facebook.isSessionValid()) {
                    postImageToFacebook(bitmapdata, getFacebookImageCaption());
                } else {
                    // bitmapdata is final so this callback can capture it and post the same image
                    // once login completes.
                    facebook.authorize(ChartActivity.this, Constants.FACEBOOK_PERMISSIONS, -1, new FacebookAuthListener() {
                        @Override
                        public void onComplete(Bundle values) {
                            FacebookEvents.onLoginSuccess();
                            postImageToFacebook(bitmapdata, getFacebookImageCaption());
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class InfoClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // The subclass's info string is parsed as HTML and shown in a dialog with no buttons.
            new AlertDialog.Builder(ChartActivity.this)
                    .setMessage(Html.fromHtml(getResources().getString(getInfoId())))
                    .show();
        }
    }
}
