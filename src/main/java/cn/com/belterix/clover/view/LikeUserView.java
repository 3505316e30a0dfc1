/*
 * Shows a paged list of the users who liked one item, named by the module and moduleId extras of
 * the launching intent. onCreate reads the extras, wires the list, footer and adapter, then calls
 * loadData, which starts a FindUserListTask for the next page. mTaskListener either replaces or
 * extends the shared users list and hands it to the adapter. Pull-to-refresh resets page and sets
 * refresh so the next result replaces the list; load-more clears refresh so results are appended
 * without duplicates.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.com.belterix.tweet.adapter.LikeUserAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.tweet.FindUserListTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.tweet.entity.LikeUser;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.Inject;
import com.torrevio.view.FoxIocActivity;
import com.tools.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：赞成员界面</p>
 */
public class LikeUserView extends FoxIocActivity implements RefreshListView.OnTaskDoingListener{
	/**
	 * Page size sent with each request; a result of exactly this many items is taken to mean more
	 * pages may exist.
	 */
	private static final int LIMIT = 15;
	private HeaderView header;
	private RefreshListView mListView;
	@Inject
	private HttpUtils  httpUtils;
	private LikeUserAdapter mAdapter;
	/**
	 * Last page requested; createTask pre-increments it, so 0 means none fetched yet and the first
	 * request asks for page 1.
	 */
	private int page = 0;
	/**
	 * Set before each request by the refresh and load-more handlers; onSuccess reads it to choose
	 * between replacing and appending.
	 */
	private boolean refresh;
	private View footerView;
	private int likeCount;
	private String module;
	private String moduleId;
	private List<LikeUser> users = new ArrayList<LikeUser>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_layout);
		
		header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		
		// 获取传递过来的信息
		likeCount = getIntent().getIntExtra("likeCount",0);
		module = getIntent().getStringExtra("module");
		moduleId = getIntent().getStringExtra("moduleId");
		
		// Initial title uses the count passed in; after an appended page it becomes the number of
		// users held.
		header.setTitle(likeCount + getString(R.string.view_comment_praise_count));
		
		mListView = (RefreshListView) findViewById(R.id.listView);
		footerView = getLayoutInflater().inflate(R.layout.list_footerview_layout, null);
		footerView.setOnClickListener(loadMoreClickListener);
		// Hidden until onSuccess receives a full page.
		footerView.setVisibility(View.GONE);
		mListView.removeFooterView();
		mListView.addFooterView(footerView);
		
		
		mAdapter = new LikeUserAdapter(this,httpUtils);
		mListView.setOnTaskDoingListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(onItemListener);

		// 加载数据
		loadData();
	}
	//列表点击跳转
	private AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LikeUser lu = (LikeUser) parent.getAdapter().getItem(position);
			if(lu != null){
				Intent intent = new Intent();
				intent.putExtra("key_user_center_id", lu.getUid());
				intent.putExtra(SignatureActivity.ROLE, lu.getRole());
				intent.putExtra(SignatureActivity.NAME, lu.getName());
				intent.setClass(LikeUserView.this,SignatureActivity.class);
				startActivity(intent);
			}
		}
	};
	/**
	 * 底部加载更多监听
	 */
	private View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			refresh = false;
			createTask(mTaskListener);
		}
	};
	/**
	 * 数据加载
	 */
	private void loadData(){
		mListView.showHeaderView();
		mListView.startLoadingAnimation();
		createTask(mTaskListener);
	}

	/**
	 * 新建Task,从网络获取点赞用户信息
	 * @param listener
	 */
	private void createTask(BaseTask.TaskListener<List<LikeUser>> listener){
		FindUserListTask mTask = (FindUserListTask) TaskFactory.getTaskInstance(this, 1);
		mTask.setTaskListener(listener);
		// Example: after the first load page is 1, so a load-more request sends page 2 with limit
		// 15.
		mTask.execute(module, moduleId, String.valueOf(++page),String.valueOf(LIMIT));
	}
	
	
	/**
	 * 初始化Task监听
	 */
	private BaseTask.TaskListener<List<LikeUser>> mTaskListener = new BaseTask.TaskListener<List<LikeUser>>() {
		@Override
		public void onSuccess(List<LikeUser> result) {
			mListView.refreshingDataComplete();
			// Example: 15 results show the footer and 7 hide it; a last page of exactly 15 leaves
			// it visible until the next request returns fewer.
			if(result.size() == LIMIT)		//当前数据等于LIMIT就显示"点击加载更多",否则隐藏
				footerView.setVisibility(View.VISIBLE);
			else
				footerView.setVisibility(View.GONE);
			
			if(!refresh){
				for(LikeUser likeUser : result){
					// Duplicate check relies on LikeUser equality, so users already held from an
					// earlier page are not added twice.
					if(!users.contains(likeUser)){
						users.add(likeUser);
					}
					// Adapter and title updates run once per item inside the loop, so an empty
					// result changes neither.
					mAdapter.setList(users);
					header.setTitle(users.size() + getString(R.string.view_comment_praise_count));
				}
			}else{
				// Refresh discards earlier pages and keeps only this result; the title is not
				// recomputed here.
				users.clear();
				users.addAll(result);
				mAdapter.setList(users);
			}
		}

		@Override
		public void onFailed(HttpConnectException exception) {
			mListView.refreshingDataComplete();
			// Warning text comes from the exception's cause and stays for 1000 ms.
			FoxToast.showWarning(LikeUserView.this,exception.getCause().getMessage(), 1000);
		}
	};
	@Override
	public void refreshingData(RefreshListView listView) {
		// Reset so the following createTask requests page 1 again.
		page = 0;
		refresh = true;
		loadData();
	}
	@Override
	public void loadMoreData(RefreshListView listView) {
		// page is kept, so the request continues from the last page fetched.
		refresh = false;
		loadData();
	}
	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}
	@Override
	public Class<?> getViewClass() {
		return getClass();
	}
}
