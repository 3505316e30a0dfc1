/*
 * Loads pages of grouped micro-lesson entries from TweetService on the app executor and shows them
 * through a pinned-section adapter. Results and status codes return through a weakly referenced
 * Handler, which alone changes the shared list. Filters come from one of two sift screens, chosen
 * by isNewStructCourse: the old one returns grade, subject and teacher DTOs, and the new one
 * returns five SiftDTO choices with their lists and positions. onActivityResult stores these
 * before refreshing, and the loading tasks read them with currentPage and searchParam. Message
 * objects posted through MsgObservable are passed on to the same Handler, for example to update
 * click counts.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.weike.adapter.PinnedSectionLvAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.manager.dto.GradeDTO;
import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.clover.manager.dto.SubjectDTO;
import cn.com.belterix.clover.manager.dto.TeacherDTO;
import cn.com.belterix.weike.bean.TweetWeiKeDTO;
import cn.com.belterix.weike.bean.WeiKeDTO;
import cn.com.belterix.clover.utils.DisplayHeaderViewListener;
import cn.com.belterix.clover.view.fragment.ListFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.service.TweetService;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.BaseFragment;
import com.utils.BitmapManager;
import cn.com.belterix.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class TweetWeiKeView extends ListFragment<ArrayList<TweetWeiKeDTO>,TweetWeiKeDTO> implements View.OnClickListener, Observer{

	/**
	 * Values of msg.what handled by MyHandler. The same switch also handles
	 * R.id.VIEW_TWEETS_REFRESH_TOP and MsgObservable.TYPE_WEIKE_PLAY.
	 */
	private static final int NETWORK_ERROR = -1;
	private static final int LOADING_REFURBISH = 0;
	private static final int LOADING_MORE_REFURBISH = 1;
	private static final int NO_DATA = 3;
	private static final int LOADING_MORE_REFURBISH_ERROR = 4;
	private static final int NO_MORE_DATA_REFURBISH = 5;
	private static final int HAS_MORE_DATA_REFURBISH = 6;
	/**
	 * Page size sent to the service. A page that returns more than limit-1 items, meaning at least
	 * 15, turns pull-to-load on. A shorter page turns it off.
	 */
	private static final int limit = 15;
	
	@Inject
	private TweetService tweetService; 
	
	/**
	 * Page number used by load-more. onRefresh sets it back to 1, loadMoreWeiKeItems raises it
	 * before the task runs, and a load-more error lowers it again.
	 */
	private int currentPage = 1;
	/**
	 * Old-structure filter ids. onActivityResult sets them for result code 0, and both tasks pass
	 * them to loadTweetOfWeiKe.
	 */
	private String subjectId = null;
	private String grade     = null;
	private String levelId   = null;
	private String teacherId = null;
	private BitmapManager bitmapManager;
	private Activity act;
	private AppContext appContext;
	private Resources res;
	private PinnedSectionLvAdapter adapter;
	/**
	 * Backing list shared with the adapter. It changes only inside MyHandler.handleMessage, just
	 * before notifyDataSetChanged is called.
	 */
	private ArrayList<TweetWeiKeDTO> datas = new ArrayList<TweetWeiKeDTO>();
	
	/***************************************** 以下变量为新结构课程搜索时所用 *****************************************/
	private String newLevelId = null;		// 新结构学段Id
	private String newSubjectId = null;		// 新结构学科Id
	private String newVersionId = null;     // 版本Id
	private String newGradeId = null;       // 年级Id
	private String newSchoolId = null;		// 校本
	/**
	 * Positions are sent back to NewSiftView as the curXxxIndex extras, so it opens with the last
	 * choice selected.
	 */
	private int curLevelPos = 0;            // 当前所选的学段在学段列表中的位置 从0开始
	private int curSubjectPos = 0;          // 当前所选的学科在学科列表中的位置 
	private int curVersionPos = 0;          // 当前所选的版本在版本列表中的位置
	private int curGradePos = 0;            // 当前所选的年级在年级列表中的位置
	private int curSchoolPos = 0;           // 当前所选的校本在校本列表中的位置
	private SiftDTO curLevel = null;        // 当前所选的学段
	private SiftDTO curSubject = null;      // 当前所选的学科
	private SiftDTO curVersion = null;      // 当前所选的版本
	private SiftDTO curGrade = null;        // 当前所选的年级
	private SiftDTO curSchool = null;       // 当前所选的校本
	/**
	 * These lists go to NewSiftView as the tempXxx extras and are replaced from its result. Each
	 * list's contents survive between visits to the sift screen.
	 */
	private ArrayList<SiftDTO> tempLevelList = new ArrayList<SiftDTO>(); // 学段数据
	private ArrayList<SiftDTO> tempSubjectList = new ArrayList<SiftDTO>(); // 学科数据
	private ArrayList<SiftDTO> tempVersionList = new ArrayList<SiftDTO>(); // 版本数据
	private ArrayList<SiftDTO> tempGradeList = new ArrayList<SiftDTO>(); // 年级数据
	private ArrayList<SiftDTO> tempSchoolList = new ArrayList<SiftDTO>(); // 校本数据
	/***************************************** 以上变量为新结构课程搜索时所用 *****************************************/
	
	private LoadingDialog dialogLoading;
	
	/**
	 * Registers with MsgObservable here. onDestroy unregisters it, so updates reach only a
	 * fragment that is still alive.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		act = getActivity();
		appContext = (AppContext)act.getApplication();
		res = appContext.getResources();
		bitmapManager = appContext.getBitmapManager();
		MsgObservable.getInstance().addObserver(this);
	}
	
	/**
	 * Drops queued handler messages once the views are gone, so no pending message touches a
	 * destroyed list.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onDestroy() {
		MsgObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}
	
	/**
	 * Sets up the search header. The search button stays hidden until the header collapses and the
	 * overlay opens. The upload entry is shown and wired only when the host is a teacher.
	 */
	@Override
	protected void onCreateView(BaseFragment.BaseLayoutInflater inflater,View view) {
		super.onCreateView(inflater,view);
		search_content_layout = (FrameLayout)view.findViewById(R.id.search_content_layout);
		imm = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		View headerSeacher = view.findViewById(R.id.header_seacher_layout);
		etSearch = (EditText)headerSeacher.findViewById(R.id.et_search);
		if (appContext.isNewStructCourse()) {
			etSearch.setHint(R.string.et_new_weike_search_hint);
		} else {
			etSearch.setHint(R.string.et_pubweike_search_hint);
		}
		img_delete = (ImageView)headerSeacher.findViewById(R.id.img_delete);
		btn_search = (Button) headerSeacher.findViewById(R.id.btn_search);
		btn_search.setVisibility(View.GONE);
		etSearch.addTextChangedListener(new onTextWatcher());
		img_delete.setOnClickListener(new onClearETSeacherListener());
		btn_search.setOnClickListener(new onSeacherListener());
		dialogLoading = new LoadingDialog(getActivity());
	    dialogLoading.setCanceledOnTouchOutside(false);
		View uploadView = view.findViewById(R.id.id_upload_weike);
		if (appContext.getHost().isTeacher()) {
			uploadView.setVisibility(View.VISIBLE);
			uploadView.setOnClickListener(new onUploadListener());
		}
		init();
		// Returning false lets the EditText still handle the touch itself. The overlay opens only
		// when a header listener has been supplied.
		etSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mDisplayHeaderViewListener != null){
					displayHeaderView(false);
					etSearch.setFocusable(true);
					etSearch.setFocusableInTouchMode(true);
					etSearch.requestFocus();
					showSoftInput();
				}
				return false;
			}
		});
		// A tap on the overlay outside the box restores the header and hides the keyboard.
		search_content_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDisplayHeaderViewListener != null){
					displayHeaderView(true);
					hideSoftInput(v);
				}
			}
		});
	}
	
	/**
	 * If the page becomes invisible while the search overlay is open, the overlay is closed. The
	 * null check covers calls made before onCreateView.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser) {
			if (search_content_layout != null && search_content_layout.getVisibility() == View.VISIBLE) {
				displayHeaderView(true);
				hideSoftInput(etSearch);
			}
		}
	}
	
	/**
	 * Does nothing without a listener. true shows the header and hides the overlay and button.
	 * false shows the overlay and labels the button cancel for empty text, search otherwise.
	 * onSeacherListener later branches on that label.
	 */
	private void displayHeaderView(boolean isDisplay){
		if (null != mDisplayHeaderViewListener){
			mDisplayHeaderViewListener.display(isDisplay);
			if (isDisplay){
				btn_search.setVisibility(View.GONE);
				search_content_layout.setVisibility(View.GONE);
			} else {
				btn_search.setVisibility(View.VISIBLE);
				if (StringUtils.isEmpty(etSearch.getText()+"")){
					btn_search.setText(R.string.cancel);
				} else {
					btn_search.setText(R.string.search);
				}
				search_content_layout.setVisibility(View.VISIBLE);
			}
		}
	}
	
