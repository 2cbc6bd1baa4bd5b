/*
 * Displays one speaker's page: a header with the name, an indented description, a round portrait
 * and a blurred backdrop, above a three-column grid of that speaker's books. onCreate reads the
 * speaker fields from intent extras and builds the toolbar and grid. It then starts
 * LoadSpeakerBooks behind a progress dialog and fills the header. The task searches by speaker
 * name off the main thread, and its main-thread callback refills mBookList, the list the adapter
 * also holds. The portrait is fetched again on a plain thread and passed through handler to be
 * blurred into the backdrop. Tapping a book opens BookinfoActivity with the book's fields as
 * extras.
 */
package com.velrelor.ibobarfm.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.Common;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.json.BookInfo;
import com.velrelor.ibobarfm.json.BookTagInfo;
import com.velrelor.ibobarfm.net.HttpUtil;
import com.velrelor.ibobarfm.net.RequestThreadPool;
import com.velrelor.ibobarfm.uitl.CommonUtils;
import com.velrelor.ibobarfm.uitl.ImageLoaderUtils;
import com.velrelor.ibobarfm.uitl.JsonUtils;
import com.velrelor.ibobarfm.uitl.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BooklistBySpeakerActivity extends BaseActivity {
    private String TAG="BooklistBySpeakerActivity";

    private Context mContext;
    /**
     * Filled from the speakerid, speakername, speakerimg and speakerdes extras, and each stays
     * null when the intent carries no extras. mSpeakerName is both the search key and the title
     * shown when the bar is collapsed.
     */
    private String mSpeakerName,mSpeakerImg,mSpeakerDes,mSpeakerId;

    private RoundImageView mIvSpeakerImg;
    private ImageView mIvSpeakerArt;
    private TextView mTvSpeakerName, mTvSpeakerDes;

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private BookListAdapter mAdapter;
    private ActionBar actionBar;
    private int mStatusSize;

    private ProgressDialog dialog;

    private LoadSpeakerBooks mLoadSpeakerBooks;
    private RecyclerView recyclerView;
    /**
     * Shared by reference with mAdapter, so the task's clear-and-addAll in onPostExecute changes
     * what the grid shows.
     */
    private ArrayList<BookInfo> mBookList = new ArrayList<>();
    /** * Footer状态  */
    private boolean mShowFooter = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        mContext = this;
        setContentView(R.layout.activity_booklist_speaker);
        if (getIntent().getExtras() != null) {
            mSpeakerId = getIntent().getStringExtra("speakerid");
            mSpeakerName=getIntent().getStringExtra("speakername");
            mSpeakerImg=getIntent().getStringExtra("speakerimg");
            mSpeakerDes=getIntent().getStringExtra("speakerdes");
        }
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.app_bar);
        // Must be read before setupToolbar, which uses it as the toolbar's top padding.
        mStatusSize = CommonUtils.getStatusHeight(this);
        setupToolbar();

        recyclerView = findViewById(R.id.rv_speaker_booklist);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setHasFixedSize(true);
        mAdapter = new BookListAdapter(mBookList);
        recyclerView.setAdapter(mAdapter);

        // Created before setUpEverything, because loadAllLists shows it immediately.
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.load_loading));

        setUpEverything();
    }

    /**
     * loadAllLists only starts the async load, so the header is filled straight away.
     * setHeaderView must come before setAlbumart, which writes into the views it looks up.
     */
    private void setUpEverything() {
        loadAllLists();
        setHeaderView();
        setAlbumart();

    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar = getSupportActionBar();
        // 设置返回icon
        actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Pushes the toolbar content down by mStatusSize pixels.
        toolbar.setPadding(0, mStatusSize, 0, 0);
        //Specify a navigation click listener for the Action Bar's app icon.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The title is blank while the bar is fully expanded and becomes the speaker name once it
        // is fully collapsed. In between (IDLE) it keeps whichever title was last set.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                Log.d("STATE", state.name());
                if (state == State.EXPANDED) {
                    //展开状态
                    actionBar.setTitle("");
                } else if (state == State.COLLAPSED) {
                    //折叠状态
                    actionBar.setTitle(mSpeakerName);
                }
            }
        });
    }

    /**
     * Turns the app bar's raw scroll offsets into three states and calls onStateChanged only when
     * the state changes, not on every offset event.
     */
    public abstract static class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

        public enum State {
            EXPANDED,
            COLLAPSED,
            IDLE
        }

        /**
         * Starting as IDLE makes the first offset of 0 report EXPANDED.
         */
        private State mCurrentState = State.IDLE;

        @Override
        public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Example with a total scroll range of 300: offset 0 gives EXPANDED, -150 gives IDLE
            // and -300 gives COLLAPSED. Repeated offsets within the same band trigger no callback.
            if (verticalOffset == 0) {
                if (mCurrentState != State.EXPANDED) {
                    onStateChanged(appBarLayout, State.EXPANDED);
                }
                mCurrentState = State.EXPANDED;
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (mCurrentState != State.COLLAPSED) {
                    onStateChanged(appBarLayout, State.COLLAPSED);
                }
                mCurrentState = State.COLLAPSED;
            } else {
                if (mCurrentState != State.IDLE) {
                    onStateChanged(appBarLayout, State.IDLE);
                }
                mCurrentState = State.IDLE;
            }
        }

        public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
    }

    private void setHeaderView() {
        mIvSpeakerArt = findViewById(R.id.speaker_art);
        mTvSpeakerName = findViewById(R.id.speaker_name);
        mTvSpeakerDes = findViewById(R.id.speaker_details);
        mIvSpeakerImg = findViewById(R.id.speaker_img);
    }

    private void loadAllLists() {
        dialog.show();
        mLoadSpeakerBooks = new LoadSpeakerBooks();
        mLoadSpeakerBooks.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onPostExecute from running against this destroyed activity. The dialog
        // is dismissed so its window does not outlive the activity.
        if (mLoadSpeakerBooks != null) mLoadSpeakerBooks.cancel(true);
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the menu event is always reported as handled.
        super.onOptionsItemSelected(item);
        int itemId = item.getItemId();
        if (itemId == R.id.ab_share) {
            Common.doShare(mContext);
        }
        return true;
    }

    private void setAlbumart() {
        mTvSpeakerName.setText(mSpeakerName);
        // The eight leading spaces indent the first line of the description.
        mTvSpeakerDes.setText("        "+mSpeakerDes);
        // Without an image URL the portrait gets a placeholder and no backdrop is made.
        if(mSpeakerImg==null){
            mIvSpeakerImg.setImageResource(R.drawable.placeholder_disk_210);
        }else {
            ImageLoaderUtils.display(this, mIvSpeakerImg, mSpeakerImg);
            // The bitmap download runs on a separate thread. Its result goes through handler, so
            // the blur and setImageBitmap happen on the main thread, where handler was created
            // along with the activity.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = Common.getBitMBitmap(mSpeakerImg);
                    Message msg = Message.obtain();
                    // 把BitMap对象传递给Handler
                        msg.what = 0;
                        msg.obj = bitmap;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Acts only on what 0 with a non-null bitmap, so a null result leaves the backdrop unchanged.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (msg.obj != null) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    bitmap = Common.blurBitmap(bitmap, mContext);
                    mIvSpeakerArt.setImageBitmap(bitmap);
                }
            }
        }
    };



    /**
     * Binds BookInfo entries to grid cells; mList starts out as the activity's mBookList.
     */
    class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<BookInfo> mList;
        private ArrayList<BookTagInfo> mArrayBookTag;

        public BookListAdapter(ArrayList<BookInfo> items) {
            this.mList = items;
        }
        /** * 更新数据  */
        public void updateDataSet(ArrayList<BookInfo> items) {
            this.mList = items;
            this.notifyDataSetChanged();
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ItemView(inflater.inflate(R.layout.item_booklistfragment_grid, parent, false));
        }
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Each bind creates a fresh click listener that captures this position's BookInfo.
            final BookInfo info = mList.get(position);
            ImageLoaderUtils.display(mContext, ((ItemView) holder).cover, info.getImg());
            ((ItemView) holder).title.setText(info.getName());
            ((ItemView) holder).spetcher.setText(info.getSpetcher());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG,"onClick: info="+info.toString());
                    Intent intent = new Intent(mContext, BookinfoActivity.class);
                    intent.putExtra("bookid", info.getGoodsid());
                    intent.putExtra("bookname", info.getName());
                    intent.putExtra("bookimg", info.getImg());
                    intent.putExtra("bookgrade",info.getGrade());
                    intent.putExtra("bookspetcher",info.getSpetcher());
                    intent.putExtra("bookdescription",info.getDescription());
                    intent.putExtra("bookcategoryid",info.getCategoryid());
                    intent.putExtra("booktaginfo",info.getBookTagInfo());
                    // The open count is sent as a String, built by concatenating it with an empty
                    // string.
                    intent.putExtra("bookopencount",info.getOpen_count()+"");
                    intent.putExtra("bookprice", info.getPrice());
                    intent.putExtra("bookfreeisall", info.getFreeIsAll());
                    mContext.startActivity(intent);
                    MainApplication.getInstance().addActivity(BooklistBySpeakerActivity.this);
                }
            });
        }

        // 最后一个item设置为footerView
        @Override
        public int getItemCount() {
            int count = mShowFooter ? 1 : 0;
            if (mList == null) {
                return 0;
            }
            return mList.size() + count;
        }

        class ItemView extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView cover;
            private TextView title;
            private TextView spetcher;

            public ItemView(View itemView) {
                super(itemView);
                cover = itemView.findViewById(R.id.cover_listfragment);
                title = itemView.findViewById(R.id.title_listfragment);
                spetcher = itemView.findViewById(R.id.spetcher_listfragment);
            }

            @Override
            public void onClick(View v) {

            }
        }
    }

    /**
     * Fetches the speaker's books and returns true only when the response and every entry's tag
     * array parse without an exception.
     */
    class LoadSpeakerBooks extends AsyncTask<Void, Void, Boolean> {
        // This load's books, parsed off the main thread; onPostExecute puts them in mBookList.
        private ArrayList<BookInfo> mLoadedList = new ArrayList<>();

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // 初始化
                Map<String, Object> datas = new HashMap<String, Object>();
                // The search is keyed by the speaker's name with language cht; mSpeakerId is not
                // sent.
                datas.put("language", "cht");
                datas.put("name", mSpeakerName);
                JsonObject json = HttpUtil.postResposeJsonObject(Urls.SEARCH, datas, mContext, false);
                Log.d(TAG, "doInBackground: list_velrelor" + json.toString());
                // A null response or a missing list field throws here and is caught below, so the
                // whole load fails.
                JsonArray data = json.get("list").getAsJsonArray();

                for (int i = 0; i < data.size(); i++) {
                    JsonObject contentJson = data.get(i).getAsJsonObject();
                    BookInfo bookInfo = JsonUtils.deserialize(contentJson, BookInfo.class);
                    // Every entry must carry a tag array; one entry without it fails the entire
                    // load rather than being skipped.
                    JsonArray tags=contentJson.get("tag").getAsJsonArray();
                    ArrayList<BookTagInfo> tagList=new ArrayList<>();
                    for (int j=0;j<tags.size();j++){
                        JsonObject contenttag = tags.get(j).getAsJsonObject();
                        BookTagInfo bookTagInfo = JsonUtils.deserialize(contenttag, BookTagInfo.class);
                        tagList.add(bookTagInfo);
                        // Each call passes the same growing tagList, so after the loop the book
                        // holds all of its tags.
                        bookInfo.setBookTagInfo(tagList);
                    }
                    mLoadedList.add(bookInfo);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog is dismissed on both outcomes. On failure the grid keeps whatever it
            // showed before.
            dialog.dismiss();
            if (!success) {
                ShowManager.showToast(mContext, R.string.load_nodata);
            }else{
                recyclerView.setVisibility(View.VISIBLE);
                // Clearing and then calling addAll keeps mBookList the same object the adapter
                // holds.
                mBookList.clear();
                mBookList.addAll(mLoadedList);
                mAdapter.updateDataSet(mBookList);
            }
        }

        public void cancleTask() {
            cancel(true);
            RequestThreadPool.finish();
        }
    }
}
