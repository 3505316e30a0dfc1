/*
 * Feeds a picture gallery from the attachments of one letter. For each position it converts the
 * attachment to a FoxBitmap and takes an ImageView from the shared pool. It then loads the full
 * picture if the bitmap manager reports it exists, or the thumbnail otherwise. Views handed back
 * are returned to the same pool.
 */
package cn.com.belterix.clover.adapter;

import android.view.View;
import android.widget.ImageView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bean.LetterList;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.tweet.utils.PictureViewPool;

import com.media.FoxBitmap;
import com.utils.BitmapManager;
import com.utils.GalleryAdapter;

public class LetterGalleryAdapter implements GalleryAdapter<LetterList.LetterBean> {
	private PictureViewPool pool;
	private LetterList.LetterBean data;

	public LetterGalleryAdapter(PictureViewPool pool){
		this.pool = pool;
	}

	@Override
	public void setData(LetterList.LetterBean data) {
		this.data = data;
	}

	@Override
	public LetterList.LetterBean getData() {
		return data;
	}

	@Override
	public int getCount() {
		// setData must be called before this; a null attachment list counts as zero pictures.
		return data.getAttachments()!=null ? data.getAttachments().size() : 0;
	}

	@Override
	public View getView(int position) {
		FoxBitmap fb = data.getAttachments().get(position).convert();
		ImageView imageView = (ImageView) pool.getView();
		setCacheImage(imageView, fb);
		return imageView;
	}

	private void setCacheImage(ImageView view, FoxBitmap foxBitmap){
		BitmapManager bitmapManager = AppContext.getInstance().getBitmapManager();
		String url = Constants.buildPictureUrl(SettingManager.getBaseUrl(), foxBitmap);
		// Both urls are built from the current base url; the full picture is requested only when
		// imageExists reports it, so a missing one falls back to the thumbnail.
		if (bitmapManager.imageExists(url)){
			bitmapManager.displayImage(url, view);
		} else{
			bitmapManager.displayImage(Constants.buildThumbPictureUrl(SettingManager.getBaseUrl(), foxBitmap), view);
		}
	}

	@Override
	public void recycle(View view) {
		pool.recycle(view);
	}
}
