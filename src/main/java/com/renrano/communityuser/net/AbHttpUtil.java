/*
 * Keeps one shared instance per process, created on the first getInstance call, holding only the
 * application context and a debug flag that setDebug sets.
 */
package com.renrano.communityuser.net;

import android.content.Context;

/**
 * 功能描述:Http请求工具的单例. The screens only obtain it and switch on debug; every request goes
 * through HttpGetUtil, HttpPostUtil, HttpPutUtil and HttpDeleteUtil.
 */
public class AbHttpUtil {

    private static AbHttpUtil mAbHttpUtil = null;

    private Context mContext;

    /** 是否调试 */
    private boolean debug = false;

    private AbHttpUtil(Context context) {
        // The application context is kept rather than the caller's, so this process-wide instance
        // does not hold an Activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * 获取实例.
     *
     * @param context the context
     * @return the single instance
     */
    public static synchronized AbHttpUtil getInstance(Context context) {
        if (mAbHttpUtil == null) {
            mAbHttpUtil = new AbHttpUtil(context);
        }
        return mAbHttpUtil;
    }

    /**
     * 设置调试模式.
     *
     * @param debug the debug
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
