// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi): the app initialises the map SDK
// once at start; the stand-in's map needs nothing set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
