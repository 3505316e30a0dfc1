/*
 * Shows one homework item and adapts the screen to the user's role as parent, student or teacher.
 * onCreate reads the intent extras, builds the header and then loads the homework on the
 * application executor. The loader posts a code to MyHandler, which on the main thread hides the
 * loading window and then fills the content, shows a toast, or opens the deleted-homework dialog.
 * The star flag is changed locally, sent to the service in the background, and returned as the
 * activity result on leaving. A submit-success notice from MsgObservable switches the screen to
 * its submitted state.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.homework.bean.HomeWorkAttachDTO;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkContentDTO;
import cn.com.belterix.clover.utils.HtmlImageUtils;
import cn.com.belterix.clover.widget.AttachLinearView;
import cn.com.belterix.clover.widget.CopyPopuWindow;
import cn.com.belterix.clover.widget.CopyPopuWindow.WindowDismissListener;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.service.HomeWorkService;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 作业内容列表页面
 */
public class HomeWorkContentActivity extends FoxIocActivity implements Observer {
	/**
	 * Message code, not an activity result: the loader posts it when the loaded DTO carries a
	 * message, and MyHandler answers with the deleted dialog.
	 */
	private static final int RESULT_HW_DELETED = 1005;
	/**
	 * Activity result set when the user confirms the deleted dialog, just before finishing.
	 */
	private static final int RESULT_HW_HAD_DELETE = 1008;

	private HeaderView headerView;
	private Resources res;
	/**
	 * Star flag values; any value other than NO_STAR is drawn and treated as starred.
	 */
	private static final int STAR = 1;
	private static final int NO_STAR = 0;
	/**
	 * Result code returned together with the "Star" extra when leaving through header back, or
	 * through the back key for students.
	 */
	private static final int RESULT_HW_CONTENT_VIEW = 1004;

	/**
	 * Codes posted by requestHomeWorksTask: success with the DTO, null DTO, and service or HTTP
	 * exception.
	 */
	private static final int REQUEST_SUSSECC = 1000;
	private static final int REQUEST_ERROR = 1002;
	private static final int NETWORK_ERROR = 1003;
	/**
	 * Lock held for the whole load in requestHomeWorksTask, so two runs of the task on the
	 * executor never overlap.
	 */
	private String obj = new String();
	private AppContext appContext;

	/**
	 * Read from the "HomeWorkId" extra and stays null when the intent has no extras; every request
	 * and follow-up screen uses it.
	 */
	private String homeWorkId;
	private boolean isStudent;
	private boolean isParent;
	@ViewInject(id = R.id.answerTv)
	private TextView answerTv;
	@ViewInject(id = R.id.referenceAnswer)
	private TextView referenceAnswerTitle;
	@ViewInject(id = R.id.answer_attach_title)
	private TextView answerAttachTitle;
	/**
	 * Total student count shown by the teacher's submit counter; a null value is shown as "0".
	 */
	private String stdCount;
	/**
	 * Current star flag, taken from the "Star" extra (0 when absent) and flipped by taps on
	 * imgStar.
	 */
	private int star;

	@ViewInject(id = R.id.attach_layout)
	private LinearLayout attachLayout;
	@ViewInject(id = R.id.answer_attach_layout)
	private LinearLayout answerAttachLayout;

	/**
	 * 作者标识，true为作者
	 */
	private boolean isAuthor;
	/**
	 * Set only when the homework body has attachments; onPause stops it. The reference-answer
	 * attachment views are not kept in a field.
	 */
	private AttachLinearView attachLinearView;
	@ViewInject(id = R.id.img_star)
	private ImageView imgStar;
	private RotateImageView headerBack;
	@Inject
	private HomeWorkService homeWorkService;
	@ViewInject(id = R.id.end_date)
	private TextView endDate;
	@ViewInject(id = R.id.annex_text)
	private TextView annexText;
	@ViewInject(id = R.id.tv_owner_homework)
	private TextView btnOwnerHomework;
	/**
	 * Created while the activity is constructed, so it uses that thread's looper; executor tasks
	 * post here so that UI work runs on that thread.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private LoadingWindow mLoading;
	@SuppressWarnings("unused")
	@ViewInject(id = R.id.view_tweet_publish_voice_icon)
	private ImageView ivVoiceIcon;
	@ViewInject(id = R.id.submit)
	private TextView submit;
	/**
	 * Format string for the teacher counter, filled in order with submitCount and stdCount.
	 */
	private String subCountStr;
	@ViewInject(id = R.id.tv_hw_content)
	private TextView tvContent;

