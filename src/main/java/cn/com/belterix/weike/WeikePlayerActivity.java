/*
 * Plays one micro-lesson item in a screen that shows either a native video player or a WebView,
 * with a three-page ViewPager of details, related items and comments below it. onCreate reads the
 * launching intent extras and either asks the presenter to fetch the item by id or takes the
 * parcelled item directly. Presenter callbacks and taps in the related-items page all lead into
 * initWeiKeInfo, which picks the player from the item's suffix. The resulting videoType later
 * decides the sensor-driven landscape switch, the back-key handling and whether play history is
 * saved, and each exit path sets a result carrying the list position before finishing.
 */
package cn.com.belterix.weike;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.task.TaskManager;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.videoplayer.FleafVideoPlayer;
import cn.com.belterix.clover.widget.videoplayer.FleafVideoPlayerStandard;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.weike.adapter.VpagerFragmentAdapter;
import cn.com.belterix.weike.bean.WeiKeDTO;
import cn.com.belterix.weike.mvp.presenter.WeikePlayerPresenter;
import cn.com.belterix.weike.mvp.view.IWeikePlayerView;

import com.torrevio.view.BaseActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class WeikePlayerActivity extends BaseActivity implements View.OnClickListener, IWeikePlayerView, SensorEventListener {


	/**
	 * Result code passed to setResult, so the caller can tell that play time may have changed for
	 * the row at "position".
	 */
	public static final int REFRESH_TYPE_PALY_TIME = 8;
	/**
	 * Values of the "PubWeiKe" extra that make onCreate fetch the item by "MicroId" instead of
	 * reading a parcelled item: 2 fetches with TYPE_MEDIA and 3 with TYPE_YOYA.
	 */
	public static final int FROM_EXAMMESSAGE_VIEW = 2;
	public static final int FROM_CLASS_APP_VIEW = 3;
	
	/**
	 * Item currently shown; it is replaced by initWeiKeInfo, including when a related item is
	 * tapped.
	 */
	private WeiKeDTO weiKeDTO;
	/**
	 * List the item was opened from; initViewPager finds the current item in it with indexOf, so
	 * WeiKeDTO equality decides which entry gets the new click count.
	 */
	private ArrayList<WeiKeDTO> weiKeDTOList;
	private int weiKeFlag;
	/**
	 * When non-null this id, rather than the current item's own id, is the one every history save
	 * is keyed on.
	 */
	private String microId;
	private HeaderView headerView;
	private ImageView headerBack;
	private FleafVideoPlayerStandard video_player;
	private TextView tv_details,tv_about,tv_comment;
	private ViewPager viewPager;
	private List<Fragment> fragments;
	private Fragment weiKeDetailsFragment;
	private Fragment weiKeAboutFragment;
	private Fragment weiKeCommentFragment;
	/**
	 * Starts as the "seconds" extra and is overwritten in onDestroy with the final position in
	 * milliseconds.
	 */
	private int seconds;
	private int pubPosition;
	/**
	 * When true, initViewPager opens on the related-items page instead of details.
	 */
	private boolean fromSelf = false;
	private RelativeLayout web_player_layout,video_player_layout;  
    private WebView web_player;  
    private String suffix;
    private String url;  
    private String filepath;
    private String weikeModuleType;
    private long webStart;  
    private Resources resources;
    private String resourceName;
    private AppContext appContext;
    
	private static final int TYPE_MEDIA = 0; // 视频播放器播放
	private static final int TYPE_YOYA = 1; // yoya 课件
	private static final int TYPE_WEB = 2; // 网页链接
	private int videoType = TYPE_MEDIA;
	/**
	 * Generated once per screen instance and sent with every history save, so all saves from one
	 * visit share it.
	 */
	private String uuid = StringUtils.getUUID();
	
    
    
    private boolean isQuanping=false;//是否全屏
    /**
     * Cleared when the user leaves, so a cannot-play warning is not shown while the screen is
     * closing.
     */
    private boolean isBackTrigger = true;
    /**
     * 获取重力回调函数
     */
    FleafVideoPlayer.JCAutoFullscreenListener listener; 
    /**
     * This manager feeds the video player's auto-fullscreen listener; mSensorManager and mSensor
     * feed this activity's own onSensorChanged.
     */
    SensorManager sensorManager;  
	private SensorManager mSensorManager;  
	private Sensor mSensor;
	/**
	 * Built with this activity as its view; results come back through requestWeikeInfoSuccess,
	 * requestYoyaUrlSuccess and showFailed.
	 */
	private WeikePlayerPresenter mPresenter = new WeikePlayerPresenter(this);
    
    @SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weike_contain_fragment);
		appContext = (AppContext)getApplication();
		resources = getApplicationContext().getResources();
		findViewById(R.id.videoInfo_layout).setVisibility(View.VISIBLE);
       	findViewById(R.id.header_layout).setVisibility(View.VISIBLE);

        /**
         * 获取重力感应器
         */
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        /**
         * 获取重力回调函数
         */
        listener = new FleafVideoPlayer.JCAutoFullscreenListener();
        
        mSensorManager = (SensorManager) getSystemService(
        		SENSOR_SERVICE);  
        mSensor = mSensorManager
        		.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);  
		// Header and views must exist before the extras are handled, because initWeiKeInfo writes
		// into headerView, the pager and both player layouts.
		initHeaderview(savedInstanceState);
		initView();
		
		// The bundle is used without a null check, so the launching intent has to carry extras.
		Bundle b = getIntent().getExtras();		
		weiKeFlag = b.getInt("PubWeiKe");
		microId = b.getString("MicroId");
		seconds = b.getInt("seconds");
		fromSelf = b.getBoolean("fromSelf");
		weikeModuleType = b.getString("moduleType");
		// For example PubWeiKe 2 with a MicroId fetches the item using TYPE_MEDIA, PubWeiKe 3 uses
		// TYPE_YOYA; any other case requires a parcelled "WeiKeDTO".
		if (FROM_EXAMMESSAGE_VIEW == weiKeFlag && microId != null) {
			requestWeikeInfo(microId, TYPE_MEDIA);
		} else if (FROM_CLASS_APP_VIEW == weiKeFlag && microId != null) {
			requestWeikeInfo(microId, TYPE_YOYA);
		} else {
			weiKeDTOList = b.getParcelableArrayList("WeiKeDTODatas");
			weiKeDTO = b.getParcelable("WeiKeDTO");
			pubPosition = b.getInt("Position");			
			suffix = weiKeDTO.getSuffix();
			// A link item with an empty file path has no address to load yet, so it is fetched by
			// id and reaches initWeiKeInfo through requestWeikeInfoSuccess.
			if (null != suffix && "link".equals(suffix) && StringUtils.isEmpty(weiKeDTO.getFilepath())) {
				requestWeikeInfo(weiKeDTO.getId(), TYPE_YOYA);
			} else {
				initWeiKeInfo(weiKeDTO);
			}
			
		}
	}

	/**
	 * Stores the item, rebuilds the pages, then chooses the player by suffix: "link" loads the
	 * file path in the WebView, "yoya" asks the presenter for a URL that arrives in
	 * requestYoyaUrlSuccess, and anything else plays getPlayUrl in the native player.
	 */
	private void initWeiKeInfo(WeiKeDTO weiKe) {
		weiKeDTO = weiKe;
		initViewPager(weiKe);
		headerView.setTitle(weiKe.getResourceName());
		suffix = weiKe.getSuffix();
		filepath = weiKe.getFilepath();
		resourceName = weiKe.getResourceName();
		ContactItem host = appContext.getHost();
		// A view is counted unless the host is a teacher whose id matches the item's uid;
		// initViewPager applies the same rule to the displayed click count.
		if (!(host.isTeacher() && host.getId().equals(weiKe.getUid()))) {
			statisticsWeikeTimes(weiKe.getId());
		}
        if(null!=suffix&&"link".equals(suffix)){
            web_player_layout.setVisibility(View.VISIBLE);
			video_player_layout.setVisibility(View.GONE);
			videoType = TYPE_WEB;
			if (filepath != null) {
				preparedWebPlayer(filepath);
			} else {
				notCanPlayer();
			}

        }else if (null!=suffix && "yoya".equals(suffix)) {
			String requestUrlId = weiKeDTO.getId();
			// With flag 1 and a resource module id present, the yoya URL is requested by module id
			// instead of the item id.
			if (weiKeFlag == 1 && !StringUtils.isEmpty(weiKeDTO.getResourceModuleId())) {
				requestUrlId = weiKeDTO.getResourceModuleId();
			}
			web_player_layout.setVisibility(View.VISIBLE);
			video_player_layout.setVisibility(View.GONE);
			videoType = TYPE_YOYA;
			requestYoyaUrl(requestUrlId);
		} else {
			web_player_layout.setVisibility(View.GONE);
			video_player_layout.setVisibility(View.VISIBLE);
			url = weiKe.getPlayUrl();
			videoType = TYPE_MEDIA;
			// Cleared so this item's saves take the video position, not the time since an earlier
			// web item loaded.
			webStart = 0;
			if (StringUtils.isEmpty(url)) {
				FoxToast.showException(this, R.string.not_play_def, Toast.LENGTH_SHORT);
			} else {
				// A zero-second entry is saved as playback starts; the final position is saved
				// from onDestroy.
				saveVideoPlayHistory(0);
				video_player.autoSetupAndPlay(url, "");
			}
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	@SuppressWarnings("deprecation")
	private void preparedWebPlayer(String url) {
		
		WebSettings setting = web_player.getSettings();
		setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setAllowFileAccess(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setPluginState(WebSettings.PluginState.ON);
       	web_player.setVisibility(View.VISIBLE);
       	web_player.setWebChromeClient(new WebChromeClient());
       	web_player.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // webStart marks when this web load began and is passed into its history saves, the one
        // at start included.
        webStart = System.currentTimeMillis();
		// Yoya loads skip the start-of-play save, matching onDestroy, which never saves yoya
		// history.
		if (videoType != TYPE_YOYA) {
			saveVideoPlayHistory(0);
		}
      
       	web_player.loadUrl(url);
       	// Every navigation is loaded back into the same WebView and true is returned, so pages do
       	// not open in an outside browser.
       	web_player.setWebViewClient(new WebViewClient(){
       		@Override
       		public boolean shouldOverrideUrlLoading(WebView view, String url) {
       			view.loadUrl(url);
                return true;  
       		}
       	});
	}
	

	/**
	 * Only looks up views and wires the three tab labels; it has to run before any item is shown.
	 */
	private void initView() {
		
		video_player = (FleafVideoPlayerStandard) findViewById(R.id.video_player);
		viewPager = (ViewPager) findViewById(R.id.vpager_fragment_content);
		tv_details = (TextView)findViewById(R.id.tv_details);
		tv_comment = (TextView)findViewById(R.id.tv_comment);
		tv_about = (TextView)findViewById(R.id.tv_about);
		web_player_layout = (RelativeLayout) findViewById(R.id.web_player_layout);
        web_player = (WebView) findViewById(R.id.web_player);
		video_player_layout = (RelativeLayout) findViewById(R.id.video_player_layout);
		
		tv_details.setOnClickListener(this);
		tv_comment.setOnClickListener(this);
		tv_about.setOnClickListener(this);
	}

	private void initHeaderview(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		// resourceName is still null at this point in onCreate; initWeiKeInfo sets the real title
		// later.
		headerView.setTitle(resourceName);
		headerBack = headerView.getRivBack();
		headerBack.setOnClickListener((new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isBackTrigger = false;
				setResultTimes();
				WeikePlayerActivity.this.finish();
			}
		}));

	}
	
	

	/**
	 * Click counting reads and writes the weiKeDTO field rather than wk; callers pass that same
	 * object because initWeiKeInfo assigns the field first.
	 */
	private void initViewPager(WeiKeDTO wk) {
		
		// An empty count is treated as "0" so parseLong succeeds; a non-owner then sees "1". A
		// non-numeric count would make parseLong throw.
		if (StringUtils.isEmpty(weiKeDTO.getClicks())) {
			weiKeDTO.setClicks("0");
		}
		ContactItem host = appContext.getHost();
		long clicks = Long.parseLong(weiKeDTO.getClicks());
		if (!(host.isTeacher() && host.getId().equals(wk.getUid()))) {
			clicks += 1;
		}
		weiKeDTO.setClicks(clicks + "");
		
		// The matching list entry gets the same count, so the related list shows the updated
		// value.
		if (weiKeDTOList != null) {
			int index = weiKeDTOList.indexOf(weiKeDTO);
			if (-1 != index) {
				weiKeDTOList.get(index).setClicks(clicks + "");
			}
		}
		
		// The list is rebuilt on each call, but each fragment is created only once and later
		// refreshed through the related-item callback below.
		fragments = new ArrayList<Fragment>();
		
		if(weiKeDetailsFragment==null){  
			weiKeDetailsFragment = WeiKeDetailsFragment.newInstance(wk,weiKeFlag);
        }
        if(weiKeAboutFragment == null){  
        	weiKeAboutFragment = WeiKeAboutFragment.newInstance(weiKeDTOList,weiKeDTO,weiKeFlag);
        }
        if(weiKeCommentFragment == null){  
        	weiKeCommentFragment = WeiKeCommentFragment.newInstance(wk,weiKeFlag);
        }
        ((WeiKeAboutFragment) weiKeAboutFragment).setTrans(new WeiKeAboutFragment.transUrl() {
			@Override
			public void onTransUrl(String url2, WeiKeDTO dto, int flag) {
				weiKeDTO = dto;
				weiKeFlag = flag;
				microId = flag == 1 && !StringUtils.isEmpty(dto.getResourceModuleId()) ? dto.getResourceModuleId() : dto.getId();
				fromSelf = true;
				initWeiKeInfo(weiKeDTO);
				((WeiKeDetailsFragment) weiKeDetailsFragment).refresData(weiKeDTO);
				((WeiKeCommentFragment) weiKeCommentFragment).refreshData(weiKeDTO,flag);
				
			}
		});
        ((WeiKeAboutFragment)weiKeAboutFragment).setCurrentPlayModel(wk);
        
        fragments.add(weiKeDetailsFragment);
        fragments.add(weiKeAboutFragment);
        fragments.add(weiKeCommentFragment);
		// Each call installs a new adapter over the same three fragments.
		viewPager.setAdapter(new VpagerFragmentAdapter(getSupportFragmentManager(),fragments));
		
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		
		if (fromSelf) {
			viewPager.setCurrentItem(1);
		} else {
			viewPager.setCurrentItem(0);
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int position) {
			// Page order is details, related, comments; the selected tab text takes the header
			// colour and the others turn black.
			switch (position) {
			case 0:
				tv_details.setTextColor(resources.getColor(R.color.view_header_bg_color));
				tv_about.setTextColor(resources.getColor(R.color.black));
				tv_comment.setTextColor(resources.getColor(R.color.black));
				break;
			case 1:
				tv_details.setTextColor(resources.getColor(R.color.black));
				tv_about.setTextColor(resources.getColor(R.color.view_header_bg_color));
				tv_comment.setTextColor(resources.getColor(R.color.black));
				break;
			case 2:
				tv_details.setTextColor(resources.getColor(R.color.black));
				tv_about.setTextColor(resources.getColor(R.color.black));
				tv_comment.setTextColor(resources.getColor(R.color.view_header_bg_color));
				break;
			}
		}
	}
	

	
    /**
     * Accelerometer readings in m/s²: x above 10 switches web content to landscape and hides the
     * info and header areas, y above 9.5 restores portrait. Native video fullscreen is left to the
     * player's own listener.
     */
    @Override
    public void onSensorChanged(SensorEvent event)  
    {  
	    float x = event.values[0];  
	    float y = event.values[1];  
	    float z = event.values[2];  
	    if(x < -10){  
	       
	    }else if(x > 10){  
	    	if (videoType == TYPE_WEB) {
		    	findViewById(R.id.videoInfo_layout).setVisibility(View.GONE);
		        findViewById(R.id.header_layout).setVisibility(View.GONE);
		        // isQuanping keeps the orientation request from being repeated on every sensor
		        // event.
		        if(!isQuanping){
		        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//让系统开启横屏 
		        	isQuanping=true;
				}
	    	}
	    }else if(y > 9.5){  
	        //竖屏
	        if (videoType == TYPE_WEB) {
		        findViewById(R.id.videoInfo_layout).setVisibility(View.VISIBLE);
		        findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
		    	if(isQuanping){
			        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//让系统退出横屏
			        isQuanping=false;
				}
		      
	        }
	    }  
    }  
  
    @Override  
    public void onAccuracyChanged(Sensor sensor, int accuracy)  
    {  
  
    } 
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the info and header areas and asks the comment page to hide its own
		// parts; portrait shows both areas again.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			findViewById(R.id.videoInfo_layout).setVisibility(View.GONE);
			findViewById(R.id.header_layout).setVisibility(View.GONE);
			if (weiKeCommentFragment != null) {
				((WeiKeCommentFragment) weiKeCommentFragment).orientationHide();
			}
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			findViewById(R.id.videoInfo_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.widget_header_back:
			setResultTimes();
			finish();
			break;
		case R.id.tv_details:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_about:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tv_comment:
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}

	}

	

	/**
	 * Warns only while the user is still on the screen, since isBackTrigger is cleared on exit.
	 */
	private void notCanPlayer() {
		if (isBackTrigger) {
			FoxToast.showWarning(this, R.string.not_play, Toast.LENGTH_SHORT);
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void webPlayerBack() {
		Class webViewClass;
		try {
			webViewClass = Class.forName("android.webkit.WebView");
			Method m1 = webViewClass.getMethod("onPause");
			m1.invoke(web_player,(Object[]) null);
		}catch (IllegalAccessException e) {
			e.printStackTrace();
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		}catch (InvocationTargetException e) {
			e.printStackTrace();
		}catch (NoSuchMethodException e) {
			e.printStackTrace();
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Hands back pubPosition under "position" so the caller knows which row to refresh.
	 */
	private void setResultTimes() {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("position", pubPosition);
		intent.putExtras(b);
		// The caller receives REFRESH_TYPE_PALY_TIME along with the list position, so it can
		// refresh that row.
		setResult(REFRESH_TYPE_PALY_TIME, intent);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// In web landscape, back only returns to portrait and the screen stays open.
        	if (videoType == TYPE_WEB && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//让系统退出横屏
        		
        	} else {
        		isBackTrigger = false;
        		webPlayerBack();
        		setResultTimes();
				WeikePlayerActivity.this.finish();
        	}

        }
        // The framework's back handling still runs after either branch.
        return super.onKeyDown(keyCode, event);
    }

    
	/**
	 * Response type whose url field is loaded by requestYoyaUrlSuccess on success.
	 */
	public class YoyaUrl extends MsgResult {
		String url;
	}

	/**
	 * A null result means the fetch produced no item, so a network error is shown and no player is
	 * set up.
	 */
	@Override
	public void requestWeikeInfoSuccess(WeiKeDTO result) {
		if (null != result) {
			initWeiKeInfo(result);
		} else {
			FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * On failure the server message is preferred; the generic network error is used only when the
	 * result or its message is empty.
	 */
	@Override
	public void requestYoyaUrlSuccess(YoyaUrl result) {
		if (result != null && result.isSuccess()) {
			preparedWebPlayer(result.url);
		} else if (result != null && !StringUtils.isEmpty(result.getMsg())) {
			FoxToast.showException(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
		} else {
			FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void showFailed(String message) {
		// Only an empty message produces a toast here; a non-empty one is not shown by this
		// method.
		if (StringUtils.isEmpty(message)) {
			FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
		}
	}


	
	private void requestWeikeInfo(String microId, int methodType) {
		mPresenter.getWeikeInfo(microId, methodType);
	}
	
	private void statisticsWeikeTimes(String id) {
		mPresenter.statisticsWeikeTimes(id, weiKeFlag, weikeModuleType, weiKeDTO);
	}
	
	/**
	 * Sends the position, the web load start time, this visit's uuid and microId, falling back to
	 * the current item's id.
	 */
	private void saveVideoPlayHistory(int seconds) {
		mPresenter.savePlayHistory(seconds, webStart, uuid, microId != null ? microId : weiKeDTO.getId());
	}
	
	private void requestYoyaUrl(String id) {
		mPresenter.getYoyaUrl(id);
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any native playback and removes both sensor listeners so no orientation changes
        // happen while the screen is paused.
        FleafVideoPlayerStandard.releaseAllVideos();
        // Both sensor listeners are removed here, and both are registered again in onResume.
        sensorManager.unregisterListener(listener);
        mSensorManager.unregisterListener(this);
        webPlayerBack();
   }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers the player's fullscreen listener and this activity's own sensor handling at
        // normal sensor rate, and resumes the WebView.
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(listener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        web_player.onResume();
    }

    
    @SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The position is read after super.onDestroy, in milliseconds as the history save takes
		// it. Yoya content never records play history.
		seconds = video_player.getCurrentSeconds() * 1000;
		if (videoType != TYPE_YOYA) {
			saveVideoPlayHistory(seconds);
		}
		
		// Cancels every task held by TaskManager when the screen goes away.
		TaskManager.getInstance().cancelAll();
		
		if (web_player != null) {  
			web_player.stopLoading();
			ViewParent viewParent = web_player.getParent();
			// The WebView is detached from its parent before being destroyed, and the field is
			// nulled afterwards.
			if (viewParent != null && viewParent instanceof ViewGroup) {
				((ViewGroup)viewParent).removeView(web_player);
			}
			web_player.removeAllViews();
			web_player.destroy();
			web_player = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Fragments stay null until initViewPager runs, for example while an item is still being
		// fetched; otherwise each result goes to all three pages.
		if (fragments != null) {
			for (Fragment f : fragments) {
				f.onActivityResult(requestCode, resultCode, data);
			}
		}
	
	}
	
}
