/*
 * Wraps a Play Billing client so the app can check for an active subscription, list the two
 * subscription products, start a purchase and open the store's subscription management page. The
 * constructor builds the client with a purchase listener and runs a subscription check at once,
 * and every purchase update runs the same check again. A check opens a connection, reads the
 * cached subscription purchases, then queries purchase history, and only in that callback writes
 * the result to SharedPreferenceHelper. openSubscriptionPage later reads that result.
 * fetchProducts and launchBilling need a connected client, which isReady reports.
 */
package com.app.pureple.utils.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BillingHelper {

    String TAG = "BillingHelper";
    Context context;
    SharedPreferenceHelper preferenceHelper;

    public static final String MONTHLY_SKU = "monthly_subs";
    public static final String YEARLY_SKU = "yearly_subs";

    private final BillingClient billingClient;

    /**
     * Shared by every check; it is written to preferences after each history query returns.
     */
    boolean hasSubscription = false;

    public BillingHelper(Context context) {
        preferenceHelper = SharedPreferenceHelper.getInstance();
        this.context = context;
        billingClient = BillingClient.newBuilder(this.context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // This first check passes no callback, so its only effect is the preference update.
        retrieveSubscriptions();
    }

    /**
     * Runs on any purchase update, whatever the result code or purchase list, and repeats the
     * check so the stored state follows the store.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {
        retrieveSubscriptions();
    };

    private void retrieveSubscriptions() {
        retrieveSubscriptions(null);
    }

    /**
     * The callback gets (false, false) when setup fails or the service disconnects, and (true,
     * hasSubscription) once the history query returns.
     */
    public void retrieveSubscriptions(RetriveSubscriptionCallback callback) {
        // Check if subscription is already bought or not
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // This list is read synchronously here, and the history callback below decides
                    // from it, not from the history list that callback receives.
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);

                    // This will fetch the subscription history
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, (billingResult1, list) -> {
                        // A null purchases list throws here instead of counting as empty.
                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && !Objects.requireNonNull(purchasesResult.getPurchasesList()).isEmpty()) {
                            // We have a subscription going in our Google Play Store
                            hasSubscription = true;
                            // Get the subscription
                            preferenceHelper.setSubscriptionSku(purchasesResult.getPurchasesList().get(0).getSku());
                        }
                        preferenceHelper.setHasSubscription(hasSubscription);
                        if (callback != null)
                            callback.onComplete(true, hasSubscription);
                    });

                } else {
                    if (callback != null)
                        callback.onComplete(false, false);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (callback != null)
                    callback.onComplete(false, false);
                Log.i(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    public void openSubscriptionPage() {
        // Reads the stored flag, so nothing opens until a check has stored true.
        if (preferenceHelper.hasSubscription()) {
            String packageName = context.getPackageName();
            String sku = preferenceHelper.getSubscriptionSku();
            try {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + sku + "&package=" + packageName));
                // NEW_TASK is needed because the context may not be an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void fetchProducts(SkuDetailsResponseListener responseListener) {
        List<String> skuList = new ArrayList<>();
        skuList.add(YEARLY_SKU);
        skuList.add(MONTHLY_SKU);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Both subscription IDs go out in one SUBS request, and the listener receives whatever
        // details the store returns.
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(), responseListener);
    }

    public void launchBilling(Activity activity, SkuDetails skuDetails) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // The purchase outcome arrives through purchasesUpdatedListener, not through this return
        // value.
        billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
    }

    public boolean isReady() {
        return billingClient.isReady();
    }

    public interface RetriveSubscriptionCallback {
        public void onComplete(boolean connectionSuccessful, boolean hasSubscription);
    }
}
