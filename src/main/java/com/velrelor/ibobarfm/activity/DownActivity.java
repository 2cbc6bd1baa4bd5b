/*
 * Shows the download history from DownHistory and plays finished downloads. While started, it
 * listens to DownService and reloads the whole list from DownHistory on every task callback, so
 * rows track progress; onStop removes the listener. Tapping a completed row builds a playback
 * queue of completed tasks only, using their local file paths as URLs, and passes it to
 * MusicPlayer.playAll starting at the tapped task.
 */
package com.velrelor.ibobarfm.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.downmusic.DownService;
import com.velrelor.ibobarfm.downmusic.DownloadStatus;
import com.velrelor.ibobarfm.downmusic.DownloadTask;
import com.velrelor.ibobarfm.downmusic.DownloadTaskListener;
import com.velrelor.ibobarfm.info.MusicInfo;
import com.velrelor.ibobarfm.provider.DownHistory;
import com.velrelor.ibobarfm.service.MusicPlayer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载管理：下载记录及其状态，点击已完成的曲目即播放本地文件
 */
public class DownActivity extends BaseActivity implements DownloadTaskListener {

    /**
     * Replaced as a whole by each reload; the adapter reads it by index.
     */
    private ArrayList<DownloadTask> mList = new ArrayList<>();
    private DownAdapter mAdapter;
    private TextView mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.down_manage);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mEmpty = findViewById(R.id.down_empty);
        RecyclerView recyclerView = findViewById(R.id.rv_down);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DownAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is added before the first reload, so changes made after that read still
        // trigger another reload.
        DownService.addListener(this);
        reload();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DownService.removeListener(this);
    }

    private void reload() {
        // Every callback, including each progress step, rereads DownHistory and redraws all rows.
        mList = DownHistory.getInstance(this).getDownList();
        mEmpty.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 已完成的下载组成播放队列，从点击的那一首开始
     */
    private void play(DownloadTask clicked) {
        HashMap<Long, MusicInfo> idMap = new HashMap<>();
        ArrayList<Long> ids = new ArrayList<>();
        // Stays 0 if the clicked task is not found among the completed ones.
        int position = 0;
        for (DownloadTask task : mList) {
            // Skipping unfinished tasks shifts indices: for [A completed, B downloading, C
            // completed], tapping C gives the queue [A, C] with position 1.
            if (task.getStatus() != DownloadStatus.DOWNLOAD_STATUS_COMPLETED) {
                continue;
            }
            if (task == clicked) {
                // Taken before adding, so it equals the index the clicked task is about to
                // receive.
                position = ids.size();
            }
            MusicInfo info = new MusicInfo();
            // Task ids must be numeric strings, otherwise parseLong throws NumberFormatException.
            info.id = Long.parseLong(task.getId());
            info.songId = info.id;
            info.name = task.getName();
            info.artist = task.getArtist();
            info.albumName = task.getAlbum();
            // The local file path is used as the URL, so playback reads the downloaded file.
            info.url = task.getFilePath();
            ids.add(info.id);
            // If two tasks share an id, the map keeps the later one while the id list holds both.
            idMap.put(info.id, info);
        }
        // playAll takes a primitive long array, so the boxed ids are copied into one.
        long[] list = new long[ids.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = ids.get(i);
        }
        MusicPlayer.playAll(idMap, list, position, false);
    }

    private String stateText(DownloadTask task) {
        switch (task.getStatus()) {
            case DownloadStatus.DOWNLOAD_STATUS_COMPLETED:
                return getString(R.string.down_state_completed);
            case DownloadStatus.DOWNLOAD_STATUS_ERROR:
                return getString(R.string.down_state_error);
            case DownloadStatus.DOWNLOAD_STATUS_START:
            case DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING:
                // The total-size check avoids dividing by zero. Integer arithmetic truncates the
                // percentage, for example 512 of 2048 bytes gives 25%.
                if (task.getTotalSize() > 0) {
                    return getString(R.string.down_state_downloading) + " "
                            + (task.getCompletedSize() * 100 / task.getTotalSize()) + "%";
                }
                return getString(R.string.down_state_downloading);
            // Any status not listed above shows the waiting text.
            default:
                return getString(R.string.down_state_wait);
        }
    }

    @Override
    public void onPrepare(DownloadTask downloadTask) {
        // Every DownloadTaskListener callback below does the same full reload, whatever the event.
        reload();
    }

    @Override
    public void onStart(DownloadTask downloadTask) {
        reload();
    }

    @Override
    public void onDownloading(DownloadTask downloadTask) {
        reload();
    }

    @Override
    public void onPause(DownloadTask downloadTask) {
        reload();
    }

    @Override
    public void onCompleted(DownloadTask downloadTask) {
        reload();
    }

    @Override
    public void onCancel(DownloadTask downloadTask) {
        reload();
    }

    @Override
    public void onError(DownloadTask downloadTask, int errorCode) {
        reload();
    }

    class DownAdapter extends RecyclerView.Adapter<DownAdapter.ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_down, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            final DownloadTask task = mList.get(position);
            holder.name.setText(task.getName());
            holder.info.setText(task.getArtist() + " · " + task.getAlbum());
            holder.state.setText(stateText(task));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows that are not completed ignore taps.
                    if (task.getStatus() == DownloadStatus.DOWNLOAD_STATUS_COMPLETED) {
                        play(task);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView info;
            TextView state;

            ItemViewHolder(View v) {
                super(v);
                name = v.findViewById(R.id.down_name);
                info = v.findViewById(R.id.down_info);
                state = v.findViewById(R.id.down_state);
            }
        }
    }
}
