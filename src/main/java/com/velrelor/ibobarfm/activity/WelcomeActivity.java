package com.velrelor.ibobarfm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.uitl.OkHttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	private ImageView welcome_image;
	private String TAG = "WelcomeActivity";
	private boolean running = true;
	private int totalTime = 0;
	private String imageUrl = "http://images.example/cms/open_images/open_1529478258.jpg";
	private SimpleImageLoadingListener mOpenImgListener;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				totalTime += 200;
				// Each tick adds 200, so 3000 is reached exactly on the 15th tick, about 3 s.
				// Setting running to false then stops ThreadShow. Once the user has left (back pressed,
				// or onDestroy cleared running), a late tick opens nothing.
				if (totalTime == 3000 && running && !isFinishing()) {
					running = false;
					startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册
		MainApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_welcome);
		welcome_image = findViewById(R.id.welcome_image);
		checkOpenImg();
		new Thread(new ThreadShow()).start();
		ImageLoader.getInstance().loadImage(imageUrl, MainApplication.options, mOpenImgListener = new SimpleImageLoadingListener() {
			@SuppressLint("NewApi")
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A picture that arrives after 800 ms (four ticks) is dropped, and the current
				// background stays. So is the default picture once the fetched one is asked for.
				if (totalTime > 800 || !imageUri.equals(imageUrl)) {
					return;
				}
				welcome_image.setBackground(new BitmapDrawable(getResources(), loadedImage));
			}
		});


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		running = false;
	}

	private void checkOpenImg() {
		Map<String, Object> map = new HashMap<String, Object>();
		OkHttpUtils.ResultCallback<String> getOpenImgCallback = new OkHttpUtils.ResultCallback<String>() {

			@Override
			public void onFailure(Exception e) {
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);

					// The "img" value is a file name joined to the image path. A missing key
					// throws, and imageUrl keeps its earlier value.
					imageUrl = "https://storage.example/cms/open_images/" + jsonObj.getString("img");
					ImageLoader.getInstance().loadImage(imageUrl, MainApplication.options, mOpenImgListener);
				} catch (JSONException e) {
					e.printStackTrace();

				}

			}

		};

		// The map stays empty, so the request carries no parameters.
		OkHttpUtils.post("http://api.example/cms/app.php/Info/open_images", getOpenImgCallback, map);

	}

	/**
	 * Posts what=1 to mHandler every 200 ms until running is false.
	 */
	class ThreadShow implements Runnable {

		@Override
		public void run() {
			while (running) {
				try {
					Thread.sleep(200);
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

}
