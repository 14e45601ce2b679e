/*
 * Binds to the Play Store in-app billing service and keeps its interface in billingService while
 * the connection is live. The constructor starts the bind. The service arrives later, in
 * onServiceConnected, so requestAutoRenewIntent must wait for it. disconnect unbinds the service,
 * and parsePurchaseResult turns an activity result into a purchase token.
 */
package com.wellerex.ridar.Classes;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingClient {
    private Context context;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Cleared when the service drops, so disconnect skips unbinding afterwards.
            billingService = null;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    IInAppBillingService billingService;

    public BillingClient(Context context) {
        this.context = context;
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// BIND_AUTO_CREATE starts the service if needed; the interface is only available after the
		// connection callback runs.
		this.context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
	}

	public final void disconnect() {
		// Unbinds only while a service interface is held.
		if (billingService != null) {
			context.unbindService(connection);
		}
	}

    /**
     * Returns the purchaseToken only when requestCode is 1001, resultCode is RESULT_OK and the
     * purchase JSON holds both productId and purchaseToken. Any other case returns null, including
     * JSON that fails to parse.
     */
    public static String parsePurchaseResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            Log.i("MYAPP", "requestCode: " + String.valueOf(requestCode));
            // Defaults to 0 when the extra is absent; the value is only logged.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            Log.i("MYAPP", "responseCode: " + String.valueOf(responseCode));
            Log.i("MYAPP", "purchaseData: " + (purchaseData != null ? "received" : "missing"));

            if (resultCode == Activity.RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    String purchaseToken = jo.getString("purchaseToken");
                    Log.i("MYAPP", "You have bought the " + sku + ". Excellent choice, adventurer!");
                    return purchaseToken;
                } catch (JSONException e) {
                    Log.i("MYAPP", "Failed to parse purchase data.");
                    e.printStackTrace();
                }
            } else {
                Log.i("MYAPP", "ResultCode FAILED");
            }
            return null;
        }
        return null;
    }

    public final Bundle requestAutoRenewIntent() {
        Bundle buyIntentBundle = null;
        try {
            // Asks billing API version 3 for a subscription buy intent for autorenew_premium. A
            // RemoteException is printed and the method returns null.
            buyIntentBundle = billingService.getBuyIntent(3, "com.wellerex.ridar", "autorenew_premium", "subs", "devpayload123");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return buyIntentBundle;
    }
}
