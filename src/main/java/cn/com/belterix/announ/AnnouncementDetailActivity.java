package cn.com.belterix.announ;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.announ.adapter.AnnouncementNewestAdapter;
import cn.com.belterix.announ.api.AnnouncementApi;
import cn.com.belterix.announ.api.AnnouncementApiImpl;
import cn.com.belterix.announ.bean.AnnouncementComment;
import cn.com.belterix.announ.bean.AnnouncementCommentMessage;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bean.SchoolAnnouncement;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.manager.dto.ServerResult;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.torrevio.view.BaseActivity;

import java.util.List;

/**
 * 公告详情：标题、时间、正文和评论。打开时向服务器取详情（服务器记为已读），未读的公告随后
 * 以 MsgObservable.TYPE_READ_ANNOUNCEMENT 通知列表刷新已读状态。评论可以回复（点一条评论回复它）
 * 和点赞。
 */
public class AnnouncementDetailActivity extends BaseActivity {

	private AnnouncementApi api = new AnnouncementApiImpl();
	private SchoolAnnouncement data;
	private LinearLayout llComments;
	private TextView tvCommentCount;
	private EditText etComment;
	private Button btnSend;
	/** The comment being answered, or null for a comment on the announcement itself. */
	private AnnouncementCommentMessage replyTo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null || !(bundle.getSerializable("data") instanceof SchoolAnnouncement)) {
			finish();
			return;
		}
		data = (SchoolAnnouncement) bundle.getSerializable("data");
		setContentView(R.layout.activity_announcement_detail);
		((TextView) findViewById(R.id.header_title)).setText(
				StringUtils.isEmpty(data.getColumnName()) ? getString(R.string.announcement_title) : data.getColumnName());
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText(data.getXxbt());
		((TextView) findViewById(R.id.tv_date)).setText(StringUtils.isEmpty(data.getFbsj()) ? "" : data.getFbsj());
		((TextView) findViewById(R.id.tv_content)).setText(StringUtils.isEmpty(data.getInfo()) ? "" : data.getInfo());
		llComments = (LinearLayout) findViewById(R.id.ll_comments);
		tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
		etComment = (EditText) findViewById(R.id.et_comment);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		markRead();
		loadComments();
	}

	/** Opens the announcement on the server (which counts it read) and tells the lists. */
	private void markRead() {
		BaseTask<String, Boolean> task = new BaseTask<String, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					api.getAnnouncementDetail(params[0]);
					return Boolean.TRUE;
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				if (!AnnouncementNewestAdapter.READ.equals(data.getYdbj())) {
					data.setYdbj(AnnouncementNewestAdapter.READ);
					MsgObservable.getInstance().sendMessage(MsgObservable.TYPE_READ_ANNOUNCEMENT, data);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				FoxToast.showWarning(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data.getId());
	}

	private void loadComments() {
		BaseTask<String, AnnouncementComment> task = new BaseTask<String, AnnouncementComment>() {
			@Override
			protected AnnouncementComment doInBackground(String... params) {
				try {
					return api.getAnnouncementComment(params[0]);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<AnnouncementComment>() {
			@Override
			public void onSuccess(AnnouncementComment result) {
				showComments(result);
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				FoxToast.showWarning(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data.getId());
	}

	/** The comments on the announcement, each followed by its replies, indented. */
	private void showComments(AnnouncementComment comment) {
		llComments.removeAllViews();
		int count = comment.getAll() != null ? comment.getAll().size() : 0;
		tvCommentCount.setText(getString(R.string.announcement_comment_count, count));
		if (comment.getParent() != null) {
			addComments(comment.getParent(), 0);
		}
	}

	private void addComments(List<AnnouncementCommentMessage> messages, int depth) {
		for (final AnnouncementCommentMessage message : messages) {
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setPadding(depth * 32, 8, 0, 8);
			TextView tv = new TextView(this);
			tv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			tv.setText(message.getUsername() + ": " + message.getContent()
					+ (StringUtils.isEmpty(message.getScrq()) ? "" : "  " + message.getScrq()));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					replyTo = message;
					etComment.setHint(getString(R.string.announcement_comment_reply_to, message.getUsername()));
					etComment.requestFocus();
				}
			});
			Button praise = new Button(this);
			praise.setText(getString(R.string.announcement_comment_praise, message.getSupportNum()));
			praise.setEnabled(!message.isSupportCheck());
			praise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					praise(message);
				}
			});
			row.addView(tv);
			row.addView(praise);
			llComments.addView(row);
			if (message.getChildlist() != null) {
				addComments(message.getChildlist(), depth + 1);
			}
		}
	}

	/** Whether a raw reply of the server says success. */
	private static boolean succeeded(String raw) {
		if (!StringUtils.isJson(raw)) {
			return false;
		}
		try {
			ServerResult result = new Gson().fromJson(raw, ServerResult.class);
			return result != null && result.getSuccess();
		} catch (Exception e) {
			return false;
		}
	}

	private void sendComment() {
		final String content = etComment.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			FoxToast.showWarning(this, R.string.announcement_comment_empty, Toast.LENGTH_SHORT);
			return;
		}
		final String parentId = replyTo == null ? null : replyTo.getId();
		btnSend.setEnabled(false);
		BaseTask<String, String> task = new BaseTask<String, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					return api.replyAnnouncementComment(data.getId(), parentId, content);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<String>() {
			@Override
			public void onSuccess(String result) {
				btnSend.setEnabled(true);
				if (succeeded(result)) {
					etComment.setText("");
					etComment.setHint(R.string.announcement_comment_hint);
					replyTo = null;
					loadComments();
				} else {
					FoxToast.showWarning(getApplicationContext(), R.string.announcement_comment_failed, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				btnSend.setEnabled(true);
				FoxToast.showWarning(getApplicationContext(), R.string.announcement_comment_failed, Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void praise(final AnnouncementCommentMessage message) {
		BaseTask<String, String> task = new BaseTask<String, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					return api.praiseAnnouncementComment(message.getId());
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<String>() {
			@Override
			public void onSuccess(String result) {
				if (succeeded(result)) {
					loadComments();
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				FoxToast.showWarning(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
