package com.soldaria.caloriecounter.util;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.purchase.AppVersion;

/**
 * Shows the free version's banners and hides the views that only the Pro version offers.
 */
public final class BannerProcessor {
    private static final int[] PRO_VIEWS = {
        R.id.proView1, R.id.proView2, R.id.proView3, R.id.proView7, R.id.proView8, R.id.proView9,
        R.id.proView10, R.id.proView11, R.id.proView12, R.id.proView13, R.id.proView14,
        R.id.proView15, R.id.proView16, R.id.proView17, R.id.proView18, R.id.proView19,
        R.id.proView20, R.id.proView21, R.id.proView22, R.id.proView23, R.id.proView24,
        R.id.proView25, R.id.proView26, R.id.proView27
    };

    private BannerProcessor() {
    }

    /**
     * While the app is free, the screen's bannerWebView shows the named HTML banner from the
     * assets; in the Pro version the banner is gone.
     */
    public static void showBanner(Activity activity, View root, String htmlFile) {
        if (root == null) {
            return;
        }
        View view = root.findViewById(R.id.bannerWebView);
        if (!(view instanceof WebView)) {
            return;
        }
        WebView webView = (WebView) view;
        if (AppVersion.isFree()) {
            webView.setVisibility(View.VISIBLE);
            webView.loadData(BannerHtmlLoader.loadHtmlBanner(activity, htmlFile), "text/html", null);
        } else {
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the proView* views while the app is free and shows them in the Pro version.
     */
    public static void hideProViews(Activity activity, View root) {
        if (root == null) {
            return;
        }
        int visibility = AppVersion.isFree() ? View.GONE : View.VISIBLE;
        for (int id : PRO_VIEWS) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }
}
