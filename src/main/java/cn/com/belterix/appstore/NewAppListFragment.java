/*
 * Shows the user's apps and the system apps in two four-column grids, and opens the screen, web
 * page or external app that each one stands for. App lists arrive through loadComplete from the
 * presenter, which setPresenter must hand over before onCreate. Both adapters wrap the same two
 * list instances, so every refresh changes those lists in place. A long press turns on edit mode,
 * where taps are ignored and a further long press starts a drag that reorders a list. Missing APKs
 * are downloaded through the remote manager, whose observer sends progress snapshots to MHandler;
 * MHandler updates item status, refreshes the grids and starts installation at 100 percent.
 */
package cn.com.belterix.appstore;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.account.AccountConfig;
import cn.com.belterix.activity.ActivityIndexActivity;
import cn.com.belterix.announ.AnnouncementMainActivity;
import cn.com.belterix.appstore.bean.ClassApp;
import cn.com.belterix.calendar.MonthFragment;
import cn.com.belterix.calendar.WeekFragment;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.view.ChannelActivity;
import cn.com.belterix.clover.view.FleafWebView;
import cn.com.belterix.clover.view.GrowthRecordActivity;
import cn.com.belterix.clover.view.NewTimeTableView;
import cn.com.belterix.clover.view.RssListView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.course.CourseListFragment;
import cn.com.belterix.course.ParentCourseActivity;
import cn.com.belterix.courseelective.CourseElectiveGuideActivity;
import cn.com.belterix.homework.ui.HomeWorkListActivity;
import cn.com.belterix.homework.ui.HomeWorkListFragment;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.mail.view.MailMainActivity;
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskIndexActivity;
import cn.com.belterix.schoolreport.ExamResultsFragment;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.weike.WeikeIndexActivity;
import cn.com.belterix.xiaona.BookListFragment;

