/*
 * Shows one place on a Baidu map: initViews reads the "lat" and "lon" string extras, places an
 * img_dingwei marker there and centers the map on it at zoom 18. If an extra is missing or is the
 * text "null", the stored "latitude"/"longitude" preference is used instead. The MapView follows
 * the activity lifecycle: onResume and onPause are forwarded to it, and onDestroy turns off the
 * my-location layer, destroys the view and sets the field to null. MyLocationListener1 pushes
 * received positions into that layer and ignores them once mMapView is null.
 */
package com.renrano.communityuser.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;

/**
 * 社区服务详情-地图界面
 */
public class CommunityYellowPageMapActivity extends BaseActivity implements View.OnClickListener{

    private TextView title_name;
    private LinearLayout ll_net,back_layout;
    private LocationClient mLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_yellowpagemap);
        
        initViews();
    }
    private MapView mMapView = null;
    /**
     * Map controller taken from mMapView in initViews; used for the marker, the camera and the
     * my-location layer.
     */
    private BaiduMap mBaiduMap;
    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name =(TextView) findViewById(R.id.title_name);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // For example, lat "31.2" gives 31.2, and a missing or "null" lat uses the saved latitude;
        // any other text that is not a number makes Double.parseDouble throw
        // NumberFormatException.
        double latituda = getIntent().getStringExtra("lat")!=null&&!"null".equals(getIntent().getStringExtra("lat"))?Double.parseDouble(getIntent().getStringExtra("lat")):CMApplication.preferences.getDouble("latitude");
        double longitude = getIntent().getStringExtra("lon")!=null&&!"null".equals(getIntent().getStringExtra("lon"))?Double.parseDouble(getIntent().getStringExtra("lon")):CMApplication.preferences.getDouble("longitude");
        LatLng cenpt = new LatLng(latituda,longitude);
        //定义Maker坐标点
        LatLng point = cenpt;
//构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.img_dingwei);
//构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
//在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);


         

// Centers the camera on the same point as the marker at zoom level 18, applied at once with
// setMapStatus.
MapStatus mMapStatus = new MapStatus.Builder()
    .target(cenpt)
    .zoom(18)
    .build();

MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
mBaiduMap.setMapStatus(mMapStatusUpdate);
        initEvents();
    }

    
    @Override
    protected void initEvents() {
		// The back layout is made visible here and finishes the activity on click.
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("详情");
    }

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
       	
			case R.id.back_layout:
				finish();
				break;
				 
			default:
				break;
		}

	}
  
    @Override
    protected void onResume() {
        super.onResume();
    	// 监测网络
    	if (!inspectNet()) {
    		// Checked on every resume, before the map is resumed.
    		ll_net.setVisibility(View.VISIBLE);
    	} else {

    		ll_net.setVisibility(View.GONE);

    	}
        // The MapView needs the host's resume and pause calls forwarded, which onResume and
        // onPause do here.
        mMapView.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }
    
    
    @Override
    protected void onDestroy() {
        // 退出时关闭定位图层并销毁地图
        super.onDestroy();
        // Disables the location layer before the view is destroyed; setting mMapView to null is
        // what makes the listener drop later updates.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
    }



    /**
     * 实现定位回调监听
     */
    public class MyLocationListener1 extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location){
            //mapView 销毁后不再处理新接收的位置
            if (location == null || mMapView == null){
                return;
            }
            // Packs the fix's radius as accuracy, its direction and its coordinates into the map's
            // location layer data.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
        }
    }
}
