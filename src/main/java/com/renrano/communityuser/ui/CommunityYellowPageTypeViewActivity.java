/*
 * Shows the details of one yellow-page entry, identified by the "id" intent extra. initViews binds
 * the views, reads the id, wires the click handlers through initEvents, hides the content
 * container and calls loadingData. loadingData hands a loaddata task to ThreadWithProgressDialog:
 * its TaskMain fetches the entry into yellowPageModels, and its OnTaskDone fills in the image,
 * name, price, address, distance and title. The phone row opens the dialer and the rl row opens
 * CommunityYellowPageMapActivity, but both do so only once a model has been loaded. onResume shows
 * or hides the no-network banner.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.YellowPageModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;

public class CommunityYellowPageTypeViewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static reference to the most recently created instance; it is used as the Context for the
     * loading task, the dialog dismissal and the map intent.
     */
    public static CommunityYellowPageTypeViewActivity mActivity;

    private LinearLayout back_layout,ll_net,ll_phone;


    private TextView title_name,tv_name,tv_money,tv_address,tv_distance;

    private LinearLayout ll;
    private ImageView iv_img;
    /**
     * Shared by every instance: images are cached both in memory and on disk.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    private String id = "",json;
    /**
     * Stays null until TaskMain returns, and stays null if the request gives back null; onClick
     * and OnTaskDone both check for that.
     */
    private YellowPageModels yellowPageModels;
    private RelativeLayout rl;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_community_yellowpagetypeview);

        mActivity = this;
        initViews();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void initViews() {


        ll_net = findViewById(R.id.ll_net);
        back_layout = findViewById(R.id.back_layout);
        title_name = findViewById(R.id.title_name);
        iv_img = findViewById(R.id.iv_img);
        tv_address = findViewById(R.id.tv_address);
        tv_name = findViewById(R.id.tv_name);
        tv_money = findViewById(R.id.tv_money);
        tv_address = findViewById(R.id.tv_address);
        tv_distance = findViewById(R.id.tv_distance);
        ll = findViewById(R.id.ll);
        ll_phone = findViewById(R.id.ll_phone);
        rl = findViewById(R.id.rl);

        // finish() only schedules the close and this method keeps running, so without the extra,
        // initEvents and loadingData still run with id left at its initial value.
        if(getIntent().getStringExtra("id")!=null){
            id = getIntent().getStringExtra("id");
        }else{
            showToast("未查到信息！");
            finish();
        }
        initEvents();

        // The content container stays hidden until OnTaskDone makes it visible, so empty fields
        // are not shown while the request is running.
        ll.setVisibility(View.GONE);
        loadingData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void initEvents() {

        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        rl.setOnClickListener(this);

        initActions();
    }

    @Override
    protected void initActions() {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.ll_phone:
                // yellowPageModels is only set once loading has finished; a tap before that, or
                // after a failed load that left it null, does nothing.
                if(yellowPageModels==null) break;
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent intent_tel = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+yellowPageModels.getPhone()));
                intent_tel.setFlags(intent_tel.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_tel);
                break;
            case R.id.rl:

                if(yellowPageModels==null) break;
                // The coordinates are passed as the "lat" and "lon" extras, with the values
                // exactly as the model returns them.
                Intent intent = new Intent(mActivity,CommunityYellowPageMapActivity.class);
                intent.putExtra("lat",yellowPageModels.getLatitude());
                intent.putExtra("lon",yellowPageModels.getLongitude());
                startActivity(intent);


                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // This runs on every resume and only toggles the banner; it does not reload the data.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {

        }
    }

    private void loadingData(){
        // With no network, only a toast is shown: ll stays GONE and nothing is fetched.
        if (AbAppUtil.isNetworkAvailable(this) == true) {
            new ThreadWithProgressDialog().Run(mActivity, new loaddata(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    class loaddata implements ThreadWithProgressDialogTask {
        @Override
        public boolean TaskMain() {
            // Sends the stored token and the user's stored "lon" and "lat" preferences along with
            // the entry id, and always returns true.
            yellowPageModels = CMApplication.cRequest.getYellowpageTypeView(
                    CMApplication.preferences.getString("token"),
                    id,
                    CMApplication.preferences.getString("lon"),
                    CMApplication.preferences.getString("lat"));
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                LoadDialog.dismiss(mActivity);

                // The container is shown even when the model is null, which leaves the detail
                // fields empty.
                ll.setVisibility(View.VISIBLE);

                if(yellowPageModels!=null){
                    ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + yellowPageModels.getImgUrl(), iv_img, mOptions);
                    // tv_address first receives the name and is then overwritten on the line after
                    // next, so it ends up showing the address; tv_money shows the price followed
                    // by the address.
                    tv_address.setText(yellowPageModels.getName());
                    tv_name.setText(yellowPageModels.getName());
                    tv_money.setText("¥"+yellowPageModels.getPrice()+"  "+yellowPageModels.getAddress());
                    tv_address.setText(yellowPageModels.getAddress());
                    // distance is cut to at most two decimals
                    tv_distance.setText("距您"+((yellowPageModels.getDistance()==null||!yellowPageModels.getDistance().contains("."))?(yellowPageModels.getDistance()==null)?"0":yellowPageModels.getDistance():yellowPageModels.getDistance().indexOf(".")+3>yellowPageModels.getDistance().length()?yellowPageModels.getDistance():yellowPageModels.getDistance().substring(0, yellowPageModels.getDistance().indexOf(".")+3))+"km");
                    // Names longer than 10 characters are cut to their first 10. A null name
                    // throws here, after the other fields have already been set, and the catch
                    // below absorbs it.
                    title_name.setText(yellowPageModels.getName().length()>10?yellowPageModels.getName().substring(0,10):yellowPageModels.getName());
                }


            } catch (Exception e) {
                // Failures are only printed; the task still reports true.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {

            return false;
        }

    }

}
