/*
 * Shows a list of the user's courses (homework mode) or classrooms or grades (notification mode),
 * chosen by the "key_view_type" extra. Loads run on the app executor through tagService, and each
 * result is posted as a Message to ccHandler, which updates the adapter on the main thread.
 * Tapping a row clears that row's "new" flag in memory and opens TweetCommonView for it. When
 * flags were cleared, the back button reports a result to the caller only if no row is still
 * flagged. A "HAS_NEW" broadcast reloads courses while in homework mode.
 */
package cn.com.belterix.clover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.dto.CCTagDTO;
import cn.com.belterix.clover.manager.tweet.TagService;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import cn.com.belterix.util.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ClassCourseChooseActivity extends FoxIocActivity implements RefreshListView.OnTaskDoingListener {
	
	private HeaderView headerView;
	private LayoutInflater inflater;
	@ViewInject(id = R.id.listView)
	private RefreshListView mListView;
	private AppContext appContext;
	@Inject
	private TagService tagService;
	/**
	 * Read once in onCreate; it picks grades over classrooms, drops the level prefix from labels
	 * and skips flag clearing on notification clicks.
	 */
	private boolean isAdmin;
	/**
	 * Parsed from the launching intent; it selects the loader, the row rendering and which flag
	 * (getIsNew count or isNewNotice) counts as "new".
	 */
	private ViewType viewType;
	private CCDataAdapter ccAdapter;
	/**
	 * Set only by item clicks that clear a flag; the back button sets a result only when this is
	 * true.
	 */
	private boolean ccTagsChanged = false;
	/**
	 * Holds the activity through a WeakReference, so queued messages do not keep it strongly
	 * reachable.
	 */
	private CCHandler ccHandler = new CCHandler(ClassCourseChooseActivity.this);
/////////////////////////////////班级 课程 相关//////////////////////////////////////////////////////
	private static class CCHandler extends Handler
	{
		WeakReference<ClassCourseChooseActivity>reference;
		public CCHandler(ClassCourseChooseActivity activity)
		{
			reference = new WeakReference<ClassCourseChooseActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ClassCourseChooseActivity activity = reference.get();
			// Both success codes take the same path; the grades loader also posts
			// VIEW_STATE_CLASSROOMS_LOAD_SUCCESS.
			switch (msg.what) {
				case VIEW_STATE_CLASSROOMS_LOAD_SUCCESS:
					List<CCTagDTO> tags = (List<CCTagDTO>) msg.obj;
					activity.flushAdapter(tags);
					break;
				case VIEW_STATE_COURSES_LOAD_SUCCESS:
					List<CCTagDTO> currentcourses = (List<CCTagDTO>) msg.obj;
					activity.flushAdapter(currentcourses);
					break;
				case VIEW_STATE_DATA_NOT_FOUND:
					String Msg = (String)msg.obj;
					activity.onNotFoundData(Msg);
					break;
				case VIEW_STATE_ERROR:
					String errorMsg = (String)msg.obj;
					activity.showErrorMessage(errorMsg);
					break;
			}
			super.handleMessage(msg);
		}
	
	}
	/**
	 * Replaces the adapter's list as a whole rather than merging, then ends the refresh animation
	 * and shows the list.
	 */
	private void flushAdapter(List<CCTagDTO> ccTags)
	{
		ccAdapter.update(ccTags);
		mListView.refreshingDataComplete();
		mListView.setVisibility(View.VISIBLE);
	}
	private void onNotFoundData(String msg)
	{
		FoxToast.showToast(this, msg, Toast.LENGTH_SHORT);
		mListView.refreshingDataComplete();
	}
	private void showErrorMessage(String errorMsg)
	{
		mListView.refreshingDataComplete();
		FoxToast.showWarning(this, errorMsg, Toast.LENGTH_SHORT);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.view_classcourse_choose_layout);
		appContext = (AppContext)getApplication();
		isAdmin = appContext.getHost().isAdmin();
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Any row still flagged cancels the result. For example, courses with isNew 0, 0
				// and 2 set needflush to false, so finish() runs with no result. Otherwise result
				// code 3 carries "key_flush_boolean" set to 0 for homework or 1 for notices.
				if(ccTagsChanged){
					boolean needflush = true;
					for(CCTagDTO dto : ccAdapter.getTags()) {
						if(viewType == ViewType.TWEET_HOMEWORK){
							if (dto.getIsNew() > 0){
								needflush = false;
								break;
							}
						}else{
							if (dto.isNewNotice()){
								needflush = false;
								break;
							}
						}
					}
					if(needflush){
						Intent intent = new Intent(ClassCourseChooseActivity.this, Main.class);
						intent.putExtra("key_flush_boolean", (viewType == ViewType.TWEET_HOMEWORK) ? 0 : 1);
						setResult(3, intent);
					}
				}
				finish();
			}
		});
		showLoadingView();
		// The extra must be the exact name of a ViewType constant, or Enum.valueOf throws
		// IllegalArgumentException.
		viewType = Enum.valueOf(ViewType.class, getIntent().getExtras().getString("key_view_type"));
		ccAdapter = new CCDataAdapter();
		
		mListView.setAdapter(ccAdapter);
		mListView.showHeaderView();
		// Only teachers and admins see the plus button; a failed OperAuthorVerify shows the
		// join-class dialog instead of opening the publish view.
		if(appContext.getHost().isTeacher() || isAdmin){
			headerView.getRivPlus().setVisibility(View.VISIBLE);
			headerView.getRivPlus().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(appContext.OperAuthorVerify()){
						if(viewType == ViewType.TWEET_HOMEWORK){
							toTweetPubView(ViewType.TWEET_PUB_HOMEWORK);
						}else{
							toTweetPubView(ViewType.TWEET_PUB_NOTIFACATION);
						}
					}else{
						UIhelper.showJoinClassDialog(ClassCourseChooseActivity.this, null);
					}
				}
			});
		}else{
			headerView.getRivPlus().setVisibility(View.GONE);
		}
		mListView.startLoadingAnimation();
		mListView.removeFooterView();
		mListView.setOnItemClickListener(new mOnItemClickListener());
		mListView.setOnTaskDoingListener(this);
		// Any view type other than these two starts no load here.
		if(viewType == ViewType.TWEET_HOMEWORK){
			headerView.setTitle(R.string.view_tweet_course);
			loadCourses();
		}else if(viewType == ViewType.TWEET_NOTIFIFATION){
			headerView.setTitle(R.string.view_tweet_notice);
			if(isAdmin){
				loadGrades();
			}else{
				loadClassrooms();
			}
		}
	}
	class mOnItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// Row positions include the list's header rows. With one header, a tap at position 3
			// reads tag index 2.
			int dataPosition = position - mListView.getHeaderViewsCount();
			CCTagDTO CT = ccAdapter.getTags().get(dataPosition);
			int isNew = CT.getIsNew();
			// Homework passes the count read before it is cleared, so the next view still gets the
			// original number.
			if( viewType == ViewType.TWEET_HOMEWORK){
				if(isNew > 0){
					ccTagsChanged = true;
					CT.setIsNew(0);
					ccAdapter.notifyDataSetChanged();
				}
				toHomeworkView(CT.getId(), CT.getName(), isNew);
			}else{
				// Only non-admins clear notice flags. isNew is forced to 1 so toNotificationView
				// adds the "key_is_have_new" extra.
				if(!isAdmin && CT.isNewNotice()){
					isNew = 1;
					ccTagsChanged = true;
					CT.setNewNotice(false);
					ccAdapter.notifyDataSetChanged();
				}
				toNotificationView(CT.getId(), isNew);
			}
		}
	}
	private void showLoadingView()
	{
		mListView.startLoadingAnimation();
	}
	/**
	 * Reacts only to the homework broadcast and only in homework mode, where it reruns the course
	 * load.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.com.belterix.homework.HAS_NEW".equals(action) && viewType == ViewType.TWEET_HOMEWORK) {
				loadCourses();
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		//注册
		IntentFilter filter = new IntentFilter("cn.com.belterix.homework.HAS_NEW");
		registerReceiver(receiver, filter);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Codes for ccHandler's switch. Negative or positive values only need to be distinct.
	 */
	public static final int VIEW_STATE_CLASSROOMS_LOAD_SUCCESS = 2;
	public static final int VIEW_STATE_COURSES_LOAD_SUCCESS = 3;
	public static final int VIEW_STATE_DATA_NOT_FOUND = 4;
	public static final int VIEW_STATE_ERROR = -2;
	private void loadCourses(){
		appContext.getExecutor().execute(loadCoursesTask);
	}
	// 根据用户信息 获取 所有课程
	private Runnable loadCoursesTask = new Runnable(){
		@Override
		public void run() {
			List<CCTagDTO> currentcourses;
			try {
				currentcourses = tagService.loadTeacherCourses(appContext.getHost().getId(), ClassCourseChooseActivity.this);
			} catch (HttpException e) {
				sendErrorMessage(e.getMessage());
				e.printStackTrace();
				return;
			}
			if(!CollectionUtils.isEmpty(currentcourses)){
				Message msg = new Message();
				msg.what = VIEW_STATE_COURSES_LOAD_SUCCESS;
				msg.obj = currentcourses;
				ccHandler.sendMessage(msg);
			}else{
				sendOnDataMessage(getString(R.string.item_tweet_no_homework_refreshed));
			}
		}
	};
	private void loadClassrooms(){
		appContext.getExecutor().execute(loadClassroomsTask);
	}
	// 班级
	private Runnable loadClassroomsTask = new Runnable(){
		@Override
		public void run() {
			List<CCTagDTO> tags;
			try {
				tags = tagService.loadClassroomsOfTeacher(appContext.getHost().getId(), ClassCourseChooseActivity.this);
			} catch (HttpException e) {
				sendErrorMessage(e.getMessage());
				e.printStackTrace();
				return;
			}
			if(!CollectionUtils.isEmpty(tags)){
				Message msg = new Message();
				msg.what = VIEW_STATE_CLASSROOMS_LOAD_SUCCESS;
				msg.obj = tags;
				ccHandler.sendMessage(msg);
			}else{
				sendOnDataMessage(getString(R.string.item_tweet_no_notification_refreshed));
			}
		}
	};
	
	class CCDataAdapter extends BaseAdapter{
		
		/**
		 * Starts empty, so the list shows no rows before the first load. update swaps in the
		 * loaded list, and getTags hands that same list out, so flag edits made by the click
		 * listener show after notifyDataSetChanged.
		 */
		private List<CCTagDTO> ccTags = new ArrayList<CCTagDTO>();
		@Override
		public int getCount() {
			return ccTags.size();
		}
		public void update(List<CCTagDTO> ccTags){
			this.ccTags = ccTags;
			notifyDataSetChanged();
		}
		@Override
		public Object getItem(int position) {
			return ccTags.get(position);
		}
		public List<CCTagDTO> getTags(){
			return ccTags;
		}
		@Override
		public long getItemId(int position) {
			// Row position doubles as the id; the data carries no stable numeric key here.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row's holder from its tag to avoid repeated findViewById calls.
			ApplicationHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_classcourse_app, null);
				holder = new ApplicationHolder();
				holder.tvCCCName = (TextView) convertView.findViewById(R.id.item_application_ccc_name);
				holder.ivCCCIsNew = (ImageView) convertView.findViewById(R.id.item_application_ccc_new);
				convertView.setTag(holder);
			}else{
				holder = (ApplicationHolder)convertView.getTag();
			}
			// The badge is set to VISIBLE or GONE in every branch, so a recycled row never keeps a
			// stale badge.
			if(viewType == ViewType.TWEET_HOMEWORK){
				holder.tvCCCName.setText(ccTags.get(position).getName());
				if(ccTags.get(position).getIsNew() > 0){
					holder.ivCCCIsNew.setVisibility(View.VISIBLE);
				}else{
					holder.ivCCCIsNew.setVisibility(View.GONE);
				}
			}else {
				if(isAdmin){
					holder.tvCCCName.setText(ccTags.get(position).getName());
				}else{
					// Non-admin notice rows show the level followed directly by the name, with no
					// separator.
					holder.tvCCCName.setText(new StringBuilder().append(ccTags.get(position).getLevel()).append(ccTags.get(position).getName()).toString());
				}
				if(ccTags.get(position).isNewNotice()){
					holder.ivCCCIsNew.setVisibility(View.VISIBLE);
				}else{
					holder.ivCCCIsNew.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		
	}
	static class ApplicationHolder{
		public TextView tvCCCName;
		public ImageView ivCCCIsNew;
	}
	
	/**
	 * Callable from worker threads; the handler shows the warning and stops the refresh on the
	 * main thread.
	 */
	private void sendErrorMessage(String errorMsg){
		Message msg = new Message();
		msg.what = VIEW_STATE_ERROR;
		msg.obj = errorMsg;
		ccHandler.sendMessage(msg);
	}
	private void sendOnDataMessage(String Msg){
		Message msg = new Message();
		msg.what = VIEW_STATE_DATA_NOT_FOUND;
		msg.obj = Msg;
		ccHandler.sendMessage(msg);
	}
	@Override
	public String getBeanLocation() {
		
		return "beans.xml";
	}
	@Override
	public Class<?> getViewClass() {
		
		return getClass();
	}
	/**
	 * The isNew extra is added only when positive, so the receiver sees it absent rather than 0.
	 */
	private void toNotificationView(String classroomId, int isNew){
		dismissMsgState();
		Intent intent = new Intent(this, TweetCommonView.class);
		intent.putExtra("key_view_type", ViewType.TWEET_NOTIFIFATION.toString());
		if(isNew > 0){
			intent.putExtra("key_is_have_new", isNew);
		}
		intent.putExtra("key_classroom_id", classroomId);
		startActivity(intent);
	}
	private void toHomeworkView(String courseId, String title, int isNew){
		dismissMsgState();
		Intent intent = new Intent(this, TweetCommonView.class);
		intent.putExtra("key_view_type", ViewType.TWEET_HOMEWORK.toString());
		intent.putExtra("key_course_id", courseId);
		if(isNew > 0){
			intent.putExtra("key_is_have_new", isNew);
		}
		intent.putExtra("key_course_title", title);
		startActivity(intent);
	}
	/**
	 * Runs after the click has already cleared the tapped row. Homework sums the isNew counts and
	 * notices count the flagged rows. For example, courses with isNew 2 and 0 give a sum of 0 once
	 * the first is cleared, so appContext.dismissMsgState(4) is called.
	 */
	private void dismissMsgState(){
		int isNew = 0;
		for(CCTagDTO dto : ccAdapter.getTags()){
			if(viewType == ViewType.TWEET_HOMEWORK){
				isNew += dto.getIsNew();
			}
			if(viewType == ViewType.TWEET_NOTIFIFATION && dto.isNewNotice()){
				isNew++;
			}
		}
		if(isNew == 0){
			appContext.dismissMsgState(4);
		}
	}
	
	/**
	 * The ViewType is passed as a Serializable extra, since Java enums are Serializable.
	 */
	private void toTweetPubView(ViewType type){
		Intent intent = new Intent(this, TweetPubView.class);
		intent.putExtra("key_tweet_type", type);
		startActivity(intent);
	}
	@Override
	public void refreshingData(RefreshListView view) {
		if(viewType == ViewType.TWEET_HOMEWORK){
			loadCourses();
		}else if(viewType == ViewType.TWEET_NOTIFIFATION){
			if(isAdmin){
				loadGrades();
			}else{
				loadClassrooms();
			}
		}
	}
	@Override
	public void loadMoreData(RefreshListView view) {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onResume.
		if(receiver != null){
			unregisterReceiver(receiver);
		}
	}
	/**
	 * Admin grades load. Results use the classroom success code, so the handler and adapter treat
	 * grades like classrooms.
	 */
	private Runnable loadGradesTask = new Runnable(){
		@Override
		public void run() {
			List<CCTagDTO> tags;
			try {
				tags = tagService.loadGradeOfAdmin(appContext.getHost().getId(), ClassCourseChooseActivity.this);
			} catch (HttpException e) {
				sendErrorMessage(e.getMessage());
				e.printStackTrace();
				return;
			}
			if(!CollectionUtils.isEmpty(tags)){
				Message msg = new Message();
				msg.what = VIEW_STATE_CLASSROOMS_LOAD_SUCCESS;
				msg.obj = tags;
				ccHandler.sendMessage(msg);
			}else{
				sendOnDataMessage(getString(R.string.item_tweet_no_notification_refreshed));
			}
		}
		
	};
	
	private void loadGrades(){
		appContext.getExecutor().execute(loadGradesTask);
	}
	
}
