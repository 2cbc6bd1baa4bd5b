/*
 * Builds a recommendation page that shows a swiping banner and grids of books and albums loaded
 * from one server request. onCreateView sets up the layout with a loading view, and requestData
 * starts a background task that parses the response into shared lists. On the UI thread the task
 * then fills the adapters, builds the banner pager and arranges the sections in the order stored
 * in preferences. A background thread advances the banner every three seconds through mHandler,
 * pauses while the pager is touched, and is interrupted in onDestroyView.
 */
package com.velrelor.ibobarfm.fragmentnet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.activity.BookinfoActivity;
import com.velrelor.ibobarfm.activity.BookinfoByIDActivity;
import com.velrelor.ibobarfm.adapter.GuidePageAdapter;
import com.velrelor.ibobarfm.commons.Const;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.fragment.AttachFragment;
import com.velrelor.ibobarfm.json.BannerInfo;
import com.velrelor.ibobarfm.json.BoDanInfo;
import com.velrelor.ibobarfm.json.BookInfo;
import com.velrelor.ibobarfm.json.BookTagInfo;
import com.velrelor.ibobarfm.net.HttpUtil;
import com.velrelor.ibobarfm.net.NetworkUtils;
import com.velrelor.ibobarfm.uitl.ImageLoaderUtils;
import com.velrelor.ibobarfm.uitl.JsonUtils;
import com.velrelor.ibobarfm.uitl.PreferencesUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

// 推荐
public class RecommendFragment extends AttachFragment {
    private static String TAG = "RecommendFragment";
    private ViewGroup mContent;

    private RecyclerView mRecyclerView1;

    private GridLayoutManager mGridLayoutManager;

    private RecyclerView mRecyclerView2;

    private GridLayoutManager mGridLayoutManager2;

    private RecyclerView mRecyclerView3;

    private GridLayoutManager mGridLayoutManager3;

    private LayoutInflater mLayoutInflater;


    private BodanAdapter mBodanAdapter;

    private BookAdapter mBookAdapter;

    /**
     * Filled by the background task in reloadAdapter and handed to the adapters in onPostExecute;
     * the lists are only added to, never cleared.
     */
    private ArrayList<BookInfo> mBookList = new ArrayList<>();

    private ArrayList<BoDanInfo> mBodanList = new ArrayList<>();

    /**
     * Target size passed to Fresco's ResizeOptions for every grid cover, so images are decoded at
     * 160 by 160 instead of full size.
     */
    private int width = 160;
    private int height = 160;


    private View mRecommendView;

    private View mLoadView;

    /**
     * v2 and v3 are built in onPostExecute and stored in mViewHashMap under their section titles;
     * addViews looks them up from there.
     */
    private View v1, v2, v3;

    private LinearLayout mItemLayout;

    /**
     * Space-separated list of section titles read from preferences. It stays null until the first
     * load finishes, and onResume uses that to skip reordering before any section exists.
     */
    private String mPosition;

    private HashMap<String, View> mViewHashMap;

    /**
     * Set when this is the first open of the day; the page then shows a spinning overlay in place
     * of the content until the data arrives.
     */
    private boolean isDayFirst;

    /**
     * Passed to HttpUtil as its last argument. It starts true and turns false once a connection is
     * seen, and nothing sets it back to true.
     */
    private boolean isFromCache = true;

    /**
     * One entry per banner page, in server order; its index matches both the pager page and the
     * dot in mDots.
     */
    private ArrayList<BannerInfo> mGuideBarList = new ArrayList<>();

    private ViewPager mViewPager;

    private ImageView[] mDots;

    /**
     * One wrapper layout per banner, used as the pages of the ViewPager.
     */
    private ArrayList<View> mViews = new ArrayList<>();

    private ViewGroup mViewGroupDot;

    private TextView mTitleGuide;

    /**
     * Volatile because the touch listener writes it on the UI thread while the rotation thread
     * reads it. False pauses auto-rotation while a finger is down or moving.
     */
    private volatile boolean isContinue = true;

    private Thread mRotation;

    /**
     * Index of the next banner page to show, advanced by the rotation thread and read when it
     * builds each message.
     */
    private AtomicInteger mBannerIndex;

    private LinearLayout mViewContent;

