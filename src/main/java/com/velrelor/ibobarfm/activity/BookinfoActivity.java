/*
 * Shows one audiobook: its header (cover, title, author, score, listen count), a two-page pager
 * with the episode list and the description, and buttons for collect, score, share and bulk
 * download. onCreate reads the book fields from the launching Intent into fields, and
 * setUpEverything then builds the views from them. Network calls go through OkHttpUtils callbacks
 * that update the collect button and the isCollect flag. The download button runs
 * LoadAlbumlistInfo, which fetches the episode list in the background and hands it to
 * DownAllActivity. The cover is also loaded on a worker thread and passed to the main-thread
 * handler for blurring.
 */
package com.velrelor.ibobarfm.activity;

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
import android.util.Log;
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

/**
 * 专辑详情
 */
public class BookinfoActivity extends BaseActivity {
    private String TAG = "BookinfoActivity";
	private String StrBookOpenCount;
	private ImageView albumArt;
	private String mBookid, mStrBookImg, mStrBookName, mStrBookDescription,
			mStrBookAuther,mStrBookGrade;
	private int mBookCateId, mBookPrice, mBookFreeIsAll;
	/**
	 * Starts empty, but onCreate replaces it with the "booktaginfo" extra, which is null when that
	 * extra is absent; setupViewPager checks for null for that reason.
	 */
	private ArrayList<BookTagInfo> mBookTagList=new ArrayList<BookTagInfo>();
	private ViewPager mViewPager;
	private Context mContext;

	/**
	 * Filled by LoadAlbumlistInfo on its background thread and read in onPostExecute; it is
	 * cleared at the start of each run so repeated downloads do not pile up entries.
	 */
	private ArrayList<MusicInfo> AlbumList = new ArrayList<MusicInfo>();
	private LoadAlbumlistInfo mLoadAlbumList;

	/**
	 * Set to true only when the Intent carries extras. When false, the toolbar shows the
	 * description as a subtitle and the header block is hidden.
	 */
	private boolean isLocalPlaylist;
	private SharedPreManager mPreManager;
	private int mUserId;
	private SimpleDraweeView mSDBookImg;
	private TextView mTvBookTitle;
	private TextView mTvBookAuther;
	private TextView mTvBookOpenCount;
	private TextView mTvBookDes;
	private RatingBar mRbBookScore;
	private View mBtnCollect;
	private View mBtnDown;
	private     View mVScore;
	private View mVShare;
	private RelativeLayout headerDetail;
    private String playlistCount;
    private TextView playlistCountView;
    private FrameLayout favLayout;
    private ImageView mIvCollect;
    private TextView mTvBookCollect;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private int mStatusSize;
    /**
     * Mirrors the server's collect state for this book. The collect button reads it to choose
     * between the add and delete requests, and only the server callbacks change it.
     */
    private Boolean isCollect = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // The activity registers itself with the application here, and again in
        // LoadAlbumlistInfo.onPostExecute.
        MainApplication.getInstance().addActivity(this);
		if (getIntent().getExtras() != null) {
			mBookid = getIntent().getStringExtra("bookid");
			mStrBookImg = getIntent().getStringExtra("bookimg");
			mStrBookName = getIntent().getStringExtra("bookname");
			mStrBookDescription = getIntent().getStringExtra(
					"bookdescription");
			mStrBookAuther = getIntent().getStringExtra("bookspetcher");
			mBookCateId = getIntent().getIntExtra("bookcategoryid", 0);
			mBookPrice = getIntent().getIntExtra("bookprice", 0);
			mBookFreeIsAll = getIntent()
					.getIntExtra("bookfreeisall", 0);
			mBookTagList = (ArrayList<BookTagInfo>) getIntent()
					.getSerializableExtra("booktaginfo");
			mStrBookGrade = getIntent().getStringExtra("bookgrade");
			StrBookOpenCount = getIntent().getStringExtra("bookopencount");
			// The same extra feeds two fields: StrBookOpenCount is shown raw in the title area,
			// and playlistCount is formatted with the earphone icon in setHeaderView.
			playlistCount = getIntent().getStringExtra("bookopencount");
			isLocalPlaylist = true;
		}

