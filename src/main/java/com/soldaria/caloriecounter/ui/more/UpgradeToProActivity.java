/*
 * Shows the upgrade screen, which offers two subscription products through an in-app billing
 * service and displays when a subscription ends. onCreate creates the billing service for this
 * activity and registers an observer for billing callbacks, then asks whether billing is
 * supported. When it is, the observer restores past transactions once and records that in the
 * activity's private preferences. The info text shows either an upgrade prompt for the free
 * version or the stored subscription's expiry date. onResume enables the purchase controls only
 * for the free version, the observer is registered in onStart and unregistered in onStop, and the
 * service is unbound in onDestroy.
 */
package com.soldaria.caloriecounter.ui.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.soldaria.caloriecounter.AppConfig;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.purchase.AppVersion;
import com.soldaria.caloriecounter.purchase.Subscription;
import com.soldaria.caloriecounter.purchase.billing.BillingService;
import com.soldaria.caloriecounter.purchase.billing.Consts;
import com.soldaria.caloriecounter.purchase.billing.PurchaseObserver;
import com.soldaria.caloriecounter.purchase.billing.ResponseHandler;
import com.soldaria.caloriecounter.util.BannerHtmlLoader;
import com.soldaria.caloriecounter.util.PreferenceUtils;

import java.text.DateFormat;
import java.util.Calendar;

public class UpgradeToProActivity extends Activity {

    private final static String TAG = UpgradeToProActivity.class.getSimpleName();
    private BillingService mBillingService;
    private CCPurchaseObserver mCCPurchaseObserver;
    private Handler mHandler;
    private Button purchase1MonthButton;
    private Button purchase12MonthsButton;
    private View subscriptionPannel;
    private WebView webView;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for a 32-bit RGBA window surface instead of the device's default pixel format.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_to_pro);
        // Created in onCreate, so the handler is tied to the UI thread's looper; the observer is
        // given it so it can deliver callbacks on that thread.
        mHandler = new Handler();
        mCCPurchaseObserver = new CCPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        // Registering here, before checkBillingSupported, puts the observer in place before the
        // support response can arrive; onStart runs only after onCreate.
        ResponseHandler.register(mCCPurchaseObserver);
        // Check if billing is supported.
        mBillingService.checkBillingSupported();

        TextView infoView = (TextView) findViewById(R.id.info);
        if (AppVersion.isFree()) {
          infoView.setText(R.string.text_upgrade_info);
        } else {
            // The subscription is read from the "purchase" preferences file, not from the
            // activity-private preferences that hold the restore flag.
            Subscription subscription = PreferenceUtils.readSubscription(getSharedPreferences("purchase", Context.MODE_PRIVATE));
            // The stored timestamp is in seconds and is scaled to milliseconds; the 1000L keeps
            // the product a long, since 1,000,000,000 seconds times 1000 exceeds the int maximum
            // of 2,147,483,647.
            infoView.setText(getSubscriptionMessage(subscription.getTimestamp() * 1000L, subscription.getProductId()));
        }

        webView = ((WebView) findViewById(R.id.bannerWebView));
        webView.loadData(BannerHtmlLoader.loadHtmlBanner(this, "upgrade_to_pro.html"), "text/html", null);

