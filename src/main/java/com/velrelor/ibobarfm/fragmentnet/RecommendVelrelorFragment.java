/*
 * Builds the recommend screen: a banner carousel, a horizontal row of topic categories and a
 * vertical list of categories that each show up to three books. onCreateView inflates the views,
 * configures the banner, creates both adapters and then calls requestData. requestData starts an
 * AsyncTask that posts two requests through HttpUtil and parses the JSON into local lists. On the
 * main thread the task copies those lists into the fragment's fields, hands them to the adapters
 * and the banner, and swaps in the recommend view if the first-of-day loader was shown. Taps on
 * banners, topics, "more" areas and book covers each start an activity with extras taken from the
 * tapped item.
 */
package com.velrelor.ibobarfm.fragmentnet;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.activity.BodanRecommendActivity;
import com.velrelor.ibobarfm.activity.BookinfoActivity;
import com.velrelor.ibobarfm.activity.BookinfoByIDActivity;
import com.velrelor.ibobarfm.activity.BooklistByCateActivity;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.fragment.AttachFragment;
import com.velrelor.ibobarfm.json.BannerInfo;
import com.velrelor.ibobarfm.json.BoDanInfo;
import com.velrelor.ibobarfm.json.BookInfo;
import com.velrelor.ibobarfm.json.CategoryInfo;
import com.velrelor.ibobarfm.net.HttpUtil;
import com.velrelor.ibobarfm.net.NetworkUtils;
import com.velrelor.ibobarfm.uitl.ImageLoaderUtils;
import com.velrelor.ibobarfm.uitl.JsonUtils;
import com.velrelor.ibobarfm.uitl.PreferencesUtility;
import com.velrelor.ibobarfm.uitl.RoundImageView;
import com.velrelor.ibobarfm.widget.banner.BannerAdapter;
import com.zhpan.bannerview.BannerViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 推荐页面：轮播、专题与分类书单
 */
public class RecommendVelrelorFragment extends AttachFragment {
    private static String TAG = "RecommendVelrelorFragment";

    private   ViewGroup mContent;

    private LayoutInflater mLayoutInflater;

    private View mLoadView;

    private View mRecommendView;

    private RecyclerView mTopRecyclerView;

    private RecyclerView mCateRecyclerView;

    private LinearLayoutManager mTopLayoutManager;

    private LinearLayoutManager mCateLayoutManager;

    //活动组件
    private CateTopAdapter mTopAdapter;
    //分类组件
    private CateAdapter mCateAdapter;

    private ArrayList<BoDanInfo> mBodanList = new ArrayList<BoDanInfo>();

    /**
     * Category rows shown by mCateAdapter; after the first load the adapter holds this same list
     * object, because update stores the reference it is given.
     */
    private ArrayList<CategoryInfo> mCategoryList = new ArrayList<CategoryInfo>();

    /**
     * Topic entries shown by mTopAdapter, shared with that adapter by reference in the same way.
     */
    private ArrayList<CategoryInfo> mCategoryTopList  = new ArrayList<CategoryInfo>();

    private View mRecommendBodan;

    /**
     * Starts true and is set to false by the background task whenever a connection is reported; no
     * code here sets it back to true, so once one load ran online every later request from this
     * instance passes false to HttpUtil.
     */
    private boolean isFromCache = true;


    /**
     * Position string read from PreferencesUtility once data has loaded; it stays null until then,
     * which is what onResume checks before comparing.
     */
    private   String mPosition;

    /**轮播*/
    private ArrayList<BannerInfo> mGuideBarList = new ArrayList<>();

    /**
     * Its pages are filled by refreshData in initGuideBarData and read back by onPageClicked
     * through getData.
     */
    private BannerViewPager<BannerInfo> mBannerViewPager;

    /**
     * True only when this onCreateView showed the daily loader; onPostExecute then replaces the
     * loader with the recommend view.
     */
    private boolean isDayFirst;

    public RecommendVelrelorFragment() {
    }

