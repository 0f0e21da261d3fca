package com.soldaria.caloriecounter.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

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
        try {
            return FileUtils.readString(context.getAssets().open(BANNERS_FOLDER + file));
        } catch (IOException e) {
            Log.e(TAG, "Can't read banner " + file, e);
            return "";
        }
    }
}