@ViewInject(id = R.anim.circle)
private Animation animLoading;
@ViewInject(id = R.id.loading)
private ImageView ivLoading;
@ViewInject(id = R.id.tvSchoolSort)
private TextView tvSchoolSort;
@ViewInject(id = R.id.tvNewSort)
private TextView tvNewSort;
@ViewInject(id = R.id.tvTeacherSort)
private TextView tvTeacherSort;
@ViewInject(id = R.id.tvSubjectSort)
private TextView tvSubjectSort;
@ViewInject(id = R.id.tvGradeSort)
private TextView tvGradeSort;
@ViewInject(id = R.id.listview)
private IXListView mListView;
private FrameLayout search_content_layout;
private EditText etSearch;
private ImageView img_delete;
private Button btn_search;
private String searchParam;
private InputMethodManager imm;// 输入法管理
/**
 * Runs after onCreateView has looked up the search views. Tapping any of the five filter labels
 * goes through onClick to the sift screen.
 */
void init() {
	appContext.dismissMsgState(6);
	tvGradeSort.setOnClickListener(this);
	tvSubjectSort.setOnClickListener(this);
	tvTeacherSort.setOnClickListener(this);
	tvNewSort.setOnClickListener(this);
	tvSchoolSort.setOnClickListener(this);
}

