// Stand-in for RongCloud IM's MessageContent (io.rong.imlib.model): the base of every message type.
// A subclass carries an @MessageTag, turns itself into bytes with encode(), is rebuilt by a
// constructor taking those bytes, and is Parcelable.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;

    public MessageContent() {
    }

    public abstract byte[] encode();

    /** The sender's info, attached when RongIM.setMessageAttachedUserInfo(true) is on. */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
