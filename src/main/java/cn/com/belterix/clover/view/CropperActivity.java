/*
 * Crop screen driven by intent extras: it loads the image behind the "uri" extra through
 * ImageLoader, shows the crop view once the bitmap arrives, and on OK crops on a worker thread.
 * The crop is written as a JPEG to the "output" path and/or put back as the "data" extra when
 * "return_data" is set. RESULT_OK is set only if one of these was requested, and the activity then
 * finishes. Output size defaults to 300 by 300 and quality to 100.
 */
package cn.com.belterix.clover.view;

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

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.CropImageView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.tools.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropperActivity extends Activity implements View.OnClickListener{

	private CropImageView cropImage;
	private ViewSwitcher switcher;
	private Button ok;
	private Button cancel;
	/**
	 * Guards the OK button so at most one CropWorkerThread is started; it never returns to PENDING
	 * because the activity finishes once the work is done.
	 */
	private WorkStatus status = WorkStatus.PENDING;
	private CropWorkerThread thread;
	private int quality;
	private String writePath;
	private boolean returnDate;
	private Intent intent;
	private int outputX;
	private int outputY;
	private int defaultOutputX = 300;
	private int defaultOutputY = 300;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropper_activity);
		initView();
		intent = getIntent();
		quality = intent.getIntExtra("quality", 100);
		outputX = intent.getIntExtra("outputX", defaultOutputX);
		outputY = intent.getIntExtra("outputY", defaultOutputY);
		Uri imageUri = intent.getParcelableExtra("uri");
		// With no Uri only a toast is shown; the OK listener is then never attached, so only
		// cancel responds.
		if(imageUri == null){
			FoxToast.showException(this, R.string.uri_read_failed,1000);
		}else{
			String realPath = FileUtils.getAbsolutePathFromUri(this, imageUri);
			startLoadBitmapTask(realPath);
		}
		writePath = intent.getStringExtra("output");
		returnDate = intent.getBooleanExtra("return_data", false);
	}

	private void startLoadBitmapTask(String realPath) {
		ImageLoader.getInstance().displayImage("file://"+realPath, new ViewAware(cropImage) {

			// Drawables are ignored; only the bitmap callback below updates the screen.
			@Override
			protected void setImageDrawableInto(Drawable drawable, View view) {
				
			}

			@Override
			protected void setImageBitmapInto(Bitmap bitmap, View view) {
				// The switcher moves to its next child and OK gets its listener only now, so no
				// crop can start before an image is in the crop view at the requested output size.
				switcher.showNext();
				cropImage.setDrawable(new BitmapDrawable(null, bitmap), outputX, outputY);
				ok.setOnClickListener(CropperActivity.this);
			}
		});
	}

	private void initView() {
		cropImage = (CropImageView) findViewById(R.id.cropper);
		switcher = (ViewSwitcher) findViewById(R.id.switcher);
		ok = (Button) findViewById(R.id.ok);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			this.finish();
			break;
		case R.id.ok:
			if(status == WorkStatus.PENDING){
				status = WorkStatus.RUNNING;
				thread = new CropWorkerThread();
				thread.start();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Crops, writes and finishes on its own thread, so the JPEG compression is kept off the UI
	 * thread.
	 */
	class CropWorkerThread extends Thread {

		private boolean resultOK;
		@Override
		public void run() {
			// Either output is optional; resultOK records whether at least one of them was
			// requested.
			if (!StringUtils.isEmpty(writePath)) {
				writeImage(cropImage.getCropImage(), writePath, quality);
				resultOK = true;
			}
			if (returnDate) {
				// The cropped bitmap goes into the launching intent as "data"; setResult passes
				// that intent back, so the caller receives this extra.
				intent.putExtra("data", cropImage.getCropImage());
				resultOK = true;
			}
			if (resultOK) {
				setResult(RESULT_OK, intent);
			}
			CropperActivity.this.finish();

		}

		private void writeImage(Bitmap resultBitmap, String path, int quality) {

			try {
				// Removes the old file, creates it again and compresses the bitmap as JPEG at the
				// given quality; an IOException only prints a stack trace.
				FileUtils.deleteFile(path);

				if (FileUtils.createFile(path)) {
					FileOutputStream out = new FileOutputStream(path);
					if (resultBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
						out.flush();
						out.close();
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static enum WorkStatus {
		RUNNING, PENDING
	}
	
}
