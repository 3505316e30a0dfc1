package com.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.WebvFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Files on the device: building the app's paths, saving downloads, opening files in other apps,
 * sizes and kinds by suffix.
 */
public class FileUtils {

    /** Told the content length when a download starts (-1 when the server gives none). */
    public interface OnFileDownloadListener {
        void onFileDownloading(long contentLength);
    }

    /** Told the number of bytes written by each step of saving a download. */
    public interface OnFileSaveListener {
        void onFileSaving(long fileSavingLength);
    }

    /** Suffix of the partial file a download is written to until it is complete. */
    private static final String TMP_SUFFIX = ".tmp";

    private static final int BUFFER_SIZE = 8192;

    /** Authority of the app's FileProvider, when the manifest declares one. */
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    private static final Set<String> IMAGES = set("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final Set<String> VIDEOS = set("mp4", "3gp", "m4v", "avi", "rm", "rmvb", "mkv", "mov",
            "wmv", "flv", "mpg", "mpeg", "webm", "ts", "f4v");
    private static final Set<String> AUDIOS = set("mp3", "amr", "wav", "wma", "aac", "m4a", "ogg", "flac",
            "ape", "mid", "midi");
    private static final Set<String> DOCUMENTS = set("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf",
            "txt", "wps", "et", "dps", "rtf");
    /** Video formats the platform player plays. */
    private static final Set<String> PLAYABLE_VIDEOS = set("mp4", "3gp", "m4v", "webm", "mkv", "ts");
    /** Audio formats the platform player plays. */
    private static final Set<String> PLAYABLE_AUDIOS = set("mp3", "amr", "wav", "aac", "m4a", "ogg", "flac",
            "mid", "midi");

    /** Mime types the platform table may lack. */
    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        MIME_TYPES.put("amr", "audio/amr");
        MIME_TYPES.put("apk", "application/vnd.android.package-archive");
        MIME_TYPES.put("wps", "application/vnd.ms-works");
        MIME_TYPES.put("et", "application/vnd.ms-excel");
        MIME_TYPES.put("dps", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("rmvb", "video/x-pn-realvideo");
        MIME_TYPES.put("rm", "video/x-pn-realvideo");
        MIME_TYPES.put("flv", "video/x-flv");
        MIME_TYPES.put("f4v", "video/x-f4v");
        MIME_TYPES.put("ape", "audio/ape");
    }

