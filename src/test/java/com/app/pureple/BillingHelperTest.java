/*
 * Checks, through a freshly set-up MainActivity, how its BillingHelper reports subscriptions,
 * offers products, launches billing and opens the subscription page. Purchases are chosen with
 * BillingClient.setPurchasesForTest before start() builds the activity. Results are read right
 * after each call with no looper idling, so the test expects the helper's callbacks to have run by
 * then.
 */
package com.app.pureple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.app.pureple.utils.helper.BillingHelper;
import com.app.pureple.utils.helper.SharedPreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    private final SharedPreferenceHelper preferences = SharedPreferenceHelper.getInstance();

    /**
     * Resets purchases to none after each test, so the next test starts unpaid.
     */
    @After
    public void unpaid() {
        BillingClient.setPurchasesForTest(new ArrayList<>());
    }

    @Test
    public void subscriptionCheckAtStartStoresWhetherSubscribed() {
        List<Boolean> answer = new ArrayList<>();
        start().billingHelper.retrieveSubscriptions((connected, subscribed) -> answer.addAll(Arrays.asList(connected, subscribed)));
        // With no purchase, the check is expected to store false and answer connected true,
        // subscribed false.
        assertFalse(preferences.hasSubscription());
        assertEquals(Arrays.asList(true, false), answer);

        // A second activity is started after setting the purchase, so its new BillingHelper sees
        // the yearly SKU; the test expects that SKU to be saved in SharedPreferenceHelper too.
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase(BillingHelper.YEARLY_SKU)));
        answer.clear();
        start().billingHelper.retrieveSubscriptions((connected, subscribed) -> answer.addAll(Arrays.asList(connected, subscribed)));
        assertTrue(preferences.hasSubscription());
        assertEquals(BillingHelper.YEARLY_SKU, preferences.getSubscriptionSku());
        assertEquals(Arrays.asList(true, true), answer);
    }

    @Test
    public void fetchProductsOffersYearlyAndMonthly() {
        assertEquals(Arrays.asList(BillingHelper.YEARLY_SKU, BillingHelper.MONTHLY_SKU), products(start().billingHelper));
    }

    @Test
    public void launchBillingLeavesTheAppUnpaid() {
        MainActivity activity = start();
        List<SkuDetails> offered = new ArrayList<>();
        activity.billingHelper.fetchProducts((result, skuDetails) -> offered.addAll(skuDetails));

        // offered.get(0) relies on fetchProducts having answered already; per the product test,
        // that entry is the yearly SKU.
        activity.billingHelper.launchBilling(activity, offered.get(0));

        assertTrue(activity.billingHelper.isReady());
        assertFalse(preferences.hasSubscription());
    }

    @Test
    public void subscriptionPageOpensOnlyWhenSubscribed() {
        MainActivity activity = start();
        // With no purchase, no activity is started at all.
        activity.billingHelper.openSubscriptionPage();
        assertNull(shadowOf(activity).getNextStartedActivity());

        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase(BillingHelper.MONTHLY_SKU)));
        // A new activity is needed so that the monthly purchase is seen. The expected intent views
        // the Play Store's subscription page with the monthly SKU and this app's package.
        activity = start();
        activity.billingHelper.openSubscriptionPage();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=monthly_subs&package=com.app.pureple",
                page.getDataString());
    }

    /**
     * setup runs create, start and resume, so onCreate has built both helpers.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static List<String> products(BillingHelper billingHelper) {
        List<String> skus = new ArrayList<>();
        billingHelper.fetchProducts((result, skuDetails) -> skuDetails.forEach(details -> skus.add(details.getSku())));
        return skus;
    }
}
