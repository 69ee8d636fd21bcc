/*
 * Shows a grid of video courses from a course-list service and lets the user open free courses
 * directly or pay for the others before playing. onCreate builds the image queue and preference
 * store, binds the views and listeners, then calls requestData. requestData either replays a
 * cached JSON response younger than ten minutes or calls the service; both paths end in
 * handleJson, which rebuilds mDatas, sorts it and refreshes the grid. Each paid purchase is saved
 * in the course_list preferences as a time keyed by course id. That store is read both to rank
 * bought courses lower and to let a purchase be replayed without paying for 24 hours.
 */
package com.elnolin.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.LruImageCache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPayOrderUtils;
import com.ipay.IpayInterface;
import com.umeng.Umeng;
import com.util.GlobalUtil;
import com.util.HService;
import com.util.HttpApiManager;
import com.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageJingpinke extends Activity {

	private static final String XML_FILE_NAME = "course_list";
	private static final String TAG = PageJingpinke.class.getSimpleName();
	/**
	 * Taken from the application once when the class loads, so the inflater, preferences and
	 * dialogs' settings do not hold this activity.
	 */
	static Context mAppContext = MyApplication.globalContext();

	GridView mGridView;
	TextView mTipInfo;
	TextView mTryAgainBtn;
	View mBottomTipContainer;
	ImageView mClose;

	View mHeaderBack;
	View mHeaderMoreInfo;
	TextView mHeaderTitle;

	/**
	 * Keys for the cached list response, read and written through XMLPrefUtil rather than
	 * mShareData.
	 */
	private String KEY_LAST_REQUEST_TIME = "key_last_request";
	private String KEY_LAST_JSON = "key_last_response_json";

	/**
	 * Ten minutes in milliseconds: how long a cached list response is reused instead of calling
	 * the service.
	 */
	private long JSON_TIME_STAMP = 1000 * 60 * 10;
	/**
	 * Twenty-four hours in milliseconds: how long after a recorded purchase a paid course plays
	 * without a new payment.
	 */
	private Long DEFAULT_TIME_DURATION = 1000 * 60 * 60 * 24l;
	/**
	 * Server-given playback timestamp, updated on every parsed response; 0 means none was sent,
	 * and getTimstamp then makes its own.
	 */
	private int DURATION_TIMESTAMP = 0;

	private RequestQueue mQueue;
	LruImageCache mLruImageCache;
	ImageLoader mImageLoader;

	SharedPreferences mShareData;

	/**
	 * Stays null until a response with a non-empty course list arrives; later lists replace its
	 * contents in place so the adapter keeps the same list.
	 */
	ArrayList<VideoCourse> mDatas = null;
	MyAdapter mAdapter = null;
	/**
	 * Set only on the network path, so a second tap on retry while a request is in flight does
	 * nothing; every callback clears it.
	 */
	boolean mIsRequesting = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_first_nod_course);
		initComponent();
		initView();
		// Listeners are attached after initView because they use the views it finds.
		initAction();
		requestData();
	}

	private void initComponent() {
		mQueue = Volley.newRequestQueue(mAppContext);
		mLruImageCache = LruImageCache.instance();
		mImageLoader = new ImageLoader(mQueue, mLruImageCache);
		mShareData = mAppContext.getSharedPreferences(XML_FILE_NAME, Context.MODE_PRIVATE);
	}

	private void initAction() {
		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBottomTipContainer.setVisibility(View.GONE);
			}
		});
		mTryAgainBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestData();
			}
		});
		mHeaderBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * A list of zero or one course needs no sorting.
	 */
	protected void sortDataByWeight() {
		if (mDatas == null || mDatas.size() == 0 || mDatas.size() == 1) {
			return;
		}
		// Every key in the course_list store is a purchased course id, whether or not its 24-hour
		// window has passed.
		Set<String> keys = mShareData.getAll().keySet();
		Iterator<VideoCourse> it = mDatas.iterator();
		while (it.hasNext()) {
			VideoCourse item = it.next();
			if (keys.contains(item.id + "")) {
				// Bought courses get level -1, so the descending sort places them after every
				// course whose level is above -1.
				item.level = -1;
			}
		}
		// Collections.sort is stable, so courses with equal levels keep the server's order.
		Collections.sort(mDatas, new ComparatorByWeight());
	}

	// ***记录上次请求的时间和响应的内容
	// ***如果时间在10分钟内则读取本地
	// ***否则发起请求
	private void requestData() {

		long curr = System.currentTimeMillis();
		long last = XMLPrefUtil.getLong(this, KEY_LAST_REQUEST_TIME, 0);
		String lastJson = XMLPrefUtil.getString(this, KEY_LAST_JSON, "");

		// The cache is used only when it is non-empty and its age lies in [0, 10 min); for
		// example, a response saved 4 minutes ago is 240,000 ms old, below 600,000, so it is
		// reused. A negative age from a clock set back forces a new request.
		if (!TextUtils.isEmpty(lastJson) && (curr - last) < JSON_TIME_STAMP && ((curr - last) >= 0)) {
			// 读本地
			handleJson(lastJson);
		} else {
			if (mIsRequesting) {
				return;
			}
			mIsRequesting = true;
			// 调接口
			HService.requestCourseList("phonetrace", new HttpApiManager.HttpApiResponseCallback() {

				@Override
				public void onServerError() {
					Log.i(TAG, "server error");
					mIsRequesting = false;
				}

				@Override
				public void onNetworkError() {
					Log.i(TAG, "network error");
					mIsRequesting = false;
				}

				@Override
				public void onApiReponse(String json) {
					mIsRequesting = false;
					// The response is cached before the activity check, so a reply that arrives
					// after the page closed still serves the next opening; only a reply with
					// status_code 0 is cached.
					try {
						if (new JSONObject(json).optInt("status_code", -1) == 0) {
							XMLPrefUtil.putLongApply(PageJingpinke.this, KEY_LAST_REQUEST_TIME, System.currentTimeMillis());
							XMLPrefUtil.putStringApply(PageJingpinke.this, KEY_LAST_JSON, json);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!GlobalUtil.isActivityExist(PageJingpinke.this)) {
						return;
					}
					handleJson(json);
				}
			});
		}

	}

	/**
	 * Any parse failure, including a missing data object, is caught and logged, leaving the grid
	 * as it was.
	 */
	private void handleJson(String json) {
		Log.i(TAG, json);
		JSONObject result, data;
		JSONArray listArray;
		try {
			result = new JSONObject(json);
			int code = result.optInt("status_code", -1);
			data = result.optJSONObject("data");
			listArray = data.optJSONArray("courses");
			// Read before the status check, so even a failed response resets the playback
			// timestamp.
			DURATION_TIMESTAMP = data.optInt("timestamp", 0);
			if (code == 0) {
				// An empty or missing course list keeps the previous contents of mDatas.
				if (listArray != null && listArray.length() != 0) {
					if (mDatas == null) {
						mDatas = new ArrayList<VideoCourse>();
					} else {
						mDatas.clear();
					}
					for (int i = 0; i < listArray.length(); i++) {
						JSONObject obj = listArray.getJSONObject(i);
						mDatas.add(VideoCourse.fromJson(obj));
					}
				}
				sortDataByWeight();
				// The adapter is created once, on the first list; after that only a change notice
				// is sent, since the adapter reads mDatas directly.
				if (mDatas != null && mAdapter == null) {
					mAdapter = new MyAdapter();
					mGridView.setAdapter(mAdapter);
				} else if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.grid_view);
		mClose = (ImageView) findViewById(R.id.tip_close);
		mBottomTipContainer = findViewById(R.id.bottom_container);
		// The grid shows this view whenever it has no adapter or the adapter is empty, such as
		// before the first list arrives.
		mGridView.setEmptyView(findViewById(R.id.empty_view));
		mTipInfo = (TextView) findViewById(R.id.tip_info);
		mTryAgainBtn = (TextView) findViewById(R.id.try_again);

		mHeaderBack = findViewById(R.id.header_back);
		mHeaderMoreInfo = findViewById(R.id.header_more_info);
		mHeaderMoreInfo.setVisibility(View.INVISIBLE);
		mHeaderTitle = (TextView) findViewById(R.id.header_middle_text);
		mHeaderTitle.setText("精品课");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The page's own queue (pictures) is made at each opening; its threads end with the page.
		mQueue.stop();
		super.onDestroy();
	}

	/**
	 * Binds mDatas to grid cells, reusing each cell's ViewHolder so the child views are looked up
	 * only when a cell is first inflated.
	 */
	class MyAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		public MyAdapter() {
			mInflater = LayoutInflater.from(mAppContext);
		}

		@Override
		public int getCount() {
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas == null ? null : mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_courselist_item, null, false);
				holder.mContainer = convertView.findViewById(R.id.container);
				holder.mCourseImg = (NetworkImageView) convertView.findViewById(R.id.course_img);
				holder.mCourseTitle = (TextView) convertView.findViewById(R.id.course_title);
				holder.mTag = (TextView) convertView.findViewById(R.id.course_tag);
				holder.mCharge = (TextView) convertView.findViewById(R.id.course_charge);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final VideoCourse course = mDatas.get(position);
			holder.mCourseTitle.setText(course.title);

			// A fresh listener is attached on every bind, so a recycled cell always acts on the
			// course now shown in it.
			holder.mContainer.setOnClickListener(new OnClick(course));
			if (course.isfree) {
				holder.mCharge.setText("免费");
			} else {
				holder.mCharge.setText("￥" + (course.charge));
			}
			// att selects the badge: 0 hides it, while 1, 2 and 3 pick a text and a coloured
			// background.
			if (course.att == 0) {
				holder.mTag.setVisibility(View.INVISIBLE);
			} else {
				holder.mTag.setVisibility(View.VISIBLE);
				if (course.att == 1) {
					holder.mTag.setText("推荐");
					holder.mTag.setBackgroundResource(R.drawable.course_tag_green);
				} else if (course.att == 2) {
					holder.mTag.setText("精品");
					holder.mTag.setBackgroundResource(R.drawable.course_tag_cheng);
				} else if (course.att == 3) {
					holder.mTag.setText("火爆");
					holder.mTag.setBackgroundResource(R.drawable.course_tag_red);
				}
			}
			// The placeholder shows while the picture loads and also when loading fails.
			holder.mCourseImg.setDefaultImageResId(R.drawable.course_default_item_bg);
			holder.mCourseImg.setErrorImageResId(R.drawable.course_default_item_bg);
			if (!TextUtils.isEmpty(course.url_pic)) {
				holder.mCourseImg.setImageUrl(course.url_pic, mImageLoader);
			}
			return convertView;
		}

		/**
		 * Handles a tap on one course: free courses play at once, while paid ones play only if
		 * bought within the last 24 hours or after a payment succeeds.
		 */
		class OnClick implements View.OnClickListener {
			VideoCourse mCourse = null;

			public OnClick(VideoCourse course) {
				mCourse = course;
			}

			@Override
			public void onClick(View v) {
				Umeng.onEvent(mAppContext, "courseclick_jingpinke", mCourse.id + "", "0");
				if (!mCourse.isfree) {

					boolean pay = true;
					if (mShareData.contains(mCourse.id + "")) {
						long curr = System.currentTimeMillis();
						long last = mShareData.getLong(mCourse.id + "", curr);
						// The elapsed time must be strictly positive and under 24 hours; for
						// example, a purchase 3 hours ago gives 10,800,000 ms, below 86,400,000,
						// so it plays without payment.
						if ((curr - last) < DEFAULT_TIME_DURATION && ((curr - last) > 0)) {
							pay = false;
						} else {
							pay = true;
						}
					}
					if (pay) {
						IpayInterface.ipayInit(PageJingpinke.this);
						IPayResultCallback callback = new IPayResultCallback() {

							@Override
							public void onPayResult(int requestCode, String signvalue, String resultInfo) {
								switch (requestCode) {
								case 0:
									String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCa6Rcb2zLYtxsYmyGG2CvMC0DsKtDoCpSa8QVcF28tJH2hPXmOh8Cfh8/QDWDlyHHd7hJ8Ho4MKmzxFUzXwyMmU5d3zki/G0NYBubCv8PbA9qR0vajGB8pmbEOht+zMqfCKwhUZX0hlPNDW8naODYmYmk+IO1owYUww4AUmkbgLQIDAQAB";
									// A success code is accepted only when the signed result
									// verifies against this key; otherwise nothing is recorded and
									// the player is not opened.
									if (!IAppPayOrderUtils.checkPayResult(signvalue, publicKey)) {
										break;
									}

									// Saving the purchase time under the course id starts its
									// 24-hour window and also marks it as bought for
									// sortDataByWeight.
									mShareData.edit().putLong(mCourse.id + "", System.currentTimeMillis()).apply();

									showTipDialog(new Runnable() {

										@Override
										public void run() {
											gotoVideoPlayer();
										}
									});
									break;
								case 4:
									Toast.makeText(MyApplication.globalContext(), "成功下单", Toast.LENGTH_LONG).show();
									break;
								default:
									Toast.makeText(MyApplication.globalContext(), resultInfo, Toast.LENGTH_LONG).show();
									// 支付失败
									break;
								}
								// Runs after the switch for every result code, including a failed
								// signature check.
								Log.i("GoodsActivity", "requestCode:" + requestCode + ",signvalue:" + signvalue + ",resultInfo:" + resultInfo);
							}
						};
						IpayInterface.startPayForCourse(PageJingpinke.this, callback, mCourse.charge);
					} else {

						gotoVideoPlayer();
					}
				} else {

					gotoVideoPlayer();
				}
			}

			/**
			 * Runs the action at once if the user chose never to see the tip again; otherwise it
			 * waits for the dialog's ensure button.
			 */
			private void showTipDialog(final Runnable onEnsureAction) {
				boolean notShowTip = XMLPrefUtil.getBoolean(mAppContext, "course_paytip_do_not_show", false);

				if (notShowTip) {
					if (onEnsureAction != null) {
						onEnsureAction.run();
					}
				} else {
					DialogCheckBoxTitleContent checkboxDialog = new DialogCheckBoxTitleContent(PageJingpinke.this);
					checkboxDialog.setOnClickListener(new DialogCheckBoxTitleContent.OnClickListener() {

						@Override
						public void onEnsureClick(Dialog dialog, boolean isChecked) {
							// The checkbox choice is saved from both buttons, but only ensure runs
							// the action.
							XMLPrefUtil.putBooleanApply(mAppContext, "course_paytip_do_not_show", isChecked);
							if (onEnsureAction != null) {
								onEnsureAction.run();
							}
							dialog.dismiss();
						}

						@Override
						public void onCancelClick(Dialog dialog, boolean isChecked) {
							dialog.dismiss();
							XMLPrefUtil.putBooleanApply(mAppContext, "course_paytip_do_not_show", isChecked);
						}

					});
					checkboxDialog.setCanceledOnTouchOutside(false);

					checkboxDialog.setTitle(getString(R.string.course_pay_success_title)).setContent(getString(R.string.course_pay_success_tip)).setBtnEnsureStr(getString(R.string.course_pay_dialog_btn_ensure)).setBtnCancelStr(getString(R.string.course_pay_dialog_btn_cancel)).show();

				}
			}

			private void gotoVideoPlayer() {
				// On a mobile network the user must confirm before the video opens; on any other
				// connection it opens at once.
				if (NetworkUtil.isMobileNetworkAvaliable(mAppContext)) {
					DialogCommonTitleContent dialog = new DialogCommonTitleContent(PageJingpinke.this);
					dialog.setOnClickListener(new DialogCommonTitleContent.OnClickListener() {

						@Override
						public void onEnsureClick(Dialog dialog) {
							dialog.dismiss();
							GlobalUtil.openMediaPlayer(PageJingpinke.this, mCourse.url_video, getTimstamp());
						}

						@Override
						public void onCancelClick(Dialog dialog) {
							dialog.dismiss();
						}
					});
					dialog.setTitle(getString(R.string.dialog_nav_common_title)).setContent(getString(R.string.course_watch_in_float));
					dialog.setBtnEnsureStr(getString(R.string.float_continue)).setBtnCancelStr(getString(R.string.float_wait_wifi));
					dialog.show();
				} else {
					GlobalUtil.openMediaPlayer(PageJingpinke.this, mCourse.url_video, getTimstamp());
				}
			}

			private int getTimstamp() {
				// Uses the server timestamp when one was sent; otherwise it returns the current
				// time in seconds plus 7200, which is two hours ahead.
				return DURATION_TIMESTAMP == 0 ? (int) (System.currentTimeMillis() / 1000 + 60 * 60 * 2) : DURATION_TIMESTAMP;
			}
		}

	}

	class ViewHolder {
		View mContainer;
		NetworkImageView mCourseImg;
		TextView mCourseTitle;
		TextView mTag;
		TextView mCharge;
	}

	/**
	 * Orders courses by level from highest to lowest and returns 0 for equal levels.
	 */
	class ComparatorByWeight implements Comparator<VideoCourse> {
		@Override
		public int compare(VideoCourse lhs, VideoCourse rhs) {
			int result;
			if (lhs.level > rhs.level) {
				result = -1;
			} else if (lhs.level < rhs.level) {
				result = 1;
			} else {
				result = 0;
			}
			return result;
		}
	}

}