	/** 附件图标大小 */
	private int attachIconSize;

	@Inject
	private HttpUtils httpUtils;

	/**
	 * Becomes true only when the end is "-1" and the DTO says it can no longer be handed in; the
	 * student's do-homework action then shows a toast instead of opening the editor.
	 */
	private boolean isTimeOut;

	/**
	 * Keeps only a weak reference to the activity so queued messages do not hold it in memory.
	 */
	static class MyHandler extends Handler{
		
		WeakReference<HomeWorkContentActivity> reference;
		
		public MyHandler(HomeWorkContentActivity activity){
			reference = new WeakReference<HomeWorkContentActivity>(activity);
		}
		
		public void handleMessage(android.os.Message msg) {
			
			// The reference is weak, so the activity can be collected while messages are still
			// queued; such messages are dropped.
			HomeWorkContentActivity activity = reference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			// Codes -1000 and -1001 show and hide the loading window; this same handler is also
			// handed to each AttachLinearView.
			case -1001:
				activity.hideLoadingDialog();
				break;
			case -1000:
				activity.showLoadingDialog();
				break;
			case REQUEST_SUSSECC:
				activity.hideLoadingDialog();
				// For REQUEST_SUSSECC the loader always puts the loaded DTO in obj.
				HomeWorkContentDTO hw = (HomeWorkContentDTO) msg.obj;
				activity.updateHomeworkContent(hw);
				break;
			case REQUEST_ERROR:
				activity.hideLoadingDialog();
				FoxToast.showToast(activity.appContext, activity.res.getString(R.string.no_data_msg),
						Toast.LENGTH_SHORT);

				break;
			case NETWORK_ERROR:
				activity.hideLoadingDialog();
				FoxToast.showWarning(activity.appContext,
						activity.res.getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
				break;
			case RESULT_HW_DELETED:
				activity.hideLoadingDialog();
				// The dialog shows the fixed deleted-homework string from resources.
				activity.showHWDeleted(activity.res.getString(R.string.hw_result_deleted));
				break;
			}
		}
		
	}

	@ViewInject(id = R.id.tv_des_info)
	private TextView homeworkDesTv;

