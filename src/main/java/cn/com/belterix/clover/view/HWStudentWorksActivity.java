/*
 * Shows, for one homework, a paged list of students and whether each has submitted, with
 * pull-to-refresh and load-more driven by RefreshListView callbacks. Each fetch runs a Runnable on
 * the app executor under a shared lock, asks HomeWorkService for a page of 15 rows, and posts the
 * rows to MyHandler, which updates datas and the list state on the UI thread. The first load and
 * every refresh ask for page 1 and replace the rows, while load-more advances currentPage first
 * and appends. Tapping a student who has submitted opens HomeWorkStdSubmitActivity with that row's
 * answers and grading, and an OK result from that screen reloads page 1.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.ActivityManager;
import cn.com.belterix.homework.bean.HWStudentWorksDTO;
import cn.com.belterix.homework.bean.HWStudentWorksList;
import cn.com.belterix.homework.bean.HWTeacherSiftDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.RefreshListView.OnTaskDoingListener;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.homework.api.HomeWorkService;
import cn.com.belterix.homework.ui.HomeWorkSiftActivity;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.media.FoxAudio;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：查看答案界面
 *
 */
public class HWStudentWorksActivity extends FoxIocActivity implements OnTaskDoingListener {
	
	/*
	 * 当前页数
	 */
	private int currentPage = 1;
	
	/*
	 * 每页显示条数
	 */
	private final static int limit = 15;
	
	/*
	 * 分页-老师ID
	 * */
	private String teacherId = null;
	/**
	 * Written by the fetch tasks on an executor thread and read on the UI thread by
	 * requestMoreComplete; every request clears it before its task starts, so a failed fetch
	 * leaves paging marked finished.
	 */
	private boolean isExistMoreData = true;
	private AppContext appContext;
	private Resources res;
	private BitmapManager bitmapManager;
	private HeaderView headerView;
	/**
	 * Lock shared by both fetch tasks, so a refresh and a load-more run one after the other
	 * instead of overlapping on the executor.
	 */
	private String obj= new String();
	/**
	 * Backing list for the adapter; it is changed only inside MyHandler, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<HWStudentWorksDTO> datas = new ArrayList<HWStudentWorksDTO>();
	private LayoutInflater inflater;
	private StudentWorksAdapter adapter;
	
	/**
	 * Passed to the sort screen only when it holds at least one entry.
	 */
	private ArrayList<HWTeacherSiftDTO> teachers;
	private String headerTitle;
	private String attachCountStr;
	private boolean isStudent;
	@ViewInject(id=R.id.listView)
	private RefreshListView mListView;
	private RotateImageView headerBack;
	private TextView headerSift;
	private int flag;
	/*
	 * 作业ID
	 */
	private String homeWorkId;
	
	@Inject
	private HomeWorkService homeWorkService;
	/**
	 * Its host is combined with each student's uid to build the avatar URL shown in getView.
	 */
	@Inject
	public HttpUtils httpUtils;
	/*
	 * 消息通知传送参数
	 * */
	private boolean isMsgNotice = false;
	
	/**
	 * 消息类型
	 */
	private final static int REQUEST_SUSSECC = 1000;
	private final static int REQUEST_MORE_SUSSECC = 1001;
	private final static int REQUEST_ERROR = 1002;
	private final static int NETWORK_ERROR = 1003;
	/*
	 * 老师批改作业分数
	 */
	private String homeworkScore;
	/**
	 * Taken from the "classId" extra and sent with every page request; it stays null when the
	 * intent carries no extras.
	 */
	private String classId;
	
