package com.soldaria.caloriecounter.common.fatsecret;

import android.content.Context;
import android.util.Log;

import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSFood;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSFoods;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSRecipe;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSRecipes;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade for {@link FatSecretAPI} with assumeness about token and secret presence.
 */
public class FatSecretFacade {
	private static final String TAG = FatSecretFacade.class.getSimpleName();

	private static final String FATSECRET_REST_URL = "http://platform.fatsecret.com/rest/server.api?";
	private static final String FORMAT_JSON = "format=json";
	private static final String PARAM_SEPARATOR = "&";

	// Keys
	private static final String KEY_RECIPE_TYPE = "recipe_type=";
	private static final String KEY_MAX_RESULTS = "max_results=";
	private static final String KEY_PAGE_NUMBER = "page_number=";
	private static final String KEY_SEARCH_EXPRESSION = "search_expression=";
	private static final String KEY_FOOD_ID = "food_id=";
	private static final String KEY_RECIPE_ID = "recipe_id=";

	private static final String METHOD_FOOD_GET = "method=food.get";
	private static final String METHOD_FOODS_SEARCH = "method=foods.search";
	private static final String METHOD_RECIPE_GET = "method=recipe.get";
	private static final String METHOD_RECIPES_SEARCH = "method=recipes.search";
	private static final String METHOD_RECIPE_TYPES_GET = "method=recipe_types.get";

	private static final int MAX_REPEAT_REQUEST_COUNT = 3;

	private Context mContext;
	private FatSecretAPI fatSecret;
	private String token;
	private String secret;

	public FatSecretFacade(Context context) {
		mContext = context.getApplicationContext();

		fatSecret = new FatSecretAPI("YOUR_FATSECRET_CONSUMER_KEY", "YOUR_FATSECRET_CONSUMER_SECRET");
	}

	/**
	 * Loads food by specified food id.
	 *
	 * @param id food id
	 * @return filled food instance
	 * @throws FatSecretException  {@link FatSecretException} throws for incorrect food id, authorization and etc
	 * @throws org.json.JSONException {@link org.json.JSONException} throws when server response had invalid structure
	 */
	public FSFood loadFoodById(String id) throws FatSecretException, JSONException {
		checkAuthorization();

		URL baseRequestUrl = buildFoodByIdBaseRequestUrl(id);

		JSONObject response = requestUrl(baseRequestUrl);
		return new FSFood(response.getJSONObject("food"));
	}

	/**
	 * Loads foods by specified key word.
	 *
	 * @param keyword search key word
	 * @return filled foods instance
	 * @throws FatSecretException  {@link FatSecretException} throws for authorization and etc
	 * @throws org.json.JSONException {@link org.json.JSONException} throws when server response had invalid structure
	 */
	public FSFoods loadFoodsByKeyword(String keyword) throws FatSecretException, JSONException {
		checkAuthorization();

		URL baseRequestUrl = buildFoodByKeywordBaseRequestUrl(keyword);
		JSONObject response = requestUrl(baseRequestUrl);
		return new FSFoods(response.getJSONObject("foods"));
	}

	/**
	 * Loads foods by specified key word.
	 *
	 * @param keyword search key word
	 * @param page    result page number
	 * @return  {@link JSONObject} with foods
	 * @throws FatSecretException  {@link FatSecretException} throws for authorization and etc
	 */
	public JSONObject loadFoodsByKeyword(String keyword, int page) throws FatSecretException {
		checkAuthorization();

		URL baseRequestUrl = buildFoodByKeywordBaseRequestUrl(keyword, page);
		return requestUrl(baseRequestUrl);
	}

	/**
	 * Loads foods by specified key word.
	 *
	 * @param keyword     search key word
	 * @param page 		  result page number
	 * @param resultCount result count on one page
	 * @return  filled foods instance
	 * @throws FatSecretException  {@link FatSecretException} throws for authorization and etc
	 * @throws org.json.JSONException {@link org.json.JSONException} throws when server response had invalid structure
	 */
	public FSFoods loadFoodsByKeyword(String keyword, int page, int resultCount) throws FatSecretException, JSONException {
		checkAuthorization();

		URL baseRequestUrl = buildFoodByKeywordBaseRequestUrl(keyword, page, resultCount);
		JSONObject response = requestUrl(baseRequestUrl);
		return new FSFoods(response.getJSONObject("foods"));
	}

