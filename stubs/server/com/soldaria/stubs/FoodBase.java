/*
 * Stand-in for the food base (FatSecret REST API at platform.fatsecret.com), the clock read by
 * FatSecretAPI.getYahooTimeStamp (time.example), the barcode lookup (upc.example) and the
 * nutrition-facts pages (food-service.example). Answers come from stubs/server/data/foods.json
 * (foods with servings, recipes, recipe types, a barcode table) and the images next to it.
 * recipes.search matches the name, the description or a type (also in the plural).
 * REST requests are checked as the food base checks them: OAuth 1.0 HMAC-SHA1 signature over the
 * consumer secret and, after profile.create, the profile's token secret.
 */
package com.soldaria.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Foods, recipes, recipe types and the barcode table are read once from foods.json and never
 * change, and profile tokens are kept only in memory, so unlike the food base, profiles made by
 * profile.create are gone once this server stops.
 */
class FoodBase {

    /** Consumer keys the food base knows, with their secrets (the app's own key). */
    private static final Map<String, String> CONSUMERS = new HashMap<String, String>();

    static {
        CONSUMERS.put("YOUR_FATSECRET_CONSUMER_KEY", "YOUR_FATSECRET_CONSUMER_SECRET");
    }

    private static final int DEFAULT_MAX_RESULTS = 20;
    private static final int LIMIT_MAX_RESULTS = 50;

    private final File dataDir;
    private final List<JSONObject> foods = new ArrayList<JSONObject>();
    private final List<JSONObject> recipes = new ArrayList<JSONObject>();
    private final JSONArray recipeTypes;
    private final JSONObject upc;
    /** Profile tokens given out by profile.create, with their secrets. */
    private final Map<String, String> profiles = new HashMap<String, String>();

    FoodBase(File dataDir) throws IOException {
        this.dataDir = dataDir;
        try {
            JSONObject data = new JSONObject(new String(
                    StubServer.readAll(new FileInputStream(new File(dataDir, "foods.json"))), "UTF-8"));
            JSONArray array = data.getJSONArray("foods");
            for (int i = 0; i < array.length(); i++) {
                foods.add(array.getJSONObject(i));
            }
            array = data.getJSONArray("recipes");
            for (int i = 0; i < array.length(); i++) {
                recipes.add(array.getJSONObject(i));
            }
            recipeTypes = data.getJSONArray("recipe_types");
            upc = data.getJSONObject("upc");
        } catch (JSONException e) {
            throw new IOException("bad food data: " + e.getMessage());
        }
    }

    // ---- platform.fatsecret.com /rest/server.api

