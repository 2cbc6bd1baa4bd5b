/*
 * Shows the signed-in user's points record: a toolbar padded below the status bar and a vertical,
 * divided RecyclerView are set up, then an AsyncTask posts the user's uid to the points-list URL.
 * On the worker thread each entry of the reply's "list" array is parsed into a JifenInfo and its
 * price is summed into mJifenCount. onPostExecute, on the main thread, shows that total and moves
 * the records into the list the adapter already holds, or shows a no-data toast on any failure.
 * The search menu item opens a search activity.
 */
package com.velrelor.ibobarfm.my.widget;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.activity.BaseActivity;
import com.velrelor.ibobarfm.activity.NetSearchWordsActivity;
import com.velrelor.ibobarfm.commons.Common;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.json.JifenInfo;
import com.velrelor.ibobarfm.net.HttpUtil;
import com.velrelor.ibobarfm.net.RequestThreadPool;
import com.velrelor.ibobarfm.uitl.CommonUtils;
import com.velrelor.ibobarfm.uitl.JsonUtils;
import com.velrelor.ibobarfm.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JifenActivity extends BaseActivity {

	private Context mContext;
	private TextView mTxtJifenCount;
	private RecyclerView recyclerView;
	private JifenListAdapter mAdapter;
	private String TAG = "JifenActivity";
	private int mJifenCount = 0;
	private LoadJifenInfo mLoadJifenList;
	private ActionBar actionBar;
	/**
	 * Status bar height in pixels, used as the toolbar's top padding so the toolbar sits below the
	 * status bar.
	 */
	private int mStatusSize;
	/**
	 * Read only by getItemCount, where true adds one row to the count; it starts false.
	 */
	private boolean mShowFooter = false;

	/**
	 * This one list instance is given to the adapter. LoadJifenInfo parses into its own list and
	 * onPostExecute (main thread) puts those records here, so updateDataSet receives the same
	 * reference and only its notify call changes what is shown.
	 */
	private ArrayList<JifenInfo> mJifenList = new ArrayList<JifenInfo>();
	private Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		mContext = this;
		setContentView(R.layout.activity_jifen);

		toolbar = findViewById(R.id.toolbar);
		mStatusSize = CommonUtils.getStatusHeight(this);// 获取状态栏高度
		// Must run after mStatusSize is read, since setupToolbar applies it as padding.
		setupToolbar();

		mTxtJifenCount = findViewById(R.id.jifen_count);
		recyclerView = findViewById(R.id.rv_jifen_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this.mContext));
		recyclerView.setHasFixedSize(true);
		mAdapter = new JifenListAdapter(mJifenList);
		recyclerView.setAdapter(mAdapter);
		recyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
		setUpEverything();
	}

	private void setUpEverything() {
		loadAllLists();
	}

	private void setupToolbar() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back);

		actionBar.setDisplayHomeAsUpEnabled(true);
		toolbar.setPadding(0, mStatusSize, 0, 0);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		actionBar.setTitle(R.string.account_jifen_record);
	}

	private void loadAllLists() {
		// A new task is made on each load because an AsyncTask instance can be executed only once.
		mLoadJifenList = new LoadJifenInfo();
		mLoadJifenList.execute();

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
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_bar_search, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The super result is ignored and true is returned for every item; home-up is handled by
		// the toolbar's navigation listener instead.
		super.onOptionsItemSelected(item);
		if (item.getItemId() == R.id.ab_search) {
			Intent searchIntent = new Intent(this, NetSearchWordsActivity.class);
			searchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			startActivity(searchIntent);

			MainApplication.getInstance().addActivity(this);
		}
		return true;
	}

	// 积分记录

	class LoadJifenInfo extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Records are collected here on the worker thread, so the adapter's list is only touched
		 * on the main thread in onPostExecute.
		 */
		private ArrayList<JifenInfo> mLoaded = new ArrayList<JifenInfo>();
		@Override
		protected Boolean doInBackground(Void... objects) {
			try {
				Map<String, Object> params = new HashMap<String, Object>();

				params.put("uid", MainApplication.getInstance().mUserId);
				JsonObject jsonObject = HttpUtil.postResposeJsonObject(
						Urls.JIFEN_LIST, params, JifenActivity.this.mContext,
						false);
				// A null reply from HttpUtil counts as failure, so onPostExecute shows the no-data
				// toast and leaves the screen as it was.
				if (null == jsonObject) {
					return false;
				}

				// If "list" is absent, Gson's get returns null and getAsJsonArray throws; the
				// catch turns this into false, and records parsed before any failure are never
				// shown.
				JsonArray array = jsonObject.get("list").getAsJsonArray();
				JifenInfo jifenInfo;
				for (int i = 0; i < array.size(); i++) {
					JsonObject itemObject = array.get(i).getAsJsonObject();
					jifenInfo = JsonUtils.deserialize(itemObject,
							JifenInfo.class);
					// The total is the sum of every record's price. For example, +10, +5 and -3
					// give 12. The total is not reset, so a second run would add on top of the
					// first.
					mJifenCount += jifenInfo.getPrice();
					mLoaded.add(jifenInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// On failure the count text and list keep what they showed before.
			if (!success) {
				ShowManager.showToast(JifenActivity.this.mContext,
						R.string.load_nodata);
				return;
			}
			// With an empty array the total shown is 0 and the list is cleared to no rows.
			mTxtJifenCount.setText(mJifenCount + "");
			recyclerView.setVisibility(View.VISIBLE);
			mJifenList.clear();
			mJifenList.addAll(mLoaded);
			mAdapter.updateDataSet(mJifenList);
			return;
		}

		/**
		 * cancel(true) may interrupt the worker thread, and a cancelled task runs onCancelled
		 * instead of onPostExecute, so nothing is shown.
		 */
		public void cancleTask() {
			cancel(true);
			RequestThreadPool.finish();

		}
	}

	class JifenListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private ArrayList<JifenInfo> mList;
		/**
		 * Scratch values overwritten on every bind; they hold only the last bound row's data.
		 */
		private JifenInfo mJifenInfo;
		private String mJifenInfoDetail;
		private String mJifenInfoDate;
		private String mJifenInfoNumber;

		public JifenListAdapter(ArrayList<JifenInfo> list) {
			super();
			this.mList = list;
		}

		/**
		 * Swaps the reference and redraws every row; JifenActivity passes the same list the
		 * adapter already has.
		 */
		public void updateDataSet(ArrayList<JifenInfo> list) {
			this.mList = list;
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// attachToRoot is false because RecyclerView adds the row view itself.
			return new ItemView(inflater.inflate(R.layout.item_my_jifen,
					parent, false));
		}

		class ItemView extends RecyclerView.ViewHolder implements
				View.OnClickListener {
			public TextView mJifenDetail;
			public TextView mJifenDate;
			public TextView mJifenNumber;

			public ItemView(View convertView) {
				super(convertView);
				mJifenDetail = convertView
						.findViewById(R.id.jifen_detil);
				mJifenDate = convertView
						.findViewById(R.id.jifen_date);
				mJifenNumber = convertView
						.findViewById(R.id.jifen_number);
			}

			@Override
			public void onClick(View view) {

			}

		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
			// A null record returns early, leaving the row's views as they were.
			mJifenInfo = mList.get(pos);
			if (mJifenInfo == null) {
				return;
			}
			ItemView row = (ItemView) holder;
			mJifenInfoDetail = mJifenInfo.getType();
			row.mJifenDetail.setText(mJifenInfoDetail);

			mJifenInfoDate = Common.getTimeFromParses(mJifenInfo
					.getCreate_time().longValue());
			row.mJifenDate.setText(mJifenInfoDate);

			// Positive prices get a plus sign: 10 shows "+10", -3 shows "-3" and 0 shows "0".
			if(mJifenInfo.getPrice() > 0 ){
				mJifenInfoNumber = "+"+mJifenInfo.getPrice();
			}else{
				mJifenInfoNumber = ""+mJifenInfo.getPrice();
			}
			row.mJifenNumber.setText(mJifenInfoNumber);

		}

		@Override
		public int getItemCount() {
			// One extra row is counted when mShowFooter is true; a null list counts as 0 rows.
			final int size = mShowFooter ? 1 : 0;
			if (null == mList) {
				return 0;
			} else {
				return mList.size() + size;
			}
		}
	}

}
