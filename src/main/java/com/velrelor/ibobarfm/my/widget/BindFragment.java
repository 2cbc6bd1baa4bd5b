// mail_code {email, k:"1"} / phone_code {phone, k:"1"} -> {"result":1 sent|0 send error|2 account exists|3 code_fail}; bind_acount {uid, login_name, login_type("email"|"phone"), code} -> {"result":1 bound|0 fail|4 code error|5 account exists}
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

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.fragment.BackHandledFragment;
import com.velrelor.ibobarfm.uitl.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定邮箱或手机号（bindType为"email"或"phone"）：收验证码后提交，成功后关闭BindAcountActivity。
 */
public class BindFragment extends BackHandledFragment implements View.OnClickListener {
    private static final String TAG = "BindFragment";
    private String mBindType;
    private EditText mEdtAccount, mEdtCode;
    private Button mBtnGetCode;
    private boolean mIsRunning = false;

    public BindFragment() {
    }

    public BindFragment(String bindType) {
        mBindType = bindType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind, container, false);
        mEdtAccount = (EditText) view.findViewById(R.id.bind_account_edit);
        mEdtCode = (EditText) view.findViewById(R.id.bind_code_edit);
        mBtnGetCode = (Button) view.findViewById(R.id.bind_get_code_btn);
        mBtnGetCode.setOnClickListener(this);
        view.findViewById(R.id.bind_confirm_btn).setOnClickListener(this);
        if ("phone".equals(mBindType)) {
            mEdtAccount.setHint(R.string.acc_hint_phone);
            mEdtAccount.setInputType(InputType.TYPE_CLASS_PHONE);
        }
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

    private boolean isValidAccount(String account) {
        return "phone".equals(mBindType) ? LoginFragment.checkMobileNumber(account) : LoginFragment.isEmail(account);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bind_get_code_btn:
                String account = mEdtAccount.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    ShowManager.showToast(getActivity(), getString(R.string.error_account_not_empty));
                } else if (!isValidAccount(account)) {
                    ShowManager.showToast(getActivity(), R.string.register_account_format_error);
                } else if (!mIsRunning) {
                    getCode(account);
                }
                break;
            case R.id.bind_confirm_btn:
                attemptBind();
                break;
        }
    }

    protected void getCode(String account) {
        Map<String, Object> params = new HashMap<>();
        String url;
        if ("phone".equals(mBindType)) {
            url = Urls.ACCOUNT_GET_CODE_PHONE;
            params.put("phone", account);
        } else {
            url = Urls.ACCOUNT_GET_CODE_EMAIL;
            params.put("email", account);
        }
        params.put("k", "1");
        OkHttpUtils.post(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    int result = new JSONObject(response).getInt("result");
                    if (result == 1) {
                        ShowManager.showToast(getActivity(), "phone".equals(mBindType) ? R.string.check_phone : R.string.check_email);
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

    private void attemptBind() {
        mEdtAccount.setError(null);
        mEdtCode.setError(null);
        String account = mEdtAccount.getText().toString().trim();
        String code = mEdtCode.getText().toString();
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(code)) {
            mEdtCode.setError(getString(R.string.error_code_not_empty));
            focusView = mEdtCode;
            cancel = true;
        }

        if (TextUtils.isEmpty(account)) {
            mEdtAccount.setError(getString(R.string.error_account_not_empty));
            focusView = mEdtAccount;
            cancel = true;
        } else if (!isValidAccount(account)) {
            mEdtAccount.setError(getString(R.string.register_account_format_error));
            focusView = mEdtAccount;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            hideKeyboard();
            doBind(account, code);
        }
    }

    protected void doBind(String account, String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", MainApplication.getInstance().mUserId);
        params.put("login_name", account);
        params.put("login_type", mBindType);
        params.put("code", code);
        OkHttpUtils.post(Urls.ACCOUNT_BIND, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    int result = new JSONObject(response).getInt("result");
                    if (result == 1) {
                        ShowManager.showToast(getActivity(), R.string.acc_bind_success);
                        getActivity().finish();
                    } else if (result == 0) {
                        ShowManager.showToast(getActivity(), R.string.acc_bind_fail);
                    } else if (result == 4) {
                        ShowManager.showToast(getActivity(), R.string.code_error);
                    } else if (result == 5) {
                        ShowManager.showToast(getActivity(), R.string.account_has);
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
