/*
 * Shows one book's units and lessons in a list and downloads their audio and text files, either
 * one entry at a time or the whole book as a zip archive. Pull-to-refresh runs getBookRes, which
 * flattens the fetched units and nested lessons into datas, gives each a local path and file
 * names, and marks which files are already on disk. Tapping a fully downloaded entry opens its
 * detail screen. Tapping another entry, or the header progress bar, queues downloads with the
 * RemoteManager under module id 11. Status changes from the manager are posted to MHandler, which
 * updates progress, handles errors and, once a zip finishes, runs UnzipTask on the app executor.
 * curBookItem and bookIsLoading are shared by these steps, and a list tap starts a per-entry
 * download only when no entry is downloading and no zip is loading.
 */
package cn.com.belterix.xiaona;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.UnitDirectory;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.WeakReferenceHandler;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.view.fragment.ListFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.homework.api.BookApiImpl;
import cn.com.belterix.homework.bean.BookBean;
import cn.com.belterix.homework.bean.BookResResult;
import cn.com.belterix.homework.bean.BookUnitBean;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.MD5;
import cn.com.belterix.xiaona.api.XiaoNaApi;
import cn.com.belterix.xiaona.api.XiaoNaApiImpl;
import cn.com.belterix.util.ZipUtils;

import com.google.gson.Gson;
import com.torrevio.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.MultiItemTypeSupport;
import com.joanzapata.android.QuickAdapter;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;
import com.utils.BitmapManager;

import http.WebCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;

import okhttp3.Response;

