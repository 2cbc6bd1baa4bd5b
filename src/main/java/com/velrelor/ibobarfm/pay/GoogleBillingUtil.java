/*
 * Wraps one shared Play Billing client for the whole app. build connects it and then looks for
 * paid but unacknowledged purchases; purchase looks up a product and opens the buy screen; the
 * results come back through onPurchasesUpdated. Listeners are kept per activity, and each event
 * goes to all of them in the order their activities were first added. A purchase that a listener
 * accepts is then consumed if setSkus lists it as in-app, or acknowledged otherwise, unless auto
 * acknowledgement is off. setSkus must therefore be called before purchases arrive, because
 * getSkuType picks the path from those arrays.
 */
package com.velrelor.ibobarfm.pay;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play 结算（billing 4.0.0）：连接、内购/订阅购买、订单查询、确认/消费。
 * 结果通过 OnGoogleBillingListener 回调。
 */
public class GoogleBillingUtil implements PurchasesUpdatedListener {

    /**
     * Tells onFail and onError which step failed.
     */
    public enum GoogleBillingListenerTag {SETUP, QUERY, PURCHASE, CONSUME, ACKNOWLEDGE}

    /**
     * There is one shared instance, and the client and settings are static too, so every activity
     * works on the same connection.
     */
    private static final GoogleBillingUtil instance = new GoogleBillingUtil();
    /**
     * Empty until setSkus is called; with empty arrays, getSkuType returns null for every id.
     */
    private static String[] inAppSkus = new String[0];
    private static String[] subsSkus = new String[0];
    /**
     * When false, acknowledge returns at once and nothing here consumes or acknowledges purchases.
     */
    private static boolean isAutoAcknowledgePurchase = true;
    private static BillingClient billingClient;
    private static boolean isSubscriptionSupported = false;

    /**
     * Keyed by activity, so adding a second listener for the same activity replaces the first. The
     * map holds strong references until onDestroy removes the activity.
     */
    private final Map<Activity, OnGoogleBillingListener> listeners = new LinkedHashMap<>();

    public static void setSkus(String[] inAppSkuIds, String[] subsSkuIds) {
        inAppSkus = inAppSkuIds;
        subsSkus = subsSkuIds;
    }

    public static void setIsAutoAcknowledgePurchase(boolean isAuto) {
        isAutoAcknowledgePurchase = isAuto;
    }

    public static GoogleBillingUtil getInstance() {
        return instance;
    }

    public GoogleBillingUtil addOnGoogleBillingListener(Activity activity, OnGoogleBillingListener listener) {
        listeners.put(activity, listener);
        return this;
    }

    public void onDestroy(Activity activity) {
        listeners.remove(activity);
    }

