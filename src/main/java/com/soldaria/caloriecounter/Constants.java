package com.soldaria.caloriecounter;

import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Platform checks and the date formats shared by the screens.
 */
public class Constants {

	public static final boolean SUPPORTS_FROYO = Build.VERSION.SDK_INT >= 8;
	public static final boolean SUPPORTS_GINGERBREAD = Build.VERSION.SDK_INT >= 9;
	public static final boolean SUPPORTS_HONEYCOMB = Build.VERSION.SDK_INT >= 11;

	/** Date and time under a photo. */
	public static final DateFormat PHOTO_DATE_FORMAT = new SimpleDateFormat("dd.MM.yy");
	public static final DateFormat PHOTO_TIME_FORMAT = new SimpleDateFormat("HH:mm");

	/** Food report mail: dates and times in the text, dates in the subject and the CSV. */
	public static final DateFormat SEND_REPORT_DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy");
	public static final DateFormat SEND_REPORT_TIME_FORMAT = new SimpleDateFormat("HH:mm");
	public static final DateFormat SEND_REPORT_CSV_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	/** Time a food was logged. */
	public static final DateFormat FOOD_TIME_FORMAT = new SimpleDateFormat("HH:mm");

	/** Asked when posting a chart picture. */
	public static final String[] FACEBOOK_PERMISSIONS = new String[] {"publish_stream", "photo_upload"};
}
