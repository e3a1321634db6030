/*
 * Exposes the video intercom to the app through static calls, most of which forward to
 * TalkBackApi. getInstance picks one of two modes held in static fields. Cache mode reads the
 * phone number and door code from CacheManager; non-cache mode keeps the phone and unit code
 * passed in. startTalkBack and isBasicDataInit read those statics, so getInstance must be called
 * first, and each call replaces the previous instance and mode. startTalkBack checks readiness,
 * waits briefly for TalkBackApi.sAutoStartAllowed, then starts the service with the chosen
 * credentials and returns a numeric status.
 */
package com.talleno.talkback.visualintercom;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.talleno.talkback.LinphoneService;
import com.talleno.talkback.api.TalkBackApi;
import com.talleno.talkback.net.TalkBackRequestCallback;
import com.talleno.talkback.utils.PermissionUtils2;
import com.torsano.core2.module.CacheManager;
import com.torsano.core2.network.bean.Permission;

import java.util.List;

import org.linphone.LinphoneManager;

/**
 * 可视对讲对外API
 *
 */
public class VisualIntercomProxy {

    /**
     * Replaced on every getInstance call, never reused.
     */
    private static VisualIntercomProxy sviProxyInstance;
    private static String curAccount;//非缓存模式获取的手机号
    private static String curUnitCode;//非缓存模式获取的homecode
    private TalkBackApi talkBackApi;
    private Context context;
    private static CacheManager mCacheManager;//CacheManager初始化后才创建TalkBackApi实例
    /**
     * False means cache mode. getInstance sets it before constructing, and startTalkBack and
     * isBasicDataInit read it later.
     */
    private static boolean isNotCache; //是否不需要缓存模式

    /**
     * Reads isNotCache, so the caller must set it first. In non-cache mode mCacheManager is not
     * fetched and keeps whatever an earlier cache-mode instance stored, possibly null. The flag
     * goes to TalkBackApi before its instance is obtained.
     */
    private VisualIntercomProxy(Context pContext) {
        this.context = pContext;
        if(isNotCache == false){
            mCacheManager= CacheManager.getInstance(pContext);
        }
        TalkBackApi.setNotCacheFlag(isNotCache);
        TalkBackApi.getInstance(pContext);
    }

    //获取可视对讲对象
    public static VisualIntercomProxy getInstance(Context pContext) {
        if (sviProxyInstance != null) {
            sviProxyInstance = null;
        }
        isNotCache = false;
        sviProxyInstance = new VisualIntercomProxy(pContext.getApplicationContext());
        return sviProxyInstance;
    }

    //不需要缓存模试下获取使用电话通的实例
    public static VisualIntercomProxy getInstance(Context pContext, String phone, String unitCode) {
        if (sviProxyInstance != null) {
            sviProxyInstance = null;
        }
        curAccount = phone;
        curUnitCode = unitCode;
        isNotCache = true;
        sviProxyInstance = new VisualIntercomProxy(pContext.getApplicationContext());
        return sviProxyInstance;
    }

    //启动可视对讲
    public static int startTalkBack(Context pContext) {
        return startTalkBack(pContext, 0);
    }

    //启动可视对讲
    public static int startTalkBack(Context pContext, int refershCodeVersion) {
        Log.i("cgj", "VisualIntercomProxy startTalkBack type:" + refershCodeVersion );
        if(!isBasicDataInit()){
            return 3;
        }
        // Only cache mode needs the permission list, because its first entry's uid becomes the
        // door code below.
        if(!isNotCache){
            List<Permission> permissions = mCacheManager.getPermission();
            if (permissions == null || permissions.isEmpty()) {
                return 4;
            }
            Log.i("cgj", "VisualIntercomProxy startTalkBack unitCode:" + ((Permission)mCacheManager.getPermission().get(0)).getUid() + " phoneNume:"+ mCacheManager.getLastRegistName() + " stopTalkBackApiFalg:" + TalkBackApi.sAutoStartAllowed);
        }
        int count = 0;
        // Polls every 50 ms and breaks when the flag turns true or once count reaches 46, that is
        // after 46 sleeps, about 2.3 s. The start below runs either way. An interrupted sleep
        // skips the increment and does not count toward the limit.
        while (!TalkBackApi.sAutoStartAllowed){
            try {
                Thread.sleep(50);
                count ++;
            } catch (Exception ex){
                ex.printStackTrace();
            }

            //等待时间最多为45*50ms约2.2S
            if(count > 45 ||TalkBackApi.sAutoStartAllowed){
                count = 0;
                break ;
            }
        }
        Log.i("cgj", "VisualIntercomProxy count:" + count + " stopTalkBackApiFalg:" + TalkBackApi.sAutoStartAllowed);
        if(isNotCache){
            //非缓存模式下使用
            Log.i("cgj", "VisualIntercomProxy curAccount:" + curAccount + " curUnitCode:" + curUnitCode);
            // Phone and door code come from the values captured by the three-argument getInstance.
            TalkBackApi.getInstance(pContext).setPhoneNum2(curAccount).setDoorCode(curUnitCode).startTalkBackService2(refershCodeVersion);
        } else{
            Log.i("cgj", "VisualIntercomProxy phone:" + mCacheManager.getLastRegistName()+ " unitCode:"+ ((Permission)mCacheManager.getPermission().get(0)).getUid());
            // Uses the last registered name as the phone and the first Permission's uid as the
            // door code. The emptiness check above is what keeps get(0) in range.
            TalkBackApi.getInstance(pContext).setPhoneNum2(mCacheManager.getLastRegistName()).setDoorCode(((Permission)mCacheManager.getPermission().get(0)).getUid()).startTalkBackService2(refershCodeVersion);
        }
        return 1;
    }


