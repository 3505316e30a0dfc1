/*
 * Lists the students of one class for one exam and opens a chosen student's answers. onCreate
 * takes the tweetService bean, reads the ExamDTO, classId and HeaderTitle extras, builds the
 * header and adapter, then calls requestDatas. Each pull-to-refresh calls requestDatas again.
 * requestDatas runs loadExamStds on a worker task and turns TweetException and HttpException into
 * HttpConnectException. On success the shared datas list is replaced and the adapter notified;
 * both callbacks stop the refresh animation. Tapping a row starts ExamQuestionView for that
 * student.
 */
package cn.com.belterix.exam;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.view.BaseStackActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.exam.bean.ExamDTO;
import cn.com.belterix.exam.bean.ExamStd;
import cn.com.belterix.exam.bean.ExamStds;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.api.TweetApi;
import cn.com.belterix.tweet.exception.TweetException;

import java.util.ArrayList;

/**
 * 试卷详细统计列表
 */
public class ExamStdsView extends BaseStackActivity implements
		AdapterView.OnItemClickListener,RefreshListView.OnTaskDoingListener {
	
	/**
	 * Assigned by ExamStdsView$$ViewBinder from R.id.listView.
	 */
	@Bind(R.id.listView)
    RefreshListView mListView;
	private ExamStdsAdapter adapter;

	private Resources res;
	private AppContext appContext;
	/**
	 * The rows the adapter and onItemClick read; they are replaced only in the task's onSuccess.
	 */
	ArrayList<ExamStd> datas = new ArrayList<ExamStd>();
	private BaseTask<String, ExamStds> requestExamStdTask;
	//头部视图
	private HeaderView headerView;
	private TweetApi tweetService;
	private ImageView btnBack;
	private LayoutInflater inflater;
	private ExamDTO examDTO;
	private String classId;
	/** 头部标题*/
    private String headerTitle;

	private void requestDatas() {
		// Only a task that is running and not yet cancelled is cancelled before a new one is
		// built.
		if (requestExamStdTask != null
				&& requestExamStdTask.getStatus() == AsyncTask.Status.RUNNING
				&& !requestExamStdTask.isCancelled()) {
			requestExamStdTask.cancel(true);
		}

		requestExamStdTask = new BaseTask<String, ExamStds>() {
			@Override
			protected ExamStds doInBackground(String... params) {
				// This local shadows the datas field and stays null if either exception is caught.
				ExamStds datas = null;
				try {
					String classId = params[0];
					// params[1] is the exam id turned into text by execute; for example id 42
					// becomes "42" and is parsed back to 42L.
					long examId = Long.parseLong(params[1]);
					datas = tweetService.loadExamStds(classId, examId,mContext);
				} catch (TweetException e) {
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				} catch (HttpException e) {
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return datas;
			}
		};
		requestExamStdTask.setTaskListener(new BaseTask.TaskListener<ExamStds>() {
			@Override
			public void onSuccess(ExamStds result) {
                // A null result, an unsuccessful result or a null list all show the no-data toast,
                // and the previous rows stay on screen.
                if(result != null && result.isSuccess()  && result.getList() != null) {
                	datas.clear();
                	datas.addAll(result.getList());
					adapter.notifyDataSetChanged();
				}else{
					FoxToast.showToast(appContext, res
							.getString(R.string.no_data_msg), Toast.LENGTH_SHORT);
				}
				mListView.refreshingDataComplete();
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				mListView.refreshingDataComplete();
				FoxToast.showWarning(appContext, res.getString(R.string.ex_network_error),
						Toast.LENGTH_SHORT);
				
			}

		});
		// Argument order matters: classId lands in params[0] and the exam id in params[1].
		requestExamStdTask.execute(classId,examDTO.getId()+"");
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_stds_layout);
		// appContext and res are set here so the task callbacks can use them for toasts.
		appContext = (AppContext) getApplication();
		tweetService = (TweetApi) BeanFactoryProxy.getBean("tweetService");
		res = this.appContext.getResources();
		// init only wires the list, so it runs before the extras are read.
		init();
		// The adapter's getView inflates rows with this inflater.
		inflater = LayoutInflater.from(this);
		Bundle b = getIntent().getExtras();
		if(b != null){
			examDTO = b.getParcelable("ExamDTO");
			// classId falls back to an empty string when the extra is absent.
			classId = b.getString("classId","");
			headerTitle = b.getString("HeaderTitle");
		}
		// Runs after the extras are read, so headerTitle is already known.
		initHeaderView(savedInstanceState);
		adapter = new ExamStdsAdapter();
		mListView.setAdapter(adapter);
		requestDatas();
	}
	
	private void init() {
        mListView.showHeaderView();
        mListView.startLoadingAnimation();
        // The footer is removed, and loadMoreData below is empty.
        mListView.removeFooterView();

        mListView.setOnItemClickListener(this);
        mListView.setOnTaskDoingListener(this);
    }
	
	private void initHeaderView(Bundle savedInstanceState) {
		headerView = new HeaderView(this,ViewType.FROM_EXAM);
        headerView.onCreate(savedInstanceState);
        // A fixed title string is used when the caller sent no HeaderTitle.
        if(headerTitle != null){
        	headerView.setTitle(headerTitle);
        }else{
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
				// The close control calls resertStack from BaseStackActivity, while the back
				// button only finishes this screen.
				resertStack();
			}
		});
	}

	@Override
	public void refreshingData(RefreshListView view) {
		requestDatas();
	}

	@Override
	public void loadMoreData(RefreshListView view) {
	}

	private class ExamStdsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; onItemClick works from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// A new row inflates the layout and caches its TextView in a ViewHolder; a
				// recycled row gets it back from its tag.
				convertView = inflater.inflate(R.layout.item_exam_stds, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvName.setText(datas.get(position).getName());
			return convertView;
		}
	}
	
	static class ViewHolder {
		private TextView tvName;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position counts the list's header rows, so they are subtracted to index datas; for
		// example, with one header, position 3 maps to datas index 2.
		int mPosition = position - mListView.getHeaderViewsCount();
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putLong("UID",datas.get(mPosition).getUid());
		b.putParcelable("ExamDTO",examDTO);
		// StudentFlag is always sent as true from this screen.
		b.putBoolean("StudentFlag",true);
		intent.putExtras(b);
		intent.setClass(this, ExamQuestionView.class);
		startActivity(intent);
	}
}
