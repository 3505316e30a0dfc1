/*
 * Lets the user crop a picture passed in by content Uri and send the crop on as a new background.
 * The image is decoded from the Uri's file path into the CropImageView. Tapping the header's
 * operate text crops the image, writes the crop as a JPEG into the crop cache folder, shows a
 * loading window and runs ChangeBackTask on that file. The task listener then either warns of
 * failure, or clears the cached background image, stores the returned value in preferences, sets
 * result 1 and closes.
 */
package cn.com.belterix.clover.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.ChangeBackTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.cropper.CropImageView;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.util.SharedPreferenceUtils;

import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片处理类
 * 
 */
public class CropViewActivity extends BaseActivity {

	/**
	 * Intent extra key under which callers pass the image Uri.
	 */
	public static final String URI = "uri";
	@Bind(R.id.CropImageView) CropImageView cropImageView;
	HeaderView headerView;
	Bitmap croppedBitmap;
	private BitmapManager bitmapManager;
	private LoadingWindow loadingWindow;
	private String uid;
	private HttpUtils httpUtils;
	private SharedPreferenceUtils preferenceUtils;

	/**
	 * Fixed cache file name, so each crop overwrites the same file under
	 * Constants.buildCropCachPath().
	 */
	private String fileName = "cover_cach.jpg";
	Bitmap origBitmap;

	boolean memoryCacheFinished = false;
	boolean diskCacheFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropview_layout);
		httpUtils = (HttpUtils) BeanFactoryProxy
				.getBean("httpUtils");
		initView(savedInstanceState);
	}

	private void initView(Bundle savedInstanceState) {
		preferenceUtils = SharedPreferenceUtils.getInstances(
				"account_settings", this);

		// finish() does not return early, so the header set-up below still runs; origBitmap stays
		// null and the null check skips filling the crop view.
		Uri uri = getIntent().getParcelableExtra(URI);
		if (uri == null) {
			FoxToast.showWarning(this, R.string.uri_read_failed,1000);
			finish();
		} else {
			String realPath = FileUtils.getAbsolutePathFromUri(this, uri);
			// BitmapFactory.decodeFile returns null when the file cannot be decoded, which leaves
			// the crop view empty.
			origBitmap = BitmapFactory.decodeFile(realPath);
		}

		if (origBitmap != null) {
			cropImageView.setImageBitmap(origBitmap);
		}
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.getOperateTextView().setVisibility(View.VISIBLE);
		headerView.getOperateTextView().setText(R.string.crop_chage);
		headerView.setTitle(R.string.crop_title);
		headerView.getOperateTextView().setOnClickListener(changeClickListener);
		uid = AppContext.getInstance().getHost().getId();
		bitmapManager = AppContext.getInstance().getBitmapManager();
	}

	/**
	 * 手动裁剪按键事件
	 */
	private View.OnClickListener changeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 // The operate text stays disabled until a task callback enables it again, so further
			 // taps do not start more tasks while one is pending.
			 headerView.getOperateTextView().setEnabled(false);
			croppedBitmap = cropImageView.getCroppedImage();
			// Quality 100 asks for the least JPEG loss; write is true only when the file was
			// created and the bitmap compressed into it.
			boolean write = writeImage(croppedBitmap,
					Constants.buildCropCachPath() + fileName, 100);
			if (write) {
				loadingWindow = new LoadingWindow(CropViewActivity.this, v);
				loadingWindow.show();
				File file = new File(Constants.buildCropCachPath()
						+ fileName);
				initTask(file);
			}
		}
	};

	private void initTask(File file) {
		ChangeBackTask changeBackTask = new ChangeBackTask(this);
		changeBackTask.setTaskListener(taskListener);
		changeBackTask.execute(file);

	}

	/**
	 * 任务执行回调
	 */
	private BaseTask.TaskListener<String> taskListener = new BaseTask.TaskListener<String>() {

		@Override
		public void onSuccess(String result) {
		    headerView.getOperateTextView().setEnabled(true);
			loadingWindow.dismiss();

			// A result of "0" counts as failure; any other string is stored as the new update
			// value under a key ending in the current host id, after the cached entry for this
			// user's background URL is cleared from the bitmap manager.
			if (!"0".equals(result)) {
				FoxToast.showToast(CropViewActivity.this,
						R.string.preview_success_chage,1000);
				bitmapManager.clearFrontCache(CropViewActivity.this,
						Constants.buildLoadBgViewUrl(httpUtils.getHost(), uid));
				preferenceUtils.put(
						"center_room_update"
								+ AppContext.getInstance().getHost().getId(),
						result);
				// Result code 1 rather than RESULT_OK tells the caller that the background was
				// changed.
				setResult(1);
				finish();
			} else {
				FoxToast.showWarning(CropViewActivity.this, R.string.preview_fail_chage,1000);
			}

		};

		@Override
		public void onFailed(HttpConnectException e) {
			headerView.getOperateTextView().setEnabled(true);
			loadingWindow.dismiss();
			// The warning text is the message of the exception's cause.
			FoxToast.showWarning(CropViewActivity.this, e.getCause().getMessage(),1000);
		}
	};

	// 将裁切好的图片保存到sdcard
	private boolean writeImage(Bitmap resultBitmap, String path, int quality) {

		// Any old file is deleted first so compress writes into a freshly created file; false is
		// returned when creation or compression does not succeed.
		try {
			FileUtils.deleteFile(path);

			if (FileUtils.createFile(path)) {
				FileOutputStream out = new FileOutputStream(path);
				if (resultBitmap.compress(Bitmap.CompressFormat.JPEG, quality,
						out)) {
					out.flush();
					out.close();
					return true;
				}
			}

		} catch (IOException e) {
			headerView.getOperateTextView().setEnabled(true);
		}
		return false;

	}
}