    /**
     * The banner page currently shown; set both by mHandler and by onPageSelected, and read by the
     * banner click listener to choose its target.
     */
    private int mPageIndex = 0;

    /**
     * Created with no Looper argument, so it is bound to the thread that creates the fragment;
     * messages from the rotation thread are run there, which lets setCurrentItem touch the view
     * safely. msg.obj carries the page index as an Integer.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == Const.CHANGE_VIEWPAPER) {
                mPageIndex = (int) msg.obj;
                mViewPager.setCurrentItem(mPageIndex);
            }
        }
    };
    public RecommendFragment() {
    }

    /**
     * Stores the activity in mContext, which onCreateView uses to inflate the page.
     */
    public RecommendFragment(FragmentActivity context ){
        mContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContent = (ViewGroup) inflater.inflate(R.layout.fragment_recommend_container, container, false);

        // The page is inflated with mContext's inflater instead of the one passed in, and kept in
        // mLayoutInflater for the sections built later in onPostExecute.
        mLayoutInflater = LayoutInflater.from(mContext);
        mRecommendView = mLayoutInflater.inflate(R.layout.recommend, container, false);
        // Only the day of the month is used, so 7 March and 7 April both give "7".
        String day = "" + Calendar.getInstance().get(Calendar.DATE);
        mViewContent = mRecommendView.findViewById(R.id.recommend_layout);

        mViewPager = mRecommendView.findViewById(R.id.titlebar_recommend);
        mViewGroupDot = mRecommendView.findViewById(R.id.viewGroup_dot);
        mTitleGuide = mRecommendView.findViewById(R.id.title_recommend);
        if(mViewGroupDot != null)
            mViewGroupDot.removeAllViews();

        // The date is stored right away, so the overlay shows only once per day value even if the
        // load fails.
        if(!PreferencesUtility.getInstance(mContext).isDayOpened(day)){
            PreferencesUtility.getInstance(mContext).setCurrentDate(day);
            View tmpView = mLayoutInflater.inflate(R.layout.loading_daymusic,container, false);
            ImageView dayImage = tmpView.findViewById(R.id.loading_dayimage);
            // Spins about the image's centre, one full turn every 20 seconds at constant speed,
            // repeating until the view is removed.
            RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(20000);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.RESTART);
            dayImage.startAnimation(animation);
            isDayFirst = true;
            mContent.addView(tmpView);
        }

        // Placeholder inside the content column; onPostExecute removes it once the sections are
        // ready.
        mLoadView = mLayoutInflater.inflate(R.layout.loading, null, false);
        mViewContent.addView(mLoadView);

