/*
 * Account screen that loads the signed-in user's profile and bound email and phone through the
 * presenter, and offers bind, change-password and sign-out actions. onCreate builds the presenter,
 * and onCreateView wires the four rows and starts the first load. The presenter then calls
 * addUser, which sets the global paid flag, and then addBindInfo, which fills the bind rows with
 * masked names. Returning from a bind page triggers one reload in onResume. doChangeUserinfo and
 * getUserInfo post to the server directly rather than through the presenter.
 */
package com.velrelor.ibobarfm.my.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.Common;
import com.velrelor.ibobarfm.commons.SharedPreManager;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.fragment.BackHandledFragment;
import com.velrelor.ibobarfm.json.BindInfoBean;
import com.velrelor.ibobarfm.json.UserBean;
import com.velrelor.ibobarfm.my.presenter.UserinfoPresenter;
import com.velrelor.ibobarfm.my.presenter.UserinfoPresenterImpl;
import com.velrelor.ibobarfm.my.view.UserinfoView;
import com.velrelor.ibobarfm.uitl.OkHttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountCenterFragment extends BackHandledFragment implements View.OnClickListener, UserinfoView {

	private static final String TAG = "AccountCenterFragment";
	/**
	 * Because it is static, every instance shares it, and each onCreateView replaces it with the
	 * latest host's application context.
	 */
	private static Context applicationContext;
	private boolean isGoRegister_GetCode = true;
	/**
	 * Set when a bind page opens, so that onResume reloads account info once after the user
	 * returns; cleared after that reload.
	 */
	private boolean isGoBind = false;

	private View mVBindEmail,mVExit,mVBindPhone;
	private View mVChangePsw;
	/**
	 * mUserBean is filled only by getUserInfo. mUser holds the bean the presenter delivers, and
	 * updateBindView reads its nickname.
	 */
	private UserBean mUserBean;
	private TextView mTxtStateEmail, mTxtStatePhone;
	private int mUserId;
	private SharedPreManager mPreManager;
	private UserinfoPresenter mUserPresenter;
	private UserBean mUser;
	private List<BindInfoBean> mBindInfoData;

	public AccountCenterFragment() {
	}

	/**
	 * Every call returns a new fragment, so no host keeps an earlier host's views.
	 */
	public static AccountCenterFragment newInstance(){
		return new AccountCenterFragment();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_account, container, false);
		applicationContext = getActivity().getApplicationContext();
		mPreManager = new SharedPreManager(getActivity());
		mUserId = mPreManager.getInt(SharedPreManager.USER_KEY);

		mVBindEmail = contentView.findViewById(R.id.ac_email_bind);
		mVBindPhone = contentView.findViewById(R.id.ac_phone_bind);
		mVChangePsw = contentView.findViewById(R.id.ac_changepsw);
		mVExit = contentView.findViewById(R.id.ac_exit);
		mTxtStateEmail = contentView.findViewById(R.id.bind_email_state);
		mTxtStatePhone = contentView.findViewById(R.id.bind_phone_state);
		mVBindEmail.setOnClickListener(this);
		mVBindPhone.setOnClickListener(this);
		mVChangePsw.setOnClickListener(this);
		mVExit.setOnClickListener(this);

		mUserBean = new UserBean();
		mUserId = mPreManager.getInt(SharedPreManager.USER_KEY);
        // This relies on the presenter already existing; the fragment lifecycle runs onCreate
        // before onCreateView.
        mUserPresenter.loadUserinfo("result",mUserId+"");
		return contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so it exists before the first load and is kept when the view is recreated.
		mUserPresenter = new UserinfoPresenterImpl(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
    public void onResume() {
        super.onResume();
		if(isGoBind) {
			mUserPresenter.loadUserinfo("result",mUserId+"");
			isGoBind = false;
		}
    }

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ac_exit:
				showExitDialog();
				break;
			case R.id.ac_changepsw:
				startActivity(new Intent(getActivity(), ChangePswActivity.class));
				// Registers the host activity with MainApplication after the change-password
				// screen is launched.
				MainApplication.getInstance().addActivity(getActivity());
				break;
			case R.id.ac_email_bind:
				goBindPage("email");
				break;
			case R.id.ac_phone_bind:
				goBindPage("phone");
				break;
			default:
				break;
		}
	}

	private void showExitDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.account_exit_hint));
		builder.setTitle(R.string.str_hint);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The dialog is dismissed first, then the sign-out runs.
				doExitAccount();
			}
		});
		builder.setNegativeButton(R.string.str_cancal, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Signs out locally without calling the server. It clears both bind labels, re-enables both
	 * bind rows, saves -1 as the user id, and resets the application's user id and read-message
	 * flag.
	 */
	private void doExitAccount() {
		mTxtStateEmail.setText("");
		mVBindEmail.setEnabled(true);
		mTxtStatePhone.setText("");
		mVBindPhone.setEnabled(true);
		mPreManager.saveInt(SharedPreManager.USER_KEY, -1);
		MainApplication.getInstance().mUserId = 0;
		MainApplication.getInstance().mIsReadMsg = false;

	}

	private void goBindPage(String bindType){
		Intent intent = new Intent(getActivity(), BindAcountActivity.class);
		intent.putExtra("bind_type", bindType);
		startActivity(intent);
		// Once back from the bind page, the next onResume sees this flag and reloads the account.
		isGoBind = true;
	}

	/**
	 * Only the fields given are posted; a null nickname or photo URL is left out of the request. A
	 * result of 1 shows the success toast and any other value shows the failure toast. Unparsable
	 * responses and request failures show nothing.
	 */
	protected void doChangeUserinfo(String nickName, String photoUrl) {
		Map<String, Object> params = new HashMap<>();
		params.put("uid", mUserId);
		if(nickName != null){
			params.put("nickname", nickName);
		}
		if(photoUrl != null){
			params.put("img", photoUrl);
		}
		OkHttpUtils.ResultCallback<String> callback = new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject responseObj = new JSONObject(response);
					int res = responseObj.getInt("result");
					if(res == 1){
						ShowManager.showToast(getActivity(), R.string.change_info_success);
					} else{
						ShowManager.showToast(getActivity(), R.string.change_info_fail);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Exception e) {
			}
		};
		OkHttpUtils.post(Urls.ACCOUNT_CHANGE_USERINFO, callback, params);
	}

	/**
	 * Fetches account info for the application-wide user id rather than mUserId and stores the
	 * parsed fields in mUserBean. It sets the global paid flag by the same rule as updateView. A
	 * parse error or request failure leaves the flag unchanged.
	 */
	protected void getUserInfo() {
		Map<String, Object> params = new HashMap<>();
		params.put("uid", MainApplication.getInstance().mUserId);
		OkHttpUtils.ResultCallback<String> callback  = new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					JSONObject value = json.getJSONObject("info");
					mUserBean.setId(value.getInt("id"));
					mUserBean.setImg(value.getString("img"));
					mUserBean.setNickname(value.getString("nickname"));
					mUserBean.setStatus(value.getInt("status"));

					value = json.getJSONObject("info_vip");
					mUserBean.setVip_end_time(value.getLong("vip_end_time"));
					mUserBean.setVip_lift_time(value.getInt("vip_lift_time"));
					Log.d(TAG, "onSuccess: mUserBean="+mUserBean.toString());
					if(mUserBean.getVip_lift_time()>0) {
						MainApplication.getInstance().isPaid = true;
					}else{
						if(Common.getIsValidBySystemTime(mUserBean.getVip_end_time())) {
							MainApplication.getInstance().isPaid = true;
						}else{
							MainApplication.getInstance().isPaid = false;
						}
					}
					Log.d(TAG, "onSuccess: isPaid="+MainApplication.getInstance().isPaid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e) {
			}
		};
		OkHttpUtils.post(Urls.ACCOUNT_USER_INFO, callback, params);
	}

	/**
	 * The user counts as paid when vip_lift_time is positive. Otherwise the user is paid only if
	 * Common.getIsValidBySystemTime accepts the end time. For example, a lift time of 0 with an
	 * end time it rejects sets isPaid to false.
	 */
	public void updateView(UserBean userBean) {
		if(userBean == null) return;
		if(userBean.getVip_lift_time()>0) {
			MainApplication.getInstance().isPaid = true;
		}else{
			if(Common.getIsValidBySystemTime(userBean.getVip_end_time())) {
				MainApplication.getInstance().isPaid = true;
			}else{
				MainApplication.getInstance().isPaid = false;
			}
		}
	}
	/**
	 * For each bind entry whose type is "email" or "phone", fills that row with the masked login
	 * name and disables the row so it takes no clicks; other types are skipped. A null list, which
	 * the parser returns when the bind key is missing, changes nothing. mUser must already be set,
	 * which the presenter ensures by delivering the user first.
	 */
	public void updateBindView(List<BindInfoBean> bindBeans) {
		if(bindBeans == null) return;
		String loginType,loginName;
		for(int i=0;i<bindBeans.size();i++){
			loginType = bindBeans.get(i).getLogin_type();
			switch (loginType){
				case "email":
					loginName = bindBeans.get(i).getLogin_name();
					// Masks characters 3 to 6 of the login name: "13812345678" gives "138****5678".
					// The name needs at least 7 characters.
					loginName = loginName.substring(0,3)+"****"+loginName.substring(7);
					mTxtStateEmail.setText(loginName);
					mVBindEmail.setEnabled(false);
					if(!TextUtils.isEmpty(mUser.getNickname())) {

					}
					break;
				case "phone":
                    loginName = bindBeans.get(i).getLogin_name();
                    // The phone name is masked the same way as the email name.
                    loginName = loginName.substring(0,3)+"****"+loginName.substring(7);
                    mTxtStatePhone.setText(loginName);
                    mVBindPhone.setEnabled(false);
                    if(!TextUtils.isEmpty(mUser.getNickname())) {

                    }
                    break;
			}
		}
	}
	/**
	 * Progress and failure callbacks from the presenter have no visible effect on this screen.
	 */
	@Override
	public void showProgress() {

	}

	@Override
	public void addUser(UserBean userBean) {
		// mUser is stored before addBindInfo arrives, so updateBindView can read its nickname.
		mUser = userBean;
		updateView(userBean);
	}

	@Override
	public void addBindInfo(List<BindInfoBean> bindInfoBeans) {
		mBindInfoData = bindInfoBeans;
		updateBindView(bindInfoBeans);

	}

	@Override
	public void hideProgress() {

	}

	@Override
	public void showUserinfoContent(String content) {

	}

	@Override
	public void showLoadFailMsg() {

	}

}
