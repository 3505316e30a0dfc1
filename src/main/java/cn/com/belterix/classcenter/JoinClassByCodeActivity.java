/*
 * Lets the user join a class by typing or scanning a class code. A code first goes through
 * initSearchTask, which checks its format and looks up matching classes. searchListener passes the
 * result to createJoinClassTips, which asks the user to confirm a single match or shows a pick
 * list for several. The chosen code then goes to initTask, and taskListener handles the join
 * reply: it appends the new class id to the stored list and either returns a result to the caller
 * or opens the main screen. SettingManager flags decide which buttons show, and onActivityResult
 * feeds scanned codes into the same search path.
 */
package cn.com.belterix.classcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.classcenter.bean.ClassList;
import cn.com.belterix.classcenter.bean.JoinClassResult;
import cn.com.belterix.classcenter.task.GetClassNamesTask;
import cn.com.belterix.classcenter.task.JoinClassByCodeTask;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.entity.Configs;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.view.BaseStackActivity;
import cn.com.belterix.clover.view.JoinSchoolView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.groupcenter.bean.GroupQRModel;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.RegexpUtil;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class JoinClassByCodeActivity extends BaseStackActivity {
	
	/**
	 * Created and initialised in initView from the saved state; unlike the fields below, it is not
	 * injected by id.
	 */
	private HeaderView  headerView;
	@Bind(R.id.join_code_edt)
	EditText codeEditText;
	@Bind(R.id.join_code_bt)
	TextView codeButton;
	
	@Bind(R.id.scan_qr_code)
	View scanButton;
	
	@Bind(R.id.just_join_school)
	View joinSchoolButton;
	
	@Bind(R.id.view_regist_positive)
	View complete;
	@Bind(R.id.tv_create_class)
	TextView tvCreateClass;
	
	private SettingManager setting;
	
	/**
	 * Cleared and refilled in place on each showListDialog call; the adapter built on the first
	 * call is given this same list object.
	 */
	private List<TagItem> classList = new ArrayList<TagItem>();
	private ListDialogAdapter listAdapter;
	private FoxListViewDialog listDialog;
	/**
	 * Code of the class tapped in the list dialog; reset to null each time the dialog is refilled.
	 */
	private String curClassCode;
	/**
	 * Last tapped list item, kept so its selected mark can be cleared when another item is tapped.
	 */
	private TagItem preTagItem;
	private FoxConfirmDialog dialog;
	/**
	 * True when the activity was started with the "join_class" action. A successful join then
	 * returns the launching intent as an OK result instead of moving on.
	 */
	private boolean isSelctClass;
	/**
	 * Name of the class being joined, taken from the single-match lookup or the last tapped list
	 * item. It is sent back as the "className" extra when a join in select mode succeeds without
	 * the isApprove flag.
	 */
	private String className;
	
	/**
	 * Opens class creation for a result with request code 1; the reply is handled in
	 * onActivityResult.
	 */
	private View.OnClickListener createClassListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent intent = new Intent();
   		 	intent.setClass(JoinClassByCodeActivity.this,  ClassCreateActivity.class);
   		 	startActivityForResult(intent, 1);
        }
    };

	private View.OnClickListener joinSchoolListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent intent = new Intent(JoinClassByCodeActivity.this,JoinSchoolView.class);
   		 	startActivity(intent);
        }
    };
    
    private View.OnClickListener scanQRListener = new View.OnClickListener() {
        public void onClick(View v) {
        	UIhelper.StartActionForScanQR(JoinClassByCodeActivity.this);
        }
    };
    
    /**
     * When the settings allow joining, moves to search-based joining and closes this screen;
     * otherwise it only shows a notice.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(isCanJoinClass()){
		        Intent intent = new Intent();
		 		intent.setClass(JoinClassByCodeActivity.this,  JoinClassBySearchActivity.class);
		 		startActivity(intent);
		 		finish();
            }else{
            	FoxToast.showToast(JoinClassByCodeActivity.this, R.string.not_open_join_class, Toast.LENGTH_SHORT);
            }
        }
    };
    
    private View.OnClickListener pululishClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Only an empty field is rejected here; the format check and trimming happen in
        	// initSearchTask.
        	if(StringUtils.isEmpty(codeEditText.getText().toString())){
    			FoxToast.showWarning(JoinClassByCodeActivity.this, R.string.join_input_code, 1000);
    			return;
    		}else{
    			initSearchTask(codeEditText.getText().toString());
    		}
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.join_class_bycode);
	    initView(savedInstanceState);
	}
	
	/**
	 * Dereferences the bound view fields, so they must already be set when this runs after
	 * setContentView.
	 */
	private void initView(Bundle savedInstanceState) {
		setting = AppContext.getInstance().getSettingManager();
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		
		complete.setOnClickListener(pululishClickListener);
		headerView.setTitle(R.string.join_code_title);
		// Only the label changes for this variant; the click handler stays the same.
		if(setting.isDaXingVersion()){
			codeButton.setText(R.string.join_class_from_Daxing);
		}
		codeButton.setOnClickListener(clickListener);
		scanButton.setOnClickListener(scanQRListener);
		
		if(setting.isCanCreateClass()){
			tvCreateClass.setVisibility(View.VISIBLE);
			tvCreateClass.setOnClickListener(createClassListener);
		}else{
			tvCreateClass.setVisibility(View.GONE);
		}
		
    	isSelctClass = ("join_class".equals(getIntent().getAction()))?true:false;
		
		// Without a school, the user is pointed to joining a school first, and the search-join
		// button is hidden.
		if(!setting.isHaveSchool()){
			joinSchoolButton.setVisibility(View.VISIBLE);
			joinSchoolButton.setOnClickListener(joinSchoolListener);
			codeButton.setVisibility(View.GONE);
		}else{
			joinSchoolButton.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * The dialog is built once and reused, but its positive listener is replaced on every call so
	 * it captures the latest classCode.
	 */
	private void showConfimDialog(String className,final String classCode){
		if(null == dialog){
			dialog = new FoxConfirmDialog(JoinClassByCodeActivity.this, getString(R.string.sys_exit_title), "");
			dialog.setOnNegativeButtonClickListener(null);
		}
		
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogIn, int which) {
				dialogIn.dismiss();
				initTask(classCode);
			}
		});
		String content = getString(R.string.select_join_school_dialog_title, className);
		dialog.setContent(content);
		dialog.show();
	}
	
	private void showListDialog(List<ClassList.ClassBean> list){
		// New TagItem objects are created each time, so a preTagItem kept from an earlier showing
		// never matches them, and the first tap always selects.
		classList.clear();
		curClassCode = null;
		for (ClassList.ClassBean classBean : list) {
			classList.add(new TagItem(classBean));
		}
		// The adapter, dialog and listeners are made only on the first call; later calls reuse
		// them and just refresh the data.
		if(null == listDialog) {
			listAdapter = new ListDialogAdapter(classList, false, this);
			listDialog = new FoxListViewDialog(this, getString(R.string.view_tweet_publish_classroom_select), listAdapter);
			listDialog.setOnNegativeButtonClickListener(null);
			listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TagItem item = (TagItem)parent.getAdapter().getItem(position);
					// Tapping the already selected item does nothing; otherwise the selected mark
					// moves from the old item to the new one.
					if(preTagItem != item){
						if(null != preTagItem)
							preTagItem.setSelected(false);
						preTagItem = item;
						item.setSelected(true);
						listAdapter.notifyDataSetChanged();
						
						// The class code is read from the item's level, and the name from its
						// title.
						curClassCode = item.getLevel();
						JoinClassByCodeActivity.this.className = item.getTitle();
					}
				}
			});
			// If no item was tapped, curClassCode is null; initTask ignores an empty code.
			listDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				    initTask(curClassCode);
				}
			});
		}
		listAdapter.notifyDataSetChanged();
		listDialog.show(false);
	}
	
	private boolean isCanJoinClass() {
    	return setting.isCanJoinClass();
    }
	
	
	/**
	 * Validates the raw text but sends it trimmed. The school id falls back to "-1" when the host
	 * has none, so the task always gets exactly two arguments: school id, then code.
	 */
	private void initSearchTask(String classCode){
		if(!RegexpUtil.verifyClassCode(classCode)){
			FoxToast.showWarning(JoinClassByCodeActivity.this, R.string.warn_classcode_invalid_input, Toast.LENGTH_SHORT);
			return;
		}
		
		GetClassNamesTask mTask = new GetClassNamesTask(JoinClassByCodeActivity.this);
		mTask.setTaskListener(searchListener);
		mTask.setFeedListener(new DefaultFeedListener(codeEditText));
		String schoolId = AppContext.getInstance().getHost().getSchoolId();
		if(StringUtils.isEmpty(schoolId)){
			schoolId = "-1";
		}
		mTask.execute(new String[]{schoolId, classCode.trim()});
		
	}
	
	/**
	 * A reply that is not successful shows the server message; a failed request shows the
	 * exception message.
	 */
	private BaseTask.TaskListener<ClassList> searchListener = new BaseTask.TaskListener<ClassList>() {
		@Override
		public void onSuccess(ClassList result) {
			if(result.isSuccess()){
				createJoinClassTips(result);
			}else{
				FoxToast.showWarning(JoinClassByCodeActivity.this, result.getMessage(), 1000);
			}
		}
		
		@Override
		public void onFailed(HttpConnectException exception) {
			FoxToast.showWarning(JoinClassByCodeActivity.this, exception.getMessage(), 1000);
		}
	};
	
	/**
	 * An empty or missing list shows nothing. One match goes straight to confirmation, and two or
	 * more go to the pick list.
	 */
	private void createJoinClassTips(ClassList classes){
		if(!CollectionUtils.isEmpty(classes.getList())){
			if(classes.getList().size() == 1){
				ClassList.ClassBean bean = classes.getList().get(0);
				className = bean.getClassName();
				showConfimDialog(className, bean.getClassCode());
			}else{
				showListDialog(classes.getList());
			}
			
		}
	}
	
	/**
	 * Sends the trimmed code as the only argument to the join task; replies reach taskListener.
	 */
	private void initTask(String classCode){
		if(!StringUtils.isEmpty(classCode)){
			JoinClassByCodeTask byCodeTask = new JoinClassByCodeTask();
			byCodeTask.setTaskListener(taskListener);
			byCodeTask.setFeedListener(new DefaultFeedListener(codeEditText));
			byCodeTask.execute(new String[]{classCode.trim()});
		}
	}
	
