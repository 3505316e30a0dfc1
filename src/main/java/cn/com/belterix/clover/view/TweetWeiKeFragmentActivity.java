/*
 * Hosts two pages in a ViewPager: a TweetWeiKeView at position 0 and a TweetPubWeiKeView at
 * position 1. It keeps the header's two conversion tabs, the pager position and weikeSiftFlag in
 * step from either side. A tab click sets the flag, highlights the tab and moves the pager, while
 * a swipe reaches onPageSelected, which sets the same flag and tab. The sort button reads the flag
 * to pick which fragment's startActivity to call. Both fragments share one listener that shows or
 * hides the header block.
 */
package cn.com.belterix.clover.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.clover.utils.DisplayHeaderViewListener;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;

public class TweetWeiKeFragmentActivity extends FoxIocActivity {

	@ViewInject(id=R.id.widget_header_back)
	private RotateImageView ritBack;
	
	@ViewInject(id=R.id.widget_header_title)
	private TextView tvTitle;
	
	@ViewInject(id = R.id.pager)
	private ViewPager mPager;
	
	private View headerViewLayout;
	private Resources res;
	/**
	 * These two values serve as pager positions and as listfrag indices, so they must match the
	 * order the fragments are added in onCreate.
	 */
	private static final int WEIKE_SIFT = 0;
	private static final int WEIKE_SIFT_PUB = 1;
	
	private TweetWeiKeView tweetWeiKeFragment;
	private TweetPubWeiKeView tweetPubWeiKeFragment;
	
	/**
	 * Chooses which page the sort button acts on. Header tab clicks and onPageSelected both update
	 * it.
	 */
	private int weikeSiftFlag = WEIKE_SIFT;
	
	private HeaderView headerView;
	private TextView tvOperate;
	
	private SectionsPagerAdapter mAdapter;
	/**
	 * Backing list for the adapter. instantiateItem overwrites its entries with the fragment
	 * instances the FragmentManager actually returns.
	 */
	private List<Fragment> listfrag = new ArrayList<Fragment>();
	
	/**
	 * Both fragments hold this one listener. GONE removes the header block from layout rather than
	 * just hiding it.
	 */
	private final DisplayHeaderViewListener displayHeaderViewListener = new DisplayHeaderViewListener() {
		@Override
		public void display(boolean isDisplay) {
			headerViewLayout.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weik);
		res = getResources();
		// res must already be assigned here, because initHeaderView reads the tab and sort strings
		// from it.
		initHeaderView(savedInstanceState);
		
		// The shared display listener dereferences this field, so it must be set before either
		// fragment can call that listener.
		headerViewLayout=findViewById(R.id.weik_header);
		tweetWeiKeFragment = new TweetWeiKeView();
		tweetWeiKeFragment.setDisplayHeaderViewListener(displayHeaderViewListener);
		tweetPubWeiKeFragment = new TweetPubWeiKeView();
		tweetPubWeiKeFragment.setDisplayHeaderViewListener(displayHeaderViewListener);
		listfrag.add(tweetWeiKeFragment);
		listfrag.add(tweetPubWeiKeFragment);
		// The adapter is created only after listfrag holds both fragments, because getCount
		// returns the list's size, which is 2 here.
		mAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener( new MyOnPageChangeListener());
	}
	
	private void initHeaderView(Bundle savedInstanceState) {
		headerView = new HeaderView(this, ViewType.TWEET_PUBLIC_WEIKE);
		headerView.onCreate(savedInstanceState);
		headerView.getTitleConversion().setVisibility(View.VISIBLE);
		headerView.setConversionVisible();
		headerView.getConversionLeftTextView().setText(res.getString(R.string.tv_in_weike_sift));
		headerView.getConversionRightTextView().setText(res.getString(R.string.tv_out_weike_sift));
		headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View v) {
				switch (v.getId()) {
				case R.id.widget_header_conversion_chat:
					weikeSiftFlag = WEIKE_SIFT;
					headerView.selectConversionChat();
					mPager.setCurrentItem(WEIKE_SIFT);
					break;
				case R.id.widget_header_conversion_contacts:
					weikeSiftFlag = WEIKE_SIFT_PUB;
					headerView.selectConversionContacts();
					mPager.setCurrentItem(WEIKE_SIFT_PUB);
					break;
				default:
					break;
				}
				return false;
			}
		});
		ritBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvOperate = headerView.getOperateTextView();
		tvOperate.setVisibility(View.VISIBLE);
		tvOperate.setText(res.getString(R.string.tv_sort));
		tvOperate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any flag value other than WEIKE_SIFT sends the sort action to the public page.
				if (weikeSiftFlag == WEIKE_SIFT) {
					gotoWeikeSift();
				} else {
					gotoPubWeikeSift();
				}
			}
		});
	}
	
	private void gotoWeikeSift() {
		if (tweetWeiKeFragment != null) {
			tweetWeiKeFragment.startActivity();
		}
	}
	
	private void gotoPubWeikeSift() {
		if (tweetPubWeiKeFragment != null) {
			tweetPubWeiKeFragment.startActivity();
		}
	}
	
	
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return listfrag.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass may return a fragment other than the one getItem gave, for example
			// one restored from saved state. Writing it back to listfrag and to the typed fields
			// keeps the sort targets and the header listener on the instances actually shown.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			listfrag.set(position, fragment);
			// The position decides the cast: 0 must hold a TweetWeiKeView and 1 a
			// TweetPubWeiKeView.
			if (position == WEIKE_SIFT) {
				tweetWeiKeFragment = (TweetWeiKeView) fragment;
				tweetWeiKeFragment.setDisplayHeaderViewListener(displayHeaderViewListener);
			} else if (position == WEIKE_SIFT_PUB) {
				tweetPubWeiKeFragment = (TweetPubWeiKeView) fragment;
				tweetPubWeiKeFragment.setDisplayHeaderViewListener(displayHeaderViewListener);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return listfrag.size();
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{


		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Mirrors the header tab handler but leaves the pager alone, since the pager is
			// already on this page.
			switch (position) {
			case WEIKE_SIFT:
				headerView.selectConversionChat();
				weikeSiftFlag = WEIKE_SIFT;
				
				break;
			case WEIKE_SIFT_PUB:
				headerView.selectConversionContacts();
				weikeSiftFlag = WEIKE_SIFT_PUB;
				break;
			}
		}		
	}
	
	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return getClass();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and consumes the key, as the header back arrow does.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
