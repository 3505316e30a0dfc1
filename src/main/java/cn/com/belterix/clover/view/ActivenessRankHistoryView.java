/*
 * Shows last week's activeness ranking as a paged list of ten classes per page. Pages are fetched
 * on the app's executor and handed to ActivenessRankHandler, which appends them to list, switches
 * between the list and the no-data view, and updates the footer. The footer works as a load-more
 * button: a click advances curPage and loads, a failure steps curPage back, and a short page ends
 * paging.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ActivenessRankItemAdapter;
import cn.com.belterix.clover.entity.ActivenessClassItem;
import cn.com.belterix.clover.entity.ActivenessRankResult;
import cn.com.belterix.clover.net.impl.ActivenessNetCommUtil;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 历史排行榜
 *
 */
public class ActivenessRankHistoryView extends FoxIocActivity {

	private final static int LOAD_RANK_SUCCESS = 1;
	private final static int NET_ERROR = -2;
	private final static int LOAD_RANK_FAIL = -1;

	@ViewInject(id=R.id.enter_activeness_tv)
	private TextView enter_activeness_tv;

	@ViewInject(id=R.id.rank_no_data_container)
	private View rank_no_data_container;

	@ViewInject(id=R.id.rank_list_container)
	private View rank_list_container;

	private AppContext appContext;
	private HeaderView headerView;
	private TextView rankTitleTv, tv_more ;
	private ListView rankLv;
	private ActivenessRankItemAdapter adapter;

	private View footerView;
	private ImageView  more_loading;

	/**
	 * Counts from 1. It is advanced by the footer click and stepped back on failure, and it never
	 * goes below 1.
	 */
	private int curPage = 1;// 列表当前页

	/**
	 * Page size; a page with fewer items than this is taken as the last one.
	 */
	private int limit = 10;

	private ActivenessRankHandler rankHandler = new ActivenessRankHandler(this);


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_activeness_history);
        appContext = (AppContext) getApplication();
        initHeader(savedInstanceState);
		rankTitleTv = (TextView) findViewById(R.id.activeness_rank_title);
		rankLv = (ListView) findViewById(R.id.activeness_rank_lv);

		enter_activeness_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivenessRankHistoryView.this.finish();
			}
		});

		//footerview
		footerView = LayoutInflater.from(this).inflate(R.layout.activeness_rank_list_footerview_layout, null);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page number goes up before the request is made. A failed request rolls it
				// back, so the next click asks for the same page again.
				curPage++;
				tv_more.setVisibility(View.GONE);
				more_loading.setVisibility(View.VISIBLE);
				refreshRankData();
			}

		});
		rankLv.addFooterView(footerView);
		// Hidden until the first successful load that has data.
		footerView.setVisibility(View.GONE);
		adapter = new ActivenessRankItemAdapter(this, 2);
		rankLv.setAdapter(adapter);

		// Found before the first load starts, since both the success and the failure paths use
		// these two views.
		more_loading = (ImageView) footerView.findViewById(R.id.more_loading);
		tv_more = (TextView) footerView.findViewById(R.id.tv_more); 
        refreshRankData();
	}

	private void initHeader(Bundle savedInstanceState){
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.activeness_list);
	}

	private void onLoadFailed(){
		// After a failed first load curPage is already 1 and stays there, so a later footer click
		// asks for page 2.
		if(curPage > 1){
			curPage--;
		}
		// Puts the footer back to its tappable text in place of the loading image.
		tv_more.setVisibility(View.VISIBLE);
		more_loading.setVisibility(View.GONE);
	}

	/**
	 * Holds every page loaded so far, in order; the adapter is always given this accumulated list.
	 */
	private List<ActivenessClassItem> list = new ArrayList<>();
	private void refreshRankData(){
		appContext.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {

					// curPage is read when the task runs on the worker thread, not when it was
					// queued.
					ActivenessRankResult result = ActivenessNetCommUtil.getActvnsRank(ActivenessRankHistoryView.this, curPage, limit);
					Message msg = new Message();
					if(result.isSuccess()){
						msg.what = LOAD_RANK_SUCCESS;
						msg.obj = result.getLastWeekRoll();
					} else {
						msg.what = LOAD_RANK_FAIL;
						msg.obj = result.getMsg();
					}

					rankHandler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					rankHandler.sendEmptyMessage(NET_ERROR);
				}
			}
		});
	}


	private static class ActivenessRankHandler extends Handler {

		WeakReference<ActivenessRankHistoryView> reference;

		public ActivenessRankHandler(ActivenessRankHistoryView rankView) {
			reference = new WeakReference<>(rankView);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			ActivenessRankHistoryView act = reference.get();
			switch (msg.what) {
				case LOAD_RANK_SUCCESS:
					List<ActivenessClassItem> datas = (List<ActivenessClassItem>) msg.obj;

					// The empty state is shown only when nothing was loaded before and this page
					// is empty too; an empty later page falls through and appends nothing.
					if(act.list.size() == 0 && datas.size() == 0){
						act.rank_list_container.setVisibility(View.GONE);
						act.rank_no_data_container.setVisibility(View.VISIBLE);
						break;
					} else {
						act.rank_list_container.setVisibility(View.VISIBLE);
						act.rank_no_data_container.setVisibility(View.GONE);
					}

					act.list.addAll(datas);
					act.adapter.setList(act.list);

					// With limit 10, a page of 7 ends paging at once. A page of exactly 10 keeps
					// the footer clickable, and if the next page comes back with 0 items the text
					// then changes to no more data.
					if(datas.size() < act.limit){
						act.tv_more.setText(act.getResources().getString(R.string.activeness_view_no_more_data));
						act.footerView.setClickable(false);
					} 

					// Reached unless the empty state was shown, so the footer is shown again with
					// the loading image hidden.
					act.tv_more.setVisibility(View.VISIBLE);
					act.more_loading.setVisibility(View.GONE);
					act.footerView.setVisibility(View.VISIBLE);

					break;
				case LOAD_RANK_FAIL:
					act.onLoadFailed();
					FoxToast.showWarning(act, (String)msg.obj, Toast.LENGTH_SHORT);
					break;
				case NET_ERROR:
					act.onLoadFailed();
					FoxToast.showWarning(act, R.string.ex_network_error, Toast.LENGTH_SHORT);
					break;
			}
			super.handleMessage(msg);
		}
	}
}
