/*
 * Shows book tags as buttons in a RecyclerView, with an optional footer row at the end. setData
 * replaces the list and refreshes it. Turning the footer flag on adds one to getItemCount and
 * gives the last position the footer type; onCreateViewHolder inflates the footer layout for that
 * type, and onBindViewHolder does not bind it. Taps on a tag button go to the listener, with the
 * bound position.
 */
package com.velrelor.ibobarfm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.json.BookTagInfo;

import java.util.ArrayList;

/**
 * book tag adapter
 */
public class BookTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    @SuppressWarnings("unused")
    private String TAG = BookTagAdapter.class.getSimpleName();
    /**
     * Does not refresh the list by itself; call setData or notifyDataSetChanged after changing it.
     */
    private boolean mShowFooter = false;
    private Context mContext;
    private ArrayList<BookTagInfo> mData;
    private OnItemClickListener mOnItemClickListener;

    public BookTagAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(ArrayList<BookTagInfo> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With the footer on and three tags, getItemCount is 4, so position 3 is the footer and
        // positions 0 to 2 are tags.
        if (!mShowFooter) {
            return TYPE_ITEM;
        }
        // 最后一个Item类型是Footer
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }

        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);
            return new TagViewHolder(view);
        }

        // With no parent passed, the footer gets no layout params from its XML root, so full width
        // and wrap height are set here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FooterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders fail this check and are left unbound, so no footer position is ever
        // looked up in mData.
        if (holder instanceof TagViewHolder) {
            BookTagInfo item = mData.get(position);
            // A null entry is skipped, so its button keeps no new text or click listener from this
            // call.
            if (item == null) {
                return;
            }
            ((TagViewHolder) holder).mBookTag.setText(item.getName());
            ((TagViewHolder) holder).mBookTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The footer is counted even when mData is null, so the list can show only the footer.
        int begin = mShowFooter ? 1 : 0;
        if (mData == null) {
            return begin;
        }
        return begin + mData.size();
    }

    /**
     * The position must be below mData.size(); the footer position has no entry and makes
     * ArrayList throw.
     */
    public BookTagInfo getItem(int position) {
        if (mData == null) {
            return null;
        }
        return mData.get(position);
    }

    public void isShowFooter(boolean isShowFooter) {
        this.mShowFooter = isShowFooter;
    }

    public boolean isShowFooter() {
        return this.mShowFooter;
    }

    /***********************
     * ViewHolder  *
     ***********************/

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        public Button mBookTag;

        public TagViewHolder(View itemView) {
            super(itemView);
            mBookTag = itemView.findViewById(R.id.bookinfo_tag_name);
        }
    }

    /*****************************
     * 条目点击监听
     ***************************/
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
