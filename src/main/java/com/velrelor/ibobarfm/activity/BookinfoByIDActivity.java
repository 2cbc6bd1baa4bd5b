/*
 * Shows one book's detail screen, fetched by id. onCreate reads the "bookid" and "bookcategoryid"
 * extras and starts LoadNetBookByID, which posts to the category-info endpoint and parses the book
 * list in the background. On success, its onPostExecute copies the first book's fields into
 * activity fields and calls setUpEverything. That method builds the toolbar, header, cover and the
 * two pager tabs from those fields, so the fields must be filled before any view setup runs. The
 * header buttons then handle favourites (check, add, remove), scoring, sharing, and a download
 * flow that loads the chapter list with LoadAlbumlistInfo and passes it to DownAllActivity. A
 * worker thread fetches the cover bitmap and posts it to handler, which blurs it into the header
 * image.
 */
package com.velrelor.ibobarfm.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.Common;
import com.velrelor.ibobarfm.commons.SharedPreManager;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.fragment.BookDetailFragment;
import com.velrelor.ibobarfm.fragment.BookInfoListFragment;
import com.velrelor.ibobarfm.info.MusicInfo;
import com.velrelor.ibobarfm.json.BookInfo;
import com.velrelor.ibobarfm.json.BookTagInfo;
import com.velrelor.ibobarfm.net.HttpUtil;
import com.velrelor.ibobarfm.net.RequestThreadPool;
import com.velrelor.ibobarfm.uitl.CommonUtils;
import com.velrelor.ibobarfm.uitl.ImageLoaderUtils;
import com.velrelor.ibobarfm.uitl.JsonUtils;
import com.velrelor.ibobarfm.uitl.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookinfoByIDActivity extends BaseActivity {

	private String TAG = BookinfoByIDActivity.class.getSimpleName();
	
	private TextView mTvBookTitle, mTvBookAuther,mTvBookOpenCount,mTvBookDes,mTvBookCollect;
	private SimpleDraweeView mSDBookImg;
	/**
	 * Open count of the first fetched book, as text; it is also copied into playlistCount for the
	 * listen-count label.
	 */
	private String StrBookOpenCount;
	private LoadNetBookByID mLoadNetBookInfo;
	/**
	 * Book id taken from the intent as a string; setHeaderView parses it with Integer.parseInt, so
	 * a non-numeric id throws there.
	 */
	private String mBookid;
	/**
	 * Category id from the "bookcategoryid" extra, 0 when the extra is absent; it is sent as "cid"
	 * in the info, favourite and share calls.
	 */
	private int mBookCateId;
	private int mBookPrice;
	private int mBookFreeIsAll;
	/**
	 * Grade string from the server; setHeaderView parses it as a float and halves it for the
	 * rating bar.
	 */
	private String mStrBookGrade;

	private ViewPager mViewPager;

	private RatingBar mRbBookScore;
	private View mVScore,mBtnCollect,mBtnDown, mVShare;
	
	private ProgressDialog dialog;
	private Toolbar toolbar;
	private ImageView albumArt;
	private SharedPreManager mPreManager;
	private int mUserId;
	private ActionBar actionBar;
	/**
	 * True only when the intent carried extras; when false the header detail is hidden and the
	 * description becomes the toolbar subtitle.
	 */
	private boolean isLocalPlaylist;
	private RelativeLayout headerDetail;
	private FrameLayout favLayout;
	/**
	 * Status-bar height in pixels, used as the toolbar's top padding.
	 */
	private int mStatusSize;
	/**
	 * Replaced by the first fetched book's tag list and handed to BookDetailFragment.
	 */
	private ArrayList<BookTagInfo> mBookTagList = new ArrayList<BookTagInfo>();

	private FrameLayout mLayoutTryAgain;
	private LoadAlbumlistInfo mLoadAlbumList;
	/**
	 * Cleared and refilled on each LoadAlbumlistInfo run, then sent whole to DownAllActivity.
	 */
	private ArrayList<MusicInfo> AlbumList = new ArrayList<MusicInfo>();
	/**
	 * LoadNetBookByID appends every parsed book here; only index 0 is ever read.
	 */
	private ArrayList<BookInfo> mBookList = new ArrayList<BookInfo>();
	private TextView playlistCountView;

	/**
	 * Mirrors the server's favourite state for this book and picks whether the collect button adds
	 * or removes it.
	 */
	private Boolean isCollect = false;
	/**
	 * Listen count as a decimal string; setHeaderView defaults it to "0" so Integer.parseInt never
	 * gets null.
	 */
	private String playlistCount;

	private String mStrBookName;
	private String mStrBookAuther;
	private String mStrBookDescription;
	private String mStrBookImg;
    private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);

		// Without extras, mBookid stays null and mBookCateId stays 0; the request is still sent
		// with those values.
		if (getIntent().getExtras() != null) {
			mBookid = getIntent().getStringExtra("bookid");
			mBookCateId = getIntent().getIntExtra("bookcategoryid", 0);
			isLocalPlaylist = true;
		}

		mContext = this;
		setContentView(R.layout.activity_book);

		headerDetail = findViewById(R.id.headerdetail);
		favLayout = findViewById(R.id.playlist_fav);
		toolbar = findViewById(R.id.toolbar);

        mStatusSize = CommonUtils.getStatusHeight(this);

		// The progress dialog must exist before loadBookinfoNet, which shows it immediately.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.load_loading));
		mLayoutTryAgain = findViewById(R.id.state_container);
		// The try-again container is shown after a failed load; tapping it repeats the whole
		// fetch.
		mLayoutTryAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadBookinfoNet();
			}
		});


		loadBookinfoNet();

	}
	
	/**
	 * Order matters: initUserId runs first so the button checks and CheckCollect see the stored
	 * user id, and setHeaderView finds the text views that setAlbumart then fills.
	 */
	private void setUpEverything() {
		initUserId();
		setupToolbar();
		setHeaderView();
		setAlbumart();
		setupTabs();
	}
	
	/**
	 * Copies the stored user id into the application only when it is positive, so a stored 0
	 * leaves the application's current id untouched.
	 */
	private void initUserId() {
		mPreManager = new SharedPreManager(this);
		mUserId = mPreManager.getInt(SharedPreManager.USER_KEY);
		if (mUserId > 0) {
			MainApplication.getInstance().mUserId = mUserId;
		}
	}
	
	/**
	 * Creates a new task on every call because an AsyncTask instance can be executed only once;
	 * the try-again view is hidden while loading.
	 */
	private void loadBookinfoNet() {
		dialog.show();
		mLayoutTryAgain.setVisibility(View.GONE);
		mLoadNetBookInfo = new LoadNetBookByID();
		mLoadNetBookInfo.execute();
	}
	
	private void setupToolbar() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Top padding equal to the status-bar height keeps the toolbar content below the status
		// bar.
		toolbar.setPadding(0, mStatusSize, 0, 0);
		toolbar.setTitle(mStrBookName);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BookinfoByIDActivity.this.onBackPressed();
			}
		});


		if (!isLocalPlaylist) {
			toolbar.setSubtitle(mStrBookDescription);
		}
	}

	private void setupTabs(){
		mViewPager = findViewById(R.id.viewpager);
		// The adapter must be set before setupWithViewPager, which rebuilds the tabs from the
		// adapter's page titles, so the two tabs added just below are replaced by the adapter's
		// order.
		setupViewPager(mViewPager);
		
		TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.book_detil)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.book_album)));
        tabLayout.setupWithViewPager(mViewPager);
	}
	
	
	/**
	 * Page 0 is the chapter list built from the book's name, id, image, author, category, price
	 * and free flag; page 1 is the description and tag list.
	 */
	private void setupViewPager(ViewPager viewPager) {
		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
		if (null != mBookTagList) {
			for (int i = 0; i < mBookTagList.size(); i++) {
			}
		}
		adapter.addFragment(BookInfoListFragment.newInstance(mStrBookName, mBookid, mStrBookImg, mStrBookAuther, mBookCateId, mBookPrice, mBookFreeIsAll),
				getString(R.string.book_album));
		adapter.addFragment(BookDetailFragment.newInstance(mStrBookDescription, mBookTagList),
				getString(R.string.book_detil));
		viewPager.setAdapter(adapter);
		
		
		
	}

	/**
	 * Posts user, category and book id. A result of 1 marks the book collected; 0 or 2 show the
	 * uncollected label; any other value leaves the label and flag as they were. JSON errors are
	 * only printed, and network failure changes nothing.
	 */
	private void CheckCollect() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", MainApplication.getInstance().mUserId);
		params.put("cid", mBookCateId);
		params.put("gid", mBookid);

		OkHttpUtils.ResultCallback<String> listener = new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject =  new JSONObject(response);
					if (jsonObject.getInt("result") == 1) {
						mTvBookCollect.setText(getString(R.string.book_collected));
						isCollect = true;
					}else if (jsonObject.getInt("result") == 0) {
						mTvBookCollect.setText(getString(R.string.book_collect));
						isCollect = false;
					}else if (jsonObject.getInt("result") == 2) {
						mTvBookCollect.setText(getString(R.string.book_collect));
						isCollect = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Exception e) {

			}
		};
		OkHttpUtils.post(Urls.COLLECT_CHECK, listener, params);
	}
	
	/**
	 * Binds header views from the fetched fields and wires the download, share, score and collect
	 * buttons; it ends by asking the server for the favourite state.
	 */
	private void setHeaderView() {
		albumArt = findViewById(R.id.book_art);
		mTvBookTitle = findViewById(R.id.book_title);
		mTvBookAuther = findViewById(R.id.book_auth);
		mTvBookOpenCount = findViewById(R.id.album_play_count);
		mTvBookDes = findViewById(R.id.book_details);
		mSDBookImg = findViewById(R.id.book_img);
		mRbBookScore = findViewById(R.id.book_score);
		mBtnCollect = findViewById(R.id.book_collect_button);
		mBtnDown = findViewById(R.id.download_book_button);
		mVScore = findViewById(R.id.view_score);
		mVShare = findViewById(R.id.share_book_button);
		mTvBookCollect = findViewById(R.id.book_collect_txt);

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				 R.mipmap.index_icn_earphone);
		ImageSpan imgSpan = new ImageSpan(BookinfoByIDActivity.this, bitmap,
				DynamicDrawableSpan.ALIGN_BASELINE);
		// The ImageSpan covers all four characters of "icon" (0 to 4), so only the earphone bitmap
		// shows and the count is appended after it.
		SpannableString spanString = new SpannableString("icon");
		spanString.setSpan(imgSpan, 0, 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		playlistCountView = findViewById(R.id.playlist_listen_count);
		playlistCountView.setText(spanString);


		if (playlistCount == null) {
			playlistCount = "0";
		}

		if(null != mStrBookGrade){
			// Halves the grade for the star bar; for example, "8" gives 4.0 stars. A non-numeric
			// grade makes Float.parseFloat throw.
			mRbBookScore.setRating(Float.parseFloat(mStrBookGrade)/2);
		}else{
			mRbBookScore.setRating(0);
		}

		// Counts above 10000 are shown in units of ten thousand with integer division, so 25000
		// shows as " 2" plus the unit string; exactly 10000 is shown as " 10000".
		int listenCount = Integer.parseInt(playlistCount);
		if (listenCount > 10000) {
			int tenThousands = listenCount / 10000;
			playlistCountView.append(" "+ tenThousands + getString(R.string.wan_str));
		} else {
			playlistCountView.append(" "+ playlistCount);
		}

		// Download needs a logged-in user. Paid users, or books priced 0, go on to load the
		// chapter list; unpaid users on a priced book get the pay dialog. Off Wi-Fi with net_limit
		// set, a confirmation dialog comes first.
		mBtnDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MainApplication.getInstance().mUserId > 0) {
					if (MainApplication.getInstance().isPaid) {
						if (Common.isWifiActive(mContext)) {
							mLoadAlbumList = new LoadAlbumlistInfo();
							mLoadAlbumList.execute();
						} else {
							if (MainApplication.getInstance().net_limit) {
								showNetNoticeDialog();
							}else{
								mLoadAlbumList = new LoadAlbumlistInfo();
								mLoadAlbumList.execute();
							}
						}
					}else{
						if (mBookPrice> 0) {
							ShowManager.showNeedPayDialog(mContext);
						}else{
							if (Common.isWifiActive(mContext)) {
								mLoadAlbumList = new LoadAlbumlistInfo();
								mLoadAlbumList.execute();
							} else {
								if (MainApplication.getInstance().net_limit) {
									showNetNoticeDialog();
								}else{
									mLoadAlbumList = new LoadAlbumlistInfo();
									mLoadAlbumList.execute();
								}
							}
						}
					}

				}else {
					ShowManager.showNeedLoginDialog(mContext);
				}

			}
		});

		if(!isLocalPlaylist){
			headerDetail.setVisibility(View.GONE);
		}

		// Without the "bookid" extra (null) the favourites check is skipped.
		if (mBookid != null && Integer.parseInt(mBookid) ==10) {
			favLayout.setVisibility(View.VISIBLE);
		}

		mVShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.doShareUrl(mContext, "" + mBookCateId, mBookid, mStrBookName, mStrBookDescription, mStrBookImg);
			}
		});

		mVScore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowDoScoreDialog();
			}
		});



		// Toggles the favourite using isCollect, which only changes after a server reply, so a tap
		// before CheckCollect answers always tries to add.
		mBtnCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (MainApplication.getInstance().mUserId > 0) {
					if (isCollect) {
						delCollect("" +MainApplication.getInstance().mUserId, mBookid, "" + mBookCateId);
					}else{
						doCollect("" +MainApplication.getInstance().mUserId, mBookid, "" + mBookCateId);
					}
				}else{
					ShowManager.showNeedLoginDialog(mContext);
				}

			}
		});
		
		// Runs last because its reply writes mTvBookCollect, which is only found earlier in this
		// method.
		CheckCollect();

	}

	/**
	 * OK starts the chapter-list download despite the mobile-data notice; Cancel does nothing.
	 */
	private void showNetNoticeDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getString(R.string.net_limit_notice_title));
		builder.setMessage(getString(R.string.net_limit_notice_msg));
		builder.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mLoadAlbumList = new LoadAlbumlistInfo();
				mLoadAlbumList.execute();
			}
		});

		builder.setNegativeButton(getString(R.string.str_cancal), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.show();
	}

	/**
	 * A result of 1 marks the book collected and 0 marks it uncollected, each with a toast; a
	 * network failure only shows the failure toast and leaves the label unchanged.
	 */
	public void doCollect(String uid, String gid, String cid){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("gid", gid);
		params.put("cid", cid);


		OkHttpUtils.ResultCallback<String> listener = new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject =  new JSONObject(response);
					if (jsonObject.getInt("result") == 1) {
						ShowManager.showToast(mContext, R.string.collection_success);
						mTvBookCollect.setText(getString(R.string.book_collected));
						isCollect = true;
					}else if (jsonObject.getInt("result") == 0) {
						ShowManager.showToast(mContext, R.string.collection_fail);
						mTvBookCollect.setText(getString(R.string.book_collect));
						isCollect = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e) {
				ShowManager.showToast(mContext, R.string.collection_fail);
			}
		};
		OkHttpUtils.post(Urls.COLLECT_ADD, listener, params);
	}

	/**
	 * Mirror of doCollect: result 1 clears the favourite, result 0 keeps it marked collected, and
	 * a network failure only shows a toast.
	 */
	public void delCollect(String uid, String gid, String cid){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("gid", gid);
		params.put("cid", cid);


		OkHttpUtils.ResultCallback<String> listener = new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject =  new JSONObject(response);
					if (jsonObject.getInt("result") == 1) {
						ShowManager.showToast(mContext, R.string.collection_cancel_success);
						mTvBookCollect.setText(getString(R.string.book_collect));
						isCollect = false;
					}else if (jsonObject.getInt("result") == 0) {
						ShowManager.showToast(mContext, R.string.collection_cancel_fail);
						mTvBookCollect.setText(getString(R.string.book_collected));
						isCollect = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e) {
				ShowManager.showToast(mContext, R.string.collection_cancel_fail);
			}
		};
		OkHttpUtils.post(Urls.COLLECT_DEL_BOOK, listener, params);
	}

	public void ShowDoScoreDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_score,
				null);
		final RatingBar rbScore = view.findViewById(R.id.book_do_score);
		rbScore.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

			}
		});
		builder.setTitle("评分");
		builder.setView(view, 20, 20, 20, 20);

		builder.setNegativeButton(R.string.str_cancal, null);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sends the bar's integer progress rather than its float rating value.
				doScore(rbScore.getProgress());
			}
		});
		builder.show();
	}

	/**
	 * Posts the grade with the book id; results 1 and 0 each show a toast, and a network failure
	 * is ignored.
	 */
	public void doScore(int grade){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("grade", grade);
		params.put("gid", mBookid);

		OkHttpUtils.ResultCallback<String> listener = new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject =  new JSONObject(response);
					if (jsonObject.getInt("result") == 1) {
						ShowManager.showToast(mContext, "评分成功");
						JSONObject uidInfo = jsonObject.getJSONObject("uid_info");

					}else if (jsonObject.getInt("result") == 0) {
						ShowManager.showToast(mContext, "评分失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e) {

			}
		};
		OkHttpUtils.post(Urls.DO_SCORE, listener, params);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Cancelling both tasks keeps their onPostExecute from touching views of a destroyed activity,
	 * and dismissing the dialog avoids leaking its window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLoadNetBookInfo != null) mLoadNetBookInfo.cancel(true);
		if (mLoadAlbumList != null) mLoadAlbumList.cancel(true);
		if (dialog != null && dialog.isShowing()) dialog.dismiss();
	}
	
	/**
	 * With no image URL a placeholder is shown; otherwise the cover is displayed and a separate
	 * fetch feeds the blurred header through handler.
	 */
	private void setAlbumart() {
		mTvBookTitle.setText(mStrBookName);
		mTvBookAuther.setText(mStrBookAuther);
		mTvBookOpenCount.setText(StrBookOpenCount);
		if(null == mStrBookImg){
			mSDBookImg.setImageResource(R.drawable.placeholder_disk_210);
		}else{
			ImageLoaderUtils.display(this, mSDBookImg, mStrBookImg);
			new Thread(new Runnable() {
				public void run() {
					// Load the cover bitmap off the main thread; the handler blurs it into the header
					Bitmap bitmap = Common.getBitMBitmap(mStrBookImg);
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.playlit_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Fetches the book's chapter list and opens DownAllActivity with it; runs in the background
	 * and reports through onPostExecute.
	 */
	class LoadAlbumlistInfo extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				AlbumList.clear();
				Map<String, Object> keyValues = new HashMap<String, Object>();
				// The user id is sent only for a logged-in user.
				if (MainApplication.getInstance().mUserId > 0) {
					keyValues.put("uid", MainApplication.getInstance().mUserId);
				}
				keyValues.put("language", "cht");
				keyValues.put("gid", mBookid);
				JsonObject object = HttpUtil.postResposeJsonObject(
						Urls.ALBUM_INFO, keyValues, mContext, false);
				if (object == null) {
					return false;
				}

				
				JsonArray arrayAlbum = object.get("list").getAsJsonArray();
				if (arrayAlbum == null) {
					return false;
				}

				// Each chapter is given the book-level image, author, name and category, and its
				// album, song and display-name fields are copied from its own goods id, id and
				// name.
				for (int j = 0; j < arrayAlbum.size(); j++) {
					JsonObject objItem = arrayAlbum.get(j).getAsJsonObject();
					MusicInfo musicInfo = JsonUtils.deserialize(objItem,MusicInfo.class);
					musicInfo.setAlbumData(mStrBookImg);
					musicInfo.setArtist(mStrBookAuther);
					musicInfo.setAlbumId(musicInfo.getGoodsid());
					musicInfo.setMusicName(musicInfo.getName());
					musicInfo.setSongId(musicInfo.getId());
					musicInfo.setAlbumName(mStrBookName);
					musicInfo.setCateid(mBookCateId);
					AlbumList.add(musicInfo);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any parse or network exception ends here and is reported as no data.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				ShowManager.showToast(mContext, R.string.load_nodata);
			}else{
				
					Intent intent = new Intent(mContext,DownAllActivity.class);
					// The chapter list is passed under the "ids" key.
					intent.putParcelableArrayListExtra("ids", AlbumList);
					mContext.startActivity(intent);
					MainApplication.getInstance().addActivity(BookinfoByIDActivity.this);
				
			}
		}

		public void cancleTask() {
			this.cancel(true);
			RequestThreadPool.finish();
		}

	}

	/**
	 * Two parallel lists keep fragment and title at the same index; addFragment must be called
	 * before the adapter is attached to the pager.
	 */
	static class MyPagerAdapter extends FragmentPagerAdapter {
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
	
	
	/**
	 * Posts category and book id, then reads the first element of the "Info" array and its
	 * "Categorydetail" array. Missing keys or wrong types throw and are caught, giving false.
	 */
	class LoadNetBookByID extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Map<String, Object> keyValues = new HashMap<String, Object>();
				keyValues.put("language", "cht");
				keyValues.put("cid", mBookCateId);
				keyValues.put("gid", mBookid);
				JsonObject object = HttpUtil.postResposeJsonObject(
						Urls.CATEGORY_INFO, keyValues, mContext, false);
				if (object == null) {
					return false;
				}

				JsonArray arrayInfo = object.get("Info").getAsJsonArray();

				JsonArray arrayCategory = arrayInfo.get(0).getAsJsonObject().get("Categorydetail").getAsJsonArray();

				for (int i = 0; i < arrayCategory.size(); i++) {
					JsonObject objItem = arrayCategory.get(i).getAsJsonObject();
					BookInfo bookInfo = JsonUtils.deserialize(objItem,BookInfo.class);
					
					JsonArray arrayTag = objItem.get("tag").getAsJsonArray();
					ArrayList<BookTagInfo> tagList = new ArrayList<BookTagInfo>();
					// The same tag list is set on the book for each tag, so the book ends with all
					// of them; a book with no tags never has the setter called.
					for (int j = 0; j < arrayTag.size(); j++) {
						JsonObject objTag = arrayTag.get(j).getAsJsonObject();
						tagList.add(JsonUtils.deserialize(objTag,BookTagInfo.class));
						bookInfo.setBookTagInfo(tagList);
					}
					
					mBookList.add(bookInfo);
				}
				// Succeeds only if at least one book was parsed.
				return !mBookList.isEmpty();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is closed in both branches, before the result is checked.
			dialog.dismiss();
			if (!result) {
				mLayoutTryAgain.setVisibility(View.VISIBLE);
				ShowManager.showToast(mContext, R.string.load_nodata);
			}else{
				mLayoutTryAgain.setVisibility(View.GONE);
					// Only the first book supplies the screen's fields, and they must all be set
					// before setUpEverything builds views from them.
					mStrBookImg = mBookList.get(0).getImg();
					mStrBookName = mBookList.get(0).getName();
					mStrBookDescription = mBookList.get(0).getDescription();
					mStrBookAuther = mBookList.get(0).getSpetcher();
					StrBookOpenCount = mBookList.get(0).getOpen_count()+"";
					playlistCount = StrBookOpenCount;
					mStrBookGrade = mBookList.get(0).getGrade();
					mBookTagList = mBookList.get(0).getBookTagInfo();
					mBookPrice = mBookList.get(0).getPrice();
					mBookFreeIsAll = mBookList.get(0).getFreeIsAll();
					setUpEverything();
			}
		}

		public void cancleTask() {
			this.cancel(true);
			RequestThreadPool.finish();
		}

	}

	/**
	 * Message 0 carries the fetched cover; a null bitmap from a failed fetch leaves the header
	 * image unchanged, and other message codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					Bitmap originBitmap = (Bitmap) msg.obj;
					Bitmap blurBitmap = Common.blurBitmap(originBitmap,
							mContext);
					albumArt.setImageBitmap(blurBitmap);
				}
				break;
			default:
				break;
			}
		}
	};

}
