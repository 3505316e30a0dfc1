package cn.com.belterix.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Unpacks zip archives (downloaded folders, book audio packs). An entry whose name would land
 * outside the target folder ("../x", an absolute path) stops the unpacking.
 */
public class ZipUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Unpacks the archive at srcFilePath into the folder destPath (created when missing).
     * True when every entry was written; false when the archive is missing, unreadable or
     * holds an entry pointing outside the folder.
     */
    public static boolean unZip(String srcFilePath, String destPath) {
        if (srcFilePath == null || destPath == null) {
            return false;
        }
        File src = new File(srcFilePath);
        if (!src.isFile()) {
            return false;
        }
        try {
            unZipTo(src, new File(destPath));
            return true;
        } catch (IOException e) {
            LogUtils.e("unzip " + srcFilePath + " failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Unpacks zipFile into folderPath (created when missing).
     *
     * @throws ZipException when the file is not a zip archive or holds an entry pointing outside
     *                      the folder
     * @throws IOException  when reading or writing fails
     */
    public void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
        unZipTo(zipFile, new File(folderPath));
    }

    private static void unZipTo(File src, File destDir) throws IOException {
        if (!destDir.exists() && !destDir.mkdirs()) {
            throw new IOException("cannot create folder " + destDir);
        }
        String basePath = destDir.getCanonicalPath() + File.separator;
        ZipFile zip = new ZipFile(src);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buffer = new byte[BUFFER_SIZE];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                String targetPath = target.getCanonicalPath();
                if (!targetPath.startsWith(basePath) && !(targetPath + File.separator).equals(basePath)) {
                    throw new ZipException("entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("cannot create folder " + target);
                    }
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create folder " + parent);
                }
                InputStream in = new BufferedInputStream(zip.getInputStream(entry));
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    try {
                        in.close();
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            zip.close();
        }
    }
}
