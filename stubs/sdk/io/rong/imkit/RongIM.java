// Stand-in for RongCloud IM kit's RongIM (io.rong.imkit): an IM service, not rebuilt. It connects any
// non-empty token (handing back the user id the token names) unless a test has had it refused, as an
// expired one is; it keeps the user and group info caches,
// the current user, the registered message types and templates, and every message sent, in the
// conversation it was sent to; starting a conversation opens the stand-in's ConversationActivity.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final RongIM instance = new RongIM();

    // The kit's local store; init() opens a fresh one for the app that calls it.
    private static Set<Class<? extends MessageContent>> messageTypes = new HashSet<>();
    private static List<IContainerItemProvider.MessageProvider> templates = new ArrayList<>();
    private static Map<String, UserInfo> userInfos = new HashMap<>();
    private static Map<String, Group> groups = new HashMap<>();
    private static Map<String, List<Message>> conversations = new HashMap<>();
    private static RongIMClient.OnReceiveMessageListener receiveMessageListener;
    private static UserInfo currentUserInfo;
    private static String currentUserId;
    private static boolean messageAttachedUserInfo;
    private static int lastMessageId;
    // Tokens the IM service no longer accepts (expired or revoked): only a test's own call adds one.
    private static Set<String> refusedTokens = new HashSet<>();

    private RongIM() {
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void init(Context context) {
        messageTypes = new HashSet<>();
        templates = new ArrayList<>();
        userInfos = new HashMap<>();
        groups = new HashMap<>();
        conversations = new HashMap<>();
        receiveMessageListener = null;
        currentUserInfo = null;
        currentUserId = null;
        messageAttachedUserInfo = false;
        lastMessageId = 0;
        refusedTokens = new HashSet<>();
    }

    /** Test call: the IM service stops accepting this token, as when it has expired; connect refuses it. */
    public static void refuseToken(String token) {
        refusedTokens.add(token);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        if (type.getAnnotation(MessageTag.class) == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        messageTypes.add(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        if (provider.getClass().getAnnotation(ProviderTag.class) == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        templates.add(provider);
    }

    /**
     * Connects as the user the token was issued for: the part of the token before its first ':'
     * (the whole token when it has none). An empty token, or one the service no longer accepts, is
     * refused. The callback comes on the main thread, after this call returns.
     */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                // Only onTokenIncorrect or onSuccess is ever called here. RongCloud's real client
                // can also end a connect with onError, for example when the network fails, so an
                // app's onError branch never runs against this stub.
                if (token == null || token.length() == 0 || refusedTokens.contains(token)) {
                    currentUserId = null;
                    callback.onTokenIncorrect();
                    return;
                }
                int colon = token.indexOf(':');
                currentUserId = colon > 0 ? token.substring(0, colon) : token;
                callback.onSuccess(currentUserId);
            }
        });
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public void disconnect() {
        currentUserId = null;
    }

    public void logout() {
        currentUserId = null;
        currentUserInfo = null;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfos.put(userInfo.getUserId(), userInfo);
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
        userInfos.put(userInfo.getUserId(), userInfo);
    }

    /** When on, each message sent carries the current user's info. */
    public void setMessageAttachedUserInfo(boolean attached) {
        messageAttachedUserInfo = attached;
    }

    public void refreshGroupInfoCache(Group group) {
        groups.put(group.getId(), group);
    }

    /** Opens the conversation screen of the given conversation. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(ConversationActivity.EXTRA_TYPE, type.name());
        intent.putExtra(ConversationActivity.EXTRA_TARGET_ID, targetId);
        intent.putExtra(ConversationActivity.EXTRA_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Sends a message from the current user to a conversation: it is kept there, then the callback
     * (may be null) hears onAttached and onSuccess on the main thread. A content whose type was never
     * registered is refused with onError.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {
        final Message message = Message.obtain(targetId, type, content);
        // Here onError comes only for an unregistered type, and every other send succeeds locally.
        // With RongCloud a send can also fail on the network or the server side.
        if (!messageTypes.contains(content.getClass())) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(message, RongIMClient.ErrorCode.MESSAGE_TYPE_NOT_REGISTERED);
                    }
                }
            });
            return;
        }
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(currentUserId);
        if (messageAttachedUserInfo && currentUserInfo != null) {
            content.setUserInfo(currentUserInfo);
        }
        keep(message);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAttached(message);
                    callback.onSuccess(message);
                }
            }
        });
    }

    /**
     * Stand-in only: a message arrives from another member (set its sender with
     * setSenderUserId), as the IM service would deliver it. It is kept in its conversation and the
     * receive listener is told on the main thread.
     */
    public void receiveMessage(final Message message) {
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        keep(message);
        post(new Runnable() {
            @Override
            public void run() {
                if (receiveMessageListener != null) {
                    // The count of messages still queued is always 0 here, whereas RongCloud
                    // reports how many are left in a batch, such as after offline messages.
                    receiveMessageListener.onReceived(message, 0);
                }
            }
        });
    }

    /** The messages of a conversation, oldest first. */
    List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> messages = conversations.get(key(type, targetId));
        return messages == null ? new ArrayList<Message>() : new ArrayList<>(messages);
    }

    /** The registered template for a message's content type, or null. */
    IContainerItemProvider.MessageProvider getTemplate(MessageContent content) {
        for (IContainerItemProvider.MessageProvider template : templates) {
            if (template.getClass().getAnnotation(ProviderTag.class).messageContent() == content.getClass()) {
                return template;
            }
        }
        return null;
    }

    int getTemplateIndex(IContainerItemProvider.MessageProvider template) {
        return templates.indexOf(template);
    }

    int getTemplateCount() {
        return templates.size();
    }

    UserInfo getUserInfo(String userId) {
        return userId == null ? null : userInfos.get(userId);
    }

    Group getGroupInfo(String groupId) {
        return groupId == null ? null : groups.get(groupId);
    }

    private static void keep(Message message) {
        message.setMessageId(++lastMessageId);
        message.setSentTime(System.currentTimeMillis());
        String key = key(message.getConversationType(), message.getTargetId());
        List<Message> messages = conversations.get(key);
        if (messages == null) {
            messages = new ArrayList<>();
            conversations.put(key, messages);
        }
        messages.add(message);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.name() + ":" + targetId;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
