/*
 * Shows a preview of one online-disk file, passed in the launching intent as a serialized bean
 * under "file_bean". onCreate binds the views, shows a loading window and branches on the file
 * type. Documents fetch a preview URL in a background task and then load it in the WebView. Images
 * load their download URL through the image loader. Playable audio and video are handed to the
 * video player. Each branch makes its own container visible and hides the loading window when it
 * finishes. Accelerometer events feed the player's auto-fullscreen listener only between onResume
 * and onPause.
 */
package cn.com.belterix.onlinedisk.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.videoplayer.FleafVideoPlayer;
import cn.com.belterix.clover.widget.videoplayer.FleafVideoPlayerStandard;
import cn.com.belterix.onlinedisk.api.OnlineDiskApiImpl;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileBean;
import cn.com.belterix.onlinedisk.bean.OnlinediskShareUrlResult;

import com.torrevio.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;
import com.widget.RotateImageView;

import java.util.HashMap;
import java.util.Map;

public class OnlinediskDetailActivity extends BaseActivity {
	
	private AppContext appContext;
	private Context context;
	@Bind(R.id.header_back) RotateImageView headerBack;
    @Bind(R.id.header_title) TextView headerTitle;
    //webView部分
	@Bind(R.id.web_progressBar) ProgressBar webProgressBar;
	@Bind(R.id.webview) WebView mWebView;
	@Bind(R.id.webview_box) RelativeLayout webviewBox;
	
