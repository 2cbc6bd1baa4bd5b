/*
 * Shows the signed-in user's collected books in a list and lets the user remove one from the
 * collection. onCreate builds the toolbar, list, progress dialog and retry area, then calls
 * setUpEverything, which shows the dialog and runs a LoadCollectList task. That task fetches the
 * list off the main thread, fills mBookList and tells the adapter to refresh. The adapter draws
 * the rows from mBookList, the same list object, so removals made in delData show at once.
 * Deleting sends a request and, on success, drops the book from mBookList.
 */
package com.velrelor.ibobarfm.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.velrelor.ibobarfm.uitl.OkHttpUtils;
import com.velrelor.ibobarfm.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍收藏Activity
 *
 */
public class CollectActivity extends BaseActivity {
	/**
	 * 常量标识<br>
	 */
	private String TAG = "CollectActivity";
	/**
	 * 上下文引用声明<br>
	 */
	private Context mContext;
	/**
	 * Toolbar声明<br>
	 */
	private Toolbar toolbar;
	/**
	 * 书籍收藏RecyclerView<br>
	 */
	private RecyclerView recyclerView;
	/**
	 * BookListAdapter声明<br>
	 */
	private BookListAdapter mAdapter;
	/**
	 * 状态栏高度<br>
	 */
	private int mStatusSize;
	/*
	 * Book list (to populate the RV)
	 */
	private ArrayList<BookInfo> mBookList = new ArrayList<BookInfo>();
	private boolean mShowFooter = false; // 是否展示底布局

	/** 加载网络数据对话框 **/
	private ProgressDialog dialog;
	/**
	 * Full-screen state area that doubles as the retry button: shown after a failed load, hidden
	 * again each time loading starts.
	 */
	private FrameLayout mLayoutTryAgain;
	private ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		mContext = this;
		setContentView(R.layout.activity_collect);
		toolbar = findViewById(R.id.toolbar);
		// Must be read before setupToolbar, which pads the toolbar top by this height.
		mStatusSize = CommonUtils.getStatusHeight(this);
		setupToolbar();
		recyclerView = findViewById(R.id.rv_collect_booklist);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		recyclerView.setHasFixedSize(true);
		// The adapter gets mBookList itself, not a copy, so later clear/addAll/remove calls on
		// mBookList change what it draws.
		mAdapter = new BookListAdapter(mBookList);
		recyclerView.setAdapter(mAdapter);
		recyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
		// The dialog must exist before setUpEverything runs, since that method shows it straight
		// away.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.load_loading));

