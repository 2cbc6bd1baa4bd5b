/*
 * Takes the password for a phone number chosen on an earlier screen, checks it locally and posts
 * it with that phone to the login endpoint. A successful reply stores the returned uid in
 * SharedPreManager and on MainApplication. doLogin's success branch then calls getUserInfo, which
 * posts that uid, sets MainApplication.isPaid from the VIP fields and finishes the host activity
 * when Common.isAction allows. Because getUserInfo is called only after the uid is written, it
 * reads the new uid from MainApplication. The forgot-password text pushes FindPswFragment into
 * frame_mine on the back stack, and the toolbar's up arrow pops back.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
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
 * Password step of the phone login. The phone number comes from the constructor, is kept in the
 * arguments (so a fragment the system re-creates has it too) and is shown in mTxtAccount. On a
 * successful login the uid is stored, and then the profile and paid state are fetched.
 */
public class LoginPhoneFragment extends BackHandledFragment implements View.OnClickListener {
    private static final String TAG = "LoginPhoneFragment";
    private FragmentManager fm;
    private FragmentTransaction ft;
    private Button mBtnConfirm;
    private TextView mTxtFindPsw, mTxtAccount;
    private EditText mEdtPhonePsw;
    private SharedPreManager mPreManager;
    private UserBean mUserBean;
    private int mUserId;
    private String mStrPhone;

    public LoginPhoneFragment() {
    }

    /**
     * This phone is both the login_name sent to the server and the text shown in mTxtAccount. The
     * no-argument constructor leaves it null unless the arguments hold it.
     */
    public LoginPhoneFragment(String phone) {
        this.mStrPhone = phone;
        Bundle args = new Bundle();
        args.putString("phone", phone);
        setArguments(args);
    }

    /**
     * Every call returns a new fragment built with the no-argument constructor, so its phone stays
     * null.
     */
    public static LoginPhoneFragment newInstance() {
        return new LoginPhoneFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_phone, container, false);
        mBtnConfirm = view.findViewById(R.id.login_btn);
        mTxtFindPsw = view.findViewById(R.id.forgot_psw_txt);
        mEdtPhonePsw = view.findViewById(R.id.login_psw_edit);
        mTxtAccount = view.findViewById(R.id.account_txt);
        // When arguments exist, their phone replaces the constructor value. Without arguments,
        // mStrPhone keeps what it already holds, which is null after the no-argument constructor.
        if (getArguments() != null) {
            mStrPhone = getArguments().getString("phone");
        }
        mBtnConfirm.setOnClickListener(this);
        mTxtFindPsw.setOnClickListener(this);

        // getUserInfo's success callback fills this bean field by field, and the paid decision
        // reads it back there.
        mUserBean = new UserBean();
        mPreManager = new SharedPreManager(getActivity());

        fm = getFragmentManager();
        // A FragmentTransaction can be committed only once, so the forgot-password click begins
        // its own.
        ft = fm.beginTransaction();

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setPadding(0, CommonUtils.getStatusHeight(getActivity()), 0, 0);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up pops the fragment back stack instead of finishing the activity, so it returns to the
        // entry below this one.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        toolbar.setTitle(R.string.reg_login_str);

