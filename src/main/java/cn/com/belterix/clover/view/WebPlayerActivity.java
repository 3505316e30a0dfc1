/*
 * Plays one fixed web page in a full-screen WebView with JavaScript, file access and plugins
 * enabled. onCreate must call init first, since init assigns setting, which onCreate then uses to
 * turn on JavaScript. Links opened from the page stay inside this WebView, and the back key blanks
 * the view and finishes.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;

@SuppressLint("SetJavaScriptEnabled")
public class WebPlayerActivity extends FoxIocActivity {
	@ViewInject(id = R.id.mywebview)
	private WebView mWebView;
	private WebSettings setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_player_layout);
		init();
		// setting is only assigned in init, so this order must be kept for the next line to work.
		mWebView.loadUrl("http://www.tudou.com/programs/view/html5embed.action?type=2&code=negZb_R4eZA&lcode=4hi83ofW2I0&resourceId=0_06_05_99");
		setting.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is loaded into this same view; returning true stops the default
				// handling.
				view.loadUrl(url);
				return true;
			}
		});
	}

	private void init(){
		setting = mWebView.getSettings();
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setAllowFileAccess(true);
		setting.setLoadWithOverviewMode(true);
		setting.setPluginState(WebSettings.PluginState.ON);
		mWebView.setVisibility(View.VISIBLE);
		mWebView.setWebChromeClient(new WebChromeClient());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the page along with the activity and resumes it in onResume.
		mWebView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return getClass();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back blanks the view and finishes, and the true result keeps super from handling
			// that key; other keys go to super.
			mWebView.loadData(null, "text/html;charset=UTF-8", null);
			finish();
			handle = true;
			break;
		}
		return handle ? handle : super.onKeyDown(keyCode, event);
	}
}
