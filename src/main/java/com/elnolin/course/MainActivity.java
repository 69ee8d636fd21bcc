/*
 * Shows a GPS status screen: it listens to the device's GPS provider, fills text views with
 * satellite counts, coordinates, altitude and accuracy, and marks the latest fix on an AMap map.
 * onCreate binds the views and click handlers, hands the saved state to the MapView and gets the
 * LocationManager. onResume registers two cached listeners and asks the user to turn GPS on if it
 * is off, and onPause removes the listeners again. The GPS status listener updates the satellite
 * counts and status text. Each location update refreshes the readouts, converts the coordinate and
 * calls showMarker to redraw the single marker and move the camera.
 */
package com.elnolin.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.CancelableCallback;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.umeng.analytics.MobclickAgent;
import com.util.GlobalUtil;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends Activity implements
        OnMarkerClickListener, InfoWindowAdapter {
    
    /**
     * Log tag shared by every Log.i call in this activity.
     */
    final String TAG = "zhenchuan";
    LocationManager mLocationManager;
    private AMap aMap;
    MapView mMapView;
    UiSettings mUiSettings;
    View mMoreInfo;
    View mPopView;
    PopupWindow mPW;
    GpsStatus.Listener mGpsListener;
    LocationListener mLocationListener;
    TextView mGpsFindNum;
    TextView mGpsInuseNum;
    TextView mGpsInfo;
    TextView mLatitude;
    TextView mLongitude;
    TextView mHaiba;
    TextView mWucha;
    TextView mLouceng;
    ImageView mSateNum;
    ImageView mChannelAnim;
    View mHeaderBack;
    View mJingpinke;
    View mPhoneLocation;
    /**
     * Background of the connection-state image; it is started when GPS updates are requested and
     * stopped when they are removed.
     */
    AnimationDrawable mSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The views must be looked up before initAction attaches click handlers to them.
        initView();
        initAction();
        // The MapView must exist and receive onCreate before initAMap asks it for its map.
        mMapView = (MapView) findViewById(R.id.mapview);
        mMapView.onCreate(savedInstanceState);
        initAMap();
        // Obtained here so that it is ready before onResume calls startGPS and checkGPSSwitch.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        GlobalUtil.shortToast(this, "请转移到空旷地带");
    }
    
    private void initAction() {
        mMoreInfo.setOnClickListener(new OnClickListener() {
             @Override
            public void onClick(View v) {
                // Toggles the popup: a visible popup is dismissed and forgotten, and otherwise a
                // new one is built. A popup closed by an outside touch is no longer showing, so
                // the next click also builds a new one.
                if (mPW != null && mPW.isShowing()) {
                    mPW.dismiss();
                    mPW = null;
                } else {
                    mPW = getPopupWindow();
                    // The offsets are in pixels from the anchor's bottom-left corner, which moves
                    // the popup left and up.
                    mPW.showAsDropDown(mMoreInfo, -100, -27);
                }
            }
        });
        mJingpinke.setOnClickListener(new OnClickListener() {
              @Override
            public void onClick(View v) {
                GlobalUtil.openJingpinke(MainActivity.this);
            }
        });
        mPhoneLocation.setOnClickListener(new OnClickListener() {
              @Override
            public void onClick(View v) {
                GlobalUtil.openPhoneLocation(MainActivity.this);
            }
        });
    }

    /**
     * Replaces everything drawn on the map with one marker at the given coordinate, then animates
     * the camera there. Because clear removes every marker, only the latest fix is ever shown.
     */
    private void showMarker(double lat, double lng) {
        // 清空地图上所有已经标注的marker
        aMap.clear();
        // 在当前位置添加marker
        aMap.addMarker(new MarkerOptions()
                .position(
                        new LatLng(lat,
                                lng))
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.map_he)));
        // Zoom 4 is the starting zoom set in initAMap, so the first fix zooms in to 18. After that
        // the user's current zoom is kept: a user at zoom 15 stays at 15 while the marker moves.
        float zoom = 0;
        if (aMap.getCameraPosition().zoom == 4) {
            zoom = 18;
        } else {
            zoom = aMap.getCameraPosition().zoom;
        }
        // Tilt 10 and bearing 0 match the starting camera set in initAMap.
        CameraUpdate up = CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(lat, lng), zoom, 10, 0));
                aMap.animateCamera(up);
    }


    private void changeCamera(CameraUpdate update, CancelableCallback callback){
        boolean isChangeToLocation = true;
        if (isChangeToLocation) {
            aMap.animateCamera(update, 1000, callback);
        } else {
            aMap.moveCamera(update);
        }
    }
    /**
     * Builds a new popup on each call and stores it in mPW, which the item's click handler also
     * uses to dismiss it.
     */
    private PopupWindow getPopupWindow() {
        mPopView = LayoutInflater.from(this).inflate(R.layout.header_moreinfo_popupwindow, null);
        View otherMap = mPopView.findViewById(R.id.other_map);
        otherMap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalUtil.openJingpinke(MainActivity.this);
                mPW.dismiss();
            }
        });
        mPW = new PopupWindow(mPopView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Focus plus a background drawable lets the PopupWindow close on a touch outside it and on
        // the back key.
        mPW.setFocusable(true);
        mPW.setBackgroundDrawable(new BitmapDrawable());
        return mPW;
    }
    private void initView() {
        mGpsInfo = (TextView) findViewById(R.id.gps_info);
        mGpsFindNum = (TextView) findViewById(R.id.gps_star_find_num);
        mGpsInuseNum = (TextView) findViewById(R.id.gps_star_connect_num);
        mLatitude = (TextView) findViewById(R.id.gps_weidu);
        mLongitude = (TextView) findViewById(R.id.gps_jingdu);
        mHaiba = (TextView) findViewById(R.id.gps_haiba);
        mWucha = (TextView) findViewById(R.id.gps_wucha);
        mLouceng = (TextView) findViewById(R.id.gps_louceng);
        mSateNum = (ImageView) findViewById(R.id.gps_star_num_image);
        mChannelAnim = (ImageView) findViewById(R.id.gps_connect_state_image);
        mSplash = (AnimationDrawable) mChannelAnim.getBackground();
        mMoreInfo = findViewById(R.id.header_more_info);
        mHeaderBack = findViewById(R.id.header_back);
        mJingpinke = findViewById(R.id.jingpinke);
        mPhoneLocation = findViewById(R.id.phone_num_location);
        // INVISIBLE hides the back button but keeps its space in the header layout.
        mHeaderBack.setVisibility(View.INVISIBLE);
		// The phone-location entry is shown only when the stored flag key_show_pay is true. The
		// flag defaults to false, so the entry is hidden when the preference is unset.
		boolean openPhone = XMLPrefUtil.getBoolean(this, "key_show_pay", false);
		if (!openPhone) {
			mPhoneLocation.setVisibility(View.GONE);
		}
    }

    /**
     * Shows the dialog only when the GPS provider is disabled, and confirming opens the system
     * location settings. onResume calls this every time, so coming back from settings with GPS
     * still off shows the dialog again.
     */
    private void checkGPSSwitch() {
        boolean isOpen = isGpsOpened();
        if (!isOpen) {
            DialogCommonTitleContent dialog = new DialogCommonTitleContent(this);
            dialog.setTitle("前往GPS控制页面");
            dialog.setContent("GPS已关闭，点击“确认”前往开关页面打开GPS");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnClickListener(new DialogCommonTitleContent.OnClickListener(){
                @Override
                public void onEnsureClick(Dialog dialog) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                @Override
                public void onCancelClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        mMapView.onResume();
        // The GPS listeners are registered on every resume and removed in onPause, so updates
        // arrive only while this screen is in front.
        startGPS();
        checkGPSSwitch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (mMapView != null) {
            mMapView.onPause();
        }
        stopGPS();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView keeps its own state and must receive the bundle here, to match the onCreate
        // call that restores it.
        mMapView.onSaveInstanceState(outState);
    }
    
    /**
     * Takes the map from the MapView once, applies the UI settings, enables the my-location layer
     * and sends marker clicks and info-window requests to this activity. The starting camera uses
     * zoom 4, which showMarker treats as not yet positioned.
     */
    private void initAMap() {
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        initUISettings();

        aMap.setMyLocationEnabled(true);
        aMap.setOnMarkerClickListener(this);// 设置marker点击事件监听
        aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式

        CameraUpdate up = CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(30.51667, 114.31667), 4, 10, 0));
        aMap.animateCamera(up);
    }



    void initUISettings() {
        if (mUiSettings == null) {
            mUiSettings = aMap.getUiSettings();
        }
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setLogoPosition(2);
        mUiSettings.setScaleControlsEnabled(true);
        mUiSettings.setZoomControlsEnabled(true);     //显示放大缩小按钮
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setZoomPosition(0);
        // The built-in my-location button is off; showMarker moves the camera on each fix instead.
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(true);
    }



    /**
     * 自定义InfoWindow样式。
     */
    @Override
    public View getInfoContents(Marker marker) {
        // Returning null from both adapter methods leaves the map's default info window in use.
        return null;
    }
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * marker 点击事件回调函数，监听所有marker的点击事件。
     */

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map apply its default handling of the marker click.
        return false;
    }
	
    
    
    private boolean hasGpsModule() {
        List<String> providers = mLocationManager.getAllProviders();
        if (providers != null && providers.contains(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }
    
    private boolean isGpsOpened() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    
    /**
     * Registers the cached status and location listeners for the GPS provider. Updates are
     * requested at most every 5000 ms and only after a move of 3 metres. Any exception from the
     * request, such as a SecurityException when location permission is missing, is only printed,
     * and the animation still starts.
     */
    private void startGPS() {
        // 添加GPS状态监听
        mLocationManager.addGpsStatusListener(getGpsStatusListener());
        // 请求定位
        try {
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 5000, 3, getLocationListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSplash.start();
    }
    
    private void stopGPS() {
        // Removal works only because the getters return the same cached instances that startGPS
        // registered; new instances here would leave the registered ones attached.
        mLocationManager.removeGpsStatusListener(getGpsStatusListener());
        mLocationManager.removeUpdates(getLocationListener());
        mSplash.stop();
    }
    
    private GpsStatus.Listener getGpsStatusListener() {
        if (mGpsListener == null) {
            mGpsListener = new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int event) {
                    switch (event) {
                        // 定位启动
                        case GpsStatus.GPS_EVENT_STARTED:
                            Log.i(TAG, "定位启动");
                            // STARTED and FIRST_FIX change the status text, while STOPPED is only
                            // logged.
                            mGpsInfo.setText(getString(R.string.gps_connecting));
                            break;
                        // 定位结束
                        case GpsStatus.GPS_EVENT_STOPPED:
                            Log.i(TAG, "定位结束");
                            break;
                        // 第一次定位
                        case GpsStatus.GPS_EVENT_FIRST_FIX:
                            Log.i(TAG, "第一次定位");
                            mGpsInfo.setText(getString(R.string.gps_connected));
                            break;
                        // 卫星状态改变
                        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                            Log.i(TAG, "卫星状态改变");
                       // 获取当前状态
                            GpsStatus gpsStatus = mLocationManager.getGpsStatus(null);
                            // 获取卫星颗数的默认最大值
                            int maxSatellites = gpsStatus.getMaxSatellites();
                            // 创建一个迭代器保存所有卫星
                            Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                            int count = 0;
                            int inuse = 0;
                            // Counts the reported satellites and those used in the fix. The loop
                            // ends when the iterator runs out or the count passes the reported
                            // maximum.
                            while (iters.hasNext() && count <= maxSatellites) {
                                GpsSatellite s = iters.next();
                                count++;
                                if (s.usedInFix()) {
                                    inuse++;
                                }
                            }
                            String findNumStr = getString(R.string.gps_star_find_num);
                            String useNumStr = getString(R.string.gps_star_inuse_num);
                            mGpsFindNum.setText(String.format(findNumStr, count));
                            mGpsInuseNum.setText(String.format(useNumStr, inuse));
                            // The image level is capped at 3: five satellites in use give level 3,
                            // while two give level 2 and set the text back to connecting. Fewer
                            // than three in use is treated as not yet connected.
                            if (inuse >= 3) {
                                mSateNum.setImageLevel(3);
                            } else {
                                mSateNum.setImageLevel(inuse);
                                mGpsInfo.setText(getString(R.string.gps_connecting));
                            }
                            Log.i(TAG, "搜索到：" + count + "颗卫星");
                            Log.i(TAG, "使用中的卫星数量:" + inuse);
                            break;
                    }
                }
            };
        }
        return mGpsListener;
    }
    
    private LocationListener getLocationListener() {
        if (mLocationListener == null) {
            mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Log.i(TAG, "时间：" + location.getTime());
                    Log.i(TAG, "经度：" + location.getLongitude());
                    Log.i(TAG, "纬度：" + location.getLatitude());
                    Log.i(TAG, "海拔：" + location.getAltitude());
                    Log.i(TAG, "精度：" + location.getAccuracy());
                    // Coordinates get five decimal places, so 30.516674 shows as 30.51667.
                    // Altitude and accuracy get two, so 12.3 shows as 12.30.
                    DecimalFormat df = new DecimalFormat("###.00000");
                    mLatitude.setText(String.format(getString(R.string.gps_latitude), df.format(location.getLatitude())));
                    mLongitude.setText(String.format(getString(R.string.gps_longitude), df.format(location.getLongitude())));
                    DecimalFormat df1 = new DecimalFormat("###.00");
                    mHaiba.setText(String.format(getString(R.string.gps_haiba), df1.format(location.getAltitude())));
                    mWucha.setText(String.format(getString(R.string.gps_wucha), df1.format(location.getAccuracy())));
                    mGpsInfo.setText(getString(R.string.gps_connected));
                    // The text views show the raw GPS values, but the coordinate passes through
                    // UIUtil.toGcjFromWgs, and only the converted values reach showMarker.
                    LatLon item = UIUtil.toGcjFromWgs(new LatLon(location.getLatitude(), location.getLongitude()));
                    showMarker(item.latitude, item.longitude);
                }
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    // 位置状态发生改变
                     switch (status) {
                     // GPS状态为可见时
                     case LocationProvider.AVAILABLE:
                         Log.i(TAG, "当前GPS状态为可见状态");
                         break;
                     // GPS状态为服务区外时
                     case LocationProvider.OUT_OF_SERVICE:
                         Log.i(TAG, "当前GPS状态为服务区外状态");
                         break;
                     // GPS状态为暂停服务时
                     case LocationProvider.TEMPORARILY_UNAVAILABLE:
                         Log.i(TAG, "当前GPS状态为暂停服务状态");
                         break;
                     }
                }
                @Override
                public void onProviderEnabled(String provider) {
                    // 获取最近的位置信息
                    Location location = mLocationManager.getLastKnownLocation(provider);
                    Log.i(TAG, "onProviderEnabled");
                }
    
                @Override
                public void onProviderDisabled(String provider) {
                    Log.i(TAG, "onProviderDisabled");
                }
            };
        }
        return mLocationListener;
    }
}