    /**
     * Sets the inherited mContext, which onCreateView and the adapters use for inflating,
     * resources, preferences and starting activities.
     */
    public RecommendVelrelorFragment(FragmentActivity context) {
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // mContent is the view returned to the fragment; its child is either the daily loader or
        // the recommend view, and once data has arrived only the recommend view remains.
        mContent = (ViewGroup) inflater.inflate(R.layout.fragment_recommend_container, container, false);
        mLayoutInflater = LayoutInflater.from(mContext);
        mRecommendView = mLayoutInflater.inflate(R.layout.recommend_velrelor, container, false);
        String day = Calendar.getInstance().get(Calendar.DATE)+"";
        mBannerViewPager = (BannerViewPager)mRecommendView.findViewById(R.id.banner_view);
        mRecommendBodan = mRecommendView.findViewById(R.id.lay_recomment_bodan);
        // The banner plays by itself, moving to the next page every 5000 ms with a 1200 ms page
        // scroll; clicks are routed to onPageClicked with the page index.
        mBannerViewPager.setAutoPlay(true)
                .setIndicatorSlideMode(0)
                .setIndicatorStyle(4)
                .setInterval(5000)
                .setScrollDuration(1200)
                .setPageMargin(0)
                .setIndicatorHeight( 20)
                .setIndicatorSliderRadius( 10, 20)
                .setIndicatorSliderColor(
                        mContext.getResources().getColor(R.color.small_font),
                        mContext.getResources().getColor( R.color.white))
                .setAdapter(new BannerAdapter())
                .setOnPageClickListener((pageView, position) -> {
                    onPageClicked(pageView, position);
                })
                .create();
        // day is only the day of the month, for example "15", with no month or year. When
        // this check is false, the date is stored and a spinning loader is shown in place of the
        // recommend view until the data arrives.
        if (!PreferencesUtility.getInstance(mContext).isDayOpened(day)){
            //当天第一次打开
            PreferencesUtility.getInstance(mContext).setCurrentDate(day);
            // Inflated against container but attached to mContent; it stays there until
            // onPostExecute clears mContent.
            View loadDayImage = mLayoutInflater.inflate(R.layout.loading_daymusic, container, false);
            ImageView image = loadDayImage.findViewById(R.id.loading_dayimage);
            // One full turn about the image centre takes 20000 ms at constant speed through
            // LinearInterpolator, restarting forever until the view is removed.
            RotateAnimation  mAnimation = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
            mAnimation.setDuration(20000);
            mAnimation.setInterpolator(new LinearInterpolator());
            mAnimation.setRepeatCount(Animation.INFINITE);
            mAnimation.setRepeatMode(Animation.RESTART);
            image.startAnimation(mAnimation);
            isDayFirst = true;
            mContent.addView(loadDayImage);
        }
        mLoadView = mLayoutInflater.inflate(R.layout.loading, null,false);

        mRecommendBodan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BodanRecommendActivity.class);
                startActivity(intent);
                MainApplication.getInstance().addActivity(getActivity());

            }
        });

        // Both adapters start with null data, so getItemCount returns 0 until onPostExecute calls
        // update; they must exist before requestData because onPostExecute attaches them to the
        // RecyclerViews.
        mTopAdapter = new CateTopAdapter(null);

        mCateAdapter = new CateAdapter(null);

        // On later openings of the same day the recommend view is shown at once and filled in
        // place when the task finishes.
        if (!isDayFirst){
            mContent.addView(mRecommendView);

        }

        // Runs last so the banner, both adapters and the isDayFirst decision are already set when
        // the task's onPostExecute uses them.
        requestData();

        return mContent;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Each call starts a new task that fetches and parses both responses again.
     */
    public void requestData() {
        reloadAdapter();
    }

    /**
     * 加载数据
     */
    private void reloadAdapter() {
       // doInBackground only fills the task's own lists. onPostExecute, on the main thread, puts
       // them in place of the field lists and touches the views.
       new AsyncTask<Void, Void, Void>() {
            private ArrayList<BannerInfo> banners = new ArrayList<>();
            private ArrayList<CategoryInfo> tops = new ArrayList<>(), cates = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {
                if(NetworkUtils.isConnectInternet(mContext)){
                    isFromCache = false;
                }
                try {
                    Map<String, Object> mapParams = new HashMap<String, Object>();
                    mapParams.put("language","cht");
                    // The first response's "Info" array is read by position: element 1 holds the
                    // "Images" banner array and element 3 holds the "CategoryTop" topic array.
                    JsonObject jsonObject = HttpUtil.postResposeJsonObject(Urls.RECOMMEND,mapParams,mContext,isFromCache);
                    // A null response ends the task with all three lists empty, so onPostExecute
                    // still runs, the adapters receive empty lists and the banner keeps its
                    // previous pages.
                    if(jsonObject == null){
                        return null;
                    }
                    //专栏
                    JsonObject mCategoryTopObject = jsonObject.get("Info").getAsJsonArray().get(3).getAsJsonObject();
                    //图片轮播

                    JsonArray mImages = jsonObject.get("Info").getAsJsonArray().get(1).getAsJsonObject().get("Images").getAsJsonArray();
                    JsonArray mCategoryTop   = mCategoryTopObject.get("CategoryTop").getAsJsonArray();


                    ///轮播
                    for (int i = 0; i < mImages.size(); i++) {
                        BannerInfo bar  = JsonUtils.deserialize(mImages.get(i).getAsJsonObject(), BannerInfo.class);
                        banners.add(bar);

                    }
                    //专题
                    for (int i = 0; i < mCategoryTop.size(); i++) {
                        CategoryInfo category  = JsonUtils.deserialize(mCategoryTop.get(i).getAsJsonObject(), CategoryInfo.class);
                        tops.add(category);
                    }
                    Map<String, Object> mapParamsCate = new HashMap<String, Object>();
                    mapParamsCate.put("language","cht");
                    // Second request, for the category list, sent with the same fixed language
                    // parameter; it runs only when the first response parsed without a null.
                    JsonObject jsonObjectCate = HttpUtil.postResposeJsonObject(Urls.RECOMMEND_CATEGORY,mapParamsCate,mContext,isFromCache);
                    // If this response is null, the banners and topics already parsed are still
                    // shown while the category list comes out empty.
                    if (jsonObjectCate == null) {
                        return null;
                    }

                    // Categories sit in element 0 of this response's "Info" array under
                    // "Category".
                    JsonArray cateListData = jsonObjectCate.get("Info").getAsJsonArray().get(0).getAsJsonObject().get("Category").getAsJsonArray();
                    if (cateListData == null) {
                        return null;
                    }
                    for (int i = 0; i < cateListData.size(); i++) {
                        JsonObject categoryObject = cateListData.get(i).getAsJsonObject();
                        CategoryInfo category  = JsonUtils.deserialize(categoryObject, CategoryInfo.class);
                        // Each category object carries its books under "top_goods"; they are
                        // parsed into BookInfo and attached with setBooks, so CateAdapter needs no
                        // further request.
                        JsonArray booksList = categoryObject.get("top_goods").getAsJsonArray();

                        // Returning here drops this category and every one after it, while
                        // categories already added stay; a null at the third entry, for example,
                        // leaves two categories.
                        if(booksList==null){
                            return  null;
                        }
                        ArrayList<BookInfo> books = new ArrayList<BookInfo>();
                        for (int j = 0; j < booksList.size(); j++) {
                            BookInfo book = JsonUtils.deserialize(booksList.get(j).getAsJsonObject(), BookInfo.class);
                            books.add(book);
                        }
                        category.setBooks(books);
                        cates.add(category);

                    }
                } catch (NullPointerException e) {
                    // Only NullPointerException is caught, as when a Gson get finds no such key
                    // and returns null; the lists keep whatever was added before the failure, and
                    // onPostExecute shows them.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // 活动

                mTopRecyclerView = mRecommendView.findViewById(R.id.recommend_newalbums_recyclerview);
                mTopLayoutManager = new LinearLayoutManager(mContext);
                mTopLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                mTopRecyclerView.setLayoutManager(mTopLayoutManager);
                mTopRecyclerView.setAdapter(mTopAdapter);
                mTopRecyclerView.setHasFixedSize(true);


                //分类
                mCateRecyclerView = mRecommendView.findViewById(R.id.recommend_book_recyclerview);
                mCateLayoutManager = new LinearLayoutManager(mContext);

                // The category list uses the default vertical orientation, with nested scrolling
                // disabled below.
                mCateRecyclerView.setLayoutManager(mCateLayoutManager);
                mCateRecyclerView.setAdapter(mCateAdapter);

                mCateRecyclerView.setHasFixedSize(true);
                mCateRecyclerView.setNestedScrollingEnabled(false);

                //设置数据
                mGuideBarList.clear(); mGuideBarList.addAll(banners);
                mCategoryTopList.clear(); mCategoryTopList.addAll(tops);
                mCategoryList.clear(); mCategoryList.addAll(cates);
                mCateAdapter.update(mCategoryList);
                mTopAdapter.update(mCategoryTopList);
                initGuideBarData();
                mPosition = PreferencesUtility.getInstance(mContext).getItemPosition();

                // Removing all children drops the daily loader before the filled recommend view is
                // attached.
                if (isDayFirst){
                    mContent.removeAllViews();
                    mContent.addView(mRecommendView);

                }




            }
        }.execute();
    }

    /**
     * banner点击跳转
     * @param pageView
     * @param position
     */
    private void onPageClicked(View pageView, int position) {
        // The clicked BannerInfo is looked up by page index in the banner's own data, as set by
        // the last refreshData.
        BannerInfo info = mBannerViewPager.getData().get(position);
        int gid = info.getGid();
        int cid = info.getCid();
        /**GID与CID都等于0则跳转连接否则根据ID跳转*/
        if (gid == 0&&cid == 0){
            String webUrl = info.getUrl();
            if (!TextUtils.isEmpty(webUrl)) {//点击打开网页服务
                Intent mIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(webUrl));
                getActivity(). startActivity(mIntent);

            }

        }else{
            Intent intent = new Intent(getActivity(), BookinfoByIDActivity.class);
            // The book id is passed as a String while the category id stays an int.
            intent.putExtra("bookid", ""+gid);
            intent.putExtra("bookcategoryid", cid);
            getActivity().startActivity(intent);
            MainApplication.getInstance().addActivity(mContext);
        }


    }
    /**
     * 活动适配器
     *
     * */
    class CateTopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Set only through the constructor and update; null counts as an empty row in
         * getItemCount.
         */
        private ArrayList<CategoryInfo> mCateTopList;

        public CateTopAdapter(ArrayList<CategoryInfo> mCateTopList) {
            this.mCateTopList = mCateTopList;
        }

        public void update(ArrayList<CategoryInfo> data){
            mCateTopList = data;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ItemView(inflater.inflate(R.layout.item_recommend_bodan, parent, false));
        }



        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each topic tile shows the category image and name, and a tap opens
            // BooklistByCateActivity with that category's id and name.
            final CategoryInfo info = mCateTopList.get(position);


            ImageLoaderUtils.display(mContext,((ItemView) holder).cover, info.getImg());
            ((ItemView) holder).title.setText(info.getName());


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, BooklistByCateActivity.class);
                    intent.putExtra("cateid", info.getId());
                    intent.putExtra("catename", info.getName());
                    mContext.startActivity(intent);
                    MainApplication.getInstance().addActivity(mContext);
                }
            });


        }

        @Override
        public int getItemCount() {
            if (mCateTopList == null) {
                return 0;
            } else {
                return mCateTopList.size();
            }

        }

        class ItemView extends RecyclerView.ViewHolder{
            private RoundImageView cover;

            private TextView title;

            public ItemView(View itemView) {
                super(itemView);
                cover = itemView.findViewById(R.id.bodan_img);
                title = itemView.findViewById(R.id.bodan_name);
            }
        }
    }
   /**
     * 分类数据适配器
     *
     * */
    class CateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<CategoryInfo> mList;
        private ArrayList<BookInfo> books;
        public CateAdapter(ArrayList<CategoryInfo> mList) {
            this.mList = mList;
        }
        public void update(ArrayList<CategoryInfo> data){
            mList = data;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ItemView(inflater.inflate(R.layout.item_recommend_cate, parent, false));
        }



        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each row binds its title, a "more" area that opens BooklistByCateActivity for the
            // category, and three book slots.
            final CategoryInfo info = mList.get(position);
            final String emptyText = "";

            ItemView itemView = (ItemView)holder;


            itemView.title.setText(info.getName());


            itemView.cateMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, BooklistByCateActivity.class);
                    intent.putExtra("cateid", info.getId());
                    intent.putExtra("catename", info.getName());
                    mContext.startActivity(intent);
                    MainApplication.getInstance().addActivity(mContext);
                }
            });
           // Slots are filled from the first three books only; any further books in the list are
           // not shown.
           books = info.getBooks();
            // With no books every slot is GONE and takes no space; otherwise a missing slot is
            // INVISIBLE and keeps its space. For example, two books fill slots 1 and 2 and leave
            // slot 3 blank but laid out. Visibility is set in every branch because a recycled
            // holder keeps the state of the row it showed before.
            if (books == null || books.size() == 0) {
                    itemView.bookName1.setVisibility(View.GONE);
                    itemView.cover1.setVisibility(View.GONE);
                    itemView.bookName2.setVisibility(View.GONE);
                    itemView.cover2.setVisibility(View.GONE);
                    itemView.bookName3.setVisibility(View.GONE);
                    itemView.cover3.setVisibility(View.GONE);
                    itemView.speakName1.setVisibility(View.GONE);
                    itemView.speakName2.setVisibility(View.GONE);
                    itemView.speakName3.setVisibility(View.GONE);
                }else{
            if (books.size() > 0 && books.get(0) != null) {
                itemView.bookName1.setText(books.size() == 0 || books.get(0) == null ? emptyText : books.get(0).getName());
                itemView.speakName1.setText(books.size() == 0 || books.get(0) == null ? emptyText : books.get(0).getSpetcher());
                // The placeholder is set before loading so a recycled holder does not keep showing
                // the previous row's cover while the new image loads.
                itemView.cover1.setImageResource(R.drawable.def_item);
                ImageLoaderUtils.display(mContext,itemView.cover1, books.get(0).getImg());
                // A new listener on each bind ties the cover to this book and replaces the one
                // left by the holder's previous row.
                itemView.cover1.setOnClickListener(new OnCateItemClick(books.get(0)));
                itemView.bookName1.setVisibility(View.VISIBLE);
                itemView.cover1.setVisibility(View.VISIBLE);
                itemView.speakName1.setVisibility(View.VISIBLE);
            } else {
                itemView.bookName1.setVisibility(View.INVISIBLE);
                itemView.cover1.setVisibility(View.INVISIBLE);
                itemView.speakName1.setVisibility(View.INVISIBLE);
            }
            if (books.size() > 1 && books.get(1) != null) {
                itemView.bookName2.setText(books.size() == 0 || books.get(1) == null ? emptyText : books.get(1).getName());
                itemView.speakName2.setText(books.size() == 0 || books.get(1) == null ? emptyText : books.get(1).getSpetcher());
                itemView.cover2.setImageResource(R.drawable.def_item);
                ImageLoaderUtils.display(mContext,itemView.cover2, books.get(1).getImg());
                itemView.cover2.setOnClickListener(new OnCateItemClick(books.get(1)));
                itemView.bookName2.setVisibility(View.VISIBLE);
                itemView.cover2.setVisibility(View.VISIBLE);
                itemView.speakName2.setVisibility(View.VISIBLE);
            } else {
                itemView.bookName2.setVisibility(View.INVISIBLE);
                itemView.cover2.setVisibility(View.INVISIBLE);
                itemView.speakName2.setVisibility(View.INVISIBLE);
            }
            if (books.size() > 2 && books.get(2) != null) {
                itemView.bookName3.setText(books.size() == 0 || books.get(2) == null ? emptyText : books.get(2).getName());
                itemView.speakName3.setText(books.size() == 0 || books.get(2) == null ? emptyText : books.get(2).getSpetcher());
                itemView.cover3.setImageResource(R.drawable.def_item);
                ImageLoaderUtils.display(mContext,itemView.cover3, books.get(2).getImg());
                itemView.cover3.setOnClickListener(new OnCateItemClick(books.get(2)));
                itemView.bookName3.setVisibility(View.VISIBLE);
                itemView.cover3.setVisibility(View.VISIBLE);
                itemView.speakName3.setVisibility(View.VISIBLE);
            } else {
                itemView.bookName3.setVisibility(View.INVISIBLE);
                itemView.cover3.setVisibility(View.INVISIBLE);
                itemView.speakName3.setVisibility(View.INVISIBLE);
            }
            }

        }

        @Override
        public int getItemCount() {
            if (mList == null) {
                return 0;
            } else {
                return mList.size();
            }

        }

        /**
         * Captures one book and, on tap, opens BookinfoActivity with that book's fields as extras.
         */
        private class OnCateItemClick implements View.OnClickListener {
            private BookInfo mBook;

            public OnCateItemClick(BookInfo book) {
                this.mBook = book;
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, BookinfoActivity.class);
                intent.putExtra("bookid", mBook.getGoodsid());
                intent.putExtra("bookname", mBook.getName());
                intent.putExtra("bookimg", mBook.getImg());
                intent.putExtra("bookgrade", mBook.getGrade());
                intent.putExtra("bookspetcher", mBook.getSpetcher());
                intent.putExtra("bookdescription", mBook.getDescription());
                intent.putExtra("bookcategoryid", mBook.getCategoryid());
                intent.putExtra("booktaginfo", mBook.getBookTagInfo());
                // The open count is sent as a String by concatenation, while the other extras keep
                // the types their getters return.
                intent.putExtra("bookopencount", "" + mBook.getOpen_count());
                intent.putExtra("bookprice", mBook.getPrice());
                intent.putExtra("bookfreeisall", mBook.getFreeIsAll());
                mContext.startActivity(intent);
                MainApplication.getInstance().addActivity(mContext);
            }
        }
        /**
         * Holds the row's eleven child views: the "more" area, the title, and three slots, each
         * with a cover, a book name and the getSpetcher text.
         */
        class ItemView extends RecyclerView.ViewHolder implements View.OnClickListener{
            private View cateMore;
            private TextView title;
            private TextView bookName1;
            private ImageView cover1;
            private TextView bookName2;
            private ImageView cover2;
            private TextView bookName3;
            private ImageView cover3;
            private TextView speakName1;
            private TextView speakName2;
            private TextView speakName3;
            public ItemView(View itemView) {
                super(itemView);
                cateMore = itemView.findViewById(R.id.lay_cate);
                title = itemView.findViewById(R.id.cate_title);
                cover1 = itemView.findViewById(R.id.cate_item_cover1);
                cover2 = itemView.findViewById(R.id.cate_item_cover2);
                cover3 = itemView.findViewById(R.id.cate_item_cover3);
                bookName1 = itemView.findViewById(R.id.cate_item_title1);
                bookName2 = itemView.findViewById(R.id.cate_item_title2);
                bookName3 = itemView.findViewById(R.id.cate_item_title3);
                speakName1 = itemView.findViewById(R.id.artist_name1);
                speakName2 = itemView.findViewById(R.id.artist_name2);
                speakName3 = itemView.findViewById(R.id.artist_name3);

            }

            @Override
            public void onClick(View view) {

            }
        }
    }
   /**
     * 初始化banner条数据
     */
    private void initGuideBarData() {
        // An empty or failed load leaves the banner's existing pages in place rather than clearing
        // them.
        if (mGuideBarList != null && mGuideBarList.size() > 0) {
            mBannerViewPager.refreshData(mGuideBarList);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Before the first load finishes there is nothing to compare, so resuming does nothing.
        if (mPosition == null) {
            return;
        }
        // Takes the latest stored position so mPosition follows changes made while the fragment
        // was paused; a stored "4" against a held "2", for example, sets mPosition to "4".
        String position = PreferencesUtility.getInstance(mContext).getItemPosition();
        if (!position.equals(mPosition)) {
            mPosition = position;
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }



}