	/**
	 * Reads the extras before building the header and starting the first fetch, because both use
	 * them; with no extras, homeWorkId, headerTitle and classId stay null and isMsgNotice stays
	 * false.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.homework_sift_list_layout);
		appContext = (AppContext)getApplication();
		res = appContext.getResources();
		isStudent=appContext.getHost().isStudent();
		inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapManager=appContext.getBitmapManager();
		attachCountStr = res.getString(R.string.hw_tv_attach_count);
		Bundle b = getIntent().getExtras();
		if (b !=null) {
			homeWorkId = b.getString("HomeWorkId");
			headerTitle=b.getString("HeaderTitle");
			isMsgNotice = b.getBoolean("MsgNotification");
			classId=b.getString("classId");
		}
		adapter=new StudentWorksAdapter();
		mListView.setAdapter(adapter);
		mListView.showHeaderView();
		mListView.removeFooterView();
		
		mListView.startLoadingAnimation();
		// Registering this activity sends pull-to-refresh to refreshingData and load-more to
		// loadMoreData.
		mListView.setOnTaskDoingListener(this);
		mListView.setOnItemClickListener(new mOnItemClickListener());
		initHeader(savedInstanceState);
		requestStudentWorks();
	}
	
	/**初始化头部*/
	void initHeader(Bundle savedInstanceState){
		headerView = new HeaderView(HWStudentWorksActivity.this,ViewType.FROM_HOMEWORK);
		headerView.onCreate(savedInstanceState);
		if (headerTitle != null) {
			headerView.setTitle(headerTitle);
		} else {
			headerView.setTitle(R.string.hw_homework_stu_content_title);
		}
		headerBack = headerView.getRivBack();
		headerSift = headerView.getOperateTextView();
		headerSift.setText(R.string.tv_sort);
		if (isStudent) {
			headerSift.setVisibility(View.VISIBLE);
		} else {
			headerSift.setVisibility(View.INVISIBLE);
		}
		// The back arrow closes through ActivityManager, the same path as the back key, while the
		// close text calls finishAllActivity instead.
		headerBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ActivityManager.getInstance().finishActivity();
			}
		});
		headerView.getTvClose().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ActivityManager.getInstance().finishAllActivity();
			}
		});
		// Opens the sort screen with request code 0; onActivityResult reloads only for code 4, so
		// returning from here does not refetch.
		headerSift.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(appContext,HomeWorkSiftActivity.class);
				if (teachers != null && teachers.size() > 0) {
					Bundle b = new Bundle();
					b.putParcelableArrayList("TempTeachers", teachers);
					intent.putExtras(b);
				}
				startActivityForResult(intent, 0);
			}
		});
	}
	
	/**
	 * Caches a row's views once per inflated row, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder{
		private ImageView img_photo,item_conversation_arrow,img_photo_default;
		private TextView tv_date,tv_name,tv_cls_name,tv_attach_count;											
	}
	
	class StudentWorksAdapter extends BaseAdapter{

		@Override
		public int getCount() {	
			return datas.size();
		}

		@Override
		public Object getItem(int position) {		
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {			
			return position;
		}

		/**
		 * Rows are recycled, so both branches set the visibility of the views they change; a
		 * reused row therefore never keeps the date or arrow of the student it showed before.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_hw_studentwork_layout, null);
				holder = new ViewHolder();
				holder.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
				holder.img_photo_default = (ImageView) convertView.findViewById(R.id.img_photo_default);
				holder.item_conversation_arrow = (ImageView) convertView.findViewById(R.id.item_conversation_arrow);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_cls_name = (TextView)convertView.findViewById(R.id.tv_cls_name);
				holder.tv_attach_count = (TextView)convertView.findViewById(R.id.tv_attach_count);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			HWStudentWorksDTO item=datas.get(position);
			bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), 
				item.getUid()), holder.img_photo);
			holder.tv_cls_name.setText(item.getClassName());
			holder.tv_name.setText(item.getName());	
			holder.tv_attach_count.setVisibility(View.VISIBLE);
			//如果附件数为0，那么学生未提交作业
			if (StringUtils.isEmpty(item.getCount())) {
				holder.item_conversation_arrow.setVisibility(View.INVISIBLE);
				holder.tv_date.setVisibility(View.GONE);
				holder.tv_attach_count.setText(Html.fromHtml(getResources().getString(R.string.hw_item_no_submit)));
				holder.img_photo_default.setVisibility(View.VISIBLE);
			} else {//附件数不为0，那么学生已提交作业
				holder.item_conversation_arrow.setVisibility(View.VISIBLE);
				holder.tv_attach_count.setVisibility(View.VISIBLE);
				holder.tv_date.setVisibility(View.VISIBLE);
				long dateLine = item.getDateline();
				String dateStr = DateUtils.getDateToStr(dateLine);
				holder.tv_date.setText(dateStr);
				// Teachers see "corrected" or "submitted" depending on isCorrect; every other user
				// sees "submitted" only.
				if (appContext.getHost().isTeacher()) {
					if (item.isCorrect()) {
						holder.tv_attach_count.setText(Html.fromHtml(getResources().getString(R.string.corrected)));
					} else {
						holder.tv_attach_count.setText(R.string.submitted);
					}
				}else{
					holder.tv_attach_count.setText(R.string.submitted);
				}
				holder.img_photo_default.setVisibility(View.GONE);
			}
			return convertView;
		}
	
	}
	
	/**
	 * Ends the refresh state and redraws; called after a first-page success and after both error
	 * messages.
	 */
	private void requestComplete(){
		mListView.refreshingDataComplete();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Sets the footer from isExistMoreData as left by the last fetch: true keeps load-more
	 * enabled, false shows that nothing more can be loaded.
	 */
	private void requestMoreComplete(){
		if(isExistMoreData){
			mListView.setExistMoreData(true);
			mListView.loadMoreDataComplete();
		}else{
			mListView.noMoreDataToBeLoaded();
		}
	}
	
	/**
	 * Holds the activity only weakly, so queued messages do not keep a finished activity alive; a
	 * message that arrives after the activity has been collected is dropped.
	 */
	static class MyHandler extends Handler{
		WeakReference<HWStudentWorksActivity> reference;
		
		public MyHandler(HWStudentWorksActivity activity){
			reference = new WeakReference<HWStudentWorksActivity>(activity);
		}
		
		@SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
            HWStudentWorksActivity activity = reference.get();  
            if (activity == null) {
                return;
            }
			switch (msg.what) {
				// A first-page result replaces the whole list, while REQUEST_MORE_SUSSECC below
				// appends to it.
				case REQUEST_SUSSECC:
					activity.datas.clear();
					activity.datas.addAll((ArrayList<HWStudentWorksDTO>) msg.obj);
					activity.requestComplete();
					activity.requestMoreComplete();
					break;
				case REQUEST_MORE_SUSSECC:
					activity.datas.addAll((ArrayList<HWStudentWorksDTO>) msg.obj);
					activity.adapter.notifyDataSetChanged();
					activity.requestMoreComplete();
					break;
				// On either error the current rows are kept and only the indicators reset; because
				// each request clears isExistMoreData before starting, requestMoreComplete then
				// reports that no more data exists.
				case REQUEST_ERROR:
					FoxToast.showToast(activity.appContext, activity.res.getString(R.string.no_data_msg), Toast.LENGTH_SHORT);
					activity.requestComplete();
					activity.requestMoreComplete();
					break;
				case NETWORK_ERROR:
					FoxToast.showWarning(activity.appContext, activity.res.getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
					activity.requestComplete();
					activity.requestMoreComplete();
					break;
				default:
					break;
			}
		}
	}
	
	// 监听Item的点击事件
	class mOnItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * List positions count header rows, so they are shifted: with one header, a tap at
		 * position 3 maps to datas index 2. Taps on a header or footer fall outside the range and
		 * are ignored.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			int mPosition = position - mListView.getHeaderViewsCount();
			if (mPosition >= 0 && mPosition < datas.size()) {
				if (StringUtils.isEmpty(datas.get(mPosition).getCount())){
					FoxToast.showToast(appContext, R.string.sudent_not_submit_homework, Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent();
					intent.setClass(appContext,HomeWorkStdSubmitActivity.class);
					Bundle b = new Bundle();
					// Sends the student's answers and grading details with request code 4, so an
					// OK result from the detail screen reloads page 1.
					b.putParcelableArrayList("StudentWorks", datas.get(mPosition).getAnswers());
					b.putString("StudentUid", datas.get(mPosition).getUid());
					b.putString("StudentName", datas.get(mPosition).getName());
					long dateLine = datas.get(mPosition).getDateline();
					b.putLong("StudentDateline", dateLine);
					b.putString("HomeWorkId", homeWorkId);
					b.putString("StudentCount", datas.get(mPosition).getCount());
					b.putString("content", datas.get(mPosition).getContent());
					b.putString("homeworkScore", homeworkScore);
					b.putString("studentScore", datas.get(mPosition).getStudentScore());
					b.putString("comment", datas.get(mPosition).getComment());
					b.putBoolean("correct",datas.get(mPosition).isCorrect());
					// Only the first audio comment is passed on; its suffix, directory and file
					// name, the id followed by the resource suffix, are set before it goes into
					// the bundle.
					List<FoxAudio> voice = datas.get(mPosition).getAudioComment();
					if(!CollectionUtils.isEmpty(voice)){
						FoxAudio audio = voice.get(0);
						audio.setSuffix(audio.getResSuffix());
						audio.setFilePath(Constants.buildFilePath());
						audio.setFileName(new StringBuilder(String.valueOf(audio.getId())).append(audio.getResSuffix()).toString());
						b.putSerializable("audioComment", audio);
					}
					intent.putExtras(b);
					startActivityForResult(intent, 4);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, and closing goes through ActivityManager, the same path as the
		// header arrow.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ActivityManager.getInstance().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Always fetches page 1 whatever currentPage holds. It runs on the app executor, so it only
	 * sets fields and posts its result to mHandler instead of touching views.
	 */
	private Runnable requestStudentWorksTask = new Runnable() {
		
		@Override
		public void run() {
			synchronized (obj) {
				try {
					HWStudentWorksList tempDatas = homeWorkService.loadStudentWorks(classId,
							appContext.getHost().getId(), homeWorkId, 1, limit, appContext);
					if (tempDatas != null && tempDatas.getList() != null) {
						int pageSize = tempDatas.getList().size();
						// When opened from a message notice, rows whose answer list exists but is
						// empty are dropped, while rows with a null answer list are kept. Walking
						// from the end lets each removal happen without skipping the element that
						// follows it.
						if (isMsgNotice) {
							for (int i = tempDatas.getList().size() - 1; i > -1; i--) {
								if (tempDatas.getList().get(i).getAnswers() !=null && tempDatas.getList().get(i).getAnswers().size() == 0) {
									tempDatas.getList().remove(tempDatas.getList().get(i));
								}
							}
						}
						// A page is treated as full when it holds at least limit (15) rows, and a
						// full page means another may exist. The count is taken before the notice
						// filter, so rows removed by it do not end paging.
						if (pageSize > limit - 1) {
							isExistMoreData = true;
						}else{
							isExistMoreData = false;
						}
						Message msg = new Message();
						msg.what = REQUEST_SUSSECC;
						// homeworkScore is set only here, from the first page, and is later passed
						// to the detail screen.
						homeworkScore = tempDatas.getHomeworkScore();
						msg.obj = tempDatas.getList();
						mHandler.sendMessage(msg);
					}else{
						mHandler.sendEmptyMessage(REQUEST_ERROR);
					}
				} catch (TweetException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				} catch (HttpException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				}
			}
		}
	};
	
	/**
	 * Fetches currentPage, which requestMoreStudentWorks has already advanced; right after the
	 * first page it asks for page 2 with 15 rows.
	 */
	private Runnable requestMoreStudentWorksTask = new Runnable() {
		
		@Override
		public void run() {
			synchronized (obj) {
				try {
					HWStudentWorksList tempDatas = homeWorkService.loadStudentWorks(classId,
							appContext.getHost().getId(), homeWorkId, currentPage, limit, appContext);
					if (tempDatas != null && tempDatas.getList() != null) {
						int pageSize = tempDatas.getList().size();
						if (isMsgNotice) {
							for (int i = tempDatas.getList().size() - 1; i > -1; i--) {
								if (tempDatas.getList().get(i).getAnswers() !=null && tempDatas.getList().get(i).getAnswers().size() == 0) {
									tempDatas.getList().remove(tempDatas.getList().get(i));
								}
							}
						}
						// Example: a page of 15 rows keeps load-more on and a page of 9 ends it,
						// even if the notice filter then leaves fewer rows to append.
						if (pageSize > limit - 1) {
							isExistMoreData = true;
						} else {
							isExistMoreData = false;
						}
						Message msg = new Message();
						msg.what = REQUEST_MORE_SUSSECC;
						msg.obj = tempDatas.getList();
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(REQUEST_ERROR);
					}
				} catch (TweetException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				} catch (HttpException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				}
			}
		}
	};
	
	/**
	 * Resetting currentPage to 1 means the next load-more continues from page 2 of the fresh list.
	 */
	private void requestStudentWorks(){
		currentPage = 1;
		isExistMoreData = false;
		appContext.getExecutor().execute(requestStudentWorksTask);
	}
	
	/**
	 * Advances currentPage before the task is queued, so the task reads the new page number.
	 */
	private void requestMoreStudentWorks() {
		currentPage+=1;
		isExistMoreData=false;
		appContext.getExecutor().execute(requestMoreStudentWorksTask);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the detail screen's request code 4 with RESULT_OK reloads page 1.
		if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
			requestStudentWorks();
		}
	}
	
	/**
	 * Created while the activity is being constructed, so it binds to the looper of the UI thread,
	 * where handleMessage then updates the views.
	 */
	private MyHandler mHandler = new MyHandler(this);
	
	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}
	
	@Override
	public Class<?> getViewClass() {
		// Returns the runtime class of this activity.
		return getClass();
	}
	
	@Override
	public void refreshingData(RefreshListView view) {
		requestStudentWorks();
	}

	@Override
	public void loadMoreData(RefreshListView view) {
		requestMoreStudentWorks();
	}
	
}
