/*
 * Entry screen for signing in or registering, offering email, phone and forgot-password paths.
 * Each tap replaces frame_mine with the matching fragment and adds it to the back stack, so back
 * from any of them returns here. The toolbar's up arrow finishes the whole activity instead of
 * popping.
 */
package com.velrelor.ibobarfm.my.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.fragment.BackHandledFragment;
import com.velrelor.ibobarfm.uitl.CommonUtils;

public class LoginRegFragment extends BackHandledFragment implements View.OnClickListener {
    private static final String TAG = "LoginRegFragment";
    private FragmentManager fm;
    private FragmentTransaction ft;
    private Button mBtnLoginRegEmail, mBtnLoginRegPhone;
    private TextView mTxtFindPsw;

    private String cid, gid;
    private int num = 0;

    public LoginRegFragment() {
        super();
    }

    /**
     * Every call returns a new fragment, so no host keeps an earlier host's views.
     */
    public static LoginRegFragment newInstance() {
        return new LoginRegFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_reg, container, false);
        mBtnLoginRegEmail = view.findViewById(R.id.login_reg_email_btn);
        mBtnLoginRegPhone = view.findViewById(R.id.login_reg_phone_btn);
        mTxtFindPsw = view.findViewById(R.id.forgot_psw_txt);

        mBtnLoginRegPhone.setOnClickListener(this);
        mBtnLoginRegEmail.setOnClickListener(this);
        mTxtFindPsw.setOnClickListener(this);

        fm = getFragmentManager();
        // A transaction can be committed only once, so each button click begins its own.
        ft = fm.beginTransaction();

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setPadding(0, CommonUtils.getStatusHeight(getActivity()), 0, 0);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Finishing the activity leaves the whole login flow at once, even when this screen sits
        // above other back-stack entries.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               getActivity().finish();
            }
        });
        toolbar.setTitle(R.string.reg_login_reg_str);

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
        ft = fm.beginTransaction();
        switch (view.getId()) {
            case R.id.login_reg_email_btn:
                // None of the three cases sets custom animations, and each adds under the same
                // back-stack name "tag", so a pop by that name matches whichever of them is on
                // top.
                ft.replace(R.id.frame_mine, new LoginRegEmailFragment());
                ft.addToBackStack("tag");
                ft.commit();

                break;
            case R.id.login_reg_phone_btn:
                ft.replace(R.id.frame_mine, new LoginRegPhoneFragment());
                ft.addToBackStack("tag");
                ft.commit();
                break;
            case R.id.forgot_psw_txt:
                ft.replace(R.id.frame_mine, new FindPswFragment());
                ft.addToBackStack("tag");
                ft.commit();
                break;
        }
    }
}
