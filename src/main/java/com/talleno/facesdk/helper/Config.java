/*
 * Server host and endpoint paths; DEFAULT_HOST is not final, and uploadStatus joins it to
 * UPLOAD_STATUS with a slash.
 */
package com.talleno.facesdk.helper;

public class Config {

    public static String DEFAULT_HOST = "https://api.facesdk.example";

    public static final String UPLOAD_STATUS = "yihao01-app-api/app/main/faceCollectionNotify";
    public static final String PARTNER_LOGIN = "yihao01-app-api/app/main/partnerLogin";
    public static final String RIGHT_GATHER = "yihao01-switch-api/app/door/getUserCardWithRight";


}
