/*
 * Binds the in-app billing service and wraps its calls for subscriptions. startSetup has to run
 * first: it finds the first service that answers the bind action, binds it, and on connection
 * checks subscription support before it reports to the setup listener. isOwned, getPrice and
 * launchSubscriptionPurchaseFlow all call mService directly, so they need isReady() to be true. A
 * purchase spans two calls: launchSubscriptionPurchaseFlow stores the request code and listener,
 * and the activity's onActivityResult must pass its result to handleActivityResult, which delivers
 * it to that listener once. dispose undoes the binding.
 */
package com.syvilin.aikamusiq.controller.PurchaseModule;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the in-app billing service (version 3) for one subscription: binds it, asks whether
 * the subscription is owned and what it costs, and runs its purchase.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Negative codes mark failures this helper detects itself, not codes returned by the service.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final String ITEM_TYPE_SUBS = "subs";
    static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * Passed as the API version on every service call.
     */
    static final int API_VERSION = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, String sku);
    }

    Context mContext;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Set by launchSubscriptionPurchaseFlow; handleActivityResult accepts only a result with this
     * request code while a listener is pending.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx) {
        // Binding and unbinding both go through this one application context, because Android
        // requires them to use the same context. The Activity passed in is not kept.
        mContext = ctx.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent(BIND_ACTION);
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        // With no matching service the listener is called synchronously, before startSetup
        // returns, and no connection is created, so dispose has nothing to unbind.
        if (services == null || services.isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        // The intent is made explicit with the first match's package and class, because Android
        // rejects implicit intents for binding services.
        serviceIntent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName,
                services.get(0).serviceInfo.name));
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // mService is set before support is checked, so isReady() is true even when
                // subscriptions turn out to be unsupported.
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_SUBS);
                    // Any non-zero code from isBillingSupported is passed on unchanged, so the
                    // listener sees isFailure() for it.
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Subscriptions not available."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_BAD_RESPONSE, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // isReady() turns false here, but mServiceConn is kept, so dispose still unbinds.
                mService = null;
            }
        };
        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public boolean isReady() {
        return mService != null;
    }

    public boolean isOwned(String sku) throws IabException {
        try {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_SUBS, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            // The sku counts as owned only if it is in INAPP_PURCHASE_ITEM_LIST; a missing list
            // means not owned.
            return items != null && items.contains(sku);
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Remote exception while refreshing inventory.", e);
        }
    }

    /**
     * The subscription's price as the store formats it, or null when the store names none.
     */
    public String getPrice(String sku) throws IabException {
        Bundle query = new Bundle();
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        // The query asks for exactly one SKU.
        query.putStringArrayList("ITEM_ID_LIST", skus);
        try {
            Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_SUBS, query);
            int response = details.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error querying sku details.");
            }
            ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
            if (list != null) {
                // Each entry is one JSON string. The first whose productId equals sku gives the
                // result; if that entry has no price field, optString returns an empty string.
                for (String json : list) {
                    JSONObject o = new JSONObject(json);
                    if (sku.equals(o.optString("productId"))) {
                        return o.optString("price");
                    }
                }
            }
            return null;
        } catch (RemoteException | JSONException e) {
            // Bad JSON and remote errors both become IABHELPER_BAD_RESPONSE, with the cause
            // attached.
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error querying sku details.", e);
        }
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        try {
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_SUBS, "");
            int response = buy.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // Returns before the request code and listener are stored, so this failure reaches
                // the listener only through this call.
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), sku);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // Stored before the purchase screen starts, so handleActivityResult can match the
            // result when it comes back.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The result comes back to the activity's onActivityResult under requestCode.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // Remote errors and send failures are both reported as IABHELPER_SEND_INTENT_FAILED
            // with the requested sku.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), sku);
        }
    }

    /**
     * Hands the purchase screen's answer to the purchase listener; false when the result is not
     * the purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false so the caller can handle its other activity results. Once a result has
        // been delivered the listener is null, so a repeat result with the same code also returns
        // false.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so each purchase is reported at most once.
        mPurchaseListener = null;
        // A non-OK result code, missing data, missing purchase data or a non-zero RESPONSE_CODE
        // extra are all reported as user-canceled with a null sku. A missing RESPONSE_CODE extra
        // defaults to OK.
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("INAPP_PURCHASE_DATA") == null
                || data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not completed."), null);
            return true;
        }
        try {
            JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
            // Only purchaseState 0 (purchased) counts as success; a missing field also reads as 0.
            if (purchase.optInt("purchaseState", 0) != 0) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not completed."), null);
            } else {
                // The sku is read from the returned purchase data. If productId is absent,
                // getString throws and the catch below reports a bad response.
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                        purchase.getString("productId"));
            }
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    public void dispose() {
        if (mServiceConn != null) {
            // Unbinds only when a connection exists and then clears it, so calling dispose twice
            // is harmless.
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
    }
}
