/*
 * Screen for creating a new activity, or editing one passed in through the intent, from a form
 * with name, location, description, start and end day, a cover picture and three audience roles.
 * onCreate reads the "isEdit" flag first, and the header, listeners and pre-filled fields all
 * branch on it. The header's right button runs publisActivity, which validates the form, converts
 * the days to epoch seconds and sends the request through ActivityNetImpl. The result comes back
 * as a Message to mHandler, which closes the screen on success. The cover path in tempPath comes
 * either from the camera result or from the shared Bimp selection list.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.activity.bean.ActivityListBean;
import cn.com.belterix.activity.bean.ActivityListItemBean;
import cn.com.belterix.activity.bean.EditActivityBean;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.widget.wheelview.DateTimeDialog;
import cn.com.belterix.widget.wheelview.DateTimeDialog.DateTimeChange;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.net.impl.ActivityNetImpl;
import cn.com.belterix.clover.utils.ActivityConstant;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.HeaderView.OnButtonClickListener;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.media.FoxBitmap;
import com.elrazo.multiselectalbum.Bimp;
import com.tools.BitmapUtils;
import com.tools.HttpUtils;
import com.tools.PhoneUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 创建活动
 * 
 */
public class CreateActivityActivity extends FoxIocActivity implements OnClickListener  {

	@ViewInject(id = R.id.et_create_activity_name)
	private EditText et_create_activity_name;
	@ViewInject(id = R.id.et_create_activity_location)
	private EditText et_create_activity_location;
	@ViewInject(id = R.id.et_create_activity_describle)
	private EditText et_create_activity_describle;
	@ViewInject(id = R.id.iv_create_activity_cover)
	private ImageView iv_create_activity_cover;
	@ViewInject(id = R.id.tv_create_activity_begintime)
	private TextView tv_create_activity_begintime;
	@ViewInject(id = R.id.tv_create_activity_endtime)
	private TextView tv_create_activity_endtime;
	@ViewInject(id = R.id.cb_teacher)
	private TextView cbTeacher;
	@ViewInject(id = R.id.cb_student)
	private TextView cbStudent;
	@ViewInject(id = R.id.cb_parent)
	private TextView cbParent;

	@Inject
	private HttpUtils httpUtils;
	private HeaderView mHeaderView;
	private LoadingDialog mLoadingDialog;
	private BottomPopuWindow bottomWindow;
	private FoxConfirmDialog dialogBackWarning;
	private InputMethodManager imm;// 输入法管理器

	/**
	 * Day strings chosen in the picker or copied from the edited bean; date2Long later parses them
	 * with DATE_FORMAT.
	 */
	private String mStartTime;
	private String mEndTime;

	private String photoPath;
	private ActivityNetImpl mImpl;

	/**
	 * Path of the chosen cover file; it is uploaded on publish and makes checkEmpty report unsaved
	 * input.
	 */
	private String tempPath;

	/**
	 * Only set in edit mode; onEditSuccess writes the form values back into it.
	 */
	private ActivityListItemBean itemBean;

	private boolean isEdit = false;

