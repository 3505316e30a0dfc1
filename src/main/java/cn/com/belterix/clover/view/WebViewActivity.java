/*
 * Shows the page at the intent's key_url under a header titled key_title, with a spinner visible
 * while each page loads and an optional share action. onCreate needs getIntent().getExtras() to be
 * non-null and sets up the WebView before the header, because share() uses the header's operate
 * text view. A share click builds a OnekeyShare from key_content, key_imagepath and url; its
 * platform callbacks go through shareHandlerMsg, which marks WechatFavorite as "0" and any other
 * platform as "1" in msg.obj before posting to WebHandler, which picks the toast. WebHandler
 * reaches the activity only through a WeakReference.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.WexinCustomCallback;
import cn.sharesdk.onekeyshare.WexinCustomPlatformActionListener;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.tencent.stat.StatService;
import com.utils.BitmapManager;
import cn.com.belterix.util.StringUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;

@Deprecated
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends FoxIocActivity {
	@ViewInject(id = R.id.webview)
	private WebView mWebView;
	/**
	 * Set from key_url in onCreate and reused as the shared link.
	 */
	String url;
	@ViewInject(id = R.id.loading_box)
	private View vLoading;
	/**
	 * Injected from an animation resource id rather than a view id, then set on ivLoading in
	 * onCreate.
	 */
	@ViewInject(id = R.anim.circle)
	private Animation animCircle;
	@ViewInject(id = R.id.loading)
	private ImageView ivLoading;
	private String webTitle;
	private HeaderView headerView;
	private String shareContent;
	private String shareImagePath;
	private BitmapManager bitmapManager=new BitmapManager();

	private TextView shareTv;
	/**
	 * Message codes for WebHandler; shareHandlerMsg posts one of them.
	 */
	public static final int VIEW_SHARE_SUCCESS = 0xffffff71;
	public static final int VIEW_SHARE_FAIL = 0xffffff70;
	private InputMethodManager imm;
	private WebHandler webHandler=new WebHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_webview);
		webTitle =(String) this.getIntent().getExtras().get( "key_title") ;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// equals is called on the resource string, so a null webTitle simply takes the
		// zoom-enabled branch.
		if(getResources().getString(R.string.regist).equals(webTitle)){
			mWebView.getSettings().setBuiltInZoomControls(false);
		}else{
			mWebView.getSettings().setBuiltInZoomControls(true);}
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDefaultFontSize(14);
		mWebView.setWebViewClient(new MyWebViewClient());
		url= (String) this.getIntent().getExtras().get( "key_url");
		mWebView.loadUrl(url);
		mWebView.getSettings().setSavePassword(false);
		ivLoading.setAnimation(animCircle);
		vLoading.setVisibility(View.VISIBLE);
		headerView = new HeaderView(this,
				ViewType.SETTINGS_SON);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(webTitle);
		// Defaults to false; when true the page opens at 70 percent scale and the header gains a
		// share button.
		boolean share = getIntent().getBooleanExtra("key_share", false);
		if(share){
			mWebView.setInitialScale(70);
			share();
		}
	}
	private void share(){
		// Needs headerView from onCreate, so share() must run after it is created.
		shareTv = headerView.getOperateTextView();
		shareTv.setText(R.string.share_tv_texts);
		shareTv.setVisibility(View.VISIBLE);
		shareTv.setClickable(true);
		shareTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnekeyShare oks = new OnekeyShare();
				// These extras are read at click time, not when share() runs.
				shareContent = getIntent().getStringExtra("key_content");
				shareImagePath = getIntent().getStringExtra("key_imagepath");
				oks.setTitle(webTitle);
				oks.setText(shareContent);
				// The cached file for key_imagepath is used only when both the key and the cache
				// lookup are non-empty; in every other case the default launcher bitmap path is
				// used.
				if(!StringUtils.isEmpty(shareImagePath)){
					String imagePath=bitmapManager.getBitmapFilePathFromDiskCache(shareImagePath);
					if(!StringUtils.isEmpty(imagePath)){
						oks.setImagePath(imagePath);
					}else{
						oks.setImagePath(Constants.getDefaultLanucherBitmapPath(WebViewActivity.this));
					}
				}else{
					oks.setImagePath(Constants
							.getDefaultLanucherBitmapPath(WebViewActivity.this));
				}
				oks.setUrl(url);
				oks.setSilent(true);
				oks.setCallback(new WexinCustomPlatformActionListener(new WexinCustomCallback() {
					@Override
					public void onComplete(Platform plat) {
						shareHandlerMsg(plat, VIEW_SHARE_SUCCESS);
					}

					// A cancel posts nothing, so no toast appears.
					@Override
					public void onCancel(Platform plat) {

					}

					@Override
					public void onError(Platform plat) {
						shareHandlerMsg(plat, VIEW_SHARE_FAIL);
					}
				}));
				oks.show(WebViewActivity.this);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {

				// Pauses the WebView through reflection; each listed exception is only printed and
				// finish still runs, and super still gets the key afterwards.
				Class.forName("android.webkit.WebView")
				.getMethod("onPause", (Class[]) null)
				.invoke( mWebView, (Object []) null);
			} catch (IllegalArgumentException e) {

				e.printStackTrace();
			} catch (SecurityException e) {

				e.printStackTrace();
			} catch (IllegalAccessException e) {

				e.printStackTrace();
			} catch (InvocationTargetException e) {

				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// The spinner shown in onPageStarted is hidden once each page finishes.
			vLoading.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			vLoading.setVisibility(View.VISIBLE);

		};

	}

	@Override
	protected void onPause() {
		// Reports the pause to StatService before the activity's own onPause.
		StatService.onPause(this);
		super.onPause();
	};

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();

	};

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return getClass();
	}
	private void shareHandlerMsg(Platform plat,int what){
		final Message msg = new Message();
		msg.what = what;
		// The marker tells WebHandler which strings to use: a WechatMoments share gets "1" and so
		// shows share_completed or share_failed.
		if(plat instanceof WechatFavorite){msg.obj="0";
		}
		else{msg.obj="1";}
		// For WechatMoments the soft keyboard is also hidden using shareTv's window token; a
		// failure is only printed.
		if (plat instanceof WechatMoments&&imm!=null) {
			try {
				imm.hideSoftInputFromWindow(shareTv.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		webHandler.sendMessage(msg);
	}
	static class WebHandler extends Handler{
		/**
		 * A weak reference so a queued message does not keep the activity alive; get() returns
		 * null once it is collected.
		 */
		WeakReference<WebViewActivity> reference;
		public WebHandler(WebViewActivity activity){
			reference=new WeakReference<WebViewActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			WebViewActivity activity=reference.get();
			switch (msg.what) {
			case WebViewActivity.VIEW_SHARE_SUCCESS:
				String rets=(String) msg.obj;
				if("0".equals(rets))
					FoxToast.showToast(activity,
						R.string.favorite_completed, Toast.LENGTH_SHORT);
				else
					FoxToast.showToast(activity,
							R.string.share_completed, Toast.LENGTH_SHORT);
				break;
			case WebViewActivity.VIEW_SHARE_FAIL:
				String retf=(String) msg.obj;
				if("0".equals(retf))
					FoxToast.showWarning(activity,
						R.string.favorite_failed, Toast.LENGTH_SHORT);
				else
					FoxToast.showWarning(activity,
							R.string.share_failed, Toast.LENGTH_SHORT);
				break;
			}
			super.handleMessage(msg);
		}
	}
}
