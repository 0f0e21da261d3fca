/*
 * Lets the user pick a date range and an email address, then mails a food report for that range.
 * tryToSend checks the input, loads the day logs into shared fields (logs, from, to) and asks
 * FoodManager to fetch a FoodItem for every logged food. When the load finishes, foodLoadListener
 * starts a background thread running completeReportGeneration. That method builds a plain-text
 * summary and a CSV, turns the CSV into a base64 zip through saveAndPackCSVFile, and passes
 * form-encoded fields to sendMail. sendMail POSTs them and reports the outcome with a toast on the
 * UI thread.
 */
package com.soldaria.caloriecounter.ui.food;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.soldaria.caloriecounter.Constants;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.food.FoodItem;
import com.soldaria.caloriecounter.dataprocessing.food.FoodItemRequest;
import com.soldaria.caloriecounter.dataprocessing.food.FoodManager;
import com.soldaria.caloriecounter.dataprocessing.food.OnLoadListener;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSBaseServing;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSServing;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSServingSize;
import com.soldaria.caloriecounter.db.dao.ActiveFoodDao;
import com.soldaria.caloriecounter.db.dao.DayFoodLogDao;
import com.soldaria.caloriecounter.db.entities.ActiveFood;
import com.soldaria.caloriecounter.db.entities.DayFoodLog;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.util.FoodScoreCalculator;
import com.soldaria.caloriecounter.util.ui.EditorCallback;
import com.soldaria.caloriecounter.util.ui.TabFragment;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class SendReportFragment extends TabFragment {

	public static final String TAG = SendReportFragment.class.getSimpleName();

	/**
	 * Added to every POST so the server reads the body as form fields, not raw text.
	 */
	private static final Header HEADER_CONTENT_TYPE = new BasicHeader("Content-Type", "application/x-www-form-urlencoded");

	/**
	 * Dialog id for showDialog; it is the only id that method handles.
	 */
	private static final int DIALOG_EMAIL_IS_INVALID = 8;

	/**
	 * The three rows keep their chosen value (getValue) apart from the text they display
	 * (secondary text).
	 */
	private TwoLinesListItem fromView;
	private TwoLinesListItem toView;
	private TwoLinesListItem emailView;
	private Button sendReportButton;

	/**
	 * Both stay null if the DAO lookup in onCreateView fails, and tryToSend then does nothing.
	 */
	private DayFoodLogDao foodLogDao;
	private ActiveFoodDao activeFoodDao;

	/**
	 * Written by tryToSend and read later by completeReportGeneration on another thread, so they
	 * hold the range of the last send request.
	 */
	private List<DayFoodLog> logs;
	private Date from, to;

	/**
	 * Prints at most two decimals and drops trailing zeros: 3.456 becomes "3.46" and 2.0 becomes
	 * "2".
	 */
	private DecimalFormat format;

	/**
	 * Records whether the last user edit of the email row passed validation.
	 */
	boolean mailValid=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View root = inflateView(inflater, R.layout.fragment_send_report, container, false);

		format = new DecimalFormat("#.##");

		// A failed DAO lookup is only logged, so the fragment still shows, but sending stays
		// disabled.
		try {
			foodLogDao = getHelper().getDayFoodLogDao();
			activeFoodDao = getHelper().getActiveFoodDao();
		} catch (SQLException e) {
			Log.e(TAG, "Unable to get DayFoodLogDao", e);
		}

		fromView = (TwoLinesListItem) root.findViewById(R.id.s_r_from);
		toView = (TwoLinesListItem) root.findViewById(R.id.s_r_to);
		emailView = (TwoLinesListItem) root.findViewById(R.id.s_r_email);


		// Copies the picked date into the row's visible text; the date itself stays as the row's
		// value.
		fromView.setEditorCallback(new EditorCallback() {
			@Override
			public int valueChanged(TwoLinesListItem listItem, Object newValue, boolean userChange) {
				fromView.setSecondaryText(Constants.SEND_REPORT_DATE_FORMAT.format(newValue));
				return 0;
			}
		});

		toView.setEditorCallback(new EditorCallback() {
			@Override
			public int valueChanged(TwoLinesListItem listItem, Object newValue, boolean userChange) {
				toView.setSecondaryText(Constants.SEND_REPORT_DATE_FORMAT.format(newValue));
				return 0;
			}
		});

		emailView.setEditorCallback(new EditorCallback() {

			@Override
			public int valueChanged(TwoLinesListItem listItem, Object newValue, boolean userChange) {
				// Only user edits are validated; a change with userChange false is not checked.
				if(userChange){
					boolean isValid=validateEmail(newValue);
					if (!isValid ) {
						//Email is invalid
						showDialog(DIALOG_EMAIL_IS_INVALID);
						mailValid=false;
						// On invalid input the row shows the hint text again, and tryToSend
						// re-validates the stored value before sending.
						emailView.setSecondaryText(getString(R.string.email_hint));
					}else {
						//Email is valid
						String newEmail = newValue.toString().trim();
						listItem.setSecondaryText(newEmail);
						mailValid=true;
					}
				}
				return 0;
			}
		});

		// Both rows show today at first even when no value is set yet; tryToSend treats a null
		// value as now.
		fromView.setSecondaryText(Constants.SEND_REPORT_DATE_FORMAT.format(new Date()));
		toView.setSecondaryText(Constants.SEND_REPORT_DATE_FORMAT.format(new Date()));
		Profile currentProfile = getHelper().getCurrentProfile();
		// Prefills the email only when the profile has a non-empty address.
		if(currentProfile != null && currentProfile.email!= null && currentProfile.email.length() !=0) {
			emailView.setValue(currentProfile.email);
			emailView.setSecondaryText(currentProfile.email);
		}

		sendReportButton = (Button) root.findViewById(R.id.sendReportButton);
		sendReportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryToSend();
			}
		});

		return root;

	}

	private boolean validateEmail(Object newValue) {
		return newValue!=null && !newValue.toString().trim().equals("") &&
				newValue.toString().trim().matches(".+@.+\\.[a-zA-Z]+");
	}

	/**
	 * An id with no case gives an empty dialog with no buttons.
	 */
	private void showDialog(int dialogId) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		switch (dialogId) {
			case DIALOG_EMAIL_IS_INVALID:
				builder.setMessage(getString(R.string.email_is_invalid)).setPositiveButton(getString(R.string.close), null);
				break;

		}
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Checks run in order: DAOs present, email valid, dates set, range not reversed. Only then are
	 * the logs queried and the async food load started.
	 */
	private void tryToSend() {
		if (foodLogDao == null || activeFoodDao == null) {
			return;
		}
		if (!validateEmail(emailView.getValue())) {
			//Email is invalid
			showDialog(DIALOG_EMAIL_IS_INVALID);
			return;
		}
		// The row values are cast to Date, so they must be Date objects or null.
		from = (Date) fromView.getValue();
		if (from == null) {
			from = new Date();
		}
		to = (Date) toView.getValue();
		if (to == null) {
			to = new Date();
		}

		// Equal dates pass; only a start strictly after the end is rejected.
		if (from.after(to)) {
			Toast.makeText(getActivity(), R.string.toast_s_r_bad_date, Toast.LENGTH_SHORT).show();
			return;
		}


		try {
			// The result is kept in logs because the load callback needs it later. A null result
			// stops the send, but an empty list goes on.
			logs = foodLogDao.findByDateRange(from, to, activeFoodDao);
			if (logs == null) {
				Toast.makeText(getActivity(), R.string.toast_s_r_no_logs, Toast.LENGTH_SHORT).show();
				return;
			}

			// Collects the active foods of every log in the range; the same food can appear more
			// than once.
			final List<ActiveFood> foodToLoad = new ArrayList<ActiveFood>();
			for (DayFoodLog log : logs) {
				foodToLoad.addAll(log.getActiveFoods());
			}

			// The load is asynchronous, so the "sending" toast appears before any item has loaded.
			FoodManager.newInstance(getActivity(), getHelper()).foodItemsWithFoodId(
					convertToRequests(foodToLoad), foodLoadListener);
			Toast.makeText(getActivity(), R.string.s_r_toast_sending, Toast.LENGTH_LONG).show();


		} catch (SQLException e) {
			Log.e(TAG, "Unable to get DayFoodLogs", e);
		}

	}


	private OnLoadListener<FoodItem> foodLoadListener = new OnLoadListener<FoodItem>() {

		@Override
		public void onLoadItemsComplete(final java.util.List<FoodItem> t) {
			// Builds the report and calls the network on a new thread; results reach the UI only
			// through runOnUiThread.
			new Thread() {
				@Override
				public void run() {
					try {
						completeReportGeneration(t);
					} catch (JSONException e) {
						Log.e(TAG, "Unable to generate report", e);
						showFailToast();
					}
				}
			}.start();

		}

		@Override
		public void onLoadFailed() {
			Toast.makeText(SendReportFragment.this.getActivity(), R.string.s_r_toast_fail, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Writes one text block per log: the date, a divider, then one line per active food. Foods
	 * with no loaded FoodItem are skipped. Servings that are neither FSServing nor FSServingSize
	 * are left out of both the text and the CSV. The CSV starts with a header line and gets one
	 * row per written food.
	 */
	private void completeReportGeneration(List<FoodItem> t) throws JSONException {
		StringBuilder builder = new StringBuilder();
		final String divider = getString(R.string.s_r_message_log_divider);
		final MessageFormat activeFoodFormat = new MessageFormat("{0}, {1}, {2}, {3}\n");
		FoodItem item;

		final StringBuilder csvStringBuilder = new StringBuilder();

		csvStringBuilder.append(getString(R.string.s_r_csv_header)).append("\n");

		for (DayFoodLog log : logs) {
			builder.append(Constants.SEND_REPORT_DATE_FORMAT.format(log.date)).append("\n");
			builder.append(divider);
			for (ActiveFood af : log.getActiveFoods()) {
				item = getFoodItem(af, t);
				if (item == null) {
					continue;
				}
				FSBaseServing baseServing = item.findServingByIdentifier(af.servingId);

				if (baseServing instanceof FSServing) {
					FSServing serving = (FSServing) baseServing;
					// The fourth column is units times metric amount; for example, 2 units of a
					// 240 g serving gives 480 followed by the metric unit.
					builder.append(activeFoodFormat.format(new String[]{
							Constants.SEND_REPORT_TIME_FORMAT.format(af.date), item.getName(),
							af.numberOfUnits + " " + serving.getMeasurementDescription(),
							af.numberOfUnits * serving.getMetricServingAmount() + " " + serving.getMetricServingUnit()}));
					csvStringBuilder.append(genCSVString(log.date, af, item, serving)).append("\n");
				} else if (baseServing instanceof FSServingSize) {
					FSServingSize serving = (FSServingSize) baseServing;
					// A serving-size entry has no metric amount, so only its size text is shown
					// and the last column is empty.
					builder.append(activeFoodFormat.format(new String[]{
							Constants.SEND_REPORT_TIME_FORMAT.format(af.date), item.getName(),
							serving.getServingSize(), ""}));
					csvStringBuilder.append(genCSVString(log.date, af, item, serving)).append("\n");
				}
			}
			builder.append("\n");
		}

		// Holds the base64 zip, or null if writing or reading it failed.
		final String file=saveAndPackCSVFile(csvStringBuilder.toString());
		if (file == null) {
			showFailToast();
			return;
		}


		// The message body embeds the date range and the per-day text summary.
		final String message = getString(R.string.s_r_email_message_format,
				Constants.SEND_REPORT_DATE_FORMAT.format(from), Constants.SEND_REPORT_DATE_FORMAT.format(to), builder.toString());

		final String subject = Constants.SEND_REPORT_CSV_DATE_FORMAT.format(from) + " - " +
				Constants.SEND_REPORT_CSV_DATE_FORMAT.format(to) + ": Food Report from my Calorie Counter";

		final String url = "http://reports.example/attmailer.php";
		final MessageFormat params = new MessageFormat("password=MAILER_PASSWORD&email={0}&subject={1}&message={2}&filetype={3}&filename={4}&filedata={5}");
		// Each free-text value is URL-encoded, so '&', '=' and the '+', '/' and line breaks in
		// base64 data do not break the form body. The filetype and filename values are fixed
		// strings.
		final String paramsString = params.format(new String[]{encodeParam(emailView.getValue().toString()),
										encodeParam(subject),encodeParam(message), "application/zip","report.zip",encodeParam(file)});
		sendMail(url, paramsString);
	}

	/**
	 * Posts to the UI thread because callers run on the background thread; it does nothing once
	 * the fragment has lost its activity.
	 */
	private void showFailToast() {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, R.string.s_r_toast_fail, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// URL-encodes a form value; null stays null so it is still formatted as "null".
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		// UTF-8 must be supported on every Java platform, so the fallback to the raw value is not
		// expected to run.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Reports success only when the status is 200 and the whole body equals "ok", ignoring case. A
	 * body like "ok\n" counts as failure. The client's connections are shut down in finally
	 * whatever the outcome.
	 */
	private void sendMail(final String url, final String paramString) {
		boolean result = true;
		final HttpClient httpClient = new DefaultHttpClient();
		try {
			final URL u = new URL(url);
			final HttpPost request = new HttpPost(u.toURI());
			request.addHeader(HEADER_CONTENT_TYPE);
			request.setEntity(new StringEntity(paramString, "UTF-8"));
			final HttpResponse resp = httpClient.execute(request);
			final int status = resp.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				Log.e(TAG, "HTTP status: " + Integer.toString(status) + " " + resp.getStatusLine());
				result = false;
			}
			// The body is read even after a non-200 status, but it is compared only when the
			// status was 200.
			final String responseLine = EntityUtils.toString(resp.getEntity(), "UTF-8");
			if (result && !"ok".equalsIgnoreCase(responseLine)) {
				Log.e(TAG, "Error executing request to URL:" + u.toString()
						+ ", with response line: " + responseLine);
				result = false;
			}
		} catch (Exception e) {
			Log.e(TAG, "Error sending email message", e);
			result = false;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		// Decided after the finally block, so a thrown exception and a bad reply both give the
		// failure toast.
		final int message = result ? R.string.s_r_toast_sent : R.string.s_r_toast_fail;
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}


    /**
     * Writes the CSV as the single entry "report.csv" in a zip in the app's files directory. It
     * then reads the zip back, deletes it and returns it as base64, or null on an IO error.
     */
    private String saveAndPackCSVFile(String content){

        try {
			String outputName = "report.zip";
			String filename = "report.csv";

			File file = new File(this.getActivity().getFilesDir(),outputName);

            ZipOutputStream zOut= new ZipOutputStream(new BufferedOutputStream( new FileOutputStream(file)));
            ZipEntry entry = new ZipEntry(filename);
            zOut.putNextEntry(entry);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            zOut.write(content.getBytes());
            zOut.closeEntry();
            // The stream is closed before the size is read, so file.length() covers the finished
            // archive.
            zOut.close();


			FileInputStream fileZippedInputStream=new FileInputStream(file);
			// The buffer is sized to the whole archive for a single read.
			byte[] buffer = new byte[(int) file.length()];
			fileZippedInputStream.read(buffer);
			fileZippedInputStream.close();


			// The temp file is removed after reading, so the fixed name can be reused on the next
			// send.
			file.delete();

			// Base64.DEFAULT inserts line breaks in the output, which encodeParam later
			// percent-encodes.
			String base64Str = Base64.encodeToString(buffer, Base64.DEFAULT);

			return base64Str;

        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
			return null;
        }

    }

	/**
	 * Builds one CSV row with 23 columns: date, time, quoted name, two quoted serving columns, the
	 * food score, then 17 nutrient values. Each nutrient is the serving value times numberOfUnits,
	 * printed with format.
	 */
	private String genCSVString(Date date, ActiveFood activeFood, FoodItem item, FSBaseServing baseServing) throws JSONException {
		StringBuilder sb = new StringBuilder();

		sb.append(Constants.SEND_REPORT_CSV_DATE_FORMAT.format(date)).append(",");
		sb.append(Constants.SEND_REPORT_TIME_FORMAT.format(activeFood.date)).append(",");
		// Inner quotes are doubled as CSV needs: He said "hi" becomes "He said ""hi""".
		sb.append("\"" + item.getName().replace("\"", "\"\"") + "\"").append(",");

		if(baseServing instanceof FSServing){

			FSServing serving = (FSServing) baseServing;

			sb.append("\"").append(activeFood.numberOfUnits).append(" ").append(serving.getMeasurementDescription()).append("\"").append(",");
			sb.append("\"").append(activeFood.numberOfUnits * serving.getMetricServingAmount()).append(" ").append(serving.getMetricServingUnit()).append("\"").append(",");
		}
		else if(baseServing instanceof FSServingSize){

			FSServingSize serving = (FSServingSize) baseServing;

			// A serving-size entry keeps its size text with a trailing space, and its quantity
			// column is an empty quoted field.
			sb.append("\"").append(serving.getServingSize()).append(" ").append("\"").append(",");
			sb.append("\"").append("\"").append(",");

		}

		// The score comes from FoodScoreCalculator for this serving and unit count; every nutrient
		// that follows is scaled by the same count.
		sb.append(format.format(FoodScoreCalculator.calculate(baseServing, activeFood.numberOfUnits))).append(",");
		sb.append(format.format(baseServing.getCalories() * activeFood.numberOfUnits)).append(",");
		sb.append(format.format(baseServing.getFat() * activeFood.numberOfUnits)).append(",");
		sb.append(format.format(baseServing.getCarbohydrate() * activeFood.numberOfUnits)).append(",");
		sb.append(format.format(baseServing.getProtein() * activeFood.numberOfUnits)).append(",");
		sb.append(format.format(baseServing.getSaturatedFat() * activeFood.numberOfUnits)).append(",");
		sb.append(format.format(baseServing.getPolyunsaturatedFat() * activeFood.numberOfUnits)).append(",");
		sb.append(format.format(baseServing.getMonounsaturatedFat() * activeFood.numberOfUnits)).append(",");
		sb.append(format.format(baseServing.getTransFat() * activeFood.numberOfUnits)).append(",");
		sb.append(format.format(baseServing.getCholesterol() * activeFood.numberOfUnits)).append(",");
		sb.append(format.format(baseServing.getSodium() * activeFood.numberOfUnits)).append(",");
		sb.append(format.format(baseServing.getPotassium() * activeFood.numberOfUnits)).append(",");
		sb.append(format.format(baseServing.getFiber() * activeFood.numberOfUnits)).append(",");
		sb.append(format.format(baseServing.getSugar() * activeFood.numberOfUnits)).append(",");
		sb.append(format.format(baseServing.getVitaminA() * activeFood.numberOfUnits)).append(",");
		sb.append(format.format(baseServing.getVitaminC() * activeFood.numberOfUnits)).append(",");
		sb.append(format.format(baseServing.getCalcium() * activeFood.numberOfUnits)).append(",");
		sb.append(format.format(baseServing.getIron() * activeFood.numberOfUnits));


		return sb.toString();
	}

	/**
	 * Linear search returning the first item whose food id, own flag and recipe flag all match the
	 * active food. It returns null when none match, and the caller skips that food. af.foodId must
	 * be non-null.
	 */
	private FoodItem getFoodItem(ActiveFood af, List<FoodItem> t) throws JSONException {
		for (FoodItem f : t) {
			if (af.foodId.equals(f.getFoodId()) && af.isOwn == f.isOwn && af.isRecipe == f.isRecipe) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Builds one request per active food in list order; duplicates are not merged.
	 */
	private List<FoodItemRequest> convertToRequests(List<ActiveFood> allFood) {
		final List<FoodItemRequest> res = new ArrayList<FoodItemRequest>();
		for (ActiveFood af : allFood) {
			res.add(new FoodItemRequest(af.foodId, af.isOwn, af.isRecipe));
		}
		return res;
	}
}
