package com.soldaria.caloriecounter.common.upcdata;

import android.util.Log;

import com.soldaria.caloriecounter.util.FileUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Looks a barcode up in the UPC service and returns the product's name. Blocking; runs off the UI
 * thread.
 */
public class UPCDataFacade {
    private static final String TAG = UPCDataFacade.class.getSimpleName();

    private static final String LOOKUP_URL = "http://upc.example/lookup?upc=";

    /**
     * Returns the product description, or null when the code is unknown or the lookup fails.
     */
    public String findFoodById(String upc) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(LOOKUP_URL + URLEncoder.encode(upc, "UTF-8"))
                    .openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return new JSONObject(FileUtils.readString(connection.getInputStream())).optString("description", null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
