/*
 * Shows an exam as a swipeable pager with one fragment per question, picked by question type. init
 * starts a background load through tweetService; mHandler receives the result on the UI thread,
 * refills examCourseDatas, recounts results and rebuilds every page. Submitting runs
 * submitDatasTask, which merges cloze and matching answers into answerDatas, counts answered and
 * unanswered questions, and asks mHandler to show a matching dialog. Confirming there calls
 * respondDatas, which uploads answerDatas in the background; on success all answers are cleared
 * and the questions are reloaded. Question list, cloze list and matching list are shared with
 * AppContext and cleared in onDestroy.
 */
package cn.com.belterix.clover.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.exam.bean.ExamCourseDTO;
import cn.com.belterix.exam.bean.ExamDTO;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.ExamMenu;
import cn.com.belterix.clover.utils.MatchHelper;
import cn.com.belterix.clover.view.fragment.BaseExamFragment;
import cn.com.belterix.clover.view.fragment.BlankFillingFragment;
import cn.com.belterix.clover.view.fragment.EssayQuestionFragment;
import cn.com.belterix.clover.view.fragment.JudgeQuestionFragment;
import cn.com.belterix.clover.view.fragment.MatchingFormatFragment;
import cn.com.belterix.clover.view.fragment.McqFragment;
import cn.com.belterix.clover.view.fragment.SingleOptionFragment;
import cn.com.belterix.clover.widget.AttachLinearView;
import cn.com.belterix.clover.widget.Cloze;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.service.TweetService;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.media.FoxMedia;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.tools.PhoneUtils;
import cn.com.belterix.util.StringUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamQuestionView extends BaseStackActivity {

	/**
	 * Message codes handled by mHandler. The handler also handles the literal codes -1000 and
	 * -1001 for the loading dialog.
	 */
	private static final int INIT_VIEW = 1;
	private static final int NETWORK_ERROR = -1;
	public static final int GO_SHOW_PIC = 10002;
	private static final int NO_DATAS = 10001;
	// 单选题
	private static final int QUESTION_TYPE_DANXUAN = 0;
	// 多选题
	private static final int QUESTION_TYPE_DUOXUAN = 1;
	// 问答题
	private static final int QUESTION_TYPE_WENDA = 2;
	// 填空题
	private static final int QUESTION_TYPE_TIANKONG = 3;
	// 匹配题
	private static final int QUESTION_TYPE_PIPEI = 4;
	// 判断题
	private static final int QUESTION_TYPE_PUANDUAN = 5;

	/**
	 * Submit-flow message codes. QUESTION_NOT_FINISH carries the answered count in arg1.
	 */
	private static final int SUBMIT_FAIL = 1000;
	private static final int SUBMIT_SUCCESS = 1001;
	private static final int QUESTION_NOT_FINISH = 1002; // 没有做完
	private static final int QUESTION_FINISHED = 1003; // 做完了
	private static final int NOT_ANSWER_SUBMIT = 1004; // 全部未做
	/**
	 * Counts of questions whose success field is 1, 0 or another integer. initstatistics
	 * recomputes them from examCourseDatas, and their sum is taken as the number of questions
	 * already graded.
	 */
	int right;
	int wrong;
	int unSure;
	/**
	 * Pixel sizes read from dimension resources in onCreate.
	 */
	int optionRadioSize;
	int optionContentMargin;
	@ViewInject(id = R.id.tvExamName)
	private TextView tvExamName;

	private AppContext appContext;
	private HeaderView headerview;
	private Dialog audioDialog;
	private MediaPlayer mediaPlayer;
	private LoadingDialog dialogLoading;
	private LoadingWindow mWindow;
	private Resources res;

	@ViewInject(id = R.id.pager)
	private ViewPager examPager;
	ExamPagerAdapter pagerAdapter;
	/********************** 题库题目的内容 **************************************/
	private ExamDTO examDTO;
	/**
	 * The same list instance is handed to AppContext.setExamItems in onCreate. For that reason it
	 * is only cleared and refilled, never reassigned, so the shared reference stays current.
	 */
	private ArrayList<ExamCourseDTO> examCourseDatas = new ArrayList<ExamCourseDTO>();
	/**
	 * Running tally of empty answers found by submitDatasTask. Every dialog button and cancel
	 * resets it to 0, so the next submit counts from scratch.
	 */
	private int answerednull = 0;
	private Context mContext;
	/**
	 * Set by setView when some question already has a result and no submission has succeeded in
	 * this session. The give-up dialog reads it to choose the result code.
	 */
	private boolean isAnsweredFlag = false; // 是否有做过题
	/**
	 * Set to true only on SUBMIT_SUCCESS. Together with finishedFlag it decides whether finishing
	 * returns result code 2.
	 */
	private boolean isSubmitedFlag = false; // 是否有提交答案
	private boolean isStudent;
	private boolean isParent;
	/**
	 * Shared with the single-choice, multiple-choice, essay and judge fragments, which write their
	 * answers into it. Cloze and matching answers are merged in at submit time.
	 */
	private ArrayList<QuestionAnswerBean> answerDatas = new ArrayList<QuestionAnswerBean>();
	/**
	 * Receives every background result, so all view changes happen on the UI thread.
	 */
	Handler mHandler = new mHandler(this);
	private TextView btnSubmit;
	private ImageView headerBack;
	private LoadingWindow mLoading;
	private MediaDownloadManager mediaDownloadManager;
	private AttachLinearView attachLinearView;
	private String attachmentPath;

	// 提交结果弹出窗口
	private FoxConfirmDialog dialogSubmitAnswer;
	private FoxConfirmDialog dialogGiveUpAnswer;
	private FoxConfirmDialog dialogContinueAnswer;
	private FoxConfirmDialog dialogFinishedAnswer;
	/**
	 * Taken from AppContext in init, so fragments and this activity see the same objects. They are
	 * cleared after a successful submit and in onDestroy.
	 */
	private ArrayList<Cloze> listblank;
	private ArrayList<MatchHelper> listmatch;
	/**
	 * Passed back to the caller in the result intent so it can tell which exam changed.
	 */
	private int examPosition;
	private String noticeMsg;
	private String submitStr;
	/**
	 * True when the viewer is a student and fewer questions have a result than there are
	 * questions. While true, the submit button shows and leaving asks for confirmation.
	 */
	private boolean finishedFlag;
	/**
	 * Read from the intent. It picks the header variant and is passed to every question fragment.
	 */
	private boolean studentFlag;
	/**
	 * Identifies whose exam is loaded when the host is neither a student nor a parent.
	 */
	private long uid;
	
	ExamMenu examMenu;
	
	@Inject
	private HttpUtils httpUtils;
	@Inject
	private TweetService tweetService;
	
	
	/**
	 * Order matters here: res must be set before init, which reads a string from it. init queues
	 * the load before pagerAdapter exists. That is fine because the load's INIT_VIEW message is
	 * handled on the UI thread only after onCreate returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_question_layout);
		appContext = (AppContext) getApplication();
		appContext.setExamItems(examCourseDatas);
		mediaDownloadManager = MediaDownloadManager.getInstance(this);
		isStudent = appContext.getHost().isStudent();
		isParent = appContext.getHost().isParent();
		mContext = getApplicationContext();
		dialogLoading = new LoadingDialog(this);
		dialogLoading.setCanceledOnTouchOutside(false);
		// Cancelling the loading dialog interrupts any attachment work in attachLinearView.
		dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (attachLinearView != null) {
					attachLinearView.interrupt(false);
				}
			}
		});
		
		res = appContext.getResources();
		optionRadioSize = res.getDimensionPixelSize(R.dimen.exam_option_size);
		optionContentMargin = res.getDimensionPixelSize(R.dimen.exam_option_margin_top);

		Bundle b = this.getIntent().getExtras();
		// Without extras, examDTO stays null and init starts no load, so the pager stays empty.
		if (b != null) {
			examDTO = b.getParcelable("ExamDTO");
			examPosition = b.getInt("POSITION");
			studentFlag = b.getBoolean("StudentFlag");
			uid = b.getLong("UID");
		}

		init();

		initHeaderview(savedInstanceState);
		pagerAdapter = new ExamPagerAdapter(getSupportFragmentManager());
		examPager.setAdapter(pagerAdapter);
		
	}
	
	/**
	 * Builds the header bar. When studentFlag is set, the exam variant adds a close button wired
	 * to resertStack. The submit button starts hidden and only setView shows it.
	 */
	private void initHeaderview(Bundle savedInstanceState) {
		if(studentFlag){
			headerview = new HeaderView(this, ViewType.FROM_EXAM);
			headerview.onCreate(savedInstanceState);
			headerview.getTvClose().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					resertStack();
				}
			});
		}else{
			headerview = new HeaderView(this);
			headerview.onCreate(savedInstanceState);
		}
		headerview.setTitle(R.string.titile_exam_question_header);
		
		btnSubmit = headerview.getOperateTextView();
		btnSubmit.setText(R.string.tv_submit);
		btnSubmit.setVisibility(View.GONE);

		headerBack = headerview.getRivBack();

		TextView option = headerview.getOptionTv();
		option.setVisibility(View.VISIBLE);
		option.setText(R.string.nav_text);
		option.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The menu is created once and refreshed on later taps. The current statistics are
				// pushed before every show; the last argument is true for any student or parent
				// viewer.
				if(examMenu == null){
					examMenu = new ExamMenu(ExamQuestionView.this, v);
					examMenu.setOnItemClickListener(menuItemListener);
				}else{
					examMenu.refreshData();
				}
				examMenu.initstatistics(right, wrong, unSure, studentFlag || isStudent || isParent);
				examMenu.show();
			}
		});

		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A student with ungraded questions must confirm leaving. Otherwise, after a
				// successful submission with everything graded, result code 2 with the exam
				// position tells the caller to refresh.
				if (finishedFlag && isStudent) {// student with unanswered questions
					showDialogGiveUpAnswer();
				} else {
					if (isSubmitedFlag && !finishedFlag) {
						Intent intent = new Intent();
						intent.putExtra("POSITION", examPosition);
						setResult(2, intent);
					}
					finish();
				}
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitDatas();
			}
		});
	}

	/**
	 * Needs res already set.
	 */
	public void init() {
		noticeMsg = res.getString(R.string.notice_msg);
		listblank = appContext.getListblank();
		listmatch = appContext.getListmatcher();
		if (examDTO != null) {
			showLoadingView();
			requestQueContentList();
		}
	}
	
	/**
	 * Created lazily over the whole window and reused for later loads. hideLoadingView relies on
	 * this having run once, which init ensures before the first request.
	 */
	private void showLoadingView(){
		if(mLoading == null){
			mLoading = new LoadingWindow(this, getWindow().getDecorView());
		}
		mLoading.show();
	}
	
	private void hideLoadingView(){
		mLoading.dismiss();
	}

	private void requestQueContentList() {
		appContext.getExecutor().execute(requestQueContentTask);
	}

	/**
	 * Runs on the AppContext executor. Students and parents load with the host id, anyone else
	 * with uid. A non-empty list goes to INIT_VIEW, a null or empty list to NO_DATAS, and either
	 * exception type to NETWORK_ERROR.
	 */
	private Runnable requestQueContentTask = new Runnable() {
		@Override
		public void run() {
			try {
				ArrayList<ExamCourseDTO> tempExamCourseDatas;
				if(isStudent || isParent){
					tempExamCourseDatas = tweetService.loadExam(appContext.getHost().getId(), examDTO.getId(), ExamQuestionView.this);
				}else{
					tempExamCourseDatas = tweetService.loadExam(String.valueOf(uid), examDTO.getId(), ExamQuestionView.this);
				}
				
				if (tempExamCourseDatas != null && tempExamCourseDatas.size() > 0) {
					mHandler.obtainMessage(INIT_VIEW, tempExamCourseDatas).sendToTarget();
				} else {
					mHandler.sendEmptyMessage(NO_DATAS);
				}
			} catch (TweetException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(NETWORK_ERROR);
			} catch (HttpException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(NETWORK_ERROR);
			}
		}
	};
	/**
	 * Called after questions load. notifyDataSetChanged forces every page to be recreated.
	 * Example: 10 questions with 4 graded gives answer 4, so a student sees the submit button and
	 * finishedFlag becomes true. With all 10 graded, the button is hidden.
	 */
	public void setView() {
		initstatistics();
		pagerAdapter.notifyDataSetChanged();
		int answer = right + wrong + unSure;
		if (answer > 0 && !isSubmitedFlag) {
			isAnsweredFlag = true;
		}
		if (isStudent && answer < examCourseDatas.size()) {
			btnSubmit.setVisibility(View.VISIBLE);
			finishedFlag = true;
		} else {
			btnSubmit.setVisibility(View.GONE);
			finishedFlag = false;
		}
	}
	
	/**
	 * Parses a decimal string and truncates toward zero, so "12.0" gives 12. Null or empty gives
	 * 0. Any other non-numeric text throws NumberFormatException.
	 */
	private int strDoubleToInteger(String strDouble) {
		return StringUtils.isEmpty(strDouble) ? 0 : ((int) (Double.valueOf(strDouble).doubleValue() / 1.0));
	}
	
	/**
	 * Same truncation without the empty check, returning text, so "12.0" becomes "12". An empty or
	 * non-numeric id throws NumberFormatException.
	 */
	private String strDoubleToStr(String strDouble) {
		return String.valueOf(((int) (Double.valueOf(strDouble).doubleValue() / 1.0)));
	}

	/**
	 * Runs the task directly on the calling UI thread, not the executor. Its outcome still reaches
	 * the UI through mHandler.
	 */
	private void submitDatas() {
		submitDatasTask.run();
	}

	private Runnable submitDatasTask = new Runnable() {
		@Override
		public void run() {
			// A cloze answer is kept only if its blanks' "text" values joined together are
			// non-empty. An answer already in answerDatas (by equals) is replaced at the same
			// index, so the order is kept.
			if (!listblank.isEmpty()) {
				for (Cloze cloze : listblank) {
					@SuppressWarnings("unchecked")
					List<Map<String, String>> listMap = (List<Map<String, String>>) cloze.getAnswerBean().getAnswer();
					StringBuffer sb = new StringBuffer();
					int mapSize = listMap.size();
					for (int i = 0; i < mapSize; i++) {
						sb.append(listMap.get(i).get("text"));
					}
					if (!"".equals(sb.toString())) {
						if (!answerDatas.contains(cloze.getAnswerBean()))
							answerDatas.add(cloze.getAnswerBean());
					    else{
					    	int index = answerDatas.indexOf(cloze.getAnswerBean());
					    	answerDatas.remove(index);
					    	answerDatas.add(index, cloze.getAnswerBean());
					    }
					}
				}
			}
			// Matching answers merge the same way; null beans are skipped.
			if (!listmatch.isEmpty()) {
				for (MatchHelper mv : listmatch) {
					if (mv.getAnswerBean() != null) {
						if (!answerDatas.contains(mv.getAnswerBean()))
							answerDatas.add(mv.getAnswerBean());
						else{
							int index = answerDatas.indexOf(mv.getAnswerBean());
					    	answerDatas.remove(index);
					    	answerDatas.add(index, mv.getAnswerBean());
						}
							
					}
				}
			}
			// Counts entries whose answer is null or the empty string. Those entries stay in the
			// list until respondDatasTask removes them.
			for (int i = answerDatas.size()-1; i > -1; i--) {
				if (answerDatas.get(i).getAnswer() == null
						|| "".equals(answerDatas.get(i).getAnswer())) {
					answerednull++;
				}
			}
			// Example: 10 questions, 5 entries of which 1 is empty, and right+wrong+unSure = 3.
			// Then answeredSize = 4 and unAnswerSize = 10 - 4 - 3 = 3, so QUESTION_NOT_FINISH is
			// sent with arg1 = 4.
			int answeredSize = answerDatas.size() - answerednull;
			int unAnswerSize = examCourseDatas.size() - answeredSize - right - wrong - unSure;
			// The zero-unanswered case is checked first, so a fully covered exam goes to the
			// finish dialog even when no new answers were given.
			if (unAnswerSize == 0) { // 全部都做完了
				mHandler.sendEmptyMessage(QUESTION_FINISHED);
			} else if (answeredSize == 0) { // 全部都没有做就点了提交
				mHandler.sendEmptyMessage(NOT_ANSWER_SUBMIT);
			} else {
				// The resource is a format string taking the answered and unanswered counts, in
				// that order.
				String resSubmitStr = mContext.getResources().getString(
						R.string.submit_msg_info);
				submitStr = String.format(resSubmitStr, answeredSize,
						unAnswerSize);

				Message msg = new Message();
				msg.arg1 = answeredSize;
				msg.what = QUESTION_NOT_FINISH;
				mHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Queues the upload, then covers the pager with a loading window. The window is created once;
	 * SUBMIT_SUCCESS and SUBMIT_FAIL dismiss it.
	 */
	private void respondDatas() {
		appContext.getExecutor().execute(respondDatasTask);

		if(mWindow == null){
			mWindow = new LoadingWindow(this, examPager);
		}

		mWindow.show();
	}

	/**
	 * Removes empty answers from the shared list, iterating backwards so removals don't shift
	 * indexes still to visit. If nothing is left, it returns without contacting the server.
	 */
	private Runnable respondDatasTask = new Runnable() {
		@Override
		public void run() {
			try {
				for (int i = answerDatas.size()-1; i > -1; i--) {
					if (answerDatas.get(i).getAnswer() == null
							|| "".equals(answerDatas.get(i).getAnswer())) {
						 answerDatas.remove(i);
					}
				}
				if(answerDatas.size() == 0) return;
				String resutlStr = tweetService.submitAnswerDatas(appContext.getHost().getId(), 
						answerDatas, examDTO.getId(), ExamQuestionView.this);
				// Only a "result" value of exactly "success" counts as success. Any other value,
				// unparsable JSON or any thrown exception sends SUBMIT_FAIL. A null response sends
				// no message.
				if (resutlStr != null) {
					try {
						JSONObject jo = new JSONObject(resutlStr);
						String result = jo.optString("result").toString();
						jo.optInt("isDone");
						if (result != null
								&& "success".equals(result)) {
							mHandler.sendEmptyMessage(SUBMIT_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(SUBMIT_FAIL);
						}
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(SUBMIT_FAIL);
						e.printStackTrace();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				mHandler.sendEmptyMessage(SUBMIT_FAIL);
			}
		}
	};

	/**
	 * Resets and recounts from each question's success field. Empty means ungraded and is skipped;
	 * 1 counts as right, 0 as wrong, any other integer as unSure. Non-numeric text throws
	 * NumberFormatException.
	 */
	private void initstatistics() {
		right = 0;
		wrong = 0;
		unSure = 0;
		for (ExamCourseDTO exam : examCourseDatas) {
			if (!TextUtils.isEmpty(exam.getSuccess())) {
				int r = Integer.parseInt(exam.getSuccess());
				if (r == 1) {
					right++;
				} else if(r == 0) {
					wrong++;
				} else {
					unSure++;
				}
			}
		}
	}
	
	/**
	 * result is the answered count from QUESTION_NOT_FINISH; the positive button submits only when
	 * it is non-zero. Every way out resets answerednull. Cancel also drops the field so onDestroy
	 * skips it.
	 */
	private void showDialog(String msgStr, final int result) {
		dialogSubmitAnswer = new FoxConfirmDialog(ExamQuestionView.this, noticeMsg, msgStr);
		dialogSubmitAnswer
		.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (result != 0) {
					respondDatas();
				}
				answerednull = 0;
				dialogSubmitAnswer.hide();
			}
		})
		.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				answerednull = 0;
				dialogSubmitAnswer.hide();
			}
		}).setPositiveButtonText(R.string.sys_delete_now)
		.setNegativeButtonText(R.string.sys_delete_cancel);
		dialogSubmitAnswer.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				answerednull = 0;
				if (dialogSubmitAnswer != null) {
					dialogSubmitAnswer = null;
				}
			}
		});
		dialogSubmitAnswer.show();
	}

	/**
	 * Shows the warning toast for the given string resource.
	 */
	private void networkError(int risd) {
		FoxToast.showWarning(this, risd, Toast.LENGTH_SHORT);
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
	 * Stops any audio in attachLinearView first. The id goes through strDoubleToStr for every
	 * type, so it must be numeric text. Images are sent to mHandler as GO_SHOW_PIC, which rebuilds
	 * the URL from resId. Audio is downloaded before playing. Other types do nothing beyond this.
	 */
	public void loadAttachFile(String type, String id, String name,
			String suffix, String transPath) {
		if (attachLinearView != null) {
			attachLinearView.stopAudio();
		}
		String resId = String.valueOf(id);
		String url = Constants.buildFileUrl(httpUtils.getHost(), strDoubleToStr(resId));
		if (type.equals("image")) {
			Message msg = new Message();
			Map<String, String> m = new HashMap<String, String>();
			m.put("url", url);
			m.put("resId", resId);
			msg.what = GO_SHOW_PIC;
			msg.obj = m;
			mHandler.sendMessage(msg);
		} else if (type.equals("audio")) {
			showLoadingDialog();
			FoxMedia foxMedia = new FoxMedia();
			foxMedia.setFileName(name);
			foxMedia.setDownloadState(0);
			foxMedia.setId(id);
			foxMedia.obj = id;
			foxMedia.setFilePath(Constants.buildAudioPath());
			// A non-blank transPath is appended to the VFS base URL and keeps its suffix;
			// otherwise the URL is built from the host and the id. mContext is the application
			// context, which is the AppContext.
			if (StringUtils.isNotBlank(transPath)) {
				foxMedia.setUrl(new StringBuilder(
						String.valueOf(((AppContext) mContext).getVfsUrl())).append(transPath)
						.toString());
				foxMedia.setSuffix(suffix);
			} else {
				foxMedia.setUrl(Constants.buildAudioUrl(
						httpUtils.getHost(), (String) foxMedia.obj));
			}
			mediaDownloadManager
					.setOnMediaDownloadListener(new MediaDownloadManager.OnMediaDownloadListener() {
						// Whether the file was just downloaded or already existed, the local URI
						// is stored and playback starts on the UI thread.
						@Override
						public void onMediaDownloaded(Object foxMedia) {
							attachmentPath = ((FoxMedia) foxMedia).getUri();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideLoadingDialog();
									showAudioDialog();
									playAudio();
								}
							});
						}

						@Override
						public void onMediaAlreadyExist(Object foxMedia) {
							Log.e("zs", "onMediaAlreadyExist()..");
							attachmentPath = ((FoxMedia) foxMedia).getUri();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideLoadingDialog();
									showAudioDialog();
									playAudio();
								}
							});
						}
					});
			mediaDownloadManager.download(foxMedia);
		}

	}

	/**
	 * Jumps the pager to the question chosen in the navigation menu.
	 */
	private AdapterView.OnItemClickListener menuItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			examPager.setCurrentItem(position);
		}

	};

	/**
	 * Clears the shared lists held by AppContext so the next exam screen starts empty, and
	 * detaches the question list from it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialogGiveUpAnswer != null) {
			dialogGiveUpAnswer.dismiss();
			dialogGiveUpAnswer = null;
		}
		if (dialogContinueAnswer != null) {
			dialogContinueAnswer.dismiss();
			dialogContinueAnswer = null;
		}
		if (dialogFinishedAnswer != null) {
			dialogFinishedAnswer.dismiss();
			dialogFinishedAnswer = null;
		}
		if (dialogSubmitAnswer != null) {
			dialogSubmitAnswer.dismiss();
			dialogSubmitAnswer = null;
		}
		examCourseDatas.clear();
		appContext.setExamItems(null);
		appContext.getExamViews().clear();
		appContext.getListblank().clear();
		appContext.getListmatcher().clear();
	}

	/**
	 * Drops the support library's saved fragment state, so a recreated activity doesn't restore
	 * old question fragments. Pages come back only from freshly loaded data.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.remove("android:support:fragments");
	}

	/**
	 * 放弃退出
	 */
	private void showDialogGiveUpAnswer() {
		// Confirmed leaving returns result code 1 only if a submission succeeded and no graded
		// answers remained before it.
		dialogGiveUpAnswer = new FoxConfirmDialog(ExamQuestionView.this, R.string.sys_exit_title, R.string.dialog_giveup_content);
		dialogGiveUpAnswer
		.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (isSubmitedFlag && !isAnsweredFlag) {
					Intent intent = new Intent();
					intent.putExtra("POSITION", examPosition);
					setResult(1, intent);
				}
				finish();
				dialogGiveUpAnswer.hide();
			}
		})
		.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				answerednull = 0;
				dialogGiveUpAnswer.hide();
			}
		}).setPositiveButtonText(R.string.sys_delete_now)
		.setNegativeButtonText(R.string.sys_delete_cancel);
		dialogGiveUpAnswer.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				answerednull = 0;
				if (dialogGiveUpAnswer != null) {
					dialogGiveUpAnswer = null;
				}
			}
		});
		dialogGiveUpAnswer.show();
	}

	/**
	 * 继续作答
	 */
	private void showContinueAnswer() {
		// Has a single confirm button that just closes it. Shown when submit is tapped with
		// nothing answered.
		dialogContinueAnswer = new FoxConfirmDialog(ExamQuestionView.this, R.string.sys_exit_title, R.string.dialog_continue_content);
		dialogContinueAnswer
		.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				answerednull = 0;
				dialogContinueAnswer.hide();
			}
		}).setPositiveButtonText(R.string.btn_dialog_confirm);
		dialogContinueAnswer.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				answerednull = 0;
				if (dialogContinueAnswer != null) {
					dialogContinueAnswer = null;
				}
			}
		});
		dialogContinueAnswer.show();
	}

	/**
	 * 完成提交
	 */
	private void showQueFinishDialog() {
		// Shown when no question remains unanswered. Confirming uploads the answers.
		dialogFinishedAnswer = new FoxConfirmDialog(ExamQuestionView.this, R.string.sys_exit_title, R.string.dialog_finished_content);
		dialogFinishedAnswer
		.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				respondDatas();
				answerednull = 0;
				dialogFinishedAnswer.hide();
			}
		})
		.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				answerednull = 0;
				dialogFinishedAnswer.hide();
			}
		}).setPositiveButtonText(R.string.sys_delete_now)
		.setNegativeButtonText(R.string.sys_delete_cancel);
		dialogFinishedAnswer.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				answerednull = 0;
				if (dialogFinishedAnswer != null) {
					dialogFinishedAnswer = null;
				}
			}
		});
		dialogFinishedAnswer.show();
	}

	/**
	 * Back mirrors the header's back button. It returns false after handling, so the default back
	 * handling doesn't run as well.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (finishedFlag && isStudent) {
				showDialogGiveUpAnswer();
			} else {
				if (isSubmitedFlag && !finishedFlag) {
					Intent intent = new Intent();
					intent.putExtra("POSITION", examPosition);
					setResult(2, intent);
				}
				finish();
			}
			result = false;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * The dialog is built once, but its listeners are set again on every show. Any dismissal,
	 * including the stop button, stops playback.
	 */
	private void showAudioDialog() {
		if (audioDialog == null) {
			audioDialog = new Dialog(this, R.style.Updatedialog);
			audioDialog.setContentView(R.layout.dialog_playing_attach_audio);
			audioDialog.setCanceledOnTouchOutside(false);
		}
		audioDialog.findViewById(R.id.btn_dialog_playing_audio_stop)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						stopAudio();
						audioDialog.dismiss();
					}
				});
		audioDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				stopAudio();
			}
		});
		audioDialog.show();
	}

	private void showLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.show();
		}
	}

	private void hideLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.hide();
		}
	}

	/**
	 * The player and its listeners are created once. Later calls reset it so a new file can be
	 * set. Completion closes the dialog and stops playback; an error only closes the dialog.
	 */
	private void playAudio() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (audioDialog != null) {
						audioDialog.dismiss();
					}
					stopAudio();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (audioDialog != null) {
						audioDialog.dismiss();
					}
					return false;
				}
			});
		} else {
			mediaPlayer.reset();
		}
		if (mediaPlayer.isPlaying()) {
			stopAudio();
		} else {
			try {
				// Argument, security and state errors just stop playback. An unreadable file also
				// shows a broken-audio warning and closes the dialog.
				PhoneUtils.playAudio(mediaPlayer, attachmentPath);
			} catch (IllegalArgumentException e) {
				stopAudio();
				e.printStackTrace();
			} catch (SecurityException e) {
				stopAudio();
				e.printStackTrace();
			} catch (IllegalStateException e) {
				stopAudio();
				e.printStackTrace();
			} catch (IOException e) {
				FoxToast.showWarning(appContext,
						R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
				if (audioDialog != null) {
					audioDialog.dismiss();
					stopAudio();
				}
				e.printStackTrace();
			}
		}
	}

	private void stopAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	/**
	 * Leaving the screen stops playback here and in the attachment view, and closes the audio
	 * dialog.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.e("zs", "onPause()...");
		stopAudio();
		if (audioDialog != null) {
			audioDialog.dismiss();
		}
		if (attachLinearView != null) {
			attachLinearView.stopAudio();
			attachLinearView.interrupt(false);
		}
	}

	/**
	 * One page per entry in examCourseDatas. Pages are built by question type.
	 */
	private class ExamPagerAdapter extends FragmentStatePagerAdapter {

		private int mChildCount;
		
		public ExamPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {
			final ExamCourseDTO exam = examCourseDatas.get(position);
			// The question type is parsed from text. A type outside 0 to 5 makes create return
			// null.
			int type = Integer.valueOf(exam.getQuestionType());
			return create(type, position);
		}

		@Override
		public int getCount() {
			return examCourseDatas.size();
		}
		
		private Fragment create(int type, int position){
			BaseExamFragment fragment = null;
			switch (type) {
			case QUESTION_TYPE_DANXUAN:
				// Only these four fragment types get answerDatas. Cloze and matching fragments are
				// given none; their answers are gathered from listblank and listmatch at submit.
				fragment = SingleOptionFragment.newInstance(position, studentFlag, answerDatas);
				break;
			case QUESTION_TYPE_DUOXUAN:
				fragment = McqFragment.newInstance(position, studentFlag, answerDatas);
				break;
			case QUESTION_TYPE_WENDA:
				fragment = EssayQuestionFragment.newInstance(position, studentFlag, answerDatas);
				break;
			case QUESTION_TYPE_TIANKONG:
				fragment = BlankFillingFragment.newInstance(position, studentFlag);
				break;
			case QUESTION_TYPE_PIPEI:
				fragment = MatchingFormatFragment.newInstance(position, studentFlag);
				break;
			case QUESTION_TYPE_PUANDUAN:
				fragment = JudgeQuestionFragment.newInstance(position, studentFlag, answerDatas);
				break;
			}
			return fragment;
		}
		
		/**
		 * Records the page count at the moment of a refresh. getItemPosition uses it to discard
		 * every page that existed before.
		 */
		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}
		
		/**
		 * For the next mChildCount queries it returns POSITION_NONE, forcing the pager to recreate
		 * those fragments. Example: with 5 pages, the next 5 calls each return POSITION_NONE.
		 */
		@Override
		public int getItemPosition(Object object) {
			if(mChildCount>0){
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
	}

	/**
	 * Static with a weak reference, so queued messages don't keep a finished activity alive.
	 * Messages arriving after the activity is collected are dropped.
	 */
	static class mHandler extends Handler {

		
		WeakReference<ExamQuestionView> reference;
		
		public mHandler(ExamQuestionView activity) {
			reference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ExamQuestionView activity = reference.get();
			if (activity != null) {
				switch (msg.what) {
				// Refills the shared list in place, then shows the exam name and rebuilds the
				// pages.
				case INIT_VIEW:
					activity.examCourseDatas.clear();
					@SuppressWarnings("unchecked")
					ArrayList<ExamCourseDTO> examItems = (ArrayList<ExamCourseDTO>) msg.obj;
					activity.examCourseDatas.addAll(examItems);
					activity.hideLoadingView();
					activity.headerview.setTitle(String.valueOf(activity.examDTO
							.getExamName()));
					activity.setView();

					break;
				case NO_DATAS:
					activity.hideLoadingView();
					activity.btnSubmit.setVisibility(View.GONE);
					activity.networkError(R.string.no_data_msg);
					break;
				case NETWORK_ERROR:
					activity.hideLoadingView();
					activity.networkError(R.string.ex_network_error);
					break;
				// Opens the image in the gallery at index 0 with the rebuilt URL as thumbnail. Any
				// exception is only printed.
				case GO_SHOW_PIC:
					try {
						if (msg.obj != null) {
							@SuppressWarnings("unchecked")
							Map<String, String> mapMsg = (Map<String, String>) msg.obj;
							String url = Constants.buildFileUrl(activity.httpUtils.getHost(), activity.strDoubleToStr(mapMsg.get("resId")));
							GalleryParam param = new GalleryParam();
							param.setThumbUrl(url);
							UIhelper.showPicInGallery(activity, GalleryType.tweetImages.getType(), 0, param);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Everything answered is discarded and the pager emptied before the reload, so the
				// reloaded questions show their new results.
				case SUBMIT_SUCCESS:
					// 提交成功后清空答案并重新请求数据
					activity.listblank.clear();
					activity.listmatch.clear();
					activity.answerDatas.clear();
					activity.examCourseDatas.clear();
					activity.appContext.getExamViews().clear();
					activity.pagerAdapter.notifyDataSetChanged();
					activity.requestQueContentList();
					activity.isSubmitedFlag = true;
					activity.mWindow.dismiss();
					break;
				case SUBMIT_FAIL:
					FoxToast.showToast(activity, R.string.fail_msg,
							Toast.LENGTH_SHORT);
					activity.mWindow.dismiss();
					break;
				case QUESTION_NOT_FINISH:
					int answerCount = msg.arg1;
					activity.showDialog(activity.submitStr, answerCount);
					break;
				case QUESTION_FINISHED:
					activity.showQueFinishDialog();
					break;
				case NOT_ANSWER_SUBMIT:
					activity.showContinueAnswer();
					break;
				// Show and hide the attachment loading dialog.
				case -1000: // 开始更新
					activity.showLoadingDialog();
					break;
				case -1001: // 更新结束
					activity.hideLoadingDialog();
					break;
				default:
					break;
				}
			}
		}
	}
	
}
