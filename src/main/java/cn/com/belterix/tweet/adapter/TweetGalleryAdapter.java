/*
 * Supplies the views for a gallery showing one tweet item: a single emotion image when the item's
 * emotion id is 51 to 59, otherwise one image per attached picture. Image views are taken from the
 * shared PictureViewPool and handed back to it through recycle. setData must be called before
 * getCount or getView.
 */
package cn.com.belterix.tweet.adapter;

import android.view.View;
import android.widget.ImageView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.EmotionUtils;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.utils.PictureViewPool;

import com.media.FoxBitmap;
import com.utils.BitmapManager;
import com.utils.GalleryAdapter;

public class TweetGalleryAdapter implements GalleryAdapter<TweetItem>{

	private PictureViewPool pool;
	private TweetItem data;
	/**
	 * Taken from the application singleton when the adapter is built, so AppContext must already
	 * be set up by then.
	 */
	private BitmapManager bitmapManager = AppContext.getInstance().getBitmapManager();

	public TweetGalleryAdapter(PictureViewPool pool) {
		this.pool = pool;
	}

	@Override
	public void setData(TweetItem data) {
		this.data = data;
	}

	@Override
	public TweetItem getData() {
		return data;
	}

	@Override
	public int getCount() {
		// Emotion ids 51 to 59 give one view even for activity items; activity and join-activity
		// items otherwise show none, and a null picture list counts as zero.
		return data.getEmotionId()>=51&&data.getEmotionId()<=59?1:(
				(Tweet.TweetType.ACTIVITY == data.getTweetType()||Tweet.TweetType.JOIN_ACTIVITY == data
						.getTweetType()) ? 0 : (data.getPictures()==null?0:data
						.getPictures().size()));
	}

	@Override
	public View getView(int position) {
		ImageView imageView;
		if(data.getEmotionId()>=51&&data.getEmotionId()<=59){
			imageView = (ImageView)pool.getView();
			// Ids 51 to 59 map onto EMOTIONS_NORMAL indexes 0 to 8, e.g. emotion 53 uses index 2;
			// position is ignored because the count is 1.
			imageView.setImageResource(EmotionUtils.EMOTIONS_NORMAL[data.getEmotionId()-51]);
		}else{
			FoxBitmap foxBitmap = data.getPictures().get(position);
			imageView = (ImageView)pool.getView();
			setCacheImage(imageView, foxBitmap);
		}
		return imageView;
	}

	@Override
	public void recycle(View view) {
		pool.recycle(view);
	}
	
	/**
	 * Cached items load the picture from its local uri. Otherwise the full-size picture URL is
	 * used when bitmapManager.imageExists reports it, falling back to the thumbnail URL.
	 */
	private void setCacheImage(ImageView iv,FoxBitmap bitmap){
		if(data.isCache()){
			bitmapManager.displayImageFile(bitmap.getUri(), iv);
		}else{
			String purl = Constants.buildPictureUrl(SettingManager.getBaseUrl(),bitmap);
			if(bitmapManager.imageExists(purl)){
				bitmapManager.displayImage(purl,iv);
			}else{
				purl = Constants.buildThumbPictureUrl(SettingManager.getBaseUrl(),bitmap);
				bitmapManager.displayImage(purl, iv);
			}
		}
		
	}
	
}
