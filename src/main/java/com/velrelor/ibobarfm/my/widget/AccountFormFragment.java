// mail_code {email, k} / phone_code {phone, k} (k "1" register/bind, "0" find password) -> {"result":1 sent|0 send error|2 account exists (k 1) / not found (k 0)|3 code_fail}
package com.velrelor.ibobarfm.my.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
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
 * 注册、找回密码、绑定、修改密码表单共用：标题栏、输入检查、验证码倒计时、提交后按result提示。
 */
abstract class AccountFormFragment extends BackHandledFragment implements View.OnClickListener {
    /** 帐号类型"email"或"phone" */
    protected String mType = "email";
    /**
     * Subclasses must set this before the code countdown starts, because onTick and onFinish write
     * to it.
     */
    protected Button mBtnGetCode;
    /**
     * True from the first tick until onFinish or onDestroyView. While it is true, getCode sends
     * nothing.
     */
    private boolean mIsRunning = false;

    /**
     * Receives the parsed response. It may throw JSONException, which post catches and only logs.
     */
    interface OnResult {
        void onResult(int result, JSONObject json) throws JSONException;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops ticks from writing to a button of the destroyed view. The flag is reset
        // here because onFinish does not run after cancel.
        mCountDownTimer.cancel();
        mIsRunning = false;
    }

    @Override
    protected boolean onBackPressed() {
        // Always returns false, so this form never consumes the back press itself.
        return false;
    }

    void initToolbar(View view, int title) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Top padding equal to the status bar height keeps the toolbar contents below the status
        // bar.
        toolbar.setPadding(0, CommonUtils.getStatusHeight(getActivity()), 0, 0);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up navigation pops this form off the fragment back stack instead of finishing
                // the activity.
                getFragmentManager().popBackStack();
            }
        });
        toolbar.setTitle(title);
    }

    /** 手机号类型时，帐号输入框改为手机号的提示和键盘 */
    void initAccountEdit(EditText edit) {
        // The check reads mType, so subclasses set mType before calling this.
        if (isPhone(null)) {
            edit.setHint(R.string.acc_hint_phone);
            edit.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    boolean isValidAccount(String account) {
        // Phone accounts are checked with LoginFragment.checkMobileNumber and all others with
        // LoginFragment.isEmail.
        return isPhone(account) ? LoginFragment.checkMobileNumber(account) : LoginFragment.isEmail(account);
    }

    boolean isPhone(String account) {
        return "phone".equals(mType);
    }

    /** 帐号的错误文字，0为无误 */
    int accountError(String account) {
        // Emptiness is checked first, so an empty account reports the not-empty message rather
        // than a format error.
        return TextUtils.isEmpty(account) ? R.string.error_account_not_empty
                : isValidAccount(account) ? 0 : R.string.register_account_format_error;
    }

    /** 标出输入框的错误（0为清除），有错时返回该输入框 */
    EditText mark(EditText edt, int error) {
        // setError(null) clears any earlier error shown on the field.
        edt.setError(error == 0 ? null : getString(error));
        // Returns null when the field is valid, so the results of several checks can be passed
        // straight to ready.
        return error == 0 ? null : edt;
    }

    EditText checkAccount(EditText edt) {
        // The account is trimmed first, so spaces around it are ignored.
        return mark(edt, accountError(edt.getText().toString().trim()));
    }

    EditText checkCode(EditText edt) {
        return mark(edt, TextUtils.isEmpty(edt.getText()) ? R.string.error_code_not_empty : 0);
    }

    /** 密码不能为空、6-12位，same不为null时须与之相同 */
    EditText checkPsw(EditText edt, String same) {
        String psw = edt.getText().toString();
        // The checks run in order: empty, then length, then match. For example, "abc" fails on
        // length, "abcdef" against "abcdeg" fails on mismatch, and a null same skips the match
        // check.
        return mark(edt, TextUtils.isEmpty(psw) ? R.string.error_psw_not_empty
                : psw.length() < 6 || psw.length() > 12 ? R.string.error_length
                : same != null && !psw.equals(same) ? R.string.register_error_psw_not_same : 0);
    }

    /** 依次检查后的结果：有错时焦点给最后一个出错的输入框，返回false；无错时收起键盘，返回true */
    boolean ready(EditText... errors) {
        // For example, ready(null, edtCode, edtPsw) focuses edtPsw and returns false, while
        // ready(null, null) hides the keyboard and returns true.
        EditText focus = null;
        for (EditText edt : errors) {
            if (edt != null) {
                focus = edt;
            }
        }
        if (focus != null) {
            focus.requestFocus();
            return false;
        }
        // The keyboard is hidden only when some view in the activity has focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return true;
    }

    /** 验证码按钮：帐号有误时提示，否则发送 */
    void sendCode(EditText edtAccount, String k, int accountMsg) {
        String account = edtAccount.getText().toString().trim();
        int error = accountError(account);
        if (error != 0) {
            ShowManager.showToast(getActivity(), error);
        } else {
            getCode(account, k, accountMsg);
        }
    }

    /** 倒计时中不再发送；accountMsg为result 2的提示 */
    void getCode(String account, String k, final int accountMsg) {
        if (mIsRunning) {
            return;
        }
        final boolean phone = isPhone(account);
        post(phone ? Urls.ACCOUNT_GET_CODE_PHONE : Urls.ACCOUNT_GET_CODE_EMAIL,
                params(phone ? "phone" : "email", account, "k", k), (result, json) -> {
                    toast(result, 1, phone ? R.string.check_phone : R.string.check_email,
                            0, R.string.send_error, 2, accountMsg, 3, R.string.code_fail);
                    // The countdown starts only on result 1, so after a failed send the button can
                    // be tried again at once.
                    if (result == 1) {
                        mCountDownTimer.start();
                    }
                });
    }

    static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> params = new HashMap<>();
        // Arguments come in key, value pairs and each key must be a String. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    /** 提交后把result交给onResult；网络失败不提示 */
    void post(String url, Map<String, Object> params, final OnResult onResult) {
        OkHttpUtils.post(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A body that is not JSON, or has no int "result", is logged and dropped
                    // without a toast.
                    JSONObject json = new JSONObject(response);
                    onResult.onResult(json.getInt("result"), json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        }, params);
    }

    /** 按(result, 文字)对提示第一个对上的 */
    void toast(int result, int... pairs) {
        // Pairs are scanned from the start, and a result that matches no pair shows nothing. For
        // example, toast(2, 1, a, 2, b) shows b.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i] == result) {
                ShowManager.showToast(getActivity(), pairs[i + 1]);
                return;
            }
        }
    }

    /**
     * Runs for 60 s and ticks once a second. The button shows the whole seconds left followed by
     * btn_code_end, so 45 500 ms left shows 45.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Set on each tick, so the flag becomes true only once the first tick has run.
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
