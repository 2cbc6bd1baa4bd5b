// verify_acount_be {login_name, login_type("email"|"phone")} -> {"result":1 exists|0 not registered}; mail_code {email, k:"1"} / phone_code {phone, k:"1"} -> {"result":1 sent|0 send error|2 account exists|3 code_fail}; register {login_name, login_pass, code, login_type} -> {"result":1,"uid_info":{"uid":int}} | 0 psw_null | 4 code error | 5 account exists | 7 insert error; show_user_info {uid} -> {"info":{id,img,nickname,status},"info_vip":{vip_end_time,vip_lift_time}}
package com.velrelor.ibobarfm.my.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.Common;
import com.velrelor.ibobarfm.commons.SharedPreManager;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.fragment.BackHandledFragment;
import com.velrelor.ibobarfm.json.UserBean;
import com.velrelor.ibobarfm.my.UserJsonUtils;
import com.velrelor.ibobarfm.uitl.CommonUtils;
import com.velrelor.ibobarfm.uitl.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱登录/注册第一步：输入帐号，已存在的去LoginEmailFragment输入密码，未注册的用验证码和密码注册。
 * LoginRegPhoneFragment以mType = "phone"复用这里的流程。
 */
public class LoginRegEmailFragment extends BackHandledFragment implements View.OnClickListener {
    private static final String TAG = "LoginRegEmailFragment";
    protected String mType = "email";
    private EditText mEdtAccount, mEdtCode, mEdtPsw, mEdtPsw2;
    private Button mBtnNext, mBtnGetCode;
    private View mViewRegister;
    private String mAccount;
    private boolean mIsRunning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_reg_account, container, false);
        mEdtAccount = (EditText) view.findViewById(R.id.reg_account_edit);
        mBtnNext = (Button) view.findViewById(R.id.reg_next_btn);
        mViewRegister = view.findViewById(R.id.reg_register_view);
        mEdtCode = (EditText) view.findViewById(R.id.reg_code_edit);
        mBtnGetCode = (Button) view.findViewById(R.id.reg_get_code_btn);
        mEdtPsw = (EditText) view.findViewById(R.id.reg_psw_edit);
        mEdtPsw2 = (EditText) view.findViewById(R.id.reg_psw2_edit);
        mBtnNext.setOnClickListener(this);
        mBtnGetCode.setOnClickListener(this);
        view.findViewById(R.id.reg_register_btn).setOnClickListener(this);

        if ("phone".equals(mType)) {
            mEdtAccount.setHint(R.string.acc_hint_phone);
            mEdtAccount.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setPadding(0, CommonUtils.getStatusHeight(getActivity()), 0, 0);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        toolbar.setTitle(R.string.reg_login_reg_str);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCountDownTimer.cancel();
        mIsRunning = false;
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reg_next_btn:
                attemptCheck();
                break;
            case R.id.reg_get_code_btn:
                if (!mIsRunning) {
                    getCode();
                }
                break;
            case R.id.reg_register_btn:
                attemptRegister();
                break;
        }
    }

    private boolean isValidAccount(String account) {
        return "phone".equals(mType) ? LoginFragment.checkMobileNumber(account) : LoginFragment.isEmail(account);
    }

    /**
     * 检查帐号格式后查询帐号是否已注册
     */
    private void attemptCheck() {
        mEdtAccount.setError(null);
        String account = mEdtAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            mEdtAccount.setError(getString(R.string.error_account_not_empty));
            mEdtAccount.requestFocus();
        } else if (!isValidAccount(account)) {
            mEdtAccount.setError(getString(R.string.register_account_format_error));
            mEdtAccount.requestFocus();
        } else {
            hideKeyboard();
            doCheck(account);
        }
    }

    private void doCheck(final String account) {
        Map<String, Object> params = new HashMap<>();
        params.put("login_name", account);
        params.put("login_type", mType);
        OkHttpUtils.post(Urls.ACCOUNT_CHECK_BE, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("result") == 1) {
                        // 帐号已存在：去输入密码登录
                        Fragment login = "phone".equals(mType) ? new LoginPhoneFragment(account) : new LoginEmailFragment(account);
                        getFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.fm_enter, R.anim.fm_exit, R.anim.fm_pop_enter, R.anim.fm_pop_exit)
                                .replace(R.id.frame_mine, login)
                                .addToBackStack("tag")
                                .commit();
                    } else {
                        // 未注册：显示注册项
                        mAccount = account;
                        mEdtAccount.setEnabled(false);
                        mBtnNext.setVisibility(View.GONE);
                        mViewRegister.setVisibility(View.VISIBLE);
                        mEdtCode.requestFocus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        }, params);
    }

    protected void getCode() {
        Map<String, Object> params = new HashMap<>();
        String url;
        if ("phone".equals(mType)) {
            url = Urls.ACCOUNT_GET_CODE_PHONE;
            params.put("phone", mAccount);
        } else {
            url = Urls.ACCOUNT_GET_CODE_EMAIL;
            params.put("email", mAccount);
        }
        params.put("k", "1");
        OkHttpUtils.post(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    int result = new JSONObject(response).getInt("result");
                    if (result == 1) {
                        ShowManager.showToast(getActivity(), "phone".equals(mType) ? R.string.check_phone : R.string.check_email);
                        mCountDownTimer.start();
                    } else if (result == 0) {
                        ShowManager.showToast(getActivity(), R.string.send_error);
                    } else if (result == 2) {
                        ShowManager.showToast(getActivity(), R.string.account_has);
                    } else if (result == 3) {
                        ShowManager.showToast(getActivity(), R.string.code_fail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        }, params);
    }

    private void attemptRegister() {
        mEdtCode.setError(null);
        mEdtPsw.setError(null);
        mEdtPsw2.setError(null);
        String code = mEdtCode.getText().toString();
        String psw = mEdtPsw.getText().toString();
        String psw2 = mEdtPsw2.getText().toString();
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(psw)) {
            mEdtPsw.setError(getString(R.string.error_psw_not_empty));
            focusView = mEdtPsw;
            cancel = true;
        } else if (psw.length() < 6 || psw.length() > 12) {
            mEdtPsw.setError(getString(R.string.error_length));
            focusView = mEdtPsw;
            cancel = true;
        }

        if (TextUtils.isEmpty(psw2)) {
            mEdtPsw2.setError(getString(R.string.error_psw_not_empty));
            focusView = mEdtPsw2;
            cancel = true;
        } else if (psw2.length() < 6 || psw2.length() > 12) {
            mEdtPsw2.setError(getString(R.string.error_length));
            focusView = mEdtPsw2;
            cancel = true;
        } else if (!psw2.equals(psw)) {
            mEdtPsw2.setError(getString(R.string.register_error_psw_not_same));
            focusView = mEdtPsw2;
            cancel = true;
        }

        if (TextUtils.isEmpty(code)) {
            mEdtCode.setError(getString(R.string.error_code_not_empty));
            focusView = mEdtCode;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            hideKeyboard();
            doRegister(mAccount, psw, code);
        }
    }

    protected void doRegister(String account, String psw, String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("login_name", account);
        params.put("login_pass", psw);
        params.put("code", code);
        params.put("login_type", mType);
        OkHttpUtils.post(Urls.ACCOUNT_REGISTER, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int result = json.getInt("result");
                    if (result == 1) {
                        ShowManager.showToast(getActivity(), R.string.register_success);
                        int uid = json.getJSONObject("uid_info").getInt("uid");
                        new SharedPreManager(getActivity()).saveInt(SharedPreManager.USER_KEY, uid);
                        MainApplication.getInstance().mUserId = uid;
                        MainApplication.getInstance().mIsReadMsg = true;
                        getUserInfo();
                    } else if (result == 0) {
                        ShowManager.showToast(getActivity(), R.string.psw_null);
                    } else if (result == 4) {
                        ShowManager.showToast(getActivity(), R.string.code_error);
                    } else if (result == 5) {
                        ShowManager.showToast(getActivity(), R.string.account_has);
                    } else if (result == 7) {
                        ShowManager.showToast(getActivity(), R.string.insert_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        }, params);
    }

    /**
     * 注册成功后取用户信息定出isPaid，然后关闭MineActivity（同LoginEmailFragment登录成功）
     */
    protected void getUserInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", MainApplication.getInstance().mUserId);
        OkHttpUtils.post(Urls.ACCOUNT_USER_INFO, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                UserBean user = UserJsonUtils.readJsonUserListBeans(response, "info");
                MainApplication.getInstance().isPaid = user.getVip_lift_time() > 0
                        || Common.getIsValidBySystemTime(user.getVip_end_time());
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(Exception e) {
                MainApplication.getInstance().isPaid = false;
            }
        }, params);
    }

    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private CountDownTimer mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mIsRunning = true;
            mBtnGetCode.setText(millisUntilFinished / 1000 + getString(R.string.btn_code_end));
        }

        @Override
        public void onFinish() {
            mIsRunning = false;
            mBtnGetCode.setText(R.string.btn_code_get_again);
        }
    };
}
