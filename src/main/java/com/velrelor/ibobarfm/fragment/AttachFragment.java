/*
 * A Fragment base that exposes the hosting Activity as mContext from onAttach on; the cast
 * requires an Activity host.
 */
package com.velrelor.ibobarfm.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * mContext 为所依附的 Activity
 */
public class AttachFragment extends Fragment {

    public Activity mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }
}
