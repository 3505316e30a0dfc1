package cn.com.belterix.classcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.tweet.TweetServiceImpl;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.ClassFilePopupWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.tweet.service.TweetService;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseActivity;
import com.tools.FileUtils;
import com.tools.HttpUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen listing the files of the user's classes, newest first, with a tab per kind (all,
 * documents, pictures, videos). A file can be downloaded (it then shows among the finished jobs
 * of ClassFilesDown, mode 0) and opened once on the device; a progress bar shows the first queued
 * class-file job. Members may upload files, pictures or videos through the plus menu.
 */
public class ClassFileView extends BaseActivity implements View.OnClickListener,
		IXListViewLoadMore, IXListViewRefreshListener {

	/** The kinds of the tabs; a file's kind comes from its suffix. */
	public static final int KIND_ALL = 0;
	public static final int KIND_FILE = 1;
	public static final int KIND_PICTURE = 2;
	public static final int KIND_VIDEO = 3;

	/** Message codes of mHandler, apart from the R.id codes it also gets. */
	public static final int VIEW_STATE_NOTIFY_PROGRESSBAR = 0x0005;

	@Bind(R.id.listView)
	IXListView mListView;
	@Bind(R.id.rg_file_kind)
	RadioGroup kindGroup;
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

	/** Every file loaded so far, newest first; the list shows those of the chosen kind. */
	List<ClassFileDTO> temps = new ArrayList<ClassFileDTO>();
	private List<ClassFileDTO> shown = new ArrayList<ClassFileDTO>();
	private int kind = KIND_ALL;
	/** The page size; a shorter page is the last one. */
	private int limitCount = 15;

	private HeaderView headerView;
	private ClassFileAdapter adapter;
	private ClassFilePopupWindow window;
	private AppContext appContext;
	private HttpUtils httpUtils;
	private TweetService tweetService;
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_file_view);
		appContext = (AppContext) getApplication();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		tweetService = new TweetServiceImpl();
		initEvent(savedInstanceState);

		mListView.setPullLoadEnable(this);
		mListView.setPullRefreshEnable(this);
		mListView.startRefresh();
		// The receiver and the observer are removed in onDestroy.
		IntentFilter filter = new IntentFilter(CLASS_FILE_BROADCAST_ACTION);
		registerReceiver(broadcastReceiver, filter);
		appContext.getRemoteManager().registerRemoteObserver(observer);
	}

	private void initEvent(Bundle savedInstanceState) {
		headerView = new HeaderView(this, ViewType.CLASS_ALBUM);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.class_file_title);
		headerView.getRivPlus().setVisibility(View.VISIBLE);
		headerView.getRivPlus().setOnClickListener(plusClickListener);
		adapter = new ClassFileAdapter(this);
		adapter.setButtonImtemClickListener(buttonImtemClickListener);
		mListView.setAdapter(adapter);
		errFreshView.setOnClickListener(this);
		layoutLoadlist.setOnClickListener(this);
		kindGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_kind_file) {
					kind = KIND_FILE;
				} else if (checkedId == R.id.rb_kind_picture) {
					kind = KIND_PICTURE;
				} else if (checkedId == R.id.rb_kind_video) {
					kind = KIND_VIDEO;
				} else {
					kind = KIND_ALL;
				}
				showKind();
			}
		});
	}

	/** The kind of a file by its suffix, as the upload screens tell pictures and videos apart. */
	public static int kindOf(String suffix) {
		String s = suffix == null ? "" : suffix.toLowerCase(Locale.ROOT);
		if ("png".equals(s) || "gif".equals(s) || "bmp".equals(s) || "jpg".equals(s)
				|| "jpeg".equals(s)) {
			return KIND_PICTURE;
		}
		if ("mp4".equals(s) || "3gp".equals(s) || "avi".equals(s) || "mov".equals(s)
				|| "wmv".equals(s) || "rmvb".equals(s) || "rm".equals(s) || "amv".equals(s)
				|| "dmv".equals(s)) {
			return KIND_VIDEO;
		}
		return KIND_FILE;
	}

	/** Shows the loaded files of the chosen kind, or the empty view when there are none. */
	private void showKind() {
		shown = new ArrayList<ClassFileDTO>();
		for (ClassFileDTO dto : temps) {
			if (kind == KIND_ALL || kindOf(dto.getSuffix()) == kind) {
				shown.add(dto);
			}
		}
		adapter.setAdapterData(shown);
		boolean empty = shown.isEmpty() && !mListView.isRefreashing();
		nodataView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	/** Marks the files on the device (1) or in the download queue (2); the others are 0. */
	private void markStatus(List<ClassFileDTO> files) {
		List<RemoteJob> queued = appContext.getRemoteManager().getQueuedRemotes(RemoteJob.CLASS_FILE_MODE);
		String dir = Constants.buildFilePath();
		for (ClassFileDTO cf : files) {
			cf.setNotityStatus(0);
			for (RemoteJob job : queued) {
				ClassFileDTO q = job.getClassFile();
				if (RemoteJob.ACTION_DOWNLOAD.equals(q.getAction()) && cf.getId().equals(q.getId())) {
					cf.setNotityStatus(2);
				}
			}
			if (cf.getNotityStatus() == 0) {
				File local = new File(dir, saveName(cf));
				if (local.isFile()) {
					cf.setSavePath(local.getAbsolutePath());
					cf.setNotityStatus(1);
				}
			}
		}
	}

	private static String saveName(ClassFileDTO dto) {
		return StringUtils.isEmpty(dto.getSuffix()) ? dto.getResName()
				: dto.getResName() + "." + dto.getSuffix();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.respondPic:
			dismissWindow();
			startUpload(ClassFilePictures.class);
			break;
		case R.id.respondVideo:
			dismissWindow();
			startUpload(ClassFileVideo.class);
			break;
		case R.id.respondFile:
			dismissWindow();
			startUpload(ClassFileFiles.class);
			break;
		case R.id.layout_loadlist:
			UIhelper.gotoClassFilesDown(this, RemoteJob.CLASS_FILE_MODE);
			break;
		case R.id.refresh_page:
			freshData();
			break;
		default:
			break;
		}
	}

	private void dismissWindow() {
		if (window != null) {
			window.dismiss();
		}
	}

	private void startUpload(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		startActivity(intent);
	}

	/**
	 * Users who may not act in a class get the join-class dialog instead of the upload menu.
	 */
	private View.OnClickListener plusClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (appContext.OperAuthorVerify()) {
				if (window == null) {
					window = new ClassFilePopupWindow(ClassFileView.this, headerView.getRivPlus());
				}
				window.show();
			} else {
				UIhelper.showJoinClassDialog(ClassFileView.this, null);
			}
		}
	};

	private ClassFileAdapter.ButtonImtemClickListener buttonImtemClickListener = new ClassFileAdapter.ButtonImtemClickListener() {
		@Override
		public void onclick(View v, ClassFileDTO classFileDTO) {
			// 0 not on the device, 1 downloaded, 2 queued or downloading.
			switch (classFileDTO.getNotityStatus()) {
			case 0:
				if (v instanceof Button) {
					((Button) v).setText(R.string.classfile_downloading);
				}
				classFileDTO.setNotityStatus(2);
				classFileDTO.setUrl(Constants.buildFileUrl(httpUtils.getHost(), classFileDTO.getId()));
				classFileDTO.setSavePath(Constants.buildFilePath());
				classFileDTO.setSaveName(saveName(classFileDTO));
				classFileDTO.setAction(RemoteJob.ACTION_DOWNLOAD);
				classFileDTO.setModelId(RemoteJob.CLASS_FILE_MODE);
				appContext.getRemoteManager().remoteLoad(classFileDTO);
				FoxToast.showToast(getApplicationContext(), classFileDTO.getResName()
						+ getString(R.string.classfile_download), Toast.LENGTH_SHORT);
				break;
			case 1:
				FileUtils.openLocalFile(classFileDTO.getSavePath(), ClassFileView.this);
				break;
			case 2:
				FoxToast.showToast(ClassFileView.this, R.string.classfile_down_waiting, Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	// ---------------------------------------------------------------- loading

	/**
	 * Loads one page off the UI thread; the result goes back through mHandler. maxId null is a
	 * refresh (the newest page), otherwise the page of files older than maxId.
	 */
	private void getDataFromNet(final String maxIdNotIncludeSelf) {
		final String uid = appContext.getHost().getId();
		new Thread() {
			@Override
			public void run() {
				Message message = mHandler.obtainMessage();
				try {
					List<ClassFileDTO> files = tweetService.loadClassFiles(null, uid, null,
							limitCount, null, maxIdNotIncludeSelf, ClassFileView.this);
					message.obj = files == null ? new ArrayList<ClassFileDTO>() : files;
					message.what = maxIdNotIncludeSelf == null ? R.id.VIEW_STATE_TWEETS_REFRESH_SUCCESS
							: R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS;
				} catch (Exception e) {
					message.what = maxIdNotIncludeSelf == null ? R.id.VIEW_STATE_TWEETS_REFRESH_ERRO
							: R.id.VIEW_STATE_TWEETS_LOADMORE_ERRO;
				}
				mHandler.sendMessage(message);
			}
		}.start();
	}

	private void freshData() {
		erroView.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		getDataFromNet(null);
	}

	@Override
	public void onRefresh() {
		freshData();
	}

	@Override
	public void onLoadMore() {
		if (CollectionUtils.isEmpty(temps)) {
			freshData();
		} else {
			getDataFromNet(temps.get(temps.size() - 1).getId());
		}
	}

	@SuppressWarnings("unchecked")
	private void onLoaded(int what, Object obj) {
		switch (what) {
		case R.id.VIEW_STATE_TWEETS_REFRESH_SUCCESS: {
			List<ClassFileDTO> files = (List<ClassFileDTO>) obj;
			mListView.stopRefresh();
			temps.clear();
			temps.addAll(files);
			markStatus(temps);
			if (files.size() < limitCount) {
				mListView.disablePullLoad();
			} else {
				mListView.setPullLoadEnable(this);
			}
			showKind();
			break;
		}
		case R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS: {
			List<ClassFileDTO> files = (List<ClassFileDTO>) obj;
			mListView.stopLoadMore();
			for (ClassFileDTO dto : files) {
				if (!temps.contains(dto)) {
					temps.add(dto);
				}
			}
			markStatus(temps);
			if (files.size() < limitCount) {
				mListView.disablePullLoad();
			}
			showKind();
			break;
		}
		case R.id.VIEW_STATE_TWEETS_REFRESH_ERRO:
			mListView.stopRefresh();
			FoxToast.showWarning(this, R.string.ex_network_error, Toast.LENGTH_LONG);
			if (temps.isEmpty()) {
				erroView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
			break;
		case R.id.VIEW_STATE_TWEETS_LOADMORE_ERRO:
			mListView.stopLoadMore();
			mListView.setLoadFailed();
			FoxToast.showWarning(this, R.string.ex_network_error, Toast.LENGTH_LONG);
			break;
		default:
			break;
		}
	}

	// ---------------------------------------------------------------- download progress

	@Override
	protected void onResume() {
		super.onResume();
		showProgress(appContext.getRemoteManager());
		if (!temps.isEmpty()) {
			markStatus(temps);
			adapter.notifyDataSetChanged();
		}
	}

	/** Shows the first queued class-file job, or the "transfer list" entry when there is none. */
	private void showProgress(RemoteManager remoteManager) {
		List<RemoteJob> jobs = remoteManager.getQueuedRemotes(RemoteJob.CLASS_FILE_MODE);
		if (!CollectionUtils.isEmpty(jobs)) {
			RemoteJob job = jobs.get(0);
			progressBar.setVisibility(View.VISIBLE);
			percentTextView.setVisibility(View.VISIBLE);
			progressBar.setMax(100);
			progressBar.setProgress(job.getProgress());
			nameTextView.setText(saveName(job.getClassFile()));
			percentTextView.setText(job.getProgress() + "%");
		} else {
			progressBar.setVisibility(View.GONE);
			percentTextView.setVisibility(View.GONE);
			nameTextView.setText(R.string.classfile_tv_loadlist);
		}
	}

	private RemotoObserver observer = new RemotoObserver() {
		@Override
		public void onRemoteStatusChanged(RemoteManager remoteManager, OperatingStatus status) {
			// Views are touched only on the main thread.
			Message message = mHandler.obtainMessage();
			message.obj = remoteManager;
			message.what = VIEW_STATE_NOTIFY_PROGRESSBAR;
			mHandler.sendMessage(message);
		}
	};

	/** A file id sent here is set back to "not downloaded" (its local copy was removed). */
	public static final String CLASS_FILE_BROADCAST_ACTION = "class_file_broadcast_action";
	public static final String ID = "file_id";

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String fileId = intent.getStringExtra(ID);
			if (!StringUtils.isEmpty(fileId)) {
				for (ClassFileDTO dto : temps) {
					if (fileId.equals(dto.getId())) {
						dto.setNotityStatus(0);
					}
				}
				showKind();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		appContext.getRemoteManager().deregisterRemoteObserver(observer);
		unregisterReceiver(broadcastReceiver);
	}

	private static class MyHandler extends Handler {
		WeakReference<ClassFileView> reference;

		MyHandler(ClassFileView activity) {
			reference = new WeakReference<ClassFileView>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ClassFileView activity = reference.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			if (msg.what == VIEW_STATE_NOTIFY_PROGRESSBAR) {
				activity.showProgress((RemoteManager) msg.obj);
				// A finished download turns its row into "open".
				activity.markStatus(activity.temps);
				activity.adapter.notifyDataSetChanged();
			} else {
				activity.onLoaded(msg.what, msg.obj);
			}
		}
	}
}
