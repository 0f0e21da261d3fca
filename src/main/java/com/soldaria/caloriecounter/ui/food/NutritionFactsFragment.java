package com.soldaria.caloriecounter.ui.food;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.util.ui.TabFragment;

public class NutritionFactsFragment extends TabFragment {

  private final static String BASE_URL = "http://food-service.example/nutrition_info.php?";

  private final static String PARAM_FOOD_ID = "food_id=";

  private final static String PARAM_SERVING_ID = "serving_id=";

  private ProgressDialog spinner;

  private String url;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Bundle args = getArguments();
    if (args != null) {
      final String food_id = args.getString("com.soldaria.caloriecounter.extra.FOOD_ID");
      final String serving_id = args.getString("com.soldaria.caloriecounter.extra.SERVING_ID");
      // With food_id "12" and serving_id "3", the result is BASE_URL followed by
      // "food_id=12&serving_id=3"; each parameter is appended only when its argument is present.
      final StringBuilder urlBuilder = new StringBuilder(BASE_URL);
      if (food_id != null) {
        urlBuilder.append(PARAM_FOOD_ID);
        urlBuilder.append(food_id);
      }
      if (serving_id != null) {
        urlBuilder.append("&");
        urlBuilder.append(PARAM_SERVING_ID);
        urlBuilder.append(serving_id);
      }
      // Without arguments, url keeps its default null.
      url = urlBuilder.toString();
    }
    // The dialog is created here so that the client callbacks and onDestroyView, which all use it,
    // find it already set.
    spinner = new ProgressDialog(getActivity());
    spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
    spinner.setMessage(getActivity().getResources().getString(R.string.loading));
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    final View root = inflateView(inflater, R.layout.fragment_nutrition_facts, container, false);

    final WebView browser = (WebView) root.findViewById(R.id.browser);
    browser.getSettings().setJavaScriptEnabled(true);
    browser.setWebViewClient(new NutritionFactsWebViewClient());
    browser.loadUrl(url);

    return root;
  }

  @Override
  public void onDestroyView() {
    // Only an open dialog is dismissed, so tearing down the view while loading does not leave the
    // dialog on screen.
    if (spinner.isShowing()) {
      spinner.dismiss();
    }
    super.onDestroyView();
  }

  private class NutritionFactsWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
      if (!url.startsWith("cmd://")) {
        view.loadUrl(url);
      }
      return true;
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
      Log.d(TAG, "WebView loading URL: " + url);
      super.onPageStarted(view, url, favicon);
      // A load can start again before the previous one finishes, so any open dialog is closed
      // before it is shown again.
      if (spinner.isShowing()) {
        spinner.dismiss();
      }
      spinner.show();
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
      super.onPageFinished(view, url);
      spinner.dismiss();
    }
  }
}
