/*
 * Shows a paged list of courses so the user can pick one, and returns the tapped course to the
 * caller. Pull-to-refresh and the error page's refresh button start again from page 1, and pulling
 * up asks for the next page. Both go through the presenter, which answers through refreshResult,
 * loadmoreResult or showError. Those three stop the list's spinners, switch between the list,
 * empty and error views, and keep the courses list that backs the adapter. A page shorter than
 * LIMIT switches load-more off.
 */
package cn.com.belterix.weike;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.weike.adapter.ClassCourseAdapter;
import cn.com.belterix.weike.bean.ClassCourse;
import cn.com.belterix.weike.mvp.presenter.WeikeCourseListPresenter;
import cn.com.belterix.weike.mvp.view.IWeikeCourseListView;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WeikeSelectCourseActivity extends BaseActivity implements 
IXListViewRefreshListener,
IXListViewLoadMore, 
IWeikeCourseListView{

	@Bind(R.id.listView) IXListView mListView;
	@Bind(R.id.view_load_fail) View nodataView;
	@Bind(R.id.view_http_err) View erroView;
	@Bind(R.id.refresh_page) View errFreshView;

	private HeaderView headerView;
	private int page;
	private ClassCourseAdapter mAdapter;
	private List<ClassCourse> courses = new ArrayList<ClassCourse>();
	private WeikeCourseListPresenter mPresenter = new WeikeCourseListPresenter(this);
	/**
	 * Page size sent to the presenter. A returned page with fewer than 16 items is treated as the
	 * last page.
	 */
	private static final int LIMIT = 16;


	private AdapterView.OnItemClickListener listItemClickListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			ClassCourse course = (ClassCourse) parent.getAdapter().getItem(position);
			// The result goes back on the intent that started this screen, with the course under
			// the "course" extra that the upload screen reads as a Serializable.
			Intent intent=getIntent();
			intent.putExtra("course", course);
			setResult(RESULT_OK, intent);
			finish();
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_course);

		headerView=new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.view_tweet_publish_course_select);

		mAdapter=new ClassCourseAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(listItemClickListener);
		mListView.setPullLoadEnable(this);
		mListView.setPullRefreshEnable(this);
		mListView.startRefresh();
		errFreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.startRefresh();
			}
		});
	}

	private void loadData(){
		// Each fresh load resets the screen to the list view, hiding the empty and error views
		// left from an earlier attempt.
		mListView.setVisibility(View.VISIBLE);
		nodataView.setVisibility(View.GONE);
		erroView.setVisibility(View.GONE);
		createTask();
	}

	private void createTask(){
		mPresenter.loadcourseList(page, LIMIT);
	}


	@Override
	public void onLoadMore() {
		// The page number is advanced before the request is made. If that request fails, showError
		// steps it back; for example, a failed page 3 returns to 2, so the next pull asks for 3
		// again.
		page += 1;
		createTask();
	}


	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1, and refreshResult replaces the list rather than
		// appending to it.
		this.page = 1;
		loadData();
	}


	@Override
	public void refreshResult(List<ClassCourse> result) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The empty view is shown only when nothing was listed before and nothing came back. If
		// rows were already shown, the else branch replaces them with the new result.
		if(CollectionUtils.isEmpty(courses) && CollectionUtils.isEmpty(result)){
			mListView.setVisibility(View.GONE);
			nodataView.setVisibility(View.VISIBLE);
		}else{
			// For example, 10 results are fewer than 16, so load-more is disabled. A full 16 turns
			// it back on, because another page may exist.
			if(result.size() < LIMIT){
				mListView.disablePullLoad();
			}else{
				mListView.setPullLoadEnable(this);
			}
			courses.clear();
			courses.addAll(result);
			mAdapter.setList(courses);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void loadmoreResult(List<ClassCourse> result) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		if(result.size() < LIMIT){
			mListView.disablePullLoad();
		}else{
			mListView.setPullLoadEnable(this);
		}
		// Load-more results are appended to the existing rows, unlike refreshResult, which clears
		// them first.
		courses.addAll(result);
		mAdapter.setList(courses);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void showError(String message) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The page that failed is asked for again next time.
		if (page > 1)
			page--;
		// The full error view only replaces an empty list. When rows are already shown they stay,
		// and the failure appears only as a toast.
		if(CollectionUtils.isEmpty(courses)){
			mListView.setVisibility(View.GONE);
			erroView.setVisibility(View.VISIBLE);
		}
		FoxToast.showWarning(WeikeSelectCourseActivity.this, message, 1000);
	}
}
