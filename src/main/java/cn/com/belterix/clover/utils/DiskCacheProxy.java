/*
 * Implements the image loader's DiskCache by passing every call to one inner cache, chosen when
 * the object is built. The preferred cache is an LRU cache capped at 10 MB under one cache
 * directory, with a second directory given as the reserve. If building it throws IOException, an
 * unlimited cache in the default cache directory is used instead. The shared instance comes from
 * sInstance, whose create method builds it.
 */
package cn.com.belterix.clover.utils;

import android.graphics.Bitmap;

import cn.com.belterix.clover.AppContext;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DiskCacheProxy implements DiskCache {
	
	/**
	 * 1024 * 1024 * 10 = 10,485,760 bytes.
	 */
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10;
	private DiskCache cache;
	
	private DiskCacheProxy() {
		
		AppContext context = AppContext.getInstance();
		
		File reserveCacheDir	= StorageUtils.getCacheDirectory(context, false);
		File reserveDir	= new File(reserveCacheDir, "files");
		// A missing "files" subfolder is created, and a failed mkdir is ignored. The caches below
		// are given the parent directories, not these subfolders.
		if(!reserveDir.exists() && !reserveDir.mkdir()) {}
		
		File individualCacheDir = StorageUtils.getCacheDirectory(context, true);		
		File individualDir	= new File(individualCacheDir, "files");
		if(!individualDir.exists() && !individualDir.mkdir()) {}
			
		try {
			// Files are named by an MD5 of the image URI. The last argument of 0 sets no limit on
			// file count, so only the size cap applies.
			cache = new LruDiskCache(individualCacheDir, reserveCacheDir, new Md5FileNameGenerator(), DISK_CACHE_SIZE, 0);
		
		} catch (IOException e) {
			File cacheDir = StorageUtils.getCacheDirectory(context);
			cache = new UnlimitedDiskCache(cacheDir, reserveCacheDir, new Md5FileNameGenerator());
		}	
	}
		
	@Override
	public File getDirectory() {
		return cache.getDirectory();
	}

	@Override
	public File get(String imageUri) {
		return cache.get(imageUri);
	}

	@Override
	public boolean save(String imageUri, InputStream imageStream,
			IoUtils.CopyListener listener) throws IOException {
		return cache.save(imageUri, imageStream, listener);
	}

	@Override
	public boolean save(String imageUri, Bitmap bitmap) throws IOException {
		return cache.save(imageUri, bitmap);
	}

	@Override
	public boolean remove(String imageUri) {
		return cache.remove(imageUri);
	}

	@Override
	public void close() {
		cache.close();
	}

	@Override
	public void clear() {
		cache.clear();
	}
	
	/**
	 * Callers should take the instance from here, because the constructor is private.
	 */
	public static Singleton<DiskCacheProxy> sInstance = new Singleton<DiskCacheProxy>() {

        @Override
        protected DiskCacheProxy create() {
            return new DiskCacheProxy();
        }
		
    };
}
