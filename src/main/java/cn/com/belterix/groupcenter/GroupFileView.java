/*
 * Activity that lists a group's shared files in a pull-to-refresh list and lets the user download
 * or open them, or delete them when the member type is "1" or "2". Network fetches run on a
 * background thread and report back only by posting messages to MyHanlder. The handler merges each
 * page into temps, sorts it newest first and hands temps to the adapter. Download progress reaches
 * the same handler from a remote observer, and a broadcast resets one file's status. onCreate
 * registers the receiver and observer, and onDestroy removes them.
 */
package cn.com.belterix.groupcenter;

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

import butterknife.Bind;

import cn.com.belterix.classcenter.ClassFileAdapter;
import cn.com.belterix.classcenter.ClassFileFiles;
import cn.com.belterix.classcenter.ClassFilePictures;
import cn.com.belterix.classcenter.ClassFileVideo;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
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
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.groupcenter.api.GroupApiImpl;
import cn.com.belterix.groupcenter.bean.GroupDeleteNoticeModel;
import cn.com.belterix.groupcenter.bean.GroupFileModel;
import cn.com.belterix.groupcenter.task.GroupDelFileTask;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.google.gson.Gson;
import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;
import com.tools.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One object acts as the click handler for menu items, download buttons and the error and
 * download-list views, and also as the list's load-more and refresh listener.
 */