	/**
	 * Loads recipe by specified recipe id.
	 *
	 * @param id recipe id
	 * @return filled recipe instance
	 * @throws FatSecretException  {@link FatSecretException} throws for incorrect recipe id, authorization and etc
	 * @throws org.json.JSONException {@link org.json.JSONException} throws when server response had invalid structure
	 */
	public FSRecipe loadRecipeById(String id) throws FatSecretException, JSONException {
		checkAuthorization();

		URL baseRequestUrl = buildRecipeByIdBaseRequestUrl(id);

		JSONObject response = requestUrl(baseRequestUrl);
		return new FSRecipe(response.getJSONObject("recipe"));
	}

	/**
	 * Loads recipes by specified key word.
	 *
	 * @param keyword search key word
	 * @return filled recipes
	 * @throws FatSecretException  {@link FatSecretException} throws for authorization and etc
	 * @throws org.json.JSONException {@link org.json.JSONException} throws when server response had invalid structure
	 */
	public FSRecipes loadRecipeByKeyword(String keyword) throws FatSecretException, JSONException {
		checkAuthorization();

		URL baseRequestUrl = buildRecipeByKeywordBaseRequestUrl(keyword);
		JSONObject response = requestUrl(baseRequestUrl);
		return new FSRecipes(response.getJSONObject("recipes"));
	}

	/**
	 * Loads recipes by specified key word.
	 *
	 * @param keyword    search key word
	 * @param recipeType recipe type
	 * @return  {@link JSONObject} with recipes
	 * @throws FatSecretException  {@link FatSecretException} throws for authorization and etc
	 */
	public JSONObject loadRecipeByKeyword(String keyword, String recipeType) throws FatSecretException {
		checkAuthorization();

		URL baseRequestUrl = buildRecipeByKeywordBaseRequestUrl(keyword, recipeType);
		return requestUrl(baseRequestUrl);
	}

	/**
	 * Loads recipes by specified key word.
	 *
	 * @param keyword    search key word
	 * @param recipeType recipe type
	 * @param pageNumber result page number
	 * @return  {@link JSONObject} with recipes
	 * @throws FatSecretException  {@link FatSecretException} throws for authorization and etc
	 */
	public JSONObject loadRecipeByKeyword(String keyword, String recipeType, int pageNumber) throws FatSecretException {
		checkAuthorization();

		URL baseRequestUrl = buildRecipeByKeywordBaseRequestUrl(keyword, recipeType, pageNumber);
		return requestUrl(baseRequestUrl);
	}

	/**
	 * Loads recipes by specified key word.
	 *
	 * @param keyword     search key word
	 * @param recipeType  recipe type, may be null
	 * @param pageNumber  result page number
	 * @param resultCount result count on one page
	 * @return  filled recipes
	 * @throws FatSecretException  {@link FatSecretException} throws for authorization and etc
	 * @throws org.json.JSONException {@link org.json.JSONException} throws when server response had invalid structure
	 */
	public FSRecipes loadRecipeByKeyword(String keyword, String recipeType, int pageNumber, int resultCount) throws FatSecretException, JSONException {
		checkAuthorization();

		URL baseRequestUrl = buildRecipeByKeywordBaseRequestUrl(keyword, recipeType, pageNumber, resultCount);
		JSONObject response = requestUrl(baseRequestUrl);
		return new FSRecipes(response.getJSONObject("recipes"));
	}

	/**
	 * Loads recipe types.
	 *
	 * @return  {@link JSONObject} with recipe types
	 * @throws FatSecretException  {@link FatSecretException} throws for authorization and etc
	 */
	public JSONObject loadRecipeTypes() throws FatSecretException {
		checkAuthorization();

		URL baseRequestUrl = buildRecipeTypesBaseRequestUrl();
		return requestUrl(baseRequestUrl);
	}

	private URL buildFoodByIdBaseRequestUrl(String id) throws FatSecretException {
		StringBuilder requestUrl = new StringBuilder(FATSECRET_REST_URL);
		requestUrl.append(METHOD_FOOD_GET);
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(FORMAT_JSON);
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(KEY_FOOD_ID + id);

		try {
			return new URL(requestUrl.toString());
		} catch (MalformedURLException e) {
			throw new FatSecretException(0, e.getMessage(), e);
		}
	}

