/*
 * Shows one student's submitted homework and, for a teacher, lets them correct it. onCreate reads
 * the role flags and the arguments, and onCreateView inflates the layout and starts a load through
 * the presenter. The presenter answers through onRequestHomeworkSuccess or
 * onRequestUncorrectSuccess, which store the result in dto and then fill the screen with
 * updateHeader, updateUserInfo, updateStuHomeworkContent, updateCorrectArea and
 * updateBottomOperate in that order. The bottom-bar dialogs and the record view fill textComment,
 * score and voicePath, and EditImageActivity marks entries of desResourceIds as edited;
 * correctHomework sends all of these to the presenter. After a correction, an excellent mark or a
 * reject, the host activity is flagged and the next student's fragment can be added. Students and
 * parents get a resubmit action in the header instead of the correction tools.
 */
package cn.com.belterix.homework.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.ActivityManager;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.utils.HtmlImageUtils;
import cn.com.belterix.clover.widget.AttachLinearView;
import cn.com.belterix.clover.widget.FleafRecordView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.TweetPlayView;
import cn.com.belterix.editimage.EditImageActivity;
import cn.com.belterix.editimage.EditImageBean;
import cn.com.belterix.homework.adapter.HomeWorkPicGridAdapter;
import cn.com.belterix.homework.bean.HWStudentWorksDTO;
import cn.com.belterix.homework.bean.HomeWorkAttachDTO;
import cn.com.belterix.homework.bean.HomeWorkUncorrectResult;
import cn.com.belterix.homework.presenter.HomeworkStdWorkPresenter;
import cn.com.belterix.homework.ui.view.IHomeworkStdWorkView;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.MathUtils;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseFragment;
import com.media.FoxAudio;
import com.elrazo.multiselectalbum.NoScrollGridView;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.ImageLoaderBuilder;
import com.utils.ImageloadingListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the presenter's view callbacks. Each callback hides the loading dialog, whether or
 * not that request showed it.
 */
public class HomeWorkStdWorkFragment extends BaseFragment implements IHomeworkStdWorkView {
	
	@Bind(R.id.recordView) FleafRecordView mRecordView;//录音界面
	@Bind(R.id.ll_bottom_operate)LinearLayout llBottomOperate;//教师端底部操作区域
	@Bind(R.id.tv_operate_excellent) TextView tvOperateExcellent;
	@Bind(R.id.tv_operate_voice) TextView tvOperateVoice;
	@Bind(R.id.tv_operate_word)TextView tvOperateWord;
	@Bind(R.id.tv_operate_reject) TextView tvOperateReject;
	@Bind(R.id.tv_operate_score) TextView tvOperateScore;
	//作业批改显示区域
	@Bind(R.id.tv_show_correct_title) TextView tvShowCorrectTitle;//批改标题
	@Bind(R.id.ll_show_correct_score) LinearLayout llShowCorrectScore;//分数显示区域
	@Bind(R.id.tv_show_correct_score) TextView tvShowCorrectScore;
	@Bind(R.id.rl_show_correct_comment) RelativeLayout rlShowCorrectComment;//批注区域
	@Bind(R.id.tv_show_correct_text_comment) TextView tvShowCorrectTextComment;//文字批注
	@Bind(R.id.ll_show_correct_audio_commment) LinearLayout llShowCorrectAudioCommment;//语音批注
	/**
	 * Plays the teacher's voice comment, which is either the last audio comment loaded from the
	 * server or a clip just recorded in mRecordView.
	 */
	@Bind(R.id.record_view) TweetPlayView vVoice;//语音播放控件
	@Bind(R.id.rl_show_correct_reject) RelativeLayout rlShowCorrectReject;//驳回区域
	@Bind(R.id.tv_show_correct_reject_title) TextView tvShowCorrectRejectTitle;
	@Bind(R.id.tv_show_correct_reject_content) TextView tvShowCorrectRejectContent;
	
	//学生作业头像信息区域
	@Bind(R.id.header_layout_info) View headerLayoutInfo;
	@Bind(R.id.img_photo) ImageView imgPhoto;
	@Bind(R.id.tv_name) TextView tvName;
	@Bind(R.id.tv_date) TextView tvDate;
	@Bind(R.id.iv_youxiu) ImageView ivYouxiu;
	
   //学生作业内容区域
	@Bind(R.id.tv_homework_content_title) TextView tvHomeworkContentTitle;
	/**
	 * Not bound by annotation: onCreateView looks this view up itself after inflating the layout.
	 */
	private TextView tvContent;
	@Bind(R.id.rl_picture_gallery)RelativeLayout rlPictureGallery;//学生作业图片区域
	@Bind(R.id.grid_only_one) ImageView ivGridOnlyOne;
	@Bind(R.id.widget_class_pics_album_gridview) NoScrollGridView gridView;
	@Bind(R.id.preview) View preview;
	@Bind(R.id.edited_pic_list) NoScrollGridView editedGv;
	@Bind(R.id.attach_layout) LinearLayout attachLayout;
	/**
	 * Plays the student's answer audio. Only the first audio attachment with a positive duration
	 * is shown here; the others go to attachLayout.
	 */
	@Bind(R.id.homework_audio_answer) TweetPlayView homeworkAudioAnswer;
	/**
	 * gridAdapter is created only when the student sent more than one image. editedAdapter is
	 * created lazily by initEditAdapter and lists the teacher's edited or commented images.
	 */
	private HomeWorkPicGridAdapter gridAdapter;
	private HomeWorkPicGridAdapter editedAdapter;
	
	
	@Bind(R.id.tv_show_english_read_sys_comment)
	TextView tvShowEnglishReadSysComment;//英语朗读练习作业，显示系统评语
	@Bind(R.id.ll_show_english_read_score)
	LinearLayout llShowEnglishReadScore;//英语朗读练习作业，显示系统评语得分区域
	@Bind(R.id.tv_show_english_read_score)
	TextView tvShowEnglishReadScore;//英语朗读练习作业，显示得分
	@Bind(R.id.tv_show_english_read_score_title)
	TextView tvShowEnglishReadScoreTitle;//英语朗读练习作业，得分标题
			
	@Bind(R.id.sl_homework_container) 
	ScrollView  slHomeworkContainer;
	
	/**
	 * mVoiceItem holds the teacher's voice comment, and mVoiceAnswerItem holds the student's
	 * answer audio, whose id is passed on when an English-read homework is resubmitted.
	 */
	private TweetItem mVoiceItem, mVoiceAnswerItem, activeTweetItem;
	/**
	 * homeworkScore is the full mark passed in as an argument. When it is null the score operation
	 * is hidden. For students and parents it is replaced by dto.getScore() once the data arrives.
	 */
	private String stuUid, stuName, homeWorkId, homeworkScore;
	private HWStudentWorksDTO dto;
	private LoadingDialog dialogLoading;
	private AppContext appContext;
	private HttpUtils httpUtils;
	private BitmapManager bitManager;
	private View view;
	private AttachLinearView adapter;
	/**
	 * isCorrected is true when the loaded work has hasCorrected other than 0. It makes
	 * correctHomework treat the submission as an update instead of a first correction.
	 */
	private boolean isTeacher, isStudent, isParent, isCorrected;
	private int attachIconSize;
	/**
	 * textComment, voicePath and score hold the correction being prepared. The word and score
	 * dialogs and the recorder write them, and correctHomework reads them. getEnd is only compared
	 * with "-1" in updateHeader.
	 */
	private String textComment, voicePath, score = "", getEnd = "";
	/**
	 * length is sent to the presenter, as a string, as the voice comment's length. It is set from
	 * the loaded voice or from the recorder.
	 */
	private long length,voiceAnswerlength;
	private Resources res;
	private HomeWorkStdWorkActivity ctx;
	private HomeworkStdWorkPresenter mPresenter = new HomeworkStdWorkPresenter(this);
	/**
	 * Passed to AttachLinearView, which can post messages to show or hide the loading dialog. The
	 * handler keeps the fragment only through a weak reference.
	 */
	private MyHandler mHandler = new MyHandler(this);

	
	private InputMethodManager imm;
	/**
	 * Request code that pairs startActivityForResult in editOrViewItem with onActivityResult.
	 */
	private static final int REQUEST_EDIT_PIC = 1;
	
