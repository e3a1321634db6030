/*
 * Wraps a Linphone SIP core in a singleton that starts and stops a background service, registers
 * one SIP account from a stored phone number, and controls the current call's speaker, microphone,
 * video and DTMF tones. Start and stop each hand off to onLogout on a new thread. On start,
 * onLogout restarts the service; a wait thread then polls until the service is ready, and
 * onServiceReady runs on the main looper to set codecs and echo cancellation and to register the
 * account. Most call controls are static and fetch the core through LinphoneManager, returning
 * false or a default when no core exists. Server lookups run on TaskExecutor and report through
 * ResponseDispatcher, while stored settings live in PermissionUtils2.
 */
package com.talleno.talkback.api;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.talleno.talkback.LinphoneService;
import com.talleno.talkback.bean.VoipServerInfo;
import com.talleno.talkback.net.ApiRequest;
import com.talleno.talkback.net.Result;
import com.talleno.talkback.net.ResponseDispatcher;
import com.talleno.talkback.net.TalkBackRequestCallback;
import com.talleno.talkback.net.ApiResponse;
import com.talleno.talkback.net.TaskExecutor;
import com.talleno.talkback.utils.PermissionUtils2;
import com.torsano.core2.module.CacheManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.libsdl.app.R;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.PayloadType;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

public class TalkBackApi {

    private static final String TAG = "TalkBackApi";

    /**
     * Cleared when the service is stopped and set back to true when the type 2 logout finishes, so
     * it is false only between those two steps; volatile because those steps run on different
     * threads.
     */
    public static volatile boolean sAutoStartAllowed = true;

    /** The intercom server used when refreshIpSettings is given no address, and by ApiRequest. */
    public static String sServerUrl = "https://server.example/";

    /**
     * Serializes onLogout, which start and stop each run on their own new thread, so their service
     * and account steps cannot interleave.
     */
    private Object serviceLock = new Object();
    /**
     * Stays null when setNotCacheFlag(true) is called before the first getInstance, because the
     * constructor only fetches it when the flag is false.
     */
    private static CacheManager cacheManager;
    /**
     * Read by the constructor and by onLogout; set it before the first getInstance, because a
     * later change does not touch the cache field of the singleton that already exists.
     */
    private static boolean notCacheFlag = false;

    /**
     * Keeps the given context for the life of the singleton and fetches the cache manager unless
     * caching was turned off beforehand.
     */
    private TalkBackApi(Context context){
        appContext = context;

        Log.i(TAG, "mIsNotCache:"+ notCacheFlag);

        if(!notCacheFlag) {
            cacheManager = CacheManager.getInstance(context);
        }
    }

    private LinphoneCoreListenerBase coreListener;
    private LinphonePreferences preferences;
    private Context appContext;
    private LinphoneWaitThread serviceThread;
    /**
     * Only post is used on this handler, so the empty handleMessage never runs; it moves
     * onServiceReady onto the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
        }
    };
    /**
     * Set to false at once on stop, but to true only after the start thread's onLogout returns, so
     * a quick second start can still see false.
     */
    private boolean talkBackRunning = false;

    private static TalkBackApi sInstance;
    /**
     * Created in setVideoSurfaces and cleared by releaseVideo; it also serves as the lock while
     * the window is attached to or detached from the core.
     */
    private static AndroidVideoWindowImpl videoWindow = null;

    private static SurfaceView renderView = null;

    private static SurfaceView previewView = null;



    /**
     * Checks the package before the activity name, so when both are empty the result is 2; both
     * values are stored only when the result is 1.
     */
    public static int setIncallActivityInfo(Context context, String packageStr, String activityName){

        if(TextUtils.isEmpty(packageStr))
            return 2; //包名不能为空

        if(TextUtils.isEmpty(activityName))
            return 3;  //Activity名不能为空

        Log.i(TAG,"setIncallActivityInfo packageStr:"+packageStr+" activityName:"+activityName);

        PermissionUtils2.setIncallPackage(context, packageStr);
        PermissionUtils2.setIncallActivity(context, activityName);

        return 1;  //设置成功
    }

