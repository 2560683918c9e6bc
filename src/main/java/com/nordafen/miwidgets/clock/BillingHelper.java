/*
 * Wraps the billing service for the one "pro" product. Both calls ask the service and pass its
 * answer to the callback before returning. The helper is passed along too, so one callback can
 * serve several helpers.
 */
package com.nordafen.miwidgets.clock;

import com.nordafen.miwidgets.BaseActivity;

import billing.BillingService;

/**
 * Asks the store's billing service whether the pro version is owned, and buys it.
 */
public final class BillingHelper {

    private static final String PRO = "pro";

    public interface Callback {
        void onResult(BillingHelper helper, Boolean purchased);
    }

    private final BaseActivity activity;

    public BillingHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public final void checkPurchase(Callback callback) {
        callback.onResult(this, BillingService.isPurchased(PRO));
    }

    public final void purchase(Callback callback) {
        callback.onResult(this, BillingService.purchase(activity, PRO));
    }
}
