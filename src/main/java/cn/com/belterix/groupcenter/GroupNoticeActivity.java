/*
 * Shows a paginated list of a forum group's notices and downloads and opens their attachments.
 * Members of type "1" or "2" can also delete a notice by long press or open the publish screen.
 * getListData fetches the page held in currentPage on a background task; its listener replaces the
 * list for page 1 or appends for later pages, and toggles the empty and error views.
 * Pull-to-refresh resets the page and load-more advances it. Download callbacks from
 * MediaDownloadManager are forwarded as messages to MyHandler, which shares currFile, the byte
 * counters and downloadCancelFlag with the click and cancel paths.
 */
package cn.com.belterix.groupcenter;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.groupcenter.api.GroupApiImpl;
import cn.com.belterix.groupcenter.bean.GroupDeleteNoticeModel;
import cn.com.belterix.groupcenter.bean.GroupNoticeListModel;
import cn.com.belterix.groupcenter.bean.GroupNoticeModel;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.CollectionUtils;

import com.google.gson.Gson;
import com.torrevio.view.BaseActivity;
import com.media.FoxAudio;
import com.media.FoxMedia;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;
import com.tools.HttpUtils;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 群组通知页面
 * 
 */
public class GroupNoticeActivity extends BaseActivity {

	private HeaderView headerView;
	@Bind(R.id.listview)
	RefreshListView listView;
	@Bind(R.id.view_load_fail)
	View nodataView;
	@Bind(R.id.view_http_err)
	View erroView;
	@Bind(R.id.refresh_page)
	View errFreshView;
	@Bind(R.id.download_box)
	View vFileDownload;
	/**
	 * The attachment currently being downloaded, or null when no download is active. The cancel
	 * button and cancelFileDownload check for null before using it.
	 */
	private FoxMedia currFile;
	@Bind(R.id.widget_attachment_download_cancel)
	ImageView tvFileDownloadCancel;
	@Bind(R.id.widget_attachment_download_icon)
	ImageView ivFileDownloadIcon;
	@Bind(R.id.widget_attachment_download_title)
	TextView tvFileDownloadTitle;
	@Bind(R.id.widget_attachment_download_rate)
	TextView tvFileDownloadRate;
	@Bind(R.id.widget_attachment_download_pb)
	ProgressBar pbFileDownload;
	/**
	 * Set by cancelFileDownload and cleared when a new download starts. A success message that
	 * arrives while it is set shows the cancel reminder instead of opening the file, and resets
	 * the flag.
	 */
	public boolean downloadCancelFlag = false;
	private FoxConfirmDialog dialogCancelDownload;
	private FoxConfirmDialog dialogDeleteWarning;

	/**
	 * 1-based page number sent to the server. Load-more increments it before fetching, and a
	 * failed load-more decrements it back, so the next attempt retries the same page.
	 */
	private int currentPage = 1;
	/**
	 * Page size. Any page that returns fewer items than this marks the list as having no more
	 * data.
	 */
	private int limit = 10;
	/**
	 * Bytes saved so far, summed from the save callbacks. Together with currFileTotalLength it
	 * gives the percentage shown by flushDownloadRate.
	 */
	private long currFileLength = 0;
	private long currFileTotalLength = 0;
	/**
	 * Backing list shared with the adapter. It is always modified in place and followed by
	 * notifyDataSetChanged, never replaced.
	 */
	private List<GroupNoticeListModel> listModels = new ArrayList<GroupNoticeListModel>();
	private GroupNoticeAdapter adapter;
	private AppContext appContext; 
	private HttpUtils httpUtils;
	private ForumDTO forumDTO;
	private MediaDownloadManager mediaDownloadManager;
	private LoadingWindow loadingWindow;
	/**
	 * Index into listModels of the row chosen for deletion, with header rows already subtracted.
	 * It is read both when the confirm button fires and again when the delete succeeds.
	 */
	private int deletePositon;

	private BaseTask<Void, GroupNoticeModel> getDataTask;
	private BaseTask<Void, GroupDeleteNoticeModel> deleteNoticeTask;
	private GroupApiImpl groupApiImpl;

	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the activity.
	 */
	private MyHandler handler = new MyHandler(this);
	
	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * alive. Messages whose activity has already been collected are dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference <GroupNoticeActivity> reference; 
		