    void handleRest(StubServer.Request request) throws IOException {
        String answer;
        try {
            answer = rest(request).toString();
        } catch (RestError e) {
            answer = "{\"error\":{\"code\":" + e.code + ",\"message\":" + JSONObject.quote(e.getMessage()) + "}}";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        StubServer.send(request.exchange, 200, "application/json; charset=utf-8", answer);
    }

    private synchronized JSONObject rest(StubServer.Request request) throws RestError, JSONException, IOException {
        if (!request.path.equals("/rest/server.api")) {
            throw new RestError(13, "Invalid method");
        }
        checkSignature(request);
        String method = request.param("method");
        if ("foods.search".equals(method)) {
            String expression = required(request, "search_expression").toLowerCase();
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject food : foods) {
                String brand = food.optString("brand_name", "");
                if (food.getString("food_name").toLowerCase().contains(expression)
                        || brand.toLowerCase().contains(expression)) {
                    found.add(searchRow(food));
                }
            }
            return new JSONObject().put("foods", page(request, found, "food"));
        } else if ("food.get".equals(method)) {
            return new JSONObject().put("food", byId(foods, "food_id", required(request, "food_id")));
        } else if ("recipes.search".equals(method)) {
            String expression = request.params.containsKey("search_expression")
                    ? request.param("search_expression").toLowerCase() : "";
            String type = request.param("recipe_type");
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject recipe : recipes) {
                boolean matches = recipe.getString("recipe_name").toLowerCase().contains(expression)
                        || recipe.getString("recipe_description").toLowerCase().contains(expression)
                        || hasType(recipe, expression);
                if (matches && (type == null || hasType(recipe, type))) {
                    found.add(new JSONObject()
                            .put("recipe_id", recipe.get("recipe_id"))
                            .put("recipe_name", recipe.get("recipe_name"))
                            .put("recipe_description", recipe.get("recipe_description"))
                            .put("recipe_url", recipe.get("recipe_url"))
                            .put("recipe_image", recipe.get("recipe_image")));
                }
            }
            return new JSONObject().put("recipes", page(request, found, "recipe"));
        } else if ("recipe.get".equals(method)) {
            return new JSONObject().put("recipe", byId(recipes, "recipe_id", required(request, "recipe_id")));
        } else if ("recipe_types.get".equals(method)) {
            return new JSONObject().put("recipe_types", new JSONObject().put("recipe_type", recipeTypes));
        } else if ("profile.create".equals(method)) {
            String token = UUID.randomUUID().toString().replace("-", "");
            String secret = UUID.randomUUID().toString().replace("-", "");
            profiles.put(token, secret);
            return new JSONObject().put("profile", new JSONObject().put("auth_token", token).put("auth_secret", secret));
        }
        throw new RestError(13, "Invalid method: '" + method + "'");
    }

    /** OAuth 1.0 HMAC-SHA1 over POST&url&sorted parameters, key consumer secret & token secret. */
    private void checkSignature(StubServer.Request request) throws RestError, UnsupportedEncodingException {
        String consumerKey = request.param("oauth_consumer_key");
        String signature = request.param("oauth_signature");
        // Nonce and timestamp are only checked for being present: a reused nonce or a timestamp
        // far from the current time is accepted here, while the food base's OAuth 1.0 check
        // refuses them.
        if (consumerKey == null || signature == null || request.param("oauth_nonce") == null
                || request.param("oauth_timestamp") == null) {
            throw new RestError(2, "Missing required oauth parameter");
        }
        if (!"HMAC-SHA1".equals(request.param("oauth_signature_method"))) {
            throw new RestError(3, "Unsupported oauth parameter: oauth_signature_method");
        }
        String consumerSecret = CONSUMERS.get(consumerKey);
        if (consumerSecret == null) {
            throw new RestError(5, "Invalid consumer key");
        }
        String token = request.param("oauth_token");
        String tokenSecret = "";
        if (token != null && token.length() > 0) {
            tokenSecret = profiles.get(token);
            if (tokenSecret == null) {
                throw new RestError(9, "Invalid or expired token");
            }
        }
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, String> e : request.params.entrySet()) {
            if (!e.getKey().equals("oauth_signature")) {
                sorted.put(encode(e.getKey()), encode(e.getValue()));
            }
        }
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            normalized.append(normalized.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        String base = request.method + "&" + encode("http://" + request.host + request.path) + "&" + encode(normalized.toString());
        String expected;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
            expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8")));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        if (!expected.equals(signature)) {
            throw new RestError(8, "Invalid signature: oauth_signature '" + signature + "'");
        }
    }

    private static String encode(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String required(StubServer.Request request, String name) throws RestError {
        String value = request.param(name);
        if (value == null || value.length() == 0) {
            throw new RestError(101, "Missing required parameter: " + name);
        }
        return value;
    }

    private static JSONObject byId(List<JSONObject> items, String key, String id) throws RestError, JSONException {
        for (JSONObject item : items) {
            if (item.getString(key).equals(id)) {
                return item;
            }
        }
        throw new RestError(106, "Invalid ID: " + key + " '" + id + "' does not exist");
    }

    /** Whether one of the recipe's types is named so, also in the plural ("Main Dishes"). */
    private static boolean hasType(JSONObject recipe, String type) throws JSONException {
        JSONArray types = recipe.getJSONObject("recipe_types").getJSONArray("recipe_type");
        for (int i = 0; i < types.length(); i++) {
            String name = types.getString(i).toLowerCase();
            String wanted = type.toLowerCase();
            if (wanted.equals(name) || wanted.equals(name + "s") || wanted.equals(name + "es")) {
                return true;
            }
        }
        return false;
    }

    /** One page of the found items; a single item stands alone, none leaves the key out. */
    private static JSONObject page(StubServer.Request request, List<JSONObject> found, String key) throws RestError, JSONException {
        int pageNumber = intParam(request, "page_number", 0);
        int maxResults = Math.min(intParam(request, "max_results", DEFAULT_MAX_RESULTS), LIMIT_MAX_RESULTS);
        JSONObject result = new JSONObject()
                .put("page_number", String.valueOf(pageNumber))
                .put("max_results", String.valueOf(maxResults))
                .put("total_results", String.valueOf(found.size()));
        int from = pageNumber * maxResults;
        List<JSONObject> rows = found.subList(Math.min(from, found.size()), Math.min(from + maxResults, found.size()));
        if (rows.size() == 1) {
            result.put(key, rows.get(0));
        } else if (rows.size() > 1) {
            result.put(key, new JSONArray(rows));
        }
        return result;
    }

    private static int intParam(StubServer.Request request, String name, int fallback) throws RestError {
        String value = request.param(name);
        if (value == null || value.length() == 0) {
            return fallback;
        }
        try {
            int n = Integer.parseInt(value);
            if (n < 0) {
                throw new NumberFormatException();
            }
            return n;
        } catch (NumberFormatException e) {
            throw new RestError(107, "Value out of range: " + name + " '" + value + "'");
        }
    }

    /** A search row: the food without servings, with a description per its first 100 g serving. */
    private static JSONObject searchRow(JSONObject food) throws JSONException {
        JSONObject row = new JSONObject();
        for (String key : new String[]{"food_id", "food_name", "food_type", "food_url", "brand_name"}) {
            if (food.has(key)) {
                row.put(key, food.get(key));
            }
        }
        JSONObject serving = servings(food).getJSONObject(0);
        JSONArray all = servings(food);
        for (int i = 0; i < all.length(); i++) {
            if ("100 g".equals(all.getJSONObject(i).optString("serving_description"))) {
                serving = all.getJSONObject(i);
            }
        }
        String per = "100 g".equals(serving.optString("serving_description")) ? "100g" : serving.getString("serving_description");
        row.put("food_description", "Per " + per + " - Calories: " + serving.getString("calories") + "kcal | Fat: "
                + serving.getString("fat") + "g | Carbs: " + serving.getString("carbohydrate") + "g | Protein: "
                + serving.getString("protein") + "g");
        return row;
    }

    private static JSONArray servings(JSONObject food) throws JSONException {
        Object serving = food.getJSONObject("servings").get("serving");
        return serving instanceof JSONArray ? (JSONArray) serving : new JSONArray().put(serving);
    }

    // ---- time.example: the clock

    void handleClock(StubServer.Request request) throws IOException {
        if (!request.path.equals("/TimeService/V1/getTime")) {
            StubServer.send(request.exchange, 404, "text/plain", "not found");
            return;
        }
        StubServer.send(request.exchange, 200, "application/json",
                "{\"Result\":{\"Timestamp\":" + (System.currentTimeMillis() / 1000 + StubServer.clockOffset) + "}}");
    }

    // ---- upc.example: barcode -> product name

    void handleUpc(StubServer.Request request) throws IOException {
        String code = request.param("upc");
        if (!request.path.equals("/lookup") || code == null || !upc.has(code)) {
            StubServer.send(request.exchange, 404, "application/json", "{\"error\":\"not found\"}");
            return;
        }
        try {
            StubServer.send(request.exchange, 200, "application/json", new JSONObject()
                    .put("upc", code).put("description", upc.getString(code)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- food-service.example: nutrition-facts pages and recipe images

    void handleFoodService(StubServer.Request request) throws IOException {
        if (request.path.startsWith("/images/") && request.path.indexOf("..") < 0) {
            File image = new File(dataDir, request.path.substring(1));
            if (image.isFile()) {
                StubServer.send(request.exchange, 200, "image/png", StubServer.readAll(new FileInputStream(image)));
                return;
            }
        } else if (request.path.equals("/nutrition_info.php")) {
            try {
                String page = nutritionPage(request.param("food_id"), request.param("serving_id"));
                if (page != null) {
                    StubServer.send(request.exchange, 200, "text/html; charset=utf-8", page);
                    return;
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        StubServer.send(request.exchange, 404, "text/html", "<html><body><p>Not found</p></body></html>");
    }

    private synchronized String nutritionPage(String foodId, String servingId) throws JSONException {
        JSONObject food = null;
        for (JSONObject f : foods) {
            if (f.getString("food_id").equals(foodId)) {
                food = f;
            }
        }
        if (food == null) {
            return null;
        }
        JSONArray all = servings(food);
        JSONObject serving = all.getJSONObject(0);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("serving_id").equals(servingId)) {
                serving = all.getJSONObject(i);
            }
        }
        String[][] rows = {
                {"Calories", "calories", ""}, {"Total Fat", "fat", "g"}, {"Saturated Fat", "saturated_fat", "g"},
                {"Trans Fat", "trans_fat", "g"}, {"Polyunsaturated Fat", "polyunsaturated_fat", "g"},
                {"Monounsaturated Fat", "monounsaturated_fat", "g"}, {"Cholesterol", "cholesterol", "mg"},
                {"Sodium", "sodium", "mg"}, {"Potassium", "potassium", "mg"}, {"Total Carbohydrate", "carbohydrate", "g"},
                {"Dietary Fiber", "fiber", "g"}, {"Sugars", "sugar", "g"}, {"Protein", "protein", "g"},
                {"Vitamin A", "vitamin_a", "%"}, {"Vitamin C", "vitamin_c", "%"}, {"Calcium", "calcium", "%"},
                {"Iron", "iron", "%"}};
        StringBuilder html = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Nutrition Facts</title></head><body><h2>Nutrition Facts</h2>");
        html.append("<p><b>").append(escape(food.getString("food_name"))).append("</b><br>Serving Size: ")
                .append(escape(serving.optString("serving_description"))).append("</p><table>");
        for (String[] row : rows) {
            if (serving.has(row[1])) {
                html.append("<tr><td>").append(row[0]).append("</td><td>").append(escape(serving.getString(row[1])))
                        .append(row[2]).append("</td></tr>");
            }
        }
        return html.append("</table></body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static class RestError extends Exception {
        final int code;

        RestError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
