/*
 * Shows the books of one category in a three-column grid, opened with the category id and name as
 * intent extras. onCreate reads the extras, builds the toolbar and grid, then starts a
 * LoadCateBooks task. The task posts a request on a background thread and parses the reply. Back
 * on the main thread it either swaps the parsed books into mBookList and refreshes
 * BookListAdapter, or shows the tap-to-retry layout. The adapter holds the same mBookList object,
 * so a load changes that list's contents rather than handing over a new list, and tapping a cell
 * opens BookinfoActivity with that book's fields as extras.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.json.BookInfo;
import com.velrelor.ibobarfm.json.BookTagInfo;
import com.velrelor.ibobarfm.net.HttpUtil;
import com.velrelor.ibobarfm.net.RequestThreadPool;
import com.velrelor.ibobarfm.uitl.CommonUtils;
import com.velrelor.ibobarfm.uitl.ImageLoaderUtils;
import com.velrelor.ibobarfm.uitl.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BooklistByCateActivity extends BaseActivity{
	
	private String TAG=BooklistByCateActivity.class.getSimpleName();
	
	private ProgressDialog dialog;
	private Context mContext;
	private Toolbar toolbar;
	private ActionBar actionBar;
	private RecyclerView recyclerView;
	private BookListAdapter mAdapter;
	private int mStatusSize;
	private FrameLayout mLayoutTryAgain;
	
	private ArrayList<BookInfo> mBookList=new ArrayList<BookInfo>();
	private LoadCateBooks mLoadCateBooks;
	
	/**
	 * Read by getItemCount; while it is false the item count equals the number of books.
	 */
	private boolean mShowFooter=false;//是否显示加载更多
	
	private String mCateid;
	private String mCateName;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        mContext=this;
        setContentView(R.layout.activity_booklist_cate);
        
        // Without extras both ids stay null, and the null name is what setupToolbar later passes
        // to setTitle.
        if(getIntent().getExtras()!=null){
        	mCateid=getIntent().getStringExtra("cateid");
        	mCateName=getIntent().getStringExtra("catename");
        }
        
        toolbar = findViewById(R.id.toolbar);
        // Computed before setupToolbar, which reads it as the toolbar's top padding.
        mStatusSize = CommonUtils.getStatusHeight(this);
        setupToolbar();

        recyclerView = findViewById(R.id.rv_speaker_booklist);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setHasFixedSize(true);
        mAdapter = new BookListAdapter(mBookList);
        recyclerView.setAdapter(mAdapter);
        // The dialog and the retry layout must both exist before setUpEverything, since
        // loadAllLists shows the one and hides the other.
        dialog=new  ProgressDialog(this);
        dialog.setMessage(getString(R.string.load_loading));
        
        mLayoutTryAgain=findViewById(R.id.state_container);
        // A tap on the retry layout runs the whole load again with a new task.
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
        
        // Top padding of the status bar height pushes the toolbar's content below the status bar.
        toolbar.setPadding(0, mStatusSize, 0, 0);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
     
        // Set last, from the name extra that onCreate reads before calling this method.
        actionBar.setTitle(mCateName);
    }
    
    /**
     * 加载全部列表
     */
    private void loadAllLists()
    {
    	// Each call builds a new task, since an AsyncTask can run only once; mLoadCateBooks keeps
    	// the latest one so onDestroy can cancel it.
    	dialog.show();
    	mLayoutTryAgain.setVisibility(View.GONE);
    	mLoadCateBooks=new LoadCateBooks();
    	mLoadCateBooks.execute();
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
        // After cancel, AsyncTask does not call onPostExecute, so the task no longer touches this
        // activity's views; dismissing keeps the dialog window from outliving the activity.
        if (mLoadCateBooks != null) mLoadCateBooks.cancel(true);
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
		// Returns true for every item after the base class has seen it; only the search item
		// starts NetSearchWordsActivity, with no transition animation.
		super.onOptionsItemSelected(item);
		int itemId=item.getItemId();
		if(itemId==R.id.ab_search)
		{
			Intent intent=new Intent(this, NetSearchWordsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			MainApplication.getInstance().addActivity(this);
		}
		return true;
	}
	
	/**
	 * Fetches the category's books on a background thread into the task's own list, which replaces
	 * mBookList's items on success. Returns false when the response is null or any parse step
	 * throws.
	 */
	class LoadCateBooks extends AsyncTask<Void, Void, Boolean> {
		
		private ArrayList<BookInfo> mLoadedList = new ArrayList<BookInfo>();
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try{
				JsonObject json = null;
				
				// The request carries a fixed language value and the category id taken from the
				// intent.
				Map<String, Object> mapParam = new HashMap<String, Object>();
				mapParam.put("language", "cht");
				mapParam.put("cid", mCateid);
				json = HttpUtil.postResposeJsonObject(Urls.CATEGORY_INFO, mapParam, mContext, false);
				
				if(json==null)
				{
					return false;
				}
				
				// Expects the books at Info[0].Categorydetail. A missing key or an empty Info
				// array throws, which the catch turns into false; an empty Categorydetail array
				// succeeds with zero books and empties the grid.
				JsonArray infoArray = json.get("Info").getAsJsonArray();
				JsonArray bookArray = infoArray.get(0).getAsJsonObject()
						.get("Categorydetail").getAsJsonArray();
				
				// 下面开始循环读取每一项
				for (int i = 0; i < bookArray.size(); i++) {
					
					JsonObject bookJson = bookArray.get(i).getAsJsonObject();
					BookInfo bookInfo = JsonUtils.deserialize(bookJson, BookInfo.class);
					
					// Items go into this task's list; the adapter's list takes them only in
					// onPostExecute, on the main thread.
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
			// The dialog closes on both outcomes; on failure the grid is hidden so only the retry
			// layout shows.
			dialog.dismiss();
			if(!result){
				mLayoutTryAgain.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
				ShowManager.showToast(mContext, R.string.load_nodata);
			}else{
				mLayoutTryAgain.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				mBookList.clear();
				mBookList.addAll(mLoadedList);
				// mBookList is the list the adapter already holds, so the reference stays the same
				// and notifyDataSetChanged redraws every cell.
				mAdapter.updateDataSet(mBookList);
			}
		}
		
		/**
		 * Besides cancelling the task it calls RequestThreadPool.finish(); onDestroy calls
		 * cancel(true) directly instead.
		 */
		public void cancleTask() {
			cancel(true);
			RequestThreadPool.finish();
		}
	}
	
	
	
	/**
	 * Binds the books in mList to grid cells inflated from item_booklistfragment_grid.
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
            return new BookListAdapter.ItemView(inflater.inflate(R.layout.item_booklistfragment_grid, parent, false));

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        	final BookInfo info = mList.get(position);
        	// The cast holds because onCreateViewHolder only returns ItemView; info is final so
        	// each cell's listener opens the book it was bound to.
        	ImageLoaderUtils.display(mContext, ((ItemView) holder).cover, info.getImg());	
        	((ItemView) holder).title.setText(info.getName());
        	((ItemView) holder).spetcher.setText(info.getSpetcher());
        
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
                	// The open count is sent as a string, made by appending an empty string.
                	intent.putExtra("bookopencount", info.getOpen_count()+"");
                	intent.putExtra("bookprice", info.getPrice());
                	intent.putExtra("bookfreeisall", info.getFreeIsAll());
                	mContext.startActivity(intent);
        			MainApplication.getInstance().addActivity(BooklistByCateActivity.this);
                }
            });
        }

        @Override
        public int getItemCount() {
        	// With mShowFooter false this is just mList.size(): nine books give nine cells, three
        	// rows of three. A null list gives zero.
        	int count = mShowFooter ? 1 : 0;
        	if(mList == null) return 0;
        	return mList.size() + count;
        }
        
        class ItemView extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView cover;
            private TextView title;
            private TextView spetcher;
            private ImageView menu;


            public ItemView(View itemView) {
                super(itemView);
                
                cover=itemView.findViewById(R.id.cover_listfragment);
                title=itemView.findViewById(R.id.title_listfragment);
                spetcher=itemView.findViewById(R.id.spetcher_listfragment);
            }

			@Override
			public void onClick(View v) {
				
			}
        }
    }
}
