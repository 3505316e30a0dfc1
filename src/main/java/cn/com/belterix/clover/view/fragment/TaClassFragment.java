/*
 * Teacher classroom screen showing four counts from CourseInfo: resource, micro, exam and
 * homework. loadCourseInfo fetches them in the background through ClassRoomApi and parses them
 * with Gson, on view creation and on every onResumeDo, cancelling a load still running. On a
 * non-success reply or a failure, the counts are reset from a new CourseInfo and a warning toast
 * shows the message.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bean.CourseInfo;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.torrevio.view.FoxIocFragment;
import cn.com.belterix.course.ClassAppFragment;

public class TaClassFragment extends ClassAppFragment{
	
	 private TextView resNText,wkNText,onlineNText,zyNText;
	 /**
	  * Current load task, kept so that a repeated load cancels one still running.
	  */
	 private BaseTask<Void, CourseInfo> loadCourseTask;
	 
	@Override
	public View onCreateView(FoxIocFragment.FoxLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View v = inflater.inflate(R.layout.class_app_teacher_layout, null);
		 resNText=(TextView) v.findViewById(R.id.resource);
			wkNText=(TextView) v.findViewById(R.id.my_weike);
			onlineNText=(TextView) v.findViewById(R.id.online_test);
			zyNText=(TextView) v.findViewById(R.id.pub_job);
			initGridView(v);
			loadCourseInfo();
			return v; 
	}

	/**
	 * Writes each count with String.valueOf, so a blank CourseInfo shows that class's default
	 * values.
	 */
	private void initCourseInfo(CourseInfo info) {
		resNText.setText(String.valueOf(info.getResource()));
		wkNText.setText(String.valueOf(info.getMicro()));
		onlineNText.setText(String.valueOf(info.getExam()));
		zyNText.setText(String.valueOf(info.getHomework()));
	}
	
	private void loadCourseInfo() {
		if(loadCourseTask!=null && loadCourseTask.getStatus() == AsyncTask.Status.RUNNING){
			loadCourseTask.cancel(true);
		}
		loadCourseTask = new BaseTask<Void, CourseInfo>(){
			@Override
			protected CourseInfo doInBackground(Void... params) {
				CourseInfo info;
				ClassRoomApi service=new ClassRoomApiImpl();
				try{
					String result=service.loadTaCourseInfo(mainActivity);
					info=new Gson().fromJson(result, CourseInfo.class);
				}catch(Exception e){
					// Errors are passed through publishProgress and the task returns null.
					publishProgress(new AlbumConnectException(e.getMessage()));
					info = null;
				}
				return info;
			}
		};
		loadCourseTask.setTaskListener(new BaseTask.TaskListener<CourseInfo>() {
			@Override
			public void onSucess(CourseInfo result) {
				if(result.isSuccess()){
					initCourseInfo(result);
				}else{
					// Resetting from a new CourseInfo clears counts left over from an earlier load
					// before the server message is shown.
					initCourseInfo(new CourseInfo());
					FoxToast.showWarning(mainActivity, result.getMsg(), Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				// On failure the counts are likewise reset and the exception message is shown as a
				// warning.
				initCourseInfo(new CourseInfo());
				FoxToast.showWarning(mainActivity, exception.getMessage(), Toast.LENGTH_SHORT);
			}	
		});
		loadCourseTask.execute();
	}

	@Override
	protected void onResumeDo() {
		loadCourseInfo();
	}

	@Override
	public void setTitle(HeaderView headerView) {
		super.setTitle(headerView);
		headerView.setTitle(R.string.ta_classroom);
	}
	
}
