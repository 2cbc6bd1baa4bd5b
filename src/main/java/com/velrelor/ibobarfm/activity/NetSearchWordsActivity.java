/*
 * Shows a search screen that first puts a SearchHotWordFragment in search_frame and swaps it for a
 * SearchTabPagerFragment once a search key is chosen. A key arrives by two paths. First, the
 * search view's change listener keeps the latest text in mStrKey, which the keyboard's search,
 * next or done action submits. Second, onSearch receives a key through the SearchWords callback
 * registered on the hot-word fragment. Both paths replace the fragment without adding it to the
 * back stack, so back leaves the screen instead of returning to the hot words.
 */
package com.velrelor.ibobarfm.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.Common;
import com.velrelor.ibobarfm.fragmentnet.SearchHotWordFragment;
import com.velrelor.ibobarfm.fragmentnet.SearchTabPagerFragment;
import com.velrelor.ibobarfm.fragmentnet.SearchWords;
import com.velrelor.ibobarfm.widget.MySearchView;

public class NetSearchWordsActivity extends AppCompatActivity implements SearchWords

{
    private String TAG = "NetSearchWordsActivity";

    private MySearchView mSearchView;
    private MySearchView.SearchViewChangeListener listener;
    private TextView mTxtCancel;
    private ImageView mAbLogo;
    /**
     * Starts empty, so a keyboard action before any typing opens no results.
     */
    private String mStrKey = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_net_search);
        
    	mTxtCancel = findViewById(R.id.ab_cancel);
        
        SearchHotWordFragment searchHot = new SearchHotWordFragment();
        // Registers this activity as the fragment's SearchWords callback; that interface's
        // onSearch is implemented below.
        searchHot.searchWords(this);
        FragmentManager fm = this.getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.search_frame, searchHot);
        ft.commit();

        listener = new MySearchView.SearchViewChangeListener()
        {

            @Override
            public void onChange(View view, String extra)
            {
                // Keeps the latest text the search view reports; only the editor action reads it.
                mStrKey = extra;
            }
        };
        mSearchView = findViewById(R.id.searchView);
        mAbLogo = findViewById(R.id.ab_logo);
        mSearchView.addSearchViewChangeListener(listener);
        
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
            {
            	// Key event
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE)
                {
                	
                	// Hide the input window
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // An empty string, or any key that Common.isEmpty reports as empty, leaves the
                    // current fragment in place; the keyboard is hidden either way.
                    if (!mStrKey.isEmpty() && !Common.isEmpty(mStrKey))
                    {
                    	// commitAllowingStateLoss lets the replace go through even after the
                    	// activity's state has been saved, at the cost that the change may be lost
                    	// when the activity is restored.
                    	getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.search_frame,
						SearchTabPagerFragment.newInstance(0, mStrKey))
                        .commitAllowingStateLoss();
                    	
                    }
                    
                    // Returning true consumes these three actions; any other action returns false
                    // and gets the default handling.
                    return true;
                }
                return false;
            }
        });
        mSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                
            }
        });
        
        mTxtCancel.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        
        mAbLogo.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
        case android.R.id.home:
            // The home button closes the screen directly, while the cancel text and the logo go
            // through onBackPressed.
            finish();
        	return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
  
    
    
    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onSearch(String searchKey)
    {
    	// Only an empty key is ignored here; unlike the editor path, this check does not call
    	// Common.isEmpty.
    	if (!searchKey.isEmpty())
    	{
        	getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.search_frame,
			SearchTabPagerFragment.newInstance(0, searchKey))
            .commitAllowingStateLoss();
    		
    	}
    }

}
