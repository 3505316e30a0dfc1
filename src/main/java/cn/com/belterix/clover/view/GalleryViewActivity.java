/*
 * A full-screen paged picture viewer. Its pictures come as a serializable GalleryParam list in the
 * Intent, and its "type" extra picks the GalleryHelper that draws each page. The ViewPager reuses
 * at most three inflated item views, keyed by position % 3. The adapter, the page-change listener
 * and the original-image button all redraw through showPagerAtIndex or the helper into the slot
 * for that position. curIndex is set when a page is selected and is read by the save and
 * original-image handlers. Saving runs a BaseTask that writes an already-cached bitmap to storage,
 * and one shared listener shows the outcome as a toast.
 */
package cn.com.belterix.clover.view;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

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

import com.torrevio.view.BaseActivity;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.tools.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryViewActivity extends BaseActivity{


    /**
     * These fields are package-private so the binder class in the same package can assign them
     * directly.
     */
    @Bind(R.id.view_pager)
    ViewPager pager ; // 内容布局
    @Bind(R.id.save)
    View save ; //保存图片按钮
    @Bind(R.id.orign)
    View orign; //查看原始图
    @Bind(R.id.title)
    TextView title; //标题

    /**
     * The list index equals the pager position, and getCount reports its size.
     */
    private List<GalleryParam> datas = new ArrayList<>(); //所有的图片

    private GalleryHelper galleryHelper;

    /**
     * Holds at most three item views under keys 0 to 2, and position p uses key p % 3. With five
     * pictures, positions 0 and 3 share view 0. That is enough because ViewPager's default
     * offscreen limit of 1 keeps at most three pages alive at once.
     */
    private SparseArray<View> actives; //当前活动的视图

    private BaseTask<Void,Boolean> mSaveTask;
    private BaseTask.TaskListener<Boolean> mSaveListener;

    /**
     * Starts at 0 and is changed only in onPageSelected, so both click handlers check its range
     * before indexing datas.
     */
    int curIndex; //当前所在索引
    /**
     * Read only in onCreate, where it comes from the "defIndex" extra (default 0) and chooses the
     * start page.
     */
    int gotoPage; //跳转到的页码


    public void setGotoPage(int gotoPage) {
        this.gotoPage = gotoPage;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleBar = false;

        // If the extra is absent, datas stays empty: initPage then inflates no views, and getCount
        // returns 0.
        ArrayList<GalleryParam> params = (ArrayList<GalleryParam>) getIntent().
                getSerializableExtra("galleryParams");
        if (params!= null) {
            datas.addAll(params);
        }
        String type = getIntent().getStringExtra("type");
        gotoPage = getIntent().getIntExtra("defIndex",0);
        // An unknown type closes the screen right away, and galleryHelper and the pager are never
        // set up.
        GalleryType gt = GalleryType.fromRaw(type);
        if (gt == null) {
            finish();
        }else {
            galleryHelper = gt.create();
            setContentView(R.layout.view_gallery_item);

            if (gt.isShowOrgin()) {
                //是否有显示原图的选项，
                galleryHelper.attachOrginOperView(orign);
                orign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (curIndex >= 0 && curIndex < datas.size()) {
                            GalleryParam gp = datas.get(curIndex);
                            gp.setShowOrign(true);
                            // The param is flagged first, so the redraw of that same slot sees
                            // setShowOrign(true).
                            View itemView = actives.get(curIndex%3);
                            galleryHelper.showGalleryItem(itemView, gp);
                        }
                    }
                });
            }
            // This must come after datas is filled and the layout is set, because the view count
            // and the adapter depend on both.
            initPage();

            // Each page is drawn by the adapter's instantiateItem when the pager lays it out;
            // another start page is also drawn by the listener when the pager moves there.
            if (gotoPage != 0) {
                pager.setCurrentItem(gotoPage);
            }
        }
    }
    
    private void initPage() {
        // Caps the slots at three, so a list of two pictures inflates only two views.
        int size = Math.min(datas.size(), 3);
        actives = new SparseArray<>(size);
        for (int i = 0; i < size; i++) {
            View view = getLayoutInflater().inflate(R.layout.item_gallery_picture,
                    null);
            actives.put(i,view);
        }
        pager.setAdapter(new SimplePagerAdapter());
        pager.addOnPageChangeListener(new GalleryPaperListenner());
        // With one picture the counter is hidden; otherwise it starts at "1" of the total. An
        // empty list shows "1" of "0".
        if (datas.size() == 1) {
            title.setVisibility(View.GONE);
        }else {
            title.setText(getString(R.string.file_download_length,"1",
                    ""+datas.size()));
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curIndex >= 0 && curIndex < datas.size()) {
                    savePic(datas.get(curIndex));
                }
            }
        });
    }

    /**
     * Draws datas[position] into its slot, position % 3. Tapping or long-pressing the picture
     * closes the screen, and these listeners are set again on every call, replacing the earlier
     * ones.
     */
    private void showPagerAtIndex(int position) {

        View itemView = actives.get(position % 3);
        GalleryParam param = datas.get(position);
        PhotoView pv = (PhotoView) itemView.findViewById(R.id.picture_view);
        pv.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });

        pv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                finish();
                return true;
            }
        });
        
        galleryHelper.showGalleryItem(itemView, param);
    }
    
    
    /**
     * Looks only in ImageLoader's memory cache and never downloads, returning the first hit or
     * null. It tries the original URL, the normal URL, the thumbnail URL and then the local file
     * path in that order. Keys combine a URL with a target size, so a hit needs the image to have
     * been loaded at that size. The screen size is used except for the thumbnail, which uses the
     * param's width×height when the width is above 0.
     */
    private Bitmap getCacheBitmap(GalleryParam param) {
        String url = param.getOrgiUrl();
        ImageSize targetSize = new ImageSize(UIhelper.getScreenWidth(),
                UIhelper.getScreenHeight());
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        Bitmap bm = null;
        if (url != null) {
            String memoryCacheKey = MemoryCacheUtils.generateKey(url, targetSize);
            bm = cache.get(memoryCacheKey);
        }
        if (bm == null) {
            url = param.getUrl();
            if (url != null) {
                String memoryCacheKey = MemoryCacheUtils.generateKey(url, targetSize);
                bm = cache.get(memoryCacheKey);
            }
        }
        if (bm == null) {
            url = param.getThumbUrl();
            if (url != null) {
                if (param.getWidth() > 0) {
                    targetSize = new ImageSize(param.getWidth(),param.getHeight());
                }
                String memoryCacheKey = MemoryCacheUtils.generateKey(url, targetSize);
                bm = cache.get(memoryCacheKey);
            }
        }
        if (bm == null) {
            url =  param.getFilePath();
            if (url != null) {
                // Local files are cached under a file-scheme URI, so the bare path is wrapped
                // before the key is built.
                String cashURL = ImageDownloader.Scheme.FILE.wrap(url);
                ImageSize targetSize1 = new ImageSize(UIhelper.getScreenWidth(),UIhelper.getScreenHeight());
                String memoryCacheKey = MemoryCacheUtils.generateKey(cashURL, targetSize1);
                bm = cache.get(memoryCacheKey);
            }
        }
        
        return bm;
    }

    /**
     * Cancels a save that is still running, so a new save or onDestroy leaves at most one task
     * alive. cancel(true) allows the worker thread to be interrupted.
     */
    private void checkTaskStatus() {
        if (mSaveTask != null && mSaveTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSaveTask.cancel(true);
        }
    }

    private void savePic(final GalleryParam param) {
        checkTaskStatus();
        mSaveTask = new BaseTask<Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // An empty save path stops the task. The error goes out through publishProgress as
                // an HttpConnectException instead of being thrown.
                String filePath = Constants.buildSavePicturePath();
                if (StringUtils.isEmpty(filePath)) {
                    publishProgress(new HttpConnectException((AppContext.getInstance().getString(R.string.sd_card_no_mound))));
                    return false;
                }
                // A millisecond timestamp as the file name keeps repeated saves from overwriting
                // each other.
                String fileName = System.currentTimeMillis()+".jpg";
                // Runs on the background thread and reads only the memory cache, so a picture not
                // yet shown at a matching size has no bitmap, and the save ends with the failure
                // message.
                Bitmap bitmap = getCacheBitmap(param);

                if (bitmap != null) {
                    BitmapUtils.persistImageToSdCard(
                            filePath,
                            fileName,
                            bitmap);

                    // The same file that was just written is scanned, given as the joined
                    // directory and file name.
                    Bimp.scanPhoto(GalleryViewActivity.this, filePath + fileName);
                    return true;
                }
                publishProgress(new HttpConnectException((AppContext.getInstance().getString(R.string.view_oper_result_fail_tips))));

                return false;
            }};


        mSaveTask.setTaskListener(getSaveListener());
        mSaveTask.execute();

    }

    /**
     * Created once and reused by every save task. onSuccess shows a toast only for true, because
     * the false paths have already posted their own exception.
     */
    private BaseTask.TaskListener<Boolean> getSaveListener() {
        if (mSaveListener == null) {
            mSaveListener = new BaseTask.TaskListener<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        String success = getString(R.string.view_oper_result_success_tips);
                        FoxToast.showToast(GalleryViewActivity.this,
                                success
                                ,
                                Toast.LENGTH_SHORT);
                     }
                }

                @Override
                public void onFailed(HttpConnectException exception) {
                    FoxToast.showWarning(GalleryViewActivity.this,
                            exception.getMessage(),
                            Toast.LENGTH_SHORT);
                }
            };
        }
        return mSaveListener;
    }

    @Override
    protected void onDestroy() {
        // Any running save is cancelled before the activity is torn down.
        checkTaskStatus();
        super.onDestroy();
    }

    private class GalleryPaperListenner implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            
        }

        @Override
        public void onPageSelected(int position) {
            // The counter is 1-based: selecting position 2 of 5 shows "3" and "5".
            title.setText(getString(R.string.file_download_length, String.valueOf(position + 1), String.valueOf(datas.size())));
            curIndex = position;
            showPagerAtIndex(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class SimplePagerAdapter  extends PagerAdapter{

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A slot view may still be attached from the page that used it before (position 0
            // before position 3). A View can have only one parent, so it is detached before it is
            // added.
            View child = actives.get(position%3);
            if (child.getParent() != null) {
                ((ViewGroup)child.getParent()).removeView(child);
            }
            container.addView(child);
            showPagerAtIndex(position);
            // The helper keeps the page it drew last, so the current page is drawn after a
            // neighbour.
            if (position != pager.getCurrentItem()) {
                showPagerAtIndex(pager.getCurrentItem());
            }
            return child;
        }

        /**
         * Nothing is removed here. A stale view stays in the container until instantiateItem
         * reuses its slot and detaches it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
