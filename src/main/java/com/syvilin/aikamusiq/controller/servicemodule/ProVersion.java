/*
 * onCreate loads the stored pro flag into GlobalClass, sets up a three-tab pager and defers
 * billing setup until the pager has laid out. Once setup succeeds, it asks IabHelper whether the
 * six-month SKU is owned and at what price. The price goes into proSixMonthDataData if that view
 * has been assigned by then. A purchase goes through onSixMonthButtonClicked. onActivityResult
 * must hand results to the helper so the purchase listener fires, and onDestroy disposes the
 * helper.
 */
package com.syvilin.aikamusiq.controller.servicemodule;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.controller.PurchaseModule.IabException;
import com.syvilin.aikamusiq.controller.PurchaseModule.IabHelper;
import com.syvilin.aikamusiq.controller.PurchaseModule.IabResult;
import com.syvilin.aikamusiq.util.MFavoritePreference;

/**
 * The pro version screen: the features, the free tier and the six-month subscription as tabs.
 * The pro flag (no ads) is set only from billing: true when the purchase completes or the owned
 * subscription is found, false when none is owned.
 */
public class ProVersion extends FragmentActivity {
    /**
     * One id serves the ownership check, the price, the purchase and the subscription page.
     */
    static final String SKU_SIX_MONTH = "aikamusiq_pro_six_month";
    /**
     * The request code the purchase flow is started with; onActivityResult passes it on to the
     * helper.
     */
    static final int RC_REQUEST = 10001;

    public ExpandableListView Allsongs;
    public TextView proSixMonthDataData;
    /**
     * addFreeDetails holds the flag loaded in onCreate; setProVersion compares against it to see a
     * change.
     */
    public GlobalClass globalVariable;
    MFavoritePreference sharedPreference;
    IabHelper mHelper;
    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pro_version);
        globalVariable = (GlobalClass) getApplicationContext();
        sharedPreference = new MFavoritePreference();
        // Must be loaded before billing runs, since setProVersion compares against this value.
        globalVariable.addFreeDetails = sharedPreference.getAddetails(getApplicationContext());

        viewPager = (ViewPager) findViewById(R.id.proViewpager);
        // With three pages, a limit of 2 keeps every tab's view alive at once.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new ProPagerAdapter(getSupportFragmentManager()));
        tabLayout = (TabLayout) findViewById(R.id.proTabs);
        tabLayout.setupWithViewPager(viewPager);

        mHelper = new IabHelper(this);
        // The price goes into the pro tab, which the pager creates in its first layout.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                startBilling();
            }
        });
    }

    void startBilling() {
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Setup is asynchronous and the activity may be closing by the time it finishes.
                if (result.isFailure() || isFinishing()) {
                    return;
                }
                try {
                    setProVersion(mHelper.isOwned(SKU_SIX_MONTH));
                    String price = mHelper.getPrice(SKU_SIX_MONTH);
                    // Stays null until something assigns the view, so the price is only shown if
                    // that has happened.
                    if (proSixMonthDataData != null) {
                        proSixMonthDataData.setText(price != null ? price : getString(R.string.pro_price_unknown));
                    }
                } catch (IabException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Saves the flag and rebuilds the screen when it changed, so the pro tab shows the new state.
     */
    void setProVersion(boolean pro) {
        // Compared before saving, since saving does not touch addFreeDetails.
        boolean changed = globalVariable.addFreeDetails != pro;
        sharedPreference.setAddetails(getApplicationContext(), pro);
        if (changed) {
            // recreate reruns onCreate, which reloads the saved value. On the next billing check
            // that value equals the result, so it does not recreate again.
            recreate();
        }
    }

    public void onSixMonthButtonClicked() {
        // False until setup has succeeded.
        if (!mHelper.isReady()) {
            Toast.makeText(this, R.string.pro_purchase_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        mHelper.launchSubscriptionPurchaseFlow(this, SKU_SIX_MONTH, RC_REQUEST,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, String sku) {
                        // The purchase only counts when the reported SKU matches.
                        if (result.isSuccess() && SKU_SIX_MONTH.equals(sku)) {
                            setProVersion(true);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.pro_purchase_failed)
                                    + ": " + result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    public void cancelSubscription() {
        // Opens the store's subscription management page for this SKU and package in whatever
        // handles the view intent.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/account/subscriptions?sku=" + SKU_SIX_MONTH
                        + "&package=" + getPackageName())));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets the first look; false means the result is not one of its requests.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        mHelper.dispose();
        super.onDestroy();
    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, then
     * reuses it.
     */
    class ProPagerAdapter extends FragmentPagerAdapter {
        ProPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new ProVersionTab0();
                case 1:
                    return new ProVersionTab1();
                default:
                    // Covers position 2, the last of the three pages getCount reports.
                    return new ProVersionTab2();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.pro_tab_features);
                case 1:
                    return getString(R.string.pro_tab_free);
                default:
                    return getString(R.string.pro_tab_pro);
            }
        }
    }
}
