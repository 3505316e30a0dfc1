/*
 * Shows the details page of one store app and lets the user add it or remove it. onCreate reads
 * the ClassApp passed under the "app" extra and fills the header and summary views from it at
 * once. It then fetches the full details on a background task, and on return fills the
 * description, developer, date, version and screenshot rows. The add and remove tasks flip the
 * shared appStatus between "0" and "1" and redraw the button. hasOperate records that one of them
 * succeeded, so leaving the screen reports RESULT_OK.
 */
package cn.com.belterix.appstore;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.appstore.api.AppApiImpl;
import cn.com.belterix.appstore.bean.AppDetailsResult;
import cn.com.belterix.appstore.bean.AppScreenShot;
import cn.com.belterix.appstore.bean.ClassApp;
import cn.com.belterix.chat.FleafChatView;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.VerticalScrollView;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.SimUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.tools.FileUtils;
import com.utils.BitmapManager;

import java.util.List;

/**
 * The view fields are package-visible because the binder assigns them directly.
 */
public class AppDetailsActivity extends BaseActivity {

	private Activity ctx;
	private Resources res;
	private LoadingDialog dialogLoading;
	/**
	 * One API object serves all three requests made by this screen.
	 */
	private AppApiImpl api = new AppApiImpl();
	private BitmapManager bitmapManager;
	/**
	 * Each task is kept in a field so that a new request can cancel one that is still running.
	 */
	private BaseTask<Void, AppDetailsResult> getDetailsTask;
	private BaseTask<Void, MsgResult> addAppTask, removeAppTask;
	/**
	 * id is sent with every request. appStatus decides both how the button looks and what a click
	 * does.
	 */
	private String id, appStatus;
	/**
	 * Set after any successful add or remove and never cleared, so a single change is enough to
	 * report RESULT_OK.
	 */
	private boolean hasOperate = false;
	/**
	 * The app as passed in. Its summary fields fill the page before the details request finishes.
	 */
	private ClassApp lastApp;

	@Bind(R.id.iv_img)
	ImageView iv_img;
	@Bind(R.id.tv_name)
	TextView tv_name;
	@Bind(R.id.tv_content_classify)
	TextView tv_content_classify;
	@Bind(R.id.tv_app_size)
	TextView tv_app_size;
	@Bind(R.id.btn_operate)
	Button btn_operate;
	@Bind(R.id.iv_type)
	ImageView iv_type;

	@Bind(R.id.tv_description)
	TextView tv_description;
	@Bind(R.id.tv_name2)
	TextView tv_name2;
	@Bind(R.id.tv_content_classify2)
	TextView tv_content_classify2;
	@Bind(R.id.tv_dev_name)
	TextView tv_dev_name;
	@Bind(R.id.tv_modify_date)
	TextView tv_modify_date;
	@Bind(R.id.tv_app_version)
	TextView tv_app_version;
	@Bind(R.id.tv_app_size2)
	TextView tv_app_size2;
	@Bind(R.id.ll_screenshot)
	LinearLayout ll_screenshot;
	@Bind(R.id.hs_screenshot)
	HorizontalScrollView hs_screenshot;

	@Bind(R.id.ll_name2)
	LinearLayout ll_name2;
	@Bind(R.id.ll_classify_and_size)
	LinearLayout ll_classify_and_size;
	@Bind(R.id.ll_content_classify2)
	LinearLayout ll_content_classify2;
	@Bind(R.id.ll_dev_name)
	LinearLayout ll_dev_name;
	@Bind(R.id.ll_modify_date)
	LinearLayout ll_modify_date;
	@Bind(R.id.ll_app_version)
	LinearLayout ll_app_version;
	@Bind(R.id.ll_app_size2)
	LinearLayout ll_app_size2;

	@Bind(R.id.divider)
	View divider;

	@Bind(R.id.vs_container)
	VerticalScrollView vs_container;
	@Bind(R.id.consultingL)
	View consultingV;
	@Bind(R.id.online)
	View onLineV;
	@Bind(R.id.call)
	View callV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initHeader, which looks up the header views by id.
		setContentView(R.layout.app_details_layout);

		ctx = this;
		// res must be set here because initHeader reads a string from it.
		res = getResources();

		initHeader();

		dialogLoading = new LoadingDialog(this);
		bitmapManager = AppContext.getInstance().getBitmapManager();

