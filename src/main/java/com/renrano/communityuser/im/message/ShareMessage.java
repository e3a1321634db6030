/*
 * Defines a custom IM message carried as UTF-8 JSON. encode writes the six share fields, and the
 * byte-array constructor reads them back. Parcel transport reuses the same JSON bytes, so
 * writeToParcel and CREATOR follow whatever encode and the decoding constructor do. The tag
 * registers the type under "app:share" as stored and counted.
 */
package com.renrano.communityuser.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A share card sent to an IM group: the shared item's id, title, link, text, image and type
 * ("0" goods, "1" flea market, "2" activity vote, "3" party vote, "4" group-on, "5" activity,
 * "6" party publicity, "7" speak).
 */
@MessageTag(value = "app:share", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class ShareMessage extends MessageContent {

    private String shareId;
    private String shareTitle;
    private String shareUrl;
    private String shareContent;
    private String shareImgUrl;
    private String shareType;

    /**
     * Builds an outgoing message. A null field is left out of the JSON by put and decodes as an
     * empty string.
     */
    public ShareMessage(String shareId, String shareTitle, String shareUrl, String shareContent, String shareImgUrl, String shareType) {
        this.shareId = shareId;
        this.shareTitle = shareTitle;
        this.shareUrl = shareUrl;
        this.shareContent = shareContent;
        this.shareImgUrl = shareImgUrl;
        this.shareType = shareType;
    }

    public ShareMessage(byte[] data) {
        try {
            // A key missing from the JSON reads as "" through optString. Malformed JSON fails
            // before any assignment, so all six fields stay null.
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            shareId = json.optString("shareId");
            shareTitle = json.optString("shareTitle");
            shareUrl = json.optString("shareUrl");
            shareContent = json.optString("shareContent");
            shareImgUrl = json.optString("shareImgUrl");
            shareType = json.optString("shareType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // These key names must match the ones read in the byte-array constructor, or that
            // field is lost between send and receive.
            json.put("shareId", shareId);
            json.put("shareTitle", shareTitle);
            json.put("shareUrl", shareUrl);
            json.put("shareContent", shareContent);
            json.put("shareImgUrl", shareImgUrl);
            json.put("shareType", shareType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // UTF-8 is used on both sides, so non-ASCII titles and text survive the round trip.
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getShareId() {
        return shareId;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public String getShareType() {
        return shareType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeByteArray pairs with createByteArray in CREATOR; changing one side without the
        // other breaks unparceling.
        dest.writeByteArray(encode());
    }

    public static final Parcelable.Creator<ShareMessage> CREATOR = new Parcelable.Creator<ShareMessage>() {
        @Override
        public ShareMessage createFromParcel(Parcel source) {
            return new ShareMessage(source.createByteArray());
        }

        @Override
        public ShareMessage[] newArray(int size) {
            return new ShareMessage[size];
        }
    };
}
