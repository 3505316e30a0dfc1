/*
 * Shows a forum group's notices as a paged list, lets members of type "1" or "2" delete or publish
 * notices, and lets anyone download a notice's attached file. List loads and deletes run on plain
 * threads and post their outcome as a Message code to MyHandler, which changes the list and the
 * empty and error views on the main thread. Paging relies on currentPage: refresh resets it,
 * loadMore raises it, and a failed load-more lowers it again. File downloads share state across a
 * click, the save callbacks, the completion listener set in onResume, and cancelFileDownload:
 * currFile, the two byte counters and the static cancel flag.
 */
package cn.com.belterix.clover.view;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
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

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.GroupNoticeAdapter;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.groupcenter.bean.GroupDeleteNoticeModel;
import cn.com.belterix.groupcenter.bean.GroupNoticeListModel;
import cn.com.belterix.groupcenter.bean.GroupNoticeModel;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.tweet.entity.Attachment;

import com.google.gson.Gson;
import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.media.FoxAudio;
import com.media.FoxMedia;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import cn.com.belterix.util.CollectionUtils;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GroupNoticeActivity extends FoxIocActivity {
	/**
	 * Message codes handled by MyHandler: zero and above are outcomes, negatives are failures.
	 * They share one switch with the R.id download codes, so every value must stay distinct from
	 * those.
	 */
	public static final int VIEW_STATE_LOAD_SUCCESS = 0;
	public static final int VIEW_STATE_REFRESH_SUCCESS = 1;
	public static final int VIEW_STATE_REFRESH_NODATA = 2;
	public static final int VIEW_STATE_LOAD_NODATA  = 3;
	public static final int VIEW_STATE_DELETE_SUCCESS = 4;
	public static final int VIEW_STATE_DELETE_FAIL = 5;
	public static final int VIEW_STATE_LOAD_ERRO = -2;
	public static final int VIEW_STATE_REFRESH_ERRO = -3;
	public static final int VIEW_STATE_DELETE_ERRO = -4;
	
	/**
	 * Static, so it is shared by every instance. cancelFileDownload sets it, and a new download
	 * clears it. Until then the handler clears it on the next file-download success message,
	 * showing the cancel reminder instead of opening the file.
	 */
	public static  boolean DOWNLOAD_CANCEL_FLAG = false;
	
	@ViewInject(id=R.id.refresh_page) private View errFreshView;
	@ViewInject(id=R.id.listview) private RefreshListView listView;
	@ViewInject(id=R.id.view_http_err) private View erroView;
	@ViewInject(id=R.id.view_load_fail) private View nodataView;
	@Inject private HttpUtils httpUtils;
	@ViewInject(id=R.id.widget_attachment_download_rate) private TextView tvFileDownloadRate;
	@ViewInject(id=R.id.widget_attachment_download_icon) private ImageView ivFileDownloadIcon;
	@ViewInject(id=R.id.widget_attachment_download_title) private TextView tvFileDownloadTitle;
	@ViewInject(id=R.id.widget_attachment_download_pb) private ProgressBar pbFileDownload;
	@ViewInject(id=R.id.widget_attachment_download_cancel) private ImageView tvFileDownloadCancel;
	/**
	 * The visibility of this box is also how onKeyDown tells whether a download is in progress.
	 */
	@ViewInject(id=R.id.download_box) private View vFileDownload;

	/**
	 * The file being downloaded: set by a file click, then cleared to null after success or
	 * cancel.
	 */
	private FoxMedia currFile;
	private MediaDownloadManager mediaDownloadManager;
	/**
	 * currFileLength adds up saved bytes chunk by chunk, and currFileTotalLength is the size the
	 * download listener reports; both go back to 0 after success or cancel, ready for the next
	 * file.
	 */
	private long currFileLength = 0, currFileTotalLength = 0;
	private FoxConfirmDialog dialogCancelDownload;
	private FoxConfirmDialog dialogDeleteWarning;

	
	/**
	 * Page numbers start at 1 and track the last page requested.
	 */
	int currentPage = 1;
	private AppContext appContext;
	/**
	 * The adapter is given this same list instance, so rows are shown only after it changes and
	 * notifyDataSetChanged is called; only MyHandler changes it, always on the main thread.
	 */
	private List<GroupNoticeListModel> listModels = new ArrayList<GroupNoticeListModel>();
	private GroupNoticeAdapter adapter;
	private MyHandler handler = new MyHandler(this);
	/**
	 * Page size: a page with fewer than this many rows is treated as the last one.
	 */
	private int limit = 10;
	ForumDTO forumDTO;
	GroupApiImpl groupApiImpl;
	private HeaderView headerView;
	/**
	 * An index into listModels, not a list view position; the long-click sets it, and both the
	 * delete confirmation and the delete-success case read it.
	 */
	private int deletePositon;
	private LoadingWindow loadingWindow;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.group_notice_layout);
		appContext = AppContext.getInstance();
		forumDTO = (ForumDTO) getIntent().getParcelableExtra("key_forum_dto");
		// With no forum extra nothing else is set up, because every request and member check needs
		// forumDTO.
		if (forumDTO == null) {
			finish();
		} else {
			headerView = new HeaderView(this);
			headerView.onCreate(arg0);
			headerView.setTitle(R.string.group_notice);
			headerView.getRivPlus().setVisibility(View.VISIBLE);
			// Only member types "1" and "2" get the publish button; the long-click listener uses
			// the same test to allow deletes.
			if("1".equals(forumDTO.getMemberType()) || "2".equals(forumDTO.getMemberType())) {
				headerView.getRivPlus().setVisibility(View.VISIBLE);
			} else {
				headerView.getRivPlus().setVisibility(View.GONE);
			}
			headerView.getRivPlus().setOnClickListener(clickListener);
			
			listView.setOnTaskDoingListener(onTaskDoingListener );
			listView.setOnItemLongClickListener(onItemLongClickListener);
			adapter = new GroupNoticeAdapter(this, appContext.getBitmapManager(), listModels, httpUtils, actionListener);
			listView.setAdapter(adapter);
			
			mediaDownloadManager = MediaDownloadManager.getInstance(this);
			// Starts loading page 1 as soon as the screen is built; the result arrives later
			// through the handler.
			refresh();
			
			errFreshView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					refresh();
				}
			});
			
			dialogCancelDownload = new FoxConfirmDialog(this, R.string.file_download_cancel_title, R.string.file_download_cancel_content);
			dialogCancelDownload.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface v, int arg1) {
							cancelFileDownload();
						}
					})
					.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface v, int arg1) {
							dialogCancelDownload.hide();
						}
					})
					.setPositiveButtonText(R.string.file_download_cancel_yes)
					.setNegativeButtonText(R.string.file_download_cancel_no);
			
			dialogDeleteWarning = new FoxConfirmDialog(this,R.string.sys_exit_title,R.string.group_notice_delete_notice);
			dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadingWindow = new LoadingWindow(GroupNoticeActivity.this, getWindow().getDecorView());
					loadingWindow.show();
					// The loading window opened here is dismissed by the handler's delete cases.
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
				public void onClick(View view) {
					// Wraps the file name in corner brackets before it goes into the cancel
					// prompt.
					dialogCancelDownload.setContent(getString(R.string.file_download_cancel_content,  "「"+ currFile.getFileName() +"」"));
					dialogCancelDownload.show();
				}
			});
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			if("1".equals(forumDTO.getMemberType()) || "2".equals(forumDTO.getMemberType())) {
				// the list header takes position 0
				deletePositon = position - 1;
				dialogDeleteWarning.show();
			}
			// Returning false leaves the long-click unconsumed, so a normal item click can follow.
			return false;
		}
	};  
	private RefreshListView.OnTaskDoingListener onTaskDoingListener = new RefreshListView.OnTaskDoingListener() {

		@Override
		public void refreshingData(RefreshListView view) {
			refresh();
		}

		@Override
		public void loadMoreData(RefreshListView view) {
			// Shows the footer spinner before the request starts; the handler's load cases replace
			// it.
			listView.showLoadingFooterView();
			loadMore();
		}
	};

	/**
	 * Clears both placeholder views first so a retry from the error page shows the list again; the
	 * result arrives as a REFRESH code.
	 */
	private void refresh() {
		erroView.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		listView.removeFooterView();
		listView.showHeaderView();
		currentPage = 1;
		loadDataFromNet(1);
	}
	private void loadMore() {
		// Raised before the request; VIEW_STATE_LOAD_ERRO lowers it again. Example: with page 2
		// loaded, a failed request for page 3 sets it back to 2, so the next scroll asks for 3
		// again.
		currentPage ++;
		loadDataFromNet(currentPage);
	}
	
	/**
	 * The request sends the currentPage field with limit, while pageNum only chooses whether
	 * refresh or load-more codes are posted.
	 */
	private void loadDataFromNet(final int pageNum) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Obtaining the message from handler makes handler its target, so sendMessage
					// delivers it on the main thread.
					Message msg = handler.obtainMessage();
					if(groupApiImpl == null) {
						groupApiImpl = new GroupApiImpl();
					}
					Gson gson = new Gson();
					String json = groupApiImpl.getGroupNotice(GroupNoticeActivity.this, 
							forumDTO.getId(), forumDTO.getFieldId(),currentPage, limit);
					// If the request, the parsing or a null model throws, the catch below reports
					// it instead of any success code.
					GroupNoticeModel groupNoticeModel = gson.fromJson(json, GroupNoticeModel.class);
					List<GroupNoticeListModel> list = groupNoticeModel.getList();
					if(pageNum == 1) {
						if(CollectionUtils.isEmpty(list)) {
							msg.what = VIEW_STATE_REFRESH_NODATA;
							handler.sendMessage(msg);
						} else {
							msg.what = VIEW_STATE_REFRESH_SUCCESS;
							msg.obj = list;
							handler.sendMessage(msg);
						}
					} else {
						if(CollectionUtils.isEmpty(list)) {
							msg.what = VIEW_STATE_LOAD_NODATA;
							msg.obj = list;
							handler.sendMessage(msg);
						} else {
							msg.what = VIEW_STATE_LOAD_SUCCESS;
							msg.obj = list;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Every exception is shown as the same not-connected text, sent as a refresh
					// or load error depending on pageNum.
					final Message msg = handler.obtainMessage();
					msg.obj = appContext.getString(R.string.ex_network_not_connect);
					if(pageNum == 1) {
						msg.what = VIEW_STATE_REFRESH_ERRO;
						handler.sendMessage(msg);
					} else {
						msg.what = VIEW_STATE_LOAD_ERRO;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}
	/**
	 * Static and holding the activity only weakly, so queued messages do not keep a finished
	 * activity alive; once it is collected, messages are dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<GroupNoticeActivity> reference;

		public MyHandler(GroupNoticeActivity activity) {
			this.reference = new WeakReference<GroupNoticeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final GroupNoticeActivity activity = reference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case VIEW_STATE_LOAD_SUCCESS:
				@SuppressWarnings("unchecked")
				List<GroupNoticeListModel> listModels = (List<GroupNoticeListModel>) msg.obj;
				activity.listModels.addAll(listModels);
				activity.adapter.notifyDataSetChanged();
				// Example: with limit 10, a page of 7 rows ends paging, while a page of exactly 10
				// re-enables loading more.
				if (listModels.size() < activity.limit) {
					activity.listView.noMoreDataToBeLoaded();
				} else {
					activity.listView.setLoadingMoreDataState(false);
				}
				break;
				
			case VIEW_STATE_LOAD_NODATA:
				activity.listView.noMoreDataToBeLoaded();
				break;
			case VIEW_STATE_REFRESH_NODATA:
				activity.listView.refreshingDataComplete();
				// An empty refresh keeps any rows already shown; the empty view appears only when
				// there are none.
				if (CollectionUtils.isEmpty(activity.listModels)) {
					activity.listView.setVisibility(View.GONE);
					activity.nodataView.setVisibility(View.VISIBLE);
				}
				break;
			case VIEW_STATE_REFRESH_SUCCESS :
				@SuppressWarnings("unchecked")
				List<GroupNoticeListModel> listModels1 = (List<GroupNoticeListModel>) msg.obj;
				activity.listModels.clear();
				activity.listModels.addAll(listModels1);
				activity.adapter.notifyDataSetChanged();
				activity.listView.refreshingDataComplete();
				// 10 here equals limit: the footer that allows loading more is added only after a
				// full first page.
				if(listModels1.size() >= 10) {
					activity.listView.addFooterView();
					activity.listView.setExistMoreData(true);
				}
				break;
				
			case VIEW_STATE_REFRESH_ERRO:
				String errorMsg2 = (String) msg.obj;
				activity.showWraning(errorMsg2);
				activity.listView.refreshingDataComplete();
				if (CollectionUtils.isEmpty(activity.listModels)) {
					activity.listView.setVisibility(View.GONE);
					activity.erroView.setVisibility(View.VISIBLE);
				}
				break;
			case VIEW_STATE_LOAD_ERRO:
				// Undoes the increment loadMore made, so the same page is asked for again.
				activity.currentPage --;
				String errorMsg1 = (String) msg.obj;
				activity.showWraning(errorMsg1);
				activity.listView.loadMoreErro();
				break;
			case VIEW_STATE_DELETE_ERRO:
				activity.loadingWindow.dismiss();
				String errorMsg0 = (String) msg.obj;
				activity.showWraning(errorMsg0);
				break;
			case VIEW_STATE_DELETE_SUCCESS : 
				activity.loadingWindow.dismiss();
				// Removes by the index saved at long-click time; the success message carries no
				// data.
				activity.listModels.remove(activity.deletePositon);
				activity.adapter.notifyDataSetChanged();
				FoxToast.showToast(activity, R.string.del_weike_comment_success, 100);
				break;
				
			case VIEW_STATE_DELETE_FAIL:
				activity.loadingWindow.dismiss();
				String errorMsg = (String) msg.obj;
				activity.showWraning(errorMsg);
				break;
			case R.id.VIEW_STATE_FILE_DOWNLOAD_SUCCESS:
				// A success that arrives after a cancel only clears the flag and shows the cancel
				// reminder, so the cancelled file is not opened.
				if (!DOWNLOAD_CANCEL_FLAG) {
					FoxMedia file = (FoxMedia) msg.obj;
					activity.onFileDownloadSuccess(file);
				} else {
					DOWNLOAD_CANCEL_FLAG = false;
					FoxToast.showWarning(activity, R.string.file_download_cancel_reminder, Toast.LENGTH_SHORT);
				}
				break;
			case R.id.VIEW_STATE_FILE_FLUSH_RATE:
				// Posted once per saved chunk, so the rate and progress bar update on the main
				// thread.
				activity.flushDownloadRate();
				break;
			}
			super.handleMessage(msg);
		}
	}

	private GroupNoticeAdapter.OnActionListener actionListener = new GroupNoticeAdapter.OnActionListener() {
		@Override
		public void onPauseButtonClicked(TweetItem tweetView, int pos) {

		}

		@Override
		public void onPlayButtonClicked(TweetItem tweetView, int pos) {

		}

		@Override
		public void onTweetClicked(TweetItem tweetView, int pos) {

		}

		@Override
		public void onLinkButtonClicked(Attachment link) {
			UIhelper.goToWebView(GroupNoticeActivity.this, link.getUrl(), link.getText());
		}

		@Override
		public void onFileButtonClicked(Attachment link) {
			// Builds the download target from the attachment: its name, the local path from
			// Constants, and a URL made from the HTTP host and the attachment's obj value.
			currFile = link.toFoxMedia();
			currFile.setFileName(link.getText());
			currFile.setFilePath(Constants.buildFilePath());
			currFile.setUrl(Constants.buildFileUrl(httpUtils.getHost(), (String) currFile.obj));
			showDownloadView(link.getType(), link.getText());
			// Listeners are set again on each click on the shared manager, so only this activity's
			// counters receive the callbacks.
			mediaDownloadManager.setOnFileDownloadListener(new FileUtils.OnFileDownloadListener() {
				@Override
				public void onFileDownloading(long fileLength) {
					currFileTotalLength = fileLength;
				}
			}).setOnFileSaveListener(new FileUtils.OnFileSaveListener() {
				@Override
				public void onFileSaving(long length) {
					// Adds each saved chunk to the running total; the view update is posted
					// through handler and not done here.
					currFileLength += length;
					handler.sendEmptyMessage(R.id.VIEW_STATE_FILE_FLUSH_RATE);
				}
			});
			// Cleared just before the download starts, so a flag left over from an earlier cancel
			// cannot swallow this file's success.
			DOWNLOAD_CANCEL_FLAG = false;
			mediaDownloadManager.download(currFile);
		}

		@Override
		public void onStartPlayButtonClicked(TweetItem tweetView, int pos) {

		}

		@Override
		public void onOperationsShow(TweetItem tweetView, int pos) {

		}

		@Override
		public void onVoteButtonClicked(String currentId, String selectedId,
				TweetItem tweetView, int pos) {

		}

		@Override
		public void onGalleryItemClicked(int picturePos, String picturesJson,
				String origPicturesJson) {

		}
	};

	private void flushDownloadRate() {
		// Example: 512 KB saved of 2048 KB gives (524288 * 100) / 2097152 = 25. The product is
		// taken in long before dividing, and a total of 0 leaves progress at 0.
		String strTotal = FileUtils.formatFileSize(currFileTotalLength);
		String strCurr = FileUtils.formatFileSize(currFileLength);
		tvFileDownloadRate.setText(getString(R.string.file_download_length, strCurr, strTotal));
		int progress = 0;
		if (currFileTotalLength > 0) {
			progress = (int) ((currFileLength * 100) / currFileTotalLength);
		}
		pbFileDownload.setProgress(progress);
	}

	private void showDownloadView(Attachment.Type type, String fileName) {
		vFileDownload.setVisibility(View.VISIBLE);
		// A type not listed here keeps whatever icon was set before.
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
		tvFileDownloadRate.setText(getString(R.string.file_download_length, "0B", "0B"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on each resume so completions reach this activity's handler. Audio results get
		// the voice code, which MyHandler has no case for, so they change nothing on this screen.
		mediaDownloadManager.setOnMediaDownloadListener(new MediaDownloadManager.OnMediaDownloadListener<FoxMedia>() {
			@Override
			public void onMediaDownloaded(FoxMedia mediaFile) {
				Message msg = new Message() ;
				msg.obj = mediaFile;
				if (mediaFile instanceof FoxAudio) {
					msg.what = R.id.VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
				} else {
					msg.what = R.id.VIEW_STATE_FILE_DOWNLOAD_SUCCESS;
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onMediaAlreadyExist(FoxMedia mediaFile) {
				// An existing file is opened at once, with no download and no success toast.
				hideDownloadView();
				if (mediaFile instanceof FoxAudio) {
					Message msg = new Message() ;
					msg.what = R.id.VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
					msg.obj = mediaFile;
					handler.sendMessage(msg);
				} else {
					try {
						FileUtils.openFile(mediaFile.getUri(), GroupNoticeActivity.this);
					} catch (FileNotFoundException e) {
						FoxToast.showWarning(GroupNoticeActivity.this, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
					} catch (ActivityNotFoundException e) {
						FoxToast.showWarning(appContext, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}

	/**
	 * Opens the finished file, shows a warning when it is missing or no app can open it, then
	 * resets the download state and hides the box.
	 */
	private void onFileDownloadSuccess(FoxMedia file) {
		FoxToast.showToast(this, getString(R.string.file_download_success, file.getFileName()), Toast.LENGTH_SHORT);
		try {
			FileUtils.openFile(file.getUri(), this);
		} catch (FileNotFoundException e) {
			FoxToast.showWarning(this, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
		} catch (ActivityNotFoundException e) {
			FoxToast.showWarning(appContext, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
		}
		currFile = null;
		currFileLength = 0;
		currFileTotalLength = 0;
		vFileDownload.setVisibility(View.GONE);
	}

	private void cancelFileDownload() {
		// Set before cancelling, so a success message already queued is turned into the cancel
		// reminder by MyHandler.
		DOWNLOAD_CANCEL_FLAG = true;
		mediaDownloadManager.cancelDownload(0);
		if (currFile != null) {
			FileUtils.deleteFile(currFile.getUri());
			// Also removes the partial ".tmp" file the download leaves behind.
			FileUtils.deleteFile(currFile.getUri() + ".tmp");
		}
		hideDownloadView();
		dialogCancelDownload.hide();
		currFile = null;
		currFileLength = 0; 
		currFileTotalLength = 0;
	}

	private void hideDownloadView() {
		tvFileDownloadRate.setText(getString(R.string.file_download_length, "0B", "0B"));
		vFileDownload.setVisibility(View.GONE);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		// Opens the publish screen for the same forum and finishes this one.
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("key_forum_dto", forumDTO);
			intent.setClass(GroupNoticeActivity.this, GroupNoticePubActivty.class);
			startActivity(intent);
			finish();
			
		}
	};
	/**
	 * The server's success flag picks the outcome: success sends VIEW_STATE_DELETE_SUCCESS with no
	 * data, a refusal sends VIEW_STATE_DELETE_FAIL with the server's message, and any exception
	 * sends VIEW_STATE_DELETE_FAIL with the network error text.
	 */
	private void deleteNotice(final String ids) {
		if(groupApiImpl == null) {
			groupApiImpl = new GroupApiImpl();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Gson gson = new Gson();
				Message msg = handler.obtainMessage();
				try {
					String json = groupApiImpl.deletGroupNotice(GroupNoticeActivity.this,
							forumDTO.getId(), forumDTO.getFieldId(), ids);
					GroupDeleteNoticeModel deleteNoticeModel = gson.fromJson(json, GroupDeleteNoticeModel.class);
					if(deleteNoticeModel.isSuccess()) {
						handler.sendEmptyMessage(VIEW_STATE_DELETE_SUCCESS);
					} else {
						msg.obj = deleteNoticeModel.getMsg();
						msg.what = VIEW_STATE_DELETE_FAIL;
						handler.sendMessage(msg);
					}
				} catch(Exception e) {
					msg.obj = getString(R.string.ex_network_error);
					msg.what = VIEW_STATE_DELETE_FAIL;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}
	private void showWraning(String msg) {
		FoxToast.showWarning(this, msg, Toast.LENGTH_SHORT);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the download box is visible, any key press opens the cancel prompt and is
		// consumed, so back cannot leave mid-download.
		if(vFileDownload.getVisibility() == View.VISIBLE){
			dialogCancelDownload.setContent(getString(R.string.file_download_cancel_content, currFile.getFileName()));
			dialogCancelDownload.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
