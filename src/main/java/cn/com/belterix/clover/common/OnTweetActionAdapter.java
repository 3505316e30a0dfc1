/*
 * Opens the gallery screen when a picture in a tweet is tapped, starting at the tapped index.
 * Tweets still cached locally show their pictures from file paths under the chat-image type. Other
 * tweets get thumbnail, normal and original URLs built against the httpUtils host, under the
 * tweet-image type. Both paths send the list as the galleryParams extra, together with defIndex
 * and type.
 */
package cn.com.belterix.clover.common;

import android.content.Context;
import android.content.Intent;

import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.common.listener.OnTweetActionListener;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.GalleryViewActivity;
import cn.com.belterix.tweet.entity.TweetItem;

import com.media.FoxBitmap;
import com.tools.HttpUtils;

import java.util.ArrayList;

/**
 * 动态相关动作适配器
 *
 */
public class OnTweetActionAdapter implements OnTweetActionListener<TweetItem> {

    private Context mContext;

    public OnTweetActionAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onGalleryItemClicked(int pictureIndex, TweetItem tweetItem) {

        // A cached tweet's pictures are shown from the local uri of each FoxBitmap, not from the
        // server.
        if (tweetItem.isCache()) {
            ArrayList<GalleryParam> image_entries = new ArrayList<>();
            for (FoxBitmap fb : tweetItem.getPictures()) {
                GalleryParam param = new GalleryParam();
                param.setFilePath(fb.getUri());
                image_entries.add(param);
            }
            Intent i = new Intent(mContext, GalleryViewActivity.class);
            i.putExtra("galleryParams", image_entries);
            i.putExtra("defIndex", pictureIndex);
            i.putExtra("type", GalleryType.chatImages.getType());
            mContext.startActivity(i);
        } else {
            // With no picture list, no screen opens.
            if (tweetItem.getPictures() != null) {
                Intent intent = new Intent(mContext, GalleryViewActivity.class);
                // The host is looked up once through BeanFactoryProxy under the name httpUtils and
                // then reused for every picture.
                HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
                ArrayList<GalleryParam> imageEntries = new ArrayList<>();
                for (int i = 0; i < tweetItem.getPictures().size(); i++) {
                    GalleryParam param = new GalleryParam();
                    FoxBitmap fb = tweetItem.getPictures().get(i);
                    // Each picture gets three URLs from the same host: thumbnail, normal and
                    // original.
                    param.setThumbUrl(Constants.buildThumbPictureUrl(httpUtils.getHost(), fb));
                    param.setUrl(Constants.buildPictureUrl(httpUtils.getHost(), fb));
                    param.setOrgiUrl(Constants.buildOriginPictureUrl(httpUtils.getHost(), fb));
                    imageEntries.add(param);
                }
                intent.putExtra("galleryParams", imageEntries);
                intent.putExtra("defIndex", pictureIndex);
                intent.putExtra("type", GalleryType.tweetImages.getType());
                mContext.startActivity(intent);
            }
        }

    }

}