	private static final int PUBLIS_ACTIVITY_SUCCESS = 2;
	private static final int RESPONSE_NET_ERROR = 999;
	private static final int EDIT_ACTIVITY = 14;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. On EDIT_ACTIVITY obj is cast to EditActivityBean, and on
	 * PUBLIS_ACTIVITY_SUCCESS to ActivityListBean.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EDIT_ACTIVITY:
				EditActivityBean ebean = (EditActivityBean) msg.obj;
				if (ebean.isSuccess()) {
					onEditSuccess(ebean);
					FoxToast.showToast(CreateActivityActivity.this,getString(R.string.edit_activity_success),Toast.LENGTH_SHORT);
					// Both success branches set this shared flag before finish(), so other screens
					// can tell a publish or edit went through.
					ActivityConstant.publishActivitySucceed = true;
					hideLoadingDialog();
					finish();
				} else {
					hideLoadingDialog();
					FoxToast.showToast(CreateActivityActivity.this,ebean.getMsg(), Toast.LENGTH_SHORT);
				}
				break;
			case PUBLIS_ACTIVITY_SUCCESS:
				ActivityListBean bean = (ActivityListBean) msg.obj;
				if (bean.isSuccess()) {
					FoxToast.showToast(CreateActivityActivity.this,
							getResources().getString(R.string.publish_activity_success), Toast.LENGTH_SHORT);
					ActivityConstant.publishActivitySucceed = true;
					hideLoadingDialog();
					finish();
				} else {
					hideLoadingDialog();
					FoxToast.showWarning(CreateActivityActivity.this,
							getResources().getString(R.string.publish_activity_fail), Toast.LENGTH_SHORT);
				}
				break;
			case RESPONSE_NET_ERROR:
				hideLoadingDialog();
				FoxToast.showWarning(CreateActivityActivity.this,
						getResources().getString(R.string.check_network_status), Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
		}

	};
	private OnButtonClickListener mBackButtonClickListener = new OnButtonClickListener() {
		@Override
		public boolean onClick(View view) {
			checkFinishCondition();
			return true;
		}
	};
	/**
	 * Reached only from the edit path, where publisActivity already checked that itemBean is
	 * non-null. Only the first cover in the response is kept, and the old cover stays when the
	 * list is null or empty.
	 */
	private void onEditSuccess(EditActivityBean bean){
		itemBean.setTitle(et_create_activity_name.getText().toString());
		itemBean.setStart(mStartTime);
		itemBean.setEnd(mEndTime);
		itemBean.setLocation(et_create_activity_location.getText().toString());
		itemBean.setRoles(getAttends());
		itemBean.setDescription(et_create_activity_describle.getText().toString());
		if(bean !=null && bean.getCover()!=null && bean.getCover().size() > 0){
			itemBean.setCover(bean.getCover().get(0));
		}
		
		// Broadcasts the updated bean under TYPE_ACTIVITY_EDIT_SUCCESS so other observers can
		// refresh their copy of this activity before the screen closes.
		Message msg = new Message();
		msg.what = MsgObservable.TYPE_ACTIVITY_EDIT_SUCCESS;
		msg.obj = itemBean;
		MsgObservable.getInstance().notifyMsgObservers(msg);
	}
	private OnClickListener mHeaderRightButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			publisActivity();
		}
	};
	
	/**
	 * Must match what the picker writes into mStartTime and mEndTime, or date2Long yields 0.
	 */
	private String DATE_FORMAT = "yyyy-MM-dd";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_activity_main);
		// Read before initView and initData because both choose titles and pre-filling from this
		// flag.
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		initView(savedInstanceState);
		initData();
		initSelectedText();
	}

	private void initSelectedText() {
		cbParent.setOnClickListener(this);
		cbStudent.setOnClickListener(this);
		cbTeacher.setOnClickListener(this);
	}

	private void initView(Bundle savedInstanceState) {
		mHeaderView = new HeaderView(this, ViewType.CREATE_ACTIVITY);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setOnButtonClickListener(mBackButtonClickListener);
		// In both modes the same right-side text view submits, and only its label and the title
		// change.
		TextView tvRight = mHeaderView.getOperateTextView();
		if(isEdit){
			mHeaderView.setTitle(getString(R.string.edit_activity));
			tvRight.setText(getString(R.string.tv_ok));
		}else{
			mHeaderView.setTitle(getString(R.string.create_activity));
			tvRight.setText(getString(R.string.group_notice_pub));
		}
		tvRight.setOnClickListener(mHeaderRightButtonClickListener);
		tvRight.setVisibility(View.VISIBLE);
	}

	private void initData() {
		mImpl = new ActivityNetImpl((AppContext)getApplication(), httpUtils);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		initBackDialog();
		iv_create_activity_cover.setOnClickListener(this);
		tv_create_activity_begintime.setOnClickListener(this);
		tv_create_activity_endtime.setOnClickListener(this);
		if (isEdit) {
			initEditData();
		}
	}

	/**
	 * Start and end are copied only when non-empty, so an empty value keeps the field null and
	 * checkEveryNotEmpty blocks publishing until a day is picked.
	 */
	private void initEditData() {
		itemBean = (ActivityListItemBean) getIntent()
				.getSerializableExtra("activity_bean");
		if (itemBean != null) {
			et_create_activity_name.setText(itemBean.getTitle());
			if(!StringUtils.isEmpty(itemBean.getStart())){
				tv_create_activity_begintime.setText(itemBean.getStart());
				mStartTime = itemBean.getStart();
			}
			if(!StringUtils.isEmpty(itemBean.getEnd())){
				tv_create_activity_endtime.setText(itemBean.getEnd());
				mEndTime = itemBean.getEnd();
			}
			et_create_activity_location.setText(itemBean.getLocation());
			et_create_activity_describle.setText(itemBean.getDescription());
			setRoles(itemBean.getRoles());
			// The cover is shown from a thumbnail URL built on the HTTP host. tempPath stays
			// empty, so no file is re-uploaded unless a new picture is chosen.
			if (itemBean.getCover() != null) {
				String thumbPictureUrl = Constants.buildThumbPictureUrl(
						httpUtils.getHost(), itemBean.getCover());
				AppContext.getInstance().getBitmapManager()
						.displayImage(thumbPictureUrl, iv_create_activity_cover);
			}
		}
	}

	/**
	 * Expects a comma-separated list such as "student,parent". Unknown entries are ignored, and
	 * roles are only ever set to selected, never cleared.
	 */
	private void setRoles(String rolesString) {
		if (!StringUtils.isEmpty(rolesString)) {
			String[] roles = rolesString.split(",");
			for (int i = 0; i < roles.length; i++) {
				if ("student".equals(roles[i])) {
					cbStudent.setSelected(true);
				} else if ("teacher".equals(roles[i])) {
					cbTeacher.setSelected(true);
				} else if ("parent".equals(roles[i])) {
					cbParent.setSelected(true);
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Bimp.drr is the shared list of picked picture paths. A new intent with an empty list
		// leaves the current cover alone.
		if (!Bimp.drr.isEmpty()) {
			initCoverImager();
		}
	}

	private void initBackDialog() {
		dialogBackWarning = new FoxConfirmDialog(CreateActivityActivity.this,
				R.string.sys_exit_title, R.string.view_tweet_publish_back_warning);
		dialogBackWarning
				.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogBackWarning.hide();
					}
				})
				.setPositiveButtonText(R.string.sys_exit_now)
				.setNegativeButtonText(R.string.sys_continue_edit);
	}

	private void initCoverImager() {
		// Only the last picked path is used when several were selected.
		String path = Bimp.drr.get(Bimp.drr.size() - 1);
		try {
			Bitmap bitmap = Bimp.revitionImageSize(path);
			int degree = PhoneUtils.readPictureDegree(path);
			if (degree != 0) {
				bitmap = BitmapUtils.rotateBitmap(bitmap, degree);
			}
			if (bitmap != null) {
				iv_create_activity_cover.setImageBitmap(bitmap);
			}
			tempPath = path;
			// Clearing the shared lists stops a later onNewIntent from applying the same picture
			// again.
			Bimp.drr.clear();
			Bimp.bmp.clear();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_create_activity_cover:
			// Hides the soft keyboard before the bottom menu opens over the form.
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			addCoverView();
			break;
		case R.id.tv_create_activity_begintime:
			showDatePicker(1);
			break;
		case R.id.tv_create_activity_endtime:
			showDatePicker(2);
			break;
		case R.id.cb_teacher:
			// The three role views act as checkboxes through their selected state, which
			// getAttends and checkEveryNotEmpty read.
			cbTeacher.setSelected(cbTeacher.isSelected() ? false : true);
			break;

		case R.id.cb_student:
			cbStudent.setSelected(cbStudent.isSelected() ? false : true);
			break;

		case R.id.cb_parent:
			cbParent.setSelected(cbParent.isSelected() ? false : true);
			break;

		default:
			break;
		}

	}

	/**
	 * @param time
	 *            1开始时间 2结束时间
	 */
	private void showDatePicker(final int time) {
		DateTimeDialog dateTimeDialog = new DateTimeDialog(this);
		dateTimeDialog.init();
		dateTimeDialog.setOnlyShowYearMonthDay();
		dateTimeDialog.setOnDateTimeChanged(new DateTimeChange() {

			@Override
			public void onDateTimeChange(String dateTime) {
				// The length check of at least 9 guards the substring below. The last eight
				// characters are dropped and the rest trimmed, so a 19-character value keeps its
				// first 11 characters, and trim removes the trailing space to leave the
				// 10-character day.
				if (!StringUtils.isEmpty(dateTime) && dateTime.length() >= 9) {
					dateTime = dateTime.substring(0, ((dateTime.length() - 8))).trim();
					if (time == 1) {
						// The end-time branch stores the same string the same way.
						mStartTime = dateTime.substring(0);
						tv_create_activity_begintime.setText(dateTime);
					} else if (time == 2) {
						mEndTime = dateTime;
						tv_create_activity_endtime.setText(dateTime);
					}
				}
			}
		});
	}

	/**
	 * Returns epoch milliseconds at local midnight of the given day, or 0 when the string is blank
	 * or does not match DATE_FORMAT.
	 */
	private long date2Long(String date) {
		long l = 0;
		if (!StringUtils.isBlank(date)) {
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
			try {
				l = sdf.parse(date).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return l;
	}

	/**
	 * Joins the selected roles in the fixed order student, teacher, parent and strips the trailing
	 * comma; with student and parent selected it returns "student,parent". In publisActivity it
	 * runs only after checkEveryNotEmpty has confirmed that at least one role is selected.
	 */
	private String getAttends() {
		String result = "";
		if (cbStudent.isSelected()) {
			result += "student,";
		}
		if (cbTeacher.isSelected()) {
			result += "teacher,";
		}
		if (cbParent.isSelected()) {
			result += "parent,";
		}
		return result.substring(0, result.length() - 1);
	}

	/**
	 * 发布活动
	 */
	private void publisActivity() {
		if (checkEveryNotEmpty()) {
			long startTime = date2Long(mStartTime);
			long endTime = date2Long(mEndTime);
			// Equal values pass, so an activity may start and end on the same day.
			if (startTime > endTime) {
				FoxToast.showToast(this, getString(R.string.create_activity_confine7), Toast.LENGTH_SHORT);
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				// The text values go in as the EditText's Editable objects, not converted Strings.
				map.put("title", et_create_activity_name.getText());
				map.put("description",et_create_activity_describle.getText());
				map.put("location", et_create_activity_location.getText());
				map.put("roles", getAttends());
				// A day that failed to parse gives 0 and is left out of the request. Otherwise
				// milliseconds are divided down to seconds, so 86400000 becomes 86400.
				if (startTime != 0) {
					map.put("start", startTime / 1000);
				}
				if (endTime != 0) {
					map.put("end", endTime / 1000);
				}
				File file = null;
				Map<String, File> annexMap = null;
				// annexMap stays null when no new cover was picked or the file no longer exists,
				// and it is keyed by absolute path.
				if (!StringUtils.isEmpty(tempPath)) {
					file = new File(tempPath);
					if (file.exists()) {
						annexMap = new HashMap<String, File>();
						annexMap.put(file.getAbsolutePath(), file);
					}
				}
				// The dialog is shown before the request so that every handler branch can hide it,
				// including the network error case.
				showLoadingDialog();
				if (isEdit && itemBean != null) {
					// In edit mode the id goes both into the form map and as a separate argument.
					map.put("activityId", itemBean.getId() + "");
					mImpl.editActivity(map, annexMap, itemBean.getId() + "",
							mHandler);
				} else {
					mImpl.publishActivity(map, annexMap, mHandler);
				}
			}
		}
	}

	/**
	 * 显示加载框
	 */
	private void showLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.show();
		}
	}

	/**
	 * 隐藏加载框
	 */
	private void hideLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.hide();
		}
	}

	private void addCoverView() {
		// The popup and its option list are built on first use and reused afterwards.
		if (bottomWindow == null) {
			bottomWindow = new BottomPopuWindow(this, iv_create_activity_cover);
			List<String> ops = Arrays.asList(getResources().getStringArray(
					R.array.takePicOps));
			bottomWindow.setInitAdapter(ops);
			bottomWindow.setListViewItemListener(new MyItemClickListenner());
		}
		bottomWindow.show();
	}

	private class MyItemClickListenner implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 opens the camera and position 1 the picture picker. Any other position
			// only dismisses the menu.
			switch (position) {
			case 0:
				startActionCamera();
				break;
			case 1:
				startTakePicture();
				break;
			}
			bottomWindow.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// checkFinishCondition either finishes or shows the discard dialog, so the back key is
		// consumed here and not passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		
			checkFinishCondition();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}

	private void startActionCamera() {
		// The returned path is kept so onActivityResult can load the captured picture from it.
		photoPath = UIhelper.startActionCamera(this, "start_from_create_activity");

	}

	private void startTakePicture() {
		// The picked pictures come back through Bimp.drr and onNewIntent, not through
		// onActivityResult.
		UIhelper.startTakePicture(this, "start_from_create_activity", true);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 is treated as the camera result. photoPath was filled when the camera was
		// launched; a cancelled capture leaves tempPath as it was.
		case 1:
			if (resultCode == RESULT_OK && !StringUtils.isEmpty(photoPath)) {
				tempPath = photoPath;
				try {
					Bitmap bm = Bimp.revitionImageSize(photoPath);
					int degree = PhoneUtils.readPictureDegree(photoPath);
					// The bitmap is rotated by the degree read from the file only when that degree
					// is nonzero.
					if (degree != 0) {
						bm = BitmapUtils.rotateBitmap(bm, degree);
					}
					iv_create_activity_cover.setImageBitmap(bm);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared Bimp selection state when the screen goes away.
		Bimp.destory();
	}

	/**
	 * 判断返回条件
	 */
	private void checkFinishCondition() {
		// Leaving without a prompt happens only when nothing was entered. Otherwise the confirm
		// dialog offers to exit or continue editing.
		if (checkEmpty()) {
			finish();
		} else {
			if (dialogBackWarning != null)
				dialogBackWarning.show();
		}
	}

	/**
	 * Days and roles are not checked, so a form with only a day or a role selected still finishes
	 * without a prompt. In edit mode the pre-filled name usually makes this false.
	 */
	private boolean checkEmpty() {
		boolean flag1 = StringUtils.isEmpty(et_create_activity_describle.getText());
		boolean flag2 = StringUtils.isEmpty(et_create_activity_location.getText());
		boolean flag3 = StringUtils.isEmpty(et_create_activity_name.getText());
		boolean flag4 = StringUtils.isEmpty(tempPath);
		return flag1 && flag2 && flag3 && flag4;
	}

	/**
	 * Checks in the order name, start, end, location, description, roles. Only the first missing
	 * item is reported, each with its own toast.
	 */
	private boolean checkEveryNotEmpty() {
		if (StringUtils.isEmpty(et_create_activity_name.getText())) {
			FoxToast.showToast(this, getString(R.string.create_activity_confine1), Toast.LENGTH_SHORT);
			return false;
		} else if (StringUtils.isEmpty(mStartTime)) {
			FoxToast.showToast(this, getString(R.string.create_activity_confine5), Toast.LENGTH_SHORT);
			return false;
		} else if (StringUtils.isEmpty(mEndTime)) {
			FoxToast.showToast(this, getString(R.string.create_activity_confine6), Toast.LENGTH_SHORT);
			return false;
		} else if (StringUtils.isEmpty(et_create_activity_location.getText())) {
			FoxToast.showToast(this, getString(R.string.create_activity_confine2), Toast.LENGTH_SHORT);
			return false;
		} else if (StringUtils.isEmpty(et_create_activity_describle.getText())) {
			FoxToast.showToast(this, getString(R.string.create_activity_confine3), Toast.LENGTH_SHORT);
			return false;
		} else if (!cbTeacher.isSelected() && !cbStudent.isSelected()
				&& !cbParent.isSelected()) {
			FoxToast.showToast(this, getString(R.string.create_activity_confine8), Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}
}
