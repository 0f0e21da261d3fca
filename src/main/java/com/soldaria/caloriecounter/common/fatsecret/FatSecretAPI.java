/*
 * Calls the FatSecret REST server with OAuth 1.0 signed POST requests and reads a remote clock.
 * OAuthBase.generateSignature gathers the URL's query and oauth_* parameters, normalizes them with
 * encode, signs them and fills a Result. ProfileCreate then posts the normalized parameters plus
 * the signature as the form body to the normalized URL through doHttpMethodReq and reads the JSON
 * reply. Network, HTTP status, JSON and crypto failures all surface as FatSecretException, with
 * code 0 when there is no HTTP or service code.
 */
package com.soldaria.caloriecounter.common.fatsecret;

import android.util.Base64;

import com.soldaria.caloriecounter.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * FatSecret REST access: OAuth 1.0 HMAC-SHA1 signing ({@link OAuthBase}), the HTTP request,
 * profile creation and the remote clock.
 */
public class FatSecretAPI {
	private static final String FATSECRET_REST_URL = "http://platform.fatsecret.com/rest/server.api";
	private static final String PROFILE_CREATE_URL = FATSECRET_REST_URL + "?method=profile.create&format=json";
	private static final String YAHOO_TIME_URL = "http://time.example/TimeService/V1/getTime";

	private static final String HMAC_SHA1 = "HMAC-SHA1";
	private static final String OAUTH_VERSION = "1.0";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Shared by all instances; each signature takes a fresh 64-bit nonce from it.
	 */
	private static final SecureRandom random = new SecureRandom();

	private String consumerKey;
	private String consumerSecret;

	public FatSecretAPI() {
	}

	public FatSecretAPI(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}

	/**
	 * What generateSignature produced: the signature (base64, not yet URL-encoded), the URL
	 * without query and the sorted, encoded request parameters without the signature.
	 */
	public static class Result {
		private String signature;
		private String normalizedUrl;
		private String normalizedRequestParameters;

		public String getSignature() {
			return signature;
		}

		public String getNormalizedUrl() {
			return normalizedUrl;
		}

		public String getNormalizedRequestParameters() {
			return normalizedRequestParameters;
		}
	}

	/**
	 * OAuth 1.0 signing of a POST to the URL: its query parameters plus the oauth_* parameters,
	 * sorted and percent-encoded (RFC 3986), signed with HMAC-SHA1 under
	 * "consumerSecret&tokenSecret". Query values are URL-decoded first.
	 */
	public class OAuthBase {

		public String generateSignature(URL url, String consumerKey, String consumerSecret, String token,
				String tokenSecret, Result res) throws FatSecretException {
			String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
			String nonce = Long.toHexString(random.nextLong());
			List<String[]> parameters = new ArrayList<String[]>();
			String query = url.getQuery();
			if (query != null && query.length() > 0) {
				for (String pair : query.split("&")) {
					// A pair without '=' becomes a name with an empty value. Values are decoded
					// before encoding so an already-encoded query is not encoded twice: "a%20b"
					// decodes to "a b" and encodes back to "a%20b". Names are encoded as they
					// stand.
					int eq = pair.indexOf('=');
					parameters.add(eq < 0 ? new String[]{encode(pair), ""}
							: new String[]{encode(pair.substring(0, eq)), encode(decode(pair.substring(eq + 1)))});
				}
			}
			parameters.add(new String[]{"oauth_consumer_key", encode(consumerKey)});
			parameters.add(new String[]{"oauth_nonce", encode(nonce)});
			// Sent unencoded because the value holds only letters, digits and '-', which encode
			// would leave unchanged.
			parameters.add(new String[]{"oauth_signature_method", HMAC_SHA1});
			parameters.add(new String[]{"oauth_timestamp", encode(timestamp)});
			// Left out when there is no token, as in ProfileCreate, which signs with the consumer
			// only.
			if (token != null && token.length() > 0) {
				parameters.add(new String[]{"oauth_token", encode(token)});
			}
			parameters.add(new String[]{"oauth_version", OAUTH_VERSION});
			// Sorted by encoded name, then by encoded value.
			Collections.sort(parameters, new Comparator<String[]>() {
				public int compare(String[] a, String[] b) {
					int byName = a[0].compareTo(b[0]);
					return byName != 0 ? byName : a[1].compareTo(b[1]);
				}
			});

			StringBuilder normalizedParameters = new StringBuilder();
			for (String[] parameter : parameters) {
				if (normalizedParameters.length() > 0) {
					normalizedParameters.append('&');
				}
				normalizedParameters.append(parameter[0]).append('=').append(parameter[1]);
			}

			StringBuilder normalizedUrl = new StringBuilder(url.getProtocol().toLowerCase()).append("://")
					.append(url.getHost().toLowerCase());
			if (url.getPort() != -1 && url.getPort() != url.getDefaultPort()) {
				normalizedUrl.append(':').append(url.getPort());
			}
			normalizedUrl.append(url.getPath());

			// The URL and the joined parameter string are each encoded once more here. The '&' and
			// '=' inside the parameter string become %26 and %3D, and only the two separating '&'
			// stay literal.
			String signatureBase = "POST&" + encode(normalizedUrl.toString()) + "&" + encode(normalizedParameters.toString());
			// With no token secret the key is the encoded consumer secret followed by a bare '&'.
			String key = encode(consumerSecret) + "&" + (tokenSecret == null ? "" : encode(tokenSecret));
			try {
				Mac mac = Mac.getInstance("HmacSHA1");
				mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
				// NO_WRAP keeps the signature on one line; callers still have to encode it before
				// putting it in a body or query.
				res.signature = Base64.encodeToString(mac.doFinal(signatureBase.getBytes("UTF-8")), Base64.NO_WRAP);
			} catch (GeneralSecurityException e) {
				throw new FatSecretException(0, e.getMessage(), e);
			} catch (UnsupportedEncodingException e) {
				throw new FatSecretException(0, e.getMessage(), e);
			}
			res.normalizedUrl = normalizedUrl.toString();
			res.normalizedRequestParameters = normalizedParameters.toString();
			return res.signature;
		}
	}

