/*
 * Shows the tracks of one book and lets the user play them, reverse their order or download them
 * all. newInstance packs the book fields into arguments, and onCreateView unpacks them into a
 * Book, shows a loading view and starts LoadNetPlaylistInfo. That task posts to the album-info URL
 * and turns each "list" entry into a MusicInfo in adapterList. When it finishes, the frame swaps
 * the loading view for the list or a retry panel. The adapter draws a header at position 0 and one
 * row per track after it, and taps hand the whole list to MusicPlayer.playAll with a start index.
 * The order flag and the last played book id persist through SharedPreManager.
 */
package com.velrelor.ibobarfm.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.magicasakura.widgets.TintImageView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.activity.DownAllActivity;
import com.velrelor.ibobarfm.commons.Common;
import com.velrelor.ibobarfm.commons.SharedPreManager;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.handler.HandlerUtil;
import com.velrelor.ibobarfm.info.MusicInfo;
import com.velrelor.ibobarfm.json.Book;
import com.velrelor.ibobarfm.net.HttpUtil;
import com.velrelor.ibobarfm.net.NetworkUtils;
import com.velrelor.ibobarfm.net.RequestThreadPool;
import com.velrelor.ibobarfm.service.MusicPlayer;
import com.velrelor.ibobarfm.uitl.JsonUtils;
import com.velrelor.ibobarfm.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 书籍详情界面，展示书籍中的内容
 */
public class BookInfoListFragment extends BaseFragment {
	/**
	 * Kept so onDestroy can cancel the load and onResume can tell that a load has been started.
	 */
	private LoadNetPlaylistInfo mLoadNetList;

	/**
	 * Root container of the returned view; it holds either the loading view or view, never both.
	 */
	private FrameLayout frameLayout;
	/**
	 * Track list layout, inflated up front but attached to frameLayout only in onPostExecute.
	 */
	private View view;
	private String TAG = "BookInfoListFragment";
	private SharedPreManager mPreManager;
	private FrameLayout mLayoutTryAgain;
	private Handler mHandler;
	private RecyclerView recyclerView;
	private VelrelorPlaylistDetailAdapter mAdapter;
	private LinearLayoutManager layoutManager;
	private String strBookId;
	private String strBookImg;
	private String strBookAuther;
	private String strBookName;
	private int mBookCateID;
	private int mBookPrice;
	private int mBookFreeIsAll;
	private int mUserId;
	/**
	 * Filled by the background task and handed to the adapter. The adapter's arraylist is always
	 * this same object, so an in-place reverse through either name reorders both.
	 */
	private ArrayList<MusicInfo> adapterList = new ArrayList<>();
	private Book mBook;
	/**
	 * True means rows are shown in reverse of server order. The initial true is always overwritten
	 * in onCreateView before the list loads.
	 */
	boolean isReSequence = true;
	/**
	 * Boolean stored under this book's id key; the order toggle stores !isReSequence there, so
	 * true means server order.
	 */
	boolean isSequenceBookidSaved = false;

