/*
 * Lists the users who liked an item, one page of LIMIT entries at a time, for the module and
 * module id given in the launching intent. Each request runs a FindUserListTask that reports to
 * mTaskListener. The refresh flag, set before the request, decides whether the page replaces the
 * list or is appended to it. Pull-to-refresh restarts paging, while the list's load-more callback
 * and the footer both fetch the next page. Tapping a row hands that user's uid and role to
 * UIhelper.toSinature.
 */
package cn.com.belterix.tweet;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.tweet.adapter.LikeUserAdapter;
import cn.com.belterix.tweet.entity.LikeUser;

import com.torrevio.view.BaseActivity;
import com.tools.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class LikeUserView extends BaseActivity implements RefreshListView.OnTaskDoingListener {

	private RefreshListView mListView;
	/**
	 * page holds the last page requested. createTask increments it before sending, so the first
	 * request asks for page 1.
	 */
	private int page = 0,likeCount;
	private static final int LIMIT = 15;
	private LikeUserAdapter mAdapter;
	private HeaderView header;
	private HttpUtils httpUtils;
	private List<LikeUser> users=new ArrayList<>();
	private boolean refresh;

	private String module;
	private String moduleId;

	private View footerView;

	private AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
		                        int position, long id) {
			LikeUser lu = (LikeUser)parent.getAdapter().getItem(position);
			if(lu != null){
				UIhelper.toSinature(LikeUserView.this, lu.getUid(), lu.getRole(),null);
			}
		}
	};

	private View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			refresh = false;
			createTask(mTaskListener);
		}
	};

	private BaseTask.TaskListener<List<LikeUser>> mTaskListener = new BaseTask.TaskListener<List<LikeUser>>() {

		@Override
		public void onFailed(HttpConnectException exception) {
			mListView.refreshingDataComplete();
			FoxToast.showWarning(LikeUserView.this,exception.getCause().getMessage(),1000);
		}

		@Override
		public void onSuccess(List<LikeUser> result) {
			mListView.refreshingDataComplete();
			// A full page of 15 means more may follow, so the load-more footer is shown. A shorter
			// page hides it.
			if(result.size() == LIMIT){
				footerView.setVisibility(View.VISIBLE);
			} else {
				footerView.setVisibility(View.GONE);
			}
			if (!refresh) {

				for (LikeUser likeUser : result) {
					// Only users not already in the list, as judged by LikeUser's equals, are
					// appended, so an overlapping page adds no duplicates. The title then shows
					// the new count.
					if(!users.contains(likeUser)){
						users.add(likeUser);
					}
					mAdapter.setList(users);
					header.setTitle(users.size()  + getString(R.string.view_comment_praise_count));
				}
			}else{
				// On refresh, users is replaced by the new page.
				users.clear();
				users.addAll(result);
				mAdapter.setList(users);

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_layout);
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		likeCount= getIntent().getIntExtra("likeCount",0);
		module = getIntent().getStringExtra("module");
		moduleId = getIntent().getStringExtra("moduleId");
		header.setTitle(likeCount  + getString(R.string.view_comment_praise_count));
		mListView = (RefreshListView)findViewById(R.id.listView);
		footerView = getLayoutInflater().inflate(R.layout.list_footerview_layout, null);
		footerView.setOnClickListener(loadMoreClickListener);
		footerView.setVisibility(View.GONE);
		mListView.removeFooterView();
		mListView.addFooterView(footerView);
		mAdapter = new LikeUserAdapter(this,httpUtils);
		mListView.setOnTaskDoingListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(onItemListener);
		loadData();
	}

	private void loadData(){
		mListView.showHeaderView();
		mListView.startLoadingAnimation();
		createTask(mTaskListener);
	}

	private void createTask(BaseTask.TaskListener<List<LikeUser>> listener) {
		// The factory's type 1 must yield a FindUserListTask or this cast fails. Parameters go out
		// as module, moduleId, page and LIMIT, in that order, so after a refresh page goes from 0
		// to 1.
		FindUserListTask mTask = (FindUserListTask)TaskFactory.getTaskInstance(this
				, 1);
		mTask.setTaskListener(listener);
		mTask.execute(module,moduleId, ++page+"",LIMIT+"");
	}

	@Override
	public void refreshingData(RefreshListView refreshListView) {
		// Resetting page to 0 makes the next request page 1, and refresh=true makes onSuccess
		// replace the list instead of appending to it.
		page=0;
		refresh=true;
		loadData();
	}

	@Override
	public void loadMoreData(RefreshListView refreshListView) {
		refresh=false;
		loadData();
	}

}