    /**
     * Uses double-checked creation under the class lock; the context from the first call is the
     * one kept, and contexts passed later are ignored.
     */
    public static TalkBackApi getInstance(Context context) {
        if(sInstance == null){
            synchronized (TalkBackApi.class){
                if(sInstance == null){
                    sInstance = new TalkBackApi(context);
                }
            }
        }
        return sInstance;
    }


    // Waits until the linphone service is ready, then finishes setup on the main thread
    private class LinphoneWaitThread extends Thread {

        @Override
        public void run() {
            // Polls every 30 ms with no time limit; an InterruptedException is only printed, and
            // polling goes on until LinphoneService reports ready.
            while(!LinphoneService.isReady()) {
                try {
                    Log.i(TAG, "linphone sleep");
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Setup touches the core and preferences, so it is posted to the main looper instead
            // of running on this thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceReady();
                }
            });

            // Cleared after posting; launchService also replaces this field whenever it starts a
            // new wait thread.
            serviceThread = null;
        }
    }

    /**
     * Type 1 comes from starting and type 2 from stopping; outType reaches registerLinphoneAccount
     * as its expire time. With stopFlag false, only the type 2 reset at the end runs.
     */
    private void onLogout(int type, boolean stopFlag, int outType){

        if(stopFlag) {
            synchronized (serviceLock) {
                if(1 == type) {
                    // For a start there are three paths. If the service is up but the core is not
                    // usable or no phone number is stored, accounts are cleared and the service is
                    // restarted from scratch. If the core is usable, only the account is
                    // registered again. If the service is not running, it is simply started.
                    if (isServiceRunning(appContext, LinphoneService.class)) {
                        Log.i(TAG, "logout saveCreatedAccount in");
                        String phone = PermissionUtils2.getPhoneNum(appContext);
                        String domain = PermissionUtils2.getDomain(appContext);
                        Log.i(TAG, "logout mobileNum:" + phone);

                        if (!LinphoneService.isReady() || LinphoneManager.getInstanceWithNoException() == null || TextUtils.isEmpty(phone)) {
                            Log.i(TAG, "logout saveCreatedAccount LinphoneManager instance is null stopLinServer");
                            clearAccountsAndStop();
                            restartService();
                        } else {
                            Log.i(TAG, "logout saveCreatedAccount account:" + phone);
                            registerLinphoneAccount(phone, phone, domain, outType);
                        }
                        Log.i(TAG, "logout saveCreatedAccount out");
                    } else {
                        restartService();
                    }
                }

                // When caching is on and the video service setting is enabled, the server is sent
                // the login or logout notice with type passed along; the callback only logs the
                // result.
                if(!notCacheFlag) {
                    boolean videoEnable = CacheManager.getInstance(appContext).getSettingVideoService();
                    Log.i(TAG, "logout videoEnable:" + videoEnable);

                    if (videoEnable) {
                        String mobileNum = PermissionUtils2.getPhoneNum(appContext);
                        requestUnitInfo(appContext, mobileNum, type, new TalkBackRequestCallback<String>() {
                            @Override
                            public void onResult(Result<String> result) {
                                Log.i(TAG, "logout setTalkBackIsLogout onResult result：" + result);
                            }
                        });
                    }
                }
            }
        }

        // After a stop, the stored phone number is erased, so later start calls return false until
        // setPhoneNum2 is called again; auto start is allowed again.
        if(type == 2){
            PermissionUtils2.setPhoneNum(appContext, "");
            sAutoStartAllowed = true;
        }

    }

    /**
     * Keeps both views and builds a video window whose listener attaches each surface to the core
     * when it becomes ready and detaches it when destroyed. If no core exists at that moment the
     * attach is skipped, so it has to be done again later, for example through
     * setVideoRendering(true).
     */
    public static void setVideoSurfaces(
            SurfaceView videoRecv, SurfaceView videoLocal) {
        renderView = videoRecv;
        previewView = videoLocal;

        videoWindow = new AndroidVideoWindowImpl(videoRecv, videoLocal, new AndroidVideoWindowImpl.VideoWindowListener() {
            public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView sv) {
                previewView = sv;
                if (LinphoneManager.getLc() != null) {
                    LinphoneManager.getLc().setPreviewWindow(previewView);
                }
            }

            public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                if (LinphoneManager.getLc() != null) {
                    LinphoneManager.getLc().setPreviewWindow(null);
                }
            }

            public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView sv) {
                if (LinphoneManager.getLc() != null) {
                    LinphoneManager.getLc().setVideoWindow(vw);
                }
                renderView = sv;
            }

            public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) {
                    lc.setVideoWindow(null);
                }
            }
        });
    }

    /**
     * renderView must be a GLSurfaceView, since the cast throws otherwise, and isVisible must not
     * be null because it is unboxed. Showing resumes rendering before attaching the window, and
     * hiding detaches before pausing, so the core never draws into a paused view.
     */
    public static void setVideoRendering(Boolean isVisible) {
        if (isVisible) {
            if (renderView != null) GLSurfaceView.class.cast(renderView).onResume();
            if (videoWindow != null) {
                synchronized (videoWindow) {
                    if (LinphoneManager.getLc() != null) LinphoneManager.getLc().setVideoWindow(videoWindow);
                }
            }
        }else {
            if (videoWindow != null) {
                synchronized (videoWindow) {
                    if (LinphoneManager.getLc() != null) LinphoneManager.getLc().setVideoWindow(null);
                }
            }
            if (renderView != null) GLSurfaceView.class.cast(renderView).onPause();
        }
    }

    private void registerAccount(String username, String password, String domain) {
        registerLinphoneAccount( username,  password,  domain,  0);
    }


    public static void setNotCacheFlag(boolean flag){
        Log.i(TAG, "setIsNotCacheFlag flag:" + flag);
        notCacheFlag = flag;
    }

    /**
     * Compares the fully qualified class name with each service ActivityManager reports and
     * returns true at the first match.
     */
    public static boolean isServiceRunning(Context context, Class<? extends Service> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @param enable
     *            if true enable loudspeaker else disable
     * @return true is speaker enable or disable set is ok
     */
    public static boolean setSpeakerEnabled(boolean enable){
        // Returns false only when there is no core; otherwise the speaker state is applied and
        // true is returned.
        Log.i(TAG, "setVisalIntercomSpeakerEnable  enable:" + enable);
        boolean resultFlag = false;
        LinphoneCore lc = LinphoneManager.getLc();

        if(lc == null){
            return false;
        }

        lc.enableSpeaker(enable);
        resultFlag = true;
        return resultFlag;
    }

    /**
     * @return true if enable loudspeaker is enable
     */
    public static boolean isSpeakerEnabled(){
        Log.i(TAG, "getVisalIntercomSpeakerEnable in");

        LinphoneCore lc = LinphoneManager.getLc();
        if(lc == null){
            return false;
        }

        Log.i(TAG, "getVisalIntercomSpeakerEnable out enable:" + lc.isSpeakerEnabled());

        return lc.isSpeakerEnabled();
    }

    /**
     *
     * @param enable
     *            if true mute the microphone
     * @return true is mic is set to enable is ok
     */
    public static boolean setMicEnabled(boolean enable){
        // The flag goes straight into muteMic, so true mutes the microphone and false unmutes it;
        // openDoor relies on this by passing false.
        Log.i(TAG, "setVisalIntercomMicEnable  enable:" + enable);
        boolean resultFlag = false;
        LinphoneCore lc = LinphoneManager.getLc();

        if(lc == null){
            return false;
        }

        lc.muteMic(enable);
        resultFlag = true;

        return resultFlag;
    }


    /**
     * @return true if microphone is muted
     */
    public static boolean isMicEnabled(){
        // Returns the muted state, so true means muted; with no core it returns false, the same as
        // an unmuted microphone.
        Log.i(TAG, "getVisalIntercomMicEnable  in");
        LinphoneCore lc = LinphoneManager.getLc();
        if(lc == null){
            return false;
        }

        Log.i(TAG, "getVisalIntercomMicEnable  out enable:" + lc.isMicMuted());

        return lc.isMicMuted();
    }

    /**
     *
     * @param enable
     *            if true enable call video
     * @return has call and video set is ok
     */
    public static boolean setCallVideoEnabled(boolean enable){
        // Enabling video delegates to the manager's addVideo, and disabling sends updateCall with
        // video off. True is returned whenever a call and a manager exist, whatever the core
        // answers, unlike updateCallVideo.
        if (LinphoneManager.getLc() == null)
            return false;

        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();

        if (call == null) {
            return false;
        }

        LinphoneCallParams params = call.getCurrentParamsCopy();
        params.setVideoEnabled(enable);

        LinphoneManager linMgr = LinphoneManager.getInstance();
        if(linMgr != null){
            if (enable) {
                linMgr.addVideo();
            } else {
                LinphoneManager.getLc().updateCall(call, params);
            }
        }else{
            return false;
        }

        return true;
    }

    /**
     * If the manager exists but the core is gone, ringing has already been stopped by the time
     * false is returned.
     */
    public static boolean openDoor(){
        LinphoneManager mgr = LinphoneManager.getInstance();

        if(mgr != null){
            mgr.stopRinging();
        }else {
            return false;
        }

        LinphoneCore lc = LinphoneManager.getLc();

        if(lc != null){
            // Sends DTMF 0 to the remote side, then switches to the loudspeaker and unmutes the
            // microphone for talking.
            lc.sendDtmf('0');
            setSpeakerEnabled(true);
            setMicEnabled(false);
        }else {
            return false;
        }

        return true;
    }

    /**
     * Returns true only when updateCall answers 0; having no core or no current call gives false.
     */
    public static boolean updateCallVideo(boolean at){
        if (LinphoneManager.getLc() == null)
            return false;

        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();

        if (call == null) {
            return false;
        }

        LinphoneCallParams params = call.getCurrentParamsCopy();
        params.setVideoEnabled(at);
        int ret = LinphoneManager.getLc().updateCall(call, params);

        return (ret == 0);
    }

    /**
     * True means only that the tone was handed to the core, not that the remote side received it.
     */
    public static boolean sendPoundDtmf(){
        LinphoneCore lc = LinphoneManager.getLc();
        boolean resultFlag = false;

        if(lc != null){
            lc.sendDtmf('#');
            resultFlag = true;
        }

        return resultFlag;
    }

    // stop talkback api

    private boolean stopTalkBackInternal(final boolean stopLinSer){
        // Without a stored phone number nothing is stopped and false is returned. Otherwise
        // accounts are cleared and the service is stopped on the calling thread before the logout
        // thread starts. Because of that, onLogout(2, ...) with stopFlag true only reaches the
        // server notice and the phone and auto start reset.
        String phone = PermissionUtils2.getPhoneNum(appContext);

        if (TextUtils.isEmpty(phone)) {
            Log.i(TAG,"no phonenum....");
            return false;
        }else{

            sAutoStartAllowed = false;
            clearAccountsAndStop();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onLogout(2, stopLinSer, 0);
                }
            }).start();

            // Marked stopped immediately, while the logout thread may still be running.
            talkBackRunning = false;
        }

        return true;
    }

    /**
     * Returns true whenever a core exists, even when there are no calls to end.
     */
    public static boolean hangUpAllCalls(){
        LinphoneCore lc = LinphoneManager.getLc();

        if(lc != null){
            lc.terminateAllCalls();

            return true;
        }

        return false;
    }

    /**
     * Drops both views and releases the window; setVideoSurfaces must be called again before
     * setVideoRendering can attach video.
     */
    public static void releaseVideo() {
        previewView = null;
        if(renderView != null) {
            renderView.setOnTouchListener(null);
            renderView = null;
        }
        if(videoWindow != null) {
            videoWindow.release();
            videoWindow = null;
        }
    }

    /**
     * A result of 0 covers both having no core and having no calls.
     */
    public static int getCallsCount(){
        if (LinphoneManager.getLc() != null) {
            return LinphoneManager.getLc().getCallsNb();
        }else{
            return 0;
        }
    }

    public static boolean isCallVideoEnabled(){
        if (LinphoneManager.getLc() == null)
            return false;
        LinphoneCall currentCall = LinphoneManager.getLc().getCurrentCall();
        if(currentCall != null) {
            return currentCall.getCurrentParamsCopy().getVideoEnabled();
        }
        return false;
    }

    /**
     * Joins the first two underscore-separated parts of the caller's user name: a remote user name
     * of 12_3_x gives 123. A name with no underscore, or a missing core or call, gives an empty
     * string.
     */
    public static String getDoorUnitCode(){
        Log.e(TAG, "getDoorUnitCode in");
        String buildNum = "";
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            LinphoneCall call = lc.getCurrentCall();

            if (call == null) {
                Log.e(TAG, "getDoorUnitCode call is null.");
                return buildNum;
            }

            String doorName = call.getRemoteAddress().getUserName();

            Log.e(TAG, "getDoorUnitCode in");

            if(!TextUtils.isEmpty(doorName)) {
                String[] parts = doorName.split("_");
                if (parts.length > 1) buildNum = parts[0] + parts[1];
            }

        }

        Log.e(TAG, "getDoorUnitCode out unitCode:" + buildNum);
        return buildNum;
    }

    private void restartService(){
        launchService();
    }

    /**
     * Stopping before starting gives a fresh service instance each time. On Android 8 and later a
     * background start needs startForegroundService, after which the service itself must call
     * startForeground. Synchronized so that two restarts cannot race on serviceThread, which is
     * replaced so that onServiceReady follows this start.
     */
    private synchronized void launchService() {
        Intent service = new Intent("com.talleno.talkback.action.TALKBACKSERVICE");
        service.setPackage(appContext.getPackageName());
        appContext.stopService(service);
        Log.e(TAG, "start service");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appContext.startForegroundService(service);
        }else {
            appContext.startService(service);
        }


        if (serviceThread != null) {
            serviceThread.interrupt();
            serviceThread = null;
        }
        serviceThread = new LinphoneWaitThread();
        serviceThread.start();
    }

    /**
     * Runs on the main thread once the wait thread sees the service ready, and returns early if
     * the manager is destroyed. preferences is assigned here before configureVideoCodecs, which
     * uses it without checking for null.
     */
    private void onServiceReady(){
        Log.i(TAG, "onServiceReady 111");
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc == null) {
            Log.i(TAG, "onServiceReady 222");
            return;
        }


        Log.i(TAG, "onServiceReady 333");
        preferences = LinphonePreferences.instance();

        String mobileNum = PermissionUtils2.getPhoneNum(appContext);
        String domain = PermissionUtils2.getDomain(appContext);

        // After echo calibration, audio goes back to the receiver. DoneNoEcho turns echo
        // cancellation off, Done and Failed turn it on, and any other status leaves the setting as
        // it is.
        coreListener = new LinphoneCoreListenerBase() {
            @Override
            public void ecCalibrationStatus(LinphoneCore lc, LinphoneCore.EcCalibratorStatus status, int delayMs, Object data) {

                LinphoneManager.getInstance().routeAudioToReceiver();

                if (status == LinphoneCore.EcCalibratorStatus.DoneNoEcho) {
                    LinphonePreferences.instance().setEchoCancellation(false);
                } else {
                    if (status == LinphoneCore.EcCalibratorStatus.Done || status == LinphoneCore.EcCalibratorStatus.Failed) {
                        LinphonePreferences.instance().setEchoCancellation(true);
                    }
                }
            }
        };

        Log.i(TAG, "onServiceReady 444");
        configureAudioCodecs();

        // Echo cancellation starts on and stays on until a calibration result arrives through the
        // listener.
        LinphonePreferences.instance().setEchoCancellation(true);
        configureVideoCodecs();

        Log.i(TAG, "onServiceReady 555 mobileNum:" + mobileNum);
        lc.addListener(coreListener);

        // Registers with the stored phone number as both user name and password; a new account is
        // created only if the first account differs.
        registerAccount(mobileNum,mobileNum, domain);

    }

    /**
     * Keeps a fixed set: speex and iLBC only at 8000 Hz, PCMU and PCMA at any rate, and any mime
     * ending in opus at 48000 Hz. Every other codec is disabled; for example, speex at 16000 Hz is
     * turned off.
     */
    private void configureAudioCodecs(){
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();

        if(lc == null)
            return;

        for (final PayloadType pt : lc.getAudioCodecs()) {
            Log.i(TAG, pt.getMime() + ":" + pt.getRate() + ":");
            boolean enable = false;
            if (((pt.getMime().equals("speex")) && (pt.getRate() == 8000)) ||
                    (pt.getMime().equals("PCMU")) ||
                    (pt.getMime().equals("PCMA")) ||
                    (pt.getMime().equals("iLBC") && (pt.getRate() == 8000))) {
                Log.i(TAG,"select audiio:" + pt.getMime().toString());
                enable = true;
            }

            if((pt.getMime().endsWith("opus") && (pt.getRate() == 48000))){
                Log.i(TAG,"select audiio:" + pt.getMime().toString());
                enable = true;
            }

            try {
                // The core is fetched again for each codec, and enablePayloadType failures are
                // only printed, so an error on one codec does not stop the loop.
                LinphoneManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(pt, enable);
            } catch ( LinphoneCoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs preferences to be set, which onServiceReady does first. Video calls are started and
     * accepted automatically at qvga size, and only H264 and VP8 stay enabled.
     */
    private void configureVideoCodecs(){
        preferences.setInitiateVideoCall(true);
        preferences.setAutomaticallyAcceptVideoRequests(true);

        Log.i(TAG, "setPreferredVideoSize qvga");
        preferences.setPreferredVideoSize("qvga");

        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc == null) {
            Log.e(TAG, "initVideoSettings lc is null");
            return;
        }

        for (final PayloadType pt : lc.getVideoCodecs()) {
            Log.i(TAG,"video = "+ pt.getMime() + ":" + pt.getRate() + ":");
            boolean enable = false;
            if(pt.getMime().equals("H264")){
                Log.i(TAG, "select video H264");
                enable = true;
            }

            if(pt.getMime().equals("VP8")){
                Log.i(TAG, "select video VP8");
                enable = true;
            }

            try {
                LinphoneManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(pt, enable);
            } catch ( LinphoneCoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the number that start, stop and account registration read, and returns this for
     * chaining.
     */
    public TalkBackApi setPhoneNum2(String num){
        Log.i(TAG, "setPhoneNum()...." + num);
        PermissionUtils2.setPhoneNum(appContext, num);

        return this;
    }

    /**
     * With no core or no call, the callback runs at once on the caller's thread with code 2 and an
     * empty message. Otherwise the remote user name is looked up on TaskExecutor, and the callback
     * runs later.
     */
    public void getCallDoorName(final Context context, final TalkBackRequestCallback<String> callback){

        Log.i(TAG, "getCallDoorName in");
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();

        if(lc != null) {
            final LinphoneCall call = lc.getCurrentCall();

            if (call == null) {
                Log.e(TAG, "getCallDoorName call is null.");

                callback.onResult(new Result<String>(2, "", null));

                return;
            }

            final String doorName = call.getRemoteAddress().getUserName();

            Log.i(TAG, "getCallDoorName doorName:" + doorName);

            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i(TAG, "getCallDoorName TalkBackAPIConnection.getCallDoorName");
                        ApiResponse<String> response = ApiRequest.getCallDoorName(context, doorName);
                        // Both branches pass the response on unchanged, null included; a thrown
                        // error is only printed, and in that case the callback is never called.
                        if (response != null && response.getCode().equals("200")) {
                            ResponseDispatcher.dispatch(context, response, callback);
                        } else {
                            ResponseDispatcher.dispatch(context, response, callback);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            callback.onResult(new Result<String>(2, "", null));
        }

        Log.i(TAG, "getCallDoorName out");
    }

    /**
     * Sends ApiRequest.setTalkBackLogout with mobileNum and type on TaskExecutor and hands any
     * response to ResponseDispatcher; on an exception the callback is never called.
     */
    public void requestUnitInfo(final Context context, final String mobileNum, final int type, final TalkBackRequestCallback<String> callback){
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiResponse<String> response = ApiRequest.setTalkBackLogout(context, mobileNum, type);
                    if (response != null && response.getCode().equals("200")) {
                        ResponseDispatcher.dispatch(context, response, callback);
                    } else {
                        ResponseDispatcher.dispatch(context, response, callback);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server for the name of unitCode, such as a value from getDoorUnitCode, off the
     * caller's thread; the closing log line runs before the request finishes.
     */
    public void getCallUnitName(final Context context, final String unitCode,final TalkBackRequestCallback<String> callback){

        Log.i(TAG, "getCallUnitName in");

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "getCallUnitName 111");
            try {
                ApiResponse<String> response = ApiRequest.getCallUnitName(context, unitCode);
                if (response != null && response.getCode().equals("200")) {
                    ResponseDispatcher.dispatch(context, response, callback);
                } else {
                    ResponseDispatcher.dispatch(context, response, callback);
                }
            } catch (Throwable e){
                e.printStackTrace();
                Log.i(TAG, "getCallUnitName exception:" + e.getMessage());
            }
            }
        });


        Log.i(TAG, "getCallUnitName ");
    }


    /**
     * Blocks on HTTP on the calling thread, so it must not run on the main thread. The base
     * address, whether given or sServerUrl, is joined to the query path with no separator, so it
     * must end with a slash; areacode is appended as is.
     */
    public void  refreshIpSettings(final String url, String areacode){
        HttpURLConnection conn = null;
        InputStreamReader in = null;

        try {

            String loginUrl = TextUtils.isEmpty(url) ? sServerUrl : url;

            loginUrl += "dhome/cmd?cmd=query_voipserverinfo&areacode=" + areacode;

            Log.i(TAG, "haha refreshIPSettings urlStr:" + loginUrl);
            URL url2 = new URL(loginUrl);

            conn = (HttpURLConnection) url2.openConnection();
            in = new InputStreamReader(conn.getInputStream());
            BufferedReader br = new BufferedReader(in);

            String output = null;
            // Only the first line of the body is parsed as JSON; a reply spread over several lines
            // fails to parse and ends in the catch.
            output = br.readLine();
            Gson gson = new Gson();
            VoipServerInfo res = gson.fromJson(output, VoipServerInfo.class);

            // The stored address, port and transport change only on a successful reply; any error
            // keeps the old values for the next registration.
            if(res != null && res.isSuccess()){
                PermissionUtils2.setVoipServerIp(appContext, res.getVoipServerIp());
                PermissionUtils2.setVoipServerPort(appContext, res.getVoipServerPort());
                PermissionUtils2.setTransportType(appContext, res.getTransportType());

                Log.i(TAG, "refreshIPSettings Voipserverip:" + res.getVoipServerIp() + " Voipserverport:" + res.getVoipServerPort());
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "error :"+e.getMessage());
        } finally {
            // Closing the reader and disconnecting run on every path, including when the
            // connection or the parse fails.
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (conn != null){
                conn.disconnect();
            }
        }
    }


    /**
     * Static, so registrations from any thread, such as the onLogout threads and onServiceReady,
     * go through one lock.
     */
    private static Object accountLock = new Object();


    /**
     * Skips creation when the first account already has the same user name, domain and transport.
     * Otherwise it trims the list to at most two accounts and saves a new one with the given
     * password and a 120 second registration expiry.
     */
    public void registerLinphoneAccount(String phoneNum, String pwd, String domain, int expireTime) {
        synchronized (accountLock){
            LinphoneAddress.TransportType type;
            String phone = PermissionUtils2.getTransportType(appContext);

            // A stored transport of "0" selects TCP; any other value selects UDP.
            if (phone.equals("0")) {
                type = LinphoneAddress.TransportType.LinphoneTransportTcp;
            }else {
                type = LinphoneAddress.TransportType.LinphoneTransportUdp;
            }

            if(preferences == null){
                preferences = LinphonePreferences.instance();
            }

            boolean necessaryCreate = true;
            if(preferences.getAccountCount() > 0){
                String accountUserName = preferences.getAccountUsername(0);
                String accountDomain = preferences.getAccountDomain(0);
                LinphoneAddress.TransportType accountTransport = preferences.getAccountTransport(0);
                if(accountUserName.equals(phoneNum) && accountDomain.equals(domain) && accountTransport.equals(type)){
                    necessaryCreate = false;
                }
            }

            if(!necessaryCreate) return;

            // Deletes index 2 until only two accounts remain: with four accounts, index 2 is
            // removed twice, and the new account then makes three.
            while (preferences.getAccountCount() > 2){
                preferences.deleteAccount(2);
            }

            LinphonePreferences.AccountBuilder builder = new LinphonePreferences.AccountBuilder(LinphoneManager.getLc())
                    .setUsername(phoneNum)
                    .setDomain(domain)
                    .setPassword(pwd);

            // When push is enabled in resources, a registration id exists and push is turned on,
            // the app id and token are added to the contact parameters.
            if (appContext.getResources().getBoolean(R.bool.enable_push_id)) {
                String regId = preferences.getPushNotificationRegistrationID();
                String appId = appContext.getString(R.string.push_sender_id);

                if (regId != null && preferences.isPushNotificationEnabled()) {
                    String contactInfos = "app-id=" + appId + ";pn-type=google;pn-tok=" + regId;
                    builder.setContactParameters(contactInfos);
                }
            }

            try {
                builder.setTransport(type);
                // Failures from setTransport or saveNewAccount are only printed, and no new
                // account is left behind.
                builder.setExpires("120");
                builder.saveNewAccount();
            } catch (LinphoneCoreException e) {
                e.printStackTrace();
            }
        }
    }

    //stop talkback api
    public boolean stopTalkBackService(){
        Log.i(TAG, "stopTalkBackService");
        return stopTalkBackInternal(true);
    }

    /**
     * Returns false only when no phone number is stored; true means only that the request was
     * accepted. The guard reduces to ready, running and type 0, in which case nothing happens. Any
     * other type, or a service that is not ready or not running, starts onLogout(1, true, type) on
     * a new thread, so type 1 while running still redoes registration.
     */
    public boolean startTalkBackService2(final int type){

        String phone = PermissionUtils2.getPhoneNum(appContext);

        Log.i(TAG, "startTalkBackService()...." + phone);

        if (TextUtils.isEmpty(phone)) {
            Log.i(TAG,"no phonenum....");
            return false;
        }else{

            Log.i(TAG, "startTalkBackService()...mTalkBackApiIsRunningFlag:"+talkBackRunning+ " type:" + type);

            if(LinphoneService.isReady() && talkBackRunning && (!talkBackRunning || type == 0)){
                Log.e(TAG, "startTalkBackService()...mTalkBackApiIsRunningFlag is trur or type is 0");
            }else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        onLogout(1, true, type);
                        // Marked running only after onLogout returns on this thread.
                        talkBackRunning = true;
                    }
                }).start();
            }

        }

        return true;
    }


    /**
     * Stores the value as the door code and returns this for chaining.
     */
    public TalkBackApi setDoorCode(String phone){
        PermissionUtils2.setDoorCode(appContext, phone);
        return this;
    }

    /**
     * Deletes index 0 once for each account counted at the start, since each delete shifts the
     * rest down. Accounts are left in place when there is no core or preferences was never set,
     * but the service is stopped in every case.
     */
    public void clearAccountsAndStop(){
        if(LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null && preferences != null){

            int size = preferences.getAccountCount();

            for(int i = 0; i < size; i++) {
                preferences.deleteAccount(0);
            }

        }

        Intent service = new Intent("com.talleno.talkback.action.TALKBACKSERVICE");
        service.setPackage(appContext.getPackageName());
        appContext.stopService(service);
    }
}