public class BookDetailFragment extends ListFragment<ArrayList<BookUnitBean>,BookUnitBean> 
	implements View.OnClickListener,RemotoObserver {
	
	/**
	 * Joins a parent's code or full name to a lesson code in the lesson's file names and full
	 * name; unit U1 and lesson L2 give U1_L2.
	 */
	private static final String SPERATE = "_";
	
	private static final int UPDATE = 1;
	private static final int UN_ZIP = 2;
	
	@Bind(R.id.loading)
	ProgressBar progressBar;
	@Bind(R.id.maskView)
	View maskView;
	@Bind(R.id.coverImage)
	ImageView coverImage;
	@Bind(R.id.header_back)
	View backV;
	@Bind(R.id.header_title)
	TextView titleTv;
	@Bind(R.id.addBook)
	TextView addBook;
	@Bind(R.id.bookNameTv)
	TextView bookNameTv;
	@Bind(R.id.totalLearningTv)
	TextView totalLearningTv;
	
	private QuickAdapter<BookUnitBean> mAdapter;
	
	
	private MHandler mHandler = new MHandler(this);
	private BookBean book;
	/**
	 * Entry whose own mp3 and txt downloads are in progress, or null when none is. updateProgress
	 * matches jobs against its urls and clears it once both status bits are set.
	 */
	private BookUnitBean curBookItem;
	
	/**
	 * Written on the background thread of the last getBookRes fetch and sent with addCourse.
	 */
	private int totalCourseCount;
	/**
	 * True from queueing the book zip until it finishes or fails; while it is true, list taps
	 * start no per-entry download.
	 */
	private boolean bookIsLoading;
	
	private LoadingWindow mLoading;
	
	private AppContext appContext = AppContext.getInstance();
	private BitmapManager bitmapManager = appContext.getBitmapManager();
	private RemoteManager downloadManager = appContext.getRemoteManager();
	private BaseTask<String, BookResResult> getBookResTask;
	private BookApiImpl api = new BookApiImpl();
	
	private boolean isAdded;
	
	/**
	 * Settings key made of the host id followed by the book code; its value is a concatenation of
	 * the mp3 names of the lessons already opened.
	 */
	private String recordKey;
	
	private SettingManager setting = AppContext.getInstance().getSettingManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires a serializable BookBean under the argument key book; isAdded decides whether
		// the add button is offered.
		book = (BookBean) getArguments().getSerializable("book");
		isAdded = AppContext.getInstance().getBookCodeList().contains(book.getBookcode());
		recordKey = appContext.getHost().getId() + book.getBookCode();
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.book_detail;
	}
	
	@Override
	protected boolean needRecyle() {
		// Registering the download observer is a side effect of this query; onDestroyView
		// deregisters it.
		downloadManager.registerRemoteObserver(BookDetailFragment.this);
		return true;
	}
	
	@Override
	protected void onCreateView(BaseFragment.BaseLayoutInflater inflater, View container) {
		super.onCreateView(inflater, container);
		backV.setOnClickListener(this);
		progressBar.setOnClickListener(this);
		if (!isAdded) {
			addBook.setOnClickListener(this);
		} else {
			addBook.setVisibility(View.GONE);
		}
		titleTv.setText(R.string.book_detail);
		bitmapManager.displayRoundImage(book.getCoverUrl(), coverImage, R.drawable.book_shadow);
		bookNameTv.setText(book.getName());
		totalLearningTv.setText(getString(R.string.studying_num,book.getTotalLearning()));
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		downloadManager.deregisterRemoteObserver(BookDetailFragment.this);
		// Dropping pending messages keeps queued progress or unzip results from reaching views
		// that are already destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected BaseAdapter getAdapter() {
		// Built once and reused. It renders the shared datas list, so callers change datas and
		// then call notifyDataSetChanged.
		if (mAdapter == null) {
			MultiItemTypeSupport<BookUnitBean> mts = new MultiItemTypeSupport<BookUnitBean>() {
				@Override
				public int getLayoutId(int position, BookUnitBean o) {
					return (o.getUd() == UnitDirectory.Unit1 
							  ? R.layout.book_list_unit_item 
							  : R.layout.book_list_lesson_item);
				}

				@Override
				public int getViewTypeCount() {
					return 2;
				}

				@Override
				public int getItemViewType(int postion, BookUnitBean o) {
					return (o.getUd() == UnitDirectory.Unit1 ? 1 : 2);
				}
			};
			mAdapter = new QuickAdapter<BookUnitBean>(getActivity(), datas,mts) {
				@Override
				protected void convert(BaseAdapterHelper helper, BookUnitBean item) {
					helper.getView().setBackgroundResource(R.drawable.bg_transt_block);
					int position = helper.getPosition();
					helper.setVisible(R.id.btn_select_item, false);
					ProgressBar bar = helper.getView(R.id.loading);
					// The row progress bar sits in a ViewStub that is inflated the first time a
					// row view is converted; recycled views already have it.
					if (bar == null) {
						ViewStub stub = helper.getView(R.id.stub);
						stub.inflate();
						bar = helper.getView(R.id.loading);
					}
					ImageView play = helper.getView(R.id.play);
					// An entry without an mp3 url shows neither control. Progress 100 shows the
					// play icon, and any lower value shows the bar at that progress.
					if (CollectionUtils.isEmpty(item.getMp3DownPath())) {
						play.setVisibility(View.GONE);
						bar.setVisibility(View.GONE);
					} else {
						if (item.getProgress() == 100) {
							play.setVisibility(View.VISIBLE);
							bar.setVisibility(View.GONE);
						} else {
							play.setVisibility(View.GONE);
							bar.setVisibility(View.VISIBLE);
							bar.setProgress(item.getProgress());
						}
					}
					switch (item.getUd()) {
					case Unit1:
						// The unit divider appears only when a unit follows a lesson row. For rows
						// unit, lesson, unit, the third row shows it; the first row does not, nor
						// does a unit directly after another unit.
						if (position == 0) {
							helper.setVisible(R.id.unit_divider, false);
						} else if (UnitDirectory.Unit1 == datas.get(position - 1).getUd()) {
							helper.setVisible(R.id.unit_divider, false);
						} else {
							helper.setVisible(R.id.unit_divider, true);
						}
						helper.setText(R.id.unit_content, item.getName());
						break;
					case Unit2:
						// A lesson's divider is hidden when the next row starts a unit; the last
						// row is left untouched.
						if (position < datas.size() - 1) {
							if (UnitDirectory.Unit1 == datas.get(position + 1).getUd()) {
								helper.setVisible(R.id.lesson_title_divder, false);
							} else {
								helper.setVisible(R.id.lesson_title_divder, true);
							}
						}
						helper.setText(R.id.lesson_title, item.getName());
						break;
					}
				}
			};
		}
		return mAdapter;
	}
	
	@Override
	public void onLoadMore() {
		// do nothing
	}
	
	@Override
	public void onRefresh() {
		getBookRes();
	}
	
	
	@Override
	protected boolean isPullLoadEnable() {
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.loading:
			// When anything is missing, a running per-entry download is reset and its queued jobs
			// are deleted. The bar is then disabled against repeat taps and the whole book zip is
			// queued.
			if (!isAllDownloaded()) {
				if (curBookItem != null) {
					curBookItem.setProgress(0);
					mAdapter.notifyDataSetChanged();
					List<RemoteJob> mJobs = downloadManager.getQueuedRemotes(11);
					for (RemoteJob job : mJobs) {
						downloadManager.deleteRemote(job);
					}
					curBookItem = null;
				}
				progressBar.setEnabled(false);
				createDownloadTask(book);
			}
			break;
		case R.id.addBook:
			addCourse();
			break;
		case R.id.header_back:
			showAlert();
			break;
		default:
			break;
		}
	}
	
	private void addCourse() {
		// A loading window over the list stays up until the server answers or the request fails.
		if (mLoading == null) {
			mLoading = new LoadingWindow(getActivity(), mListView);
		}
		mLoading.show();
		XiaoNaApi service = new XiaoNaApiImpl();
		service.addCourse(book.getBookcode(), 
				book.getName(), 
				book.getBookResUrl(), 
				book.getCoverUrl(), 
				String.valueOf(totalCourseCount), 
				String.valueOf(book.getTotalLearning()),
				new WebCallback.SimpleCallback<MsgResult>() {
		
					@Override
					public MsgResult parseNetworkResponse(Response response) throws Exception {
						String json = response.body().source().readUtf8();
						return new Gson().fromJson(json, MsgResult.class);
					}
					
					@Override
					public void onSuccess(MsgResult result) {
						mLoading.dismiss();
						if (result.isSuccess()) {
							// The book is broadcast through MsgObservable, and the button becomes
							// a label with its listener removed, so it cannot be pressed again.
							MsgObservable.getInstance().sendObjectResult(book);
							isAdded = true;
							addBook.setText(R.string.has_added);
							addBook.setOnClickListener(null);
						} else {
							FoxToast.showWarning(appContext, result.getMsg(), Toast.LENGTH_SHORT);
						}
					}
					
					@Override
					public void onFailure(Exception e) {
						super.onFailure(e);
						mLoading.dismiss();
					}
				});
	}
	
	private void getBookRes() {
		// A still running fetch is cancelled before a replacement is created.
		if (getBookResTask != null && getBookResTask.getStatus() == AsyncTask.Status.RUNNING) {
			getBookResTask.cancel(true);
		}
		getBookResTask = new BaseTask<String, BookResResult>(){
			@Override
			protected BookResResult doInBackground(String... params) {
				BookResResult result = null;
				try {
					result = api.getBookRes(book.getBookcode());
					// On an exception, an HttpConnectException is published as progress and null
					// is returned.
					totalCourseCount = result.getTotalCourse();
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
		        return result;
			}
		};
		getBookResTask.setTaskListener(new BaseTask.TaskListener<BookResResult>() {

			@Override
			public void onSuccess(BookResResult result) {
				mListView.stopRefresh();
				List<BookUnitBean> units = result.getUnitReturnList();
				if (!CollectionUtils.isEmpty(units)) {
					// Each top-level unit becomes a Unit1 row. Book B1 and unit U1 give the folder
					// <base>/B1/U1/, and when the unit has a txt url its files are U1.mp3 and
					// U1.txt. initBookList then appends the unit and its lessons in display order.
					String filePath = Constants.buildFilePath() + book.getBookcode() + File.separator;
					for (BookUnitBean unit : units) {
						unit.setUd(UnitDirectory.Unit1);
						unit.setFilePath(filePath + unit.getCode() + File.separator);
						if (!CollectionUtils.isEmpty(unit.getTxtDownPath())) {
							unit.setFileMp3Name(unit.getCode() + ".mp3");
							unit.setFileTxtName(unit.getCode() + ".txt");
							initDownloadState(unit);
						}
						initBookList(unit, datas);
					}
					refreshBookState();
					mAdapter.notifyDataSetChanged();
					// Rows are appended to datas rather than replacing it, and refresh is switched
					// off after the first non-empty load.
					mListView.disablePullRefreash();
				}
			}

			@Override
			public void onFailed(HttpConnectException e) {
				FoxToast.showException(appContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
			
		});
		getBookResTask.asynExecute();
	}
	
	private void refreshBookState() {
		// Once every entry with an mp3 url has both files, the mask and header bar are hidden and
		// the bar stops reacting to taps.
		if (isAllDownloaded()) {
			maskView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			progressBar.setOnClickListener(null);
		}
	}
	
	/**
	 * Appends unit, then every nested course depth first, marking each course Unit2. Only courses
	 * with a txt url get a folder, file names and a full name. For unit U1 with no full name and
	 * lesson L2, the file is .../U1/L2/U1_L2.mp3 and the full name is U1_L2. A course X below L2
	 * uses that full name: U1_L2_X.mp3.
	 */
	private void initBookList(BookUnitBean unit,List<BookUnitBean> list) {
		list.add(unit);
		List<BookUnitBean> lessons = unit.getCourses();
		if (!CollectionUtils.isEmpty(lessons)) {
			for (BookUnitBean lesson : lessons) {
				lesson.setUd(UnitDirectory.Unit2);
				if (!CollectionUtils.isEmpty(lesson.getTxtDownPath())) {
					lesson.setFilePath(unit.getFilePath() + lesson.getCode() + File.separator);
					if (unit.getFullName() != null) {
						lesson.setFileMp3Name(unit.getFullName() + SPERATE + lesson.getCode() + ".mp3");
						lesson.setFileTxtName(unit.getFullName() + SPERATE + lesson.getCode() + ".txt");
					} else {
						lesson.setFileMp3Name(unit.getCode() + SPERATE + lesson.getCode() + ".mp3");
						lesson.setFileTxtName(unit.getCode() + SPERATE + lesson.getCode() + ".txt");
					}
					lesson.setFullName(unit.getCode() + SPERATE + lesson.getCode());
					initDownloadState(lesson);
				}
				initBookList(lesson, list);
			}
		}
	}
	
	// downloadStatus bits: 4 = mp3 downloaded, 1 = txt downloaded, 5 = both
	private boolean isAllDownloaded() {
		// Returns true for an empty list. Entries without mp3 urls are skipped, and any other
		// entry that lacks either bit makes the result false.
		for (BookUnitBean bub : datas) {
			if (!CollectionUtils.isEmpty(bub.getMp3DownPath())) {
				if ((bub.downloadStatus & 4) == 0 
						|| (bub.downloadStatus & 1) == 0) {
					return false;
				}
			}
		}
		return true;
	}
	
	private void initDownloadState(BookUnitBean bub) {
		// entries named "Words and expressions" are not checked for local files
		if (!"Words and expressions".equals(bub.getName())) {
			// Assigning 4 instead of or-ing replaces any earlier status. An entry with neither
			// file keeps its current status, and one with both files ends at status 5 with
			// progress 100.
			if (FileUtils.isFileExist(bub.getFilePath() + bub.getFileMp3Name())) {
				bub.downloadStatus = 4;
			}
			if(FileUtils.isFileExist(bub.getFilePath() + bub.getFileTxtName())) {
				bub.downloadStatus |= 1;
			}
			if (((bub.downloadStatus & 4) != 0) 
					&& ((bub.downloadStatus & 1) != 0)) {
				bub.setProgress(100);
			}
		}
	}
	
	@Override
	public void onListItemClick(ListView parent, View view, int position,long id) {
		// The row's BaseAdapterHelper is kept as the view tag, and it returns the entry bound to
		// this row.
		BaseAdapterHelper helper = (BaseAdapterHelper) view.getTag();
		BookUnitBean item = (BookUnitBean) helper.getAssociatedObject();
		// Status 5 means both files are on disk, so the entry opens in CourseDetailsFragment, with
		// this fragment as its target and request code 1.
		if ((item.downloadStatus) == 5) {
			CourseDetailsFragment fragment = new CourseDetailsFragment();
			Bundle args = new Bundle();
			args.putSerializable("unin", item);
			fragment.setArguments(args);
			fragment.setTargetFragment(BookDetailFragment.this, 1);
			UIhelper.addFragmentToStack(getActivity(), fragment);
			// For an added book, each lesson's first opening is recorded. Its mp3 name is appended
			// to the stored string (a.mp3 then b.mp3 gives a.mp3b.mp3), and UpdateRecordService
			// gets the MD5 of the first mp3 url. A name already contained in the string is not
			// reported again.
			if (isAdded) {
				String value = item.getFileMp3Name();
				String record = setting.getString(recordKey);
				if (record == null) {
					setting.putConfig(recordKey, value);
					startUpdateAction(MD5.encode(item.getMp3DownPath().get(0)), value);
				} else if (!record.contains(value)) {
					record = record + item.getFileMp3Name();
					setting.putConfig(recordKey, record);
					startUpdateAction(MD5.encode(item.getMp3DownPath().get(0)), value);
				}
			}
		} else {
			// Otherwise a download starts only when no entry is downloading, the zip is not
			// loading and the entry has an mp3 url.
			if (curBookItem == null && !bookIsLoading
					&& !CollectionUtils.isEmpty(item.getMp3DownPath())) {
				curBookItem = item;
				createDownloadTask(curBookItem);
			}
		}
	}
	
	private void startUpdateAction(String chaptersCode,String code) {
		Intent intent = new Intent(getActivity(),UpdateRecordService.class);
		intent.putExtra("chaptersCode", chaptersCode);
		intent.putExtra("bookCode", book.getBookcode());
		intent.putExtra("code", code);
		getActivity().startService(intent);
	}
	
	private void createDownloadTask(BookUnitBean param) {
		// Only missing files are queued. Each job's id is its url, which updateProgress compares
		// with the entry's first mp3 or txt url. Module id 11 groups every job of this screen for
		// getQueuedRemotes. curBookItem must already point at param.
		if ((param.downloadStatus & 4) == 0) {
			ClassFileDTO classFileDTO = new ClassFileDTO();
			classFileDTO.setSuffix("mp3");
			classFileDTO.setUrl(param.getMp3DownPath().get(0));
			classFileDTO.setId(classFileDTO.getUrl());
			classFileDTO.setSavePath(param.getFilePath());
			classFileDTO.setSaveName(param.getFileMp3Name());
			classFileDTO.setFilePath(classFileDTO.getSavePath() + classFileDTO.getSaveName());
			classFileDTO.setAction("download");
			classFileDTO.setModelId(11);
			app.getRemoteManager().remoteLoad(classFileDTO);
			curBookItem.setId(classFileDTO.getId());
		}
		if ((param.downloadStatus & 1) == 0) {
			ClassFileDTO classFileDTO = new ClassFileDTO();
			classFileDTO.setSuffix("txt");
			classFileDTO.setUrl(param.getTxtDownPath().get(0));
			classFileDTO.setId(classFileDTO.getUrl());
			classFileDTO.setSavePath(param.getFilePath());
			classFileDTO.setSaveName(param.getFileTxtName());
			classFileDTO.setFilePath(classFileDTO.getSavePath() + classFileDTO.getSaveName());
			classFileDTO.setAction("download");
			classFileDTO.setModelId(11);
			app.getRemoteManager().remoteLoad(classFileDTO);
		}
	}
	
	private void createDownloadTask(BookBean param) {
		// Queued jobs are cleared first, which stops per-entry downloads. The id is the book code,
		// which the zip branch of updateProgress matches, and the save path is the one UnzipTask
		// reads.
		clearDownloadTask();
		ClassFileDTO classFileDTO = new ClassFileDTO();
		classFileDTO.setSuffix("zip");
		classFileDTO.setId(book.getBookcode());
		classFileDTO.setUrl(param.getBookResUrl());
		classFileDTO.setSavePath(Constants.buildFilePath());
		classFileDTO.setSaveName(param.getBookcode() + ".zip");
		classFileDTO.setFilePath(classFileDTO.getSavePath() + classFileDTO.getSaveName());
		classFileDTO.setAction("download");
		classFileDTO.setModelId(11);
		app.getRemoteManager().remoteLoad(classFileDTO);
		bookIsLoading = true;
	}
	
	private void updateErr() {
		// A failed per-entry download resets that entry, and the toast and job cleanup are skipped
		// while the zip loads. With no entry active, the failure is treated as the zip's, so the
		// header bar is reset and re-enabled for another try.
		if (curBookItem != null) {
			curBookItem.setProgress(0);
			mAdapter.notifyDataSetChanged();
			curBookItem = null;
			if (!bookIsLoading) {
				FoxToast.showToast(appContext, R.string.ex_file_download_fail, Toast.LENGTH_SHORT);
				clearDownloadTask();
			}
		} else {
			FoxToast.showToast(appContext, R.string.ex_file_download_fail, Toast.LENGTH_SHORT);
			progressBar.setProgress(0);
			bookIsLoading = false;
			progressBar.setEnabled(true);
			clearDownloadTask();
		}
	}
	
	private void clearDownloadTask() {
		List<RemoteJob> mJobs = downloadManager.getQueuedRemotes(11);
		for (RemoteJob job : mJobs) {
			downloadManager.deleteRemote(job);
		}
	}
	
	@Override
	public void onRemoteStatusChanged(RemoteManager manager,
									  OperatingStatus status) {
		// Status callbacks are forwarded as UPDATE messages, so views change inside
		// MHandler.handleMessage rather than in the manager's callback.
		mHandler.obtainMessage(UPDATE, status).sendToTarget();
	}
	
	/**
	 * Drops a finished download from the transfer lists. deleteRemote would also delete the job's
	 * temporary file, and a lesson's mp3 and txt share one (".tmp" after the suffix): the text
	 * still downloading would lose its file when the recording finishes first.
	 */
	private void forgetFinished(RemoteJob job) {
		downloadManager.getRemoteProvider().removeRemote(job);
	}

	private void updateProgress() {
		// Scans queued and completed jobs of module 11 and matches them by suffix and id against
		// curBookItem or the book.
		List<RemoteJob> mJobs = downloadManager.getQueuedRemotes(11);
		mJobs.addAll(downloadManager.getCompletedRemotes(11));
		for (RemoteJob job : mJobs) {
			ClassFileDTO fileDTO = job.getClassFile();
			if ("mp3".equals(fileDTO.getSuffix())) {
				if (curBookItem != null 
						&& curBookItem.getMp3DownPath().get(0).equals(fileDTO.getId())) {
					curBookItem.setProgress(job.getProgress());
					// Row views are addressed relative to the first visible position plus one:
					// entry 7 with position 3 first visible is child 5. A null child means the row
					// is off screen, and only the data changes.
					int index = datas.indexOf(curBookItem);
					if (index != -1) {
						int vis = mListView.getFirstVisiblePosition();
						int viewIndex = index - vis + 1;
						View view = mListView.getChildAt(viewIndex);
						if (view != null) {
							ProgressBar pb = (ProgressBar) view.findViewById(R.id.loading);
							if (pb != null) {
								if (job.getProgress() < 100) {
									pb.setVisibility(View.VISIBLE);
									pb.setProgress(job.getProgress());
								} else {
									pb.setVisibility(View.GONE);
									view.findViewById(R.id.play).setVisibility(View.VISIBLE);
								}
							}
						}
						// At 100 the mp3 bit is set and the job is dropped. If the txt bit is
						// already set, curBookItem is released and the book state is checked
						// again.
						if (job.getProgress() >= 100) {
							curBookItem.downloadStatus |= 4;
							LogUtils.e("localData start delete " + fileDTO.getSaveName());
							forgetFinished(job);
							if (curBookItem.downloadStatus == 5) {
								curBookItem = null;
								refreshBookState();
							}
						}
						continue;
					}
				}
			} else if ("txt".equals(fileDTO.getSuffix())) {
				if (curBookItem != null 
						&& curBookItem.getTxtDownPath().get(0).equals(fileDTO.getId())) {
					// A finished text file sets bit 1 and goes through the same release step as
					// the mp3 branch; below 100 nothing changes.
					if (job.getProgress() == 100) {
						curBookItem.downloadStatus |= 1;
						LogUtils.e("localData start delete " + fileDTO.getSaveName());
						forgetFinished(job);
						if (curBookItem.downloadStatus == 5) {
							curBookItem = null;
							refreshBookState();
						}
					}
					continue;
				}
			} else if ("zip".equals(fileDTO.getSuffix())) {
				if (book.getBookcode().equals(fileDTO.getId())) {
					// A finished zip is dropped from the lists and extracted on the app executor;
					// until then, its progress drives the header bar.
					if (job.getProgress() == 100) {
						forgetFinished(job);
						bookIsLoading = false;
						appContext.getExecutor().execute(new UnzipTask());
					} else {
						progressBar.setProgress(job.getProgress());
					}
					continue;
				}
			} else {
				continue;
			}
			// a job that does not belong to the current download ends the scan
			break;
		}
	}
	
	/**
	 * Messages are ignored once get() no longer returns the fragment.
	 */
	private static class MHandler extends WeakReferenceHandler<BookDetailFragment> {
		
		public MHandler(BookDetailFragment bookDetailFragment) {
			super(bookDetailFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BookDetailFragment fragment = get();
			if (fragment == null) {
				return;
			}
			switch (msg.what) {
			case UPDATE:
				OperatingStatus status = (OperatingStatus) msg.obj;
				// ERRED goes to updateErr; any other status rescans the jobs through
				// updateProgress.
				if (status == OperatingStatus.ERRED) {
					fragment.updateErr();
				} else {
					fragment.updateProgress();
				}
				break;
			case UN_ZIP:
				boolean result = (Boolean) msg.obj;
				if (result) {
					fragment.refreshAllView();
				} else {
					FoxToast.showWarning(AppContext.getInstance(), R.string.un_zip_failed, Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
			}
		}
		
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through showAlert, like the header back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAlert();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void showAlert() {
		// With no queued downloads the screen closes at once. Otherwise a dialog asks first, and
		// confirming deletes the queued jobs before closing.
		List<RemoteJob> mJobs = AppContext.getInstance().getRemoteManager().getQueuedRemotes(11);
		if (CollectionUtils.isEmpty(mJobs)) {
			getActivity().getSupportFragmentManager().popBackStack();
		} else {
			String msg = AppContext.getInstance().getString(R.string.file_download_cancel_content, book.getName());
			String title = AppContext.getInstance().getString(R.string.notice_msg);
			FoxConfirmDialog foxDialog = new FoxConfirmDialog(getActivity(),
					title, msg);
			foxDialog.setCanceledOnTouchOutside(false);
			foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					clearDownloadTask();
					getActivity().getSupportFragmentManager().popBackStack();
				}
			});
			foxDialog.setPositiveButtonText(R.string.confirm);
			foxDialog.setOnNegativeButtonClickListener(null);
			foxDialog.show();
		}
	}
	
	private void refreshAllView() {
		maskView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		// Every entry with an mp3 url is set to status 5 and progress 100 without checking the
		// extracted files.
		for (BookUnitBean bean : datas) {
			if (!CollectionUtils.isEmpty(bean.getMp3DownPath())) {
				bean.downloadStatus = 5;
				bean.setProgress(100);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Extracts the book zip into the folder under which getBookRes builds each entry's path. The
	 * archive is deleted whether or not extraction succeeded, and the Boolean result is posted as
	 * UN_ZIP.
	 */
	private class UnzipTask implements Runnable {

		@Override
		public void run() {
			boolean result = true;
			ZipUtils zipUtil = new ZipUtils();
			String filePath = Constants.buildFilePath();
			String fileName = book.getBookcode() + ".zip";
			File temp = new File(filePath + fileName);
			String out = filePath;
			try {
				zipUtil.upZipFile(temp, out);
			} catch (ZipException e) {
				result = false;
			} catch (IOException e) {
				result = false;
			}
			if (temp.exists()) {
				FileUtils.deleteDir(temp);
			}
			mHandler.obtainMessage(UN_ZIP, result).sendToTarget();
		}
		
	}
	

}
