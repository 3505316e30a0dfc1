/*
 * Shows the files attached to one activity, either as ordinary works (type 3, paged, with praise)
 * or as activity results (type 5, one unpaged list). The list is fetched through ActivityNetImpl,
 * and every reply comes back to MHandler. MHandler fills mFileList, and OpusAdatepr renders that
 * list. Tapping a row opens an image in the gallery, plays a micro-lesson, or opens or downloads a
 * file. A long press offers deletion, and the praise label toggles a like. mCurrentPage and
 * mCurrentIndex are shared between the requests and the handler, so each reply is applied to
 * whatever page or row those fields hold when it arrives.
 */
package cn.com.belterix.clover.view;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.activity.bean.CheckSucceedBean;
import cn.com.belterix.activity.bean.OpusListBean;
import cn.com.belterix.activity.bean.OpusPraise;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.dialog.OpusFileLoadingWindow;
import cn.com.belterix.clover.manager.dto.AttachmentDTO;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.weike.WeikePlayerActivity;
import cn.com.belterix.weike.bean.WeiKeDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.net.impl.ActivityNetImpl;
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
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.tweet.entity.Attachment;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import cn.com.belterix.util.LogUtils;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.RotateImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the click listener for the upload-progress bar and for the three picker options
 * that onClick dispatches.
 */
public class OpusActivity extends FoxIocActivity implements View.OnClickListener{

	/** 作品列表 */
	@ViewInject(id = R.id.rlv_opus)
	private RefreshListView rlv_opus;
	
	/** 无数据 */
	@ViewInject(id = R.id.layout_no_data)
	private LinearLayout layout_no_data;
	
	/**
	 * Tapping this bar opens the file transfer screen for the current type. initView hides it, and
	 * a micro-lesson reply hides it again.
	 */
	@ViewInject(id = R.id.ll_opus_load)
	private LinearLayout ll_opus_load;
	@ViewInject(id = R.id.pb_opus_load)
	private ProgressBar pb_opus_load;
	@ViewInject(id = R.id.tv_opus_load_name)
	private TextView tv_opus_load_name;
	@ViewInject(id = R.id.tv_opus_load_percents)
	private TextView tv_opus_load_percents;
	
	/**
	 * Extra key read by broadcastReceiver; a broadcast with CLASS_FILE_BROADCAST_ACTION and this
	 * extra resets that file's download state to 0.
	 */
	public static final String ID = "file_id";
	public static final String CLASS_FILE_BROADCAST_ACTION = "class_file_broadcast_action";
	
	/**
	 * Message code sent by mObserver when a remote job finishes; the handler then reloads from
	 * page 0 if no jobs of this type remain queued.
	 */
	private static final int DOWNLOAD_BACK = 0x3E9;
	private HeaderView mHeaderView;
	private ClassFilePopupWindow mFileWindow;
	/**
	 * Zero-based page counter; the request sends mCurrentPage + 1 as "page", so mCurrentPage 0
	 * asks for page 1.
	 */
	private int mCurrentPage;
	/**
	 * Page size; in works mode a reply shorter than this stops further paging.
	 */
	private static final  int OPUS_LIMIT = 20;
	private List<TagItem> mOperationsList;
	private OpusAdatepr mAdpater;
	/**
	 * Backing list of the adapter. List view positions are one higher than indexes here because
	 * the list shows a header row.
	 */
	private List<ClassFileDTO> mFileList;
	private Context mContext;
	/**
	 * Index into mFileList of the row last long-pressed or praised, -1 until one is chosen; the
	 * delete and praise replies read it when they arrive.
	 */
	private int mCurrentIndex = -1;
	private TagItem deleteTag;
	private FoxListViewDialog mOperateDialog;
	private RotateImageView rivRight;
	/**
	 * Set from each list reply. When true, a tap goes to the player, and rows use the micro-lesson
	 * size and suffix.
	 */
	private boolean isMicroResult = false;
	private AppContext mApplication;
	/**
	 * Message code sent 500 ms after a download finishes, carrying the local path to open.
	 */
	private static final int DOWNLOAD_FILE_SUCCESS = 0x3ea;
	/**业务类型 (3:活动，5:活动成果)
	 */
	private int type = 3; 
	/**
	 * Read from the "ativityId" extra, default 0; deleteOpus sends nothing while it is 0.
	 */
	private long activityId;
	private boolean isCreator;
	private boolean isAttend; 
	/**
	 * True switches to results mode: type 5, single-pick choosers, no praise label, no video
	 * option, and the whole list replaced on every reply.
	 */
	private boolean isOpusResult = false;
	/**
	 * True while a request for a page beyond the first is in flight; the network-failure case uses
	 * it to roll mCurrentPage back.
	 */
	private boolean isLoadingMore = false;
	//活动状态
	private int mStatus;
	private ActivityNetImpl mNetImpl;
	@Inject
	private HttpUtils httpUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData uses mHeaderView and rivRight, which
		// initView creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opus_main);
		initView(savedInstanceState);
		initData();
	}

	private void initView(Bundle savedInstanceState) {
		mHeaderView = new HeaderView(this, ViewType.ACTIVITY_OPUS_LIST);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(getString(R.string.show_opus));
		mHeaderView.setOnButtonClickListener(mBackButtonClickListener);
		rivRight = mHeaderView.getRivPlus();
		// The add button starts hidden; initData shows it only for users allowed to upload.
		rivRight.setVisibility(View.GONE);
		ll_opus_load.setVisibility(View.GONE);
	}
	
