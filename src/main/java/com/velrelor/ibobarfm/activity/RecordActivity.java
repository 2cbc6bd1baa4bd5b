// Urls.RECORD_LIST: POST language=cht, uid; answer {"list":[{book fields as BookInfo..., "tag":[{"id","name"}]}]}.
// Urls.RECORD_DEL_BOOK: POST gid, cid, uid; answer {"result":1} deleted / {"result":0} failed.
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

import com.google.gson.JsonObject;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.fragment.BookListFragment;
import com.velrelor.ibobarfm.json.BookInfo;
import com.velrelor.ibobarfm.net.HttpUtil;
import com.velrelor.ibobarfm.uitl.CommonUtils;
import com.velrelor.ibobarfm.uitl.ImageLoaderUtils;
import com.velrelor.ibobarfm.uitl.OkHttpUtils;
import com.velrelor.ibobarfm.widget.DividerItemDecoration;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 收听记录Activity（与 CollectActivity 的收藏列表同样的做法）
 */
public class RecordActivity extends BaseActivity {
	private Context mContext;
	private RecyclerView recyclerView;
	private BookListAdapter mAdapter;
	/**
	 * Starts empty, so no rows appear before the first load. A successful load replaces it, and a
	 * successful delete removes entries from it in place.
	 */
	private ArrayList<BookInfo> mBookList = new ArrayList<BookInfo>();
	/** 加载网络数据对话框 **/
	private ProgressDialog dialog;
	private FrameLayout mLayoutTryAgain;
	/**
	 * Kept so onDestroy can cancel a load still in progress.
	 */
	private LoadRecordList mLoadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so MainApplication.finishAllActivity can close it.
		MainApplication.getInstance().addActivity(this);
		mContext = this;
		setContentView(R.layout.activity_collect);
		setupToolbar();
		recyclerView = findViewById(R.id.rv_collect_booklist);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		recyclerView.setHasFixedSize(true);
		mAdapter = new BookListAdapter();
		recyclerView.setAdapter(mAdapter);
		recyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.load_loading));

		mLayoutTryAgain = findViewById(R.id.state_container);
		mLayoutTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry runs the whole load again, including the dialog.
				setUpEverything();
			}
		});

		setUpEverything();
	}

	private void setUpEverything() {
		dialog.show();
		mLayoutTryAgain.setVisibility(View.GONE);
		// Each call creates a new task, and only the latest one is kept for cancelling.
		mLoadTask = new LoadRecordList();
		mLoadTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) can interrupt the background work, and a cancelled AsyncTask skips
		// onPostExecute, so views are not touched after the activity is destroyed.
		if (mLoadTask != null) mLoadTask.cancel(true);
		// Dismissed here because a dialog still showing would outlive its activity window.
		if (dialog.isShowing()) dialog.dismiss();
	}

	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.acc_history);
		// Adds top padding equal to the status bar height from CommonUtils, so the toolbar content
		// starts below it.
		toolbar.setPadding(0, CommonUtils.getStatusHeight(this), 0, 0);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 加载收听记录
	 */
	class LoadRecordList extends AsyncTask<Void, Void, ArrayList<BookInfo>> {
		@Override
		protected ArrayList<BookInfo> doInBackground(Void... params) {
			try {
				Map<String, Object> entityParas = new HashMap<String, Object>();
				entityParas.put("language", "cht");
				entityParas.put("uid", MainApplication.getInstance().mUserId);
				// A null reply or a missing "list" key throws inside the try, and the catch turns
				// that into a null result.
				JsonObject json = HttpUtil.postResposeJsonObject(Urls.RECORD_LIST, entityParas, mContext, false);
				return BookListFragment.parseBooks(json.get("list").getAsJsonArray());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<BookInfo> books) {
			dialog.dismiss();
			// On failure the list keeps whatever it showed before, and only the retry layout and a
			// toast are added.
			if (books == null) {
				mLayoutTryAgain.setVisibility(View.VISIBLE);
				ShowManager.showToast(mContext, R.string.load_nodata);
				return;
			}
			recyclerView.setVisibility(View.VISIBLE);
			// The adapter reads mBookList directly, so swapping the field and then notifying is
			// enough to show the new data.
			mBookList = books;
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bar_search, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if (item.getItemId() == R.id.ab_search) {
			Intent search = new Intent(RecordActivity.this, NetSearchWordsActivity.class);
			search.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(search);
			// Has no effect after the first call, because addActivity skips activities it already
			// holds.
			MainApplication.getInstance().addActivity(RecordActivity.this);
		}
		return true;
	}

	class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View rootview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booklistfragment, parent, false);
			return new ItemView(rootview);
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			// The cast is safe because onCreateViewHolder only ever creates ItemView.
			final ItemView item = (ItemView) holder;
			final BookInfo info = mBookList.get(position);
			ImageLoaderUtils.display(mContext, item.cover, info.getImg());
			item.title.setText(info.getName());
			item.description.setText(info.getDescription());
			item.spetcher.setText(info.getSpetcher());
			item.score.setText(info.getGrade());
			// Open count followed by the suffix text from play_count_end.
			item.playCount.setText(info.getOpen_count() + getString(R.string.play_count_end));
			item.menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Anchored to the description text. Any item chosen from popmenu leads to the
					// same delete confirmation.
					PopupMenu popupMenu = new PopupMenu(mContext, item.description);
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem menuItem) {
							confirmDelete(info);
							return true;
						}
					});
					popupMenu.inflate(R.menu.popmenu);
					popupMenu.show();
				}
			});
			item.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opening a book goes through the shared BookListFragment helper, the same one
					// used elsewhere for book rows.
					BookListFragment.openBook(RecordActivity.this, info);
				}
			});
			// A long press reaches the same confirmation as the menu icon.
			item.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					confirmDelete(info);
					return true;
				}
			});
		}

		@Override
		public int getItemCount() {
			return mBookList.size();
		}

		private void confirmDelete(final BookInfo info) {
			new AlertDialog.Builder(mContext)
					.setTitle(mContext.getString(R.string.sure_to_delete_book))
					.setPositiveButton(mContext.getString(R.string.sure), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Starts the network delete, then closes the dialog; the row is
							// removed only after the server confirms.
							delData(info);
							dialog.dismiss();
						}
					})
					.setNegativeButton(mContext.getString(R.string.cancel), null)
					.show();
		}

		/**
		 * 请求服务器删除该条记录，成功后从列表移除
		 */
		public void delData(final BookInfo bookInfo) {
			Map<String, Object> params = new HashMap<String, Object>();
			// The goods id is sent as a string, while the category id and user id are sent as they
			// are.
			params.put("gid", bookInfo.getGoodsid() + "");//商品ID
			params.put("cid", bookInfo.getCategoryid());//分类ID
			params.put("uid", MainApplication.getInstance().mUserId);
			OkHttpUtils.post(Urls.RECORD_DEL_BOOK, new OkHttpUtils.ResultCallback<String>() {
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject json = new JSONObject(response);
						// Only result 1 removes the row. Result 0 shows the failure toast, and any
						// other value shows nothing.
						if (json.getInt("result") == 1) {
							ShowManager.showToast(mContext, R.string.bodan_del_success);
							// The position is looked up when the reply arrives, because the list
							// can change between the tap and the response. A result of -1 means
							// the book is no longer listed, so nothing is removed.
							int position = mBookList.indexOf(bookInfo);
							if (position >= 0) {
								mBookList.remove(position);
								// Notifies only the removed row instead of the whole data set.
								notifyItemRemoved(position);
							}
						} else if (json.getInt("result") == 0) {
							ShowManager.showToast(mContext, R.string.bodan_del_fail);
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON shows no toast and leaves the list
						// unchanged.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Exception e) {
					// Network failures show the same message as a server-side refusal.
					ShowManager.showToast(mContext, R.string.bodan_del_fail);
				}
			}, params);
		}

		class ItemView extends RecyclerView.ViewHolder {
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
				// Made visible in every row so the delete popup can always be reached from the
				// menu icon.
				menu.setVisibility(View.VISIBLE);
			}
		}
	}
}