private GradeDTO gradeDTO;
private SubjectDTO subjectDTO;
private TeacherDTO teacherDTO;

/**
 * Network work runs on the shared executor, and results come back only through mHandler.
 */
private void loadWeiKeItems() {
	appContext.getExecutor().execute(loadWeiKeItemsTask);
}

/**
 * Always asks for page 1, whatever currentPage holds. With limit 15, 15 items send
 * HAS_MORE_DATA_REFURBISH and 14 send NO_MORE_DATA_REFURBISH. The status is sent before the data
 * message. A null result sends NO_DATA and no list update. Either exception maps to NETWORK_ERROR.
 */
private Runnable loadWeiKeItemsTask = new Runnable() {
	@Override
	public void run() {
		try {
			ArrayList<TweetWeiKeDTO> data = null;
			if (appContext.isNewStructCourse()) {
				data = tweetService.loadNewTweetOfWeiKe(appContext.getHost().getId(), 1, limit, newLevelId, newSubjectId, newVersionId, newGradeId, newSchoolId, searchParam, act);
			} else {
				data = tweetService.loadTweetOfWeiKe(appContext.getHost().getId(), 1, limit ,subjectId,grade,levelId,teacherId,searchParam,act);
			}
			if(data == null){
				mHandler.sendEmptyMessage(NO_DATA);
				return;
			}else if(data.size()>limit-1){
				mHandler.sendEmptyMessage(HAS_MORE_DATA_REFURBISH);
			}else{
				mHandler.sendEmptyMessage(NO_MORE_DATA_REFURBISH);
			}
			Message msg = new Message();
			msg.what = LOADING_REFURBISH;
			msg.obj = data;
			mHandler.sendMessage(msg);
		} catch (TweetException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(NETWORK_ERROR);
		}catch(HttpException e){
			e.printStackTrace();
			mHandler.sendEmptyMessage(NETWORK_ERROR);
		}
	}
};
/**
 * currentPage rises before the task is queued, and the task reads it when it runs. From page 1,
 * the first load-more asks for page 2.
 */
