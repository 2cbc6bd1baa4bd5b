/*
 * Declares four callbacks for playback-state updates: track, time, theme, list reload.
 */
package com.velrelor.ibobarfm.activity;

/**
 * 播放状态监听
 *
 */
public interface MusicStateListener {

	void updateTrackInfo();
	public void updateTime();
	void changeTheme();
	void reloadAdapter();

}
