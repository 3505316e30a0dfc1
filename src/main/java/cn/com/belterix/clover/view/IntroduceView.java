/*
 * Shows an introduction carousel of the asset images listed in welcome. showViews builds every
 * page once into Views, the PagerAdapter only adds and removes those cached views, and in the JXT
 * build a row of dots follows the selected page. The user leaves through the last page, either by
 * tapping its image or by dragging again once it has settled there. Without the "key_welcome_back"
 * extra, both simply finish the screen. With the extra, back is ignored, the tap asks about a
 * shortcut before opening AppStart, and the extra drag opens AppStart only in the JXT build.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.Bind;

import cn.com.belterix.clover.AppStart;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.util.ShortcutUtils;

import com.torrevio.view.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 简介页面
 */
public class IntroduceView extends BaseActivity {

    /**
     * Asset file names in page order; the array length sets the page count, the number of dots and
     * which index counts as the last page.
     */
    public static final String[] welcome = {"bz001.png", "bz002.png", "bz003.png", "bz004.png"};

    private boolean isBacekToAppStart;

    @Bind(R.id.view_introduce_viewpage)
    ViewPager viewpager;
    @Bind(R.id.view_introduce_ll)
    LinearLayout llDots;

    private List<View> Views;
    private PagerAdapter adtIntroduce;
    private FoxConfirmDialog dialogShot;
    /**
     * Computed in onCreate before showViews, which needs it to decide on the dots.
     */
    private boolean jxtVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleBar = false;

        jxtVersion = Constants.SCHOOL_TYPE == CustomVersion.JXT;
        setContentView(R.layout.view_introduce);

        isBacekToAppStart = getIntent().getBooleanExtra("key_welcome_back", false);
        showViews();

    }

    /**
     * Every page is a prebuilt view, so instantiateItem returns the view itself as the key and
     * isViewFromObject compares by identity; POSITION_NONE makes the pager recreate all items when
     * notified of a change.
     */
    private PagerAdapter getPagerAdapter() {
        return new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return Views.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = Views.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(Views.get(position));
            }

            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
    }

    /**
     * 显示导航条
     */
    public void showRadioGroup(int totalPages) {
        // Existing dots are removed first, so calling it again leaves exactly totalPages dots,
        // e.g. 4 for the four images.
        llDots.removeAllViews();
        for (int i = 0; i < totalPages; i++) {
            RadioButton dot = createRadioButton();
            llDots.addView(dot);
        }
    }

    /**
     * 获取视图
     */
    private void showViews() {
        if (Views == null) {
            Views = new ArrayList<>();
            int pageNumber = welcome.length;
            for (int i = 0; i < pageNumber; i++) {
                Views.add(createPager(i));
            }
        }

        if (jxtVersion) {
            showRadioGroup(Views.size());
            // Views.size() equals welcome.length, so each index checked here has a dot; the first
            // dot starts checked to match page 0.
            for (int i = 0; i < welcome.length; i++) {
                ((RadioButton) llDots.getChildAt(i)).setChecked(false);
            }
            ((RadioButton) llDots.getChildAt(0)).setChecked(true);
        }

        adtIntroduce = getPagerAdapter();
        viewpager.setAdapter(adtIntroduce);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Counts settle events after reaching the last page: swiping to index 3 sets it to 1,
            // and the pager going idle makes it 2. One more drag that settles back on the same
            // page makes it 3, which exits. Selecting any earlier page resets it to 0.
            private int controllScroll = 0;

            @Override
            public void onPageSelected(int position) {
                if (jxtVersion) {
                    for (int i = 0; i < welcome.length; i++) {
                        ((RadioButton) llDots.getChildAt(i)).setChecked(false);
                    }
                    ((RadioButton) llDots.getChildAt(position)).setChecked(true);
                }

                if (position == welcome.length - 1) {
                    controllScroll++;
                } else {
                    controllScroll = 0;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (controllScroll > 0 && state == ViewPager.SCROLL_STATE_IDLE) {
                    controllScroll++;
                    if (controllScroll > 2) {
                        controllScroll = 0;
                        // Without the extra this screen simply closes; with it, only the JXT build
                        // moves on to AppStart, and elsewhere the count just restarts.
                        if (!isBacekToAppStart) {
                            finish();
                            overridePendingTransition(R.anim.slide_to_left,R.anim.out_to_left);
                        } else if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
                            activityFinish();
                        }
                    }
                }
            }
        });
        viewpager.setCurrentItem(0);
    }

    /**
     * 创建单选按钮
     */
    private RadioButton createRadioButton() {
        // Dots are not clickable, so only page changes alter which one is checked.
        RadioButton dot = (RadioButton) getLayoutInflater()
                .inflate(R.layout.item_dot_guide_view, null);
        dot.setClickable(false);
        dot.setChecked(false);
        return dot;
    }

    /**
     * 创建viewpager的页面
     */
    private View createPager(final int currentPage) {
        View view = LayoutInflater.from(IntroduceView.this)
                .inflate(R.layout.item_introduce, null);
        ImageView iv = (ImageView) view.findViewById(R.id.item_introduce_iv);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        if (currentPage == welcome.length - 1) {
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // tofinish returns true when it opened the shortcut dialog, which then takes
                    // over closing the screen.
                    if (!tofinish()) {
                        finish();
                        overridePendingTransition(R.anim.slide_to_left, R.anim.out_to_left);
                    }
                }
            });
        }
        // If the asset cannot be read the bitmap is null and the page shows no image.
        iv.setImageBitmap(getImageView(welcome[currentPage]));
        return view;
    }

    /**
     * Opens the named asset and decodes it; an IOException is printed and null is returned.
     */
    public Bitmap getImageView(String path) {
        Bitmap bitmap = null;
        AssetManager am = getResources().getAssets();
        try {
            InputStream is = am.open(path);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the extra set, back is consumed by returning true, so the user can only leave
            // through the last page.
            return !isBacekToAppStart ? super.onKeyDown(keyCode, event) : true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both buttons hide the dialog and move on to AppStart; only the positive one creates the
     * shortcut first.
     */
    private void CreateShotDialog() {
        dialogShot = new FoxConfirmDialog(this, R.string.notification, R.string.create_shot);
        dialogShot.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                CreateShot();
                activityFinish();
                dialogShot.hide();
            }
        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                activityFinish();
                dialogShot.hide();
            }
        }).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);
        dialogShot.show();
    }

    /**
     * Returns true, after opening the dialog, only when the extra was set.
     */
    private boolean tofinish() {
        boolean b = false;
        if (isBacekToAppStart) {
            CreateShotDialog();
            b = true;
        }
        return b;
    }

    private void activityFinish() {
        Intent intent = new Intent(IntroduceView.this, AppStart.class);
        startActivity(intent);
        finish();
    }

    /**
     * Creates the shortcut only when hasShortcut reports none, so confirming again adds no
     * duplicate.
     */
    private void CreateShot() {
        ShortcutUtils sc = new ShortcutUtils();
        if (!sc.hasShortcut(IntroduceView.this)) {
            sc.CreateShot(IntroduceView.this, R.drawable.ic_launcher, AppStart.class);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dialogShot is set only once the confirmation has been opened; its buttons only hide it,
        // so it is dismissed here.
        if (dialogShot != null) {
            dialogShot.dismiss();
        }
    }
}
