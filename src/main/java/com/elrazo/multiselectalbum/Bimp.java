/*
 * Static state shared by the picture loader, the file helpers and the clearing methods. drr holds
 * the chosen source paths. max counts how many of them have been decoded, and bmp holds the
 * decoded bitmaps in the same order. pubPicPaths lists the saved JPEG copies, records maps a
 * source base name to its copy's name, and oriCameraPaths lists the camera originals. The two
 * destory methods and clearRecords delete files, broadcast a media scan for each and reset these
 * lists.
 */
package com.elrazo.multiselectalbum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.com.belterix.clover.AppContext;

import com.tools.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bimp
{
    public static int max = 0;
    public static List<Bitmap> bmp = new ArrayList<Bitmap>();
    public static List<ImageItem> imageItems = new ArrayList<ImageItem>();
    public static List<String> drr = new ArrayList<String>();
    public static List<String> pubPicPaths = new ArrayList<String>();
    public static Map<String, String> records = new HashMap<String, String>();
    public static List<String> oriCameraPaths = new ArrayList<String>();

    /**
     * A first pass reads only the dimensions, and a second stream decodes at the chosen
     * power-of-two sample size. Example: for 3000x2000, i=1 gives 1500x1000, and i=2 gives 750, so
     * inSampleSize is 4.
     */
    public static Bitmap revitionImageSize(String path) throws IOException
    {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int i = 0;
        Bitmap bitmap = null;
        // halve the size until one side is at most 800 pixels
        while (true)
        {
            if ((options.outWidth >> i <= 800) || (options.outHeight >> i <= 800))
            {
                in = new BufferedInputStream(new FileInputStream(new File(path)));
                options.inSampleSize = (int) Math.pow(2.0, i);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(in, null, options);
                break;
            }
            i += 1;
        }
        return bitmap;
    }

    public static void destory()
    {
        imageItems.clear();
        // The bitmaps are recycled, and drr and max are reset, only when at least one bitmap was
        // loaded.
        if (bmp.size() > 0)
        {
            for (Bitmap b : bmp)
                b.recycle();
            bmp.clear();
            drr.clear();
            max = 0;
        }

        // Each deleted file is scanned so the media store drops its entry.
        for (String imgFileName : pubPicPaths)
        {
            FileUtils.deleteFile(imgFileName);
            scanPhoto(AppContext.getInstance(), imgFileName);
        }
        for (String imgFileName : oriCameraPaths)
        {
            FileUtils.deleteFile(imgFileName);
            scanPhoto(AppContext.getInstance(), imgFileName);
        }
        pubPicPaths.clear();
        oriCameraPaths.clear();
    }

    public static void destory(List<String> paths)
    {
        for (String imgFileName : paths)
        {
            FileUtils.deleteFile(imgFileName);
            scanPhoto(AppContext.getInstance(), imgFileName);
        }
    }

    /**
     * 清空bmp，和“拍照生成的路径”，
     */
    public static void clearRecords()
    {
        // pubPicPaths is cleared along with drr only when bitmaps exist, and its files are left on
        // disk.
        if (bmp.size() > 0)
        {
            for (Bitmap b : bmp)
                b.recycle();
            bmp.clear();
            drr.clear();
            pubPicPaths.clear();
            max = 0;
        }
        for (String imgFileName : oriCameraPaths)
        {
            FileUtils.deleteFile(imgFileName);
            scanPhoto(AppContext.getInstance(), imgFileName);
        }
        oriCameraPaths.clear();
    }

    /**
     * The broadcast asks the media scanner to refresh the entry for this path.
     */
    public static void scanPhoto(Context ctx, String fileName)
    {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(fileName);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        ctx.sendBroadcast(mediaScanIntent);
    }
}
