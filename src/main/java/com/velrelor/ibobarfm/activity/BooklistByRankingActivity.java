/*
 * Shows one ranking of books as a numbered vertical list, with the ranking picked by the integer
 * extra rankingTag. onCreate reads the tag, titles the toolbar from it, builds the list with a
 * divider decoration, then runs LoadRankingBooks. That task chooses a ranking URL from the same
 * tag and parses the reply and each book's tags on a background thread. Back on the main thread it
 * either copies the books into mBookList and refreshes BookListAdapter, or shows the retry layout.
 * The adapter and the task share mBookList, whose contents each successful load replaces, and
 * tapping a row opens BookinfoActivity with that book's fields.
 */
package com.velrelor.ibobarfm.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.fragmentnet.RankingFragment;
import com.velrelor.ibobarfm.json.BookInfo;
import com.velrelor.ibobarfm.json.BookTagInfo;
import com.velrelor.ibobarfm.net.HttpUtil;
import com.velrelor.ibobarfm.net.RequestThreadPool;
import com.velrelor.ibobarfm.uitl.CommonUtils;
import com.velrelor.ibobarfm.uitl.ImageLoaderUtils;
import com.velrelor.ibobarfm.uitl.JsonUtils;
import com.velrelor.ibobarfm.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BooklistByRankingActivity extends BaseActivity{
	
	private String TAG=BooklistByRankingActivity.class.getSimpleName();
	
	private ProgressDialog dialog;
	private Context mContext;
	private Toolbar toolbar;
	private ActionBar actionBar;
	private RecyclerView recyclerView;
	/**
	 * Stays 0 when the extra is absent; setupToolbar maps it to a title and LoadRankingBooks maps
	 * it to a URL.
	 */
	private int mRankingTag;
	private BookListAdapter mAdapter;
	private int mStatusSize;
	private FrameLayout mLayoutTryAgain;
	
    private ArrayList<BookInfo> mBookList=new ArrayList<BookInfo>();
	private LoadRankingBooks mLoadRankingBooks;
	
	private boolean mShowFooter=false;//是否显示加载更多
	
	private String mStrTagName;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        mContext=this;
        // Same screen layout as the category list; this screen differs in its layout manager,
        // divider and row layout.
        setContentView(R.layout.activity_booklist_cate);
        
        if(getIntent().getExtras()!=null){
        	mRankingTag=getIntent().getIntExtra("rankingTag", 0);
        }
        
        toolbar = findViewById(R.id.toolbar);
        mStatusSize = CommonUtils.getStatusHeight(this);
        setupToolbar();

        recyclerView = findViewById(R.id.rv_speaker_booklist);
        // One book per row, with vertical dividers between rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setHasFixedSize(true);
        mAdapter = new BookListAdapter(mBookList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        // Must exist before setUpEverything, which shows it at once.
        dialog=new  ProgressDialog(this);
        dialog.setMessage(getString(R.string.load_loading));
        
        mLayoutTryAgain=findViewById(R.id.state_container);
        // Tapping the retry layout starts a fresh load with a new task.
        mLayoutTryAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setUpEverything();
			}
		});
        
        setUpEverything();
	}
	
	/**
     * 加载全部数据
     */
    private void setUpEverything() {
		loadAllLists();
	}
    
	 /**
     * 建立工具栏
     */
    private void setupToolbar() {
    	
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar = getSupportActionBar();
                
        actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        // Top padding of the status bar height keeps the toolbar content below the status bar.
        toolbar.setPadding(0, mStatusSize, 0, 0);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
     
        // Tag values 0, 1 and 2 pick the new, share and open titles; any other value leaves
        // mStrTagName null, and that null goes to setTitle.
        switch (mRankingTag) {
		
		case 0:
			mStrTagName=getString(R.string.ranking_new);
			break;
		case 1:
			mStrTagName=getString(R.string.ranking_share);
			break;
		case 2:
			mStrTagName=getString(R.string.ranking_open);
			break;
		}
        
        actionBar.setTitle(mStrTagName);
    }
    
    /**
     * 加载全部列表
     */
    private void loadAllLists()
    {
    	// Each call makes a new task because an AsyncTask runs only once. The retry layout is not
    	// hidden here; onPostExecute sets its visibility on each outcome.
    	dialog.show();
    	mLoadRankingBooks=new LoadRankingBooks();
    	mLoadRankingBooks.execute();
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
        // Once cancelled the task skips onPostExecute, so no view of a destroyed activity is
        // touched; dismissing keeps the dialog window from outliving it.
        if (mLoadRankingBooks != null) mLoadRankingBooks.cancel(true);
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
	
	
	
	/**
	 * 初始化顶部菜单栏
	 * 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bar_search, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	
	/**
	 * 菜单栏点击事件 搜索功能
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported handled by returning true; only the search item opens
		// NetSearchWordsActivity, without a transition animation.
		super.onOptionsItemSelected(item);
		int itemId=item.getItemId();
		if(itemId==R.id.ab_search)
		{
			Intent intent=new Intent(BooklistByRankingActivity.this, NetSearchWordsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			MainApplication.getInstance().addActivity(this);
		}
		return true;
	}
	
	/**
	 * 加载排行榜页面
	 */
	class LoadRankingBooks extends AsyncTask<Void, Void, Boolean> {
		
		// This load's books, parsed off the main thread; onPostExecute puts them in mBookList.
		private ArrayList<BookInfo> mLoadedList = new ArrayList<BookInfo>();
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try{
				JsonObject json = null;
				
				Map<String, Object> mapParam = new HashMap<String, Object>();
				// Only the language is sent; which ranking to fetch is chosen by the URL, not by a
				// parameter.
				mapParam.put("language", "cht");
				
				// If mRankingTag matches none of the three constants, json stays null and the
				// load reports failure.
				if(mRankingTag==RankingFragment.RANKING_SHARE_BOOK){
					json = HttpUtil.postResposeJsonObject(Urls.RANKING_SHARE, mapParam, mContext, false);
				}else if (mRankingTag==RankingFragment.RANKING_OPEN_BOOK) {
					json = HttpUtil.postResposeJsonObject(Urls.RANKING_OPEN, mapParam, mContext, false);
				}else if (mRankingTag==RankingFragment.RANKING_NEW_BOOK) {
					json = HttpUtil.postResposeJsonObject(Urls.RANKING_NEW, mapParam, mContext, false);
				}
				
				if(json==null)
				{
					return false;
				}
				
				// Books sit in the top-level "list" array; a missing key throws, and the catch
				// turns that into a failed load.
				JsonArray bookArray = json.get("list").getAsJsonArray();
				
				// 下面开始循环读取每一项
				for (int i = 0; i < bookArray.size(); i++) {
					JsonObject bookJson = bookArray.get(i).getAsJsonObject();
					BookInfo bookInfo = JsonUtils.deserialize(bookJson, BookInfo.class);
					
					// Every book must carry a "tag" array, or the whole load fails through the
					// catch. One list collects the book's tags and is set on it after each tag, so
					// after the loop the book holds all of them. With zero tags setBookTagInfo is
					// never called and the book keeps whatever deserialize gave it.
					JsonArray tagArray = bookJson.get("tag").getAsJsonArray();
					ArrayList<BookTagInfo> tagList=new ArrayList<BookTagInfo>();
					for (int j = 0; j < tagArray.size(); j++) {
						JsonObject tagJson = tagArray.get(j).getAsJsonObject();
						BookTagInfo bookTagInfo = JsonUtils.deserialize(tagJson, BookTagInfo.class);
						tagList.add(bookTagInfo);
						bookInfo.setBookTagInfo(tagList);
					}
					
					mLoadedList.add(bookInfo);
				}
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog closes either way. On failure the list view is left visible with any rows
			// it already had, and the retry layout is shown.
			dialog.dismiss();
			if(!result){
				mLayoutTryAgain.setVisibility(View.VISIBLE);
				ShowManager.showToast(mContext, R.string.load_nodata);
			}else{
				mLayoutTryAgain.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				// Runs on the UI thread, after all parsing has finished. The loaded books replace
				// the shown ones.
				mBookList.clear();
				mBookList.addAll(mLoadedList);
				mAdapter.updateDataSet(mBookList);
			}
		}
		
		/**
		 * Cancels the task and also calls RequestThreadPool.finish(); onDestroy calls cancel(true)
		 * directly.
		 */
		public void cancleTask() {
			cancel(true);
			RequestThreadPool.finish();
		}
	}
	
	/**
	 * Binds each book in mList to a ranked row inflated from item_booklistfragment_rank.
	 */
	class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<BookTagInfo> mArrayBookTag;
        private ArrayList<BookInfo> mList;

        public BookListAdapter(ArrayList<BookInfo> items) {
            mList = items;
        }

        public void updateDataSet(ArrayList<BookInfo> items)
        {
            mList=items;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new BookListAdapter.ItemView(inflater.inflate(R.layout.item_booklistfragment_rank, parent, false));

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        	final BookInfo info = mList.get(position);
        	// The cast holds because onCreateViewHolder only returns ItemView; info is final so
        	// the row's listener opens the book bound at this position.
        	ImageLoaderUtils.display(mContext, ((ItemView) holder).cover, info.getImg());	
        	((ItemView) holder).title.setText(info.getName());
        	((ItemView) holder).description.setText(info.getDescription());
        	((ItemView) holder).spetcher.setText(info.getSpetcher());
        	((ItemView) holder).score.setText(info.getGrade());
        	((ItemView) holder).playCount.setText(info.getOpen_count()+getString(R.string.play_count_end));
        	((ItemView) holder).trackNumber.setText((position+1)+"");
        	// The first three rows (ranks 1 to 3) get the theme primary color; the others the
        	// row layout's color, which a recycled top row would otherwise keep.
        	if (position<3) {
        		((ItemView) holder).trackNumber.setTextColor(getResources().getColor(R.color.theme_color_primary));
			} else {
				((ItemView) holder).trackNumber.setTextColor(getResources().getColor(R.color.text_light));
			}
        
        	((ItemView) holder).itemView.setOnClickListener(new View.OnClickListener() {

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
                	// The open count goes in as a string, built by appending an empty string.
                	intent.putExtra("bookopencount", info.getOpen_count()+"");
                	intent.putExtra("bookprice", info.getPrice());
                	intent.putExtra("bookfreeisall", info.getFreeIsAll());
                	mContext.startActivity(intent);
        			MainApplication.getInstance().addActivity(BooklistByRankingActivity.this);
                }
            });
        }

        @Override
        public int getItemCount() {
        	// With mShowFooter false this equals the number of books, for example 20 books give 20
        	// rows; a null list gives zero.
        	int count = mShowFooter ? 1 : 0;
        	if(mList == null) return 0;
        	return mList.size() + count;
        }
        
        class ItemView extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView cover;
            private TextView title;
            private TextView spetcher;
            private TextView description;
            private TextView score;
            private TextView trackNumber;
            private TextView playCount;



            /**
             * Views are looked up once per holder, so each bind only sets text and images on them.
             */
            public ItemView(View itemView) {
                super(itemView);
                
                cover=itemView.findViewById(R.id.cover_listfragment);
                title=itemView.findViewById(R.id.title_listfragment);
                spetcher=itemView.findViewById(R.id.spetcher_listfragment);
                description=itemView.findViewById(R.id.descreption_listfragment);
                score=itemView.findViewById(R.id.score_listfragment);
                playCount=itemView.findViewById(R.id.playlist_listen_count);
                trackNumber=itemView.findViewById(R.id.rank_trackNumber);
            }

			@Override
			public void onClick(View v) {
				
			}
        }
    }
}
