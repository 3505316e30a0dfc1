/*
 * Shows the top-level announcement classifications as one list with no paging. The list is
 * reloaded on pull-to-refresh or on a tap on the error view's retry control. A single background
 * request fills mList through its listener, which also chooses between the list, the no-data view
 * and the error view. Tapping a row opens AnnouncementActivity with that classification as the
 * "data" extra.
 */
package cn.com.belterix.announ;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.announ.adapter.AnnouncementMainAdapter;
import cn.com.belterix.announ.api.AnnouncementApi;
import cn.com.belterix.announ.api.AnnouncementApiImpl;
import cn.com.belterix.announ.bean.AnnouncementOneClassify;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseActivity;
import com.widget.RotateImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnnouncementMainActivity extends BaseActivity implements IXListViewRefreshListener {

	@Bind(R.id.header_back)
	RotateImageView ivBack;
	@Bind(R.id.header_title)
	TextView tvTitle;
	@Bind(R.id.listView)
	IXListView mListView;
	@Bind(R.id.view_load_fail) View nodataView;
	@Bind(R.id.view_http_err) View erroView;
	@Bind(R.id.refresh_page) View errFreshView;

	private AnnouncementApi api = new AnnouncementApiImpl();
	private List<AnnouncementOneClassify> mList = new ArrayList<AnnouncementOneClassify>();
	/**
	 * Stays false when there are no extras, because a boolean field defaults to false.
	 * Bundle.getBoolean also returns false for a missing key.
	 */
	private boolean isCloud;
	private AnnouncementMainAdapter mAdapter;
	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_announcement_main);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isCloud = bundle.getBoolean("isCloud");
		}
		initView(arg0);
		setListener();
	}

	private void initView(Bundle arg0) {
		tvTitle.setText(R.string.announcement_title);
		mAdapter = new AnnouncementMainAdapter(this);
		mAdapter.setList(mList);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(this);
		// The first load goes through the list's refresh, the same path as a later pull.
		mListView.startRefresh();
	}
	private void setListener(){
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows shift positions, so the header count is subtracted and any index
				// outside mList is ignored.
				int index = position - mListView.getHeaderViewsCount();
				if (mList != null && index >= 0 && mList.size() > index) {
					Intent intent = new Intent();
					intent.setClass(AnnouncementMainActivity.this, AnnouncementActivity.class);
					// The cast selects the Serializable overload of putExtra for the item.
					intent.putExtra("data", (Serializable)mList.get(index));
					startActivity(intent);
				}
			}
		});
		errFreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.startRefresh();
			}
		});
	}
	/**
	 * Shows the list and hides both status views before each request, so a failed or empty earlier
	 * attempt does not leave its view showing.
	 */
	private void requestData() {
		mListView.setVisibility(View.VISIBLE);
		nodataView.setVisibility(View.GONE);
		erroView.setVisibility(View.GONE);
		
		BaseTask<String, List<AnnouncementOneClassify>> getClassifyTask = new BaseTask<String, List<AnnouncementOneClassify>>() {
			@Override
			protected List<AnnouncementOneClassify> doInBackground(String... params) {
				List<AnnouncementOneClassify> list = null;
				try {
					// On any exception the trace is printed, the error is published as progress
					// and list stays null.
					list = api.getAnnouncementClassify(isCloud);
				} catch (Exception e) {
					e.printStackTrace();
					publishProgress(new HttpConnectException(e));
				}
				return list;
			}
		};
		getClassifyTask.setTaskListener(new BaseTask.TaskListener<List<AnnouncementOneClassify>>() {
			
			@Override
			public void onSuccess(List<AnnouncementOneClassify> result) {
				mListView.stopRefresh();
				// An empty or null result hides the list and shows the no-data view, but mList
				// keeps any earlier rows.
				if (result == null || result.size() == 0) {
					mListView.setVisibility(View.GONE);
					nodataView.setVisibility(View.VISIBLE);
				} else {
					// A successful result replaces the whole list rather than adding to it.
					mList.clear();
					mList.addAll(result);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				mListView.stopRefresh();
				// The error view appears only when no rows were loaded before. Otherwise the old
				// rows stay visible and a warning toast appears.
				if (CollectionUtils.isEmpty(mList)) {
					mListView.setVisibility(View.GONE);
					erroView.setVisibility(View.VISIBLE);
				}
				FoxToast.showWarning(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// The task takes no parameters, because isCloud is read from the activity field.
		getClassifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	@Override
	public void onRefresh() {
		// Every refresh reloads the full classification list.
		requestData();
	}

}
