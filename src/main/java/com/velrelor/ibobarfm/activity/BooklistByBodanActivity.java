/*
 * Shows the books of one playlist in a three-column grid. It reads "bodanid" and "bodanname" from
 * the launching intent, uses the name as the title and sends the id as "albumid". Loading follows
 * the same dialog and retry pattern as the playlist screen. LoadBooks hands the request and
 * parsing to BookListFragment.loadBooks with the "Albumdetail" key, and the shared
 * BookListFragment.BookGridAdapter displays the result.
 */
package com.velrelor.ibobarfm.activity;

// 请求 Urls.BODAN_INFO_LIST：language=cht, albumid=播单id；应答 {"Info":[{"Albumdetail":[BookInfo...]}]}

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.fragment.BookListFragment;
import com.velrelor.ibobarfm.json.BookInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个播单里的书（"bodanid"、"bodanname"），三列网格，点击打开书籍页
 */
public class BooklistByBodanActivity extends BaseActivity {
    private Context mContext;
    private RecyclerView recyclerView;
    private FrameLayout mLayoutTryAgain;
    private ProgressDialog dialog;
    private BookListFragment.BookGridAdapter mAdapter;
    private String mBodanId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        mContext = this;
        setContentView(R.layout.activity_booklist_cate);
        // Null when the extra is absent; the value is sent unchanged as the "albumid" parameter.
        mBodanId = getIntent().getStringExtra("bodanid");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("bodanname"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.rv_speaker_booklist);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        // Reuses the book grid adapter from BookListFragment, so rows look and behave like that
        // list.
        mAdapter = new BookListFragment.BookGridAdapter(this);
        recyclerView.setAdapter(mAdapter);
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.load_loading));

        mLayoutTryAgain = findViewById(R.id.state_container);
        mLayoutTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBooks();
            }
        });
        loadBooks();
    }

    private void loadBooks() {
        dialog.show();
        mLayoutTryAgain.setVisibility(View.GONE);
        new LoadBooks().execute();
    }

    class LoadBooks extends AsyncTask<Void, Void, ArrayList<BookInfo>> {

        @Override
        protected ArrayList<BookInfo> doInBackground(Void... params) {
            Map<String, Object> mapParam = new HashMap<String, Object>();
            mapParam.put("language", "cht");
            mapParam.put("albumid", mBodanId);
            // "Albumdetail" names the array in the reply that holds the books; a null return leads
            // to the retry screen.
            return BookListFragment.loadBooks(mContext, Urls.BODAN_INFO_LIST, mapParam, "Albumdetail");
        }

        @Override
        protected void onPostExecute(ArrayList<BookInfo> books) {
            dialog.dismiss();
            // On failure the grid is hidden and the retry layout is shown until the next tap.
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
}
