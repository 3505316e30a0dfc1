/*
 * Plays one WeiKeDTO item in one of two ways. Items with suffix "link" or "yoya" load in a
 * WebView, and all others play a URL in a CustomerVideoView. Under the player sit three tab
 * fragments. onCreate either takes the item from the intent extras or fetches it on the shared
 * executor; a fetched item comes back through MyHandler, and initWeiKeInfo then chooses the
 * player. MyHandler is the route by which background threads reach the views, and it also runs the
 * seek-bar loop. Play history is saved when playback starts and when the activity is destroyed,
 * and the last position goes back to the caller through setResult.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.weike.adapter.VpagerFragmentAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.weike.bean.WeiKeDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.SingleToast;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.torrevio.bean.BeanFactory;
import com.torrevio.xmlbeanfactory.XmlBeanFactory;
import cn.com.belterix.util.LogUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.StringUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Despite the name, this is a FragmentActivity. It is the click listener for the three tab labels
 * and for both play buttons.
 */
public class ContainFragment extends FragmentActivity implements OnClickListener {
    
    private static final int FROM_EXAMMESSAGE_VIEW = 0x2; 
    /**
     * A PubWeiKe extra equal to this value makes onCreate fetch the item through RequestWeikeRes
     * instead of reading it from the extras.
     */
    public static final int FROM_CLASS_APP_VIEW	= 0x3; 
	/**
	 * Result code that setResultTimes passes to setResult along with the position and the last
	 * playback time.
	 */
	public static final int REFRESH_TYPE_PALY_TIME = 0x8;
	
	
	/**
	 * Message codes for MyHandler. Together with INVALIDATE_FUCTION_LAYOUT (0) and
	 * INVALIDATE_SEEKBAR (1), the set in use is 0, 1, 2, 3, 10086 and 10087, and each value must
	 * stay distinct because MyHandler switches on them.
	 */
	private static final int LOAD_WEIKE_SUCCESS = 10086;
    private static final int LOAD_WEIKE_FAIL = 10087;
    private static final int LOAD_YOYA_URL_SUCCESS = 2;
    private static final int LOAD_YOYA_URL_FAIL = 3;
	
	/**
	 * Both max and progress are in milliseconds. onPrepared sets max to the media duration, and
	 * the seek loop in MyHandler sets progress to the current position.
	 */
	private SeekBar skbProgress;

    /**
     * Wall-clock label that the repeating task from onPrepared refreshes using dateFormat's
     * HH:mm:ss pattern.
     */
    private TextView clockTextView;
    private SimpleDateFormat dateFormat;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Handle to the repeating clock task, kept so the next prepare can cancel it before scheduling
     * a new one.
     */
    private ScheduledFuture<?> clockFuture;

	private ImageView videoFrame;
	
	/**
	 * Index of the last selected tab (0 to 2). onPageSelected reads it to turn the previous label
	 * back to black.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * One third of the screen width in pixels, set by initWidth. position_two is twice this value.
	 */
	private int position_one;// 单个水平动画位移
	private int position_two;
	
	
	private static final int INVALIDATE_FUCTION_LAYOUT = 0x0;
	private static final int INVALIDATE_SEEKBAR = 0x1;
	
	/**
	 * Same value as MediaPlayer.MEDIA_ERROR_UNKNOWN. mOnErrorListener compares the error code
	 * against it.
	 */
	private static final int MEDIA_ERROR_UNKNOWN = 1;
	/**
	 * These match the MediaPlayer MEDIA_INFO_* values of the same names and are used in
	 * mOnInfoListener's switch.
	 */
	private static final int MEDIA_INFO_BUFFERING_START = 701;
	private static final int MEDIA_INFO_BUFFERING_END = 702;
	private static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
	private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
	
	private static final int hideTime = 3000;

	/**
	 * Pixel height that initWidth gives the tab indicator line.
	 */
	private int lineHeight = 5;

	private Resources resources;
	
	private List<Fragment> fragments;// Tab页面列表
	private Fragment weiKeCommentFragment;

	private TextView tv_details;
	private TextView tv_comment;
	private TextView tv_about;
	
	private ImageView iv_line;//底部动画
	private ViewPager viewPager;//ViewPager

	private CustomerVideoView videoView;
	private MediaPlayer mediaPlayer;
	private Button btnPlayer;
	private Button btnMiniPlay;
	private ImageView dialogLoading;
	private long durationMillis = 600;
	
	/**
	 * True while the loading spinner is shown; showLoading sets it and hideLoding clears it.
	 * mOnErrorListener treats the -38/0 error as a playback failure only while this is true.
	 */
	private boolean backFlag = true;
	private AnimationDrawable anim;
	
	/**
	 * Static, so the value is shared by every instance of this activity. It holds the millisecond
	 * position that the play button seeks to before starting. onPause and pausing store it, and
	 * completion resets it to 0.
	 */
	private static int playCache = 0;
	/**
	 * Set by mOnErrorListener. mOnCompletionListener reads it to keep the mini play button hidden.
	 */
	private boolean playerError = false;
	private RelativeLayout function_layout;
	
