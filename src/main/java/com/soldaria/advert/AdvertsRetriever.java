/*
 * Fetches adverts and a one-time message from the advert server. Both are cached as JSON files in
 * the app's private files directory, and the code falls back to the cache, or to bundled assets,
 * when the network fails. A single shared instance holds the query values computed once in the
 * constructor: language, SIM country, density label, package name and version. checkLocale puts in
 * defaults before each request. getAdverts blocks and is called off the UI thread.
 * updateMessageStatus counts runs and starts a background message download; showMessageIfActual
 * later shows the stored message once, when its thresholds are met.
 */
package com.soldaria.advert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.soldaria.caloriecounter.util.FileUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertsRetriever {
	
	private static final String TAG = AdvertsRetriever.class.getSimpleName();
	private static final String SERVER_URL = "http://ads.example";
	/**
	 * Both templates take six %s values in this order: server base, language, country, device
	 * label, package name, version. The advert template also adds a fixed ad_type parameter.
	 */
	private static final String ADVERT_SERVER_URL = "%s/json/?lang=%s&country=%s&device=%s&application=%s&version=%s&ad_type=3";
	private static final String MESSAGE_SERVER_URL = "%s/json/?lang=%s&country=%s&device=%s&application=%s&version=%s";
	/**
	 * Serves as the cache file name, the assets folder name and the JSON array key.
	 * getAdvertsFromAssets copies each asset under its own name, so the cache file appears only if
	 * that folder holds a file named adverts.
	 */
	private static final String ADVERTS = "adverts";
	private static final String AD_BLOCK_ID = "id_adblock";
	private static final String MESSAGE = "message";
	private static final String APP_NUM_RUNS = "num_runs";
	private static final String APP_INSTALL_DAY = "install_day";
	private static final String IS_MESSAGE_SHOWN = "is_message_shown";
	
	/**
	 * SIM country codes accepted as they are; checkLocale replaces any other value.
	 */
	private List<String> countries = new ArrayList<String>();
	private String mLanguage;
	private String mCountry;
	private String mDeviceType;
	private String mAdBlockId;
	private String mApplicationCode;
	private String mApplicationVersion;
	private Context mContext;
	
	/**
	 * Created by the first getInstance call and kept for the life of the process. The context
	 * passed on that call is the one kept, and later contexts are ignored.
	 */
	private static AdvertsRetriever retriever;
	
	private AdvertsRetriever(Context context) {
		mContext = context;
		
		mLanguage = mContext.getResources().getConfiguration().locale
		.getLanguage();
		
		TelephonyManager telephonyManager =
        (TelephonyManager) mContext.getSystemService(
        		Context.TELEPHONY_SERVICE);
		
        // An empty or unlisted value is replaced by checkLocale before each request.
        mCountry = telephonyManager.getSimCountryIso();
        mDeviceType = AdvertUtils.getDisplayType(mContext.getResources().getDisplayMetrics());
        
        mApplicationCode = mContext.getPackageName();
        PackageInfo pInfo;
		try {
			pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			mApplicationVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// When the package info is missing, the version is left empty so the URL still
			// formats.
			mApplicationVersion = "";
		}
        
		countries.add("ru");
		countries.add("gb");
		countries.add("au");
		countries.add("ca");
		countries.add("cn");
		countries.add("fr");
		countries.add("de");
		countries.add("it");
		countries.add("jp");
		countries.add("sg");
		countries.add("es");
		countries.add("us");
	}
	
	/**
	 * Singleton pattern implementation. To retrieve instance of AdvertsRetriever call this method
	 * @return class instance
	 */
	public static AdvertsRetriever getInstance(Context context) {
		if (retriever == null) {
			retriever = new AdvertsRetriever(context);
		}
		return retriever;
	}
	
	/**
	 * Blocks on the network. Returns a new list that may be empty but is never null.
	 */
	public List<Advert> getAdverts() {
		List<Advert> adverts = new ArrayList<Advert>();
		checkLocale();
		String url = String.format(ADVERT_SERVER_URL, SERVER_URL, mLanguage, mCountry, 
				mDeviceType, mApplicationCode, mApplicationVersion);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = client.execute(request);
			int httpStatus = response.getStatusLine().getStatusCode();
			
			if (httpStatus != HttpStatus.SC_OK) {
				Log.e(TAG, "HTTP status: " + Integer.toString(httpStatus) + " " + response.getStatusLine());
				// Throwing here sends a non-200 status into the same cache-or-assets fallback as a
				// network error.
				throw new Exception("HTTP status: " + Integer.toString(httpStatus));
			}
			
			HttpEntity entity = response.getEntity();
			String data = EntityUtils.toString(entity, "UTF-8");
			// A body of "[]" means the server has no adverts for this query. The cache file is
			// used instead, or, if there is none, the bundled assets are copied into the cache
			// first.
			if (!data.equals("[]")) {
				JSONObject json = new JSONObject(data);
				mAdBlockId = json.optString(AD_BLOCK_ID);
				// isOldAdverts is true when no cache exists or the cached id_adblock differs from
				// the server's. Only then is the response written over the cache; otherwise the
				// same adverts are read back from the file. For example, with server id 7 and
				// cached id 7 the adverts are read from the file; with cached id 6 the cache is
				// overwritten and the response is parsed.
				if (isOldAdverts(mAdBlockId)) {
					adverts.addAll(saveAdvertsToFile(data, json, ADVERTS));
				} else {
					adverts.addAll(readAdverts(ADVERTS));
				}
			} else {
				if (AdvertUtils.cheackFileExist(mContext.getFilesDir() + "/" + ADVERTS)) {
					adverts.addAll(readAdverts(ADVERTS));
				} else {
					getAdvertsFromAssets();
					if (AdvertUtils.cheackFileExist(mContext.getFilesDir() + "/" + ADVERTS)) {
						adverts.addAll(readAdverts(ADVERTS));
					}
				}
			}
		} catch (Exception exception) {
			// Any failure lands here, including JSON from the server that cannot be parsed.
			if (AdvertUtils.cheackFileExist(mContext.getFilesDir() + "/" + ADVERTS)) {
				adverts.addAll(readAdverts(ADVERTS));
				Log.e(TAG, "Error retrieving adverts from Internet, cache returned");
			} else {
				getAdvertsFromAssets();
				if (AdvertUtils.cheackFileExist(mContext.getFilesDir() + "/" + ADVERTS)) {
					adverts.addAll(readAdverts(ADVERTS));
				}
			}
		} finally {
			// Runs on every path, including the fallback after a non-200 status.
			client.getConnectionManager().shutdown();
		}
		
		return adverts;
	}
	
	/**
	 * Each call counts as one run: the stored count goes from 2 to 3, for example. The current
	 * time is stored as the install day only if none is stored yet. A background download of the
	 * message follows.
	 */
	public void updateMessageStatus() {
		int runs = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getInt(APP_NUM_RUNS, 0);
		if (PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(APP_INSTALL_DAY, "").equals("")) {
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			String formattedDate = df.format(c.getTime());
			PreferenceManager.getDefaultSharedPreferences(mContext)
					.edit().putString(APP_INSTALL_DAY, formattedDate).commit();
		}
		runs++;
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putInt(APP_NUM_RUNS, runs).commit();
		new MessageLoader().execute();
	}
	
	public void showMessageIfActual(Activity activity) {
		// Once the current message has been shown, nothing happens. saveMessageToFile clears this
		// flag when it stores a new message.
		if (PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean(IS_MESSAGE_SHOWN, false)) {
			return;
		}
		
		StringBuilder builder = new StringBuilder("");
		
		int runs = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(APP_NUM_RUNS, 0);
		String date = PreferenceManager.getDefaultSharedPreferences(mContext).getString(APP_INSTALL_DAY, "");

		try {
			FileInputStream input = activity.openFileInput(MESSAGE);
			builder.append(FileUtils.readString(input));
			JSONObject json = new JSONArray(builder.toString()).getJSONObject(0);
			final Message message = Message.initWith(json);
			// The run count must be strictly greater than min_runs, so min_runs 3 needs the fourth
			// run. min_days_of_use days must also have passed since the stored first-run time. Any
			// read or parse error is only logged.
			if (runs > (message.getMinRuns()) && checkDayOfUse(date, message.getMinDaysOfUse())) {
				showDialog(message, activity);
			}
		} catch (Exception exception) {
			Log.e(TAG, "Error while reading file", exception);
		}
	}
	
	private void checkLocale() {
		if (mLanguage == null || mLanguage.equals("")) {
			mLanguage = "en";
		}
		
		// When the country is missing or not in the list it becomes US, and a missing language
		// becomes en. The new values are kept in the fields, so later requests reuse them.
		if (mCountry == null || mCountry.equals("") || countries.indexOf(mCountry) < 0) {
			mCountry = "US";
		}
	}
	
	/**
	 * Adds the given days to the parsed install time and returns true only if now is strictly
	 * later. For example, an install 2 days ago with days = 3 gives false. An empty or unparsable
	 * date leaves the result false.
	 */
	private boolean checkDayOfUse(String date, int days) {
		boolean fits = false;
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		try {
            Calendar installed = Calendar.getInstance();
            installed.setTime(df.parse(date));
            
            installed.add(Calendar.DAY_OF_YEAR, days);
            Calendar now = Calendar.getInstance();
            fits = now.after(installed);
        } catch (ParseException exception) {}
		
		return fits;
	}
	
	/**
	 * Runs on the MessageLoader background thread. The body is a JSON array whose first element is
	 * the message. The file is rewritten, and the shown flag reset, only when no message file
	 * exists or that element's id differs from the stored one. A non-200 status or an error is
	 * logged and leaves the stored message as it was.
	 */
	private void getMessage() {	
		checkLocale();
		
		String url = String.format(MESSAGE_SERVER_URL, SERVER_URL, mLanguage, mCountry, 
				mDeviceType, mApplicationCode, mApplicationVersion);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = client.execute(request);
			int httpStatus = response.getStatusLine().getStatusCode();
			
			if (httpStatus != HttpStatus.SC_OK) {
				Log.e(TAG, "HTTP status: " + Integer.toString(httpStatus) + " " + response.getStatusLine());
				return;
			}
			
			HttpEntity entity = response.getEntity();
			String data = EntityUtils.toString(entity, "UTF-8");
			if (!data.equals("[]")) {
				JSONObject json = new JSONArray(data).getJSONObject(0);
				Message message = Message.initWith(json);
				String id = message.getId();
				if (isOldMessage(id)) {
					saveMessageToFile(data, MESSAGE);
				}
			}
		} catch (Exception exception) {
			Log.e(TAG, "Error retrieving messages");
		}
	}
	
	/**
	 * Copies every file in the assets folder into the private files directory under the same name,
	 * overwriting existing files. A failure part way through stops the remaining copies and is
	 * only logged.
	 */
	private void getAdvertsFromAssets() {
		try {
			String[] names = mContext.getAssets().list(ADVERTS);
			for (String name : names) {
				InputStream input = mContext.getAssets().open(ADVERTS + "/" + name);
				OutputStream output = mContext.openFileOutput(name, android.content.Context.MODE_PRIVATE);
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = input.read(buffer)) > 0) {
					output.write(buffer, 0, length);
				}
				output.flush();
				output.close();
				input.close();
			}
		} catch (Exception exception) {
			Log.e(TAG, "Error retrieving adverts, no cache available");
		}
	}
	
	/**
	 * The shown flag is set as soon as the dialog is displayed, whichever button is pressed later.
	 * A message therefore appears at most once until a new one is saved.
	 */
	private void showDialog(final Message message, final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(message.getTitle());
		builder.setMessage(message.getText());
		builder.setPositiveButton(message.getYesButtonText(), new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
			        if (message.getYesButtonLink() != null && !message.getYesButtonLink().equals("")) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, 
								Uri.parse(SERVER_URL + message.getYesButtonLink())));
					}
			   }
			});
		builder.setNegativeButton(message.getNoButtonText(), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//do nothing
			}
		});
		
		builder.create().show();
		
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
		.putBoolean(IS_MESSAGE_SHOWN, true).commit();
	}
	
	private boolean isOldAdverts(String id) {
		// A missing cache counts as old, and so does any id mismatch. getAdvertsBlockId returns ""
		// on read errors, so an unreadable cache is replaced whenever the server id is not empty.
		return !AdvertUtils.cheackFileExist(mContext.getFilesDir() + "/" + ADVERTS) || !id.equals(getAdvertsBlockId());
	}
	
	private boolean isOldMessage(String id) {
		return !AdvertUtils.cheackFileExist(mContext.getFilesDir() + "/" + MESSAGE) || !id.equals(getMessageId());
	}
	
	/**
	 * Stores the raw response text, so readAdverts and getAdvertsBlockId later parse exactly what
	 * the server sent. If writing or parsing fails, the adverts parsed up to that point are
	 * returned.
	 */
	private List<Advert> saveAdvertsToFile(String data, JSONObject json, String filename) {
		List<Advert> adverts = new ArrayList<Advert>();
		try {
			FileOutputStream output = mContext.openFileOutput(filename, android.content.Context.MODE_PRIVATE);
			output.write(data.getBytes());
			output.close();
			JSONArray array = json.getJSONArray(ADVERTS);
			for (int i = 0; i < array.length(); i++) {
				adverts.add(Advert.initWith(array.getJSONObject(i)));
			}
		} catch (Exception exception) {
			Log.e(TAG, "Error while writing to file", exception);
		}
		
		return adverts;
	}
	
	private void saveMessageToFile(String data, String filename) {
		try {
			FileOutputStream output = mContext.openFileOutput(filename, android.content.Context.MODE_PRIVATE);
			output.write(data.getBytes());
			output.close();
			// Resetting the flag lets showMessageIfActual show the newly saved message once.
			PreferenceManager.getDefaultSharedPreferences(mContext).edit()
					.putBoolean(IS_MESSAGE_SHOWN, false).commit();
		} catch (Exception exception) {
			Log.e(TAG, "Error while writing to file", exception);
		}
	}
	
	/**
	 * Expects an object holding an adverts array. On any error it returns whatever was parsed
	 * before the error, which may be an empty list.
	 */
	private List<Advert> readAdverts(String filename) {
		StringBuilder builder = new StringBuilder("");
		List<Advert> adverts = new ArrayList<Advert>();
		try {
			FileInputStream input = mContext.openFileInput(filename);
			builder.append(FileUtils.readString(input));
			JSONObject json = new JSONObject(builder.toString());
			JSONArray array = json.getJSONArray(ADVERTS);
			for (int i = 0; i < array.length(); i++) {
				adverts.add(Advert.initWith(array.getJSONObject(i)));
			}
		} catch (Exception exception) {
			Log.e(TAG, "Error while reading file", exception);
		}

		return adverts;
	}
	
	private String getAdvertsBlockId() {
		StringBuilder builder = new StringBuilder("");
		String id = "";
		try {
			FileInputStream input = mContext.openFileInput(ADVERTS);
			builder.append(FileUtils.readString(input));
			JSONObject json = new JSONObject(builder.toString());
			id = json.getString(AD_BLOCK_ID);
		} catch (Exception exception) {
			Log.e(TAG, "Error while reading file", exception);
		}
		
		return id;
	}
	
	private String getMessageId() {
		StringBuilder builder = new StringBuilder("");
		String id = "";
		try {
			FileInputStream input = mContext.openFileInput(MESSAGE);
			builder.append(FileUtils.readString(input));
			// The message file holds the whole server array, and the id is taken from its first
			// element, the same way getMessage reads it.
			JSONObject json = new JSONArray(builder.toString()).getJSONObject(0);
			Message message = Message.initWith(json);
			id = message.getId();
		} catch (Exception exception) {
			Log.e(TAG, "Error while reading file", exception);
		}
		
		return id;
	}
	
	/**
	 * Moves the blocking getMessage call off the caller's thread and delivers no result.
	 */
	private class MessageLoader extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			getMessage();
			return null;
		}
	}
}
