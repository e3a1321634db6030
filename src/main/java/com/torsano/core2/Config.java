/*
 * Holds SDK-wide constants: the SDK code and version string, a debug flag, and the switch API base
 * URL.
 */
package com.torsano.core2;

public class Config {

    public static final int SDK_CODE = 200;
    public static final String SDK_VERSION = "2.0.0";

    public static final boolean IS_DEBUG  = true;

    public static String SWITCH_API_HOST = "https://switch.example/switch-api/property/third/";
}
