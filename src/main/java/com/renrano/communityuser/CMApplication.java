/*
 * Application start-up. It first applies an optional server override to the shared address
 * constants, then creates the static preferences and request objects used across the app, and
 * configures the image loader with memory and disk caching. After that it sets up the IM client in
 * the main process only, with the share message type and a listener that counts unread group
 * messages into the saved imBeanJson list, and starts the push, face, map and audio-converter
 * libraries. useServer runs before anything else so that every later user of those constants sees
 * the same server.
 */
package com.renrano.communityuser;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renrano.communityuser.bean.ImBean;
import com.renrano.communityuser.face.ui.FaceProxy;
import com.renrano.communityuser.fragment.ImFragment;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.message.ShareMessage;
import com.renrano.communityuser.im.message.provider.ShareMessageItemProvider;
import com.renrano.communityuser.parser.CommRequest;
import com.renrano.communityuser.tools.Preferences;
import com.renrano.communityuser.ui.CommunityHouseActivity;
import com.talleno.talkback.api.TalkBackApi;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import com.baidu.mapapi.SDKInitializer;
import com.igexin.sdk.PushManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

public class CMApplication extends Application {

    /**
     * Static so screens, adapters and helpers can read and save settings without a Context; set in
     * onCreate before any of them run.
     */
    public static Preferences preferences;
    public static CommRequest cRequest;
    /**
     * The running Application; SealUserInfoManager uses it to open databases.
     */
    public static CMApplication purseApp;
    /** The video player now playing, so a screen can release it. */
    public JCVideoPlayer VideoPlaying;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the other set-up so that no library or request picks up the built-in
        // addresses first.
        useServer(System.getProperty("community.server"));
        purseApp = this;
        preferences = new Preferences(this);
        cRequest = new CommRequest(this);
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
                .build());
        // onCreate runs in every process of the app; only the main process, whose name equals the
        // package name, sets up IM. If the process name cannot be found, the null never matches
        // and IM is skipped.
        if (getApplicationInfo().packageName.equals(getCurProcessName(this))) {
            RongIM.init(this);
            // The custom message type and its item provider are registered right after init, so
            // share messages can be received and shown.
            RongIM.registerMessageType(ShareMessage.class);
            RongIM.registerMessageTemplate(new ShareMessageItemProvider(this));
            RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
                @Override
                public boolean onReceived(Message message, int left) {
                    countUnread(message);
                    // Returning false leaves the message to RongIM's normal handling after the
                    // count is updated.
                    return false;
                }
            });
        }
        PushManager.getInstance().initialize(this);
        FaceProxy.init(this, "YOUR_APP_KEY", "YOUR_APP_SECRET", 0);
        SDKInitializer.initialize(this);
        AndroidAudioConverter.load(this, new ILoadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Exception error) {
            }
        });
    }

    /**
     * Points the app at another server (the setting community.server, e.g. http://127.0.0.1:8092/);
     * unset, the code's own addresses stay.
     */
    static void useServer(String server) {
        // A null or empty setting keeps all the built-in addresses.
        if (server == null || server.isEmpty()) {
            return;
        }
        if (!server.endsWith("/")) {
            // Adding the slash lets the paths below be appended directly, e.g. a server ending in
            // ":8092" becomes ":8092/" before "portal/" is added.
            server = server + "/";
        }
        AbConstant.BASE_URL = server;
        AbConstant.BASEIMG_URL = server;
        AbConstant.BASESHARE_URL = server;
        AbConstant.BASE_QLWBURL = server + "portal/";
        // The face SDK host takes the server without its trailing slash.
        com.talleno.facesdk.helper.Config.DEFAULT_HOST = server.substring(0, server.length() - 1);
        FaceProxy.sNotifyUrl = server + "yihao01-app-api/app/main/faceCollectionNotify?";
        TalkBackApi.sServerUrl = server;
        CommunityHouseActivity.sIntercomUrl = server;
        com.torsano.core2.Config.SWITCH_API_HOST = server + "switch-api/property/third/";
        // Only the host part is kept for the door devices; the scheme, port and path are dropped.
        com.torsano.accesscontrol2.model.DeviceConfig.DOOR_IP = Uri.parse(server).getHost();
    }

    /**
     * A group message raises that group's unread count in pref imBeanJson (the member's groups),
     * which the interest tab shows beside the circle's name when it loads again.
     */
    static void countUnread(Message message) {
        // Private and other conversation types do not change any count.
        if (message.getConversationType() != Conversation.ConversationType.GROUP) {
            return;
        }
        // An empty or missing saved list parses to null and ends here.
        List<ImBean> groups = new Gson().fromJson(preferences.getString("imBeanJson"), new TypeToken<List<ImBean>>() {
        }.getType());
        if (groups == null) {
            return;
        }
        for (ImBean group : groups) {
            if (message.getTargetId().equals(group.getTargetId())) {
                // Each match is saved at once and sets ImFragment.news, so the interest tab knows
                // it has news when it next loads.
                group.setNum(group.getNum() + 1);
                preferences.saveString("imBeanJson", new Gson().toJson(groups));
                ImFragment.news = 1;
            }
        }
    }

    /** The name of the process this code runs in. */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the current pid against the running processes; null if no entry matches.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }
}
