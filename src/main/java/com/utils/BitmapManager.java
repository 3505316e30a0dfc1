/*
 * Wraps the shared Universal Image Loader singleton. The constructor configures it with the app
 * context and prepares reusable DisplayImageOptions presets. Each display method then picks or
 * builds options and hands a URI and view to ImageLoader. Local files, assets and drawables become
 * URIs through the library's scheme prefixes. Cache helpers remove or read memory entries by keys
 * of the form uri_WIDTHxHEIGHT and disk entries by raw URI, so a memory lookup only hits with the
 * same target size used at load time.
 */
package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.CircleBitmapDisplayer;
import cn.com.belterix.clover.common.CustomDecoder;
import cn.com.belterix.clover.common.OkImageDownloader;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tools.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * @ Description: 图片加载管理器
 * @ Notice: 加载大图时注意OOM
 */
public class BitmapManager {
    public static final String TAG = "FoxUtils-BitmapManager";
    /**
     * Corner radius in pixels, passed as-is to RoundedBitmapDisplayer.
     */
    private static final int corner_Radius = 12;

    private DisplayImageOptions defaultAvatarOptions;// 默认用户头像参数配置
    private DisplayImageOptions circleOptions;// 默认圆圈头像参数配置
    private DisplayImageOptions defaultForumAvatarOptions;// 默认论坛头像参数配置
    private DisplayImageOptions defaultAppLocalIconOptions;// 应用默认图标参数配置
    private DisplayImageOptions defaultOptions; // 默认可变参数