    //停止可视对讲服务
    public boolean stopTalkBack(Context pContext) {
        return TalkBackApi.getInstance(pContext).stopTalkBackService();
    }

    /**
     * 初始化可视对讲电话通数据
     *
     * @param pActivity  Activity
     */
    public int initVisualIntercom(Context pContext,Activity pActivity) {
        if (pContext == null) {
            return 2;
        }
        PermissionUtils2.setActivity(pActivity);
        if (!PermissionUtils2.checkPermissions(pContext, new String[][]{PermissionUtils2.getPermissionGroups()})) {
            return 4;
        }
        if(LinphoneManager.mIsCallFalg ||LinphoneService.isServiceRunning()){
            return 1;
        }
        return startTalkBack(pContext);
    }

    /**
     * 初始化可视对讲电话通数据
     *
     * @param pContext  Context
     */
    public int initVisualIntercom(Context pContext) {
        if (pContext == null) {
            return 2;
        }
        if (!PermissionUtils2.checkPermissions(pContext, new String[][]{PermissionUtils2.getPermissionGroups()})) {
            return 4;
        }
        if(LinphoneManager.mIsCallFalg ||LinphoneService.isServiceRunning()){
            return 1;
        }
        return startTalkBack(pContext);
    }

    public static boolean VisalIntercomAnswer() {
        return TalkBackApi.openDoor();
    }


    /**
     * Terminate the call.
     */
    public static boolean VisalIntercomHangup(){
        return TalkBackApi.hangUpAllCalls();
    }

    /**
     * 开门
     */
    public static void VisalIntercomOpenDoor(){
        TalkBackApi.sendPoundDtmf();
    }

    /**
     * 当前门口机名称
     */
    public static void getCallDoorName(Context context, TalkBackRequestCallback<String> callback){
        TalkBackApi.getInstance(context).getCallDoorName(context,callback);
    }

    /**
     * 当前单元名称
     */
    public static void getCallUnitName(Context context, String entryNumber, TalkBackRequestCallback<String> callback){
        TalkBackApi.getInstance(context).getCallUnitName(context, entryNumber, callback);
    }


    /**
     * 获取在线的电话数
     */
    public static int getCallNb(){
        return TalkBackApi.getCallsCount();
    }

    public static String getDoorUnitCode(){
        return TalkBackApi.getDoorUnitCode();
    }


    /**
     * 获取手机当前Service状态
     * @return boolean,true表示正在向远端传输数据，false则没有
     */
    public static boolean getStreamsRunningFlag(){
        return LinphoneManager.getStreamsRunningFlag();
    }

    /**
     * 开启/关闭麦克风
     */
    public static boolean setVisalIntercomMicEnable(boolean enable){
        return TalkBackApi.setMicEnabled(enable);
    }

    /**
     * 获取麦克风状态
     */
    public static boolean getVisalIntercomMicEnable(){
        return TalkBackApi.isMicEnabled();
    }

    /**
     * 开启/关闭扬声器
     */
    public static boolean setVisalIntercomSpeakerEnable(boolean enable){
        return TalkBackApi.setSpeakerEnabled(enable);
    }

    /**
     * 获取扬声器状态
     */
    public static boolean getVisalIntercomSpeakerEnable(){
        return TalkBackApi.isSpeakerEnabled();
    }


    /**
     * 获取当前通话是否开启视频
     */
    public static boolean getVideoEnable(){
        return TalkBackApi.isCallVideoEnabled();
    }

    /**
     * 智视频呼入
     */
    public static boolean setVideoEnable(boolean enable){
        return TalkBackApi.setCallVideoEnabled(enable);
    }

    /**
     * 智视频呼出
     */
    public static  boolean	setViedoCall(boolean bEnable){
        return TalkBackApi.updateCallVideo(bEnable);
    }

    /**
    * 初始化视频view
    * @param pVideoApiSurface   pVideoApiSurface
    * @param pVideoCaptureSurface pVideoCaptureSurface
    */
    public static void initTalkBackSurface(SurfaceView pVideoApiSurface, SurfaceView pVideoCaptureSurface){
        TalkBackApi.setVideoSurfaces(pVideoApiSurface,pVideoCaptureSurface);
    }

    public static void setTalkBackIsLogout(Context context,String llNumber,int pp,TalkBackRequestCallback<String> callback){
        TalkBackApi.getInstance(context).requestUnitInfo(context,llNumber,pp,callback);
    }

    /**
      * 设置是否允许视频渲染
     */
    public static void setTalkBackSurfaceEnable(Boolean pEnable){
        TalkBackApi.setVideoRendering(pEnable);
    }

    /**
    * 释放surfaceView
     */
    public static void setTalkBackSurfaceRelease(){
        TalkBackApi.releaseVideo();
    }

    /**
     * 设置通话界面相关信息
     */
    public  static  int	setIncallActivityInfo(Context pContext, String pClass, String pActivity) {
        return TalkBackApi.setIncallActivityInfo(pContext, pClass, pActivity);
    }

    /**
     * 刷新IP设置
     */
    public static void refreshIPSettings(Context pContext, final String pCurrentECRegistrarKey, final String pNewECRegistrarKey){
        if (pContext == null){
            return;
        }
        final  Context context = pContext;
        Thread generateQrcodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                TalkBackApi.getInstance(context).refreshIpSettings(pCurrentECRegistrarKey,pNewECRegistrarKey);
            }
        });
        generateQrcodeThread.start();
    }

    /**
     * 判断可视对讲是否初始化完成
     */
    public static boolean isBasicDataInit(){
        if(isNotCache){
            return true;
        }
        if (mCacheManager == null) {
            return false;
        }
        return TextUtils.isEmpty(mCacheManager.getXid()) ? false : true;
    }
}
