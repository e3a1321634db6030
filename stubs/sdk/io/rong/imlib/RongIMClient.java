// Stand-in for RongCloud IM's RongIMClient (io.rong.imlib): the callback types of the IM connection.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {

    public enum ErrorCode {
        /** The message type was not registered with RongIM.registerMessageType. */
        MESSAGE_TYPE_NOT_REGISTERED
    }

    public static abstract class ConnectCallback {
        /** The token is empty, expired or wrong. */
        public abstract void onTokenIncorrect();

        /** Connected as the given user. */
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** A message arrived; left is the number still queued after it. */
        boolean onReceived(Message message, int left);
    }
}