public class GroupFileView extends BaseActivity implements View.OnClickListener,
		IXListViewLoadMore, IXListViewRefreshListener {
	
	@Bind(R.id.listView)
	IXListView mListView;
	@Bind(R.id.layout_loadlist)
	View layoutLoadlist;
	@Bind(R.id.progressbar)
	ProgressBar progressBar;
	@Bind(R.id.name)
	TextView nameTextView;
	@Bind(R.id.tv_percent)
	TextView percentTextView;
	@Bind(R.id.view_load_fail)
	View nodataView;
	@Bind(R.id.view_http_err)
	View erroView;
	@Bind(R.id.refresh_page)
	View errFreshView;
	
	/**
	 * Read from the launching intent under key_forum_dto and dereferenced without checks. Its id
	 * and field id scope every fetch and delete, and its member type decides whether the delete
	 * dialog opens.
	 */
	ForumDTO forumDTO;
	/** 保存数据 */
	List<ClassFileDTO> temps = new ArrayList<ClassFileDTO>();

	/**
	 * Handler code for download-progress updates posted by observer. The list-state codes use R.id
	 * values instead.
	 */
	public static final int VIEW_STATE_NOTIFY_PROGRESSBAR = 0x0005;

	/**
	 * Created during construction so the fetch thread and the observer can post UI work to it. It
	 * holds the activity only through a weak reference.
	 */
	private MyHanlder mHanlder = new MyHanlder(this);

	private String TAG = "classfileview";

	private HeaderView headerView;
	
	private ClassFileAdapter adapter;
	
	private LoadingWindow loadingWindow;
	/** 菜单 */
	private ClassFilePopupWindow window;
	
	private String searchName = null;// 检索
	/**
	 * Set to true on each refresh and to false when a load-more page comes back with fewer than
	 * limitCount rows.
	 */
	public boolean hasMore = true;
	/**
	 * Page size sent with each request, and also the full-page test: a page of 12 when this is 15
	 * turns pull-to-load off.
	 */
	private int limitCount = 15;// 每次加载条数
	/**
	 * One-shot latch. The first progress message seen with module 2's queue empty reloads the list
	 * and clears this flag, so later empty-queue messages don't reload again.
	 */
	private boolean isCanFresh = true;
	
	
	private HttpUtils httpUtils;
	private AppContext appContext;

	/** 删除文件确认对话框 */
	private FoxConfirmDialog dialogDeleteWarning;
	/**
	 * Created lazily on the fetch thread the first time it is needed, then reused.
	 */
	GroupApiImpl groupApiImpl;
	
	/**
	 * Extra key for the file id carried by CLASS_FILE_BROADCAST_ACTION broadcasts.
	 */
	public static final String ID = "file_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_file_layout);
		appContext = (AppContext) getApplication();
		httpUtils = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");
		// initEvent attaches the adapter and click listeners, so it has to run before the list is
		// given its listeners and told to start refreshing.
		initEvent(savedInstanceState);
		
		mListView.setPullLoadEnable(this);
		mListView.setPullRefreshEnable(this);
		mListView.startRefresh();
		// Both this receiver and the observer below are removed again in onDestroy.
		mRegistBoradCast();
		appContext.getRemoteManager().registerRemoteObserver(observer);
	}
	
	
	
	void initEvent(Bundle savedInstanceState){
		forumDTO = (ForumDTO)getIntent().getParcelableExtra("key_forum_dto");
		headerView = new HeaderView(this, ViewType.CLASS_ALBUM);
		headerView.onCreate(savedInstanceState);
		headerView.setOnButtonClickListener(buttonClickListener);
		headerView.getRivPlus().setOnClickListener(plusClickListener);
		headerView.getRivPlus().setVisibility(View.VISIBLE);
		headerView.setTitle(R.string.group_file);
		adapter = new ClassFileAdapter(this);
		adapter.setLongClick(new ClassFileAdapter.LongClick() {

			@Override
			public void click(ClassFileDTO classFileDTO) {
				// Stores the row for the delete dialog's positive button. The dialog opens only
				// for member types "1" or "2"; for anyone else a long click just records the row.
				deleteDto = classFileDTO;
				if("1".equals(forumDTO.getMemberType()) || "2".equals(forumDTO.getMemberType())){
					dialogDeleteWarning.show();
				}
			}
		});
		adapter.setButtonImtemClickListener(buttonImtemClickListener);
		getLayoutInflater();
		
		mListView.setAdapter(adapter);
		errFreshView.setOnClickListener(this);
		layoutLoadlist.setOnClickListener(this);
		// 删除文件提示
		dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.group_notice_delete_file);
		// The positive button sends the delete request. The local list changes only after the
		// server reports success.
		dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A new loading window covers the screen while the request runs, and both
				// callbacks dismiss it.
				loadingWindow = new LoadingWindow(GroupFileView.this, getWindow().getDecorView()); 
				loadingWindow.show();
				GroupDelFileTask albumTask = new GroupDelFileTask(GroupFileView.this);
				albumTask.setTaskListener(new BaseTask.TaskListener<GroupDeleteNoticeModel>() {

					@Override
					public void onFailed(HttpConnectException e) {
						// The warning shows the message of the exception's cause.
						FoxToast.showWarning(GroupFileView.this, e.getCause().getMessage(), 1000);
						if (loadingWindow != null) {
							loadingWindow.dismiss();
						}
					}

					@Override
					public void onSuccess(GroupDeleteNoticeModel result) {
						if (loadingWindow != null) {
							loadingWindow.dismiss();
						}
						if (result.isSuccess()) {
							// Passing temps back into setData adds nothing new, because each row
							// is already contained, but it re-sorts the list before the adapter is
							// refreshed.
							temps.remove(deleteDto);
							setData(temps);
							adapter.setAdapterData(temps);
							FoxToast.showToast(GroupFileView.this, R.string.del_weike_comment_success, Toast.LENGTH_SHORT);
						}else{
							FoxToast.showWarning(GroupFileView.this, result.getMsg(), 1000);
						}
					}
				});
				// The arguments are the group id, the field id and the file id, with the numeric
				// ids turned into strings by concatenation.
				albumTask.execute(""+forumDTO.getId(), ""+forumDTO.getFieldId(), deleteDto.getId());
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// hide keeps the same dialog instance, so it can be shown again on the next long
				// click.
				dialogDeleteWarning.hide();
			}
		});
	}	
	
	/**
	 * Set by the long-click handler and read both when the delete is confirmed and when it
	 * succeeds.
	 */
	ClassFileDTO deleteDto;
	
	@Override
	public void onClick(View v) {
		// Each of the three menu cases closes the popup before opening the matching upload screen.
		switch (v.getId()) {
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
		case R.id.respondFile:
			if (window != null) {
				window.dismiss();
			}
			gotoMediaFile();
			break;
		case R.id.btn_load: {// 下载
			// The download button's tag must hold the row position as a decimal string, because
			// Integer.valueOf throws on anything else.
			int position = Integer.valueOf(v.getTag().toString());
			ClassFileDTO dto = adapter.getItem(position);
			String resName = dto.getResName()+"."+dto.getSuffix();
			// The service receives only the file name, built from resName, "." and suffix; for
			// example, "notes" and "pdf" give "notes.pdf".
			Intent intent = new Intent(this, ClassFileTaskService.class);
			intent.putExtra("resName", resName);
			startService(intent);
			FoxToast.showToast(getApplicationContext(), adapter.getItem(position).getResName()
					+ getString(R.string.classfile_download), Toast.LENGTH_SHORT);
			break;
		}
		case R.id.layout_loadlist: // 进入下载列表
			// 2 is the same module id used below for group file downloads and queue lookups.
			UIhelper.gotoClassFilesDown(this, 2);
			break;
		case R.id.refresh_page:
			// Retrying from the error page reloads the newest page.
			freshData(null, null);
			break;
		}
	}

	/**
	 * The header button only closes the screen.
	 */
	private HeaderView.OnButtonClickListener buttonClickListener = new HeaderView.OnButtonClickListener() {

		@Override
		public boolean onClick(View v) {
			finish();
			return true;
		}
	};

	private View.OnClickListener plusClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Users who fail OperAuthorVerify see the join dialog instead of the upload menu. The
			// popup is built once and then reused.
			if(appContext.OperAuthorVerify()){
				if (window == null) {
					window = new ClassFilePopupWindow(GroupFileView.this, headerView.getRivPlus());
				}
				window.show();
			} else {
				UIhelper.showJoinClassDialog(GroupFileView.this, null);
			}
		}
	};

	/**
	 * Each of the three upload screens gets the same group under key_forum_dto.
	 */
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



	/*********** 网络相关 *********/
	/*
	 * 获取群组文件列表
	 */
	private List<ClassFileDTO> getDataFromNet(
			final String minIdNotIncludeSelf, final String maxIdNotIncludeSelf) {
		// The request runs off the main thread and the method returns at once. Results reach the
		// views only through mHanlder.
		new Thread() {
			public void run() {
				super.run();
				List<ClassFileDTO> tempClassFiles = null;
				try {
					if(null==groupApiImpl){
						groupApiImpl = new GroupApiImpl();
					}
					// The two ids bound the page. A null max id marks a refresh and a non-null one
					// marks a load-more, and that choice decides every message code sent below.
					String msg = groupApiImpl.getGroupFile(GroupFileView.this, forumDTO.getId(), forumDTO.getFieldId(), limitCount, minIdNotIncludeSelf, maxIdNotIncludeSelf);
					
					Gson gson = new Gson();
					// Any failure in the request or in parsing, including a null body, goes to the
					// catch and becomes the error code for that kind of request.
					GroupFileModel groupFileModel = gson.fromJson(msg, GroupFileModel.class);
					tempClassFiles = groupFileModel.getList();

					// An empty or null list is not treated as an error: on a refresh it means no
					// data, and on a load-more it means the end of the list.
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
						} else {// 暂无其它数据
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
			}
		}.start();
		// Callers ignore the return value, because the list is delivered by message.
		return null;
	}

	/** 刷新 */
	private void freshData(final String serach,final String minid) {
		// Hides both error views, shows the list and re-arms hasMore before fetching. The fetch
		// passes no upper bound, so the handler treats the reply as a refresh.
		erroView.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		hasMore = true;
		getDataFromNet(minid,null);
	}

	/** 载入更多 */
	private void loadMoreDatas(String MaxIdNotIncludeSelf) {
		// 获取比当前列表更早的文件
		getDataFromNet(null,MaxIdNotIncludeSelf);
	}

	/**
	 * Returns null in every case, so a refresh always requests the newest page with no lower
	 * bound.
	 */
	private String getMinIdNotIncludeSelf() {
		String min_id = null;
		if (!CollectionUtils.isEmpty(temps)) {
			for (int i = 0; i < temps.size(); i++) {
				
			}
			min_id = null;
		}
		return min_id;
	}

	/**
	 * Uses the id of the last row in temps, which is the oldest loaded file because temps is
	 * sorted newest first. For example, rows with ids 30, 25 and 19 give "19", and the next page
	 * comes from before it. An empty temps gives null, which getDataFromNet treats as a refresh.
	 */
	private String getMaxIdNotIncludeSelf() {
		String max_id = null;
		if (!CollectionUtils.isEmpty(temps)) {
			for (int i = 0; i < temps.size(); i++) {
				
			}
			max_id = temps.get(temps.size() - 1).getId();
		}

		return max_id;
	}

	/** 载入更多 */
	@Override
	public void onLoadMore() {
		loadMoreDatas(getMaxIdNotIncludeSelf());
	}

	/** 刷新列表 */
	@Override
	public void onRefresh() {
		freshData(searchName, getMinIdNotIncludeSelf());
	}

	/**
	 * 功能:合并新数据并排序
	 * 
	 * @param tempClassFiles
	 */
	private void setData(List<ClassFileDTO> tempClassFiles) {
		// Adds only the rows that temps does not already contain, using ClassFileDTO equality, so
		// a repeated page adds no duplicates. All of temps is sorted afterwards, even when the
		// argument is null or empty.
		if (!CollectionUtils.isEmpty(tempClassFiles)) {
			for (ClassFileDTO weikeComment : tempClassFiles) {
				if (!temps.contains(weikeComment)) {
					temps.add(weikeComment);
				}
			}
		}
		// 对集合容器进行排序
		sortList();
	}

	private void sortList() {
		Collections.sort(temps, comparator);
	}


	/**
	 * Orders rows newest first: the larger dateline comes first, and when datelines tie the larger
	 * id comes first. Both fields go through Long.valueOf, so each must be a numeric string. For
	 * example, (dateline 200, id 5) against (200, 9): the datelines tie and 5 < 9, so the result
	 * is 1 and id 9 sorts first.
	 */
	private Comparator<ClassFileDTO> comparator = new Comparator<ClassFileDTO>() {
		
		@Override
		public int compare(ClassFileDTO ae1, ClassFileDTO ae2) {

			int result = 0;
			if (Long.valueOf(ae1.getDateline()) >= Long.valueOf(ae2
					.getDateline())) {
				if (Long.valueOf(ae1.getDateline()) > Long.valueOf(ae2
						.getDateline())) {
					result = -1;
				} else {
					if (Long.valueOf(ae1.getId()) >= Long.valueOf(ae2.getId())) {
						if (Long.valueOf(ae1.getId()) > Long.valueOf(ae2
								.getId())) {
							result = -1;
						} else {
							result = 0;
						}
					} else {
						result = 1;
					}
				}

			} else {
				result = 1;
			}
			return result;
		}
	};

	private ClassFileAdapter.ButtonImtemClickListener buttonImtemClickListener = new ClassFileAdapter.ButtonImtemClickListener() {

		@Override
		public void onclick(View v, ClassFileDTO classFileDTO) {
			// In this switch, notityStatus 0 means the file can be downloaded, 1 means it is
			// already saved, and 2 means it is downloading.
			switch (classFileDTO.getNotityStatus()) {
			case 0:
				/* 下载该文件 */
				((Button) v).setText(R.string.classfile_downloading);
				// Setting status 2 before queuing means a second tap shows the waiting toast
				// instead of queuing the file again.
				classFileDTO.setNotityStatus(2);

				// 设置download参数
				classFileDTO.setUrl(Constants.buildFileUrl(httpUtils.getHost(), classFileDTO.getId()));
				classFileDTO.setSavePath(Constants.buildFilePath());
				classFileDTO.setSaveName(classFileDTO.getResName()+"."+ classFileDTO.getSuffix());
				classFileDTO.setAction("download");
				classFileDTO.setModelId(2);
				appContext.getRemoteManager().remoteLoad(classFileDTO);
				break;
			case 1:
				// 打开已下载的文件
				FileUtils.openLocalFile(classFileDTO.getSavePath(),GroupFileView.this);
				break;
			case 2:
				// 下载中
				FoxToast.showToast(GroupFileView.this, R.string.classfile_down_waiting,
						Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};


	@Override
	protected void onResume() {
		super.onResume();
		// Shows the first queued module-2 job's file name and percent. For example, progress 42
		// shows "42%" on a bar whose max is 100. With no job queued, the bar and percent are
		// hidden and the download-list label is shown.
		List<RemoteJob> remoteJobs = appContext.getRemoteManager().getQueuedRemotes(2);
		if (!CollectionUtils.isEmpty(remoteJobs)) {
			progressBar.setVisibility(View.VISIBLE);
			percentTextView.setVisibility(View.VISIBLE);
			progressBar.setMax(100);
			progressBar.setProgress(remoteJobs.get(0).getProgress());
			nameTextView.setText(remoteJobs.get(0).getClassFile().getResName()
					+ "." + remoteJobs.get(0).getClassFile().getSuffix());
			percentTextView.setText(remoteJobs.get(0).getProgress() + "%");
		} else {
			progressBar.setVisibility(View.GONE);
			percentTextView.setVisibility(View.GONE);
			nameTextView.setText(getResources().getString(
					R.string.classfile_tv_loadlist));
		}
		// Redraws the rows so status changes made while the screen was hidden appear.
		adapter.notifyDataSetChanged();//通知更新
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the observer and receiver registered in onCreate.
		appContext.getRemoteManager().deregisterRemoteObserver(observer);
		unregisterReceiver(broadcastReceiver);// 关闭广播接收者
	}

	/**
	 * Touches no views itself. It forwards the manager to mHanlder so the progress UI is updated
	 * on the handler's thread.
	 */
	private RemotoObserver observer = new RemotoObserver() {

		@Override
		public void onRemoteStatusChanged(RemoteManager remoteManager, OperatingStatus status) {
			Message message = mHanlder.obtainMessage();
			message.obj = remoteManager;
			message.what = VIEW_STATE_NOTIFY_PROGRESSBAR;
			mHanlder.sendMessage(message);
		}
	};

	private void mRegistBoradCast() {
		IntentFilter intentFilter = new IntentFilter();
		// Only this action reaches broadcastReceiver.
		intentFilter.addAction(CLASS_FILE_BROADCAST_ACTION);
		registerReceiver(broadcastReceiver, intentFilter);
	}

	public static final String CLASS_FILE_BROADCAST_ACTION = "class_file_broadcast_action";
	/**
	 * Sets every row whose id equals the broadcast file id back to status 0 and refreshes the
	 * adapter from temps. A missing or empty id changes nothing.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String fileId = intent.getStringExtra(ID);
			if(!StringUtils.isEmpty(fileId)){
				for (int i = 0; i < temps.size(); i++) {
					if(fileId.equals(temps.get(i).getId())) {
						temps.get(i).setNotityStatus(0);
					} 
				}
				adapter.setAdapterData(temps);
			}
		}
	};

	/**
	 * Static, holding the activity weakly, so queued messages don't keep the activity alive.
	 * Messages that arrive after the activity is collected are dropped.
	 */
	static class MyHanlder extends Handler {
		WeakReference<GroupFileView> reference;

		public MyHanlder(GroupFileView activity) {
			reference = new WeakReference<GroupFileView>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final GroupFileView activity = reference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case R.id.VIEW_STATE_TWEETS_LOADMORE_ERRO:
				activity.mListView.stopLoadMore();
				activity.mListView.setLoadFailed();
				FoxToast.showWarning(activity, R.string.ex_network_error, Toast.LENGTH_LONG);
				break;
			// 加载过程中数据
			case R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS:
				activity.mListView.stopLoadMore();
				// msg.obj is the ClassFileDTO list put there by the fetch thread.
				List<ClassFileDTO> classFiles1 = (List<ClassFileDTO>) msg.obj;
				// 标记正在下载队列中的文件
				List<RemoteJob> remoteLoadJobs = AppContext
						.getInstance()
						.getRemoteManager()
						.getRemoteProvider()
						.getQueuedRemotes();
				// Rows already queued for download in module 2 are marked status 2, matched by
				// file id, so their buttons show as downloading.
				for (RemoteJob remoteJob : remoteLoadJobs) {
					ClassFileDTO classFile2 = remoteJob.getClassFile();
					String action = classFile2.getAction();
					int moduelId = classFile2.getModelId();
					if (action.equals("download") && moduelId == 2) {// 下载
						for (ClassFileDTO cf : classFiles1) {
							if (cf.getId().equals(classFile2.getId())) {
								cf.setNotityStatus(2);
							}
						}
					}
				}
				// Merges into temps and keeps the rows already loaded, unlike a refresh, which
				// clears temps first.
				activity.setData(classFiles1);
				activity.adapter.setAdapterData(activity.temps);
				// A short page means the server has nothing older, so pull-to-load is turned off.
				if (classFiles1.size() < activity.limitCount) {
					activity.mListView.disablePullLoad();
					activity.hasMore = false;
				}
				break;
			// 暂无更多数据
			case R.id.VIEW_STATE_TWEETS_NO_MORE:
				activity.mListView.stopLoadMore();
				activity.mListView.disablePullLoad();
				break;
			// 刷新失败
			case R.id.VIEW_STATE_TWEETS_REFRESH_ERRO:
				FoxToast.showWarning(activity, R.string.ex_network_error, Toast.LENGTH_LONG);
				activity.mListView.stopRefresh();
				// The error page replaces the list only when nothing is loaded; otherwise the
				// existing rows stay visible.
				if (activity.temps.size() == 0) {
					activity.erroView.setVisibility(View.VISIBLE);
					activity.mListView.setVisibility(View.GONE);
				}
				break;
			case R.id.VIEW_STATE_TWEETS_REFRESH_NODATA:
				// 判断本地是否还有数据
				if (activity.temps.size() == 0) {
					activity.nodataView.setVisibility(View.VISIBLE);
					activity.mListView.setVisibility(View.GONE);
				}
				// temps is checked for emptiness before it is cleared, so the no-data page appears
				// only if the list was already empty. The rows are cleared either way.
				activity.temps.clear();
				activity.adapter.clearAdapter();
				activity.mListView.stopRefresh();
				
				break;
			case R.id.VIEW_STATE_TWEETS_REFRESH_SUCCESS:
				List<ClassFileDTO> classFiles = (List<ClassFileDTO>) msg.obj;
				// A refresh replaces the list: temps is emptied before the new page is merged.
				activity.temps.clear();// 清空重载
				// 标记正在下载队列中的文件
				List<RemoteJob> remoteRefreshJobs = AppContext
						.getInstance()
						.getRemoteManager()
						.getRemoteProvider()
						.getQueuedRemotes();
				for (RemoteJob remoteJob : remoteRefreshJobs) {
					ClassFileDTO classFile2 = remoteJob.getClassFile();
					String action = classFile2.getAction();
					int moduelId = classFile2.getModelId();
					if (action.equals("download") && moduelId == 2) {// 下载
						for (ClassFileDTO cf : classFiles) {
							if (cf.getId().equals(classFile2.getId())) {
								cf.setNotityStatus(2);
							}
						}
					}
				}
				// A full page turns pull-to-load back on, because an earlier short page may have
				// turned it off.
				if (classFiles.size() < activity.limitCount) {
					activity.mListView.disablePullLoad();
				} else {
					activity.mListView.setPullLoadEnable(activity);
				}

				activity.setData(classFiles);
				activity.mListView.stopRefresh();
				activity.adapter.setAdapterData(activity.temps);
				break;
			case VIEW_STATE_NOTIFY_PROGRESSBAR: {// 刷新进度条
				// The manager forwarded by observer.
				final RemoteManager remoteManager = (RemoteManager) msg.obj;
				// 避免在加载列表中刷新后依然显示进度条...
				if (CollectionUtils.isEmpty(activity.appContext.getRemoteManager().getQueuedRemotes(2))) {
					// Once module 2's queue is empty, the list is reloaded a single time to pick
					// up new statuses. isCanFresh is not set back to true in this class.
					if (activity.isCanFresh) {
						activity.freshData(null, null);
						activity.isCanFresh = false;
					} 
				}
				// Uses the same display as onResume: the first queued job's name and percent, or
				// the download-list label when nothing is queued.
				if (!CollectionUtils.isEmpty(remoteManager.getQueuedRemotes(2))) {
					RemoteJob remoteJob = remoteManager.getQueuedRemotes(2).get(0);
					if (activity.progressBar.getVisibility() == View.GONE) {
						activity.progressBar.setVisibility(View.GONE);
						activity.percentTextView.setVisibility(View.GONE);
					}
					activity.progressBar.setVisibility(View.VISIBLE);
					activity.percentTextView.setVisibility(View.VISIBLE);
					activity.progressBar.setMax(100);
					activity.progressBar.setProgress(remoteJob.getProgress());
					activity.nameTextView.setText(remoteJob.getClassFile().getResName()
									+ "."
									+ remoteJob.getClassFile().getSuffix());
					activity.percentTextView.setText(remoteJob.getProgress() + "%");
				} else {
					activity.progressBar.setVisibility(View.GONE);
					activity.percentTextView.setVisibility(View.GONE);
					activity.nameTextView.setText(activity.getResources()
							.getString(R.string.classfile_tv_loadlist));
				}
				break;
			}

			}
			super.handleMessage(msg);
		}
	}

}
