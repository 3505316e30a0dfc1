/*
 * Previews one of eight bundled backgrounds together with the user's avatar and signature, and on
 * confirmation asks the server to switch the user's background to it. The picture index comes from
 * the intent and selects both the drawable in ids and the caption in the preview name list.
 * Confirming disables the button, shows a LoadingWindow and runs a ChangeBackTask with the index
 * offset by numId. taskListener then re-enables the button and dismisses the window. On success it
 * also records the reply in preferences, clears the cached background and finishes with result
 * code 1.
 */
package cn.com.belterix.clover.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.ChangeBackTask;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import cn.com.belterix.util.SharedPreferenceUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.StringUtils;

import java.io.File;

public class PreviewActivity extends FoxIocActivity{

	private AppContext appContext;
	private SharedPreferenceUtils preferenceUtils;
	@ViewInject(id = R.id.background_img)
	ImageView backImageView;
	@ViewInject(id = R.id.pic_name_tv)
	TextView picNameTextView;
	@ViewInject(id = R.id.pic_content_tv)
	TextView conTextView;
	@ViewInject(id = R.id.sign_tv)
	TextView signTextView;
	@ViewInject(id = R.id.user_name)
	TextView userName;
	@ViewInject(id = R.id.dialog_button_negative)
	private Button cancleButton;
	@ViewInject(id = R.id.dialog_button_positive)
	private Button changeButton;
	@ViewInject(id = R.id.user_avatar)
	ImageView avar;
	private BitmapManager bitmapManager;
	private String uid;
	private HeaderView headerView;

	// 背景图片编号偏移量
	private static final int numId = 151;
	@Inject
	private HttpUtils httpUtils;
	private String[] picNames;
	int[] ids= new int[]{
		R.drawable.preview_backgroud_1,
		R.drawable.preview_backgroud_2,
		R.drawable.preview_backgroud_3,
		R.drawable.preview_backgroud_4,
		R.drawable.preview_backgroud_5,
		R.drawable.preview_backgroud_6,
		R.drawable.preview_backgroud_7,
		R.drawable.preview_backgroud_8
	};
	int drawableId;
	boolean memoryCacheFinished = false;
	boolean diskCacheFinished = false;
	Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_preview);
		initView(savedInstanceState);
	}
	
	private void initView(Bundle savedInstanceState){
		// The change result is later stored in this account_settings file, keyed by the host id.
		preferenceUtils = SharedPreferenceUtils.getInstances("account_settings", this);
		appContext = AppContext.getInstance();
		uid = appContext.getHost().getId();
	    picNames = this.getResources().getStringArray(R.array.preview_name_list);
		bitmapManager = appContext.getBitmapManager();
		bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(
				httpUtils.getHost(), uid), avar);
		// The host status is shown as the signature; when it is empty, a placeholder string is
		// shown.
		if (!StringUtils.isEmpty(AppContext.getInstance().getHost().getStatus())) {
			signTextView.setText(AppContext.getInstance().getHost().getStatus());
		} else {
			signTextView.setText(R.string.view_settings_signature_nodata);
		}
		
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.preview_title);
		
		// Reads the extra named drawbleId; a missing extra gives 0. An index at or past ids.length
		// (8) is reset to 0, so both arrays are read at their first entry.
		drawableId = getIntent().getIntExtra("drawbleId", 0);
		if(drawableId < ids.length){
			backImageView.setBackgroundResource(ids[drawableId]);
			picNameTextView.setText(picNames[drawableId]);
		}else{
			drawableId = 0;
			backImageView.setBackgroundResource(ids[0]);
			picNameTextView.setText(picNames[0]);
		}
		
		cancleButton.setOnClickListener(cancleClickListener);
		changeButton.setOnClickListener(changeClickListener);
	}
	
	 private View.OnClickListener cancleClickListener = new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	        	finish();
	        }
	    };

	/**
	 * Overrides from the FoxIocActivity base; getViewClass returns the runtime class, so a
	 * subclass would report itself.
	 */
	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}
	
    @Override
    public Class<?> getViewClass() {
        return getClass();
    }
	    
	private LoadingWindow loadingWindow;
    private View.OnClickListener changeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	// The button stays disabled until taskListener reports back, so repeated taps can't
        	// start overlapping tasks.
        	changeButton.setEnabled(false);
        	// This reads ids[drawableId]; an index past the end was reset to the first picture
        	// above.
        	bitmap = BitmapFactory.decodeResource(getResources(), ids[drawableId]);
        	loadingWindow = new LoadingWindow(PreviewActivity.this, v);
    		loadingWindow.show();
    		initTask(null);
        }
    };
    
    /**
     * The task receives a file (null from the change button) and the background number as a
     * string: numId plus the index, so index 2 gives "153".
     */
    private void initTask(File file) {
		ChangeBackTask changeBackTask = new ChangeBackTask(PreviewActivity.this);
		changeBackTask.setTaskListener(taskListener);
		changeBackTask.execute(new Object[] {file, numId + drawableId + ""});
	}

	private BaseTask.TaskListener<String> taskListener = new BaseTask.TaskListener<String>() {
		@Override
		public void onSucess(String result) {
			changeButton.setEnabled(true);
			loadingWindow.dismiss();
			// A reply of "0" counts as failure; any other string is treated as success and saved
			// under center_room_update plus the host id.
			if (!"0".equals(result)) {
				FoxToast.showToast(PreviewActivity.this,
						R.string.preview_success_chage, 1000);
				preferenceUtils.put(
						"center_room_update" + AppContext.getInstance().getHost().getId(),
						result);
				// Clears the bitmap manager's cache entry for this user's background URL.
				bitmapManager.clearFrontCache(PreviewActivity.this,
						Constants.buildLoadBgViewUrl(httpUtils.getHost(), uid));
				// Result code 1 tells the caller the background changed before this screen closes.
				PreviewActivity.this.setResult(1);
				finish();
			} else {
				FoxToast.showWarning(PreviewActivity.this,
						R.string.preview_fail_chage, 1000);
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			// A failure re-enables the button and shows the cause's message, leaving the screen
			// open for another try.
			changeButton.setEnabled(true);
			loadingWindow.dismiss();
			FoxToast.showWarning(PreviewActivity.this, exception.getCause().getMessage(), 1000);
		}
	};
}
