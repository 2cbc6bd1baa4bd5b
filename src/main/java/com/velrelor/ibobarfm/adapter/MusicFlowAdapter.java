/*
 * Shows a RecyclerView of menu rows, each drawing its icon resource and title from an
 * OverFlowItem, and forwards a row tap to at most one listener. The listener is set after
 * construction through setOnItemClickListener; until then taps do nothing. The listener gets the
 * tapped view and the row position as decimal text.
 */
package com.velrelor.ibobarfm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.info.MusicInfo;

import java.util.List;

/**
 * 更多菜单列表，点击时把行号作为字符串回传（info 为菜单所属的曲目，行内容不用它）
 */
public class MusicFlowAdapter extends RecyclerView.Adapter<MusicFlowAdapter.ListItemViewHolder> {

    private Context mContext;
    private List<OverFlowItem> mList;
    /**
     * Null until setOnItemClickListener is called; onClick checks for it before each use.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public MusicFlowAdapter(Context context, List<OverFlowItem> list, MusicInfo info) {
        mContext = context;
        mList = list;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the row's layout params be read.
        View view = LayoutInflater.from(mContext).inflate(R.layout.music_flow_item, parent, false);
        return new ListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, final int position) {
        OverFlowItem item = mList.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.title.setText(item.getTitle());
        // A new click listener is set on each bind, so a recycled row reports the position it was
        // last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Position 2 is sent as "2"; the receiver has to parse it back to map it to a
                    // menu entry.
                    mOnItemClickListener.onItemClick(v, String.valueOf(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the icon and title views once per inflated row so onBindViewHolder does no
     * findViewById calls.
     */
    public static class ListItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        ListItemViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.music_flow_icon);
            title = view.findViewById(R.id.music_flow_title);
        }
    }
}