	/**
	 * Timer and task that hide the control overlay 3000 ms after a tap. A cancelled TimerTask
	 * cannot be scheduled again, so both are set to null after cancel and rebuilt on the next tap.
	 */
	private Timer timer;
	private TimerTask timerTask;
	
	/**
	 * True means the overlay is hidden and the next tap shows it. False means the next tap hides
	 * it.
	 */
	boolean functionLayoutFlag = true;
	private TextView timeTextView;
	private RelativeLayout web_player_layout;
	private WebView web_player;
	private RelativeLayout video_player_layout;
	private String filepath;
	private BeanFactory beanFactory;
	private HttpUtils httpUtils;
	private ArrayList<WeiKeDTO> weiKeDTOList;
	private WeiKeDTO weiKeDTO;
	/**
	 * Position extra from the caller, returned unchanged by setResultTimes.
	 */
	private int pubPosition;
	/**
	 * Cleared when the user leaves through back, so a late "cannot play" toast is suppressed.
	 */
	private boolean isBackTrigger = true;
	private BitmapManager bitmapManager;
	private String suffix;
	private String resourceName;
	private AppContext appContext;
	/**
	 * Arrives as whole seconds from the extras. initWeiKeInfo turns it into milliseconds; for
	 * example, 75 becomes 75000 and is passed to seekTo. After that, the seek loop overwrites it
	 * with the live millisecond position, and onDestroy saves it.
	 */
	private int seconds;
	/**
	 * Last position in milliseconds polled by the seek loop. onPrepared seeks here, so a
	 * re-prepare resumes from it; the first prepare uses 0.
	 */
	private int currentPosition;
	
	/**
	 * Built by a field initializer, so the Handler binds to the looper of the thread that creates
	 * the activity. Runnables use it to reach the views.
	 */
	private MyHandler mHandler = new MyHandler(this);
	
	/**
	 * Selects the behaviour. A value of 2 fetches through RequestWeike, and 3 fetches through
	 * RequestWeikeRes. Values 0, 1 and 3 pick the moduleType in statisWeikeTimes. A value of 1
	 * lets the yoya branch use the resource module id, and only 0 broadcasts TYPE_WEIKE_PLAY.
	 */
	private int weiKeFlag;
	private String microId;
	private HeaderView headerView;
	private ImageView headerBack;
	private boolean fromSelf = false;
	private String url;
	private String weikeModuleType;
	private String resourceId;
	ClassRoomApiImpl service = new ClassRoomApiImpl();
	/**
	 * Generated once per activity instance and sent with every history save, so all saves from one
	 * viewing carry the same id.
	 */
	private String uuid = StringUtils.getUUID();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		
			// The framework requires requestWindowFeature to run before setContentView, so in
			// landscape the window flags are set before the layout is inflated.
			requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题

