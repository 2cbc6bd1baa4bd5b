/*
 * Shows a book's description text and its tags in a three-column grid, both read from the fragment
 * arguments. Instances must come from newInstance, because onCreateView reads getArguments without
 * a null check.
 */
package com.velrelor.ibobarfm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.adapter.BookTagAdapter;
import com.velrelor.ibobarfm.json.BookTagInfo;

import java.util.ArrayList;

/**
 * 专辑简介：书籍描述和标签
 */
public class BookDetailFragment extends Fragment {

    /**
     * The values go into the arguments Bundle, so they survive when the system recreates the
     * fragment.
     */
    public static BookDetailFragment newInstance(String description, ArrayList<BookTagInfo> tags) {
        BookDetailFragment fragment = new BookDetailFragment();
        Bundle args = new Bundle();
        args.putString("description", description);
        // Stored as Serializable, so the tag objects must themselves be serializable; null is
        // allowed.
        args.putSerializable("tags", tags);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_detail, container, false);
        TextView description = view.findViewById(R.id.book_detail_description);
        RecyclerView tags = view.findViewById(R.id.book_detail_tags);
        // A null description shows as empty text.
        description.setText(getArguments().getString("description"));
        // Three tags per row.
        tags.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        BookTagAdapter adapter = new BookTagAdapter(getActivity());
        tags.setAdapter(adapter);
        // 标签可能为 null，适配器按 0 条处理
        adapter.setData((ArrayList<BookTagInfo>) getArguments().getSerializable("tags"));
        return view;
    }
}