		Bundle bundle = this.getIntent().getExtras();
		// Without extras there is nothing to show, so the activity finishes and returns before any
		// view is filled or any request is made.
		if (null != bundle) {
			lastApp = (ClassApp) bundle.get("app");
			id = lastApp.getId();
			appStatus = lastApp.getAppStatus();
		} else {
			finish();
			return;
		}

		initDefaultView();
		getDetails();
	}

	/**
	 * Fills the summary from lastApp alone, so the page has content while the details load.
	 */
	private void initDefaultView() {
		bitmapManager.displayAppIcon(iv_img, lastApp.getImg());
		vs_container.setVisibility(View.VISIBLE);

		tv_name.setText(lastApp.getName());
		tv_name2.setText(lastApp.getName());


		// An empty property hides the type badge. A property outside the six listed leaves the
		// badge visible, with no drawable set here.
		if (StringUtils.isEmpty(lastApp.getAppProperty())) {
			iv_type.setVisibility(View.GONE);
		} else {

			iv_type.setVisibility(View.VISIBLE);
			
			String appProperty = lastApp.getAppProperty();
			
			if (appProperty.equals("province")) {
				iv_type.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_app_type_small_province));
			} else if (appProperty.equals("town")) {
				iv_type.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_app_type_small_town));
			} else if (appProperty.equals("cloud")) {
				iv_type.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_app_type_small_cloud));
			} else if (appProperty.equals("school")) {
				iv_type.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_app_type_small_school));
			} else if (appProperty.equals("web")) {
				iv_type.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_app_type_small_web));
			} else if (appProperty.equals("group")) {
				iv_type.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_app_type_small_group));
			}
		}

		String contentClassifyStr = lastApp.getContentClassify();
		tv_content_classify.setText(contentClassifyStr);
		// An empty classification hides only the second row. The top text view is simply given the
		// empty text.
		if (StringUtils.isEmpty(contentClassifyStr)) {
			ll_content_classify2.setVisibility(View.GONE);
		} else {
			tv_content_classify2.setText(contentClassifyStr);
		}

		long appSize = lastApp.getAppSize();
		// A size of zero hides the size text, its divider and the second size row. Any other size
		// is formatted once by FileUtils.formatFileSize and shown in both places.
		if (appSize == 0) {
			divider.setVisibility(View.GONE);
			tv_app_size.setVisibility(View.GONE);
			ll_app_size2.setVisibility(View.GONE);
		} else {
			String appSizeStr = FileUtils.formatFileSize(appSize);
			tv_app_size.setText(appSizeStr);
			tv_app_size2.setText(appSizeStr);
		}

		// When the size is 0 and the classification is empty, the whole row that holds both is
		// hidden.
		if (appSize == 0 && StringUtils.isEmpty(contentClassifyStr)) {
			ll_classify_and_size.setVisibility(View.GONE);
		}

		showOPButtonByStatus();
		// System apps get no click listener. For other apps, a click acts only on "0" (add) or "1"
		// (remove). appStatus is read at click time, so the button follows the changes made by
		// earlier adds and removes.
		if (!lastApp.isSysApp()) {
			btn_operate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ("0".equals(appStatus)) {
						addApp();
					} else if ("1".equals(appStatus)) {
						removeApp();
					}
				}
			});
		}

		// The scrolling content stays hidden until the details request succeeds, which makes it
		// visible again.
		vs_container.setVisibility(View.GONE);
	}

	/**
	 * Redraws the button from appStatus, both at start and after each successful add or remove.
	 * For system apps with status "0" or "1", the button keeps the look the layout gives it.
	 */
	private void showOPButtonByStatus() {
		if ("-1".equals(appStatus)) {// 没有权限
			btn_operate.setText(res.getString(R.string.app_op_not_auth));
			btn_operate.setTextColor(res.getColor(R.color.app_op_gray));
			btn_operate.setBackgroundResource(R.drawable.bg_btn_app_not_auth);
		} else if ("0".equals(appStatus)) {// 未添加
			if (!lastApp.isSysApp()) {
				btn_operate.setText(res.getString(R.string.app_op_add));
				btn_operate.setTextColor(res.getColorStateList(R.color.theme_color));
				btn_operate.setBackgroundResource(R.drawable.bg_btn_app_add);
			}
		} else if ("1".equals(appStatus)) {// 已添加
			if (!lastApp.isSysApp()) {
				btn_operate.setText(res.getString(R.string.app_op_remove));
				btn_operate.setTextColor(res.getColorStateList(R.color.app_op_remove_textcolor));
				btn_operate.setBackgroundResource(R.drawable.bg_btn_app_remove);
			}
		} else {// 其他,不提供任何操作
			// Any status other than "-1", "0" or "1", including null, hides the button.
			btn_operate.setVisibility(View.GONE);
		}
	}

	// start-------header
	private void initHeader() {
		TextView titleTv = (TextView) this.findViewById(R.id.header_title);
		titleTv.setText(res.getString(R.string.app_app_details));

		// The back arrow and the back key both go through setResultIfNeed before finishing.
		this.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResultIfNeed();
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResultIfNeed();
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets RESULT_OK only after a change. Otherwise the result is left unset.
	 */
	private void setResultIfNeed() {
		if (hasOperate) {
			setResult(Activity.RESULT_OK);
		}
	}
	// end-------header

	// start-----loading dialog
	private void showLoadingDialog() {
		if (null != dialogLoading) {
			dialogLoading.show();
		}
	}

	private void hideLoadingDialog() {
		if (null != dialogLoading) {
			dialogLoading.hide();
		}
	}
	// end-----loading dialog

	private String checkEmptyData(String data, String defValue) {
		// Returns defValue whenever StringUtils.isEmpty holds for data, so the description row
		// never shows blank.
		return (!StringUtils.isEmpty(data)) ? data : defValue;
	}

	/**
	 * Requests the full details for id and, on success, fills the lower part of the page.
	 */
	private void getDetails() {
		showLoadingDialog();

		// Only a task in the RUNNING state is cancelled. The field is then pointed at the new task
		// either way.
		if (null != getDetailsTask && getDetailsTask.getStatus() == AsyncTask.Status.RUNNING)
			getDetailsTask.cancel(true);

		getDetailsTask = new BaseTask<Void, AppDetailsResult>() {

			@Override
			protected AppDetailsResult doInBackground(Void... params) {
				AppDetailsResult result = null;
				try {
					// An exception is published as progress instead of being thrown, and the null
					// result is returned.
					result = api.appDetails(id);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}

				return result;
			}

		};
		getDetailsTask.setTaskListener(new BaseTask.TaskListener<AppDetailsResult>() {

			@Override
			public void onSuccess(AppDetailsResult result) {
				hideLoadingDialog();
				// A reply marked unsuccessful shows its message and leaves the content hidden.
				if (!result.isSuccess()) {
					FoxToast.showWarning(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
				} else {
					ClassApp item = result.getData();

					vs_container.setVisibility(View.VISIBLE);
					// start---show appstore consulting.
					if (Constants.SCHOOL_TYPE != CustomVersion.JXT && "-1".equals(appStatus)) {
						initConsulting();
					}
					// end---show appstore consulting.

					String nodata = getResources().getString(R.string.no_data);

					String descriptionStr = checkEmptyData(item.getDescription(), nodata);
					tv_description.setText(descriptionStr);

					// The developer, date and version rows each hide themselves when empty,
					// instead of showing placeholder text.
					if (StringUtils.isEmpty(item.getDevName())) {
						ll_dev_name.setVisibility(View.GONE);
					} else {
						tv_dev_name.setText(item.getDevName());
					}
					if (StringUtils.isEmpty(item.getModifyDate())) {
						ll_modify_date.setVisibility(View.GONE);
					} else {
						tv_modify_date.setText(item.getModifyDate());
					}
					if (StringUtils.isEmpty(item.getAppVersion())) {
						ll_app_version.setVisibility(View.GONE);
					} else {
						tv_app_version.setText(item.getAppVersion());
					}

					List<AppScreenShot> ss = item.getScreenshots();
					if (!CollectionUtils.isEmpty(ss)) {
						int screenWidth = UIhelper.getScreenWidth();
						// Each shot is sized from the screen width. On a 1080-pixel-wide screen,
						// 1080 / 2.3 truncates to 469 wide, and 469 * 16 / 9 truncates to 833
						// high. So a little over two shots fit across, each in a 9:16 portrait
						// frame.
						final int picWidth = (int) (screenWidth / 2.3);
						final int picHeight = (picWidth * 16) / 9;
						// The scroll strip is given the shot height, and the children fill that
						// height.
						LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, picHeight);
						containerLp.topMargin = res.getDimensionPixelSize(R.dimen.padding_medium);
						hs_screenshot.setLayoutParams(containerLp);

						// All URLs are collected first, so a click on any thumbnail can open the
						// gallery over the full list.
						final GalleryParam[] params = new GalleryParam[ss.size()];
						for (int i = 0, len = ss.size(); i < len; i++) {
							GalleryParam param = new GalleryParam();
							param.setUrl(ss.get(i).getPath());
							params[i] = param;
						}

						for (int i = 0, len = ss.size(); i < len; i++) {
							AppScreenShot shot = ss.get(i);

							ImageView child = new ImageView(ctx);
							// The index stored as the tag is read back on click and used as the
							// start position in the gallery.
							child.setTag(i);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(picWidth, LinearLayout.LayoutParams.FILL_PARENT);
							// Every shot except the last gets a right margin, so spacing appears
							// only between shots.
							if (i != len - 1) {
								lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_large);
							}
							child.setLayoutParams(lp);
							child.setBackgroundResource(R.drawable.image_bg_border);
							// A one-pixel padding lets the border background show around the
							// cropped picture.
							child.setPadding(1, 1, 1, 1);
							child.setScaleType(ImageView.ScaleType.CENTER_CROP);
							child.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									int pos = (Integer) v.getTag();
									UIhelper.showPicInGallery(ctx, GalleryType.tweetImages.getType(), pos, params);
								}
							});

							bitmapManager.displayImage(shot.getPath(), child);
							ll_screenshot.addView(child);
						}

					} else {
						// With no screenshots, the whole strip is hidden.
						hs_screenshot.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				// A network failure shows a generic toast, and the content stays hidden.
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}

		});
		// Runs on the thread pool rather than the default serial executor, so it does not wait
		// behind other AsyncTasks.
		getDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	// start ------ consultingL
	private void initConsulting() {
		// Shows the panel and wires its two actions. It is called only from the success path of
		// the details request.
		consultingV.setVisibility(View.VISIBLE);
		onLineV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppDetailsActivity.this, FleafChatView.class);
				// The chat screen receives a fixed contact id and a contact name taken from
				// resources.
				intent.putExtra("key_contact_id", "10");
				intent.putExtra("key_contact_name", getString(R.string.default_fbr));
				startActivity(intent);
			}
		});
		callV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dialing is offered only when SimUtils reports a usable SIM. Otherwise a warning
				// is shown.
				boolean isSimCanUse = SimUtils.isCanUseSim(AppDetailsActivity.this);
				if (isSimCanUse) {
					// ACTION_DIAL opens the dialer with the number filled in. It does not place
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:01000000000"));
					startActivity(intent);
				} else {
					FoxToast.showWarning(AppDetailsActivity.this, R.string.warn_simcard_not_available, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	// end ------ consultingL
	// start-----添加应用
	private void addApp() {
		// Asks the server to add the app. On success the status becomes "1", so the button turns
		// into a remove button.
		showLoadingDialog();

		if (null != addAppTask && addAppTask.getStatus() == AsyncTask.Status.RUNNING)
			addAppTask.cancel(true);

		addAppTask = new BaseTask<Void, MsgResult>() {

			@Override
			protected MsgResult doInBackground(Void... params) {
				MsgResult result = null;
				try {
					result = api.addApp(id);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}

				return result;
			}

		};
		addAppTask.setTaskListener(new BaseTask.TaskListener<MsgResult>() {

			@Override
			public void onSuccess(MsgResult result) {
				hideLoadingDialog();
				if (result.isSuccess()) {
					// The local status changes only after the server reports success, so a failed
					// request leaves the button as it was.
					hasOperate = true;
					appStatus = "1";
					showOPButtonByStatus();
				} else {
					FoxToast.showWarning(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		addAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// end-----添加应用

	// start-----删除应用
	private void removeApp() {
		// Mirror of addApp: calls removeApp, and on success sets the status back to "0", which
		// shows the add button again.
		showLoadingDialog();

		if (null != removeAppTask && removeAppTask.getStatus() == AsyncTask.Status.RUNNING)
			removeAppTask.cancel(true);

		removeAppTask = new BaseTask<Void, MsgResult>() {

			@Override
			protected MsgResult doInBackground(Void... params) {
				MsgResult result = null;
				try {
					result = api.removeApp(id);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}

				return result;
			}

		};
		removeAppTask.setTaskListener(new BaseTask.TaskListener<MsgResult>() {

			@Override
			public void onSuccess(MsgResult result) {
				hideLoadingDialog();
				if (result.isSuccess()) {
					hasOperate = true;
					appStatus = "0";
					showOPButtonByStatus();
				} else {
					FoxToast.showWarning(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				// A network failure leaves appStatus and hasOperate unchanged.
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		removeAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	// end----删除应用
}
