package com.appstore.iap;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the app store's in-app purchase service (billing), which is not available here.
 * Every purchase answers failed, unpaid; only a test's own call to answerPaid makes the following
 * purchases succeed with that receipt and store user.
 */
public class PurchasingService {

    public interface Listener {
        void onPurchaseResponse(boolean successful, String receiptId, String userId);
    }

    private static String paidReceiptId;
    private static String paidUserId;

    /**
     * For tests only: null receiptId restores the unpaid answer.
     */
    public static void answerPaid(String receiptId, String userId) {
        paidReceiptId = receiptId;
        paidUserId = userId;
    }

    /**
     * The sku is ignored here; a real store would charge for that item.
     */
    public static void purchase(String sku, final Listener listener) {
        final String receiptId = paidReceiptId;
        final String userId = paidUserId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(receiptId != null, receiptId, userId);
            }
        });
    }
}
