/*
 * Shows the account's app launcher grid and routes each tapped tile to a native screen, a web view
 * or an external app. The tile list is the local built-in apps, then server apps (from the cache
 * at first, then from a background fetch), then an optional app-store tile, padded with blank
 * tiles. A tap is handled according to the tile's terminal type and id. Missing external apps can
 * be downloaded through the shared RemoteManager under model id 7. Its observer passes progress
 * snapshots to a Handler, which updates tile status and opens the finished APK.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.com.belterix.account.AccountConfig;
import cn.com.belterix.activity.ActivityIndexActivity;
import cn.com.belterix.announ.AnnouncementMainActivity;
import cn.com.belterix.appstore.AppLoader;
import cn.com.belterix.appstore.AppStoreActivity;
import cn.com.belterix.appstore.bean.ClassApp;
import cn.com.belterix.calendar.MonthFragment;
import cn.com.belterix.calendar.WeekFragment;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ClassAppAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.H5AppResult;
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
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.course.CourseListFragment;
import cn.com.belterix.course.ParentCourseActivity;
import cn.com.belterix.course.api.CourseApi;
import cn.com.belterix.course.api.CourseApiImpl;
import cn.com.belterix.courseelective.CourseElectiveGuideActivity;
import cn.com.belterix.homework.ui.HomeWorkListFragment;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.mail.view.MailMainActivity;
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskIndexActivity;
import cn.com.belterix.schoolreport.ExamResultsFragment;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.weike.WeikeIndexActivity;
import cn.com.belterix.xiaona.BookListFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.CaptureActivity;
import com.iflytek.sunflower.FlowerCollector;
import com.torrevio.view.BaseActivity;
import com.torrevio.view.BaseFragment;
import com.tencent.stat.StatService;
import com.tools.CacheUtils;
import com.tools.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Keeps one appItems list for its lifetime and refills it in place, so the adapter and message
 * controller that were given it keep pointing at the same list.
 */
