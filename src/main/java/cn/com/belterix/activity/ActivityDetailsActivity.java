/*
 * Shows one activity passed in the launching intent, together with a paged list of its comments,
 * an attend bar and a pen button for adding a comment. requestComments loads pages on a background
 * task: page 1 replaces the list and refreshes the main comment record and the activity bean, and
 * later pages append to the list. changeUI derives the attend bar's visibility, the pen button and
 * the reply flag from the loaded status and the user's role and id, then pushes the list into the
 * adapter. Success callbacks, activity results and handler messages end by calling changeUI.
 * Replies are typed in a separate input screen whose text returns through onSend, and opus and
 * edit events from a shared observable reach a main-thread handler that adjusts the counts.
 */
package cn.com.belterix.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.activity.adapter.ActivityCommentAdapter;
import cn.com.belterix.activity.api.ActivityApiImpl;
import cn.com.belterix.activity.bean.ActivityListItemBean;
import cn.com.belterix.activity.bean.BriefReplyBean;
import cn.com.belterix.activity.bean.CheckSucceedBean;
import cn.com.belterix.activity.bean.CommentBean;
import cn.com.belterix.activity.bean.CommentListBean;
import cn.com.belterix.activity.bean.ReplyBackBean;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.comment.OnSendMessageListener;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.utils.ActivityConstant;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.tweet.ViewSoftInput;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.tools.HttpUtils;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ActivityDetailsActivity extends BaseActivity implements OnSendMessageListener,Observer {
	
	private HeaderView mHeaderView;
	/**
	 * Filled by the view binder; the list's first two rows are not comments, so comment index =
	 * row position - 2, as in the long-click listener.
	 */
	@Bind(R.id.rlv_activity_comments) RefreshListView rlv_activity_comments;
	private AppContext mApplication;
  @Bind(R.id.rl_attend_activity) RelativeLayout rl_attend_activity;
  private RotateImageView rivRight;
  
	private List<TagItem> mOperationsList;
	private FoxListViewDialog mOperateDialog;
	private TagItem deleteTag; 
	private List<CommentBean> mCommentsList;
	private ActivityCommentAdapter mCommentAdapter;
	/**
	 * Activity from the "activity_bean" extra; page 1 of the comment request overwrites its
	 * attachments, attend count, roles, description and publisher, and an edit message replaces it
	 * outright.
	 */
	private ActivityListItemBean mLastActivityBean;
	/**
	 * Page-1 response holding status and the attend, result and discussion counts; null until page
	 * 1 arrives, and changeUI applies no visibility rules while it is null.
	 */
	private CommentListBean mMainComment;
	/**
	 * Set from page 1 and after a successful attend call; it hides the attend bar through getAuth
	 * and stops an opus upload from counting this user as a new attendee.
	 */
	private boolean isAttend;
	
	private HttpUtils httpUtils;
	private ActivityApiImpl api = new ActivityApiImpl();
	
	/**
	 * Comment index (row position minus 2) picked by a long press; deleteComment reads it both for
	 * the request and for removal after success.
	 */
	private int mCommentDeletePosition;
	private String mUid;
	/**
	 * 1-based page number; 1 means reload and replace, higher values append, and it must be set
	 * before each requestComments call, whose task and callback both read it.
	 */
	private int currentPager;
	
	//回复
	private int mPosition;
	/**
	 * Set together with mPosition and mReplyId by onReplyClick and read later by the reply task; a
	 * stored reply id of 0 is sent as -1.
	 */
	private long mModuleId;
	private long mReplyId;
	
	/**
	 * Index into the app's cached tweet items from the "index" extra, -1 when absent; when the
	 * server rejects the comment request, that cached item is removed before the screen closes.
	 */
	private int cacheIndex;
	
	/**
	 * Recomputed by changeUI: true only when status is 0 or -1 and the user has a listed role, is
	 * the creator, or the activity type is 1. It goes to the adapter and the comment detail
	 * screen.
	 */
	boolean canReply = false;
	
	/**
	 * One handle per request kind; starting a new request cancels a still-running one of the same
	 * kind first.
	 */
	private BaseTask<Void, CommentListBean> requestCommentsTask;
	private BaseTask<Void, CheckSucceedBean> attendActivityTask;
	private BaseTask<Void, CheckSucceedBean> deleteCommentTask;
	private BaseTask<Void, ReplyBackBean> replyCommentTask;
	private final int COMMENT_REQUEST_CODE = 1;
	/**
	 * Page size sent to the server; a returned page shorter than this marks the end of the list.
	 */
	private final int NUM_LIMIT_EVERYPAGER = 10;
	
	/**
	 * Built when the activity is constructed on the main thread, so it uses the main looper and
	 * messages forwarded from update are handled on the UI thread.
	 */
	private Handler mHandler = new MHandler(this);;
	
	/**
	 * Static with a weak reference so queued messages do not keep a finished screen alive;
	 * messages that arrive after it is collected are dropped.
	 */
	static class MHandler extends Handler {
		
		WeakReference<ActivityDetailsActivity> ref;
		
		public MHandler(ActivityDetailsActivity activity) {
			ref = new WeakReference<ActivityDetailsActivity>(activity);
		}
		
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ActivityDetailsActivity context = ref.get();
			if (context != null) {
				switch (msg.what) {
				// An uploaded opus always adds one result, and adds one attendee only for a user
				// not yet attending; e.g. attends 5 becomes 6 when isAttend is false and stays 5
				// when it is true.
				case MsgObservable.TYPE_ACTIVITY_OPUS_UPLOAD_SUCCESS:
					if (context.mMainComment == null) break;
					context.mMainComment.setResults(context.mMainComment.getResults() + 1);
					if (!context.isAttend) {
						context.mMainComment.setAttends(context.mMainComment.getAttends() + 1);
					}
					context.changeUI();
					break;
					
				// Like the upload case, this is ignored until the first page of comments has
				// loaded.
				case MsgObservable.TYPE_ACTIVITY_OPUS_DELETE_SUCCESS:
					if (context.mMainComment == null) break;
					context.mMainComment.setResults(context.mMainComment.getResults() - 1);
					context.changeUI();
					break;
					
				case MsgObservable.TYPE_ACTIVITY_EDIT_SUCCESS:
					// The message's obj must be the edited ActivityListItemBean; changeUI then
					// hands it to the adapter.
					context.mLastActivityBean = (ActivityListItemBean) msg.obj;
					context.changeUI();
					break;

				default:
					break;
				}
			}
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments_main);
		// The header's pen button starts hidden, and only changeUI, after page 1, can show it.
		initHeaderView(savedInstanceState);
		
		mApplication = (AppContext) getApplication();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		
		Intent intent = getIntent();
		mLastActivityBean = (ActivityListItemBean) intent.getSerializableExtra("activity_bean");
		cacheIndex = intent.getIntExtra("index", -1);
		// Without the bean there is nothing to show, so the screen closes and none of the setup
		// below runs.
		if (mLastActivityBean ==  null) {
			finish();
		} else {
			
			// Becomes the app-wide send listener so the reply input screen delivers its text to
			// onSend; onStart registers again after returning from another screen, and onDestroy
			// clears the slot.
			AppContext.getInstance().setOnSendMessageListener(this);
			
			// Kept as a string; the creator checks compare it with the activity's numeric uid
			// turned into text, e.g. "42" equals 42 + "".
			mUid = mApplication.getHost().getId();
			
			//初始化删除评论模块
			initDeleteDialog();
			
			mCommentsList = new ArrayList<>();
			// The list starts in its loading state with no footer until the first page returns.
			rlv_activity_comments.showHeaderView();
			rlv_activity_comments.startLoadingAnimation();
			rlv_activity_comments.removeFooterView();
			rlv_activity_comments.setOnTaskDoingListener(new MyOnTaskDoingListener());
			rlv_activity_comments.setOnItemLongClickListener(new MyOnItemLongClickListener());
			
			rl_attend_activity.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					attendActivity();
				}
			});
			
			// On this first call mMainComment is still null, so only the adapter is created around
			// the empty list.
			changeUI();
			currentPager = 1;
			requestComments();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppContext.getInstance().setOnSendMessageListener(this);
		// The flag is cleared before page 1 is reloaded, so one published comment causes exactly
		// one reload.
		if (ActivityConstant.publishCommentSucceed) {
			ActivityConstant.publishCommentSucceed = false;
			currentPager = 1;
			requestComments();
		}
	}
	
	private void initHeaderView(Bundle savedInstanceState) {
		mHeaderView = new HeaderView(this,ViewType.COMMENT_LIST);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(getString(R.string.activity_details));
		mHeaderView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {

			@Override
			public boolean onClick(View view) {return false;}
		});
		rivRight = mHeaderView.getRivPlus();
		rivRight.setImageResource(R.drawable.icon_pen_white);
		rivRight.setVisibility(View.GONE);
		rivRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent addCommentIntent = new Intent(ActivityDetailsActivity.this,ActivityAddCommentActivity.class);
				addCommentIntent.putExtra("id", mLastActivityBean.getId());
				// Shares its request code with the comment detail screen, so both results arrive
				// in the same branch of onActivityResult.
				startActivityForResult(addCommentIntent,COMMENT_REQUEST_CODE);
			}
		});
	}
	
	/**
	 * Builds a one-item operations dialog; the delete item is kept in deleteTag so a clicked item
	 * is matched to it with equals.
	 */
	private void initDeleteDialog() {
		mOperationsList = new ArrayList<TagItem>();
		deleteTag = new TagItem(getString(R.string.delete));
		mOperationsList.add(deleteTag);
		ListDialogAdapter adapter = new ListDialogAdapter(mOperationsList, false,this,false);
		mOperateDialog = new FoxListViewDialog(this, R.string.operation,adapter);
		mOperateDialog.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
			@Override
			public void onDialogShow() {
				mOperateDialog.flush();
			}
			@Override
			public void onDialogHide() {}
		}).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				TagItem operationItem = mOperationsList.get(position);
				// The dialog closes before the request starts, so it is already gone when the
				// result toast appears.
				mOperateDialog.dismiss();
				if (deleteTag.equals(operationItem)) {
					deleteComment();
				}
			}
		});
	}
	
	/**
	 * The new reply goes first, ahead of the existing replies of the comment at mPosition, and the
	 * count rises by one; e.g. replies [a, b] with count 2 become [new, a, b] with count 3.
	 * mPosition must still index the comment that was replied to.
	 */
	private void changeReplyUI(ReplyBackBean replyBack) {
		CommentBean bean = mCommentsList.get(mPosition);
		List<BriefReplyBean> comments = bean.getComments();
		List<BriefReplyBean> newComments = new ArrayList<BriefReplyBean>();
		newComments.add(replyBack.getComment());
		if (comments != null) {
			for (BriefReplyBean b : comments) {
				newComments.add(b);
			}
		}
		bean.setCommentCount(bean.getCommentCount() + 1);
		bean.setComments(newComments);
		mCommentAdapter.setmList(mCommentsList,mLastActivityBean);
		mCommentAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Status -1 and 1 hide the attend bar, and 0 colours it and shows it only when getAuth allows;
	 * any other status leaves the bar unchanged.
	 */
	private void changeUI() {
		
		if (mMainComment != null) {
			int status = mMainComment.getStatus();
			switch (status) {
			case -1:
				rl_attend_activity.setVisibility(View.GONE);
				break;
			case 0:
			  rl_attend_activity.setBackgroundColor(getResources().getColor(R.color.orange_normal));
				showAttendView(rl_attend_activity);
				break;
			case 1:
			  rl_attend_activity.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			canReply = status == 0 || status == -1;
			// Type 1 grants replying whatever the user's role or id.
			if (canReply && (getRoleAuth() || mUid.equals(mLastActivityBean.getUid() + "")
					|| 1 == mLastActivityBean.getType())) {
				rivRight.setVisibility(View.VISIBLE);
				canReply = true;
			} else {
				rivRight.setVisibility(View.GONE);
				canReply = false;
			}
		}
		
		// The adapter is created once; later calls pass the list again because page 1 can swap in
		// a new list object.
		if (mCommentAdapter == null) {
			mCommentAdapter = new ActivityCommentAdapter(mCommentsList, this,httpUtils.getHost(),httpUtils,mLastActivityBean,mMainComment);
			mCommentAdapter.setCanReply(canReply);
			rlv_activity_comments.setAdapter(mCommentAdapter);
			mCommentAdapter.setmRlvList(rlv_activity_comments);
			mCommentAdapter.setCommentAdapterBackListenner(commentAdapterBackListenner);
		} else {
			mCommentAdapter.setCanReply(canReply);
			mCommentAdapter.setmList(mCommentsList,mLastActivityBean);
			mCommentAdapter.notifyDataSetChanged();
		}

	}
	
	private void showAttendView(View view) {
		if (getAuth()) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}
	/**
	 * True when the user's role equals one entry of the comma-separated roles, e.g. "a,b" matches
	 * role "b"; false with no bean or no roles. Entries are not trimmed, so "a, b" does not match
	 * "b".
	 */
	private boolean getRoleAuth() {
		if (mLastActivityBean != null && mLastActivityBean.getRoles() != null) {
			String[] roles = mLastActivityBean.getRoles().split(",");
			for (int i = 0; i < roles.length; i++) {
				if (mApplication.getHost().getRole().equals(roles[i])) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The attend bar is offered only to a user who is not the creator, on a type other than 1, who
	 * has not attended, and whose role is listed.
	 */
	private boolean getAuth() {
		if (!mUid.equals(mLastActivityBean.getUid() +"")
				&& 1 != mLastActivityBean.getType() 
				&& !isAttend) {
			return getRoleAuth();
		}
		return false;
	}
	
	private class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows 0 and 1 are skipped and row n maps to comment n - 2, so row 2 is the first
			// comment; rows past the last comment are ignored.
			if (position != 0 && position != 1 && position < mCommentsList.size() + 2) {
				CommentBean bean = mCommentsList.get(position - 2);
				long uid = bean.getUid();
				long createUid = Long.parseLong(mUid);
				// Only a comment's own author gets the delete dialog; mUid is parsed to a long for
				// this comparison.
				if (uid == createUid) {
					mCommentDeletePosition = position -2;
					mOperateDialog.show();
				}
			}
			// The long press is consumed even for rows that open nothing.
			return true;
		}
	}

	private class MyOnTaskDoingListener implements RefreshListView.OnTaskDoingListener {

		@Override
		public void refreshingData(RefreshListView view) {
			// Pull to refresh restarts at page 1, while load more advances one page.
			currentPager = 1;
			requestComments();
		}

		@Override
		public void loadMoreData(RefreshListView view) {
		  currentPager ++;
		  requestComments();
		}
	}

	private void requestComments() {
		if (requestCommentsTask != null
				&& requestCommentsTask.getStatus() == AsyncTask.Status.RUNNING) {
			requestCommentsTask.cancel(true);
		}
		requestCommentsTask = new BaseTask<Void, CommentListBean>() {
			@Override
			protected CommentListBean doInBackground(Void... params) {
				CommentListBean tempDatas = null;
				try {
					// The page number is read on the background thread, so it is whatever value
					// was set just before the request.
					tempDatas = api.requestCommentList(mLastActivityBean.getId(),currentPager,NUM_LIMIT_EVERYPAGER);
				} catch (Exception e) {
					// On failure the result stays null and the wrapped exception is published
					// instead.
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};

		requestCommentsTask.setTaskListener(new BaseTask.TaskListener<CommentListBean>() {
			@Override
			public void onSuccess(CommentListBean result) {
			  rlv_activity_comments.refreshingDataComplete();
				// A rejected request removes this activity from the app's cached tweet list when
				// an index was given, and the screen closes.
				if (!result.isSuccess()) {
					FoxToast.showWarning(ActivityDetailsActivity.this, result.getMsg(), Toast.LENGTH_SHORT);
					if (cacheIndex >= 0) {
						AppContext.getInstance().getTweetItems().remove(cacheIndex);
						AppContext.getInstance().flushTweetCache();
					}
					finish();
				}
			
			  if (currentPager == 1) {
			    mMainComment = result;
			    // Attachments are replaced only when the response has some; an empty response
			    // keeps the bean's existing attachments.
			    if (!CollectionUtils.isEmpty(mMainComment.getAttachments())) {
			      if (!CollectionUtils.isEmpty(mLastActivityBean.getAttachLists())) {
			        mLastActivityBean.getAttachLists().clear();
			      }
			      mLastActivityBean.setAttachLists(mMainComment.getAttachments());
			    }

			    if (result.getAttends() != mLastActivityBean.getAttends()) {
				    mLastActivityBean.setAttends(result.getAttends());
			    }
			    if (!StringUtils.isEmpty(result.getRoles())) {
				    mLastActivityBean.setRoles(result.getRoles());
			    }
			    if (!StringUtils.isEmpty(result.getDescription())) {
				    mLastActivityBean.setDescription(result.getDescription());
			    }
			    if (!StringUtils.isEmpty(result.getPublisher())) {
				    mLastActivityBean.setPublisher(result.getPublisher());
			    }
				
				  // The adapter exists by now because onCreate calls changeUI before the first
				  // request.
				  mCommentAdapter.setmMainComment(mMainComment);
					isAttend = result.isAttend();
			  }
				
				List<CommentBean> backCommentList = result.getList();
				// A full page keeps load more on, so 10 items at limit 10 leave it on and 7 end
				// paging. An empty page ends paging too, and on page 1 it still refreshes the
				// screen from the header data.
				if (backCommentList != null && !backCommentList.isEmpty()) {
				  if (currentPager == 1) {
	          // Page 1 adopts the returned list itself, and later pages append to that list.
	          mCommentsList = backCommentList;
          } else {
	          mCommentsList.addAll(backCommentList);
          }
          changeUI();
          
          rlv_activity_comments.loadMoreDataComplete();
          if (backCommentList.size() < NUM_LIMIT_EVERYPAGER) {
            rlv_activity_comments.noMoreDataToBeLoaded();
          }
        } else {
          rlv_activity_comments.loadMoreDataComplete();
          rlv_activity_comments.noMoreDataToBeLoaded();
          if (currentPager == 1) {
            changeUI();
          }
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
			  // After a network failure, load more stops and the error toast is shown.
			  rlv_activity_comments.loadMoreDataComplete();
		    rlv_activity_comments.noMoreDataToBeLoaded();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});

		requestCommentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * On success the attend count rises by one and isAttend becomes true, so changeUI then hides
	 * the attend bar via getAuth.
	 */
	private void attendActivity() {
		if (attendActivityTask != null
				&& attendActivityTask.getStatus() == AsyncTask.Status.RUNNING) {
			attendActivityTask.cancel(true);
		}
		attendActivityTask = new BaseTask<Void, CheckSucceedBean>() {
			@Override
			protected CheckSucceedBean doInBackground(Void... params) {
				CheckSucceedBean tempDatas = null;
				try {
					tempDatas = api.attendActivity(mLastActivityBean.getId());
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};

		attendActivityTask.setTaskListener(new BaseTask.TaskListener<CheckSucceedBean>() {
			@Override
			public void onSuccess(CheckSucceedBean result) {
				if (result.isSuccess()) {
					FoxToast.showToast(getApplicationContext(), R.string.attend_activity_success,Toast.LENGTH_SHORT);
					mMainComment.setAttends(mMainComment.getAttends() + 1);
					isAttend = true;
					changeUI();
				} else {
					FoxToast.showToast(getApplicationContext(), result.getMsg() ,Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});

		attendActivityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Uses the module and reply ids stored by the last onReplyClick, and the success path adds the
	 * reply to the comment at the stored position.
	 */
	private void repleyComment(final String words) {
		if (replyCommentTask != null
				&& replyCommentTask.getStatus() == AsyncTask.Status.RUNNING) {
			replyCommentTask.cancel(true);
		}
		replyCommentTask = new BaseTask<Void, ReplyBackBean>() {
			@Override
			protected ReplyBackBean doInBackground(Void... params) {
				ReplyBackBean tempDatas = null;
				try {
					long replyId = -1;
					if (mReplyId != 0)
						replyId = mReplyId;
					tempDatas = api.replyComment(mModuleId,words,replyId);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};

		replyCommentTask.setTaskListener(new BaseTask.TaskListener<ReplyBackBean>() {
			@Override
			public void onSuccess(ReplyBackBean result) {
				if (result.isSuccess()) {
					FoxToast.showToast(getApplicationContext(), R.string.reply_success,Toast.LENGTH_SHORT);
					changeReplyUI(result);
				} else {
					// The server's message is shown when present, otherwise a generic
					// reply-failure text.
					if (!StringUtils.isEmpty(result.getMessage())) {
						FoxToast.showToast(getApplicationContext(), result.getMessage(),Toast.LENGTH_SHORT);
					} else {
						FoxToast.showToast(getApplicationContext(), R.string.reply_fail, Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});

		replyCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void deleteComment() {
		if (deleteCommentTask != null
				&& deleteCommentTask.getStatus() == AsyncTask.Status.RUNNING) {
			deleteCommentTask.cancel(true);
		}
		deleteCommentTask = new BaseTask<Void, CheckSucceedBean>() {
			@Override
			protected CheckSucceedBean doInBackground(Void... params) {
				CheckSucceedBean tempDatas = null;
				try {
					// The comment id is taken from the list as it stands when the background work
					// runs.
					tempDatas = api.deleteComment(mLastActivityBean.getId(),mCommentsList.get(mCommentDeletePosition).getId());
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};
		deleteCommentTask.setTaskListener(new BaseTask.TaskListener<CheckSucceedBean>() {
			@Override
			public void onSuccess(CheckSucceedBean result) {
				if (result.isSuccess()) {
					// The discussion count drops by one, and the row is removed only while the
					// index is still inside the list, which a reload in the meantime can shrink.
					mMainComment.setDiscuss(mMainComment.getDiscuss() - 1);
					if (mCommentDeletePosition < mCommentsList.size()) {
						mCommentsList.remove(mCommentDeletePosition);
					}
					changeUI();
					FoxToast.showToast(getApplicationContext(), R.string.delete_comment_success, Toast.LENGTH_SHORT);
				} else {
				  if (StringUtils.isEmpty(result.getMsg())) {
				    FoxToast.showWarning(getApplicationContext(), R.string.delete_comment_fail, Toast.LENGTH_SHORT);
				  } else {
				    FoxToast.showToast(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
				  }
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		deleteCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	
	@Override
	protected void onResume() {
		// Adding again on each resume is harmless, since Observable ignores an observer it already
		// holds.
		MsgObservable.getInstance().addObserver(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Frees the app-wide send slot and the adapter's media player listener, then stops
		// observing, so the app does not hold this screen after it is destroyed.
		AppContext.getInstance().setOnSendMessageListener(null);
		if (mCommentAdapter != null) {
			AppContext.getInstance().unbindPlayerListener(mCommentAdapter.getmMediaplayerListener());
		}
		MsgObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}
	
	
	/**
	 * Index of the comment opened by onItemClick, -1 until one is opened; onActivityResult updates
	 * or removes the comment at this index.
	 */
	private int mIntoNextPagerPosition = -1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case COMMENT_REQUEST_CODE:
			if (resultCode != RESULT_CANCELED) {
				// Result 1 replaces the opened comment's replies with ActivityConstant.tempList,
				// when set, and makes the count that list's size; result 2 removes the comment and
				// lowers the discussion count by one.
				if (resultCode == 1) {
					if (ActivityConstant.tempList != null) {
						CommentBean commentBean = mCommentsList.get(mIntoNextPagerPosition);
						commentBean.setComments(ActivityConstant.tempList);
						commentBean.setCommentCount(ActivityConstant.tempList.size());
					}
					changeUI();
				} else if (resultCode == 2) {
					mCommentsList.remove(mIntoNextPagerPosition);
					mMainComment.setDiscuss(mMainComment.getDiscuss() - 1);
					changeUI();
				}
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onSend(Map<String, Object> datas) {
		// Expects "words" as a String and "sendFlag" as a Boolean that must be present, because it
		// is unboxed; a false flag sends nothing.
		String words = (String) datas.get("words");
		boolean sendFlag = (Boolean)datas.get("sendFlag");
		if (sendFlag) {
			repleyComment(words);
		}
	}
	
	
	private ActivityCommentAdapter.CommentAdapterBack commentAdapterBackListenner = 
			new ActivityCommentAdapter.CommentAdapterBack() {

		@Override
		public void onReplyClick(int position, long moduleId, long replyId) {
			mPosition = position;
			mModuleId = moduleId;
			mReplyId = replyId;
			Intent intent = new Intent(ActivityDetailsActivity.this,ViewSoftInput.class);
			intent.putExtra("id",0);
			intent.putExtra("sendType", 1);
			intent.putExtra("isPublishButton",true);
			startActivity(intent);
		}

		@Override
		public void onIntoDetailClick() {
			Intent intent = new Intent(ActivityDetailsActivity.this, ActivityBriefInfoActivity.class);
			intent.putExtra("activity_bean_2", mLastActivityBean);
			intent.putExtra("isCreator", mUid.equals(mLastActivityBean.getUid() + ""));
			startActivity(intent);
		}
		
		
		
		@Override
		public void onItemClick(int position) {
			// Here position is already a comment index, not a list row, because it indexes
			// mCommentsList directly.
			CommentBean commentBean = mCommentsList.get(position);
			mIntoNextPagerPosition = position;
			Intent intent = new Intent(ActivityDetailsActivity.this,ActivityCommentDetailActivity.class);
			intent.putExtra("activity_bean_comment_detail", commentBean);
			// The comment's screen reads the activity's id as "ativityId" (as the works screen
			// does); under another key it would delete the comment from activity 0.
			intent.putExtra("ativityId", mLastActivityBean.getId());
			intent.putExtra("canReply", canReply);
			// The adapter's tweet list is indexed like the comments, and the matching item is
			// handed over through ActivityConstant.
			ActivityConstant.tempTweetItem = mCommentAdapter.getmTweentList().get(position);
			startActivityForResult(intent,COMMENT_REQUEST_CODE);
		}

		@Override
		public void onOpusClick(boolean isResult) {
			Intent intent = new Intent(ActivityDetailsActivity.this, ActivityOpusActivity.class);
			intent.putExtra("ativityId", mLastActivityBean.getId());
			// opus_status is 0 before page 1 has loaded or when status is 1, and 1 for any other
			// status.
			if (mMainComment == null) {
				intent.putExtra("opus_status", 0);
			} else {
				if (mMainComment.getStatus() == 1) {
					intent.putExtra("opus_status", 0);
				} else {
					intent.putExtra("opus_status", 1);
				}
			}
			intent.putExtra("isCreator", mUid.equals(mLastActivityBean.getUid() + ""));
			intent.putExtra("isAttend", isAttend);
			if (isResult) {
				intent.putExtra("isOpusResult", true);
			}
			startActivity(intent);
		}
		
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen before the default key handling runs.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}


  @Override
  public void update(Observable observable, Object data) {
    // Only the opus upload, opus delete and edit codes are forwarded. The observable may notify
    // off the main thread, so the handler does the UI work.
    if (data instanceof Message) {
      Message msg = (Message) data;
      switch (msg.what) {
        case MsgObservable.TYPE_ACTIVITY_OPUS_UPLOAD_SUCCESS:
        case MsgObservable.TYPE_ACTIVITY_OPUS_DELETE_SUCCESS:
        case MsgObservable.TYPE_ACTIVITY_EDIT_SUCCESS:
          // Forwards the same Message object; for the edit code its obj must hold the new bean,
          // which the handler casts.
          mHandler.sendMessage(msg);
          break;
      }
    }
  }
	
}
