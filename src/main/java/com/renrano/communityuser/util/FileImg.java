package com.renrano.communityuser.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 功能描述:保存视频预览图.
 */
public class FileImg {

    private static final String TAG = "FileImg";

    /**
     * 描述:把视频的预览帧存为 <外部存储>/communityuser/vp.png, the cover that the reporter screen
     * compresses and uploads.
     */
    public static void saveImage(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/communityuser");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "vp.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            Log.e(TAG, "saveImage: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    Log.e(TAG, "saveImage: " + e);
                }
            }
        }
    }
}
