/*
 * Lets the user collect pictures, up to a limit, and upload them for one activity. Chosen paths
 * live in the static lists of Bimp, which GridAdapter displays. The cell at index Bimp.bmp.size()
 * opens a bottom menu for the camera or the picture picker, and other cells open a viewer. Upload
 * sends each path with the activity id through ActivityNetImpl. It picks the opus or opus-result
 * call from the isOpusResult extra, then opens the class files screen and finishes. Bimp.destory()
 * is called when the screen is destroyed.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.net.impl.ActivityNetImpl;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.tools.HttpUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseBitmapActivity extends FoxIocActivity {

	private HeaderView mHeaderView;
	private TextView tvRight;
	@ViewInject(id = R.id.gv_main)
	private GridView gv_main;

	/**
	 * Defaults to 9; initData replaces it with the caller's "maxSize" extra when one is given.
	 */
	private int MAX_FILE_SIZE = 9;

	private GridAdapter mAdapter;
	@Inject
	private HttpUtils httpUtils;

	private ActivityNetImpl mNetImpl;

	private long activityId;
	private boolean isOpusResult;
	private Context mContext;

	/*
	 * 图片路径
	 */
	private String mPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choose_file_main);
		// initView must run first, because initData sets a listener on tvRight, which initView
		// assigns.
		initView(savedInstanceState);
		initData();
	}

	private void initView(Bundle savedInstanceState) {
		mHeaderView = new HeaderView(this, ViewType.CHOOSE_UPLOAD_FILE);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(getString(R.string.classfile_tv_pic));
		mHeaderView.setOnButtonClickListener(mBackButtonClickListener);
		tvRight = mHeaderView.getOperateTextView();
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText(getString(R.string.headerview_upload_text));
	}

	private void initData() {
		mContext = this;
		activityId = getIntent().getLongExtra("id", 0);
		isOpusResult = getIntent().getBooleanExtra("isOpusResult", false);
		// Read before initGridView runs, since setMax takes this value.
		MAX_FILE_SIZE = getIntent().getIntExtra("maxSize", MAX_FILE_SIZE);
		mNetImpl = new ActivityNetImpl((AppContext) getApplication(),
				httpUtils);

		tvRight.setOnClickListener(mUploadClickListener);
		gv_main.setOnItemClickListener(mOnItemClickListener);
		
		initGridView();
	}

	private HeaderView.OnButtonClickListener mBackButtonClickListener = new HeaderView.OnButtonClickListener() {

		@Override
		public boolean onClick(View headerView) {

			return false;
		}
	};

	private void initGridView() {
		// The first call creates and attaches the adapter; a later call only reapplies the limit
		// and refreshes it.
		if (mAdapter == null) {
			mAdapter = new GridAdapter(this);
			mAdapter.setMax(MAX_FILE_SIZE);
			gv_main.setAdapter(mAdapter);
		} else {
			mAdapter.setMax(MAX_FILE_SIZE);
			mAdapter.update();
		}
	}

	private View.OnClickListener mUploadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			uploadClick();
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		BottomPopuWindow window;

		private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Order follows R.array.takePicOps: position 0 starts the camera, position 1
				// starts the picture picker.
				switch (position) {
				case 0:
					startActionCamera();
					break;
				case 1:
					startTakePicture();
				}
				window.dismiss();
			}
		};

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps at or beyond the limit do nothing.
			if (position < MAX_FILE_SIZE) {
				// The cell just after the last loaded bitmap is the add cell. With 3 bitmaps,
				// position 3 opens the menu and positions 0 to 2 open the viewer at that index.
				if (position == Bimp.bmp.size()) {
					// The popup is created once, anchored to the view first tapped, and reused on
					// later taps.
					if (window == null) {
						window = new BottomPopuWindow(ChooseBitmapActivity.this,
								view);

						List<String> ops = Arrays
								.asList(getResources().getStringArray(
										R.array.takePicOps));
						window.setInitAdapter(ops);
						window.setListViewItemListener(popItemClickListener);
					}
					window.show();
				} else {
					UIhelper.lookPictureAtIndex(ChooseBitmapActivity.this, position);
				}
			}

		}
	};

	private void startActionCamera() {
		// The returned path is kept so onActivityResult can append it once the camera reports
		// success.
		mPhotoPath = UIhelper.startActionCamera(this, "start_from_opus");
	}
	
	private void startTakePicture() {
		if (isOpusResult) {
			// Both branches pass the same tag and differ only in the final flag, which follows
			// isOpusResult.
			UIhelper.startTakePicture(this, "start_from_opus", true);
		}else {
			UIhelper.startTakePicture(this, "start_from_opus", false);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 1 is handled here, and a path is appended only while Bimp.drr holds
		// fewer than 9 entries.
		if (resultCode == RESULT_OK && requestCode == 1) {

			if (Bimp.drr.size() < 9) {

				Bimp.drr.add(mPhotoPath);

				mAdapter.update();

			}

		}

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Refreshes the grid when the activity is brought back with a new intent, so paths added
		// to Bimp elsewhere show up.
		mAdapter.update();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bimp.destory();
	}

	private void uploadClick() {
		// An empty selection shows a warning toast instead of uploading.
		if (!checkEmpty()) {

			for (String path : Bimp.drr) {

				uploadFile(path);

			}
			if (isOpusResult) {
				// The number passed to gotoClassFilesDown depends on isOpusResult.
				UIhelper.gotoClassFilesDown(this, 5);
			}else {
				UIhelper.gotoClassFilesDown(this, 3);
			}
			finish();

		} else {

			FoxToast.showWarning(ChooseBitmapActivity.this,
					R.string.classfile_select_no, Toast.LENGTH_SHORT);

		}
	}

	private void uploadFile(String path) {

		Map<String, Object> map = new HashMap<String, Object>();

		// Each upload carries activityId, taken from the "id" extra, or 0 when that extra is
		// absent.
		map.put("id", activityId);
		
		if (isOpusResult) {
			mNetImpl.uploadOpusResultPicture(map, path);
		}else {
			mNetImpl.uploadOpusPicture(map, path);
		}

	}

	private boolean checkEmpty() {

		return Bimp.drr.size() == 0;

	}
}