    private static Set<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    /**
     * Joins the parts into a folder path ending with a separator, one separator between parts:
     * ("/sdcard/", "Clover", "images") gives "/sdcard/Clover/images/". Null or empty parts are
     * skipped (the storage root is null when no card is mounted).
     */
    public static String buildFilePath(String... parts) {
        StringBuilder builder = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                if (part == null || part.length() == 0) {
                    continue;
                }
                if (builder.length() > 0 && builder.charAt(builder.length() - 1) != File.separatorChar) {
                    builder.append(File.separatorChar);
                }
                if (builder.length() > 0 && part.charAt(0) == File.separatorChar) {
                    part = part.substring(1);
                }
                builder.append(part);
            }
        }
        if (builder.length() == 0 || builder.charAt(builder.length() - 1) != File.separatorChar) {
            builder.append(File.separatorChar);
        }
        return builder.toString();
    }

    /** The folder of {@link #buildFilePath(String...)} followed by the file name. */
    public static String buildFileName(String[] folders, String fileName) {
        return buildFilePath(folders) + (fileName == null ? "" : fileName);
    }

    /**
     * Where a file of the online disk (school disk, or district cloud disk when isDistrict) is kept
     * once downloaded.
     */
    public static String getOnlineFilePath(boolean isDistrict, String fileName) {
        String diskId = isDistrict ? Constants.APP_ID_ONLINE_DISK_CLOUD : Constants.APP_ID_ONLINE_DISK_SCHOOL;
        return Constants.buildOnlineDiskFilePath(null, diskId) + fileName;
    }

    /** The suffix after the last dot of the file name, without the dot; "" when there is none. */
    public static String getExt(String path) {
        if (path == null) {
            return "";
        }
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        int dot = path.lastIndexOf('.');
        if (dot <= slash || dot == path.length() - 1) {
            return "";
        }
        return path.substring(dot + 1);
    }

    /** The file's name without its last suffix: "a.b.pdf" gives "a.b". */
    public static String getFileName(File file) {
        if (file == null) {
            return null;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Sizes for people: 512 gives "512B", 1536 "1.5KB", 5242880 "5MB". */
    public static String formatFileSize(long size) {
        if (size < 0) {
            size = 0;
        }
        DecimalFormat format = new DecimalFormat("#.##");
        if (size < 1024L) {
            return size + "B";
        }
        if (size < 1024L * 1024) {
            return format.format(size / 1024.0) + "KB";
        }
        if (size < 1024L * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static boolean isFileExist(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /** Creates the file, and its folders, when missing. True when the file exists afterwards. */
    public static boolean createFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (file.isFile()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile() || file.isFile();
        } catch (IOException e) {
            LogUtils.e("cannot create " + path + ": " + e.getMessage());
            return false;
        }
    }

    /** Deletes the file (a folder with its content). True when nothing is left at the path. */
    public static boolean deleteFile(String path) {
        return path == null || deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            return deleteDir(file);
        }
        return file.delete();
    }

    /** Deletes the partial file left by a download to path that did not finish. */
    public static boolean deleteTmpFile(String path) {
        return path == null || deleteFile(path + TMP_SUFFIX);
    }

    /** Deletes the folder with everything in it (or the file at the path). */
    public static boolean deleteDir(String path) {
        return path == null || deleteDir(new File(path));
    }

    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        File[] children = dir.isDirectory() ? dir.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }

    /**
     * Bytes taken by the folder and everything in it (the file's length for a file).
     *
     * @throws IOException when the folder cannot be listed
     */
    public static long getDirSize(File dir) throws IOException {
        if (dir == null || !dir.exists()) {
            return 0L;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        File[] children = dir.listFiles();
        if (children == null) {
            throw new IOException("cannot list " + dir);
        }
        long size = 0L;
        for (File child : children) {
            size += child.isDirectory() ? getDirSize(child) : child.length();
        }
        return size;
    }

    /**
     * Saves a download: the stream is written to dir + name + ".tmp" and renamed to dir + name
     * once complete, so an interrupted download never passes for the file. The listener is told
     * the bytes of each step.
     *
     * @param contentLength length announced by the server, -1 when unknown; a stream that ends
     *                      before it counts as a failed download
     * @throws IOException when writing fails or the stream ends short
     */
    public static void persistFileToSdCard(String dir, String name, InputStream in, long contentLength,
            OnFileSaveListener listener) throws IOException {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create folder " + dir);
        }
        File target = new File(folder, name);
        File tmp = new File(folder, name + TMP_SUFFIX);
        OutputStream out = new FileOutputStream(tmp);
        long written = 0L;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new IOException("download interrupted");
                }
                out.write(buffer, 0, read);
                written += read;
                if (listener != null) {
                    listener.onFileSaving(read);
                }
            }
            out.flush();
        } catch (IOException e) {
            closeQuietly(out);
            tmp.delete();
            throw e;
        }
        out.close();
        if (contentLength >= 0 && written < contentLength) {
            tmp.delete();
            throw new IOException("download ended after " + written + " of " + contentLength + " bytes");
        }
        if (target.exists() && !target.delete()) {
            tmp.delete();
            throw new IOException("cannot replace " + target);
        }
        if (!tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("cannot move the download to " + target);
        }
    }

    /** The path of the file a picker or a share hands over as a Uri; null when it names no local file. */
    public static String getAbsolutePathFromUri(Context context, Uri uri) {
        return WebvFileUtils.getPath(context, uri);
    }

    private static String suffixOf(String suffix) {
        if (suffix == null) {
            return "";
        }
        String s = suffix.trim();
        int dot = s.lastIndexOf('.');
        if (dot >= 0) {
            s = s.substring(dot + 1);
        }
        return s.toLowerCase(Locale.US);
    }

    /** Kind by suffix ("jpg", ".JPG" or a whole file name). */
    public static boolean isImage(String suffix) {
        return IMAGES.contains(suffixOf(suffix));
    }

    public static boolean isVideo(String suffix) {
        return VIDEOS.contains(suffixOf(suffix));
    }

    public static boolean isAudio(String suffix) {
        return AUDIOS.contains(suffixOf(suffix));
    }

    /** Office documents, PDF and plain text. */
    public static boolean isDocument(String suffix) {
        return DOCUMENTS.contains(suffixOf(suffix));
    }

    /** A video the platform player can play in the app. */
    public static boolean isVideoCanPlay(String suffix) {
        return PLAYABLE_VIDEOS.contains(suffixOf(suffix));
    }

    /** An audio file the platform player can play in the app. */
    public static boolean isAudioCanPlay(String suffix) {
        return PLAYABLE_AUDIOS.contains(suffixOf(suffix));
    }

    /** The mime type of a suffix; the wildcard type when unknown. */
    private static String getMimeType(String suffix) {
        String ext = suffixOf(suffix);
        String type = MIME_TYPES.get(ext);
        if (type == null && ext.length() > 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type == null ? "*/*" : type;
    }

    /**
     * Opens the file in the app the system picks for its type.
     *
     * @throws FileNotFoundException    when there is no such file
     * @throws ActivityNotFoundException when no app opens files of its type
     */
    public static void openFile(String path, Context context) throws FileNotFoundException {
        openFile(path, getExt(path), context);
    }

    /**
     * Opens the file as a file of the given suffix (for downloads saved without one).
     *
     * @throws FileNotFoundException    when there is no such file
     * @throws ActivityNotFoundException when no app opens files of its type
     */
    public static void openFile(String path, String ext, Context context) throws FileNotFoundException {
        if (path == null) {
            throw new FileNotFoundException("no file");
        }
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        String suffix = ext == null || ext.length() == 0 ? getExt(path) : ext;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriForFile(context, file, intent), getMimeType(suffix));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the file like {@link #openFile(String, Context)}, telling the user when it cannot. */
    public static void openLocalFile(String path, Context context) {
        openLocalFile(path, null, context);
    }

    /**
     * Opens the file as a file of the given suffix (null: the file's own), telling the user with
     * a toast when the file is missing or no app opens it.
     */
    public static void openLocalFile(String path, String ext, Context context) {
        try {
            openFile(path, ext, context);
        } catch (FileNotFoundException e) {
            toast(context, "ex_file_not_found", "File not found");
        } catch (ActivityNotFoundException e) {
            toast(context, "ex_file_not_open", "No app can open this file");
        }
    }

    /**
     * A Uri other apps may read: through the app's FileProvider (authority package +
     * ".fileprovider") when the manifest declares one, else a file: Uri.
     */
    public static Uri uriForFile(Context context, File file, Intent intent) {
        String authority = context.getPackageName() + FILE_PROVIDER_SUFFIX;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && context.getPackageManager().resolveContentProvider(authority, 0) != null) {
            try {
                Uri uri = FileProvider.getUriForFile(context, authority, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return uri;
            } catch (IllegalArgumentException e) {
                // The file lies outside the provider's paths.
            }
        }
        return Uri.fromFile(file);
    }

    /** Shows the app's string of that name, or the fallback text when the app has none. */
    private static void toast(Context context, String stringName, String fallback) {
        if (context == null) {
            return;
        }
        int id = context.getResources().getIdentifier(stringName, "string", context.getPackageName());
        String text = id != 0 ? context.getString(id) : fallback;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    private static void closeQuietly(OutputStream out) {
        try {
            out.close();
        } catch (IOException ignored) {
            // already failed
        }
    }
}
