/*
 * Runs a keyword search and shows the result as a single book tab. onCreateView reads the keyword,
 * finds the pager and tabs, and starts LoadSearchResult. That task posts the keyword in the
 * background and parses the "list" array with BookListFragment.parseBooks. Back on the main thread
 * it builds a pager adapter holding one SearchBookFragment and links the tab layout to it. A
 * failed request only shows a toast and leaves the pager without an adapter.
 */
package com.velrelor.ibobarfm.fragmentnet;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.activity.CatelistActivity;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.fragment.BookListFragment;
import com.velrelor.ibobarfm.json.BookInfo;
import com.velrelor.ibobarfm.net.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索结果：按关键字请求 Urls.SEARCH（language=cht, name=关键字；答 {"list":[书籍..., 各带 "tag":[...]]}），
 * 结果放在“书籍”标签下的 SearchBookFragment 中
 */
public class SearchTabPagerFragment extends Fragment {
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private String mKey;

    /**
     * The keyword is stored under "key", which onCreateView reads back.
     */
    public static SearchTabPagerFragment newInstance(int page, String key) {
        SearchTabPagerFragment fragment = new SearchTabPagerFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_tab, container, false);
        mKey = getArguments().getString("key");
        mViewPager = view.findViewById(R.id.search_viewpager);
        mTabLayout = view.findViewById(R.id.search_tabs);
        new LoadSearchResult().execute();
        return view;
    }

    /**
     * An inner class, so it reads mKey and this fragment's views.
     */
    class LoadSearchResult extends AsyncTask<Void, Void, ArrayList<BookInfo>> {
        @Override
        protected ArrayList<BookInfo> doInBackground(Void... params) {
            try {
                Map<String, Object> datas = new HashMap<String, Object>();
                datas.put("language", "cht");
                datas.put("name", mKey);
                JsonObject json = HttpUtil.postResposeJsonObject(Urls.SEARCH, datas, getActivity(), false);
                // Reuses the book-list parser, so each item must carry a "tag" array. A missing
                // "list" or "tag" throws, and the catch returns it as null.
                return BookListFragment.parseBooks(json.get("list").getAsJsonArray());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<BookInfo> books) {
            // The search may finish after the fragment has left. Without this check, getString and
            // getChildFragmentManager would be used on a detached fragment.
            if (!isAdded()) {
                return;
            }
            if (books == null) {
                ShowManager.showToast(getActivity(), R.string.load_nodata);
                return;
            }
            // 无结果时 SearchBookFragment 自己提示 search_empty
            CatelistActivity.MyPagerAdapter adapter = new CatelistActivity.MyPagerAdapter(getChildFragmentManager());
            adapter.addFragment(SearchBookFragment.newInstance(books), getString(R.string.search_tab_book));
            mViewPager.setAdapter(adapter);
            // Called after setAdapter, so the tab is built from the adapter's single page title.
            mTabLayout.setupWithViewPager(mViewPager);
        }
    }
}
