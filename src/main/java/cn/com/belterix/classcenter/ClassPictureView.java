/*
 * Screen with two swipeable pages, a tweet-pictures fragment and an album fragment, switched by a
 * pair of tabs below a custom header. Tapping a tab restyles both tabs and scrolls the ViewPager,
 * and swiping reaches onPageSelected, which applies the same styling. The header's back button
 * closes the screen. Its plus button opens a publish/create popup only when the application's
 * OperAuthorVerify check passes; otherwise it shows the join-class dialog. The page order set in
 * init is the order that the tab handlers and onPageSelected hard-code as indexes 0 and 1.
 */
package cn.com.belterix.classcenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.PhotoOperPopup;
import cn.com.belterix.clover.widget.ViewType;

import com.torrevio.view.BaseActivity;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class ClassPictureView extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Fields are package-private because the view binder in the same package assigns them
     * directly; making them private would break that binding.
     */
    @Bind(R.id.widget_class_pic_viewpager) ViewPager viewPager;
    @Bind(R.id.picture_tweet_ln) View tweetLinear;
    @Bind(R.id.picture_tweet_im) ImageView tweetImageView;
    @Bind(R.id.picture_tweet_tv) TextView tweetTextView;
    @Bind(R.id.picture_album_ln) View albumLinear;
    @Bind(R.id.picture_album_im) ImageView albumImageView;
    @Bind(R.id.picture_album_tv) TextView albumTextView;

    ClassTweenPictureFragement classTweenPictureFragement;
    ClassPicturesFragement classPicturesFragement;
    AppContext appContext;
    /**
     * Holds the pager's pages in order: index 0 is the tweet-pictures fragment and index 1 the
     * albums fragment.
     */
    private ArrayList<Fragment> contents = new ArrayList<Fragment>();
    private HeaderView headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_class_picture);
        // The cast assumes the application object is an AppContext; appContext is used later for
        // the permission check on the plus button.
        appContext = (AppContext) getApplicationContext();
        init(savedInstanceState);
    }
    
    private void init(Bundle savedInstanceState) {
    	classTweenPictureFragement = new ClassTweenPictureFragement();
    	classPicturesFragement = new ClassPicturesFragement();

    	// The order of these two adds defines page indexes 0 and 1 used by the tab listener and
    	// onPageSelected.
    	contents.add(classTweenPictureFragement);
    	contents.add(classPicturesFragement);

    	//custom headerview
    	headerView = new HeaderView(this, ViewType.CLASS_ALBUM);
    	headerView.onCreate(savedInstanceState);
    	headerView.setOnButtonClickListener(buttonClickListener);
    	headerView.getRivPlus().setVisibility(View.VISIBLE);
    	headerView.getRivPlus().setOnClickListener(plusClickListener);
    	headerView.setTitle(R.string.view_title_class_picture);
        
    	// The adapter reads contents when asked for pages, so contents must already be filled,
    	// which the adds above ensure; viewPager and the tab views must already be bound at this
    	// point.
    	viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
    	viewPager.setOnPageChangeListener(this);
    	tweetLinear.setOnClickListener(radioClickListener);
    	albumLinear.setOnClickListener(radioClickListener);
    }

    private View.OnClickListener plusClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Only users who pass OperAuthorVerify get the popup; everyone else is sent to the
            // join-class dialog instead.
            if (appContext.OperAuthorVerify()) {
                final PhotoOperPopup popupWindow = new PhotoOperPopup(ClassPictureView.this, headerView.getRivPlus());
                popupWindow.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // A click on any other item starts nothing, but it still falls through to
                        // dismiss.
                        switch (v.getId()) {
                            case R.id.item_pop_publish:
                                intent.setClass(ClassPictureView.this,PublishPicture.class);
                                startActivity(intent);
                                break;
                            case R.id.item_pop_create:
                            	intent.setClass(ClassPictureView.this,ClassPictureCreate.class);
                                startActivity(intent);
                                break;
                        }
                        popupWindow.dismiss();
                    }
                });
                popupWindow.show();
            } else {
                UIhelper.showJoinClassDialog(ClassPictureView.this,null);
            }
        }
    };
    
    /**
     * Both tab containers share this listener, and it picks the branch by the clicked view's id.
     */
    private View.OnClickListener radioClickListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		switch(v.getId()) {
    		case R.id.picture_tweet_ln:
    			tweetImageView.setBackgroundResource(R.drawable.pictures_selected);
    			tweetTextView.setTextColor(getResources().getColor(R.color.green));
    			albumImageView.setBackgroundResource(R.drawable.album_unselected);
    			albumTextView.setTextColor(getResources().getColor(R.color.black_grey));
    			// When the page actually changes, the pager also calls onPageSelected, which
    			// repeats this styling, so the two blocks must stay in step.
    			viewPager.setCurrentItem(0, true);
    			break;
    		case R.id.picture_album_ln:
    			tweetImageView.setBackgroundResource(R.drawable.pictures_unselected);
    			tweetTextView.setTextColor(getResources().getColor(R.color.black_grey));
    			albumImageView.setBackgroundResource(R.drawable.album_selected);
    			albumTextView.setTextColor(getResources().getColor(R.color.green));
    			viewPager.setCurrentItem(1, true);
    			break;
    		}
    	}
    };
    
    private HeaderView.OnButtonClickListener buttonClickListener = new HeaderView.OnButtonClickListener() {
		
		// Closes this screen when the header's button is pressed, then returns true.
		@Override
		public boolean onClick(View v) {
			finish();
			return true;
		}
	};

	/**
	 * Required by OnPageChangeListener; scroll progress is not used.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Runs for both swipes and tab taps, keeping the tab styling matched to the visible page;
		// any position other than 0 or 1 leaves the styling unchanged.
		switch(position) {
		case 0:
			tweetImageView.setBackgroundResource(R.drawable.pictures_selected);
			tweetTextView.setTextColor(getResources().getColor(R.color.green));
			albumImageView.setBackgroundResource(R.drawable.album_unselected);
			albumTextView.setTextColor(getResources().getColor(R.color.black_grey));
			break;
		case 1:
			tweetImageView.setBackgroundResource(R.drawable.pictures_unselected);
			tweetTextView.setTextColor(getResources().getColor(R.color.black_grey));
			albumImageView.setBackgroundResource(R.drawable.album_selected);
			albumTextView.setTextColor(getResources().getColor(R.color.green));
			break;
		}
	}
	
	/**
	 * getCount comes from contents, which is 2 here, and getItem hands back the instances already
	 * made in init rather than creating new ones.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return contents.get(position);
		}

		@Override
		public int getCount() {
			return contents.size();
		}
		
	}
}
