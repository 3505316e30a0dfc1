/*
 * Shows a group's shared file list in a pull-to-refresh, load-more list, and lets the user
 * download, open or delete entries. Network pages are fetched on a background thread and handed to
 * the MyHanlder handler, which merges them into temps, sorts temps newest first and pushes it to
 * the adapter. Download progress arrives through a RemotoObserver on the application's
 * RemoteManager and is posted to the same handler, so every view update runs on the handler's
 * thread. A broadcast with CLASS_FILE_BROADCAST_ACTION resets one item's status by id. The
 * observer and the receiver are registered in onCreate and released in onDestroy.
 */
package cn.com.belterix.clover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ClassFileAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.groupcenter.bean.GroupDeleteNoticeModel;
import cn.com.belterix.groupcenter.bean.GroupFileModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.GroupDelFileTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.ClassFileTaskService;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.ClassFilePopupWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupFileView extends FoxIocActivity implements
		View.OnClickListener, IXListViewLoadMore, IXListViewRefreshListener{

	/**
	 * Supplies the host used to build each file's download URL in buttonImtemClickListener.
	 */
	@Inject
	private HttpUtils httpUtils;
	
	@ViewInject(id = R.id.listView)
	private IXListView mListView;
	/**
	 * Shown only when a refresh fails while temps is empty; its refresh_page child calls freshData
	 * again.
	 */
	@ViewInject(id = R.id.view_http_err)
	private View erroView;
	@ViewInject(id = R.id.refresh_page)
	private View errFreshView;
    /**
     * Shown only when a refresh returns no rows while temps is empty.
     */
    @ViewInject(id = R.id.view_load_fail)
    private View nodataView;
    //**************加载框***********//
    @ViewInject(id = R.id.layout_loadlist)
    private View layoutLoadlist;
    /**
     * The progress bar, name and percent views show the first queued download of module 2; they
     * are filled both in onResume and on every remote status change.
     */
    @ViewInject(id = R.id.progressbar)
    private ProgressBar     progressBar;
    @ViewInject(id = R.id.name)
    private TextView        nameTextView;
    @ViewInject(id = R.id.tv_percent)
    private TextView        percentTextView;
    //*************************//

    private HeaderView headerView;
	/**
	 * Cast from getApplication() in onCreate; it gives access to the RemoteManager and to the
	 * operation permission check.
	 */
	private AppContext appContext;
	/**
	 * Read from the "key_forum_dto" intent extra; its id and field id select the group for listing
	 * and deleting, and its member type decides whether deleting is offered.
	 */
	ForumDTO forumDTO;
	GroupApiImpl groupApiImpl;
	
	/**
	 * The single list the adapter shows: pages are merged in by setData, cleared on refresh, and
	 * its last element gives the id for the next page.
	 */
	List<ClassFileDTO> temps = new ArrayList<ClassFileDTO>();
	/**
	 * Created as a field, so it is bound to the thread that constructs the activity, which is
	 * where all its view updates run.
	 */
	private MyHanlder mHanlder = new MyHanlder(this);
	/**
	 * Intent extra key carrying the file id in the status-reset broadcast.
	 */
	public static final String ID = "file_id";
	public static final String CLASS_FILE_BROADCAST_ACTION = "class_file_broadcast_action";
	private ClassFileAdapter adapter;
	private String TAG = "classfileview";
	private String searchName = null;
	/**
	 * Set to true by freshData and to false when a loaded page is shorter than limitCount.
	 */
	public boolean hasMore = true;
	/**
	 * Page size that a load-more result is compared against; a page of fewer rows means the end
	 * was reached.
	 */
	private int limitCount = 15;// 默认每页请求15条
	/**
	 * Lets a progress notification with an empty download queue trigger one refresh; it is cleared
	 * after that refresh so later empty notifications do not refetch.
	 */
	private boolean isCanFresh = true;
	
	/**
	 * The entry chosen by a long click; the delete dialog's positive button sends its id and
	 * removes it from temps on success.
	 */
	ClassFileDTO deleteDto;
	private FoxConfirmDialog dialogDeleteWarning;
	private LoadingWindow loadingWindow;
	
	/**
	 * 监听列表下载task
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		// Every entry in temps whose id matches the extra gets status 0, the state in which the
		// item button starts a new download, and the adapter is then given the updated list.
		@Override
		public void onReceive(Context context, Intent intent) {

			String id = intent.getStringExtra(ID);
			// An empty or missing id leaves the list and adapter untouched.
			if (!StringUtils.isEmpty(id)) {
				for (int i = 0; i < temps.size(); i++) {
					if (id.equals(temps.get(i).getId())) {
						temps.get(i).setNotityStatus(0);
					}
				}
				adapter.setAdapterData(temps);
			}
		}
	};
	public static final int VIEW_STATE_NOTIFY_PROGRESSBAR = 5;

	private HeaderView.OnButtonClickListener buttonClickListener = new HeaderView.OnButtonClickListener() {

		@Override
		public boolean onClick(View activieButton) {
			finish();
			return true;
		}
	};

	private ClassFilePopupWindow window;
	private View.OnClickListener plusClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Users who fail the permission check get the join dialog instead of the popup; the
			// popup is created once and reused for later clicks.
			if (appContext.OperAuthorVerify()) {
				if (window == null) {
					window = new ClassFilePopupWindow(GroupFileView.this,
							headerView.getRivPlus());
				}
				window.show();
			} else {
				UIhelper.showJoinClassDialog(GroupFileView.this, null);
			}
		}
	};

	/**
	 * Views are bound before initEvent touches them, then startRefresh begins the first page load
	 * through onRefresh.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_file_layout);
		appContext = (AppContext) getApplication();
		initEvent(savedInstanceState);
		mListView.setPullLoadEnable(this);
		mListView.setPullRefreshEnable(this);
		mListView.startRefresh();
		mRegistBoradCast();
		// Progress callbacks from this point on are posted to mHanlder as
		// VIEW_STATE_NOTIFY_PROGRESSBAR messages.
		appContext.getRemoteManager().registerRemoteObserver(observer);
	}

	void initEvent(Bundle savedInstanceState) {
		forumDTO = (ForumDTO) getIntent().getParcelableExtra("key_forum_dto");
		headerView = new HeaderView(this, ViewType.CLASS_ALBUM);
		headerView.onCreate(savedInstanceState);
		headerView.setOnButtonClickListener(buttonClickListener);
		headerView.getRivPlus().setOnClickListener(plusClickListener);
		headerView.getRivPlus().setVisibility(View.VISIBLE);
		headerView.setTitle(R.string.group_file);
		adapter = new ClassFileAdapter(this);
		adapter.setLongClick(new ClassFileAdapter.LongClick(){
			@Override
			public void click(ClassFileDTO classFileDTO) {
				deleteDto=classFileDTO;
				// The confirm dialog opens only when the forum member type is "1" or "2"; for any
				// other type a long click only records deleteDto.
				if("1".equals(forumDTO.getMemberType())
						||"2".equals(forumDTO.getMemberType())){
					dialogDeleteWarning.show();
				}
			}});
		adapter.setButtonImtemClickListener(buttonImtemClickListener);
		getLayoutInflater();
		mListView.setAdapter(adapter);
		errFreshView.setOnClickListener(this);
		layoutLoadlist.setOnClickListener(this);
		
		// The dialog is built after the long-click listener is set, but that listener only reads
		// it when a user long-clicks, which happens after initEvent returns.
		dialogDeleteWarning=new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.group_notice_delete_file);
		dialogDeleteWarning.setOnPositiveButtonClickListener(new android.content.DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadingWindow=new LoadingWindow(GroupFileView.this, getWindow().getDecorView());
		        loadingWindow.show();
				GroupDelFileTask albumTask=new GroupDelFileTask(GroupFileView.this);
				albumTask.setTaskListener(new BaseTask.TaskListener<GroupDeleteNoticeModel>() {
					@Override
					public void onFailed(AlbumConnectException exception) {
						FoxToast.showWarning(GroupFileView.this, exception.getCause().getMessage(), 1000);
						if(loadingWindow!=null) loadingWindow.dismiss();
					}
					@Override
					public void onSucess(GroupDeleteNoticeModel result) {
						if(loadingWindow!=null) loadingWindow.dismiss();
		            	if(result.isSuccess()){
		            		// setData(temps) adds nothing, since every element is already
		            		// contained; it only re-sorts before the adapter is refreshed.
		            		temps.remove(deleteDto);
		            		setData(temps);
		            		adapter.setAdapterData(temps);
		            		FoxToast.showToast(GroupFileView.this, R.string.del_weike_comment_success, Toast.LENGTH_SHORT);
		            	}else{
		            		FoxToast.showWarning(GroupFileView.this, result.getMsg(), 1000);
		            	}
					}
				});
				// Arguments are the forum id, the field id and the file id, all passed as strings.
				albumTask.execute(forumDTO.getId()+"",forumDTO.getFieldId()+"",deleteDto.getId());
			}}	
		)
		.setOnNegativeButtonClickListener(new android.content.DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogDeleteWarning.hide();
			}

		});
	}

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return getClass();
	}

	/**
	 * 底部加载点击事件
	 */
	private View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_load:
			// The button's tag holds the adapter position as text, for example "3", which selects
			// the item whose name and suffix form the resName extra given to the service.
			int position = Integer.valueOf(v.getTag().toString());
			ClassFileDTO classFile = adapter.getItem(position);
			String resName = classFile.getResName() + "." + classFile.getSuffix();
			Intent downloadIntent = new Intent(this, ClassFileTaskService.class);
			downloadIntent.putExtra("resName", resName);
			startService(downloadIntent);

			FoxToast.showToast(getApplicationContext(),
					adapter.getItem(position).getResName()
							+ getString(R.string.classfile_download),
					Toast.LENGTH_SHORT);
			break;
		case R.id.layout_loadlist:
			UIhelper.gotoClassFilesDown(this, 2);
			break;
		case R.id.respondFile:
			if (window != null) {
				window.dismiss();
			}
			gotoMediaFile();
			break;
		case R.id.respondPic:
			if (window != null) {
				window.dismiss();
			}
			gotoMediaImage();
			break;
		case R.id.respondVideo:
			if (window != null) {
				window.dismiss();
			}
			gotoMediaVideo();
			break;
		case R.id.refresh_page:
			// Retries the first page after a network error by passing null for both ids.
			freshData(null, null);
			break;
		default:

			break;
		}
	}

	private void gotoMediaImage() {
		Intent intent = new Intent();
		intent.putExtra("key_forum_dto", forumDTO);
		intent.setClass(this, ClassFilePictures.class);
		startActivity(intent);
	}

	private void gotoMediaVideo() {
		Intent intent = new Intent();
		intent.putExtra("key_forum_dto", forumDTO);
		intent.setClass(this, ClassFileVideo.class);
		startActivity(intent);
	}

	private void gotoMediaFile() {
		Intent intent = new Intent();
		intent.putExtra("key_forum_dto", forumDTO);
		intent.setClass(this, ClassFileFiles.class);
		startActivity(intent);
	}

	/**
	 * Returns null at once; the result arrives later as a handler message. A null
	 * maxIdNotIncludeSelf marks the request as a refresh, so success, empty and error map to the
	 * REFRESH codes; otherwise they map to the load-more codes.
	 */
	private List<ClassFileDTO> getDataFromNet(
			final String minIdNotIncludeSelf,
			final String maxIdNotIncludeSelf) {
		new Thread(){
			@Override
			public void run() {
					super.run();
					try {					
						if (groupApiImpl == null) {
							groupApiImpl = new GroupApiImpl();
						}
						// Page size 15 is passed here directly, matching limitCount and the
						// threshold checked on refresh.
						String json = groupApiImpl.getGroupFile(GroupFileView.this, forumDTO.getId(), forumDTO.getFieldId(), 15, minIdNotIncludeSelf, maxIdNotIncludeSelf);
						Gson gson = new Gson();
						GroupFileModel fileModel = gson.fromJson(json, GroupFileModel.class);
						
						List<ClassFileDTO> tempClassFiles = fileModel.getList();
						// An empty page becomes REFRESH_NODATA or NO_MORE instead of a success
						// message, so the success cases always receive a non-empty list.
						if (!CollectionUtils.isEmpty(tempClassFiles)) {
							Message message = mHanlder.obtainMessage();
							message.obj = tempClassFiles;
							if (maxIdNotIncludeSelf == null) {
								message.what = R.id.VIEW_STATE_TWEETS_REFRESH_SUCCESS;
								mHanlder.sendMessage(message);
							} else {
								message.what = R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS;
								mHanlder.sendMessage(message);
							}
						} else {
							if (maxIdNotIncludeSelf == null) {
								mHanlder.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_REFRESH_NODATA);
							} else {
								mHanlder.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_NO_MORE);

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (maxIdNotIncludeSelf == null) {
							mHanlder.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_REFRESH_ERRO);
						} else {
							mHanlder.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_LOADMORE_ERRO);
						}
					}
			}}.start();
		return null;
	}

	/**
	 * Hides the error and empty views and shows the list before the request, so a later result
	 * decides again which one is visible.
	 */
	private void freshData(String serach, String minIdNotIncludeSelf) {
		erroView.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		hasMore = true;
		getDataFromNet(minIdNotIncludeSelf, null);
	}

	private void loadMoreDatas(String MaxIdNotIncludeSelf) {
		getDataFromNet(null, MaxIdNotIncludeSelf);
	}

	private String getMinIdNotIncludeSelf() {
		return null;//暂时没有
	}

	/**
	 * After sortList, the last element of temps is the oldest, so its id is the upper bound for
	 * the next page; for example, with ids 90, 75 and 42 in order it returns "42". It returns null
	 * when temps is empty, which makes onLoadMore request like a refresh.
	 */
	private String getMaxIdNotIncludeSelf() {
		if (!CollectionUtils.isEmpty(temps)) {
			for (int i = 0; i < temps.size(); i++) {

			}
			return temps.get(temps.size() - 1).getId();
		}
		return null;
	}

	@Override
	public void onRefresh() {
		freshData(searchName,getMinIdNotIncludeSelf());
	}
	
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		loadMoreDatas(getMaxIdNotIncludeSelf());
	}

	/**
	 * Holds the activity weakly so queued messages do not keep it alive, and reads it back at the
	 * start of each message.
	 */
	static class MyHanlder extends Handler {
		WeakReference<GroupFileView> reference;

		public MyHanlder(GroupFileView activity) {
			reference = new WeakReference<GroupFileView>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			GroupFileView activity = reference.get();
			switch (msg.what) {
			// 更新进度条
			case VIEW_STATE_NOTIFY_PROGRESSBAR:
                RemoteManager manager = (RemoteManager) msg.obj;
                // When nothing of module 2 is queued and isCanFresh is still set, the list is
                // reloaded once, so finished downloads show their new state.
                if (CollectionUtils.isEmpty(activity.appContext.getRemoteManager().getQueuedRemotes(2)) && activity.isCanFresh) {
                    activity.freshData(null, null);
                    activity.isCanFresh = false;
                }
                // Only the first job in the module 2 queue is displayed, with progress out of a
                // maximum of 100; for example, progress 37 shows "37%".
                if (!CollectionUtils.isEmpty(manager.getQueuedRemotes(2))) {
                    RemoteJob job = manager.getQueuedRemotes(2).get(0);
                    if (activity.progressBar.getVisibility() == View.GONE) {
                    	activity.progressBar.setVisibility(View.GONE);
                    	activity.percentTextView.setVisibility(View.GONE);
                    }
                    activity.progressBar.setVisibility(View.VISIBLE);
                    activity.percentTextView.setVisibility(View.VISIBLE);
                    activity.progressBar.setMax(100);
                    activity.progressBar.setProgress(job.getProgress());
                    activity.nameTextView.setText(job.getClassFile().getResName() + "." + job.getClassFile().getSuffix());
                    activity.percentTextView.setText(job.getProgress() + "%");
                } else {
                	activity.progressBar.setVisibility(View.GONE);
                	activity.percentTextView.setVisibility(View.GONE);
                	activity.nameTextView.setText(activity.getResources().getString(R.string.classfile_tv_loadlist));
                }
                break;
			// 请求列表成功
			case R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS:
				activity.mListView.stopLoadMore();
				@SuppressWarnings("unchecked")
				List<ClassFileDTO> list1 = (List<ClassFileDTO>) msg.obj;
				// Items that already have a queued download job with action "download" and module
				// 2 are marked status 2, so their button shows the waiting toast instead of
				// queuing a second download.
				List<RemoteJob> jobsLoad = AppContext.getInstance().getRemoteManager().getRemoteProvider().getQueuedRemotes();
				for (RemoteJob job : jobsLoad) {
					ClassFileDTO file = job.getClassFile();
					String action = file.getAction();
					int moduleId = file.getModelId();
					if (action.equals("download") && moduleId == 2) {
						for (ClassFileDTO dto : list1) {
							if (dto.getId().equals(file.getId())) {
								dto.setNotityStatus(2);
							}
						}
					}
				}
				activity.setData(list1);
				activity.adapter.setAdapterData(activity.temps);
				// A page shorter than 15 rows, for example 9, disables pull-to-load and clears
				// hasMore.
				if (list1.size() < activity.limitCount) {
					activity.mListView.disablePullLoad();
					activity.hasMore = false;
				}
				break;
			case R.id.VIEW_STATE_TWEETS_REFRESH_SUCCESS:
				@SuppressWarnings("unchecked")
				List<ClassFileDTO> list = (List<ClassFileDTO>) msg.obj;
				// Clearing temps first means a refresh replaces the list instead of appending to
				// it.
				activity.temps.clear();
				List<RemoteJob> jobs = AppContext.getInstance().getRemoteManager().getRemoteProvider().getQueuedRemotes();
				for (RemoteJob job : jobs) {
					ClassFileDTO file = job.getClassFile();
					String action = file.getAction();
					int moduleId = file.getModelId();
					if (action.equals("download") && moduleId == 2) {
						for (ClassFileDTO dto : list) {
							if (dto.getId().equals(file.getId())) {
								dto.setNotityStatus(2);
							}
						}
					}
				}
				// A full page of 15 keeps load-more enabled; a shorter one turns it off, since no
				// older entries can follow.
				if (list.size() < 15) {
					activity.mListView.disablePullLoad();
				} else {
					activity.mListView.setPullLoadEnable(activity);
				}
				activity.setData(list);
				activity.mListView.stopRefresh();
				activity.adapter.setAdapterData(activity.temps);
				break;
			case R.id.VIEW_STATE_TWEETS_NO_MORE:
				activity.mListView.stopLoadMore();
				activity.mListView.disablePullLoad();
				break;
			case R.id.VIEW_STATE_TWEETS_LOADMORE_ERRO:
				activity.mListView.stopLoadMore();
				activity.mListView.setLoadFailed();
				FoxToast.showWarning(activity, R.string.ex_network_error, Toast.LENGTH_LONG);
				break;
			case R.id.VIEW_STATE_TWEETS_REFRESH_NODATA:
				// The empty view replaces the list only if temps was already empty before this
				// refresh; temps and the adapter are cleared in either case.
				if (activity.temps.size() == 0) {
					activity.nodataView.setVisibility(View.VISIBLE);
					activity.mListView.setVisibility(View.GONE);
				}
				activity.temps.clear();
				activity.adapter.clearAdapter();
				activity.mListView.stopRefresh();
				break;
			case R.id.VIEW_STATE_TWEETS_REFRESH_ERRO:
				FoxToast.showWarning(activity, R.string.ex_network_error, Toast.LENGTH_LONG);
				activity.mListView.stopRefresh();
				// With rows already shown, a failed refresh only shows a toast and keeps the old
				// list visible.
				if(activity.temps.size() == 0){
					activity.erroView.setVisibility(View.VISIBLE);
					activity.mListView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Items already in temps, per the list's contains check, are skipped, so an overlapping page
	 * adds no duplicates; the whole list is then sorted again.
	 */
	private void setData(List<ClassFileDTO> tempClassFiles) {
		if (!CollectionUtils.isEmpty(tempClassFiles)) {
			for (ClassFileDTO classFileDTO : tempClassFiles) {
				if (!temps.contains(classFileDTO)) {
					temps.add(classFileDTO);
				}
			}
		}
		sortList();
	}

	/**
	 * Orders by dateline descending, then by id descending, and returns 0 only when both are
	 * equal. For example, datelines 200 and 100 give -1, putting the 200 entry first; with equal
	 * datelines, ids 7 and 5 give -1, so 7 comes first.
	 */
	private Comparator<ClassFileDTO> comparator = new Comparator<ClassFileDTO>() {

		@Override
		public int compare(ClassFileDTO lhs, ClassFileDTO rhs) {
			int code = 0;
			if (Long.valueOf(lhs.getDateline()) >= Long.valueOf(rhs.getDateline())) {
				if (Long.valueOf(lhs.getDateline()) > Long.valueOf(rhs.getDateline())) {
					code = -1;
				} else if (Long.valueOf(lhs.getId()) >= Long.valueOf(rhs.getId())) {
					if (Long.valueOf(lhs.getId()) > Long.valueOf(rhs.getId())) {
						code = -1;
					}
				} else {
					code = 1;
				}
			} else {
				code = 1;
			}
			return code;
		}
	};

	private void sortList() {
		Collections.sort(temps, comparator);
	}

	private ClassFileAdapter.ButtonImtemClickListener buttonImtemClickListener = new ClassFileAdapter.ButtonImtemClickListener() {

		@Override
		public void onclick(View v,ClassFileDTO classFileDTO) {
			// Status 0 queues a new download and switches to 2; status 1 opens the saved file;
			// status 2 means a download is already queued and only shows a waiting toast.
			switch (classFileDTO.getNotityStatus()) {
			case 0:
				((Button) v).setText(R.string.classfile_downloading);// 更改按钮显示
				classFileDTO.setNotityStatus(2);
				// URL, save path and name, action and module id are all filled before remoteLoad,
				// because the handler and progress views match queued jobs by action "download"
				// and module 2.
				classFileDTO.setUrl(Constants.buildFileUrl(httpUtils.getHost(),classFileDTO.getId()));
				classFileDTO.setSavePath(Constants.buildFilePath());
				classFileDTO.setSaveName(classFileDTO.getId() + "." + classFileDTO.getSuffix());
				classFileDTO.setAction("download");
				classFileDTO.setModelId(2);
				appContext.getRemoteManager().remoteLoad(classFileDTO);
				break;
			case 1:
				FileUtils.openLocalFile(classFileDTO.getSavePath(),GroupFileView.this);					
				break;
			case 2:
				FoxToast.showToast(GroupFileView.this, R.string.classfile_down_waiting, Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	private RemotoObserver observer = new RemotoObserver() {
		@Override
		public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
			// The callback may come from any thread, so it only forwards the manager to mHanlder,
			// which does the view work.
			Message message = mHanlder.obtainMessage();
			message.obj = manager;
			message.what = VIEW_STATE_NOTIFY_PROGRESSBAR;
			mHanlder.sendMessage(message);
		}
	};

	/**
	 * Repeats the progress display from the handler so the panel is correct on return, without
	 * waiting for the next status change.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		List<RemoteJob> remoteJobs = appContext.getRemoteManager().getQueuedRemotes(2);
		if (!CollectionUtils.isEmpty(remoteJobs)) {
			progressBar.setVisibility(View.VISIBLE);
			percentTextView.setVisibility(View.VISIBLE);
			progressBar.setMax(100);
			progressBar.setProgress(remoteJobs.get(0).getProgress());
			nameTextView.setText(remoteJobs.get(0).getClassFile().getResName() + "." + remoteJobs.get(0).getClassFile().getSuffix());
			percentTextView.setText(remoteJobs.get(0).getProgress() + "%");
		} else {
			progressBar.setVisibility(View.GONE);
			percentTextView.setVisibility(View.GONE);
			nameTextView.setText(getResources().getString(R.string.classfile_tv_loadlist));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		appContext.getRemoteManager().deregisterRemoteObserver(observer);
		unregisterReceiver(broadcastReceiver);
	}

	private void mRegistBoradCast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CLASS_FILE_BROADCAST_ACTION);
		registerReceiver(broadcastReceiver, intentFilter);

	}
}
