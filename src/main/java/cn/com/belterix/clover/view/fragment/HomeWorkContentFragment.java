/*
 * Shows one homework item, loads its detail off the UI thread and fills the screen according to
 * the viewer's role. onCreate reads the role flags and the fragment arguments, and onCreateView
 * sets up the header and starts the load on the app executor. The worker posts a Message to
 * MyHandler, which on the main thread calls updateHomeworkContent or shows an error toast or the
 * deleted dialog. For a teacher, updateHomeworkContent also inflates a stub panel for recording a
 * voice comment; onRecordComplete fills voice, voicePath and mVoiceItem, which playAudio and the
 * close button then use. The fragment observes MsgObservable from onResume to onDestroy, so a
 * finished submission can refresh the submit controls and the reference answer.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.homework.bean.HomeWorkAttachDTO;
import cn.com.belterix.homework.bean.HomeWorkContentDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.clover.utils.HtmlImageUtils;
import cn.com.belterix.exam.ExamClassList;
import cn.com.belterix.clover.view.HWAnswerActivity;
import cn.com.belterix.homework.ui.HomeWorkSubmitActivity;
import cn.com.belterix.clover.view.HomeWorkStdSubmitActivity;
import cn.com.belterix.clover.widget.AttachLinearView;
import cn.com.belterix.clover.widget.CopyPopuWindow;
import cn.com.belterix.clover.widget.FleafRecordView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.homework.api.HomeWorkService;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;
import com.media.FoxAudio;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.RotateImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class HomeWorkContentFragment extends FoxIocFragment implements Observer, FleafRecordView.RecordListener{
	/**
	 * Codes for messages from the load worker to MyHandler; RESULT_HW_CONTENT_VIEW and
	 * RESULT_HW_HAD_DELETE are instead passed to setResult as activity result codes.
	 */
	private static final int REQUEST_ERROR=			1002;
	private static final int REQUEST_SUSSECC=		1000;
	private static final int NETWORK_ERROR=			1003;
	/**
	 * Values stored in star; any value other than NO_STAR is drawn as the selected star.
	 */
	private static final int STAR=					1;
	private static final int NO_STAR=				0;
	private static final int RESULT_HW_CONTENT_VIEW=1004;
	private static final int RESULT_HW_HAD_DELETE=1008;
	private static final int RESULT_HW_DELETED=		1005;
	/**
	 * Set by showHWDeleted and cleared again when that dialog is cancelled.
	 */
	private FoxConfirmDialog dialogDel;
	@ViewInject(id = R.id.header_title)
	private TextView titleTv;
	@ViewInject(id=R.id.header_operate)
	private TextView operateTv;
	@ViewInject(id=R.id.tv_hw_content)
	private TextView tvContent;
	@ViewInject(id=R.id.attach_layout)
	private LinearLayout attachLayout;
	@ViewInject(id=R.id.annex_text)
	private TextView annexText;
	@ViewInject(id=R.id.tv_des_info)
	private TextView homeworkDesTv;
	@ViewInject(id=R.id.end_date)
	private TextView endDate;
	@ViewInject(id=R.id.img_star)
	private ImageView imgStar;
	@ViewInject(id=R.id.header_back)
	private RotateImageView headerBack;
	@ViewInject(id=R.id.tv_owner_homework)
	private TextView btnOwnerHomework;
	/**
	 * Inflated at most once, on the first content load for a teacher, guarded by startRTV still
	 * being null.
	 */
	@ViewInject(id = R.id.correctHwStup)
	private ViewStub hwStub;
	@ViewInject(id=R.id.scoreTv)
	private TextView scoreTv;
	@ViewInject(id=R.id.evaluation)
	private TextView evaluationTitle;
	
	@ViewInject(id=R.id.evaluationTv)
	private TextView evaluationTv;
	
	@ViewInject(id=R.id.referenceAnswer)
	private TextView referenceAnswerTitle;
	@ViewInject(id=R.id.answerTv)
	private TextView answerTv;
	
	@ViewInject(id=R.id.answer_attach_layout)
	private LinearLayout answerAttachLayout;
	
	@ViewInject(id=R.id.submit)
	private TextView submit;
	@ViewInject(id=R.id.jobScore)
	private TextView scoreTitle;
	@ViewInject(id=R.id.recordView)
	private FleafRecordView mRecordView;
	@ViewInject(id=R.id.view_tweet_publish_voice_icon)
	private ImageView ivVoiceIcon;
	/**
	 * Set in onActivityCreated and used to hide the keyboard before the recorder opens.
	 */
	private InputMethodManager imm;
	/**
	 * These panel views come from the inflated stub, so they stay null for anyone who is not a
	 * teacher.
	 */
	private ViewSwitcher commentsSwitcher;
	private View startRTV;
	private View close;
	private EditText scoreInput;
	/**
	 * Read from the "Star" argument, toggled by the star icon and handed back to the caller as the
	 * "Star" extra.
	 */
	private int star;
	@Inject
	private HomeWorkService  homeWorkService;
	private String homeWorkId;
	private AppContext appContext;
	private Resources res;
	private int attachIconSize;
	@Inject
	private HttpUtils httpUtils;
	/**
	 * stdCount and submitCount fill the subCountStr format on the header submit label shown to
	 * viewers who are neither student nor parent.
	 */
	private String stdCount;
	private String subCountStr;
	private int submitCount;
	private LoadingWindow mLoading;

	private View voicePanel;
	private ImageView voiceIcon;
	private TextView voiceLength;
	/**
	 * Lock held by the load task for its whole run, so two loads on one fragment never overlap.
	 */
	private String obj =new String();
	/**
	 * Null until content with attachments arrives; onPause checks for null before using it.
	 */
	private AttachLinearView attachLinearView;
	private boolean isStudent;
	private boolean isParent;
	/**
	 * Created with the fragment and passed to each AttachLinearView as well as used by the load
	 * worker.
	 */
	private MyHandler mHandler = new MyHandler(this);

	private boolean isAuthor;
	/**
	 * Set when the deadline has passed and late work is not allowed; the do-homework button checks
	 * it before opening the submit screen.
	 */
	private boolean isTimeOut=false;
	
	
	
	/**
	 * Holds the fragment only weakly, so a message that arrives after the fragment has been
	 * collected is dropped instead of touching it.
	 */
	static class MyHandler extends Handler{
		WeakReference<HomeWorkContentFragment> reference;
		
		public MyHandler(HomeWorkContentFragment activity) {
			reference=new WeakReference<>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			HomeWorkContentFragment activity = reference.get();
			if(activity != null) {
				switch (msg.what) {
				
				// -1000 and -1001 carry no payload; they only show and hide the loading window for
				// whichever sender posts them.
				case -1000:
					activity.showLoadingDialog();
					break;
				case -1001:
					activity.hideLoadingDialog();
					break;
				case REQUEST_SUSSECC:
					activity.hideLoadingDialog();
					// The load worker puts the parsed DTO in obj for this code only.
					HomeWorkContentDTO hw=(HomeWorkContentDTO) msg.obj;
					activity.updateHomeworkContent(hw);
					break;
				case REQUEST_ERROR:
					activity.hideLoadingDialog();
					FoxToast.showToast(activity.appContext, activity.res.getString(R.string.no_data_msg),
							Toast.LENGTH_SHORT);
					break;
					
				// The dialog text is a fixed resource string; the server message carried in
				// msg.obj is not used here.
				case RESULT_HW_DELETED:
					activity.hideLoadingDialog();
					activity.showHWDeleted(activity.res.getString(R.string.hw_result_deleted));
					break;
				case NETWORK_ERROR:
					activity.hideLoadingDialog();
					FoxToast.showWarning(activity.appContext,
							activity.res.getString(R.string.ex_network_error), 
							Toast.LENGTH_SHORT);
					break;
				default:
					break;
				}
			}
			
		}
	}
	/**
	 * 作业结果跳转接口
	 */
	public interface OnChangeListener{
		void onBack(int resultCode, Intent intent);
		void onChangeTitle(String title);
	}
	
	/**
	 * Runs on the main thread from MyHandler after each successful load and lays out every section
	 * from the one DTO.
	 */
	private void updateHomeworkContent(HomeWorkContentDTO hw) {
		buildImageGetter(tvContent,hw.getContent());
		
		if(!CollectionUtils.isEmpty(hw.getResList())){
			// Fewer than three attachments drops the expand arrow and sets no click; three or more
			// make the label expand the list. For example, two files show plainly, five get the
			// expander.
			if(hw.getResList().size()<3){
				annexText.setCompoundDrawables(null, null, null, null);
			}else{
				annexText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						attachLinearView.expand();
					}
				});
			}
			annexText.setVisibility(View.VISIBLE);
           	// The label text is HTML built from the attachment count, e.g. a count of 4 is passed
           	// into R.string.annex_text.
           	annexText.setText(Html.fromHtml(getString(R.string.annex_text,hw.getResList().size())));
            attachLayout.setVisibility(View.VISIBLE);
            attachLinearView = new AttachLinearView(appContext, mHandler, hw.getResList(), attachLayout);
            attachLinearView.create(httpUtils, attachIconSize);
            attachLinearView.setActivity(getActivity());
		}
		
		//提交按钮隐藏
		boolean showSubmit=true;
		// A real end date is shown as-is; "-1" means the deadline has passed and, unless
		// isCanEndUp allows late work, marks isTimeOut; a null end hides the date row.
		if(hw.getEnd() != null && !"-1".equals(hw.getEnd())){
			endDate.setText(hw.getEnd());
		}else if("-1".equals(hw.getEnd())){
			if(!hw.isCanEndUp()){
				showSubmit=false;
				isTimeOut=true;
			}
			endDate.setText(R.string.timeout);
		}else{
			endDate.setVisibility(View.GONE);
		}
		
		if(showSubmit){
			if(hw.getIsAnswered()==0){
			}
		}
		
		
		// Students get a do-homework action in the header, hidden again once the item is answered.
		if(isStudent){
			operateTv.setText(R.string.do_homework);
			operateTv.setVisibility(View.VISIBLE);
			operateTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The timeout is checked at tap time, so it uses the value set by the latest
					// load.
					if(isTimeOut){
						FoxToast.showException(appContext, R.string.time_out_submit_exception, Toast.LENGTH_SHORT);
					}else{
						Intent intent=new Intent();
						Bundle b=new Bundle();
						b.putString("HomeWorkId", homeWorkId);
						intent.putExtras(b);
						intent.setClass(appContext, HomeWorkSubmitActivity.class);
						startActivity(intent);
					}
				}
			});
			if(1==hw.getIsAnswered()){//已提交
				operateTv.setVisibility(View.GONE);
			}
		}
		
		// The view-submission button shows only when the item is answered, labelled as own work
		// for a student and as the child's work for a parent.
		if(isStudent || isParent){
			if(1==hw.getIsAnswered()){//已提交
				if(isStudent){//我的作业
					btnOwnerHomework.setText(R.string.tv_owner_homework);
					btnOwnerHomework.setVisibility(View.VISIBLE);
				}else{//孩子作业
					btnOwnerHomework.setText(R.string.tv_child_homework);
					btnOwnerHomework.setVisibility(View.VISIBLE);
				}
			}else{
				btnOwnerHomework.setVisibility(View.GONE);
			}
		}else {
			btnOwnerHomework.setVisibility(View.GONE);
		}
		
		// The total score line is shown only when the server sends one.
		if(!TextUtils.isEmpty(hw.getScore())){
			homeworkDesTv.setText(Html.fromHtml(getString(R.string.homework_des,hw.getScore())));
		}
		
		

		//设置分数
		if (!TextUtils.isEmpty(hw.getMyScore()) && !isAuthor) {
			// The viewer's score and the teacher's comment are shown only to viewers who did not
			// author the homework.
			scoreTitle.setVisibility(View.VISIBLE);
			scoreTv.setVisibility(View.VISIBLE);
			scoreTv.setText(getString(R.string.socre_suffix, hw.getMyScore()));
		}

		if(!TextUtils.isEmpty(hw.getComment()) && !isAuthor) {
			evaluationTitle.setVisibility(View.VISIBLE);
			evaluationTv.setVisibility(View.VISIBLE);
			buildImageGetter(evaluationTv, hw.getComment());
		}
		
		// The reference answer is filled from the same load; update fills it again after a
		// submission.
		uploadAnswerArea(hw.getReferenceAnswer(), hw.getReferenceAnswerAttachs());
		// startRTV is null only until the stub has been inflated, so a second load skips this
		// block; ViewStub.inflate cannot run twice because the stub leaves its parent.
		if(appContext.getHost().isTeacher() && null==startRTV) {
			//老师身份可以语音点评
			mRecordView.setRecordListener(this);
			View correctContainer=hwStub.inflate();

		    startRTV = correctContainer.findViewById(R.id.startRecord);
		    commentsSwitcher= (ViewSwitcher) correctContainer.findViewById(R.id.commentSwitcher);
		    close= correctContainer.findViewById(R.id.close);
		    scoreInput = (EditText) correctContainer.findViewById(R.id.scoreInput);
		    voicePanel = correctContainer.findViewById(R.id.item_chat_voice) ;
		    voiceIcon = (ImageView) correctContainer.findViewById(R.id.voiceIcon);
		    voiceLength = (TextView) correctContainer.findViewById(R.id.voiceLength);

		    startRTV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The keyboard is hidden and any earlier recording file is deleted before the
					// recorder opens; voicePath keeps its old value until onRecordComplete
					// replaces it.
					imm.hideSoftInputFromWindow(scoreInput.getWindowToken(), 0);
					mRecordView.setVisibility(View.VISIBLE);//语音的界面
					if(voicePath != null) {
						FileUtils.deleteFile(new File(voicePath));
					}
					mRecordView.openRecord();
				}
			});


		    voicePanel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					playAudio();
				}
			});
		 	close.setOnClickListener(new OnClickListener() {
		 		@SuppressWarnings("deprecation")
				@Override
		 		public void onClick(View v) {
		 			stopAudio();
		 			// Closing discards the recording: playback stops, the file is removed and
		 			// voicePath and its voice are cleared, so the next recording gets its own. Then
		 			// the switcher flips back to the record button, undoing the showNext call in
		 			// onRecordComplete.
		 			if(voicePath != null) {
						FileUtils.deleteFile(voicePath);
						voicePath = null;
						voice = null;
					}
		 			commentsSwitcher.showPrevious();
		 		}
		 	});
		}
	}

	/**
	 * Toggles playback on the app player: pauses if it is playing, otherwise binds mVoiceItem from
	 * onRecordComplete and starts it.
	 */
	private void playAudio() {
		if(getMediaPlayerInstance().isPlaying()) {
			getMediaPlayerInstance().pause();
		}else {
			getMediaPlayerInstance().bindAudioSource(mVoiceItem);
			getMediaPlayerInstance().play();
		}
	}

	private void stopAudio() {
		if(getMediaPlayerInstance().isPlaying()){
			getMediaPlayerInstance().stop();
		}
	}

	/**
	 * Taken from AppContext on each call rather than kept in a field.
	 */
	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance() {
		return AppContext.getInstance().getOpenMediaPlayer();
	}
	/**
	 * 提交作业回调
	 */
	void uploadAnswerArea(String referenceAnswer,ArrayList<HomeWorkAttachDTO> referenceAnswerAttachs){
		if(!TextUtils.isEmpty(referenceAnswer)){
			referenceAnswerTitle.setVisibility(View.VISIBLE);
			
			answerTv.setVisibility(View.VISIBLE);
           	buildImageGetter(answerTv,referenceAnswer);
		}
		
		if(referenceAnswerAttachs != null) {

			referenceAnswerTitle.setVisibility(View.VISIBLE);

			answerAttachLayout.setVisibility(View.VISIBLE);
			AttachLinearView answerAttachLinearView = new AttachLinearView(appContext, mHandler, referenceAnswerAttachs, answerAttachLayout);
			answerAttachLinearView.create(httpUtils, attachIconSize);
			answerAttachLinearView.setActivity(getActivity());
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered here and removed only in onDestroy, so submission notices still arrive while
		// the fragment is paused.
		MsgObservable.getInstance().addObserver(this);
	}
	
	void buildImageGetter(TextView tv,String sources){
		// Renders HTML, including images, into the given TextView.
		HtmlImageUtils.setHtmlText(tv, sources);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Role flags are read once here; later role changes do not reach this fragment.
		appContext = AppContext.getInstance();
		res = appContext.getResources();
		isStudent = appContext.getHost().isStudent();
		isParent=appContext.getHost().isParent();
		attachIconSize = res.getDimensionPixelSize(R.dimen.icon_size_medium);
		subCountStr = res.getString(R.string.hw_homework_content_right_title);
		// Missing arguments leave the defaults, so homeWorkId stays null and star stays 0, which
		// is NO_STAR.
		Bundle b=getArguments();
		if(b!=null){
			homeWorkId=b.getString("HomeWorkId");
			stdCount=b.getString("StdCount");
			star=b.getInt("Star");
			isAuthor = b.getBoolean("isAuthor");
			submitCount = b.getInt("submitCount");
		}
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	public View onCreateView(FoxLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initHeader and the listeners below use the injected view fields straight after this
		// inflate.
		View view=inflater.inflate(R.layout.homework_content_layout, null);
		initHeader();
		// The loading window opens before the request; every result code in MyHandler hides it
		// again.
		showLoadingDialog();	
		requestHomeWorks();
		btnOwnerHomework.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("HomeWorkId", homeWorkId);
				intent.putExtras(b);
				intent.setClass(getActivity(), HomeWorkStdSubmitActivity.class);
				startActivity(intent);
			}
		});
		tvContent.setOnLongClickListener(copyLongClickListener);
		// Bound here and unbound in onDestroyView, so playback callbacks reach this fragment only
		// while its view exists.
		appContext.bindPlayerListener(getMediaListener());
		return view;
	}


	/**
	 * Created lazily and then reused, so bind and unbind get the same listener object.
	 */
	private MediaplayerListener<TweetItem> getMediaListener() {
		if(playListener == null) {
			playListener = new PlayListener();
		}
		return playListener;
	}

	private MediaplayerListener<TweetItem> playListener;

	private class PlayListener implements MediaplayerListener<TweetItem>{

		@Override
		public boolean onVoicePrepare() {
			return false;
		}

		@Override
		public boolean onVoiceStart() {
			// The voice icon background must be an AnimationDrawable; voiceIcon comes from the
			// teacher panel only.
			AnimationDrawable ad = (AnimationDrawable) voiceIcon.getBackground();
			ad.start();
			return true;
		}

		@Override
		public void onVoiceChanged() {

		}

		@Override
		public void onVoiceProgress(int seconds) {
			// Counts down from the stored length, which is the recorded length minus one. For a 10
			// s clip length is 9; at seconds 3 the label reads 6, and negative values are skipped.
			int progress = (int) (length - seconds);
			if(progress >= 0){
				voiceLength.setText(StringUtils.secondsToString(progress));
			}
		}

		@Override
		public void onVoiceStop(TweetItem t) {
			AnimationDrawable ad = (AnimationDrawable) voiceIcon.getBackground();
			ad.stop();
		}

		@Override
		public void onVoicePause() {
			AnimationDrawable ad = (AnimationDrawable) voiceIcon.getBackground();
			ad.stop();
		}

		@Override
		public void onVoiceStreamError() {
			FoxToast.showException(getActivity(), R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onkeyBackDown;
		if(mRecordView.getVisibility() == View.VISIBLE) {
			onkeyBackDown = mRecordView.onkeyBackDown();
		}else {
			if(isStudent){
				Intent data = getActivity().getIntent();
				data.putExtra("Star", star);
				getActivity().setResult(RESULT_HW_CONTENT_VIEW, data);
				getActivity().finish();
				return true;
			}
			onkeyBackDown = false;
		}
		return onkeyBackDown;
	}
	
	/**
	 * Students get the star toggle, parents get neither star nor submit label, and all other roles
	 * get the submit count label and a link to the class list.
	 */
	void initHeader(){
		titleTv.setText(R.string.hw_homework_content_title);
		if(isParent){
			imgStar.setVisibility(View.GONE);
		}else if(isStudent){
			imgStar.setVisibility(View.VISIBLE);
			if(star==NO_STAR){
				imgStar.setImageResource(R.drawable.hw_star_default);
			}else{
				imgStar.setImageResource(R.drawable.hw_star_selected);
			}
		}else{
			submit.setVisibility(View.VISIBLE);
			// For example submitCount 12 with no "StdCount" argument formats with "0" as the class
			// size.
			submit.setText(String.format(subCountStr, submitCount, stdCount == null? "0" : stdCount));
			submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle b = new Bundle();
					if(isStudent){
						intent.setClass(appContext, HWAnswerActivity.class);
					}else{
						intent.setClass(appContext, ExamClassList.class);
					}
					b.putBoolean("isHomeWork", true);
		            b.putString("HomeWorkId", homeWorkId);
					intent.putExtras(b);
					startActivity(intent);
				}
			});
			imgStar.setVisibility(View.GONE);
		}
		// The star image and value flip at once and the request runs without waiting; a failed
		// request is only logged, so the screen keeps the new state.
		imgStar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(star==NO_STAR){
					imgStar.setImageResource(R.drawable.hw_star_selected);
					star=1;
				}else{
					imgStar.setImageResource(R.drawable.hw_star_default);
					star=0;
				}
				requestMarkStar(homeWorkId,star);
			}
		});
		
		// The header back button returns the current star value under RESULT_HW_CONTENT_VIEW, the
		// same code the student back key uses.
		headerBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putInt("Star", star);
				intent.putExtras(b);
				getActivity().setResult(RESULT_HW_CONTENT_VIEW, intent);
				getActivity().finish();
			}
		});
	}
	
	private void requestHomeWorks() {
		// Runs the load on the shared app executor, never on the main thread.
		appContext.getExecutor().execute(requestHomeWorksTask);
	}
	
	private Runnable requestHomeWorksTask=new Runnable() {

		@Override
		public void run() {
			synchronized (obj) {
				try {
					HomeWorkContentDTO tempHomeWorkContent = homeWorkService.loadHomeWorkContent(appContext.getHost().getId(),
							homeWorkId,appContext);
					// A null DTO means no data, a DTO carrying a message means the homework was
					// removed, and anything else is content to display.
					if(tempHomeWorkContent!=null){
						Message msg=new Message();
						if(tempHomeWorkContent.getMessage()!=null){
							msg.what=RESULT_HW_DELETED;
							msg.obj=tempHomeWorkContent.getMessage();
							mHandler.sendMessage(msg);
						}else{
							msg.what=REQUEST_SUSSECC;
							msg.obj=tempHomeWorkContent;
							mHandler.sendMessage(msg);
						}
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
	
	private void requestMarkStar(String hwId, int starFlag) {
		appContext.getExecutor().execute(new RequestMarkStar(hwId,starFlag));
	}
	
	/**
	 * Captures the id and flag at tap time, so quick repeated taps each send the value they set.
	 */
	private class RequestMarkStar implements Runnable{
		private String hwId;
		private int starFlag;
		private RequestMarkStar(String hwId, int starFlag) {
			super();
			this.hwId = hwId;
			this.starFlag = starFlag;
		}
		@Override
		public void run() {
			try {
				homeWorkService.markStar(appContext.getHost().getId(), hwId,
						starFlag, appContext);
			} catch (TweetException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}
		}

	}
	@Override
	public void onPause() {
		super.onPause();
		// Attachment playback and downloads are stopped whenever the fragment leaves the
		// foreground.
		if(attachLinearView != null){
			attachLinearView.interrupt(false);
			attachLinearView.stopAudio();
		}
	}
	
	private void showLoadingDialog(){
		// Created on first use and anchored to the activity's decor view, then reused for later
		// shows.
		if(mLoading == null){
			mLoading = new LoadingWindow(getActivity(),getActivity().getWindow().getDecorView());
		}
		mLoading.show();
	}

	private void hideLoadingDialog(){
		mLoading.dismiss();
	}
	
	/**
	 * Confirming returns RESULT_HW_HAD_DELETE and closes the activity; cancelling only drops the
	 * dialog reference.
	 */
	private void showHWDeleted(String msg) {
		dialogDel=new FoxConfirmDialog(getActivity(), getResources().getString(R.string.sys_exit_title), msg);
		dialogDel.setOnPositiveButtonClickListener(new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent=new Intent();
				getActivity().setResult(RESULT_HW_HAD_DELETE, intent);
				dialogDel.hide();
				getActivity().finish();
			}
		}).setPositiveButtonText(R.string.btn_dialog_confirm);
		dialogDel.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(dialogDel!=null){
					dialogDel=null;
				}
				
			}
		});
		dialogDel.show();
	}

	private View.OnLongClickListener copyLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View tv) {
			// The flag is false while the copy popup is open and set back when it is dismissed.
			isLinkViewClick = false;
			final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(getActivity(),tv);
			copyPopuWindow.setDismissListener(new CopyPopuWindow.WindowDismissListener() {
				@Override
				public void dismiss() {
					isLinkViewClick = true;
				}
			});
			copyPopuWindow.setTvOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copies the full text of the long-pressed view through the older android.text
					// ClipboardManager.
					ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText(((TextView)tv).getText());
					copyPopuWindow.dismiss();
				}
			});
			copyPopuWindow.show();
			return true;
		}
	};

	private boolean isLinkViewClick = true;
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the bind in onCreateView.
		appContext.unbindPlayerListener(getMediaListener());
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with addObserver in onResume.
		MsgObservable.getInstance().deleteObserver(this);
	}

	/**
	 * TYPE_HOMEWORK_SUBMIT_SUCCESS from MsgObservable signals that the student's submission
	 * finished. obj must then be an UploadResult, or the cast throws.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof Message){
			if(((Message)data).what == MsgObservable.TYPE_HOMEWORK_SUBMIT_SUCCESS){
				updateSubmitStatus();
				UploadResult result = (UploadResult) ((Message)data).obj;

				uploadAnswerArea(result.referenceAnswer, result.referenceAnswerAttachs);

			}
		}
	}
	
	/**
	 * Swaps the header action for the view-submission button after a submission: the button opens
	 * the submitted work and the do-homework action is hidden and loses its click.
	 */
	private void updateSubmitStatus() {
		btnOwnerHomework.setVisibility(View.VISIBLE);
		btnOwnerHomework.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("HomeWorkId", homeWorkId);
				intent.putExtras(b);
				intent.setClass(getActivity(), HomeWorkStdSubmitActivity.class);
				startActivity(intent);
			}
		});
		operateTv.setVisibility(View.GONE);
		operateTv.setOnClickListener(null);
	}
	/**
	 * Recorded length in seconds minus one, used by onVoiceProgress as the countdown start.
	 */
	private long length;
	/**
	 * Stores the finished recording and switches the panel to playback. The FoxAudio and TweetItem
	 * are created for each recording (closing one drops them), while length, size and path are
	 * refreshed on each call.
	 */
	@Override
	public void onRecordComplete(String id, String path, long length) {
	  // The stored length is one less than reported, while the label shows the full value; e.g. 8
	  // s stores 7 and shows 8.
	  this.length = length - 1;
	  // Flips the panel from the record button to the playback view; the close button flips it
	  // back.
	  commentsSwitcher.showNext();
	  voicePath = path;
	  voiceLength.setText(StringUtils.secondsToString((int) length));
	  if(voice == null) {
			 voice = new FoxAudio();
			 voice.setSuffix("amr");
			 voice.setFileName(id + ".amr");
			 mVoiceItem = new TweetItem();
			 mVoiceItem.setId(id);
		 }
		 // The file name shown to others includes the device info from AppContext and an .amr
		 // ending.
		 voice.obj = getString(R.string.sys_voice_from_android,appContext.getDevicesInfo()) + ".amr";
		 voice.setLength(length);//语音时长

		 File file = new File(path);
		 // Size in KB rounded to the nearest whole number, e.g. 1536 bytes gives 1.5 and rounds to
		 // 2.
		 float voiceSize = Math.round(file.length()/1024f);//音频 文件大小KB

		 voice.setSize(voiceSize);//语音大小
		 voice.setFilePath(Constants.buildFilePath());
		 // The voice is attached to the playback item each time, so playAudio binds the latest
		 // recording.
		 mVoiceItem.setVoice(voice);
	}

	private FoxAudio voice;
	private String voicePath;
	private TweetItem mVoiceItem;
	/**
	 * Payload expected in a submission-success message; update reads its reference answer fields
	 * to fill the answer area.
	 */
	class UploadResult extends MsgResult {
		String referenceAnswer;
		ArrayList<HomeWorkAttachDTO> referenceAnswerAttachs;
	}
}
