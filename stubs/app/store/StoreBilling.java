package store;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the app store's billing service, which cannot be had here. A purchase always
 * comes back unpaid (null); nothing in the app can change that. Only test code may switch the
 * private flag "paid" on, and then a purchase comes back as the store's purchase data (JSON).
 */
public class StoreBilling {

    private static boolean paid = false;

    public interface OnPurchaseFinishedListener {
        /**
         * @param purchaseData the purchase as JSON (orderId, packageName, productId, purchaseTime,
         *                     purchaseState, purchaseToken), or null when nothing was paid
         */
        void onPurchaseFinished(String purchaseData);
    }

    public static void purchase(Context context, String productId, OnPurchaseFinishedListener listener) {
        if (!paid) {
            listener.onPurchaseFinished(null);
            return;
        }
        try {
            JSONObject purchase = new JSONObject();
            purchase.put("orderId", "GPA." + UUID.randomUUID());
            purchase.put("packageName", context.getPackageName());
            purchase.put("productId", productId);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("purchaseToken", UUID.randomUUID().toString());
            listener.onPurchaseFinished(purchase.toString());
        } catch (JSONException e) {
            listener.onPurchaseFinished(null);
        }
    }
}
