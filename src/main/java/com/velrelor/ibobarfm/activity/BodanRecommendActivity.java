/*
 * Lists recommended playlists fetched from Urls.BODAN_ALL. onCreate builds the toolbar, list and
 * progress dialog, then loadBodans shows the dialog, hides the retry area and runs a LoadBodans
 * task. Its background step posts the request and deserializes each entry of Info[0].Album into a
 * BoDanInfo. onPostExecute then either shows the retry layout with a toast when the result is
 * null, or hands the list to BodanAdapter. Tapping the retry layout repeats the load, and tapping
 * a row opens BooklistByBodanActivity with that playlist's id and name.
 */
package com.velrelor.ibobarfm.activity;

// 请求 Urls.BODAN_ALL：language=cht；应答 {"Info":[{"Album":[BoDanInfo{"id","name","img"}...]}]}

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.json.BoDanInfo;
import com.velrelor.ibobarfm.net.HttpUtil;
import com.velrelor.ibobarfm.uitl.ImageLoaderUtils;
import com.velrelor.ibobarfm.uitl.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 推荐播单列表，点击进入播单的书单
 */
public class BodanRecommendActivity extends BaseActivity {
    private Context mContext;
    private RecyclerView recyclerView;
    private FrameLayout mLayoutTryAgain;
    private ProgressDialog dialog;
    private BodanAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets MainApplication.finishAllActivity close this screen.
        MainApplication.getInstance().addActivity(this);
        mContext = this;
        setContentView(R.layout.activity_booklist_cate);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.bodan_recommend_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.rv_speaker_booklist);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Starts with an empty list, so the RecyclerView shows no rows until the first load
        // succeeds.
        mAdapter = new BodanAdapter(new ArrayList<BoDanInfo>());
        recyclerView.setAdapter(mAdapter);
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.load_loading));

        mLayoutTryAgain = findViewById(R.id.state_container);
        mLayoutTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBodans();
            }
        });
        loadBodans();
    }

    private void loadBodans() {
        // The dialog is dismissed in onPostExecute on both the success and failure paths.
        dialog.show();
        mLayoutTryAgain.setVisibility(View.GONE);
        // A new task is created on every load because an AsyncTask instance can execute only once.
        new LoadBodans().execute();
    }

    class LoadBodans extends AsyncTask<Void, Void, ArrayList<BoDanInfo>> {

        @Override
        protected ArrayList<BoDanInfo> doInBackground(Void... params) {
            try {
                Map<String, Object> mapParam = new HashMap<String, Object>();
                mapParam.put("language", "cht");
                JsonObject json = HttpUtil.postResposeJsonObject(Urls.BODAN_ALL, mapParam, mContext, false);
                // A null reply from HttpUtil is treated the same as a failure.
                if (json == null) {
                    return null;
                }
                // Reads Info[0].Album. A missing key, an empty Info array or a wrong JSON type
                // throws here and is caught below, which ends in the retry screen.
                JsonArray array = json.get("Info").getAsJsonArray().get(0).getAsJsonObject()
                        .get("Album").getAsJsonArray();
                ArrayList<BoDanInfo> bodans = new ArrayList<BoDanInfo>();
                // An empty Album array gives an empty list rather than null, so the screen shows
                // no rows and no toast.
                for (int i = 0; i < array.size(); i++) {
                    bodans.add(JsonUtils.deserialize(array.get(i).getAsJsonObject(), BoDanInfo.class));
                }
                return bodans;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<BoDanInfo> bodans) {
            dialog.dismiss();
            // Null covers both request and parse failures.
            if (bodans == null) {
                mLayoutTryAgain.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                ShowManager.showToast(mContext, R.string.load_nodata);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                mAdapter.updateDataSet(bodans);
            }
        }
    }

    class BodanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<BoDanInfo> mList;

        public BodanAdapter(ArrayList<BoDanInfo> items) {
            mList = items;
        }

        /**
         * Keeps the caller's list reference instead of copying it, then redraws every row.
         */
        public void updateDataSet(ArrayList<BoDanInfo> items) {
            mList = items;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ItemView(inflater.inflate(R.layout.item_bodan_list, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Captured as final so the click listener opens this row's playlist. The listener is
            // set again on every bind, so recycled views always point at their current item.
            final BoDanInfo info = mList.get(position);
            ImageLoaderUtils.display(mContext, ((ItemView) holder).cover, info.getImg());
            ((ItemView) holder).name.setText(info.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BooklistByBodanActivity.class);
                    // The id is turned into a String because BooklistByBodanActivity reads it with
                    // getStringExtra.
                    intent.putExtra("bodanid", "" + info.getId());
                    intent.putExtra("bodanname", info.getName());
                    startActivity(intent);
                    // Repeat calls have no effect because addActivity ignores activities it
                    // already holds.
                    MainApplication.getInstance().addActivity(BodanRecommendActivity.this);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class ItemView extends RecyclerView.ViewHolder {
            private ImageView cover;
            private TextView name;

            public ItemView(View itemView) {
                super(itemView);
                cover = itemView.findViewById(R.id.bodan_list_cover);
                name = itemView.findViewById(R.id.bodan_list_name);
            }
        }
    }
}
