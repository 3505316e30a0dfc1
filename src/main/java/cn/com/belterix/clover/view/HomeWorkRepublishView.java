/*
 * Lets a teacher change which classrooms an already published homework is assigned to, then
 * resubmits it. onCreate reads the course id, a comma-separated string of the current classroom
 * names and the homework id from the intent extras. It then fetches the course's classrooms on the
 * app executor and pre-selects those whose title appears in that string. Background tasks never
 * touch views: they post a state code to MyHandler, which runs on the main thread and updates the
 * spinner, list or toast. Tapping send compares the selection with the original names to get ids
 * to publish and ids to withdraw, passes both to the tweet service, and on success returns the
 * chosen names to the caller.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.manager.tweet.TagService;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.TweetCommonView;
import cn.com.belterix.tweet.entity.Tag;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.service.TweetService;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import cn.com.belterix.util.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 教师重新发布作业
 */
public class HomeWorkRepublishView extends FoxIocActivity {

    public static final String TAG = "Clover-HomeWorkRepublishView";
    
    private AppContext appContext;
	
	private HeaderView          headerView;
    private ViewType            viewType;
    private TextView            tvSend;
    
    private List<TagItem>                       classroomList;
    /**
     * Selected classrooms keyed by id, rebuilt on every send; the linked map keeps list order, so
     * the joined names returned to the caller follow the list's order.
     */
    private LinkedHashMap<String, TagItem>      selectedClassrooms = new LinkedHashMap<String, TagItem>();
    private String                              courseId;
    private String                              classesInfo;
    //记录选中的班级名称和id
    private HashMap<String,String> selectedID = new HashMap<String, String>();
    //已选中班级名称,发布成功后返回给上一页面
    private String reoblishIds = "";
    /**
     * Message codes for MyHandler: the two text-bearing codes carry a string in msg.obj that is
     * shown as a warning, and the positive ones mark a finished step. VIEW_STATE_LOAD_EMPTY_DATA
     * has no case in the handler and falls to default.
     */
    public static final int VIEW_STATE_WARNING      = -1;
    public static final int VIEW_STATE_TWEET_ERROR  = -2;
    public static final int VIEW_STATE_LOAD_EMPTY_DATA  = -3;
    public static final int VIEW_STATE_LOAD_CLASSROOM_SUCCESS = 1;
    public static final int VIEW_STATE_PUBLISH_SUCCESS        = 2;
    protected static final int VIEW_STATE_PUBLISH_FAIL    = 3;
    
    @Inject
    private TweetService           tweetService;
    @Inject
    private TagService             tagService;
    @ViewInject(id = R.id.classroom_listview)
    private ListView               lvClassrooms;
    @ViewInject(id = R.id.loading_box)
    private View                   vLoading;
    @ViewInject(id = R.id.loading)
    private ImageView              ivLoading;
    
    @ViewInject(id = R.anim.circle)
    private Animation animCircle;
    
	private String homewordId;
	
	private MyHandler homeworkRePubHandler = new MyHandler(this);
	ListDialogAdapter adtClassroom;
	
