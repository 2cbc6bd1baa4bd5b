/*
 * Robolectric tests of the VIP screen against the local API server, for a logged-in unpaid user, a
 * paid and subscribed one, a logged-out or stale one, and across activity recreation. Billing in
 * this environment reports that Google payment is unavailable. The tests therefore feed purchase
 * results straight into GoogleBillingUtil's listener and then check the toasts and
 * MainApplication's isPaid and mUserId. Each test opens screens through the one controller field,
 * so the @After teardown reaches the last one opened.
 */
package com.velrelor.ibobarfm.my.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.pay.GoogleBillingUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The VIP screen; the real billing library answers "unavailable" here, so the user stays unpaid. */
public class VipFragmentTest extends AppTestBase {
    /**
     * The controller of the screen opened last. Tests that open a second screen destroy the first
     * one themselves, because only this one is torn down after the test.
     */
    private ActivityController<VipActivity> controller;

    @After
    public void close() {
        // Null when a test fails before open(). Otherwise this runs the remaining lifecycle steps
        // in order, so the next test starts without a live activity.
        if (controller != null) controller.pause().stop().destroy();
    }

    private VipActivity open(int uid) {
        login(uid);
        controller = Robolectric.buildActivity(VipActivity.class).setup();
        return controller.get();
    }

    private static void click(VipActivity a, int id) {
        // idle() runs the work that the click posted, such as toasts and activity starts, before
        // the caller asserts on it.
        a.findViewById(id).performClick();
        idle();
    }

    @Test
    public void vipScreenAndPurchaseAttempt() {
        VipActivity activity = open(1);
        // This toast already comes from setup(), because billing cannot connect in the test
        // environment.
        assertEquals("无法连接Google支付", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(activity, R.id.tv_state).equals("未开通会员"));
        assertEquals("聽書人", text(activity, R.id.txt_vip_account_name));
        assertEquals("尚未开通会员", text(activity, R.id.txt_vip_state));
        assertEquals(View.GONE, activity.findViewById(R.id.lay_sub_state).getVisibility());

        for (int plan : new int[]{R.id.img_vip_year, R.id.img_vip_month_sub}) {
            // The toast is cleared for each plan, so the assertion below can only pass on a toast
            // raised by this plan's purchase attempt.
            ShadowToast.reset();
            click(activity, plan);
            click(activity, R.id.btn_openvip);
            assertEquals("无法连接Google支付", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(MainApplication.getInstance().isPaid);
    }

    @Test
    public void paidAndSubscribedUserFromServer() {
        // vip_end_time is in Unix seconds, so this is one day from now; for example, 1700000000
        // gives 1700086400.
        server.userData(1).put("vip_end_time", System.currentTimeMillis() / 1000 + 86400);
        server.userData(1).put("sub", new HashMap<>(Map.of("status", 1, "source", "Google Play")));
        VipActivity activity = open(1);
        waitFor(() -> text(activity, R.id.tv_state).equals("自动续订中"));
        assertTrue(MainApplication.getInstance().isPaid);
        assertTrue(text(activity, R.id.txt_vip_state).startsWith("会员到期："));
        assertEquals("Google Play", text(activity, R.id.tv_source));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_sub_state).getVisibility());
        // With an active subscription, the open button only answers with the already-subscribed
        // toast.
        click(activity, R.id.btn_openvip);
        assertEquals("您已订阅会员", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billingAnswers() throws Exception {
        VipActivity activity = open(1);
        // Waits until the server's answer has filled the state label, so the billing results below
        // do not race the screen's own loading.
        waitFor(() -> text(activity, R.id.tv_state).length() > 0);
        GoogleBillingUtil billing = GoogleBillingUtil.getInstance();
        // Non-OK results carry a null purchase list. Each response code maps to its own string
        // resource.
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        assertEquals(activity.getString(R.string.vip_pay_cancel), ShadowToast.getTextOfLatestToast());
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).build(), null);
        assertEquals(activity.getString(R.string.vip_pay_error), ShadowToast.getTextOfLatestToast());

        // 测试代码模拟一次订阅购买：服务器无法校验，用户仍未付费
        Purchase sub = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"sub_ibobarfm001\",\"purchaseState\":0,"
                + "\"purchaseTime\":1700000000000,\"purchaseToken\":\"tok\",\"acknowledged\":false}", "sig");
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(sub));
        // waitFor is used here because the failure toast comes only after the app's request to the
        // server returns.
        waitFor(() -> activity.getString(R.string.vip_open_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MainApplication.getInstance().isPaid);
    }

    @Test
    public void loggedOutAndNeedPayDialog() {
        // uid 0 opens the screen without a logged-in user. The open button then asks for login and
        // starts MineActivity.
        VipActivity activity = open(0);
        click(activity, R.id.btn_openvip);
        assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
        started(activity, MineActivity.class);
        controller.pause().stop().destroy();

        // 保存的用户在服务器上已不存在：同样退出账号
        VipActivity stale = open(99);
        started(stale, MineActivity.class);
        assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, MainApplication.getInstance().mUserId);

        AboutActivity page = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // showNeedPayDialog works from any activity. Confirming it with okDialog starts
        // VipActivity.
        ShowManager.showNeedPayDialog(page);
        idle();
        okDialog();
        started(page, VipActivity.class);
    }

    @Test
    public void survivesRecreation() {
        VipActivity activity = open(1);
        waitFor(() -> text(activity, R.id.tv_state).length() > 0);
        // recreate() builds a new activity instance, and the label must be refilled from the
        // server with the same unpaid state.
        controller.recreate();
        waitFor(() -> text(controller.get(), R.id.tv_state).equals("未开通会员"));
        controller.pause().stop().destroy();

        // the system re-creates the fragment itself, with the bought type it was given
        server.userData(1).put("vip_end_time", System.currentTimeMillis() / 1000 + 86400);
        // The "type" extra is given as it is. With vip_end_time one day ahead, the label must show
        // the yearly-member text.
        controller = Robolectric.buildActivity(VipActivity.class,
                new Intent(MainApplication.getInstance(), VipActivity.class).putExtra("type", "velrelor04")).setup();
        waitFor(() -> text(controller.get(), R.id.tv_state).equals("年度会员"));
        // A further recreate must bring back the same label, both from the passed extra and from
        // the server data.
        controller.recreate();
        waitFor(() -> text(controller.get(), R.id.tv_state).equals("年度会员"));
    }
}
