/*
 * Personal-area screen shown while nobody is logged in. With a connection, the history,
 * collection, name, my_sub, my_ac and my_exit entries replace frame_mine with LoginRegFragment,
 * and the avatar does the same on the back stack. The settings, about and download entries start
 * their own activities. Without a connection every click only shows the no_net toast. On each
 * resume the root view takes focus and finishes the host activity when Back is pressed.
 */
package com.velrelor.ibobarfm.my.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.activity.DownActivity;
import com.velrelor.ibobarfm.commons.Common;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.uitl.CommonUtils;

public class NoLoginFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "NoLoginFragment";
    private TextView mTxtNoLogin, mTxtNoHistory, mTxtNoDown, mTxtNoCollect;
    private ImageView mIVAvatar;

    private View mVNoDown, mVNoSet;
    private View mVExit, mVAccountCenter, mVSub, mVAbout;
    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_account_nologin, container, false);
        mTxtNoLogin = view.findViewById(R.id.no_my_account_name);
        mTxtNoHistory = view.findViewById(R.id.no_my_history);
        mTxtNoDown = view.findViewById(R.id.no_my_down);
        mTxtNoCollect = view.findViewById(R.id.no_my_collect);
        mIVAvatar = view.findViewById(R.id.no_img_head);

        // This is the same view as mTxtNoDown, so both fields point at the download entry.
        mVNoDown = view.findViewById(R.id.no_my_down);
        mVNoSet = view.findViewById(R.id.my_set);

        mVExit = view.findViewById(R.id.my_exit);
        mVAccountCenter = view.findViewById(R.id.my_ac);
        mVSub = view.findViewById(R.id.my_sub);
        mVAbout = view.findViewById(R.id.my_about);

        mVNoDown.setOnClickListener(this);
        mVNoSet.setOnClickListener(this);
        mIVAvatar.setOnClickListener(this);
        mTxtNoLogin.setOnClickListener(this);
        mTxtNoHistory.setOnClickListener(this);
        mTxtNoDown.setOnClickListener(this);
        mTxtNoCollect.setOnClickListener(this);
        mVExit.setOnClickListener(this);
        mVAccountCenter.setOnClickListener(this);
        mVSub.setOnClickListener(this);
        mVAbout.setOnClickListener(this);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setPadding(0, CommonUtils.getStatusHeight(getActivity()), 0, 0);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This calls the activity's onBackPressed directly, so it bypasses the root view's
                // key listener that getFocus installs.
                getActivity().onBackPressed();
            }
        });
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.str_mine);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        getFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {

        // The connection check wraps every case, so even opening settings, about or downloads
        // needs a network connection.
        if (Common.isConnectInternet(getActivity())) {
            switch (view.getId()) {
                case R.id.my_sub:
                case R.id.my_ac:
                case R.id.my_exit:
                case R.id.no_my_history:
                case R.id.no_my_collect:
                case R.id.no_my_account_name:
                    // This path uses the activity's fragment manager and no back stack, so
                    // LoginRegFragment replaces this screen outright. The avatar path below adds
                    // to the back stack, so back returns here.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_mine, new LoginRegFragment()).commit();
                    break;
                case R.id.no_img_head:
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_mine, new LoginRegFragment());
                    transaction.setCustomAnimations(R.anim.fm_enter, R.anim.fm_exit, R.anim.fm_pop_enter, R.anim.fm_pop_exit);
                    transaction.addToBackStack("tag");
                    transaction.commit();
                    break;
                case R.id.my_set:
                    startActivity(new Intent(getActivity(), SetActivity.class));
                    // It is the current host activity that is registered with MainApplication, not
                    // the one just started.
                    MainApplication.getInstance().addActivity(getActivity());
                    break;
                case R.id.my_about:
                    startActivity(new Intent(getActivity(), AboutActivity.class));
                    MainApplication.getInstance().addActivity(getActivity());
                    break;
                case R.id.no_my_down:
                    startActivity(new Intent(getActivity(), DownActivity.class));
                    MainApplication.getInstance().addActivity(getActivity());
                    break;
            }
        } else {
            ShowManager.showToast(getActivity(), R.string.no_net);
        }

    }

    /**
     * Makes the root view focusable in touch mode and focuses it so it receives key events. Back
     * key down finishes the host activity and consumes the event; the matching key up and every
     * other key pass through. onResume calls it each time, so focus goes back to the root after
     * another screen had it.
     */
    private void getFocus() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * On Back this reinstalls the root focus and listener through getFocus. It always returns
     * false, so the key event keeps going.
     */
    private View.OnKeyListener backListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                getFocus();
            }
            return false;
        }
    };

    private void hideKeyboard() {
        // Nothing happens when no view in the activity has focus. HIDE_NOT_ALWAYS leaves the
        // keyboard up if it was shown with SHOW_FORCED.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Callback type for passing a Uri to a host. mListener holds one and onDetach clears it.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
