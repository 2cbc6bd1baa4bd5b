// Urls.SEARCH_WORLD: POST language=cht; answer {"result":1,"list":[{"id":1,"name":"热词"},...]} (words = list[].name).
package com.velrelor.ibobarfm.fragmentnet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.uitl.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 热门搜索词；点击一个词交给注册的 SearchWords 去搜索
 */
public class SearchHotWordFragment extends Fragment {
    /**
     * Stays null until the owner calls searchWords. While it is null, taps on words do nothing.
     */
    private SearchWords mSearchWords;
    /**
     * Backs the adapter. It is final so the adapter always reads the same list, which loadHotWords
     * clears and refills in place.
     */
    private final ArrayList<String> mWords = new ArrayList<String>();
    private HotWordAdapter mAdapter;

    /**
     * Can be called before or after the view is built, because the click listener reads the field
     * at click time.
     */
    public void searchWords(SearchWords searchWords) {
        mSearchWords = searchWords;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_hot_word, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.search_hot_words);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mAdapter = new HotWordAdapter();
        recyclerView.setAdapter(mAdapter);
        // Words are fetched again every time the view is created.
        loadHotWords();
        return view;
    }

    private void loadHotWords() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("language", "cht");
        OkHttpUtils.post(Urls.SEARCH_WORLD, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The response can arrive after the fragment is detached. Returning here keeps
                // getActivity and the adapter from being used then.
                if (!isAdded()) {
                    return;
                }
                try {
                    // The list is parsed before mWords is cleared, so a response without a "list"
                    // array keeps the old words and shows the no-data toast.
                    JSONArray list = new JSONObject(response).getJSONArray("list");
                    mWords.clear();
                    for (int i = 0; i < list.length(); i++) {
                        mWords.add(list.getJSONObject(i).getString("name"));
                    }
                    // A full refresh, because the whole list has been replaced.
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowManager.showToast(getActivity(), R.string.load_nodata);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // No toast once detached, since getActivity then returns null.
                if (isAdded()) {
                    ShowManager.showToast(getActivity(), R.string.load_nodata);
                }
            }
        }, params);
    }

    /**
     * An inner class, so it reads mWords and mSearchWords directly.
     */
    class HotWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_word, parent, false);
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and the
            // cell needs no fields of its own.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final String word = mWords.get(position);
            // Looked up on every bind, because the holder keeps no reference to the text view.
            TextView text = holder.itemView.findViewById(R.id.hot_word_text);
            text.setText(word);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSearchWords != null) {
                        mSearchWords.onSearch(word);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mWords.size();
        }
    }
}
