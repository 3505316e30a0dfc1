package com.elrazo.multiselectalbum;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.utils.TimeSorter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the pictures of the device from MediaStore and groups them by folder (bucket). When the
 * picker was opened from a chat, the videos are listed too, so they can be sent. Shared by the
 * album screens through getHelper(); curBucket is the folder opened in the grid screen.
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    /**
     * Folder shown by ImageGridActivity; its image list is read back by AlbumActivity.
     */
    public ImageBucket curBucket;

    private ContentResolver cr;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper() {
        if (instance == null)
            instance = new AlbumHelper();
        return instance;
    }

    public void init(Context context) {
        if (cr == null)
            cr = context.getApplicationContext().getContentResolver();
    }

    /**
     * Folders with their pictures (and videos from a chat), newest first, each folder's list
     * newest first. Empty when nothing can be read.
     */
    public List<ImageBucket> getImagesBucketList() {
        Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        if (cr == null)
            return new ArrayList<ImageBucket>();
        readImages(buckets, readThumbnails(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA));
        if (withVideos()) {
            readVideos(buckets, readThumbnails(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA));
        }
        List<ImageBucket> result = new ArrayList<ImageBucket>();
        for (ImageBucket bucket : buckets.values()) {
            if (bucket.imageList.isEmpty())
                continue;
            TimeSorter.sort(bucket.imageList);
            bucket.count = bucket.imageList.size();
            result.add(bucket);
        }
        TimeSorter.sort(result);
        return result;
    }

    /**
     * Videos go with pictures only when picking for a chat.
     */
    private boolean withVideos() {
        AppContext app = AppContext.getInstance();
        String action = app != null ? app.getCameraAction() : null;
        return "start_from_chat".equals(action) || "chat_video".equals(action);
    }

    /**
     * Media id to thumbnail path.
     */
    private Map<String, String> readThumbnails(Uri uri, String idColumn, String dataColumn) {
        Map<String, String> thumbnails = new HashMap<String, String>();
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, new String[] { idColumn, dataColumn }, null, null, null);
            if (cursor == null)
                return thumbnails;
            int idIndex = cursor.getColumnIndex(idColumn);
            int dataIndex = cursor.getColumnIndex(dataColumn);
            while (cursor.moveToNext()) {
                thumbnails.put(cursor.getString(idIndex), cursor.getString(dataIndex));
            }
        } catch (RuntimeException e) {
            // No thumbnails can be read; the pictures themselves are shown.
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return thumbnails;
    }

    private void readImages(Map<String, ImageBucket> buckets, Map<String, String> thumbnails) {
        String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED };
        readMedia(buckets, thumbnails, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, false);
    }

    private void readVideos(Map<String, ImageBucket> buckets, Map<String, String> thumbnails) {
        String[] columns = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED };
        readMedia(buckets, thumbnails, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, true);
    }

    /**
     * Adds the files of uri to their folders; columns are id, path, folder id, folder name, size
     * and modification time (seconds). Files missing on disk are skipped.
     */
    private void readMedia(Map<String, ImageBucket> buckets, Map<String, String> thumbnails, Uri uri,
            String[] columns, boolean isVideo) {
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, columns, null, null, columns[5] + " DESC");
            if (cursor == null)
                return;
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                String path = cursor.getString(1);
                if (TextUtils.isEmpty(path) || !new File(path).exists())
                    continue;
                String bucketId = cursor.getString(2);
                String bucketName = cursor.getString(3);
                if (bucketId == null)
                    bucketId = "";
                ImageBucket bucket = buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = bucketName;
                    bucket.imageList = new ArrayList<ImageItem>();
                    buckets.put(bucketId, bucket);
                }
                ImageItem item = new ImageItem();
                item.imageId = id;
                item.imagePath = path;
                item.thumbnailPath = thumbnails.get(id);
                item.imageSize = String.valueOf(cursor.getLong(4));
                // MediaStore keeps seconds; the items are compared in milliseconds.
                item.modifyDate = cursor.getLong(5) * 1000L;
                item.isVideo = isVideo;
                bucket.imageList.add(item);
            }
        } catch (RuntimeException e) {
            // Storage not readable: the folders found so far are kept.
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
