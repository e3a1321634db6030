/*
 * Holds process-wide static flags and two helpers, one that writes debug-gated logcat output and
 * one that shows a short toast.
 */
package com.renrano.communityuser.global;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * @ClassName: AbAppData 
 * @Description: 保存应用程序数据
 */
public class AbAppData {
    
    /** 用于测试. */
    public static boolean DEBUG = true;
    
    /** 是否初始监控. */
    public static boolean mMonitorOpened  = false;
    
    /** 开始记录日志的时间. */
    public static long startLogTimeInMillis = 0;

    /**
     * 
     * @Description: 打印信息
     * @param tag
     * @param msg
     */
    public static void printLog(String tag,String msg) {
        // When DEBUG is false the message is dropped; DEBUG is not final, so this can change at
        // runtime.
        if (DEBUG) Log.d(tag,msg);
    }
    
    public static void printToast (Activity mContext,String msg) {
        Toast.makeText(mContext, msg,Toast.LENGTH_SHORT).show();
    }
    
   
}