private BaseTask.TaskListener<JoinClassResult> taskListener = new BaseTask.TaskListener<JoinClassResult>() {
		
		@Override
		public void onSuccess(JoinClassResult result) {
			// The class id is appended with a leading comma to the stored list. Starting from ""
			// with id 7 the value becomes ",7", and a later id 9 makes ",7,9". The host is given
			// the same string.
			if(result.isSuccess()){
				if(result.isApprove()){
					SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
					AppContext.getInstance().getHost().setClassId(prefer.getString("key_class_id", "")+","+result.getClassId());
					prefer.put("key_class_id", prefer.getString("key_class_id", "")+","+result.getClassId());
					FoxToast.showToast(JoinClassByCodeActivity.this, R.string.join_success, 1000);
					
					if(isSelctClass){
						Intent intent = getIntent();
						intent.putExtra("isApprove", true);
						setResult(RESULT_OK, intent);
					}
					finish();
				}else{
					FoxToast.showToast(JoinClassByCodeActivity.this, R.string.join_succes, 1000);
					
					SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
					AppContext.getInstance().getHost().setClassId(prefer.getString("key_class_id", "")+","+result.getClassId());
					prefer.put("key_class_id", prefer.getString("key_class_id", "")+","+result.getClassId());
					prefer.put("key_user_school_id", result.getSchoolId());
					
					if(isSelctClass){
						Intent intent = getIntent();
						intent.putExtra("className", className);
						setResult(RESULT_OK, intent);
					}else{
						Configs configs = result.getConfigs();
						AppContext.getInstance().getSettingManager().saveLoginConfig(configs);
						Intent intent = new Intent(JoinClassByCodeActivity.this, Constants.getMainClazz());
						startActivity(intent);
						sendExitInfo();
					}
					
					finish();
				}
			}else if (result != null && result.getMsg() != null) {
				FoxToast.showWarning(JoinClassByCodeActivity.this, result.getMsg(), 1000);
			}else{
				FoxToast.showWarning(JoinClassByCodeActivity.this, R.string.join_fail, 1000);
			}
		}
		
		@Override
		public void onFailed(HttpConnectException e){
			FoxToast.showWarning(JoinClassByCodeActivity.this, e.getCause().getMessage(), 1000);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 4 with RESULT_OK carries the scanned text in the "result" extra.
		if (requestCode == 4 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
				if(!StringUtils.isEmpty(result)){
					// The scanned text is either a link carrying "param=<code>", a JSON payload, or a plain class code
					if(result.contains("param=")){
						// Keeps everything after the first "param=". For "...?param=AB12", with
						// "param=" at index i, substring(i+6) gives "AB12", since six is the
						// length of "param=".
						result = result.substring(result.indexOf("param=")+6);
						codeEditText.setText(result);
						initSearchTask(result);
					}else if(StringUtils.isJson(result) && result.contains("classCode")){
						Gson gson = new Gson();  
					    GroupQRModel groupQRModel = gson.fromJson(result, GroupQRModel.class);  
					    if(!StringUtils.isEmpty(groupQRModel.getId())){
					    	 codeEditText.setText(groupQRModel.getId());
					    	 initSearchTask(groupQRModel.getId());
					    }else{
					    	codeEditText.setText(result);
					    }
					}else if(StringUtils.isJson(result) && result.contains("groupCode")){
						 FoxToast.showWarning(JoinClassByCodeActivity.this, getString(R.string.join_class_scan_group_code_warning), 2000);
					}else{
						// Any other text is only placed in the field, leaving the user to submit
						// it.
						codeEditText.setText(result);
					}
				}
			
		}
		
		// Checked apart from the request code: any result code 1 opens ClassesCodeActivity. The
		// flags clear activities above an existing instance and deliver the intent to it rather
		// than recreating it.
		if(resultCode == 1){
			 Intent intent = new Intent(JoinClassByCodeActivity.this,ClassesCodeActivity.class);
			 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
	         startActivity(intent);	
		}
	}
	
	/**
	 * setPackage limits the broadcast to this app's package, so only its own receivers get the
	 * login-finish action.
	 */
	private void sendExitInfo(){
		Intent intent = new Intent();
		intent.setAction("com.belterix.login.finish");
		intent.setPackage(getPackageName());
	    sendBroadcast(intent);
	}
	
}
