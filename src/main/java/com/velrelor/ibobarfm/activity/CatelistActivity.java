/*
 * Shows one category's books in swipeable tabs, one tab per tag of the category. onCreate reads
 * cateid and catename, then starts LoadNetCateTagInfo behind a progress dialog, and tapping the
 * state container reruns the same load. On success the tags replace mCateTagList, and only then
 * are the toolbar, tabs and pager built. Each page is a BookListFragment for the category and one
 * tag. On failure the state container is shown together with a toast.
 */
package com.velrelor.ibobarfm.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.fragment.BookListFragment;
import com.velrelor.ibobarfm.json.CateTagInfo;
import com.velrelor.ibobarfm.net.HttpUtil;
import com.velrelor.ibobarfm.net.RequestThreadPool;
import com.velrelor.ibobarfm.uitl.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatelistActivity extends BaseActivity {
	 private String TAG="CatelistActivity";
	private Context mContext;
	private String mCateid;
	private String mCateName;
	private Toolbar toolbar;
	private ActionBar actionBar;
	private int mStatusSize;
	private LoadNetCateTagInfo mLoadCateTagList;
	private ProgressDialog dialog;
	private ViewPager mViewPager;
	private FrameLayout mLayoutTryAgain;
	private ArrayList<CateTagInfo> mCateTagList = new ArrayList<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		if (getIntent().getExtras() != null) {
			mCateid = getIntent().getStringExtra("cateid");
			mCateName=getIntent().getStringExtra("catename");
		}
		mContext = this;
		setContentView(R.layout.activity_catelist);
		toolbar = findViewById(R.id.toolbar);
			mStatusSize = CommonUtils.getStatusHeight(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.load_loading));
		// Works as a retry button: each tap starts a new load task and shows the dialog again.
		mLayoutTryAgain=findViewById(R.id.state_container);
		mLayoutTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUpEverything();
			}
		});
		setUpEverything();
	}

	private void setUpEverything() {
		loadAllLists();
	}

	/**
	 * Called only after a successful load, so the title and back arrow appear once the tags have
	 * arrived.
	 */
	private void setupToolbar() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		actionBar = getSupportActionBar();
		// 设置返回icon
		actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back);
		actionBar.setDisplayHomeAsUpEnabled(true);
		toolbar.setPadding(0, mStatusSize, 0, 0);
		//Specify a navigation click listener for the Action Bar's app icon.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		actionBar.setTitle(mCateName);
	}

	private void loadAllLists() {
		dialog.show();
		mLoadCateTagList = new LoadNetCateTagInfo();
		mLoadCateTagList.execute();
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
		// Cancelling stops onPostExecute from building tabs on a destroyed activity.
		if (mLoadCateTagList != null) mLoadCateTagList.cancel(true);
		if (dialog != null && dialog.isShowing()) dialog.dismiss();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.playlit_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	

	/**
	 * Fetches the category's tag list. It returns false for a null response or for any parse
	 * exception.
	 */
	class LoadNetCateTagInfo extends AsyncTask<Void, Void, Boolean> {
		// This load's tags, parsed off the main thread; onPostExecute puts them in mCateTagList.
		private ArrayList<CateTagInfo> mLoadedList = new ArrayList<>();

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Map<String, Object> requestParams = new HashMap<String, Object>();
				requestParams.put("language", "cht");
				// The category id from the intent selects which category's info comes back.
				requestParams.put("cid",mCateid);
				JsonObject json = HttpUtil.postResposeJsonObject(Urls.CATEGORY_INFO, requestParams, CatelistActivity.this, false);
				if(json==null)
					return false;
				JsonArray info = json.get("Info").getAsJsonArray();
				// Tags are read from the second element of the Info array. If Info has fewer than
				// two elements, or that element lacks Tags, the exception makes the load fail.
				JsonArray tags=info.get(1).getAsJsonObject().get("Tags").getAsJsonArray();
				for (int i = 0; i < tags.size(); i++) {
					// Each tag is parsed with the app-wide Gson instance rather than JsonUtils.
					CateTagInfo tagInfo = MainApplication.gsonInstance().fromJson(tags.get(i), CateTagInfo.class);
					mLoadedList.add(tagInfo);
				}

				return true;

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			dialog.dismiss();
			if (!success) {
				mLayoutTryAgain.setVisibility(View.VISIBLE);
				ShowManager.showToast(mContext, R.string.load_nodata);
			}else{
				// Hides the retry container in case an earlier attempt had shown it.
				mLayoutTryAgain.setVisibility(View.GONE);
				mCateTagList.clear();
				mCateTagList.addAll(mLoadedList);
				setupToolbar();
				setupTabs();
			}
		}
		public void cancleTask() {
			cancel(true);
			RequestThreadPool.finish();
		}
	}

	/**
	 * The tab count follows mCateTagList: three tags give three tabs, and none gives a single all
	 * tab.
	 */
	private void setupTabs() {
		mViewPager = findViewById(R.id.viewpager);
		TabLayout tabLayout = findViewById(R.id.sliding_tabs);
		if(mCateTagList.size()>0){
			for(int i=0;i<mCateTagList.size();i++){
				tabLayout.addTab(tabLayout.newTab().setText(mCateTagList.get(i).getName()));
			}
		}else{
			tabLayout.addTab(tabLayout.newTab().setText(R.string.str_all));
		}
		setupViewPager(mViewPager);
		// Ties tab selection to page swipes. The pager's adapter must already be set, which
		// setupViewPager does just before.
		tabLayout.setupWithViewPager(mViewPager);
	}

	private void setupViewPager(ViewPager viewPager) {
		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
		if(mCateTagList.size()>0) {
			for (int i = 0; i < mCateTagList.size(); i++) {
				BookListFragment fragment = BookListFragment.newInstance(mCateid, mCateTagList.get(i).getId(), mCateTagList.get(i).getName());
				adapter.addFragment(fragment, mCateTagList.get(i).getName());
			}
		}else{
			// With no tags, the single page gets a null tag id and name and is titled with
			// str_all.
			BookListFragment fragment = BookListFragment.newInstance(mCateid, null, null);
			adapter.addFragment(fragment, getString(R.string.str_all));
		}

		viewPager.setAdapter(adapter);
	}

	/**
	 * Keeps fragments and titles in two parallel lists, so index i in one matches index i in the
	 * other. All addFragment calls happen before viewPager.setAdapter.
	 */
	public static class MyPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> mFragments = new ArrayList<>();
		private final List<String> mFragmentTitles = new ArrayList<>();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		public void addFragment(Fragment fragment, String title) {
			mFragments.add(fragment);
			mFragmentTitles.add(title);
		}
		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
		@Override
		public int getCount() {
			return mFragments.size();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitles.get(position);
		}
	}
	
}
