/*
 * A DialogFragment base that keeps the hosting Activity in mContext from onAttach on; the cast
 * requires an Activity host.
 */
package com.velrelor.ibobarfm.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.DialogFragment;

/**
 * 保存所依附 Activity 的 DialogFragment
 */
public class AttachDialogFragment extends DialogFragment {

    protected Activity mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }
}
