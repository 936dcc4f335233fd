/*
 * Stores whether the user has a subscription, and which SKU, in a private preferences file reached
 * through the App instance.
 */
package com.app.pureple.utils.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.pureple.utils.App;

public class SharedPreferenceHelper {

    private static final String PREFERENCES = "pureple_preferences";
    private static final String HAS_SUBSCRIPTION = "has_subscription";
    private static final String SUBSCRIPTION_SKU = "subscription_sku";

    /**
     * Created eagerly with the class, but the preferences are looked up on each call, so using it
     * needs App.onCreate to have run first.
     */
    private static final SharedPreferenceHelper instance = new SharedPreferenceHelper();

    public static SharedPreferenceHelper getInstance() {
        return instance;
    }

    private SharedPreferences getPreferences() {
        return App.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setHasSubscription(boolean hasSubscription) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following read already sees the new value.
        getPreferences().edit().putBoolean(HAS_SUBSCRIPTION, hasSubscription).apply();
    }

    public boolean hasSubscription() {
        return getPreferences().getBoolean(HAS_SUBSCRIPTION, false);
    }

    public void setSubscriptionSku(String sku) {
        getPreferences().edit().putString(SUBSCRIPTION_SKU, sku).apply();
    }

    public String getSubscriptionSku() {
        return getPreferences().getString(SUBSCRIPTION_SKU, null);
    }
}
