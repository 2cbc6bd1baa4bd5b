/*
 * Handles the password step of email login. attemptLogin checks that the password is 6 to 12
 * characters long, then doLogin posts login_name and login_pass. When the result is 1, the uid is
 * saved to preferences and the application, and getUserInfo fetches the profile into a UserBean,
 * sets the application's isPaid flag from the VIP fields and finishes the host activity. The
 * forgot-password link replaces frame_mine with FindPswFragment on the back stack, and the toolbar
 * becomes the host's action bar, with its navigation button popping the back stack.
 */
package com.velrelor.ibobarfm.my.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.Common;
import com.velrelor.ibobarfm.commons.SharedPreManager;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.fragment.BackHandledFragment;
import com.velrelor.ibobarfm.json.UserBean;
import com.velrelor.ibobarfm.uitl.CommonUtils;
import com.velrelor.ibobarfm.uitl.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the password step of email login. The email comes in through the constructor, is kept in
 * the arguments (so a fragment the system re-creates has it too), is shown in mTxtAccount and is
 * sent as login_name.
 */
public class LoginEmailFragment extends BackHandledFragment implements
		View.OnClickListener {

	private Button mBtnConfirm;
	private TextView mTxtFindPsw,mTxtAccount;
	private EditText mEdtEmailPsw;
	private static final String TAG = "LoginEmailFragment";
	private FragmentManager fm;
	private FragmentTransaction ft;
	private SharedPreManager mPreManager;
	/**
	 * Set from uid_info.uid when login succeeds.
	 */
	private int mUserId;
	/**
	 * Filled by getUserInfo from the info and info_vip objects of the reply.
	 */
	private UserBean mUserBean;
	private String mStrEmail;

	/**
	 * Every call returns a new fragment, so no host keeps an earlier host's views. It is built with
	 * the no-argument constructor, so its mStrEmail stays null.
	 */
	public static LoginEmailFragment newInstance() {
		return new LoginEmailFragment();
	}

	public LoginEmailFragment() {
	}

	public LoginEmailFragment(String email) {
		mStrEmail = email;
		Bundle args = new Bundle();
		args.putString("email", email);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_login_email, container,
				false);
		mBtnConfirm = view.findViewById(R.id.login_btn);
		mTxtFindPsw = view.findViewById(R.id.forgot_psw_txt);
		mEdtEmailPsw = view.findViewById(R.id.login_psw_edit);
		mTxtAccount = view.findViewById(R.id.account_txt);
		// Arguments win over the field, so a fragment re-created through the no-argument
		// constructor still gets the email.
		if (getArguments() != null) {
			mStrEmail = getArguments().getString("email");
		}

		mBtnConfirm.setOnClickListener(this);
		mTxtFindPsw.setOnClickListener(this);

		fm = getFragmentManager();
		ft = fm.beginTransaction();

		mUserBean = new UserBean();
		mPreManager = new SharedPreManager(getActivity());

		// These transactions are never committed; the one that is committed is begun anew in
		// onClick.
		fm = getFragmentManager();
		ft = fm.beginTransaction();

		Toolbar toolbar = view.findViewById(R.id.toolbar);

		int statusHeight = CommonUtils.getStatusHeight(getActivity());
		toolbar.setPadding(0, statusHeight, 0, 0);

		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

		ActionBar actionBar = ((AppCompatActivity) getActivity())
				.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getFragmentManager().popBackStack();
			}
		});

		toolbar.setTitle(R.string.reg_login_str);

		mEdtEmailPsw
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// Only the Done action hides the keyboard and tries to log in; other
						// actions return false and get default handling.
						if (id == EditorInfo.IME_ACTION_DONE) {
							// 隐藏键盘
							InputMethodManager imm = (InputMethodManager) textView
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(textView
									.getWindowToken(), 0);
							attemptLogin();
							return true;
						}
						return false;
					}
				});

		mTxtAccount.setText(mStrEmail);

		return view;
	}

	@Override
	protected boolean onBackPressed() {
		// Returning false reports the back press as not handled here.
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			attemptLogin();
			break;
		case R.id.forgot_psw_txt:
			// 每次提交都需要新的事务
			ft = fm.beginTransaction();
			// 设置fragment的出入动画，第一个参数为添加进来的fragment的进入动画，第二个参数为当前activity的fragment的退出动画
			// 第三个参数为backstack回推出的fragment进入动画，第四个参数为退出动画
			ft.setCustomAnimations(R.anim.fm_enter, R.anim.fm_exit,
					R.anim.fm_pop_enter, R.anim.fm_pop_exit);
			FindPswFragment findPswFragment = new FindPswFragment();
			ft.replace(R.id.frame_mine, findPswFragment);
			// 加入返回栈
			ft.addToBackStack("tag");
			ft.commit();
		}
	}

	/**
	 * 尝试登录
	 */
	private void attemptLogin() {
		// 重置错误
		mEdtEmailPsw.setError(null);

		String psw = mEdtEmailPsw.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Empty input gives error_psw_not_empty; "abc" (3 characters) or a 13-character password
		// gives error_length. In either case focus moves to the field and no request is sent.
		if (TextUtils.isEmpty(psw)) {
			mEdtEmailPsw.setError(getString(R.string.error_psw_not_empty));
			focusView = mEdtEmailPsw;
			cancel = true;
		}else if(psw.length() < 6 || psw.length() >12){
			mEdtEmailPsw.setError(getString(R.string.error_length));
			focusView = mEdtEmailPsw;
			cancel = true;
		}  

		if (cancel) {
			focusView.requestFocus();
		} else {
			hideKeyboard();
			doLogin(mStrEmail, psw);
		}
	}

	protected void doLogin(String name, String psw) {

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("login_name", name);
		params.put("login_pass", psw);

		OkHttpUtils.ResultCallback<String> loginCallback = new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					JSONObject uidInfo ;
					// Result codes: 1 means success, 0 shows psw_error, 2 shows psw_null and 3
					// shows account_null. Any other value shows nothing; a malformed reply shows
					// load_nodata and a failed request no_net.
					if (json.getInt("result") == 1) {

						ShowManager.showToast(getActivity(),
								R.string.login_success);
						uidInfo = json.getJSONObject("uid_info");
						mUserId = uidInfo.getInt("uid");
						mPreManager.saveInt(SharedPreManager.USER_KEY,mUserId);
						// Set before getUserInfo, which reads the uid from the application rather
						// than from mUserId.
						MainApplication.getInstance().mUserId = mUserId;
						MainApplication.getInstance().mIsReadMsg = true;

						getUserInfo();

					} else if(json.getInt("result") == 0) {
						ShowManager.showToast(getActivity(),
								R.string.psw_error);

					} else if(json.getInt("result") == 2) {
						ShowManager.showToast(getActivity(),
								R.string.psw_null);

					} else if(json.getInt("result") == 3) {
						ShowManager.showToast(getActivity(),
								R.string.account_null);

					}
				} catch (JSONException e) {
					e.printStackTrace();
					ShowManager.showToast(MainApplication.getInstance(), R.string.load_nodata);
				}
			}

			@Override
			public void onFailure(Exception e) {
				// Uses the application context for the toast rather than getActivity().
				ShowManager.showToast(MainApplication.getInstance(), R.string.no_net);
			}
		};
		OkHttpUtils.post(Urls.ACCOUNT_LOGIN, loginCallback, params);

	}

	protected void getUserInfo() {

		Map<String, Object> params = new HashMap<String, Object>();
		// This is the uid stored by doLogin's success branch.
		params.put("uid", MainApplication.getInstance().mUserId);

		OkHttpUtils.ResultCallback<String> loadUpdateCallback = new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				try {

					JSONObject json = new JSONObject(response);
					JSONObject json_sub;
					// If "info" or "info_vip" is missing, a JSONException is caught, so isPaid
					// stays unchanged and the host is not finished.
					json_sub = json.getJSONObject("info");
					mUserBean.setId(json_sub.getInt("id"));
					mUserBean.setImg(json_sub.getString("img"));
					mUserBean.setNickname(json_sub.getString("nickname"));
					mUserBean.setStatus(json_sub.getInt("status"));

					json_sub = json.getJSONObject("info_vip");
					mUserBean.setVip_end_time(json_sub.getLong("vip_end_time"));
					mUserBean.setVip_lift_time(json_sub.getInt("vip_lift_time"));

					// A positive vip_lift_time means paid; otherwise Common.getIsValidBySystemTime
					// on vip_end_time decides.
					if (mUserBean.getVip_lift_time() > 0) {// vip用户
						MainApplication.getInstance().isPaid = true;

					} else {
						boolean isValid = Common
								.getIsValidBySystemTime(mUserBean
										.getVip_end_time());
						if (isValid) {
							MainApplication.getInstance().isPaid = true;
						} else {
							MainApplication.getInstance().isPaid = false;
						}
					}
					final Activity activity = getActivity();
					// A detached fragment's null getActivity() fails the instanceof check, so
					// finish runs only on a live host that Common.isAction accepts.
					if ((activity instanceof Activity)
							&& !activity.isFinishing()
							&& !activity.isDestroyed()
							&& Common.isAction(getActivity())) {
						getActivity().finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e) {
				// A failed profile request marks the user as not paid and leaves the host open.
				MainApplication.getInstance().isPaid = false;
			}
		};
		OkHttpUtils.post(Urls.ACCOUNT_USER_INFO, loadUpdateCallback, params);
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		View view = getActivity().getCurrentFocus();
		// With no focused view there is no window token, so nothing is hidden.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
