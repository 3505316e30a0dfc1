/*
 * An Android screen that pages between two fragments in a ViewPager and keeps a pair of tab views
 * (pictures and album) styled to match the current page. Tapping a tab moves the pager, and
 * swiping the pager restyles the tabs through onPageSelected. The header's plus button opens a
 * popup that launches the publish or create screen, but only when the application context's check
 * passes; otherwise a join-class dialog is shown. The header's button listener closes the
 * activity.
 */
package cn.com.belterix.clover.view;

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

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.PhotoOperPopup;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class ClassPictureView extends FoxIocActivity implements
		ViewPager.OnPageChangeListener {

	AppContext appContext;

	/**
	 * Page positions come from the order of this list: index 0 is the pictures page and index 1
	 * the album page. Both radioClickListener and onPageSelected hard-code these two indexes, so
	 * reordering the list needs matching changes there.
	 */
	private ArrayList<Fragment> contents = new ArrayList<Fragment>();
	ClassTweenPictureFragement classTweenPictureFragement;
	ClassPicturesFragement classPicturesFragement;
	@ViewInject(id = R.id.widget_class_pic_viewpager)
	ViewPager viewPager;
	@ViewInject(id = R.id.picture_tweet_ln)
	View tweetLinear;
	@ViewInject(id = R.id.picture_tweet_tv)
	TextView tweetTextView;
	@ViewInject(id = R.id.picture_tweet_im)
	ImageView tweetImageView;
	@ViewInject(id = R.id.picture_album_ln)
	View albumLinear;
	@ViewInject(id = R.id.picture_album_tv)
	TextView albumTextView;
	@ViewInject(id = R.id.picture_album_im)
	ImageView albumImageView;

	private HeaderView headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_class_picture);
		appContext = (AppContext) getApplicationContext();
		// init uses viewPager and the tab views, so it runs only after setContentView has set the
		// layout.
		init(savedInstanceState);
	}

	/**
	 * 初始化各阿见插件
	 * 
	 * @param savedInstanceState
	 */
	private void init(Bundle savedInstanceState) {
		classTweenPictureFragement = new ClassTweenPictureFragement();
		classPicturesFragement = new ClassPicturesFragement();
		// The order of these adds sets the page indexes: the pictures fragment goes at position 0
		// and the album fragment at position 1.
		contents.add(classTweenPictureFragement);
		contents.add(classPicturesFragement);
		headerView = new HeaderView(this, ViewType.CLASS_ALBUM);
		headerView.onCreate(savedInstanceState);
		headerView.setOnButtonClickListener(buttonClickListener);
		headerView.getRivPlus().setOnClickListener(plusClickListener);
		headerView.setTitle(R.string.view_title_class_picture);
		// The adapter is attached only after contents is filled, because getCount and getItem read
		// that list directly. An empty list would give a pager with no pages.
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(this);
		tweetLinear.setOnClickListener(radioClickListener);
		albumLinear.setOnClickListener(radioClickListener);
	}

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return this.getClass();
	}

	private View.OnClickListener plusClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// When OperAuthorVerify returns false, no popup is created and the join-class dialog
			// is shown instead.
			if (appContext.OperAuthorVerify()) {
				final PhotoOperPopup popupWindow = new PhotoOperPopup(
						ClassPictureView.this, headerView.getRivPlus());
				popupWindow.setItemClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						switch (v.getId()) {
						case R.id.item_pop_publish:
							intent.setClass(ClassPictureView.this,
									PublishPicture.class);
							startActivity(intent);
							break;
						case R.id.item_pop_create:
							intent.setClass(ClassPictureView.this,
									ClassPictureCreate.class);
							startActivity(intent);
							break;
						default:
							break;
						}
						// The popup is dismissed after any item click, including ids that match
						// neither case and so start nothing.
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
	 * Tapping a tab restyles both tabs and smoothly scrolls the pager to the matching page. When
	 * the page actually changes, onPageSelected applies the same styling again, so the two blocks
	 * must stay in step.
	 */
	private View.OnClickListener radioClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.picture_tweet_ln:
				tweetImageView.setBackgroundResource(R.drawable.pictures_selected);
				tweetTextView.setTextColor(getResources().getColor(
						R.color.green));
				albumImageView
						.setBackgroundResource(R.drawable.album_unselected);
				albumTextView.setTextColor(getResources().getColor(
						R.color.black_grey));
				viewPager.setCurrentItem(0, true);
				break;
			case R.id.picture_album_ln:
				tweetImageView
						.setBackgroundResource(R.drawable.pictures_unselected);
				tweetTextView.setTextColor(getResources().getColor(
						R.color.black_grey));
				albumImageView.setBackgroundResource(R.drawable.album_selected);
				albumTextView.setTextColor(getResources().getColor(
						R.color.green));
				viewPager.setCurrentItem(1, true);
				break;
			}
		}
	};

	/**
	 * 头部监听事件
	 */
	private HeaderView.OnButtonClickListener buttonClickListener = new HeaderView.OnButtonClickListener() {
		@Override
		public boolean onClick(View view) {
			// Any header button press closes this activity.
			finish();
			return true;
		}
	};

	/**
	 * Serves fragments straight from contents by position, so the page count always equals
	 * contents.size(), which is 2 here.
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

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// This handles swipes as well as tab taps. For example, swiping from page 0 to page 1
		// turns the album tab green and greys the pictures tab. Any position other than 0 or 1
		// leaves the styling unchanged.
		switch (arg0) {
		case 0:
			tweetImageView.setBackgroundResource(R.drawable.pictures_selected);
			tweetTextView.setTextColor(getResources().getColor(R.color.green));
			albumImageView.setBackgroundResource(R.drawable.album_unselected);
			albumTextView.setTextColor(getResources().getColor(
					R.color.black_grey));
			break;
		case 1:
			tweetImageView
					.setBackgroundResource(R.drawable.pictures_unselected);
			tweetTextView.setTextColor(getResources().getColor(
					R.color.black_grey));
			albumImageView.setBackgroundResource(R.drawable.album_selected);
			albumTextView.setTextColor(getResources().getColor(R.color.green));
			break;
		}

	}
}
