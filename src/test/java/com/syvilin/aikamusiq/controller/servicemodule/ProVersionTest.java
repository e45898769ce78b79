/*
 * Exercises the pro subscription screen against billing binders supplied for the bind. These are
 * either the binder from StandInBillingService or PaidBilling, which can report the six-month SKU
 * as owned. open() routes the activity's bind to the given binder and idles the main looper so the
 * connection, price query and ownership check run. The tests then read the saved pro flag from
 * MFavoritePreference to see how ownership, a purchase result or the absence of a purchase sets or
 * clears it.
 */
package com.syvilin.aikamusiq.controller.servicemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StandInBillingService;
import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.util.MFavoritePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProVersionTest {

    /** Test-only billing service: it owns the subscription when told to, and sells it. */
    static class PaidBilling extends IInAppBillingService.Stub {
        /**
         * Decides whether getPurchases lists the six-month SKU.
         */
        final boolean owned;

        PaidBilling(boolean owned) {
            this.owned = owned;
        }

        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 is the success code of the in-app billing interface.
            return 0;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            Bundle b = new Bundle();
            ArrayList<String> details = new ArrayList<>();
            // One detail entry, priced at $1.99, so the screen can show that price.
            details.add("{\"productId\":\"" + ProVersion.SKU_SIX_MONTH + "\",\"price\":\"$1.99\"}");
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle b = new Bundle();
            // Any PendingIntent will do here; FLAG_IMMUTABLE is required for creation on newer API
            // levels.
            b.putParcelable("BUY_INTENT", android.app.PendingIntent.getActivity(
                    RuntimeEnvironment.getApplication(), 0, new Intent("buy"), android.app.PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle b = new Bundle();
            ArrayList<String> items = new ArrayList<>();
            if (owned) {
                items.add(ProVersion.SKU_SIX_MONTH);
            }
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            return b;
        }
    }

    private ProVersion open(IBinder billing) {
        // Any bind to the StandInBillingService component now connects to the given binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), StandInBillingService.class), billing);
        ProVersion activity = Robolectric.buildActivity(ProVersion.class).setup().get();
        // Delivers the service connection and runs the queries it starts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private boolean paid() {
        // Reads the stored pro flag, the value the screen sets or clears.
        return new MFavoritePreference().getAddetails(RuntimeEnvironment.getApplication());
    }

    @Test
    public void standInAnswersUnpaidAndBuyDoesNotComplete() {
        ProVersion activity = open(Robolectric.buildService(StandInBillingService.class).create().get().onBind(null));
        // StandInBillingService gives no price, so the fallback text is shown.
        assertEquals(activity.getString(R.string.pro_price_unknown), activity.proSixMonthDataData.getText().toString());

        activity.findViewById(R.id.buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping buy against StandInBillingService must not mark the app as pro in storage or in
        // GlobalClass, and buy stays visible.
        assertFalse(paid());
        assertFalse(activity.globalVariable.addFreeDetails);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buy).getVisibility());
    }

    @Test
    public void ownedSubscriptionSetsProAndShowsSubscribed() {
        open(new PaidBilling(true));
        // Opening once with the SKU owned is enough to save the pro flag.
        assertTrue(paid());

        ProVersion again = open(new PaidBilling(true));
        assertEquals("Alredy Subscribed", ((TextView) again.findViewById(R.id.sixMonth1)).getText().toString());
        // A second open shows the subscribed text and hides buy.
        assertEquals(View.GONE, again.findViewById(R.id.buy).getVisibility());
    }

    @Test
    public void completedPurchaseSetsProAndNoneOwnedClearsIt() {
        // The flag starts as set, so this test shows that it gets cleared.
        new MFavoritePreference().setAddetails(RuntimeEnvironment.getApplication(), true);
        ProVersion activity = open(new PaidBilling(false));
        // An open that finds nothing owned clears the earlier flag and still shows the queried
        // price.
        assertFalse(paid());
        assertEquals("$1.99", activity.proSixMonthDataData.getText().toString());

        activity.onSixMonthButtonClicked();
        // A cancelled purchase leaves the flag unset.
        activity.onActivityResult(ProVersion.RC_REQUEST, Activity.RESULT_CANCELED, null);
        assertFalse(paid());

        activity.onSixMonthButtonClicked();
        // Purchase data for the six-month SKU with purchaseState 0 is what makes the OK result
        // count as completed.
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"" + ProVersion.SKU_SIX_MONTH + "\",\"purchaseState\":0}");
        activity.onActivityResult(ProVersion.RC_REQUEST, Activity.RESULT_OK, data);
        assertTrue(paid());
    }
}
