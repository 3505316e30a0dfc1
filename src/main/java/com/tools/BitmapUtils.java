package com.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.com.belterix.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers: saving pictures to storage, turning and scaling them, and converting between
 * views, drawables and bitmaps.
 */
public class BitmapUtils {

    /** JPEG quality of saved pictures. */
    private static final int JPEG_QUALITY = 90;

    /**
     * Saves the bitmap as dir + fileName, creating the folder. The format follows the name:
     * ".png" gives PNG, ".webp" WebP, anything else JPEG. False when there is no bitmap or the
     * file cannot be written.
     */
    public static boolean persistImageToSdCard(String dir, String fileName, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || dir == null || fileName == null) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        String lower = fileName.toLowerCase();
        Bitmap.CompressFormat format = lower.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : lower.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName));
            boolean written = bitmap.compress(format, JPEG_QUALITY, out);
            out.flush();
            return written;
        } catch (IOException e) {
            LogUtils.e("cannot save picture " + fileName + ": " + e.getMessage());
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Writes encoded picture bytes (e.g. a camera JPEG) to the file at path, creating its folder.
     * False when there are no bytes or the file cannot be written.
     */
    public static boolean persistImageToSdCard(String path, byte[] data) {
        if (path == null || data == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtils.e("cannot save picture " + path + ": " + e.getMessage());
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * The bitmap turned clockwise by degree degrees (the EXIF rotation of a photo). A degree of 0
     * or a turn there is no memory for gives the bitmap itself; otherwise a new bitmap. The source
     * is left as it is.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            LogUtils.e("not enough memory to rotate a picture");
            return bitmap;
        }
    }

    /**
     * A copy scaled to the given width, keeping the aspect ratio: 2000x1000 zoomed to 500 gives
     * 500x250. The source bitmap is left as it is.
     */
    public static Bitmap zoomByWidth(Bitmap bitmap, int width) {
        if (bitmap == null || width <= 0) {
            return bitmap;
        }
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Decoding options that keep memory low: RGB_565 pixels; callers add an inSampleSize.
     */
    @SuppressWarnings("deprecation")
    public static BitmapFactory.Options unOomOpts() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        return opts;
    }

    /**
     * The picture stored in the app's assets under the given path, or null when it cannot be
     * decoded.
     *
     * @throws IOException when there is no such asset
     */
    public static Bitmap loadBitmapFromAssets(Context context, String assetPath) throws IOException {
        InputStream in = context.getAssets().open(assetPath);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Draws the view into a new bitmap at its measured size (the view is measured and laid out
     * first when it has not been, e.g. a tag view that was never attached).
     */
    public static Bitmap convertViewToBitmap(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @SuppressWarnings("deprecation")
    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    /** Draws the drawable stretched over a new width x height bitmap. */
    public static Bitmap drawableToBitamp(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height),
                drawable.getOpacity() != android.graphics.PixelFormat.OPAQUE
                        ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }
}
