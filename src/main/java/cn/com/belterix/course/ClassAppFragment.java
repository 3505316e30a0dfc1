/*
 * Shows a pull-to-refresh, load-more list of tweet items fetched page by page from the classroom
 * API. A refresh sends the first loaded item's id as the min bound and puts the results in front.
 * A load-more sends the last item's id as the max bound and appends. The one shared situations
 * list is handed to the adapter after each change. A broadcast receiver for "action_pay_success"
 * only sets a flag, and onResumeDo turns it into a list refresh when this view type is current.
 */
package cn.com.belterix.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import cn.com.belterix.appstore.bean.ClassApp;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.dto.TweetDTO;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.google.gson.Gson;
import com.torrevio.view.BaseActivity;
import com.torrevio.view.BaseFragment;
import com.tools.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ClassAppFragment extends BaseFragment implements  IXListViewLoadMore, IXListViewRefreshListener{
	
	/**
	 * Cast to Main in onCreate, so hosting this fragment in another activity throws
	 * ClassCastException.
	 */
	protected BaseActivity mainActivity;
	protected List<ClassApp> appItems = new ArrayList<>() ;
	protected AppContext appContext;
	/**
	 * All loaded items in display order; the adapter is given this same list after each change.
	 */
	private List<TweetItem> situations = new ArrayList<>();
	/**
	 * The page size sent with each request; it is also the size below which load-more is switched
	 * off.
	 */
	private int limit = 15;/**每次请求回看行数量*/

	private IXListView mList;
	private PaClassAdapter mAdapter;
	/**
	 * Request types passed to loadLearnSituations to choose which paging bound is sent and how
	 * results are merged.
	 */
	static final int LOAD_MORE = 0x110;
	static final int LOAD_REFREASH = 0x111;
    private static final int MSG_LIST_ITEM_REFRESH_TO_TOP = 10086;

	private HttpUtils httpUtils;

    //支付成功action
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_pay_success".equals(intent.getAction())) {
                //更新数据
                refreshDataAfterPay = true;
            }
        }
    };
	
	/**
	 * Set by the receiver and cleared in onResumeDo right after a refresh is started.
	 */
	private boolean refreshDataAfterPay = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (Main)getActivity();
		appContext = AppContext.getInstance();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}
	
	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.class_app_parent_layout, null);
		initListView(v);
        initHeaderView(v);
        mList.setPullLoadEnable(this);
        mList.startRefresh();
        IntentFilter payIntent = new IntentFilter();
        payIntent.addAction("action_pay_success");
        // Registered on the activity each time the view is created and unregistered in onDestroy.
        getActivity().registerReceiver(payReceiver,payIntent);
		return v;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // Any exception from unregistering is ignored, for example when the receiver is not
            // currently registered.
            getActivity().unregisterReceiver(payReceiver);
        }catch (Exception e){}
    }



    private void initListView(View v) {
		mList = (IXListView)v.findViewById(R.id.listview);
		mAdapter = new PaClassAdapter(mainActivity, httpUtils);
		mList.setAdapter(mAdapter);
		mList.setPullRefreshEnable(this);
		mList.setPullLoadEnable(this);
	}

	@Override
	public void onLoadMore() {
        loadLearnSituations(LOAD_MORE);
	}

	@Override
	public void onRefresh() {
        // The scroll to the first row goes through the handler so it runs as a queued message
        // before the results arrive.
        mHandler.sendEmptyMessage(MSG_LIST_ITEM_REFRESH_TO_TOP);
        loadLearnSituations(LOAD_REFREASH);
	}
	
	/**
	 * Runs the request on a BaseTask: doInBackground fetches and converts DTOs, and the listener
	 * merges the result into situations and updates the pull states.
	 */
	private void loadLearnSituations(final int type) {
		BaseTask<Void, List<TweetItem>> loadTask = new BaseTask<Void, List<TweetItem>>() {
			@Override
			protected List<TweetItem> doInBackground(Void... params) {
				ClassRoomApiImpl service = new ClassRoomApiImpl();
				List<TweetItem> datas = null;
				String minIdNotIncludeSelf = null, maxIdNotIncludeSelf = null;
				try {
					if(type == LOAD_REFREASH) {
						// On a refresh with nothing loaded both bounds stay null, so the request
						// carries only the limit.
						if(situations.size() > 0) {
							minIdNotIncludeSelf = situations.get(0).getId();
						}
					} else {
						// Load-more reads the last item; with an empty list this throws, and the
						// catch below reports it as a failure.
						maxIdNotIncludeSelf = situations.get(situations.size() -1).getId();
					}
					String result = service.loadSituations(mContext, minIdNotIncludeSelf, maxIdNotIncludeSelf, limit);
					Situations info = new Gson().fromJson(result, Situations.class);
					// A null parse result leaves datas null and publishes no error.
					if(info != null) {
						if(info.isSuccess() && info.list != null) {
							datas = new ArrayList<TweetItem>();
							for(TweetDTO dto : info.list) {
								TweetItem item = dto.toTweetItem();
								item.setTypeId(dto.getTypeId());
								item.setExtras(dto.getExtras());
								datas.add(item);
							}
						} else {
							// Server-side failures and exceptions are both handed on through
							// publishProgress as HttpConnectException with the message text.
							publishProgress(new HttpConnectException(info.getMsg()));
						}
					}
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return datas;
			}
		};
		loadTask.setTaskListener(new BaseTask.TaskListener<List<TweetItem>>() {
			@Override
			public void onSuccess(List<TweetItem> result) {
				mList.stopRefresh();
				mList.stopLoadMore();
				if(type == LOAD_REFREASH) {
					if(!CollectionUtils.isEmpty(result)) {
						// Example: 20 items loaded and a refresh returning 3 gives 23 items with
						// the 3 new ones first; an empty result leaves the adapter untouched.
						situations.addAll(0, result);
						mAdapter.setList(situations);
					}
					// Here the whole list size decides; with 10 items and a limit of 15, load-more
					// is switched off.
					if(situations.size() < limit) {
						mList.disablePullLoad();
					}else {
						mList.setPullLoadEnable(ClassAppFragment.this);
					}
				} else {
					// A page shorter than limit is taken as the end; for example, 15 keeps
					// load-more on and 7 switches it off.
					if(result.size() < limit) {
						mList.disablePullLoad();
					}
					situations.addAll(result);
					mAdapter.setList(situations);
				}
			}
			
			@Override
			public void onFailed(HttpConnectException exception) {
				// With nothing loaded after a failure, load-more is switched off so the user can
				// only pull to refresh.
				if(situations.size() == 0) {
					mList.disablePullLoad();
				}
				mList.stopRefresh();
				mList.stopLoadMore();
			}
		});
		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// queuing serially.
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	
	/**
	 * 好友说说item
	 */
	class Situations extends MsgResult {
		/**
		 * Filled by Gson from the response's list field; each entry is converted to a TweetItem
		 * with its type id and extras copied.
		 */
		List<TweetDTO> list;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A pending refresh after payment runs only while this fragment's view type is the current
		// one.
		if(appContext.currViewType == ViewType.CLASS_APP) {
			onResumeDo();
		}
	}
	
	/**
	 * 设置标题栏
	 *
	 * @param view
	 */
	private void initHeaderView(View view) {
		HeaderView headerView = new HeaderView(view);
		headerView.onCreate(null);
		headerView.setTitle(R.string.pa_classroom);
		// The back button is hidden in this header.
		headerView.getRivBack().setVisibility(View.GONE);
	}

	public void onResumeDo(){
		if(refreshDataAfterPay) {
			mList.startRefresh();
			refreshDataAfterPay = false;
		}
	}

	/**
	 * The handler holds the fragment only through a WeakReference, so queued messages do not keep
	 * it alive.
	 */
	private MyHandler mHandler = new MyHandler(this);

	static class MyHandler extends Handler{
		WeakReference<ClassAppFragment> reference;
		public MyHandler(ClassAppFragment activity){
			reference = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ClassAppFragment activity = reference.get();

			// Messages that arrive after the fragment is collected are dropped.
			if(activity != null) {
				switch (msg.what) {
					case MSG_LIST_ITEM_REFRESH_TO_TOP:
						activity.mList.setSelection(0);
						break;
				}
			}


		}
	}

}
