/*
 * Shows one homework item and, for teachers, the students' work on it. onCreate reads the id from
 * the intent extras and asks the presenter for the content. For teachers it also asks for the
 * first page of the student list. The presenter answers through the IHomeworkContentView
 * callbacks: content fills the list header, while student pages replace or extend items. The
 * user's role decides which header controls and bottom buttons are shown. The filter fields,
 * currentPage and homeworkContent are shared by the click handlers, the callbacks and the
 * load-more listener. A submit event from MsgObservable switches the buttons to the submitted
 * state, and leaving the screen returns a result built by setResultIfNeed.
 */
package cn.com.belterix.homework.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.utils.HtmlImageUtils;
import cn.com.belterix.clover.widget.AttachLinearView;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.CopyPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.TweetPlayView;
import cn.com.belterix.homework.adapter.HomeWorkPicGridAdapter;
import cn.com.belterix.homework.adapter.HomeWorkStudentListAdapter;
import cn.com.belterix.homework.bean.HWStudentWorksList;
import cn.com.belterix.homework.bean.HomeWorkAttachDTO;
import cn.com.belterix.homework.bean.HomeWorkContentDTO;
import cn.com.belterix.homework.bean.HomeWorkStudentListDTO;
import cn.com.belterix.homework.bean.HomeworkUploadResult;
import cn.com.belterix.homework.presenter.HomeworkContentPresenter;
import cn.com.belterix.homework.ui.view.IHomeworkContentView;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;

import com.torrevio.view.BaseActivity;
import com.media.FoxAudio;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.elrazo.multiselectalbum.NoScrollGridView;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.ImageLoaderBuilder;
import com.utils.ImageloadingListener;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 作业详情类
 */
public class HomeWorkContentActivity extends BaseActivity implements Observer, IHomeworkContentView{

	public static final int HAS_SUBMIT = 1;
	public static final int NOT_SUBMIT = 0;
	private final static int NO_STAR = 0, STAR = 1;

	/**
	 * Result code set by setResultIfNeed on every normal exit. RESULT_HW_HAD_DELETE is used
	 * instead when the homework was deleted here or was reported as already deleted.
	 */
	public static final int RESULT_HW_CONTENT_VIEW = 1004;
	public static final int RESULT_HW_HAD_DELETE = 1008;
	/**
	 * Read from the "HasCorrected" extra. Only the value 10 makes btnOwnerBecorrected appear, and
	 * only for answered work seen by a student or parent.
	 */
	private int HasCorrected;
	private static final int LOAD_MORE = 272, LOAD_REFREASH = 273;
	
	private RotateImageView headerMore,headerBack;
	private HeaderView headerView;
	private Activity ctx;
	private boolean isTeacher;
	private boolean isStudent;
	private boolean isParent;
	@Bind(R.id.listview)  IXListView listview;
	private HomeWorkStudentListAdapter adapter;
	private AppContext appContext;
	private LoadingWindow mLoading;
	@Bind(R.id.tv_owner_homework)  TextView btnOwnerHomework;
	@Bind(R.id.tv_owner_becorrected)  TextView btnOwnerBecorrected;
	@Bind(R.id.tv_homework_submit)  TextView btnHomeworkSubmit;//提交作业
	@Bind(R.id.rl_bottom_box) RelativeLayout rlBottomBox;
	
	private TextView tvHwContent; // 作业内容
	private TextView tvHomeworkType;//显示标签
	
	private LinearLayout attachLayout; // 底部附件
	private ImageView imgStar; // 星标按钮
	private ImageView ivPortrait;
	private LinearLayout llSubmitSelect; // 切换提交未提交菜单
	private LinearLayout llSubmitBox;
	private Button btnAlreadySubmit,btnNotSubmit,btnSubmitAll,btnSubmitHasCorrect,btnSubmitNotCorrect;
	private TextView homeworkDesTv; // 作业描述
	private TextView tvHomeworkPubTime;
	private TextView tvHomeworkPublisher; // 发布人
	
	private NoScrollGridView gridView;		//附件图片布局
	private HomeWorkPicGridAdapter gridAdapter;
	private NoScrollGridView answerGridView;		//答案图片布局
	private HomeWorkPicGridAdapter answerGridAdapter;
	private ArrayList<HomeWorkAttachDTO> picLists, attachLists,audioWithLength,answerpicLists,answerAttachLists;
	/**
	 * Holds the first audio attachment with a positive duration. That attachment is played in
	 * vVoice and removed from attachLists so it is not also listed as a file.
	 */
	private HomeWorkAttachDTO audioWithLength_first;
	private RelativeLayout rlPictureGallery;
	private TweetPlayView vVoice;
	private TweetItem mVoiceItem;
	private LinearLayout view_voice_container;
	private BitmapManager bitmapManager;
	
	/**
	 * Pages start at 1. LoadMoreListener advances the page, every filter change and every
	 * child-screen result resets it to 1, and onLoadError steps it back.
	 */
	private int currentPage = 1;	//请求的页数
	/**
	 * Both counts come from the loaded content. Not submitted is stdCount minus submitCount, and
	 * submitCount is returned to the caller for teachers.
	 */
	private int submitCount ,stdCount,attachIconSize ;
	/**
	 * 0 means not starred and 1 means starred. The value changes only in onMarkStarSuccess, after
	 * the server accepts the change.
	 */
	private int star;
	private long dateline;
	private InputMethodManager imm;

	private HttpUtils httpUtils;
	private Resources res;
	
	private String homeWorkId;
	/**
	 * Stays null until the content callback runs, and is set to null again if that callback
	 * receives null. The "own homework" click handlers read it directly.
	 */
	private HomeWorkContentDTO homeworkContent;
	//作业批改列表参数
	private int current_list_type = 1;                //1  提交  0  未提交
	private int current_list_correct_type = 2;        //0   未批改  1 批改, 2 全部提交
    //答案区域
	private TextView referenceAnswerTitle;
	private TextView answerTv;
	/**
	 * Set only when the loaded score is not empty. It is forwarded to the student work screen when
	 * a submitted row is tapped.
	 */
	private String homeworkScore;
	private LinearLayout answerAttachLayout;
	AttachLinearView answerAttachLinearView;
	private TextView answerAttachTitle;
	
