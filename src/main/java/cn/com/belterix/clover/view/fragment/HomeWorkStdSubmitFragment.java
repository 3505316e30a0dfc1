/*
 * Shows one student's homework submission and, for a teacher who has not yet corrected it, a
 * correction area with a score field and a recorded voice comment. Data comes either from the
 * fragment arguments, which onCreate turns into dto, or from a background Runnable that posts the
 * result to MyHandler, which then fills the content, attachments, correction area and comment area
 * on the main thread. Submitting a correction runs CorrectHomeworkTask. On success, a fresh
 * fragment is added with only the homework id and score, so it loads the next uncorrected
 * submission itself. The fields length, voice, voicePath and mVoiceItem are shared by the recorder
 * callback, the playback toggle and the player listener.
 */
package cn.com.belterix.clover.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.HomeworkApi;
import cn.com.belterix.clover.album.api.HomeworkApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.common.ActivityManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.homework.bean.HWStudentWorksDTO;
import cn.com.belterix.homework.bean.HomeWorkAttachDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.clover.utils.HtmlImageUtils;
import cn.com.belterix.clover.view.HomeWorkStdSubmitActivity;
import cn.com.belterix.clover.widget.AttachLinearView;
import cn.com.belterix.clover.widget.FleafRecordView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.homework.api.HomeWorkService;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;
import com.media.FoxAudio;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONObject;

public class HomeWorkStdSubmitFragment extends FoxIocFragment implements FleafRecordView.RecordListener{
	private String homeWorkId;
	public TextView annexText;
	private View close;
	private EditText scoreInput;
	private View startRTV;
	@ViewInject(id=R.id.commentvoiceIcon)
	private ImageView voiceIcon;
	@ViewInject(id=R.id.commentvoiceLen)
	private TextView voiceLength;
	int screenWidth;
	private TextView tvContent;
	private ViewSwitcher commentsSwitcher;
	private AppContext appContext;
	HWStudentWorksDTO dto;
	private String homeworkScore;
	private View headerLayoutInfo;
	private BitmapManager bitManager;
	private Resources res;
	@ViewInject(id=R.id.attach_layout)
	private LinearLayout attachLayout;
	private View view;
	private int attachIconSize;
	private AttachLinearView attachLinearView;
	private LoadingDialog dialogLoading;
	/**
	 * Message codes for MyHandler. The loaders and showCorrectTips depend on them, and they must
	 * not clash with the -1000 and -1001 codes that the handler also accepts.
	 */
	private static final int REQUEST_SUSSECC = 1000;
	private static final int REQUEST_ERROR = 1002;
	private static final int NETWORK_ERROR = 1003;
	private static final int CORRECT_FINISHED = 1004;
	@ViewInject(id=R.id.commentVoice)
	private View voicePanel;
	/**
	 * A per-instance lock, so the two loader Runnables of one fragment never run their requests at
	 * the same time.
	 */
	private String obj = new String();
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Holds the playback duration minus one second. onVoiceProgress counts down from it, and
	 * correctHomework sends length+1 to restore the real duration.
	 */
	private long length;
	/**
	 * When false for a teacher, the next uncorrected submission is loaded and the correction area
	 * is built.
	 */
	private boolean isCorrected;
	private InputMethodManager imm;
	private static final int LOAD_UNCORRECT_SUSSECC = 1005;
	@ViewInject(id=R.id.jobScore)
	private TextView scoreTitle;
	@ViewInject(id=R.id.evaluation)
	private TextView evaluationTitle;
	@ViewInject(id=R.id.scoreTv)
	private TextView scoreTv;
	@ViewInject(id=R.id.evaluationTv)
	private TextView evaluationTv;
	@Inject
	private HomeWorkService homeWorkService;
	@Inject
	private HttpUtils httpUtils;
	
	public void setHomeWorkId(String homeWorkId) {
		this.homeWorkId = homeWorkId;
	}
	
