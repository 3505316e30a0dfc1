package com.elrazo.multiselectalbum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.torrevio.view.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pages through the pictures chosen for a post (Bimp.bmp, in the order of Bimp.drr), starting at
 * the one whose grid position came as the "ID" extra. Pictures can be taken out; the removals
 * apply to the shared selection only when the user confirms (done), back leaves it unchanged.
 * After a change the screen that opened this one is brought back, whose onNewIntent redraws its
 * picture grid.
 */
public class PhotoActivity extends BaseActivity {

    private ViewPager pager;
    private TextView title;
    private PhotoPagerAdapter adapter;

    /**
     * Working copy of Bimp.bmp.
     */
    private final List<Bitmap> bmp = new ArrayList<Bitmap>();
    /**
     * Positions (in Bimp's lists) of the pictures taken out, in removal order.
     */
    private final List<Integer> removed = new ArrayList<Integer>();
    /**
     * Position in Bimp's lists of each page still shown.
     */
    private final List<Integer> origin = new ArrayList<Integer>();

    private Class<?> callerClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity caller = BaseActivity.getLastResumed();
        if (caller != null && caller != this)
            callerClass = caller.getClass();
        setContentView(R.layout.activity_photo);

        for (int i = 0; i < Bimp.bmp.size(); i++) {
            bmp.add(Bimp.bmp.get(i));
            origin.add(i);
        }

        title = (TextView) findViewById(R.id.title);
        pager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new PhotoPagerAdapter();
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        int position = getIntent().getIntExtra("ID", 0);
        if (position >= 0 && position < bmp.size())
            pager.setCurrentItem(position);
        updateTitle();

        findViewById(R.id.photo_bt_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.photo_bt_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCurrent();
            }
        });
        findViewById(R.id.photo_bt_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    private void updateTitle() {
        if (title != null)
            title.setText(bmp.isEmpty() ? "0/0" : (pager.getCurrentItem() + 1) + "/" + bmp.size());
    }

    /**
     * Takes the shown picture out of the working lists; when none is left the change applies at
     * once.
     */
    private void removeCurrent() {
        if (bmp.isEmpty())
            return;
        int index = pager.getCurrentItem();
        bmp.remove(index);
        removed.add(origin.remove(index));
        if (bmp.isEmpty()) {
            done();
            return;
        }
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    /**
     * Applies the removals to Bimp, deleting the saved copies of the pictures taken out, and
     * returns to the opening screen.
     */
    private void done() {
        if (removed.isEmpty()) {
            finish();
            return;
        }
        // Highest positions first, so the lower ones stay valid while removing.
        List<Integer> positions = new ArrayList<Integer>(removed);
        Collections.sort(positions, Collections.<Integer>reverseOrder());
        for (int position : positions) {
            if (position < Bimp.drr.size()) {
                String path = Bimp.drr.remove(position);
                deleteSavedCopy(path);
            }
            if (position < Bimp.bmp.size())
                Bimp.bmp.remove(position);
            if (position < Bimp.pubPicPaths.size())
                Bimp.pubPicPaths.remove(position);
            if (Bimp.max > 0)
                Bimp.max--;
        }
        if (callerClass != null) {
            Intent intent = new Intent(this, callerClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }

    /**
     * The picker saved a copy of each chosen picture under a new name, recorded in Bimp.records
     * by the picture's base name.
     */
    private void deleteSavedCopy(String path) {
        if (path == null || path.lastIndexOf('/') < 0 || path.lastIndexOf('.') <= path.lastIndexOf('/'))
            return;
        String srcName = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
        String savedName = Bimp.records.remove(srcName);
        if (savedName != null)
            AlbumFileUtils.delFile(savedName + ".JPEG");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bmp.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(PhotoActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageBitmap(bmp.get(position));
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            image.setTag(bmp.get(position));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Pages whose picture was taken out are dropped; the others keep their view.
         */
        @Override
        public int getItemPosition(Object object) {
            Object picture = ((View) object).getTag();
            int index = bmp.indexOf(picture);
            return index >= 0 ? index : POSITION_NONE;
        }
    }
}