	/** Percent-encoding of RFC 3986: all but A-Z a-z 0-9 - . _ ~ as %XX of the UTF-8 bytes. */
	static String encode(String value) throws FatSecretException {
		// A null value gives an empty string rather than an exception.
		if (value == null) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		try {
			for (byte b : value.getBytes("UTF-8")) {
				// Masking with 0xff turns the signed byte into 0-255, so bytes of multi-byte
				// characters never match the safe set. "é" is bytes C3 A9 and becomes "%C3%A9",
				// and a space becomes "%20".
				char c = (char) (b & 0xff);
				if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
						|| c == '-' || c == '.' || c == '_' || c == '~') {
					result.append(c);
				} else {
					// Gives two uppercase hex digits per byte; the masks keep each nibble in 0-15
					// even though the byte is signed.
					result.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
							.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new FatSecretException(0, e.getMessage(), e);
		}
		return result.toString();
	}

	static String decode(String value) throws FatSecretException {
		try {
			// URLDecoder also turns '+' into a space, so a '+' in a query value is signed as
			// "%20".
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new FatSecretException(0, e.getMessage(), e);
		}
	}

	/**
	 * Sends the request and returns the response body. A body is sent form-encoded; headers may be
	 * null. A connection failure or an HTTP error status raises FatSecretException.
	 */
	public String doHttpMethodReq(String url, String method, String body, Map<String, String> headers)
			throws FatSecretException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod(method);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setFixedLengthStreamingMode(bytes.length);
				OutputStream os = connection.getOutputStream();
				os.write(bytes);
				os.close();
			}
			int code = connection.getResponseCode();
			// Any status outside 2xx is thrown with its HTTP code, so callers can tell it from a
			// network failure, which gets code 0.
			if (code < 200 || code >= 300) {
				throw new FatSecretException(code, "HTTP " + code + " " + connection.getResponseMessage() + " for " + url);
			}
			return FileUtils.readString(connection.getInputStream());
		} catch (IOException e) {
			// Only IOExceptions are wrapped here; the FatSecretException thrown above passes
			// through unchanged.
			throw new FatSecretException(0, e.getMessage(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Creates a FatSecret profile for this consumer (signed by the consumer only) and returns its
	 * token and secret.
	 */
	public FatSecretAuth ProfileCreate() throws FatSecretException {
		try {
			Result res = new Result();
			// Signs the create URL, whose method and format query parameters become part of the
			// signed parameter string.
			new OAuthBase().generateSignature(new URL(PROFILE_CREATE_URL), consumerKey, consumerSecret, null, null, res);
			// The request goes to the URL without its query. It carries the query, the oauth_*
			// parameters and the encoded signature as the form body, matching the POST that was
			// signed.
			String response = doHttpMethodReq(res.getNormalizedUrl(), "POST",
					res.getNormalizedRequestParameters() + "&oauth_signature=" + encode(res.getSignature()), null);
			JSONObject json = new JSONObject(response);
			// A service error arrives as JSON with an "error" object carrying its own code and
			// message, and is thrown with that code.
			if (json.has("error")) {
				JSONObject error = json.getJSONObject("error");
				throw new FatSecretException(error.getInt("code"), error.getString("message"));
			}
			JSONObject profile = json.getJSONObject("profile");
			return new FatSecretAuth(profile.getString("auth_token"), profile.getString("auth_secret"));
		} catch (MalformedURLException e) {
			throw new FatSecretException(0, e.getMessage(), e);
		} catch (JSONException e) {
			throw new FatSecretException(0, e.getMessage(), e);
		}
	}

	/**
	 * The current time of the remote clock in epoch seconds, so that checks do not rest on the
	 * device clock.
	 */
	public long getYahooTimeStamp() throws FatSecretException {
		String response = doHttpMethodReq(YAHOO_TIME_URL, "GET", null, null);
		try {
			// Expects a body of the form {"Result":{"Timestamp":...}}; any other shape raises
			// FatSecretException with code 0.
			return new JSONObject(response).getJSONObject("Result").getLong("Timestamp");
		} catch (JSONException e) {
			throw new FatSecretException(0, e.getMessage(), e);
		}
	}
}
