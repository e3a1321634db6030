/*
 * Shows one image news item as a swipeable pager with one page per image. loadData checks the
 * network and then runs LoadData through ThreadWithProgressDialog with a loading message. TaskMain
 * fetches the item for the "id" intent extra into a field, and OnTaskDone either shows a no-data
 * toast or passes the item's image list to initData. initData inflates one page per image: a
 * WebView that shows the HTML-escaped image URL centered, plus the image's order number, the total
 * count and its caption.
 */
package com.renrano.communityuser.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.LBViewPageAdapter;
import com.renrano.communityuser.bean.HeadLineNewsModels;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsImgDetailActivity extends BaseActivity{

	private LinearLayout back_layout;
	private TextView tvNum,tvNumSize,tvContent;
	private NewsImgDetailActivity mActivity;
	private List<HeadLineNewsModels> mList;
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();  
	private HeadLineNewsModels headLineNewsModels;
	private LayoutInflater mLayoutInflater;
	private ViewPager viewPager;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_news);
		mActivity = this;
		// Translucent status and navigation bars let the pager draw behind the system bars.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		initViews();
	}

	@Override
	protected void initViews() {
		viewPager = (ViewPager)findViewById(R.id.vp_photo);  
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
		mLayoutInflater = LayoutInflater.from(this); 
		// Loading is asynchronous; pages are built only when the task finishes, in OnTaskDone.
		loadData();
		/**
		 * 返回箭头
		 */
		back_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void initActions() {
	}

	@Override
	protected void initEvents() {
	}

	private void initData(){
		if(mList!=null && mList.size()>0){
			views = new ArrayList<View>();
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);   
			DisplayMetrics dm = new DisplayMetrics();   
			wm.getDefaultDisplay().getMetrics(dm);   
			int width = dm.widthPixels;   
			int height = dm.heightPixels;   
			float density = dm.density;   
			int densityDpi = dm.densityDpi;  
			// Converts the screen height from pixels to density-independent units for the div
			// height; for example, 1920 px at density 3.0 gives 640, which keeps the image
			// vertically centered in a screen-tall cell.
			int imgHeight = (int)(height / density);
			for(int i=0;i<mList.size();i++){
				// Each pass inflates a fresh page with no parent; the tvNum, tvNumSize and
				// tvContent fields are reassigned every pass, so after the loop they refer to the
				// last page only.
				View mView = mLayoutInflater.inflate(R.layout.img_newsdetail, null);
				tvNum = (TextView)mView.findViewById(R.id.tv_num);   
				tvNumSize = (TextView)mView.findViewById(R.id.tv_numsize);   
				tvContent = (TextView)mView.findViewById(R.id.tv_content);   
				WebView wv = (WebView)mView.findViewById(R.id.wv);
				String headString="<div style='text-align: center; width: 100%; height: " + imgHeight + "px;display: table-cell;" +
						"vertical-align: middle;'><img src='";
				String footerString="'  style='width:100%; '/></div>";
				// 转义图片地址，防止其跳出 src 属性
				String imgUrl = mList.get(i).getUrl();
				// A null URL is left unescaped, and string concatenation then inserts the text
				// "null" into the markup.
				if (imgUrl != null) {
					imgUrl = TextUtils.htmlEncode(imgUrl);
				}
				// A null base URL loads the markup as plain data, with no page origin of its own.
				wv.loadDataWithBaseURL(null,headString+imgUrl+footerString, "text/html", "utf-8", null);
				tvNum.setText(mList.get(i).getOrder_num());
				// The counter pairs the item's own order number with the list size; for example,
				// order number 3 in a 5-image item reads "3" and "/5".
				tvNumSize.setText("/" + mList.size());
				tvContent.setText(mList.get(i).getContent());
				WebSettings ws = wv.getSettings();
				ws.setJavaScriptEnabled(true);    //是否能够执行 JavaScript脚本
				ws.setSupportZoom(true);          //是否能够缩放
				ws.setBuiltInZoomControls(true);  //是否启用内置缩放
				ws.setDisplayZoomControls(false); //是否显示缩放控件
				wv.setBackgroundColor(0); // 设置背景色
				wv.setHorizontalScrollBarEnabled(false);// 取消横向滚动条
				wv.setVerticalScrollBarEnabled(false);// 取消纵向滚动条
				views.add(mView);
				}
			LBViewPageAdapter mLBViewPageAdapter =new LBViewPageAdapter(this, views,null,0);
			viewPager.setAdapter(mLBViewPageAdapter);
			viewPager.setCurrentItem(0);
		}
        viewPager.addOnPageChangeListener(new GuidePageChangeListener());  
	}
	
	int state;
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override  
        public void onPageScrollStateChanged(int arg0) {
  
        }  
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2) {
  
        }  
        @Override  
        public void onPageSelected(int pageIndex) {  
        }  
    }  
	        
	class LoadData implements ThreadWithProgressDialogTask {
		String json;
		String data;
		@Override
		public boolean TaskMain() {
			// Stores the result in the headLineNewsModels field, which OnTaskDone reads
			// afterwards.
			headLineNewsModels = CMApplication.cRequest.postImgnews_content(getIntent().getStringExtra("id"));
			return true;
		}

		@Override
		public boolean OnTaskDismissed() {
			return false;
		}

		@Override
		public boolean OnTaskDone() {
			try {
				// A null result means the fetch produced nothing, so the user gets a toast and the
				// pager stays empty.
				if (headLineNewsModels==null || "".equals(headLineNewsModels)) {
					showToast("亲，没有数据哦");
				} else {
					mList = headLineNewsModels.getImglist();
					initData();
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}
	
    private void loadData(){
    	// When offline, only a toast is shown and no fetch is started, so the pager is never
    	// filled.
    	if(AbAppUtil.isNetworkAvailable(mActivity)){
    		new ThreadWithProgressDialog().Run(mActivity, new LoadData(),"亲，正在努力加载...");
    	}else{
    		showToast("亲，请检查您的网络设置");
    	}
    }
		
	/**
	 * Page views built by initData, replaced with a new list on each call and handed to the pager
	 * adapter.
	 */
	ArrayList<View> views;

}