	TextView emptyText;
	/**
	 * Page size for the student list. A page with fewer rows than this is treated as the last one,
	 * and pull-to-load is turned off.
	 */
	private static final int limit = 20;
	
	private BottomPopuWindow hwOperateWindow;
	/**
	 * Built at field initialisation with this activity as its view. It is therefore ready before
	 * onCreate issues the first request.
	 */
	private HomeworkContentPresenter mPresenter = new HomeworkContentPresenter(this);
	private AttachLinearView attachLinearView;
	
	//返回时是否通知上一页刷新
	private boolean needToRefreshLastPage = false;
	/**
	 * The request is sent before the adapter and list header exist. The header must be built
	 * before initHeader runs, because initHeader sets imgStar and llSubmitSelect, which live
	 * inside that header.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_content_new);
		appContext = AppContext.getInstance();
		ctx = this;
		// The density is cast to int before it is multiplied. A density of 1.5 gives 200 and a
		// density of 3.0 gives 600. onRefresh uses this value as the offset for scrolling the
		// list.
		heightTop = (int)appContext.getResources().getDisplayMetrics().density * 200;
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		res = appContext.getResources();
		bitmapManager = appContext.getBitmapManager();
		isStudent = appContext.getHost().isStudent();
		isParent  = appContext.getHost().isParent();
		isTeacher = appContext.getHost().isTeacher();
		attachIconSize = res.getDimensionPixelSize(R.dimen.icon_size_medium);
		
		// When there are no extras, homeWorkId stays null and star and HasCorrected keep their
		// default of 0.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			homeWorkId = b.getString("HomeWorkId");
			star = b.getInt("Star");
			dateline = b.getLong("dateline");
			HasCorrected = b.getInt("HasCorrected");
		}
		showLoadingDialog();
		mPresenter.requestHomeWorkContent(homeWorkId);
		
		adapter = new HomeWorkStudentListAdapter(this,bitmapManager,httpUtils);
		
		View view = View.inflate(this, R.layout.homework_content_header, null);
		initListHeader(view);
		// The header is added before setAdapter because ListView on older Android versions accepts
		// header views only before an adapter is set.
		listview.addHeaderView(view);
		listview.setDivider(null);
		listview.setAdapter(adapter);
		initHeader(savedInstanceState);
		
		// Only teachers load the student list or get pull-to-load. Students and parents see just
		// the header content.
		if (isTeacher) {
			listview.setPullLoadEnable(new LoadMoreListener());
			mPresenter.requestStudentList(homeWorkId, currentPage, limit, current_list_type, current_list_correct_type);
		}
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows take the first list positions, so a tap on one of them is ignored.
				// With 2 header rows, position 3 maps to items index 1.
				if (position < listview.getHeaderViewsCount()) {
					return;
				}
				HomeWorkStudentListDTO item = items.get(position - listview.getHeaderViewsCount());
				if (current_list_type == 1) {  //提交状态
					Intent intent = new Intent(HomeWorkContentActivity.this, HomeWorkStdWorkActivity.class);
					Bundle b = new Bundle();
					b.putString("HomeWorkId", homeWorkId);
					// homeworkContent stays null until the content load succeeds. A tap before
					// then passes no read resource.
					b.putString("ReadResource", homeworkContent != null ? homeworkContent.getReadResource() : null);
					b.putString("homeworkScore", homeworkScore);
					// The row's hasCorrected value of 1 becomes true, and any other value becomes
					// false.
					b.putBoolean("correct", item.getHasCorrected() == 1 ? true : false);
					b.putString("StudentUid", item.getUid());
					b.putString("StudentName", item.getName());
					long dateLine = item.getDateline();
					b.putLong("StudentDateline", dateLine);
					b.putString("stuHid", item.getStuHid());
					intent.putExtras(b);
					startActivityForResult(intent, 0);
				} else {		//未提交状态 不可点击
					return;
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on the child's resultCode, not on the requestCode. RESULT_OK reloads both
		// the student list and the content, and marks the previous screen for a refresh on exit.
		switch (resultCode) {
			case RESULT_OK:
				// Reloads from page 1, so the list is rebuilt from the first page.
				currentPage = 1;
				mPresenter.requestStudentList(homeWorkId, currentPage, limit, current_list_type, current_list_correct_type);
				needToRefreshLastPage = true;
				showLoadingDialog();
				mPresenter.requestHomeWorkContent(homeWorkId);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}
	private int heightTop;
	
	/**
	 * Looks up every header view and wires the filter buttons. The starting selection of
	 * "submitted" plus "all" matches the initial current_list_type of 1 and
	 * current_list_correct_type of 2.
	 */
	private void initListHeader(View view){
		tvHwContent = (TextView) view.findViewById(R.id.tv_hw_content);
		tvHomeworkType = (TextView) view.findViewById(R.id.tv_homework_type);
		attachLayout = (LinearLayout) view.findViewById(R.id.attach_layout);
		endDate = (TextView)view.findViewById(R.id.end_date);
		referenceAnswerTitle = (TextView)view.findViewById(R.id.referenceAnswer);
		answerTv = (TextView)view.findViewById(R.id.answerTv);
		answerAttachLayout = (LinearLayout)view.findViewById(R.id.answer_attach_layout);
		answerAttachTitle = (TextView)view.findViewById(R.id.answer_attach_title);
		imgStar = (ImageView) view.findViewById(R.id.img_star);
		llSubmitSelect = (LinearLayout) view.findViewById(R.id.ll_submit_select);
		btnAlreadySubmit = (Button) view.findViewById(R.id.btn_already_submit);
		btnNotSubmit = (Button) view.findViewById(R.id.btn_not_submit);
		homeworkDesTv = (TextView) view.findViewById(R.id.tv_des_info);
		tvHomeworkPubTime = (TextView) view.findViewById(R.id.tv_homework_pub_time);
		tvHomeworkPublisher = (TextView) view.findViewById(R.id.tv_homework_teacher);
		ivPortrait = (ImageView)view.findViewById(R.id.iv_portrait);
		
		
		btnSubmitAll = (Button) view.findViewById(R.id.btn_submit_all);
		btnSubmitHasCorrect = (Button) view.findViewById(R.id.btn_submit_hasCorrect);
		btnSubmitNotCorrect = (Button) view.findViewById(R.id.btn_submit_notCorrect);
		llSubmitBox  = (LinearLayout) view.findViewById(R.id.ll_submit_box);
		
		gridView = (NoScrollGridView)view.findViewById(R.id.widget_class_pics_album_gridview);
		ivGridOnlyOne = (ImageView) view.findViewById(R.id.grid_only_one);
		answerGridView = (NoScrollGridView)view.findViewById(R.id.answer_widget_class_pics_album_gridview);
		ivAnswerGridOnlyOne = (ImageView)view.findViewById(R.id.answer_grid_only_one);
		emptyText = (TextView) view.findViewById(R.id.empty_text);
		vVoice = (TweetPlayView) view.findViewById(R.id.view_note_publish_voice_record);
		view_voice_container = (LinearLayout) view.findViewById(R.id.view_voice_container);
		
		llSubmitBox.setVisibility(View.VISIBLE);
		btnAlreadySubmit.setSelected(true);
		btnSubmitAll.setSelected(true);
		btnSubmitHasCorrect.setSelected(false);
		btnSubmitNotCorrect.setSelected(false);
		
		// 提交未提交点击切换
		btnAlreadySubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnAlreadySubmit.setSelected(true);
				btnNotSubmit.setSelected(false);
				current_list_type = 1;
				currentPage = 1;
				mPresenter.requestStudentList(homeWorkId, currentPage, limit, current_list_type,current_list_correct_type);
			}
		});
		// Hides the correction filter and always requests with correction type 2.
		// current_list_correct_type keeps its earlier value, so later refreshes and load-more
		// calls use that value again.
		btnNotSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyText.setVisibility(View.GONE);
				llSubmitBox.setVisibility(View.GONE);
				btnAlreadySubmit.setSelected(false);
				btnNotSubmit.setSelected(true);
				current_list_type = 0;
				currentPage = 1;
				mPresenter.requestStudentList(homeWorkId, currentPage, limit, current_list_type,2);
			}
		});
		
		// Every correction filter also forces the list back to "submitted" (type 1), because
		// correction state applies only to submitted work.
		btnSubmitAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current_list_correct_type = 2;
				btnAlreadySubmit.setSelected(true);
				btnNotSubmit.setSelected(false);
				btnSubmitAll.setSelected(true);
				btnSubmitHasCorrect.setSelected(false);
				btnSubmitNotCorrect.setSelected(false);
				current_list_type = 1;
				currentPage = 1;
				mPresenter.requestStudentList(homeWorkId, currentPage, limit, current_list_type, current_list_correct_type);
			}
		});
		
		btnSubmitHasCorrect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current_list_correct_type = 1;
				btnAlreadySubmit.setSelected(true);
				btnNotSubmit.setSelected(false);
				btnSubmitAll.setSelected(false);
				btnSubmitHasCorrect.setSelected(true);
				btnSubmitNotCorrect.setSelected(false);
				
				current_list_type = 1;
				currentPage = 1;
				mPresenter.requestStudentList(homeWorkId, currentPage, limit, current_list_type, current_list_correct_type);
				
			}
		});
		
		btnSubmitNotCorrect.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				current_list_correct_type = 0;
				btnAlreadySubmit.setSelected(true);
				btnNotSubmit.setSelected(false);
				btnSubmitAll.setSelected(false);
				btnSubmitHasCorrect.setSelected(false);
				btnSubmitNotCorrect.setSelected(true);
				
				current_list_type = 1;
				currentPage = 1;
				mPresenter.requestStudentList(homeWorkId, currentPage, limit, current_list_type, current_list_correct_type);
				
			}
		});
		
		// Opens the caller's own submitted work. It depends on homeworkContent having loaded,
		// since it reads the read resource, end date and end-up flag from it.
		btnOwnerHomework.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("HomeWorkId", homeWorkId);
				b.putString("ReadResource", homeworkContent.getReadResource());
				if (homeworkContent.getEnd() != null ) b.putString("getEnd", homeworkContent.getEnd());
				b.putBoolean("isCanEndUp", homeworkContent.isCanEndUp());
				intent.putExtras(b);
				intent.setClass(getApplicationContext(), HomeWorkStdWorkActivity.class);
				startActivity(intent);
			}
		});

		// A long press on the homework text offers to copy it to the clipboard.
		tvHwContent.setOnLongClickListener(copyLongClickListener);
	}
	
	
	/**
	 * Builds the title bar and sets control visibility by role. Parents and students see the star
	 * and not the submit filter or the more menu. Every other role sees the more menu and the
	 * filter, but not the star.
	 */
	private void initHeader(Bundle savedInstanceState){
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerBack = headerView.getRivBack();
		headerMore = headerView.getRivPlus();
		headerMore.setImageResource(R.drawable.point_more);
		headerView.setTitle(R.string.hw_homework_content_title);
		if(isParent){
			imgStar.setVisibility(View.VISIBLE);
			if(star == 0)
				imgStar.setBackgroundResource(R.drawable.hw_star_default);
			else
				imgStar.setBackgroundResource(R.drawable.hw_star_selected);
			llSubmitSelect.setVisibility(View.GONE);
			headerMore.setVisibility(View.GONE);
		}else if(isStudent){
			headerMore.setVisibility(View.GONE);
			imgStar.setVisibility(View.VISIBLE);
			llSubmitSelect.setVisibility(View.GONE);
			if(star == 0)
				imgStar.setBackgroundResource(R.drawable.hw_star_default);
			else
				imgStar.setBackgroundResource(R.drawable.hw_star_selected);
		}else{
			headerMore.setVisibility(View.VISIBLE);
			imgStar.setVisibility(View.GONE);
			llSubmitSelect.setVisibility(View.VISIBLE);
		}
		
		// The more button opens the operation menu. It is visible only in the branch for roles
		// other than parent and student.
		headerMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showBottomWindow(v);
			}
		});
		
		imgStar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only students can toggle the star, although parents also see it. The request
				// asks for the opposite of the current star value.
				if(isStudent){
					if(star == 0)	//设置星标
						mPresenter.requestMarkStar(homeWorkId, 1);
					else
						mPresenter.requestMarkStar(homeWorkId, 0);
				}
				
			}
		});
		
		// Goes through setResultIfNeed before finishing, the same as the hardware back key.
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResultIfNeed();
				finish();
			}
		});
		
		
	}
	
	/**
	 * Renders HTML content into the TextView through HtmlImageUtils.
	 */
	void buildImageGetter(TextView tv ,String sources){
		HtmlImageUtils.setHtmlText(tv, sources) ;
	}
	
	private TextView endDate;	
	ImageView ivGridOnlyOne;
	ImageView ivAnswerGridOnlyOne;

	/**
	 * Registration happens on every resume. java.util.Observable ignores an observer that is
	 * already registered, so only one registration remains until onDestroy removes it.
	 */
	@Override
    protected void onResume() {
    		super.onResume();
    		MsgObservable.getInstance().addObserver(this);
    }
	
	/**
	 * Creates the menu once and reuses it afterwards. Only the first entry, delete, does anything,
	 * but a tap on any entry dismisses the window.
	 */
	private void showBottomWindow(View view){
		if (null == hwOperateWindow) {
			hwOperateWindow = new BottomPopuWindow(this, view);
			List<String> ops = Arrays.asList(getResources().getStringArray(R.array.operate_homework));
			hwOperateWindow.setInitAdapter(ops);
			hwOperateWindow.setListViewItemListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:
						// Deletion needs confirmation. The loading window stays up until
						// onDeleteHomeworkSuccess or onDeleteHomeworkFailed hides it.
						FoxConfirmDialog	dialog = new FoxConfirmDialog(ctx, R.string.sys_exit_title, R.string.homework_delete_confirm_tip);
							dialog.setPositiveButtonText(R.string.confirm)
									.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											showLoadingDialog();
											mPresenter.doDeleteHomework(homeWorkId);
										}
									});
								dialog.setNegativeButtonText(R.string.cancel)
									.setOnNegativeButtonClickListener(null);
							dialog.show();
						break;
					}
					hwOperateWindow.dismiss();
				}
			});
		}
		hwOperateWindow.show();
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * The student rows currently shown. onRefresh replaces the list, onLoadMore appends to it, and
	 * the row click handler indexes into it.
	 */
	private List<HomeWorkStudentListDTO> items = new ArrayList<HomeWorkStudentListDTO>();
	@Override
	public void onRefresh(HWStudentWorksList result) {
		listview.stopRefresh();
		listview.stopLoadMore();
		adapter.loadCompleted = false;
		List<HomeWorkStudentListDTO> list = null;
		int dataCount;
		if (result.getList() == null) {
			list = new ArrayList<HomeWorkStudentListDTO>();
		} else {
			list = result.getList();
		}
		dataCount = list.size();
		items = list;
		if (dataCount < limit) {
			adapter.loadCompleted = true;
		}
		// An empty "all" list hides the correction filter. An empty "corrected" or "not corrected"
		// list keeps the filter visible, so the user can switch to another filter.
		if (dataCount == 0) {
			if(current_list_correct_type == 2){
				llSubmitBox.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
			}else if(current_list_correct_type == 1){
				emptyText.setVisibility(View.VISIBLE);
				llSubmitBox.setVisibility(View.VISIBLE);
			}else if(current_list_correct_type == 0){
				emptyText.setVisibility(View.VISIBLE);
				llSubmitBox.setVisibility(View.VISIBLE);
			}else{
				llSubmitBox.setVisibility(View.VISIBLE);
			}
			adapter.setList(items, current_list_type);
		} else {
			emptyText.setVisibility(View.GONE);
			// Re-enables pull-to-load, which an earlier short page may have turned off.
			listview.setPullLoadEnable(new LoadMoreListener());
			adapter.setList(items, current_list_type);
			if(current_list_type == 1){
				llSubmitBox.setVisibility(View.VISIBLE);
			}
		}	
		
		if (dataCount < limit) {
			listview.disablePullLoad();
		}
		if (dataCount > 0) {
			// Scrolls so that list position 3 sits below the top by screen height minus heightTop.
			// On a 1920px screen with heightTop 600, it sits 1320px down.
			listview.setSelectionFromTop(3, UIhelper.getScreenHeight()-heightTop);
		}
		
	}

	@Override
	public void onLoadMore(HWStudentWorksList result) {
		listview.stopRefresh();
		listview.stopLoadMore();
		adapter.loadCompleted = false;
		List<HomeWorkStudentListDTO> list = null;
		int dataCount = 0;
		if(result.getList() == null ){
            list = new ArrayList<HomeWorkStudentListDTO>();
        }else{
            list = result.getList();
        }
        dataCount = list.size();
		if (dataCount < limit) {
			listview.disablePullLoad();
			adapter.loadCompleted = true;
			if (dataCount == 0) {
				return;
			} else {
				items.addAll(list);
				adapter.setList(items, current_list_type);
			}
		} else {
			items.addAll(list);
			adapter.setList(items, current_list_type);
		}
	}

	@Override
	public void onLoadError(String message) {
		listview.stopLoadMore();
		// Lets the list footer show a retry state. currentPage is stepped back, so a retry asks
		// for the page that failed again.
		if (currentPage > 1)
			currentPage--;
		listview.setLoadFailed();
		FoxToast.showException(ctx, getResources().getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
	}

	@Override
	public void onLoadHomeworkConentSuccess(HomeWorkContentDTO result) {
		hideLoadingDialog();
		homeworkContent = result;
		if (result != null) {
			if(StringUtils.isEmpty(result.getMessage())){
				updateHomeworkContent(result);
				
			}else{
				showHWDeleted(getResources().getString(R.string.hw_result_deleted));
			}
			
		} else {
			FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
		}

	}

	@Override
	public void onLoadHomeworkConentFailed() {
		hideLoadingDialog();
		FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
		
	}

	@Override
	public void onMarkStarSuccess() {
		if(star == 0){
			imgStar.setBackgroundResource(R.drawable.hw_star_selected);
			star = 1;
		}else{
			star = 0;
			imgStar.setBackgroundResource(R.drawable.hw_star_default);
		}
	}

    
    
	
    /**作业已删除*/
	private FoxConfirmDialog dialogDel;
	/**
	 * Confirming sets RESULT_HW_HAD_DELETE and closes the screen. Cancelling only drops the dialog
	 * reference and leaves the screen open.
	 */
	private void showHWDeleted(String msg){
		dialogDel = new FoxConfirmDialog(this, getResources().getString(
				R.string.sys_exit_title), msg);
		dialogDel.setOnPositiveButtonClickListener(
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								setResult(RESULT_HW_HAD_DELETE, intent);
								dialogDel.hide();
				                finish();
							}
						}).setPositiveButtonText(R.string.btn_dialog_confirm);
		dialogDel.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialogDel != null)
                    dialogDel = null;
            }
        });
		dialogDel.show();
	}
	/**
	 * Set when the end date is "-1" and the content does not allow submitting after the end. Both
	 * submit buttons then show a timeout toast instead of opening the submit screen.
	 */
	private boolean isTimeOut = false;
	
	/**
	 * Fills the header from the loaded content: counts, attachments, voice note, images,
	 * publisher, text, end date, role-dependent buttons, score and answer area. It runs again on
	 * every successful reload, and each run rebuilds the lists and adapters.
	 */
	private void updateHomeworkContent(final HomeWorkContentDTO hw){
		if("english_read".equals(hw.getHomeworkType())){
			tvHomeworkType.setVisibility(View.VISIBLE);
		}
		btnSubmitAll.setText(res.getString(R.string.homework_submit_all) + " " +hw.getSubmitCount());
		// Not-corrected is submitted minus corrected. With 12 submitted and 5 corrected, the
		// buttons read 12, 7 and 5.
		btnSubmitNotCorrect.setText(res.getString(R.string.homework_not_correct)+" " + (hw.getSubmitCount() - hw.getCorrectCount()));
		btnSubmitHasCorrect.setText(res.getString(R.string.homework_has_corrected)+" " + hw.getCorrectCount());
		//分离出图片lists
		picLists = new ArrayList<HomeWorkAttachDTO>();
		attachLists = new ArrayList<HomeWorkAttachDTO>();
		audioWithLength = new ArrayList<HomeWorkAttachDTO>();
		audioWithLength_first = new HomeWorkAttachDTO();
		if(hw.getResList() != null ){
		for (int i = 0; i < hw.getResList().size(); i++) {
				if("audio".equals(hw.getResList().get(i).getFileType()) && hw.getResList().get(i).getDuration() !=0){
					if(hw.getResList().get(i).getDuration() > 0){
						audioWithLength.add(hw.getResList().get(i));
					}
				
				}else{
					if("image".equals(hw.getResList().get(i).getFileType()))
						picLists.add(hw.getResList().get(i));
				}
				attachLists.add(hw.getResList().get(i));
				
			}
		}
		
		// Only the first playable audio is bound to vVoice. Any further audio with a duration
		// stays in attachLists and is shown as an attachment.
		if(audioWithLength.size() >0 ){
			view_voice_container.setVisibility(View.VISIBLE);
			audioWithLength_first = audioWithLength.get(0);
			HomeWorkAttachDTO ss=audioWithLength_first;
			FoxAudio voiceAnswer = new FoxAudio();
			voiceAnswer.setResSuffix(ss.getSuffix());
			// The size text must be a number, because Long.parseLong throws on anything else.
			voiceAnswer.setLength(Long.parseLong(ss.getSize()));
			voiceAnswer.setSuffix(ss.getSuffix());
			voiceAnswer.setId(ss.getId());
			voiceAnswer.setFileName(voiceAnswer.getId()+"."+voiceAnswer.getResSuffix());
			// Duration is given in seconds and stored in milliseconds, so 30 becomes 30000.
			voiceAnswer.setDuration(ss.getDuration()* 1000L);
			String url;
			// A non-empty transPath selects the CDN address. Otherwise the file address is built
			// from the HTTP host and the attachment id.
			if(!StringUtils.isEmpty( ss.getTransPath())){	
				url=Constants.buildAttachCDNUrl(ss);
			}else{
				url = Constants.buildFileUrl(httpUtils.getHost(), ss.getId());
			}
			voiceAnswer.setUrl(url);
			voiceAnswer.setFilePath(Constants.buildFilePath());
			voiceAnswer.setUri(Constants.buildFilePath() + voiceAnswer.getFileName());
			mVoiceItem = new TweetItem();
			mVoiceItem.setId(voiceAnswer.getId());
			mVoiceItem.setVoice(voiceAnswer);
			vVoice.bindListener(mVoiceItem);
			vVoice.setDeleteActionVis(false);
			attachLists.remove(audioWithLength_first);
		}else{
			view_voice_container.setVisibility(View.GONE);
		}
		// Exactly one image uses the standalone ImageView. Zero or several images go to the grid
		// adapter, which then gets an empty or a multi-item list.
		if (picLists.size() == 1){
			ivGridOnlyOne.setVisibility(View.VISIBLE);
			bitmapManager.cancelDisplayTask(ivGridOnlyOne);
			String picUrl = Constants.buildFileUrl(httpUtils.getHost(), picLists.get(0).getResourceId());
			ImageLoaderBuilder builder = new ImageLoaderBuilder();
			builder.build1(R.drawable.half_rect_bg).imageloadingListener(new ImageloadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					int imageWidth = loadedImage.getWidth();
					float screenWidth = UIhelper.getScreenWidth();
					int imageHeight;
					// Wide images are scaled to screen width keeping the aspect ratio, e.g.
					// 2000x1000 on a 1000px screen gives 1000x500. createScaledBitmap scales the
					// whole source to that size.
					if(imageWidth > screenWidth){
						imageWidth = (int) screenWidth;
						imageHeight = (int) (loadedImage.getHeight()*(screenWidth/loadedImage.getWidth()));
						Bitmap bm = Bitmap.createScaledBitmap(loadedImage, imageWidth, imageHeight, true);
						ivGridOnlyOne.setImageBitmap(bm);
					}
				}
			});
			bitmapManager.displayImage(picUrl, ivGridOnlyOne, builder);
			ivGridOnlyOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					origeView(0, picLists);
				}
			});
		}else{
			ivGridOnlyOne.setVisibility(View.GONE);
			gridAdapter = new HomeWorkPicGridAdapter(this);
			gridView.setAdapter(gridAdapter);
			gridAdapter.setGrid(picLists);
			gridAdapter.setListener(new HomeWorkPicGridAdapter.ItemClickListener() {
				@Override
				public void onImgClick(View view, int position) {
					origeView(position, picLists);
				}
			});
		}
		// The publish date is given in seconds and multiplied by 1000 for DateUtils.
		String dateStr = DateUtils.getDateToStr(hw.getPublishDate() * 1000L);
		tvHomeworkPubTime.setText(dateStr);
		tvHomeworkPublisher.setText(hw.getPublishName());
		//加载头像
		bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), hw.getPublishUid()), ivPortrait);
		ivPortrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UIhelper.toSinature(HomeWorkContentActivity.this, hw.getPublishUid(), null, hw.getPublishName());
			}
		});
		
		buildImageGetter(tvHwContent, hw.getContent());
		
		
		submitCount = hw.getSubmitCount();
		stdCount = hw.getStdCount();
		// With 30 students and 12 submissions, the buttons read "已提交12" and "未提交18".
		btnAlreadySubmit.setText("已提交"+submitCount);
		btnNotSubmit.setText("未提交"+(stdCount-submitCount));
		
		// The emptiness check runs before images are removed. A list that held only images
		// therefore still shows attachLayout, with an empty attachment list.
		if (!CollectionUtils.isEmpty(attachLists)) {
			attachLists.removeAll(picLists);
			attachLayout.setVisibility(View.VISIBLE);
			attachLinearView = new AttachLinearView(appContext, mHandler, attachLists, attachLayout);
			attachLinearView.create(httpUtils, attachIconSize);
			attachLinearView.setActivity(this);
		}
		
		
		boolean showSubmit = true;
		// A real end date is shown as text, and "-1" shows the timeout text. A null end date hides
		// the field.
		if (hw.getEnd() != null && !"-1".equals(hw.getEnd())){
			endDate.setText(hw.getEnd());
		}else if("-1".equals(hw.getEnd())){
			if (!hw.isCanEndUp()) {
				showSubmit = false;
				isTimeOut = true;
			}
			endDate.setText(R.string.timeout);
		}else{
			endDate.setVisibility(View.GONE);
		}
		if (showSubmit && hw.getIsAnswered() == 0) {
		}
		
		// Students always get the submit button wired to the do-homework action. It is hidden
		// again below once the work is answered.
		if(isStudent){
			btnHomeworkSubmit.setVisibility(View.VISIBLE);
			btnHomeworkSubmit.setText(R.string.do_homework);
			btnHomeworkSubmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isTimeOut)
						FoxToast.showException(HomeWorkContentActivity.this, R.string.time_out_submit_exception, Toast.LENGTH_SHORT);
					else
						gotoSubmitHomework(hw);
					
				}
			});
			if(1 == hw.getIsAnswered()){//1提交 0未提交
				btnHomeworkSubmit.setVisibility(View.GONE);
			}
		}else{
			// Parents get the upload-for-child button only while the work is unanswered.
			if (isParent && hw.getIsAnswered()==0) {
				btnHomeworkSubmit.setVisibility(View.VISIBLE);
				btnHomeworkSubmit.setText(R.string.upload_homework_4_child);
				btnHomeworkSubmit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (isTimeOut)
							FoxToast.showException(HomeWorkContentActivity.this, R.string.time_out_submit_exception, Toast.LENGTH_SHORT);
						else
							gotoSubmitHomework(hw);
						
					}
				});
			}
		}
		
		//家长&学生端
		if(!isStudent && !isParent){
		    // The three bottom buttons hide for roles other than student and parent.
		    btnOwnerHomework.setVisibility(View.GONE);
            btnOwnerBecorrected.setVisibility(View.GONE);
            btnHomeworkSubmit.setVisibility(View.GONE);
		}else{
		    if(isStudent){
                btnOwnerHomework.setText(R.string.tv_owner_homework);
            }else{
                btnOwnerHomework.setText(R.string.tv_owner_homework);
            }
			// Answered work shows the own-homework button in place of submit. The becorrected
			// button appears only when the HasCorrected extra was 10.
			if(1 == hw.getIsAnswered()){
				btnOwnerHomework.setVisibility(View.VISIBLE);
				btnHomeworkSubmit.setVisibility(View.GONE);
				if(HasCorrected == 10)
					btnOwnerBecorrected.setVisibility(View.VISIBLE);
			}else{
				btnOwnerHomework.setVisibility(View.GONE);
				btnOwnerBecorrected.setVisibility(View.GONE);
				btnHomeworkSubmit.setVisibility(View.VISIBLE);
			}
		}
		// The score is kept for the student work screen and formatted into the HTML description.
		if(!TextUtils.isEmpty(hw.getScore())){
			homeworkScore = hw.getScore();
			homeworkDesTv.setText(Html.fromHtml(getString(R.string.homework_des, hw.getScore())));
		}
		//更新答案区域
		uploadAnswerArea(hw.getReferenceAnswer(),hw.getReferenceAnswerAttachs());
	}
	/**
	 * English reading work that has a read resource opens the reading screen. Everything else,
	 * including English reading work without a resource, opens the general submit screen.
	 */
	private void gotoSubmitHomework(HomeWorkContentDTO hw){
		if("english_read".equals(hw.getHomeworkType()) && !StringUtils.isEmpty(hw.getReadResource())){
			Intent intent = new Intent(this, HomeWorkEnglishReadActivity.class);
			intent.putExtra("HomeWorkId", homeWorkId);
			intent.putExtra("ReadResource", hw.getReadResource());
			intent.putExtra("HomeworkType", hw.getHomeworkType());
			startActivity(intent);
		}else{
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("HomeWorkId", homeWorkId);
			b.putString("HomeworkType", hw.getHomeworkType());
			intent.putExtras(b);
			intent.setClass(this, HomeWorkSubmitActivity.class);
			startActivity(intent);
		}
	}
	/**答案区域*/
	private void uploadAnswerArea(String referenceAnswer ,ArrayList<HomeWorkAttachDTO> referenceAnswerAttachs){
		// Splits the reference answer attachments into images and other files. A null list leaves
		// both empty, which hides the answer images and skips the attachment view.
		answerpicLists = new ArrayList<HomeWorkAttachDTO>();
		answerAttachLists = new ArrayList<HomeWorkAttachDTO>(); 
		if(referenceAnswerAttachs !=null){
			for (int i = 0; i < referenceAnswerAttachs.size(); i++) {
				if("image".equals(referenceAnswerAttachs.get(i).getFileType())){
					answerpicLists.add(referenceAnswerAttachs.get(i));
				}else{
					answerAttachLists.add(referenceAnswerAttachs.get(i));
				}
			}
		}
		//答案图片
		if (answerpicLists.size()>0){
			// One answer image uses the standalone ImageView and scales it to screen width just
			// like the single homework image. Several images use the answer grid.
			if (answerpicLists.size() == 1){
				if (referenceAnswerTitle.getVisibility()== View.GONE){
					referenceAnswerTitle.setVisibility(View.VISIBLE);
					referenceAnswerTitle.setVisibility(View.VISIBLE);
				}		
				ivAnswerGridOnlyOne.setVisibility(View.VISIBLE);
				bitmapManager.cancelDisplayTask(ivAnswerGridOnlyOne);
				String picUrl = Constants.buildFileUrl(httpUtils.getHost(), answerpicLists.get(0).getResourceId());
				ImageLoaderBuilder builder = new ImageLoaderBuilder();
				builder.build1(R.drawable.half_rect_bg).imageloadingListener(new ImageloadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						int imageWidth = loadedImage.getWidth();
						float screenWidth = UIhelper.getScreenWidth();
						int imageHeight;
						if(imageWidth > screenWidth){
							imageWidth = (int) screenWidth;
							imageHeight = (int) (loadedImage.getHeight()*(screenWidth/loadedImage.getWidth()));
							Bitmap bm = Bitmap.createScaledBitmap(loadedImage, imageWidth, imageHeight, true);
							ivAnswerGridOnlyOne.setImageBitmap(bm);
						}
					}
				});
				bitmapManager.displayImage(picUrl, ivAnswerGridOnlyOne, builder);
				ivAnswerGridOnlyOne.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						origeView(0, answerpicLists);
					}
				});
			}else{
				if (referenceAnswerTitle.getVisibility()== View.GONE) referenceAnswerTitle.setVisibility(View.VISIBLE);
				ivAnswerGridOnlyOne.setVisibility(View.GONE);
				answerGridAdapter = new HomeWorkPicGridAdapter(this);
				answerGridAdapter.setGrid(answerpicLists);
				answerGridView.setAdapter(answerGridAdapter);
				answerGridAdapter.setListener(new HomeWorkPicGridAdapter.ItemClickListener() {
					@Override
					public void onImgClick(View view, int position) {
						origeView(position, answerpicLists);
					}
				});
			}
		}else{
			// With no answer images the title is hidden. The text branch below shows it again if a
			// text answer exists.
			referenceAnswerTitle.setVisibility(View.GONE);
		}
		
		//答案文字
		if (!TextUtils.isEmpty(referenceAnswer)){
			referenceAnswerTitle.setVisibility(View.VISIBLE);
			answerTv.setVisibility(View.VISIBLE);
			// The answer goes through StringUtils.replacePTag before it is rendered as HTML.
			String s1=StringUtils.replacePTag(referenceAnswer);
			buildImageGetter(answerTv,s1);
		}
		
		//答案附件
		if (!CollectionUtils.isEmpty(answerAttachLists)) {
			answerAttachTitle.setVisibility(View.VISIBLE);
			answerAttachLayout.setVisibility(View.VISIBLE);
			answerAttachLinearView = new AttachLinearView(appContext, mHandler, answerAttachLists, answerAttachLayout);
			answerAttachLinearView.create(httpUtils, attachIconSize);
			answerAttachLinearView.setActivity(this);
		}
	}
	
	@Override
	public void onDeleteHomeworkSuccess(final Result result) {
		hideLoadingDialog();
		if(result != null){
			if (result.isSuccess()) {
				Intent intent = new Intent();
				setResult(RESULT_HW_HAD_DELETE, intent);
				finish();
			}else{
				FoxToast.showException(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
			}
		}else
			FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
	}
	@Override
	public void onDeleteHomeworkFailed() {
		hideLoadingDialog();
		FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
	}

	@Override
	public void showError(String message) {
		FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
	}
	
	/**
	 * The loading window is created once and reused. mHandler also shows and hides it when an
	 * attachment view sends -1000 or -1001.
	 */
	private void showLoadingDialog(){
		if(mLoading == null){
			mLoading = new LoadingWindow(this, getWindow().getDecorView());
		}
		mLoading.show();
	}
	private void hideLoadingDialog(){
		if(mLoading != null)
			mLoading.dismiss();
	}
	
	/**
	 * Always finishes with RESULT_HW_CONTENT_VIEW. Students return Star and teachers return
	 * SubmitCount, while parents return neither. NeedToRefreshPage is added only after a child
	 * result or a submit event has set it.
	 */
	private void setResultIfNeed() {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		if(isStudent){
			b.putInt("Star", star);
		}else if(isTeacher){
			b.putInt("SubmitCount", submitCount);
		}
		if (needToRefreshLastPage) {
			b.putBoolean("NeedToRefreshPage", needToRefreshLastPage);
		}
		intent.putExtras(b);
		setResult(RESULT_HW_CONTENT_VIEW, intent);
	}
	@Override
	protected void onPause() {
		// Any audio still playing stops when the screen leaves the foreground.
		super.onPause();
		stopAudio();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so that it goes through setResultIfNeed, just like the title
		// bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResultIfNeed();
			finish();
			return true;
		}else
			return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		// Removes the observer that onResume registered, and releases the voice view, attachment
		// downloads and presenter tasks.
		super.onDestroy();
		MsgObservable.getInstance().deleteObserver(this);
		vVoice.unbindListener();
		if(attachLinearView != null){
			attachLinearView.destroyDownload();
		}
		if(answerAttachLinearView != null){
			answerAttachLinearView.destroyDownload();
		}
		mPresenter.clearTasks();
	}

	//提交后通知
	@Override
	public void update(Observable observable, Object data) {
		// TYPE_HOMEWORK_SUBMIT_SUCCESS is the submit-finished event. obj must be a
		// HomeworkUploadResult or the cast throws.
		if (data instanceof Message && ((Message) data).what == MsgObservable.TYPE_HOMEWORK_SUBMIT_SUCCESS) {
			// The buttons switch to the submitted state before obj is cast. The answer area is
			// then rebuilt from the upload result's reference answer.
			updateSubmitStatus();
			HomeworkUploadResult result = (HomeworkUploadResult) ((Message)data).obj;
			needToRefreshLastPage = true;
			btnOwnerBecorrected.setVisibility(View.GONE);
			uploadAnswerArea(result.getReferenceAnswer(),result.getReferenceAnswerAttachs());
		}
	}

	/**
	 * Shows the own-homework button and rewires it. Like the first handler, it reads
	 * homeworkContent, which must have loaded. It also hides and clears the title bar's operate
	 * text.
	 */
	private void updateSubmitStatus(){
		btnOwnerHomework.setVisibility(View.VISIBLE);
		btnHomeworkSubmit.setVisibility(View.GONE);
		   btnOwnerHomework.setOnClickListener(new View.OnClickListener() {
	           @Override
	            public void onClick(View v) {
	                Intent intent = new Intent();
	                Bundle b = new Bundle();
	                b.putString("HomeWorkId", homeWorkId);
	                b.putString("ReadResource", homeworkContent.getReadResource());
	                if (homeworkContent.getEnd() != null ) b.putString("getEnd", homeworkContent.getEnd());
	                b.putBoolean("isCanEndUp", homeworkContent.isCanEndUp());
	                intent.putExtras(b);
	                intent.setClass(HomeWorkContentActivity.this, HomeWorkStdWorkActivity.class);
	                startActivity(intent);
	            }
	        });
		headerView.getOperateTextView().setVisibility(View.GONE);
		headerView.getOperateTextView().setOnClickListener(null);
	}
	

	
	private void showAddVoiceTag(){
		view_voice_container.setVisibility(View.GONE);
	}
	
	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance() {
		// The media player belongs to AppContext and is shared, not owned by this screen.
		// stopAudio only stops it when it is playing.
		return AppContext.getInstance().getOpenMediaPlayer();
	}
	/**
	 * 停止音频播放
	 * */
	private void stopAudio() {
		if (getMediaPlayerInstance().isPlaying()) {
			getMediaPlayerInstance().stop();
		}
	}
	
	/**
	 * 查看原图
	 * */
	private void origeView(int position, ArrayList<HomeWorkAttachDTO> lists) {
		// Builds one gallery entry per image, with a "n/total" subtitle. Three images give "1/3",
		// "2/3" and "3/3", and position picks the image shown first.
		GalleryParam[] params = new GalleryParam[lists.size()];
		for (int i = 0; i < lists.size(); i++) {
			HomeWorkAttachDTO item = lists.get(i);
			GalleryParam param = new GalleryParam();
			param.setSubTitle((i + 1) + "/" + lists.size());
			String url = Constants.buildFileUrl(httpUtils.getHost(), item.getResourceId());
			param.setUrl(url);
			params[i] = param;
		}
		UIhelper.showPicInGallery(this, GalleryType.tweetImages.getType(), position, params);
	}
	
	
	/**
	 * Advances the page before requesting the next rows. onLoadError steps the page back when that
	 * request fails.
	 */
	class LoadMoreListener implements IXListViewLoadMore{
		@Override
		public void onLoadMore() {
			currentPage += 1;
			mPresenter.requestStudentList(homeWorkId, currentPage, limit, current_list_type, current_list_correct_type);
		}
	}
	
	/**
	 * Copies the text of whichever TextView was long-pressed, through the platform clipboard, and
	 * then dismisses the popup.
	 */
	private View.OnLongClickListener copyLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View tv) {
			CopyPopuWindow copyPopuWindow = new CopyPopuWindow(HomeWorkContentActivity.this, tv);
			copyPopuWindow.setDismissListener(new CopyPopuWindow.WindowDismissListener() {
				@Override
				public void dismiss() {
				}
			});
			copyPopuWindow.setTvOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager clipboardManager = (ClipboardManager) HomeWorkContentActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText(((TextView) tv).getText());
					copyPopuWindow.dismiss();
				}
			});
			copyPopuWindow.show();
			return true;
		}
	};
	
	
	/**
	 * Passed to both attachment views. It holds the activity only weakly, so a pending message
	 * does not keep a finished screen alive.
	 */
	private MyHandler mHandler = new MyHandler(this);
	static class MyHandler extends Handler {
		WeakReference<HomeWorkContentActivity> reference;

		public MyHandler(HomeWorkContentActivity activity) {
			reference = new WeakReference<HomeWorkContentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The reference is null after collection. Messages arriving then are dropped.
			HomeWorkContentActivity activity = reference.get();
			if (activity == null) {
				return;
			}
			// -1000 shows the loading window and -1001 hides it. Any other message is ignored.
			switch (msg.what) {
			case -1000:
				activity.showLoadingDialog();
				break;
			case -1001:
				activity.hideLoadingDialog();
				break;
			default:
				break;
			}
		}

	}
	
}