        mEdtPhonePsw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int id, KeyEvent keyEvent) {
                // Only the Done action is handled. It hides the keyboard using the edited view's
                // token and runs the same check as the confirm button, and returning true consumes
                // the action. Any other action returns false, so default editor handling goes on.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        // With no phone known, the text is set to null and the TextView shows nothing.
        mTxtAccount.setText(mStrPhone);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean onBackPressed() {
        // Always returns false, so this fragment never reports a back press as handled.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.login_btn:
                attemptLogin();
                break;
            case R.id.forgot_psw_txt:
                ft = fm.beginTransaction();
                // The custom animations include pop animations, so returning here from
                // FindPswFragment also animates.
                ft.setCustomAnimations(R.anim.fm_enter, R.anim.fm_exit, R.anim.fm_pop_enter, R.anim.fm_pop_exit);
                ft.replace(R.id.frame_mine, new FindPswFragment());

                // Being on the back stack means back or up from FindPswFragment brings this
                // fragment back with its view created anew, so any typed password is not kept.
                ft.addToBackStack("tag");
                ft.commit();
                break;
        }
    }

    private void attemptLogin() {
        // Reset errors.
        mEdtPhonePsw.setError(null);

        // Store values at the time of the login attempt.
        String psw = mEdtPhonePsw.getText().toString();
        // An empty password gets error_psw_not_empty. Otherwise the length must be 6 to 12
        // characters inclusive: "abcde" (5) is rejected with error_length, while a 12-character
        // password passes. Either failure moves focus to the password box and sends no request.
        boolean cancel = false;
        View focusView = null;

        // check for a valid password
        if (TextUtils.isEmpty(psw)) {
            mEdtPhonePsw.setError(getString(R.string.error_psw_not_empty));
            focusView = mEdtPhonePsw;
            cancel = true;
        } else if (psw.length() < 6 || psw.length() > 12) {
            mEdtPhonePsw.setError(getString(R.string.error_length));
            focusView = mEdtPhonePsw;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // The keyboard is hidden from whichever view holds focus before the request goes out.
            // On the Done path it has already been hidden once, which is harmless.
            hideKeyboard();
            //调用登录方法
            doLogin(mStrPhone, psw);
        }
    }

    /**
     * Posts login_name and login_pass. Result 1 is success, and 0, 2 and 3 each show their own
     * toast. A malformed reply shows load_nodata and a network failure no_net; any other result
     * shows nothing.
     */
    protected void doLogin(String name, String psw) {
        // The phone goes out as login_name and the typed password unchanged as login_pass. A null
        // mStrPhone is put into the map as a null value.
        Map<String, Object> params = new HashMap<>();
        params.put("login_name", name);
        params.put("login_pass", psw);

        OkHttpUtils.ResultCallback<String> loadCallback = new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    int result = jObject.getInt("result");
                    if (result == 1) {
                        ShowManager.showToast(getActivity(), R.string.login_success);
                        //用户登录成功
                        JSONObject info = jObject.getJSONObject("uid_info");

                        mUserId = info.getInt("uid");
                        // The uid is written to preferences and to MainApplication before
                        // getUserInfo runs, because that request reads MainApplication.mUserId.
                        mPreManager.saveInt(SharedPreManager.USER_KEY, mUserId);
                        MainApplication.getInstance().mUserId = mUserId;
                        MainApplication.getInstance().mIsReadMsg = true;

                        //登录成功后  获取用户信息
                        getUserInfo();

                    } else if (result == 0) {
                        ShowManager.showToast(getActivity(), R.string.psw_error);
                    } else if (result == 2) {
                        ShowManager.showToast(getActivity(), R.string.psw_null);
                    } else if (result == 3) {
                        ShowManager.showToast(getActivity(), R.string.account_null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // This toast uses the application context, while the result toasts use
                    // getActivity().
                    ShowManager.showToast(MainApplication.getInstance(), R.string.load_nodata);
                }
            }

            @Override
            public void onFailure(Exception e) {
                ShowManager.showToast(MainApplication.getInstance(), R.string.no_net);
            }
        };

        OkHttpUtils.post(Urls.ACCOUNT_LOGIN, loadCallback, params);
    }


    protected void getUserInfo() {
        Map<String, Object> params = new HashMap<>();

        // The uid comes from MainApplication rather than the mUserId field; after a successful
        // doLogin both hold the same value.
        params.put("uid", MainApplication.getInstance().mUserId);

        OkHttpUtils.ResultCallback<String> loadCallback = new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jObject = new JSONObject(response);

                    // A missing or wrongly typed field in info or info_vip throws and skips every
                    // later step, including the isPaid update and finishing the activity.
                    // mUserBean may then be only partly filled, and the exception is only printed,
                    // with no toast.
                    JSONObject info = jObject.getJSONObject("info");
                    mUserBean.setId(info.getInt("id"));
                    mUserBean.setImg(info.getString("img"));
                    mUserBean.setNickname(info.getString("nickname"));
                    mUserBean.setStatus(info.getInt("status"));

                    JSONObject infoVip = jObject.getJSONObject("info_vip");
                    mUserBean.setVip_end_time(infoVip.getLong("vip_end_time"));
                    mUserBean.setVip_lift_time(infoVip.getInt("vip_lift_time"));

                    // A positive vip_lift_time makes the user paid without looking at
                    // vip_end_time. With vip_lift_time 0 or below,
                    // Common.getIsValidBySystemTime(vip_end_time) alone decides. For example, lift
                    // 1 gives paid, and lift 0 defers to the end time.
                    if (mUserBean.getVip_lift_time() > 0) {
                        MainApplication.getInstance().isPaid = true;
                    } else {
                        if (Common.getIsValidBySystemTime(mUserBean.getVip_end_time())) {
                            MainApplication.getInstance().isPaid = true;
                        } else {
                            MainApplication.getInstance().isPaid = false;
                        }
                    }

                    FragmentActivity activity = getActivity();
                    // instanceof is false for null, so a fragment already detached from its
                    // activity skips the finish. Beyond that, the activity is finished only when
                    // it is not finishing or destroyed and Common.isAction returns true.
                    if (activity instanceof Activity) {
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            if (Common.isAction(getActivity())) {
                                getActivity().finish();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed info request clears isPaid even though the login's uid is already
                // stored, and the activity stays open.
                MainApplication.getInstance().isPaid = false;
            }
        };

        OkHttpUtils.post(Urls.ACCOUNT_USER_INFO, loadCallback, params);
    }


    /**
     * Nothing happens when no view in the activity has focus. HIDE_NOT_ALWAYS leaves the keyboard
     * up if it was shown with SHOW_FORCED.
     */
    private void hideKeyboard() {
        // Hide the keyboard
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