	/**
	 * Built as a field on the main thread, so handleMessage runs there. The weak reference lets a
	 * finished activity be collected, and messages that arrive after that are dropped.
	 */
	static class MyHandler extends Handler{
		//弱引用
		WeakReference<HomeWorkRepublishView> reference;
		public MyHandler(HomeWorkRepublishView activity){
			reference = new WeakReference<>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			HomeWorkRepublishView activity = reference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case VIEW_STATE_PUBLISH_SUCCESS:
				activity.publishSuccess();
				break;
			case VIEW_STATE_PUBLISH_FAIL:
				activity.publishFail();
				break;
			case VIEW_STATE_WARNING:
			case VIEW_STATE_TWEET_ERROR:
				// Both text-bearing codes land here and rely on msg.obj being set, which
				// sendErrorMessage and sendWarningMessage do.
				activity.publishFail(msg.obj.toString());
				break;
			case VIEW_STATE_LOAD_CLASSROOM_SUCCESS:
				activity.showClassesView();
				break;
			default:
				break;
			}
		}
	}
    
    //重新发布作业
    private Runnable rePublishHomeworkTask = new Runnable() {
		@Override
		public void run() {
			//要失效的班级id
			String abolishIds = "";
			//要重新发布的班级id
			String publishIds = "";
			//记录已选中班级名称和id
			HashMap<String,String> ids = new HashMap<String, String>();
			//原有班级名称
			String[] olderStrs;
			// classesInfo holds the original names as one comma-separated string; a string with no
			// comma is treated as a single name.
			if (classesInfo.indexOf(",") > -1)
				olderStrs = classesInfo.split(",");
			else{
				olderStrs = new String[]{classesInfo};
			}
			Iterator<String> itor = selectedClassrooms.keySet().iterator();
			//获取已选中的班级信息,更新班级说明
			while (itor.hasNext()) {
				String key = itor.next();
                // ids maps each selected title to its id, so the loop further down can tell which
                // original names are still chosen.
                ids.put(selectedClassrooms.get(key).getTitle(), selectedClassrooms.get(key).getId());
                //更新添加班级
                if (!classesInfo.contains(selectedClassrooms.get(key).getTitle())) {
					if ("".equals(publishIds))
						publishIds = selectedClassrooms.get(key).getId();
					else{
						publishIds += "," + selectedClassrooms.get(key)
								.getId();
					}
				}
				// Every selected title, new or not, is appended to the comma-joined list that
				// publishSuccess hands back to the caller.
				if ("".equals(reoblishIds))
					reoblishIds = selectedClassrooms.get(key).getTitle();
				else{
					reoblishIds += "," + selectedClassrooms.get(key).getTitle();
				}
			}
			//反选之前选过的班级id
			for (int i = 0; i < olderStrs.length; i++) {
				if (!ids.containsKey(olderStrs[i])) {
					if ("".equals(abolishIds))
						abolishIds = selectedID.get(olderStrs[i].trim());
					else{
						abolishIds += "," + selectedID.get(olderStrs[i].trim());
					}
				}
			}
			
			try {
				// This call runs on the executor thread, and the handler passes the outcome back
				// to the UI thread. If a TweetException or HttpException is thrown, the failure
				// state is sent so the loading spinner stops.
				if (tweetService.rePublishHomework(appContext.getHost().getId(),homewordId,courseId,abolishIds,
						publishIds,HomeWorkRepublishView.this)) {
					homeworkRePubHandler.sendEmptyMessage(VIEW_STATE_PUBLISH_SUCCESS);
				}else{
					homeworkRePubHandler.sendEmptyMessage(VIEW_STATE_PUBLISH_FAIL);
				}
			} catch (TweetException e) {
				e.printStackTrace();
				homeworkRePubHandler.sendEmptyMessage(VIEW_STATE_PUBLISH_FAIL);
			} catch (HttpException e) {
				e.printStackTrace();
				homeworkRePubHandler.sendEmptyMessage(VIEW_STATE_PUBLISH_FAIL);
			}
		}
	};
    
	//发布成功界面
	private void publishSuccess(){
		// Runs on the main thread through MyHandler; the spinner is stopped before the screen
		// finishes.
		ivLoading.clearAnimation();
		vLoading.setVisibility(View.GONE);
		FoxToast.showToast(HomeWorkRepublishView.this, R.string.item_tweet_operation_republish_homework_success,
                Toast.LENGTH_SHORT);
		Intent intent = new Intent(HomeWorkRepublishView.this, TweetCommonView.class);
		intent.putExtra("key_homework_class_data", reoblishIds);
		// Result code 4 returns the comma-joined selected titles under key_homework_class_data.
		setResult(4, intent);
		finish();
	}
	
	//重新发布失败
	private void publishFail(){
		ivLoading.clearAnimation();
		vLoading.setVisibility(View.GONE);
		FoxToast.showWarning(HomeWorkRepublishView.this, R.string.item_tweet_operation_republish_homework_fail, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Overload for the warning and error codes: it shows the text posted with the message instead
	 * of the fixed failure string.
	 */
	private void publishFail(String erroString){
		ivLoading.clearAnimation();
		vLoading.setVisibility(View.GONE);
		FoxToast.showWarning(HomeWorkRepublishView.this, erroString, Toast.LENGTH_SHORT);
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_tweet_republish_homework);
		appContext = (AppContext) getApplication();
		
		viewType = ViewType.TWEET_PUB_HOMEWORK;
		headerView = new HeaderView(this, viewType);
        headerView.onCreate(savedInstanceState);
        tvSend = headerView.getOperateTextView();
        tvSend.setVisibility(View.VISIBLE);
        tvSend.setText(R.string.headerview_right_tv_send);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewType == ViewType.TWEET_PUB_HOMEWORK) {
                    rePublishHomework();
                }
            }
        });
        // getExtras() is used directly, so the starting intent must carry these extras.
        // classesInfo must also be non-null, because both tasks call contains and split on it.
        courseId = getIntent().getExtras().getString("key_course_id");
        classesInfo = getIntent().getExtras().getString("key_course_classes");
        homewordId = getIntent().getExtras().getString("key_course_homework_id");
        
        classroomList = new ArrayList<TagItem>();
        
        // The spinner keeps running until MyHandler reports how the load ended.
        vLoading.setVisibility(View.VISIBLE);
        ivLoading.startAnimation(animCircle);
        
        //加载班级数据
        loadClassrooms();
        // loadClassrooms posts its result to MyHandler, which handles it on the main thread only
        // after onCreate returns, so adtClassroom is assigned before showClassesView notifies it.
        adtClassroom = new ListDialogAdapter(classroomList, true, this);
        if (classroomList != null) {
            lvClassrooms.setVisibility(View.VISIBLE);
        }
        //初始化适配器
        lvClassrooms.setAdapter(adtClassroom);
        lvClassrooms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
            @Override
            public void onItemClick(AdapterView<?> adt, View view, int position, long id) {
                // Rows map one-to-one onto classroomList; the selection lives on each TagItem and
                // is read back when send is pressed.
                TagItem tagItem = classroomList.get(position);
                //设置是否被选中
                tagItem.setSelected(!tagItem.isSelected());
                adtClassroom.notifyDataSetChanged();
            }
        });
	}
	
	
	/**
	 * Runs on the main thread and rebuilds both maps from the current list before handing off, so
	 * the background task sees this send's selection.
	 */
	private void rePublishHomework(){
		vLoading.setVisibility(View.VISIBLE);
		ivLoading.startAnimation(animCircle);
		selectedClassrooms.clear();
        //遍历班级
        for (TagItem tagItem : classroomList) {
        	selectedID.put(tagItem.getTitle().trim(), tagItem.getId());
            if (tagItem.isSelected()) {
                selectedClassrooms.put(tagItem.getId(), tagItem);
            }
        }
        if (selectedClassrooms != null && selectedClassrooms.size() > 0) {
            appContext.getExecutor().execute(rePublishHomeworkTask);
        } else {
            // With nothing selected no request is made; the error code makes MyHandler stop the
            // spinner and show the not-selected text.
            sendErrorMessage(getResources().getString(R.string.ex_classroom_not_select));
        }
	}
	
	private void loadClassrooms() {
        appContext.getExecutor().execute(loadClassroomsTask);
    }
	
	private Runnable loadClassroomsTask = new Runnable() {
        @Override
        public void run() {
            List<TagItem> tagItems = new ArrayList<TagItem>();
            // If the list is already filled, it is reused and success is posted without fetching
            // again.
            if (!CollectionUtils.isEmpty(classroomList)) {
                homeworkRePubHandler.sendEmptyMessage(VIEW_STATE_LOAD_CLASSROOM_SUCCESS);
            } else {
                List<Tag> tags;
                try {
                    tags = tagService.loadCourseClassrooms(appContext.getHost().getId(), courseId, HomeWorkRepublishView.this);
                } catch (HttpException e) {
                    sendErrorMessage(e.getMessage());
                    e.printStackTrace();
                    return;
                }
                // An empty result posts a warning and the empty-data state. The handler shows the
                // warning and clears the spinner; the empty-data state is ignored.
                if (CollectionUtils.isEmpty(tags)) {
                    sendWarningMessage(getString(R.string.ex_tweet_classrooms_not_found));
                    homeworkRePubHandler.sendEmptyMessage(VIEW_STATE_LOAD_EMPTY_DATA);
                    return;
                }else{
                    for (Tag tag : tags) {
                        TagItem tagItem = new TagItem(tag);
                        //判断选中状态
                        if (classesInfo.contains(tagItem.getTitle())) {
							tagItem.setSelected(true);
						}
                        tagItems.add(tagItem);
                    }
                    // The list is changed in place rather than reassigned, and the handler then
                    // notifies the adapter.
                    classroomList.clear();
                    classroomList.addAll(tagItems);
                    homeworkRePubHandler.sendEmptyMessage(VIEW_STATE_LOAD_CLASSROOM_SUCCESS);
                }
            }
        }
    };
    
    /**
     * Main-thread step after a successful load: redraw the rows, stop the spinner and retitle the
     * header for classroom selection.
     */
    private void showClassesView() {
        adtClassroom.notifyDataSetChanged();
		ivLoading.clearAnimation();
        vLoading.setVisibility(View.GONE);
        headerView.setTitle(R.string.view_tweet_publish_classroom_select);
    }
	
	/**
	 * Error and warning messages differ only in their code, and MyHandler handles both the same
	 * way.
	 */
	private void sendErrorMessage(String message){
		Message msg = new Message();
        msg.what = VIEW_STATE_TWEET_ERROR;
        msg.obj  = message;
        homeworkRePubHandler.sendMessage(msg);
	}
	
	private void sendWarningMessage(String message){
		Message msg = new Message();
        msg.what = VIEW_STATE_WARNING;
        msg.obj  = message;
        homeworkRePubHandler.sendMessage(msg);
	}
	
	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return this.getClass();
	}
}