		public MyHandler(GroupNoticeActivity activity) {
			reference = new WeakReference<GroupNoticeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			
			GroupNoticeActivity activity = reference.get();
			if (activity == null) {
				return;
			}
			// Only the file-success and rate-refresh ids are handled here; any other id falls
			// through to the default handling.
			switch (msg.what) {
			case R.id.VIEW_STATE_FILE_DOWNLOAD_SUCCESS:
				// If a cancel happened after this download started, the finished file is not
				// opened. The flag is consumed here, so the next download behaves normally.
				if (!activity.downloadCancelFlag) {
					FoxMedia file = (FoxMedia) msg.obj;
					activity.onFileDownloadSuccess(file);
				}else{
					activity.downloadCancelFlag = false;
					FoxToast.showWarning(activity, R.string.file_download_cancel_reminder,Toast.LENGTH_SHORT);
				}
				break;
			case R.id.VIEW_STATE_FILE_FLUSH_RATE:
				activity.flushDownloadRate();
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_notice_layout);

		appContext = AppContext.getInstance();
		
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");

		// Every request and permission check needs the forum, so the screen closes at once when
		// none is passed.
		forumDTO = getIntent().getParcelableExtra("key_forum_dto");

		if (null == forumDTO) {
			finish();
			return;
		}

		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.group_notice);
		headerView.getRivPlus().setVisibility(View.VISIBLE);
		// Only member types "1" and "2" see the plus button, which opens the publish screen. The
		// same check gates long-press deletion.
		if (!"1".equals(forumDTO.getMemberType())
				&& !"2".equals(forumDTO.getMemberType())) {
			headerView.getRivPlus().setVisibility(View.GONE);
		} else {
			headerView.getRivPlus().setVisibility(View.VISIBLE);
		}
		headerView.getRivPlus().setOnClickListener(clickListener);

