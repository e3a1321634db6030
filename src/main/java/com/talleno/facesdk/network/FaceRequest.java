/*
 * Plain field holder for one face-collection request; Gson writes its public fields as JSON.
 */
package com.talleno.facesdk.network;

/**
 * Body of a face-collection request, sent as JSON: the user id, the operation ("add" with a
 * picture, "delete" with an empty one) and the picture as Base64 text.
 */
public class FaceRequest {
    public String id;

    public String operate;

    public String pic;
}