		mLayoutTryAgain = findViewById(R.id.state_container);
		mLayoutTryAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry just repeats the first load and replaces mLoadTask with a new task.
				setUpEverything();
			}
		});

		setUpEverything();
	}

	/**
	 * 启动界面
	 */
	private void setUpEverything() {
		/*
		 * Show the loading dialog and start loading the list
		 */
		dialog.show();
		// Hides the retry area while a request is in flight; onPostExecute shows it again only on
		// failure.
		mLayoutTryAgain.setVisibility(View.GONE);
		loadAllLists();
	}

	private void setupToolbar() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Top padding equals mStatusSize, so the toolbar's content is pushed down by that many
		// pixels.
		toolbar.setPadding(0, mStatusSize, 0, 0);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		actionBar.setTitle(R.string.account_collect);
	}

	/**
	 * 加载书籍收藏列表
	 */
	private void loadAllLists() {
		// Each call makes a new task, as an AsyncTask instance can only be executed once.
		mLoadTask = new LoadCollectList();
		mLoadTask.execute();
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
		// A cancelled AsyncTask does not run onPostExecute, so the finished task will not touch
		// the dialog or views of a destroyed screen.
		if (mLoadTask != null) mLoadTask.cancel(true);
		if (dialog.isShowing()) dialog.dismiss();
	}

	/**
	 * 加载书籍收藏异步加载任务
	 */
	private LoadCollectList mLoadTask;
	/**
	 * Fetches the user's collected books into mLoaded; onPostExecute puts them in mBookList. Returns
	 * false on a null response or any exception; true otherwise, even for an empty list.
	 */
	class LoadCollectList extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Books from one request are gathered here off the main thread and only copied into
		 * mBookList on the main thread in onPostExecute.
		 */
		private ArrayList<BookInfo> mLoaded = new ArrayList<BookInfo>();

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Map<String, Object> entityParas = new HashMap<String, Object>();
				// Request body: a fixed language code plus the current user's id.
				entityParas.put("language", "cht");
				entityParas.put("uid", MainApplication.getInstance().mUserId);
				JsonObject json = HttpUtil.postResposeJsonObject(Urls.COLLECT_LIST, entityParas, mContext, false);
				if (null == json) {
					return false;
				}
				// A missing "list" or "tag" key throws and is caught below as a failure; mBookList
				// stays as it was.
				JsonArray bookListJson = json.get("list").getAsJsonArray();
				for (int i = 0; i < bookListJson.size(); i++) {
					JsonObject bookObj = bookListJson.get(i).getAsJsonObject();
					BookInfo book = JsonUtils.deserialize(bookObj, BookInfo.class);
					// The same tag list object is passed to setBookTagInfo on each inner pass, so
					// after the loop the book holds every tag. With three tags it is set three
					// times, ending with all three.
					JsonArray tagArray = bookObj.get("tag").getAsJsonArray();
					ArrayList<BookTagInfo> bookTagList = new ArrayList<BookTagInfo>();
					for (int j = 0; j < tagArray.size(); j++) {
						JsonObject tagObj = tagArray.get(j).getAsJsonObject();
						BookTagInfo bookTag = JsonUtils.deserialize(tagObj, BookTagInfo.class);
						bookTagList.add(bookTag);
						book.setBookTagInfo(bookTagList);
					}
					mLoaded.add(book);
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread whatever the result, so the loading dialog is closed in both
			// cases.
			dialog.dismiss();
			if (!result) {
				// On failure mBookList keeps its old contents and the user can tap the retry area.
				mLayoutTryAgain.setVisibility(View.VISIBLE);
				ShowManager.showToast(mContext, R.string.load_nodata);
				return;
			}
			mLayoutTryAgain.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			// Clearing before addAll replaces the old rows instead of adding to them. An empty
			// "list" leaves an empty, visible RecyclerView.
			mBookList.clear();
			mBookList.addAll(mLoaded);
			mAdapter.updateDataSet(mBookList);
		}

		public void cancleTask() {
			cancel(true);
			RequestThreadPool.finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bar_search, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, search or not, so the event is always treated as handled
		// here.
		super.onOptionsItemSelected(item);
		if (item.getItemId() == R.id.ab_search) {
			Intent search = new Intent(CollectActivity.this, NetSearchWordsActivity.class);
			search.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(search);
			MainApplication.getInstance().addActivity(CollectActivity.this);

		}
		return true;
	}

	/*
	* Adapter to display recycler view.
	*/
	class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private ArrayList<BookInfo> mList;

		public BookListAdapter(ArrayList<BookInfo> list) {
			this.mList = list;
		}

		public void updateDataSet(ArrayList<BookInfo> list) {
			// The list is only swapped by reference. onPostExecute passes mBookList, the same
			// object, and notifyDataSetChanged then rebinds every row.
			this.mList = list;
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// create a new view
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View rootview = inflater.inflate(R.layout.item_booklistfragment, parent, false);
			return new ItemView(rootview);
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			// position is captured in final variables by the listeners below, so each row's
			// handlers act on the index it had when it was last bound.
			final BookInfo info = mList.get(position);
			ImageLoaderUtils.display(mContext, ((ItemView) holder).cover, info.getImg());
			((ItemView) holder).title.setText(info.getName());
			((ItemView) holder).description.setText(info.getDescription());
			((ItemView) holder).spetcher.setText(info.getSpetcher());
			((ItemView) holder).score.setText(info.getGrade());
			((ItemView) holder).playCount.setText(info.getOpen_count() + getString(R.string.play_count_end));
			((ItemView) holder).menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is anchored to the description text. Its click handler ignores
					// which item was chosen, so any item leads to the delete confirmation.
					PopupMenu popupMenu = new PopupMenu(mContext, ((ItemView) holder).description);
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							new AlertDialog.Builder(mContext)
									.setTitle(mContext.getString(R.string.sure_to_delete_book))
									.setPositiveButton(mContext.getString(R.string.sure), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// delete runs only after the user confirms; the
													// negative button just closes the dialog.
													delData(position);
													dialog.dismiss();
												}
											}
									)
									.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
							return true;
						}
					});
					popupMenu.inflate(R.menu.popmenu);
					popupMenu.show();
				}
			});
			((ItemView) holder).itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext, BookinfoActivity.class);
					i.putExtra("bookid", info.getGoodsid());
					i.putExtra("bookname", info.getName());
					i.putExtra("bookimg", info.getImg());
					i.putExtra("bookgrade", info.getGrade());
					i.putExtra("bookspetcher", info.getSpetcher());
					i.putExtra("bookdescription", info.getDescription());
					i.putExtra("bookcategoryid", info.getCategoryid());
					i.putExtra("booktaginfo", info.getBookTagInfo());
					// The open count is sent as a String by appending an empty string.
					i.putExtra("bookopencount", info.getOpen_count() + "");
					i.putExtra("bookprice", info.getPrice());
					i.putExtra("bookfreeisall",info.getFreeIsAll());
					mContext.startActivity(i);
					MainApplication.getInstance().addActivity(CollectActivity.this);
				}
			});
			((ItemView) holder).itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Single-entry list dialog. The handler ignores which, so picking the one
					// entry deletes the row without a further confirm.
					final String[] items = new String[]{"刪除"};
					AlertDialog.Builder builder = new AlertDialog.Builder(CollectActivity.this);
					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delData(position);
						}
					});
					builder.show();
					return true;
				}
			});
		}

		@Override
		public int getItemCount() {
			// Row count is the list size plus one when mShowFooter is on. With five books and the
			// footer off, this gives 5. A null list gives 0.
			int footer = 0;
			if (mShowFooter) {
				footer = 1;
			}
			if (mList == null) return 0;
			return mList.size() + footer;
		}

		/**
		 * 请求服务器取消收藏，成功后从mBookList移除该数据，通知RecyclerView更新界面
		 */
		public void delData(int position) {
			// With one book left, any stale position is forced to 0.
			if (mBookList.size() == 1) {
				position = 0;
			}
			// A position one past the end is moved back to the last row. With three books and
			// position 3, the book at 2 is used.
			if (mBookList.size() == position) {
				position = position - 1;
			}
			// The book is read before the request is sent. The removal after the response looks up
			// its index then, as earlier removals may have moved it.
			final BookInfo bookInfo = mBookList.get(position);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("gid", bookInfo.getGoodsid() + "");//商品ID
			params.put("cid", bookInfo.getCategoryid());//分类ID
			params.put("uid", MainApplication.getInstance().mUserId);
			OkHttpUtils.ResultCallback callback = new OkHttpUtils.ResultCallback<String>() {
				@Override
				public void onSuccess(String response) {
					JSONObject json;
					try {
						json = new JSONObject(response);
						// result 1 means removed on the server and 0 means refused. Any other
						// value shows nothing and leaves the list as it is.
						if (json.getInt("result") == 1) {
							ShowManager.showToast(mContext, R.string.collection_cancel_success);
							int index = mBookList.indexOf(bookInfo);
							// A book already gone from mBookList, for example after a reload, is
							// left alone.
							if (index < 0) return;
							mBookList.remove(index);

							// After removing index 1 of four rows, the range update rebinds the
							// three remaining rows. Their listeners then capture positions 0 to 2
							// again, not their old ones.
							notifyItemRemoved(index);//告诉数据源刷新
							//如果不写这个，则删除条目时无动画特效
							notifyItemRangeChanged(0,mBookList.size());
						} else if (json.getInt("result") == 0) {
							ShowManager.showToast(mContext, R.string.collection_cancel_fail);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// A network failure leaves the list and row unchanged and shows the failure message.
				@Override
				public void onFailure(Exception e) {
					ShowManager.showToast(mContext, R.string.collection_cancel_fail);
				}
			};
			// Sent without waiting; the callbacks decide whether the row is removed.
			OkHttpUtils.post(Urls.COLLECT_DEL_BOOK, callback, params);


		}

		class ItemView extends RecyclerView.ViewHolder implements View.OnClickListener {
			private ImageView cover;
			private TextView title;
			private TextView spetcher;
			private TextView description;
			private TextView score;
			private ImageView menu;
			private TextView playCount;

			public ItemView(View itemView) {
				super(itemView);
				cover = itemView.findViewById(R.id.cover_listfragment);
				title = itemView.findViewById(R.id.title_listfragment);
				spetcher = itemView.findViewById(R.id.spetcher_listfragment);
				description = itemView.findViewById(R.id.descreption_listfragment);
				score = itemView.findViewById(R.id.score_listfragment);
				menu = itemView.findViewById(R.id.menu_listfragment);
				playCount = itemView.findViewById(R.id.playlist_listen_count);
				// Each row built here shows its overflow menu icon, which opens the delete popup.
				menu.setVisibility(View.VISIBLE);
			}

			@Override
			public void onClick(View v) {
			}

		}
	}
}
