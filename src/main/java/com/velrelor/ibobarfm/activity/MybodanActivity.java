/*
 * Loads the bodans of the user whose id is in MainApplication's mUserId from the server and shows
 * them in a RecyclerView, where each row can be opened, renamed or deleted. setUpEverything shows
 * the progress dialog and starts a LoadBodanList task. The task parses the response into its own
 * list in the background; its onPostExecute either copies that list into mBoDanList and refreshes
 * the adapter, or shows the retry area. The adapter and the activity share mBoDanList: a delete
 * removes the item from that list in place, while a successful rename reloads the whole list
 * through setUpEverything. Tapping a row opens BooklistByBodanActivity with the bodan's id and
 * name.
 */
package com.velrelor.ibobarfm.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.Common;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.json.BoDanInfo;
import com.velrelor.ibobarfm.json.BookTagInfo;
import com.velrelor.ibobarfm.net.HttpUtil;
import com.velrelor.ibobarfm.net.RequestThreadPool;
import com.velrelor.ibobarfm.uitl.CommonUtils;
import com.velrelor.ibobarfm.uitl.ImageLoaderUtils;
import com.velrelor.ibobarfm.uitl.JsonUtils;
import com.velrelor.ibobarfm.uitl.OkHttpUtils;
import com.velrelor.ibobarfm.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * My bodan
 * Lists the current user's bodans and lets them be renamed or deleted.
 */
public class MybodanActivity extends BaseActivity{
    private String TAG = "MybodanActivity";
    private Context mContext;

    /**
     * Status bar height from CommonUtils, which setupToolbar uses as the toolbar's top padding so
     * the toolbar content starts below the status bar area.
     */
    private int mStatusSize;
    private Toolbar toolbar;
    private ActionBar actionBar;
    /**
     * Retry area that a failed load shows; tapping it starts a new load through setUpEverything.
     */
    private FrameLayout mLayoutTryAgain;
    private ProgressDialog dialog;
    /**
     * Holds only the most recent load task, which is the one onDestroy cancels.
     */
    private LoadBodanList mLoadTask;
    /**
     * The adapter is built on this same list; the load task refills it on the UI thread before
     * handing the same reference back through updateDataSet.
     */
    private ArrayList<BoDanInfo> mBoDanList = new ArrayList<BoDanInfo>();
    /**
     * When true, getItemCount counts one extra row beyond the list; it starts false.
     */
    private boolean mShowFooter = false;
    private      RecyclerView recyclerView;
    private MyBodanListAdapter mAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        mContext = this;
        setContentView(R.layout.activity_collect);
        toolbar = findViewById(R.id.toolbar);
        mStatusSize = CommonUtils.getStatusHeight(this);
        
        setupToolbar();
        
