/*
 * Drives the emoji panel of a chat input inside an existing Activity, taking every view from that
 * Activity's layout instead of inflating its own. onCreate looks up the panel, pager, dot box and
 * tab group, then builds the normal emoji pages: one GridView per page, cached in
 * normalEmotionViews and shown through a ViewPager whose page changes check the matching dot in a
 * RadioGroup. Grid taps become delete, blank or emoji events for the registered
 * EmotionActionListener, and the back key hides the panel.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.belterix.clover.FakeActivity;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.EmotionPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class EmotionSelector extends FakeActivity {

    private Activity activity;
    private View vEmotions;

    /**
     * Built on the first showNormalEmotions call and reused by every later adapter; index i holds
     * page i + 1.
     */
    private List<EmotionPager> normalEmotionViews;

    private ViewPager pagerEmotions;

    private PagerAdapter padtEmotionNormal;

    private EmotionActionListener emotionActionListener;

    private RadioGroup rgEmotions;
    private LinearLayout llEmotionDots;
    /**
     * Dot indicator for the normal pages, inflated once and then re-parented into llEmotionDots
     * each time it is shown.
     */
    private RadioGroup rgEmotionNormal;

    public EmotionSelector(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View layoutView() {
        // Returns null because the views come from the host Activity's layout, looked up in
        // onCreate.
        return null;
    }

    /**
     * Must run after the Activity has its content view, since every lookup here targets the
     * Activity's layout. With a single tab, the second showNormalEmotions call reuses the cached
     * pages and only rebuilds the adapter and listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        vEmotions = activity.findViewById(R.id.widget_chat_input_emotions);
        pagerEmotions = (ViewPager) activity.findViewById(R.id.widget_chat_input_emotions_pager);
        llEmotionDots = (LinearLayout) activity.findViewById(R.id.widget_chat_input_emotions_dots_box);

        rgEmotions = (RadioGroup) activity.findViewById(R.id.widget_chat_input_emotions_tabs);

        showNormalEmotions();

        // 只有1个tab的时候隐藏tab并直接显示普通表情
        if (rgEmotions.getChildCount() == 1) {
            rgEmotions.setVisibility(View.GONE);
            showNormalEmotions();
        } else {
            // Only the normal tab id is handled; checking any other tab leaves the pager as it is.
            rgEmotions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.widget_chat_input_emotions_normal:
                            showNormalEmotions();
                            break;
                    }
                }
            });
        }
    }

    /** 显示普通表情 */
    private void showNormalEmotions() {

        // The first pager is built only to read the total page count and is then discarded; pages
        // are numbered from 1, so a count of 3 builds pages 1, 2 and 3.
        if (normalEmotionViews == null) {
            normalEmotionViews = new ArrayList<EmotionPager>();
            int pageNumber = createEmotionPager(0, 1).getTotalPage();
            for (int i = 0; i < pageNumber; i++) {
                EmotionPager ep = createEmotionPager(0, i + 1);
                normalEmotionViews.add(ep);
            }
        }
        // The dots must exist before dot 0 is checked below; since the group is built only once,
        // its dot count is fixed by the page count of the first call.
        showEmotionRadioGroup(0, normalEmotionViews.size());
        
        //选中普通表情的第一个dot
        ((RadioButton) rgEmotionNormal.getChildAt(0)).setChecked(true);
        padtEmotionNormal = getPagerAdapter(0);
        pagerEmotions.setAdapter(padtEmotionNormal);
        // Keeps the dots in step with swipes; selecting page 2 checks dot index 2.
        pagerEmotions.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int pageIndex) {
                ((RadioButton) rgEmotionNormal.getChildAt(pageIndex)).setChecked(true);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

        pagerEmotions.setCurrentItem(0);
    }

    /**
     * Only type 0 is backed by data; any other type reports a count of 0, so no page is ever
     * instantiated for it.
     */
    private PagerAdapter getPagerAdapter(final int emotionType) {
        return new PagerAdapter() {

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public int getCount() {
                int count = 0;
                switch (emotionType) {
                    case 0:
                        count = normalEmotionViews.size();
                        break;
                }
                return count;
            }

            // The page key is the cached GridView itself, which isViewFromObject compares by
            // identity; destroyItem removes that same view from the container.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = null;
                switch (emotionType) {
                    case 0:
                        view = normalEmotionViews.get(position).getGridView();
                        break;
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                switch (emotionType) {
                    case 0:
                        container.removeView(normalEmotionViews.get(position).getGridView());
                        break;
                }
            }

            // POSITION_NONE makes the ViewPager drop and recreate every page when the adapter
            // reports a data change, instead of keeping old pages by position.
            @Override
            public int getItemPosition(Object object) {
                return PagerAdapter.POSITION_NONE;
            }
        };
    }

    /**
     * current is the 1-based page number passed to EmotionPagerAdapter, which supplies the items
     * of that page and the total page count.
     */
    private EmotionPager createEmotionPager(int emotionType, int current) {
        GridView gv = (GridView) activity.getLayoutInflater().inflate(R.layout.view_emotions, null);
        final EmotionPagerAdapter emotAdapter = new EmotionPagerAdapter(emotionType, current, activity);
        gv.setAdapter(emotAdapter);
        final EmotionPager emotionPager = new EmotionPager(gv, emotAdapter);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adaptView, View v, int position, long i) {
                // The cell's tag picks the event: the delete tag, then the blank tag or no tag,
                // else the emoji text itself. Every branch does nothing when no listener is set.
                String descripe = (String) v.getTag();

                boolean flag = "tag_emotion_delete".equals(descripe);
                if (flag) {
                    if (null != emotionActionListener) {
                        emotionActionListener.onEmotionDelete();
                    }
                } else if ("tag_emotion_blank".equals(descripe) || null == descripe) {
                    if (null != emotionActionListener) {
                        emotionActionListener.onBlankEmotionSelect();
                    }
                } else {
                    if (null != emotionActionListener) {
                        // The emoji text stays as the span's characters while the ImageSpan draws
                        // the icon over all of them; a 4-character tag gives a span from 0 to 4.
                        // The adapter item at the tapped position is a drawable resource id, drawn
                        // as a square of the small show size.
                        SpannableString spannableString = new SpannableString(descripe);
                        Drawable drawable = activity.getResources().getDrawable(
                                (Integer) emotAdapter.getItem(position));
                        int iconSize = activity.getResources().getDimensionPixelSize(
                                R.dimen.widget_chat_input_emotion_item_show_size_small);
                        drawable.setBounds(0, 0, iconSize, iconSize);
                        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                        // EXCLUSIVE_EXCLUSIVE keeps text inserted right before or after the emoji
                        // outside the image span.
                        spannableString.setSpan(span, 0, descripe.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        emotionActionListener.onEmotionSelect(spannableString);
                    }
                }
            }
        });

        return emotionPager;
    }

    /**
     * For any type other than 0 nothing changes.
     */
    public void showEmotionRadioGroup(int emotionType, int pageNum) {
        switch (emotionType) {
            case 0:
                if (null == rgEmotionNormal) {
                    rgEmotionNormal = (RadioGroup) activity.getLayoutInflater().inflate(R.layout.widget_emotion_dots,
                            null);
                    rgEmotionNormal.removeAllViews();
                    for (int i = 0; i < pageNum; i++) {
                        RadioButton rb = createRadioButton();
                        rgEmotionNormal.addView(rb);
                    }
                }
                // The box is cleared first because the group may already be its child, and a view
                // cannot be added while it still has a parent.
                llEmotionDots.removeAllViews();
                llEmotionDots.addView(rgEmotionNormal);
                break;
        }
    }

    /**
     * Dots are not clickable, so they only reflect the current page; LinearLayout params fit
     * because RadioGroup is a LinearLayout.
     */
    private RadioButton createRadioButton() {
        RadioButton rb = new RadioButton(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(activity.getResources().getDimensionPixelSize(R.dimen.icon_dot_size_medium),
                activity.getResources().getDimensionPixelSize(R.dimen.icon_dot_size_medium));
        lp.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.padding_medium);
        rb.setButtonDrawable(R.drawable.icon_dot_small);
        rb.setClickable(false);
        rb.setChecked(false);
        rb.setLayoutParams(lp);
        return rb;
    }

    public void setEmotionActionListener(EmotionActionListener actionListener) {
        this.emotionActionListener = actionListener;
    }

    public void hide() {
        // vEmotions stays null until onCreate runs, so hide and show do nothing before then.
        if (vEmotions != null) vEmotions.setVisibility(View.GONE);
    }
    
    public void show() {
        if (vEmotions != null) vEmotions.setVisibility(View.VISIBLE);
    }

    /**
     * Reads vEmotions without the check used by hide and show, so onCreate must have run first.
     */
    public boolean isVisible() {
        return vEmotions.getVisibility() == View.VISIBLE;
    }

    /**
     * Back is consumed only when it closes a visible panel; a back press on a hidden panel returns
     * false without reaching the superclass. Other keys go to FakeActivity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (vEmotions.getVisibility() == View.VISIBLE) {
                vEmotions.setVisibility(View.GONE);
                flag = true;
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * onEmotionSelect receives the emoji text with its icon span already attached.
     */
    public interface EmotionActionListener {
        void onBlankEmotionSelect();

        void onEmotionSelect(SpannableString s);

        void onEmotionDelete();
    }

}
