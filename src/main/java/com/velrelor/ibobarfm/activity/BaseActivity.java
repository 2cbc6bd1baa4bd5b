package com.velrelor.ibobarfm.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

    private final ArrayList<MusicStateListener> mMusicListener = new ArrayList<>();
    private View mQuickControl;
    private TextView mQuickName;
    private ImageView mQuickPlay;
    private boolean mShowQuickControl = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        FrameLayout content = initQuickContainer();
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    @Override
    public void setContentView(View view) {
        initQuickContainer().addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        initQuickContainer().addView(view, params);
    }

    /**
     * 设置外层布局（内容区 + 底部控制条），返回内容区
     */
    private FrameLayout initQuickContainer() {
        View root = getLayoutInflater().inflate(R.layout.base_quick_container, null);
        super.setContentView(root);
        mQuickControl = root.findViewById(R.id.quick_control);
        mQuickName = (TextView) root.findViewById(R.id.quick_control_name);
        mQuickPlay = (ImageView) root.findViewById(R.id.quick_control_play);
        mQuickPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.playOrPause();
            }
        });
        mQuickControl.setVisibility(mShowQuickControl ? View.VISIBLE : View.GONE);
        updateQuickControl();
        return (FrameLayout) root.findViewById(R.id.base_content);
    }

    /**
     * 显示或隐藏底部播放控制条
     */
    public void showQuickControl(boolean show) {
        mShowQuickControl = show;
        if (mQuickControl != null) {
            mQuickControl.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void updateQuickControl() {
        if (mQuickControl == null) {
            return;
        }
        String name = MusicPlayer.getTrackName();
        mQuickName.setText(name == null ? getString(R.string.quick_control_empty) : name);
        mQuickPlay.setImageResource(MusicPlayer.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void setMusicStateListener(MusicStateListener listener) {
        if (listener != this && !mMusicListener.contains(listener)) {
            mMusicListener.add(listener);
        }
    }

    public void removeMusicStateListener(MusicStateListener listener) {
        mMusicListener.remove(listener);
    }

    @Override
    protected void onStart() {
        super.onStart();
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
        for (MusicStateListener listener : new ArrayList<>(mMusicListener)) {
            listener.updateTrackInfo();
        }
    }

    @Override
    public void updateTime() {
        for (MusicStateListener listener : new ArrayList<>(mMusicListener)) {
            listener.updateTime();
        }
    }

    @Override
    public void changeTheme() {
        for (MusicStateListener listener : new ArrayList<>(mMusicListener)) {
            listener.changeTheme();
        }
    }

    @Override
    public void reloadAdapter() {
        for (MusicStateListener listener : new ArrayList<>(mMusicListener)) {
            listener.reloadAdapter();
        }
    }
}
