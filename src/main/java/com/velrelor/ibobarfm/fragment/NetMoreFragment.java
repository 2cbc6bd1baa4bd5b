/*
 * Shows a bottom sheet of actions for one track or book: collect or uncollect, share, download,
 * and a play-next action. The factory methods put a MusicInfo and/or a Book into the arguments,
 * and onCreateView reads them through getData. initUserId then builds the rows at once, or, for a
 * logged-in user with a book, after a server check of the collect state. The rows are OverFlowItem
 * entries in mlistInfo, handed to MusicFlowAdapter, and the click listener shifts the click data
 * by 2 when there is no book, so 0 means collect, 1 share and 2 download. The isCollect flag is
 * set by the check and by the add and delete replies, and it decides whether row 0 adds or removes
 * the collect.
 */
package com.velrelor.ibobarfm.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.adapter.MusicFlowAdapter;
import com.velrelor.ibobarfm.adapter.OverFlowItem;
import com.velrelor.ibobarfm.commons.Common;
import com.velrelor.ibobarfm.commons.SharedPreManager;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.downmusic.Down;
import com.velrelor.ibobarfm.handler.HandlerUtil;
import com.velrelor.ibobarfm.info.MusicInfo;
import com.velrelor.ibobarfm.json.Book;
import com.velrelor.ibobarfm.json.VelrelorAlbum;
import com.velrelor.ibobarfm.provider.DownHistory;
import com.velrelor.ibobarfm.service.MusicPlayer;
import com.velrelor.ibobarfm.uitl.OkHttpUtils;
import com.velrelor.ibobarfm.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetMoreFragment extends AttachDialogFragment {

    private String TAG = NetMoreFragment.class.getSimpleName();
    private Handler mHandler;
    private TextView topTitle;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Fraction of the screen height the sheet uses. getData sets it in onCreateView and onStart
     * reads it, which the fragment lifecycle orders correctly.
     */
    private double heightPercent;
    private String args;
    /**
     * Track the sheet acts on. Download and play-next read its url, songId, name, artist,
     * albumName and price.
     */
    private MusicInfo adapterMusicInfo;
    /**
     * Book from the "book" argument. Its id and category id are the gid and cid of every collect
     * request, and share sends its name, description and big image.
     */
    private Book mBook;
    private String artist;
    private String albumId;
    private String albumName;
    private String musicName;
    private List<MusicInfo> list = null;
    /**
     * Rows shown by the adapter, in the order collect, share, download. setInfo appends and
     * nothing clears the list, so each instance must build it only once.
     */
    private List<OverFlowItem> mlistInfo = new ArrayList<>();
    private MusicFlowAdapter musicFlowAdapter;
    /**
     * User id read from preferences; a value above 0 means logged in. The click handlers read the
     * application-wide id, not this field.
     */
    private int mUserId;

    private SharedPreManager mPreManager;
    /**
     * Last collect state the server reported for the book. It is set by checkCollect and by the
     * add and delete replies.
     */
    private Boolean isCollect = false;
    /**
     * Names of recent downloads from DownHistory, filled in getData. isDown reads only this list.
     */
    private ArrayList<String> recentDownAudioName = new ArrayList<>();

    /**
     * Only "id", "albumid" and "artistid" are stored here, so this instance has no MusicInfo and
     * no Book: its sheet has no rows.
     */
    public static NetMoreFragment newInstance(String id, String albumId, String artistId) {
        NetMoreFragment fragment = new NetMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("albumid", albumId);
        bundle.putString("artistid", artistId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores only "id" and "type", and neither is read when building rows, so this sheet also has
     * no rows.
     */
    public static NetMoreFragment newInstance(String id, int type) {
        NetMoreFragment fragment = new NetMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The album is stored under "album", which getData does not read: there is no MusicInfo.
     */
    public static NetMoreFragment newInstance(VelrelorAlbum album, int type) {
        NetMoreFragment fragment = new NetMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("album", album);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The only factory that supplies both a track and a book. Its sheet gets collect, share and
     * download rows, and a logged-in user triggers the collect check before any rows appear.
     */
    public static NetMoreFragment newInstance(MusicInfo info, int type,
                                              Book book) {
        NetMoreFragment fragment = new NetMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", info);
        bundle.putInt("type", type);
        bundle.putParcelable("book", book);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Track without a book: only the download row is built, and because mBook is null the listener
     * adds 2 to the click data.
     */
    public static NetMoreFragment newInstance(MusicInfo info, int type) {
        NetMoreFragment fragment = new NetMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", info);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mHandler later runs the delayed play-next task.
        mHandler = HandlerUtil.getInstance(mContext);
        // The sheet window sits at the bottom, centered horizontally, with no title bar; its size
        // is set in onStart.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(params);
        if (getArguments() != null) {
            args = getArguments().getString("id");
        }
        View view = inflater.inflate(R.layout.more_fragment, container);
        topTitle = view.findViewById(R.id.pop_list_title);
        recyclerView = view.findViewById(R.id.pop_list);
        layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // getData must run before initUserId: it sets mBook and adapterMusicInfo, which
        // checkCollect and the rows read.
        getData();
        setItemDecoration();
        initUserId();
        return view;
    }

    private void initUserId() {
        mPreManager = new SharedPreManager(mContext);
        // A stored id above 0 is copied to the application, so the handlers that read
        // MainApplication's mUserId see the login. An id of 0 or below leaves the application
        // value unchanged.
        mUserId = mPreManager.getInt(SharedPreManager.USER_KEY);
        if (mUserId > 0) {
            MainApplication.getInstance().mUserId = mUserId;
        }
        // When logged in with a book, the adapter is set once the collect check answers. If that
        // request fails, or its reply is not valid JSON, the plain list is set. If the result is
        // not 0, 1 or 2, no adapter is ever set.
        if (mUserId > 0 && mBook != null) {
            checkCollect();
        } else {
            getList();
        }
    }

    private void setItemDecoration() {
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void getData() {
        // "book" and "music" may be absent. mBook is then null, and the collect and share rows are
        // left out; adapterMusicInfo is then null, and the download row is left out.
        mBook = getArguments().getParcelable("book");
        adapterMusicInfo = getArguments().getParcelable("music");
        if (adapterMusicInfo != null) {
            artist = adapterMusicInfo.artist;
            albumId = adapterMusicInfo.albumId + "";
            albumName = adapterMusicInfo.albumName;
            musicName = adapterMusicInfo.name;
            // The title is the more_dia_title text, a space, then the track name. Without a track
            // the title is left as the layout sets it.
            topTitle.setText(getActivity().getString(R.string.more_dia_title) + " " + musicName);
        }
        heightPercent = 0.6;
        recentDownAudioName = DownHistory.getInstance(MainApplication.context).getRecentDown();

    }

    /**
     * Builds the uncollected rows and the adapter. It runs directly when logged out or without a
     * book, or from checkCollect when the book is not collected or the check fails.
     */
    private void getList() {

        setMusicInfo();
        musicFlowAdapter = new MusicFlowAdapter(mContext, mlistInfo, adapterMusicInfo);
        setClick();
    }

    /**
     * Same as getList, but the collect row reads as collected. It is only called from
     * checkCollect, which runs only with a non-null mBook, so the share row it always adds has a
     * book behind it.
     */
    private void getListCollected() {
        setMusicInfoCollected();
        musicFlowAdapter = new MusicFlowAdapter(mContext, mlistInfo, adapterMusicInfo);
        setClick();
    }

    private void setClick() {
        // The listener is attached before the adapter is set on the list.
        musicFlowAdapter.setOnItemClickListener(new RecyclerViewItemClickListener());
        recyclerView.setAdapter(musicFlowAdapter);
    }

    /**
     * Turns a tapped row into an action code and runs it. Codes 1, 2 and 10 dismiss the sheet;
     * code 0 leaves it open while the collect request runs.
     */
    private class RecyclerViewItemClickListener implements MusicFlowAdapter.OnRecyclerViewItemClickListener {

        @Override
        public void onItemClick(View view, String data) {
            // data must be a decimal integer string, or parseInt throws NumberFormatException.
            // Without a book the collect and share rows are left out, so row 0 is the download
            // (code 2). Codes not listed below do nothing.
            switch (Integer.parseInt(data) + (mBook == null ? 2 : 0)) {
                case 0:
                    if (MainApplication.getInstance().mUserId > 0) {
                        // isCollect decides between delete and add. The row label is not rebuilt
                        // after either reply; only the flag changes, so the next tap takes the
                        // other branch.
                        if (isCollect) {
                            // mBook comes from the "book" argument. Only the MusicInfo-and-Book
                            // factory sets it; the other sheets have no rows for cases 0 and 1.
                            delCollect("" + MainApplication.getInstance().mUserId, mBook.getId(), mBook.getCategoryId());
                        } else {
                            // 收藏
                            doCollect("" + MainApplication.getInstance().mUserId, mBook.getId(), mBook.getCategoryId());
                        }
                    } else {
                        ShowManager.showNeedLoginDialog(mContext);
                    }
                    break;
                case 1:
                    // 分享
                    Common.doShareUrl(mContext, mBook.getCategoryId() + "", mBook.getId() + "", mBook.getName(), mBook.getDescribe(), mBook.getBigImg());
                    dismiss();
                    break;

                case 2:
                    // isDown matches by exact name, so another track with the same name also
                    // counts as downloaded, and only the toast is shown.
                    if (isDown(adapterMusicInfo.name)) {
                        ShowManager.showToast(mContext, "已下载");
                    } else {
                        // 下载
                        new AlertDialog.Builder(mContext).setTitle(getString(R.string.down_notice)).setPositiveButton(mContext.getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The checks run in order: login, then paid status, then price for
                                // unpaid users, then network. Example: logged in, unpaid, price 0,
                                // on mobile data with net_limit set, so showNetNoticeDialog asks
                                // before downloading. With a price above 0 the pay dialog shows
                                // instead.
                                if (MainApplication.getInstance().mUserId > 0) {
                                    if (MainApplication.getInstance().isPaid) {
                                        if (Common.isWifiActive(mContext)) {
                                            Down.downBook(MainApplication.context, adapterMusicInfo.url, adapterMusicInfo.songId + "", adapterMusicInfo.name, adapterMusicInfo.artist, adapterMusicInfo.albumName);
                                        } else {
                                            if (MainApplication.getInstance().net_limit) {
                                                showNetNoticeDialog();
                                            } else {
                                                Down.downBook(MainApplication.context, adapterMusicInfo.url, adapterMusicInfo.songId + "", adapterMusicInfo.name, adapterMusicInfo.artist, adapterMusicInfo.albumName);
                                            }
                                        }
                                    } else {
                                        if (adapterMusicInfo.getPrice() > 0) {
                                            ShowManager.showNeedPayDialog(mContext);
                                        } else {
                                            if (Common.isWifiActive(mContext)) {
                                                Down.downBook(MainApplication.context, adapterMusicInfo.url, adapterMusicInfo.songId + "", adapterMusicInfo.name, adapterMusicInfo.artist, adapterMusicInfo.albumName);
                                            } else {
                                                if (MainApplication.getInstance().net_limit) {
                                                    showNetNoticeDialog();
                                                } else {
                                                    Down.downBook(MainApplication.context, adapterMusicInfo.url, adapterMusicInfo.songId + "", adapterMusicInfo.name, adapterMusicInfo.artist, adapterMusicInfo.albumName);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    ShowManager.showNeedLoginDialog(mContext);
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }

                    // The confirm dialog is its own window on mContext, so dismissing the sheet
                    // right after show() leaves that dialog open. Its callbacks still read this
                    // instance's adapterMusicInfo.
                    dismiss();
                    break;

                case 10: //下一首播放
                    // The task runs 100 ms later on mHandler, after dismiss() below has already
                    // been called. If the track is the one playing now, nothing is queued.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (adapterMusicInfo.songId == MusicPlayer.getCurrentAudioId()) {
                                // Already the current track, nothing to queue
                            } else {
                                // playNext takes the ids in order plus a map from id to MusicInfo;
                                // here both hold only this track.
                                long[] mSelectIds = new long[]{adapterMusicInfo.songId};
                                HashMap<Long, MusicInfo> selectList = new HashMap<Long, MusicInfo>();
                                selectList.put(mSelectIds[0], adapterMusicInfo);
                                MusicPlayer.playNext(mContext, selectList, mSelectIds);
                            }
                        }
                    }, 100);
                    dismiss();
                    break;
            }
        }
    }

    /**
     * Linear, case-sensitive scan with equals. An empty list or a null tag returns false.
     */
    public boolean isDown(String downAudioTag) {
        Log.d(TAG, "isDown: recentDownAudiotag" + recentDownAudioName.size());
        for (int i = 0; i < recentDownAudioName.size(); i++) {
            String downname = recentDownAudioName.get(i);
            Log.d(TAG, "isDown: downname=" + downname + "   albumName=" + downAudioTag);
            if (downname.equals(downAudioTag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks before downloading off Wi-Fi when net_limit is on. OK starts the download with the same
     * arguments as the direct path; cancel only closes the dialog.
     */
    private void showNetNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.net_limit_notice_title));
        builder.setMessage(mContext.getString(R.string.net_limit_notice_msg));
        builder.setPositiveButton(mContext.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Down.downBook(MainApplication.context, adapterMusicInfo.url, adapterMusicInfo.songId + "", adapterMusicInfo.name, adapterMusicInfo.artist, adapterMusicInfo.albumName);
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.str_cancal), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    private void setMusicInfo() {
        // Rows are added only when mContext is an Activity. Otherwise the list stays empty. The
        // collect row is skipped while the activity is finishing or destroyed, but share and
        // download rows are still added. Without a book there are no collect and share rows,
        // and without a track no download row.
        if (mContext instanceof Activity) {
            if (mBook == null || ((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed()) {
                // We're finishing, or there is no book
            } else {
                setInfo(mContext.getString(R.string.book_collect), R.drawable.book_icn_collect_press);
            }
            if (mBook != null)
                setInfo(mContext.getString(R.string.share_str), R.drawable.book_icn_share_press);
            if (adapterMusicInfo != null)
                setInfo(mContext.getString(R.string.down_str), R.drawable.book_icn_down_press);
        }
    }

    /**
     * Mirrors setMusicInfo in the same row order, so the click codes line up. Row 0 is labelled as
     * collected, and the share row is added without a book check.
     */
    private void setMusicInfoCollected() {
        if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed()) {
                // We're finishing
            } else {
                setInfo(mContext.getString(R.string.book_collected), R.drawable.book_icn_collect_press);
            }
            setInfo(mContext.getString(R.string.share_str), R.drawable.book_icn_share_press);
            if (adapterMusicInfo != null)
                setInfo(mContext.getString(R.string.down_str), R.drawable.book_icn_down_press);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No-frame style with the CustomDatePickerDialog theme. Gravity and height are applied
        // later, in onCreateView and onStart.
        setStyle(STYLE_NO_FRAME, R.style.CustomDatePickerDialog);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Example: with heightPercent 0.6, a 1920-pixel-tall display gives a sheet 1152 pixels
        // high, cast down to int. The width fills the screen.
        int dialogHeight = (int) (mContext.getResources().getDisplayMetrics().heightPixels *
                heightPercent);

        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, dialogHeight);
        // A touch outside the sheet dismisses it.
        getDialog().setCanceledOnTouchOutside(true);
    }

    /**
     * Appends one row, so the order of the calls sets the order of the rows.
     */
    public void setInfo(String title, int icon) {
        OverFlowItem overflowInfo = new OverFlowItem();
        overflowInfo.setTitle(title);
        overflowInfo.setIcon(icon);
        mlistInfo.add(overflowInfo);
    }

    /**
     * 检查收藏
     */
    private void checkCollect() {
        // Posts uid, cid and gid to the collect-check URL; the reply decides which row list is
        // built.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", MainApplication.getInstance().mUserId);
        params.put("cid", mBook.getCategoryId());
        params.put("gid", mBook.getId());
        final OkHttpUtils.ResultCallback<String> callback = new OkHttpUtils.ResultCallback<String>() {

            @Override
            public void onSuccess(String response) {
                // {"result":1} 已收藏


                try {
                    JSONObject object = new JSONObject(response);

                    // A result of 1 builds the collected list; 0 and 2 both build the plain list.
                    // getInt throws JSONException when "result" is missing or not numeric, and the
                    // catch then builds the plain list.
                    if (object.getInt("result") == 1) {
                        isCollect = true;
                        getListCollected();
                    } else if (object.getInt("result") == 0) {
                        getList();
                        isCollect = false;
                    } else if (object.getInt("result") == 2) {
                        getList();
                        isCollect = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getList();
                }
            }

            @Override
            public void onFailure(Exception e) {
                getList();
            }
        };
        OkHttpUtils.post(Urls.COLLECT_CHECK, callback, params);
    }

    /**
     * 添加收藏
     */
    public void doCollect(String uid, int gid, int cid) {
        // Posts uid, gid and cid to the add URL. The sheet stays open, and its rows are not
        // rebuilt when the reply arrives.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("gid", gid);
        params.put("cid", cid);

        final OkHttpUtils.ResultCallback<String> callback = new OkHttpUtils.ResultCallback<String>() {

            @Override
            public void onSuccess(String response) {
                // {"result":1} 已收藏
                try {
                    JSONObject object = new JSONObject(response);

                    // Only results 1 and 0 show a toast and set isCollect. Any other result, or a
                    // reply that is not valid JSON, changes nothing. A failed request shows the
                    // failure toast and keeps isCollect as it was.
                    if (object.getInt("result") == 1) {
                        ShowManager.showToast(mContext, R.string.collection_success);
                        isCollect = true;
                    } else if (object.getInt("result") == 0) {
                        ShowManager.showToast(mContext, R.string.collection_fail);
                        isCollect = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Exception e) {
                ShowManager.showToast(mContext, R.string.collection_fail);
            }
        };
        OkHttpUtils.post(Urls.COLLECT_ADD, callback, params);

    }

    /**
     * 取消收藏
     */
    public void delCollect(String uid, int gid, int cid) {
        // Works like doCollect but against the delete URL: a result of 1 clears isCollect and 0
        // keeps it set. Other results and unparsable replies change nothing, and a failed request
        // only shows the failure toast.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("gid", gid);
        params.put("cid", cid);

        final OkHttpUtils.ResultCallback<String> callback = new OkHttpUtils.ResultCallback<String>() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    if (object.getInt("result") == 1) {
                        ShowManager.showToast(mContext, R.string.collection_cancel_success);
                        isCollect = false;
                    } else if (object.getInt("result") == 0) {
                        ShowManager.showToast(mContext, R.string.collection_cancel_fail);
                        isCollect = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                ShowManager.showToast(mContext, R.string.collection_cancel_fail);
            }
        };
        OkHttpUtils.post(Urls.COLLECT_DEL_BOOK, callback, params);
    }
}