		listView.setOnTaskDoingListener(onTaskDoingListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		adapter = new GroupNoticeAdapter(this,appContext.getBitmapManager(), listModels,httpUtils, actionListener);
		listView.setAdapter(adapter);
		
		mediaDownloadManager = MediaDownloadManager.getInstance();
		
		// Retries the load using whatever value currentPage currently holds.
		errFreshView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getListData();
			}
		});

		dialogCancelDownload = new FoxConfirmDialog(GroupNoticeActivity.this, R.string.file_download_cancel_title, R.string.file_download_cancel_content);
		dialogCancelDownload.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelFileDownload();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogCancelDownload.hide();
			}
		}).setPositiveButtonText(R.string.file_download_cancel_yes).setNegativeButtonText(R.string.file_download_cancel_no);

		dialogDeleteWarning = new FoxConfirmDialog(GroupNoticeActivity.this, R.string.sys_exit_title, R.string.group_notice_delete_notice);

		dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A new loading overlay is created for each delete. Both task outcomes dismiss it.
				loadingWindow = new LoadingWindow(GroupNoticeActivity.this, getWindow().getDecorView());
				loadingWindow.show();
				// The id is converted to text because deleteNotice takes the ids as a String.
				deleteNotice(listModels.get(deletePositon).getId() + "");
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogDeleteWarning.hide();
			}
		});

		tvFileDownloadCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currFile != null) {
					dialogCancelDownload.setContent(getString(R.string.file_download_cancel_content, "「" + currFile.getFileName() + "」"));
					dialogCancelDownload.show();
				}
			}
		});

		// Initial load, using currentPage as initialised to 1.
		getListData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registered on every resume, so this screen receives the shared manager's download
		// callbacks again after returning from another screen.
		mediaDownloadManager.setOnMediaDownloadListener(listener);
	}

	private void getListData() {
		if (groupApiImpl == null) {
			groupApiImpl = new GroupApiImpl();
		}
		// A fetch that is still running is cancelled first, so a refresh overrides a pending
		// load-more. currentPage is read when the background work runs, not when the task is
		// created.
		if (getDataTask != null
				&& getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			getDataTask.cancel(true);
		}
		getDataTask = new BaseTask<Void, GroupNoticeModel>() {
			@Override
			protected GroupNoticeModel doInBackground(Void... params) {
				GroupNoticeModel result = null;
				try {
					Gson gson = new Gson();
					String json = groupApiImpl.getGroupNotice(
							GroupNoticeActivity.this, forumDTO.getId(),
							forumDTO.getFieldId(), currentPage, limit);
					result = gson.fromJson(json, GroupNoticeModel.class);
				} catch (Exception e) {
					// Any network or parse exception is wrapped in an HttpConnectException and
					// published, and null is returned as the result.
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};

		getDataTask
				.setTaskListener(new BaseTask.TaskListener<GroupNoticeModel>() {
					@Override
					public void onSuccess(GroupNoticeModel result) {

						List<GroupNoticeListModel> list = result.getList();

						// Both the refresh and load-more indicators are stopped, whichever gesture
						// started the request.
						listView.refreshingDataComplete();
						listView.loadMoreDataComplete();

						if (currentPage == 1) {
							erroView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							nodataView.setVisibility(View.GONE);
							// An empty first page keeps any rows already shown. The no-data view
							// appears only when nothing was loaded before.
							if (CollectionUtils.isEmpty(list)) {

								if (CollectionUtils.isEmpty(listModels)) {
									listView.setVisibility(View.GONE);
									nodataView.setVisibility(View.VISIBLE);
								}

							} else {
								listModels.clear();
								listModels.addAll(list);
								adapter.notifyDataSetChanged();

								// With limit 10, a page of 7 items ends paging. A page of exactly
								// 10 leaves load-more enabled, even if no further page exists.
								if (list.size() < limit) {
									listView.noMoreDataToBeLoaded();
								}
							}

						} else {

							listModels.addAll(list);

							adapter.notifyDataSetChanged();

							if (list.size() < limit) {
								listView.noMoreDataToBeLoaded();
							}
						}

					}

					@Override
					public void onFailed(HttpConnectException exception) {
						showWraning(getResources().getString(
								R.string.ex_network_error));
						listView.refreshingDataComplete();
						listView.loadMoreDataComplete();
						// On page 1, the error view replaces the list only when it is empty. A
						// failed later page rolls currentPage back, for example from 3 to 2.
						if (currentPage == 1) {

							if (CollectionUtils.isEmpty(listModels)) {
								listView.setVisibility(View.GONE);
								erroView.setVisibility(View.VISIBLE);
							}

						} else {
							currentPage--;
						}

					}
				});

		// Runs on the thread pool rather than the serial executor, so it does not queue behind
		// other AsyncTasks.
		getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	private RefreshListView.OnTaskDoingListener onTaskDoingListener = new RefreshListView.OnTaskDoingListener() {

		@Override
		public void refreshingData(RefreshListView view) {
			// Refresh resets paging to page 1 and re-enables load-more, which an earlier short
			// page may have turned off.
			currentPage = 1;
			listView.setExistMoreData(true);
			listView.showHeaderView();
			listView.startLoadingAnimation();
			listView.removeFooterView();
			getListData();
		}

		@Override
		public void loadMoreData(RefreshListView view) {
			// Advanced before fetching; onFailed undoes this if the request fails.
			currentPage++;
			getListData();
		}

	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if ("1".equals(forumDTO.getMemberType())
					|| "2".equals(forumDTO.getMemberType())) {
				// List positions include header rows, so they are subtracted to index listModels.
				// For example, position 3 with one header selects listModels entry 2.
				deletePositon = position - listView.getHeaderViewsCount();
				dialogDeleteWarning.show();
			}
			// Returns false, so the long click is not reported as consumed.
			return false;
		}
	};

	/**
	 * Worked example: 512000 of 2048000 bytes gives 51200000 / 2048000 = 25 percent. Multiplying
	 * before dividing keeps integer precision. The zero check covers the period before the total
	 * length is reported.
	 */
	private void flushDownloadRate(){
		String strTotal = FileUtils.formatFileSize(currFileTotalLength);
		String strCurr = FileUtils.formatFileSize(currFileLength);
		tvFileDownloadRate.setText(getString(R.string.file_download_length, strCurr, strTotal));
		int progress = 0;
		if (currFileTotalLength > 0) {
			progress = (int) ((currFileLength * 100) / currFileTotalLength);
		}
		pbFileDownload.setProgress(progress);
	}

	private void showDownloadView(Attachment.Type type,String fileName) {
		vFileDownload.setVisibility(View.VISIBLE);
		// Attachment types without a branch keep whatever icon the view showed last.
		if (type == Attachment.Type.DOC) {
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_doc);
		} else if (type == Attachment.Type.PPT) {
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_ppt);
		} else if (type == Attachment.Type.XLS) {
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_xls);
		} else if (type == Attachment.Type.TXT) {
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_txt);
		} else if (type == Attachment.Type.ZIP) {
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_rar);
		}
		tvFileDownloadTitle.setText(fileName);
		// Only the displayed counter is reset here. The byte fields are zeroed when a download
		// succeeds or is cancelled.
		tvFileDownloadRate.setText(getString(R.string.file_download_length, "0B", "0B"));
	}

	/**
	 * Opens the saved file, then resets the download state and hides the box. A missing file, or
	 * no app able to open it, shows a warning instead.
	 */
	private void onFileDownloadSuccess(FoxMedia file) {
		FoxToast.showToast(GroupNoticeActivity.this,getString(R.string.file_download_success, file.getFileName()), Toast.LENGTH_SHORT);
		
		try {
			FileUtils.openFile(file.getUri(), GroupNoticeActivity.this);
		} catch (FileNotFoundException e) {
			FoxToast.showWarning(GroupNoticeActivity.this,R.string.ex_file_not_found, Toast.LENGTH_SHORT);
		} catch (ActivityNotFoundException e) {
			FoxToast.showWarning(appContext, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
		}
		
		// 隐藏下载窗口
		currFile = null;
		currFileLength = 0;
		currFileTotalLength = 0;
		vFileDownload.setVisibility(View.GONE);
	}

	private void cancelFileDownload() {
		// Set before cancelling, so a success message still in the queue becomes the cancel
		// reminder.
		downloadCancelFlag = true;
		// 取消下载
		mediaDownloadManager.cancelDownload(0);
		// 删除文件
		if (currFile != null) {
			// Removes both the final file path and its .tmp partial file.
			FileUtils.deleteFile(currFile.getUri());
			FileUtils.deleteFile(currFile.getUri() + ".tmp");
		}
		// 隐藏下载窗口
		hideDownloadView();
		dialogCancelDownload.hide();

		currFile = null;
		currFileLength = 0;
		currFileTotalLength = 0;
		
	}

	private void hideDownloadView() {
		// 隐藏下载窗口
		tvFileDownloadRate.setText(getString(R.string.file_download_length, "0B", "0B"));
		vFileDownload.setVisibility(View.GONE);
	}

	/**
	 * Uses the same cancel-then-restart pattern as getListData. On success, the row at
	 * deletePositon is removed locally instead of reloading the page.
	 */
	private void deleteNotice(String ids) {

		if (groupApiImpl == null) {
			groupApiImpl = new GroupApiImpl();
		}
		if (deleteNoticeTask != null
				&& deleteNoticeTask.getStatus() == AsyncTask.Status.RUNNING) {
			deleteNoticeTask.cancel(true);
		}
		deleteNoticeTask = new BaseTask<Void, GroupDeleteNoticeModel>() {
			@Override
			protected GroupDeleteNoticeModel doInBackground(Void... params) {
				GroupDeleteNoticeModel result = null;
				try {
					Gson gson = new Gson();
					String json = groupApiImpl.deletGroupNotice(
							GroupNoticeActivity.this, forumDTO.getId(),
							forumDTO.getFieldId(), ids);
					result = gson
							.fromJson(json, GroupDeleteNoticeModel.class);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};

		deleteNoticeTask
				.setTaskListener(new BaseTask.TaskListener<GroupDeleteNoticeModel>() {
					@Override
					public void onSuccess(GroupDeleteNoticeModel result) {
						loadingWindow.dismiss();
						if (result.isSuccess()) {
							listModels.remove(deletePositon);
							adapter.notifyDataSetChanged();
							FoxToast.showToast(getApplicationContext(),
									R.string.del_weike_comment_success, Toast.LENGTH_SHORT);
						} else {
							// When the server rejects the delete, its own message is shown as a
							// warning.
							showWraning(result.getMsg());
						}

					}

					@Override
					public void onFailed(HttpConnectException exception) {
						loadingWindow.dismiss();
						FoxToast.showToast(getApplicationContext(),
								R.string.ex_network_error, Toast.LENGTH_SHORT);
					}
				});

		deleteNoticeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	private void showWraning(String msg) {
		FoxToast.showWarning(GroupNoticeActivity.this, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * Opens the publish screen with the same forum and finishes this one, so it is not left on the
	 * back stack.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("key_forum_dto", forumDTO);
			intent.setClass(GroupNoticeActivity.this, GroupNoticePubActivty.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// While the download box is visible, every key, not only back, opens the cancel dialog and
		// is consumed. Otherwise the default key handling applies.
		if (vFileDownload.getVisibility() == View.VISIBLE) {
			dialogCancelDownload.setContent(getString(R.string.file_download_cancel_content, currFile.getFileName()));
			dialogCancelDownload.show();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Each completion is posted as a message. Audio and other files get different ids, and
	 * MyHandler acts only on the file id.
	 */
	private MediaDownloadManager.OnMediaDownloadListener listener = new MediaDownloadManager.OnMediaDownloadListener<FoxMedia>() {

		@Override
		public void onMediaDownloaded(FoxMedia foxMedia) {
			Message msg = new Message();
			msg.obj = foxMedia;
			if(foxMedia instanceof FoxAudio){
				msg.what = R.id.VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
			}else{
				msg.what = R.id.VIEW_STATE_FILE_DOWNLOAD_SUCCESS;
			}
			handler.sendMessage(msg);
		}

		// A file that is already saved is opened directly, without the success toast. Audio is
		// forwarded as a message instead.
		@Override
		public void onMediaAlreadyExist(FoxMedia foxMedia) {
			hideDownloadView();

			if(foxMedia instanceof FoxAudio){
				Message msg = new Message();
				msg.what = R.id.VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
				msg.obj = foxMedia;
				handler.sendMessage(msg);
			}else{
				try {
					FileUtils.openFile(foxMedia.getUri(), GroupNoticeActivity.this);
				} catch (FileNotFoundException e) {
					FoxToast.showWarning(GroupNoticeActivity.this,R.string.ex_file_not_found, Toast.LENGTH_SHORT);
				} catch (ActivityNotFoundException e) {
					FoxToast.showWarning(appContext, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
				}
			}
		}
	};

	private GroupNoticeAdapter.OnActionListener actionListener = new GroupNoticeAdapter.OnActionListener() {

		@Override
		public void onTweetClicked(TweetItem tweetItem, int position) {
		}

		@Override
		public void onFileButtonClicked(Attachment attachment) {
			// Prepares the download target. The name comes from the attachment text, the path from
			// Constants, and the URL from the http host plus the media's obj value.
			currFile = attachment.toFoxMedia();
			currFile.setFileName(attachment.getText());
			currFile.setFilePath(Constants.buildFilePath());
			currFile.setUrl(Constants.buildFileUrl(httpUtils.getHost(), (String)currFile.obj));
			showDownloadView(attachment.getType(),attachment.getText());
			
			// The total length is recorded when downloading begins. Every saved chunk adds to
			// currFileLength and posts a rate refresh to the handler.
			mediaDownloadManager.setOnFileDownloadListener(new FileUtils.OnFileDownloadListener() {
				public void onFileDownloading(long totalLength) {
					currFileTotalLength = totalLength;
				}
			}).setOnFileSaveListener(new FileUtils.OnFileSaveListener() {
				public void onFileSaving(long savingLength) {
					currFileLength += savingLength;
					handler.sendEmptyMessage(R.id.VIEW_STATE_FILE_FLUSH_RATE);
				}
			});
			// Cleared before starting, so a cancel of an earlier download does not suppress this
			// one.
			downloadCancelFlag = false;
			mediaDownloadManager.download(currFile);
		}

		@Override
		public void onLinkButtonClicked(Attachment link) {
			UIhelper.goToWebView(GroupNoticeActivity.this,link.getUrl(),link.getText());
		}

		@Override
		public void onVoteButtonClicked(String voteId, String choiceId,
				TweetItem tweetItem, int position) {

		}

		@Override
		public void onPlayButtonClicked(TweetItem tweetItem, int position) {

		}

		@Override
		public void onPauseButtonClicked(TweetItem tweetItem, int position) {

		}

		@Override
		public void onStartPlayButtonClicked(TweetItem tweetItem, int position) {
		}

		@Override
		public void onOperationsShow(TweetItem tweetItem, int position) {

		}

		@Override
		public void onGalleryItemClicked(int position, String iJson, String thumbJson) {

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending download messages so that none reach the views of a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
	}
}
