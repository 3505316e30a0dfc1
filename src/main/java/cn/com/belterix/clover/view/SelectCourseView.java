/*
 * Shows a paged list of courses for the user to pick one. The pick is returned to the caller as
 * the "course" extra with RESULT_OK. The page field is shared by all loads. createTask increments
 * it before each request, onRefresh resets it to 0, and onFailed decrements it so the same page is
 * requested again. mTaskListener merges each reply: a page-1 reply replaces the list, later pages
 * are appended, and pull-to-load is turned off once a page comes back short.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import cn.com.belterix.weike.adapter.ClassCourseAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.SelectCourseTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.weike.bean.ClassCourse;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import cn.com.belterix.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectCourseView extends FoxIocActivity implements
		IXListViewRefreshListener, IXListViewLoadMore {

	@ViewInject(id = R.id.view_load_fail)
	private View nodataView;
	@ViewInject(id = R.id.view_http_err)
	private View erroView;
	@ViewInject(id = R.id.refresh_page)
	private View errFreshView;
	/**
	 * Page size sent with every request. A reply with fewer items counts as the last page. For
	 * example, 10 of 16 turns off load-more.
	 */
	private static final int LIMIT = 16;
	/**
	 * Number of the page most recently requested. It is 0 before the first request, because
	 * createTask increments it before use.
	 */
	private int page;
	private List<ClassCourse> courses = new ArrayList<ClassCourse>();
	private HeaderView headerView;

	@ViewInject(id = R.id.listView)
	private IXListView mListView;
	private ClassCourseAdapter mAdapter;

	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ClassCourse course = (ClassCourse) ((Adapter) parent.getAdapter())
					.getItem(position);
			
			// Reuses the launching intent, so the result carries the caller's original extras plus
			// the chosen course.
			Intent intent = getIntent();
			intent.putExtra("course", course);
			
			setResult(RESULT_OK, intent);
			finish();
		}

	};

	private BaseTask.TaskListener<List<ClassCourse>> mTaskListener = new BaseTask.TaskListener<List<ClassCourse>>() {

		@Override
		public void onSuccess(List<ClassCourse> result) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			// The empty view appears only when nothing is held and nothing came back. An empty
			// later page falls through to the else branch and just turns off load-more.
			if (CollectionUtils.isEmpty(courses) && CollectionUtils.isEmpty(result)) {
				mListView.setVisibility(View.GONE);
				nodataView.setVisibility(View.VISIBLE);
			} else {
			    if (result.size() < LIMIT) {
	                mListView.disablePullLoad();
	            } else {
	                mListView.setPullLoadEnable(SelectCourseView.this);
	            }
			    
		        // page still holds the number of the page just requested, so 1 means a refresh
		        // reply, which replaces the old list instead of adding to it.
		        if (page == 1) {
		            courses.clear();
		        }

		        courses.addAll(result);
		        mAdapter.setList(courses);
		        mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailed(HttpConnectException exception) {
			// Undoes the pre-increment in createTask. For example, if page 2 fails, page drops
			// back to 1, and the next onLoadMore asks for page 2 again.
			page--;
			mListView.stopRefresh();
			mListView.stopLoadMore();
			// The full-screen error view replaces the list only when nothing is loaded yet.
			// Otherwise the loaded courses stay visible and only the toast appears.
			if (CollectionUtils.isEmpty(courses)) {
				mListView.setVisibility(View.GONE);
				erroView.setVisibility(View.VISIBLE);
			}
			FoxToast.showWarning(SelectCourseView.this, exception.getMessage(), 1000);
		}
	};
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_course);

		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.view_tweet_publish_course_select);
		mAdapter = new ClassCourseAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(listItemClickListener);
		mListView.setPullLoadEnable(this);
		mListView.setPullRefreshEnable(this);
		mListView.startRefresh();
		errFreshView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retrying from the error view goes through the list's refresh, the same way the
				// first load starts.
				mListView.startRefresh();
			}
		});
	}

	/**
	 * Restores the list and hides both the empty view and the error view, which earlier replies
	 * may have shown, before the request goes out.
	 */
	private void loadData() {
		mListView.setVisibility(View.VISIBLE);
		nodataView.setVisibility(View.GONE);
		erroView.setVisibility(View.GONE);
		createTask(mTaskListener);
	}

	private void createTask(BaseTask.TaskListener<List<ClassCourse>> listener) {
		// A new task is fetched from the factory with id 0 for every load and cast to
		// SelectCourseTask.
		SelectCourseTask mTask = (SelectCourseTask) TaskFactory.getTaskInstance(this, 0);
		mTask.setTaskListener(listener);
		// Sends the page number and the limit as strings. The pre-increment moves to the next
		// page, for example 0 to 1 on a refresh.
		mTask.execute(String.valueOf(++page), String.valueOf(LIMIT));
	}

	@Override
	public void onLoadMore() {
		// Does not reset page, so this asks for the page after the last one requested.
		createTask(mTaskListener);
	}

	@Override
	public void onRefresh() {
		// Restarts from page 0, so the next request asks for page 1 and its reply clears the list.
		page = 0;
		loadData();
	}
}