		mContext = this;
		// The layout must be set before any findViewById below, and the extras are read first
		// because every setup step uses those fields.
		setContentView(R.layout.activity_book);
        headerDetail= findViewById(R.id.headerdetail);
		 favLayout= findViewById(R.id.playlist_fav);
        toolbar= findViewById(R.id.toolbar);
        // The status-bar height is stored so setupToolbar can pad the toolbar down by that amount.
        mStatusSize = CommonUtils.getStatusHeight(this);
		setUpEverything();
	}



    /**
     * The order matters. initUserId must run before setHeaderView, because setHeaderView only
     * checks the collect state when the application user id is above 0. setHeaderView must run
     * before setAlbumart, because it looks up the title, author and image views that setAlbumart
     * fills.
     */
    private void setUpEverything() {

        initUserId();

        setupToolbar();

        setHeaderView();

        setAlbumart();

        setupTabs();
        
    }

    private void setupToolbar() {

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Top padding equal to the status-bar height pushes the toolbar content below the status
        // bar; the bar itself keeps its place.
        toolbar.setPadding(0,mStatusSize,0,0);
        actionBar.setTitle(mStrBookName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: back");
                onBackPressed();
            }
        });
        // Only without launch extras does the description appear as a subtitle.
        if(!isLocalPlaylist) {
            toolbar.setSubtitle(mStrBookDescription);
        }
    }

    /**
     * Copies the user id saved in SharedPreManager into MainApplication only when it is positive.
     * With no saved login (0 or less), the application value is left unchanged, and later checks
     * against MainApplication.mUserId decide which login-only features work.
     */
    private void initUserId() {
        mPreManager = new SharedPreManager(this);
        mUserId = mPreManager.getInt(SharedPreManager.USER_KEY);
        if (mUserId > 0) {
            MainApplication.getInstance().mUserId = mUserId;
        }
    }

    private void  setupTabs(){
        mViewPager = findViewById(R.id.viewpager);
        setupViewPager(mViewPager);

        TabLayout tabLayout = findViewById(R.id.sliding_tabs);

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.book_detil)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.book_album)));

        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so the visible tabs
        // and their order come from setupViewPager: the album list first, then the details.
        tabLayout.setupWithViewPager(mViewPager);


    }

    private void setupViewPager(ViewPager viewPager) {
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        if(mBookTagList!=null){
            for (int i=0;i<mBookTagList.size();i++) {
            }
        }

        // Page 0 is the episode list, built from the Intent fields; page 1 is the description with
        // its tags. The order of the addFragment calls sets the page positions and the tab order.
        adapter.addFragment(BookInfoListFragment.newInstance(mStrBookName,mBookid, mStrBookImg , mStrBookAuther,
                mBookCateId, mBookPrice, mBookFreeIsAll), getString(R.string.book_album));
        // 专辑简介
        adapter.addFragment(BookDetailFragment.newInstance(mStrBookDescription, mBookTagList), getString(R.string.book_detil));

        viewPager.setAdapter(adapter);
    }
    //检查是否收藏
    private void CheckCollect(){
        // Only reached when MainApplication.mUserId is above 0. Sends the user id, category id and
        // book id to the collect-check endpoint.
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("uid",MainApplication.getInstance().mUserId);
        params.put("cid", mBookCateId);
        params.put("gid", mBookid);
        OkHttpUtils.ResultCallback<String> rc=new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A result of 1 means the book is collected. A result of 0 or 2 shows it as
                    // not collected. Any other value, a parse error or a failed request leaves the
                    // button and isCollect as they were.
                    if (jsonObject.getInt("result") == 1) {
                        mTvBookCollect.setText(getString(R.string.book_collected));
                        mIvCollect.setImageResource(R.drawable.book_icn_collect);
                        isCollect=true;
                    } else if (jsonObject.getInt("result") == 0) {
                        mTvBookCollect.setText(getString(R.string.book_collect));
                        mIvCollect.setImageResource(R.drawable.book_icn_collect_press);
                        isCollect=false;
                    } else if (jsonObject.getInt("result") == 2) {
                        mTvBookCollect.setText(getString(R.string.book_collect));
                        mIvCollect.setImageResource(R.drawable.book_icn_collect_press);
                        isCollect=false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        };
        OkHttpUtils.post(Urls.COLLECT_CHECK,rc, params);
    }
    //设置头部专辑简介
	private void setHeaderView() {
		// The header views are looked up here and kept in fields, because the click handlers, the
		// server callbacks and setAlbumart use them later.
		albumArt = findViewById(R.id.book_art);
        mTvBookTitle = findViewById(R.id.book_title);
        mTvBookAuther = findViewById(R.id.book_auth);
        mTvBookOpenCount = findViewById(R.id.album_play_count);
        mTvBookDes = findViewById(R.id.book_details);
        mSDBookImg = findViewById(R.id.book_img);
        mRbBookScore = findViewById(R.id.book_score);
        mBtnCollect = findViewById(R.id.book_collect_button);
        mIvCollect = findViewById(R.id.book_collect_img);
        mBtnDown = findViewById(R.id.download_book_button);
        mVScore = findViewById(R.id.view_score);
        mVShare = findViewById(R.id.share_book_button);
        mTvBookCollect = findViewById(R.id.book_collect_txt);
        // The earphone bitmap is turned into an ImageSpan covering the four characters of "icon",
        // so the TextView shows the picture in place of that text. The count is then appended
        // after it.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                R.mipmap.index_icn_earphone);

        ImageSpan imgSpan = new ImageSpan(this, bmp,
                DynamicDrawableSpan.ALIGN_BASELINE);

        SpannableString spanString = new SpannableString("icon");
        spanString.setSpan(imgSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        playlistCountView = findViewById(R.id.playlist_listen_count);
        playlistCountView.setText(spanString);
        // A missing count is shown as 0. Any other text must be a decimal integer, because
        // Integer.parseInt below throws on anything else.
        if(playlistCount == null){
            playlistCount = "0";
        }
        // The grade string is halved for the star bar. For example, "8.6" gives a rating of 4.3,
        // and a missing grade gives 0.
        if(mStrBookGrade!=null)
            mRbBookScore.setRating(Float.parseFloat(mStrBookGrade)/2);
        else
            mRbBookScore.setRating(0);
        //判断播放量是否超过万
        int listenCount = Integer.parseInt(playlistCount);
        // Counts strictly above 10000 are shown in units of ten thousand, rounded down. For
        // example, 25300 gives " 2" followed by the wan_str text, while exactly 10000 is shown as
        // " 10000".
        if (listenCount > 10000) {
            int tenThousands = listenCount / 10000;
            playlistCountView.append(" " + tenThousands +getString(R.string.wan_str));
        } else {
            playlistCountView.append(" "+playlistCount);
        }
        // The download decision runs in this order. Not logged in shows the login dialog. If the
        // isPaid flag is set, or the book price is 0 or less, Wi-Fi starts the download at once;
        // off Wi-Fi, net_limit shows the data-usage dialog, and otherwise the download starts
        // anyway. When isPaid is false and the price is above 0, the pay dialog is shown instead.
        mBtnDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MainApplication.getInstance().mUserId > 0) {
					// 有会员 看是否允许下载
					if (MainApplication.getInstance().isPaid) {
						// 可以下载 看网络状况是否启用 下载开关
						if (Common.isWifiActive(mContext)) {
							// 启用下载
							mLoadAlbumList = new LoadAlbumlistInfo();
							mLoadAlbumList.execute();
						} else {
							if (MainApplication.getInstance().net_limit) {
								// 网络下载 限制选项，弹出提示
								showNetNoticeDialog();
							} else {
								//非wifi 任然可以下载
								mLoadAlbumList = new LoadAlbumlistInfo();
								mLoadAlbumList.execute();
							}
						}
					} else {
						// 非会员用户
						if (mBookPrice > 0) {
							// 需要付费 提示购买
							ShowManager.showNeedPayDialog(mContext);
						} else {
							// 免费跳到下载页面
							if (Common.isWifiActive(mContext)) {
								// 启用下载
								mLoadAlbumList = new LoadAlbumlistInfo();
								mLoadAlbumList.execute();
							} else {
								if (MainApplication.getInstance().net_limit) {
									// 网络下载 限制选项，弹出提示
									showNetNoticeDialog();
								} else {
									//非wifi 任然可以下载
									mLoadAlbumList = new LoadAlbumlistInfo();
									mLoadAlbumList.execute();
								}
								
							}
						}

					}

				} else {
					// 提示登录
					ShowManager.showNeedLoginDialog(mContext);
				}
			}
		});
        // Without launch extras, the whole detail header is hidden.
        if(!isLocalPlaylist) {
            headerDetail.setVisibility(View.GONE);
        }
        // A given book id must be a decimal integer string, because other text throws here.
        // Without the "bookid" extra (null) the check is skipped. Only id 10 shows the favourites
        // layout.
        if(mBookid != null && Integer.parseInt(mBookid) == 10){
            favLayout.setVisibility(View.VISIBLE);
        }
        // The category id is converted to a string here because doShareUrl takes it as one, next
        // to the book id, name, description and image URL.
        mVShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.doShareUrl(mContext, mBookCateId+"", mBookid,
                        mStrBookName, mStrBookDescription, mStrBookImg);
            }
        });
        // Opens the score dialog; the request is sent only when its OK button is pressed.
        mVScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDoScoreDialog();
            }
        });
        // Collect works as a toggle: isCollect chooses the delete request when already collected
        // and the add request otherwise. A user who is not logged in gets the login dialog
        // instead.
        mBtnCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.getInstance().mUserId > 0) {
                    //已登录
                    if (isCollect){
                        delCollect(MainApplication.getInstance().mUserId+"",
                                mBookid, mBookCateId+"");
                    }else {
                        doCollect(MainApplication.getInstance().mUserId+"",
                                mBookid, mBookCateId+"");
                    }

                } else {
                    ShowManager.showNeedLoginDialog(mContext);
                }
            }
        });
        //检查用户是否添加收藏
        if (MainApplication.getInstance().mUserId>0)
            CheckCollect();
    }
    // 显示流量提示框，询问用户是否仍要下载
    private void showNetNoticeDialog() {
        // Asks for confirmation before downloading off Wi-Fi. OK starts a new LoadAlbumlistInfo
        // task, and Cancel does nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.net_limit_notice_title));
        builder.setMessage(getString(R.string.net_limit_notice_msg));
        builder.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //下载所有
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
    //收藏
    public void doCollect(String uid,String gid,String cid){
        // All three ids are sent as strings, while CheckCollect sends the numeric values.
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("uid",uid);
        params.put("gid", gid);
        params.put("cid",cid);
        OkHttpUtils.ResultCallback<String> rc=new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A result of 1 marks the book collected. A result of 0 shows the failure
                    // toast and resets the button to "not collected". Other values change nothing,
                    // and a network failure only shows the toast.
                    if (jsonObject.getInt("result") == 1) {
                        ShowManager.showToast(mContext, R.string.collection_success);
                        mTvBookCollect.setText(getString(R.string.book_collected));
                        mIvCollect.setImageResource(R.drawable.book_icn_collect);
                        isCollect = true;
                    } else if (jsonObject.getInt("result") == 0) {
                        ShowManager.showToast(mContext, R.string.collection_fail);
                        mTvBookCollect.setText(getString(R.string.book_collect));
                        mIvCollect.setImageResource(R.drawable.book_icn_collect_press);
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
        OkHttpUtils.post(Urls.COLLECT_ADD,rc, params);
    }
    //取消收藏
    public void delCollect(String uid,String gid,String cid){
        // Same parameters as doCollect, but sent to the delete endpoint.
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("uid",uid);
        params.put("gid", gid);
        params.put("cid",cid);
        OkHttpUtils.ResultCallback<String> rc=new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A result of 1 clears the collected state. A result of 0 shows the failure
                    // toast and puts the button back to "collected", because the server still
                    // holds the entry.
                    if (jsonObject.getInt("result") == 1) {
                        ShowManager.showToast(mContext, R.string.collection_cancel_success);
                        mTvBookCollect.setText(getString(R.string.book_collect));
                        mIvCollect.setImageResource(R.drawable.book_icn_collect_press);
                        isCollect = false;
                    } else if (jsonObject.getInt("result") == 0) {
                        ShowManager.showToast(mContext, R.string.collection_cancel_fail);
                        mTvBookCollect.setText(getString(R.string.book_collected));
                        mIvCollect.setImageResource(R.drawable.book_icn_collect);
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
        OkHttpUtils.post(Urls.COLLECT_DEL_BOOK,rc, params);
    }
    //对专辑评分
    public void ShowDoScoreDialog(){
        // The rating bar comes from the dialog_score layout; its maximum and step size are set
        // there, not in this code.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View doScoreView=LayoutInflater.from(this).inflate(R.layout.dialog_score, null);
        final RatingBar rbScore=doScoreView.findViewById(R.id.book_do_score);
        rbScore.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            }
        });

        builder.setTitle("评分");

        builder.setView(doScoreView,20,20,20,20);
        builder.setNegativeButton(R.string.str_cancal, null);
        builder.setPositiveButton(R.string.str_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The bar's integer progress is sent, not its float rating, so the value
                        // depends on the bar's step and maximum from the layout.
                        doScore(rbScore.getProgress());
                    }
                });

        builder.show();
    }
    //专辑评分
    public void doScore(int grade) {
        // The request carries only the grade and the book id; no user id is added.
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("grade",grade);
        params.put("gid", mBookid);
        OkHttpUtils.ResultCallback<String> rc=new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // A result of 1 shows the success toast and 0 shows the failure toast. A
                    // failed request shows nothing.
                    if (jsonObject.getInt("result") == 1) {
                        ShowManager.showToast(mContext, "评分成功");
                        jsonObject.getJSONObject("uid_info");

                    } else if (jsonObject.getInt("result") == 0) {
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
        OkHttpUtils.post(Urls.DO_SCORE,rc, params);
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
		// cancel(true) on the AsyncTask means its onPostExecute does not run after the activity is
		// gone, so DownAllActivity is not started from a destroyed screen.
		if (mLoadAlbumList != null) mLoadAlbumList.cancel(true);
	}

	/**
	 * Fills the title views found in setHeaderView. A null image URL shows the placeholder disk,
	 * and anything else is shown directly and also fetched again for the blurred background.
	 */
	private void setAlbumart() {
		mTvBookTitle.setText(mStrBookName);
		mTvBookAuther.setText(mStrBookAuther);
		mTvBookOpenCount.setText(StrBookOpenCount);
		if (mStrBookImg == null) {
			mSDBookImg.setImageResource(R.drawable.placeholder_disk_210);
		} else {
            // The SimpleDraweeView gets the URL directly, and the worker thread below fetches a
            // separate Bitmap for the blurred copy.
            ImageLoaderUtils.display(this,mSDBookImg,mStrBookImg);
			// 后台加载封面，交给 handler 模糊后作为背景
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The network fetch runs off the main thread, and the result goes to the
					// handler as message 0. A null result is passed along too, and the handler
					// ignores it.
					Bitmap art = Common.getBitMBitmap(mStrBookImg);
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = art;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * The Handler is created with the activity, which happens on the main thread, so it is bound
	 * to the main looper and may update albumArt.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Only message 0 with a non-null bitmap is handled. The bitmap is blurred with
			// Common.blurBitmap and set as the header background image.
			if (msg.what==0) {
				if (msg.obj!=null) {
					Bitmap blurBitmap = Common.blurBitmap(
							(Bitmap) msg.obj, mContext) ;
					albumArt.setImageBitmap(blurBitmap);
				}
			}

		};
	};

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates playlit_menu into the toolbar, then lets the base class decide whether the menu
		// is shown.
		getMenuInflater().inflate(R.menu.playlit_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
    /**
     * Runs on a background thread: it builds the episode list for DownAllActivity and returns true
     * on success. On false, a no-data toast is shown instead.
     */
    class LoadAlbumlistInfo extends AsyncTask<Void,Void,Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Map<String ,Object> map = new HashMap<String , Object>();
                // The user id is sent only for a logged-in user. The language value and the book
                // id are always sent.
                if (MainApplication.getInstance().mUserId>0)
                    map.put("uid",MainApplication.getInstance().mUserId);
                map.put("language","cht");
                map.put("gid",mBookid);

                // The shared list is emptied before the request, so a failed run leaves it empty
                // rather than stale.
                AlbumList.clear();
                JsonObject json = HttpUtil.postResposeJsonObject(Urls.ALBUM_INFO,map,mContext,false);
                if(json == null){
                    return false;
                }
                // A null response returns false early. Any exception, such as a missing or
                // non-array "list", is caught below and also ends in false.
                JsonArray list = json.get("list").getAsJsonArray();
                if(list == null){
                    return false;
                }else{
                    for(int i = 0;i<list.size();i++){
                        // Each entry is deserialized into MusicInfo and then given the book-level
                        // cover, author, name and category, which the server entry does not supply
                        // here. Its goods id, name and id are copied into the album-id, music-name
                        // and song-id fields.
                        MusicInfo info = JsonUtils.deserialize(list.get(i).getAsJsonObject(),MusicInfo.class);
                        info.setAlbumData(mStrBookImg);
                        info.setArtist(mStrBookAuther);
                        info.setAlbumId(info.getGoodsid());
                        info.setMusicName(info.getName());
                        info.setSongId(info.getId());
                        info.setAlbumName(mStrBookName);
                        info.setCateid(mBookCateId);
                        AlbumList.add(info);
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success, the filled list is passed as the parcelable extra "ids" to
            // DownAllActivity.
            if(!result){
                ShowManager.showToast(mContext,R.string.load_nodata);
            }else{
                Intent intent = new Intent(mContext,DownAllActivity.class);
                intent.putParcelableArrayListExtra("ids", AlbumList);
                mContext.startActivity(intent);
                MainApplication.getInstance().addActivity(BookinfoActivity.this);
            }
        }
        /**
         * Cancels the task and calls RequestThreadPool.finish() in one step.
         */
        public void cancleTask(){
            this.cancel(true);
            RequestThreadPool.finish();
        }
    }


    /**
     * Holds the pages in two parallel lists, fragments and titles, so index i in one always
     * matches index i in the other.
     */
    static class MyPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public MyPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * The order of the calls sets the page positions and, through getPageTitle, the tab
         * labels. Each call must pass both a fragment and its title.
         */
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
            // TabLayout.setupWithViewPager reads these titles for the tab labels.
            return mFragmentTitles.get(position);
        }
    }

}
