/*
 * A single screen that creates a new activity, or edits an existing one when the "isEdit" extra is
 * true. It collects a title, cover picture, start and end dates, location, description and
 * attendee roles. The header's right-hand text runs publisActivity, which validates the form
 * through sumbitFilter and converts the dates to epoch seconds. It then starts either the publish
 * task or the edit task on a background executor. The cover path arrives either from the camera
 * through onActivityResult or from the shared Bimp.drr list in onNewIntent, and is kept in
 * tempPath for upload. Back presses and the header button go through checkFinishCondition, which
 * exits at once only when the form is empty.
 */
package cn.com.belterix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.activity.api.ActivityApiImpl;
import cn.com.belterix.activity.bean.ActivityListBean;
import cn.com.belterix.activity.bean.ActivityListItemBean;
import cn.com.belterix.activity.bean.EditActivityBean;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.InputView;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.ActivityConstant;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.ViewType;
import com.tools.PhoneUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.wheelview.DateTimeDialog;

import com.torrevio.view.BaseActivity;
import com.media.FoxBitmap;
import com.elrazo.multiselectalbum.Bimp;
import com.tools.BitmapUtils;
import com.tools.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ActivityCreateActivity extends BaseActivity implements View.OnClickListener{

	private HeaderView mHeaderView;
	@Bind(R.id.et_create_activity_name)EditText et_create_activity_name;
	@Bind(R.id.iv_create_activity_cover)ImageView iv_create_activity_cover;
	@Bind(R.id.tv_create_activity_begintime)TextView tv_create_activity_begintime;
	@Bind(R.id.tv_create_activity_endtime)TextView tv_create_activity_endtime;
	@Bind(R.id.et_create_activity_location)EditText et_create_activity_location;
	@Bind(R.id.et_create_activity_describle)TextView et_create_activity_describle;
	@Bind(R.id.cb_teacher)TextView cbTeacher;
	@Bind(R.id.cb_student)TextView cbStudent;
	@Bind(R.id.cb_parent)TextView cbParent;
	
	private Activity ctx;
	private LoadingDialog mLoadingDialog;//加载对话框
	private BottomPopuWindow bottomWindow;
	/**
	 * Set when the camera is launched from the cover popup, and read in onActivityResult when
	 * request code 1 returns.
	 */
	private String photoPath;//拍照后图片的路径
	/**
	 * The cover file to upload. It is non-empty only after a camera or picker image was accepted,
	 * and checkFinishCondition also treats it as unsaved input.
	 */
	private String tempPath;//临时图片的路径
	private boolean isEdit = false;//标志：是否是编辑状态
	private FoxConfirmDialog dialogBackWarning;
	private ActivityApiImpl api = new ActivityApiImpl();
	private BaseTask<Void, EditActivityBean> editActivityTask;
	private BaseTask<Void, ActivityListBean> publishActivityTask;//发布新动态task
	/**
	 * Present only in edit mode with an "activity_bean" extra. When it is null, publisActivity
	 * falls back to creating a new activity even if isEdit is true.
	 */
	private ActivityListItemBean itemBean;
	private InputMethodManager imm;
	/**
	 * Pattern that date2Long uses to parse mStartTime and mEndTime, so both must hold text in this
	 * form.
	 */
	private String DATE_FORMAT = "yyyy-MM-dd";
	private HttpUtils httpUtils;
	
	/**
	 * Hold the chosen dates separately from the TextViews; validation and submission read only
	 * these fields.
	 */
	private String mStartTime;
	private String mEndTime;
	
	//编辑消息成功后，刷新界面
	private void onEditSuccess(EditActivityBean bean) {
		// Copies the submitted form values into itemBean. The cover is replaced only when the
		// server returns at least one cover, taking the first; otherwise the earlier cover stays.
		itemBean.setTitle(et_create_activity_name.getText().toString());
		itemBean.setStart(mStartTime);
		itemBean.setEnd(mEndTime);
		itemBean.setLocation(et_create_activity_location.getText().toString());
		itemBean.setRoles(getAttends());
		itemBean.setDescription(et_create_activity_describle.getText().toString());
		if (bean != null && bean.getCover() != null && bean.getCover().size() > 0) {
			itemBean.setCover(bean.getCover().get(0));
		}
		
		Message msg = new Message();
		msg.what = MsgObservable.TYPE_ACTIVITY_EDIT_SUCCESS;
		msg.obj = itemBean;
		// Observers receive the updated itemBean through the shared MsgObservable, keyed by what =
		// TYPE_ACTIVITY_EDIT_SUCCESS.
		MsgObservable.getInstance().notifyMsgObservers(msg);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_activity_main);
		ctx = this;
		// Read before initHeader because the header title and right-hand label depend on the mode.
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		initHeader(savedInstanceState);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		initBackDialog();
		
		iv_create_activity_cover.setOnClickListener(this);
		tv_create_activity_begintime.setOnClickListener(this);
		tv_create_activity_endtime.setOnClickListener(this);
		// The form is prefilled only in edit mode. New-activity mode starts with empty fields and
		// no roles selected.
		if (isEdit) {
			initEditData();
		}
		cbParent.setOnClickListener(this);
		cbStudent.setOnClickListener(this);
		cbTeacher.setOnClickListener(this);
		et_create_activity_describle.setOnClickListener(this);
	}

	/**
	 * Both header actions are wired here. The header button is treated like back and routed
	 * through checkFinishCondition, while the right-hand text submits the form.
	 */
	private void initHeader(Bundle savedInstanceState) {
		mHeaderView = new HeaderView(this, ViewType.CREATE_ACTIVITY);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			
			@Override
			public boolean onClick(View view) {
				checkFinishCondition();
				return true;
			}
		});
		TextView tvRight = mHeaderView.getOperateTextView();
		if (isEdit) {
			mHeaderView.setTitle(getString(R.string.edit_activity));
			tvRight.setText(getString(R.string.tv_ok));
		} else {
			mHeaderView.setTitle(getString(R.string.create_activity));
			tvRight.setText(getString(R.string.group_notice_pub));
		}
		tvRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				publisActivity();
			}
		});
		tvRight.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the form from the serialized item. Dates are copied into mStartTime and mEndTime only
	 * when non-empty, so an item without dates still fails validation until new ones are picked.
	 * The existing cover is shown from a thumbnail URL built from the HTTP host, but tempPath
	 * stays empty, so an unchanged cover is not re-uploaded.
	 */
	private void initEditData() {
		itemBean = (ActivityListItemBean) getIntent().getSerializableExtra("activity_bean");
		if (itemBean != null) {
			et_create_activity_name.setText(itemBean.getTitle());
			if (!StringUtils.isEmpty(itemBean.getStart())) {
				tv_create_activity_begintime.setText(itemBean.getStart());
				mStartTime = itemBean.getStart();
			}
			if (!StringUtils.isEmpty(itemBean.getEnd())) {
				tv_create_activity_endtime.setText(itemBean.getEnd());
				mEndTime = itemBean.getEnd();
			}
			et_create_activity_location.setText(itemBean.getLocation());
			et_create_activity_describle.setText(itemBean.getDescription());
			setRoles(itemBean.getRoles());
			if (itemBean.getCover() != null) {
				String thumbPictureUrl = Constants.buildThumbPictureUrl(httpUtils.getHost(), itemBean.getCover());
				AppContext.getInstance().getBitmapManager().displayImage(thumbPictureUrl, iv_create_activity_cover);
			}
			
		}
	}
	
	/**
	 * Parses a comma-separated role list such as "student,parent", selecting cbStudent and
	 * cbParent. Unknown tokens are ignored, and no view is ever deselected here.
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
		// Bimp.drr is a shared static list. Only a non-empty list leads to the cover being
		// replaced.
		if(!Bimp.drr.isEmpty()){
			initCoverImager();
		}
	}
	
	/**
	 * Warns about discarding input. The positive button finishes the screen, while the negative
	 * button only hides the dialog so editing can continue.
	 */
	private void initBackDialog(){
		dialogBackWarning = new FoxConfirmDialog(this,
				R.string.sys_exit_title,
				R.string.view_tweet_publish_back_warning);
		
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
		// Takes the last path in the list, so when several images were picked only the most recent
		// one becomes the cover.
		String path = Bimp.drr.get(Bimp.drr.size() - 1);
		try {
			Bitmap bitmap = Bimp.revitionImageSize(path);
			//判断是否需要旋转图片
			int degree = PhoneUtils.readPictureDegree(path);
			// Rotates by the degree read from the picture, so an image stored sideways is shown
			// upright.
			if (degree != 0) {			//旋转照片
				bitmap = BitmapUtils.rotateBitmap(bitmap, degree);
			}
			if(bitmap != null){
				iv_create_activity_cover.setImageBitmap(bitmap);
			}
			tempPath = path;
			// Both shared lists are cleared after use so a later onNewIntent does not apply the
			// same picture again. On IOException the clear is skipped and tempPath keeps its
			// previous value.
			Bimp.drr.clear();
			Bimp.bmp.clear();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.iv_create_activity_cover :
				// Closes the soft keyboard before the bottom popup opens over the cover.
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				addCoverView();
				break;
			case R.id.tv_create_activity_begintime : 
				showDatePicker(1);
				break;
			case R.id.tv_create_activity_endtime : 
				showDatePicker(2);
				break;
			case R.id.cb_teacher : 
				// The three role views behave as checkboxes by flipping their selected state;
				// getAttends and sumbitFilter read that state later.
				cbTeacher.setSelected(cbTeacher.isSelected() ? false : true);
				break;
			case R.id.cb_student : 
				cbStudent.setSelected(cbStudent.isSelected() ? false : true);
				break;
			case R.id.cb_parent : 
				cbParent.setSelected(cbParent.isSelected() ? false : true);
				break;
			case R.id.et_create_activity_describle: 
				openInput(getString(R.string.create_activity_hint3));
				break;
			default:
				break;
		}
	}
	
	/**
	 * The description is edited in a separate InputView screen, started with the field's current
	 * text as content and with no send action.
	 */
	private void openInput(String hint) {
		InputView.Builder builder = new InputView.Builder();
		builder.setHintText(hint);
		builder.setNoSendAction(true);
		builder.setContent(et_create_activity_describle.getText().toString());
		InputView.launcher(ActivityCreateActivity.this, builder);
	}
	
	/**
	 * 显示时间选择器
	 */
	private void showDatePicker(final int time) {
		DateTimeDialog dateTimeDialog = new DateTimeDialog(this);
		dateTimeDialog.init();
		dateTimeDialog.setOnlyShowYearMonthDay();
		//设置系统时间改变事件监听
		dateTimeDialog.setOnDateTimeChanged(new DateTimeDialog.DateTimeChange() {

			@Override
			public void onDateTimeChange(String dateTime) {
				// Strips the last 8 characters and trims the rest. For example, a 19-character
				// value keeps its first 11 characters, minus any trailing space. Values shorter
				// than 9 characters are ignored, leaving the previous date in place.
				if (!StringUtils.isEmpty(dateTime) && dateTime.length() >= 9) {
					String s = dateTime.substring(0, dateTime.length() - 8).trim();
					if (time == 1) {//开始时间
						mStartTime = s.substring(0);
						tv_create_activity_begintime.setText(s);
					} else if (time == 2) {//结束时间
						mEndTime = s;
						tv_create_activity_endtime.setText(s);
					}
				}
			}
		});
	}
	
	/**
	 * Returns epoch milliseconds for a date in DATE_FORMAT at midnight in the default time zone.
	 * It returns 0 when the text is empty or cannot be parsed.
	 */
	private long date2Long(String date) {
		long l = 0;
		if (!StringUtils.isEmpty(date)) {
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
			try {
				l = sdf.parse(date).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return l;
	}
	
	/**
	 * Builds the roles string in a fixed order, student, teacher, then parent. Each role adds a
	 * trailing comma, and the last comma is removed at the end; with student and parent selected,
	 * "student,parent," becomes "student,parent". Callers reach this only after sumbitFilter has
	 * confirmed that at least one role is selected.
	 */
	private String getAttends() {
		String result = "";
		if (cbStudent.isSelected()) {
			result = "student,";
		}
		if (cbTeacher.isSelected()) {
			result = result + "teacher,";
		}
		if (cbParent.isSelected()) {
			result = result + "parent,";
		}
		return result.substring(0, result.length()-1);
	}
	
	private void publisActivity() {
		//发布动态相关业务逻辑处理
		if (sumbitFilter()) {
			long startTime = date2Long(mStartTime);
			long endTime = date2Long(mEndTime);
			// Only a start date after the end date is rejected, so a one-day activity with equal
			// dates passes.
			if (startTime > endTime) {
				FoxToast.showToast(this, getString(R.string.create_activity_confine7), Toast.LENGTH_SHORT);
			} else {
				//参数解析
				String title = et_create_activity_name.getText().toString();
				String description = et_create_activity_describle.getText().toString();
				String location = et_create_activity_location.getText().toString();
				String roles = getAttends();
				// The server receives whole seconds, for example 1000000000000 ms becomes
				// 1000000000.
				long start = startTime/1000;
				long end = endTime/1000;
				
				// Stays null when no cover was chosen or the file no longer exists, so the request
				// carries no attachment. When present, the file is keyed by its absolute path.
				Map<String, File> annexMap = null;
				if(!StringUtils.isEmpty(tempPath)) {
					File file = new File(tempPath);
					if(file.exists()){
						annexMap = new HashMap<String, File>();
						annexMap.put(file.getAbsolutePath(), file);
					}
				}
				// The loading dialog is hidden again in both onSuccess and onFailed of whichever
				// task runs.
				showLoadingDialog();
				if (isEdit && itemBean != null) {
					editActivity(itemBean.getId(), title, description, location, start, end, roles, annexMap);
				} else {
					publishActivity(title, description, location, start, end, roles, annexMap);
				}
			}
		}
	}
	
	/**
	 * 发布家园活动
	 * @param title	活动标题，字符串
	 * @param description	活动描述
	 * @param location	活动地点
	 * @param start	活动开始时间
	 * @param end	活动结束时间
	 * @param roles 允许参加的角色
	 * @param annexMap	活动封面
	 */
	private void publishActivity(final String title, final String description, final String location,
			final long start, final long end, final String roles, final Map<String, File> annexMap) {
		// A still-running earlier publish task is cancelled, so only the newest request reports
		// back to this screen.
		if(null != publishActivityTask && publishActivityTask.getStatus() == AsyncTask.Status.RUNNING){
			publishActivityTask.cancel(true);
		}
		
		publishActivityTask = new BaseTask<Void, ActivityListBean>() {
			
			@Override
			protected ActivityListBean doInBackground(Void... params) {
				ActivityListBean data = null;
				try {
					data = api.publishActivity(title, description, location, start, end, roles, annexMap);
				} catch (Exception e) {
					// Exceptions are passed out through publishProgress as an
					// HttpConnectException, and null is then returned.
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		publishActivityTask.setTaskListener(new BaseTask.TaskListener<ActivityListBean>() {

			@Override
			public void onSuccess(ActivityListBean bean) {
				hideLoadingDialog();
				// A null bean or one not marked successful gets the generic failure toast. Success
				// sets the static ActivityConstant flag before closing the screen.
				if(bean != null && bean.isSuccess()){
					FoxToast.showToast(getApplicationContext(), R.string.publish_activity_success, Toast.LENGTH_SHORT);
					//相关页面应该刷新数据
					ActivityConstant.publishActivitySucceed = true;
					ctx.finish();
				} else {
					FoxToast.showWarning(getApplicationContext(), R.string.publish_activity_fail, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		publishActivityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 编辑家园活动
	 * @param activityId	活动id
	 * @param title	活动标题，字符串
	 * @param description	活动描述
	 * @param location	活动地点
	 * @param start	活动开始时间
	 * @param end	活动结束时间
	 * @param roles 允许参加的角色
	 * @param annexMap	活动封面
	 */
	private void editActivity(final long activityId, final String title, final String description,
			final String location, final long start, final long end, final String roles, final Map<String, File> annexMap) {
		if(null != editActivityTask && editActivityTask.getStatus() == AsyncTask.Status.RUNNING){
			editActivityTask.cancel(true);
		}
		
		editActivityTask = new BaseTask<Void, EditActivityBean>() {
			
			@Override
			protected EditActivityBean doInBackground(Void... params) {
				EditActivityBean data = null;
				try {
					data = api.editActivity(activityId, title, description, location, start, end, roles, annexMap);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		editActivityTask.setTaskListener(new BaseTask.TaskListener<EditActivityBean>() {

			@Override
			public void onSuccess(EditActivityBean bean) {
				hideLoadingDialog();
				// Three outcomes are possible. Success updates the item and notifies observers
				// through onEditSuccess, then closes. A failure carrying a server message shows
				// that message. Anything else shows the network-error text.
				if(bean != null && bean.isSuccess()){
					onEditSuccess(bean);
					FoxToast.showToast(getApplicationContext(), R.string.edit_activity_success, Toast.LENGTH_SHORT);
					//相关页面应该刷新数据
					ActivityConstant.publishActivitySucceed = true;
					ctx.finish();
				} else if ((bean != null && !StringUtils.isEmpty(bean.getMsg()))) {
					FoxToast.showWarning(getApplicationContext(), bean.getMsg(), Toast.LENGTH_SHORT);
				} else {
					FoxToast.showWarning(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		editActivityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
		
	private void showLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.show();
		}
	}
	
	private void hideLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.hide();
		}
	}
	
	/**
	 * The popup is created once and reused on later clicks. Position 0 starts the camera and
	 * stores the returned path in photoPath for onActivityResult; position 1 starts the picture
	 * picker in its single-image mode. Both are tagged with the same origin string, and the popup
	 * is dismissed after either choice.
	 */
	private void addCoverView() {
		if(bottomWindow == null){
			bottomWindow = new BottomPopuWindow(this, iv_create_activity_cover);
			final List<String> ops = Arrays.asList(getResources().getStringArray(R.array.takePicOps));
			bottomWindow.setInitAdapter(ops);
			bottomWindow.setListViewItemListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
						case 0 :		//拍照
							photoPath = UIhelper.startActionCamera(ctx, "start_from_create_activity");
							break;
						case 1 :		//从手机中选取
							UIhelper.startTakePicture(ctx, "start_from_create_activity", true);
							break;
					}
					bottomWindow.dismiss();
				}
			});
		}
		bottomWindow.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so it goes through the same discard check as the header button
		// instead of closing the screen directly.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			checkFinishCondition();
			return true;
		}

		// Other keys are passed on to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:		//拍照返回，显示图片
			// Request code 1 is the camera result. The cover is accepted only when the result is
			// OK and a photo path was recorded, and tempPath is updated before decoding, so a
			// decode failure still keeps the path for upload.
			if (resultCode == RESULT_OK && !StringUtils.isEmpty(photoPath)) {
				tempPath = photoPath;
				try {
					Bitmap bm = Bimp.revitionImageSize(photoPath);
					//判断是否需要旋转图片
					int degree = PhoneUtils.readPictureDegree(photoPath);
					if (degree != 0) {			//旋转照片
						bm = BitmapUtils.rotateBitmap(bm, degree);
					}
					iv_create_activity_cover.setImageBitmap(bm);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			// Every other request code, when it returns data, replaces the description with the
			// "data" string extra, clearing the field when that extra is empty or absent. The
			// result code is not checked on this branch.
			if (data != null) {
				String text = data.getStringExtra("data");
				if (!TextUtils.isEmpty(text)) {
					et_create_activity_describle.setText(text);
				} else {
					et_create_activity_describle.setText("");
				}
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy ()
	{
		super.onDestroy();
		// Releases the shared Bimp state when the screen is destroyed.
		Bimp.destory();
	}
	
	/**
	 * 退出时，页面收集的数据都为空，点击返回直接退出
	 * 否者弹出取消编辑的dialog
	 */
	private void checkFinishCondition(){
		// Only the three text fields and the cover path count as unsaved input. Chosen dates and
		// roles alone do not trigger the warning dialog.
		boolean flag1 = StringUtils.isEmpty(et_create_activity_describle.getText().toString());
		boolean flag2 = StringUtils.isEmpty(et_create_activity_location.getText().toString());
		boolean flag3 = StringUtils.isEmpty(et_create_activity_name.getText().toString());
		boolean flag4 = StringUtils.isEmpty(tempPath);
		if(flag1 && flag2 && flag3 && flag4){
			finish();
		}else{
			if(dialogBackWarning != null){
				dialogBackWarning.show();
			}
		}
	}
	
	/**
	 * Checks run in a fixed order: name, start date, end date, location, description, roles. Only
	 * the first failing check shows its toast, and true is returned only when all of them pass.
	 */
	private boolean sumbitFilter() {
		boolean valid = false;
		if(StringUtils.isEmpty(et_create_activity_name.getText().toString())){
			FoxToast.showToast(this,getString(R.string.create_activity_confine1),Toast.LENGTH_SHORT);
		} else if(StringUtils.isEmpty(mStartTime)){
			FoxToast.showToast(this,getString(R.string.create_activity_confine5),Toast.LENGTH_SHORT);
		} else if(StringUtils.isEmpty(mEndTime)){
			FoxToast.showToast(this,getString(R.string.create_activity_confine6),Toast.LENGTH_SHORT);
		} else if(StringUtils.isEmpty(et_create_activity_location.getText().toString())){
			FoxToast.showToast(this,getString(R.string.create_activity_confine2),Toast.LENGTH_SHORT);
		} else if(StringUtils.isEmpty(et_create_activity_describle.getText().toString())){
			FoxToast.showToast(this,getString(R.string.create_activity_confine3),Toast.LENGTH_SHORT);
		} else if (!cbTeacher.isSelected() && !cbStudent.isSelected() && !cbParent.isSelected()) {//老师，学生，家长不能同时为空
			FoxToast.showToast(this,getString(R.string.create_activity_confine8),Toast.LENGTH_SHORT);
		} else {
			valid = true;
		}
		
		return valid;
	}
	
}