    /**
     * Runs at every construction, but UIL ignores init on an already initialized instance, so the
     * first configuration stays in effect.
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Priority 5 − 2 = 3, so loader threads run below normal-priority threads such as the UI
        // thread.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // Keeps one decoded size per URI in memory, dropping the older size when a new one is
        // cached.
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        // LIFO: the newest request runs first, so rows just scrolled into view load before older
        // ones.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.imageDownloader(new OkImageDownloader(context));
        config.imageDecoder(new CustomDecoder(false)); // 使用自定义CustomDecoder
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * The avatar and forum presets differ only in placeholder and both round corners.
     * defaultOptions keeps square corners and applies EXIF rotation. RGB_565 uses 2 bytes per
     * pixel instead of ARGB_8888's 4 and drops transparency.
     */
    public BitmapManager() {
        // 初始化ImageLoader图片加载类
        initImageLoader(AppContext.getInstance());

        // 初始化头像默认参数配置
        defaultAvatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar) // 设置默认图片
                .showImageForEmptyUri(R.drawable.default_avatar) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_avatar) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 是否缓存到内存中
                .cacheOnDisk(true) // 是否缓存到磁盘
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(corner_Radius)) // 是否圆角显示
                .build();

        // 初始化默认论坛头像参数配置
        defaultForumAvatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.interaction_group) // 设置默认图片
                .showImageForEmptyUri(R.drawable.interaction_group) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.interaction_group) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 是否缓存到内存中
                .cacheOnDisk(true) // 是否缓存到磁盘
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(corner_Radius)) // 是否圆角显示
                .build();

        // 初始化默认可变参数
        defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.half_rect_bg) // 设置默认图片
                .showImageForEmptyUri(R.drawable.half_rect_bg) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.half_rect_bg) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 是否缓存到内存中
                .cacheOnDisk(true) // 是否缓存到磁盘
                .considerExifParams(true) // 图片的旋转角度
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    /**
     * 从本地文件路径加载图片
     */
    public void displayImageFile(String mFilePath, ImageView mIView) {
        // No disk copy is written, since the source is already a local file.
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 是否缓存到内存中
                .cacheOnDisk(false) // 是否缓存到磁盘
                .considerExifParams(true) // 图片的旋转角度
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        displayImage(ImageDownloader.Scheme.FILE.wrap(mFilePath), mIView, mOptions);
    }

    public void loadBitmapFromAssets(String mFilePath, ImageView mIView) {
        displayImage(ImageDownloader.Scheme.ASSETS.wrap(mFilePath), mIView);
    }

    public void loadBitmapFromDrawable(int mResId, ImageView mIView) {
        displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(mResId)), mIView);
    }

    /**
     * 加载用户头像图片
     */
    public void displayAvatarImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, defaultAvatarOptions);
    }

    /**
     * build() forces RGB_565. A target size is passed only when both fixed sides are positive;
     * otherwise null lets the loader take the size from the view. Either listener may be null.
     */
    public void displayImage(String url, ImageView imageView, ImageLoaderBuilder builder) {
        DisplayImageOptions options = builder.build();
        ImageSize target;
        if (builder.getFixHeight() > 0 && builder.getFixWidth() > 0) {
            target = new ImageSize(builder.getFixWidth(), builder.getFixHeight());
        } else {
            target = null;
        }
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), options, target, builder.getImageloadingListener(), builder.getImageProgressListener());
    }

    /**
     * 加载用户圆圈头像图片
     */
    public void displayCircleAvatarImage(String url, final ImageView imageView, final int def) {
        // Built lazily on first use and then shared. No placeholder images are set; the listener
        // below supplies one.
        if (circleOptions == null) {
            circleOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true) // 是否缓存到内存中
                    .cacheOnDisk(false) // 是否缓存到磁盘
                    .bitmapConfig(Bitmap.Config.RGB_565).displayer(new CircleBitmapDisplayer(0)) // 是否圆角显示
                    .build();
        }

        // onLoadingStarted decodes the def resource on every call and shows it as a circular
        // drawable until the real image replaces it.
        ImageLoader.getInstance().displayImage(url, imageView, circleOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                ((ImageView) view).setImageDrawable(new CircleBitmapDisplayer.CircleDrawable(BitmapFactory.decodeResource(AppContext.getInstance().getResources(), def), 0));
            }
        });

    }

    /**
     * 加载论坛头像图片
     */
    public void displayForumAvatarImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, defaultForumAvatarOptions);
    }

    public void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, defaultOptions);
    }

    /**
     * def covers empty URIs and failures but not the loading phase; these options are rebuilt on
     * each call.
     */
    public void displayImage(String url, ImageView imageView, int def) {
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(def) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(def) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 是否缓存到内存中
                .cacheOnDisk(true)   // 是否缓存到磁盘
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        displayImage(url, imageView, mOptions);
    }

    public void displayImage(String url, ImageView imageView, DisplayImageOptions mOptions) {
        ImageLoader.getInstance().displayImage(url, imageView, mOptions);
    }

    /**
     * 加载应用图标
     */
    public void displayAppIcon(ImageView imageView, String url) {
        // A square target of the list item height, so the icon is decoded at that size whatever
        // the view measures.
        int iconDefaultSize = AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.file_list_item_height);
        ImageLoaderBuilder builder = new ImageLoaderBuilder();
        // build1 with a nonzero resource sets the default icon for loading, failure and empty URI,
        // and enables memory and disk caching.
        builder.build1(R.drawable.app_default)
                .fixWidth(iconDefaultSize)
                .fixHeight(iconDefaultSize)
                .displayer(new CircleBitmapDisplayer(0));
        displayImage(url, imageView, builder);
    }

    /**
     * 加载本地应用列表图标
     */
    public void displayAppLocalIcon(ImageView imageView, String url) {
        if (defaultAppLocalIconOptions == null) {
            defaultAppLocalIconOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.app_default) // 设置默认图片
                    .showImageForEmptyUri(R.drawable.app_default) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.app_default) // 设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true) // 是否缓存到内存中
                    .cacheOnDisk(false) // 是否缓存到磁盘
                    .bitmapConfig(Bitmap.Config.RGB_565).displayer(new CircleBitmapDisplayer(0)) // 是否圆角显示
                    .build();
        }

        ImageLoader.getInstance().displayImage(url, imageView, defaultAppLocalIconOptions);
    }

    /**
     * 加载不缓存的圆角图片
     */
    public void loadNoCacheBitmap(String url, ImageView imageView) {
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false) // 是否缓存到内存中
                .cacheOnDisk(false) // 是否缓存到磁盘
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(corner_Radius)) // 是否圆角显示
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, mOptions);
    }

    /**
     * 显示带圆角的图片
     */
    public void displayRoundImage(String url, ImageView imageView, int defResId) {
        // A positive id selects per-call placeholders with memory-only caching. Zero or a negative
        // id falls back to the avatar preset, which also caches on disk.
        if (defResId > 0) {
            DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defResId) // 设置默认图片
                    .showImageForEmptyUri(defResId) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(defResId) // 设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true) // 是否缓存到内存中
                    .cacheOnDisk(false) // 是否缓存到磁盘
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(corner_Radius)) // 是否圆角显示
                    .build();
            ImageLoader.getInstance().displayImage(url, imageView, mOptions);
        } else {
            ImageLoader.getInstance().displayImage(url, imageView, defaultAvatarOptions);
        }
    }

    /**
     * 清除前景图片缓存
     */
    public void clearFrontCache(Context context, String url) {
        // The size must equal what loadFrontCover reports through its ImageAware. Otherwise the
        // generated key (e.g. "u_1080x400" for url "u") misses the cached bitmap.
        int width = UIhelper.getScreenWidth();
        int height = context.getResources().getDimensionPixelSize(R.dimen.personal_cover_height);
        ImageSize mImageSize = new ImageSize(width, height);
        String CacheKey = MemoryCacheUtils.generateKey(url, mImageSize);
        ImageLoader.getInstance().getMemoryCache().remove(CacheKey);
        ImageLoader.getInstance().getDiskCache().remove(url);
    }

    /**
     * 加载前景图片
     *
     * @param url       : 加载的路径
     * @param view      : 显示的imageview
     * @return boolean : 始终为true
     */
    public boolean loadFrontCover(String url, final String cachePath, final String fileName, ImageView view) {
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.preview_backgroud_4) // 设置默认图片
                .showImageForEmptyUri(R.drawable.preview_backgroud_4) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.preview_backgroud_4) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 是否缓存到内存中
                .cacheOnDisk(true) // 是否缓存到磁盘
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Screen width and cover height replace the view's own measurements, so the decode size
        // and memory key stay fixed even before layout.
        final int width = UIhelper.getScreenWidth();
        final int height = view.getContext().getResources().getDimensionPixelSize(R.dimen.personal_cover_height);

        // 固定宽高（屏幕宽度、封面高度）的ImageAware
        ImageAware mImageAware = new ImageViewAware(view) {
            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }
        };

        ImageLoader.getInstance().displayImage(url, mImageAware, mOptions);

        return true;
    }

    /**
     * 获取图片缓存所在路径
     */
    public String getBitmapFilePathFromDiskCache(String imageUrl) {
        // Returns null when the disk cache has no existing file for this URI.
        File diskFile = ImageLoader.getInstance().getDiskCache().get(imageUrl);
        if (diskFile != null && diskFile.exists()) {
            return diskFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * 获取内存中的图片缓存
     */
    public Bitmap getMemoryBitmap(String imageUrl, ImageSize targetSize) {
        // targetSize must match the size used when loading; a different size gives a different key
        // and a null result.
        String CacheKey = MemoryCacheUtils.generateKey(imageUrl, targetSize);
        return ImageLoader.getInstance().getMemoryCache().get(CacheKey);
    }

    /**
     * 清除内存缓存
     */
    public void clearMemoryCache(String memoryCacheKey) {
        // Expects the full memory key, not the bare URL.
        ImageLoader.getInstance().getMemoryCache().remove(memoryCacheKey);
    }

    /**
     * 清除全部的内存缓存
     */
    public void clearMemoryCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * 清除图片缓存
     */
    public void clearCache() {
        // Clears only the disk cache; memory entries remain until clearMemoryCache.
        ImageLoader.getInstance().clearDiskCache();
    }

    /**
     * 判断图片是否已经缓存
     */
    public boolean imageExists(String imageUrl) {
        if (imageUrl == null)
            return false;
        Bitmap mBitmap = ImageLoader.getInstance().getMemoryCache().get(imageUrl);
        // Either cache is enough; the disk is only checked when memory returns null.
        if (mBitmap == null) {
            File mImageFile = ImageLoader.getInstance().getDiskCache().get(imageUrl);
            if (mImageFile == null || !mImageFile.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 删除指定图片的磁盘缓存文件
     */
    public void removeDiskCache(String imageUrl) {
        DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
        File mDiskFile = diskCache.get(imageUrl);
        if (mDiskFile != null && mDiskFile.exists()) {
            // Zero-length files are left in place.
            if (mDiskFile.length() > 0) {
                mDiskFile.delete();
            }
        }
    }

    /**
     * 暂停图片加载请求的任务
     */
    public void pause() {
        // Queued load tasks wait until resume is called.
        ImageLoader.getInstance().pause();
    }

    /**
     * 恢复图片加载请求的任务
     */
    public void resume() {
        ImageLoader.getInstance().resume();
    }

    /**
     * 取消当前ImageView关联的Imageloader任务
     */
    public void cancelDisplayTask(ImageView imageView) {
        // Stops the task bound to this view, so a recycled view doesn't receive an older URI's
        // image.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
    }

    /**
     * 将URL对应的图片异步加载到内存中
     */
    public void loadImage(String imageUrl, ImageloadingListener listener) {
        // Decodes into memory only. Nothing is bound to a view, and results arrive through the
        // listener.
        ImageLoader.getInstance().loadImage(imageUrl, listener);
    }

    /**
     * 计算缓存的占用大小
     */
    public long getCacheSize() throws IOException {
        // Size of the directory the disk cache reports; the IOException comes from FileUtils.
        File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
        return FileUtils.getDirSize(dir);
    }
}
