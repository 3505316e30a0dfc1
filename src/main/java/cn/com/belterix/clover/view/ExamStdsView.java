/*
 * Lists the students of one class for one exam and opens a student's questions on tap. onCreate
 * reads the exam, the class id and the title from the extras, sets up the list and calls
 * requestDatas. requestDatas runs requestDatasTask on the application's executor. That task calls
 * tweetService.loadExamStds and reports to mHandler only by message code. On the main thread,
 * mHandler either replaces datas and refreshes the adapter or shows a toast, then stops the
 * refresh indicator. Pull-to-refresh repeats the same request.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.exam.bean.ExamDTO;
import cn.com.belterix.exam.bean.ExamStd;
import cn.com.belterix.exam.bean.ExamStds;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.service.TweetService;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 考试学生列表
 */
public class ExamStdsView extends BaseStackActivity implements AdapterView.OnItemClickListener,
																	RefreshListView.OnTaskDoingListener {

	/**
	 * Message codes posted from the worker to mHandler; a successful load also carries the student
	 * list in msg.obj.
	 */
	private static final int NETWORK_ERROR = -1;
	private static final int NOTIFY_DATASET_CHANGED = 0;
	private static final int NO_DATA_REFURBISH = 1;

	private HeaderView headerView;
	private ImageView btnBack;

	private ExamDTO examDTO;
	private String headerTitle;
	private String classId;
	private AppContext appContext;
	private Resources res;
	private LayoutInflater inflater;

	@ViewInject(id = R.id.listView)
	private RefreshListView mListView;
	private ExamStdsAdapter adapter;
	/**
	 * Rows shown by ExamStdsAdapter; the list is replaced only on the main thread inside mHandler.
	 */
	ArrayList<ExamStd> datas = new ArrayList<ExamStd>();
	@Inject
	private TweetService	tweetService;

	/**
	 * Runs off the UI thread, so it touches no views and reports only through mHandler messages.
	 */
	private Runnable requestDatasTask = new Runnable() {

		@Override
		public void run() {
			try {
				ExamStds tempExamStds = tweetService.loadExamStds(classId, examDTO.getId(), ExamStdsView.this);
				// A non-null reply that is not a success is reported as an error, so the refresh
				// spinner still stops.
				if (tempExamStds != null) {
					if (tempExamStds.isSuccess()) {
						Message msg = new Message();
						msg.what = NOTIFY_DATASET_CHANGED;
						msg.obj = tempExamStds.getList();
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(NETWORK_ERROR);
					}
				} else {
					// A null reply shows the no-data toast rather than the network warning.
					mHandler.sendEmptyMessage(NO_DATA_REFURBISH);
				}
			} catch (TweetException e) {
				mHandler.sendEmptyMessage(NETWORK_ERROR);
				e.printStackTrace();
			} catch (HttpException e) {
				mHandler.sendEmptyMessage(NETWORK_ERROR);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * update views.
	 */
	Handler mHandler = new mHandler(this);

	static class mHandler extends Handler {

		/**
		 * Weak, so a pending message does not keep a finished activity alive; messages that arrive
		 * after the activity is collected are dropped.
		 */
		WeakReference<ExamStdsView> reference;

		public mHandler(ExamStdsView activity){
			reference = new WeakReference<ExamStdsView>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ExamStdsView activity = reference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case NOTIFY_DATASET_CHANGED:
				activity.datas.clear();
				// Clear then addAll keeps the same datas object that the adapter reads, so
				// notifyDataSetChanged shows the new rows.
				activity.datas.addAll((ArrayList<ExamStd>) msg.obj);
				activity.adapter.notifyDataSetChanged();
				break;
			case NO_DATA_REFURBISH:
				FoxToast.showToast(activity.appContext, activity.res.getString(R.string.no_data_msg), Toast.LENGTH_SHORT);
				break;
			case NETWORK_ERROR:
				FoxToast.showWarning(activity.appContext, activity.res.getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
				break;
			}

			// Runs for every message code, so the pull-to-refresh spinner stops whatever the
			// outcome.
			activity.mListView.refreshingDataComplete();
		}
	}

	private void requestDatas() {
		// Each call queues one more run, so a refresh while a load is pending starts a second
		// request.
		appContext.getExecutor().execute(requestDatasTask);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_stds_layout);
		appContext = (AppContext) getApplication();
		res = appContext.getResources();

		// init only configures mListView, so it can run before the extras are read.
		init();
		inflater = LayoutInflater.from(this);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			examDTO = b.getParcelable("ExamDTO");
			classId = b.getString("classId", "");
			headerTitle = b.getString("HeaderTitle");
		}
		initHeaderView(savedInstanceState);
		adapter = new ExamStdsAdapter();
		mListView.setAdapter(adapter);

		requestDatas();
	}

	private void init() {
		mListView.showHeaderView();
		mListView.startLoadingAnimation();
		// With the footer removed, loadMoreData is left empty.
		mListView.removeFooterView();
		mListView.setOnItemClickListener(this);
		mListView.setOnTaskDoingListener(this);
	}

	private void initHeaderView(Bundle savedInstanceState) {
		headerView = new HeaderView(this, ViewType.FROM_EXAM);
		headerView.onCreate(savedInstanceState);
		// Falls back to the fixed exam title when no HeaderTitle extra was passed.
		if (headerTitle != null) {
			headerView.setTitle(headerTitle);
		} else {
			headerView.setTitle(R.string.titile_exam_header);
		}
		btnBack = headerView.getRivBack();
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headerView.getTvClose().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resertStack();
			}
		});
	}

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return getClass();
	}

	@Override
	public void refreshingData(RefreshListView view) {
		requestDatas();
	}

	@Override
	public void loadMoreData(RefreshListView view) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions include header rows; with one header, position 1 maps to datas index 0.
		int mPosition = position - mListView.getHeaderViewsCount();
		// header rows have no student behind them
		if (mPosition < 0 || mPosition >= datas.size()) {
			return;
		}
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// Passes the tapped student's UID, the exam and StudentFlag true to ExamQuestionView.
		b.putLong("UID", datas.get(mPosition).getUid());
		b.putParcelable("ExamDTO", examDTO);
		b.putBoolean("StudentFlag", true);
		intent.putExtras(b);
		intent.setClass(this, ExamQuestionView.class);
		startActivity(intent);
	}




	class ExamStdsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used, so every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_exam_stds, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the student's name is shown in each row.
			holder.tvName.setText(datas.get(position).getName());

			return convertView;
		}

		class ViewHolder {
			private TextView tvName;
		}
	}
}
