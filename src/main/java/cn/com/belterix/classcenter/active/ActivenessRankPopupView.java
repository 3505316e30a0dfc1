/*
 * Shows last week's rank list in a full-screen popup, with the same paging as the history
 * activity. init inflates the content through getView, wraps it in a focusable PopupWindow and
 * starts the first load, so it must run before show, which centres the window over parent.
 * refreshRankData requests curPage in the background, and its listener appends rows or switches to
 * the no-data view. Tapping the list area, the no-data view or enter_activeness_tv dismisses the
 * popup and opens ActivenessMainView.
 */
package cn.com.belterix.classcenter.active;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.classcenter.api.ActivenessApiImpl;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.utils.PopupWindowHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 上周活跃榜
 */
public class ActivenessRankPopupView extends PopupWindowHelper {
	
	private View							rank_page_close;
	private View							rank_list_container;
	private View							rank_no_data_container;
	private TextView						enter_activeness_tv;
	private ListView						rankLv;
	private ActivenessRankItemAdapter		adapter;
	private BaseTask<Void, ActivenessRankResult> loadRankTask;

	private ActivenessApiImpl api = new ActivenessApiImpl();

	/**
	 * Pages start at 1, and the footer raises curPage before each further request; limit is the
	 * page size.
	 */
	private int							curPage	= 1;
	private int							limit	= 10;
	/**
	 * Holds every row loaded so far; the adapter is given this same object.
	 */
	private List<ActivenessClassItem>	list	= new ArrayList<ActivenessClassItem>();
	
	private View			footerView;
	private ImageView		more_loading;
	private TextView		tv_more;

	public ActivenessRankPopupView(Context context, View parent) {
		super(context, parent);
	}

	@Override
	public View getView() {
		// 页面视图
		View view = View.inflate(mContext, R.layout.view_activeness_week_rank_popupwindow, null);

		rankLv = (ListView) view.findViewById(R.id.activeness_rank_lv);
		rank_list_container = view.findViewById(R.id.rank_list_container);
		rank_no_data_container = view.findViewById(R.id.rank_no_data_container);
		enter_activeness_tv = (TextView) view.findViewById(R.id.enter_activeness_tv);
		rank_page_close = view.findViewById(R.id.rank_page_close);
		
		rank_page_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// The list area, the no-data view and the enter text share one action: close the popup,
		// then start ActivenessMainView from mContext.
		rank_list_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent();
				intent.setClass(mContext, ActivenessMainView.class);
				mContext.startActivity(intent);
			}
		});
		
		rank_no_data_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent();
				intent.setClass(mContext, ActivenessMainView.class);
				mContext.startActivity(intent);
			}
		});
		
		enter_activeness_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent();
				intent.setClass(mContext, ActivenessMainView.class);
				mContext.startActivity(intent);
			}
		});
		
    	//加载更多
		footerView = LayoutInflater.from(mContext).inflate(R.layout.activeness_rank_list_footerview_layout, null);
		footerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored only while the task is RUNNING; otherwise curPage moves on, and
				// the spinner replaces the footer text until the listener resets them.
				if(loadRankTask != null && loadRankTask.getStatus() == AsyncTask.Status.RUNNING) {
					return;
				}
				curPage++;
				//请求数据
				tv_more.setVisibility(View.GONE);
				more_loading.setVisibility(View.VISIBLE);
				refreshRankData();
			}
		});
		// Added before setAdapter and hidden until the first page arrives.
		rankLv.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		// Popup layout type, so these rows have no progress bar.
		adapter = new ActivenessRankItemAdapter(mContext, ActivenessRankItemAdapter.VIEW_POPUPWINDOW);
		rankLv.setAdapter(adapter);
		more_loading = (ImageView) footerView.findViewById(R.id.more_loading);
		tv_more = (TextView) footerView.findViewById(R.id.tv_more);

		return view;
	}

	@Override
	public void show() {
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	@Override
	public void init() {
		View view = getView();
		// Fills the screen and takes focus; the empty ColorDrawable is a transparent background,
		// which PopupWindow needs on older platforms for outside touches to dismiss it.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());

		// Loading starts here, so rows may arrive before show is called.
		refreshRankData();
	}
	
	private void refreshRankData() {
		// Cancels a running task and builds a new one, since each AsyncTask can execute only once.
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
					// The error is published as progress, and the empty result is still returned.
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		loadRankTask.setTaskListener(new BaseTask.TaskListener<ActivenessRankResult>() {
			
			@Override
			public void onSuccess(ActivenessRankResult result) {
				if(result != null) {
					List<ActivenessClassItem> datas = result.getLastWeekRoll();
					if(datas == null) return;
					
					// Only an empty first page shows the no-data view; a later empty page ends
					// paging, because 0 is below limit.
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
							// With limit 10, a page of 6 rows switches the footer to the no-more
							// text and stops its clicks.
							tv_more.setText(mContext.getResources().getString(R.string.activeness_view_no_more_data));
							footerView.setClickable(false);
						}
						tv_more.setVisibility(View.VISIBLE);
						more_loading.setVisibility(View.GONE);
						footerView.setVisibility(View.VISIBLE);
					}
				}
			}
			
			// Any failure, on the first page or a later one, hides the list, including rows
			// already loaded, and shows the no-data view, which opens ActivenessMainView when
			// tapped.
			@Override
			public void onFailed(HttpConnectException exception) {
				//无网络
				rank_list_container.setVisibility(View.GONE);
				rank_no_data_container.setVisibility(View.VISIBLE);
			}
		});
		loadRankTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
	}
}
