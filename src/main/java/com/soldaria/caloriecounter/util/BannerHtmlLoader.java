package com.soldaria.caloriecounter.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a banner page from the assets folder "banners".
 */
public final class BannerHtmlLoader {
    public static final String TAG = BannerHtmlLoader.class.getSimpleName();
    private static final String BANNERS_FOLDER = "banners/";

    private BannerHtmlLoader() {
    }

    /**
     * Returns the page's HTML, or an empty string when the asset can't be read.
     */
    public static String loadHtmlBanner(Context context, String file) {
        InputStream in = null;
        try {
            in = context.getAssets().open(BANNERS_FOLDER + file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Can't read banner " + file, e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }
}
