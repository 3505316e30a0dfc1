/*
 * Previews one built-in background, chosen by index, alongside the current user's avatar and
 * status text, and applies it on request. The index arrives as the drawbleId intent extra and is
 * checked in initView before it is used with ids and picNames. The change button starts a
 * ChangeBackTask, whose listener re-enables the button and closes the loading window. On success
 * the listener also stores the server's reply, clears the cached background image, sets result
 * code 1 and finishes. The cancel button only finishes.
 */
package cn.com.belterix.tweet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.ChangeBackTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.io.File;

public class PreviewActivity extends BaseActivity {
	/**
	 * Added to the index to form the value sent to the server, so index 2 is sent as "153".
	 */
	private static final int numId = 151;
	int drawableId;

	/**
	 * Eight entries, at indices 0 to 7. picNames is indexed in parallel, so the preview_name_list
	 * array needs at least as many names.
	 */
	int[] ids = {R.drawable.preview_backgroud_1,
			R.drawable.preview_backgroud_2, R.drawable.preview_backgroud_3,
			R.drawable.preview_backgroud_4, R.drawable.preview_backgroud_5,
			R.drawable.preview_backgroud_6, R.drawable.preview_backgroud_7,
			R.drawable.preview_backgroud_8};

	@Bind(R.id.background_img)
	ImageView backImageView;

	@Bind(R.id.user_avatar) ImageView avar;
	@Bind(R.id.user_name) TextView userName;
	@Bind(R.id.sign_tv)	TextView signTextView;
	@Bind(R.id.pic_name_tv) TextView picNameTextView;
	@Bind(R.id.pic_content_tv) TextView conTextView;
	@Bind(R.id.dialog_button_negative) Button cancleButton;
	@Bind(R.id.dialog_button_positive) Button changeButton;

	private AppContext appContext;
	private String[] picNames;
	private SharedPreferenceUtils preferenceUtils;
	private String uid;
	Bitmap bitmap;
	private BitmapManager bitmapManager;
	private HeaderView headerView;
	private HttpUtils httpUtils;

	private LoadingWindow loadingWindow;

	private View.OnClickListener cancleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener changeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Stays disabled until a task callback re-enables it, so repeated taps cannot start a
			// second upload while one is running.
			changeButton.setEnabled(false);
			// An index past the end of ids was reset to the first background in initView.
			bitmap= BitmapFactory.decodeResource(getResources(), ids[drawableId]);
			loadingWindow = new LoadingWindow(PreviewActivity.this,view);
			loadingWindow.show();
			initTask(null);
		}
	};

	private BaseTask.TaskListener<String> taskListener = new BaseTask.TaskListener<String>() {

		@Override
		public void onFailed(HttpConnectException exception) {
			changeButton.setEnabled(true);
			loadingWindow.dismiss();
			FoxToast.showWarning(PreviewActivity.this,exception.getCause().getMessage(),1000);
		}

		@Override
		public void onSuccess(String result) {
			changeButton.setEnabled(true);
			loadingWindow.dismiss();
			// A reply of "0" means failure. Any other reply is stored under a key that includes
			// the host id.
			if(!"0".equals(result)){
				FoxToast.showToast(PreviewActivity.this, R.string.preview_success_chage, 1000);
				preferenceUtils.put("center_room_update"+ AppContext.getInstance().getHost().getId(), result);
				bitmapManager.clearFrontCache(PreviewActivity.this, Constants.buildLoadBgViewUrl(httpUtils.getHost(), uid));
				// Result code 1 is the value ChangeBackgroudActivity checks to close itself as
				// well.
				setResult(1);
				finish();
			}else{
				FoxToast.showWarning(PreviewActivity.this,R.string.preview_fail_chage,1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_preview);
		httpUtils= (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		initView(savedInstanceState);
	}

	private void initView(Bundle savedInstanceState) {
		preferenceUtils = SharedPreferenceUtils.getInstances("account_settings", this);
		appContext = AppContext.getInstance();
		uid = appContext.getHost().getId();
		picNames=getResources().getStringArray(R.array.preview_name_list);
		bitmapManager=appContext.getBitmapManager();
		bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), uid), avar);
		// Falls back to a placeholder string when the user has no status set.
		if(!StringUtils.isEmpty(AppContext.getInstance().getHost().getStatus())){
			signTextView.setText(AppContext.getInstance().getHost().getStatus());
		}
		else{
			signTextView.setText(R.string.view_settings_signature_nodata);
		}

		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.preview_title);
		drawableId = getIntent().getIntExtra("drawbleId", 0);
		// An index of 8 or more falls back to the first background, so the lookup in the change
		// listener also gets a valid index.
		if(drawableId<ids.length){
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

	private void initTask(File background) {
		ChangeBackTask changeBackTask=new ChangeBackTask(this);
		changeBackTask.setTaskListener(taskListener);
		// The file argument is passed through as given (null from the change button). The second
		// parameter is the index plus numId, as a string.
		changeBackTask.execute(background,drawableId+numId+"");
	}
}
