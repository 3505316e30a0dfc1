/*
 * Shows the rank list as a full screen, loading it page by page from ActivenessApiImpl into one
 * growing list. onCreate builds the header, wires a footer that asks for the next page, and fires
 * the first load. refreshRankData then runs a background task whose listener either appends the
 * rows or steps the page back. curPage, limit and list are shared by the footer handler, the task
 * body and its listener, and the adapter shows the same list object.
 */
package cn.com.belterix.classcenter.active;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.classcenter.api.ActivenessApiImpl;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.torrevio.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史活跃榜
 */
public class ActivenessRankHistoryView extends BaseActivity {
	
	@Bind(R.id.rank_list_container)
	View			rank_list_container;
	@Bind(R.id.rank_no_data_container)
	View			rank_no_data_container;
	@Bind(R.id.enter_activeness_tv)
	TextView		enter_activeness_tv;

	private HeaderView	headerView;
	private ListView					rankLv;
	private ActivenessRankItemAdapter	adapter;
	private BaseTask<Void, ActivenessRankResult> loadRankTask;

	private ActivenessApiImpl api = new ActivenessApiImpl();
	
	/**
	 * Pages start at 1; curPage is raised before the request and lowered again if it fails, so it
	 * names the page last requested or, after a failure, the page last loaded.
	 */
	private int						curPage	= 1;
	/**
	 * Page size sent with every request; a page with fewer rows than this ends paging.
	 */
	private int						limit	= 10;
	/**
	 * All pages loaded so far, in arrival order; it is never cleared, so the no-data view can only
	 * appear when the first load is empty.
	 */
	private List<ActivenessClassItem> list	= new ArrayList<ActivenessClassItem>();
	
	private View			footerView;
	private ImageView		more_loading;
	private TextView		tv_more;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activeness_history);
		initHeader(savedInstanceState);
		
		rankLv = (ListView) findViewById(R.id.activeness_rank_lv);
		
		enter_activeness_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//加载更多
		footerView = LayoutInflater.from(this).inflate(R.layout.activeness_rank_list_footerview_layout, null);
		footerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignores taps while a task is PENDING or RUNNING, so each page request comes from
				// one tap and curPage is not advanced twice.
				if(loadRankTask != null && loadRankTask.getStatus() != AsyncTask.Status.FINISHED) {
					return;
				}
				curPage++;
				//请求数据
				tv_more.setVisibility(View.GONE);
				more_loading.setVisibility(View.VISIBLE);
				refreshRankData();
			}
		});
		// The footer is added before setAdapter, which older ListView versions require, and stays
		// hidden until a page has loaded.
		rankLv.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		adapter = new ActivenessRankItemAdapter(this, ActivenessRankItemAdapter.VIEW_ACTIVITY);
		rankLv.setAdapter(adapter);

		// These lookups run after the listener is set but before any tap or task callback can use
		// the two views.
		more_loading = (ImageView) footerView.findViewById(R.id.more_loading);
		tv_more = (TextView) footerView.findViewById(R.id.tv_more);

		refreshRankData();
	}

	private void initHeader(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.activeness_list);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A new BaseTask is built on each call because an AsyncTask instance can execute only once; a
	 * running task is cancelled first, and the new one reads curPage when its background work
	 * starts.
	 */
	private void refreshRankData() {
		if(loadRankTask != null && loadRankTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadRankTask.cancel(true);
		}
		loadRankTask = new BaseTask<Void, ActivenessRankResult>() {
			@Override
			protected ActivenessRankResult doInBackground(
					Void... params) {
				ActivenessRankResult data = new ActivenessRankResult();
				try {
					data = api.getActvnsRank(curPage, limit);
				} catch (Exception e) {
					// The error is published as progress, and the empty result created above is
					// still returned.
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		loadRankTask.setTaskListener(new BaseTask.TaskListener<ActivenessRankResult>() {
			
			@Override
			public void onSuccess(ActivenessRankResult result) {
				if(result != null) {
					List<ActivenessClassItem> datas = result.getLastWeekRoll();//上周数据
					// A null result or a null roll list leaves every view as it is.
					if(datas == null) return;
					
					// Only an empty first load shows the no-data view; an empty later page takes
					// the else branch and ends paging, since 0 is below limit.
					if(list.size() == 0 && datas.size() == 0) {
						//无数据
						rank_list_container.setVisibility(View.GONE);
						rank_no_data_container.setVisibility(View.VISIBLE);
					} else {
						rank_list_container.setVisibility(View.VISIBLE);
						rank_no_data_container.setVisibility(View.GONE);
						list.addAll(datas);
						adapter.setList(list);
						
						//设置加载更多
						if(datas.size() < limit) {
							// With limit 10, a page of 7 rows sets the no-more text and stops
							// footer clicks; a page of exactly 10 keeps the footer clickable, and
							// the next page, even an empty one, decides.
							tv_more.setText(getResources().getString(R.string.activeness_view_no_more_data));
							footerView.setClickable(false);
						}
						tv_more.setVisibility(View.VISIBLE);
						more_loading.setVisibility(View.GONE);
						footerView.setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void onFailed(HttpConnectException exception) {
				// Failure shows a toast, steps a load-more page back and offers the footer again;
				// the lists keep their last state.
				if(curPage > 1) {
					curPage--;
				}
				tv_more.setVisibility(View.VISIBLE);
				more_loading.setVisibility(View.GONE);
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		loadRankTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
	}
	
}
