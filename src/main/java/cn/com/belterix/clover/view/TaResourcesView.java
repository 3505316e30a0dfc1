/*
 * Shows a paged, searchable list of class resources from the server, lets the user download or
 * open each one, and shows download progress in a bar above the list. Refreshing or submitting a
 * search resets page to 1, while reaching the end of the list increments it. Both then call
 * getDataFromNet, which runs the request on the app executor and posts a result code to MyHanlder.
 * MyHanlder merges results into temps, the sorted cache behind the adapter, and switches the list,
 * empty view and load-more state. The remote observer and broadcast receiver registered in
 * onCreate feed progress and status changes into the same handler and list, and onDestroy removes
 * both.
 */
package cn.com.belterix.clover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.classcenter.ClassFileAdapter;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.FleafSearchView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.google.gson.Gson;
import com.torrevio.view.BaseActivity;
import com.tools.FileUtils;
import com.tools.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 资源列表界面
 */
public class TaResourcesView extends BaseActivity implements View.OnClickListener, IXListViewRefreshListener, IXListViewLoadMore{

	/**
	 * Page size sent with every request; a load-more page with fewer items ends paging, and a
	 * refresh enables load-more only when it returns exactly this many.
	 */
	private static final int LIMIT = 15;

	@Bind(R.id.listView)
	IXListView mListView;
	@Bind(R.id.name)
	TextView nameTextView;
	@Bind(R.id.progressbar)
	ProgressBar progressBar;
	@Bind(R.id.tv_percent)
	TextView percentTextView;
	@Bind(R.id.searchView)
	FleafSearchView mSearcher;
	@Bind(R.id.layout_loadlist)
	View layoutLoadlist;
	@Bind(R.id.view_load_fail)
	View nodataView;
	@Bind(R.id.refresh_page)
	View errFreshView;

	private ClassFileAdapter adapter;
	private AppContext appContext;
	InputMethodManager imm;
	private HeaderView headerView;
	/**
	 * 缓存列表数据
	 */
	List<ClassFileDTO> temps = new ArrayList<ClassFileDTO>();
	/**
	 * Extra key the broadcast receiver reads to find the file whose status it resets to 0.
	 */
	public static final String ID = "file_id";
	private MyHanlder mHanlder = new MyHanlder(this);
	/**
	 * Handler code for progress updates; it is a plain int and shares one switch with the R.id
	 * result codes.
	 */
	public static final int VIEW_STATE_NOTIFY_PROGRESSBAR = 5;
	private HttpUtils httpUtils;
	/**
	 * null means no filter; set when a query is submitted and cleared when the search text becomes
	 * empty.
	 */
	private String searchName = null;
	public static final String CLASS_FILE_BROADCAST_ACTION = "class_file_broadcast_action" ;
	/**
	 * Created lazily on the executor thread the first time a page is requested.
	 */
	ClassRoomApiImpl classRoomApiImpl;

	/**
	 * true shows the failure/no-data view in place of the list; false swaps them back.
	 */
	private void updateEmptyStatus(boolean flag) {
		if (flag) {
			nodataView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			nodataView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.view_resources);
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		mListView.setPullLoadEnable(this);
		mListView.setPullRefreshEnable(this);
		appContext = (AppContext) getApplication();
		initEvent(savedInstanceState);
		initSearcher();
		mListView.startRefresh();
		mRegistBoradCast();
		// The observer posts to mHanlder, which touches the views bound by setContentView above,
		// so it is registered only after the views are set up.
		appContext.getRemoteManager().registerRemoteObserver(observer);
	}