	/**
	 * A long press opens a copy popup anchored to the pressed text; its copy action puts that
	 * TextView's text on the clipboard and closes the popup.
	 */
	private OnLongClickListener copyLongClickListener = new OnLongClickListener() {

		public boolean onLongClick(final View tv) {
			isLinkViewClick = false;
			final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(HomeWorkContentActivity.this, tv);

			copyPopuWindow.setDismissListener(new WindowDismissListener() {

				public void dismiss() {
					isLinkViewClick = true;
				}
			});
			copyPopuWindow.setTvOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(((TextView) tv).getText());
					copyPopuWindow.dismiss();
				}
			});

			copyPopuWindow.show();
			return true;
		}
	};
	/**
	 * False from a long press until the copy popup is dismissed.
	 */
	private boolean isLinkViewClick = true;

	/**
	 * Runs on the main thread after a successful load. It renders the HTML body, attachments, end
	 * date, the student's action, the submitted-work button, the score and the reference answer,
	 * in that order.
	 */
	private void updateHomeworkContent(HomeWorkContentDTO hw){
		
		buildImageGetter(tvContent, hw.getContent());
		// 设置附件数目
		if (!CollectionUtils.isEmpty(hw.getResList())) {
			annexText.setVisibility(View.VISIBLE);
			annexText.setText(Html.fromHtml(getString(R.string.annex_text, hw.getResList().size())));
			attachLayout.setVisibility(View.VISIBLE);
			attachLinearView = new AttachLinearView(appContext, mHandler,
					hw.getResList(), attachLayout);
			attachLinearView.create(httpUtils, attachIconSize);
			attachLinearView.setActivity(HomeWorkContentActivity.this);
		}

		// 设置截止时间
		boolean showSubmit = true;
		// A null end hides the date. The value "-1" shows the timeout text and, when isCanEndUp()
		// is false, also sets isTimeOut. Any other value is shown as given, so "2-15" appears as
		// it stands.
		if (hw.getEnd() != null) {
			if ("-1".equals(hw.getEnd())) {
				if (!hw.isCanEndUp()) {
					showSubmit = false;
					isTimeOut = true;
				}

				endDate.setText(R.string.timeout);
			} else {
				endDate.setText(hw.getEnd());
			}
		} else {
			endDate.setVisibility(View.GONE);
		}
		
		if (showSubmit && hw.getIsAnswered() == 0) {
		
		}

		// 作业布置
		if (isStudent) {
			// Students get the header action only here, after loading. initHeader fills this view
			// only for teachers.
			TextView operText = headerView.getOperateTextView();

			operText.setText(R.string.do_homework);
			operText.setVisibility(View.VISIBLE);
			operText.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (isTimeOut) {
						FoxToast.showException(HomeWorkContentActivity.this, R.string.time_out_submit_exception, Toast.LENGTH_SHORT);
					} else {
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putString("HomeWorkId", homeWorkId);
						intent.putExtras(b);
						intent.setClass(HomeWorkContentActivity.this, HomeWorkPubView.class);
						startActivity(intent);
					}
				}
			});
			//已提交
			if (1 == hw.getIsAnswered()) {
				// An already answered homework (isAnswered 1) hides the action again right after
				// it is set up.
				operText.setVisibility(View.GONE);
			}
		}
		// 显示已提交的内容
		if ((isStudent || isParent) && 1 == hw.getIsAnswered()) {
			if (isStudent) {
				btnOwnerHomework.setText(R.string.tv_owner_homework);
				btnOwnerHomework.setVisibility(View.VISIBLE);
			} else {
				btnOwnerHomework.setText(R.string.tv_child_homework);
				btnOwnerHomework.setVisibility(View.VISIBLE);
			}
			
			
		}else{
			
			btnOwnerHomework.setVisibility(View.GONE);
			
		}
		
		if(!TextUtils.isEmpty(hw.getScore())){
			
			// Kept for the teacher's correct action, which reads it when tapped; before the load
			// finishes it is still null.
			homeworkScore = hw.getScore();
			homeworkDesTv.setText(Html.fromHtml(getString(R.string.homework_des, hw.getScore())));
			
		}
		
		uploadAnswerArea(hw.getReferenceAnswer(), hw.getReferenceAnswerAttachs());
		
	}
	
	/**
	 * Called after loading and again after a submit succeeds. Text is shown only when non-empty,
	 * after StringUtils.replacePTag. Attachments are shown whenever the list is non-null, even if
	 * it is empty, and each call builds a new AttachLinearView in answerAttachLayout.
	 */
	void uploadAnswerArea(String referenceAnswer,ArrayList<HomeWorkAttachDTO> referenceAnswerAttachs){
		if (!TextUtils.isEmpty(referenceAnswer)) {
			referenceAnswerTitle.setVisibility(View.VISIBLE);
			answerTv.setVisibility(View.VISIBLE);
			String s = StringUtils.replacePTag(referenceAnswer);
			buildImageGetter(answerTv, s);
		}
		if (referenceAnswerAttachs != null) {
			answerAttachTitle.setVisibility(View.VISIBLE);
			answerAttachLayout.setVisibility(View.VISIBLE);
			AttachLinearView answerAttachLinearView = new AttachLinearView(
					appContext, mHandler, referenceAnswerAttachs,
					answerAttachLayout);
			answerAttachLinearView.create(httpUtils, attachIconSize);
			answerAttachLinearView.setActivity(HomeWorkContentActivity.this);
		}
	}
	
	private String homeworkScore;

	@Override
	protected void onResume() {
		super.onResume();
		// java.util.Observable ignores an observer it already holds, so repeated resumes register
		// once. Removal happens in onDestroy, so notices still arrive while paused.
		MsgObservable.getInstance().addObserver(this);
	}

	/**
	 * Delegates HTML rendering, including any images, to HtmlImageUtils.
	 */
	void buildImageGetter(TextView tv,String sources) {
		HtmlImageUtils.setHtmlText(tv, sources);
	}

	/**
	 * appContext, the role flags and the extras must be set before initHeader, which reads
	 * isParent, isStudent, star, submitCount and stdCount. The loading window is shown before the
	 * request so that the handler's hide comes after it.
	 */
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.homework_content_layout);
		appContext = (AppContext) getApplication();
		res = appContext.getResources();
		isStudent = appContext.getHost().isStudent();
		isParent = appContext.getHost().isParent();
		attachIconSize = this.res.getDimensionPixelSize(R.dimen.icon_size_medium);
		subCountStr = res.getString(R.string.hw_homework_content_right_title);
		Bundle b = getIntent().getExtras();
		// Without extras, homeWorkId and stdCount stay null, and star and submitCount stay 0.
		if (b != null) {
			homeWorkId = b.getString("HomeWorkId");
			stdCount = b.getString("StdCount");
			star = b.getInt("Star");
			isAuthor = b.getBoolean("isAuthor");
			submitCount = b.getInt("submitCount");
		}
		initHeader(arg0);
		showLoadingDialog();
		requestHomeWorks();

		// Opens the submission list for this homework; updateSubmitStatus later replaces this
		// listener with one that opens the same screen.
		btnOwnerHomework.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("HomeWorkId", homeWorkId);
				intent.putExtras(b);
				intent.setClass(HomeWorkContentActivity.this.getApplicationContext(),
						HomeWorkStdSubmitActivity.class);
				startActivity(intent);
			}
		});

		tvContent.setOnLongClickListener(copyLongClickListener);
	}
	
	/**
	 * Parents see no star and no header action. Students see the star in its current state.
	 * Teachers get a correct action, the submit counter and a hidden star.
	 */
	void initHeader(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerBack = headerView.getRivBack();
		headerView.setTitle(R.string.hw_homework_content_title);
		if (isParent) {
			imgStar.setVisibility(View.GONE);
		} else {
			if (isStudent) {// 学生
				imgStar.setVisibility(View.VISIBLE);
				if (star == NO_STAR) {
					imgStar.setBackgroundResource(R.drawable.hw_star_default);
				} else {
					imgStar.setBackgroundResource(R.drawable.hw_star_selected);
				}
			} else {// 老师
				TextView correctText = headerView.getOperateTextView();
				correctText.setVisibility(View.VISIBLE);
				correctText.setText(R.string.correct);

				correctText.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(HomeWorkContentActivity.this,HomeWorkStdSubmitActivity.class);
						intent.putExtra("HomeWorkId", homeWorkId);
						// homeworkScore is read at tap time, so it carries the score only once a
						// load has set it.
						intent.putExtra("homeworkScore", homeworkScore);
						startActivity(intent);

					}
				});
				submit.setVisibility(View.VISIBLE);
				// With submitCount 5 and stdCount null, the format receives 5 and "0".
				submit.setText(String.format(subCountStr, submitCount, stdCount == null ? "0" : stdCount));
				submit.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle b = new Bundle();
						// Inside this teacher branch isStudent is false, so this always opens
						// ExamClassList.
						if (isStudent) {
							intent.setClass(appContext, HWAnswerActivity.class);
						} else {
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
		}

		// Attached for every role, though only students can see the icon. The picture and flag
		// change first, then the request runs; a failed request is only logged, and the local
		// state is kept.
		imgStar.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (star == NO_STAR) {
					imgStar.setBackgroundResource(R.drawable.hw_star_selected);
					star = STAR;
				} else {
					imgStar.setBackgroundResource(R.drawable.hw_star_default);
					star = NO_STAR;
				}
				requestMarkStar(homeWorkId, star);
			}
		});
		// Returns the current star for every role before finishing.
		headerBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putInt("Star", star);
				intent.putExtras(b);
				setResult(RESULT_HW_CONTENT_VIEW, intent);
				finish();
			}
		});
	}

	/**
	 * Only students return the star on the back key, putting it on the launching intent itself;
	 * other roles get the default back handling with no result set.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && isStudent) {
			Intent intent = getIntent();
			intent.putExtra("Star", star);
			setResult(RESULT_HW_CONTENT_VIEW, intent);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void requestHomeWorks() {
		appContext.getExecutor().execute(this.requestHomeWorksTask);
	}

	/**
	 * Each tap starts its own RequestMarkStar task on the shared executor.
	 */
	private void requestMarkStar(String hwId, int starFlag) {
		appContext.getExecutor().execute(new RequestMarkStar(hwId, starFlag));
	}

	/**
	 * Holds the id and flag captured at tap time, so a later tap does not change a request already
	 * queued.
	 */
	private class RequestMarkStar implements Runnable {
		private String hwId;
		private int starFlag;

		private RequestMarkStar(String hwId, int starFlag) {
			super();
			this.hwId = hwId;
			this.starFlag = starFlag;
		}

		/**
		 * Errors are only printed; nothing is posted to the handler, so the user sees no failure.
		 */
		public void run() {
			try {
				homeWorkService.markStar(appContext.getHost().getId(), hwId, starFlag, appContext);
			} catch (TweetException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Outcomes: a null DTO posts REQUEST_ERROR, a DTO with a message posts RESULT_HW_DELETED, any
	 * other DTO posts REQUEST_SUSSECC, and either exception posts NETWORK_ERROR. Each path posts
	 * exactly one code, and every code handled by MyHandler hides the loading window.
	 */
	private Runnable requestHomeWorksTask = new Runnable() {
		public void run() {
			synchronized (obj) {
				try {
					HomeWorkContentDTO tempHomeWorkContent = homeWorkService.loadHomeWorkContent(
							appContext.getHost().getId(), homeWorkId, appContext);
					if (tempHomeWorkContent != null) {
						Message msg = new Message();
						if (tempHomeWorkContent.getMessage() != null) {
							msg.what = RESULT_HW_DELETED;
							msg.obj = tempHomeWorkContent.getMessage();
							mHandler.sendMessage(msg);
						} else {
							msg.what = REQUEST_SUSSECC;
							msg.obj = tempHomeWorkContent;
							mHandler.sendMessage(msg);
						}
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
	 * Stops loading and audio playback only for the body attachments held in attachLinearView.
	 */
	protected void onPause() {
		super.onPause();
		if (null != attachLinearView) {
			attachLinearView.interrupt(false);
			attachLinearView.stopAudio();
		}
	}

	/**
	 * Created once on the window's decor view and reused for every show.
	 */
	private void showLoadingDialog() {
		if (mLoading == null)
			mLoading = new LoadingWindow(this, getWindow().getDecorView());
		mLoading.show();
	}

	private void hideLoadingDialog() {
		if (mLoading != null) {
			mLoading.dismiss();
		}
	}

	private FoxConfirmDialog dialogDel;

	/**
	 * Confirming sets RESULT_HW_HAD_DELETE and finishes. Cancelling only clears the field, which
	 * stays in this activity.
	 */
	private void showHWDeleted(String msg) {
		dialogDel = new FoxConfirmDialog(this, getResources().getString(R.string.sys_exit_title), msg);
		dialogDel.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				setResult(RESULT_HW_HAD_DELETE, intent);
				dialogDel.hide();
				finish();
			}
		}).setPositiveButtonText(R.string.btn_dialog_confirm);
		dialogDel.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (dialogDel != null) {
					dialogDel = null;
				}
			}
		});
		dialogDel.show();
	}

	/**
	 * Pairs with the registration in onResume.
	 */
	protected void onDestroy() {
		super.onDestroy();
		MsgObservable.getInstance().deleteObserver(this);
	}

	/**
	 * Read from the "submitCount" extra and used only in the teacher counter.
	 */
	private int submitCount;

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof Message) {
			// TYPE_HOMEWORK_SUBMIT_SUCCESS comes through MsgObservable after a submission. obj must
			// then be a HomeWorkPubView.UploadResult or the cast fails.
			if (((Message) data).what == MsgObservable.TYPE_HOMEWORK_SUBMIT_SUCCESS) {

				updateSubmitStatus();

				HomeWorkPubView.UploadResult result = (HomeWorkPubView.UploadResult) ((Message) data).obj;
				uploadAnswerArea(result.referenceAnswer, result.referenceAnswerAttachs);
			}
		}
	}

	/**
	 * Puts the screen into its submitted state: the submitted-work button appears, and the header
	 * action is hidden and unhooked so that no second submission can start from here.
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
				intent.setClass(HomeWorkContentActivity.this, HomeWorkStdSubmitActivity.class);
				startActivity(intent);
			}
		});
		headerView.getOperateTextView().setVisibility(View.GONE);
		headerView.getOperateTextView().setOnClickListener(null);
	}
}
