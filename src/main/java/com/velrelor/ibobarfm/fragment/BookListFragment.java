/*
 * Shows the books of one category, optionally narrowed to one tag, in a three-column grid.
 * newInstance stores the category and tag ids as arguments, and onCreateView reads them back,
 * builds the grid and starts LoadBooks. LoadBooks sends the request in the background through the
 * static loadBooks and parseBooks helpers. It then either fills BookGridAdapter or shows the retry
 * container. The helpers and the adapter are public and static so other screens can reuse them;
 * SearchTabPagerFragment calls parseBooks directly. Tapping a cell passes its BookInfo to
 * openBook, which starts BookinfoActivity.
 */
package com.velrelor.ibobarfm.fragment;

// 请求 Urls.CATEGORY_INFO：language=cht, cid=分类id, tid=标签id（无标签时不传，即全部）；应答 {"Info":[{"Categorydetail":[BookInfo...]}, ...]}

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.activity.BookinfoActivity;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.json.BookInfo;
import com.velrelor.ibobarfm.json.BookTagInfo;
import com.velrelor.ibobarfm.net.HttpUtil;
import com.velrelor.ibobarfm.uitl.ImageLoaderUtils;
import com.velrelor.ibobarfm.uitl.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 分类下某个标签的书（标签为空时为全部），三列网格
 */
public class BookListFragment extends AttachFragment {
    /**
     * Sent as cid. It is read from the arguments in onCreateView, so it stays null until the view
     * is built.
     */
    private String mCateId;
    /**
     * Sent as tid. When it is null no tid parameter is sent at all, and the whole category is
     * requested.
     */
    private String mTagId;
    private RecyclerView recyclerView;
    /**
     * Hidden when a load starts and shown when a load returns null. Tapping it starts another
     * load.
     */
    private FrameLayout mLayoutTryAgain;
    private BookGridAdapter mAdapter;