	/**
	 * Submitting stores the query and refreshes; clearing the text to "" drops the filter and
	 * refreshes; any other edit does nothing.
	 */
	private void initSearcher() {
		mSearcher.setHintText(R.string.classfile_search_content);
		mSearcher.setOnQueryTextListener(new FleafSearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchName = query;
				mListView.startRefresh();
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				if ("".equals(newText)) {
					searchName = null;
					mListView.startRefresh();
				}
				return false;
			}
		});
	}

	void initEvent(Bundle savedInstanceState) {
		// 顶部
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.my_resource);

		adapter = new ClassFileAdapter(this);
		adapter.setButtonImtemClickListener(buttonImtemClickListener);
		mListView.setAdapter(adapter);
		errFreshView.setOnClickListener(this);
		layoutLoadlist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The download-list entry opens the download screen with module 4, the same model id given
		// to every resource in toClassFile.
		switch (v.getId()) {
		// 去下载任务列表
		case R.id.layout_loadlist:
			UIhelper.gotoClassFilesDown(this, 4);
			break;
		case R.id.refresh_page:
			mListView.startRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * page is read when the task runs on the executor thread, not when it is queued. Page 1
	 * results use the refresh codes and later pages the load codes. A non-empty list is sent as
	 * ClassFileDTOs, an empty list as NODATA or NO_MORE, and a failed result or any exception as
	 * an error. For example, a parse failure on page 3 sends LOADMORE_ERRO, and the handler then
	 * steps page back to 2.
	 */
	private void getDataFromNet(final String search) {
		appContext.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (classRoomApiImpl == null) {
						classRoomApiImpl = new ClassRoomApiImpl();
					}
					String string = classRoomApiImpl.loadTaResource(TaResourcesView.this,
							String.valueOf(page),
							String.valueOf(TaResourcesView.LIMIT), search);
					Gson gson = new Gson();
					TaResources fileModel = gson.fromJson(string,
							TaResources.class);
					// If Gson returns null, this line throws, and the catch reports it as an error
					// like any other failure.
					if (fileModel.isSuccess()) {
						if (!CollectionUtils.isEmpty(fileModel.list)) {
							List<ClassFileDTO> tempClassFiles = new ArrayList<ClassFileDTO>();
							for (Resource resource : fileModel.list) {
								tempClassFiles.add(resource.toClassFile());
							}
							Message message = mHanlder.obtainMessage();
							message.obj = tempClassFiles;
							if (page == 1) {
								message.what = R.id.VIEW_STATE_TWEETS_REFRESH_SUCCESS;
							} else {
								message.what = R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS;
							}
							mHanlder.sendMessage(message);
						} else {
							if (page == 1) {
								mHanlder.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_REFRESH_NODATA);
							}else{
								mHanlder.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_NO_MORE);
							}
						}
					} else {
						if (page == 1) {
							mHanlder.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_REFRESH_ERRO);
						}else{
							mHanlder.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_LOADMORE_ERRO);
						}
					}
				} catch (Exception e) {
					if (page == 1) {
						mHanlder.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_REFRESH_ERRO);
					}else{
						mHanlder.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_LOADMORE_ERRO);
					}
				}
			}
		});
	}

	/**
	 * Resetting hasMore and page first makes the response be handled as a first page.
	 */
	private void freshData(String serach) {
		hasMore = true;
		page = 1;
		getDataFromNet(serach);
	}

	/**
	 * page is incremented before the request; a failed load-more steps it back, so a retry asks
	 * for the same page again.
	 */
	private void loadMoreDatas() {
		page++;
		getDataFromNet(searchName);
	}

	/**
	 * Cleared by a short or empty page; a refresh re-enables load-more only while this is still
	 * true and the page is full.
	 */
	public boolean hasMore = true;
	private int page = 1;
	@Override
	public void onLoadMore() {
		loadMoreDatas();
	}

	/**
	 * Hides the empty view, scrolls to the top through the handler, then fetches page 1 with the
	 * current filter.
	 */
	@Override
	public void onRefresh() {
		updateEmptyStatus(false);
		mHanlder.sendEmptyMessage(R.id.VIEW_TWEETS_REFRESH_TOP);
		freshData(searchName);
	}

	/**
	 * Appends only items that temps does not already contain, by equals, then re-sorts the whole
	 * cache, so the displayed order follows the comparator, not arrival order.
	 */
	private void setData(List<ClassFileDTO> tempClassFiles) {
		if (!CollectionUtils.isEmpty(tempClassFiles)) {
			for (ClassFileDTO classFileDTO : tempClassFiles) {
				if(!temps.contains(classFileDTO)){
					temps.add(classFileDTO);
				}
			}
		}
		sortList();
	}

	@SuppressWarnings("serial")
	private class TaResources extends MsgResult{
		List<Resource> list;
	}
	
	/**
	 * Gson fills these fields by name from each item in the response list.
	 */
	private static class Resource{
		String resourceId;
		String id;
		String dateline;
		String filepath;
		long size;
		String suffix;
		String resourceName;

		ClassFileDTO toClassFile(){
			ClassFileDTO cfd = new ClassFileDTO();
			cfd.setFilePath(filepath);
			cfd.setId(id);
			// Fixed at 4, the module id the handler checks when marking files that are already
			// queued for download.
			cfd.setModelId(4);
			cfd.setSuffix(suffix);
			cfd.setResName(resourceName);
			cfd.setRid(resourceId);
			cfd.setDateline(dateline);
			cfd.setSize(size);
			return cfd;
		}
	}
	
	// 单击下载按钮
	private ClassFileAdapter.ButtonImtemClickListener buttonImtemClickListener = new ClassFileAdapter.ButtonImtemClickListener() {
		@Override
		public void onclick(View v, ClassFileDTO classFileDTO) {
			// Status 0 starts a download or opens the online view, 2 only shows a waiting toast,
			// and 1 opens the saved file; any other value does nothing.
			switch (classFileDTO.getNotityStatus()) {
			case 0:
				// A file with a path is queued for download and immediately shown as status 2. A
				// file without one opens an online view page in a web view.
				if (!StringUtils.isEmpty(classFileDTO.getFilePath())) {
					((Button) v)
							.setText(R.string.classfile_downloading);
					classFileDTO
							.setNotityStatus(2);
					classFileDTO.setUrl(Constants.buildFileUrl(httpUtils.getHost(), classFileDTO.getId()));
					classFileDTO.setSavePath(Constants.buildFilePath());
					// Saved as id plus suffix, so id 42 with suffix pdf becomes "42.pdf".
					classFileDTO.setSaveName(classFileDTO.getId()
							+ "." + classFileDTO.getSuffix());
					classFileDTO.setAction("download");
					classFileDTO.setModelId(4);
					appContext.getRemoteManager().remoteLoad(
							classFileDTO);
				} else {
					String forwardUrl = "course/" + classFileDTO.getId() + "/online/view";
					String url = Constants.buildSSO(httpUtils.getHost(), forwardUrl);
					String title = "";
					UIhelper.goToWebView(TaResourcesView.this, url, title);
				}
				break;
			case 2:
				FoxToast.showToast(TaResourcesView.this,
						R.string.classfile_down_waiting, Toast.LENGTH_SHORT);
				break;
			case 1:
				FileUtils.openLocalFile(classFileDTO.getSavePath(),
						TaResourcesView.this);
				break;
			}
		}
	};
	/**
	 * Orders newest dateline first and, on equal datelines, the larger id first; it returns 0 only
	 * when both match. Example: datelines 100 and 100 with ids 7 and 9 return 1, so id 9 comes
	 * first. Both values go through Long.valueOf, so a non-numeric dateline or id throws during
	 * the sort.
	 */
	private Comparator<ClassFileDTO> comparator = new Comparator<ClassFileDTO>() {

		@Override
		public int compare(ClassFileDTO lhs, ClassFileDTO rhs) {
			int i = 1;
			if (Long.valueOf(lhs.getDateline()) >= Long.valueOf(rhs
					.getDateline())) {
				if (Long.valueOf(lhs.getDateline()) > Long.valueOf(rhs
						.getDateline())) {
					i = -1;
				} else {// 如果时间相等 那么id大的在前面
					if (Long.valueOf(lhs.getId()) >= Long.valueOf(rhs.getId())) {
						i = Long.valueOf(lhs.getId()) > Long
								.valueOf(rhs.getId()) ? -1 : 0;
					}
				}
			}
			return i;
		}
	};

	/**
	 * 对集合进行排序
	 */
	private void sortList() {
		Collections.sort(temps,comparator);
	}

	@Override
	protected void onResume() {
		super.onResume();
		List<RemoteJob> remoteJobs = appContext.getRemoteManager().getQueuedRemotes(2);
		if (CollectionUtils.isEmpty(remoteJobs)) {
			progressBar.setVisibility(View.GONE);
			percentTextView.setVisibility(View.GONE);
			nameTextView.setText(getResources().getString(R.string.classfile_tv_loadlist));
		} else {
			progressBar.setVisibility(View.VISIBLE);
			percentTextView.setVisibility(View.VISIBLE);
			progressBar.setMax(100);
			progressBar.setProgress(remoteJobs.get(0).getProgress());
			nameTextView.setText(remoteJobs.get(0).getClassFile().getResName() + "."
					+ remoteJobs.get(0).getClassFile().getSuffix());
			percentTextView.setText(remoteJobs.get(0).getProgress() + "%");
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
		unregisterReceiver(broadcastReceiver) ;
	}
	
	
	/**
	 * Holds the activity weakly, so queued messages don't keep it alive; messages that arrive
	 * after it is collected are dropped.
	 */
	static class MyHanlder extends Handler{

		WeakReference<TaResourcesView> reference;

		public MyHanlder(TaResourcesView activity) {
			reference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			TaResourcesView activity = reference.get();
			if (activity != null) {
				switch (msg.what) {
					// The payload is the RemoteManager, and only the first job in queue 4 is
					// shown.
					case VIEW_STATE_NOTIFY_PROGRESSBAR:
						RemoteManager localRemoteManager = (RemoteManager) msg.obj;
						if (!CollectionUtils.isEmpty(localRemoteManager
								.getQueuedRemotes(4))) {
							RemoteJob remoteJob = localRemoteManager
									.getQueuedRemotes(4).get(0);
							if (activity.progressBar.getVisibility() == View.GONE) {
								activity.progressBar.setVisibility(View.GONE);
								activity.percentTextView.setVisibility(View.GONE);
							}
							activity.progressBar.setVisibility(View.VISIBLE);
							activity.percentTextView.setVisibility(View.VISIBLE);
							activity.progressBar.setMax(100);
							activity.progressBar.setProgress(remoteJob.getProgress());
							activity.nameTextView.setText(remoteJob.getClassFile()
									.getResName()
									+ "."
									+ remoteJob.getClassFile().getSuffix());
							activity.percentTextView.setText(remoteJob.getProgress() + "%");
						}else{
							activity.progressBar.setVisibility(View.GONE);
							activity.percentTextView.setVisibility(View.GONE);
							activity.nameTextView.setText(activity.getResources().getString(
									R.string.classfile_tv_loadlist));
						}
						break;
					case R.id.VIEW_TWEETS_REFRESH_TOP :
						activity.mListView.setSelection(0);
						break;
					// Steps page back so the next load-more asks for the same page again: page 3
					// fails, page becomes 2, and the retry increments it to 3.
					case R.id.VIEW_STATE_TWEETS_LOADMORE_ERRO :
						if (activity.page > 1) {
							activity.page--;
						}
						activity.mListView.setLoadFailed();
						FoxToast.showWarning(activity,R.string.ex_network_error, Toast.LENGTH_LONG);
						break;
					case R.id.VIEW_STATE_TWEETS_REFRESH_ERRO :
						FoxToast.showWarning(activity, R.string.ex_network_error, Toast.LENGTH_LONG);
						activity.mListView.stopRefresh();
						activity.mListView.disablePullLoad();
						activity.updateEmptyStatus(true);
						break;
					// Clears both the cache and the adapter, so results from an earlier search
					// don't remain once a new search finds nothing.
					case R.id.VIEW_STATE_TWEETS_REFRESH_NODATA :
						activity.updateEmptyStatus(true);
						activity.mListView.disablePullLoad();
						activity.temps.clear();
						activity.adapter.clearAdapter();
						activity.mListView.stopRefresh();
						break;
					case R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS :
						@SuppressWarnings("unchecked")
						List<ClassFileDTO> loadedFiles = (List<ClassFileDTO>) msg.obj;
						// For example, 9 items against LIMIT 15 means this was the last page.
						if (loadedFiles.size() < TaResourcesView.LIMIT) {
							activity.mListView.disablePullLoad();
							activity.hasMore = false;
						}
						activity.mListView.stopLoadMore();
						List<RemoteJob> jobsLoad = AppContext.getInstance().getRemoteManager()
								.getRemoteProvider().getQueuedRemotes();
						// Files already queued for download with model id 4 are marked status 2,
						// so their buttons show a waiting state instead of starting another
						// download.
						for (RemoteJob remoteJob : jobsLoad) {
							ClassFileDTO file = remoteJob.getClassFile();
							String action = file.getAction();
							int moduleId = file.getModelId();
							if (action.equals("download") && moduleId == 4) {
								for (ClassFileDTO dto : loadedFiles) {
									if (dto.getId().equals(file.getId())) {
										dto.setNotityStatus(2);
									}
								}
							}
						}
						activity.setData(loadedFiles);
						activity.adapter
								.setAdapterData(activity.temps);
						break;
					case R.id.VIEW_STATE_TWEETS_REFRESH_SUCCESS :
						@SuppressWarnings("unchecked")
						List<ClassFileDTO> list = (List<ClassFileDTO>) msg.obj;
						// The cache is emptied before setData, so a refresh replaces the list
						// instead of merging into it.
						activity.temps.clear();
						activity.mListView.stopRefresh();
						// 设置是否需要上拉加载
						if (activity.hasMore && list.size() == TaResourcesView.LIMIT) {
							activity.mListView.setPullLoadEnable(activity);
						} else {
							activity.mListView.disablePullLoad();
						}
						List<RemoteJob> jobs = AppContext.getInstance().getRemoteManager()
								.getRemoteProvider().getQueuedRemotes();
						for (RemoteJob remoteJob : jobs) {
							ClassFileDTO file = remoteJob.getClassFile();
							String action = file.getAction();
							int moduleId = file.getModelId();
							if (action.equals("download") && moduleId == 4) {
								for (ClassFileDTO dto : list) {
									if (dto.getId().equals(file.getId())) {
										dto.setNotityStatus(2);
									}
								}
							}
						}
						activity.setData(list);
						activity.adapter
								.setAdapterData(activity.temps);
						break;
					// Sent when a page after the first comes back empty.
					case R.id.VIEW_STATE_TWEETS_NO_MORE:
						activity.hasMore = false;
						activity.mListView.stopLoadMore();
						activity.mListView.disablePullLoad();
						break;
				}
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Resets every cached file with the broadcast id to status 0 and redraws the list; a missing
	 * or empty id is ignored.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra(ID);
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

	/**
	 * Forwards every status change to mHanlder with the manager as payload, so the progress views
	 * are updated in handleMessage.
	 */
	private RemotoObserver observer = new RemotoObserver() {

		@Override
		public void onRemoteStatusChanged(RemoteManager localRemoteManager,
				OperatingStatus type) {
			Message message = mHanlder.obtainMessage();
			message.obj = localRemoteManager;
			message.what = VIEW_STATE_NOTIFY_PROGRESSBAR;
			mHanlder.sendMessage(message);
		}
	};
	
	ClassFileDTO deleteDto;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private void mRegistBoradCast() {
		IntentFilter intentFilter = new IntentFilter() ;
		intentFilter.addAction(CLASS_FILE_BROADCAST_ACTION) ;
		registerReceiver(broadcastReceiver, intentFilter) ;
	}
}
