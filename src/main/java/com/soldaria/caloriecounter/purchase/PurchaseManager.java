/*
 * Client for a purchases web service that identifies the caller by this device's telephony id.
 * Every call sends an HTTP GET carrying an action parameter. When the HTTP status is 200, it reads
 * the JSON body's status_code through getStatusCode and branches on that service-level code. Most
 * methods only log the outcome and return nothing; isDeviceExists returns a boolean and
 * getProducts returns the parsed purchases. A single lazily created instance shares one HttpClient
 * and the context it was first given.
 */
package com.soldaria.caloriecounter.purchase;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {

	private static final String TAG = PurchaseManager.class.getSimpleName();

	private HttpClient client;

	private Context mContext;

	private static PurchaseManager manager;

	/**
	 * Later calls ignore their context argument, because the instance keeps the context passed on
	 * first creation.
	 */
	public static PurchaseManager getInstance(Context context) {

		if (manager == null) {
			manager = new PurchaseManager(context);
		}

		return manager;
	}

	private PurchaseManager(Context context) {
		client = new DefaultHttpClient();
		mContext = context;
	}

	/**
	 * Registers the device token. Service code 200 means newly registered and 532 means already
	 * registered; both are only logged, and any other code is ignored.
	 */
	public void regDevice() {

		HttpGet get = new HttpGet(String.format(
				"http://purchases.example/index.php?action=reg_device&device_token=%s", getDeviceToken()));
		try {
			HttpResponse response = client.execute(get);

			int statuscCode = response.getStatusLine().getStatusCode();

			if (statuscCode == 200) {

				String entity = EntityUtils.toString(response.getEntity());

				int responseCode = getStatusCode(entity);

				if (responseCode == 200) {

					// Device registered
					Log.i(TAG, "Device registered");

				} else if (responseCode == 532) {

					// Device already registered
					Log.i(TAG, "Device already registered");

				}

			}

		} catch (Exception e) {
			Log.i(TAG, "Connection error");
		}
	}

	/**
	 * Email and password pass through encode so that spaces or an & inside them do not break the
	 * query string. Result codes 200, 530, 531 and 532 are only logged.
	 */
	public void regUser(String email, String password) {

		HttpGet get = new HttpGet(String.format(
				"http://purchases.example/index.php?action=reg&device_token=%s&email=%s&password=%s",
				getDeviceToken(), encode(email), encode(password)));
		try {
			HttpResponse response = client.execute(get);

			int statuscCode = response.getStatusLine().getStatusCode();

			if (statuscCode == 200) {

				String entity = EntityUtils.toString(response.getEntity());

				int responseCode = getStatusCode(entity);

				if (responseCode == 200) {

					// User registered
					Log.i(TAG, "User registered");

				} else if (responseCode == 530) {

					// Wrong email
					Log.i(TAG, "Wrong email");

				} else if (responseCode == 532) {

					// No connected account
					Log.i(TAG, "No connected account");

				} else if (responseCode == 531) {

					// Wrong password
					Log.i(TAG, "Wrong password");

				}

			}
		} catch (Exception e) {
			Log.i(TAG, "Connection error");
		}

	}

	/**
	 * Logs the 200, 533 and 540 outcomes; the caller cannot tell whether authentication succeeded,
	 * because the method returns nothing.
	 */
	public void auth(String email, String password) {

		HttpGet get = new HttpGet(String.format(
				"http://purchases.example/index.php?action=auth&device_token=%s&email=%s&password=%s",
				getDeviceToken(), encode(email), encode(password)));

		try {

			HttpResponse response = client.execute(get);

			int statuscCode = response.getStatusLine().getStatusCode();

			if (statuscCode == 200) {

				String entity = EntityUtils.toString(response.getEntity());

				int responseCode = getStatusCode(entity);

				if (responseCode == 200) {

					// Auth successfull
					Log.i(TAG, "Auth successfull");

				} else if (responseCode == 533) {

					// Account doesn't exists
					Log.i(TAG, "Account doesn't exists");

				} else if (responseCode == 540) {

					// Device removed or device count >= 4
					Log.i(TAG, "Device removed or device count >= 4");

				}

			}
		} catch (Exception e) {
			Log.i(TAG, "Connection error");
		}
	}

	/**
	 * The timestamp is formatted with %s, which gives its decimal digits, so 1500 becomes
	 * timestamp=1500; productId is inserted as given.
	 */
	public void buy(String productId, long timestamp) {

		HttpGet get = new HttpGet(String.format(
				"http://purchases.example/index.php?action=buy&device_token=%s&product_id=%s&timestamp=%s",
				getDeviceToken(), productId, timestamp));

		try {

			HttpResponse response = client.execute(get);

			int statuscCode = response.getStatusLine().getStatusCode();

			if (statuscCode == 200) {

				String entity = EntityUtils.toString(response.getEntity());

				int responseCode = getStatusCode(entity);

				if (responseCode == 200) {

					// Buy successfull
					Log.i(TAG, "Buy successfull");

				} else if (responseCode == 535) {

					// Account doesn't exist
					Log.i(TAG, "Account doesn't exist");

				} else if (responseCode == 536) {
					// Wrong productId or timestamp
					Log.i(TAG, "Wrong productId or timestamp");

				} else if (responseCode == 534) {

					// Already purchased
					Log.i(TAG, "Already purchased");

				}

			}
		} catch (Exception e) {
			Log.i(TAG, "Connection error");
		}

	}

	/**
	 * Returns true only when status_code is 200. A 404 code, any other code, a non-200 HTTP status
	 * or an exception all give false.
	 */
	public boolean isDeviceExists() {

		HttpGet get = new HttpGet(String.format(
				"http://purchases.example/index.php?action=device_exists&device_token=%s",
				getDeviceToken()));

		try {

			HttpResponse response = client.execute(get);

			int statuscCode = response.getStatusLine().getStatusCode();

			if (statuscCode == 200) {

				String entity = EntityUtils.toString(response.getEntity());

				int responseCode = getStatusCode(entity);

				if (responseCode == 200) {

					// Device exists
					Log.i(TAG, "Device exists");
					return true;

				} else if (responseCode == 404) {

					// Device not found
					Log.i(TAG, "Device not found");
					return false;

				}

			}
		} catch (Exception e) {
			Log.i(TAG, "Connection error");
		}

		return false;

	}

	public List<Purchase> getProducts() {

		HttpGet get = new HttpGet(String.format(
				"http://purchases.example/index.php?action=get_products&device_token=%s", getDeviceToken()));

		// Starting from an empty list means the caller never gets null: connection errors, non-200
		// statuses and codes other than 200 all return the list empty.
		List<Purchase> purchases = new ArrayList<Purchase>();

		try {

			HttpResponse response = client.execute(get);

			int statuscCode = response.getStatusLine().getStatusCode();

			if (statuscCode == 200) {

				String entity = EntityUtils.toString(response.getEntity());

				int responseCode = getStatusCode(entity);

				if (responseCode == 200) {

					// Purchases returned
					Log.i(TAG, "Purchases returned");

					// The same body is parsed a second time, now for its purchases array.
					purchases = getPurchases(entity);

				} else if (responseCode == 535) {

					// Account doesn't exists
					Log.i(TAG, "Account doesn't exists");

				}

			}
		} catch (Exception e) {
			Log.i(TAG, "Connection error");
		}

		return purchases;

	}

	/**
	 * Returns 0 for null or empty input, for text that is not a JSON object, and for an object
	 * without an integer status_code. No caller branches on 0.
	 */
	private int getStatusCode(String responseJSON) {

		int statusCode = 0;

		if (responseJSON == null || responseJSON.equals(""))
			return statusCode;

		try {

			JSONObject jsonObject = new JSONObject(responseJSON);

			statusCode = jsonObject.getInt("status_code");

		} catch (JSONException e) {
			Log.i(TAG, "Parsing error");
		}

		return statusCode;

	}

	/**
	 * Expects an object with a purchases array and returns an empty list if that array is missing.
	 * If an element fails to parse, the entries read before it are kept and the rest are dropped,
	 * so a bad third element yields a list of two.
	 */
	private List<Purchase> getPurchases(String responseJSON) {

		List<Purchase> purchases = new ArrayList<Purchase>();

		if (responseJSON == null || responseJSON.equals(""))
			return purchases;

		try {

			JSONObject jsonObject = new JSONObject(responseJSON);

			JSONArray jsonArray = jsonObject.getJSONArray("purchases");

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject product = jsonArray.getJSONObject(i);

				Purchase purchase = Purchase.initWith(product);

				purchases.add(purchase);
			}

		} catch (JSONException e) {
			Log.i(TAG, "Parsing error");
		}

		return purchases;

	}
	
	/**
	 * Asks the server to drop one product for this device. Codes 200, 535 and 537 are logged, and
	 * others are ignored.
	 */
	public void delProduct(String productId) {

		HttpGet get = new HttpGet(String.format(
				"http://purchases.example/index.php?action=del_product&device_token=%s&product_id=%s",
				getDeviceToken(), productId));

		try {

			HttpResponse response = client.execute(get);

			int statuscCode = response.getStatusLine().getStatusCode();

			if (statuscCode == 200) {

				String entity = EntityUtils.toString(response.getEntity());

				int responseCode = getStatusCode(entity);

				if (responseCode == 200) {

					// Purchases removed
					Log.i(TAG, "Purchases removed");

				} else if (responseCode == 535) {

					// Account doesn't exists
					Log.i(TAG, "Account doesn't exists");

				} else if (responseCode == 537) {

					// Purchase doesn't exists
					Log.i(TAG, "Purchase doesn't exists");

				}
			}
		} catch (Exception e) {
			Log.i(TAG, "Connection error");
		}

	}

	// Escapes a query parameter value; null is passed through unchanged
	private static String encode(String value) {
		return value == null ? null : URLEncoder.encode(value);
	}

	/**
	 * Looked up again for every request rather than cached; the telephony device id is the only
	 * identity sent to the service.
	 */
	private String getDeviceToken() {

		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		return telephonyManager.getDeviceId();
	}

}
