package com.tools;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.SharedPreferenceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A disk cache of serialized objects (tweet lists, contacts, apps, the parsed beans.xml), one
 * file per name in the app's cache folder. A cache time above 0 makes entries older than that
 * many milliseconds count as missing; 0 keeps them until they are deleted.
 *
 * Built with a context or without one (then the application's); the bean factory can also set
 * cacheTime and context as properties.
 */
public class CacheUtils {

    private long cacheTime;

    private Context context;

    public CacheUtils() {
        this(0L, null);
    }

    public CacheUtils(long cacheTime) {
        this(cacheTime, null);
    }

    public CacheUtils(long cacheTime, Context context) {
        this.cacheTime = cacheTime;
        this.context = context;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** The key the calendar screens cache their data under, one per signed-in user. */
    public static String getCalendayCacheKey() {
        String uid = null;
        Context app = AppContext.getInstance();
        if (app != null) {
            uid = SharedPreferenceUtils.getInstances("account_settings", app).getString("key_user_id");
        }
        return "calendar_" + (uid == null ? "" : uid) + ".data";
    }

    /** The cache folder, or null while the application has not started. */
    private File getCacheDir() {
        Context ctx = context != null ? context : AppContext.getInstance();
        return ctx == null ? null : ctx.getCacheDir();
    }

    private File cacheFile(String name) {
        File dir = getCacheDir();
        return dir == null || name == null ? null : new File(dir, name);
    }

    /** Writes the object under the name, replacing what was there. False when it cannot be written. */
    public boolean saveObject(Serializable object, String name) {
        File file = cacheFile(name);
        if (file == null) {
            return false;
        }
        File tmp = new File(file.getPath() + ".tmp");
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
            out.writeObject(object);
            out.close();
            out = null;
            if (file.exists() && !file.delete()) {
                return false;
            }
            return tmp.renameTo(file);
        } catch (IOException e) {
            LogUtils.e("cannot cache " + name + ": " + e);
            tmp.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // already failed
                }
            }
        }
    }

    /**
     * The object stored under the name, or null when there is none, it has expired or it cannot
     * be read (an unreadable file is deleted).
     */
    public Object readObject(String name) {
        if (!isExistDataCache(name)) {
            return null;
        }
        File file = cacheFile(name);
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            return in.readObject();
        } catch (Exception e) {
            // A class that changed since the object was written, or a damaged file.
            LogUtils.e("cannot read cache " + name + ": " + e);
            file.delete();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // read is over
                }
            }
        }
    }

    /** Whether a cache file exists under the name and has not expired. */
    public boolean isExistDataCache(String name) {
        File file = cacheFile(name);
        if (file == null || !file.isFile()) {
            return false;
        }
        return cacheTime <= 0 || System.currentTimeMillis() - file.lastModified() <= cacheTime;
    }

    /** Deletes the cache stored under the name. */
    public boolean deleteCache(String name) {
        File file = cacheFile(name);
        return file != null && file.exists() && file.delete();
    }

    /** Deletes every cache file. */
    public void clear() {
        File dir = getCacheDir();
        if (dir != null) {
            clearCacheFolder(dir, System.currentTimeMillis());
        }
    }

    /**
     * Deletes the files under dir (folders included, recursively) last changed before
     * curTime, and returns how many files were deleted.
     */
    public int clearCacheFolder(File dir, long curTime) {
        int deleted = 0;
        if (dir == null || !dir.isDirectory()) {
            return 0;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return 0;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleted += clearCacheFolder(child, curTime);
                String[] left = child.list();
                if (left != null && left.length == 0) {
                    child.delete();
                }
            } else if (child.lastModified() < curTime && child.delete()) {
                deleted++;
            }
        }
        return deleted;
    }
}