import com.google.zxing.CaptureActivity;
import com.iflytek.sunflower.FlowerCollector;
import com.torrevio.view.BaseActivity;
import com.torrevio.view.BaseFragment;
import com.tencent.stat.StatService;
import com.tools.FileUtils;
import com.utils.BitmapManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class NewAppListFragment extends BaseFragment implements LoadContract.View<LoadAppPresenter> {

	@Bind(R.id.header_back)
	View back;
	@Bind(R.id.tv_back)
	TextView cancelAction;
	@Bind(R.id.header_title)
	TextView titleText;
	@Bind(R.id.header_operate)
	TextView confirmAction;
	@Bind(R.id.more)
	View moreAction;
	@Bind(R.id.container)
	View container;
	@Bind(R.id.myAppLay)
	View myAppLay;
	@Bind(R.id.sysAppLay)
	View sysAppLay;
	@Bind(R.id.myAppList)
	RecyclerView myAppRv;
	@Bind(R.id.sysAppList)
	RecyclerView sysAppRv;

	/**
	 * Each grid has its own drag helper, so a drag can only reorder items within the list it
	 * started in.
	 */
	private ItemTouchHelper mAppItemTouchHelper,sysAppItemTouchHelper;
	private LoadAppPresenter presenter;

	/**
	 * These two list objects are never replaced, because the adapters, the drag callback and the
	 * handler all hold or read them; updates must clear and refill them.
	 */
	private List<ClassApp> myAppList = new ArrayList<>();
	private List<ClassApp> sysAppList = new ArrayList<>();
	private AppContext appContext = AppContext.getInstance();
	private SettingManager setting = appContext.getSettingManager();
	/**
	 * While true, item taps are ignored, delete icons show on non-system apps and long presses
	 * start drags. It changes only through setEditModel.
	 */
	private boolean inEditMode ;
	/**
	 * Reacts to changes in the remote manager's queue for model id 7, the same id that
	 * showDownloadAPKDialog gives its downloads. An empty queue produces no message.
	 */
	private RemotoObserver observer = new RemotoObserver() {
		@Override
		public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {

			ArrayList<RemoteJob> queued = manager.getQueuedRemotes(7);
			if(queued.size() == 0)
				return;
			Message message = mHandler.obtainMessage();
			if(OperatingStatus.ERRED == type) {
				// Copies the jobs before deleting them, so the deletion loop never walks a list it
				// may be changing. On error every queued download is dropped and the handler
				// resets all items.
				List<RemoteJob> queuedCopy = new ArrayList<>();
				for (RemoteJob job : queued) {
					queuedCopy.add(job);
				}
				for(RemoteJob job : queuedCopy){
					manager.deleteRemote(job);
				}
				message.what = MSG_NOTIFY_NET_ERROR;
			}else {
				// Builds plain ClassApp snapshots that hold only id and progress, so the handler
				// reads values fixed at this moment instead of live jobs.
				ArrayList<ClassApp> queuedCopy = new ArrayList<>();
				for (RemoteJob job : queued) {
					ClassApp tmp = new ClassApp();
					tmp.setProgress(job.getProgress());
					tmp.setId(job.getClassFile().getId());
					queuedCopy.add(tmp);
				}
				message.obj = queuedCopy;
				message.what = MSG_NOTIFY_PROGRESSBAR;
			}

			// Goes through mHandler so item status and adapter refreshes run on the handler's
			// thread rather than inside this callback.
			mHandler.sendMessage(message);


		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// presenter must already be set by setPresenter, and the lists passed here are the same
		// instances the adapters later wrap.
		presenter.init(myAppList,sysAppList);
		// Paired with the deregistration in onDestroy.
		appContext.getRemoteManager().registerRemoteObserver(observer);
	}

	@Nullable
	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_app_list, container, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handledKey = true;
		// In edit mode, back only leaves edit mode and reports the key as handled; otherwise the
		// base class decides.
		if (keyCode == KeyEvent.KEYCODE_BACK && inEditMode) {
			setEditModel(false, true);
		} else {
			handledKey = super.onKeyDown(keyCode, event);
		}
		return handledKey;
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The more button is only wired in cloud-school mode. There, during editing, it ends edit
		// mode instead of opening the store.
		if(setting.isCloudSchool()) {
			moreAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(inEditMode){
					setEditModel(false,true);
					}else if (!appContext.isNetworkConnected()){
						UIhelper.showConnectError(getActivity());
					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(), AppStoreActivity.class);
						startActivity(intent);
					}
				}
			});
		}else {
			moreAction.setVisibility(View.GONE);
		}
		back.setVisibility(View.GONE);
		titleText.setText(R.string.widget_apps);
		// Tapping the container background ends edit mode.
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditModel(false,true);
			}
		});

		// Hidden if empty when the view is created; loadComplete shows or hides it again after
		// each load.
		if(sysAppList.size()== 0 ){
			sysAppLay.setVisibility(View.GONE);
		}
		// The adapters exist only from this point, so loadComplete and the handler need the view
		// to have been created before they refresh.
		myAppAdapter = new AppAdapter(myAppList);
		GridLayoutManager myAppManager = new GridLayoutManager(getContext(),4);
		myAppRv.setLayoutManager(myAppManager);
		myAppRv.setAdapter(myAppAdapter);
		sysAppAdapter = new AppAdapter(sysAppList);
		GridLayoutManager sysAppManager = new GridLayoutManager(getContext(),4);
		sysAppRv.setLayoutManager(sysAppManager);
		sysAppRv.setAdapter(sysAppAdapter);

		// Each listener gets its RecyclerView so that onItemClick can tell which list a position
		// belongs to.
		myAppRv.addOnItemTouchListener(new OnItemClickListener(myAppRv));
		sysAppRv.addOnItemTouchListener(new OnItemClickListener(sysAppRv));

		// 注册拖放的回调接口
		sysAppItemTouchHelper = new ItemTouchHelper(new Callback());
		mAppItemTouchHelper = new ItemTouchHelper(new Callback());
		// 重要：将拖放与 RecyclerView 绑定
		sysAppItemTouchHelper.attachToRecyclerView(sysAppRv);
		mAppItemTouchHelper.attachToRecyclerView(myAppRv);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops progress callbacks once the fragment is destroyed. Messages already queued are
		// still guarded by MHandler's weak reference.
		appContext.getRemoteManager().deregisterRemoteObserver(observer);
	}

	@Override
	public void setPresenter(LoadAppPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void loadComplete(List<ClassApp> result) {

		// The user's list always starts with AppLoader's local entries. Only in cloud-school mode
		// is each loaded app then split: it goes to the system list if isSysApp, and is appended
		// to the user's list otherwise. Without cloud-school mode, result is not used and
		// sysAppList stays empty. Example: two local entries plus a result of [A system, B] gives
		// a myAppList of three and a sysAppList of [A].
		myAppList.clear();
		myAppList.addAll(AppLoader.getInstance().localData);

		sysAppList.clear();
		if(setting.isCloudSchool()) {
			for (ClassApp app : result) {
				if (app.isSysApp()) {
					sysAppList.add(app);
				} else {
					myAppList.add(app);
				}
			}
			myAppAdapter.notifyDataSetChanged();
			sysAppAdapter.notifyDataSetChanged();
		}else {
			myAppAdapter.notifyDataSetChanged();
		}
		if(sysAppList.size()== 0 ){
			sysAppLay.setVisibility(View.GONE);
		}else {
			sysAppLay.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void openH5App(ClassApp item) {
		UIhelper.goToWebView(getActivity(), item.getUrl(),
				item.getName() , false);
	}

	/**
	 * refreshList rebinds both grids so the delete icons follow the new mode.
	 */
	private void setEditModel(boolean model,boolean refreshList){
		inEditMode = model;
		if(refreshList) {
			myAppAdapter.notifyDataSetChanged();
			sysAppAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Switches the shared Constants.leXueHost, which later screens read, between the school and
	 * district hosts.
	 */
	public void setHost(boolean isSchool){
		if(isSchool){
			Constants.leXueHost = AccountConfig.INSTANCE.schoolHost;
		} else {
			Constants.leXueHost = AccountConfig.INSTANCE.districtHost;
		}
	}

	/**
	 * Launches the prepared intent. If no activity handles it, a status of 1 means a download for
	 * this item is already running, so the user is offered a cancel; otherwise the user is offered
	 * a download of the APK at the item's url.
	 */
	private void tryToOpenThirdPartyAPP(final ClassApp item,Intent i){
		try {
			startActivity(i);
		}catch (ActivityNotFoundException e){
			if(item.getStatus() == 1){
				showCancelDownloadAPKDialog(item);
			}else {
				showDownloadAPKDialog(item);
			}

		}
	}

	private void showDownloadAPKDialog(final ClassApp item){
		FoxConfirmDialog foxDialog = new FoxConfirmDialog(getActivity(),
				R.string.sys_exit_title,
				R.string.app_not_install_tip);
		foxDialog.setCanceledOnTouchOutside(true);
		foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Marks the item as downloading before queuing it, so a second tap on the
				// still-missing app offers a cancel instead of a second download.
				item.setStatus(1);
				ClassFileDTO classFileDTO = new ClassFileDTO();
				classFileDTO.setId(item.getId());
				classFileDTO.setSuffix("apk");
				classFileDTO.setNotityStatus(2);
				classFileDTO.setUrl(item.getUrl());
				classFileDTO.setSavePath(Constants.buildFilePath());
				// Saved as id.apk under buildFilePath(), the same path MHandler rebuilds for
				// installation; for id 1023 the file is 1023.apk.
				classFileDTO.setSaveName(classFileDTO.getId() + "." + classFileDTO.getSuffix());
				classFileDTO.setAction("download");
				// Model id 7 is the id the observer and the cancel dialog both query, so changing
				// it here would hide this job from both.
				classFileDTO.setModelId(7);
				appContext.getRemoteManager().remoteLoad(classFileDTO);
			}
		});
		foxDialog.setOnNegativeButtonClickListener(null);
		foxDialog.show();

	}
	/**
	 * Kept in a field so MHandler can hide it if the download reaches 100 while it is open.
	 */
	private FoxConfirmDialog confirmDialog;
	private void showCancelDownloadAPKDialog(final ClassApp item){
		confirmDialog = new FoxConfirmDialog(getActivity(),
				R.string.sys_exit_title,
				R.string.app_download_cancle);
		confirmDialog.setCanceledOnTouchOutside(true);
		confirmDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancels the first queued job whose class file id equals the item id. If none
				// matches, only the item's status is reset.
				ArrayList<RemoteJob> queued = appContext.getRemoteManager().getQueuedRemotes(7);
				RemoteJob needToCancleJob = null;
				for(RemoteJob job :queued){
					if(item.getId().equals(job.getClassFile().getId())) {
						needToCancleJob = job;
						break;
					}
				}

				if(needToCancleJob != null)
					appContext.getRemoteManager().deleteRemote(needToCancleJob);
				// Status returns to 0 even when no job was found, so the progress bar disappears
				// after the refresh.
				item.setStatus(0);
				myAppAdapter.notifyDataSetChanged();
				sysAppAdapter.notifyDataSetChanged();
			}
		});
		confirmDialog.setOnNegativeButtonClickListener(null);
		confirmDialog.show();

	}
	/**
	 * Routes a tap by terminal type first. "android" items go to fixed native screens by id, and
	 * "h5" items are handed to the presenter. Other items are matched against a set of fixed ids,
	 * and any unmatched item that has a url opens in a web view. Nothing opens while the network
	 * is down.
	 */
	private void doOnItemClick(ClassApp item) {

		if (!appContext.isNetworkConnected())
			UIhelper.showConnectError(getActivity());
		else {
			// Analytics is recorded only for items that have both an id and a name. Any exception
			// there is swallowed so the tap still goes ahead.
			if (item != null && !TextUtils.isEmpty(item.getId()) && !TextUtils.isEmpty(item.getName())) {
				try {
					Properties props = new Properties();
					props.put("schoolName", appContext.getSettingManager().getString("key_school_name"));
					props.put("app_name", item.getName());
					FlowerCollector.onEvent(appContext, "event_app_click_mta", new HashMap(props));
					StatService.trackCustomKVEvent(appContext, "event_app_click_mta", props);
				} catch (Exception e) {

				}
			}
			if ("android".equals(item.getAppTerminalType())) {

				// Sets the host from the item type first. For the paired ids below, setHost then
				// overrides it according to which id of the pair was tapped.
				if("school".equals(item.getType())){
					Constants.leXueHost = AccountConfig.INSTANCE.schoolHost;
				} else {
					Constants.leXueHost = AccountConfig.INSTANCE.districtHost;
				}
				if("cc8df4a31af140fdb0168ba682faa67e".equals(item.getId())
						|| "61c0ebcb685f45cd82f8d7c2bae86e50".equals(item.getId()) ) {		//校园日历
					// The first id of the pair selects the school host and the other the district
					// host. The setting then picks the week view or the month view.
					boolean isSchool = "cc8df4a31af140fdb0168ba682faa67e".equals(item.getId());
					setHost(isSchool);
					BaseFragment fragment;
					if (setting.isWeekCalendar()) {
						fragment = new WeekFragment();
					} else {
						fragment = new MonthFragment();
					}
					UIhelper.addFragmentToStack(getActivity(), fragment);
				}else if ("40c3ff9bbf8a4099a8d91c8fe5ba3787".equals(item.getId())
				|| "00dd286646df4307977e728fb61cbe4f".equals(item.getId())) {   //   文件或者云盘

					// In this pair the second id is the school one, and the disk screen receives
					// isCloud as the opposite of isSchool.
					boolean isSchool = "00dd286646df4307977e728fb61cbe4f".equals(item.getId());
					setHost(isSchool);
					Intent intent = new Intent();
					intent.setClass(getActivity(), OnlinediskIndexActivity.class);
					intent.putExtra("isCloud",!isSchool);
					startActivity(intent);
				} else if ("cf2a632f5a9e48088bb6419159ba1f60".equals(item.getId())) { //选课系统
					// The elective screen reads xkHost, so it must be set before the screen
					// starts.
					Constants.xkHost = AccountConfig.INSTANCE.schoolXkHost;
					Intent intent = new Intent();
					intent.setClass(getActivity(), CourseElectiveGuideActivity.class);
					startActivity(intent);
				} else if ("56bd366e279947a8aa2288f381a55b44".equals(item.getId())) { //闸机
					Intent intent = new Intent();
					intent.setClass(getActivity(), CaptureActivity.class);
					intent.putExtra("key_page_type" , 1);
					startActivity(intent);
				} else if ("3a388f0ed6c7456188866e4eedfe6fa8".equals(item.getId())) {    //推送
					Intent intent = new Intent();
					intent.setClass(getActivity(),AnnouncementMainActivity.class);
					// isCloud is true for any type other than "school".
					intent.putExtra("isCloud",!"school".equals(item.getType()));
					startActivity(intent);
				} else if ("79977098440f4bf4bff9d0978efb522c".equals(item.getId())) {    // 保修单
					Intent intent = new Intent();
					intent.setClass(getActivity(), FleafWebView.class);
					intent.putExtra("key_url" , "file:///android_asset/repair/index.html");
					startActivity(intent);
				} else if ("ca88c0a6ba1040bdb16fa71241b72beb".equals(item.getId())
						|| "9f24993a1401400f8302e857189b0b7d".equals(item.getId())) {
					// The same pairing pattern applies: the first id means school, and the mail
					// screen receives isDistrict as its opposite.
					boolean isSchool = "ca88c0a6ba1040bdb16fa71241b72beb".equals(item.getId());
					setHost(isSchool);
					Intent intent = new Intent(getActivity(),
							MailMainActivity.class);
					intent.putExtra("isDistrict", !isSchool);
					startActivity(intent);
				}

			} else if ("h5".equals(item.getAppTerminalType())) {
				// H5 items without a url do nothing.
				if (!TextUtils.isEmpty(item.getUrl())) {
					presenter.getUUID(item);
				}
			} else if("1009".equals(item.getId())){
				Intent intent= new Intent();
				intent.setClass(getActivity(), NewTimeTableView.class);
				startActivity(intent);
			} else if("1002".equals(item.getId())) {
				BookListFragment fragment = new BookListFragment();
				UIhelper.addFragmentToStack(getActivity(),fragment);
			} else if("1022".equals(item.getId())) {//成绩查询
				ExamResultsFragment f= new ExamResultsFragment();
				f.setTarget(this);
				UIhelper.toAddFragmentToStack((BaseActivity)getActivity(),f);
			} else if ("1021".equals(item.getId())){
				Intent intent = new Intent(getActivity() , GrowthRecordActivity.class);
				startActivity(intent);
			} else if ("1023".equals(item.getId())) {  //早晚亭
				// The url is stored on the item so that, if the component below is not installed,
				// the download dialog queues this APK.
				String url = "http://yun.changyan.com/ejx/ZaoWanTing.apk";
				item.setUrl(url);
				Intent i = new Intent();
				// The intent names an explicit component, so startActivity throws
				// ActivityNotFoundException when that app is absent. tryToOpenThirdPartyAPP turns
				// that into a download or cancel prompt.
				i.setComponent(new ComponentName("com.iflytek.zaowanting", "com.iflytek.zaowanting.views.SplashActivity"));
				i.putExtra("baseurl", "http://rest.changyan.com/api?&appkey=YOUR_APP_KEY&loacal=zh_CN&version=1.0&format=json&fromApp=1&ct=1&cver=55");
				i.putExtra("token", "YOUR_TOKEN");
				Bundle b = new Bundle();
				b.putString("uid", appContext.getHost().getUid());
				i.putExtras(b);
				tryToOpenThirdPartyAPP(item, i);
			} else if ("1024".equals(item.getId())) {  //汉字通
				String url = "http://yun.changyan.com/ejx/ChineseStroke.apk";
				item.setUrl(url);
				Intent i = new Intent();
				i.setComponent(new ComponentName("com.iflytek.ChineseStroke", "com.iflytek.ChineseStroke.MainActivity"));
				i.putExtra("baseurl", "http://rest.changyan.com/api?&appkey=YOUR_APP_KEY&loacal=zh_CN&version=1.0&format=json&fromApp=1&ct=1&cver=55");
				i.putExtra("token", "YOUR_TOKEN");
				Bundle b = new Bundle();
				b.putString("uid", appContext.getHost().getUid());
				// classIds is sent empty when the host has no class id, never with an empty entry.
				ArrayList<String> classIds = new ArrayList<>();
				String classId = appContext.getHost().getClassId();
				if (!TextUtils.isEmpty(classId)) {
					classIds.add(classId);
				}
				b.putStringArrayList("classIds", classIds);
				i.putExtras(b);
				tryToOpenThirdPartyAPP(item, i);
			} else if ("1025".equals(item.getId())) {  //智能作文
				String url = "http://d.changyan.com/jxt/composition.apk";
				item.setUrl(url);
				Intent i = new Intent();
				i.setComponent(new ComponentName("com.iflytek.composition", "com.iflytek.composition.views.HomepageView"));
				i.putExtra("baseurl", "http://rest.changyan.com/api?&appkey=YOUR_APP_KEY&loacal=zh_CN&version=1.0&format=json&fromApp=1&ct=1&cver=55");
				i.putExtra("token", "YOUR_TOKEN");
				Bundle b = new Bundle();
				b.putString("uid", appContext.getHost().getUid());
				i.putExtras(b);
				tryToOpenThirdPartyAPP(item, i);
			} else if ("1030".equals(item.getId())) {
				// getPackageInfo throws when the package is absent. The catch leaves packageInfo
				// null, which selects the download page below.
				PackageInfo packageInfo = null;
				try {
					packageInfo = getActivity().getPackageManager().getPackageInfo("com.JoyReading.shutuschool", 0);
				} catch (PackageManager.NameNotFoundException e) {
				}
				if (packageInfo != null) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse("wxReader://"));
					startActivity(intent);
				} else {//打开微信阅读app的下载地址
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.JoyReading.shutuschool"));
					startActivity(intent);
				}
			} else if("10012".equals(item.getId())){
				Intent intent = new Intent(getActivity(), WeikeIndexActivity.class);
				intent.putExtra("key_view_type", ViewType.TWEET_WEIKE);
				startActivity(intent);
				XmppMsgController.Factory.create(1).resert(SysType.NEW_MICRO);
			}else if("1026".equals(item.getId())){
				Intent intent = new Intent(getActivity(),ActivityIndexActivity.class);
				startActivity(intent);
			}else if("1004".equals(item.getId())){
				Intent intent = new Intent(getActivity(),RssListView.class);
				startActivity(intent);
			}else if("1007".equals(item.getId())){//e通天下(老师)
				Intent intent = new Intent(getActivity(), ChannelActivity.class);
				intent.putExtra("channel_type","teacher");
				startActivity(intent);
			}else if("1008".equals(item.getId())){//E通天下（家长）
				Intent intent = new Intent(getActivity(), ChannelActivity.class);
				intent.putExtra("channel_type","parent");
				startActivity(intent);
			}else if("1015".equals(item.getId())){
			Intent intent = new Intent( Intent.ACTION_VIEW);
			intent.setData(Uri.parse("mlopen://"));
			// FLAG_ACTIVITY_NEW_TASK starts the other app in its own task. A missing handler is
			// caught and shown as a toast rather than a download prompt.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			}catch (ActivityNotFoundException e){
				FoxToast.showToast(appContext,R.string.please_install_chaoxing, Toast.LENGTH_SHORT);
			}
			} else if ("-1".equals(item.getId())) {
				// The "-1" entry opens the same store screen as the more button.
				Intent intent = new Intent();
				intent.setClass(getActivity(), AppStoreActivity.class);
				startActivity(intent);
			} else if ("1027".equals(item.getId())){
				Intent intent = new Intent();
				intent.setClass(getActivity(), ParentCourseActivity.class);
				startActivity(intent);
			} else if("1000".equals(item.getId())){
				// Teachers get the homework fragment on the back stack; everyone else gets the
				// activity, started for a result with request code 3.
				if(appContext.getHost().isTeacher()) {
					UIhelper.addFragmentToStack(getActivity(), new HomeWorkListFragment());
				}else {
					Intent intent = new Intent(getActivity(), HomeWorkListActivity.class);
					intent.putExtra("key_view_type",ViewType.TWEET_HOMEWORK.toString());
					startActivityForResult(intent, 3);
				}
			}else if ("10013".equals(item.getId())){
				UIhelper.addFragmentToStack(getActivity() ,new CourseListFragment());
			} else if (!TextUtils.isEmpty(item.getUrl())) {
				UIhelper.goToWebView(getActivity(), item.getUrl(),
						item.getName() , false);

			}

		}

	}

	/**
	 * Codes for messages from the observer to MHandler; MHandler also posts the install message to
	 * itself.
	 */
	public static final int MSG_NOTIFY_PROGRESSBAR = 0x5;
	public static final int MSG_INSTALL_APK = 0x7;
	public static final int MSG_NOTIFY_NET_ERROR = 0x8;
	private Handler mHandler = new MHandler(this);

	/**
	 * Holds the fragment through a WeakReference so queued or delayed messages do not keep it
	 * alive. Each message is dropped once the fragment has been collected.
	 */
	private static class MHandler extends Handler {
		WeakReference<NewAppListFragment> ref ;
		public MHandler(NewAppListFragment fragment){
			ref = new WeakReference<NewAppListFragment>(fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			NewAppListFragment activity = ref.get();
			if(activity == null) return;
			switch (msg.what) {
				case MSG_NOTIFY_PROGRESSBAR: {
					ArrayList<ClassApp> queuedCopy = (ArrayList<ClassApp>)msg.obj;
					ClassApp item ;
					// For each snapshot, every item in both lists with the same id is updated, so
					// an app listed twice gets the same status.
					for(ClassApp job : queuedCopy){
						List<ClassApp> temp = new ArrayList<>();
						temp.addAll(activity.myAppList);
						temp.addAll(activity.sysAppList);
						for(int i = 0 ; i< temp.size() ; i++){
							item = temp.get(i);
							if (!TextUtils.isEmpty(item.getId()) && item.getId().equals(job.getId())) {
								//apk 文件通知系统安装
								int progress = job.getProgress();
								// At 100 the item becomes status 2, and an install message for
								// id.apk follows 500 ms later. Any other value keeps status 1 so
								// the bar shows; for example, progress 40 sets status 1 and fills
								// the bar to 40 of 100.
								if(progress == 100){
									if(activity.confirmDialog != null && activity.confirmDialog.isShowing()){
										activity.confirmDialog.hide();
									}
									Message ss = obtainMessage();
									String apkPath = Constants.buildFilePath()+job.getId()+".apk";
									ss.obj = apkPath;
									ss.what = MSG_INSTALL_APK;
									sendMessageDelayed(ss,500);
									item.setStatus(2);
								}else {
										item.setStatus(1);
								}

								item.setProgress(progress);
							}
						}

					}
					activity.myAppAdapter.notifyDataSetChanged();
					activity.sysAppAdapter.notifyDataSetChanged();
				}
					break;

				case MSG_INSTALL_APK:
					String apkPath = (String)msg.obj;
					// Opens the downloaded APK at the path built above through FileUtils.
					FileUtils.openLocalFile(apkPath, null, activity.getActivity());
					break;

				case MSG_NOTIFY_NET_ERROR:
					// After a failed transfer, every item in both lists returns to status 0 and
					// progress 0, since the observer has already dropped all queued jobs.
					for(ClassApp item : activity.myAppList){
						item.setStatus(0);
						item.setProgress(0);
					}
					for(ClassApp item : activity.sysAppList){
						item.setStatus(0);
						item.setProgress(0);
					}
					activity.sysAppAdapter.notifyDataSetChanged();

					activity.myAppAdapter.notifyDataSetChanged();
					FoxToast.showWarning(activity.getActivity(),R.string.ex_network_error,Toast.LENGTH_SHORT);
					break;
				default:
					break;
			}
		}
	}

	private AppAdapter myAppAdapter , sysAppAdapter;
	/**
	 * Caches a grid cell's views; deleteIcon is only shown in edit mode.
	 */
	private static class ViewHolder extends RecyclerView.ViewHolder{
		private ImageView ivIcon;
		private TextView tvName;
		private ImageView ivNew;
		private ProgressBar progressbar;
		private ImageView iv_type;
		private View deleteIcon;
		private ViewHolder(View itemView) {
			super(itemView);

			ivIcon = (ImageView) itemView.findViewById(R.id.item_application_app_icon);
			tvName = (TextView)itemView.findViewById(R.id.item_application_app_name);
			ivNew = (ImageView)itemView.findViewById(R.id.item_application_course_new);
			progressbar = (ProgressBar) itemView.findViewById(R.id.progressbar);
			iv_type = (ImageView) itemView.findViewById(R.id.item_application_app_type);
			deleteIcon = itemView.findViewById(R.id.deleteAction);
		}
	}

	private class AppAdapter extends RecyclerView.Adapter<ViewHolder> {
		private List<ClassApp> data ;
		private BitmapManager bitmapManager;

		private View.OnClickListener deleteActionListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
		public  void setList(List<ClassApp> data){
			this.data = data;
			notifyDataSetChanged();
		}

		private AppAdapter(List<ClassApp> data){
			this.data = data;
			bitmapManager = AppContext.getInstance().getBitmapManager();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(getContext()).inflate(R.layout.app_grid_item,parent,false);
			return new ViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			Context mContext = getContext();
			ClassApp appItem = data.get(position);
			//app角标
			if (appItem.getIsExistNewMessage()) {
				holder.ivNew.setVisibility(View.VISIBLE);
			} else {
				holder.ivNew.setVisibility(View.GONE);
			}
			holder.deleteIcon.setOnClickListener(deleteActionListener);
			// The delete icon appears only in edit mode, and never for system apps.
			if(inEditMode){
				if(appItem.isSysApp()) {
					holder.deleteIcon.setVisibility(View.GONE);
				}else {
					holder.deleteIcon.setVisibility(View.VISIBLE);
				}
			}  else {
				holder.deleteIcon.setVisibility(View.GONE);
			}

			// An empty type hides the badge, and "school" hides it too. Each of the other listed
			// types sets its own drawable.
			if (StringUtils.isEmpty(appItem.getType())) {
				holder.iv_type.setVisibility(View.GONE);
			} else {
				holder.iv_type.setVisibility(View.VISIBLE);
				switch (appItem.getType()) {
					case "province":
						holder.iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_big_province));
						break;
					case "town":
						holder.iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_big_town));
						break;
					case "cloud":
						holder.iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_big_cloud));
						break;
					case "school":
						holder.iv_type.setVisibility(View.GONE);
						break;
					case "web":
						holder.iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_big_web));
						break;
					case "group":
						holder.iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_big_group));
						break;
				}
			}

			// Cancels any display task still pending on this recycled view before starting a new
			// one, so an earlier load does not land on the wrong item.
			bitmapManager.cancelDisplayTask(holder.ivIcon);
			holder.ivIcon.setVisibility(View.VISIBLE);
			// A bundled resource id takes priority over an icon url. With neither, the icon view
			// is hidden.
			if (appItem.getResId() > 0) {
				bitmapManager.displayAppLocalIcon(holder.ivIcon, "drawable://" + appItem.getResId());
			} else if (!TextUtils.isEmpty(appItem.getIcon())) {
				bitmapManager.displayAppIcon(holder.ivIcon, appItem.getIcon());
			} else {
				holder.ivIcon.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(appItem.getName())) {
				holder.tvName.setVisibility(View.VISIBLE);
				holder.tvName.setText(appItem.getName());
			} else
				holder.tvName.setVisibility(View.GONE);

			// Status 1 shows the bar against a maximum of 100. Status 0 and any other status, such
			// as the 2 set on completion, hide the bar but keep its space.
			if(appItem.getStatus() == 0)
				holder.progressbar.setVisibility(View.INVISIBLE);
			else if(appItem.getStatus() == 1){
				holder.progressbar.setVisibility(View.VISIBLE);
				holder.progressbar.setMax(100);
				holder.progressbar.setProgress(appItem.getProgress());
			}else {
				holder.progressbar.setVisibility(View.INVISIBLE);
			}

		}

		@Override
		public int getItemCount() {
			return data.size();
		}
	}


	/**
	 * Passes cell touches to the fragment: a tap opens the app, a long press enters edit mode or
	 * starts a drag, and a tap on empty space leaves edit mode.
	 */
	private class OnItemClickListener extends OnRecyclerItemClickListener {

		public OnItemClickListener(RecyclerView recyclerView) {
			super(recyclerView);
		}

		@Override
		public void onItemClick(RecyclerView.ViewHolder vh) {
			if(inEditMode)
				return;
			 ClassApp item ;
			// Chooses the list by comparing against sysAppRv, because an adapter position only has
			// meaning within its own list.
			if(recyclerView == sysAppRv) {
				 item = sysAppList.get(vh.getAdapterPosition());
			}else {
				 item = myAppList.get(vh.getAdapterPosition());
			}
			doOnItemClick(item);
		}

		@Override
		public void onEmptyClick() {
			setEditModel(false,true);
		}

		@Override
		public void onItemLongClick(RecyclerView.ViewHolder vh) {

			// In edit mode, a long press starts a drag through the helper attached to that grid,
			// with a short vibration. Otherwise it only turns edit mode on, so a drag needs a
			// second long press.
			if(inEditMode){
				if(recyclerView == sysAppRv)
				sysAppItemTouchHelper.startDrag(vh);
				else
				mAppItemTouchHelper.startDrag(vh);
				// 设置触动效果
				Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(70);  // 震动70毫秒
			}else
				setEditModel(true,true);
		}
	}

	/**
	 * Shared by both helpers; it reorders whichever list matches the RecyclerView it is given.
	 */
	private class Callback extends ItemTouchHelper.Callback {
		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder){
			// Items can be dragged in all four grid directions, and swiping is disabled.
			final int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP |ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
			final int swipeFlags = 0;
			return makeMovementFlags(dragFlags,swipeFlags);
		}

		@Override
		public boolean isLongPressDragEnabled(){
			return false;      // 拖动触发方式改为长按进入编辑模式后触发
		}

		@Override
		public boolean onMove(RecyclerView recyclerView,RecyclerView.ViewHolder srcVh,
							  RecyclerView.ViewHolder tagVh){
			int fromPosition = srcVh.getAdapterPosition();
			int toPosition = tagVh.getAdapterPosition();
			// Moves the item one step at a time with adjacent swaps, keeping the other items in
			// order. Moving from 1 to 3 swaps 1 with 2, then 2 with 3, so the dragged item lands
			// at 3 and the two items it passed each shift up by one. Only the matching list
			// changes, and notifyItemMoved then tells its adapter.
			if(fromPosition < toPosition){
				for(int i = fromPosition ; i < toPosition ; i++){
					if(recyclerView == myAppRv)
						Collections.swap(myAppList,i,i+1);
					else
						Collections.swap(sysAppList,i,i+1);
				}
			} else {
				for(int i = fromPosition ; i > toPosition ; i--){
					if(recyclerView == myAppRv)
						Collections.swap(myAppList,i,i-1);
					else
						Collections.swap(sysAppList,i,i-1);
				}
			}
			if(recyclerView == myAppRv)
				myAppAdapter.notifyItemMoved(fromPosition,toPosition);
			else
				sysAppAdapter.notifyItemMoved(fromPosition,toPosition);

			// Returning true tells ItemTouchHelper that the move was applied.
			return true;
		}

		@Override
		public  void onSwiped(RecyclerView.ViewHolder vh , int direction){

		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder,int actionState){
			// The cell turns grey while it is being dragged; clearView resets it to transparent
			// when the drag ends.
			if(actionState != ItemTouchHelper.ACTION_STATE_IDLE){
				viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
			}
			super.onSelectedChanged(viewHolder,actionState);
		}

		@Override
		public void clearView(RecyclerView recyclerView,RecyclerView.ViewHolder viewHolder){
			super.clearView(recyclerView,viewHolder);
			viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
		}

	}
}
