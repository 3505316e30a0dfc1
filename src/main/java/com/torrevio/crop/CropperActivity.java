/*
 * Loads the image named by the uri extra into a crop view. When OK is tapped, it crops on a worker
 * thread, writes the result as JPEG to the output path, puts it in the data extra, or both, as the
 * extras ask, and then finishes. OK gets its listener only after the bitmap arrives. A status flag
 * lets the crop start just once.
 */
package com.torrevio.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ViewSwitcher;

import cn.com.belterix.clover.widget.CropImageView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.tools.FileUtils;
import cn.com.belterix.util.StringUtils;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropperActivity extends Activity implements View.OnClickListener {

	private CropImageView cropImage;

	private ViewSwitcher switcher;

	private Button ok, cancel;

	/**
	 * Moves from PENDING to RUNNING on the first OK tap and never goes back, so later taps do
	 * nothing.
	 */
	private WorkStatus status = WorkStatus.PENDING;

	private CropWorkerThread thread;

	/**
	 * The launching intent, reused as the result intent, so any extras it came with are returned
	 * as well.
	 */
	private Intent intent;

	private int outputX, outputY;

	private int quality;

	private String writePath;

	/**
	 * Set from return_data; when true, the cropped bitmap is returned in the data extra.
	 */
	private boolean returnDate;

	private final int defaultOutputX = 300;
	private final int defaultOutputY = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropper_activity);
		initView();
		intent = getIntent();
		// Without extras, the output is 300 by 300 and the JPEG quality is 100, the highest the
		// compressor accepts.
		outputX = intent.getIntExtra("outputX", defaultOutputX);
		outputY = intent.getIntExtra("outputY", defaultOutputY);
		quality = intent.getIntExtra("quality", 100);
		Uri uri = intent.getParcelableExtra("uri");
		if (uri == null) {
			// With no uri nothing is loaded, OK never gets a listener, and only cancel responds.
			FoxToast.showException(this, R.string.uri_read_failed, 1000);
		} else {
			String path = FileUtils.getAbsolutePathFromUri(this, uri);
			startLoadBitmapTask(path);
		}
		writePath = intent.getStringExtra("output");
		returnDate = intent.getBooleanExtra("return_data", false);
	}

	private void startLoadBitmapTask(String path) {
		// The ViewAware subclass takes the loaded bitmap itself instead of letting the loader set
		// it on the view.
		ImageLoader.getInstance().displayImage("file://" + path,
				new ViewAware(cropImage) {

					// Left empty, so drawables handed over by the loader are ignored.
					@Override
					protected void setImageDrawableInto(Drawable drawable,
							View view) {
					}

					@Override
					protected void setImageBitmapInto(Bitmap bitmap, View view) {
						// Moves the switcher on to its next child, hands the crop view the bitmap
						// with the output size, and only then lets OK start a crop.
						switcher.showNext();
						cropImage.setDrawable(new BitmapDrawable(null, bitmap),
								outputX, outputY);
						ok.setOnClickListener(CropperActivity.this);
					}
				});
	}

	private void initView() {
		cropImage = (CropImageView) findViewById(R.id.cropper);
		switcher = (ViewSwitcher) findViewById(R.id.switcher);
		ok = (Button) findViewById(R.id.ok);
		cancel = (Button) findViewById(R.id.cancel);
		// OK's listener is added later, once the image has loaded.
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.ok:
			if (status == WorkStatus.PENDING) {
				status = WorkStatus.RUNNING;
				thread = new CropWorkerThread();
				thread.start();
			}
			break;
		}
	}

	class CropWorkerThread extends Thread {

		private boolean resultOK;

		@Override
		public void run() {
			// A file is written only when an output path was given.
			if (!StringUtils.isEmpty(writePath)) {
				// getCropImage runs here on the worker thread, and runs again if return_data is
				// also set.
				writeImage(cropImage.getCropImage(), writePath, quality);
				resultOK = true;
			}
			if (returnDate) {
				// The bitmap is put into the activity's own intent, which is passed back with the
				// result.
				intent.putExtra("data", cropImage.getCropImage());
				resultOK = true;
			}
			// With neither an output path nor return_data, no result is set, so the caller
			// receives RESULT_CANCELED.
			if (resultOK) {
				setResult(RESULT_OK, intent);
			}
			// finish is called from the worker thread once the work is done.
			finish();
		}

		private void writeImage(Bitmap bmp, String path, int quality) {
			try {
				// Any old file at the path is deleted first. If createFile fails, nothing is
				// written and no error is raised.
				FileUtils.deleteFile(path);
				if (FileUtils.createFile(path)) {
					FileOutputStream out = new FileOutputStream(path);
					if (bmp.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
						out.flush();
						out.close();
					}
				}
			} catch (IOException e) {
				// An IO failure is only printed; run still sets resultOK, so the caller receives
				// RESULT_OK.
				e.printStackTrace();
			}
		}
	}

	/**
	 * There is no finished state, because the activity finishes once the crop is done.
	 */
	private enum WorkStatus {
		RUNNING, PENDING;
	}
}
