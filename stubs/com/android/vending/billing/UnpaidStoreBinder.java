// Stand-in for the Play Store's billing service binder, for host code (tests) to register for the
// store's bind intent (com.android.vending.billing.InAppBillingService.BIND): it answers every
// purchase request unpaid, with RESPONSE_CODE 3 (billing unavailable) and no BUY_INTENT.
package com.android.vending.billing;

import android.os.Bundle;

public class UnpaidStoreBinder extends IInAppBillingService.Stub {

    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        return result;
    }
}
