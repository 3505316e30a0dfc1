package cn.com.belterix.announ;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.announ.adapter.AnnouncementMainAdapter;
import cn.com.belterix.announ.api.AnnouncementApi;
import cn.com.belterix.announ.api.AnnouncementApiImpl;
import cn.com.belterix.announ.bean.AnnouncementClassify;
import cn.com.belterix.announ.bean.ClassifyWithNoread;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 一个公告分类下的栏目，带各栏目的未读数（AnnouncementMainActivity 点一个分类进来）。
 * Tapping a column opens AnnouncementListActivity for it; the counts are loaded again when an
 * announcement has been read (MsgObservable.TYPE_READ_ANNOUNCEMENT) and on every pull.
 */
public class AnnouncementActivity extends BaseActivity implements IXListViewRefreshListener, Observer {

	private AnnouncementApi api = new AnnouncementApiImpl();
	private AnnouncementClassify data;
	private List<AnnouncementClassify> mList = new ArrayList<AnnouncementClassify>();
	private AnnouncementMainAdapter mAdapter;
	private IXListView mListView;
	private View nodataView;
	private View erroView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null || !(bundle.getSerializable("data") instanceof AnnouncementClassify)) {
			finish();
			return;
		}
		data = (AnnouncementClassify) bundle.getSerializable("data");
		setContentView(R.layout.activity_announcement_main);
		((TextView) findViewById(R.id.header_title)).setText(data.getText());
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (IXListView) findViewById(R.id.listView);
		nodataView = findViewById(R.id.view_load_fail);
		erroView = findViewById(R.id.view_http_err);
		findViewById(R.id.refresh_page).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.startRefresh();
			}
		});
		mAdapter = new AnnouncementMainAdapter(this);
		mAdapter.setList(mList);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - mListView.getHeaderViewsCount();
				if (index >= 0 && index < mList.size()) {
					Intent intent = new Intent(AnnouncementActivity.this, AnnouncementListActivity.class);
					intent.putExtra("data", mList.get(index));
					startActivity(intent);
				}
			}
		});
		MsgObservable.getInstance().addObserver(this);
		mListView.startRefresh();
	}

	@Override
	protected void onDestroy() {
		MsgObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		requestData();
	}

	private void requestData() {
		mListView.setVisibility(View.VISIBLE);
		nodataView.setVisibility(View.GONE);
		erroView.setVisibility(View.GONE);
		BaseTask<String, ClassifyWithNoread> task = new BaseTask<String, ClassifyWithNoread>() {
			@Override
			protected ClassifyWithNoread doInBackground(String... params) {
				try {
					return api.getAnnouncementColumn(params[0]);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<ClassifyWithNoread>() {
			@Override
			public void onSuccess(ClassifyWithNoread result) {
				mListView.stopRefresh();
				mList.clear();
				if (result.getTreeNode() != null) {
					mList.addAll(result.getTreeNode());
				}
				mAdapter.setNotReadMap(result.getNotReadMap());
				mAdapter.notifyDataSetChanged();
				if (mList.isEmpty()) {
					mListView.setVisibility(View.GONE);
					nodataView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				mListView.stopRefresh();
				if (CollectionUtils.isEmpty(mList)) {
					mListView.setVisibility(View.GONE);
					erroView.setVisibility(View.VISIBLE);
				}
				FoxToast.showWarning(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data.getId());
	}

	@Override
	public void update(Observable o, Object msg) {
		if (msg instanceof android.os.Message
				&& ((android.os.Message) msg).what == MsgObservable.TYPE_READ_ANNOUNCEMENT && mListView != null) {
			requestData();
		}
	}
}
