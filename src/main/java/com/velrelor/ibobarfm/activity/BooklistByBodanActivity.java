package com.velrelor.ibobarfm.activity;

// 请求 Urls.BODAN_INFO_LIST：language=cht, albumid=播单id；应答 {"Info":[{"Albumdetail":[BookInfo...]}]}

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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.json.BookInfo;
import com.velrelor.ibobarfm.net.HttpUtil;
import com.velrelor.ibobarfm.uitl.ImageLoaderUtils;
import com.velrelor.ibobarfm.uitl.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个播单里的书（"bodanid"、"bodanname"），三列网格，点击打开书籍页
 */
public class BooklistByBodanActivity extends BaseActivity {
    private Context mContext;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private FrameLayout mLayoutTryAgain;
    private ProgressDialog dialog;
    private BookListAdapter mAdapter;
    private String mBodanId;
    private String mBodanName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        mContext = this;
        setContentView(R.layout.activity_booklist_cate);
        mBodanId = getIntent().getStringExtra("bodanid");
        mBodanName = getIntent().getStringExtra("bodanname");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(mBodanName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_speaker_booklist);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        mAdapter = new BookListAdapter(new ArrayList<BookInfo>());
        recyclerView.setAdapter(mAdapter);
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.load_loading));

        mLayoutTryAgain = (FrameLayout) findViewById(R.id.state_container);
        mLayoutTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBooks();
            }
        });
        loadBooks();
    }

    private void loadBooks() {
        dialog.show();
        mLayoutTryAgain.setVisibility(View.GONE);
        new LoadBooks().execute();
    }

    class LoadBooks extends AsyncTask<Void, Void, ArrayList<BookInfo>> {

        @Override
        protected ArrayList<BookInfo> doInBackground(Void... arg0) {
            try {
                Map<String, Object> mapParam = new HashMap<String, Object>();
                mapParam.put("language", "cht");
                mapParam.put("albumid", mBodanId);
                JsonObject jobect = HttpUtil.postResposeJsonObject(Urls.BODAN_INFO_LIST, mapParam, mContext, false);
                if (jobect == null) {
                    return null;
                }
                JsonArray array = jobect.get("Info").getAsJsonArray().get(0).getAsJsonObject()
                        .get("Albumdetail").getAsJsonArray();
                ArrayList<BookInfo> books = new ArrayList<BookInfo>();
                for (int i = 0; i < array.size(); i++) {
                    books.add(JsonUtils.deserialize(array.get(i).getAsJsonObject(), BookInfo.class));
                }
                return books;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<BookInfo> books) {
            dialog.dismiss();
            if (books == null) {
                mLayoutTryAgain.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                ShowManager.showToast(mContext, R.string.load_nodata);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                mAdapter.updateDataSet(books);
            }
        }
    }

    class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<BookInfo> mList;

        public BookListAdapter(ArrayList<BookInfo> items) {
            mList = items;
        }

        public void updateDataSet(ArrayList<BookInfo> items) {
            mList = items;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ItemView(inflater.inflate(R.layout.item_booklistfragment_grid, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final BookInfo info = mList.get(position);
            ImageLoaderUtils.display(mContext, ((ItemView) holder).cover, info.getImg());
            ((ItemView) holder).title.setText(info.getName());
            ((ItemView) holder).spetcher.setText(info.getSpetcher());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BookinfoActivity.class);
                    intent.putExtra("bookid", info.getGoodsid());
                    intent.putExtra("bookname", info.getName());
                    intent.putExtra("bookimg", info.getImg());
                    intent.putExtra("bookgrade", info.getGrade());
                    intent.putExtra("bookspetcher", info.getSpetcher());
                    intent.putExtra("bookdescription", info.getDescription());
                    intent.putExtra("bookcategoryid", info.getCategoryid());
                    intent.putExtra("booktaginfo", info.getBookTagInfo());
                    intent.putExtra("bookopencount", info.getOpen_count() + "");
                    intent.putExtra("bookprice", info.getPrice());
                    intent.putExtra("bookfreeisall", info.getFreeIsAll());
                    mContext.startActivity(intent);
                    MainApplication.getInstance().addActivity(BooklistByBodanActivity.this);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class ItemView extends RecyclerView.ViewHolder {
            private ImageView cover;
            private TextView title;
            private TextView spetcher;

            public ItemView(View itemView) {
                super(itemView);
                cover = (ImageView) itemView.findViewById(R.id.cover_listfragment);
                title = (TextView) itemView.findViewById(R.id.title_listfragment);
                spetcher = (TextView) itemView.findViewById(R.id.spetcher_listfragment);
            }
        }
    }
}
