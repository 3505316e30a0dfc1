/*
 * Writes processed bitmaps as JPEG copies under a "formats" folder on external storage and builds
 * the list of files to upload from Bimp's shared lists. saveBitmap records each written path in
 * Bimp.pubPicPaths, and listFiles turns that list back into File objects. fillListInDrr chooses
 * between the original selected paths in Bimp.drr and these copies, depending on the
 * "upload_orgin" preference. fillListInDir wraps that result in FoxBitmap descriptors with fresh
 * ids.
 */
package com.elrazo.multiselectalbum;

import android.graphics.Bitmap;
import android.os.Environment;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.StringUtils;

import com.media.FoxBitmap;
import com.tools.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlbumFileUtils
{

    /**
     * Evaluated once when the class loads. Every name is appended directly to it, so it must end
     * with '/'.
     */
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/formats/";

    public static File saveBitmap(Bitmap bm, String picName) throws IOException
    {
        File file = null;
        try
        {
            // An empty name checks the SDPATH folder itself, and mkdir creates only that last
            // level.
            if (!isFileExist(""))
            {
                createSDDir("");
            }
            String path = SDPATH + picName + ".JPEG";
            // The path is registered before writing and removed again if the stream cannot be
            // opened; the File object is still returned in that case.
            Bimp.pubPicPaths.add(path);
            file = new File(path);
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90, whatever the source format was.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            LogUtils.e("已经保存");
        }
        catch (FileNotFoundException e)
        {
            Bimp.pubPicPaths.remove(SDPATH + picName + ".JPEG");
            e.printStackTrace();
        }

        return file;
    }

    public static File createSDDir(String dirName) throws IOException
    {
        File dir = new File(SDPATH + dirName);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            System.out.println("createSDDir:" + dir.getAbsolutePath());
            System.out.println("createSDDir:" + dir.mkdir());
        }
        return dir;
    }

    public static boolean isFileExist(String fileName)
    {
        File file = new File(SDPATH + fileName);
        file.isFile();
        return file.exists();
    }

    public static void delFile(String fileName)
    {
        File file = new File(SDPATH + fileName);
        if (file.isFile())
        {
            file.delete();
        }
        file.exists();
    }

    private static String getFileNameNoExt(File file)
    {
        String fileName = file.getName();
        // Cuts at the first dot, so "photo.v2.jpg" gives "photo". With no dot, indexOf returns -1
        // and substring throws.
        return fileName.substring(0, fileName.indexOf("."));
    }

    public static List<File> fillListInDrr(AppContext appContext)
    {
        List<File> files = new ArrayList<File>();
        List<String> fileNames = new ArrayList<String>();
        // When true, the selected originals are uploaded unchanged and the saved copies are
        // ignored.
        boolean isOriginPhoto = AppContext.getSharedPreferenceUtils().getBoolean("upload_orgin");
        if (isOriginPhoto)
        {
            for (String path : Bimp.drr)
            {
                files.add(new File(path));
            }
        }
        else
        {
            for (String path : Bimp.drr)
            {
                // An existing GIF is uploaded as the original. Its source base name is looked up
                // in Bimp.records to get the name its JPEG copy was saved under, so that copy is
                // skipped below. Example: "anim.gif" recorded as "123" excludes "123.JPEG".
                if (path != null && "gif".equals(FileUtils.getExt(path)))
                {
                    File file = new File(path);
                    if (file.exists())
                    {
                        files.add(file);
                        String srcName = getFileNameNoExt(file);
                        String srcName1 = Bimp.records.get(srcName);
                        fileNames.add(srcName1);
                    }
                }
            }//移除源文件添加已经改过名的文件
            for (File file : listFiles())
            {
                if (file != null && !fileNames.contains(getFileNameNoExt(file)))
                {
                    files.add(file);
                }
            }
        }
        return files;
    }

    public static List<FoxBitmap> fillListInDir(AppContext appContext)
    {
        List<FoxBitmap> bitmaps = new ArrayList<FoxBitmap>();
        FoxBitmap foxBitmap = null;
        // Each call to fillListInDrr rebuilds the list, and the loop uses a second call.
        if (!CollectionUtils.isEmpty(fillListInDrr(appContext)))
        {
            for (File file : fillListInDrr(appContext))
            {
                String picturePath = file.getPath();
                // A new UUID plus the source extension, so ids differ on every call.
                String pictureId = StringUtils.getUUID();
                String ext = FileUtils.getExt(picturePath);
                foxBitmap = new FoxBitmap();
                foxBitmap.setId(pictureId + "." + ext);
                // Rounded kilobytes: 1536 bytes gives 1.5, which rounds to 2.
                foxBitmap.setSize(Math.round(file.length() / 1024.f));
                foxBitmap.setUri(picturePath);
                foxBitmap.obj = file.getName();
                bitmaps.add(foxBitmap);
            }
        }
        return bitmaps;
    }

    public static List<File> listFiles()
    {
        List<File> files = new ArrayList<File>();
        for (String path : Bimp.pubPicPaths)
            files.add(new File(path));
        return files;
    }

    /**
     * False when the file is missing or when any exception occurs during the check.
     */
    public static boolean fileIsExists(String path)
    {
        try
        {
            File f = new File(path);
            if (!f.exists())
            {
                return false;
            }

        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }
}
