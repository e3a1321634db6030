/*
 * Plain holder for the reply to an uploaded face picture. toString prints all four fields together
 * for logging.
 */
package com.talleno.facesdk.network;

/**
 * Parsed reply to an uploaded face picture: the stored picture's key, whether the collection is
 * complete, the reason_type status ("0" to "9") and its message.
 */
public class FaceResponse {
    public String picUrl;

    public boolean hasComplete;

    public String status;

    public String desc;

    @Override
    public String toString() {
        return "FaceResponse{picUrl='" + picUrl + "', hasComplete=" + hasComplete + ", status='" + status
                + "', desc='" + desc + "'}";
    }
}
