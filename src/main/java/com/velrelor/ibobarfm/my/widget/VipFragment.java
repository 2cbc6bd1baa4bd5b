/*
 * Shows a signed-in user's VIP status and sells VIP access through Google Play Billing, either as
 * a monthly subscription or as a one-time yearly product. On creation the fragment sets up the
 * billing helper and, for a logged-in user, fetches the account from the server. That reply fills
 * mUserBean, sets the app-wide paid flag, redraws the header and then asks the server for the
 * subscription state. A tap on the buy button picks a flow from payType and subState. When Play
 * reports a purchase, the listener posts it to the server, and a success reply fetches the account
 * again so the screen refreshes.
 */
package com.velrelor.ibobarfm.my.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.Common;
import com.velrelor.ibobarfm.commons.SharedPreManager;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.fragment.BackHandledFragment;
import com.velrelor.ibobarfm.json.UserBean;
import com.velrelor.ibobarfm.pay.GoogleBillingUtil;
import com.velrelor.ibobarfm.pay.OnGoogleBillingListener;
import com.velrelor.ibobarfm.uitl.OkHttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VipFragment extends BackHandledFragment implements View.OnClickListener{
	private static final String TAG = "VipFragment";
	private static VipFragment instance;
	private GoogleBillingUtil googleBillingUtil = null;
	private TextView mTxtVipTitle;
	private View mVLaySubState;
	/**
	 * Product fields for the one-time purchase; strProductId, strCash and strSkuId stay null until
	 * the yearly image is tapped, and strOrder_code is set only by getOrder's callback.
	 */
	private String strOrder_code, strProductId, strCash, strSkuId;
	private Button mBtnOpenVip;
	private ImageView mImageMonthSub, mImageYear;
	private TextView mTxtYinsi, mTxtAccountName,mTvSubState,mTvSubSource ;
	private SharedPreManager mPreManager;
	private UserBean mUserBean;
	/**
	 * Starts at 0 but onCreateView sets it to 1, so the monthly subscription is the default choice
	 * until the user taps the yearly image.
	 */
	private int payType = 0;// 1 subs    0  inapp
	/**
	 * Holds the server's subscription status from getCheckSubState; while it is nonzero the buy
	 * button only shows a toast.
	 */
	private int subState = 0;// 0 no subs    1 sub
	private String subSource;
	private ImageView iv_personal_icon;//头像
	/**
	 * Read from the "type" argument and used only by getCheckSubState to choose a label for a
	 * paid, non-subscribed user.
	 */
	private String mOrderType = null;
	/** For the system, which re-creates the fragment with its arguments. */
	public VipFragment(){
		super();
	}
	/**
	 * Stores the type in the argument bundle rather than a field, so the value comes back when the
	 * system re-creates the fragment through the no-argument constructor.
	 */
	public VipFragment(String type){
		super();
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_vip, container,
				false);
		// A fragment made with the no-argument constructor may have no arguments, so null is kept
		// and later shown with the generic paid label.
		mOrderType = getArguments() == null ? null : getArguments().getString("type");
		initView(rootView);
		// The preferences manager must exist before any network reply arrives, because
		// doExitAccount writes through it.
		mPreManager = new SharedPreManager(getActivity());
		mUserBean = new UserBean();
		initGoogle();
		// A user id of zero or less means no one is logged in; the header then stays unfilled
		// because only the account reply triggers refreshVipTitle.
		if (MainApplication.getInstance().mUserId > 0){
			getUserInfo();
		}
		payType = 1;
		return rootView;
	}




	/**
	 * Set true when billing setup succeeds or a failure callback reports OK, and set false on an
	 * error or when billing is unavailable.
	 */
	private boolean isInitGoogle = false;
	@Override
	protected boolean onBackPressed() {
		// Returning false leaves back presses to the hosting activity.
		return false;
	}

	private void initView(View rootView) {
		mVLaySubState = rootView.findViewById(R.id.lay_sub_state);
		mTvSubState = rootView.findViewById(R.id.tv_state);
		mTvSubSource = rootView.findViewById(R.id.tv_source);

		mImageMonthSub = rootView
				.findViewById(R.id.img_vip_month_sub);
		mImageYear = rootView.findViewById(R.id.img_vip_year);
		mBtnOpenVip = rootView.findViewById(R.id.btn_openvip);
		mTxtVipTitle = rootView.findViewById(R.id.txt_vip_state);
		mTxtAccountName = rootView
				.findViewById(R.id.txt_vip_account_name);
		iv_personal_icon = rootView.findViewById(R.id.img_head);
		mTxtYinsi = rootView.findViewById(R.id.txt_yinsi);
		mImageMonthSub.setOnClickListener(this);
		mImageYear.setOnClickListener(this);
		mBtnOpenVip.setOnClickListener(this);
		mTxtYinsi.setOnClickListener(this);
	}

	/**
	 * Masks the nickname and then requests the subscription state, so this runs only after
	 * getUserInfo has filled mUserBean. For "abcdefghij" (10 characters) it shows "abc" + "****" +
	 * "hij"; for "abcde" it shows "ab**de"; names of three or fewer characters are shown
	 * unchanged.
	 */
	private void refreshVipTitle() {
		String account = mUserBean.getNickname();
		if (account.length() >= 7){
			account = account.substring(0,3) + "****" + account.substring(7);
		}else if (account.length() < 7 && account.length() > 3){
			account = account.substring(0,2) + "**" + account.substring(3);
		}
		mTxtAccountName.setText(account);
		iv_personal_icon.setImageResource(R.drawable.def_avatar);
		// The header shows the VIP end time only when the app-wide paid flag is set, and
		// getUserInfo sets that flag just before it calls this method.
		if (MainApplication.getInstance().isPaid){
			mTxtVipTitle.setText(getActivity()
					.getString(R.string.vip_title)
					+ Common.getTimeFromParses(mUserBean.getVip_end_time()));
		}else{
			mTxtVipTitle.setText(MainApplication.getInstance().getString(R.string.vip_title_no));
		}

		getCheckSubState();
	}

	@Override
	public void onDestroy() {
		// Releases the billing helper for this activity, then ends the shared billing connection
		// before the fragment itself is destroyed.
		googleBillingUtil.onDestroy(getActivity());
		GoogleBillingUtil.endConnection();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_openvip:
				// A logged-out user is sent through doExitAccount; a logged-in user reaches a
				// purchase only while subState is 0.
				if (MainApplication.getInstance().mUserId > 0) {
					if (subState == 0){
						if (payType == 0) {
							// The one-time flow needs all three product fields, and only a tap on
							// the yearly image sets them.
							if (TextUtils.isEmpty(strProductId)
									|| TextUtils.isEmpty(strCash)
									|| TextUtils.isEmpty(strSkuId)) {
								ShowManager
										.showToast(
												getActivity(),
												getActivity()
														.getString(
																R.string.vip_no_chose));
								return;
							}
							payType = 0;
							// The order request and the Play purchase start together;
							// strOrder_code is filled in whenever the server answers, and
							// reportOrder later sends whatever value it holds.
							getOrder();
							googleBillingUtil.purchaseInApp(getActivity(), strSkuId);
						}else{
							// CheckGoogleSub sets this flag from Play's subscription list, so a
							// user whose subscription is still renewing is told so instead of
							// starting a second purchase.
							if (MainApplication.isGoogleRenewing){
								ShowManager.showToast(getActivity(),getString(R.string.vip_sub_again));
							}else{
								payType = 1;
								// This SKU must match the subscription id registered in
								// initGoogle.
								googleBillingUtil.purchaseSubs(getActivity(), "sub_ibobarfm001");
							}
						}
					}else{
						ShowManager.showToast(getActivity(),getString(R.string.vip_sub_ed));
					}

				} else {
					doExitAccount();
					ShowManager.showToast(getActivity(),
							getString(R.string.vip_open_account_error));
					return;
				}

				break;
			case R.id.img_vip_month_sub:
				// Choosing the monthly image only switches the highlight and payType; no product
				// fields are needed, because the subscription SKU is fixed.
				payType = 1;
				mImageMonthSub.setImageResource(R.drawable.icon_month_sub_select);
				mImageYear.setImageResource(R.drawable.icon_year);
				break;
			case R.id.img_vip_year:
				payType = 0;
				mImageYear.setImageResource(R.drawable.icon_year_select);
				mImageMonthSub.setImageResource(R.drawable.icon_month_sub);
				// These values feed getOrder and reportOrder, and the SKU must be one of the
				// in-app ids registered in initGoogle.
				strProductId = "velrelor04";
				strCash = "29.99";
				strSkuId = "ibobarfm003";
				break;
			case R.id.txt_yinsi:
				Intent intent= new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://app.example/ios_secret/fm_self.html"));
				getContext().startActivity(intent);
				break;
			default:
				break;
		}

	}

	//初始化Google play pay
	private void initGoogle() {
		// Registers five in-app SKUs and one subscription SKU, and turns on automatic
		// acknowledgement before the helper is built with this fragment's listener.
		GoogleBillingUtil.setSkus(new String[]{"ibobarfm001", "ibobarfm002", "ibobarfm003", "ibobarfm_sale_001", "ibobarfm_sale_002"}, new String[]{"sub_ibobarfm001"});
		GoogleBillingUtil.setIsAutoAcknowledgePurchase(true);
		googleBillingUtil = GoogleBillingUtil.getInstance().addOnGoogleBillingListener(getActivity(), new OnMyGoogleBillingListener()).build(getActivity());
	}

	//check if Has Google Sub
	private void CheckGoogleSub() {
		List<Purchase> mPurchases = googleBillingUtil.queryPurchasesSubs(getActivity());
		int size = googleBillingUtil.getPurchasesSizeSubs(getActivity());
		if (size > 0) {
			if (mPurchases != null) {
				for (int i = 0; i < mPurchases.size(); i++) {
					Log.d(TAG, "CheckGoogleSub: isRenewing="+mPurchases.get(i).isAutoRenewing());
					MainApplication.isGoogleRenewing = mPurchases.get(i).isAutoRenewing();
				}
			}
		}else{
			MainApplication.isGoogleRenewing = false;
		}

	}
	//report sub

	/**
	 *
	 * google消费完成后通知服务器
	 *
	 * @param content
	 * 内容
	 */
	private void reportSubOrder(String content) {
		// The server receives the purchase text under "con" together with the current user id.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("con", content);
		paramsMap.put("uid",
				MainApplication.getInstance().mUserId);
		OkHttpUtils.ResultCallback<String> resultCallback = new OkHttpUtils.ResultCallback<String>() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.getInt("result") == 1) {
						// The callback can arrive after the fragment is detached, so the toast
						// then uses the application context.
						if (getActivity() == null){
							ShowManager.showToast(MainApplication.getInstance(),MainApplication.getInstance().getString(R.string.pay_success));
						}else{
							ShowManager.showToast(getActivity(),getActivity().getString(R.string.pay_success));
						}
						getUserInfo();
					} else {
						// A non-1 result hands the same content to the second attempt, which
						// reports failure to the user if the server again does not return 1.
						reportSubOrderAgain(content);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e) {
				// A network failure also moves to the second attempt with the same content.
				reportSubOrderAgain(content);
			}
		};
		OkHttpUtils.post(Urls.VIP_PAY_SUB, resultCallback, paramsMap);
	}

	/**
	 *
	 * google消费完成后与服务器校验失败后的通知服务器
	 *
	 * @param content
	 * 内容
	 */
	private void reportSubOrderAgain(String content) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("con", content);
		paramsMap.put("uid",
				MainApplication.getInstance().mUserId);
		OkHttpUtils.ResultCallback<String> resultCallback = new OkHttpUtils.ResultCallback<String>() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.getInt("result") == 1) {
						ShowManager.showToast(getActivity(),getActivity().getString(R.string.pay_success));
						getUserInfo();
					} else {
						ShowManager.showToast(getActivity(),getActivity().getString(R.string.vip_open_fail));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e) {
				// Each network failure posts the same content again, so this repeats until some
				// response arrives.
				reportSubOrderAgain(content);
			}
		};
		OkHttpUtils.post(Urls.VIP_PAY_SUB, resultCallback, paramsMap);
	}

	/**
	 *
	 * google购买成功后的服务器通知
	 *
	 */
	private void reportOrder(String pay_code, long pay_time) {
		// Play purchase times are in milliseconds and the server gets seconds, so
		// 1,600,000,000,123 ms becomes 1,600,000,000.
		pay_time = pay_time / 1000;
		StringBuffer buffer = new StringBuffer();
		// The fields are sent as one key=value string joined by "&" under the single "content"
		// parameter; null product fields are appended as the text "null".
		buffer.append("userId=").append(MainApplication.getInstance().mUserId)
				.append("&").append("cash=").append(strCash).append("&")
				.append("productId=").append(strProductId).append("&")
				.append("order_code=").append(strOrder_code).append("&")
				.append("pay_time=").append(pay_time).append("&")
				.append("pay_name=").append("google").append("&")
				.append("pay_code=").append(pay_code);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("content", buffer.toString());
		OkHttpUtils.ResultCallback<String> resultCallback = new OkHttpUtils.ResultCallback<String>() {

			@Override
			public void onSuccess(String response) {
				try {
					// Any response containing "success" counts as paid; anything else is parsed as
					// JSON, and text that is not JSON only logs a JSONException.
					if (response.contains("success")) {
						ShowManager.showToast(getActivity(),getActivity().getString(R.string.pay_success));
						getUserInfo();
					}else{
						JSONObject jsonObject = new JSONObject(response);
						// Each listed result code shows its own string resource; a result
						// containing "0x0001", or any unlisted code, shows nothing.
						if (jsonObject.getString("result").contains("0x0001")) {
						} else if(jsonObject.getString("result").contains("0x0003")) {
							ShowManager.showToast(getActivity(), getString(R.string.code_0x0001));
						} else if (jsonObject.getString("result").contains("0x0012")) {
							ShowManager.showToast(getActivity(), getString(R.string.code_0x0012));
						} else if (jsonObject.getString("result").contains("0x0018")) {
							ShowManager.showToast(getActivity(), getString(R.string.code_0x0018));
						} else if (jsonObject.getString("result").contains("0x0019")) {
							ShowManager.showToast(getActivity(), getString(R.string.code_0x0019));
						} else if (jsonObject.getString("result").contains("0x0020")) {
							ShowManager.showToast(getActivity(), getString(R.string.code_0x0020));
						} else if (jsonObject.getString("result").contains("0x0021")) {
							ShowManager.showToast(getActivity(), getString(R.string.code_0x0021));
						} else if (jsonObject.getString("result").contains("0x0022")) {
							ShowManager.showToast(getActivity(), getString(R.string.code_0x0022));
						} else if (jsonObject.getString("result").contains("0x0023")) {
							ShowManager.showToast(getActivity(), getString(R.string.code_0x0023));
						} else if (jsonObject.getString("result").contains("0x0024")) {
							ShowManager.showToast(getActivity(), getString(R.string.code_0x0024));
						} else if (jsonObject.getString("result").contains("0x0025")) {
							ShowManager.showToast(getActivity(), getString(R.string.code_0x0025));
						} else if (jsonObject.getString("result").contains("0x0026")) {
							ShowManager.showToast(getActivity(), getString(R.string.code_0x0026));
						} else if (jsonObject.getString("result").contains("0x0027")) {
							ShowManager.showToast(getActivity(), getString(R.string.code_0x0027));
						} else if (jsonObject.getString("result").contains("0x0028")) {
							ShowManager.showToast(getActivity(), getString(R.string.code_0x0028));
						} else if (jsonObject.getString("result").contains("0x0029")) {
							ShowManager.showToast(getActivity(), getString(R.string.code_0x0029));
						} else if (jsonObject.getString("result").contains("0x0030")) {
							ShowManager.showToast(getActivity(), getString(R.string.code_0x0030));
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Exception e) {
			}
		};
		OkHttpUtils.post(Urls.VIP_PAY, resultCallback, paramsMap);
	}

	/**
	 *
	 *  获取支付订单号
	 */
	private void getOrder() {
		StringBuffer sb = new StringBuffer();
		// The currency is fixed to USD, and strCash and strProductId come from the yearly choice
		// in onClick.
		sb.append("userId=").append(MainApplication.getInstance().mUserId)
				.append("&cash=").append(strCash)
				.append("&currency=").append("USD")
				.append("&productId=").append(strProductId);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("content", sb.toString());
		OkHttpUtils.ResultCallback<String> resultCallback = new OkHttpUtils.ResultCallback<String>() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Only this result stores the order code; every other listed code shows a
					// fixed message, and unlisted codes are ignored.
					if (json.getString("result").contains("0x0001")) {
						strOrder_code = json.getString("order_code");
					}else if(json.getString("result").contains("0x0003")) {
						ShowManager.showToast(getActivity(),"库内无此内容");
					}else if(json.getString("result").contains("0x0004")) {
						ShowManager.showToast(getActivity(), "发布无此分类");
					}else if(json.getString("result").contains("0x0005")) {
						ShowManager.showToast(getActivity(),"用户ID为空");
					}else if(json.getString("result").contains("0x0006")) {
						ShowManager.showToast(getActivity(),"无效用户ID");
					}else if(json.getString("result").contains("0x0007")) {
						ShowManager.showToast(getActivity(),"缺值\"");
					}else if(json.getString("result").contains("0x0008")) {
						ShowManager.showToast(getActivity(),"版本购买时效有问题");
					}else if(json.getString("result").contains("0x0009")) {
						ShowManager.showToast(getActivity(),"购买商品价格不符");
					}else if(json.getString("result").contains("0x0011")) {
						ShowManager.showToast(getActivity(),"重复订单");
					}else if(json.getString("result").contains("0x0012")) {
						ShowManager.showToast(getActivity(),"订单生成失败");
					}else if(json.getString("result").contains("0x0017")) {
						ShowManager.showToast(getActivity(), "发布无此内容");
					}else if(json.getString("result").contains("0x0099")) {
						ShowManager.showToast(getActivity(),"分类现金购买功能未开放");
					}else if(json.getString("result").contains("0x0100")) {
						ShowManager.showToast(getActivity(),"图书现金购买功能未开放");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e) {

			}
		};
		OkHttpUtils.post(Urls.GET_ORDERID, resultCallback, paramsMap);
	}

	/**
	 * Fetches the account, copies it into mUserBean and recomputes the app-wide paid flag. The
	 * flag is set when the lifetime value is positive or when the end time is still valid by
	 * system time. A result of 0 logs the user out, and other results change nothing.
	 */
	protected void getUserInfo() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("uid",
				MainApplication.getInstance().mUserId);
		OkHttpUtils.ResultCallback<String> resultCallback = new OkHttpUtils.ResultCallback<String>() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.getInt("result") == 1) {
						JSONObject tempObject = json.getJSONObject("info");
						mUserBean.setId(tempObject.getInt("id"));
						mUserBean.setImg(tempObject.getString("img"));
						mUserBean.setNickname(tempObject.getString("nickname"));
						mUserBean.setStatus(tempObject.getInt("status"));
						JSONObject jsonVip = json.getJSONObject("info_vip");
						mUserBean.setVip_end_time(jsonVip.getLong("vip_end_time"));
						mUserBean.setVip_lift_time(jsonVip.getInt("vip_lift_time"));
						if(mUserBean.getVip_lift_time() > 0){
							MainApplication.getInstance().isPaid = true;
						}else{
							if (Common.getIsValidBySystemTime(mUserBean.getVip_end_time())){
								MainApplication.getInstance().isPaid = true;
							}else{
								MainApplication.getInstance().isPaid = false;
							}
						}
						// Redrawing here also chains into getCheckSubState, so the subscription
						// line always follows a fresh account reply.
						refreshVipTitle();
					}else if (json.getInt("result") == 0){
						doExitAccount();
						ShowManager.showToast(getActivity(),R.string.vip_open_account_error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Exception e) {
			}
		};
		OkHttpUtils.post(Urls.ACCOUNT_USER_INFO, resultCallback, paramsMap);
	}

	/**
	 * Stores the server's subscription status in subState, which gates the buy button. Status 0
	 * hides the subscription block and sets the state text from the paid flag and mOrderType. Any
	 * other status shows the block with its source. A reply without "info" only logs a
	 * JSONException.
	 */
	protected void getCheckSubState() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("uid",
				MainApplication.getInstance().mUserId);
		OkHttpUtils.ResultCallback<String> resultCallback = new OkHttpUtils.ResultCallback<String>() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					JSONObject tempObject = json.getJSONObject("info");
						subState = tempObject.getInt("status");
						subSource= tempObject.getString("source");
						if (subState == 0)
						{
							mVLaySubState.setVisibility(View.GONE);
							if (MainApplication.getInstance().isPaid){
								// Several order types share one label; for example, two different
								// types both map to the yearly label, and any unlisted type gets
								// the generic paid label.
								if (mOrderType!=null){
									if (mOrderType.equals("velrelor04")){//12个月
										mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_year));
									}else if (mOrderType.equals("ibobarsale001")){
										mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_m));
									}else  if (mOrderType.equals("velrelor02")){//半年
										mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_6m));
									}else if (mOrderType.equals("velrelor000003")){//3天
										mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_3d));
									}else  if (mOrderType.equals("NonRenSubIbo12Months")){
										mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_year));
									}else if (mOrderType.equals("velrelor01")){  //30天
										mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_m));
									}else  if (mOrderType.equals("ibobarsale002")){
										mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_6m));
									}else  if (mOrderType.equals("velrelor0003")){
										mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_3m));
									}else{
										mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_other));
									}
								}else{
									mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_other));
								}

							}else{
								mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_no));
							}

						}else {
							mVLaySubState.setVisibility(View.VISIBLE);
							mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_sub));
							mTvSubSource.setText(subSource);
						}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Exception e) {
			}
		};
		OkHttpUtils.post(Urls.SUB_STATE, resultCallback, paramsMap);
	}

	/**
	 * Clears the login both in memory and in stored preferences by setting the id to -1, then
	 * opens MineActivity and passes the current activity to MainApplication.addActivity.
	 */
	private void doExitAccount() {
		MainApplication.getInstance().mUserId = -1;
		mPreManager.saveInt(SharedPreManager.USER_KEY, -1);
		MainApplication.getInstance().mIsReadMsg = false;
		Intent intent = new Intent(getActivity(), MineActivity.class);
		startActivity(intent);
		MainApplication.getInstance().addActivity(getActivity());
	}
	/**
	 * Receives billing events from the helper built in initGoogle; its callbacks run this
	 * fragment's methods and write isInitGoogle.
	 */
	private class OnMyGoogleBillingListener  extends OnGoogleBillingListener{

		@Override
		public void onSetupSuccess(boolean isSubscriptionSupported) {
			super.onSetupSuccess(isSubscriptionSupported);
			// The subscription list is read only after setup succeeds, so the renewing flag used
			// by the buy button is refreshed once per connection.
			CheckGoogleSub();
			isInitGoogle = true;
		}

		/**获取OneTime商品信息结果
		 * 一定要确保商品ID为 在GoogleBillingUtil.setSkus(skuIds)中regIds的值。*/
		@Override
		public void onQuerySuccess(String tag, List<SkuDetails> skuDetailsList, boolean isSubscriptionSupported){
			super.onQuerySuccess(tag, skuDetailsList, isSubscriptionSupported);
			if(skuDetailsList != null){
				for(int i=0;i<skuDetailsList.size();i++){
				}
			}
		}

		@Override
		public boolean onPurchaseSuccess(Purchase purchase, boolean newPurchases){
			// Only the first SKU of the purchase is used to pick the server report.
			String skuId = purchase.getSkus().get(0);
			// Pending and unspecified purchases are not reported; the method still returns true
			// for them.
			if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				String skuType = googleBillingUtil.getSkuType(skuId);
				if (skuType == BillingClient.SkuType.INAPP) {
					reportOrder(purchase.getOrderId(), purchase.getPurchaseTime());

				}else if (skuType == BillingClient.SkuType.SUBS) {
					// The purchase's text form is sent with its leading "Purchase. Json: " label
					// removed, leaving the remaining text for the server.
					String mSubContent = purchase.toString();
					mSubContent = mSubContent.replace("Purchase. Json: ", "");
					reportSubOrder(mSubContent);
				}
			}
			return true;
		}


		/**检测到未处理的订单
		 * @param tag  分类标签
		 * @param purchase  订单
		 * @param isSubscriptionSupported 是否支持订阅
		 *
		 * */
		@Override
		public boolean onRecheck(String tag, Purchase purchase, boolean isSubscriptionSupported){
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("检测到未处理的订单("+tag+"):"+purchase.getSkus().get(0)
					+"("+getPurchaseStateTxt(purchase.getPurchaseState())+")");
			// Returns true for every order found by the recheck, whatever its state.
			return true;
		}

		/**连接断开*/
		@Override
		public void onBillingServiceDisconnected(){
			super.onBillingServiceDisconnected();
		}

		/**消费结果*/
		@Override
		public void onConsumeSuccess(String token, boolean Success) {
			super.onConsumeSuccess(token, Success);
		}

		/**确认订阅结果*/
		@Override
		public void onAcknowledgePurchaseSuccess(boolean success){
			super.onAcknowledgePurchaseSuccess(success);
		}

		/**错误信息回调
		 * @param tag  记录操作标识
		 * @param responseCode 错误代码
		 * @param isSubscriptionSupported 是否支持订阅
		 *
		 * */
		@Override
		public void onFail(GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, boolean isSubscriptionSupported) {
			super.onFail(tag, responseCode, isSubscriptionSupported);
			// Only user cancellation, a general error and unavailable billing show a toast; an
			// error or unavailable billing also clears isInitGoogle, while OK sets it, and the
			// other codes are silent.
			switch(responseCode){
				case BillingClient.BillingResponseCode.USER_CANCELED:
					ShowManager.showToast(getActivity(), getActivity().getString(R.string.vip_pay_cancel));
					break;
				case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
					//已经购买过消费品(标记为“仅购买一次”的消费品
					break;
				case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
					break;
				case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
					//没有该产品
					break;
				case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
					break;
				case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
					break;
				case BillingClient.BillingResponseCode.ERROR:
					ShowManager.showToast(getActivity(), getActivity().getString(R.string.vip_pay_error));
					isInitGoogle = false;
					break;
				case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
					ShowManager.showToast(getActivity(), getActivity().getString(R.string.vip_init_google_fail));
					isInitGoogle = false;
					break;
				case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
					break;
				case BillingClient.BillingResponseCode.OK:
					isInitGoogle = true;
					break;
			}
		}

		/**连接失败*/
		@Override
		public void onError(GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isSubscriptionSupported){
			super.onError(tag, isSubscriptionSupported);
			// Called when the connection fails; the user sees the same message as for unavailable
			// billing.
			ShowManager.showToast(getActivity(), getActivity().getString(R.string.vip_init_google_fail));
			isInitGoogle = false;
		}

		@Override
		public void onQueryHistory(List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
			super.onQueryHistory(purchaseHistoryRecordList);
		}

		/**
		 * Maps the three known purchase states to their names; any other value gets the fallback
		 * text.
		 */
		private String getPurchaseStateTxt(int state){
			switch (state){
				case Purchase.PurchaseState.PURCHASED: return "PURCHASED";
				case Purchase.PurchaseState.PENDING: return "PENDING";
				case Purchase.PurchaseState.UNSPECIFIED_STATE: return "UNSPECIFIED_STATE";
			}
			return "未知状态";
		}
	}


}