	/**
	 * 创建书本List Fragment
	 */
	public static BookInfoListFragment newInstance(String bookName,
			String bookId, String bookImg, String bookAuther,
			int bookCateid, int bookPrice, int bookFreeIsAll) {
		// Keys written here must match the ones read back in onCreateView.
		Bundle arguments = new Bundle();
		BookInfoListFragment mBookFragment = new BookInfoListFragment();
		arguments.putString("bookid", bookId);
		arguments.putString("bookimg", bookImg);
		arguments.putString("bookAuther", bookAuther);
		arguments.putString("bookName", bookName);
		arguments.putInt("bookCateid", bookCateid);
		arguments.putInt("bookPrice", bookPrice);
		arguments.putInt("bookFreeIsAll", bookFreeIsAll);
		mBookFragment.setArguments(arguments);
		return mBookFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A loading placeholder fills the frame until the task reports back.
		View contentView = inflater.inflate(R.layout.load_framelayout,
				container, false);
		frameLayout = contentView
				.findViewById(R.id.loadframe);
		View mView = LayoutInflater.from(getActivity()).inflate(
				R.layout.loading, frameLayout, false);
		frameLayout.addView(mView);

		// Inflated with no parent because it is attached to frameLayout later, replacing the
		// loading view.
		view = inflater.inflate(R.layout.fragment_booklist, null);

		// getArguments() is non-null only when the fragment was built through newInstance;
		// otherwise these reads throw.
		strBookId = getArguments().getString("bookid");
		strBookImg = getArguments().getString("bookimg");
		strBookAuther = getArguments().getString("bookAuther");
		strBookName = getArguments().getString("bookName");
		mBookCateID = getArguments().getInt("bookCateid");
		mBookPrice = getArguments().getInt("bookPrice");
		mBookFreeIsAll = getArguments().getInt("bookFreeIsAll");

		mBook = new Book();
		mBook.setName(strBookName);
		mBook.setAuther(strBookAuther);
		mBook.setCover(strBookImg);
		// A given bookid must be a numeric string, or parseInt throws here and again in every later
		// parse of strBookId. Without one (null) the book keeps id 0.
		if (strBookId != null) mBook.setId(Integer.parseInt(strBookId));
		mBook.setCategoryId(mBookCateID);
		mBook.setPrice(mBookPrice);
		mBook.setFreeIsAll(mBookFreeIsAll);

		mHandler = HandlerUtil.getInstance(getActivity());

		recyclerView = view.findViewById(R.id.rv_booklist);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		// The adapter receives the adapterList reference itself, so rows appear once the task
		// fills it and calls updateDataSet.
		mAdapter = new VelrelorPlaylistDetailAdapter(getActivity(), adapterList);
		recyclerView.setAdapter(mAdapter);
		DividerItemDecoration itemDecoration = new DividerItemDecoration(
				getActivity(), LinearLayoutManager.VERTICAL);
		recyclerView.addItemDecoration(itemDecoration);

		mLayoutTryAgain = view.findViewById(R.id.state_container);
		// The retry panel puts the loading view back and starts a fresh load.
		mLayoutTryAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				frameLayout.removeAllViews();
				View mView = LayoutInflater.from(mContext).inflate(
						R.layout.loading, frameLayout, false);
				frameLayout.addView(mView);
				loadAllLists();
			}
		});

		mPreManager = new SharedPreManager(getActivity());
		// Id of the book last played from this screen. The per-book order flag is applied only
		// when it matches this book.
		int savedBookId = mPreManager.getInt("playing_bookid_record");

		// Example: saved id 42, this book 42, stored flag true gives isSequenceBookidSaved true
		// and isReSequence false, so server order is kept. Any other book always starts in server
		// order.
		if (savedBookId > 0 && strBookId != null && savedBookId == Integer.parseInt(strBookId)) {
			isSequenceBookidSaved = mPreManager.getBoolean(savedBookId + "");
			isReSequence = !isSequenceBookidSaved;
		} else {
			isReSequence = false;
		}

		// initUserId copies the stored user id into MainApplication when it is positive; the task
		// sends MainApplication's mUserId as "uid" only when it is above zero.
		loadAllLists();
		initUserId();
		return contentView;
	}

	private void initUserId() {
		mUserId = mPreManager.getInt(SharedPreManager.USER_KEY);
		if (mUserId > 0) {
			MainApplication.getInstance().mUserId = mUserId;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a load still running when the fragment goes away.
		if (mLoadNetList != null) {
			mLoadNetList.cancleTask();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws so the play indicator follows the track that is playing now.
		if (mLoadNetList != null) {
			mAdapter.notifyDataSetChanged();
		}

		// Recomputed on resume because the order flag or the last played book may have changed
		// while this screen was hidden.
		int savedBookId = mPreManager.getInt("playing_bookid_record");
		if (savedBookId > 0 && strBookId != null && savedBookId == Integer.parseInt(strBookId)) {
			isSequenceBookidSaved = mPreManager.getBoolean(savedBookId + "");
			isReSequence = !isSequenceBookidSaved;
		} else {
			isReSequence = false;
		}
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void updateTrackInfo() {
		super.updateTrackInfo();
		mAdapter.notifyDataSetChanged(); // 设置当前正在播放的歌曲，必须要手动调用刷新
	}

	private void loadAllLists() {
		// Without a connection no task starts and the loading view stays in place.
		if (NetworkUtils.isConnectInternet(getActivity())) {
			mLoadNetList = new LoadNetPlaylistInfo();
			mLoadNetList.execute();
		}
	}

	/**
	 * Runs the network load off the UI thread and builds the UI on completion; doInBackground
	 * returns true only after every entry has been parsed.
	 */
	class LoadNetPlaylistInfo extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// The request sends uid only for a logged-in user, a fixed language "cht" and the
				// book id as gid.
				Map<String, Object> map = new HashMap<String, Object>();
				if (MainApplication.getInstance().mUserId > 0) {
					map.put("uid", MainApplication.getInstance().mUserId);
				}
				map.put("language", "cht");
				map.put("gid", strBookId);
				JsonObject jObject = HttpUtil.postResposeJsonObject(
						Urls.ALBUM_INFO, map, getActivity(), false);
				// A missing or non-array "list" throws here and ends in the catch, so the task
				// returns false.
				JsonArray jArray = jObject.get("list").getAsJsonArray();
				if (jArray == null) {
					return false;
				} else {
					// Each entry gets the book-level fields from the arguments and mBook, so every
					// MusicInfo carries its album data into the player.
					for (int i = 0; i < jArray.size(); i++) {
						JsonObject object = jArray.get(i).getAsJsonObject();
						MusicInfo mInfo = JsonUtils.deserialize(object,
								MusicInfo.class);
						mInfo.setAlbumData(strBookImg);
						mInfo.setArtist(strBookAuther);
						mInfo.setAlbumId(mInfo.getGoodsid()); // book's ID
						mInfo.setMusicName(mInfo.getName());// music name
						mInfo.setSongId(mInfo.getId());
						mInfo.setAlbumName(mBook.getName());
						mInfo.setCateid(mBook.getCategoryId());
						mInfo.setPrice(mBook.getPrice());
						mInfo.setFreeIsAll(mBook.getFreeIsAll());
						adapterList.add(mInfo);
					}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the list layout is shown with the retry panel visible, plus a toast.
			if (!result) {
				frameLayout.removeAllViews();
				frameLayout.addView(view);
				mLayoutTryAgain.setVisibility(View.VISIBLE);
				ShowManager.showToast(getActivity(), R.string.load_nodata);
			} else {
				frameLayout.removeAllViews();
				frameLayout.addView(view);
				recyclerView.setVisibility(View.VISIBLE);
				mLayoutTryAgain.setVisibility(View.GONE);
				// Reversed in place before display, so server order A, B, C is shown as C, B, A.
				if (isReSequence) {
					Collections.reverse(adapterList);
				}
				mAdapter.updateDataSet(adapterList);
			}
		}

		/**
		 * cancel(true) may interrupt doInBackground; RequestThreadPool.finish() is then called as
		 * well.
		 */
		public void cancleTask() {
			cancel(true);
			RequestThreadPool.finish();
		}

	}

	/**
	 * Adapter position 0 is a header row, and position p ≥ 1 shows arraylist index p − 1.
	 */
	class VelrelorPlaylistDetailAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private ArrayList<MusicInfo> arraylist;

		// View Types
		static final int FIRST_ITEM = 0;
		static final int ITEM = 1;

		private Activity mContext;

		public VelrelorPlaylistDetailAdapter(Activity context,
				ArrayList<MusicInfo> items) {
			this.arraylist = items;
			mContext = context;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			if (viewType == FIRST_ITEM) {
				return new CommonItemViewHolder(LayoutInflater.from(
						parent.getContext()).inflate(
						R.layout.header_common_item, parent, false));
			} else {
				return new ItemViewHolder(LayoutInflater.from(
						parent.getContext()).inflate(
						R.layout.fragment_playlist_detail_item, parent, false));
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				final int position) {
			if (holder instanceof ItemViewHolder) {
				// Header offset: adapter position 1 shows arraylist index 0.
				final MusicInfo mData = arraylist.get(position - 1);

				// The play icon appears only on the row whose id equals the current audio id, so
				// callers must call notifyDataSetChanged when the track changes.
				if (MusicPlayer.getCurrentAudioId() == mData.id) {
					((ItemViewHolder) holder).playState.setVisibility(View.VISIBLE);
					((ItemViewHolder) holder).playState.setImageResource(R.drawable.song_play_icon);
					((ItemViewHolder) holder).playState.setImageTintList(R.color.theme_color_primary);
				} else {
					((ItemViewHolder) holder).playState.setVisibility(View.GONE);
				}

				((ItemViewHolder) holder).title.setText(mData.name);
				((ItemViewHolder) holder).artist.setText(mData.artist);

				((ItemViewHolder) holder).menu
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Uses the position captured at bind time, minus one for the
								// header.
								NetMoreFragment
										.newInstance(arraylist.get(position - 1), 0, mBook)
										.show(((AppCompatActivity) mContext)
												.getSupportFragmentManager(),
												"music");
							}
						});
			} else if (holder instanceof CommonItemViewHolder) {
				((CommonItemViewHolder) holder).textView.setText(
						getActivity().getString(R.string.album_count_1)
								+ arraylist.size()
								+ getString(R.string.album_count_2));
				// The label text depends on isReSequence and is refreshed by the
				// notifyDataSetChanged at the end of the toggle.
				if (isReSequence) {
					((CommonItemViewHolder) holder).mTvPlaylistSequence
							.setText(getActivity().getString(R.string.str_sequence));
				} else {
					((CommonItemViewHolder) holder).mTvPlaylistSequence
							.setText(getActivity().getString(R.string.str_reverse));
				}

				((CommonItemViewHolder) holder).mTvPlaylistSequence
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Flips the flag and stores its negation under the book id.
								// Example: isReSequence true becomes false and true is saved,
								// which onCreateView reads back as server order.
								if (isReSequence) {
									isReSequence = false;
									mPreManager.saveBoolean(strBookId,
											!isReSequence);
								} else {
									isReSequence = true;
									mPreManager.saveBoolean(strBookId,
											!isReSequence);
								}
								// Marks this book as last played so onCreateView and onResume
								// apply the flag just saved.
								mPreManager.saveInt(
										"playing_bookid_record",
										Integer.parseInt(strBookId));
								// Reverses the shared list in place, so adapterList, read just
								// below, is already in the new order.
								Collections.reverse(arraylist);

								// Builds the id array and id-to-info map in the new order for the
								// player queue.
								HashMap<Long, MusicInfo> idMap = new HashMap<Long, MusicInfo>();
								int size = adapterList.size();
								long[] arrayData = new long[size];
								for (int i = 0; i < size; i++) {
									MusicInfo mInfo = adapterList.get(i);
									arrayData[i] = mInfo.id;
									idMap.put(arrayData[i], mInfo);
								}

								// 更新播放队列
								if (Integer.parseInt(strBookId) == MusicPlayer
										.getCurrentAlbumId()) {
									// This keeps the same track playing by mirroring its index in
									// the reversed queue. With 10 tracks at position 3 the new
									// index is 10 - 3 - 1 = 6. It runs when this book is the
									// current album and a track is queued.
									if (MusicPlayer.getQueuePosition() >= 0) {
										MusicPlayer.playAll(idMap, arrayData,
												size
														- MusicPlayer
																.getQueuePosition()
														- 1, false);
									}
								}
								// Redraws the header label and every row in the new order.
								notifyDataSetChanged();
							}
						});

				// 添加点击事件
				((CommonItemViewHolder) holder).select
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Download-all requires login. A paid user, or any user when
								// mBookPrice ≤ 0, may download, and an unpaid user on a priced
								// book gets the pay dialog. On Wi-Fi the download screen opens
								// directly; off Wi-Fi, net_limit decides whether a confirmation
								// dialog comes first.
								if (MainApplication.getInstance().mUserId > 0) {
									if (MainApplication.getInstance().isPaid) {
										if (Common.isWifiActive(mContext)) {
											Intent intent = new Intent(mContext,
													DownAllActivity.class);
											// Passes the full list in its current display order
											// under the key "ids".
											intent.putParcelableArrayListExtra(
													"ids", arraylist);
											mContext.startActivity(intent);
											MainApplication.getInstance()
													.addActivity(mContext);
										} else {
											// 无wifi情况下载
											if (MainApplication.getInstance().net_limit) {
												showNetNoticeDialog(arraylist);
											} else {
												Intent intent = new Intent(
														mContext,
														DownAllActivity.class);
												intent.putParcelableArrayListExtra(
														"ids", arraylist);
												mContext.startActivity(intent);
												MainApplication.getInstance()
														.addActivity(mContext);
											}
										}
									} else {
										if (mBookPrice > 0) {
											ShowManager.showNeedPayDialog(mContext);
										} else {
											if (Common.isWifiActive(mContext)) {
												Intent intent = new Intent(
														mContext,
														DownAllActivity.class);
												intent.putParcelableArrayListExtra(
														"ids", arraylist);
												mContext.startActivity(intent);
												MainApplication.getInstance()
														.addActivity(mContext);
											} else {
												// 无wifi情况下载
												if (MainApplication
														.getInstance().net_limit) {
													showNetNoticeDialog(arraylist);
												} else {
													Intent intent = new Intent(
															mContext,
															DownAllActivity.class);
													intent.putParcelableArrayListExtra(
															"ids", arraylist);
													mContext.startActivity(intent);
													MainApplication
															.getInstance()
															.addActivity(
																	mContext);
												}
											}
										}
									}

								} else {
									ShowManager.showNeedLoginDialog(mContext);
								}
							}
						});
			}

		}

		@Override
		public int getItemCount() {
			// The +1 is the header, which is shown even for an empty list, with a count of 0.
			return arraylist == null ? 0 : 1 + arraylist.size();
		}

		/**
		 * Swaps the list reference and redraws every row.
		 */
		public void updateDataSet(ArrayList<MusicInfo> arraylist) {
			this.arraylist = arraylist;
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			// Only position 0 is the header type, matching onCreateViewHolder.
			return position == 0 ? FIRST_ITEM : ITEM;
		}

		/**
		 * A tap on a track row records the book and queues the whole list, starting at the tapped
		 * track.
		 */
		public class ItemViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener {
			protected TextView title;
			protected TextView artist;
			protected ImageView menu;
			TintImageView playState;

			public ItemViewHolder(View v) {
				super(v);
				title = v.findViewById(R.id.song_title);
				artist = v.findViewById(R.id.song_artist);
				menu = v.findViewById(R.id.popup_menu);
				playState = v.findViewById(R.id.play_state);
				v.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				mPreManager.saveInt("playing_bookid_record",
						Integer.parseInt(strBookId));
				// Runs 70 ms later, and arraylist and the adapter position are read when it runs,
				// not at tap time.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						HashMap<Long, MusicInfo> idMap = new HashMap<Long, MusicInfo>();

						int size = arraylist.size();
						long[] arrayData = new long[size];

						for (int i = 0; i < size; i++) {
							MusicInfo mInfo = arraylist.get(i);
							arrayData[i] = mInfo.id;
							idMap.put(arrayData[i], mInfo);
						}
						// getAdapterPosition() is −1 once the holder is detached, and 0 is the
						// header, so only real rows play. Example: adapter position 3 starts
						// playback at list index 2.
						if (getAdapterPosition() > 0) {
							MusicPlayer.playAll(idMap, arrayData,
									getAdapterPosition() - 1, false);
						}
					}
				}, 70);
			}
		}

		/**
		 * A tap on the header's play-all layout queues the whole list from index 0.
		 */
		public class CommonItemViewHolder extends RecyclerView.ViewHolder
				implements View.OnClickListener {
			TextView textView;
			TextView mTvPlaylistSequence;
			ImageView select;
			RelativeLayout layout;

			CommonItemViewHolder(View v) {
				super(v);
				textView = v.findViewById(R.id.play_all_number);
				select = v.findViewById(R.id.select);
				layout = v.findViewById(R.id.play_all_layout);
				mTvPlaylistSequence = v
						.findViewById(R.id.iv_playlist_sequence);
				layout.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				mPreManager.saveInt("playing_bookid_record",
						Integer.parseInt(strBookId));
				mHandler.postDelayed(new Runnable() {
					public void run() {
						HashMap<Long, MusicInfo> idMap = new HashMap<Long, MusicInfo>();
						int size = arraylist.size();
						long[] arrayData = new long[size];

						for (int i = 0; i < size; i++) {
							MusicInfo mInfo = arraylist.get(i);
							arrayData[i] = mInfo.id;
							idMap.put(arrayData[i], mInfo);
						}
						// This excludes only the detached case (−1), since the header itself is
						// position 0.
						if (getAdapterPosition() > -1) {
							MusicPlayer.playAll(idMap, arrayData, 0, false);
						}
					}
				}, 70);
			}
		}
	}

	/**
	 * WIFI网络提示弹框
	 * 
	 * @param mList
	 */
	private void showNetNoticeDialog(final ArrayList<MusicInfo> mList) {
		// Built on the fragment's activity, so it needs the fragment to be attached when called.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.net_limit_notice_title));
		builder.setMessage(getString(R.string.net_limit_notice_msg));
		builder.setPositiveButton(getString(R.string.str_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The OK button opens the download screen with the list it was given.
						Intent intent = new Intent(getActivity(),
								DownAllActivity.class);
						intent.putParcelableArrayListExtra("ids", mList);
						BookInfoListFragment.this.startActivity(intent);
						MainApplication.getInstance().addActivity(getActivity());

					}
				});
		// The cancel button only dismisses the dialog.
		builder.setNegativeButton(getString(R.string.str_cancal),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();
	}

}
