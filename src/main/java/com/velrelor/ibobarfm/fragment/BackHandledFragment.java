/*
 * Each time the fragment starts, it registers itself as the selected fragment with a host that
 * implements BackHandledInterface; other hosts are skipped, and subclasses decide whether they
 * consume the back key.
 */
package com.velrelor.ibobarfm.fragment;

import androidx.fragment.app.Fragment;

/**
 * 可处理返回键的Fragment：显示时告诉实现BackHandledInterface的宿主自己是当前选中的Fragment。
 */
public abstract class BackHandledFragment extends Fragment {

    /**
     * 返回true表示已处理返回键，false交给宿主。
     */
    protected abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart rather than on creation makes the most recently started fragment
        // the selected one.
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }
}