private void loadMoreWeiKeItems() {
	currentPage++;
	appContext.getExecutor().execute(loadMoreWeiKeItemsTask);
}
/**
 * A null result here means the list has reached its end, not that it is empty, so it only turns
 * pull-to-load off. Errors send LOADING_MORE_REFURBISH_ERROR, which rolls the page back.
 */
private Runnable loadMoreWeiKeItemsTask = new Runnable() {
	@Override
	public void run() {
		try {
			ArrayList<TweetWeiKeDTO> moreData = null;
			if (appContext.isNewStructCourse()) {
				moreData = tweetService.loadNewTweetOfWeiKe(appContext.getHost().getId(), currentPage, limit, newLevelId, newSubjectId, newVersionId, newGradeId, newSchoolId, searchParam, act);
			} else {
				moreData = tweetService.loadTweetOfWeiKe(appContext.getHost().getId(), currentPage, limit ,subjectId,grade,levelId,teacherId,searchParam,act);
			}
			if(moreData == null){
				mHandler.sendEmptyMessage(NO_MORE_DATA_REFURBISH);
			}else{
				if(moreData.size() > limit-1){
					mHandler.sendEmptyMessage(HAS_MORE_DATA_REFURBISH);
				}else{
					mHandler.sendEmptyMessage(NO_MORE_DATA_REFURBISH);
				}
				Message msg = new Message();
				msg.what = LOADING_MORE_REFURBISH;
				msg.obj = moreData;
				mHandler.sendMessage(msg);
			}
		} catch (TweetException e) {
			mHandler.sendEmptyMessage(LOADING_MORE_REFURBISH_ERROR);
			e.printStackTrace();
		} catch (HttpException e) {
			mHandler.sendEmptyMessage(LOADING_MORE_REFURBISH_ERROR);
			e.printStackTrace();
		}
	}
};

/**
 * Every listed id opens the matching sift screen. Other ids are ignored.
 */
@Override
public void onClick(View v) {
	switch (v.getId()) {
		case R.id.widget_header_tweet_text_operate:
		case R.id.tvGradeSort:
		case R.id.tvSubjectSort:
		case R.id.tvTeacherSort:
		case R.id.tvNewSort:
		case R.id.tvSchoolSort:
			startActivity();
			break;
	}
}

/**
 * New structure sends positions and lists. Old structure sends ClassFlag 1001 and the current
 * DTOs, which may be null. The request code is 0, but onActivityResult branches on the result
 * code.
 */
public void startActivity() {
	if (act != null) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		if (appContext.isNewStructCourse()) {
			intent.setClass(act, NewSiftView.class);
			b.putInt("curLevelIndex", curLevelPos);
			b.putInt("curSubjectIndex", curSubjectPos);
			b.putInt("curVersionIndex", curVersionPos);
			b.putInt("curGradeIndex", curGradePos);
			b.putInt("curSchoolIndex", curSchoolPos);
			b.putSerializable("tempLevel", tempLevelList);
			b.putSerializable("tempSubject", tempSubjectList);
			b.putSerializable("tempVersion", tempVersionList);
			b.putSerializable("tempGrade", tempGradeList);
			b.putSerializable("tempSchool", tempSchoolList);
		} else {
			intent.setClass(act, SiftView.class);
			b.putInt("ClassFlag", 1001);
			b.putParcelable("GradeDTO", gradeDTO);
			b.putParcelable("SubjectDTO", subjectDTO);
			b.putParcelable("TeacherDTO", teacherDTO);
		}
		intent.putExtras(b);
		startActivityForResult(intent, 0);
	}
}

/**
 * A weak reference keeps queued messages from holding the fragment alive. Messages that arrive
 * after it has been collected are dropped.
 */
static class MyHandler extends Handler {
    WeakReference<TweetWeiKeView> reference;
    public MyHandler(TweetWeiKeView activity) {
        reference = new WeakReference<TweetWeiKeView>(activity);
    }