    /** 建立连接（已连接时 BillingClient 直接回调成功），成功后查询未确认的订单 */
    public GoogleBillingUtil build(Activity activity) {
        // The client is built once from the application context; later build calls reuse it and
        // only reconnect.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(this).enablePendingPurchases().build();
        }
        // The local copy keeps the callback on the client it connected, even if endConnection
        // clears the static field in the meantime.
        final BillingClient client = billingClient;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    fail(GoogleBillingListenerTag.SETUP, result.getResponseCode());
                    return;
                }
                // Checked on every successful setup, so the flag follows the current client.
                isSubscriptionSupported = client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                        .getResponseCode() == BillingClient.BillingResponseCode.OK;
                for (OnGoogleBillingListener l : listeners()) l.onSetupSuccess(isSubscriptionSupported);
                // In-app purchases are always rechecked; subscriptions are rechecked only when
                // they are supported.
                recheck(BillingClient.SkuType.INAPP);
                if (isSubscriptionSupported) {
                    recheck(BillingClient.SkuType.SUBS);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Listeners are only told; nothing here reconnects, so a fresh connection needs
                // another build call.
                for (OnGoogleBillingListener l : listeners()) l.onBillingServiceDisconnected();
            }
        });
        return this;
    }

    public static void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
            // Clearing the field makes the next build create a new client.
            billingClient = null;
        }
    }

    public void purchaseInApp(Activity activity, String skuId) {
        purchase(activity, skuId, BillingClient.SkuType.INAPP);
    }

    public void purchaseSubs(Activity activity, String skuId) {
        purchase(activity, skuId, BillingClient.SkuType.SUBS);
    }

    /** 当前的订阅订单 */
    public List<Purchase> queryPurchasesSubs(Activity activity) {
        // Returns null, not an empty list, when there is no ready client or the query fails;
        // getPurchasesSizeSubs turns both cases into 0.
        if (billingClient == null || !billingClient.isReady()) return null;
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return null;
        return result.getPurchasesList();
    }

    public int getPurchasesSizeSubs(Activity activity) {
        List<Purchase> list = queryPurchasesSubs(activity);
        return list == null ? 0 : list.size();
    }

    /** 返回 BillingClient.SkuType 常量，不在 setSkus 中时为 null */
    public String getSkuType(String skuId) {
        // In-app is checked first, so an id listed in both arrays counts as in-app.
        if (Arrays.asList(inAppSkus).contains(skuId)) return BillingClient.SkuType.INAPP;
        if (Arrays.asList(subsSkus).contains(skuId)) return BillingClient.SkuType.SUBS;
        return null;
    }

    private void purchase(final Activity activity, String skuId, String skuType) {
        // Without a ready client only onError is called, and no connection attempt is made.
        if (billingClient == null || !billingClient.isReady()) {
            for (OnGoogleBillingListener l : listeners()) l.onError(GoogleBillingListenerTag.PURCHASE, isSubscriptionSupported);
            return;
        }
        // Each request asks for one id, so list.get(0) below is that product.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(skuId)).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    fail(GoogleBillingListenerTag.QUERY, result.getResponseCode());
                } else if (list == null || list.isEmpty()) {
                    fail(GoogleBillingListenerTag.QUERY, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                } else if (billingClient != null) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build();
                    // OK here only means the buy screen opened; the outcome of the purchase
                    // arrives in onPurchasesUpdated.
                    int code = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                    if (code != BillingClient.BillingResponseCode.OK) fail(GoogleBillingListenerTag.PURCHASE, code);
                }
            }
        });
    }

    /** 查找已付款但未确认的订单 */
    private void recheck(final String skuType) {
        // Called only from the setup callback.
        billingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    fail(GoogleBillingListenerTag.QUERY, result.getResponseCode());
                    return;
                }
                for (Purchase purchase : list) {
                    // Pending purchases and purchases already acknowledged are skipped.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) continue;
                    for (OnGoogleBillingListener l : listeners()) {
                        // Because && stops at a false onRecheck, onPurchaseSuccess is called only
                        // after onRecheck returns true, and here it is called with false.
                        if (l.onRecheck(skuType, purchase, isSubscriptionSupported) && l.onPurchaseSuccess(purchase, false)) {
                            acknowledge(purchase);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // An OK code with a null list, or any other code such as a user cancel, goes to onFail
        // with the PURCHASE tag.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            fail(GoogleBillingListenerTag.PURCHASE, result.getResponseCode());
            return;
        }
        for (Purchase purchase : purchases) {
            boolean handled = false;
            for (OnGoogleBillingListener l : listeners()) {
                // Every listener sees every purchase; handled becomes true if any of them returns
                // true.
                if (l.onPurchaseSuccess(purchase, true)) handled = true;
            }
            // Pending purchases are passed to the listeners but are not acknowledged here.
            if (handled && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) acknowledge(purchase);
        }
    }

    /** 自动确认：内购商品消费掉（可再次购买），订阅确认 */
    private void acknowledge(Purchase purchase) {
        if (!isAutoAcknowledgePurchase || billingClient == null || purchase.isAcknowledged()) return;
        // Only the first product id decides the path; an id in neither array gives null and takes
        // the acknowledge branch below.
        String skuType = getSkuType(purchase.getSkus().get(0));
        if (BillingClient.SkuType.INAPP.equals(skuType)) {
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult result, String token) {
                            boolean ok = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                            // On failure, listeners get onFail and then onConsumeSuccess with
                            // false, so both callbacks fire.
                            if (!ok) fail(GoogleBillingListenerTag.CONSUME, result.getResponseCode());
                            for (OnGoogleBillingListener l : listeners()) l.onConsumeSuccess(token, ok);
                        }
                    });
        } else {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult result) {
                            boolean ok = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                            // Same order as for consuming: onFail first on error, then the result
                            // flag.
                            if (!ok) fail(GoogleBillingListenerTag.ACKNOWLEDGE, result.getResponseCode());
                            for (OnGoogleBillingListener l : listeners()) l.onAcknowledgePurchaseSuccess(ok);
                        }
                    });
        }
    }

    private void fail(GoogleBillingListenerTag tag, int responseCode) {
        // Each failure goes to all listeners together with the current subscription flag.
        for (OnGoogleBillingListener l : listeners()) l.onFail(tag, responseCode, isSubscriptionSupported);
    }

    /** 副本，回调中可增删监听 */
    private List<OnGoogleBillingListener> listeners() {
        return new ArrayList<>(listeners.values());
    }
}
