/*
 * Measures and deletes files in cache and files folders: sizes are summed recursively and
 * formatted by SettingActivity, and deletion walks each tree depth first so folders are empty
 * before their own delete.
 */
package com.renrano.communityuser.server;

import android.content.Context;
import android.os.Environment;

import com.renrano.communityuser.ui.SettingActivity;

import java.io.File;

/**
 * 功能描述:缓存的计算与清除.
 */
public class DataCleanManager {

    /**
     * 描述:缓存大小, the size of dir plus that of the folder at filePath, formatted as
     * SettingActivity.getFormatSize does (e.g. "1.50MB").
     */
    public static String getCacheSize(File dir, String filePath) throws Exception {
        // A missing dir or path counts as zero rather than failing.
        long size = getFolderSize(dir) + getFolderSize(new File(filePath));
        return SettingActivity.getFormatSize(size);
    }

    /**
     * 描述:删除目录下的文件, and the folder itself when deleteThisPath is true.
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (filePath == null || filePath.length() == 0) {
            return;
        }
        File file = new File(filePath);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Children are always removed, folders included; only the top folder obeys
                    // deleteThisPath.
                    deleteFolderFile(f.getAbsolutePath(), true);
                }
            }
        }
        // A plain file at filePath is deleted even when deleteThisPath is false; with false a
        // folder is emptied but kept, so the cache folder survives.
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }

    /**
     * 描述:清除外部cache下的内容(/mnt/sdcard/Android/data/包名/cache).
     */
    public static void cleanExternalCache(Context context) {
        // getExternalCacheDir gives null when shared storage is unavailable, so both checks come
        // before using it.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalCacheDir() != null) {
            deleteFolderFile(context.getExternalCacheDir().getAbsolutePath(), false);
        }
    }

    /**
     * 描述:清除/data/data/包名/files下的内容.
     */
    public static void cleanFiles(Context context) {
        deleteFolderFile(context.getFilesDir().getAbsolutePath(), false);
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles gives null on an I/O error, which then counts as an empty folder.
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }
}