    @Override
    public void handleMessage(android.os.Message msg) {
    	TweetWeiKeView activity = reference.get();
        if (activity == null)return ;
			switch (msg.what) {
			// Ends the refresh spinner, shows the empty state and warns the user.
			case NETWORK_ERROR:
					activity.mListView.stopRefresh();
					activity.updateEmptyStatus(true);
					FoxToast.showWarning(activity.appContext,activity.res.getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
					break;
				// A refresh replaces the whole list with page 1.
				case LOADING_REFURBISH:
					activity.datas.clear();
					activity.datas.addAll((ArrayList<TweetWeiKeDTO>)msg.obj);
					activity.mListView.stopRefresh();
					activity.getAdapter().notifyDataSetChanged();
					break;
				// Load-more appends the next page after the current items.
				case LOADING_MORE_REFURBISH:
					activity.datas.addAll((ArrayList<TweetWeiKeDTO>)msg.obj);
					activity.mListView.stopLoadMore();
					activity.getAdapter().notifyDataSetChanged();
					break;
				// Undoes the rise from loadMoreWeiKeItems. If page 3 fails, currentPage goes back
				// to 2, and the next load-more asks for 3 again.
				case LOADING_MORE_REFURBISH_ERROR:
					activity.currentPage--;
					activity.mListView.setLoadFailed();
					activity.mListView.stopLoadMore();
					break;
				// Shows the empty state. The old rows stay in datas because they are not cleared
				// here.
				case NO_DATA:
					activity.mListView.stopRefresh();
					activity.updateEmptyStatus(true);
					break;
				case NO_MORE_DATA_REFURBISH:
					activity.mListView.disablePullLoad();
					break;
				case HAS_MORE_DATA_REFURBISH:
					activity.mListView.setPullLoadEnable(activity);
					break;
				// Posted by onRefresh so the list jumps to the top while page 1 loads.
				case R.id.VIEW_TWEETS_REFRESH_TOP:
					activity.mListView.setSelection(0);
					break;
				// Finds the first group whose datas holds an entry equal to the posted one under
				// indexOf/equals. It copies that entry's click count, refreshes the adapter and
				// stops. Groups with null datas are skipped.
				case MsgObservable.TYPE_WEIKE_PLAY: // 微课点击数更新
					WeiKeDTO weiKeDTO = (WeiKeDTO)msg.obj;
					Log.e("JF", "CLICKS ADD");
					if (activity.datas != null) {
						for(TweetWeiKeDTO dto : activity.datas){
							if (dto.datas == null) {
								continue;
							}
							int index = dto.datas.indexOf(weiKeDTO);
							if(-1 != index){
								dto.datas.get(index).setClicks(weiKeDTO.getClicks());
								activity.adapter.notifyDataSetChanged();
								break;
							}
						}
					}
					break;
			}
            super.handleMessage(msg);
    }
    
}
/**
 * Built when the field is set up, so it exists before any task or observer callback can post to
 * it.
 */
private MyHandler mHandler = new MyHandler(this);

/**
 * Clears every old-structure filter, both the DTOs sent to SiftView and the ids sent to the
 * service.
 */
void releaseSort() {
	gradeDTO    = null;
	subjectDTO  = null;
	teacherDTO  = null;
	subjectId 	= null;
	grade 		= null;
	levelId 	= null;
	teacherId 	= null;
}

// 清空搜索框
void clearETSearch(){
	// Does not touch the text itself. afterTextChanged calls it once the box becomes empty, and
	// onActivityResult calls it before setting the text to "".
	img_delete.setVisibility(View.GONE);
	btn_search.setVisibility(View.GONE);
	searchParam = null;
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data){
	// A result with no Intent, such as a plain back press, leaves filters and list unchanged.
	if(data == null) return ;
	Bundle b = data.getExtras();
	switch(resultCode){
		case 0:
			// A new filter result drops any active search, so the next load uses only the chosen
			// filters.
			clearETSearch();
			etSearch.setText("");
			gradeDTO    = (GradeDTO)b.get("GradeDTO");
			subjectDTO  = (SubjectDTO)b.get("SubjectDTO");
			teacherDTO  = (TeacherDTO)b.get("TeacherDTO");
			if(gradeDTO!=null){
				tvGradeSort.setVisibility(View.VISIBLE);
				tvGradeSort.setText(gradeDTO.getLevelGradeName());
				grade		= gradeDTO.getGrade();
				levelId		= gradeDTO.getLevelId();
			}else{
				tvGradeSort.setVisibility(View.GONE);
				grade 		= null;
				levelId 	= null;
			}
			if(subjectDTO!=null){
				tvSubjectSort.setVisibility(View.VISIBLE);
				tvSubjectSort.setText(subjectDTO.getSubjectName());
				subjectId 	= subjectDTO.getSubjectId();
			}else{
				tvSubjectSort.setVisibility(View.GONE);
				subjectId 	= null;
			}
			if(teacherDTO!=null){
				tvTeacherSort.setVisibility(View.VISIBLE);
				tvTeacherSort.setText(teacherDTO.getAuthorName());
				teacherId	= teacherDTO.getTeacherId();
			}else{
				tvTeacherSort.setVisibility(View.GONE);
				teacherId 	= null;
			}
			// After the filter fields change, the list reloads with them.
			mListView.startRefresh();
		break;
		// Labels are reused: level goes on tvGradeSort, subject on tvSubjectSort, version on
		// tvTeacherSort, grade on tvNewSort and school on tvSchoolSort. The search text is kept in
		// this branch.
		case 10001: // 点击重新排序 为新结构的课程
			curLevelPos = b.getInt("curLevelIndex");
			curLevel = (SiftDTO)b.getSerializable("curLevel");
			tempLevelList.clear();
			// A missing list leaves the saved list empty rather than keeping the old one.
			if (((ArrayList<SiftDTO>)b.getSerializable("tempLevel")) != null) {
				tempLevelList.addAll(((ArrayList<SiftDTO>)b.getSerializable("tempLevel")));
			}
			if (curLevel != null) {
				tvGradeSort.setVisibility(View.VISIBLE);
				tvGradeSort.setText(curLevel.getName());
				newLevelId		= curLevel.getId();
			} else {
				tvGradeSort.setVisibility(View.GONE);
				newLevelId = null;
			}
			curSubjectPos = b.getInt("curSubjectIndex");
			curSubject = (SiftDTO)b.getSerializable("curSubject");
			tempSubjectList.clear();
			if (((ArrayList<SiftDTO>)b.getSerializable("tempSubject")) != null) {
				tempSubjectList.addAll(((ArrayList<SiftDTO>)b.getSerializable("tempSubject")));
			}
			if (curSubject != null) {
				tvSubjectSort.setVisibility(View.VISIBLE);
				tvSubjectSort.setText(curSubject.getName());
				newSubjectId		= curSubject.getId();
			} else {
				tvSubjectSort.setVisibility(View.GONE);
				newSubjectId = null;
			}
			curVersionPos = b.getInt("curVersionIndex");
			curVersion = (SiftDTO)b.getSerializable("curVersion");
			tempVersionList.clear();
			if (((ArrayList<SiftDTO>)b.getSerializable("tempVersion")) != null) {
				tempVersionList.addAll(((ArrayList<SiftDTO>)b.getSerializable("tempVersion")));
			}
			if (curVersion != null) {
				tvTeacherSort.setVisibility(View.VISIBLE);
				tvTeacherSort.setText(curVersion.getName());
				newVersionId		= curVersion.getId();
			} else {
				tvTeacherSort.setVisibility(View.GONE);
				newVersionId = null;
			}
			curGradePos = b.getInt("curGradeIndex");
			curGrade = (SiftDTO)b.getSerializable("curGrade");
			tempGradeList.clear();
			if (((ArrayList<SiftDTO>)b.getSerializable("tempGrade")) != null) {
				tempGradeList.addAll(((ArrayList<SiftDTO>)b.getSerializable("tempGrade")));
			}
			if (curGrade != null) {
				tvNewSort.setVisibility(View.VISIBLE);
				tvNewSort.setText(curGrade.getName());
				newGradeId		= curGrade.getId();
			} else {
				tvNewSort.setVisibility(View.GONE);
				newGradeId = null;
			}
			curSchoolPos = b.getInt("curSchoolIndex");
			curSchool = (SiftDTO)b.getSerializable("curSchool");
			tempSchoolList.clear();
			if (((ArrayList<SiftDTO>)b.getSerializable("tempSchool")) != null) {
				tempSchoolList.addAll(((ArrayList<SiftDTO>)b.getSerializable("tempSchool")));
			}
			if (curSchool != null) {
				tvSchoolSort.setVisibility(View.VISIBLE);
				tvSchoolSort.setText(curSchool.getName());
				newSchoolId		= curSchool.getId();
			} else {
				tvSchoolSort.setVisibility(View.GONE);
				newSchoolId = null;
			}
			// Falls through into default, which only breaks.
			mListView.startRefresh();
		default :
		break;
	}
}
	
/**
 * 清空搜索内容事件
 */
	private class onClearETSeacherListener implements View.OnClickListener{
	@Override
		public void onClick(View v) {
			etSearch.setText("");
			btn_search.setVisibility(View.VISIBLE);
			btn_search.setText(R.string.cancel);
			mListView.startRefresh();
		}
	}
	
