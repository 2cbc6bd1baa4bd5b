// edit_pass {uid, old_pass, new_pass} -> {"result":1 changed|0 old password wrong|3 new same as old|other: fail}
package com.velrelor.ibobarfm.my.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
 * 修改密码：旧密码和两次新密码，成功后关闭ChangePswActivity。
 */
public class ChangePswFragment extends BackHandledFragment implements View.OnClickListener {
    private static final String TAG = "ChangePswFragment";
    private EditText mEdtOldPsw, mEdtPsw, mEdtPsw2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_psw, container, false);
        mEdtOldPsw = (EditText) view.findViewById(R.id.changepsw_old_edit);
        mEdtPsw = (EditText) view.findViewById(R.id.changepsw_new_edit);
        mEdtPsw2 = (EditText) view.findViewById(R.id.changepsw_new2_edit);
        view.findViewById(R.id.changepsw_confirm_btn).setOnClickListener(this);
        return view;
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.changepsw_confirm_btn) {
            attemptChangePsw();
        }
    }

    private void attemptChangePsw() {
        mEdtOldPsw.setError(null);
        mEdtPsw.setError(null);
        mEdtPsw2.setError(null);
        String oldPsw = mEdtOldPsw.getText().toString();
        String psw = mEdtPsw.getText().toString();
        String psw2 = mEdtPsw2.getText().toString();
        boolean cancel = false;
        View focusView = null;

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

        if (TextUtils.isEmpty(psw)) {
            mEdtPsw.setError(getString(R.string.error_psw_not_empty));
            focusView = mEdtPsw;
            cancel = true;
        } else if (psw.length() < 6 || psw.length() > 12) {
            mEdtPsw.setError(getString(R.string.error_length));
            focusView = mEdtPsw;
            cancel = true;
        }

        if (TextUtils.isEmpty(oldPsw)) {
            mEdtOldPsw.setError(getString(R.string.error_psw_not_empty));
            focusView = mEdtOldPsw;
            cancel = true;
        } else if (oldPsw.length() < 6 || oldPsw.length() > 12) {
            mEdtOldPsw.setError(getString(R.string.error_length));
            focusView = mEdtOldPsw;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            hideKeyboard();
            doChangePsw(oldPsw, psw);
        }
    }

    protected void doChangePsw(String oldPsw, String psw) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", MainApplication.getInstance().mUserId);
        params.put("old_pass", oldPsw);
        params.put("new_pass", psw);
        OkHttpUtils.post(Urls.ACCOUNT_CHANGE_PSW, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    int result = new JSONObject(response).getInt("result");
                    if (result == 1) {
                        ShowManager.showToast(getActivity(), R.string.acc_changepsw_success);
                        getActivity().finish();
                    } else if (result == 0) {
                        ShowManager.showToast(getActivity(), R.string.psw_error);
                    } else if (result == 3) {
                        ShowManager.showToast(getActivity(), R.string.changepsw_oldpsw_same);
                    } else {
                        ShowManager.showToast(getActivity(), R.string.acc_changepsw_fail);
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
}
