/*
 * Lets the user choose tracks from the MusicInfo list passed as the parcelable extra "ids" and
 * queues each chosen track through Down.downBook. mChecked runs parallel to mList by index and
 * starts with every entry checked. Row taps toggle entries. The button queues the checked items,
 * shows a toast and finishes, or only shows a toast if nothing was checked.
 */
package com.velrelor.ibobarfm.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.downmusic.Down;
import com.velrelor.ibobarfm.info.MusicInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 批量下载：列出 "ids" 中的曲目（默认全选），下载所选
 */
public class DownAllActivity extends BaseActivity {

    private ArrayList<MusicInfo> mList;
    private boolean[] mChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_all);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.down_all_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mList = getIntent().getParcelableArrayListExtra("ids");
        // A missing extra becomes an empty list, so the screen is blank and the button only
        // reports that nothing was chosen.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        // Same length as mList; mChecked[i] belongs to mList.get(i).
        mChecked = new boolean[mList.size()];
        Arrays.fill(mChecked, true);

        RecyclerView recyclerView = findViewById(R.id.rv_down_all);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new SelectAdapter());

        Button down = findViewById(R.id.btn_down_all);
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = 0;
                for (int i = 0; i < mList.size(); i++) {
                    if (mChecked[i]) {
                        MusicInfo info = mList.get(i);
                        // Arguments are URL, song id as a string, name, artist and album name;
                        // each checked track is queued separately.
                        Down.downBook(DownAllActivity.this, info.url, info.songId + "", info.name, info.artist, info.albumName);
                        count++;
                    }
                }
                // The screen closes only when at least one track was queued.
                if (count == 0) {
                    ShowManager.showToast(DownAllActivity.this, R.string.down_all_none);
                } else {
                    ShowManager.showToast(DownAllActivity.this, R.string.down_all_added);
                    finish();
                }
            }
        });
    }

    class SelectAdapter extends RecyclerView.Adapter<SelectAdapter.ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_down_all, parent, false));
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            holder.name.setText(mList.get(position).name);
            holder.check.setChecked(mChecked[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time,
                    // because the bound position can be stale by then.
                    int pos = holder.getAdapterPosition();
                    mChecked[pos] = !mChecked[pos];
                    // Updates the checkbox straight from the array without rebinding the row.
                    holder.check.setChecked(mChecked[pos]);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            CheckBox check;
            TextView name;

            ItemViewHolder(View v) {
                super(v);
                check = v.findViewById(R.id.down_all_check);
                name = v.findViewById(R.id.down_all_name);
            }
        }
    }
}