	/**
	 * 根据搜索框内容显示、隐藏\n
	 * 清除按钮和搜索按钮
	 */
	private class onTextWatcher implements TextWatcher{
	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	
		@Override
		public void afterTextChanged(Editable s) {
			if("".equals(s.toString())){
				clearETSearch();
			}else{
				img_delete.setVisibility(View.VISIBLE);
				btn_search.setVisibility(View.VISIBLE);
				btn_search.setText(R.string.search);
			}
		}
	
}

	private class onSeacherListener implements View.OnClickListener{
	
			@Override
			public void onClick(View v) {
				hideSoftInput(v);
				if (btn_search.getText().toString().equals(getString(R.string.search))){
					searchParam = etSearch.getText().toString();
					mListView.startRefresh();
				} 
				displayHeaderView(true);
			}
		}
	
	private class onUploadListener implements View.OnClickListener{
			/**
			 * Uploading opens PublishWeike only when OperAuthorVerify passes. Otherwise the
			 * join-class dialog is shown.
			 */
			@Override
			public void onClick(View v) {
				if(appContext.OperAuthorVerify()){
					startActivity(new Intent(getActivity(),PublishWeike.class).setAction("upload"));
				}else {
					UIhelper.showJoinClassDialog(getActivity(), null);
				}
			}
		}

/**
 * Supplied by the host. While it is null, the search overlay never opens or closes.
 */
private DisplayHeaderViewListener mDisplayHeaderViewListener;

public DisplayHeaderViewListener getDisplayHeaderViewListener() {
	return mDisplayHeaderViewListener;
}

public void setDisplayHeaderViewListener(
		DisplayHeaderViewListener mDisplayHeaderViewListener) {
	this.mDisplayHeaderViewListener = mDisplayHeaderViewListener;
}


/**
 * Keyboard errors are caught and logged so UI handling carries on.
 */
private void hideSoftInput(View v){
	if (imm != null) {
		try {
			imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

private void showSoftInput(){
	if (imm != null) {
		try {
			imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
@Override
public void update(Observable observable, Object data) {
	if (data instanceof Message) {
		Message msg = (Message)data;
		mHandler.removeMessages(msg.what);
		mHandler.sendMessage(msg);
	}
}

@Override
public void onRefresh() {
	currentPage = 1;
	mHandler.sendEmptyMessage(R.id.VIEW_TWEETS_REFRESH_TOP);
	loadWeiKeItems();
	updateEmptyStatus(false);
}

@Override
public void onLoadMore() {
	loadMoreWeiKeItems();
}

@Override
protected int getLayoutResId() {
	return R.layout.tweet_weike_layout;
}

@Override
protected BaseAdapter getAdapter() {
	if(adapter == null)adapter = new PinnedSectionLvAdapter(act, bitmapManager, datas);
	return adapter;
}
}