private void initData() {
	mContext = OpusActivity.this;
	
	mApplication=(AppContext)getApplication();
	// Status 1 with attendance or creator rights shows the add button in works mode.
	mStatus = getIntent().getIntExtra("opus_status", 0);
	mNetImpl = new ActivityNetImpl((AppContext)getApplication(), httpUtils);
	activityId = getIntent().getLongExtra("ativityId", 0);
	// The field's own value (false at this point) is the default when the extra is absent.
	isCreator = getIntent().getBooleanExtra("isCreator", isCreator);
	isAttend =  getIntent().getBooleanExtra("isAttend", isAttend);
	isOpusResult =  getIntent().getBooleanExtra("isOpusResult", isOpusResult);
	mFileList = new ArrayList<ClassFileDTO>();
	ll_opus_load.setOnClickListener(this);
	rlv_opus.setOnTaskDoingListener(new MyTaskDoingListener());
	// The list starts in the refreshing state; the first request itself is sent from onResume,
	// because mFileList is still empty there.
	rlv_opus.showHeaderView();
	rlv_opus.startLoadingAnimation();
	rlv_opus.removeFooterView();
	rlv_opus.setOnItemClickListener(mItemClickListener);
	rlv_opus.setOnItemLongClickListener(mItemLongClickListener);
	
		//显示右上角
		if(isOpusResult) {
			if(isCreator){
				rivRight.setVisibility(View.VISIBLE);
				rivRight.setOnClickListener(mRightClickListener);
			}
			//活动成果
			type = 5;
			mHeaderView.setTitle(getString(R.string.activity_result));
		}else if(mStatus == 1 && (isAttend || isCreator)) {
			rivRight.setVisibility(View.VISIBLE);
			rivRight.setOnClickListener(mRightClickListener);
		}
		
	initDeleteDialog();
	// Registered here and unregistered in onDestroy, so the two calls pair over the activity's
	// lifetime.
	registBoradCast();
	
}


private void registBoradCast() {
	IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction(CLASS_FILE_BROADCAST_ACTION);
	registerReceiver(broadcastReceiver, intentFilter);
	}

