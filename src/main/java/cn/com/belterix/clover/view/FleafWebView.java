/*
 * Hosts a WebView screen that loads a URL passed in Intent extras, under a header with back, close
 * and an operate (share) control. onCreate reads the extras, wires the header clicks, configures
 * WebSettings and the clients, then loads the URL with a device=android parameter; an empty URL
 * ends the activity at once. Page events come back through MyWebViewClient (error view,
 * non-network schemes) and CustomWebChromeClient (title, progress, file chooser). Results from
 * scanners, payment and file pickers arrive in onActivityResult and reach the page either as
 * javascript: URLs or by completing the pending upload callback. The hardware back key and the
 * header back controls all go through goBack.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.AndroidBug5497Workaround;
import cn.com.belterix.clover.common.JavascriptInterfacePay;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.FleafShareUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ShareWindow;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.pay.aipay.AiPayUtils;
import cn.com.belterix.pay.wepay.WePayUtils;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.MapUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.util.WebvFileUtils;

import com.torrevio.view.BaseActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tools.HttpUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Implements AiPayUtils.Callback so that payment results end in onPaySuccess, which passes them to
 * the page.
 */
public class FleafWebView extends BaseActivity implements View.OnClickListener, AiPayUtils.Callback {

	/**
	 * These fields are package-private so FleafWebView$$ViewBinder, in the same package, can
	 * assign and clear them directly.
	 */
	@Bind(R.id.webview)
	WebView mWebView;
	@Bind(R.id.webProgress)
	ProgressBar webProgress;
	@Bind(R.id.http_err_view)
	View errorView;
    /**
     * Parsed from the key_web_from extra: SCAN turns off the built-in zoom controls and adds token
     * headers to the first load, and PRIVACY_VIEW sets the default font size to 15.
     */
    private ViewType viewTypeFrom;

    private HeaderView headerView;
	private String url;
	/**
	 * Starts as the key_title extra, then onReceivedTitle and onPageFinished overwrite it;
	 * initShare uses it as the share title and as fallback share text.
	 */
	private String webTitle;
	String shareContent;
	String shareImagePath;
	ShareWindow shareWindow;
	private FleafShareUtils shareUtils;
	private IWXAPI wxApi;

    public static final int SHARE_SUCCESS = 2;
    public static final int SHARE_FAIL = -2;
    private InputMethodManager imm ;
    
	/**
	 * Pre-5.0 single-file upload callback; CustomWebChromeClient.openFileChooser sets it, and the
	 * FILECHOOSER_RESULTCODE branch of onActivityResult completes and clears it.
	 */
	public ValueCallback<Uri> mUploadMessage;// 文件选择
	public final static int FILECHOOSER_RESULTCODE = 300; // 文件选择请求码

	
	//android5.0webview  file类型组件选择 主要用于file类型
	public ValueCallback<Uri[]> uploadMessage;

	//请求码用于android手机file类型选择
	public static final int REQUEST_SELECT_FILE = 200;
	
    /**
     * The header operate view: a click runs the right listener if one is set, and otherwise starts
     * sharing.
     */
    TextView operTv;
    boolean shareAble;
    boolean isPayWeb;
    boolean isLoadDate;
    /**
     * Exposed to page scripts as mCall; onActivityResult stores scan codes on it before it calls
     * into the page.
     */
    private JavascriptInterfacePay javascriptInterfacePay;
    
