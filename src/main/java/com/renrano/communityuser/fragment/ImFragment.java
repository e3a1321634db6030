package com.renrano.communityuser.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.BaseFragment;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.HBaseImAdapter;
import com.renrano.communityuser.bean.ImBean;
import com.renrano.communityuser.bean.InterestolBean;
import com.renrano.communityuser.bean.InterestolTypeModels;
import com.renrano.communityuser.bean.InterestolTypesModels;
import com.renrano.communityuser.parser.CommRequest;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.ui.CommunityHouseActivity;
import com.renrano.communityuser.ui.CommunityImActivity;
import com.renrano.communityuser.ui.CommunityInterestolAddActivity;
import com.renrano.communityuser.ui.MainActivity;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.HorizontalScrollImMenu;
import com.renrano.communityuser.view.RCRelativeLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ImFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout ll_net;
    private LinearLayout back_layout;
    private TextView title_name;
    private ViewPager mViewPager;
    private LinearLayout ll_no1;
    private ImageView iv_right;
    private static HorizontalScrollImMenu hsm_container;
    private LinearLayout ll_add;
    private ImageView iv_add;
    private RelativeLayout rl_add;
    private LinearLayout ll_no;
    private FrameLayout fl;
    private RelativeLayout rl;
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    RCRelativeLayout layout;
    public static int change = 0;
    public static  int first=0;
    public static int news=0;
    PopupWindow popupWindow;
    private String id;
    private String name;

    private InterestolTypesModels interestolTypesModels;
    private InterestolBean interestolBean;
    private ArrayList<InterestolBean> mNewsInterestolBean = new ArrayList<>();
    private List<InterestolTypeModels> modelsList = new ArrayList<>();
    private ArrayList<Fragment> mFragments;
    private MenuAdapter adapter;
    String[] names = new String[]{};
    String[] ids = new String[]{};
    private int state = 0;
    private List<ImBean> imBeanJsonList = new ArrayList<>();
    private List<String> imBeanJsonStr = new ArrayList<>();
    int isView = 0;
    private List<ImBean> mImList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_im, container, false);
        initViews();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        ll_net= (LinearLayout) findViewById(R.id.ll_net);
        ll_add= (LinearLayout) findViewById(R.id.ll_add);
        ll_no1= (LinearLayout) findViewById(R.id.ll_no1);
        ll_no= (LinearLayout) findViewById(R.id.ll_no);
        iv_right= (ImageView) findViewById(R.id.iv_right);
        back_layout= (LinearLayout) findViewById(R.id.back_layout);
        title_name= (TextView) findViewById(R.id.title_name);
        mViewPager= (ViewPager) findViewById(R.id.viewpager_main);
        rl_add= (RelativeLayout) findViewById(R.id.rl_add);
        iv_add= (ImageView) findViewById(R.id.iv_add);
        hsm_container = (HorizontalScrollImMenu) findViewById(R.id.hsm_container);
        initEvents();
    }

    @Override
    protected void initEvents() {
        ll_add.setVisibility(View.VISIBLE);
        ll_add.setOnClickListener(this);
        rl_add.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("社群在线");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add:
                MainActivity.item=0;
                startActivityForResult(new Intent(getActivity(), CommunityImActivity.class),1);
                break;
            case R.id.iv_add:
                MainActivity.item=0;
                Intent intent=new Intent(getActivity(), CommunityInterestolAddActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("name",name);
                startActivityForResult(intent,2);
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            isView = 1;
            if (isView == 1) {
                String json=CMApplication.preferences.getString("imBeanJson");
                imBeanJsonList=new Gson().fromJson(json,new TypeToken<List<ImBean>>() {}.getType());
                imBeanJsonStr.clear();
                if(imBeanJsonList!=null&&imBeanJsonList.size()>0) {
                    for (ImBean imBean : imBeanJsonList) {
                        imBeanJsonStr.add(imBean.getTargetId());
                    }
                }
                if(MainActivity.item==0&&first==0){
                    hsm_container.setVisibility(View.GONE);
                    rl_add.setVisibility(View.GONE);
                    state=0;
                    loadData();
                }
                if(news==1){
                    news=0;
                    hsm_container.setVisibility(View.GONE);
                    rl_add.setVisibility(View.GONE);
                    state=0;
                    loadData();
                }
                if(interestolTypesModels==null){
                    hsm_container.setVisibility(View.GONE);
                    rl_add.setVisibility(View.GONE);
                    state=0;
                    loadData();
                }
            }
        }else if(!isVisibleToUser){
            isView=0;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if(popupWindow!=null&&!popupWindow.isShowing()) {
            popupWindow=null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!inspectNet()){
            ll_net.setVisibility(View.VISIBLE);
        }else{
            ll_net.setVisibility(View.GONE);
        }
    }

    /**
     * 网络加载
     */
    private void loadData() {
        if (AbAppUtil.isNetworkAvailable(getActivity())) {
            new ThreadWithProgressDialog().Run(getActivity(), new LoadData(), "亲，正在努力加载...");
        }
    }

    /*
    弹框
     */
    private void showPopueWindowHouse() {
        CMApplication.preferences.saveBoolean("house",false);
        //产生一个PopWindow
        View menuView = View.inflate(getActivity(), R.layout.dialog_house, null);
        RelativeLayout rl_add=(RelativeLayout) menuView.findViewById(R.id.rl_go);
        ImageView iv_close = (ImageView) menuView.findViewById(R.id.iv_close);
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        popupWindow = new PopupWindow(menuView, width, height);
        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        rl_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
                startActivity(new Intent(getActivity(),CommunityHouseActivity.class));
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);

        popupWindow.showAtLocation(menuView, Gravity.CENTER, 0, 50);
    }

    class LoadData implements ThreadWithProgressDialogTask {
        String data;
        String json;

        @Override
        public boolean TaskMain() {
            if(state==0){
                 json = CMApplication.cRequest.getInterestolType(CMApplication.preferences.getString("token"),CMApplication.preferences.getString("communityId"));
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            return false;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                if(state==0){
                    mFragments = new ArrayList<>();
                    if(json!=null&&!json.equals("")){
                    String error = new JSONObject(json).optString("message");
                    String code=new JSONObject(json).optString("code");
                    interestolTypesModels = new Gson().fromJson(CommRequest.getJsonData(json), InterestolTypesModels.class);
                    if (interestolTypesModels != null) {
                        ll_no1.setVisibility(View.GONE);
                        hsm_container.setVisibility(View.VISIBLE);
                        rl_add.setVisibility(View.VISIBLE);
                        modelsList = interestolTypesModels.getMyInterestType();
                            if (modelsList.size() > 0) {
                                mViewPager.removeAllViews();
                                names = new String[modelsList.size()];
                                ids = new String[modelsList.size()];
                                CMApplication.preferences.saveString("ids1","");
                                int index2=0;
                                for (int i=0;i<modelsList.size();i++) {
                                    int j = !"".equals(imBeanJsonStr)?imBeanJsonStr.indexOf(modelsList.get(i).getGroupId()):-1;
                                    if(j>-1){
                                        for (int k=0;k<imBeanJsonStr.size();k++){
                                            if(imBeanJsonStr.get(k).equals(modelsList.get(i).getGroupId())) {
                                                names[i] = modelsList.get(i).getInterestTypeName() + ";" + (imBeanJsonList.get(k).getNum() > 99 ? "99" : imBeanJsonList.get(k).getNum());
                                                ids[i] = modelsList.get(i).getInterestTypeId();
                                            }
                                        }
                                    }else{
                                        names[i] = modelsList.get(i).getInterestTypeName();
                                        ids[i] = modelsList.get(i).getInterestTypeId();
                                    }

                                    CMApplication.preferences.saveString("interestolBean"+modelsList.get(i).getInterestTypeId(),"");
                                    CMApplication.preferences.saveString("interestol2Bean"+modelsList.get(i).getInterestTypeId(),"");
                                    final ImItemFragment fragment = new ImItemFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", modelsList.get(i).getInterestTypeId());
                                    bundle.putString("name",modelsList.get(i).getInterestTypeName());
                                    bundle.putInt("index",i);
                                    fragment.setArguments(bundle);
                                    mFragments.add(fragment);
                                    if(id!=null&&id.equals(ids[i])){
                                        index2=i;
                                    }
                                }
                                id = modelsList.get(index2).getInterestTypeId();
                                if (adapter != null) {
                                    adapter.setIndex(index2);
                                    hsm_container.notifyDataSetChanged(adapter);
                                    hsm_container.setIndex(index2);
                                } else {
                                    adapter = new MenuAdapter();
                                    adapter.setIndex(index2);
                                    hsm_container.setColorList(R.drawable.selector_menu_item_text_im_green);
                                    hsm_container.setSwiped(false);
                                    hsm_container.setAdapter(adapter);
                                }
                                mViewPager.setVisibility(View.VISIBLE);
                                mViewPager.setAdapter(new MyViewPagerAdapter(getChildFragmentManager(), mFragments));
                                mViewPager.addOnPageChangeListener(new MyPageChangeListener());
                                mViewPager.setCurrentItem(index2);
                            } else {
                                ll_no.setVisibility(View.VISIBLE);
                            }
                        CMApplication.preferences.saveBoolean("house",true);
                        iv_add.setVisibility(View.VISIBLE);

                    } else {
                        rl_add.setVisibility(View.GONE);
                        hsm_container.setVisibility(View.GONE);
                        if ("403".equals(code)) {
                            if(popupWindow==null) {
                                showPopueWindowHouse();
                            }
                            mViewPager.setVisibility(View.GONE);
                            ll_no1.setVisibility(View.VISIBLE);
                            iv_add.setVisibility(View.GONE);

                        }else{
                            mViewPager.setVisibility(View.GONE);
                            ll_no1.setVisibility(View.VISIBLE);
                        }

                    }
                    }
                    first = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }    }

    class MenuAdapter extends HBaseImAdapter {

        int mIndex = 0;

        @Override
        public List<String> getMenuItems() {
            return Arrays.asList(names);
        }

        @Override
        public void setIndex(int iIndex) {
            mIndex = iIndex;
        }

        @Override
        public List<View> getContentViews() {
            List<View> list = new ArrayList<View>();
            return list;
        }

        @Override
        public void onPageChanged(int iIndex, boolean isSelected) {
            id = modelsList.get(iIndex).getInterestTypeId();
            name = modelsList.get(iIndex).getInterestTypeName();
            mViewPager.setCurrentItem(iIndex);
        }
    }

    private class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Fragment> fragments;


        public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (modelsList == null || position >= modelsList.size()) {
                return;
            }
            hsm_container.setIndex(position);
            id = modelsList.get(position).getInterestTypeId();
            name = modelsList.get(position).getInterestTypeName();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 频道管理 added or removed a circle (first is back at 0): the tabs load again
        if (requestCode == 1 && resultCode != 2 && first == 0) {
            state = 0;
            loadData();
        }
        switch (resultCode) {
            case 2:
                if (data == null) {
                    break;
                }
                Bundle bundle = data.getExtras();
                if (null == bundle) {
                    return;
                }
                id = bundle.getString("id");
                state = 0;
                loadData();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying=null;
    }

    public static void onchane(){
        change=1;
    }

    public static void updateName(int index){
        hsm_container.setUpdateName(index);
    }
}
