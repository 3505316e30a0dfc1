/*
 * Student classroom screen listing the student's schedule in a CourseListView. loadSchedulerInfo
 * fetches the schedule in the background through ClassRoomApi, parses it with Gson into
 * SchedulerInfo, and fills the adapter. It runs on view creation and on every onResumeDo,
 * cancelling an earlier task that is still running. With more than three entries, only three show
 * until the footer expands the list. The empty view carries messages and, after a failure, becomes
 * a tap-to-reload target handled by onClick.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.clover.adapter.SchedulerAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.SchedulerInfo;
import cn.com.belterix.clover.view.TimeTableActivity;
import cn.com.belterix.clover.widget.CourseListView;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.torrevio.view.FoxIocFragment;
import cn.com.belterix.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import cn.com.belterix.course.ClassAppFragment;

public class StuClassFragment extends ClassAppFragment implements CourseListView.onExpandListener, View.OnClickListener{
	
	/**
	 * Current load task, kept so that a new load can cancel one still running.
	 */
	private BaseTask<Void, SchedulerInfo> loadSchedulerTask;
	
	private CourseListView schedulerList;
	private TextView weekCourseText, emptyText;
	private SchedulerAdapter scheduAdapter;
	
	/**
	 * Full schedule from the last successful load; the adapter may show only a subList(0, 3) view
	 * of it.
	 */
	private List<SchedulerInfo.Scheduer> datas = new ArrayList<SchedulerInfo.Scheduer>();

	@Override
	public View onCreateView(FoxIocFragment.FoxLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.class_app_student_layout, null);
		initGridView(v);
		schedulerList = (CourseListView) v.findViewById(R.id.listview);
		
		View emptyView = v.findViewById(R.id.empty_view);
		emptyText = (TextView)emptyView.findViewById(R.id.empty_text);
		weekCourseText = (TextView) emptyView.findViewById(R.id.course_footer_text);
		
		schedulerList.setEmptyView(emptyView);
		weekCourseText.setOnClickListener(this);
		
		scheduAdapter = new SchedulerAdapter(mainActivity);
		schedulerList.setAdapter(scheduAdapter);
		
		loadSchedulerInfo();
		return v;
	}

	private void loadSchedulerInfo() {
		if(loadSchedulerTask!=null && loadSchedulerTask.getStatus() == AsyncTask.Status.RUNNING){
			loadSchedulerTask.cancel(true);
		}
		loadSchedulerTask = new BaseTask<Void, SchedulerInfo>(){
			@Override
			protected SchedulerInfo doInBackground(Void... params) {
				SchedulerInfo info;
				ClassRoomApi service=new ClassRoomApiImpl();
				try{
					String result=service.loadSchedulerInfo(mainActivity);
					 info=new Gson().fromJson(result, SchedulerInfo.class);
				}catch(Exception e){
					// On any error the failure is passed through publishProgress and the task
					// returns null.
					publishProgress(new AlbumConnectException(e.getMessage()));
					info = null;
				}
				return info;
			}
		};
		loadSchedulerTask.setTaskListener(new BaseTask.TaskListener<SchedulerInfo>() {
			@Override
			public void onSucess(SchedulerInfo result) {
				// A non-success reply shows the server message in the empty view and leaves the
				// list unchanged.
				if(result.isSuccess()){
					if(CollectionUtils.isEmpty(result.getScheduler())){
						emptyText.setText(R.string.no_scheduler);
						datas.clear();
						scheduAdapter.setList(datas);
						schedulerList.setOnExpandListener(null);
						schedulerList.setFooterVisibility(View.GONE);
						schedulerList.measureListHeight();
					}else{
						datas.clear();
						datas.addAll(result.getScheduler());
						scheduAdapter.setList(result.getScheduler());
						// For example, 5 entries show the first 3 with the footer and expand
						// listener on, while 2 entries show both with the footer hidden.
						if(datas.size() > 3){
							schedulerList.setOnExpandListener(StuClassFragment.this);
							scheduAdapter.setList(datas.subList(0, 3));
							schedulerList.setFooterVisibility(View.VISIBLE);
						}else{
							schedulerList.setOnExpandListener(null);
							schedulerList.setFooterVisibility(View.GONE);
							scheduAdapter.setList(datas);
						}
						// The list height is recomputed after every content change, including the
						// empty case above.
						schedulerList.measureListHeight();
					}
				}else{
					emptyText.setText(result.getMsg());
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				emptyText.setText(R.string.reload_tips);
				// The empty text becomes a reload button, handled by the default branch of
				// onClick.
				emptyText.setOnClickListener(StuClassFragment.this);
			}	
		});
		loadSchedulerTask.execute();
	}

	@Override
	public void onExpand(boolean b) {
		if(b){
			scheduAdapter.setList(datas);
			schedulerList.measureListHeight();
		}else{
			scheduAdapter.setList(datas.subList(0, 3));
			schedulerList.measureListHeight();
		}
	}

	@Override
	protected void onResumeDo() {
		loadSchedulerInfo();
	}

	/**
	 * The footer text opens the student timetable if OperAuthorVerify passes and otherwise offers
	 * the join-class dialog. Any other click, in practice the reload text, restores the loading
	 * message, removes its own listener so it cannot fire twice, and reloads.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.course_footer_text:
			if(appContext.OperAuthorVerify()){
				Intent intent = new Intent(mainActivity, TimeTableActivity.class);
				intent.putExtra("isTeacherTimeTable", false);
				mainActivity.startActivity(intent);
			}else{
				UIhelper.showJoinClassDialog(mainActivity, null);
			}
			break;
		default:
			emptyText.setText(R.string.load_scheduler_tips);
			emptyText.setOnClickListener(null);
			loadSchedulerInfo();
			break;
		}
	}

	@Override
	public void setTitle(HeaderView headerView) {
		super.setTitle(headerView);
		headerView.setTitle(R.string.st_classroom);
	}
	
}