	/**
	 * Holds one EditImageBean per image the teacher opened in the editor. It is filled on the
	 * first open, and its edited flags are set from the editor's result; correctHomework uploads
	 * only the entries that are marked edited.
	 */
	private ArrayList<EditImageBean> desResourceIds = new ArrayList<EditImageBean>();
	private boolean needPopTips;
	/**
	 * Comma-joined resModuleIds of the image comments already on the server. It is built in
	 * onRequestHomeworkSuccess and sent with each correction.
	 */
	private String imageDelId;
	
	private String readResource;
	private long stuDateline;
	private boolean isCanEndUp;
	private String stuHid;
	
	private SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
	/**
	 * Set to the existing voice comment's id when the teacher deletes it. A non-empty value counts
	 * as a change when correcting an already corrected homework.
	 */
	private String attachDelId = "";
	/**
	 * Combined with the host user's id, so the first-time correction tip is tracked separately for
	 * each account.
	 */
	private static final String KEY_CORRECT_TIP = "correct_tip_";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host must be a HomeWorkStdWorkActivity, because the cast fails otherwise. header and
		// next-student handling both rely on that activity.
		ctx = (HomeWorkStdWorkActivity) this.getActivity();
		appContext = AppContext.getInstance();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		bitManager = appContext.getBitmapManager();
		res = appContext.getResources();

		isTeacher = appContext.getHost().isTeacher();
		isStudent = appContext.getHost().isStudent();
		isParent = appContext.getHost().isParent();
		attachIconSize = res.getDimensionPixelSize(R.dimen.icon_size_medium);

		Bundle arg = getArguments();

		// A fragment added by toCorrectNextStuHomework has no arguments, only the setters. In that
		// case stuUid stays null, and requestHomeWorks asks for the next uncorrected homework.
		if (arg != null) {
			homeWorkId = arg.getString("HomeWorkId");
			stuUid = arg.getString("StudentUid");
			stuName = arg.getString("StudentName");
			stuDateline = arg.getLong("StudentDateline");
			readResource = arg
					.getString("ReadResource");
			getEnd = arg.getString("getEnd");
			// isCanEndUp defaults to false when the argument is absent. It matters only when
			// getEnd is "-1".
			isCanEndUp = arg.getBoolean("isCanEndUp",
					false);
			homeworkScore = arg
					.getString("homeworkScore");
			stuHid = arg.getString("stuHid");
		}
		if(isTeacher){
			// Only teachers read the tip flag. The default of true means the tip is shown on the
			// first visit for that account.
			needPopTips = prefer.getBoolean(KEY_CORRECT_TIP + appContext.getHost().getId(), true);
		}
		
		
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the keyboard hidden on entry and pans the window rather than resizing it when the
		// correction dialogs open an edit field.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Inflated without a parent, and the root is kept in view so that updateUserInfo can look
		// up header_divider later.
		this.view = inflater.inflate(R.layout.homework_std_submit_layout, null);
		
	
		tvContent = (TextView) view.findViewById(R.id.homework_content);
		dialogLoading = new LoadingDialog(getActivity());
		dialogLoading.setCanceledOnTouchOutside(false);

