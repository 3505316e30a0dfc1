/*
 * Shows the files submitted to one activity, or its result files, and lets the user open or
 * download them, praise them, delete them and add new ones. requestOpusList runs a background task
 * that converts each AttachmentDTO of the response into a ClassFileDTO in mFileList, and
 * OpusAdatepr draws rows straight from that list after changeUI. Row taps go to the micro player
 * or to showOrDownloadFile. Long presses and praise taps store the row in mCurrentIndex, which the
 * delete and praise callbacks read later. A remote observer registered in onResume and a broadcast
 * receiver registered in onCreate feed back into the list through MHandler and per-item download
 * status.
 */
package cn.com.belterix.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.activity.api.ActivityApiImpl;
import cn.com.belterix.activity.bean.CheckSucceedBean;
import cn.com.belterix.activity.bean.OpusListBean;
import cn.com.belterix.activity.bean.OpusPraise;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.dialog.OpusFileLoadingWindow;
import cn.com.belterix.clover.manager.dto.AttachmentDTO;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.utils.ActivityConstant;
import cn.com.belterix.clover.utils.ViewHolderUtil;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.ClassFilePopupWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.weike.WeikePlayerActivity;
import cn.com.belterix.weike.bean.WeiKeDTO;

import com.torrevio.view.BaseActivity;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.widget.RotateImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动作品展示
 */
