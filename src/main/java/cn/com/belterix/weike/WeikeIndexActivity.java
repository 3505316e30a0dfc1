/*
 * Hosts two paged lists under one header: in-school micro-lessons and out-of-school public
 * courses. The header has a two-button radio group and a sort action. The radio group and the
 * ViewPager keep each other in step, and weikeSiftFlag records which list is active. The sort
 * action reads that flag to send the request to the matching fragment. Both fragments share one
 * listener that shows or hides the header layout, and the pager adapter re-attaches it to any
 * fragment instance the FragmentManager restores.
 */
package cn.com.belterix.weike;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.DisplayHeaderViewListener;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.torrevio.view.BaseActivity;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;

public class WeikeIndexActivity extends BaseActivity {
	
	/**
	 * These values match pager positions 0 and 1, which is also the order fragments are added to
	 * listfrag.
	 */
	private static final int WEIKE_SIFT = 0;// 微课筛选
	private static final int WEIKE_SIFT_PUB = 1;// 公开课筛选
	
	private int weikeSiftFlag = WEIKE_SIFT;
	
	private Resources res;
	private HeaderView headerView;
	private TextView tvOperate;
	private RadioGroup headerGroup;
	private View headerViewLayout;
    /**
     * Pages in pager order, and the adapter may replace entries with restored fragment instances.
     */
    private List<Fragment> listfrag = new ArrayList<Fragment>();
    private SectionsPagerAdapter mAdapter;
    @Bind(R.id.widget_header_title)
    TextView tvTitle;
    @Bind(R.id.widget_header_back)
    RotateImageView ritBack;
    @Bind(R.id.pager)
    ViewPager mPager;
    /**
     * These fields are kept equal to the listfrag entries by instantiateItem, so sort requests
     * reach the fragment actually shown.
     */
    private WeiKeInSchoolView tweetWeiKeFragment;//校内微课
    private WeiKeOutPubView tweetPubWeiKeFragment;//校外公开课
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_weik);
		
		res = getResources();
		
		initHeaderView(savedInstanceState);
		
		headerViewLayout = findViewById(R.id.weik_header);
		
		tweetWeiKeFragment = new WeiKeInSchoolView();//校内微课
		tweetWeiKeFragment.setDisplayHeaderViewListener(headerListener);
		
		tweetPubWeiKeFragment = new WeiKeOutPubView();//校外公开课
		tweetPubWeiKeFragment.setDisplayHeaderViewListener(headerListener);
		 
		listfrag.add(tweetWeiKeFragment);
		listfrag.add(tweetPubWeiKeFragment);
		
		mAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		// The initial WEIKE_SIFT value of weikeSiftFlag matches the pager's starting page 0.
		mPager.addOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	private void initHeaderView(Bundle savedInstanceState) {
		headerView = new HeaderView(this, ViewType.TWEET_PUBLIC_WEIKE);
		headerView.onCreate(savedInstanceState);
		
		headerGroup = headerView.getStudyRadioGroup();
		headerGroup.setVisibility(View.VISIBLE);
		headerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// setCurrentItem leads to onPageSelected, which checks the same button again;
				// RadioGroup ignores checking an already checked id, so the two listeners do not
				// loop.
				switch (checkedId) {
					case R.id.rb_homework:
						weikeSiftFlag = WEIKE_SIFT;
						mPager.setCurrentItem(0);
						break;
					case R.id.rb_course:
						weikeSiftFlag = WEIKE_SIFT_PUB;
						mPager.setCurrentItem(1);
						break;
					default:
						break;
				}
			}
		});
		
		// rb_homework stands for page 0 and rb_course for page 1, in both listeners.
		RadioButton left = (RadioButton) headerGroup.findViewById(R.id.rb_homework);
		RadioButton right = (RadioButton) headerGroup.findViewById(R.id.rb_course);
		left.setText(getString(R.string.tv_in_weike_sift));
		right.setText(getString(R.string.tv_out_weike_sift));
		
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
				// Any flag value other than WEIKE_SIFT goes to the public-course fragment.
				if (weikeSiftFlag == WEIKE_SIFT) {
					gotoWeikeSift();
				} else {
					gotoPubWeikeSift();
				}
			}
		});
	}
	
	//校内微课排序
	private void gotoWeikeSift() {
		// The request is skipped if no fragment reference is held.
		if (null != tweetWeiKeFragment) {
			tweetWeiKeFragment.startActivity();
		}
	}
	
	//校外公开课排序
	private void gotoPubWeikeSift() {
		if (null != tweetPubWeiKeFragment) {
			tweetPubWeiKeFragment.startActivity();
		}
	}

	/** Shows or hides the header for whichever list asks. */
	private final DisplayHeaderViewListener headerListener = new DisplayHeaderViewListener() {
		@Override
		public void display(boolean isDisplay) {
			// GONE rather than INVISIBLE, so the hidden header gives its space to the list;
			// headerViewLayout is only set once onCreate has run.
			if (isDisplay) {
				headerViewLayout.setVisibility(View.VISIBLE);
			} else {
				headerViewLayout.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean flag = false;
		// Back always finishes the activity and reports the key as consumed; other keys go to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}

	
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// This is called only when the FragmentManager holds no saved instance for the
			// position, so listfrag needs one entry per page.
			return listfrag.get(position);
		}

		@Override
		public int getCount() {
			return listfrag.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a state restore the FragmentManager can return a recreated fragment instead of
			// the stored one. The list and typed field are then repointed and the header listener
			// set again; otherwise sorting and header toggling would reach a detached fragment.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (fragment != listfrag.get(position)) {
				listfrag.set(position, fragment);
				if (fragment instanceof WeiKeInSchoolView) {
					tweetWeiKeFragment = (WeiKeInSchoolView) fragment;
					tweetWeiKeFragment.setDisplayHeaderViewListener(headerListener);
				} else if (fragment instanceof WeiKeOutPubView) {
					tweetPubWeiKeFragment = (WeiKeOutPubView) fragment;
					tweetPubWeiKeFragment.setDisplayHeaderViewListener(headerListener);
				}
			}
			return fragment;
		}

	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// With two pages only positions 0 and 1 occur; any other position leaves the flag and
			// the radio group unchanged.
			switch (arg0) {
				case 0:
					weikeSiftFlag = WEIKE_SIFT;
					headerGroup.check(R.id.rb_homework);
					break;
				case 1:
					weikeSiftFlag = WEIKE_SIFT_PUB;
					headerGroup.check(R.id.rb_course);
					break;
				default:
					break;
			}
		}

	}
}