public class H5AppsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Terminal-type values matched against ClassApp.getAppTerminalType(): this one selects the
	 * native branch of onItemClick, and the next selects the web-view branch.
	 */
	private static final String APP_TERMINAL_TYPE_NATIVE = "android";
	private static final String APP_TERMINAL_TYPE_H5 = "h5";
	private BaseActivity mainActivity;
	private GridView mGrid;
	private ContactItem contact;
	private AppContext appContext;
	private SettingManager setting;
	private CacheUtils cacheUtils;
	/**
	 * Rows that the grid shows and that onItemClick indexes by position; loaders clear and refill
	 * it rather than replacing it.
	 */
	private List<ClassApp> appItems = new ArrayList<ClassApp>();
	private ClassAppAdapter mGridAdapter;
	private XmppMsgController msgController;
	/**
	 * Kept in a field so the handler can hide the cancel prompt once a download reaches 100%.
	 */
	private FoxConfirmDialog cancleDilaog;
    /**
     * Built in onCreate from the host id, so each account reads its own cached list.
     */
    private String APP_CACHE_NAME = "";


	/**
	 * Registers the download observer here; onDestroy removes it, so the two calls stay paired
	 * over the fragment's life.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (BaseActivity) getActivity();
		appContext = AppContext.getInstance();
		APP_CACHE_NAME = "app_cache" + AppContext.getInstance().getHost().getId();
		contact = appContext.getHost();
		setting = appContext.getSettingManager();
		cacheUtils = appContext.getCacheUtils();
		appContext.getRemoteManager().registerRemoteObserver(observer);
		msgController = XmppMsgController.Factory.create(1);
	}


	@Override
	public void onDestroy() {
	    super.onDestroy();
	    appContext.getRemoteManager().deregisterRemoteObserver(observer);
	}


	/**
	 * Refreshes only while the app view is the current one: cached tiles appear at once, then a
	 * silent fetch with no loading indicator replaces them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (appContext.currViewType == ViewType.APP) {
			loadCacheApps();
			loadApps(false);//刷新应用
		}
	}


	/**
	 * Builds the same layout as a fetch result, but from the object cache, so the grid is filled
	 * before the network answers.
	 */
	private void loadCacheApps() {
		ArrayList<ClassApp> list = new ArrayList<ClassApp>();
		list.addAll(AppLoader.getInstance().localData);
		@SuppressWarnings("unchecked")
		List<ClassApp> cacheApps = (ArrayList<ClassApp>) cacheUtils.readObject(APP_CACHE_NAME);
		if(!CollectionUtils.isEmpty(cacheApps)){
		    list.addAll(cacheApps);
		}
		// Appended last so the add-more tile always follows the real apps.
		ClassApp appStore = createAppStoreIfNeed();
		if(appStore != null){
			list.add(appStore);
		}
		// The bound is re-read on every pass as the list grows, so it pads up to the next multiple
		// of 4: for 5 items, i=0<1 gives 6, i=1<2 gives 7, i=2<3 gives 8, then i=3<0 stops; for 8
		// it adds none.
		for(int i=0; i<list.size() % 4; i++){
		    list.add(new ClassApp());
		}
		// Refilled in place so the list held by the adapter and msgController stays the same
		// object.
		appItems.clear();
		appItems.addAll(list);
		mGridAdapter.setList(appItems);
	}


	/**
	 * Fetches the server's app list; showLoading attaches a feed listener to the grid for a
	 * visible loading state.
	 */
	private void loadApps(boolean showLoading) {
		// A running fetch is cancelled first, so only the newest request fills the grid.
		if(mAppTask != null && mAppTask.getStatus() == AsyncTask.Status.RUNNING){
			mAppTask.cancel(true);
		}
		mAppTask = new BaseTask<Void, H5AppResult>() {

			@Override
			protected H5AppResult doInBackground(Void... params) {
			    // Runs off the UI thread; any network or parse exception is swallowed and the task
			    // returns null.
			    CourseApi service = new CourseApiImpl();
			    H5AppResult result = null;
                try {
                    String json = service.getApps();
                    result = new Gson().fromJson(json, new TypeToken<H5AppResult>(){}.getType());
                } catch (Exception e) {
                    
                }
                return result;
			}
		};
		if(showLoading){
			mAppTask.setFeedListener(new DefaultFeedListener(mGrid));
		}
		mAppTask.setTaskListener(new BaseTask.TaskListener<H5AppResult>() {
			
			@Override
			public void onSuccess(H5AppResult data) {
				// Stores the returned token and school/district hosts first, because the native
				// branch of onItemClick reads those hosts from AccountConfig.
				AccountConfig.INSTANCE.putAuthConfig(data.getToken(), data.getSchoolhost(),data.getDistricthost());
				ArrayList<ClassApp> list = new ArrayList<ClassApp>();
				list.addAll(AppLoader.getInstance().localData);
				ArrayList<ClassApp> result = data.getList();
				// A non-empty list refreshes the cache, and an empty one deletes it, so a later
				// cached load never shows apps the server no longer returns.
				if(!CollectionUtils.isEmpty(result)){
				    AppLoader.getInstance().saveCache(result);
				    list.addAll(result);
				} else {
				    AppLoader.getInstance().deleteCache();
				}
				ClassApp appStore = createAppStoreIfNeed();
				if(appStore != null){
					list.add(appStore);
				}
				for(int i=0; i<list.size() % 4; i++){
				    list.add(new ClassApp());
				}
				appItems.clear();
				appItems.addAll(list);
				mGridAdapter.setList(appItems);
			}
			
			@Override
			public void onFailed(HttpConnectException exception) {
				
			}
		});
		// The thread-pool executor lets this fetch run alongside other AsyncTasks instead of
		// waiting in the default serial queue.
		mAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The grid has to exist before the header and the message controller are set up, because
		// both steps below use mGrid.
		View view = inflater.inflate(R.layout.h5_apps, null);
		initGridView(view);
		HeaderView headerView = new HeaderView(view);
		headerView.onCreate(null);
		headerView.setTitle(R.string.widget_apps);
		headerView.getRivBack().setVisibility(View.GONE);
		
		//设置未读消息
		msgController.attachData(appItems);
		mGrid.setTag("tag2");
		msgController.attachView(mGrid);
		msgController.refresh();
		
		return view;
	}
	
	
	private void initGridView(View v) {
		mGridAdapter = new ClassAppAdapter(getActivity());
		mGridAdapter.setBgResid(R.drawable.bg_h5_app_item);
		mGridAdapter.setImageSize(getResources().getDimensionPixelSize(R.dimen.chat_file_image_size));
		mGrid = (GridView) v.findViewById(R.id.view_application_apps_list);
		mGrid.setAdapter(mGridAdapter);
	    mGrid.setOnItemClickListener(this);
	}
	
	
	/**
	 * Only cloud schools get the extra tile; its id "-1" is the one onItemClick sends to
	 * AppStoreActivity.
	 */
	private ClassApp createAppStoreIfNeed(){
	    return setting.isCloudSchool() ? createApp(appContext.getString(R.string.opmore), "-1", R.drawable.ic_addapp) : null;
	}
	
	private ClassApp createApp(String appName, String id, int resId){
	    ClassApp app = new ClassApp();
	    app.setName(appName);
	    app.setId(id);
	    app.setResId(resId);
	    return app;
	}
	

	
    /**
     * Returns false and starts a fetch with a loading indicator when Constants.leXueToken is
     * empty, so the caller skips opening the app until a token has been stored.
     */
    private boolean checkAuth() {
        boolean checkResult = true;
         //拉去token为空时  重新去后台请求应用列表
        if (TextUtils.isEmpty(Constants.leXueToken)) {
            loadApps(true);
            checkResult = false;
        }
        return checkResult;
            
    }

    /**
     * Handles a tap on a grid cell: checks the network, records analytics, then dispatches on
     * terminal type and id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // With no connection nothing opens, including local screens.
        if(!appContext.isNetworkConnected()){
            UIhelper.showConnectError(getActivity());
            return;
        }
        ClassApp item = appItems.get(position);
        // Blank padding tiles have no id or name, so they record no event; further down every
        // branch fails for them as well, so tapping one does nothing.
        if(item != null && !TextUtils.isEmpty(item.getId()) && !TextUtils.isEmpty(item.getName())){
        	// Any failure in the two analytics calls is caught, so tracking can never stop the app
        	// from opening.
        	try {
        		 //统计应用点击事件
                 Properties props = new Properties();
                 props.put("schoolName", appContext.getSettingManager().getString("key_school_name"));
                 props.put("app_name", item.getName());
                 //科大讯飞
                 FlowerCollector.onEvent(appContext, "event_app_click_mta", new HashMap<String, String>((Map) props));
                 //腾讯云分析
                 StatService.trackCustomKVEvent(appContext, "event_app_click_mta", props);
			} catch (Exception e) {
			}
        }
        // Native tiles need a token; if checkAuth fails, the whole branch is skipped and the fetch
        // it started has to finish before a retry can succeed.
        if (APP_TERMINAL_TYPE_NATIVE.equals(item.getAppTerminalType())) {
            if (checkAuth()) {
                // Sets a default host from the tile type; the id branches below that call setHost
                // override it from the id itself.
                if ("school".equals(item.getType())) {
                    Constants.leXueHost = AccountConfig.INSTANCE.schoolHost;
                } else {
                    Constants.leXueHost = AccountConfig.INSTANCE.districtHost;
                }
                //日程
                if ("cc8df4a31af140fdb0168ba682faa67e".equals(item.getId())
                        || "61c0ebcb685f45cd82f8d7c2bae86e50".equals(item.getId())) {
                    if (checkAuth()) {
                        boolean isSchool = "cc8df4a31af140fdb0168ba682faa67e".equals(item.getId());
                        setHost(isSchool);
                        BaseFragment fragment;
                        if(setting.isWeekCalendar()){
                            fragment = new WeekFragment();
                        } else {
                            fragment = new MonthFragment();
                        }
                        UIhelper.addFragmentToStack(getActivity(), fragment);
                    }
                } else if ("40c3ff9bbf8a4099a8d91c8fe5ba3787".equals(item.getId()) || "00dd286646df4307977e728fb61cbe4f".equals(item.getId())) {
                    //学校  云盘 
                    if (checkAuth()) {
                        boolean isSchool = "00dd286646df4307977e728fb61cbe4f".equals(item.getId());
                        setHost(isSchool);
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), OnlinediskIndexActivity.class);
                        intent.putExtra("isCloud", !isSchool);
                        startActivity(intent);
                    }
                } else if ("cf2a632f5a9e48088bb6419159ba1f60".equals(item.getId())) {
                    //在线选课
                    if (checkAuth()) {
                        Constants.xkHost = AccountConfig.INSTANCE.schoolXkHost;
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), CourseElectiveGuideActivity.class);
                        startActivity(intent);
                    }
                } else if ("56bd366e279947a8aa2288f381a55b44".equals(item.getId())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CaptureActivity.class);
                    intent.putExtra("key_page_type", 1);
                    startActivity(intent);
                } else if ("3a388f0ed6c7456188866e4eedfe6fa8".equals(item.getId())) {
                    if(checkAuth()) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), AnnouncementMainActivity.class);
                        intent.putExtra("isCloud", !"school".equals(item.getType()));
                        startActivity(intent);
                    }
                } else if ("79977098440f4bf4bff9d0978efb522c".equals(item.getId())) {
                    //报修
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FleafWebView.class);
                    intent.putExtra("key_url", "file:///android_asset/repair/index.html");
                    startActivity(intent);
                } else if ("ca88c0a6ba1040bdb16fa71241b72beb".equals(item.getId())
                        || "9f24993a1401400f8302e857189b0b7d".equals(item.getId())) {
                    // 学校邮件和云邮件
                    if (checkAuth()) {
                        boolean isSchool = "ca88c0a6ba1040bdb16fa71241b72beb".equals(item.getId());
                        setHost(isSchool);
                        Intent intent = new Intent(getActivity(), MailMainActivity.class);
                        intent.putExtra("isDistrict", !isSchool);
                        startActivity(intent);
                    }
                }
                // Returns after any native tile once the token exists, even when its id matches
                // none of the branches above.
                return;
            }
        } else if (APP_TERMINAL_TYPE_H5.equals(item.getAppTerminalType())) {
            // Web tiles without a URL are ignored.
            if (!TextUtils.isEmpty(item.getUrl())) {
                UIhelper.goToWebView(mainActivity, item.getUrl(), item.getName(), false);
            }
        } else if ("1009".equals(item.getId())) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), NewTimeTableView.class);
            startActivity(intent);
        } else if ("1002".equals(item.getId())) {
            BookListFragment fragment = new BookListFragment();
            UIhelper.addFragmentToStack(getActivity(), fragment);
        } else if ("1022".equals(item.getId())) {
            ExamResultsFragment f = new ExamResultsFragment();
            f.setTarget(this);
            UIhelper.toAddFragmentToStack(mainActivity, f);
        } else if ("1021".equals(item.getId())) {
            Intent intent = new Intent(getActivity(),
                    GrowthRecordActivity.class);
            startActivity(intent);
        } else if ("1023".equals(item.getId())) {
            // The URL is written onto the tile so that a later download dialog
            // (showDownloadAPKDialog) reads it through item.getUrl().
            String url = "http://yun.changyan.com/ejx/ZaoWanTing.apk";
            item.setUrl(url);
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.iflytek.zaowanting",
                    "com.iflytek.zaowanting.views.SplashActivity"));
            i.putExtra("baseurl",
                    "http://rest.changyan.com/api?&appkey=YOUR_APP_KEY&loacal=zh_CN&version=1.0&format=json&fromApp=1&ct=1&cver=55");
            i.putExtra("token", "YOUR_TOKEN");

            Bundle b = new Bundle();
            b.putString("uid", appContext.getHost().getUid());

            i.putExtras(b);
            // Starts the explicit component, or offers a download if that app is not installed.
            tryToOpenThirdPartyAPP(item, i);
        } else if ("1024".equals(item.getId())) {
            String url = "http://yun.changyan.com/ejx/ChineseStroke.apk";
            item.setUrl(url);
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.iflytek.ChineseStroke",
                    "com.iflytek.ChineseStroke.MainActivity"));
            i.putExtra("baseurl",
                    "http://rest.changyan.com/api?&appkey=YOUR_APP_KEY&loacal=zh_CN&version=1.0&format=json&fromApp=1&ct=1&cver=55");
            i.putExtra("token", "YOUR_TOKEN");

            Bundle b = new Bundle();
            b.putString("uid", appContext.getHost().getUid());
            // An empty list is still sent when the host has no class id, so the extra is always
            // present.
            ArrayList<String> classIds = new ArrayList<String>();
            String classId = appContext.getHost().getClassId();
            if (!TextUtils.isEmpty(classId)) {
                classIds.add(classId);
            }
            b.putStringArrayList("classIds", classIds);

            i.putExtras(b);
            tryToOpenThirdPartyAPP(item, i);
        } else if ("1025".equals(item.getId())) {
            String url = "http://d.changyan.com/jxt/composition.apk";
            item.setUrl(url);
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.iflytek.composition",
                    "com.iflytek.composition.views.HomepageView"));
            i.putExtra("baseurl",
                    "http://rest.changyan.com/api?&appkey=YOUR_APP_KEY&loacal=zh_CN&version=1.0&format=json&fromApp=1&ct=1&cver=55");
            i.putExtra("token", "YOUR_TOKEN");

            Bundle b = new Bundle();
            b.putString("uid", appContext.getHost().getUid());

            i.putExtras(b);
            tryToOpenThirdPartyAPP(item, i);
        } else if ("1030".equals(item.getId())) {
            // The NameNotFoundException means the package is absent, which selects the browser
            // link instead of the app's own URI scheme.
            PackageInfo packageInfo = null;
            try {
                packageInfo = getActivity().getPackageManager().getPackageInfo(
                        "com.JoyReading.shutuschool", 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
            }
            if (packageInfo != null) {
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri uriData = Uri.parse("wxReader://");
                intent.setData(uriData);
                startActivity(intent);
            } else {
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri uriData = Uri
                        .parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.JoyReading.shutuschool");
                intent.setData(uriData);
                startActivity(intent);
            }
        } else if ("10012".equals(item.getId())) {
            Intent intent = new Intent(getActivity(), WeikeIndexActivity.class);
            intent.putExtra("key_view_type", ViewType.TWEET_WEIKE);
            startActivity(intent);
            // The unread counter for this feature is reset and redrawn after it is opened.
            msgController.resert(SysType.NEW_MICRO);
            msgController.refresh();
        } else if ("1026".equals(item.getId())) {
            Intent intent = new Intent(getActivity(), ActivityIndexActivity.class);
            startActivity(intent);
        } else if("1004".equals(item.getId())) {
        	Intent intent = new Intent(getActivity(), RssListView.class);
        	startActivity(intent);       
        } else if ("1007".equals(item.getId())) {
            Intent intent = new Intent(getActivity(), ChannelActivity.class);
            intent.putExtra("channel_type", "teacher");
            startActivity(intent);
        } else if ("1008".equals(item.getId())) {
            Intent intent = new Intent(getActivity(), ChannelActivity.class);
            intent.putExtra("channel_type", "parent");
            startActivity(intent);
        } else if ("1015".equals(item.getId())) {
            Intent intent = new Intent("android.intent.action.VIEW");  
            Uri uriData = Uri.parse("mlopen://");   
            intent.setData(uriData);
            // The activity is launched in a new task; if nothing handles the scheme, a toast
            // replaces the crash.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                FoxToast.showToast(appContext, R.string.please_install_chaoxing, Toast.LENGTH_SHORT);
            }
        } else if ("-1".equals(item.getId())) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), AppStoreActivity.class);
            startActivity(intent);
        } else if ("1027".equals(item.getId())) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ParentCourseActivity.class);
            startActivity(intent);
        } else if ("1000".equals(item.getId())) {
            UIhelper.addFragmentToStack(getActivity(), new HomeWorkListFragment());
        } else if ("10013".equals(item.getId())) {
            UIhelper.addFragmentToStack(getActivity(), new CourseListFragment());
        } else if (!TextUtils.isEmpty(item.getUrl())) {
            UIhelper.goToWebView(mainActivity, item.getUrl(), item.getName(), false);
        }
    }

    /**
     * Status 1 marks a download already queued for this tile, so a missing app offers cancellation
     * instead of a second download.
     */
    private void tryToOpenThirdPartyAPP(ClassApp item, Intent i) {
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            if(item.getStatus() == 1){
                showCancleDownloadAPKDialog(item);
            } else {
                showDownloadAPKDialog(item);
            }
        }
    }
    
    /**
     * Confirming marks the tile as downloading and queues an APK job under model id 7, which is
     * the id the observer and cancel dialog look up.
     */
    private void showDownloadAPKDialog(ClassApp item){
        FoxConfirmDialog foxDialog = new FoxConfirmDialog(getActivity(), R.string.sys_exit_title, R.string.app_not_install_tip);
        foxDialog.setCanceledOnTouchOutside(true);
        foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                item.setStatus(1);
                ClassFileDTO classFileDTO = new ClassFileDTO();
                classFileDTO.setId(item.getId());
                classFileDTO.setSuffix("apk");
                classFileDTO.setNotityStatus(2); // 上传 下载    需要通知
                classFileDTO.setUrl(item.getUrl());
                classFileDTO.setSavePath(Constants.buildFilePath());
                // The saved file name is id plus ".apk", the same parts the handler uses to build
                // the install path when progress reaches 100.
                classFileDTO.setSaveName(classFileDTO.getId()+"."+classFileDTO.getSuffix());
                classFileDTO.setAction("download");
                classFileDTO.setModelId(7);
                appContext.getRemoteManager().remoteLoad(classFileDTO);
            }
        });
        foxDialog.setOnNegativeButtonClickListener(null);
        foxDialog.show();
    }
    
    /**
     * Finds the queued model-7 job whose file id matches this tile and deletes it; the tile goes
     * back to status 0 whether or not a job was found.
     */
    private void showCancleDownloadAPKDialog(ClassApp item){
        cancleDilaog = new FoxConfirmDialog(getActivity(), R.string.sys_exit_title, R.string.app_download_cancle);
        cancleDilaog.setCanceledOnTouchOutside(true);
        cancleDilaog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<RemoteJob> queued = appContext.getRemoteManager().getQueuedRemotes(7);
                RemoteJob needToCancleJob = null;
                for (RemoteJob job : queued) {
                    if(item.getId().equals(job.getClassFile().getId())){
                        needToCancleJob = job;
                        break;
                    }
                }
                if(needToCancleJob != null){
                    appContext.getRemoteManager().deleteRemote(needToCancleJob);
                }
                item.setStatus(0);
                mGridAdapter.notifyDataSetChanged();
            }
        });
        cancleDilaog.setOnNegativeButtonClickListener(null);
        cancleDilaog.show();
    }


	/**
	 * Switches the shared Constants.leXueHost between the school and district hosts that
	 * AccountConfig got from the last fetch.
	 */
	public void setHost(boolean isSchool) {
		if (isSchool) {
			Constants.leXueHost = AccountConfig.INSTANCE.schoolHost;
		} else {
			Constants.leXueHost = AccountConfig.INSTANCE.districtHost;
		}
	}
	
	/**
	 * Called by the RemoteManager on each job status change; it only gathers data and hands it to
	 * mHandler, which changes the tiles and adapter.
	 */
	private RemotoObserver observer = new RemotoObserver() {
		
		@Override
		public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
			ArrayList<RemoteJob> queued = manager.getQueuedRemotes(7);
			// Status changes with no model-7 jobs queued are ignored.
			if(queued.size() == 0) return;
			Message message = mHandler.obtainMessage();
		    if (OperatingStatus.ERRED == type) {
		        // The jobs are deleted from a separate list so the loop cannot be disturbed if the
		        // manager returns its own queue.
		        List<RemoteJob> queuedCopy = new ArrayList<RemoteJob>();
		        for (RemoteJob remoteJob : queued) {
                    queuedCopy.add(remoteJob);
                }
		        for (RemoteJob job : queuedCopy) {
		        	manager.deleteRemote(job);
				}
		        message.what = MSG_NOTIFY_NET_ERROR;
		    } else {
		    	// Each job is reduced to a new ClassApp holding only its id and current progress,
		    	// so the handler reads values taken at this moment.
		    	ArrayList<ClassApp> queuedCopy = new ArrayList<ClassApp>();
		    	for (RemoteJob remoteJob : queued) {
		    	    ClassApp tmp = new ClassApp();
		    	    tmp.setProgress(remoteJob.getProgress());
		    	    tmp.setId(remoteJob.getClassFile().getId());
		            queuedCopy.add(tmp);
                }
		    	//通知下载和上传进度
		        message.obj = queuedCopy;
		        message.what = MSG_NOTIFY_PROGRESSBAR;
		    }
            mHandler.sendMessage(message);
		}
	};
	private BaseTask<Void, H5AppResult> mAppTask;

	/**
	 * Static with a weak reference, so queued or delayed messages do not keep a destroyed fragment
	 * alive; messages arriving after it is collected are dropped.
	 */
	private static class MHandler extends Handler {

	    WeakReference<H5AppsFragment> ref;
	    
	    public MHandler(H5AppsFragment a){
	        ref = new WeakReference<H5AppsFragment>(a);
	    }
	    
        @Override
        public void handleMessage(Message msg) {
            H5AppsFragment activity = ref.get();
            if(activity == null) return;
            switch (msg.what) {
                // Matches each snapshot to a tile by id. At 100, the tile gets status 2 and an
                // install message is sent 500 ms later; below 100 it gets status 1.
                case MSG_NOTIFY_PROGRESSBAR:
                    @SuppressWarnings("unchecked")
                    ArrayList<ClassApp> queuedCopy = (ArrayList<ClassApp>) msg.obj;
                    for (ClassApp job : queuedCopy) {
                        for (int i = 0; i < activity.appItems.size(); i++) {
                            ClassApp item = activity.appItems.get(i);
                            if (!TextUtils.isEmpty(item.getId()) && item.getId().equals(job.getId())) {
                                int progress = job.getProgress();
                                if(progress == 100){
                                    // The cancel prompt is hidden once the download has finished,
                                    // as there is nothing left to cancel.
                                    if(activity.cancleDilaog != null && activity.cancleDilaog.isShowing()){
                                        activity.cancleDilaog.hide();
                                    }
                                    Message ss = obtainMessage();
                                    String apkPath = Constants.buildFilePath() + job.getId() + ".apk";
                                    ss.obj = apkPath;
                                    ss.what = MSG_INSTALL_APK;
                                    sendMessageDelayed(ss, 500);
                                    item.setStatus(2);
                                } else {
                                    item.setStatus(1);
                                }
                                item.setProgress(progress);
                            }
                        }
                    }
                    activity.mGridAdapter.notifyDataSetChanged();
                    break;
                // A failed transfer has already cleared every model-7 job in the observer, so
                // every tile goes back to status 0 and progress 0.
                case MSG_NOTIFY_NET_ERROR:
                    for (int i = 0; i < activity.appItems.size(); i++) {
                        ClassApp item = activity.appItems.get(i);
                        item.setStatus(0);
                        item.setProgress(0);
                    }
                    activity.mGridAdapter.notifyDataSetChanged();
                    FoxToast.showWarning(activity.getActivity(), R.string.ex_network_error, Toast.LENGTH_SHORT);
                    break;
                // Opens the downloaded APK from the path built in the progress case.
                case MSG_INSTALL_APK:
                    String apkPath = (String) msg.obj;
                    FileUtils.openLocalFile(apkPath, null, activity.getActivity());
                    break;
            }
        }
	    
	}
	
    /**
     * Message codes for MHandler; they only need to differ from each other.
     */
    public static final int MSG_NOTIFY_PROGRESSBAR = 5;
    public static final int MSG_NOTIFY_NET_ERROR = 8; //网络错误
    public static final int MSG_INSTALL_APK = 7;
	/**
	 * Set up after observer in field order, which works because observer reads mHandler only when
	 * a status change arrives.
	 */
	private Handler mHandler = new MHandler(this);
}