			//设置全屏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
			                                      WindowManager.LayoutParams.FLAG_FULLSCREEN); 

			setContentView(R.layout.weike_player_layout);
			
			// In landscape, the info panel with the tabs and the header are hidden so the player
			// fills the screen. onConfigurationChanged makes the same choice later.
			findViewById(R.id.videoInfo_layout).setVisibility(View.GONE);
			findViewById(R.id.header_layout).setVisibility(View.GONE);
			
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

			setContentView(R.layout.weike_player_layout);
			
			findViewById(R.id.videoInfo_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
		}
		
		// AppContext supplies the executor, the bitmap manager, the host user and the wake lock
		// used throughout this class.
		appContext = (AppContext)getApplication();
		
		resources = this.getApplicationContext().getResources();

		// resourceName is still null at this point; initWeiKeInfo sets the real title once the
		// item is known.
		initHeaderview(savedInstanceState);
		
		dateFormat=new SimpleDateFormat("HH:mm:ss");
		// Two threads are allowed, but the only task scheduled on this pool is the clock refresh
		// from onPrepared.
		scheduledExecutorService = Executors.newScheduledThreadPool(2);
		
		// init must run before initWidth, because initWidth sizes iv_line, which init looks up.
		init();
		
		initWidth();
		
        // The bean factory is loaded from beans.xml once per instance. Every request runnable
        // builds its URLs from the httpUtils it provides.
        if (beanFactory == null) {
            beanFactory = new XmlBeanFactory("beans.xml", this);
            httpUtils = (HttpUtils) beanFactory.getBean("httpUtils");
        }
        
        bitmapManager = appContext.getBitmapManager();
        // The launching intent must carry extras, because each of the values below is read from
        // this bundle.
        Bundle b = getIntent().getExtras();
        weiKeFlag = b.getInt("PubWeiKe");
        microId = b.getString("MicroId");
        seconds = b.getInt("seconds");
        fromSelf = b.getBoolean("fromSelf");
        weikeModuleType= b.getString("moduleType");
        //校园微课
        if (2 == weiKeFlag && null != microId) {
        	requestWeike(microId);
        } else if (FROM_CLASS_APP_VIEW == weiKeFlag && null != microId) {
            
            appContext.getExecutor().execute(new RequestWeikeRes(microId));
        	
        } else {//班级微课
            weiKeDTOList = b.getParcelableArrayList("WeiKeDTODatas");
            weiKeDTO = b.getParcelable("WeiKeDTO");
            pubPosition =  b.getInt("Position");
            
            suffix = weiKeDTO.getSuffix();
            if (null != suffix && "link".equals(suffix) && StringUtils.isBlank(weiKeDTO.getFilepath())) {
                appContext.getExecutor().execute(new RequestWeikeRes(weiKeDTO.getId()));
            } else {
                initWeiKeInfo(weiKeDTO);
            }
        }
	}

    /**
     * Called once per item, either directly from onCreate or from MyHandler after a fetch. It
     * builds the tabs, counts a view, and then starts one of three players depending on the
     * suffix.
     */
    private void initWeiKeInfo(WeiKeDTO weiKe) {
        // This converts the resume offset from seconds to milliseconds; 0 or a negative value is
        // left unchanged and means no seek.
        if (seconds > 0) {
            seconds *= 1000;
        }
        weiKeDTO = weiKe;
        initViewPager(weiKe);
        
        headerView.setTitle(weiKe.getResourceName());
        suffix = weiKe.getSuffix();
        filepath = weiKe.getFilepath();
        resourceName = weiKe.getResourceName();
        resourceId = weiKe.getResourceId();
        // A view is logged unless the viewer is a teacher who is also the item's owner (uid). Any
        // other combination of role and id counts.
        ContactItem host = appContext.getHost();
        if(!host.isTeacher() || !host.getId().equals(weiKe.getUid())){
        	statisticsWeikeTimes(weiKe.getId());//统计浏览次数
        }
        // Suffix "link" loads filepath in the WebView, and "yoya" first asks the server for a URL.
        // Anything else, including a null suffix, plays playUrl in the video view.
        if (null != suffix && "link".equals(suffix)) {
            web_player_layout.setVisibility(View.VISIBLE);
            video_player_layout.setVisibility(View.GONE);
             
            if (null != filepath) {
                preparedWebPlayer(filepath);
            } else {
                notCanPlayer();
            }

        } else if (null != suffix && "yoya".equals(suffix)) {
            // For flag 1, the resource module id replaces the item id when it is not blank.
            // YoyaUrls fetches off the main thread and hands the URL to preparedWebPlayer through
            // LOAD_YOYA_URL_SUCCESS.
            String requestUrlId = weiKeDTO.getId();
            if (weiKeFlag == 1 && StringUtils.isNotBlank(weiKeDTO.getResourceModuleId())) {
                requestUrlId = weiKeDTO.getResourceModuleId();
            }
            appContext.getExecutor().execute( new YoyaUrls(requestUrlId));
        }else {
            
            web_player_layout.setVisibility(View.GONE);
            video_player_layout.setVisibility(View.VISIBLE);
            
            url = weiKe.getPlayUrl();
            if (StringUtils.isEmpty(url)) {
                SingleToast.show(this, R.string.not_play_def, Toast.LENGTH_SHORT);
            } else {
                MediaController controller = new MediaController(this);
                videoView.setMediaController(controller);
                
                Uri uri = Uri.parse(url);
                videoView.setOnPreparedListener(new mOnPreparedListener());
                videoView.setOnCompletionListener(new mOnCompletionListener());
                videoView.setOnErrorListener(new mOnErrorListener());
                videoView.setOnInfoListener(new mOnInfoListener());
                // mediaPlayer is whatever CustomerVideoView.setVideoURI returns. The play button
                // and the seek loop treat a non-null value as meaning there is something to play.
                mediaPlayer = videoView.setVideoURI(uri);
                // Records a start entry. webStart is still 0 on this path, so the saved duration
                // is 0 seconds.
                saveVideoPlayHistory(0);
                videoView.setOnTouchListener(new mOnTouchListener());
                skbProgress.setOnSeekBarChangeListener(new mOnSeekBarChangeListener());
                
                if (seconds > 0) {
                    videoView.seekTo(seconds);
                }
                
            }
        }
    }

    /**
     * Turns on scripts, file access, wide viewport and plugins in the WebView, records a history
     * entry and loads the URL. Every later navigation stays inside the same WebView.
     */
    private void preparedWebPlayer(String url) {
        WebSettings setting= web_player.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting. setAllowFileAccess(true);
        setting. setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setPluginState(PluginState.ON);
        web_player.setVisibility(View.VISIBLE);
        web_player.setWebChromeClient(new WebChromeClient());
        saveVideoPlayHistory(0);
        web_player.loadUrl(url);
        web_player.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });
        // A non-zero webStart switches saveVideoPlayHistory to wall-clock time. For example,
        // closing 95 s after this line saves a duration of 95.
        webStart = System.currentTimeMillis();
    }
	
	 /**
     * 配制改变时回调
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            
            
            
            // Makes the same landscape/portrait visibility choice as onCreate without inflating
            // the layout again. Only in landscape is the comment tab told to hide its own input.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                findViewById(R.id.videoInfo_layout).setVisibility(View.GONE);
                findViewById(R.id.header_layout).setVisibility(View.GONE);
                
                if (weiKeCommentFragment != null) {
                	((WeiKeCommentFragment) weiKeCommentFragment).orientationHide();
				}
                
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                findViewById(R.id.videoInfo_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
            }
            
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages so that neither the self-reposting seek loop nor a late fetch
		// result runs against a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		if (scheduledExecutorService != null) {
			// Stops the clock task; shutdownNow interrupts any run in progress.
			scheduledExecutorService.shutdownNow();
		}
		// seconds holds the last millisecond position from the seek loop, or the converted start
		// offset if the loop never ran.
		saveVideoPlayHistory(seconds);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (web_player != null) {
			web_player.destroy();
			web_player = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		LogUtils.d("【onPause()...】");
		
		if (mediaPlayer != null) {
			// Saves the position so that pressing play after returning seeks back to it.
			playCache = videoView.getCurrentPosition();
			videoView.pause();
			btnPlayer.setBackgroundResource(R.drawable.btn_play);
		}
		
		// Releases the hold taken by the play button, then the one taken in onResume.
		if(acquire) {
			((AppContext)getApplication()).getmWakeLock().release();
			acquire = false;
		} 
		// Releases the lock only if it is still held.
		if (((AppContext)getApplication()).getmWakeLock().isHeld()) {
			((AppContext)getApplication()).getmWakeLock().release();
		}
		
		// Pauses the WebView as well; video and web content are both paused on every onPause.
		webPlayerBack();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the WebView that onPause paused through webPlayerBack.
		web_player.onResume();
		// The spinner is shown again on each resume; onPrepared or onInfo hides it.
		showLoading();
		
		((AppContext)getApplication()).getmWakeLock().acquire();
		
		
	}
	
	/**
	 * True while the play button holds its own wake-lock acquisition, so that a second press does
	 * not acquire again. onPause clears it after releasing.
	 */
	private boolean acquire;
	
	/**
	 * 初始化组件
	 */
	void init() {
		viewPager = (ViewPager) findViewById(R.id.vpager_fragment_content);
		
		tv_details = (TextView) findViewById(R.id.tv_details);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_about = (TextView) findViewById(R.id.tv_about);
		videoView = (CustomerVideoView)findViewById(R.id.videoView);
		timeTextView = (TextView) this.findViewById(R.id.timeText);
        clockTextView = (TextView) this.findViewById(R.id.clockText);
		skbProgress = (SeekBar) this.findViewById(R.id.skbProgress);
		btnPlayer = (Button) this.findViewById(R.id.btnPlayer);
		web_player_layout = (RelativeLayout) this.findViewById(R.id.web_player_layout);
		web_player = (WebView) this.findViewById(R.id.web_player);
		video_player_layout = (RelativeLayout) this.findViewById(R.id.video_player_layout);
		// Both controls stay disabled until mOnPreparedListener enables them after the media is
		// ready.
		btnPlayer.setEnabled(false);
		skbProgress.setEnabled(false);
		btnMiniPlay = (Button) this.findViewById(R.id.btnMiniPlay);
		videoFrame = (ImageView) this.findViewById(R.id.videoFrame);
		dialogLoading = (ImageView) this.findViewById(R.id.iv_dialog_loading);
		function_layout = (RelativeLayout) this.findViewById(R.id.function_layout);
		iv_line = (ImageView) findViewById(R.id.iv_line);
		
		initEvent();
		
		showLoading();
	}

	/**
	 * Shows the spinner and sets backFlag. The animation is stopped before start because start has
	 * no effect on an AnimationDrawable that is already running, so stopping first restarts it
	 * from the first frame.
	 */
	private void showLoading() {
		if (dialogLoading != null) {
			backFlag = true;
			dialogLoading.setVisibility(View.VISIBLE);
			anim = (AnimationDrawable) dialogLoading.getBackground();
			anim.stop();
			anim.start();
		}
	}
	
	/**
	 * Acts only if the spinner is actually on screen; only then is backFlag cleared.
	 */
	private void hideLoding() {
		if (dialogLoading != null && dialogLoading.isShown()) {
			backFlag = false;
			dialogLoading.setVisibility(View.GONE);
		}
	}
	
	private void initHeaderview(Bundle savedInstanceState) {
		// 初始化headerview
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(resourceName);
		headerBack = headerView.getRivBack();
		// The back arrow clears isBackTrigger first, so a pending "cannot play" toast stays
		// silent. It then sets the result before finishing.
		headerBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isBackTrigger = false;
				setResultTimes();
				finish();
			}
		});
		
	}
	
	void initEvent() {
		tv_details.setOnClickListener(this);
		tv_comment.setOnClickListener(this);
		tv_about.setOnClickListener(this);
		btnPlayer.setOnClickListener(this);
		btnMiniPlay.setOnClickListener(this);
	}

	/**
	 * Adds one to the item's click count locally before the tabs are built. For example, "12"
	 * becomes "13" for any viewer who is not the owning teacher. An empty count is treated as "0"
	 * first.
	 */
	private void initViewPager(WeiKeDTO wk) {
	     if (StringUtils.isEmpty(weiKeDTO.getClicks())) {
            weiKeDTO.setClicks("0");
        }
         
         ContactItem host = appContext.getHost();
         long clicks = Long.parseLong(weiKeDTO.getClicks());
         if(!host.isTeacher() || !host.getId().equals(wk.getUid())){
         	clicks += 1;
         }

         weiKeDTO.setClicks(clicks+"");
		if(weiKeDTOList!=null){
			// The matching list entry is updated before the list is handed to WeiKeAboutFragment,
			// so that tab shows the same count.
			int index = weiKeDTOList.indexOf(weiKeDTO);
			if (-1 != index) {
				weiKeDTOList.get(index).setClicks(clicks+"");
			}
		}

        
		//设置tab页面
		fragments = new ArrayList<Fragment>();
		Fragment weiKeDetailsFragment = WeiKeDetailsFragment.newInstance(wk, weiKeFlag);
        Fragment weiKeAboutFragment = WeiKeAboutFragment.newInstance(weiKeDTOList, weiKeDTO, weiKeFlag);
        weiKeCommentFragment = WeiKeCommentFragment.newInstance(wk, weiKeFlag);
		fragments.add(weiKeDetailsFragment);
        fragments.add(weiKeAboutFragment);
        fragments.add(weiKeCommentFragment);
		
		viewPager.setAdapter(new VpagerFragmentAdapter(getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
		// When fromSelf is set, the pager opens on the about tab instead of details.
		if (fromSelf) {
			viewPager.setCurrentItem(1);
		}else {
			viewPager.setCurrentItem(0);// 设置当前显示标签页为第一个标签页
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			
			// Only the previously selected label goes back to black, and the new one is
			// highlighted. For example, moving from 2 to 0 turns tv_comment black and tv_details
			// to the header color.
			switch (position) {
                case 0:
                    if (currIndex == 1) {
                        tv_about.setTextColor(resources.getColor(R.color.black));
                    } else if (currIndex == 2) {
                        tv_comment.setTextColor(resources.getColor(R.color.black));
                    }
                    tv_details.setTextColor(resources.getColor(R.color.view_header_bg_color));
                    break;
                case 1:
                    if (currIndex == 0) {
                        tv_details.setTextColor(resources.getColor(R.color.black));
                    } else if (currIndex == 2) {
                        tv_comment.setTextColor(resources.getColor(R.color.black));
                    }
                    tv_about.setTextColor(resources.getColor(R.color.view_header_bg_color));
                    break;
                case 2:
                    if (currIndex == 0) {
                        tv_details.setTextColor(resources.getColor(R.color.black));
                    } else if (currIndex == 1) {
                        tv_about.setTextColor(resources.getColor(R.color.black));
                    }
                    tv_comment.setTextColor(resources.getColor(R.color.view_header_bg_color));
                    break;
				default:
					break;
			}
			
			
			// Saved last so that the next change knows which label to reset.
			currIndex = position;
		}
	}
	
	@SuppressLint("NewApi")
    private void initWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = screenW / 3;		
		params.height = lineHeight;
		iv_line.setLayoutParams(params);
		position_one = (int) (screenW / 3.0);
		position_two = position_one * 2;
	}
	
    @Override
    public void onClick(View v) {
            switch (v.getId()) {
            case R.id.widget_header_back:
            	videoView.pause();
                setResultTimes();
                finish();
                break;
            case R.id.btnPlayer:
            case R.id.btnMiniPlay:
                // Toggles play and pause. Pausing stores the position in playCache; playing seeks
                // to playCache, starts the video and restarts the seek loop, which stops itself
                // whenever the video is not playing.
                videoFrame.setVisibility(View.GONE);
                if (mediaPlayer != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        playCache = videoView.getCurrentPosition();
                        btnPlayer.setBackgroundResource(R.drawable.btn_play);
                        btnMiniPlay.setVisibility(View.VISIBLE);
                    } else {
						// The lock is acquired on the first start only; onPause releases it and
						// clears the flag.
						if (!acquire) {
							acquire = true;
							((AppContext)getApplication()).getmWakeLock().acquire();
						}
                        btnPlayer.setBackgroundResource(R.drawable.btn_pause);
                        btnMiniPlay.setVisibility(View.GONE);
                        videoView.seekTo(playCache);
                        videoView.start();
                        // Starts the seek loop in MyHandler again, since the loop ended when
                        // playback paused.
                        mHandler.sendEmptyMessage(INVALIDATE_SEEKBAR);
                    }
                } else {
                    // With no media player there is nothing to play, so only the toast is shown.
                    notCanPlayer();
                }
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
	 * Formats milliseconds as HH:MM:SS. For example, 3725000 ms is 3725 s, which gives 1 h, 62 %
	 * 60 = 2 min and 5 s, shown as "01:02:05". The 00 patterns pad each field to at least two
	 * digits.
	 */
	private static String getTimeFormatValue(long time) {
		
		return MessageFormat.format("{0,number,00}:{1,number,00}:{2,number,00}", time / 1000 / 60 / 60, time / 1000 / 60 % 60,  time / 1000 % 60);				
	}
	
	/**
	 * The toast is shown only while isBackTrigger is still true.
	 */
	void notCanPlayer() {
		if (isBackTrigger) {
			SingleToast.show(this, R.string.not_play, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Calls WebView.onPause through reflection on web_player. Each reflection failure is only
	 * printed, so a failure here never stops the caller.
	 */
	void webPlayerBack() {
        try
        {
            Class.forName("android.webkit.WebView").getMethod("onPause").invoke(web_player, (Object[]) null);
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch(InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch(NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch(ClassNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    private void statisticsWeikeTimes(String id) {
        // Runs the view-log request on the shared executor so that the network call stays off the
        // main thread.
        appContext.getExecutor().execute(new statisWeikeTimes(id));
    }

    /**
     * Each tap toggles the control overlay. Showing it schedules a hide after 3000 ms that arrives
     * as INVALIDATE_FUCTION_LAYOUT; hiding it cancels the pending timer.
     */
    class mOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if (functionLayoutFlag) {
				function_layout.setVisibility(View.VISIBLE);
				
				if (timerTask == null) {
					timerTask = new TimerTask() {
						public void run() {
							mHandler.sendEmptyMessage(INVALIDATE_FUCTION_LAYOUT);
						}
					};
				}
				if (timer == null) {
					timer = new Timer();
					timer.schedule(timerTask, 3000);
				} 
				
				functionLayoutFlag = false;
			} else {
				function_layout.setVisibility(View.GONE);
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				functionLayoutFlag = true;
				
			}
			// Returning false leaves the touch unconsumed, so the video view still handles it.
			return false;
		}
	}
	
    class mOnSeekBarChangeListener implements OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only drags by the user seek. Progress set by the seek loop arrives with fromUser
			// false and causes no seek.
			if (fromUser) {
				videoView.seekTo(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The spinner is shown after a drag ends; buffering or render info from
			// mOnInfoListener hides it again.
			showLoading();
		}
	}
    
	class mOnPreparedListener implements OnPreparedListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// Enables the controls, sets the seek range to the duration, starts the seek loop,
			// resumes at currentPosition and starts playback.
			hideLoding();
			btnPlayer.setBackgroundResource(R.drawable.btn_pause);
			btnPlayer.setEnabled(true);
			skbProgress.setEnabled(true);
			timeTextView.setVisibility(View.VISIBLE);
			skbProgress.setMax(mp.getDuration());
			mHandler.sendEmptyMessage(INVALIDATE_SEEKBAR);
			mp.seekTo(currentPosition);
			btnMiniPlay.setVisibility(View.GONE);
			mp.start();
			
			// Refreshes the clock label every 10 s after a 1 s delay. The text is posted to the
			// main thread because the executor thread must not touch views. Each prepare replaces
			// the previous repeating task.
			if (clockFuture != null) {
				clockFuture.cancel(false);
			}
			clockFuture = scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {

	            @Override
	            public void run() {
	                mHandler.post(new Runnable() {
	 
	                    @Override
	                    public void run() {
	                        clockTextView.setText(dateFormat.format(new Date()));
	                    }
	                });
	            }
	        }, 1000, 10 * 1000, TimeUnit.MILLISECONDS);
		}
		
	}

	class mOnInfoListener implements OnInfoListener {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			
			// Only buffering start shows the spinner. Every other info code, listed or not,
			// including 861, hides it.
			switch (what) {
			case MEDIA_INFO_BUFFERING_START:
				showLoading();
				break;
			case MEDIA_INFO_BUFFERING_END:
			case MEDIA_INFO_VIDEO_TRACK_LAGGING:
			case MEDIA_INFO_VIDEO_RENDERING_START:
			case 861:
				hideLoding();
				break;
			default:
				hideLoding();
				break;
			}
			
			return false;
		}
		

	}
	
	
	class mOnErrorListener implements OnErrorListener {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			
			// The controls are re-enabled and the toast shown only if the player is still playing,
			// and the code is MEDIA_ERROR_UNKNOWN or -38 with extra 0 while the spinner is up.
			if (mp != null && mp.isPlaying()) {
				if (MEDIA_ERROR_UNKNOWN == what || (-38 == what && 0 == extra && backFlag)) {
					btnPlayer.setEnabled(true);
					skbProgress.setEnabled(true);
					notCanPlayer();
					hideLoding();
				} 
			}
			
			// These lines run for every error, whatever its code. playerError is set for
			// mOnCompletionListener to read.
			videoFrame.setVisibility(View.GONE);
			btnMiniPlay.setVisibility(View.GONE);
			
			playerError = true;
			return false;
		}
		
	}
	
	class mOnCompletionListener implements OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Shows the thumbnail built from resourceId over the video. The mini play button
			// appears only if no error occurred.
			videoFrame.setVisibility(View.VISIBLE);
			if (!playerError) {
				btnMiniPlay.setVisibility(View.VISIBLE);
			}
			String url = Constants.buildVideoThumbnailUrl(httpUtils, resourceId);
			bitmapManager.displayImage(url, videoFrame);
			
            skbProgress.setProgress(0);
            // Resetting to 0 makes the next play start from the beginning.
            playCache = 0;
            btnPlayer.setBackgroundResource(R.drawable.btn_play);
			
		}
		
	}
	
	
	/**
	 * Static, and it holds the activity through a WeakReference, so queued messages do not keep a
	 * destroyed activity alive. Messages that arrive after the activity is collected are ignored.
	 */
	static class MyHandler extends Handler {
        WeakReference<ContainFragment> reference;
        
        public MyHandler(ContainFragment activity) {
            reference = new WeakReference<ContainFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ContainFragment activity = reference.get();
            if(activity != null){
                switch (msg.what) {
                    // Same reset as the second tap in mOnTouchListener: the overlay is hidden, the
                    // timers are cancelled and the flag is set back to hidden.
                    case INVALIDATE_FUCTION_LAYOUT:
                        activity.function_layout.setVisibility(View.GONE);
                        if (activity.timerTask != null) {
                            activity.timerTask.cancel();
                            activity.timerTask = null;
                        }
                        if (activity.timer != null) {
                            activity.timer.cancel();
                            activity.timer = null;
                        }
                        activity.functionLayoutFlag = true;
                        break;
                    // Polls the position, updates the bar, seconds, currentPosition and the label
                    // (for example "00:01:05 / 00:10:00"), then reposts itself at once. The loop
                    // ends as soon as the video is not playing.
                    case INVALIDATE_SEEKBAR:
                        
                        if (null != activity.mediaPlayer) {
                            if  (activity.videoView.isPlaying()) {
                                activity.currentPosition = activity.videoView.getCurrentPosition();
                                activity.skbProgress.setProgress(activity.currentPosition);
                                
                                int position = activity.videoView.getCurrentPosition();
                                activity.seconds = position;
                                int duration = activity.videoView.getDuration();
                                activity.timeTextView.setText(getTimeFormatValue(position) + " / " + getTimeFormatValue(duration));
                                activity.mHandler.sendEmptyMessage(INVALIDATE_SEEKBAR);
                            } 
                        }
                        break;
                    case LOAD_WEIKE_SUCCESS:
                        // This carries the fetched item from the executor thread onto this
                        // handler's thread, where views can be touched.
                        activity.initWeiKeInfo((WeiKeDTO) msg.obj);
                        break;
                        
                    case LOAD_WEIKE_FAIL:
                        FoxToast.showWarning(activity, R.string.ex_network_error,  Toast.LENGTH_SHORT);
                        break;
                    
                    case LOAD_YOYA_URL_SUCCESS:
                        // msg.obj is the URL string from YoyaUrls.
                        activity.preparedWebPlayer(msg.obj.toString());
                        break;
                    case LOAD_YOYA_URL_FAIL:
                        // A server or exception message is shown when present; otherwise the
                        // default "cannot play" text is used.
                        if (msg.obj != null) {
                            FoxToast.showWarning(activity, msg.obj.toString(),  Toast.LENGTH_SHORT);
                        } else {
                            FoxToast.showWarning(activity, R.string.not_play_def,  Toast.LENGTH_SHORT);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }
	
	/**
	 * Logs one view with a GET request. The moduleType is course_video for flags 0 and 3 and
	 * global_micro for flag 1; for other flags it is the moduleType extra, or is omitted if that
	 * extra is null.
	 */
	private class statisWeikeTimes implements Runnable {
		private String id;

		private statisWeikeTimes(String id) {
			this.id = id;
		}

		@Override
		public void run() {
			String url = httpUtils.getHost() + "services/lexin/coursemicro/viewlog/"
					+ appContext.getHost().getId() + "/" + id;
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			
			if (0 == weiKeFlag || 3 == weiKeFlag) {
				params.put("moduleType", "course_video");//班级微课	
			} else if (1 == weiKeFlag) {
				params.put("moduleType", "global_micro");
			} else {
				if (null != weikeModuleType) {
					params.put("moduleType", weikeModuleType);
				}
			}
			// formatUrl merges the params into the URL; an empty map is passed when no moduleType
			// applies.
			url = httpUtils.formatUrl(url, params);
			
			try {
				httpUtils.httpGetForString(appContext, url);
				// Only type 0 broadcasts the updated item (TYPE_WEIKE_PLAY) so observers can
				// refresh its click count.
				if (weiKeFlag == 0) {
					Message msg = new Message();
					msg.obj = weiKeDTO;
					msg.what = MsgObservable.TYPE_WEIKE_PLAY;
					MsgObservable.getInstance().notifyMsgObservers(msg);
				}
			} catch (HttpException e) {
				// A failed log is only printed and no broadcast is sent.
				e.printStackTrace();
			}
		}
	}

	   /**
	    * Fetches the item by microId on an executor thread. A non-JSON body or an HttpException
	    * sends LOAD_WEIKE_FAIL. JSON that parses to null sends nothing, which leaves the screen
	    * loading.
	    */
	   private class RequestWeike implements Runnable {
           private String microId;

           private RequestWeike(String microId) {
               this.microId = microId;
           }

           @Override
           public void run() {
               String url = httpUtils.getHost() + "services/lexin/coursemicro/info/" 
               + appContext.getHost().getId() + "/" + microId;

               try {
                   String result = httpUtils.httpGetForString(appContext, url);
                   if (StringUtils.isJson(result)) {
                       Gson gson = new Gson();
                       WeiKeDTO weike = gson.fromJson(result, WeiKeDTO.class);
                       if(weike != null){
                           Message msg = new Message();
                           msg.what = LOAD_WEIKE_SUCCESS;
                           msg.obj = weike;
                           mHandler.sendMessage(msg);
                       }
                   } else {
                       mHandler.sendEmptyMessage(LOAD_WEIKE_FAIL);
                   }
               } catch (HttpException e) {
                   mHandler.sendEmptyMessage(LOAD_WEIKE_FAIL);
                   e.printStackTrace();
               }
           }
       }
	   
	   /**
	    * Same flow as RequestWeike, but it reads from the course/user/.../micro/.../info path.
	    */
	   private class RequestWeikeRes implements Runnable {
           private String microId;

           private RequestWeikeRes(String microId) {
               this.microId = microId;
           }

           @Override
           public void run() {
               String url = httpUtils.getHost() + "services/lexin/course/user/" 
               + appContext.getHost().getId() + "/micro/" + microId + "/info";

               try {
                   String result = httpUtils.httpGetForString(appContext, url);
                   if (StringUtils.isJson(result)) {
                       Gson gson = new Gson();
                       WeiKeDTO weike = gson.fromJson(result, WeiKeDTO.class);
                       if(weike != null){
                           Message msg = new Message();
                           msg.what = LOAD_WEIKE_SUCCESS;
                           msg.obj = weike;
                           mHandler.sendMessage(msg);
                       }
                   } else {
                       mHandler.sendEmptyMessage(LOAD_WEIKE_FAIL);
                   }
               } catch (HttpException e) {
                   mHandler.sendEmptyMessage(LOAD_WEIKE_FAIL);
                   e.printStackTrace();
               }
           }
       }
		
	   private void requestWeike(String microId) {
           appContext.getExecutor().execute(new RequestWeike(microId));
       }
	   
	   /**
	    * Returns pubPosition to the caller and, when the video has advanced past 0, the current
	    * position. That position is in milliseconds, unlike the seconds extra read in onCreate.
	    */
	   private void setResultTimes() {
	        Intent intent = new Intent();
	        Bundle b = new Bundle();
	        b.putInt("position", pubPosition);
	        
	        if (videoView.getCurrentPosition() > 0) {
                b.putInt("seconds", videoView.getCurrentPosition());
            }
	        
	        intent.putExtras(b);
	        setResult(REFRESH_TYPE_PALY_TIME, intent);
	    }
	   long webStart;
       /**
        * Saves play history on a background task. In web mode the duration is the wall-clock
        * seconds since webStart; otherwise it is the argument in milliseconds divided by 1000, so
        * 65432 becomes 65. The parameter shadows the seconds field.
        */
       private void saveVideoPlayHistory(int seconds){
           
           BaseTask<Void, Boolean> saveVideoTask = new BaseTask<Void, Boolean>() {
               @Override
               protected Boolean doInBackground(Void... params) {
                   boolean result = false;
                   try {
                       int duration = 0;
                       
                       if (webStart > 0 ) {//webPlayer
                           duration = (int)((System.currentTimeMillis() - webStart) /1000L) ;
                       } else {//VideoPlayer
                           duration = seconds/1000;
                       }
                       
                       String json = service.saveVideoPlayHistory(mContext,uuid, microId, duration);
                       if (json != null) {
                           // The boolean "success" field of the reply becomes the result; a
                           // missing field counts as false.
                           result = new JSONObject(json).optBoolean("success");
                       }
                   } catch (Exception e) {
                       // Any failure, including JSON parsing, is passed to publishProgress as an
                       // AlbumConnectException instead of being thrown.
                       publishProgress(new AlbumConnectException(e.getMessage()));
                   }
                   return result;
               }
           };
           saveVideoTask.execute();
       }
	    
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back silences the toast, pauses both players, sets the result and finishes. The
	        // event is still passed to super.
	        if (KeyEvent.KEYCODE_BACK == keyCode) {
	        	isBackTrigger = false;
	            videoView.pause();
	            webPlayerBack();
	            setResultTimes();
	            finish();
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	   
		
	      /**
	       * Asks the service for the playable URL of a yoya item. Success sends the URL. Failure
	       * sends the server's message, the default text when the reply is null, or the exception
	       * message.
	       */
	      private class YoyaUrls implements Runnable {
	       	  String id;

	          YoyaUrls (String id) {
	              this.id = id;
	          }

	          @Override
	          public void run() {
	              try {
	                  String json = service.getYoyaUri(id);
	                  if (json != null) {
	                	  // isSuccess and getMsg come from MsgResult; url is the one extra field
	                	  // that Gson fills in YoyaUrl.
	                	  YoyaUrl result = new Gson().fromJson(json, YoyaUrl.class);
	                      if(result.isSuccess()) {
	                          mHandler.obtainMessage(LOAD_YOYA_URL_SUCCESS, result.url).sendToTarget();
	                      }else{
	                          mHandler.obtainMessage(LOAD_YOYA_URL_FAIL, result.getMsg()).sendToTarget();
	                      }
	                  } else {
	                      String msg = appContext.getString(R.string.not_play_def);
	                      mHandler.obtainMessage(LOAD_YOYA_URL_FAIL, msg).sendToTarget();
	                  }
	              } catch (Exception e) {
	                  mHandler.obtainMessage(LOAD_YOYA_URL_FAIL, e.getMessage()).sendToTarget();
	              }
	          }
	      }
	      
	      /**
	       * Gson fills url from the reply alongside the MsgResult fields.
	       */
	      private class YoyaUrl extends MsgResult {
	          String url;
	      }
		
}
