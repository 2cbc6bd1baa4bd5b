package com.velrelor.ibobarfm.fragmentnet;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.json.BookInfo;
import com.velrelor.ibobarfm.json.BookTagInfo;
import com.velrelor.ibobarfm.net.HttpUtil;
import com.velrelor.ibobarfm.uitl.JsonUtils;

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
    private int mPage;
    private final ArrayList<BookInfo> mBookList = new ArrayList<BookInfo>();

    public static SearchTabPagerFragment newInstance(int page, String key) {
        SearchTabPagerFragment fragment = new SearchTabPagerFragment();
        Bundle args = new Bundle();
        args.putInt("page_number", page);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_tab, container, false);
        mPage = getArguments().getInt("page_number");
        mKey = getArguments().getString("key");
        mViewPager = (ViewPager) view.findViewById(R.id.search_viewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.search_tabs);
        new LoadSearchResult().execute();
        return view;
    }

    class LoadSearchResult extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                mBookList.clear();
                Map<String, Object> datas = new HashMap<String, Object>();
                datas.put("language", "cht");
                datas.put("name", mKey);
                JsonObject json = HttpUtil.postResposeJsonObject(Urls.SEARCH, datas, getActivity(), false);
                // 与 BooklistBySpeakerActivity 同样解析：list[] 为书籍，每本带 tag[]
                JsonArray data = json.get("list").getAsJsonArray();
                for (int i = 0; i < data.size(); i++) {
                    JsonObject contentJson = data.get(i).getAsJsonObject();
                    BookInfo bookInfo = JsonUtils.deserialize(contentJson, BookInfo.class);
                    JsonArray tags = contentJson.get("tag").getAsJsonArray();
                    ArrayList<BookTagInfo> list = new ArrayList<BookTagInfo>();
                    for (int j = 0; j < tags.size(); j++) {
                        list.add(JsonUtils.deserialize(tags.get(j).getAsJsonObject(), BookTagInfo.class));
                    }
                    bookInfo.setBookTagInfo(list);
                    mBookList.add(bookInfo);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (!isAdded()) {
                return;
            }
            if (!success) {
                ShowManager.showToast(getActivity(), R.string.load_nodata);
                return;
            }
            // 无结果时 SearchBookFragment 自己提示 search_empty
            SearchPagerAdapter adapter = new SearchPagerAdapter(getChildFragmentManager());
            adapter.addFragment(SearchBookFragment.newInstance(mBookList), getString(R.string.search_tab_book));
            mViewPager.setAdapter(adapter);
            mTabLayout.setupWithViewPager(mViewPager);
            mViewPager.setCurrentItem(mPage);
        }
    }

    static class SearchPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        private final ArrayList<String> mTitles = new ArrayList<String>();

        SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mTitles.add(title);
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
            return mTitles.get(position);
        }
    }
}
