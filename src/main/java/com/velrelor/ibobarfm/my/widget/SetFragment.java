/*
 * Settings screen that lets the user limit network use, set a sleep timer, pick a night mode, read
 * a notice, send feedback and see the version. onCreateView inflates the layout and routes every
 * row click to onClick. It restores each control from SharedPreManager keys and from
 * MainApplication static state. The sleep timer writes MainApplication.mClose_time and schedules a
 * close task on the application's shared Timer. Night mode is picked in one dialog and applied
 * only in a second confirm dialog, and the two share the label saved in mNightModeShown.
 */
package com.velrelor.ibobarfm.my.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.activity.BookinfoByIDActivity;
import com.velrelor.ibobarfm.commons.Common;
import com.velrelor.ibobarfm.commons.SharedPreManager;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.fragment.BackHandledFragment;
import com.velrelor.ibobarfm.uitl.OkHttpUtils;
import com.mob.tools.utils.DeviceHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SetFragment extends BackHandledFragment implements View.OnClickListener {

	private static final String TAG = "SetFragment";
	
	/**
	 * Every call returns a new fragment, so no host keeps an earlier host's views.
	 */
	public static SetFragment newInstance() {
		return new SetFragment();
	}

	private SharedPreManager mPreManager;
	private Switch mSwitchNet;
	private TextView mStrClose,mStrNightMode;
	/**
	 * Night-mode label as it was before a pick, kept so cancelling the confirm dialog can restore
	 * it.
	 */
	private CharSequence mNightModeShown;
	private View mVSetClose,mVSetNightMode,mVSetCache,mVSetAbout,mVSetFeedback,mVSetNotice;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_set, container,false);
		mPreManager = new SharedPreManager(getActivity());
		mVSetClose = v.findViewById(R.id.set_close);
		mVSetNightMode = v.findViewById(R.id.set_nightmode);
		mVSetCache= v.findViewById(R.id.set_cache);
		mVSetAbout = v.findViewById(R.id.set_about);
		mVSetFeedback = v.findViewById(R.id.set_feedback);
		mVSetNotice = v.findViewById(R.id.set_notice);
		
		mStrClose = v.findViewById(R.id.close_str);
		mStrNightMode = v.findViewById(R.id.nightmode_str);
		mSwitchNet = v.findViewById(R.id.net_switch);
		
		mVSetClose.setOnClickListener(this);
		mVSetNightMode.setOnClickListener(this);
		mVSetCache.setOnClickListener(this);
		mVSetAbout.setOnClickListener(this);
		mVSetFeedback.setOnClickListener(this);
		mVSetNotice.setOnClickListener(this);
		// The listener is attached before the switch is restored below, so restoring a checked
		// state fires it and writes the same value back. Stored 0 maps to checked and net_limit
		// true, stored 1 to unchecked and false.
		mSwitchNet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mPreManager.saveInt("NET_LIMIT", 0);
					MainApplication.getInstance().net_limit =true;
				}else{
					mPreManager.saveInt("NET_LIMIT", 1);
					MainApplication.getInstance().net_limit =false;
				}
			}
		});
		if(mPreManager.getInt("NET_LIMIT") == 0){
			mSwitchNet.setChecked(true);
		}else{
			mSwitchNet.setChecked(false);
		}
		
		// A close time of 0 or less means no sleep timer is set, so the layout's default label
		// stays.
		if(MainApplication.mClose_time>0){
			mStrClose.setText(Common.millsToDaytime(MainApplication.mClose_time)+	getString(R.string.set_close));
		}
		// Stored values are -1 for follow system, 1 for normal and 2 for deep; any other value
		// leaves the layout's label untouched.
		int nightmode = mPreManager.getInt("NIGHT_MODE");
		switch (nightmode) {
		case -1:
			mStrNightMode.setText(getActivity().getString(R.string.set_nightmode_system));
			break;
		case 1:
			mStrNightMode.setText(getActivity().getString(R.string.set_nightmode_normal));
			break;
		case 2:
			mStrNightMode.setText(getActivity().getString(R.string.set_nightmode_deep));
			break;
			
		default:
			break;
		}
		
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_close:
			showTimerDialog();
			break;
		case R.id.set_nightmode:
			showNightModeChose();
			break;
		case R.id.set_about:
			showAboutDialog();
			break;
		case R.id.set_feedback:
			// A user id above zero counts as logged in; otherwise the login prompt is shown
			// instead of the feedback screen.
			if(MainApplication.getInstance().mUserId > 0)
			{
				Intent toFeedback = new Intent(getActivity(),CommentActivity.class);
				startActivity(toFeedback);
				MainApplication.getInstance().addActivity(getActivity());
			}
			else
			{
				ShowManager.showNeedLoginDialog(getActivity());
			}
			break;
		case R.id.set_notice:
			CheckNotice();
			break;
		default:
			break;
		}
		
	}
	
	private void CheckNotice()
	{
		Map<String, Object> params=new HashMap<>();
		// Asks the notice endpoint for type 1.
		params.put("type_id", 1);
		OkHttpUtils.ResultCallback<String> callback=new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				// The screen was left before the reply came: there is no activity to show it in.
				if (!isAdded()) return;
				// 解析数据
				try {
					JSONObject jsonObj = new JSONObject(response);
					// The reply must look like {"Info":{"context":...}}. A missing key throws
					// JSONException, which is printed and told as no data, like a failure.
					JSONObject newsobject = jsonObj.getJSONObject("Info");
					String mNoticeContent = newsobject.getString("context");
					NoticeShow(mNoticeContent);
				} catch (JSONException e) {
					e.printStackTrace();
					ShowManager.showToast(MainApplication.mInstance, R.string.load_nodata);
				}
			}

			@Override
			public void onFailure(Exception e) {
				// A network failure shows the same no-data toast as an unparseable reply.
				ShowManager.showToast(MainApplication.mInstance, R.string.load_nodata);
			}
		};
		//将参数和地址以及callback传入post方法
		OkHttpUtils.post(Urls.NOTICE,callback,params);
	}

	protected void NoticeShow(String content) {
		View noticeView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_dia_notice, null);
		WebView webView_notice = noticeView.findViewById(R.id.dia_notice_content);
		// The charset goes in the MIME type because the encoding argument is null.
		webView_notice.loadData(content, "text/html; charset=UTF-8", null);
		new AlertDialog.Builder(getActivity())
			.setTitle(getString(R.string.str_notice))
			.setView(noticeView)
			.setPositiveButton(getActivity().getString(R.string.sure), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
	}
	/**
	 * 跳转到书籍信息页面
	 * @param categoryid
	 * @param bid
	 */
	private void GoBookInfoPage(final int categoryid, String bid) {

		//跳转到书籍信息页
		Intent intent = new Intent(getActivity(), BookinfoByIDActivity.class);
		// The target screen reads the book id as a String and the category id as an int under
		// these extra keys.
		intent.putExtra("bookid", bid);
		intent.putExtra("bookcategoryid", categoryid);
		startActivity(intent);
		MainApplication.getInstance().addActivity(getActivity());

	}
	
	private void showTimerDialog() {
		// The item index picked here maps to a duration below, so the order of
		// R.array.menus_timers must match cases 0 to 4.
		String[] closes = getActivity().getResources().getStringArray(R.array.menus_timers);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.set_closse_time));
		builder.setItems(closes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final int time;
				switch (which) {
				case 0:
					time = 1000*60*10;//10分钟
					break;
				case 1:
					time = 1000*60*30;//30分钟
					break;
				case 2:
					time = 1000*60*60;//60分钟
					break;
				case 3:
					// 90 minutes: 3,600,000 + 1,800,000 = 5,400,000 ms. The largest case, 2 hours,
					// is 7,200,000 ms and fits in an int.
					time = 1000*60*60*1 +1000*60*30;//90分钟
					break;
				case 4:
					time = 1000*60*60*2;//2小时
					break;
				default:
					// Any index past 4 counts as turning the timer off.
					time = -1;//不设置
					break;
				}
				//取消之前的定时
				MainApplication.stopTimer();
				
				// A negative time takes the off branch: TIMER_OPEN becomes 0 and the label reads
				// not set. MainApplication.mClose_time is not reset here.
				if(time<0){
					mPreManager.saveInt("TIMER_OPEN", 0);
					ShowManager.showToast(MainApplication.mInstance, getString(R.string.set_cancel_close));
					mStrClose.setText(getActivity().getString(R.string.set_no_set));
				}else{
					// Registers the host activity with the application, whose finishAllActivity is
					// what the scheduled task later calls.
					MainApplication.getInstance().addActivity(getActivity());
					mPreManager.saveInt("TIMER_OPEN", 1);
					// Example: choosing 30 minutes at clock time T gives close_time = T +
					// 1,800,000 ms, which is both shown in the label and stored as the global
					// close time.
					long close_time = System.currentTimeMillis()+time;
					MainApplication.mClose_time = close_time;
					ShowManager.showToast(MainApplication.mInstance, Common.millsToDaytime(close_time)+getString(R.string.set_close_hint));
					mStrClose.setText(Common.millsToDaytime(close_time)+	getString(R.string.set_close));
					// The task runs on the Timer's own thread after time ms, not on the UI thread,
					// and does not depend on this fragment still being shown.
					getTimer().schedule(new TimerTask() {
						@Override
						public void run() {
							MainApplication instance = MainApplication.getInstance();
							// If the application object is also a live Activity, everything is
							// closed only when Common.isAction agrees. Otherwise the close time is
							// cleared to 0 first, so a newly opened settings screen shows no
							// pending timer, and all activities are closed.
							if((Object) instance instanceof Activity){
								Activity activity = (Activity) (Object) instance;
								if(!activity.isFinishing() && !activity.isDestroyed()){
									if(Common.isAction(instance))MainApplication.getInstance().finishAllActivity();
								}
							}else{
								MainApplication.mClose_time = 0;
								MainApplication.getInstance().finishAllActivity();
							}
						}
					}, time);
				}
			}
		});
		builder.show();
	}
	
	private void showNightModeChose(){
		String[] modes = getActivity().getResources().getStringArray(R.array.menus_nightmode);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getContext().getString(R.string.set_nightmode_chose));
		builder.setItems(modes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final int mode;
				// Saved before the switch overwrites the label, so a cancel can restore it.
				mNightModeShown = mStrNightMode.getText();
				switch (which) {
				case 0:
					mode = -1;
					mStrNightMode.setText(getActivity().getString(R.string.set_nightmode_system));
					break;
				case 1:
					mode = 1;
					mStrNightMode.setText(getActivity().getString(R.string.set_nightmode_normal));
					break;
				case 2:
					mode = 2;
					mStrNightMode.setText(getActivity().getString(R.string.set_nightmode_deep));
					break;
				default:
					// An unknown index falls back to normal mode but leaves the label as it was.
					mode = 1;
					break;
				}
				// Nothing is applied or saved until the confirm dialog's positive button is
				// pressed; cancelling it puts the label back.
				confirmNightModeDialog(mode);
				
			}
		});
		builder.show();
	}

	private void confirmNightModeDialog(final int mode){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getContext().getString(R.string.set_nightmode_reset));
		builder.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// -1, 1 and 2 map to follow system, no night and night, which are the same codes
				// onCreateView reads back from NIGHT_MODE.
				if(mode==-1){
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
				}else if (mode == 1) {
					AppCompatDelegate.setDefaultNightMode(
							AppCompatDelegate.MODE_NIGHT_NO);
				}else if (mode == 2) {
					AppCompatDelegate.setDefaultNightMode(
							AppCompatDelegate.MODE_NIGHT_YES);
				}
				mPreManager.saveInt("NIGHT_MODE", mode);
				// new Handler() binds to the thread of this click, the UI thread, and the 100 ms
				// delay lets the mode change be applied before the app is relaunched.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = DeviceHelper.getApplication().getPackageManager().getLaunchIntentForPackage(DeviceHelper.getApplication().getPackageName());
						// CLEAR_TOP drops activities above an existing instance of the launch
						// screen, so the relaunch lands on a fresh start screen.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// By now the screen may be recreated for the new mode and this fragment
						// detached, so the application starts it (the launch intent is a new-task one).
						DeviceHelper.getApplication().startActivity(intent);
					}
				}, 100);
			}
		});
		builder.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// cancel() rather than dismiss() is used so the cancel listener below also runs
				// for this button, as it does for back or an outside tap.
				dialog.cancel();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mStrNightMode.setText(mNightModeShown);
			}
		});
		builder.show();
	}

	private void showAboutDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(getString(R.string.set_about));
		// Fills the {app_version} placeholder in the string resource with the installed version
		// name.
		builder.setMessage(getContext().getString(R.string.set_about_version).replace("{app_version}",Common.getSoftwareVersion(getContext())));
		// The empty listener still gives the dialog an OK button; AlertDialog closes itself when
		// it is pressed.
		builder.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	private Timer getTimer() {
		// The Timer belongs to the application, so a scheduled close survives this fragment being
		// destroyed.
		return MainApplication.getTimer();
	}
	
	@SuppressWarnings("unused")
	private void hideKeyboard() {
		// Does nothing when no view in the activity has focus.
		View view =  getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}  
	}

	@Override
	protected boolean onBackPressed() {
		// Returning false means this fragment does not consume the back press.
		return false;
	}
}
