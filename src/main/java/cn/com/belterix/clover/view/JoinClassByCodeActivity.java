/*
 * Lets the user join a class by typing or scanning a class code. initSearchTask checks the code
 * and looks up matching classes with GetClassNamesTask. One match opens a confirm dialog and
 * several open a single-choice list dialog. Confirming either dialog passes the chosen code to
 * initTask, which runs JoinClassByCodeTask. On success, taskListener appends the class id to the
 * stored comma list, then either hands a result back to the caller or opens Main and broadcasts
 * that the login screen should close. SettingManager flags decide whether the search, create-class
 * and join-school entries are shown.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.classcenter.bean.ClassList;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.GetClassNamesTask;
import cn.com.belterix.clover.album.task.JoinClassByCodeTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.entity.Configs;
import cn.com.belterix.classcenter.bean.JoinClassResult;
import cn.com.belterix.groupcenter.bean.GroupQRModel;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.torrevio.annotation.ViewInject;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.RegexpUtil;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过班级代码加入班级
 * 
 */
public class JoinClassByCodeActivity extends BaseStackActivity {

	/**
	 * Created on first use and reused; each call to showConfimDialog replaces its positive
	 * listener.
	 */
	private FoxConfirmDialog dialog;
	private FoxListViewDialog listDialog;
	private ListDialogAdapter listAdapter;
	/**
	 * Code of the item picked in the list dialog; showListDialog resets it to null every time the
	 * dialog is refilled.
	 */
	private String curClassCode;
	// 班级列表
	private  List<TagItem> classList = new ArrayList<TagItem>();
	// 上次选中的班级
	private TagItem preTagItem;
	@ViewInject(id = R.id.just_join_school)
	private View joinSchoolButton;
    @ViewInject(id = R.id.join_code_edt)
	private EditText codeEditText;
	@ViewInject(id = R.id.join_code_bt)
    private TextView codeButton;
    @ViewInject(id = R.id.scan_qr_code)
	private View scanButton;
	@ViewInject(id = R.id.view_regist_positive)
	private View complete;
	@ViewInject(id = R.id.tv_create_class)
	private TextView tvCreateClass;
	private HeaderView headerView;
	