        // Adapters start with null lists, for which getItemCount returns 0, so they can be
        // attached before any data exists.
        mBodanAdapter = new BodanAdapter(null);
        mBookAdapter = new BookAdapter(null);
        // On the first open of the day the content view is held back; onPostExecute swaps it in
        // for the overlay.
        if(!isDayFirst){
            mContent.addView(mRecommendView);
        }
        return mContent;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Public entry that starts the network load; the page shows its loading view until the task
     * finishes.
     */
    public void requestData(){
        reloadAdapter();
    }
    private void reloadAdapter() {
        // Parsing runs off the UI thread in doInBackground; every view change waits for
        // onPostExecute, which runs on the UI thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if(NetworkUtils.isConnectInternet(mContext))
                    isFromCache = false;
                try {

                    Map<String, Object> values = new HashMap<String, Object>();
                    values.put("language", "cht");
                    // The request always sends language=cht.
                    JsonObject jsonObject= HttpUtil.postResposeJsonObject(
                            Urls.RECOMMEND, values,mContext,isFromCache);
                    // A null response ends the work early, but onPostExecute still runs: the
                    // sections are built with empty lists and initGuideBarData shows the no-data
                    // toast.
                    if(jsonObject==null)return null;
                    // The Info array is read by position: 0 holds the recommended books, 1 the
                    // banner images, 2 the newest albums.
                    JsonObject jsonRecommend = jsonObject.get("Info").getAsJsonArray().get(0).getAsJsonObject();
                    JsonObject jsonNewest = jsonObject.get("Info").getAsJsonArray().get(2).getAsJsonObject();
                    JsonObject jsonBanner = jsonObject.get("Info").getAsJsonArray().get(1).getAsJsonObject();
                    JsonArray guideBarInfoJson = jsonBanner.get("Images").getAsJsonArray();
                    JsonArray recommendBooks = jsonRecommend.get("Recommend").getAsJsonArray();
                    JsonArray newestAlbums = jsonNewest.get("Album").getAsJsonArray();
                    for (int i = 0; i < guideBarInfoJson.size(); i++){
                        BannerInfo bannerInfo = JsonUtils.deserialize(guideBarInfoJson.get(i).getAsJsonObject(), BannerInfo.class);
                        mGuideBarList.add(bannerInfo);
                    }
                        for (int j = 0; j < recommendBooks.size(); j++) {
                            JsonObject bookObj = recommendBooks.get(j).getAsJsonObject();
                            BookInfo book = JsonUtils.deserialize(bookObj,BookInfo.class);
                            // The same tag list object is set on the book on each pass, so it ends
                            // up holding every tag. A book whose tag array is empty never gets
                            // setBookTagInfo called.
                            JsonArray jsonArray = bookObj.get("tag").getAsJsonArray();
                            ArrayList<BookTagInfo> bookTagInfos = new ArrayList<>();
                            for (int k = 0; k < jsonArray.size(); k++) {
                                BookTagInfo bookTagInfo = JsonUtils.deserialize(jsonArray.get(k).getAsJsonObject(), BookTagInfo.class);
                                bookTagInfos.add(bookTagInfo);
                                book.setBookTagInfo(bookTagInfos);
                            }
                            mBookList.add(book);
                        }

                        for (int k = 0; k < newestAlbums.size(); k++) {
                            JsonObject albumObj = newestAlbums.get(k).getAsJsonObject();
                            BoDanInfo bodan = JsonUtils.deserialize(albumObj,BoDanInfo.class);
                            mBodanList.add(bodan);
                        }
                }
                catch (NullPointerException ex){
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The section views are created afresh on each load and hold the adapters created
                // in onCreateView.
                v2 = mLayoutInflater.inflate(R.layout.recommend_newalbums, mViewContent, false);
                mRecyclerView2 = v2.findViewById(R.id.recommend_newalbums_recyclerview);
                // Three-column grid; setHasFixedSize lets the RecyclerView skip relayout when the
                // adapter content changes.
                mGridLayoutManager2 = new GridLayoutManager(mContext, 3);
                mRecyclerView2.setLayoutManager(mGridLayoutManager2);
                mRecyclerView2.setAdapter(mBodanAdapter);
                mRecyclerView2.setHasFixedSize(true);

                v3 = mLayoutInflater.inflate(R.layout.recommend_book, mViewContent, false);
                mRecyclerView3 = v3.findViewById(R.id.recommend_book_recyclerview);
                mGridLayoutManager3 = new GridLayoutManager(mContext, 3);
                mRecyclerView3.setLayoutManager(mGridLayoutManager3);
                mRecyclerView3.setAdapter(mBookAdapter);
                mRecyclerView3.setHasFixedSize(true);

                // Replaces each adapter's list and calls notifyDataSetChanged, so both grids
                // redraw with the parsed data.
                mBookAdapter.update(mBookList);
                mBodanAdapter.update(mBodanList);
                initGuideBarData();
                // Keys are the section titles that the preference string must use; a title with no
                // entry here looks up null.
                mViewHashMap = new HashMap<>();
                mViewHashMap.put("推荐歌单", v3);
                mViewHashMap.put("最新专辑", v2);
                mViewHashMap.put("热门推荐", v1);
                mPosition = PreferencesUtility.getInstance(mContext).getItemPosition();
                // Loading view goes first, then on a first open of the day the overlay is swapped
                // for the page, and only then are the sections added.
                mViewContent.removeView(mLoadView);
                if(isDayFirst) {
                    mContent.removeAllViews();
                    mContent.addView(mRecommendView);
                }
                addViews();
            }
        }.execute();
    }

    /**
     * Builds one dot and one page per banner, wires the click, swipe and touch handlers, and then
     * restarts the rotation thread. With no banners it shows the no-data toast instead.
     */
    private void initGuideBarData() {
        if (mGuideBarList != null) {
            final int size = mGuideBarList.size();
            if (size > 0) {
                // The title text is cleared when the first banner has a positive id or a positive
                // category id.
                if (mGuideBarList.get(0).getId() > 0)
                    mTitleGuide.setText("");
                else if (mGuideBarList.get(0).getCid() > 0) {
                    mTitleGuide.setText("");
                }
                mDots = new ImageView[size];
                for (int i = 0; i < size; i++) {
                    ImageView dotImage = new ImageView(getActivity());
                    // Each dot is 20 by 20 pixels with 20 pixels of horizontal padding.
                    dotImage.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
                    dotImage.setPadding(20, 0, 20, 0);
                    mDots[i] = dotImage;
                    // Dot 0 starts with page_indicator, which onPageSelected also gives to the
                    // selected dot; every other dot gets page_indicator_focused.
                    if (i == 0)
                        mDots[i].setBackgroundResource(R.drawable.page_indicator);
                    else
                        mDots[i].setBackgroundResource(R.drawable.page_indicator_focused);

                    mViewGroupDot.addView(mDots[i]);
                    /**********************广告明细*******************/
                    LinearLayout advInfoLayout = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams advLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                    );
                    ImageView iv = new ImageView(getActivity());
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads mPageIndex rather than the loop index, so whichever page's
                            // view is tapped, the banner currently shown decides the target.
                            int bookId = mGuideBarList.get(mPageIndex).getGid();
                            int categoryId = mGuideBarList.get(mPageIndex).getCid();
                            // When both gid and cid are zero, the banner's URL opens in a browsing
                            // activity; an empty or null URL makes the tap do nothing.
                            if (bookId == 0 && categoryId == 0) {
                                String link = mGuideBarList.get(mPageIndex).getUrl();
                                if (!TextUtils.isEmpty(link)) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(link));
                                    getContext().startActivity(intent);
                                }
                            } else {
                                // Otherwise the book page opens by id, with the gid passed as a
                                // String and the category id as an int.
                                Intent intent = new Intent(getActivity(), BookinfoByIDActivity.class);
                                intent.putExtra("bookid", bookId + "");
                                intent.putExtra("bookcategoryid", categoryId);
                                getActivity().startActivity(intent);
                                MainApplication.getInstance().addActivity(mContext);
                            }
                        }
                    });
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The image comes from the banner's img field through ImageLoaderUtils.
                    ImageLoaderUtils.display(getActivity(), iv, mGuideBarList.get(i).getImg());

                    /**********************广告添加显示*********************************/
                    advInfoLayout.addView(iv, advLayoutParams);
                    mViews.add(advInfoLayout);
                }

                if (mViews != null && mViews.size() > 0) {

                    // Keeps every banner page alive, so the pager never destroys and rebuilds a
                    // page while rotating.
                    mViewPager.setOffscreenPageLimit(mViews.size());
                    for (View v : mViews) {
                        // A view can have only one parent, so any page still attached from an
                        // earlier layout is detached before the adapter adds it again.
                        ViewGroup parent = (ViewGroup) v.getParent();
                        if (parent != null)
                            parent.removeAllViewsInLayout();
                    }

                    mViewPager.setAdapter(new GuidePageAdapter(mViews));
                    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        // 当滑动状态改变时调用
                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }

                        // 当当前页面被滑动时调用
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        // 当新的页面被选中时调用
                        @Override
                        public void onPageSelected(int position) {
                            // 含义：当页面滑动到新的页面
                            if (mDots.length == 0)
                                return;

                            int dotSize = mDots.length;
                            // Reduces the position modulo the dot count, e.g. position 5 with 3
                            // dots gives page 2, which becomes mPageIndex.
                            position = position % dotSize;
                            mPageIndex = position;
                            if (mGuideBarList.get(0).getId() > 0)
                                mTitleGuide.setVisibility(View.INVISIBLE);
                            else if (mGuideBarList.get(0).getCid() > 0)
                                mTitleGuide.setVisibility(View.INVISIBLE);

                            // Each pass gives the selected dot page_indicator and every other dot
                            // page_indicator_focused, so only one dot differs.
                            for (int i = 0; i < dotSize; i++) {
                                mDots[position % dotSize].setBackgroundResource(R.drawable.page_indicator);
                                if (position % dotSize != i) {
                                    mDots[i].setBackgroundResource(R.drawable.page_indicator_focused);
                                }
                            }
                        }
                    });

                    // Touch events only switch the rotation flag: down and move pause it, up and
                    // any other action resume it.
                    mViewPager.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_MOVE:
                                    isContinue = false;
                                    break;
                                case MotionEvent.ACTION_UP:
                                    isContinue = true;
                                    break;
                                default:
                                    isContinue = true;
                                    break;
                            }
                            // Returning false leaves the event to the ViewPager, so manual swiping
                            // still works.
                            return false;
                        }
                    });
                }
            } else {
                ShowManager.showToast(getActivity(), R.string.load_nodata);
            }
            // The counter restarts at 0, and a new rotation thread replaces the one of an earlier
            // load each time this method runs. onDestroyView stops it.
            mBannerIndex = new AtomicInteger(0);
            // The old thread stops at its next check of the interrupt flag, or at once if it is
            // sleeping.
            if (mRotation != null) mRotation.interrupt();

            // 图片轮播线程
            mRotation = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs until interrupted. While isContinue is true, each pass sends the
                    // current index to mHandler and then waits three seconds in
                    // advanceBannerAndWait.
                    while (!Thread.currentThread().isInterrupted()) {
                        if (isContinue) {
                            Message msg = new Message();
                            msg.what = Const.CHANGE_VIEWPAPER;
                            // The message carries the index before it is advanced, so the first
                            // pass shows page 0.
                            msg.obj = mBannerIndex.get();

                            mHandler.sendMessage(msg);

                            advanceBannerAndWait();
                        }
                    }
                }
            });
            mRotation.start();

        }
    }

    /**
     * Moves the index one step with wrap-around and then sleeps. With 3 banners, index 2 becomes
     * 3, which is above 2, so 3 is taken away and it returns to 0.
     */
    private void advanceBannerAndWait() {
        mBannerIndex.incrementAndGet();
        if (mBannerIndex.get() > mGuideBarList.size() - 1) {
            mBannerIndex.getAndAdd(-mGuideBarList.size());
        }
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            // Sleep clears the interrupt flag when it throws, so the flag is set again here;
            // otherwise the loop in the rotation thread would never see it and would keep running.
            Thread.currentThread().interrupt();
        }
    }


    /**
     * Adds the sections in preference order. For example "最新专辑 推荐歌单" adds v2 and then v3. A title
     * that appears twice looks up the same view twice.
     */
    private void addViews() {
        String[] strings = mPosition.split(" ");
        for (int i = 0; i < strings.length; i++) {
            mViewContent.addView(mViewHashMap.get(strings[i]));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns early until the first load has set mPosition, since there are no sections to
        // reorder yet.
        if(mPosition==null)return;
        String itemPosition = PreferencesUtility.getInstance(mContext).getItemPosition();
        // The sections are rebuilt only when the stored order changed while the page was away;
        // removeAllViews clears the old order first.
        if(!itemPosition.equals(mPosition)) {
            mPosition = itemPosition;
            mViewContent.removeAllViews();
            addViews();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the banner thread along with the views it drives, so it no longer posts page
        // changes.
        if (mRotation != null) mRotation.interrupt();
    }

    /**
     * Grid adapter for the recommended books: each cell shows a cover, the name and the spetcher,
     * and a tap opens the book's detail page.
     */
    class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private ArrayList<BookInfo> mList;
        public BookAdapter(ArrayList<BookInfo> list){
            this.mList = list;
        }
        public void update(ArrayList<BookInfo> mList){
            this.mList = mList;
            notifyDataSetChanged();
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //在此初始化item界面
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ItemView(inflater.inflate(R.layout.recommend_newalbums_item,parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The BookInfo is final so the click listener below can capture it.
            final BookInfo info = mList.get(position);


            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(info.getImg()))
                    .setResizeOptions(new ResizeOptions(width, height))
                    .build();
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();

            ItemView viewHolder = (ItemView) holder;
            // Passing the old controller lets Fresco reuse it when a recycled cell gets a new
            // image.
            AbstractDraweeController controller = controllerBuilder
                    .setOldController(viewHolder.art.getController())
                    .setImageRequest(imageRequest)
                    .build();
            viewHolder.art.setController(controller);
            viewHolder.albumName.setText(info.getName());
            viewHolder.artist .setText(info.getSpetcher());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every detail shown by BookinfoActivity is passed as an extra, so it can
                    // display the book from this data alone.
                    Intent mIntent = new Intent(mContext, BookinfoActivity.class);
                    mIntent.putExtra("bookid", info.getGoodsid());
                    mIntent.putExtra("bookname", info.getName());
                    mIntent.putExtra("bookimg", info.getImg());
                    mIntent.putExtra("bookgrade", info.getGrade());
                    mIntent.putExtra("bookspetcher", info.getSpetcher());
                    mIntent.putExtra("bookdescription", info.getDescription());
                    mIntent.putExtra("bookcategoryid", info.getCategoryid());
                    mIntent.putExtra("bookprice", info.getPrice());
                    mIntent.putExtra("bookfreeisall", info.getFreeIsAll());
                    mIntent.putExtra("booktaginfo", info.getBookTagInfo());
                    // The open count is sent as a String, made by appending it to an empty string.
                    mIntent.putExtra("bookopencount", info.getOpen_count()+"");
                    mContext.startActivity(mIntent);
                    MainApplication.getInstance().addActivity(mContext);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list gives 0. Otherwise at most six books are shown: a list of 5 gives 5 and
            // a list of 10 gives 6.
            if(mList == null)
                return 0;
            if(mList.size() < 7)
                return mList.size();
            return 6;
        }

        class ItemView extends RecyclerView.ViewHolder implements View.OnClickListener{

            private SimpleDraweeView art;
            private TextView albumName;
            private TextView artist;

            public ItemView(View view){
                super(view);
                art = view.findViewById(R.id.album_art);
                albumName = view.findViewById(R.id.album_name);
                artist  = view.findViewById(R.id.artist_name);
            }

            @Override
            public void onClick(View v) {
            }
        }

    }


    /**
     * Grid adapter for the newest albums: each cell shows a cover, the name and an earphone icon;
     * a tap only shows the no-data toast.
     */
    class BodanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private ArrayList<BoDanInfo> mBodanList;
        SpannableString spanString;
        public BodanAdapter(ArrayList<BoDanInfo> list){
            // getActivity is called while the adapter is being built, so it must be constructed
            // when the fragment is attached, as in onCreateView.
            Bitmap mBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.index_icn_earphone);
            ImageSpan mImageSpan = new ImageSpan(mContext,mBitmap,ImageSpan.ALIGN_BASELINE);
            // The ImageSpan covers all four characters of "icon", so the text draws as the
            // earphone bitmap alone, aligned to the baseline.
            spanString = new SpannableString("icon");
            spanString.setSpan(mImageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBodanList = list;
        }
        public void update(ArrayList<BoDanInfo> mBodanList){
            this.mBodanList = mBodanList;
            notifyDataSetChanged();
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //在此初始化item界面
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ItemView(inflater.inflate(R.layout.recommend_playlist_item,parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BoDanInfo info = mBodanList.get(position);


            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(info.getImg()))
                    .setResizeOptions(new ResizeOptions(width, height))
                    .build();
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();

            ItemView viewHolder = (ItemView) holder;
            AbstractDraweeController controller = controllerBuilder
                    .setOldController(viewHolder.art.getController())
                    .setImageRequest(imageRequest)
                    .build();
            viewHolder.art.setController(controller);
            viewHolder.name.setText(info.getName());

            // The same span string is set on every cell, so the count field shows only the icon
            // and no number.
            viewHolder.count.setText(spanString);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), getString(R.string.load_nodata), Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Unlike BookAdapter, there is no cap: every album in the list is shown.
            if(mBodanList == null)
                return 0;
            return mBodanList.size();
        }

        class ItemView extends RecyclerView.ViewHolder {
            private SimpleDraweeView art;
            private TextView name;
            private TextView count;
            public ItemView(View view){
                super(view);
                art = view.findViewById(R.id.playlist_art);
                name = view.findViewById(R.id.playlist_name);
                count = view.findViewById(R.id.playlist_listen_count);
            }
        }
    }


}