    /**
     * The keys "cateid" and "tagid" must match the ones onCreateView reads.
     */
    public static BookListFragment newInstance(String cateId, String tagId, String tagName) {
        BookListFragment fragment = new BookListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cateid", cateId);
        bundle.putString("tagid", tagId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** 书籍数组转为 BookInfo，每本带上 "tag" 数组里的标签 */
    public static ArrayList<BookInfo> parseBooks(JsonArray array) {
        // The list keeps the order of the JSON array. An empty array gives an empty list, not
        // null.
        ArrayList<BookInfo> books = new ArrayList<BookInfo>();
        for (int i = 0; i < array.size(); i++) {
            JsonObject bookObj = array.get(i).getAsJsonObject();
            BookInfo book = JsonUtils.deserialize(bookObj, BookInfo.class);
            // Every book object needs a "tag" array. If it is missing, get returns null and the
            // call throws, and loadBooks turns that into a null result.
            JsonArray tags = bookObj.get("tag").getAsJsonArray();
            ArrayList<BookTagInfo> tagList = new ArrayList<BookTagInfo>();
            for (int j = 0; j < tags.size(); j++) {
                tagList.add(JsonUtils.deserialize(tags.get(j).getAsJsonObject(), BookTagInfo.class));
            }
            book.setBookTagInfo(tagList);
            books.add(book);
        }
        return books;
    }

    /** 同步请求 url，读 {"Info":[{key:[书籍...]}]}；失败返回 null */
    public static ArrayList<BookInfo> loadBooks(Context context, String url, Map<String, Object> params, String key) {
        try {
            // Blocks the calling thread until the response arrives; LoadBooks calls it from
            // doInBackground.
            JsonObject json = HttpUtil.postResposeJsonObject(url, params, context, false);
            // Only the first element of Info is read. For example, with key "Categorydetail",
            // {"Info":[{"Categorydetail":[b1,b2]}]} yields [b1,b2]. A missing key, an empty Info
            // array or a non-array value throws and lands in the catch.
            return parseBooks(json.get("Info").getAsJsonArray().get(0).getAsJsonObject().get(key).getAsJsonArray());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 打开书籍页 */
    public static void openBook(Activity activity, BookInfo info) {
        // Each BookInfo field goes in as its own extra. The tag list goes in as a Serializable
        // extra, which relies on BookTagInfo being Serializable.
        Intent intent = new Intent(activity, BookinfoActivity.class);
        intent.putExtra("bookid", info.getGoodsid());
        intent.putExtra("bookname", info.getName());
        intent.putExtra("bookimg", info.getImg());
        intent.putExtra("bookgrade", info.getGrade());
        intent.putExtra("bookspetcher", info.getSpetcher());
        intent.putExtra("bookdescription", info.getDescription());
        intent.putExtra("bookcategoryid", info.getCategoryid());
        intent.putExtra("booktaginfo", info.getBookTagInfo());
        // Concatenating with an empty string makes this extra a String rather than a number.
        intent.putExtra("bookopencount", info.getOpen_count() + "");
        intent.putExtra("bookprice", info.getPrice());
        intent.putExtra("bookfreeisall", info.getFreeIsAll());
        activity.startActivity(intent);
        MainApplication.getInstance().addActivity(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cate_booklist, container, false);
        // getArguments must not be null, so the fragment has to be created through newInstance.
        mCateId = getArguments().getString("cateid");
        mTagId = getArguments().getString("tagid");
        recyclerView = view.findViewById(R.id.rv_cate_booklist);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setHasFixedSize(true);
        mAdapter = new BookGridAdapter(mContext);
        recyclerView.setAdapter(mAdapter);
        mLayoutTryAgain = view.findViewById(R.id.state_container);
        mLayoutTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBooks();
            }
        });
        // The first load starts as soon as the view is built, and each retry tap starts another
        // LoadBooks.
        loadBooks();
        return view;
    }

    private void loadBooks() {
        // The container is hidden before the task starts, so it cannot be tapped again until a
        // failure shows it.
        mLayoutTryAgain.setVisibility(View.GONE);
        new LoadBooks().execute();
    }

    /**
     * An inner class, so it reads mCateId, mTagId, mContext and this fragment's views directly.
     */
    class LoadBooks extends AsyncTask<Void, Void, ArrayList<BookInfo>> {

        @Override
        protected ArrayList<BookInfo> doInBackground(Void... params) {
            Map<String, Object> mapParam = new HashMap<String, Object>();
            mapParam.put("language", "cht");
            mapParam.put("cid", mCateId);
            if (mTagId != null) {
                mapParam.put("tid", mTagId);
            }
            return loadBooks(mContext, Urls.CATEGORY_INFO, mapParam, "Categorydetail");
        }

        @Override
        protected void onPostExecute(ArrayList<BookInfo> books) {
            // null means the request or the parse failed. An empty list is not a failure: the grid
            // is shown with no cells.
            if (books == null) {
                mLayoutTryAgain.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                ShowManager.showToast(mContext, R.string.load_nodata);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                mAdapter.updateDataSet(books);
            }
        }
    }

    /** 三列书籍网格的适配器，点击打开书籍页 */
    public static class BookGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Used for image loading and as the activity passed to openBook.
         */
        private final Activity mActivity;
        /**
         * Starts empty, so getItemCount is 0 before the first load.
         */
        private ArrayList<BookInfo> mList = new ArrayList<BookInfo>();

        public BookGridAdapter(Activity activity) {
            mActivity = activity;
        }

        /**
         * Keeps the list that is passed in, so later changes to it by the caller appear in the
         * grid. It must not be null, because getItemCount calls size on it.
         */
        public void updateDataSet(ArrayList<BookInfo> items) {
            mList = items;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ItemView(inflater.inflate(R.layout.item_booklistfragment_grid, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final BookInfo info = mList.get(position);
            // The cast holds because onCreateViewHolder only returns ItemView.
            ImageLoaderUtils.display(mActivity, ((ItemView) holder).cover, info.getImg());
            ((ItemView) holder).title.setText(info.getName());
            ((ItemView) holder).spetcher.setText(info.getSpetcher());
            // A new listener is set on each bind, so a recycled cell opens the book now bound to
            // it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBook(mActivity, info);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Looks up the three views once per cell, so binding does not repeat findViewById.
         */
        static class ItemView extends RecyclerView.ViewHolder {
            private ImageView cover;
            private TextView title;
            private TextView spetcher;

            ItemView(View itemView) {
                super(itemView);
                cover = itemView.findViewById(R.id.cover_listfragment);
                title = itemView.findViewById(R.id.title_listfragment);
                spetcher = itemView.findViewById(R.id.spetcher_listfragment);
            }
        }
    }
}
