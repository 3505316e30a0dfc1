/*
 * Universal Image Loader downloader that fetches network images through the project's OkHttp
 * wrapper instead of the base class's connection; other URI schemes still go through
 * BaseImageDownloader. The load's extra object, when present, is used as request headers. The
 * result is a buffered stream wrapped with the response's declared length.
 */
package cn.com.belterix.clover.common;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import http.OkHttpUtils;
import http.request.OkRequestBuilder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Response;

/**
 * 使用okhttp 下载图片
 */
public class OkImageDownloader extends BaseImageDownloader {

    public OkImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {

        Response response;

        // extra must be a Map<String, String>; any other type fails the cast with
        // ClassCastException.
        if (extra != null) {
            @SuppressWarnings("unchecked")
            Map<String, String> headers = (Map<String, String>) extra;

            OkRequestBuilder builder = OkHttpUtils.get(headers).url(imageUri);
            // Runs synchronously, blocking the loader's worker thread until the response arrives.
            response = builder.build().synExecute();
        } else {
            response = OkHttpUtils.get().url(imageUri).build().synExecute();
        }

        // Only 200 is accepted, so other codes such as 206 or 304 also end in IOException.
        if (response.code() != 200)
            throw new IOException("Image request failed with response code " + response.code());

        InputStream imageStream = response.body().byteStream();
       // Buffer of 32 * 1024 = 32768 bytes. contentLength is -1 when the server sends no length,
       // and the int cast passes that -1 on.
       return new ContentLengthInputStream(new BufferedInputStream(imageStream, 32 * 1024), (int) response.body().contentLength());
    }


}
