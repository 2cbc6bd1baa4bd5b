/*
 * Subscribes to playback-state callbacks from a BaseActivity host only between onStart and onStop,
 * so a stopped fragment gets no updates and is not kept registered. All four callbacks are empty;
 * subclasses override the ones they need. A host of any other type is never subscribed.
 */
package com.velrelor.ibobarfm.fragment;

import com.velrelor.ibobarfm.activity.BaseActivity;
import com.velrelor.ibobarfm.activity.MusicStateListener;

/**
 * 可接收播放状态变化的 Fragment，可见期间注册到所在的 BaseActivity
 */
public class BaseFragment extends AttachFragment implements MusicStateListener {

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setMusicStateListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removal in onStop pairs with registration in onStart, so the host does not keep calling
        // a stopped fragment.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).removeMusicStateListener(this);
        }
    }

    @Override
    public void updateTrackInfo() {
    }

    @Override
    public void updateTime() {
    }

    @Override
    public void changeTheme() {
    }

    @Override
    public void reloadAdapter() {
    }
}
