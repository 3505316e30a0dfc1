/*
 * Checks whether external storage is mounted and builds paths under its root. getSdCardPath
 * returns that root with a trailing separator, or null when storage is unmounted.
 */
package com.tools;

import android.os.Environment;

import cn.com.belterix.util.StringUtils;

import java.io.File;

public class SdCardUtils {

    /**
     * 判断SDCARD是否存在
     *
     * @return true为存在
     */
    public static boolean isSdCardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取SD卡根目录路径
     *
     * @return SD卡存在返回路径否则为null
     */
    public static String getSdCardPath() {
        return isSdCardExist() ? Environment.getExternalStorageDirectory()
                                            .toString() + File.separator : null;
    }

    /**
     * 格式化SDCARD路径
     *
     * @param path
     * @return
     */
    public static String foarmatSdCardPath(String path) {
        if (isSdCardExist()) {
            String sdcardPath = getSdCardPath();
            // A path already starting with the root is returned unchanged; otherwise the root and
            // path are passed to concat. When storage is unmounted, the path comes back as given.
            return !StringUtils.isEmpty(sdcardPath) && path.startsWith(sdcardPath) ? path
                    : StringUtils.concat(new Object[]{sdcardPath, path});
        }
        return path;
    }
}
