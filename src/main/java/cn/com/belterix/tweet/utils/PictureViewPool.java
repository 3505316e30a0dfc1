/*
 * Hands out ImageViews for pictures, reusing released ones from a pool of up to 20 before creating
 * new ones with center-crop scaling.
 */
package cn.com.belterix.tweet.utils;

import android.content.Context;
import android.support.v4.util.Pools;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片视图视图池
 *
 */
public class PictureViewPool {

    private static final int MAX_RECYCLER_SIZE = 20;
    private Pools.SimplePool<View> recyclerPool = new Pools.SimplePool<View>(MAX_RECYCLER_SIZE);
    private Context context;
    
    public PictureViewPool(Context context){
        this.context = context;
    }

    /**
     * 归还一个视图------注池：若超出池大小，则会自动删除。
     * @param view
     */
    public void recycle(View view){
        // SimplePool.release returns false and drops the view when the pool is full, and throws
        // IllegalStateException if the same view is already pooled.
        recyclerPool.release(view);
    }

    
    private View createView() {
        // Every view released into the pool must be an ImageView or this cast fails; a reused view
        // keeps whatever scale type it was left with, since the scale type is only set on new
        // views.
        ImageView imageView = (ImageView) recyclerPool.acquire();
        if (imageView == null){
        	imageView = new ImageView(context);
        	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        return imageView;
    }
    
    /**
     * 获得子视图
     * @return
     */
    public View getView(){
        return createView();
    }

}
