/*
 * Keeps one process-wide play queue, a position into it and a single MediaPlayer, all in static
 * fields. playAll and playNext edit the queue. openCurrent releases any old player and starts
 * asynchronous preparation of the track at the position, and the prepared, completion and error
 * callbacks carry playback on from there. Every change ends in notifyChange, which calls
 * updateTrackInfo on each registered listener.
 */
package com.velrelor.ibobarfm.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.velrelor.ibobarfm.activity.MusicStateListener;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.info.MusicInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 播放器：持有播放队列和一个 MediaPlayer，曲目变化时通知已注册的监听者（BaseActivity）。
 * 网络曲目播放 Urls.NET_MP3 + url，已下载曲目的 url 是本地绝对路径，原样播放。
 */
public class MusicPlayer {
    private static final String TAG = "MusicPlayer";

    private static final ArrayList<MusicInfo> mQueue = new ArrayList<>();
    /**
     * -1 means no track is selected; getCurrent returns null for this and for any other index
     * outside the queue.
     */
    private static int mPosition = -1;
    private static MediaPlayer mPlayer;
    /**
     * True only between onPrepared and the next release; until then mPlayWhenPrepared records
     * whether playback should start once preparation finishes, and isPlaying reports that flag.
     */
    private static boolean mPrepared;
    private static boolean mPlayWhenPrepared;
    private static final ArrayList<MusicStateListener> mListeners = new ArrayList<>();

    /**
     * 以 list 的顺序（取 infos 中的曲目）替换播放队列，从 position 开始播放。
     * 若该位置正是当前曲目，则只更新队列，继续当前播放。forceShuffle 不使用（调用者均为顺序播放）。
     */
    public static void playAll(HashMap<Long, MusicInfo> infos, long[] list, int position, boolean forceShuffle) {
        // Ids missing from infos are skipped, so position counts into the filtered queue, not into
        // list: with list {5, 9, 7}, 9 absent and position 1, track 7 plays.
        ArrayList<MusicInfo> queue = new ArrayList<>();
        for (long id : list) {
            MusicInfo info = infos.get(id);
            if (info != null) {
                queue.add(info);
            }
        }
        // An out-of-range position leaves the old queue and playback untouched.
        if (position < 0 || position >= queue.size()) {
            return;
        }
        // Read before the queue is replaced, because it looks up the track in the old queue.
        long currentId = getCurrentAudioId();
        mQueue.clear();
        mQueue.addAll(queue);
        mPosition = position;
        // If the same track is already loaded, the player keeps running and listeners are only
        // notified; otherwise a new player opens and the track starts from the beginning.
        if (mPlayer != null && mQueue.get(position).id == currentId) {
            notifyChange();
        } else {
            openCurrent();
        }
    }

    /**
     * 把曲目插到当前曲目之后；队列为空时直接播放它们
     */
    public static void playNext(Context context, HashMap<Long, MusicInfo> infos, long[] list) {
        if (mQueue.isEmpty()) {
            playAll(infos, list, 0, false);
            return;
        }
        // New tracks go right after the current one, in list order: queue A,B,C at position 0 with
        // list {X,Y} becomes A,X,Y,B,C.
        int insert = mPosition + 1;
        for (long id : list) {
            MusicInfo info = infos.get(id);
            if (info != null) {
                mQueue.add(insert++, info);
            }
        }
        notifyChange();
    }

    public static long getCurrentAudioId() {
        MusicInfo info = getCurrent();
        return info == null ? -1 : info.id;
    }

    public static long getCurrentAlbumId() {
        MusicInfo info = getCurrent();
        return info == null ? -1 : info.albumId;
    }

    public static int getQueuePosition() {
        return mPosition;
    }

    public static String getTrackName() {
        MusicInfo info = getCurrent();
        return info == null ? null : info.name;
    }

    /**
     * 正在播放，或正在缓冲且缓冲完就会播放
     */
    public static boolean isPlaying() {
        if (mPlayer == null) {
            return false;
        }
        // While the track is still preparing the player is not playing yet, so the pending-start
        // flag stands in for it.
        return mPrepared ? mPlayer.isPlaying() : mPlayWhenPrepared;
    }

    public static void playOrPause() {
        if (mPlayer == null) {
            // 出错后或从未播放：重新打开当前曲目
            if (getCurrent() != null) {
                openCurrent();
            }
            return;
        }
        // Before preparation finishes, a toggle only flips whether onPrepared will start playback.
        if (!mPrepared) {
            mPlayWhenPrepared = !mPlayWhenPrepared;
        } else if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        notifyChange();
    }

    public static void addStateListener(MusicStateListener listener) {
        mListeners.add(listener);
    }

    public static void removeStateListener(MusicStateListener listener) {
        mListeners.remove(listener);
    }

    private static MusicInfo getCurrent() {
        if (mPosition < 0 || mPosition >= mQueue.size()) {
            return null;
        }
        return mQueue.get(mPosition);
    }

    private static void openCurrent() {
        release();
        MusicInfo info = getCurrent();
        // A url starting with '/' is played as a local file path; any other url is appended to
        // Urls.NET_MP3.
        String source = info.url != null && info.url.startsWith("/") ? info.url : Urls.NET_MP3 + info.url;
        mPlayer = new MediaPlayer();
        mPrepared = false;
        // A freshly opened track always starts as soon as it is prepared.
        mPlayWhenPrepared = true;
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mPlayWhenPrepared) {
                    mp.start();
                }
                notifyChange();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 播完自动下一首，队尾则停下
                if (mPosition + 1 < mQueue.size()) {
                    // Advancing and reopening gives each track its own fresh MediaPlayer.
                    mPosition++;
                    openCurrent();
                } else {
                    notifyChange();
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "onError: " + what + "," + extra);
                // release sets mPlayer to null, so the next playOrPause reopens the current track.
                release();
                notifyChange();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and skip to the next track.
                return true;
            }
        });
        try {
            mPlayer.setDataSource(source);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "openCurrent: " + source, e);
            // If setDataSource or prepareAsync throws, the player is released and mPlayer is left
            // null, the same state as after a playback error.
            release();
        }
        // Listeners hear about the new track at once, before preparation completes.
        notifyChange();
    }

    private static void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    private static void notifyChange() {
        // Iterates a copy, so a listener can add or remove listeners inside updateTrackInfo
        // without a ConcurrentModificationException.
        for (MusicStateListener listener : new ArrayList<>(mListeners)) {
            listener.updateTrackInfo();
        }
    }
}
