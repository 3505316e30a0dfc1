/*
 * Shows a swipeable gallery of GalleryParam items: the current item's picture is drawn by a
 * GalleryHelper into a pager page, and its title, subtitle and description go into header views
 * shared by all pages. A save button writes the shown picture to storage. The fragment should be
 * built with newInstance, which fills the data list and the helper that onCreateView and
 * showPagerAtIndex depend on. The pager reuses at most three inflated page views, chosen by
 * position modulo 3, and each page selection rebinds the view for the new position. Saving runs as
 * a background task that takes the bitmap from the image loader's memory cache rather than
 * downloading it.
 */
package cn.com.belterix.clover.view.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryHelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseFragment;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.tools.BitmapUtils;
import com.tools.ImageSpanUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryFragment extends BaseFragment {

	/**
	 * Descriptions longer than this many characters are first shown cut to this length plus "...",
	 * and a tap toggles between the cut and full text.
	 */
	private static final int MAX_DES_LENGTH = 90;
	private List<GalleryParam> datas = new ArrayList<GalleryParam>();
	
	/**
	 * Holds at most three page views under keys 0 to 2; every position with the same remainder mod
	 * 3 shares one view.
	 */
	private SparseArray<View> actives; 
	
	private ViewPager pager;
	
	private TextView title;
	private TextView subTitle;
	private TextView description;
	
	private View saveActionBtn;
	
	private GalleryHelper galleryHelper;

	private BaseTask<Void, Boolean> mSaveTask;
	private BaseTask.TaskListener<Boolean> mSaveListener;
	
	int gotoPage;//默认从0页开始
	/**
	 * Read only in onCreateView, so it must be set before the view is created to take effect.
	 */
	public void setGotoPage(int gotoPage) {
		this.gotoPage = gotoPage;
	}
	private ImageSpanUtils imageSpanUtils;
	
	public GalleryFragment() {
		AppContext.getInstance().getBitmapManager();
	}
	
	/**
	 * Throws on a null list and falls back to tweetImages for a null type. The params are copied
	 * into this fragment's own list, so later changes to the caller's list do not reach the pager.
	 */
	public static GalleryFragment newInstance(GalleryType type, List<GalleryParam> params) {
		if(params == null)
			throw new IllegalArgumentException("params not be null");
		
		GalleryFragment instance = new GalleryFragment();
		if(type == null)
			type = GalleryType.tweetImages;
		
		instance.datas.addAll(params);
		instance.galleryHelper = type.create();
		return instance;
	}
	
	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parent = inflater.inflate(R.layout.view_gallery, null);
		
		pager = (ViewPager)parent.findViewById(R.id.view_pager);
		// Only min(size, 3) views are inflated. With two items, positions 0 and 1 map to keys 0
		// and 1, so the mod-3 lookup never asks for a key that was not created.
		int count = Math.min(datas.size(), 3);
		
		actives = new SparseArray<View>(count);
		for(int i = 0; i < count; i++) {
			View active = inflater.inflate(R.layout.item_gallery_picture, null);
			actives.append(i, active);
		}
		
		pager.setAdapter(new SimplePagerAdapter());
		pager.addOnPageChangeListener(new GalleryPaperListener());
		initDectorView(parent);
		imageSpanUtils = new ImageSpanUtils();
		// A fresh pager already sits at item 0, so selecting 0 fires no page-change callback and
		// the first page is bound here. Any other start page is bound by the listener when the
		// pager moves there.
		if (gotoPage==0){
			showPagerAtIndex(0);// 初始页为0时直接显示
		}else {
			pager.setCurrentItem(gotoPage);
		}
		return parent;
	}
	
	private void initDectorView(View parent){
		parent.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}

		});
		
		title = (TextView) parent.findViewById(R.id.title);
		subTitle = (TextView) parent.findViewById(R.id.sub_title);
		description = (TextView) parent.findViewById(R.id.description);
		
		saveActionBtn = parent.findViewById(R.id.save);
		saveActionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps the save from indexing outside the data, for example when the list is
				// empty and curIndex is still 0.
				if (curIndex >= 0 && curIndex < datas.size()) {
					savePic(datas.get(curIndex));
				}
			}
		});
	}

	private void savePic(final GalleryParam param){
		// Cancels a still-running earlier save so that only the newest tap's task goes on;
		// cancel(true) also requests interruption of its worker thread.
		if (mSaveTask != null && mSaveTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSaveTask.cancel(true);
		}
		
		mSaveTask = new BaseTask<Void, Boolean>() {
			protected Boolean doInBackground(Void... v) {
				boolean result = false;
				String dir = Constants.buildSavePicturePath();
				// When no save directory is available, the not-mounted message is passed to
				// publishProgress and the result stays false.
				if(StringUtils.isEmpty(dir)){
					publishProgress(new HttpConnectException(AppContext.getInstance().getString(R.string.sd_card_no_mound)));
				}else{
					String fileName = System.currentTimeMillis() + ".jpg";
					Bitmap bitmap = getCacheBitmap(param);
					if(bitmap != null){
						BitmapUtils.persistImageToSdCard(dir, fileName, bitmap);
						Bimp.scanPhoto(getActivity(), dir+fileName);
						result = true;
					}else{
						publishProgress(new HttpConnectException(AppContext.getInstance().getString(R.string.view_oper_result_fail_tips)));
					}
				}
				
				return result;
			}
		};
		
		mSaveTask.setTaskListener(getSaveListener());
		mSaveTask.execute();
	}
	
	/**
	 * Built once and shared by every save task. A false result shows no toast here; error messages
	 * reach the user through onFailed.
	 */
	private BaseTask.TaskListener<Boolean> getSaveListener(){
		if(mSaveListener == null){
			mSaveListener = new BaseTask.TaskListener<Boolean>() {
				@Override
				public void onSuccess(Boolean result) {
					if(result){
						String msg = getString(R.string.view_oper_result_success_tips);
						FoxToast.showToast(getActivity(), msg, Toast.LENGTH_SHORT);
						
					}
				}
				
				@Override
				public void onFailed(HttpConnectException exception) {
					FoxToast.showWarning(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT);
				}
			};
		}
		
		return mSaveListener;
	}
	
	/**
	 * Tries three memory-cache keys in turn: the original URL at the screen-based size, then the
	 * main URL at that size, then the thumbnail URL at the item's own width and height. It returns
	 * null if none is cached. A key only matches if its size equals the one used when the image
	 * was loaded, e.g. a 1080x1920 screen with a 100 px bar and a 150 px header gives 1080x1670.
	 */
	private Bitmap getCacheBitmap(GalleryParam param){
		String key = param.getOrgiUrl();
		ImageSize targetSize = new ImageSize(UIhelper.getScreenWidth(), UIhelper.getScreenHeight() - UIhelper.getNativeBarHeight() 
				- AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.widget_header_height_dimen));
		MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
		Bitmap bitmap = null;
		if(key != null){
			key = MemoryCacheUtils.generateKey(key, targetSize);
			bitmap = memoryCache.get(key);
		}
		
		if(bitmap == null){
			key = param.getUrl();
			if(key != null){
				key = MemoryCacheUtils.generateKey(key, targetSize);
				bitmap = memoryCache.get(key);
			}
		}
		if(bitmap == null){
			targetSize = new ImageSize(param.getWidth(), param.getHeight());
			key = param.getThumbUrl();
			if(key != null){
				key = MemoryCacheUtils.generateKey(key, targetSize);
				bitmap = memoryCache.get(key);
			}
		}
		
		return bitmap;
	}
	
	private  class SimplePagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Positions 0, 3 and 6 share one view, which shows whichever of them was bound last.
			// The view is added only when it has no parent, because adding a child that already
			// has a parent throws.
			View child = actives.get(position % 3);
			if(child.getParent() == null){
				container.addView(child);
			}
			
			return child;
		}

		/**
		 * Leaves the view attached, so the three shared views stay in the container and are reused
		 * instead of being rebuilt.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}
	
	/**
	 * Index of the selected page, starting at 0 and updated on each page selection; the save
	 * button reads it.
	 */
	int curIndex;
	private class GalleryPaperListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			showPagerAtIndex(position);
			curIndex = position;
		}
	}
	
	private void showPagerAtIndex(int position){
		// Positions past the end of the data are ignored.
		if(position >= datas.size())
			return;
		View itemView = actives.get(position % 3);
		final GalleryParam param = datas.get(position);
		final PhotoView simpleView = (PhotoView) itemView.findViewById(R.id.picture_view);
		
		// Tapping the picture closes the gallery. The null check covers a tap that arrives after
		// the fragment has left its activity.
		simpleView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				FragmentActivity activity = getActivity();
				if(activity != null)
					activity.getSupportFragmentManager().popBackStack();
			}
		});
		
		if(!TextUtils.isEmpty(param.getTitle())){
			title.setText(param.getTitle());
		}else{
			title.setText("");
		}
		if(!TextUtils.isEmpty(param.getDescription())){
			// For example, a 120-character description shows its first 90 characters plus "..."
			// with an expand drawable. Each tap flips the selected state and switches between the
			// full and the cut text.
			if (param.getDescription().length()>MAX_DES_LENGTH){
				description.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.action_expand);
				description.setOnClickListener(new View.OnClickListener() {//超出阈值，设置可收缩
					@Override
					public void onClick(View v) {
						description.setSelected(!description.isSelected());
						if (description.isSelected()){
							imageSpanUtils.setImgTextView(description, param.getDescription());
						}else{
							imageSpanUtils.setImgTextView(description, param.getDescription().substring(0,MAX_DES_LENGTH)+"...");
						}
					}
				});
				// 初始默认选中为false
				imageSpanUtils.setImgTextView(description, param.getDescription().substring(0,MAX_DES_LENGTH)+"...");
			}else {
				description.setOnClickListener(null);//没超出阈值，点击无反应
				description.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				imageSpanUtils.setImgTextView(description, param.getDescription());
			}
		}else{
			// Clears the listener and drawable left by an earlier long description, since these
			// views are shared across pages.
			description.setOnClickListener(null);
			description.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			description.setText("");
		}
		if(!TextUtils.isEmpty(param.getSubTitle())){
			subTitle.setText(param.getSubTitle());
		}else{
			subTitle.setText("");
		}
		
		// The helper fills the reused page view with this item's picture, after the header texts
		// have been set.
		galleryHelper.showGalleryItem(itemView, param);
	}
}
