/*
 * Shows one web page whose address comes in the "link" intent extra. If the extra is missing or
 * empty, a warning toast appears and nothing is loaded.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;

public class RssWevView extends Activity {
	private String link;
	/**
	 * The intent extra key read in onCreate to get the page address.
	 */
	private String RSS_LINK = "link";
	WebView webView;
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_webview);
		webView = (WebView) findViewById(R.id.rss_webview);
		webView.setWebChromeClient(new MyWebChromeClient());
		link = getIntent().getStringExtra(RSS_LINK);
		// TextUtils.isEmpty treats both null and "" as empty, so either case leads to the warning.
		if (!TextUtils.isEmpty(link)) {
			webView.loadUrl(link);
		} else {
			FoxToast.showWarning(this, R.string.uri_read_failed,Toast.LENGTH_SHORT);
		}
	}
	/**
	 * An empty subclass, so every chrome callback keeps WebChromeClient's default behaviour.
	 */
	class MyWebChromeClient extends WebChromeClient {
	}
}
