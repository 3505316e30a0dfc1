/*
 * Screen that fetches the latest update record on a background task and shows its notes and
 * version label. onCreate builds the header and a loading overlay, then calls loadData to start
 * the task. The task's listener dismisses the overlay. It then either fills the two text views
 * from the record or, on failure, shows the installed package's version name. The task is kept in
 * mTask so that a new load or onDestroy can cancel a run still in progress.
 */
package cn.com.belterix.clover.view;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.manager.app.AppService;
import cn.com.belterix.clover.manager.app.AppServiceImpl;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.lechat.core.entity.Update;

import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;

public class UpdateIntroduce extends BaseActivity {
	
	@Bind(R.id.info)
	TextView tvInfo;
	
	@Bind(R.id.title)
	TextView tvTitle;
	
	private HeaderView headerView;
	
	private LoadingWindow mLoading;
	
	private AppService appService;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.update_introduce);
		
		appService = new AppServiceImpl();
		
		headerView = new HeaderView(this, ViewType.STUDENT_GROUP);
		headerView.onCreate(arg0);
		headerView.setTitle(R.string.view_about_update_introduce);
		
		mLoading = new LoadingWindow(this, getWindow().getDecorView());
		mLoading.show();
		loadData();
	}
	
	private BaseTask<Void, Update> mTask;
	
	private void loadData(){
		
		// Only one fetch runs at a time, so a still-running earlier task is cancelled before its
		// replacement is built.
		if (mTask!=null && mTask.getStatus()==AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
		
		mTask = new BaseTask<Void, Update>(){

			@Override
			protected Update doInBackground(Void... params) {
				Update result = null;
				try{
					result = appService.isExistNewVersion(UpdateIntroduce.this);
				}catch(Exception e){
					// Errors are not thrown out of the background thread. The message is wrapped
					// in an HttpConnectException and handed to publishProgress, and null is
					// returned.
					publishProgress(new HttpConnectException(e.getMessage()));
				}

				return result;
			}
			
		};

		mTask.setTaskListener(new BaseTask.TaskListener<Update>() {

			@Override
			public void onSuccess(Update update) {
				mLoading.dismiss();
				
				// When the record or its info text is null, both text views are left untouched.
				if(update != null && update.getInfo()!=null){
					tvInfo.setText(update.getInfo());
					
					// The label uses the first non-empty value of showName, versionName and
					// version. An empty showName with a set versionName therefore shows
					// versionName.
					String versionName = update.getShowName();
					if(TextUtils.isEmpty(versionName)){
						versionName = update.getVersionName();
					}
					
					if(TextUtils.isEmpty(versionName)){
						versionName = update.getVersion();
					}
					
					tvTitle.setText(getString(R.string.view_about_versions)+versionName);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				mLoading.dismiss();
				initEmptyTips();
			}
			
		});
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	private void initEmptyTips(){
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			if(packageInfo != null){
				tvTitle.setText(getString(R.string.view_about_versions)+packageInfo.versionName);
				tvInfo.setText(R.string.no_function);
			}
		} catch (PackageManager.NameNotFoundException e) {
			FoxToast.showToast(getApplicationContext(), R.string.no_function, Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mTask!=null && mTask.getStatus()==AsyncTask.Status.RUNNING){
			mTask.cancel(true);
			// The listener is detached as well, since its callbacks write to views of this
			// finished activity.
			mTask.setTaskListener(null);
			mTask = null;
		}
	}

}
