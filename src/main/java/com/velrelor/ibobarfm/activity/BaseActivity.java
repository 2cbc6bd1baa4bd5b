/*
 * Base activity that wraps every subclass layout in a container with a bottom quick-control bar
 * and relays MusicPlayer callbacks. While started, the activity is registered with MusicPlayer.
 * Each updateTrackInfo refreshes the bar's track name and play/pause icon, then forwards the call
 * to listeners added through setMusicStateListener. Subclasses must call setContentView(int)
 * before showQuickControl, because the bar views are only looked up there.
 */
package com.velrelor.ibobarfm.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.service.MusicPlayer;

import java.util.ArrayList;

/**
 * 基础 Activity：内容下方是底部播放控制条（曲目名 + 播放/暂停），
 * 并把 MusicPlayer 的曲目变化转发给注册的 MusicStateListener（其中的 Fragment）
 */
public class BaseActivity extends AppCompatActivity implements MusicStateListener {

    /**
     * ArrayList.add does no duplicate check, so a listener added twice is notified twice until it
     * is removed.
     */
    private final ArrayList<MusicStateListener> mMusicListener = new ArrayList<>();
    private View mQuickControl;
    private TextView mQuickName;
    private ImageView mQuickPlay;

    /**
     * 外层布局是内容区 + 底部控制条，layoutResID 放进内容区
     */
    @Override
    public void setContentView(int layoutResID) {
        View root = getLayoutInflater().inflate(R.layout.base_quick_container, null);
        super.setContentView(root);
        mQuickControl = root.findViewById(R.id.quick_control);
        mQuickName = root.findViewById(R.id.quick_control_name);
        mQuickPlay = root.findViewById(R.id.quick_control_play);
        mQuickPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.playOrPause();
            }
        });
        // attachToRoot is true, so the subclass layout becomes a child of base_content and its
        // views stay reachable through findViewById on the activity.
        getLayoutInflater().inflate(layoutResID, (ViewGroup) root.findViewById(R.id.base_content), true);
    }

    /**
     * 显示或隐藏底部播放控制条（在 setContentView 之后调用）
     */
    public void showQuickControl(boolean show) {
        mQuickControl.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateQuickControl() {
        // Guards against callbacks arriving before setContentView has found the bar views.
        if (mQuickControl == null) {
            return;
        }
        String name = MusicPlayer.getTrackName();
        // A null track name shows the empty-state string instead.
        mQuickName.setText(name == null ? getString(R.string.quick_control_empty) : name);
        mQuickPlay.setImageResource(MusicPlayer.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void setMusicStateListener(MusicStateListener listener) {
        mMusicListener.add(listener);
    }

    public void removeMusicStateListener(MusicStateListener listener) {
        mMusicListener.remove(listener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listening only between onStart and onStop limits callbacks to the visible period; the
        // refresh right after catches any changes made while the activity was stopped.
        MusicPlayer.addStateListener(this);
        updateQuickControl();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MusicPlayer.removeStateListener(this);
    }

    /**
     * MusicPlayer 的曲目或播放状态变化
     */
    @Override
    public void updateTrackInfo() {
        updateQuickControl();
        // Iterating a copy lets a listener remove itself during its callback.
        for (MusicStateListener listener : new ArrayList<>(mMusicListener)) {
            listener.updateTrackInfo();
        }
    }

    // MusicPlayer 只通知曲目变化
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