	/**
	 * True when the activity was started with the action "join_class"; a successful join then
	 * returns RESULT_OK to the caller instead of opening Main.
	 */
	private boolean isSelctClass;
	/**
	 * Set from the single search result or from the picked list item, and returned to the caller
	 * in the "className" extra.
	 */
	private String className;
	private SettingManager setting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_class_bycode);
		initView(savedInstanceState);
	}
	
	private void initView(Bundle savedInstanceState) {
		setting = AppContext.getInstance().getSettingManager();
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		complete.setOnClickListener(pululishClickListener);
		headerView.setTitle(R.string.join_code_title);
		if (setting.isDaXingVersion()) {
		    codeButton.setText(R.string.join_class_from_Daxing);
		}
		codeButton.setOnClickListener(clickListener);
		scanButton.setOnClickListener(scanQRListener);
		if(setting.isCanCreateClass()){
			tvCreateClass.setVisibility(View.VISIBLE);
			tvCreateClass.setOnClickListener(createClassListener);
		} else {
			tvCreateClass.setVisibility(View.GONE);
		}
		isSelctClass = "join_class".equals(getIntent().getAction());
		// Without a school, the join-school entry replaces the search button.
		if(!setting.isHaveSchool()){
			joinSchoolButton.setVisibility(View.VISIBLE);
			joinSchoolButton.setOnClickListener(joinSchoolListener);
			codeButton.setVisibility(View.GONE);
		} else {
			joinSchoolButton.setVisibility(View.GONE);
		}
	}
	
	private View.OnClickListener createClassListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(JoinClassByCodeActivity.this, ClassCreateActivity.class);
			// Started with request code 1, but onActivityResult reacts to result code 1 and does
			// not check the request code.
			startActivityForResult(intent, 1);
		}
	};
	
	private View.OnClickListener joinSchoolListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(JoinClassByCodeActivity.this, JoinSchoolView.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener scanQRListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The scan result is handled in onActivityResult.
			UIhelper.StartActionForScanQR(JoinClassByCodeActivity.this);
		}
	};

	// 通过搜索加入班级
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Search is open only when the settings allow joining a class; this screen finishes
			// after the search screen is launched.
			if(isCanJoinClass()){
				Intent intent = new Intent();
				intent.setClass(JoinClassByCodeActivity.this, JoinClassBySearchActivity.class);
				startActivity(intent);
				finish();
			} else {
				FoxToast.showToast(JoinClassByCodeActivity.this, R.string.not_open_join_class, Toast.LENGTH_SHORT);
			}
		}
	};

	private void showConfimDialog(String className, final String classCode) {
		if (dialog == null) {
			dialog = new FoxConfirmDialog(this, getString(R.string.sys_exit_title), "");
			dialog.setOnNegativeButtonClickListener(null);
		}
		// The listener is set again on every call so that it captures this call's classCode rather
		// than the one from the first dialog.
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				initTask(classCode);
			}
		});
		String content = getString(R.string.select_join_school_dialog_title, className);
		dialog.setContent(content);
		dialog.show();
	}
	
	private void showListDialog(List<ClassList.ClassBean> list) {
		// The list is refilled in place. The adapter built on the first call is given this same
		// list object, and the notifyDataSetChanged call before show refreshes it on later calls.
		classList.clear();
		curClassCode = null;
		for (ClassList.ClassBean classBean : list) {
			classList.add(new TagItem(classBean));
		}
		
		if (listDialog == null) {
			listAdapter = new ListDialogAdapter(classList,false, this);
			listDialog = new FoxListViewDialog(this,
					getString(R.string.view_tweet_publish_classroom_select),
					listAdapter);
			listDialog.setOnNegativeButtonClickListener(null);
			listDialog
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							TagItem item = (TagItem) parent.getAdapter().getItem(
									position);
							// 设置单选
							if (preTagItem != item) {
								if (preTagItem != null) {
									preTagItem.setSelected(false);
								}
								preTagItem = item;
								preTagItem.setSelected(true);
								listAdapter.notifyDataSetChanged();
								// The class code is read from the item's level field.
								curClassCode = item.getLevel();
								className = item.getTitle();
							}
						}
					});

			listDialog
					.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// If nothing was tapped, curClassCode is null. initTask ignores an
							// empty code.
							initTask(curClassCode);
						}
					});
		}
		listAdapter.notifyDataSetChanged();
		listDialog.show(false);
	}
	
	/**
	 * 是否能够加入班群
	 */
	private boolean isCanJoinClass() {
		return setting.isCanJoinClass();
	}
	
	private void initSearchTask(String classCode){
		// A code that fails the format check only shows a warning; no request is sent.
		if(!RegexpUtil.verifyClassCode(classCode)){
			FoxToast.showWarning(this, R.string.warn_classcode_invalid_input, Toast.LENGTH_SHORT);
			return;
		}
		GetClassNamesTask mTask = new GetClassNamesTask(this);
		mTask.setTaskListener(searchListener);
		mTask.setFeedListener(new DefaultFeedListener(codeEditText));
		String schoolId = AppContext.getInstance().getHost().getSchoolId();
		// When the host has no school id, "-1" is sent in its place.
		if(StringUtils.isEmpty(schoolId)){
			schoolId = "-1";
		}
		mTask.execute(schoolId,classCode.trim());
	}
	
	private BaseTask.TaskListener<ClassList> searchListener = new BaseTask.TaskListener<ClassList>() {
		
		public void onSucess(final ClassList result) {
			// When the server reports failure, its message is shown.
			if(result.isSuccess()){
				    createJoinClassTips(result);
			} else {
					FoxToast.showWarning(JoinClassByCodeActivity.this, result.getMessage(), 1000);
			}
		}
		
		public void onFailed(AlbumConnectException e) {
			FoxToast.showWarning(JoinClassByCodeActivity.this, e.getMessage(), 1000);
		}
	};
	
	private void createJoinClassTips(ClassList classes){
		// An empty or missing list does nothing and shows no message; exactly one class skips the
		// list and asks for confirmation directly.
		if(!CollectionUtils.isEmpty(classes.getList())){
	         if(classes.getList().size()==1){
	        	ClassList.ClassBean bean = classes.getList().get(0);
	 			className = bean.getClassName();
 				showConfimDialog(className, bean.getClassCode());
	         } else {
	        	 showListDialog(classes.getList());
	         }
		}
	}
	
	/**
	 * 加入班级
	 */
	private void initTask(String classCode) {
		// A null or empty code, for example from confirming the list dialog with nothing picked,
		// starts no task.
		if (!StringUtils.isEmpty(classCode)) {
			JoinClassByCodeTask byCodeTask = new JoinClassByCodeTask();
			byCodeTask.setTaskListener(taskListener);
			byCodeTask.setFeedListener(new DefaultFeedListener(codeEditText));
			byCodeTask.execute(classCode.trim());
		}
	}
	
	/**
	 * Description:二维码扫描返回结果处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 4 with RESULT_OK is treated as a scan result.
		if (requestCode == 4
				&& resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			if(!StringUtils.isEmpty(scanResult)){
				if(scanResult.contains("param=")){
					// The text after "param=" is kept, since 6 is the length of "param="; for
					// example, "x?param=123456" becomes "123456", which is then searched.
					scanResult = scanResult.substring(scanResult.indexOf("param=")+6);
					codeEditText.setText(scanResult);
					initSearchTask(scanResult);
				}
				else if(StringUtils.isJson(scanResult) && scanResult.contains("classCode")){
					Gson gson = new Gson();
					GroupQRModel groupQRModel = gson.fromJson(scanResult, GroupQRModel.class);
					// Class QR JSON uses its id as the code; if the id is empty, the raw text goes
					// into the field without a search.
					if(!StringUtils.isEmpty(groupQRModel.getId())){
						codeEditText.setText(groupQRModel.getId());
						initSearchTask(groupQRModel.getId());
					}
					else{
						codeEditText.setText(scanResult);
					}
				}else if(StringUtils.isJson(scanResult) && scanResult.contains("groupCode")){
					FoxToast.showWarning(this, getString(R.string.join_class_scan_group_code_warning), 2000);
				}
				else{
					// Any other scanned text is put in the field but not searched, so the user
					// must press the confirm button.
					codeEditText.setText(scanResult);
				}
			}
		}
		// ClassesCodeActivity is opened with CLEAR_TOP and SINGLE_TOP, so an existing instance is
		// reused and the activities above it are closed.
		if(resultCode==1){
			Intent intent = new Intent(this,ClassesCodeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	private View.OnClickListener pululishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Empty input is rejected here; any other input still has to pass the format check in
			// initSearchTask.
			if (StringUtils.isEmpty(codeEditText.getText().toString())) {
				FoxToast.showWarning(JoinClassByCodeActivity.this, R.string.join_input_code, 1000);
			} else {
				initSearchTask(codeEditText.getText().toString());
			}
		}
	};

	private BaseTask.TaskListener<JoinClassResult> taskListener = new BaseTask.TaskListener<JoinClassResult>() {
		
		@Override
		public void onFailed(AlbumConnectException e) {
			FoxToast.showWarning(JoinClassByCodeActivity.this, e.getCause().getMessage(), 1000);
		}
		
		@Override
		public void onSucess(JoinClassResult result) {
			if (result.isSuccess()) {
				// The new class id is appended to the stored "key_class_id" string with a leading
				// comma, and the host gets the same string. For example, an empty value and id 42
				// give ",42", and a later id 57 gives ",42,57".
				if (result.isApprove()) {
					SharedPreferenceUtils sp = AppContext.getSharedPreferenceUtils();
					AppContext.getInstance().getHost().setClassId(sp.getString("key_class_id", "") + "," + result.getClassId());
					sp.put("key_class_id", sp.getString("key_class_id", "") + "," + result.getClassId());
					FoxToast.showToast(JoinClassByCodeActivity.this, R.string.join_success, 1000);
					
					// The caller is told through the "isApprove" extra; the activity finishes
					// either way.
					if (isSelctClass) {
						Intent intent = getIntent();
						intent.putExtra("isApprove", true);
						setResult(RESULT_OK, intent);
					}
					finish();
				} else {
					// This branch also stores the school id returned by the join.
					FoxToast.showToast(JoinClassByCodeActivity.this, R.string.join_succes, 1000);
					SharedPreferenceUtils sp = AppContext.getSharedPreferenceUtils();
					AppContext.getInstance().getHost().setClassId(sp.getString("key_class_id", "") + "," + result.getClassId());
					sp.put("key_class_id", sp.getString("key_class_id", "") + "," + result.getClassId());
					sp.put("key_user_school_id", result.getSchoolId());
					
					if (isSelctClass) {
						Intent intent = getIntent();
						intent.putExtra("className", className);
						setResult(RESULT_OK, intent);
					} else {
						// Outside the selection flow, the returned configs are saved as login
						// config before Main is opened and the login screen is told to close.
						Configs configs = result.getConfigs();
						AppContext.getInstance().getSettingManager().saveLoginConfig(configs);
						Intent intent = new Intent(JoinClassByCodeActivity.this, Main.class);
						startActivity(intent);
						sendExitInfo();
					}
					finish();
				}
			} else {
				// The server message is preferred, with a generic failure text as the fallback.
				if (result != null && result.getMsg() != null) {
					FoxToast.showWarning(JoinClassByCodeActivity.this, result.getMsg(), 1000);
				} else {
					FoxToast.showWarning(JoinClassByCodeActivity.this, R.string.join_fail, 1000);
				}
			}
		}
	};

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return this.getClass();
	}

	/**
	 * 发送结束登录页的广播
	 */
	private void sendExitInfo() {
		final Intent intent = new Intent();
		intent.setAction("com.belterix.login.finish");
		// The broadcast action "com.belterix.login.finish" asks a listening login screen to
		// close.
		sendBroadcast(intent);
	}
}