public class ActivityOpusActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Message codes for MHandler: DOWNLOAD_BACK carries the RemoteManager from MyObserver, and
	 * DOWNLOAD_FILE_SUCCESS carries the local path of a finished download.
	 */
	private static final int DOWNLOAD_BACK = 1001;
	private static final int DOWNLOAD_FILE_SUCCESS = 1002;
    
	/**
	 * Page size sent with each paged request; a page shorter than this tells the list there is
	 * nothing more to load.
	 */
	private static final int OPUS_LIMIT = 20;
	
	private Context mContext;
	
	private AppContext mApplication;
	
	private HeaderView mHeaderView;
	
	private ActivityApiImpl api = new ActivityApiImpl();
	
	private BaseTask<Void, OpusListBean> requestOpusListTask;
	
	private BaseTask<Void, CheckSucceedBean> deleteOpusTask;
	
	private BaseTask<Void, OpusPraise> praiseOpusTask;
	
	/**
	 * Index into mFileList of the row last long-pressed or praised; -1 means none is selected, and
	 * deleteOpus then does nothing.
	 */
	private int mCurrentIndex = -1;
	
	private ClassFilePopupWindow mFileWindow;
	
	@Bind(R.id.rlv_opus)
	RefreshListView rlv_opus;
	
	@Bind(R.id.ll_opus_load) 
	LinearLayout ll_opus_load;
	
	@Bind(R.id.tv_opus_load_name)
	TextView tv_opus_load_name;
	
	@Bind(R.id.pb_opus_load)
	ProgressBar pb_opus_load;
	
	@Bind(R.id.tv_opus_load_percents)
	TextView tv_opus_load_percents;
	
	@Bind(R.id.layout_no_data) 
	LinearLayout layout_no_data;
	
	/**
	 * Read from the opus_status extra, defaulting to 0; the add button is offered in ordinary mode
	 * only when this is 1.
	 */
	private int mStatus;//1正在进行2结束
	private long activityId;
	private boolean isCreator;
	private boolean isAttend;
	
	private FoxListViewDialog mOperateDialog;
	
	private List<TagItem> mOperationsList;
	
	private TagItem deleteTag;
	
	private OpusAdatepr mAdpater;
	
	private List<ClassFileDTO> mFileList = new ArrayList<ClassFileDTO>();
	
	/**
	 * One-based page number: reset to 1 on refresh and first load, raised by load-more, and
	 * lowered again when that request fails.
	 */
	private int mCurrentPage;
	
	/**
	 * Taken from every list response; when true, rows and taps use each item's micro DTO instead
	 * of the plain file fields.
	 */
	private boolean isMicroResult = false;
	
	/**
	 * When true, the whole result list comes in one request, the pickers get a limit of one,
	 * deletion needs only the activity id and praise is hidden.
	 */
	private boolean isOpusResult = false;
	
	/**
	 * Created with the activity on the main thread, so messages sent to it from observer callbacks
	 * are handled there.
	 */
	private Handler mHandler = new MHandler(this);
	
	private RotateImageView rivRight;
	
	/**
	 * Module number for downloads and queued remote jobs: 3 normally, 5 in result mode. It is
	 * passed to the download window, the download list and getQueuedRemotes.
	 */
	private int type = 3;
	
	/**
	 * Registered with the RemoteManager in onResume and removed in onDestroy.
	 */
	private MyObserver mObserver = new MyObserver(this);
	
	private HttpUtils httpUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opus_main);
		// Supplies the host that file URLs are built from in showOrDownloadFile.
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		initHeaderView(savedInstanceState);
		mContext = this;
		mApplication = (AppContext) getApplication();
		mStatus = getIntent().getIntExtra("opus_status", 0);
		// If the extra is missing the id stays 0, and deleteOpus returns at once.
		activityId = getIntent().getLongExtra("ativityId", 0);
		isCreator = getIntent().getBooleanExtra("isCreator", isCreator);
		isAttend = getIntent().getBooleanExtra("isAttend", isAttend);
		isOpusResult = getIntent().getBooleanExtra("isOpusResult", false);
		ll_opus_load.setOnClickListener(this);
		// The list starts in its refreshing state with no footer; the first request is made from
		// onResume.
		rlv_opus.setOnTaskDoingListener(new MyTaskDoingListener());
		rlv_opus.showHeaderView();
		rlv_opus.startLoadingAnimation();
		rlv_opus.removeFooterView();
		rlv_opus.setOnItemClickListener(mItemClickListener);
		rlv_opus.setOnItemLongClickListener(mItemLongClickListener);
		// In result mode only the creator gets the add button. Otherwise it is shown while the
		// activity is in status 1 to attendees and the creator.
		if(isOpusResult){
		    if(isCreator){
                rivRight.setVisibility(View.VISIBLE);
            }
		    type = 5;
		    mHeaderView.setTitle(getString(R.string.activity_result));
		}else if(mStatus == 1 && (isAttend || isCreator)){
			rivRight.setVisibility(View.VISIBLE);
		}
		// The dialog must exist before any long press, because the long-click listener shows it
		// without a null check.
		initDeleteDialog();
		registBoradCast();
	}

	private void initHeaderView(Bundle savedInstanceState) {
		mHeaderView = new HeaderView(this, ViewType.ACTIVITY_OPUS_LIST);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(getString(R.string.show_opus));
		// Returns false for every header button, leaving the header's own handling in place.
		mHeaderView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View view) {
				return false;
			}
		});
		// Hidden by default; onCreate and later list responses decide whether the add button
		// appears.
		rivRight = mHeaderView.getRivPlus();
		rivRight.setVisibility(View.GONE);
		rivRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup is built once and reused. In result mode its video entry is hidden on
				// every show.
				if(mFileWindow == null){
					mFileWindow = new ClassFilePopupWindow(ActivityOpusActivity.this, rivRight);
				}
				if(isOpusResult){
				    mFileWindow.hideVideoView();
				}
				mFileWindow.show();
			}
		});
		// The loading bar starts hidden; tapping it opens the download list for the current type.
		ll_opus_load.setVisibility(View.GONE);
	}
	
	/*激活广播*/
	private void registBoradCast(){
		// Paired with unregisterReceiver in onDestroy, so the receiver lives for the whole life of
		// the activity.
		IntentFilter intentFilter = new IntentFilter();
		//添加监听类型
		intentFilter.addAction(CLASS_FILE_BROADCAST_ACTION);
		//注册监听
		registerReceiver(broadcastReceiver,intentFilter);
	}
	
	/**
	 * The first call creates the adapter and attaches it. Later calls only notify, because the
	 * adapter reads mFileList directly.
	 */
	private void changeUI(){
		if(mAdpater == null){
			mAdpater = new OpusAdatepr();
			rlv_opus.setAdapter(mAdpater);
		}else{
			mAdpater.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		mApplication.getRemoteManager().deregisterRemoteObserver(mObserver);
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * The three respond ids dismiss the popup when it exists and open the matching chooser; the
	 * loading bar opens the download list.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.respondFile:
			if(null != mFileWindow){
				mFileWindow.dismiss();
			}
			gotoMediaFile();
            break;
		case R.id.respondPic:
			if(null != mFileWindow){
				mFileWindow.dismiss();
			}
			gotoMediaImage();
			break;
		case R.id.respondVideo:
			if(null != mFileWindow){
				mFileWindow.dismiss();
			}
			gotoMediaVideo();
			break;
		case R.id.ll_opus_load:
			UIhelper.gotoClassFilesDown(this, type);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every chooser receives the activity id. In result mode it also gets isOpusResult and a
	 * maxSize of 1.
	 */
	private void gotoMediaFile() {
        Intent intent = new Intent(this, ActivityChooseFileActivity.class);
        intent.putExtra("id", activityId);
        if(isOpusResult){
            intent.putExtra("isOpusResult", true);
            intent.putExtra("maxSize", 1);
        }
        startActivity(intent);
    }
    private void gotoMediaImage() {
        Intent intent = new Intent();
        intent.setClass(this, ActivityChooseBitmapActivity.class);
        intent.putExtra("id", activityId);
        if(isOpusResult){
            intent.putExtra("isOpusResult", true);
            intent.putExtra("maxSize", 1);
        }
        startActivity(intent);
    }
    private void gotoMediaVideo() {
        Intent intent = new Intent();
        intent.setClass(this, ActivityChooseVideoActivity.class);
        intent.putExtra("id", activityId);
        if(isOpusResult){
            intent.putExtra("isOpusResult", true);
            intent.putExtra("maxSize", 1);
        }
        startActivity(intent);
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        mApplication.getRemoteManager().registerRemoteObserver(mObserver);
        // Loads only while the list is empty, so returning to this screen keeps the items already
        // shown.
        if(mFileList.isEmpty()){
            mCurrentPage = 1;
            requestOpusList();
        }
    }
	
	private class MyTaskDoingListener implements RefreshListView.OnTaskDoingListener{
		
		/**
		 * A pull-to-refresh restarts at page 1; load-more asks for the next page, and onFailed
		 * undoes that step.
		 */
		public void refreshingData(RefreshListView view) {
			mCurrentPage = 1;
			requestOpusList();
		}

		public void loadMoreData(RefreshListView view) {
			mCurrentPage ++;
			requestOpusList();
		}
	}
	
	/**
	 * Needs a known activity, a selected row and a non-empty list. The bean is read before the
	 * task starts, so its rid is fixed at that moment.
	 */
	private void deleteOpus(){
		if(0 == activityId || -1 == mCurrentIndex || CollectionUtils.isEmpty(mFileList)){
			return;
		}
		final ClassFileDTO bean = mFileList.get(mCurrentIndex);
		// Only one delete runs at a time; a running one is cancelled and the field is replaced by
		// the new task.
		if(null != deleteOpusTask && AsyncTask.Status.RUNNING == deleteOpusTask.getStatus()){
			deleteOpusTask.cancel(true);
		}
		deleteOpusTask = new BaseTask<Void, CheckSucceedBean>(){
			
			@Override
			protected CheckSucceedBean doInBackground(Void... params) {
				CheckSucceedBean result = null;
				try {
					// In result mode the server is asked to drop the activity's result by activity
					// id alone, and the row's rid is not used.
					if(isOpusResult){
					    result = api.deleteOpusResult(activityId);
					}else{
					    result = api.deleteOpus(activityId, bean.getRid());
					}
				} catch (Exception e) {
					// A failure leaves result null and reports the error through publishProgress
					// as an HttpConnectException.
					this.publishProgress(new HttpConnectException(e.getMessage()));
				}
				return result;
			}
			
		};
		deleteOpusTask.setTaskListener(new BaseTask.TaskListener<CheckSucceedBean>(){

			public void onSuccess(CheckSucceedBean result) {
				if(null != result){
					if(result.isSuccess()){
						if(mCurrentIndex != -1){
							// The index is checked again because the list may have been reloaded
							// and shortened while the request ran.
							if(mCurrentIndex < mFileList.size()){
								mFileList.remove(mCurrentIndex);
							}
							// Observers get TYPE_ACTIVITY_OPUS_DELETE_SUCCESS only when an ordinary opus is deleted, not
							// a result.
							if(!isOpusResult){
	                            Message message =new Message();
	                            message.what = MsgObservable.TYPE_ACTIVITY_OPUS_DELETE_SUCCESS;
	                            MsgObservable.getInstance().notifyMsgObservers(message);
							}
							changeUI();
							FoxToast.showToast(getApplicationContext(), R.string.delete_activity_opus_success, Toast.LENGTH_SHORT);
						}
					}else{
						// When the server refuses, its own message is shown and the list is left
						// unchanged.
						FoxToast.showWarning(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
					}
				}
			}

			public void onFailed(HttpConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
			
		});
		deleteOpusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * The server answers with the new loved count and loved flag for the file, so one call both
	 * praises and cancels a praise.
	 */
	private void praiseOpus(final String resourceModuleId){
		if(null != praiseOpusTask && AsyncTask.Status.RUNNING == praiseOpusTask.getStatus()){
			praiseOpusTask.cancel(true);
		}
		praiseOpusTask = new BaseTask<Void, OpusPraise>(){
			
			@Override
			protected OpusPraise doInBackground(Void... params) {
				OpusPraise result = null;
				try {
					result = api.praiseOpus(resourceModuleId);
				} catch (Exception e) {
					this.publishProgress(new HttpConnectException(e.getMessage()));
				}
				return result;
			}
			
		};
		praiseOpusTask.setTaskListener(new BaseTask.TaskListener<OpusPraise>(){

			public void onSuccess(OpusPraise result) {
				if(null != result && result.isSuccess()){
					if(mCurrentIndex != -1){
						// mCurrentIndex was set from the adapter position in getView, so it needs
						// no header offset here.
						mFileList.get(mCurrentIndex).setLovedCount(result.getLovedCount());
						// The toast is chosen from the old flag before it is overwritten. For
						// example, loved 1 before the call shows the cancel-praise message, then
						// setLoved stores the server's new value.
						if(mFileList.get(mCurrentIndex).getLoved() > 0){
							FoxToast.showToast(getApplicationContext(), R.string.item_tweet_cancel_praise_success, Toast.LENGTH_SHORT);
						}else{
							FoxToast.showToast(getApplicationContext(), R.string.item_tweet_praise_success, Toast.LENGTH_SHORT);
						}
						mFileList.get(mCurrentIndex).setLoved(result.getLoved());
						// Redrawing the rows also makes the praise view clickable again, since
						// getView resets it.
						changeUI();
					}
				}else if(null != result){
					FoxToast.showWarning(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
				}
			}

			public void onFailed(HttpConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
			
		});
		praiseOpusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * mCurrentPage is read when the background task runs, so callers set the page before calling
	 * this method.
	 */
	private void requestOpusList(){
		if(null != requestOpusListTask && AsyncTask.Status.RUNNING == requestOpusListTask.getStatus()){
			requestOpusListTask.cancel(true);
		}
		requestOpusListTask = new BaseTask<Void, OpusListBean>(){
			
			@Override
			protected OpusListBean doInBackground(Void... params) {
				OpusListBean result = null;
				try {
				    // Result mode fetches the whole list in one call; otherwise one page of
				    // OPUS_LIMIT items is requested.
				    if(isOpusResult){
				        result = api.requestOpusResultList(activityId);
				    }else{
				        result = api.requestOpusList(activityId, mCurrentPage, OPUS_LIMIT);
				    }
				} catch (Exception e) {
					this.publishProgress(new HttpConnectException(e.getMessage()));
				}
				return result;
			}
			
		};
		requestOpusListTask.setTaskListener(new BaseTask.TaskListener<OpusListBean>(){
			

			public void onSuccess(OpusListBean result) {
				rlv_opus.refreshingDataComplete();
				layout_no_data.setVisibility(View.GONE);
				// A null response ends paging, and on page 1 it shows the empty layout.
				if(null == result){
					rlv_opus.loadMoreDataComplete();
					rlv_opus.noMoreDataToBeLoaded();
					if(mCurrentPage == 1){
						layout_no_data.setVisibility(View.VISIBLE);
					}
				}else{
					List<AttachmentDTO> list = result.getList();
					isMicroResult = result.isMicroResult();
					// A micro result hides the loading bar and the add button, leaving this list
					// read-only for adding.
					if(isMicroResult){
						ll_opus_load.setVisibility(View.GONE);
						rivRight.setVisibility(View.GONE);
					}
					if(null != list && !list.isEmpty()){
						// Page 1 replaces the list and later pages append. For example, 20 items
						// on page 1 and 7 on page 2 give 27 rows, and paging stops because 7 < 20.
						if (mCurrentPage == 1) {
							mFileList.clear();
							for (AttachmentDTO temp: list) {
								ClassFileDTO file = ActivityConstant.attachment2ClassFile(temp);
								mFileList.add(file);
							}
						}else{
							for (AttachmentDTO temp: list) {
								ClassFileDTO file = ActivityConstant.attachment2ClassFile(temp);
								mFileList.add(file);
							}
						}
						changeUI();
						rlv_opus.loadMoreDataComplete();
						// Result lists never page, so load-more is switched off after the first
						// response.
						if(isOpusResult){
				            rlv_opus.noMoreDataToBeLoaded();
				        }else{
						    if(list.size() < OPUS_LIMIT){
							    rlv_opus.noMoreDataToBeLoaded();
						    }
				        }
					}else{
						// An empty page ends paging; the empty layout appears only for page 1, so
						// earlier rows stay visible.
						rlv_opus.loadMoreDataComplete();
						rlv_opus.noMoreDataToBeLoaded();
						if(mCurrentPage == 1){
							layout_no_data.setVisibility(View.VISIBLE);
						}
					}

				}
			}

			public void onFailed(HttpConnectException exception) {
				rlv_opus.refreshingDataComplete();
				rlv_opus.loadMoreDataComplete();
				// Rolling the page back means the next load-more asks for the same page again;
				// page 1 is never lowered.
				if(mCurrentPage > 1){
					mCurrentPage --;
				}
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
			
		});
		requestOpusListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private class OpusAdatepr extends BaseAdapter {

		public int getCount() {
			// Reports zero rows while the list is null.
			return mFileList == null ? 0 : mFileList.size();
		}

		public Object getItem(int position) {
			return mFileList.get(position);
		}

		public long getItemId(int position) {
			// The row id is its position, and no click handler in this class reads it.
			return position;
		}

		public View getView(final int position, View converView, ViewGroup parent) {
			// A recycled row view is refilled in full below, so every field and listener it holds
			// is overwritten.
			if (converView == null) {
				converView = View.inflate(ActivityOpusActivity.this, R.layout.opus_list_item, null);
			}
			
			ImageView iv_opus_item_icon = ViewHolderUtil.get(converView, R.id.iv_opus_item_icon);
			final TextView tv_opus_item_file_name = ViewHolderUtil.get(converView, R.id.tv_opus_item_file_name);
			TextView tv_opus_item_file_size = ViewHolderUtil.get(converView, R.id.tv_opus_item_file_size);
			TextView tv_opus_item_file_from = ViewHolderUtil.get(converView, R.id.tv_opus_item_file_from);
			final TextView tv_opus_item_file_praise = ViewHolderUtil.get(converView, R.id.tv_opus_item_file_praise);
			final ClassFileDTO bean = mFileList.get(position);
			String strSize = "";
			String strSuffix = "";
			// Micro rows take their size from the micro DTO's string size, parsed as a long, and
			// its suffix. They fall back to the file's own fields when there is no micro.
			if(isMicroResult){
				if(null != bean.getMicro()){
					strSize = FileUtils.formatFileSize(Long.parseLong(bean.getMicro().getSize()));
					strSuffix = bean.getMicro().getSuffix();
				}else{
					strSuffix = bean.getSuffix();
					strSize = FileUtils.formatFileSize(bean.getSize());
				}
			}else{
				strSuffix = bean.getSuffix();
				strSize = FileUtils.formatFileSize(bean.getSize());
			}
			if(isOpusResult){
			    tv_opus_item_file_praise.setVisibility(View.GONE);
			}else{
			    tv_opus_item_file_praise.setVisibility(View.VISIBLE);
			}
			// Shows name plus "." plus suffix. Micro LINK rows later replace this with the bare
			// name and a from-web label.
			tv_opus_item_file_name.setText(bean.getName() + "." + strSuffix);
			tv_opus_item_file_size.setText(strSize);
			tv_opus_item_file_from.setText(bean.getAuthorName());
			// A file found at the expected local path is marked downloaded, so a tap opens it
			// instead of downloading again; a missing file does not reset the status.
			if(isExist(bean)){
				// 已下载
				bean.setNotityStatus(1);
			}
			
			// The suffix decides the icon. Anything getFileType does not know maps to LINK and
			// gets the unknown icon.
			Attachment.Type fileType = getFileType(strSuffix);
            if(fileType == Attachment.Type.DOC){
                iv_opus_item_icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_file_doc));
            }else if(fileType == Attachment.Type.PPT){
                iv_opus_item_icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_file_ppt));
            }else if(fileType == Attachment.Type.TXT){
                iv_opus_item_icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_file_txt));
            }else if(fileType == Attachment.Type.XLS){
                iv_opus_item_icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_file_excel));
            }else if(fileType == Attachment.Type.ZIP){
                iv_opus_item_icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_file_rar));
            }else if(fileType == Attachment.Type.PNG){
                iv_opus_item_icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_file_image));
            }else if(fileType == Attachment.Type.VIDEO){
               iv_opus_item_icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_files_vedio));
            }else if(fileType == Attachment.Type.PDF){
                iv_opus_item_icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_file_pdf));
            }else{
                if(isMicroResult && fileType == Attachment.Type.LINK){
                    tv_opus_item_file_name.setText(bean.getName());
                    tv_opus_item_file_size.setText(getString(R.string.opus_from_web));
                }
                iv_opus_item_icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.file_icon_unknow));
            }
			
			tv_opus_item_file_praise.setText(""+bean.getLovedCount());
			tv_opus_item_file_praise.setClickable(true);
			// A loved value above 0 shows the pressed praise icon; bounds are set because
			// setCompoundDrawables draws nothing without them.
			if(bean.getLoved() > 0){
				Drawable left = getResources().getDrawable(R.drawable.ic_praise_p);
				left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
				tv_opus_item_file_praise.setCompoundDrawables(left, null, null, null);
			}else{
				Drawable left = getResources().getDrawable(R.drawable.ic_praise_n);
				left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
				tv_opus_item_file_praise.setCompoundDrawables(left, null, null, null);
			}
			tv_opus_item_file_praise.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The view is disabled until the row is drawn again, to stop repeated taps
					// while the praise request runs.
					v.setClickable(false);
					mCurrentIndex = position;
					praiseOpus(bean.getRid());
				}
			});
			return converView;
		}
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){

		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// ListView positions include header rows, so the header count is subtracted. With one
			// header, a tap on the first item gives position 1 and index 0.
			ClassFileDTO item = mFileList.get(position - rlv_opus.getHeaderViewsCount());
			if(isMicroResult){
				if(null != item.getMicro()){
					Intent intent =new Intent();
			        Bundle b =new Bundle();
			        WeiKeDTO dto = item.getMicro();
			        // When the DTO has only a play URL, it is copied into filepath before the DTO
			        // goes to the player.
			        if(null != dto.getPlayUrl() && null == dto.getFilepath()){
			        	dto.setFilepath(dto.getPlayUrl());
			        }
			        b.putParcelable("WeiKeDTO", dto);
			        intent.setClass(ActivityOpusActivity.this,WeikePlayerActivity.class);
			        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        intent.putExtras(b);
			        startActivity(intent);
				}else{
					FoxToast.showWarning(ActivityOpusActivity.this, getString(R.string.access_weike_failed), 2000);
				}
				
			}
			else{
				
				showOrDownloadFile(item);
			}
		}
    };
	
    private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener(){
		
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Only the creator or the file's uploader, matched by host id against the file's uid,
			// gets the dialog. Returning false leaves the long press unhandled.
			if(isCreator || mApplication.getHost().getId().equals(mFileList.get(position - rlv_opus.getHeaderViewsCount()).getUid())){
				mCurrentIndex = position - rlv_opus.getHeaderViewsCount();
				mOperateDialog.show();
				return true;
			}
			return false;
		}
	};
    
    /**
     * 初始化删除对话框
     */
    private void initDeleteDialog(){
        // The dialog holds a single delete entry; choosing it dismisses the dialog and deletes the
        // row at mCurrentIndex.
        mOperationsList = new ArrayList<TagItem>();
        deleteTag = new TagItem(getString(R.string.delete));
        mOperationsList.add(deleteTag);
        ListDialogAdapter adapter = new ListDialogAdapter(mOperationsList, false, this, false);
        mOperateDialog = new FoxListViewDialog(this, R.string.operation, adapter);
        mOperateDialog.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener(){

            public void onDialogShow() {
                // Refreshes the dialog's list each time it is shown.
                mOperateDialog.flush();
            }

            public void onDialogHide() {
            }
        }).setOnItemClickListener(new AdapterView.OnItemClickListener(){

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                TagItem operationItem = mOperationsList.get(position);
                mOperateDialog.dismiss();
                if(deleteTag.equals(operationItem)){
                   deleteOpus();
                }
            }
        });
    }
	
	private void showOrDownloadFile(final ClassFileDTO bean){
		if (bean != null) {
			// Images are not downloaded; the gallery gets a URL built from the host and file id.
			if (FileUtils.isImage(bean.getSuffix())) {
				//如果是图片,调用图片浏览器
				String url = Constants.buildFileUrl(httpUtils.getHost(),bean.getId());
				GalleryParam param = new GalleryParam();
                param.setUrl(url);
                UIhelper.showPicInGallery(this, GalleryType.tweetImages.getType(), 0, param);
			} else {
				switch (bean.getNotityStatus()) {
				case 0: // 未下载
					// Moving to status 2 before the download starts makes repeated taps show the
					// waiting toast instead of starting a second download.
					bean.setNotityStatus(2);
					LogUtils.v(bean.getId());
					bean.setUrl(Constants.buildFileUrl(httpUtils.getHost(),bean.getId()));
					bean.setSavePath(Constants.buildFilePath());
					bean.setSaveName(bean.getId() + "." + bean.getSuffix());
					bean.setAction("download");
					bean.setModelId(type);
					// This path has the same form isExist checks, so a finished file is recognised
					// as downloaded when its row is drawn again.
					final String filePath = Constants.buildFilePath()
							+ bean.getId() + "." + bean.getSuffix();
					
					OpusFileLoadingWindow window = new OpusFileLoadingWindow(this, type) {
						
						@Override
						public String getFilePath() {
							return filePath;
						}
					};
					window.setOnDownloadListener(new OpusFileLoadingWindow.OnLoadingListener() {
						
						@Override
						public void onFinished(OpusFileLoadingWindow dw) {
							try {
								bean.setNotityStatus(1);
								bean.setSavePath(filePath);
								// The file opens 500 ms after finishing, through mHandler. onPause
								// clears pending callbacks and messages, so leaving the screen
								// inside that window skips the auto-open.
								mHandler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										Message msg = mHandler.obtainMessage();
							    		msg.what = DOWNLOAD_FILE_SUCCESS;
							    		msg.obj = filePath;
							    		mHandler.sendMessage(msg);
									}
								}, 500);
							} catch (Exception e) {
								FoxToast.showWarning(ActivityOpusActivity.this, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
							}
						}
						
						@Override
						public void onError() {
							// Error and cancel both return the status to 0, so the next tap tries
							// the download again.
							bean.setNotityStatus(0);
							FoxToast.showWarning(ActivityOpusActivity.this, R.string.ex_file_file_not_found, Toast.LENGTH_SHORT);
						}
						
						@Override
						public void onCancled() {
							bean.setNotityStatus(0);
						}
					});
					window.download(bean);
					window.show(getWindow().getDecorView());
					break;
				case 1: // 已下载
					// Opens the path stored by isExist or by onFinished.
					FileUtils.openLocalFile(bean.getSavePath(), mContext);
					break;
				case 2: // 下载中
					FoxToast.showToast(mContext, R.string.classfile_down_waiting,
							Toast.LENGTH_SHORT);
					break;
				default:
					break;
				}
			}
		}
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Drops every pending runnable and message, including the delayed auto-open and queued
		// reloads from the observer.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Besides answering, it stores the found path as the bean's save path, which later lets a tap
	 * open the local file.
	 */
	private boolean isExist(ClassFileDTO classFileDTO){
		boolean isExist = false;
		String filePath = Constants.buildFilePath()+classFileDTO.getId()+"."+classFileDTO.getSuffix();
		File file = new File(filePath);
		if(file.exists()){
			isExist = true;
			classFileDTO.setSavePath(filePath);
		}
		return isExist;
	}
	
	/**
	 * Holds the activity weakly, so a message that arrives after the activity is gone is ignored.
	 */
	private static class MHandler extends Handler{
		WeakReference<ActivityOpusActivity> ref;
		
		public MHandler(ActivityOpusActivity a) {
			ref = new WeakReference<ActivityOpusActivity>(a);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final ActivityOpusActivity activity = ref.get();
			if(activity != null){
				switch (msg.what) {
				  case DOWNLOAD_BACK:
				        RemoteManager manager = (RemoteManager) msg.obj;
				        // Reloads page 1 only when no queued remote job of this type is left, so a
				        // batch of jobs triggers one refresh after the last one finishes.
				        List<RemoteJob> remoteJobs = manager.getQueuedRemotes(activity.type);
				        if(CollectionUtils.isEmpty(remoteJobs)){
				            activity.mCurrentPage = 1;
                            activity.requestOpusList();
				        }
				        break;
				case DOWNLOAD_FILE_SUCCESS:
					String filePath = (String) msg.obj;
					try {
						// Failures to open the file are only printed; the case then falls through
						// to default, which just breaks.
						FileUtils.openFile(filePath,AppContext.getInstance());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				default:
					break;
				}
			}
			
		}
	}
	
	private static class MyObserver implements RemotoObserver{
        private WeakReference<ActivityOpusActivity> reference;
        
        public MyObserver(ActivityOpusActivity activity){
            this.reference = new WeakReference<ActivityOpusActivity>(activity);
        }
        
        /**
         * Only FINISHED changes are forwarded. The RemoteManager travels in the message so the
         * handler can check its queue on the main thread.
         */
        public void onRemoteStatusChanged(final RemoteManager manager, OperatingStatus type) {
            if(reference.get() != null && type == OperatingStatus.FINISHED){
                Message message = Message.obtain();
                message.obj = manager;
                message.what = DOWNLOAD_BACK;
                reference.get().mHandler.sendMessage(message);
            }
        }
    }
	
	/**
	 * Matching ignores case. Image suffixes all map to PNG, and audio and video suffixes to VIDEO.
	 * Anything else, including null, becomes LINK, because equalsIgnoreCase(null) is false.
	 */
	private Attachment.Type getFileType(String suffix){
        return "pdf".equalsIgnoreCase(suffix)? Attachment.Type.PDF :
            "ppt".equalsIgnoreCase(suffix)||"pptx".equalsIgnoreCase(suffix) ? Attachment.Type.PPT :
            "xls".equalsIgnoreCase(suffix)||"xlsx".equalsIgnoreCase(suffix) ? Attachment.Type.XLS :
            "doc".equalsIgnoreCase(suffix)||"docx".equalsIgnoreCase(suffix) ? Attachment.Type.DOC :
            "txt".equalsIgnoreCase(suffix)  ? Attachment.Type.TXT :
            "rar".equalsIgnoreCase(suffix)||"zip".equalsIgnoreCase(suffix) ? Attachment.Type.ZIP :
            "png".equalsIgnoreCase(suffix)||"gif".equalsIgnoreCase(suffix)
            ||"bmp".equalsIgnoreCase(suffix)||"jpg".equalsIgnoreCase(suffix)
            ||"jpeg".equalsIgnoreCase(suffix) ? Attachment.Type.PNG:
            "mp3".equalsIgnoreCase(suffix)||"mp4".equalsIgnoreCase(suffix)
            ||"wav".equalsIgnoreCase(suffix)||"avi".equalsIgnoreCase(suffix)
            ||"mov".equalsIgnoreCase(suffix)||"amv".equalsIgnoreCase(suffix)
            ||"dmv".equalsIgnoreCase(suffix)||"wmv".equalsIgnoreCase(suffix)
            ||"rmvb".equalsIgnoreCase(suffix)||"rm".equalsIgnoreCase(suffix)
            ||"3gp".equalsIgnoreCase(suffix)? Attachment.Type.VIDEO :Attachment.Type.LINK;
    }
	
	/**
	 * Action the receiver listens for; the sender puts the file id under the ID key.
	 */
	public static final String CLASS_FILE_BROADCAST_ACTION = "class_file_broadcast_action";
	
	public static final String  ID="file_id";
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {

			// For every list item whose id matches, the status goes back to 0, so its next tap
			// downloads again; the other lines only log.
			String id = intent.getStringExtra(ID);
			if(!StringUtils.isEmpty(id)){
				for (int i = 0; i < mFileList.size(); i++) {
					if(id.equals(mFileList.get(i).getId())){
						mFileList.get(i).setNotityStatus(0);
						LogUtils.e(id);
						LogUtils.e(mFileList.get(i).getId());
					} 
					LogUtils.e(mFileList.get(i).getStatus()+"");
					LogUtils.e(mFileList.get(i).getId());
				}	
			}	
		}
	};
	
}
