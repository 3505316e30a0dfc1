package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.AboutfleafView;

/**
 * The "about" block of a screen (the about page, the login page's footer): the app's name and
 * version, the customer service line, the web site and, when given, the server the app talks to.
 * Like HeaderView it finds its views in the activity's layout in onCreate; a view the layout does
 * not have is skipped.
 */
public class AboutView {

	private Activity activity;
	private View root;
	private String serverUrl;

	public AboutView(Activity activity) {
		this(activity, null);
	}

	/**
	 * @param serverUrl the server address shown in the block (null: not shown)
	 */
	public AboutView(Activity activity, String serverUrl) {
		this.activity = activity;
		this.root = activity.getWindow().getDecorView();
		this.serverUrl = serverUrl;
	}

	/**
	 * Must run after the activity's content view is set.
	 */
	public void onCreate(Bundle savedInstanceState) {
		TextView tvAppName = (TextView) root.findViewById(R.id.view_about_app_name);
		if (tvAppName != null) {
			tvAppName.setText(appName() + " " + versionName());
		}

		TextView tvHotline = (TextView) root.findViewById(R.id.view_about_hotline);
		if (tvHotline != null) {
			final String hotline = activity.getString(R.string.view_about_hotline_number);
			tvHotline.setText(activity.getString(R.string.view_about_hotline, hotline));
			tvHotline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 拨打客服电话
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hotline));
					start(intent, AboutfleafView.REQUEST_CODE_CONTACT);
				}
			});
		}

		TextView tvWebsite = (TextView) root.findViewById(R.id.view_about_website);
		if (tvWebsite != null) {
			final String url = activity.getString(R.string.view_about_website_url);
			tvWebsite.setText(activity.getString(R.string.view_about_website, url));
			tvWebsite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), -1);
				}
			});
		}

		TextView tvServer = (TextView) root.findViewById(R.id.view_about_server);
		if (tvServer != null) {
			if (TextUtils.isEmpty(serverUrl)) {
				tvServer.setVisibility(View.GONE);
			} else {
				tvServer.setVisibility(View.VISIBLE);
				tvServer.setText(activity.getString(R.string.view_about_server, serverUrl));
			}
		}
	}

	private void start(Intent intent, int requestCode) {
		try {
			if (requestCode >= 0) {
				activity.startActivityForResult(intent, requestCode);
			} else {
				activity.startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			FoxToast.showWarning(activity, R.string.view_about_no_app, Toast.LENGTH_SHORT);
		}
	}

	private String appName() {
		CharSequence label = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
		return label == null ? "" : label.toString();
	}

	private String versionName() {
		try {
			PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			return pi.versionName == null ? "" : "V" + pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
