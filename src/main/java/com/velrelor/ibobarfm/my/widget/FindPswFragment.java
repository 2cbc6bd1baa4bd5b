// mail_code {email, k:"0"} / phone_code {phone, k:"0"} -> {"result":1 sent|0 send error|2 account not found|3 code_fail}; find_pass {login_name, login_pass, code} -> {"result":1 done|0 fail|2 date error|3 same as old password|4 code error}
package com.velrelor.ibobarfm.my.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.fragment.BackHandledFragment;
import com.velrelor.ibobarfm.uitl.CommonUtils;
import com.velrelor.ibobarfm.uitl.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码：邮箱或手机号收验证码，填新密码。成功后回到上一步。
 */
public class FindPswFragment extends BackHandledFragment implements View.OnClickListener {
    private static final String TAG = "FindPswFragment";
    private EditText mEdtAccount, mEdtCode, mEdtPsw, mEdtPsw2;
    private Button mBtnGetCode;
    private boolean mIsRunning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_psw, container, false);
        mEdtAccount = (EditText) view.findViewById(R.id.find_account_edit);
        mEdtCode = (EditText) view.findViewById(R.id.find_code_edit);
        mBtnGetCode = (Button) view.findViewById(R.id.find_get_code_btn);
        mEdtPsw = (EditText) view.findViewById(R.id.find_psw_edit);
        mEdtPsw2 = (EditText) view.findViewById(R.id.find_psw2_edit);
        mBtnGetCode.setOnClickListener(this);
        view.findViewById(R.id.find_confirm_btn).setOnClickListener(this);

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
        toolbar.setTitle(R.string.acc_find_psw_title);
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
            case R.id.find_get_code_btn:
                String account = mEdtAccount.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    ShowManager.showToast(getActivity(), getString(R.string.error_account_not_empty));
                } else if (LoginFragment.isEmail(account) || LoginFragment.checkMobileNumber(account)) {
                    if (!mIsRunning) {
                        getCode(account);
                    }
                } else {
                    ShowManager.showToast(getActivity(), R.string.register_account_format_error);
                }
                break;
            case R.id.find_confirm_btn:
                attemptFindPsw();
                break;
        }
    }

    protected void getCode(final String account) {
        Map<String, Object> params = new HashMap<>();
        String url;
        if (LoginFragment.isEmail(account)) {
            url = Urls.ACCOUNT_GET_CODE_EMAIL;
            params.put("email", account);
        } else {
            url = Urls.ACCOUNT_GET_CODE_PHONE;
            params.put("phone", account);
        }
        params.put("k", "0");
        OkHttpUtils.post(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    int result = new JSONObject(response).getInt("result");
                    if (result == 1) {
                        ShowManager.showToast(getActivity(), LoginFragment.isEmail(account) ? R.string.check_email : R.string.check_phone);
                        mCountDownTimer.start();
                    } else if (result == 0) {
                        ShowManager.showToast(getActivity(), R.string.send_error);
                    } else if (result == 2) {
                        ShowManager.showToast(getActivity(), R.string.account_null);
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

    private void attemptFindPsw() {
        mEdtAccount.setError(null);
        mEdtCode.setError(null);
        mEdtPsw.setError(null);
        mEdtPsw2.setError(null);
        String account = mEdtAccount.getText().toString().trim();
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

        if (TextUtils.isEmpty(account)) {
            mEdtAccount.setError(getString(R.string.error_account_not_empty));
            focusView = mEdtAccount;
            cancel = true;
        } else if (!LoginFragment.isEmail(account) && !LoginFragment.checkMobileNumber(account)) {
            mEdtAccount.setError(getString(R.string.register_account_format_error));
            focusView = mEdtAccount;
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
            doFindpsw(account, psw, code);
        }
    }

    protected void doFindpsw(String account, String psw, String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("login_name", account);
        params.put("login_pass", psw);
        params.put("code", code);
        OkHttpUtils.post(Urls.ACCOUNT_FIND_PSW, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    int result = new JSONObject(response).getInt("result");
                    if (result == 1) {
                        ShowManager.showToast(getActivity(), R.string.find_success);
                        getFragmentManager().popBackStack();
                    } else if (result == 0) {
                        ShowManager.showToast(getActivity(), R.string.find_fail);
                    } else if (result == 2) {
                        ShowManager.showToast(getActivity(), R.string.find_date_error);
                    } else if (result == 4) {
                        ShowManager.showToast(getActivity(), R.string.code_error);
                    } else if (result == 3) {
                        ShowManager.showToast(getActivity(), getString(R.string.changepsw_oldpsw_same));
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