		// Cancelling the loading dialog also interrupts any attachment downloads running in
		// AttachLinearView.
		dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (null != adapter)
					adapter.interrupt(false);
			}
		});

		// The request starts while the view is being created. The data arrives later through the
		// presenter callbacks, which expect the bound views to exist by then.
		showLoadingDialog();
		requestHomeWorks();

		return view;
	}
	
	 @Override
	    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);
	        //判断是否第一次进行批改提醒
	        if(needPopTips){
	        	// The tip is shown once, and the flag is cleared straight away, so it will not
	        	// show again even if the dialog is dismissed unread.
	        	UIhelper.showDialog(getActivity(),R.string.temp_tips);
	        	prefer.put(KEY_CORRECT_TIP + appContext.getHost().getId(), false);
	        }
	       
	    }

	/**
	 * Used with setHomeworkScore by toCorrectNextStuHomework to configure the next fragment before
	 * it is added.
	 */
	public void setHomeWorkId(String homeWorkId) {
		this.homeWorkId = homeWorkId;
	}

	public void setHomeworkScore(String homeworkScore) {
		this.homeworkScore = homeworkScore;
	}
	
	public void setCorrect(boolean isCorrect){
		this.isCorrected = isCorrect;
	}

	 @Override
	    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        // hideSoftInput depends on imm, which is only set here, so hideSoftInput must not run
	        // before the activity is created.
	        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    }
	 
	 @SuppressWarnings("deprecation")
	private void hideSoftInput(View v) {
	        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	 /**
	     * 未到批改时间或者已经批改过的提醒dialog
	     */
	    public void showCorrectTips(String msg) {
	        // Shown when the uncorrected-homework request returns a failure with a message.
	        // Confirming the dialog sets RESULT_OK and closes the host activity through
	        // ActivityManager.
	        FoxConfirmDialog foxDialog = new FoxConfirmDialog(getActivity(), appContext.getString(R.string.notice_msg), msg);
	        foxDialog.setCanceledOnTouchOutside(true);
	        foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                Activity activity = HomeWorkStdWorkFragment.this.getActivity();
	                if(activity != null) {
	                    activity.setResult(Activity.RESULT_OK);
	                    ActivityManager.getInstance().finishActivity(HomeWorkStdWorkFragment.this.getActivity());
	                }
	            }
	        });

	        
	        foxDialog.setPositiveButtonText(R.string.confirm);
	        foxDialog.show();
	    }
	

	/**
	 * 编辑或查看作业图片
	 */

	private void editOrViewItem(int position, ArrayList<HomeWorkAttachDTO> list,boolean isTeacher) {
		
		if (isTeacher) {
			// desResourceIds is built only once, from the first list a teacher opens, so edited
			// flags from earlier editor sessions are kept. If a null list arrives before anything
			// is built, the editor receives an empty list.
			if (desResourceIds.size() == 0 && list != null) {				
				EditImageBean edittor;
				HomeWorkAttachDTO attachDto;
				for (int i=0;i <list.size();i ++ ) {
					attachDto = list.get(i);
					edittor = new EditImageBean();
					edittor.setId(attachDto.getId());
					desResourceIds.add(edittor);
				}
			}
		
			Intent intent = new Intent(getActivity(),
					EditImageActivity.class);

			// The whole list goes to the editor under EXTRA_STREAM, with def_index as the image to
			// open first. The edited ids come back in onActivityResult.
			intent.putExtra(Intent.EXTRA_STREAM, desResourceIds);				
			intent.putExtra("def_index", position);
			startActivityForResult(intent, REQUEST_EDIT_PIC);
			
			
		} else {
			
			List<HomeWorkAttachDTO> attachList = list;
			if(null == attachList){
			  // Viewers reach this with a null list from the edited-image grid, so it falls back
			  // to the teacher's image comments.
			  attachList = dto.getImageComment();
			}
			if (attachList != null) {
				GalleryParam[] params = new GalleryParam[attachList.size()];
				for (int i = 0; i < attachList.size(); i++) {
					HomeWorkAttachDTO attach = attachList.get(i);
					
					GalleryParam param = new GalleryParam();
					// Gallery subtitle of position over total, for example 2/5 for the second of
					// five images.
					param.setSubTitle((i+1) + "/" + attachList.size());
					
					String url = Constants.buildFileUrl(httpUtils.getHost(),
							null == attach.getResourceId()?attach.getResModuleId():attach.getResourceId());
					param.setUrl(url);
					params[i] = param;
				}
				
				
				UIhelper.showPicInGallery(getActivity(),
						GalleryType.tweetImages.getType(), position, params);
				
			}
			
		}
		
	}

	/**
	 * 提交当前作业的批改
	 */
	private void correctHomework() {

		// Stops any playing audio before the request, so playback does not run on while the upload
		// is in progress.
		stopAudio();
		List<String> picPath = null;

		// Only images marked as edited are sent. If images were opened in the editor but none was
		// changed, picPath is an empty list rather than null, and it still counts as a change in
		// both branches below.
		if (desResourceIds.size() > 0) {

			picPath = new ArrayList<String>(desResourceIds.size());
			for (EditImageBean  resource : desResourceIds) {
				if (resource.isEdited()) {
					// Each edited image is sent as a PNG named by its id under
					// Constants.buildFilePath().
					picPath.add(Constants.buildFilePath()+resource.getId()+".png");
				}
			}
		}

		String reserved = "";
				boolean hasComment = !StringUtils
						.isEmpty(textComment);
				boolean hasVoiceComment = !StringUtils
						.isEmpty(voicePath);
				// A score only takes part when the homework has a full mark (homeworkScore).
				boolean doCorrect = !StringUtils
						.isEmpty(homeworkScore);
				boolean hasScore = !StringUtils.isEmpty(score);
				
		
			 
		if (isCorrected) {

			
			// For an update of an already corrected homework, the reserved argument is "aa"; for a
			// first correction it stays empty.
			reserved = "aa";
			boolean needCorrect = false,needResource = false,needAttach = false,needScore = false;
			
			if(hasComment && !TextUtils.equals(textComment,dto.getComment())){			
				needCorrect = true;
			}
			if(hasVoiceComment){
				needResource = true;
			}
			// 需要显示分数，有分数，且分数不等于老分数时才算修改了分数
			if (doCorrect && hasScore && !TextUtils.equals(score,dto.getMyScore())) {
				needScore = true;
			}
		  if(!StringUtils.isEmpty(attachDelId)){
			  needAttach = true;
		  }
		  // If nothing changed, for example the same comment, no new voice, the same score, no
		  // deletion and no images opened, no request is sent and the next student is loaded
		  // directly.
		  if(!needCorrect && !needResource && !needScore && !needAttach && null == picPath){
			  toCorrectNextStuHomework();
			  return;
		  }
			
			
		}else{
			// A first correction needs at least one of: an image list, a text comment, a voice
			// comment, or a score when a full mark exists. Otherwise a warning is shown and
			// nothing is sent.
			boolean canCorrect = (null == picPath && !hasComment && !hasVoiceComment && !(doCorrect && hasScore))?
			   false	
			   :true;
			   
			if (!canCorrect) {
				FoxToast.showWarning(appContext,
						R.string.warn_fill_in_comments, Toast.LENGTH_SHORT);
				return;
			}
		}
		
	
				
						

		showLoadingDialog();
		// The result comes back in onCorrectSuccess, which moves on to the next student.
		mPresenter.CorrectHomework(dto.getUid(), homeWorkId, textComment,
				voicePath, String.valueOf(length), score, reserved,
				attachDelId, imageDelId, picPath);
		

	}
	
	private void toCorrectNextStuHomework() {
		// Flags the activity first, then adds a fresh fragment. Since that fragment has only the
		// homework id and the full mark, it requests the next uncorrected homework.
		HomeWorkStdWorkActivity activity = remarkHomeworkCorrected();
		
		if(activity != null){
			//将下一个学生的作业页面加到HomeWorkStdWorkActivity里
			HomeWorkStdWorkFragment fragment = new HomeWorkStdWorkFragment();
			fragment.setHomeWorkId(homeWorkId);
			fragment.setHomeworkScore(homeworkScore);
			activity.addFragment(fragment);
		}
	}

	private HomeWorkStdWorkActivity remarkHomeworkCorrected() {
		HomeWorkStdWorkActivity activity = (HomeWorkStdWorkActivity) this.getActivity();
		// corrected_just_now lets the host activity know that a change was made during this visit.
		activity.corrected_just_now = true;
		return activity;
	}

	/**
	 * 停止播放语音
	 */
	private void stopAudio() {
		// The media player is shared through AppContext, so this also stops audio started
		// elsewhere in the app.
		if (getMediaPlayerInstance().isPlaying()) {
			getMediaPlayerInstance().stop();
		}
	}

	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance() {
		return AppContext.getInstance().getOpenMediaPlayer();
	}

	private void updateStuHomeworkContent() {
		tvHomeworkContentTitle.setVisibility(View.VISIBLE);

		String content = dto.getContent();
	
		if (!StringUtils.isEmpty(content)) {

			tvContent.setVisibility(View.VISIBLE);
			// The content is rendered as HTML, so each newline becomes <br/> to keep the line
			// breaks.
			content = content.replaceAll("\n", "<br/>");
			buildImageGetter(tvContent, content);
		}else{
			tvContent.setVisibility(View.GONE);
		}
		ArrayList<HomeWorkAttachDTO> answer = dto.getAnswers();
		
		//英语朗读作业隐藏系统评语及得分区域
		
		if("english_read".equals(dto.getHomeworkType())&&!StringUtils.isEmpty(readResource)){
			
			tvShowEnglishReadSysComment.setVisibility(View.GONE);
			llShowEnglishReadScore.setVisibility(View.GONE);
		}	
		if (!CollectionUtils.isEmpty(answer)) {
	
			ArrayList<HomeWorkAttachDTO> audioWithLength = new ArrayList<>();
			// firstAudio starts as a new empty DTO, so the removal at the clone step has nothing
			// to match when no audio was found.
			HomeWorkAttachDTO firstAudio = new HomeWorkAttachDTO();
			ArrayList<HomeWorkAttachDTO> picLists = new ArrayList<HomeWorkAttachDTO>();
			for (HomeWorkAttachDTO attach : answer) {

				// Audio with zero duration is skipped here and ends up among the generic
				// attachments.
				if ("audio".equals(attach.getFileType())) {
					if(attach.getDuration() >0){
						audioWithLength.add(attach);
					}
				} else if ("image".equals(attach.getFileType())) {
					picLists.add(attach);

				}
			}
			
				if (audioWithLength.size() > 0) {

				firstAudio = audioWithLength.get(0);
				homeworkAudioAnswer.setVisibility(View.VISIBLE);

				FoxAudio voiceAnswer = new FoxAudio();
				final HomeWorkAttachDTO answerAudio = firstAudio;
				voiceAnswer.setResSuffix(answerAudio.getSuffix());
				// The size must be a numeric string; Long.parseLong throws on anything else.
				voiceAnswer.setLength(Long.parseLong(answerAudio.getSize()));
				voiceAnswer.setSuffix(answerAudio.getSuffix());
				voiceAnswer.setId(answerAudio.getId());
				voiceAnswer.setFileName(voiceAnswer.getId() + "."
						+ voiceAnswer.getResSuffix());
				// The duration arrives in seconds and the player uses milliseconds, so 12 becomes
				// 12000.
				voiceAnswer.setDuration(answerAudio.getDuration() * 1000);
				String url;
				// A transcoded file (non-empty transPath) is played from the CDN URL; otherwise it
				// is fetched from the host by id.
				if (!StringUtils.isEmpty(answerAudio.getTransPath())) {
					url = Constants.buildAttachCDNUrl(answerAudio);

				} else {
					url = Constants.buildFileUrl(httpUtils.getHost(),
							answerAudio.getId());

				}
				voiceAnswer.setUrl(url);
				Log.d("zhangsan", 
			answerAudio.getSuffix()+"-----------"+
					answerAudio.getDuration()+"-----"+ answerAudio.getId() +"-----"+
					answerAudio.getResourceId());
				
				voiceAnswer.setFilePath(Constants.buildFilePath());
				mVoiceAnswerItem = new TweetItem();
				mVoiceAnswerItem.setId(voiceAnswer.getId());
				mVoiceAnswerItem.setVoice(voiceAnswer);

				homeworkAudioAnswer.bindListener(mVoiceAnswerItem);
				homeworkAudioAnswer.setDeleteActionVis(false);
			} else {
				homeworkAudioAnswer.setVisibility(View.GONE);
			}

			if (picLists.size() > 0) {
				rlPictureGallery.setVisibility(View.VISIBLE);
				if (picLists.size() == 1) {
					ivGridOnlyOne.setVisibility(View.VISIBLE);
					// Cancels any earlier load into this view before starting a new one.
					bitManager.cancelDisplayTask(ivGridOnlyOne);
					String picUrl = Constants.buildFileUrl(httpUtils.getHost(), picLists.get(0).getResourceId());
					ImageLoaderBuilder builder  = new ImageLoaderBuilder();
					builder.build1(R.drawable.half_rect_bg).imageloadingListener(new ImageloadingListener() {
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							
							// Images wider than the screen are scaled to the screen width with the
							// aspect ratio kept. For example, 1440x960 on a 1080-wide screen
							// becomes 1080x720 (1080*960/1440). Narrower images keep what the
							// loader displayed.
							int imgWidth = loadedImage.getWidth();
							int maxWidth = UIhelper.getScreenWidth();
							int imgHeight;
							// 图片宽于屏幕时按屏幕宽度等比缩放
							if (imgWidth > maxWidth) {
								imgWidth = maxWidth;
								imgHeight = maxWidth * loadedImage.getHeight()
										/ loadedImage.getWidth();
								
								Bitmap dstbmp = Bitmap.createScaledBitmap(loadedImage,imgWidth,imgHeight,true);
								
								ivGridOnlyOne.setImageBitmap(dstbmp);
								
							} 
						}
					});
					bitManager.displayImage(picUrl, ivGridOnlyOne,builder);
					
					ivGridOnlyOne.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							
							// Opens the single image at index 0. Teachers go to the editor, and
							// others go to the gallery.
							editOrViewItem(0, picLists,isTeacher);
							
						}
					});
				} else {
					ivGridOnlyOne.setVisibility(View.GONE);
					// With two or more images the grid replaces the single image view, and a tap
					// opens the tapped position.
					gridAdapter = new HomeWorkPicGridAdapter(getActivity());
					gridView.setAdapter(gridAdapter);
					gridAdapter.setGrid(picLists);
					gridAdapter
							.setListener(new HomeWorkPicGridAdapter.ItemClickListener() {

								@Override
								public void onImgClick(View view, int position) {
									editOrViewItem(position,picLists,isTeacher);
								}
							});
				}
			}

			 // The leftover attachments are the answers minus the first playable audio and the
			 // images. They include extra or zero-length audio and any other file types, and are
			 // listed by AttachLinearView.
			 ArrayList<HomeWorkAttachDTO> attachs = (ArrayList<HomeWorkAttachDTO>) answer.clone();
			 attachs.remove(firstAudio);
			 attachs.removeAll(picLists);
			if(attachs.size() != 0) {
				// Created only when something is left. onPause, onDestroyView and the loading
				// dialog's cancel listener check adapter for null before using it.
				adapter = new AttachLinearView(appContext, mHandler,
						attachs, attachLayout);
				adapter.setExpandSupport(false);
				adapter.create(httpUtils, attachIconSize);
				adapter.setActivity(getActivity());
				
		
			}
		
			
		}
	}

	private void updateBottomOperate() {
		// The whole operation bar is for teachers only. Each operation is disabled by clearing its
		// listener and greying its text. A hasCorrected of 10, which is what a reject sets,
		// disables every one of them.
		if (isTeacher) {
			llBottomOperate.setVisibility(View.VISIBLE);

			// Marking as excellent is also disabled once the work is already excellent.
			boolean operateExcellentAvailable = dto.getHasCorrected() == 10 || dto.getExcellent() == 1 ? false
					: true;
			if (operateExcellentAvailable) {
				tvOperateExcellent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						showLoadingDialog();
						mPresenter.setExcellentHomework(homeWorkId,
								dto.getUid(),
								1);

					}
				});
			} else {
				tvOperateExcellent.setOnClickListener(null);
				tvOperateExcellent.setTextColor(getResources().getColor(
						R.color.gray));
			}

			boolean operateVoiceAvailable = dto.getHasCorrected() == 10 ? false
					: true;
			if (operateVoiceAvailable) {
				tvOperateVoice.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						stopAudio();
						mRecordView.setVisibility(View.VISIBLE);
						// Deletes the previous recording's file before starting a new recording,
						// so only the latest clip remains.
						if (voicePath != null) {
							FileUtils.deleteFile(new File(voicePath));
						}
						mRecordView.openRecord();
					}
				});
			} else {
				tvOperateVoice.setOnClickListener(null);
				tvOperateVoice.setTextColor(getResources()
						.getColor(R.color.gray));
			}

			boolean operationWordAvailable = dto.getHasCorrected() == 10 ? false
					: true;
			if (operationWordAvailable) {
				tvOperateWord.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						String title = res
								.getString(R.string.homework_operate_word);
						final FoxConfirmDialog dialog = new FoxConfirmDialog(
								getActivity(), title, "");
						dialog.setEditTextVisbile();
						// The dialog is not dismissed automatically, so an empty entry can show
						// its toast and keep the dialog open.
						dialog.setDismissDisable();
						dialog.hideContentTextView();
						final EditText et = dialog.getEditView();
						dialog.setPositiveButtonText(R.string.confirm)
								.setOnPositiveButtonClickListener(
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												textComment = et.getText()
														.toString();
												if (StringUtils
														.isEmpty(textComment)) {
													FoxToast.showException(ctx,
															R.string.classfile_search_content,
															Toast.LENGTH_SHORT);

												} else {
													hideSoftInput(et);
													showCorrectText(textComment);
													dialog.dismiss();
												}

											}
										});
						dialog.setNegativeButtonText(R.string.cancel)
								.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										hideSoftInput(et);
										dialog.dismiss();
									}
								});
						// Prefills the current comment and places the cursor at its end.
						String oldComment = textComment;
						int etHeight = MathUtils.dip2px(getActivity(), 100.0f);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								etHeight);
						et.setLayoutParams(lp);

						if (!StringUtils.isEmpty(oldComment)) {
							et.setText(oldComment);
							et.setSelection(oldComment.length());
						}
						dialog.show();
					}
				});
			} else {
				tvOperateWord.setOnClickListener(null);
				tvOperateWord.setTextColor(getResources().getColor(R.color.gray));
			}

			// The score operation is shown whenever a full mark exists, but it is clickable only
			// while the work is not in the rejected state (10).
			boolean scoreOpShow = homeworkScore != null ? true : false;
			boolean operateScoreAvailable = dto.getHasCorrected() == 10 ? false
					: true;
			if (scoreOpShow) {
				tvOperateScore.setVisibility(View.VISIBLE);
				if (operateScoreAvailable) {
			
					tvOperateScore.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							String title = res
									.getString(R.string.homework_operate_score)
									+ getString(
											R.string.full_mark,
											homeworkScore);
							final FoxConfirmDialog dialog = new FoxConfirmDialog(
									getActivity(), title, "");
							dialog.setEditTextVisbile();
							dialog.hideContentTextView();
							dialog.setDismissDisable();
							final EditText et = dialog.getEditView();
						    	
							
							dialog.setPositiveButtonText(R.string.confirm)
									.setOnPositiveButtonClickListener(
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {

													hideSoftInput(et);

													String tScore = et.getText()
															.toString();
													boolean isValid = true;
													// The input must parse as an integer no larger than
													// the full mark. With a full mark of "100", "95" is
													// accepted, while "120" and "abc" show the warning
													// and keep the dialog open.
													try {
														int max = Integer
																.parseInt(homeworkScore);
														if (StringUtils
																.isEmpty(tScore)) {
															isValid = false;
														} else if (Integer
																.parseInt(tScore) > max) {
															isValid = false;
														}
													} catch (Exception e) {
														isValid = false;
													}
													if (!isValid) {
														FoxToast.showException(
																ctx,
																R.string.homewrok_score_warning,
																Toast.LENGTH_SHORT);
													} else {
														score = tScore;
														showCorrectScore(score);
														dialog.dismiss();
													}
												}
											});
							dialog.setNegativeButtonText(R.string.cancel)
									.setOnNegativeButtonClickListener(null);
							String oldScore = score;
							if (!StringUtils.isEmpty(oldScore)) {
								et.setText(oldScore);
								et.setSelection(oldScore.length());
							}
							dialog.show();

						}
					});
				} else {
					tvOperateScore.setOnClickListener(null);
					tvOperateScore.setTextColor(getResources().getColor(
							R.color.gray));
				}
			} else {
				tvOperateScore.setVisibility(View.GONE);
			}

			// Reject is also disabled when hasCorrected is 1.
			boolean operateRejectAvailable = (dto.getHasCorrected() == 10)
					|| dto.getHasCorrected() == 1 ? false
					: true;
			if (operateRejectAvailable) {
				tvOperateReject.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						final FoxConfirmDialog dialog = new FoxConfirmDialog(
								getActivity(),
								res.getString(R.string.homework_reject_reason),
								"");
						dialog.setEditTextVisbile();
						dialog.hideContentTextView();
						dialog.setDismissDisable();
						final EditText et = dialog.getEditView();

						int etHeight = MathUtils.dip2px(getActivity(), 100.0f);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								etHeight);
						et.setLayoutParams(lp);
						
						dialog.setPositiveButtonText(
								R.string.homework_reject_confirm)
								.setOnPositiveButtonClickListener(
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialogInterface,
													int arg1) {

												hideSoftInput(et);

												String reason = et.getText()
														.toString();
												if (StringUtils
														.isEmpty(reason)) {
													FoxToast.showException(ctx,
															R.string.group_notice_input_content,
															Toast.LENGTH_SHORT);

												} else {
													dialog.dismiss();
													// The reject request identifies the work by stuHid
													// rather than by uid. The result arrives in
													// onRejectHomework.
													mPresenter.rejectHomework(
															homeWorkId,
															dto.getStuHid(),
															reason);
												}
											}
										});
						dialog.setNegativeButtonText(R.string.cancel)
								.setOnNegativeButtonClickListener(
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialogInterface,
													int arg1) {
												dialog.dismiss();
												hideSoftInput(et);

												
											}
										});
					
						dialog.show();
					}
				});
			} else {
				tvOperateReject.setOnClickListener(null);
				tvOperateReject
						.setTextColor(getResources().getColor(R.color.gray));
			}
		} else {
			llBottomOperate.setVisibility(View.GONE);
		}
	}

	private void showCorrectScore(String score) {
		// The correction title is shown as soon as any correction part is shown. The score,
		// comment, voice and reject helpers all do this.
		if (tvShowCorrectTitle.getVisibility() != View.VISIBLE)
			tvShowCorrectTitle.setVisibility(View.VISIBLE);
		llShowCorrectScore.setVisibility(View.VISIBLE);
		tvShowCorrectScore.setTextColor(res.getColor(R.color.green));
		tvShowCorrectScore.setText(appContext.getString(R.string.socre_suffix,score));
	}

	private void showCorrectText(String text) {
		if (tvShowCorrectTitle.getVisibility() != View.VISIBLE)
			tvShowCorrectTitle.setVisibility(View.VISIBLE);
		if (rlShowCorrectComment.getVisibility() != View.VISIBLE)
			rlShowCorrectComment.setVisibility(View.VISIBLE);
		tvShowCorrectTextComment.setVisibility(View.VISIBLE);
		// The comment is rendered as HTML, like the homework content.
		buildImageGetter(tvShowCorrectTextComment, text);

	}

	private void showCorrectReject(String text) {
		if (tvShowCorrectTitle.getVisibility() != View.VISIBLE)
			tvShowCorrectTitle.setVisibility(View.VISIBLE);
		rlShowCorrectReject.setVisibility(View.VISIBLE);
		tvShowCorrectRejectContent.setText(text);

	}

	private void updateCorrectArea() {

		// Already corrected work shows what the server holds: the score only when a full mark
		// exists, the text comment, and the voice comment loaded in onRequestHomeworkSuccess.
		if (isCorrected) {
			if (!StringUtils
					.isEmpty(homeworkScore)) {
				
				String score = dto.getMyScore();
				if (!StringUtils.isEmpty(score)) {

					showCorrectScore(score);
				}

			}
			String comment = dto.getComment();
			if (!StringUtils.isEmpty(comment)) {
				showCorrectText(comment);
			}

			if (mVoiceItem != null) {
				if (tvShowCorrectTitle.getVisibility() != View.VISIBLE)
					tvShowCorrectTitle.setVisibility(View.VISIBLE);

				if (rlShowCorrectComment.getVisibility() != View.VISIBLE)
					rlShowCorrectComment.setVisibility(View.VISIBLE);

				final FoxAudio voice = mVoiceItem.getVoice();
				if (voice != null) {
					llShowCorrectAudioCommment.setVisibility(View.VISIBLE);
					// Seeds length from the loaded voice, so a resubmission without a new
					// recording still sends a length.
					length = voice.getDuration();
					if (isTeacher) {

						vVoice.setDeleteActionVis(true);
						vVoice.setOnDeleteListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								// Deleting the existing voice comment only records its id.
								// correctHomework then treats the non-empty attachDelId as a
								// change.
								attachDelId = voice.getId();
							}
						});
					} else {
						vVoice.setDeleteActionVis(false);
					}
				}

			}
		}

		if (dto.getHasCorrected() == 10) {
			// The rejected state (10) shows the stored reason.
			showCorrectReject(dto.getBackReason());
		}

		if (isTeacher) {

			// Only teachers can record. Each finished recording replaces mVoiceItem and voicePath
			// and shows the player.
			mRecordView.setRecordListener(new FleafRecordView.RecordListener() {

				@Override
				public void onRecordComplete(String audioId, String path,
						long timeLength) {

					// 设置进度条从头播放
					final SeekBar vVoiceSeekBar = (SeekBar) vVoice
							.findViewById(R.id.seekbar);
					// Resets the player's seek bar so the new clip plays from the start.
					vVoiceSeekBar.setProgress(0);

					if (tvShowCorrectTitle.getVisibility() != View.VISIBLE)
						tvShowCorrectTitle.setVisibility(View.VISIBLE);

					if (rlShowCorrectComment.getVisibility() != View.VISIBLE)
						rlShowCorrectComment.setVisibility(View.VISIBLE);
					llShowCorrectAudioCommment.setVisibility(View.VISIBLE);
					length = timeLength;
					voicePath = path;
					FoxAudio voice = new FoxAudio();
					voice.setSuffix("amr");
					voice.setFileName(audioId + ".amr");
					voice.setUrl(voicePath);
					voice.setUri(voicePath);
					mVoiceItem = new TweetItem();
					mVoiceItem.setId(audioId);
					voice.obj = appContext.getString(
							R.string.sys_voice_from_android,
							appContext.getDevicesInfo()) + ".amr";
					voice.setLength(length);
					File file = new File(path);
					// Size in whole kilobytes, rounded. For example, 3500 bytes gives 3.42, which
					// becomes 3.
					float voiceSize = (Math.round(file.length() / 1024f));

					voice.setSize(voiceSize);
					// The recorder reports seconds, so the player duration is length times 1000.
					voice.setDuration(length * 1000);
					voice.setFilePath(Constants.buildFilePath());
					mVoiceItem.setVoice(voice);

					vVoice.bindListener(mVoiceItem);

					vVoice.setOnDeleteListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {

							// The player has deleted the file; only voicePath is left to clear.
							voicePath = null;
						}
					});

					vVoice.setVisibility(View.VISIBLE);
					vVoice.setDeleteActionVis(true);

				}
			});

		}

	}

	private void updateHeader() {
		 HeaderView header = ctx.getHeaderView();

		TextView operateView = header.getOperateTextView();
		// Teachers get either submit correction or, for rejected work (10), a button to go to the
		// next student.
		if (isTeacher) {
			if (dto.getHasCorrected() != 10) {
				operateView.setVisibility(View.VISIBLE);
				operateView.setText(R.string.corrects_submit);
				operateView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						correctHomework();
					}
				});
			} else {
				operateView.setVisibility(View.VISIBLE);
				operateView.setText(R.string.homework_correct_next);
				operateView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toCorrectNextStuHomework();
					}
				});
			}

		} else {

			// Students and parents may resubmit work that is rejected (10) or not yet corrected
			// (0). When getEnd is "-1", the button is visible only if isCanEndUp is true.
			if (dto.getHasCorrected() == 10
					|| dto.getHasCorrected() == 0) {

				if("-1".equals(getEnd)){
					if(isCanEndUp){
						operateView.setVisibility(View.VISIBLE);
					}else{
						operateView.setVisibility(View.GONE);
					}
				}else{
					operateView.setVisibility(View.VISIBLE);
				}
				operateView.setText(R.string.homework_submit_again);
				operateView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// English-read homework with a read resource is redone in its own
						// activity, which receives the old answer audio id when there is one.
						if("english_read".equals(dto.getHomeworkType())&&!StringUtils.isEmpty(readResource)){
							
							Intent intent = new Intent(getActivity(),HomeWorkEnglishReadActivity.class);
							intent.putExtra("HomeWorkId", homeWorkId); 
							intent.putExtra("RepartSubmit", true); 
							intent.putExtra("ReadResource", readResource); 
							  intent.putExtra("StudentWork", dto);
							  if(mVoiceAnswerItem != null && mVoiceAnswerItem.getVoice() != null){
								  intent.putExtra("OldVoiceId", mVoiceAnswerItem.getVoice()
											.getId());
							  }
								  
							  startActivity(intent);
							getActivity().finish();
							return;
						}
						 // Content holding HTML paragraphs is reported as not editable on the
						 // phone. Confirming still resubmits, but with the content cleared in dto.
						 if(checkHasHtmlContent(
                                 dto.getContent())) {
                             FoxConfirmDialog dialog = new FoxConfirmDialog(ctx,R.string.notice_msg,R.string.homework_unable_edit_by_htmltag_inphone);
                             dialog.setPositiveButtonText(R.string.homework_submit_again);
                             dialog.setNegativeButtonText(R.string.cancel);
                             dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                         Intent intent = new Intent(getActivity(),
                									HomeWorkSubmitActivity.class);
                							intent.putExtra("HomeWorkId", homeWorkId);
                							intent.putExtra("HomeworkType", dto.getHomeworkType());
                							intent.putExtra("RepartSubmit", true);
                                        	dto.setContent("");
                                            intent.putExtra("StudentWork", dto);
                                            startActivity(intent);
                                            getActivity().finish();
                                            return;
                                        }
                                    });
                             dialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}});
                             dialog.show();
                             return ;
                         }
						Intent intent = new Intent(getActivity(),
								HomeWorkSubmitActivity.class);
						intent.putExtra("HomeWorkId", homeWorkId);
						intent.putExtra("HomeworkType", dto.getHomeworkType());
						intent.putExtra("RepartSubmit", true);
	                    intent.putExtra("StudentWork", dto);
						startActivity(intent);
						getActivity().finish();
						return;
					}
				});
			}
		}

		String title = dto.getName();
		// The title names the student only for teachers and only when the work has a name.
		if (title != null && appContext.getHost().isTeacher()) {
			header.setTitle(getString(R.string.format_submit_homework, title));
		}else{
			header.setTitle(R.string.hw_homework_content_title2);
		}

	}
    private boolean checkHasHtmlContent(String text){
    	
    	// Requires both tags anywhere in the text. For example, "<p>hi</p>" gives true, while
    	// "<p>hi" gives false.
    	return !StringUtils.isEmpty(text)&&
    			(text.indexOf("<p>")!=-1)&&
    			(text.indexOf("</p>")!=-1);
    }

	private void updateUserInfo() {
		/* 学生和家长登录不显示个人信息 */
		if (isStudent || isParent) {
			return;
		}

		View divider = view.findViewById(R.id.header_divider);
		bitManager.displayAvatarImage(
				Constants.buildAvatarUrl(httpUtils.getHost(), dto.getUid()), imgPhoto);
		imgPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIhelper.toSinature(ctx, dto.getUid(), null, dto.getName());
			}
		});

		tvName.setText(dto.getName());

		// The dateline is in seconds, so it is multiplied by 1000L for milliseconds.
		String dateStr = DateUtils.getDateToStr(dto.getDateline() * 1000L);
		tvDate.setText(dateStr);

		if (dto.getExcellent() == 1) {
			ivYouxiu.setVisibility(View.VISIBLE);
		} else {
			ivYouxiu.setVisibility(View.GONE);
		}

		headerLayoutInfo.setVisibility(View.VISIBLE);
		divider.setVisibility(View.VISIBLE);
	}

	private void requestHomeWorks() {

		// There are three paths: a teacher with a known student loads that student's work, a
		// teacher without one loads the next uncorrected work, and others load their own.
		if (isTeacher) {
			if (!StringUtils.isEmpty(stuUid)) {
				mPresenter.requestHomework(stuUid,homeWorkId);
			
			} else {
				mPresenter.requestUncorrectHomework(homeWorkId);
			}

		} else {
			mPresenter.requestHomework(appContext.getHost().getId(),homeWorkId);
		}

	}

	private void shareExcellentHomework() {
		BaseTask<Void, Result> mTask = new BaseTask<Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {

				return null;
			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSuccess(Result result) {
				hideLoadingDialog();
				if (result.isSuccess()) {
					FoxToast.showException(
							appContext,
							R.string.homework_share_success_tip,
							Toast.LENGTH_SHORT);

				} else {
					String s = StringUtils.isEmpty(result.getMessage()) ? res
							.getString(R.string.ex_network_error) : result
							.getMessage();
					FoxToast.showException(appContext, s, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(HttpConnectException e) {
				hideLoadingDialog();
				FoxToast.showException(appContext, R.string.ex_network_error,
						Toast.LENGTH_SHORT);
			}
		});
		// Runs on the thread pool instead of AsyncTask's default serial executor.
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops attachment downloads and playback, as well as the comment and answer audio, when
		// the page leaves the foreground.
		if (adapter != null) {
			adapter.interrupt(false);
			adapter.stopAudio();
		}
		stopAudio();
	}

	private void showLoadingDialog() {
		// dialogLoading exists only after onCreateView, and the handler or callbacks may call
		// these helpers at any time.
		if (dialogLoading != null) {
			dialogLoading.show();
		}
	}

	private void hideLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.hide();
		}
	}

	private void buildImageGetter(TextView tv, String sources) {
		HtmlImageUtils.setHtmlText(tv, sources);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the recorder and stops attachment downloads together with the view hierarchy
		// they belong to.
		mRecordView.releaseRecord();
		if (adapter != null) {
			adapter.destroyDownload();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches both players from their items and asks the presenter to clear its tasks.
		homeworkAudioAnswer.unbindListener();
		vVoice.unbindListener();
		mPresenter.clearTasks();

	}

	@Override
	public void onRequestHomeworkSuccess(HWStudentWorksDTO result) {
	
		if (result != null) {
			this.dto = result;
			if (!CollectionUtils.isEmpty(result.getImageComment())) {
				StringBuilder sb = new StringBuilder();
				boolean first = true;
				// Joins the resModuleIds of the image comments. For example, ids a and b give
				// "a,b".
				for (HomeWorkAttachDTO dto : result.getImageComment()) {
					if (!first) {
						sb.append(",");
					}
					sb.append(dto.getResModuleId());
					first = false;
				}
				imageDelId = sb.toString();

				// Existing image comments are shown in the edited grid as unedited items, so a tap
				// on one opens the gallery instead of the editor.
				initEditAdapter();
				editedAdapter.setGrid(result.getImageComment());
				preview.setVisibility(View.VISIBLE);
			}
			// Fields that the response lacks are filled from the arguments. The full mark, stuHid
			// and dateline always come from this fragment, not from the server.
			dto.setHomeworkScore(homeworkScore);
			dto.setAnswers(dto.getAnswer());
			dto.setStuHid(this.stuHid);
			dto.setDateline(stuDateline);
			// Students and parents take the full mark from the work itself. The shown name and uid
			// come from the host for a student, and from the arguments for a parent or teacher.
			if (isStudent) {
				homeworkScore = dto.getScore();
				dto.setUid(appContext.getHost().getId());
				dto.setName(appContext.getHost().getName());
			} else if (isParent) {
				homeworkScore = dto.getScore();
				dto.setUid(stuUid);
				dto.setName(stuName);
			} else {
				dto.setUid(stuUid);
				dto.setName(stuName);
			}
			dto.setCorrect(true);

			// Any hasCorrected other than 0, including the rejected 10, counts as corrected.
			isCorrected = dto.getHasCorrected() != 0;

			if (!StringUtils
					.isEmpty(homeworkScore)) {
				// Pre-fills the pending score from the server only when a full mark exists.
				score = dto.getMyScore();
			}
	
			textComment = dto.getComment();

			List<FoxAudio> audioComments = result.getAudioComment();
			if (!CollectionUtils.isEmpty(audioComments)) {
				// Only the last audio comment is shown.
				FoxAudio voice = audioComments.get(audioComments.size() - 1);
				voice.setSuffix(voice.getResSuffix());
				voice.setFilePath(Constants.buildFilePath());
				voice.setFileName(voice.getId() + voice.getResSuffix());
				voice.setUrl(voice.getUrl());
				voice.setUri(voice.getUri());
				// Converts seconds to milliseconds for the player, as is done for the answer
				// audio.
				voice.setDuration(voice.getDuration() * 1000);
				mVoiceItem = new TweetItem();
				mVoiceItem.setId(voice.getId());
				mVoiceItem.setVoice(voice);
				vVoice.bindListener(mVoiceItem);
				vVoice.setVisibility(View.VISIBLE);
			}

			if (isStudent) {
				if (dto.getExcellent() == 1)
					FoxToast.showToast(appContext,
							R.string.homework_is_operated_excellent,
							Toast.LENGTH_SHORT);
			}

			// mVoiceItem must be set before updateCorrectArea, which shows it, and dto must be
			// filled before any of these updates.
			updateHeader();
			updateUserInfo();

			slHomeworkContainer.setVisibility(View.VISIBLE);
			updateStuHomeworkContent();
			updateCorrectArea();
			updateBottomOperate();
		} else {
			FoxToast.showToast(appContext, R.string.no_data_msg,
					Toast.LENGTH_SHORT);
		}
		hideLoadingDialog();

	}

	@Override
	public void onRequestUncorrectSuccess(HomeWorkUncorrectResult result) {
		hideLoadingDialog();
		// A null result falls through to the network-error branch below.
		if (result != null && result.isSuccess()) {
			// The uncorrected work's answers arrive in the answers list and are copied to answer,
			// which is the reverse of the copy in onRequestHomeworkSuccess.
			dto = result.getHomeworkLogMap();
			dto.setHomeworkScore(homeworkScore);
			dto.setAnswer(dto.getAnswers());
			dto.setDateline(dto.getOrgiDateline());
			// Work fetched as uncorrected is always treated as a first correction.
			isCorrected = false;

			updateHeader();
			updateUserInfo();

			slHomeworkContainer.setVisibility(View.VISIBLE);
			updateStuHomeworkContent();
			updateCorrectArea();
			updateBottomOperate();
		} else {
			if (result != null && !result.isSuccess()) {
				// A failure result shows its message and lets the user close the page. A null
				// result is reported as a network error.
				showCorrectTips(result.getMsg());
			} else {
				FoxToast.showException(getActivity().getApplicationContext(),
						R.string.ex_network_error, Toast.LENGTH_SHORT);
			}

		}
	}

	@Override
	public void onCorrectSuccess(Boolean result) {
		hideLoadingDialog();
		// Only a true result moves on; on false the loading dialog is just hidden and the page
		// stays.
		if (result) {
			toCorrectNextStuHomework();
		}
	}
	
	

	@Override
	public void onSetExcellent(MsgResult result, int type) {
		hideLoadingDialog();
		// On success only type 1 updates the screen. It flags the activity, shows the badge and
		// disables both the excellent and reject operations.
		if (result.isSuccess()) {
			//标记作业已被批改
			remarkHomeworkCorrected();
			if (type == 1) {
				FoxToast.showToast(getActivity().getApplicationContext(),
						R.string.homework_operate_excellent_success_tip,
						Toast.LENGTH_SHORT);
				isCorrected = true;
				dto.setExcellent(1);
				tvOperateExcellent
						.setTextColor(getResources().getColor(R.color.gray));
				tvOperateExcellent.setOnClickListener(null);

				tvOperateReject.setOnClickListener(null);
				tvOperateReject.setTextColor(getResources().getColor(
						R.color.gray));

				if (ivYouxiu.getVisibility() != View.VISIBLE) {
					ivYouxiu.setVisibility(View.VISIBLE);
				}

			} 
		} else {
			String s = StringUtils.isEmpty(result.getMsg()) ? res
					.getString(R.string.ex_network_error) : result.getMsg();
			FoxToast.showException(appContext, s, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onRejectHomework(MsgResult result, String rejectReason) {
		hideLoadingDialog();
		// A successful reject sets hasCorrected to 10, rebuilds the operation bar so every
		// operation is disabled, switches the header to next student and hides the excellent
		// badge.
		if (result.isSuccess()) {
			//标记作业已被批改
			remarkHomeworkCorrected();
			
			FoxToast.showToast(appContext,
					R.string.homework_reject_success_tip, Toast.LENGTH_SHORT);
			
			dto.setBackReason(rejectReason);
			isCorrected = true;
			dto.setHasCorrected(10);

			ctx.getHeaderView().getOperateTextView().setText(R.string.homework_correct_next);
			ctx.getHeaderView().getOperateTextView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toCorrectNextStuHomework();
				}
			});

			updateBottomOperate();
			showCorrectReject(rejectReason);

			if (ivYouxiu.getVisibility() == View.VISIBLE) {
				ivYouxiu.setVisibility(View.GONE);
			}
		} else {
			String s = StringUtils.isEmpty(result.getMsg()) ? res
					.getString(R.string.ex_network_error) : result.getMsg();
			FoxToast.showException(appContext, s, Toast.LENGTH_SHORT);

		}
	}

	@Override
	public void showError(String error) {
		// An empty message falls back to the generic network error text.
		if (StringUtils.isEmpty(error)) {
			FoxToast.showException(appContext, R.string.ex_network_error,
					Toast.LENGTH_SHORT);
		} else {
			FoxToast.showException(appContext, error, Toast.LENGTH_SHORT);
		}
		hideLoadingDialog();
	}

	/**
	 * Holds the fragment only through a weak reference, so pending messages do not keep it alive.
	 * Messages after it is collected are ignored.
	 */
	private static class MyHandler extends Handler {
		WeakReference<HomeWorkStdWorkFragment> reference;

		public MyHandler(HomeWorkStdWorkFragment activity) {
			this.reference = new WeakReference<HomeWorkStdWorkFragment>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeWorkStdWorkFragment activity = reference.get();
			if (activity != null) {
				switch (msg.what) {
				// -1000 shows the loading dialog and -1001 hides it; other values do nothing.
				case -1000:
					activity.showLoadingDialog();
					break;
				case -1001:
					activity.hideLoadingDialog();
					break;
				}
			}
		}
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the image editor with RESULT_OK are handled.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EDIT_PIC) {
	
			   List<String> editIds = data.getStringArrayListExtra(Intent.EXTRA_STREAM);
			   ArrayList<HomeWorkAttachDTO> gridAd = new ArrayList<HomeWorkAttachDTO>();
			
			   if (!CollectionUtils.isEmpty(editIds)) {
				   EditImageBean edittor;
				   HomeWorkAttachDTO item;
				// Marks each returned id as edited, then lists every edited entry, including those
				// edited in earlier sessions, in the edited grid.
				for (int i = 0; i < desResourceIds.size(); i++) {
					edittor = desResourceIds.get(i);
					if (editIds.contains(edittor.getId())) {
						edittor.setEdited(true);
					}

					if (edittor.isEdited()) {
						item = new HomeWorkAttachDTO();
						item.setResourceId(edittor.getId());
						item.setEdited(edittor.isEdited());
						gridAd.add(item);
					}

				}

				// The grid is refreshed only when something is edited, so an empty result leaves
				// the previous content in place.
				initEditAdapter();
				if (gridAd.size() > 0) {
					preview.setVisibility(View.VISIBLE);
					editedAdapter.setGrid(gridAd);
				}
			}
		}

	}

	private void initEditAdapter() {

		// Created once. Later calls only reuse it, so its click listener is set a single time.
		if (null == editedAdapter) {
			editedAdapter = new HomeWorkPicGridAdapter(getContext());
			editedGv.setAdapter(editedAdapter);
			editedAdapter
					.setListener(new HomeWorkPicGridAdapter.ItemClickListener() {
						@Override
						public void onImgClick(View view, int position) {
							HomeWorkAttachDTO attach = (HomeWorkAttachDTO) editedAdapter
									.getItem(position);
							
							
						    // If no ID matches, index ends at the list size; only edited images,
						    // whose IDs are in desResourceIds, use it.
						    int index = 0;
							// The loop finds the edited image's position in desResourceIds, so the
							// editor opens on that image.
							for (EditImageBean bean : desResourceIds) {
								if (bean.getId().equals(attach.getResourceId())) {
									break;
								}
								index++;
							}
							// An edited image reopens the editor at its index. An image comment
							// from the server passes a null list with isTeacher false, which falls
							// back to the gallery of dto's image comments at the tapped position.
							editOrViewItem(attach.isEdited() ? index : position, null, attach.isEdited());
						}
					});
		}
		
	}

}