    @SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_webview);
		// The keyboard-resize workaround is applied only on KitKat and later, and only when
		// showTitleBar is true.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && showTitleBar){
			AndroidBug5497Workaround.assistActivity(this);
		}

		// 获取标题、url
		webTitle = getIntent().getStringExtra("key_title");
		url = getIntent().getStringExtra("key_url");
		shareContent = getIntent().getStringExtra("key_content");
		shareImagePath = getIntent().getStringExtra("key_imagepath");
		isLoadDate = getIntent().getBooleanExtra("loadData", false);
		// 设置标题
		headerView = new HeaderView(this);
		// getRivBack and getTvBack both lead to onClick, where tv_back forwards to the back icon's
		// click, so both controls reach goBack.
		headerView.onCreate(savedInstanceState);
		headerView.getRivBack().setOnClickListener(this);

		View backView = headerView.getTvBack();
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);

		// The IWXAPI instance is registered under Constants.WEIXIN_APPID before FleafShareUtils
		// receives it.
		wxApi = WXAPIFactory.createWXAPI(AppContext.getInstance(), Constants.WEIXIN_APPID);
		wxApi.registerApp(Constants.WEIXIN_APPID);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		shareUtils = new FleafShareUtils(this, wxApi);
		shareAble = getIntent().getBooleanExtra("key_share_able", true);
        operTv = headerView.getOperateTextView();

        shareAble = getIntent().getBooleanExtra("key_share_able", true);
        viewTypeFrom = ViewType.getViewType(getIntent().getStringExtra("key_web_from"));
		operTv = headerView.getOperateTextView();



        // The refresh button sits inside errorView; onClick hides the error view and reloads the
        // current page.
        errorView.findViewById(R.id.refresh_page).setOnClickListener(this);

		// shareAble defaults to true; for the bundled repair asset page the operate view is still
		// shown and clickable, but with empty text.
		if(shareAble){
			if("file:///android_asset/repair/index.html".equals(url)){
				operTv.setText("");
			}else{
				operTv.setText(R.string.share);
			}
			operTv.setOnClickListener(this);
			operTv.setVisibility(View.VISIBLE);
		}

		if (StringUtils.isNotBlank(webTitle)) {
			headerView.setTitle(webTitle);
		}

		isPayWeb = getIntent().getBooleanExtra("key_is_pay_web", false);

		// Must run after viewTypeFrom and url are read, because zoom controls, file-URL access and
		// the JS interface all depend on them.
		initWebSetting();

		if(!StringUtils.isEmpty(url)){
			// The URL is formatted with the map device=android before the first load; a null or
			// empty URL instead shows a toast and finishes without loading.
			url = HttpUtils.formatUrl(url, MapUtils.toHashMap("device", "android"));
			preloading();
		}else{
			FoxToast.showException(this, R.string.uri_read_failed, Toast.LENGTH_SHORT);
			finish();
		}
	}

    private void initWebSetting() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(viewTypeFrom != ViewType.SCAN);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setGeolocationEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setAllowFileAccess(true);
		
		webSettings.setDomStorageEnabled(true);
		
		webSettings.setDatabaseEnabled(true);
		
		// Cross-origin access from file URLs is granted only when the starting URL is a local
		// asset page, and it is decided once from that URL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {  
			boolean assetPage = isAssetUrl(url);
			webSettings.setAllowFileAccessFromFileURLs(assetPage);
			webSettings.setAllowUniversalAccessFromFileURLs(assetPage);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 解决http/https混合协议问题
			webSettings
					.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		mWebView.setWebViewClient(new MyWebViewClient());
		// The chrome client gets this activity and both request codes, so its chooser intents
		// return to onActivityResult with codes that the branches there match.
		mWebView.setWebChromeClient(new CustomWebChromeClient(this,FILECHOOSER_RESULTCODE, REQUEST_SELECT_FILE));
		mWebView.setDownloadListener(new WebViewDownloadListener());

		javascriptInterfacePay = new JavascriptInterfacePay(this, url);
		// "mCall" is the name page scripts use; addImageClickListener's script calls
		// mCall.onImageClick, for example.
		mWebView.addJavascriptInterface(javascriptInterfacePay, "mCall");

		if(viewTypeFrom == ViewType.PRIVACY_VIEW){
			webSettings.setDefaultFontSize(15);
		}
	}

	private boolean isAssetUrl(String pageUrl) {
		if (pageUrl == null) {
			return false;
		}
		Uri uri = Uri.parse(pageUrl);
		String path = uri.getPath();
		return "file".equalsIgnoreCase(uri.getScheme()) && path != null
				&& path.startsWith("/android_asset/") && !path.contains("..");
	}

	private void preloading(){

		// SCAN pages get extra request headers: from=4ye-client and the platform token from the
		// setting manager.
		if(viewTypeFrom == ViewType.SCAN){
			String platToken = AppContext.getInstance().getSettingManager().getPlatFormToken();
			mWebView.loadUrl(url, (Map) MapUtils.toHashMap("from", "4ye-client", "token", platToken));
		}else{
			mWebView.loadUrl(url);
		}
	}
	
	/**
	 * Order matters: a left listener takes over back handling completely; otherwise web history is
	 * stepped back, showing the close button; with no history the page finishes. The error view is
	 * hidden in every case.
	 */
	public void goBack() {
        if (leftJsCallbackListenner != null) {
            leftJsCallbackListenner.onJsCallback(this);
        }else if (mWebView.canGoBack()) {
			View tvClose = headerView.getTvClose();
			tvClose.setVisibility(View.VISIBLE);
			tvClose.setOnClickListener(this);
			// The title is set before goBack, so it holds the title of the page being left until
			// onReceivedTitle reports a new one.
			headerView.setTitle(mWebView.getTitle());
			mWebView.goBack();
		} else {
			finishWebPage();
		}
		errorView.setVisibility(View.GONE);
	}

	/**
	 * Calls WebView.onPause through reflection; any exception is only printed, so finish always
	 * runs.
	 */
	private void finishWebPage() {
		try {
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWebView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is detached from its parent before destroy, and is destroyed only while it
		// still has a parent.
		if (mWebView != null) {
			if(mWebView.getParent() != null) {
				((ViewGroup) mWebView.getParent()).removeView(mWebView);
				mWebView.destroy();
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here; goBack decides between the listener, history and
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only changes visibility; the click handler set in onCreate stays in place.
	 */
	public void showShareButton(boolean b) {
		View operateView = headerView.getOperateTextView();
		if (b)
			operateView.setVisibility(View.VISIBLE);
		else
			operateView.setVisibility(View.GONE);
	}

	/**
	 * resultCode values 100 and 200 are matched before any requestCode is checked, then payment
	 * request 9999, then the file choosers. On 5.0+ the Lollipop branch takes every remaining
	 * result, so the FILECHOOSER_RESULTCODE branch runs only below 5.0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//二维码扫一扫
		if(resultCode == 100){
			if (data != null && data.getExtras() != null){
				Bundle extras = data.getExtras();
				String code = extras.getString("result","");
				// The code is stored on the JS interface before the page function is called, so
				// the page can read it back through mCall.
				javascriptInterfacePay.setCode(code);
				mWebView.loadUrl("javascript:Repair.scanBarCode()");
			}
		}else if(resultCode == 200){
			//条码扫描
			if (data != null && data.getExtras() != null){
				Bundle extras = data.getExtras();
				String code = extras.getString("result","");
				javascriptInterfacePay.setCode(code);
				// JSONObject.quote turns the code into an escaped JS string literal; for example
				// ab"c becomes "ab\"c".
				mWebView.loadUrl("javascript:window.scanHandle(" + JSONObject.quote(code) + ")");
			}
		}else if(requestCode == 9999 && data != null){
			// A missing payState extra counts as false, so a result with data but no flag reports
			// FAIL for WePayUtils.tradeNo.
			boolean payState = data.getBooleanExtra("payState", false);
			WePayUtils.notify(WePayUtils.tradeNo, null, payState ? "SUCCESS" : "FAIL", null);
			onPaySuccess(WePayUtils.createResult(payState));
		}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)  {//android 5.0+
			if(requestCode == REQUEST_SELECT_FILE){
				if(uploadMessage != null){
					// parseResult turns the result into a Uri array, or null on cancel; the
					// callback is cleared so the next chooser starts fresh.
					uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
					uploadMessage = null;
				}
			}
		}else if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)return;
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			if (result != null) {
				String path = WebvFileUtils.getPath(this, result);
				if (StringUtils.isNotBlank(path)) {
					result = Uri.parse("file:///" + path);
				}
			}
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	/**
	 * Every download URL is handed to whatever activity handles ACTION_VIEW for it; nothing is
	 * downloaded inside the app.
	 */
	private class WebViewDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	public class CustomWebChromeClient extends WebChromeClient {

		private ValueCallback<Uri> mUploadMessage;

		private Activity activity = null;

		private int FILECHOOSER_RESULTCODE = 0;

		private int REQUEST_SELECT_FILE = 0;

		public CustomWebChromeClient(Activity activity,int FILECHOOSER_RESULTCODE,int REQUEST_SELECT_FILE) {
			super();
			this.activity = activity;
			this.FILECHOOSER_RESULTCODE = FILECHOOSER_RESULTCODE;
			this.REQUEST_SELECT_FILE = REQUEST_SELECT_FILE;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			webTitle = title;
			// Titles containing "about:", such as about:blank, are stored in webTitle but not
			// shown in the header.
			if (!title.contains("about:")) {
				headerView.setTitle(title);
			}
			}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,GeolocationPermissions.Callback callback) {
			// Grants geolocation to every origin; retain false means the grant is not remembered.
			callback.invoke(origin, true, false);
			}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			webProgress.setProgress(newProgress);
			// The bar is hidden at 100 and shown again by onPageStarted on the next load.
			if (newProgress == 100) {
				webProgress.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
	}

		// -- Handling input[type="file"] requests
		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// The exact-class check means a subclass of FleafWebView would not get the outer
			// mUploadMessage set.
			if (activity.getClass() == FleafWebView.class) {
				((FleafWebView) activity).mUploadMessage = uploadMsg;
			}
		mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			activity.startActivityForResult(Intent.createChooser(i, "文件选择"),
					FILECHOOSER_RESULTCODE);
	}

		// -- Handling input[type="file"] requests
		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			if (activity.getClass() == FleafWebView.class) {
				((FleafWebView) activity).mUploadMessage = uploadMsg;
			}
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			activity.startActivityForResult(Intent.createChooser(i, "文件选择"),
					FILECHOOSER_RESULTCODE);
	}

		// For Android 5.0+
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public boolean onShowFileChooser(WebView mWebView,
				ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			// Any pending callback is completed with null before it is replaced, so an earlier
			// request does not stay open.
			if (((FleafWebView)activity).uploadMessage != null) {
				((FleafWebView)activity).uploadMessage.onReceiveValue(null);
				((FleafWebView)activity).uploadMessage = null;

	}
			((FleafWebView)activity).uploadMessage = filePathCallback;

			Intent intent = fileChooserParams.createIntent();
			try {
				activity.startActivityForResult(intent, REQUEST_SELECT_FILE);
			} catch (ActivityNotFoundException e) {
				((FleafWebView)activity).uploadMessage = null;
				FoxToast.showWarning(activity.getApplicationContext(), "不能打开文件选择器", Toast.LENGTH_LONG);
				return false;
			}

			return true;
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.d("shouldOverrideUrlLoading:" + url);
			if (!URLUtil.isNetworkUrl(url) && !url.startsWith("intent://params=")) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					LogUtils.e("no activity for url:" + url);
				}
				return true;
			}
			return false;
		}

		/**
		 * True when the URL contains "platformapi/startapp"; above API 23, "platformapi" and
		 * "startapp" anywhere in the URL are enough.
		 */
		private boolean parseScheme(String url) {
			if (url.contains("platformapi/startapp")) {
				return true;
			} else if (Build.VERSION.SDK_INT > 23) {
				if (url.contains("platformapi") && url.contains("startapp")) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// webTitle is refreshed from the finished page, so a later share uses the loaded
			// page's title.
			webTitle = mWebView.getTitle();
			LogUtils.d("onPageFinished:" + url);
		}

		/**
		 * The script sets an onclick on every img element present when it runs, and each click
		 * passes the image src to mCall.onImageClick.
		 */
		private void addImageClickListener() {
			// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
			String js = "javascript:(function(){" + "var elements = document.getElementsByTagName(\"img\");" + "for(var i=0;i<elements.length;i++){"
					+ "elements[i].onclick=function(){" + "mCall.onImageClick(this.src);" + "}" + "}" + "})()";
			mWebView.loadUrl(js);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			webProgress.setVisibility(View.VISIBLE);
			LogUtils.d("onPageStarted:" + url);

		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LogUtils.e("onReceivedError:" + errorCode + ":" + description);
			// The error view stays visible until the refresh button or goBack hides it.
			errorView.setVisibility(View.VISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	private void doShare(View v){
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		initShare(v);
	}
	
	/**
	 * shareContent falls back to webTitle once and keeps that value. The image comes from the
	 * bitmap disk cache if it is cached there, and otherwise is the default launcher bitmap.
	 * shareType is 1, or 2 when noWechatShare is set or the school type is MMJY or SXJYZY.
	 */
	private void initShare(View v){
		if(TextUtils.isEmpty(shareContent)){
			shareContent = webTitle;
		}
	    String localPath;//分享图片的本地路径
	    if(!StringUtils.isEmpty(shareImagePath)){
	        String bitmapPath = AppContext.getInstance().getBitmapManager().
	                getBitmapFilePathFromDiskCache(shareImagePath);
	        if(!StringUtils.isEmpty(bitmapPath)){
	            localPath = bitmapPath;
	        }else{
	            localPath = Constants.getDefaultLanucherBitmapPath(this);
	        }
	    }else{
	        localPath = Constants.getDefaultLanucherBitmapPath(this);
	    }
	    int shareType = 1;
	    if(Constants.noWechatShare()) shareType = 2;
	    if(Constants.SCHOOL_TYPE == CustomVersion.MMJY || 
	    		Constants.SCHOOL_TYPE == CustomVersion.SXJYZY) shareType = 2;
		shareUtils.doShare(this, v, shareType, url, webTitle, shareContent, localPath);
	}
	
	@Override
	public void onPaySuccess(String result) {
		// Reached both from the pay SDK callback and from the 9999 branch of onActivityResult; the
		// result becomes a single-quoted argument of payCallBack.
		mWebView.loadUrl("javascript:payCallBack('"+result+"')");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The WebView is paused and resumed together with the activity.
		mWebView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	public void showProgressBar(boolean isShow){
		webProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public TextView getOperTv() {
		return operTv;
	}

	/**
	 * Prefixes "javascript:", so callers pass only the script, e.g. foo() runs as
	 * javascript:foo().
	 */
	public void doJavascript(String jsFunction){
		mWebView.loadUrl("javascript:" + jsFunction);
	}
	
	/**
	 * js回调
	 */
	public interface JsCallbackListenner{
		void onJsCallback(FleafWebView baseActivity);
	}
	
	/**
	 * The right listener replaces the share action of the operate view; the left listener replaces
	 * all of goBack's history and finish handling.
	 */
	private JsCallbackListenner rightJsCallbackListenner;
	private JsCallbackListenner leftJsCallbackListenner;

	public void setRightJsCallbackListenner(
			JsCallbackListenner rightJsCallbackListenner) {
		this.rightJsCallbackListenner = rightJsCallbackListenner;
	}
	public void setLeftJsCallbackListenner(
			JsCallbackListenner leftJsCallbackListenner) {
		this.leftJsCallbackListenner = leftJsCallbackListenner;
	}
	
	public WebView getmWebView() {
		return mWebView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.widget_header_back:
			goBack();
			break;

		case R.id.refresh_page:
			errorView.setVisibility(View.GONE);
			mWebView.reload();
			break;

		case R.id.tv_back:
			// tv_back forwards to the back icon's click, so both controls follow one path into
			// goBack.
			headerView.getRivBack().callOnClick();
			break;

		case R.id.widget_header_tweet_text_operate:
			if (rightJsCallbackListenner != null) {
				rightJsCallbackListenner.onJsCallback(this);
			} else {
				doShare(v);
			}
			break;
			case R.id.tv_close:
				// The close button is wired only after a history step in goBack, and finishes the
				// page whatever history remains.
				finishWebPage();
				break;
		}
	}
}