	/**
	 * A null score means the homework is not scored: the score row is hidden and a voice comment
	 * becomes mandatory.
	 */
	public void setHomeworkScore(String homeworkScore) {
		this.homeworkScore = homeworkScore;
	}
	public void setCorrect(boolean isCorrected) {
		this.isCorrected= isCorrected;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Kept so the record button can hide the keyboard opened by the score field.
		imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	public void showCorrectTips(String message){
		// Used when the server reports that no submission is left to correct. Confirming returns
		// RESULT_OK and closes the top activity.
		FoxConfirmDialog foxDialog = new FoxConfirmDialog(getActivity(), appContext.getString(R.string.notice_msg), message);
		foxDialog.setCanceledOnTouchOutside(true);
		foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Activity activity = getActivity();
				if (activity != null) {
					activity.setResult(Activity.RESULT_OK);
					ActivityManager.getInstance().finishActivity();
				}
			}
		});
		foxDialog.setPositiveButtonText(R.string.confirm);
		foxDialog.show();
	}
	
	/**
	 * Builds the attachment list for the given answers. The header label appears only when there
	 * is at least one answer, but the AttachLinearView is created in every case, including for a
	 * null or empty list.
	 */
	private void updateAttachView(ArrayList<HomeWorkAttachDTO> answer) {
		
		if(!CollectionUtils.isEmpty(answer)){
			annexText.setVisibility(View.VISIBLE);
			annexText.setText(Html.fromHtml(appContext.getString(R.string.annex_text,answer.size())));
			// With one or two attachments the label loses its drawables and gets no click handler.
			// From three up, each click toggles its selected state and calls expand.
			if(answer.size()<3){
				annexText.setCompoundDrawables(null,null,null,null);
			}else{
				annexText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						annexText.setSelected(!annexText.isSelected());
						attachLinearView.expand();
					}
				});
			}
		}
		// The view receives mHandler, so messages it posts go through MyHandler.
		attachLinearView = new AttachLinearView(appContext,mHandler, answer, attachLayout);
		attachLinearView.setExpandSupport(true);
		attachLinearView.create(httpUtils,attachIconSize);
		attachLinearView.setActivity(getActivity());
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(FoxLayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// Keeps the keyboard hidden on entry and pans the window instead of resizing it when the
		// score field takes focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		view = inflater.inflate(R.layout.homework_std_submit_layout, null);
		tvContent = (TextView)view.findViewById(R.id.homework_content);
		annexText = (TextView)view.findViewById(R.id.annex_text);
		headerLayoutInfo = view.findViewById(R.id.header_layout_info);
		dialogLoading = new LoadingDialog(getActivity());
		dialogLoading.setCanceledOnTouchOutside(false);
		// Touches outside cannot cancel the loading dialog, but a cancel by other means interrupts
		// any attachment work in progress.
		dialogLoading.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(attachLinearView!= null){
					attachLinearView.interrupt(false);
				}
			}
		});
		// dto exists only when the arguments carried a student uid. In that case the page is drawn
		// at once from the arguments without any request.
		if(dto != null ){
			if(StringUtils.isNotBlank(dto.getUid())){
				creatHeaderInfo(dto);
				updateAttachView(dto.getAnswers());
				updateContent(dto.getContent());
				updateCorrectArea(view);
				upadteCommentArea();
			}else{
				headerLayoutInfo.setVisibility(View.GONE);
			}
		}else{
			// Without arguments, the header stays hidden until a loader result arrives, and the
			// request type depends on role and isCorrected.
			showLoadingDialog();
			headerLayoutInfo.setVisibility(View.GONE);
			requestHomeWorks();
		}
		// Binding here is paired with the unbind in onDestroyView. Both use the same lazily
		// created listener instance.
		appContext.bindPlayerListener(getMediaListener());
		return view;
	}
	
	private void updateContent(String content){
		if(StringUtils.isNotBlank(content)){
			tvContent.setVisibility(View.VISIBLE);
			// Newlines become br tags because the text is shown as HTML, where plain line breaks
			// would collapse.
			String s = content.replaceAll("\n", "<br/>");
			buildImageGetter(tvContent,s);
		}else{
			tvContent.setVisibility(View.GONE);
		}
	}
	private void upadteCommentArea() {
		// A teacher sees the student's score and anyone else sees their own score. The row stays
		// hidden when that score is empty.
		if (appContext.getHost().isTeacher()) {
			if (!TextUtils.isEmpty(dto.getStudentScore())) {
				scoreTitle.setVisibility(View.VISIBLE);
				scoreTv.setVisibility(View.VISIBLE);
				scoreTv.setText(appContext.getString(R.string.socre_suffix,
						dto.getStudentScore()));
			}
		} else {
			if (!TextUtils.isEmpty(dto.getMyScore())) {
				scoreTitle.setVisibility(View.VISIBLE);
				scoreTv.setVisibility(View.VISIBLE);
				scoreTv.setText(appContext.getString(R.string.socre_suffix,
						dto.getMyScore()));
			}
		}
		if (!TextUtils.isEmpty(dto.getComment())) {
			evaluationTitle.setVisibility(View.VISIBLE);
			evaluationTv.setVisibility(View.VISIBLE);
			buildImageGetter(evaluationTv,dto.getComment());
		}
		if (voice != null) {
			evaluationTitle.setVisibility(View.VISIBLE);
			voicePanel.setVisibility(View.VISIBLE);
			// Stores one second less than the duration, matching onRecordComplete, so the
			// countdown and the submitted length agree.
			length = voice.getDuration()-1;
			voiceLength.setText(StringUtils.secondsToString((int)voice.getDuration()));
			voicePanel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					playAudio();
				}
			});
		}
	}
	
	@ViewInject(id=R.id.correct)
	private View correct;
	private void updateCorrectArea(View view){
		if(appContext.getHost().isTeacher()){
			if(!isCorrected){
				// startRTV is set only after the stub is inflated. This check keeps a second call
				// from inflating the ViewStub again, which Android does not allow once it has been
				// replaced.
				if(startRTV == null){
					mRecordView.setRecordListener(this);
					View correctContainer = correctHwStup.inflate();
					startRTV = correctContainer.findViewById(R.id.startRecord);
					commentsSwitcher = (ViewSwitcher)correctContainer.findViewById(R.id.commentSwitcher);
					close = correctContainer.findViewById(R.id.close);
					View scorell = correctContainer.findViewById(R.id.scorell);
					TextView scoreTips = (TextView)correctContainer.findViewById(R.id.scoreTips);
					// Without a full mark the score row is hidden. Otherwise the tip shows the
					// maximum, for example a full mark of 100.
					if(homeworkScore == null){
						scorell.setVisibility(View.GONE);
					}else{
						scoreTips.setText(appContext.getString(R.string.full_mark,
								homeworkScore));
					}
					scoreInput = (EditText)correctContainer.findViewById(R.id.scoreInput);
					// These reassignments replace the injected voice views with those inside the
					// correction area, so playback callbacks update the recorded comment from here
					// on.
					voicePanel = correctContainer.findViewById(R.id.item_chat_voice);
					voiceIcon = (ImageView)correctContainer.findViewById(R.id.voiceIcon);
					voiceLength = (TextView)correctContainer.findViewById(R.id.voiceLength);
					startRTV.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							imm.hideSoftInputFromWindow(scoreInput.getWindowToken(), 0); 
							mRecordView.setVisibility(View.VISIBLE);
							// Starting a new recording discards the previous file so that only one
							// recording is kept.
							if(voicePath != null){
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
						@Override
						public void onClick(View v) {
							stopAudio();
							// Closing the recorded comment discards its file and clears voicePath and
							// its voice, so the next recording gets its own. Without a score, the
							// correction then requires a new recording.
							if(voicePath != null){
								FileUtils.deleteFile(voicePath);
								voicePath = null;
								voice = null;
							}
							commentsSwitcher.showPrevious();
						}
					});
					correct.setVisibility(View.VISIBLE);
					correct.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							correctHomework();
						}
					});
				}
			}
		}
	}
	
	private FoxAudio voice;
	private String voicePath;
	private void correctHomework() {
		stopAudio();
		String score=scoreInput.getText().toString();
		// With a full mark set, a score is required and must not exceed it: for example, with a
		// maximum of 100, an input of 120 is cleared and a warning is shown. A voice comment is
		// then optional.
		if(homeworkScore != null){
			Integer maxScore = Integer.parseInt(homeworkScore);
			if(TextUtils.isEmpty(score)){
				FoxToast.showToast(appContext, R.string.warn_fill_in_comments, Toast.LENGTH_SHORT);
				return;
			}
			if(Integer.parseInt(score)>maxScore){
					scoreInput.setText("");
					FoxToast.showToast(appContext, R.string.warn_more_than_max, Toast.LENGTH_SHORT);
					return;
			}
		}else if(voicePath == null){
			FoxToast.showToast(appContext, R.string.warn_fill_in_comments, Toast.LENGTH_SHORT);
			return;
		}
		CorrectHomeworkTask correctTask = new CorrectHomeworkTask();
		correctTask.setFeedListener(new DefaultFeedListener(scoreInput));
		correctTask.setTaskListener(new TaskListener<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				if(result){
					// On a true result, a new fragment is added with no arguments. It therefore
					// has no dto, requests the next uncorrected submission, and shows the tips
					// dialog when none is left.
					HomeWorkStdSubmitActivity hwActivity = (HomeWorkStdSubmitActivity)getActivity();
					if(hwActivity != null){
						HomeWorkStdSubmitFragment fragment = new HomeWorkStdSubmitFragment();
						fragment.setHomeWorkId(homeWorkId);
						fragment.setHomeworkScore(homeworkScore);
						hwActivity.addFragment(fragment);
					}
				}
			}
			@Override
			public void onFailed(HttpConnectException exception) {
				FoxToast.showWarning(appContext, exception.getMessage(), Toast.LENGTH_SHORT);
			}
	    });
		// Task parameters in order are student uid, homework id, voice file path, duration in
		// seconds and score. For example, a 12-second recording stored as length 11 is sent as
		// "12".
		if(voicePath != null){
			correctTask.execute(dto.getUid(),homeWorkId,voicePath,(length+1)+"",score);
		}else{
			correctTask.execute(dto.getUid(),homeWorkId,null,null,score);
		}

	}
	
	private TweetItem mVoiceItem;
	/**
	 * Wraps the audio in a TweetItem with the same id, because the shared player takes TweetItem
	 * sources.
	 */
	void  initSource(FoxAudio autio)
	{
		mVoiceItem = new TweetItem();
		mVoiceItem.setId(autio.getId());
		mVoiceItem.setVoice(autio);
	}
	/**
	 * Toggles playback: a click while anything is playing pauses it; otherwise the current voice
	 * item is bound and started.
	 */
	private void playAudio() {
         if(getMediaPlayerInstance().isPlaying())
        	 getMediaPlayerInstance().pause();
         else
         {
        	 getMediaPlayerInstance().bindAudioSource(mVoiceItem);
        	 getMediaPlayerInstance().play();
         }

	}

	private void stopAudio()
	{
		// The player is app-wide, so this stops whatever it is playing, not only this fragment's
		// comment.
		if(getMediaPlayerInstance().isPlaying())
		{
			getMediaPlayerInstance().stop();
		}
	}
	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance()
	{
		return AppContext.getInstance().getOpenMediaPlayer();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = AppContext.getInstance();
		bitManager = appContext.getBitmapManager();
		res = appContext.getResources();
		attachIconSize = res.getDimensionPixelSize(R.dimen.icon_size_medium);
		Bundle b = getArguments();
		
		// Reads the submission from the arguments. A dto is built only when a non-blank student
		// uid is present, and an audio comment is prepared for playback either way.
		if(b != null){
		  homeWorkId = b.getString("HomeWorkId");
		  ArrayList<HomeWorkAttachDTO> studentWorks = b.getParcelableArrayList("StudentWorks");
		   String uid =  b.getString("StudentUid");
		   String name =  b.getString("StudentName");
		   long dateline = b.getLong("StudentDateline");
		   String count = b.getString("StudentCount");
		   String content = b.getString("content");
		   String comment = b.getString("comment");
		   homeworkScore=b.getString("homeworkScore");
		   String studentScore=b.getString("studentScore");
		   isCorrected = b.getBoolean("correct");
		   voice = (FoxAudio)b.getSerializable("audioComment");
			if(voice != null){
				initSource(voice);
			}
		  if(StringUtils.isNotBlank(uid)){
			  dto = new HWStudentWorksDTO();
			  dto.setUid(uid);
			   dto.setName(name);
			   dto.setDateline(dateline);
			   dto.setCount(count);
			   dto.setContent(content);
			   dto.setAnswers(studentWorks);
			   dto.setHomeworkScore(homeworkScore);
			   dto.setStudentScore(studentScore);
			   dto.setComment(comment);
		  }
		}
	}
	
	private void creatHeaderInfo(HWStudentWorksDTO dto){
		headerLayoutInfo.setVisibility(View.VISIBLE);
        ImageView img_photo = (ImageView)headerLayoutInfo.findViewById(R.id.img_photo);
        ImageView item_conversation_arrow = (ImageView)headerLayoutInfo.findViewById(R.id.item_conversation_arrow);
        item_conversation_arrow.setVisibility(View.GONE);
        TextView tv_date = (TextView)headerLayoutInfo.findViewById(R.id.tv_date);
        TextView tv_name = (TextView)headerLayoutInfo.findViewById(R.id.tv_name);
        bitManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), dto.getUid()), img_photo);
        tv_name.setText(dto.getName());
        // The dateline is in seconds and is multiplied by 1000 to get the milliseconds the date
        // formatter expects.
        String dateStr = DateUtils.getDateToStr(dto.getOrgiDateline()*1000L);
        tv_date.setText(dateStr);
        // The host activity can update its title with the student's name by implementing
        // OnTitleChangedListener.
        if(getActivity() instanceof OnTitleChangedListener){
        	OnTitleChangedListener listener = (OnTitleChangedListener)getActivity();
        	listener.onTitleChanged(dto.getName());
        }
	}
	
	private void requestHomeWorks(){
		// A teacher with uncorrected work asks the server for the next uncorrected submission.
		// Every other case loads this user's own submission data.
		if(appContext.getHost().isTeacher()&&!isCorrected){
			appContext.getExecutor().execute(getUncorrectHomeWorks);
		}else{
			appContext.getExecutor().execute(requestHomeWorksTask);
		}
	}
	private Runnable getUncorrectHomeWorks = new Runnable() {
		@Override
		public void run() {
			// Only one loader runs per fragment at a time. A null response posts REQUEST_ERROR,
			// and an HTTP failure posts NETWORK_ERROR.
			synchronized (obj) {
				try {
					HomeworkApi service = new HomeworkApiImpl();
					String result = service.nextNncorrect(homeWorkId+"");
					if (result!= null) {
						Gson gson = new Gson();
						UncorrectHomework attach = null;
						try {
							attach = gson.fromJson(result, UncorrectHomework.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						// On success the nested submission is posted. A parsed failure posts the
						// server message, which ends correction through showCorrectTips.
						// Unparseable JSON posts nothing, so the loading dialog stays open.
						if (attach != null && attach.isSuccess()) {
							Message msg = new Message();
							msg.what = LOAD_UNCORRECT_SUSSECC;
							msg.obj = attach.homeworkLogMap;
							mHandler.sendMessage(msg);
						} else if (attach != null && !attach.isSuccess()) {
							mHandler.obtainMessage(CORRECT_FINISHED, attach.getMsg()).sendToTarget();
						}
					} else {
						mHandler.sendEmptyMessage(REQUEST_ERROR);
					}

				} catch (HttpException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				}
			}

		}
	};

	private Runnable requestHomeWorksTask = new Runnable() {
		@Override
		public void run() {
			synchronized (obj) {
				try {

					// Loads the submission for the current host id. A null result counts as no
					// data.
					HWStudentWorksDTO tempDatas = homeWorkService.loadHomeWorkAttach(appContext.getHost().getId(), homeWorkId, appContext);
					if (tempDatas != null) {
						Message msg = new Message();
						msg.what = REQUEST_SUSSECC;
						msg.obj = tempDatas;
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

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen interrupts attachment work and silences both attachment audio and the
		// shared player.
		if(attachLinearView != null){
			attachLinearView.interrupt(false);
			attachLinearView.stopAudio();
		}
		stopAudio();
	}
	
	static class MyHandler extends Handler{
		/**
		 * A weak reference, so queued messages do not keep a removed fragment alive. Messages that
		 * arrive after it is collected are ignored.
		 */
		WeakReference<HomeWorkStdSubmitFragment> reference ;
		public MyHandler(HomeWorkStdSubmitFragment activity) {
			reference = new WeakReference<HomeWorkStdSubmitFragment>(activity);
		}
		@Override
		public void handleMessage(Message msg) {	
			HomeWorkStdSubmitFragment activity = reference.get();
			if(activity != null){
				switch (msg.what) {
				// Codes -1000 and -1001 show and hide the loading dialog for other senders holding
				// this handler.
				case -1000:
					activity.showLoadingDialog();
					break;
				case -1001:
					activity.hideLoadingDialog();
					break;
				case REQUEST_SUSSECC:
					HWStudentWorksDTO hw = (HWStudentWorksDTO)msg.obj;
					activity.dto = hw;
					// Only the first audio comment is used. Its suffix, storage path and file name
					// are set before it is wrapped for the player.
					List<FoxAudio> voice = activity.dto.getAudioComment();
					if(!CollectionUtils.isEmpty(voice)){
			             
						activity.voice = voice.get(0);
						activity.voice.setSuffix(activity.voice.getResSuffix());
						activity.voice.setFilePath(Constants.buildFilePath());
						activity.voice.setFileName(activity.voice.getId()+activity.voice.getResSuffix());
					
						activity.initSource(activity.voice);
						
					}
					activity.updateContent(hw.getContent());
					// This path never calls creatHeaderInfo, so the header hidden in onCreateView
					// stays hidden.
					activity.updateAttachView(hw.getAnswer());
					
					activity.updateCorrectArea(activity.view);
					activity.upadteCommentArea();
					activity.hideLoadingDialog();
					
					break;
				case REQUEST_ERROR:
					FoxToast.showToast(activity.appContext, activity.res.getString(R.string.no_data_msg), Toast.LENGTH_SHORT);
					activity.hideLoadingDialog();
					break;
				case NETWORK_ERROR:
					FoxToast.showWarning(activity.appContext,
							activity.res.getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
					activity.hideLoadingDialog();
					break;
				// Shows the server's message in a dialog that closes the activity on confirm.
				// Without a message, only the loading dialog is hidden.
				case CORRECT_FINISHED:
					activity.hideLoadingDialog();
					if(msg.obj != null){
						activity.showCorrectTips(msg.obj.toString());
					}
					break;
				case LOAD_UNCORRECT_SUSSECC:
					HWStudentWorksDTO studentDto = (HWStudentWorksDTO)msg.obj;
					activity.updateContent(studentDto.getContent());
					activity.updateAttachView(studentDto.getAnswers());
					activity.updateCorrectArea(activity.view);
					activity.creatHeaderInfo(studentDto);
					// dto is assigned only after the views are built. correctHomework reads the
					// student uid from it later.
					activity.dto = studentDto;
					activity.hideLoadingDialog();
					break;
				default:
					break;
				}
			}
		}
	}
	private void showLoadingDialog(){
		if(dialogLoading != null){
			dialogLoading.show();
		}
	}
	/**
	 * hide keeps the dialog, so showLoadingDialog can reuse it.
	 */
	private void hideLoadingDialog(){
		if(dialogLoading != null){
			dialogLoading.hide();
		}
	}

	void buildImageGetter(TextView tv,String sources){
		HtmlImageUtils.setHtmlText(tv, sources);
	}
    private class PlayListener implements MediaplayerListener<TweetItem>
    {

		@Override
		public boolean onVoicePrepare() {
			return false;
		}

		@Override
		public boolean onVoiceStart() {
			AnimationDrawable ad = (AnimationDrawable) voiceIcon.getBackground();
			ad.start();
			return true;
		}

		@Override
		public void onVoiceChanged() {
			
		}

		@Override
		public void onVoiceProgress(int seconds) {
			// Shows the remaining time, length minus elapsed seconds. For example, with length 11
			// at 4 seconds the display shows 7. When length is zero or less, the text is left
			// unchanged.
			int progress = -1;
			if(length>0)
			{
				progress = (int) (length - seconds);
			}
			if (progress >= 0) {
				voiceLength.setText(StringUtils.secondsToString(progress));
			}	
		}

		@Override
		public void onVoiceStop(TweetItem t) {
			// When playback stops, the label resets to the full duration and the icon animation
			// returns to its first frame.
			voiceLength.setText(StringUtils.secondsToString((int) voice.getDuration()));
			AnimationDrawable ad = (AnimationDrawable) voiceIcon.getBackground();
			ad.stop();
			ad.selectDrawable(0);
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
    
	private MediaplayerListener<TweetItem> playListener;
	private MediaplayerListener<TweetItem> getMediaListener()
	{
		// Created once, so bindPlayerListener and unbindPlayerListener receive the same instance.
		if(playListener==null)
		{
			playListener = new PlayListener();
		}
		return playListener;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		appContext.unbindPlayerListener(getMediaListener());
	}

	@Override
	public void onRecordComplete(String id, String path, long length) {
		// Keeps length one less than the recorded seconds, as upadteCommentArea does, then
		// switches the panel to the recorded view and shows the full duration.
		this.length = length - 1;
		commentsSwitcher.showNext();
		voicePath = path;
		voiceLength.setText(StringUtils.secondsToString((int)length));
		// A voice object is created only when there is none: none came from the arguments or the
		// server, or closing dropped the last recording's. Otherwise the existing one is reused
		// and overwritten.
		if(voice == null){
			voice = new FoxAudio();
			voice.setSuffix("amr");
			voice.setFileName(id+".amr");
			mVoiceItem = new TweetItem();
			mVoiceItem.setId(id);
		}
		voice.obj = appContext.getString(R.string.sys_voice_from_android, appContext.getDevicesInfo())+".amr";
		voice.setLength(length);
		File file = new File(path);
		// Size in kilobytes rounded to the nearest whole: a 5,000-byte file gives 4.88, stored as
		// 5.
		float voiceSize = Math.round(file.length()/1024.0f);
		voice.setSize(voiceSize);
		voice.setDuration(length);
		voice.setFilePath(Constants.buildFilePath());
		mVoiceItem.setVoice(voice);
	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onkeyBackDown;
		// While the recorder is visible, back is handled by it. Otherwise the activity returns
		// RESULT_OK and is closed, falling back to finish when ActivityManager has no activity to
		// close. The event always counts as consumed.
		if (mRecordView != null && mRecordView.getVisibility()==View.VISIBLE) {
			onkeyBackDown = mRecordView.onkeyBackDown();
		} else {
			Activity activity = getActivity();
			if (activity != null) {
				activity.setResult(Activity.RESULT_OK);
				try {
					ActivityManager.getInstance().finishActivity();
				} catch (NoSuchElementException e) {
					activity.finish();
				}
			}
			onkeyBackDown = true;
		}
		return onkeyBackDown;
	}
	
	
	/**
	 * Static, so it holds no reference to the fragment. It returns true only when the server
	 * response has success true.
	 */
	private static class CorrectHomeworkTask extends BaseTask<String, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			HomeworkApi service = new HomeworkApiImpl();
			try {
				String result = service.correctHomework(params[0], params[1], params[2], params[3], params[4]);
				if(result != null){
					JSONObject json = new JSONObject(result);
					// A false success flag publishes the server's msg, and any exception,
					// including bad JSON, publishes its message.
					if(json.optBoolean("success")){
						return true;
					}else{
						publishProgress(new HttpConnectException(json.getString("msg")));
					}
				}
			}catch(Exception e){
				publishProgress(new HttpConnectException(e.getMessage()));
			}	
			// A null response also ends here with false, and nothing is published.
			return false;
		}
	}
	@ViewInject(id=R.id.correctHwStup) 
	private ViewStub correctHwStup;
	@ViewInject(id=R.id.recordView)
	private FleafRecordView mRecordView;
	@ViewInject(id=R.id.view_tweet_publish_voice_icon)
	private ImageView ivVoiceIcon;

	
	/**
	 * Gson target for the next uncorrected response. The field name must match the JSON key that
	 * holds the submission.
	 */
	static class UncorrectHomework extends MsgResult{
		HWStudentWorksDTO homeworkLogMap;
		
	}
	
	/**
	 * Implemented by host activities that show the student's name in their title.
	 */
	public interface OnTitleChangedListener{
		 public void onTitleChanged(String name);
	}
	
}