private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts one because position 0 of the list view is the header row.
		ClassFileDTO item = mFileList.get(position - 1);
		//活动成果---微课
		if(OpusActivity.this.isMicroResult){
			if(item.getMicro() != null){
				Intent intent = new Intent();
				Bundle b = new Bundle();
				WeiKeDTO dto = item.getMicro();
				// When only the play URL is set, it is copied into filepath so the player receives
				// a path.
				if(dto.getPlayUrl() != null && dto.getFilepath() == null){
					dto.setFilepath(dto.getPlayUrl());
				}
				b.putParcelable("WeiKeDTO", dto);
				intent.setClass(OpusActivity.this, WeikePlayerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtras(b);
				startActivity(intent);
			}else{
				FoxToast.showWarning(OpusActivity.this, getString(R.string.access_weike_failed),2000);
			}
		}else{
			showOrDownloadFile(item);
		}
	}
	};
	
	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			//只有创建者和发表人可以删除
			if (OpusActivity.this.isCreator || mApplication.getHost().getId().equals(mFileList.get(position - 1).getUid())) {
				// Remembered so deleteOpus and the delete reply act on this row.
				mCurrentIndex = position -1;
				mOperateDialog.show();
				return true;
			}
			return false;
		}
	};

	private BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A missing or empty id is ignored. Every entry with a matching id is set to 0, so its
			// next tap downloads again.
			String id = intent.getStringExtra(ID);
			if (StringUtils.isEmpty(id)) {
				return;
			}
			for (int i = 0; i < mFileList.size(); i++) {
				if (id.equals(mFileList.get(i).getId())) {
					mFileList.get(i).setNotityStatus(0);
					LogUtils.e(id);
					LogUtils.e(mFileList.get(i).getId());
				}
				LogUtils.e(mFileList.get(i).getStatus() + "");
				LogUtils.e(mFileList.get(i).getId());
			}
		}
	};
	
	private HeaderView.OnButtonClickListener mBackButtonClickListener = new HeaderView.OnButtonClickListener() {
		
		@Override
		public boolean onClick(View view) {
			
				return false;
		}

	};
	
	private View.OnClickListener mRightClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The popup is created once and reused; in results mode the video option is hidden
			// before each show.
			if (mFileWindow == null) {
				mFileWindow = new ClassFilePopupWindow(OpusActivity.this, rivRight);
			}
			//如果是活动成果，不显示视频选项
			if(OpusActivity.this.isOpusResult) {
				mFileWindow.hideVideoView();
			}
			mFileWindow.show();
		}
	};

	
	@Override
	public void onClick(View v) {
		// Each picker option dismisses the popup before opening its chooser.
		switch (v.getId()) {
		
		case R.id.respondFile:
			if(mFileWindow!=null){
				mFileWindow.dismiss();
			}
			gotoMediaFile();
			break;
		case R.id.respondPic:
			if(mFileWindow!=null){
				mFileWindow.dismiss();
			}
			gotoMediaImage();
			break;
		case R.id.respondVideo:
			if(mFileWindow!=null){
				mFileWindow.dismiss();
			}
			gotoMediaVideo();
			break;
		case R.id.ll_opus_load:
			// type is 3 or 5, so the transfer screen is opened for the current mode.
			UIhelper.gotoClassFilesDown(this,type);
			break;
		}
	}
	/**
	 * 跳到选择文件页面
	 */
	private void gotoMediaFile() {
		Intent intent = new Intent(this, ChooseFileActivity.class);
		intent.putExtra("id", activityId);
		if(isOpusResult) {
			intent.putExtra("isOpusResult", true);
			intent.putExtra("maxSize", 1);
		}
		startActivity(intent);
	}
	
	/**
	 * 跳到选择图片页面
	 */
	private void gotoMediaImage() {
		Intent intent = new Intent();
		intent.setClass(this, ChooseBitmapActivity.class);
		intent.putExtra("id", activityId);
		if(isOpusResult) {
			intent.putExtra("isOpusResult", true);
			intent.putExtra("maxSize", 1);
		}
		startActivity(intent);
	}
	
	/**
	 * 跳到选择视频页面
	 */
	private void gotoMediaVideo() {
		Intent intent = new Intent();
		intent.setClass(this, ChooseVideoActivity.class);
		intent.putExtra("id", activityId);
		if(isOpusResult) {
			intent.putExtra("isOpusResult", true);
			intent.putExtra("maxSize", 1);
		}
		startActivity(intent);
	}

	/**
	 * 删除活动成果
	 */
	private void deleteOpus() {
		// Nothing is sent without an activity id, a selected row and a non-empty list.
		if (0 == activityId || mCurrentIndex == -1 || CollectionUtils.isEmpty(mFileList)) {
			return;
		}
		ClassFileDTO bean = mFileList.get(mCurrentIndex);
		//如果是活动成果
		if(OpusActivity.this.isOpusResult){
			// Results are deleted by file id, and ordinary works by rid; mHandler receives the
			// reply either way.
			mNetImpl.deleteOpusResult(activityId + "",bean.getId(),mHandler);
		}else{
			mNetImpl.deleteOpus(activityId + "",bean.getRid() ,mHandler);
		}
		
	}
	/**
	 * 创建删除Dialog
	 */
	private void initDeleteDialog() {
		// The dialog holds a single delete item, and the click handler compares against deleteTag
		// to recognise it.
		mOperationsList = new ArrayList<TagItem>();
		deleteTag = new TagItem(getString(R.string.delete));
		mOperationsList.add(deleteTag);
		ListDialogAdapter adapter = new ListDialogAdapter(mOperationsList,
				false, this, false);
		mOperateDialog = new FoxListViewDialog(this, R.string.operation, adapter);
		mOperateDialog.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {

			@Override
			public void onDialogShow() {
				// flush runs on every show, before the user can pick.
				mOperateDialog.flush();
			}

			@Override
			public void onDialogHide() {
			}
		}).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				TagItem operationItem = mOperationsList.get(position);
				mOperateDialog.dismiss();
				if (deleteTag.equals(operationItem)) {
					deleteOpus();
				} 
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The observer is registered on each resume and deregistered only in onDestroy. The list
		// is fetched only while mFileList is empty, so returning from a chooser does not reload a
		// filled list.
		mApplication.getRemoteManager().registerRemoteObserver(mObserver);
		if(mFileList.isEmpty()){
			requestOpusList();
		}
		
	}
	private void changeUI() {
		// The adapter is created on the first reply that has data; later calls only refresh the
		// rows.
		if (mAdpater == null) {
			mAdpater = new OpusAdatepr();
			rlv_opus.setAdapter(mAdpater);
		}else{
			mAdpater.notifyDataSetChanged();
		}
		
}
	
	/**
	 * 请求活动成果列表
	 */
	private void requestOpusList() {
		// Any page past the first counts as loading more; a refresh at page 0 clears the flag.
		isLoadingMore = mCurrentPage > 0;
		//如果是活动成果
		if(OpusActivity.this.isOpusResult){
			// Results mode fetches the whole list at once, with no page or limit parameters.
			mNetImpl.requestOpusResultList(activityId + "", mHandler);
		}else{
			Map<String, Object> map = initMap();
			map.put("id", activityId);
			// Example: with mCurrentPage 2 this sends page 3 and limit 20.
			map.put("page", (mCurrentPage + 1));
			map.put("limit", OPUS_LIMIT);
			mNetImpl.requestOpusList(map,mHandler);
		}
		
	}
	
	private Map<String, Object> initMap() {
		return new HashMap<String, Object>();
	}
	
	@Override
	protected void onDestroy() {
		mApplication.getRemoteManager().deregisterRemoteObserver(mObserver);
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	
	/**
	 * Holds the activity weakly so queued messages do not keep it alive; a message arriving after
	 * it is collected is dropped.
	 */
	private static class MHandler extends Handler{
		WeakReference<OpusActivity> ref;

		public MHandler(OpusActivity activity) {
			ref = new WeakReference<OpusActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			OpusActivity activity = ref.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				//活动成果列表
				case 12: {
					activity.isLoadingMore = false;
					activity.rlv_opus.refreshingDataComplete();
					activity.layout_no_data.setVisibility(View.GONE);
					OpusListBean bean = (OpusListBean) msg.obj;
					// A null reply means nothing to show: paging stops, and on the first page the
					// empty view appears.
					if(bean == null) {
						activity.rlv_opus.loadMoreDataComplete();
						activity.rlv_opus.noMoreDataToBeLoaded();
						if(activity.mCurrentPage == 0){
							activity.layout_no_data.setVisibility(View.VISIBLE);
						}
						return;
					}
					List<AttachmentDTO> classFileList = bean.getList();
					activity.isMicroResult = bean.isMicroResult();
					if(activity.isMicroResult){
						//微课：不显示上传入口和右上角按钮
						activity.ll_opus_load.setVisibility(View.GONE);
						activity.rivRight.setVisibility(View.GONE);
					}
					if (classFileList != null && !classFileList.isEmpty() ) {
						ClassFileDTO classFile;
						// The first page, or any reply in results mode, replaces the list; later
						// pages append.
						if(activity.mCurrentPage == 0 || activity.isOpusResult){
							activity.mFileList.clear();
							for (AttachmentDTO file : classFileList) {
								classFile=ActivityConstant.attachment2ClassFile(file);
								activity.mFileList.add(classFile);
							}
						}else{
							for (AttachmentDTO file : classFileList) {
								classFile=ActivityConstant.attachment2ClassFile(file);
								activity.mFileList.add(classFile);
							}
						}
						activity.changeUI();
						activity.rlv_opus.loadMoreDataComplete();
						// Paging ends in results mode, or when a page is short. Example: 13 items
						// stops paging, while exactly 20 allows one more request; if that request
						// returns empty, the else branch stops paging.
						if(activity.isOpusResult || classFileList.size()<OPUS_LIMIT){
							activity.rlv_opus.noMoreDataToBeLoaded();
						}
					} else {
						activity.rlv_opus.loadMoreDataComplete();
						activity.rlv_opus.noMoreDataToBeLoaded();
						if(activity.mCurrentPage == 0){
							activity.layout_no_data.setVisibility(View.VISIBLE);
						}
					}
					
					break;
				}
				//删除结果
				case 13 : {
					// On success the remembered row is removed and the list redrawn; on failure
					// the server message is shown.
					CheckSucceedBean checkBean = (CheckSucceedBean) msg.obj;
					if (checkBean.isSuccess()) {
						if (activity.mCurrentIndex != -1) {
							activity.mFileList.remove(activity.mCurrentIndex);
							//如果不是活动成果
							if(!activity.isOpusResult) {
								Message message = new Message();
								// Only for ordinary works: observers are told through
								// TYPE_ACTIVITY_OPUS_DELETE_SUCCESS after a delete, never for
								// activity results.
								message.what = MsgObservable.TYPE_ACTIVITY_OPUS_DELETE_SUCCESS;
								MsgObservable.getInstance().notifyMsgObservers(message);
							}
							activity.changeUI();
							FoxToast.showToast(activity,activity.getString(R.string.delete_activity_opus_success), Toast.LENGTH_SHORT);
						}
					} else {
						FoxToast.showWarning(activity, checkBean.getMsg(), Toast.LENGTH_SHORT);
					}
					break;
				}
				//点赞结果
				case 15: {
					OpusPraise opusPraise = (OpusPraise) msg.obj;
					if (opusPraise.isSuccess()) {
						if (activity.mCurrentIndex != -1) {
							// The like count is taken from the server, while the loved flag is
							// flipped locally from its previous value (above 0 becomes 0,
							// otherwise 1).
							activity.mFileList.get(activity.mCurrentIndex).setLovedCount(opusPraise.getLovedCount());
							//如果已赞变成取消赞
							if (activity.mFileList.get(activity.mCurrentIndex).getLoved() > 0) {
								activity.mFileList.get(activity.mCurrentIndex).setLoved(0);
								FoxToast.showToast(activity,
										activity.getString(R.string.item_tweet_cancel_praise_success),
										1000);
							} else {
								activity.mFileList.get(activity.mCurrentIndex).setLoved(1);
								FoxToast.showToast(activity,
										activity.getString(R.string.item_tweet_praise_success),
										1000);
							}
							activity.changeUI();
						}
					} else {
						FoxToast.showWarning(activity, opusPraise.getMessage(), Toast.LENGTH_SHORT);
					}
					break;
				}
				// 请求互联网失败
				case 999: {
					// The page is rolled back only if a load-more request was in flight. Example:
					// loading more moved 2 to 3 and sent page 4; the failure sets it back to 2, so
					// the next load-more asks for page 4 again.
					activity.rlv_opus.refreshingDataComplete();
					if (activity.isLoadingMore) {
						activity.isLoadingMore = false;
						activity.mCurrentPage = activity.mCurrentPage - 1;
						activity.rlv_opus.loadMoreDataComplete();
					}
					FoxToast.showWarning(activity,
							activity.getResources()
							.getString(
									R.string.check_network_status), Toast.LENGTH_SHORT);
					break;
				}
				//远程任务完成，队列为空时刷新列表
				case DOWNLOAD_BACK:{
					// The reload waits until the manager has no queued jobs for the current type.
					RemoteManager manager = (RemoteManager) msg.obj;
					List<RemoteJob> remoteJobs = manager.getQueuedRemotes(activity.type);
					if(CollectionUtils.isEmpty(remoteJobs)){
						// Resetting to 0 makes the reply replace the list rather than append.
						activity.mCurrentPage = 0;
						activity.requestOpusList();
					}
					break;
				}
				//下载完成后打开文件
				case DOWNLOAD_FILE_SUCCESS:{
					String filePath = (String) msg.obj;
					try {
						// A missing file or a missing viewer app is only printed, with no message
						// to the user.
						FileUtils.openFile(filePath, AppContext.getInstance());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}

	/**
	 * Created with the activity, so it runs on the thread that builds the activity.
	 */
	Handler mHandler = new MHandler(this);
	
	private class MyTaskDoingListener implements RefreshListView.OnTaskDoingListener {

		@Override
		public void refreshingData(RefreshListView view) {
			// Pull-to-refresh restarts at page 0, so the reply replaces the list.
			mCurrentPage = 0;
			requestOpusList();
		}
		@Override
		public void loadMoreData(RefreshListView view) {
			// Incremented before the request; a failed request rolls it back.
			mCurrentPage = mCurrentPage + 1;
			requestOpusList();
		}

	}

	/**
	 * Reads mFileList directly, so changeUI must follow every change to that list.
	 */
	private class OpusAdatepr extends BaseAdapter {
		
		@Override
		public int getCount() {
			 return mFileList.size(); 
			
		}

		@Override
		public Object getItem(int position) {
			return  mFileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View converView, ViewGroup parent) {
			// Recycled row views are reused; every field below is reset on each bind.
			if (converView == null) {
				converView = View.inflate(OpusActivity.this, R.layout.opus_list_item, null);
			}
			ImageView iv_opus_item_icon = ViewHolderUtil.get(converView, R.id.iv_opus_item_icon);
			TextView tv_opus_item_file_name = ViewHolderUtil.get(converView, R.id.tv_opus_item_file_name);
			TextView tv_opus_item_file_size = ViewHolderUtil.get(converView, R.id.tv_opus_item_file_size);
			TextView tv_opus_item_file_from = ViewHolderUtil.get(converView, R.id.tv_opus_item_file_from);
			final TextView tv_opus_item_file_praise = ViewHolderUtil.get(converView, R.id.tv_opus_item_file_praise);

			final ClassFileDTO bean = mFileList.get(position);
			
			String fileName;
			String strSuffix;
			String fileSize;
			//微课信息
			if(isMicroResult) {
				if(bean.getMicro() != null){
					// The micro-lesson size arrives as a string and is parsed into a long before
					// formatting.
					fileSize = FileUtils.formatFileSize(Long.parseLong(bean.getMicro().getSize()));
					strSuffix = bean.getMicro().getSuffix();
				}else{
					strSuffix = bean.getSuffix();
					fileSize = FileUtils.formatFileSize(bean.getSize());
				}
			}else{
				strSuffix = bean.getSuffix();
				fileSize = FileUtils.formatFileSize(bean.getSize());
			}
			
			//如果是活动成果，就不显示赞
			if(isOpusResult){
				tv_opus_item_file_praise.setVisibility(View.GONE);
			}else{
				tv_opus_item_file_praise.setVisibility(View.VISIBLE);
			}
			
			// Shows name plus suffix; micro-lesson link rows overwrite this with the bare name
			// further down.
			fileName = bean.getName()+ "." +strSuffix;
			tv_opus_item_file_name.setText(fileName);
			tv_opus_item_file_size.setText(fileSize);
			tv_opus_item_file_from.setText(bean.getAuthorName());
			// A local copy found by isExist switches the row to status 1, so a tap opens it
			// instead of downloading.
			if (isExist(bean)) {//判断文件是否存在，若已存在不用下载可直接打开
				bean.setNotityStatus(1);
			}
			
			// The icon is chosen from the suffix; an unknown suffix maps to LINK and gets the
			// unknown icon.
			Attachment.Type fileType = getFileType(strSuffix);
			if(fileType == Attachment.Type.DOC){
					iv_opus_item_icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_file_doc));
			}else if(fileType == Attachment.Type.PPT) {
				iv_opus_item_icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_file_ppt));
			}else if(fileType == Attachment.Type.TXT) {
				iv_opus_item_icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_file_txt));
			}else if(fileType == Attachment.Type.XLS) {
				iv_opus_item_icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_file_excel));
			}else if(fileType == Attachment.Type.ZIP) {
				iv_opus_item_icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_file_rar));
			}else if(fileType == Attachment.Type.PNG) {
				iv_opus_item_icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_file_image));
			}else if(fileType == Attachment.Type.VIDEO) {
				iv_opus_item_icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_files_vedio));
			}else if(fileType == Attachment.Type.PDF) {
				iv_opus_item_icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_file_pdf));
			}else {
				// In micro-lesson mode an unrecognised suffix shows the bare name and a "from web"
				// label instead of the size.
				if(isMicroResult && fileType==Attachment.Type.LINK) {
					tv_opus_item_file_name.setText(bean.getName());
					tv_opus_item_file_size.setText(getString(R.string.opus_from_web));
				}
				iv_opus_item_icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.file_icon_unknow));
			}
			
			tv_opus_item_file_praise.setText(bean.getLovedCount() + "");
			//先设置为可点击
			tv_opus_item_file_praise.setClickable(true);
			if (bean.getLoved() > 0) {
				Drawable left=getResources().getDrawable(R.drawable.ic_praise_p);  
				left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());  
				tv_opus_item_file_praise.setCompoundDrawables(left, null, null, null);
			} else {
				Drawable left=getResources().getDrawable(R.drawable.ic_praise_n);  
				left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());  
				tv_opus_item_file_praise.setCompoundDrawables(left, null, null,null );
			}
			
			
			tv_opus_item_file_praise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setClickable(false);
					// Records the row so the praise reply updates it, then sends both the id and
					// the rid.
					mCurrentIndex = position;
					mNetImpl.praiseOpus(bean.getId(),bean.getRid(), mHandler);
				}
			});
			return converView;
		}
	}
	
	/**
	 * The path is the download folder plus id, a dot and suffix. This is the same name the
	 * download in showOrDownloadFile saves to, so a downloaded file is found on the next bind.
	 */
	private boolean isExist(ClassFileDTO classFileDTO) {
		boolean isExist = true;
		String filePath = Constants.buildFilePath() + classFileDTO.getId() + "." + classFileDTO.getSuffix();
		File file = new File(filePath);
		if (file.exists()) {
			classFileDTO.setSavePath(filePath);
		} else {
			isExist = false;
		}
		return isExist;
	}
	
	private void showOrDownloadFile(final ClassFileDTO bean) {
		if (bean != null) {
			// Images are not downloaded; the gallery loads them by URL.
			if(FileUtils.isImage(bean.getSuffix())) {
				String url = Constants.buildFileUrl(httpUtils.getHost(), bean.getId());
				
				GalleryParam param = new GalleryParam();
				param.setUrl(url);
				UIhelper.showPicInGallery(this,GalleryType.tweetImages.getType(),0,param);
			}else {
				// 1: 已下载，直接打开；0: 未下载；2: 等待下载
				switch (bean.getNotityStatus()) {
				case 1:
					FileUtils.openLocalFile(bean.getSavePath(), mContext);
					break;
				case 0:
					// Marking the row as waiting before the download starts makes another tap
					// during the download show the waiting toast instead.
					bean.setNotityStatus(2);
					LogUtils.v(bean.getId());
					bean.setUrl(Constants.buildFileUrl(httpUtils.getHost(), bean.getId()));
					bean.setSavePath(Constants.buildFilePath());
					bean.setSaveName(bean.getId() + "." + bean.getSuffix());
					bean.setAction("download");
					bean.setModelId(type);
					final String filePath = Constants.buildFilePath() + bean.getId() + "." + bean.getSuffix();
					
					// The window is told the same path the file will be saved to and opened from.
					OpusFileLoadingWindow window = new OpusFileLoadingWindow(this, type){
						@Override
						public String getFilePath() {
							return filePath;
						}
					};
					window.setOnDownloadListener(new OpusFileLoadingWindow.OnLoadingListener() {
						@Override
						public void onFinished(OpusFileLoadingWindow dw) {
							try {
								// The status and path are updated first; after 500 ms the open
								// message is sent. A pause within that delay removes the pending
								// runnable, so the file is not opened.
								bean.setNotityStatus(1);
								bean.setSavePath(filePath);
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										Message msg = mHandler.obtainMessage();
										msg.what = DOWNLOAD_FILE_SUCCESS;
										msg.obj = filePath;
										mHandler.sendMessage(msg);
									}
								}, 500);
							}catch (Exception e) {
								FoxToast.showWarning(OpusActivity.this, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
							}
						}
						@Override
						public void onError() {
							// An error or a cancel resets the row to 0, so a new tap retries the
							// download.
							bean.setNotityStatus(0);
							FoxToast.showWarning(OpusActivity.this, R.string.ex_file_file_not_found, Toast.LENGTH_SHORT);
						}
						@Override
						public void onCancled() {
							bean.setNotityStatus(0);
						}
					});
					window.download(bean);
					window.show(getWindow().getDecorView());
					break;
				case 2:
					FoxToast.showToast(mContext, R.string.classfile_down_waiting, Toast.LENGTH_SHORT);
					break;
				}
			}
		}
	}
	/**
	 * Matching ignores case, and the default is LINK. Example: "JPEG" maps to PNG, while null or
	 * "psd" stays LINK.
	 */
	private Attachment.Type getFileType(String strSuffix){
		Attachment.Type fileType = Attachment.Type.LINK;
		if("pdf".equalsIgnoreCase(strSuffix)) {
			fileType = Attachment.Type.PDF;
		}else if("ppt".equalsIgnoreCase(strSuffix) || "pptx".equalsIgnoreCase(strSuffix)) {
			fileType = Attachment.Type.PPT;
		}else if("xls".equalsIgnoreCase(strSuffix) || "xlsx".equalsIgnoreCase(strSuffix)) {
			fileType = Attachment.Type.XLS;
		}else if("doc".equalsIgnoreCase(strSuffix) || "docx".equalsIgnoreCase(strSuffix)){
			fileType = Attachment.Type.DOC;
		}else if("txt".equalsIgnoreCase(strSuffix)) {
			fileType = Attachment.Type.TXT;
		}else if("rar".equalsIgnoreCase(strSuffix) || "zip".equalsIgnoreCase(strSuffix)) {
			fileType = Attachment.Type.ZIP ;
		}else if("png".equalsIgnoreCase(strSuffix) || "gif".equalsIgnoreCase(strSuffix)
				|| "bmp".equalsIgnoreCase(strSuffix) || "jpg".equalsIgnoreCase(strSuffix)
				|| "jpeg".equalsIgnoreCase(strSuffix)) {
			fileType = Attachment.Type.PNG;
		}else if("mp3".equalsIgnoreCase(strSuffix) || "mp4".equalsIgnoreCase(strSuffix)
				|| "wav".equalsIgnoreCase(strSuffix) || "avi".equalsIgnoreCase(strSuffix)
				|| "mov".equalsIgnoreCase(strSuffix) || "amv".equalsIgnoreCase(strSuffix)
				|| "dmv".equalsIgnoreCase(strSuffix) || "wmv".equalsIgnoreCase(strSuffix)
				|| "rmvb".equalsIgnoreCase(strSuffix) || "rm".equalsIgnoreCase(strSuffix)
				|| "3gp".equalsIgnoreCase(strSuffix)) {
			fileType = Attachment.Type.VIDEO;
		}
		return fileType;
	}
	
	private RemotoObserver mObserver = new RemotoObserver() {
		
		@Override
		public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
			// Only the FINISHED status is forwarded; the manager travels as the message object so
			// the handler can check the queue.
			if (type == OperatingStatus.FINISHED) {
				Message message= Message.obtain();
				message.obj = manager;
				message.what = DOWNLOAD_BACK;
				mHandler.sendMessage(message);
			}
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
		// Drops every message and runnable still queued at pause time, including a pending file
		// open; replies sent after the pause are still delivered.
		mHandler.removeCallbacksAndMessages(null);
	}
	

}
