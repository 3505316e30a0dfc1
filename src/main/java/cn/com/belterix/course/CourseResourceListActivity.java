/*
 * Shows one course's resources as a paged, pull-to-refresh list and lets each row be downloaded,
 * opened locally or viewed online. A pull or startRefresh goes through RefreshListener to
 * getListData, whose background task fetches a page and hands it to GetDataTaskListener, which
 * fills items and pushes them into the adapter. Download jobs go to the app's RemoteManager; its
 * status callbacks are posted through MHandler to update the progress bar for the first queued job
 * of this course. Two broadcast receivers reset a file's status and schedule a reload after
 * payment; onDestroy removes both receivers and the remote observer registered in onCreate.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.course.api.CourseApi;
import cn.com.belterix.course.api.CourseApiImpl;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseActivity;
import com.tools.FileUtils;
import com.tools.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CourseResourceListActivity extends BaseActivity{
	
	/**
	 * Extra key that broadcastReceiver reads to find which file's status goes back to 0.
	 */
	public static final String ID = "file_id";
	public static final String CLASS_FILE_BROADCAST_ACTION = "class_file_broadcast_action";
	private Context ctx;
	private AppContext appContext;
	private RefreshListener refreshListener;
	private LoadMoreListener loadMoreLister;
	/**
	 * Course id used as the download model id, as the key for looking up queued downloads in
	 * MHandler, and as the page-request id when there is no item.
	 */
	private int resModeId; 
	private CourseResourceListAdapter adapter;
	/**
	 * Request type passed to GetDataTaskListener: load-more appends a page and rolls pageNum back
	 * on failure, refresh replaces the list and updates the empty view.
	 */
	private static final int LOAD_MORE = 272;
	private static final int LOAD_REFREASH = 273;
	public static final int VIEW_STATE_NOTIFY_PROGRESSBAR = 5;
	private View emptyView;
	@Bind(R.id.listView)
	IXListView listview;
	@Bind(R.id.progressbar)
	ProgressBar progressBar;
	@Bind(R.id.name)
	TextView nameTextView;
	@Bind(R.id.tv_percent)
	TextView percentTextView;
	@Bind(R.id.layout_loadlist)
	View layoutLoadlist;

	private ImageView header_back;
	private TextView header_title;
	
	private static final int MSG_LIST_ITEM_REFRESH_TO_TOP = 10086;
	/**
	 * Page size; a page returned with fewer rows than this turns load-more off.
	 */
	private int limit = 10;
	private BaseTask<Void, CourseMaterialResult> getDataTask;
	private int pageNum = 1;
	private CourseApi api; 
	/**
	 * Rows from every page loaded so far; the adapter copies this list on each setList.
	 */
	private List<ClassFileDTO> items = new ArrayList<ClassFileDTO>(); 
	private HttpUtils httpUtils;
	private CourseDTO item;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_resource_list_layout);
		ctx = this;
		appContext = AppContext.getInstance();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		api = new CourseApiImpl();
		emptyView = findViewById(R.id.view_load_fail);
		// Tapping the failure view hides it and retries through the normal refresh path.
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateEmptyStatus(false);
				listview.startRefresh();
			}
		});
		initHeaderView();
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
    		item = (CourseDTO) bundle.get("item");
    		// The course id is cast to int, so the extra "item" must hold a CourseDTO.
    		resModeId = (int) item.getCourseId();
		}else{
			// Without extras, item stays null and the page requests use this fallback course id.
			resModeId = 4; 
		}
		// Registered here and deregistered in onDestroy; without the deregistration the manager
		// would keep calling into a finished activity.
		appContext.getRemoteManager().registerRemoteObserver(observer);
		mRegistBoradCast();
		layoutLoadlist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIhelper.gotoClassFilesDown(ctx, resModeId);
				
			}
		});
		adapter = new CourseResourceListAdapter(ctx);
		listview.setAdapter(adapter);
		refreshListener = new RefreshListener();
		listview.setPullRefreshEnable(refreshListener);
		loadMoreLister = new LoadMoreListener();
		listview.setPullLoadEnable(loadMoreLister);
		adapter.setButtonImtemClickListener(new CourseResourceListAdapter.ButtonImtemClickListener() {

			@Override
			public void onclick(View v, ClassFileDTO classFileDTO) {
				// A paid file only shows the pay dialog, whatever its download status.
				if (classFileDTO.isNeedPay()) {
				    UIhelper.showNeedPayDialog(CourseResourceListActivity.this);
				    return;
				}
				// Status codes used here and in the adapter: 0 not available locally, 1 a local
				// copy exists (the adapter sets this when it finds the file), 2 queued or
				// downloading.
				switch (classFileDTO.getNotityStatus()) {
				case 0:
					if (!StringUtils.isEmpty(classFileDTO.getFilePath())) {
						((Button)v).setText(R.string.classfile_downloading);
						// The status becomes 2 before the job is queued, so a second tap on the
						// same row shows the waiting toast instead of queuing it again.
						classFileDTO.setNotityStatus(2);
						classFileDTO.setUrl(Constants.buildFileUrl(httpUtils.getHost(), classFileDTO.getId()));
						classFileDTO.setSavePath(Constants.buildFilePath());
						// The save name id.suffix under buildFilePath() is the path the adapter's
						// isExist checks, so after the download the row switches to status 1.
						classFileDTO.setSaveName(classFileDTO.getId() + "." + classFileDTO.getSuffix());
						classFileDTO.setAction("download");
						// Tagging the job with this course id lets MHandler find it through
						// getQueuedRemotes(resModeId).
						classFileDTO.setModelId(resModeId);
						appContext.getRemoteManager().remoteLoad(classFileDTO);
					}
					else {
						// no file to download: open the online view instead
						String forwardUrl = "course/" + classFileDTO.getId() + "/online/view";
						String url = Constants.buildSSO(httpUtils.getHost(), forwardUrl);
						String title = "";
						UIhelper.goToWebView(ctx, url, title);
					}

					break;
				case 1:
					// savePath was set by the adapter's isExist when it found the file.
					FileUtils.openLocalFile(classFileDTO.getSavePath(), ctx);
					break;
				case 2:
					FoxToast.showToast(ctx, R.string.classfile_down_waiting, Toast.LENGTH_SHORT);
					break;
				default:
					break;
				}
				
			}
		});
		// The first page loads through the refresh listener, which resets pageNum to 1.
		listview.startRefresh();
		IntentFilter payIntent = new IntentFilter();
		payIntent.addAction("action_pay_success");
		registerReceiver(payReceiver, payIntent);
	}
	
	private void initHeaderView() {
		header_back = (ImageView) findViewById(R.id.header_back);
		header_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText(getResources().getString(R.string.my_res));
	}

	/**
	 * Static with a weak reference, so pending messages do not keep a finished activity alive;
	 * messages arriving after it is collected are dropped.
	 */
	private static class MHandler extends Handler {

		WeakReference<CourseResourceListActivity> ref;
		public MHandler(CourseResourceListActivity activity) {
			ref = new WeakReference<CourseResourceListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CourseResourceListActivity activity = ref.get();
			if(activity != null){
				switch (msg.what) {
				case VIEW_STATE_NOTIFY_PROGRESSBAR:
					RemoteManager manager = (RemoteManager) msg.obj;
					// Only the first queued job of this course drives the bar; for example a job
					// at progress 45 shows a 45 of 100 bar and "45%".
					if(!CollectionUtils.isEmpty(manager.getQueuedRemotes(activity.resModeId)))
					{
						RemoteJob briefInfo = manager.getQueuedRemotes(activity.resModeId).get(0);
						if(activity.progressBar.getVisibility() == View.GONE ){
							activity.progressBar.setVisibility(View.GONE);
							activity.percentTextView.setVisibility(View.GONE);
						}
						activity.progressBar.setVisibility(View.VISIBLE);
						activity.percentTextView.setVisibility(View.VISIBLE);
						activity.progressBar.setMax(100);
						activity.progressBar.setProgress(briefInfo.getProgress());
						activity.nameTextView.setText(briefInfo.getClassFile().getResName() + "." + briefInfo.getClassFile().getSuffix());
						activity.percentTextView.setText(briefInfo.getProgress() + "%");
					}
					else
					{
						// With nothing queued for this course the bar and percent are hidden and
						// the name falls back to the default label.
						activity.progressBar.setVisibility(View.GONE);
						activity.percentTextView.setVisibility(View.GONE);
						activity.nameTextView.setText(activity.getResources().getString(R.string.classfile_tv_loadlist) );
					}
	
					break;
				case MSG_LIST_ITEM_REFRESH_TO_TOP:
					activity.listview.setSelection(0);
					break;
				default:
					break;
				}
			}

		}
	};
    

	/**
	 * Created during field initialisation, on the main thread where the activity is constructed,
	 * so its messages are handled there.
	 */
	Handler mHandler = new MHandler(this);
	    
	/**
	 * Every status change is forwarded to mHandler instead of touching views directly, so all view
	 * updates run on the handler's thread.
	 */
	private RemotoObserver observer = new RemotoObserver(){
	        @Override
        public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type){ 
	        	Message msg = mHandler.obtainMessage();
	        	msg.obj = manager;
	        	msg.what = VIEW_STATE_NOTIFY_PROGRESSBAR;
	        	mHandler.sendMessage(msg);
	        }
	};
	 /** Loads one page of course resources. */
    private void getListData(int type){
    	if(getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING){
			getDataTask.cancel(true);
		}
		getDataTask = new BaseTask<Void, CourseMaterialResult>(){
			@Override
			protected CourseMaterialResult doInBackground(Void... params){
				CourseMaterialResult result = null;
				try {
					// Uses the passed course's id when present, else resModeId; pageNum and limit
					// are read when the task runs in the background.
					result = api.getCourseMaterialList(item != null ? item.getCourseId() : resModeId, "course_resource", pageNum, limit);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		getDataTask.setTaskListener(new GetDataTaskListener(type));
		getDataTask.execute();
    }
    
	/**
	 * Each request gets its own listener carrying its type, so a result is handled as refresh or
	 * load-more according to the call that started it.
	 */
	class GetDataTaskListener implements BaseTask.TaskListener<CourseMaterialResult>{
		int type;
		
		public GetDataTaskListener(int type){
			this.type = type;
		}
		
		@Override
		public void onSuccess(CourseMaterialResult result) {
			// Both spinners are stopped, since this listener does not track which one is running.
			listview.stopRefresh();
			listview.stopLoadMore();

			// On a server-side failure the empty view appears only when nothing has been loaded
			// yet, so earlier pages stay visible.
			if(!result.isSuccess()){ 
				FoxToast.showException(ctx, result.getMessage(), Toast.LENGTH_SHORT);
				if(items.size() == 0)
				{
					updateEmptyStatus(true);
				}
	        }else{
				List<CourseResourceDTO> mList = result.getResourceList();
				if(type == LOAD_REFREASH)
				{
					updateEmptyStatus(mList.size() == 0);
				}
				// With limit 10, a page of 7 rows disables load-more, while a full page of 10
				// turns it on again.
				if(result.getResourceList().size() < limit){
					listview.disablePullLoad();
				}else{
					listview.setPullLoadEnable(loadMoreLister);
				}
				if(type == LOAD_REFREASH)
				{
					// Refresh replaces the list; load-more appends after the rows already shown.
					items.clear();
				}
				List<ClassFileDTO> tempClassFiles = new ArrayList<ClassFileDTO>();
	            for(CourseResourceDTO resource : mList){
	            	tempClassFiles.add(resource.toClassFile());
	            }
	            
				items.addAll(tempClassFiles);
				adapter.setList(items);
	        }
		}

		@Override 
		public void onFailed(HttpConnectException exception) {
			// On a network failure a refresh only stops its spinner; a load-more decrements
			// pageNum so the failed page is requested again.
			FoxToast.showException(ctx, R.string.ex_network_error, Toast.LENGTH_SHORT);
            if (type == LOAD_REFREASH) {
                listview.stopRefresh();
            } else {
                pageNum--;
                listview.setLoadFailed();
            }
		}
		
	}
	
	class RefreshListener implements IXListViewRefreshListener{

		@Override
		public void onRefresh() {
			// Resets paging and scrolls to the top before fetching the first page again.
			pageNum = 1;
			mHandler.sendEmptyMessage(MSG_LIST_ITEM_REFRESH_TO_TOP);
			getListData(LOAD_REFREASH);
		}
		
	}
	
	class LoadMoreListener implements IXListViewLoadMore{

		@Override
		public void onLoadMore() {
			// pageNum is advanced before the request and is rolled back if it fails, so the
			// next load-more asks for the same page again.
			pageNum++;
			getListData(LOAD_MORE);
			
		}
		
	}
	
	/**
	 * Shows either the list or the failure view, never both.
	 */
	private void updateEmptyStatus(boolean visible){
		if(visible){
			listview.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}else{
			listview.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}
	/**
	 * Resets every item whose id matches the broadcast id to status 0 so its button offers the
	 * action again; an empty or missing id changes nothing.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra(ID);
			if (!StringUtils.isEmpty(id)) {
				for (int i = 0; i < items.size(); i++) {
					if (id.equals(items.get(i).getId())) {
						items.get(i).setNotityStatus(0);
					}
				}
				adapter.setList(items);
			}
		}

	};
	/**
	 * Only sets a flag; the reload runs in onResume, when this page is in front again.
	 */
	private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_pay_success".equals(intent.getAction())) {
                refreshDataAfterPay = true;
            }
        }
    };
    private boolean refreshDataAfterPay = false;

	private void mRegistBoradCast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CLASS_FILE_BROADCAST_ACTION);
		registerReceiver(broadcastReceiver, intentFilter);
	}
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared after starting the refresh, so each payment triggers a single
		// reload.
		if (refreshDataAfterPay) {
		    listview.startRefresh();
            refreshDataAfterPay = false;
		}
	}
	@Override
	protected void onDestroy() {
		// Removes everything registered in onCreate; unregisterReceiver throws for a receiver that
		// is not registered.
		super.onDestroy();
		appContext.getRemoteManager().deregisterRemoteObserver(observer);
		unregisterReceiver(broadcastReceiver);

        unregisterReceiver(payReceiver);
	}

}
