/* Stand-in for Google Play Billing 3.x (see BillingClient), which is not served and not rebuilt here. */
package com.android.billingclient.api;

/**
 * This stub has no fields or getters, unlike Play Billing's record.
 */
public class PurchaseHistoryRecord {
}