	private URL buildRecipeByIdBaseRequestUrl(String id) throws FatSecretException {
		StringBuilder requestUrl = new StringBuilder(FATSECRET_REST_URL);
		requestUrl.append(METHOD_RECIPE_GET);
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(FORMAT_JSON);
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(KEY_RECIPE_ID + id);

		try {
			return new URL(requestUrl.toString());
		} catch (MalformedURLException e) {
			throw new FatSecretException(0, e.getMessage(), e);
		}
	}

	private URL buildFoodByKeywordBaseRequestUrl(String keyword) throws FatSecretException {
		StringBuilder requestUrl = new StringBuilder(FATSECRET_REST_URL);
        requestUrl.append(METHOD_FOODS_SEARCH);
        requestUrl.append(PARAM_SEPARATOR);
        requestUrl.append(FORMAT_JSON);
        requestUrl.append(PARAM_SEPARATOR);
        requestUrl.append(KEY_SEARCH_EXPRESSION + encodeParameter(keyword));

		try {
			return new URL(requestUrl.toString());
		} catch (MalformedURLException e) {
			throw new FatSecretException(0, e.getMessage(), e);
		}
	}

	private String encodeParameter(String value) throws FatSecretException {
		try {
			return URLEncoder.encode(value, "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new FatSecretException(0, e.getMessage(), e);
		}
	}

	private URL buildFoodByKeywordBaseRequestUrl(String keyword, int pageNumber) throws FatSecretException {
		StringBuilder requestUrl = new StringBuilder(FATSECRET_REST_URL);
		requestUrl.append(METHOD_FOODS_SEARCH);
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(FORMAT_JSON);
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(KEY_SEARCH_EXPRESSION + encodeParameter(keyword));
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(KEY_PAGE_NUMBER + pageNumber);

		try {
			return new URL(requestUrl.toString());
		} catch (MalformedURLException e) {
			throw new FatSecretException(0, e.getMessage(), e);
		}
	}

	private URL buildFoodByKeywordBaseRequestUrl(String keyword, int pageNumber, int maxResults) throws FatSecretException {
		StringBuilder requestUrl = new StringBuilder(FATSECRET_REST_URL);
		requestUrl.append(METHOD_FOODS_SEARCH);
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(FORMAT_JSON);
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(KEY_SEARCH_EXPRESSION + encodeParameter(keyword));
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(KEY_PAGE_NUMBER + pageNumber);
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(KEY_MAX_RESULTS + maxResults);

		try {
			return new URL(requestUrl.toString());
		} catch (MalformedURLException e) {
			throw new FatSecretException(0, e.getMessage(), e);
		}
	}

	private URL buildRecipeByKeywordBaseRequestUrl(String keyword) throws FatSecretException {
		StringBuilder requestUrl = new StringBuilder(FATSECRET_REST_URL);
		requestUrl.append(METHOD_RECIPES_SEARCH);
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(FORMAT_JSON);
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(KEY_SEARCH_EXPRESSION + encodeParameter(keyword));

		try {
			return new URL(requestUrl.toString());
		} catch (MalformedURLException e) {
			throw new FatSecretException(0, e.getMessage(), e);
		}
	}

	private URL buildRecipeByKeywordBaseRequestUrl(String keyword, String recipeType) throws FatSecretException {
		StringBuilder requestUrl = new StringBuilder(FATSECRET_REST_URL);
		requestUrl.append(METHOD_RECIPES_SEARCH);
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(FORMAT_JSON);
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(KEY_SEARCH_EXPRESSION + encodeParameter(keyword));
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(KEY_RECIPE_TYPE + recipeType);

		try {
			return new URL(requestUrl.toString());
		} catch (MalformedURLException e) {
			throw new FatSecretException(0, e.getMessage(), e);
		}
	}

	private URL buildRecipeByKeywordBaseRequestUrl(String keyword, String recipeType, int pageNumber) throws FatSecretException {
		StringBuilder requestUrl = new StringBuilder(FATSECRET_REST_URL);
		requestUrl.append(METHOD_RECIPES_SEARCH);
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(FORMAT_JSON);
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(KEY_SEARCH_EXPRESSION + encodeParameter(keyword));
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(KEY_RECIPE_TYPE + recipeType);
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(KEY_PAGE_NUMBER + pageNumber);

		try {
			return new URL(requestUrl.toString());
		} catch (MalformedURLException e) {
			throw new FatSecretException(0, e.getMessage(), e);
		}
	}

	private URL buildRecipeByKeywordBaseRequestUrl(String keyword, String recipeType, int pageNumber, int maxResults) throws FatSecretException {
		StringBuilder requestUrl = new StringBuilder(FATSECRET_REST_URL);
		requestUrl.append(METHOD_RECIPES_SEARCH);
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(FORMAT_JSON);
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(KEY_SEARCH_EXPRESSION + encodeParameter(keyword));
		if (recipeType != null) {
			requestUrl.append(PARAM_SEPARATOR);
			requestUrl.append(KEY_RECIPE_TYPE + recipeType);
		}
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(KEY_PAGE_NUMBER + pageNumber);
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(KEY_MAX_RESULTS + maxResults);

		try {
			return new URL(requestUrl.toString());
		} catch (MalformedURLException e) {
			throw new FatSecretException(0, e.getMessage(), e);
		}
	}

	private URL buildRecipeTypesBaseRequestUrl() throws FatSecretException {
		StringBuilder requestUrl = new StringBuilder(FATSECRET_REST_URL);
		requestUrl.append(METHOD_RECIPE_TYPES_GET);
		requestUrl.append(PARAM_SEPARATOR);
		requestUrl.append(FORMAT_JSON);

		try {
			return new URL(requestUrl.toString());
		} catch (MalformedURLException e) {
			throw new FatSecretException(0, e.getMessage(), e);
		}
	}

	/**
	 * Signs and posts the request, retrying on failure; the last error is rethrown.
	 */
	private JSONObject requestUrl(URL url) throws FatSecretException {
		FatSecretException error;
		int tryCount = 1;
		do {
			try {
				FatSecretAPI.OAuthBase oauthBase = fatSecret.new OAuthBase();
				FatSecretAPI.Result res = new FatSecretAPI.Result();
				oauthBase.generateSignature(url, "YOUR_FATSECRET_CONSUMER_KEY", "YOUR_FATSECRET_CONSUMER_SECRET", token, secret,
						res);

				String signature = res.getSignature();
				StringBuilder postData = new StringBuilder(res.getNormalizedRequestParameters());
				postData.append(PARAM_SEPARATOR);
				postData.append("oauth_signature=" + encodeSignature(signature));
				String response = fatSecret.doHttpMethodReq(res.getNormalizedUrl(), "POST", postData.toString(), null);
				return parseResponse(response);
			} catch (FatSecretException e) {
				error = e;
				Log.e(TAG, e.getMessage(), e);
			}
		} while (tryCount++ <= MAX_REPEAT_REQUEST_COUNT);
		throw error;
	}

	private String encodeSignature(String signature) throws FatSecretException {
		try {
			return URLEncoder.encode(signature, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new FatSecretException(0, e.getMessage(), e);
		}
	}

	private JSONObject parseResponse(String response) throws FatSecretException {
		try {
			JSONObject jo = new JSONObject(response);
			checkForError(jo);
			return jo;
		} catch (JSONException e) {
			throw new FatSecretException(0, e.getMessage(), e);
		}
	}

	public void checkForError(JSONObject json) throws FatSecretException, JSONException {
		if (json == null) {
			throw new FatSecretException(0, "Server return null.");
		}

		if (json.has("error")) {
			json = json.getJSONObject("error");
			throw new FatSecretException(json.getInt("code"), json.getString("message"));
		}
	}

	private void checkAuthorization() throws FatSecretException {
		if ((token == null || secret == null) && !FatSecretSessionStore.restore(this, mContext)) {
			authorize();
		}
	}

	private void authorize() throws FatSecretException {
		FatSecretAuth fatSecretAuth = fatSecret.ProfileCreate();

		token = fatSecretAuth.getToken();
		secret = fatSecretAuth.getSecret();
		FatSecretSessionStore.save(this, mContext);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	private class BaseRequestBuilder {}

}
