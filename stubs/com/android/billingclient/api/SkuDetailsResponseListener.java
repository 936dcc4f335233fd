/* Stand-in for Google Play Billing 3.x (see BillingClient), which is not served and not rebuilt here. */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
