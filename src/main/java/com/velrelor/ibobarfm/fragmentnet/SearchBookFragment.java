/*
 * Shows a list of books, passed in as fragment arguments, in a three-column grid, and opens a
 * detail screen when a cell is tapped. newInstance packs the list into a Bundle under
 * "searchBook". onCreateView reads the list back, shows a toast if it is empty, and gives it to
 * the inner adapter. The adapter binds each BookInfo to a cover, a name and a spetcher text. On a
 * tap it copies the book's fields into Intent extras for BookinfoActivity. Create the fragment
 * through newInstance with a non-null list, because onCreateView calls isEmpty on whatever it
 * reads back.
 */
package com.velrelor.ibobarfm.fragmentnet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.activity.BookinfoActivity;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.fragment.AttachFragment;
import com.velrelor.ibobarfm.json.BookInfo;
import com.velrelor.ibobarfm.json.BookTagInfo;
import com.velrelor.ibobarfm.uitl.ImageLoaderUtils;

import java.util.ArrayList;

public class SearchBookFragment extends AttachFragment {
    private RecyclerView recyclerView;
    private ArrayList<BookInfo> bookInfos;
    private BookListAdapter mAdapter;
    private String TAG = "SearchBookFragment";
    /**
     * When true, getItemCount reports one row more than the list holds; it starts false and
     * nothing here changes it.
     */
    private boolean mShowFooter = false;
    /**
     * ArrayList and BookInfo are both Serializable, so the whole list fits in the Bundle and is
     * restored with the fragment's arguments.
     */
    public static SearchBookFragment newInstance(ArrayList<BookInfo> item){
        SearchBookFragment searchBookFragment = new SearchBookFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("searchBook",item);
        searchBookFragment.setArguments(bundle);
        return searchBookFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recylerview,container,false);
        if (getArguments() != null) {
            // The cast is unchecked; the value must be the list stored by newInstance under the
            // same key.
            bookInfos = (ArrayList<BookInfo>) getArguments().getSerializable("searchBook");
        }
        // An empty result still builds the grid, so the user sees the toast over an empty list.
        if(bookInfos.isEmpty()){
            ShowManager.showToast(mContext, getString(R.string.search_empty));
        }
        recyclerView = v.findViewById(R.id.recyclerview);
        // Three columns per row, so seven books fill two full rows and one cell of a third row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mAdapter = new BookListAdapter(bookInfos);
        recyclerView.setAdapter(mAdapter);
        // This tells RecyclerView that changes to the adapter's content never resize the view
        // itself, so it can skip a layout pass.
        recyclerView.setHasFixedSize(true);
        return v;
    }
    class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<BookInfo> mList;
        private ArrayList<BookTagInfo> mArrayBookTag;
        /**
         * The adapter keeps the same list object it is given, not a copy.
         */
        public BookListAdapter(ArrayList<BookInfo> list) {
            this.mList = list;
        }
        public void updateDataSet(ArrayList<BookInfo> list) {
            this.mList = list;
            notifyDataSetChanged();
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Every row uses the same grid-cell layout, so viewType is ignored.
            return new ItemView(inflater.inflate(R.layout.item_booklistfragment_grid, parent, false));
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The cast to ItemView holds because onCreateViewHolder creates no other holder type.
            // getImg returns the stored image name with the Urls prefix already added.
            final BookInfo bookInfo = mList.get(position);
            ImageLoaderUtils.display(getActivity(), ((ItemView) holder).cover, bookInfo.getImg());
            ((ItemView) holder).title.setText(bookInfo.getName());
            ((ItemView) holder).spetcher.setText(bookInfo.getSpetcher());
            ((ItemView) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures the bookInfo bound for this position. A recycled row
                    // gets a new listener on each bind, so a tap always opens the book it
                    // currently shows.
                    Intent intent = new Intent(getActivity(), BookinfoActivity.class);
                    intent.putExtra("bookid",  bookInfo.getGoodsid());
                    intent.putExtra("bookname",bookInfo.getName());
                    intent.putExtra("bookimg",bookInfo.getImg());
                    intent.putExtra("bookgrade",bookInfo.getGrade());
                    intent.putExtra("bookspetcher",bookInfo.getSpetcher());
                    intent.putExtra("bookdescription",bookInfo.getDescription());
                    intent.putExtra("booktaginfo",bookInfo.getBookTagInfo());
                    // open_count is a boxed Long, so concatenation gives "42" for 42 and "null"
                    // when the count was never set.
                    intent.putExtra("bookopencount",""+bookInfo.getOpen_count());
                    intent.putExtra("bookprice",bookInfo.getPrice());
                    intent.putExtra("bookcategoryid",bookInfo.getCategoryid());
                    intent.putExtra("bookfreeisall",bookInfo.getFreeIsAll());
                    getActivity().startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            // For example, five books with mShowFooter false give 5, and a null list gives 0.
            int itemCount = mShowFooter ? 1 : 0;
            if (mList == null)
                return 0;
            return mList.size() + itemCount;
        }

       /**
        * Caches the cell's three child views so a bind does not look them up again. Taps on a row
        * are handled by the listener set in onBindViewHolder.
        */
       class ItemView extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView cover;
            private TextView title;
            private TextView spetcher;

            public ItemView(View itemView) {
                super(itemView);
                cover = itemView.findViewById(R.id.cover_listfragment);
                title = itemView.findViewById(R.id.title_listfragment);
                spetcher = itemView.findViewById(R.id.spetcher_listfragment);
            }

            @Override
            public void onClick(View v) {
            }
        }
    }
}
