/*
 * Hosts one HomeWorkStdSubmitFragment in R.id.fragment_container and gives it the launching
 * intent's extras as its arguments. It also builds a header whose title the fragment can change
 * through onTitleChanged. The back key is offered to the fragment first, and the activity closes
 * itself only if the fragment leaves the key unhandled. The activity registers itself with
 * ActivityManager at creation, so the header's close button can finish every registered activity
 * at once.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.ActivityManager;
import cn.com.belterix.clover.view.fragment.HomeWorkStdSubmitFragment;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.homework.api.HomeWorkService;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.torrevio.view.FoxIocFragment;
import com.tools.HttpUtils;
import com.widget.RotateImageView;

public class HomeWorkStdSubmitActivity extends FoxIocActivity implements
		HomeWorkStdSubmitFragment.OnTitleChangedListener {
	/** 头部栏*/
	private HeaderView headerView;
	private RotateImageView headerBack;
	
	//解析录音
	@ViewInject(id=R.id.view_tweet_publish_voice_icon)
	private ImageView ivVoiceIcon;
	@ViewInject(id=R.id.attach_layout)
	private LinearLayout attachLayout;
	public TextView annexText;
	int screenWidth;
	@Inject
	private HomeWorkService homeWorkService;
	@Inject
	private HttpUtils httpUtils;
	private AppContext appContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.homework_submit);
		
		appContext = (AppContext)getApplication();
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores the old fragment, and replacing it here would throw away its restored state.
		if (savedInstanceState == null) {
			Bundle bundle = getIntent().getExtras();
			HomeWorkStdSubmitFragment fragment = new HomeWorkStdSubmitFragment();
			fragment.setArguments(bundle);
			addFragment(fragment);
		}
		
		// headerView must exist before the fragment calls onTitleChanged, because that method uses
		// headerView without a null check.
		initHeader(savedInstanceState);
	}
	
	public void addFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_container, fragment);
		// commitAllowingStateLoss lets the transaction go ahead even after the activity's state
		// was saved, at the cost that it may be missing on restore.
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
			
			// The cast to FoxIocFragment assumes that only such fragments are placed in the
			// container.
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (fragment != null){
				boolean isSuper = ((FoxIocFragment)fragment).onKeyDown(keyCode,event);
				// A false return means the fragment did not handle back, so the activity finishes
				// and consumes the key; otherwise the key goes to the default handling.
				if (!isSuper) {
				    ActivityManager.getInstance().finishActivity();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 初始化头部
	 */
	void initHeader(Bundle bundle){
		// Teachers get the header variant of type FROM_HOMEWORK; everyone else gets the default
		// header.
		if(appContext.getHost().isTeacher()){
			headerView = new HeaderView(this, ViewType.FROM_HOMEWORK);
		}else{
			headerView = new HeaderView(this);
		}
		headerView.onCreate(bundle);
		headerView.setTitle(R.string.hw_homework_content_title2);
		headerView.getTvClose().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManager.getInstance().finishAllActivity();
			}
		});
		headerBack = headerView.getRivBack();
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManager.getInstance().finishActivity();
			}
		});
	}

	@Override
	public void onTitleChanged(String title) {
		// A custom title is shown only to teachers; for example, a teacher with title "Math" gets
		// format_submit_homework filled with "Math", while a null title or a non-teacher host
		// keeps the fixed title.
		if(title==null || !appContext.getHost().isTeacher()) {
			headerView.setTitle(R.string.hw_homework_content_title2);
		} else {
			headerView.setTitle(getString(R.string.format_submit_homework, title));
		}
	}
}