	/**
	 * All three placeholders use the same drawable. RGB_565 drops alpha and uses two bytes per
	 * pixel instead of four. Images are cached in memory and on disk.
	 */
	private DisplayImageOptions defaultOptions=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.half_rect_bg)
		.showImageForEmptyUri(R.drawable.half_rect_bg)
		.showImageOnFail(R.drawable.half_rect_bg)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
	@Bind(R.id.image_view) ImageView imageView;
	@Bind(R.id.image_box) RelativeLayout imageBox;
	
	@Bind(R.id.videoView) FleafVideoPlayerStandard videoView;
	@Bind(R.id.video_box) RelativeLayout videoBox;
	FleafVideoPlayer.JCAutoFullscreenListener listener;
	SensorManager sensorManager;
	
	private LoadingWindow mLoading;
	
	private OnlineDiskApiImpl api;
	private OnlineDiskFileBean bean;
	private String previewUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlinedisk_detail);
		ButterKnife.bind(this);
		context = this;
		appContext = AppContext.getInstance();
		api = new OnlineDiskApiImpl();
		
		//声明一个传感器管理
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		listener = new FleafVideoPlayer.JCAutoFullscreenListener();
		// getExtras() is dereferenced directly, so the launching intent must carry extras with
		// this key.
		bean = (OnlineDiskFileBean) getIntent().getExtras().getSerializable("file_bean");
		
		// The loading window is dismissed later by whichever branch runs: the task listener, the
		// image callbacks or initVideoView.
		showLoadingDialog();
		// The checks are tried in this order, so a type that matches more than one helper takes
		// the first branch.
		if(FileUtils.isDocument(bean.getFileType())){
			getPreviewUrl(bean);
		}else if(FileUtils.isImage(bean.getFileType())){//image
			String url = api.getDownloadURL(bean.getId());
			initImageView(url);
		}else if(FileUtils.isAudio(bean.getFileType()) || FileUtils.isVideo(bean.getFileType())){//audio video
			initVideoView();
		}
		headerTitle.setText(bean.getFileName());
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**获取云盘预览地址*/
	private BaseTask<Void, OnlinediskShareUrlResult> getPreviewTask;
	/**
	 * At most one preview request runs at a time. A request still RUNNING is cancelled before the
	 * new one replaces the field.
	 */
	public void getPreviewUrl(final OnlineDiskFileBean bean){
		if(getPreviewTask != null && getPreviewTask.getStatus() == AsyncTask.Status.RUNNING){
			getPreviewTask.cancel(true);
		}
		getPreviewTask = new BaseTask<Void, OnlinediskShareUrlResult>(){
			protected OnlinediskShareUrlResult doInBackground(Void... params) {
				OnlinediskShareUrlResult result = null;
				try {
					// If this throws, the exception is passed to publishProgress and null is
					// returned, so the outcome depends on how BaseTask delivers these to the
					// listener.
					result = api.getPreviewUrl(bean.getId());
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		getPreviewTask.setTaskListener(new BaseTask.TaskListener<OnlinediskShareUrlResult>() {
			@Override
			public void onSuccess(OnlinediskShareUrlResult result) {
				hideLoadingDialog();
				// A status of "1" is the only value treated as success. The URL is stored in
				// previewUrl before initWebView reads it.
				if("1".equals(result.getStatus())){
					previewUrl = result.getUrl();
					initWebView();
				}else{
					FoxToast.showException(context, "获取预览地址失败，请下载文件查看", Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(context, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// The task runs on the shared thread-pool executor rather than the default serial one.
		getPreviewTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
	}
	
	private void initVideoView(){
		hideLoadingDialog();
		// Being audio or video is not enough to play. The stricter can-play check decides, and
		// otherwise a toast asks the user to download the file.
		if(FileUtils.isAudioCanPlay(bean.getFileType()) || FileUtils.isVideoCanPlay(bean.getFileType())){
			videoBox.setVisibility(View.VISIBLE);
			String url = api.getDownloadURL(bean.getId());
			videoView.setUp(url, "");
		}else{
			FoxToast.showException(context, "该格式不支持预览，请下载文件查看", Toast.LENGTH_SHORT);
		}
	}
	
	private void initImageView(final String picUrl){
		imageBox.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.VISIBLE);
		// Cancelling any earlier display task on this view keeps a slower, older load from
		// overwriting the new image.
		ImageLoader.getInstance().cancelDisplayTask(imageView);
		ImageLoader.getInstance().displayImage(picUrl,imageView, defaultOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {}//开始
			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {//失败
				hideLoadingDialog();
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap bitmap) {//成功
				hideLoadingDialog();
				// Images no wider than the screen are left as the loader displayed them. Only
				// wider ones are replaced with a scaled copy.
				int dw=bitmap.getWidth();
				float window_width=UIhelper.getScreenWidth();
				int dh;
				Bitmap bm;
				// Wide images are scaled down to the screen width. For example, a 2000x1000 bitmap
				// on a 1000-wide screen gives scale 0.5 and dh 500, so it is shown at 1000x500.
				if(dw > window_width){//如果图片宽度大于屏幕宽度
					dw = (int)window_width;
					float scale=window_width/bitmap.getWidth();
					dh = (int)(scale*bitmap.getHeight());
					bm=Bitmap.createScaledBitmap(bitmap, dw, dh, true);
					imageView.setImageBitmap(bm);
				}
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {}//取消
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery opens at position 0 with just this one URL in its parameters.
				origeView(0,picUrl);
			}
		});
	}
	
	/**查看大图*/
	private void origeView(int position,String imgUrl) {
        GalleryParam param = new GalleryParam();//构造参数
        param.setUrl(imgUrl);  //参数中添加url切记一定要添加，不然无法显示图片
        UIhelper.showPicInGallery(context, GalleryType.tweetImages.getType(),position,param);
    }
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		webviewBox.setVisibility(View.VISIBLE);
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);  
		setting.setDomStorageEnabled(true);  
		setting.setUseWideViewPort(true);  
		setting.setLoadWithOverviewMode(true);  
		setting.setUserAgentString(setting.getUserAgentString());  
		setting.setBuiltInZoomControls(true);
		setting.setSavePassword(false);   
		setting.setPluginState(WebSettings.PluginState.ON);  
		setting.setLoadWithOverviewMode(true);//自适应屏幕
		setting.setDefaultTextEncodingName("UTF-8");
		mWebView.setWebChromeClient(mWebViewClient);
		Map<String, String> map = new HashMap<String, String>();
		// The token is sent as an Authorization header with this loadUrl call only.
		map.put("Authorization", Constants.leXueToken);
		mWebView.loadUrl(previewUrl, map);
		// 设置此方法可在webView中打开链接
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links stay in the WebView. Any other scheme is handed to an
                // external app; if no app handles it, the link is ignored.
                if (URLUtil.isNetworkUrl(url)) {
                    return false;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            
            //证书校验失败时取消加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
            		SslError error) {
            	// Cancelling makes the WebView stop loading the page when its certificate check
            	// fails.
            	handler.cancel();
            }
        });
	}
	
	/**
	 * Progress and title callbacks both write to headerTitle. A loading text appears while the bar
	 * is shown, and onReceivedTitle puts the file name back.
	 */
	private WebChromeClient mWebViewClient = new WebChromeClient() {  
		@Override  
		public void onProgressChanged(WebView view, int newProgress) {  
			if (newProgress == 100) {  
				webProgressBar.setVisibility(View.GONE);//加载完网页进度条消失  
			} else {   
				// The show path runs only while the bar is INVISIBLE. Once it has been set GONE at
				// 100, later updates only change its progress value.
				if (View.INVISIBLE == webProgressBar.getVisibility()) {  
					headerTitle.setText("加载中...");
					webProgressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条  
					webProgressBar.setProgress(newProgress);//设置进度值  
				}else {  
					webProgressBar.setProgress(newProgress);//设置进度值  
				}     
			}
		}  
		@Override 
		public void onReceivedTitle(WebView view, String title) { 
			super.onReceivedTitle(view, title);  
			// The page's own title is ignored, and the header always shows the file name.
			headerTitle.setText(bean.getFileName());
		}  
	};
	
	@Override  
    protected void onPause() {  
        super.onPause();  
        // All player instances are released when the activity leaves the foreground, so playback
        // does not continue in the background.
        FleafVideoPlayerStandard.releaseAllVideos();  
        //取消传感器管理的监听
        sensorManager.unregisterListener(listener);
    }  
    @Override  
    protected void onResume() {  
        super.onResume();  
        //开启传感器监听
        Sensor accelerometerSensor  = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registration here pairs with the unregistration in onPause, so the fullscreen listener
        // receives accelerometer events only while the activity is resumed.
        sensorManager.registerListener(listener, accelerometerSensor,SensorManager.SENSOR_DELAY_NORMAL);  
    }  
    @Override  
    public void onDestroy() {  
        super.onDestroy();  
    } 
  //---------------------------------------------------- 加载loading ------------------------------------------------
  	private void showLoadingDialog(){
  		// The window is created once and reused, so repeated calls show the same instance.
  		if(mLoading == null){
  			mLoading = new LoadingWindow(this,this.getWindow().getDecorView());
  		}
  		mLoading.show();
  	}
  	private void hideLoadingDialog(){
  		// The null check makes hiding harmless when the window was never created.
  		if(mLoading != null){
  			mLoading.dismiss();
  		}
  	}
}
