package cn.com.belterix.notice;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.notice.adapter.NoticeDetailStuAdapter;
import cn.com.belterix.notice.bean.TweetNoticeDTO;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.torrevio.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知的阅读情况：一个班（或整条通知）的接收人，未读的在前，已读的带阅读时间。发送人可以给未读的人
 * 发短信提醒：点提醒按钮出现勾选框（未读的默认勾上），再点一次发给勾上的人。
 * Opened with NOTICEID (a class entry of NoticeClassList, or the notice itself) and UID (the
 * sender).
 */
public class TweetNoticeView extends BaseActivity {

	/** smsType of a reminder by SMS */
	private static final String SMS_TYPE = "mobile";

	private String noticeId;
	private NoticeDetailStuAdapter adapter;
	private ArrayList<TweetNoticeDTO> readers = new ArrayList<TweetNoticeDTO>();
	private TextView tvSummary;
	private Button btnRemind;
	private boolean choosing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		noticeId = extras == null ? null : extras.getString("NOTICEID");
		if (StringUtils.isEmpty(noticeId)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_tweet_notice);
		((TextView) findViewById(R.id.header_title)).setText(R.string.notice_readers_title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvSummary = (TextView) findViewById(R.id.tv_read_summary);
		btnRemind = (Button) findViewById(R.id.btn_notice_remind);
		btnRemind.setVisibility(View.GONE);
		btnRemind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!choosing) {
					choosing = true;
					adapter.noticeChecked(true);
				} else {
					remind();
				}
			}
		});
		adapter = new NoticeDetailStuAdapter(this);
		adapter.setDatas(readers);
		((ListView) findViewById(R.id.lv_notice_readers)).setAdapter(adapter);
		load();
	}

	/** The receivers with their read marks, unread ones first. */
	private void load() {
		BaseTask<String, List<TweetNoticeDTO>> task = new BaseTask<String, List<TweetNoticeDTO>>() {
			@Override
			protected List<TweetNoticeDTO> doInBackground(String... params) {
				try {
					HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean(BeanFactoryProxy.HTTP_U);
					String json = httpUtils.httpGetForString(TweetNoticeView.this, httpUtils.getHost()
							+ "services/lexin/class/notice/" + params[0] + "/read/user/list");
					return new Gson().fromJson(json, new TypeToken<List<TweetNoticeDTO>>() {
					}.getType());
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage(), e));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<List<TweetNoticeDTO>>() {
			@Override
			public void onSuccess(List<TweetNoticeDTO> result) {
				showReaders(result);
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				FoxToast.showWarning(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noticeId);
	}

	private void showReaders(List<TweetNoticeDTO> result) {
		readers.clear();
		int read = 0;
		for (TweetNoticeDTO dto : result) {
			if (dto.getFlag() == 0) {
				readers.add(dto);
			}
		}
		for (TweetNoticeDTO dto : result) {
			if (dto.getFlag() != 0) {
				readers.add(dto);
				read++;
			}
		}
		tvSummary.setText(getString(R.string.notice_read_summary, read, result.size()));
		btnRemind.setVisibility(read < result.size() ? View.VISIBLE : View.GONE);
		choosing = false;
		adapter.map.clear();
		adapter.noticeChecked(false);
	}

	/** Sends an SMS reminder to the unread receivers checked. */
	private void remind() {
		StringBuilder uids = new StringBuilder();
		for (int i = 0; i < readers.size(); i++) {
			Boolean checked = adapter.map.get(i);
			if (checked != null && checked && readers.get(i).getFlag() == 0) {
				uids.append(uids.length() > 0 ? "," : "").append(readers.get(i).getUid());
			}
		}
		if (uids.length() == 0) {
			return;
		}
		btnRemind.setEnabled(false);
		BaseTask<String, String> task = new BaseTask<String, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					return new NoticeApiImpl().sendUnNotice(noticeId, SMS_TYPE, params[0], TweetNoticeView.this);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage(), e));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<String>() {
			@Override
			public void onSuccess(String result) {
				btnRemind.setEnabled(true);
				FoxToast.showToast(getApplicationContext(), R.string.notice_remind_sent, Toast.LENGTH_SHORT);
				load();
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				btnRemind.setEnabled(true);
				FoxToast.showWarning(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uids.toString());
	}
}
