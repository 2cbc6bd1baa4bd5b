/*
 * Listener base class whose methods all have empty or constant default bodies, so a subclass
 * overrides only the billing events it needs; the two boolean methods hand a decision back to
 * their caller instead of only reporting an event.
 */
package com.velrelor.ibobarfm.pay;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * GoogleBillingUtil 的回调，按需覆写。
 */
public class OnGoogleBillingListener {

    /** 连接成功 */
    public void onSetupSuccess(boolean isSubscriptionSupported) {
    }

    /** 商品信息查询成功（GoogleBillingUtil 不查询商品列表，不会回调；VipFragment 覆写它） */
    public void onQuerySuccess(String tag, List<SkuDetails> skuDetailsList, boolean isSubscriptionSupported) {
    }

    /**
     * 购买成功；newPurchases 为 false 表示连接时查到的未确认订单。
     * @return true 时（且开启自动确认）由工具类确认/消费该订单
     */
    public boolean onPurchaseSuccess(Purchase purchase, boolean newPurchases) {
        // Default true: without an override, every purchase reported here is handed back to be
        // confirmed or consumed.
        return true;
    }

    /**
     * 检测到未确认的订单。
     * @return true 时该订单再经 onPurchaseSuccess(purchase, false) 处理
     */
    public boolean onRecheck(String tag, Purchase purchase, boolean isSubscriptionSupported) {
        // Default false: without an override, an unconfirmed order found here is not passed on to
        // onPurchaseSuccess.
        return false;
    }

    /** 连接断开 */
    public void onBillingServiceDisconnected() {
    }

    /** 消费结果 */
    public void onConsumeSuccess(String token, boolean success) {
    }

    /** 确认订阅结果 */
    public void onAcknowledgePurchaseSuccess(boolean success) {
    }

    /** 失败，responseCode 为 BillingClient.BillingResponseCode */
    public void onFail(GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, boolean isSubscriptionSupported) {
    }

    /** 未连接等错误 */
    public void onError(GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isSubscriptionSupported) {
    }

    /** 购买历史（同样不会回调） */
    public void onQueryHistory(List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
    }
}