        recyclerView = findViewById(R.id.rv_collect_booklist);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        
        recyclerView.setHasFixedSize(true);
        // The adapter keeps the same ArrayList reference as mBoDanList, so the rows show in-place
        // changes to that list once the adapter is notified.
        mAdapter = new MyBodanListAdapter(mBoDanList);
        recyclerView.setAdapter(mAdapter);
        
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
        
        
        // Created once here and shown for every load; onPostExecute dismisses it, and onDestroy
        // dismisses it if it is still showing.
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.load_loading));
        
      
        
        mLayoutTryAgain = findViewById(R.id.state_container);
        mLayoutTryAgain.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	setUpEverything();
            }
            
        });
        // The first load runs right away, so the progress dialog appears as soon as the screen
        // opens.
        setUpEverything();
        
    }
    
    /**
     * Starts every load: on create, on a retry tap and after a successful rename. It hides the
     * retry area before the task starts, so only the dialog is visible while loading.
     */
    public void setUpEverything()
    {
        dialog.show();
        mLayoutTryAgain.setVisibility(View.GONE);
        loadAllLists();
    }
    

    private void setupToolbar() {
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setPadding(0, mStatusSize, 0, 0);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow behaves like the system back button.
                onBackPressed();
            }
        });
        actionBar.setTitle(R.string.activity_my_bodan);
    }
    
    private void loadAllLists() {
        // An AsyncTask instance can be executed only once, so each load builds a new task.
        mLoadTask = new LoadBodanList();
        mLoadTask.execute();
    }

    
    
    @Override
    public void onResume() {
        super.onResume();

    }
    
    @Override
    public void onPause() {
        super.onPause();

    }
    
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// A cancelled AsyncTask does not run onPostExecute, so the task cannot touch the views of
    	// this destroyed activity.
    	if (mLoadTask != null) mLoadTask.cancel(true);
    	// An open dialog is dismissed here so it does not outlive the activity's window.
    	if (dialog.isShowing()) dialog.dismiss();
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.playlit_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    
  //-----------------------------------
  	 // Item adapter
  	 class MyBodanListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  		 private ArrayList<BookTagInfo> mArrayBookTag;
  		 private ArrayList<BoDanInfo> mList;

  		 /**
  		  * Takes the list by reference and does not copy it.
  		  */
  		 public MyBodanListAdapter(ArrayList<BoDanInfo> mList) {
  			 this.mList = mList;
  		 }

  		 /** Replaces the data of mList and refreshes the list. */
  		 public void updateDataSet(ArrayList<BoDanInfo> list)
  		 {
  			 
  			 // The load task passes mBoDanList itself, so the reference stays the same. The
  			 // refresh comes from notifyDataSetChanged, which rebinds every row and also renews
  			 // the positions the click listeners captured.
  			 mList = list;
  		     notifyDataSetChanged();
  		 }

  		 public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
  			 LayoutInflater inflater = LayoutInflater.from(parent.getContext());
  			 return new ItemView(inflater.inflate(R.layout.item_my_bodan, parent, false));
  		 }

  		 public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
  			 
  			
  			// Both listeners below capture this info and this position, so they describe the row
  			// as it was when it was last bound.
  			final BoDanInfo info = mList.get(position);
  			ImageLoaderUtils.display(mContext, ((ItemView)holder).cover , info.getImg());
  			((ItemView) holder).title.setText(info.getName());

  			holder.itemView.setOnClickListener(new View.OnClickListener() {
  				 @Override
  				 public void onClick(View v) {
  					 /**Goto every item*/
  					
  					Intent intent = new Intent(mContext, BooklistByBodanActivity.class);
  					// The id is turned into a String by concatenating it with an empty string, so
  					// the receiving screen has to read it as a String extra.
  					intent.putExtra("bodanid", "" + info.getId());
  					intent.putExtra("bodanname", info.getName());
  					mContext.startActivity(intent);
  					MainApplication.getInstance().addActivity(MybodanActivity.this);
  					
  				 }
  			});
  			
  			((ItemView) holder).menu.setOnClickListener(new View.OnClickListener() {
  				 @Override
  				 public void onClick(View v) {
  					 /**Popup the edit/del menu.*/
  					showListDialog(info.getName(),position);
  				 }
  			});
  		 }

  		 @Override
         public int getItemCount()
  		 {
  			 // Example: three bodans give 3 with mShowFooter false and 4 with it true. A null list
  			 // gives 0 whatever the footer flag is.
  			 int itemCount =0;
  			 if(mShowFooter)
  				 itemCount++;
  			 
  			 if (mList == null)
  				 return 0;
  			 else
  				 return itemCount + mList.size();
  		 }
  		 
  		 /**
  		  * Works on mBoDanList, which is the same object as mList after loading. The two checks
  		  * adjust the position: a single-item list always uses 0, and a position equal to the size
  		  * becomes one less, for example 4 in a list of four becomes 3.
  		  */
  		 public void delData(int position){
 			if (mBoDanList.size() == 1) { position = 0;}
 			if (mBoDanList.size() == position) { position = position - 1;}
 			
 			// The item is fixed before the request is sent, so the callback removes that exact
 			// object even if the list changes while the request is pending.
 			final BoDanInfo info = mBoDanList.get(position);
 			Map<String, Object> params = new HashMap<String, Object>();
 			params.put("uid",MainApplication.getInstance().mUserId);
 			params.put("id",info.getId());
 			// Only result 1 removes the row, and result 0 shows the failure toast. Any other value
 			// does nothing visible, and a body that is not JSON only prints the stack trace.
 			OkHttpUtils.ResultCallback resultCallback = new OkHttpUtils.ResultCallback<String>() {
 						@Override
 						public void onSuccess(String response) {
 							JSONObject json;
 							try {
 								json = new JSONObject(response);
 								if(json.getInt("result") == 1){
 									ShowManager.showToast(mContext,
 											R.string.bodan_del_success);
 									// The index is looked up again because the list may have been
 									// reloaded or shortened since the tap; if the item is gone,
 									// nothing is removed.
 									int index = mBoDanList.indexOf(info);
 									if (index < 0) return;
 									mBoDanList.remove(index);
 									notifyItemRemoved(index);
 									// After the removal, every row past the removed index moves
 									// down by one position. Rebinding all remaining rows refreshes
 									// the positions captured in their click listeners.
 									notifyItemRangeChanged(0,
 											mBoDanList.size());
 								} else if (json.getInt("result") == 0) {
 									ShowManager.showToast(mContext,
 											R.string.bodan_del_fail);
 								}
 							} catch (JSONException e) {
 								e.printStackTrace();
 							}
						}
 	
 						// A network failure leaves the row in place and shows the failure message.
 						@Override
 						public void onFailure(Exception e) {
 							ShowManager.showToast(mContext, R.string.bodan_del_fail);
 						}
 					};
 			OkHttpUtils.post(Urls.BODAN_DEL, resultCallback,params);

  		}
  		 
  		 private void showListDialog(final String name, final int pos){
  			// The order of these two labels matches the which values handled below: 0 opens the
  			// rename dialog and 1 starts the delete.
  			final String[] items = {getString(R.string.bodan_edit),getString(R.string.bodan_del)};
  			final AlertDialog.Builder listDialog = 
  					new AlertDialog.Builder(mContext);
  			listDialog.setTitle(getString(R.string.bodan_dia_title) + name);
  			listDialog.setItems(items, new DialogInterface.OnClickListener() {
  				@Override
  				public void onClick(DialogInterface dialog, int which) {
  					if(which == 0){
  						showDialogBodanName( pos);
  					}else if(which == 1){
  						
  						// This toast appears before the confirmation dialog, so it shows even if
  						// the user then cancels.
  						ShowManager.showToast(MainApplication.getInstance(), R.string.bodan_del);
  						new AlertDialog.Builder(mContext)  
  								.setTitle(mContext.getString(R.string.sure_to_delete_book))  
  								.setPositiveButton(mContext.getString(R.string.sure), new DialogInterface.OnClickListener() { 
  									public void onClick(DialogInterface dialog, int which) {
  										// Deletion starts only after the user confirms. The
  										// position passed is the one captured when the row was
  										// bound.
  										delData(pos);
  										dialog.dismiss();

  									}
  								})  
  								.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() { 
  									public void onClick(DialogInterface dialog, int which) {  
  										dialog.dismiss();
  									}  
  								}).show(); 
  					}
  				}
  			});
  			listDialog.show();
  		 }
  		
  		 
  		private void showDialogBodanName(int position){
  			
  			// The bodan is picked when the dialog opens, so the id stays the same even if the list
  			// changes before OK is pressed.
  			final BoDanInfo info = mBoDanList.get(position);
  			
  			AlertDialog.Builder builder = new AlertDialog.Builder(MybodanActivity.this);  
  	        LayoutInflater inflater = LayoutInflater.from(MybodanActivity.this);  
  	        final View nameDialogView = inflater.inflate(R.layout.dialog_edit_nickname, null);  
  	        builder.setTitle(R.string.bodan_set_name);  
  	        // The four numbers set the spacing around the inflated view on the left, top, right
  	        // and bottom.
  	        builder.setView(nameDialogView, 20, 20, 20, 20);  
  	        builder.setNegativeButton(R.string.str_cancal, null);  
  	        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {  
  	              
  	            @Override  
  	            public void onClick(DialogInterface dialog, int which) {  
  	                // Connectivity is checked before the text is read; without a connection the
  	                // entered name is dropped and only a toast is shown.
  	                if (Common.isConnectInternet(MybodanActivity.this)) {  
  	                    EditText editName = nameDialogView.findViewById(R.id.edit_nickname);  
  	                    // Only a zero-length entry is refused here; a name made of spaces is still
  	                    // sent.
  	                    if (TextUtils.isEmpty(editName.getText().toString())) {  
  	                        ShowManager.showToast(MybodanActivity.this, R.string.bodan_edit_title_no_change);  
  	                    } else {  
  	                    	doChangeBodaninfo(editName.getText().toString(),info.getId());
  	                    }  
  	                } else {  
  	                    ShowManager.showToast(MybodanActivity.this, R.string.no_net);  
  	                }  
  	            }  
  	        });  
  	        builder.show();  
  	        
  			
  			
  		}
  		
  		/**
  		 * Sends the bodan id under the key albumid together with the new name. On result 1 the
  		 * whole list is reloaded with setUpEverything rather than patched in place, so the shown
  		 * name comes from the server. Result 0 or a network failure shows the failure toast and
  		 * leaves the list as it was.
  		 */
  		protected void doChangeBodaninfo(final String name, final Long albumId)  
        {  
            Map<String, Object> params = new HashMap<String, Object>();  
            params.put("albumid", albumId);  
            params.put("name", name);  

            OkHttpUtils.ResultCallback resultCallback = new OkHttpUtils.ResultCallback<String>()  
            {  
                @Override  
                public void onSuccess(String response)  
                {  
                    JSONObject json;  
                    try  
                    {  
                        json = new JSONObject(response);  
                        if (json.getInt("result") == 1)  
                        {
                      	  ShowManager.showToast(mContext, R.string.bodan_edit_success);
                      	  setUpEverything();
                        }  
                        else if (json.getInt("result") == 0)  
                        {  
                      	  ShowManager.showToast(mContext, R.string.bodan_edit_fail);
                        }  
                    }  
                    catch (JSONException e)  
                    {  
                        e.printStackTrace();  
                    }  
                }  

                @Override  
                public void onFailure(Exception e)  
                {  
                    ShowManager.showToast(mContext, R.string.bodan_edit_fail);
                }  
            };
            OkHttpUtils.post(Urls.BODAN_EDIT, resultCallback, params);
            
        } 
  		
  		 /**
  		  * Holds the cover image, title text and menu icon of one row; these views are looked up
  		  * once, when the row is created.
  		  */
  		 class ItemView extends RecyclerView.ViewHolder implements View.OnClickListener {
  			 private SimpleDraweeView cover;
  			 private TextView title;
  			 private ImageView menu;

  			 public ItemView(View itemView) {
  				 super(itemView);
  				 cover = itemView.findViewById(R.id.bodan_cover_listfragment);
  				 title = itemView.findViewById(R.id.bodan_name_listfragment);
  				 menu = itemView.findViewById(R.id.my_bodan_item_menu);
  			 }

  			 @Override
  			 public void onClick(View view) {
  				
  			 }
  		 }

  	 }
  	 
  	 class LoadBodanList extends AsyncTask<Void, Void, Boolean>
     {
         /**
          * Each task owns this list, so two loads started one after another do not fill the same
          * list.
          */
         private ArrayList<BoDanInfo> mLoaded = new ArrayList<BoDanInfo>();

         @Override
         protected Boolean doInBackground(Void... arg0)
         {
        	 // The result is false only when the response is null or an exception is thrown; a
        	 // null or empty "list" still counts as success with an empty list. The books go into
        	 // mLoaded; mBoDanList, which the adapter shows, is touched only in onPostExecute.
        	 boolean result = true;
 			try {
 				mLoaded.clear();
 				Map<String,Object> params = new HashMap<String, Object>();
 				params.put("uid",MainApplication.getInstance().mUserId);
 				JsonObject json = HttpUtil.postResposeJsonObject(Urls.BODAN_LIST, params, mContext, false);
 				
 				if (json == null) {
 					result = false;
 				} else {
 					// When the response has no list key, get returns null and the next call
 					// throws, which the catch turns into a failed load.
 					JsonElement listElement = json.get("list");
 					if(listElement.isJsonNull()){
 						mLoaded.clear();
 					} else {
 						JsonArray jarray = listElement.getAsJsonArray();
 						if (jarray.size() == 0) {
 							mLoaded.clear();
 						}else{
 							// Each array entry becomes one BoDanInfo, kept in the server's order.
 							// An entry that is not a JSON object makes getAsJsonObject throw, and
 							// the whole load fails.
 							for(int i=0; i<jarray.size(); i++){
 								JsonElement jsonEle = jarray.get(i);
 								BoDanInfo info = 
 										JsonUtils.deserialize(jsonEle.getAsJsonObject(), BoDanInfo.class);
 								mLoaded.add(info);
 							}
 						}
 					}
 				}
 			} catch (Exception e) {
 				e.printStackTrace();
 				result = false;
 			}
        	
            return  result;
         }

         @Override
         protected void onPostExecute(Boolean result)
         {
             // The progress dialog is dismissed on both outcomes; a failure shows the retry area
             // and keeps the list, a success refills it and hands it to the adapter.
             dialog.dismiss();
             if (!result)
             {
                 mLayoutTryAgain.setVisibility(View.VISIBLE);
                 ShowManager.showToast(mContext, R.string.load_nodata);
                 
             }else
             {
                 mLayoutTryAgain.setVisibility(View.GONE);
                 recyclerView.setVisibility(View.VISIBLE);
                 // Clearing and then adding keeps the same list object the adapter holds, so
                 // updateDataSet gets that reference back.
                 mBoDanList.clear();
                 mBoDanList.addAll(mLoaded);
                 mAdapter.updateDataSet(mBoDanList);
             }
             
         }

         public void cancleTask() {
             cancel(true);
             RequestThreadPool.finish();
         }

     }

}