        purchase1MonthButton = (Button) findViewById(R.id.purchase1mButton);
        purchase1MonthButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Product ids must match the strings tested in getSubscriptionMessage and
                // getExpirationDate; any other id yields a month count of 0 and an expiry equal to
                // the purchase time.
                mBillingService.requestPurchase("soldaria.caloriecounter.free.subscription.month", null);
            }
        });

        purchase12MonthsButton = (Button) findViewById(R.id.purchase12mButton);
        purchase12MonthsButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mBillingService.requestPurchase("soldaria.caloriecounter.free.subscription.12months", null);
            }
        });

        subscriptionPannel = findViewById(R.id.subscriptionPannel);
    }

    @Override
    public void onStart() {
        super.onStart();
        ResponseHandler.register(mCCPurchaseObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume, so returning to the screen after the app stops being the
        // free version disables purchasing and hides the panel.
        purchase1MonthButton.setEnabled(AppVersion.isFree());
        purchase12MonthsButton.setEnabled(AppVersion.isFree());
        subscriptionPannel.setVisibility(AppVersion.isFree() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so billing callbacks reach the observer only
        // while the activity is visible.
        ResponseHandler.unregister(mCCPurchaseObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing service's connection when the activity is torn down.
        mBillingService.unbind();
    }

    /**
     * A {@link PurchaseObserver} is used to get callbacks when Android Market
     * sends messages to this application so that we can update the UI.
     */
    private class CCPurchaseObserver extends PurchaseObserver {

        /**
         * Hands the activity and the UI-thread handler to the base observer.
         */
        public CCPurchaseObserver(Handler handler) {
            super(UpgradeToProActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            if (AppConfig.getBooleanProperty("developer.mode")) {
                Log.i(TAG, "supported: " + supported);
            }
            if (supported) {
                // Restoring is attempted only once billing has been confirmed as supported.
                restoreDatabase();
            }
        }

        /**
         * Preference key in the activity-private preferences; it stays false until a restore
         * succeeds.
         */
        private static final String DB_INITIALIZED = "db_initialized";

        private void restoreDatabase() {
            // Defaults to false, so the first supported check restores transactions; the flag is
            // set only on a RESULT_OK restore response, so a failed restore is tried again the
            // next time the screen opens.
            boolean initialized = getPreferences(MODE_PRIVATE).getBoolean(DB_INITIALIZED, false);
            if (!initialized) {
                mBillingService.restoreTransactions();
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
                        long purchaseTime, String developerPayload) {
            if (AppConfig.getBooleanProperty("developer.mode")) {
                Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
            if (AppConfig.getBooleanProperty("developer.mode")) {
                Log.d(TAG, request.mProductId + ": " + responseCode);
            }
            if (responseCode == Consts.ResponseCode.RESULT_OK) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UpgradeToProActivity.this);
                // The expiry in the confirmation is counted from the current time, not from the
                // purchase time reported to onPurchaseStateChange.
                dialogBuilder.setMessage(getSubscriptionMessage(System.currentTimeMillis(),
                                request.mProductId));
                dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // Confirming the dialog closes the upgrade screen; cancelled
                                    // or failed purchases leave it open, with only optional
                                    // logging.
                                    UpgradeToProActivity.this.finish();
                                }
                            });
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                if (AppConfig.getBooleanProperty("developer.mode")) {
                    Log.i(TAG, "user canceled purchase");
                }
            } else {
                if (AppConfig.getBooleanProperty("developer.mode")) {
                    Log.i(TAG, "purchase failed");
                }
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                        Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                if (AppConfig.getBooleanProperty("developer.mode")) {
                    Log.d(TAG, "completed RestoreTransactions request");
                }
                // Update the shared preferences so that we don't perform
                // a RestoreTransactions again.
                SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                // commit writes the flag synchronously before the callback returns.
                edit.commit();
            } else {
                if (AppConfig.getBooleanProperty("developer.mode")) {
                    Log.d(TAG, "RestoreTransactions error: " + responseCode);
                }
            }
        }
    }

    /**
     * Builds the purchased-subscription text: the product id maps to 1 or 12 months (otherwise 0),
     * and the expiry from getExpirationDate is formatted with the device's medium date format.
     * Both values are passed to the product_purchased_text format string, month count first.
     */
    private String getSubscriptionMessage(long purchaseDate, String productId) {
        if (AppConfig.getBooleanProperty("developer.mode")) {
            Log.i(TAG, "purchase was successfully sent to server");
        }
        
        int monthCount = 0;
        if ("soldaria.caloriecounter.free.subscription.month".equals(productId)) {
            monthCount = 1;
        } else if ("soldaria.caloriecounter.free.subscription.12months".equals(productId)) {
            monthCount = 12;
        }
        
        Calendar expirationTime = getExpirationDate(purchaseDate, productId);
        
        DateFormat format = android.text.format.DateFormat.getMediumDateFormat(UpgradeToProActivity.this);
        String expirationTimeString = format.format(expirationTime.getTime());
        return String.format(getString(R.string.product_purchased_text), monthCount,
                        expirationTimeString);
    }

    private Calendar getExpirationDate(long purchaseDate, String productId) {
        // Uses the default time zone and locale, so the expiry's calendar day follows the device
        // settings.
        Calendar expirationTime = Calendar.getInstance();
        expirationTime.setTimeInMillis(purchaseDate);
        
        if ("soldaria.caloriecounter.free.subscription.month".equals(productId)) {
            // Calendar.add clamps the day of the month, so a purchase on the 31st expires on the
            // last day of a shorter following month.
            expirationTime.add(Calendar.MONTH, 1);
        } else if ("soldaria.caloriecounter.free.subscription.12months".equals(productId)) {
            // The 12-month product adds one calendar year, which gives the same date as adding
            // twelve months.
            expirationTime.add(Calendar.YEAR, 1);
        }
        
        return expirationTime;
    }

}
