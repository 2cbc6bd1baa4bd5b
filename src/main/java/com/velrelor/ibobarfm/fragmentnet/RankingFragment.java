/*
 * Shows three ranking entries. A click on any entry opens BooklistByRankingActivity with that
 * entry's constant as the int extra "rankingTag", then registers mContext with MainApplication.
 */
package com.velrelor.ibobarfm.fragmentnet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.activity.BooklistByRankingActivity;
import com.velrelor.ibobarfm.fragment.AttachFragment;

/**
 * 排行榜：新书、分享、热门三个入口
 */
public class RankingFragment extends AttachFragment {
    /**
     * The receiving activity gets one of these three values through the "rankingTag" extra.
     */
    public static final int RANKING_NEW_BOOK = 0;
    public static final int RANKING_SHARE_BOOK = 1;
    public static final int RANKING_OPEN_BOOK = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ranking, container, false);
        setEntry(view.findViewById(R.id.ranking_item_new), RANKING_NEW_BOOK);
        setEntry(view.findViewById(R.id.ranking_item_share), RANKING_SHARE_BOOK);
        setEntry(view.findViewById(R.id.ranking_item_open), RANKING_OPEN_BOOK);
        return view;
    }

    /**
     * rankingTag is final so the anonymous listener can capture it, and each entry keeps its own
     * value.
     */
    private void setEntry(View entry, final int rankingTag) {
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BooklistByRankingActivity.class);
                intent.putExtra("rankingTag", rankingTag);
                startActivity(intent);
                MainApplication.getInstance().addActivity(mContext);
            }
        });
    }
}
