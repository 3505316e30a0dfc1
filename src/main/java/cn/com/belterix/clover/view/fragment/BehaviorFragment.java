/*
 * Shows a behavior evaluation for one date: a ring with the score, a list of evaluation items and
 * a list of teacher comments. onCreateView builds the view once and starts loadBehaviorData. That
 * method's background task fetches JSON for the host's id and the date field and hands the parsed
 * result to mListener, which fills the ring and both lists. Picking a date in the dialog rewrites
 * date and reloads. The header's plus icon passes the same date on to a ranking page.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.EvaluateAdapter;
import cn.com.belterix.clover.adapter.TeacherEvaluateAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.widget.wheelview.DateTimeDialog;
import cn.com.belterix.clover.model.BehaviorEvaluate;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.RoundProgressBar;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.torrevio.bean.BeanFactory;
import com.torrevio.view.FoxIocFragment;
import com.torrevio.xmlbeanfactory.XmlBeanFactory;
import com.tencent.stat.StatService;
import com.tools.HttpUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.RotateImageView;

/**
 *          功能描述: 个人行为表现
 */
public class BehaviorFragment extends FoxIocFragment {

	private ListView lvEvaluate;
	private ListView lvTeacherEvaluate;
	private RotateImageView rivOperator;
	private EvaluateAdapter mAdapter;
	private Main mainActivity;
	private RoundProgressBar rBehavior;
	private AppContext appContext;
	private BaseTask<Void, BehaviorEvaluate> mTask;
	private BeanFactory beanFactory;
	private HttpUtils httpUtils;
	private TextView tvDate, tvState, tvNoEvaluate, tvNoTeacherEvaluate,
			title;
	private TeacherEvaluateAdapter mTeacherAdapter;
	private String date;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast assumes the fragment is hosted by Main; initHeader later uses it to push and
		// pop fragments.
		mainActivity = (Main) getActivity();
		appContext = AppContext.getInstance();
		// The bean factory and httpUtils are built once per instance; httpUtils supplies the host
		// passed to EvaluateAdapter.
		if (beanFactory == null) {
			beanFactory = new XmlBeanFactory("beans.xml", getActivity());
			httpUtils = (HttpUtils) beanFactory.getBean("httpUtils");
		}
	}

	@Override
	public View onCreateView(FoxLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field, so a later onCreateView on the same instance
		// reuses it and its loaded data instead of fetching again.
		if (view == null) {
			view = View.inflate(getActivity(), R.layout.view_behavioral, null);
			rBehavior = (RoundProgressBar) view.findViewById(R.id.view_behavior);
			// The ring starts at 0 until the task delivers a score.
			rBehavior.setProgress(0);
			rBehavior.setText("0");
			lvEvaluate = (ListView) view.findViewById(R.id.lv_evaluate);
			lvTeacherEvaluate = (ListView) view
					.findViewById(R.id.lv_teacher_evaluate);
			tvDate = (TextView) view.findViewById(R.id.tv_date);
			tvState = (TextView) view
					.findViewById(R.id.tv_state);
			tvNoEvaluate = (TextView) view.findViewById(R.id.tv_no_evaluate);
			tvNoTeacherEvaluate = (TextView) view
					.findViewById(R.id.tv_no_teacher_evaluate);

			tvDate.setOnClickListener(tvDateClickListener);
			initHeader(view);
			loadBehaviorData();
			// The date field starts from DateUtils.getDate(), is shown on tvDate and is also
			// passed to the ranking page.
			date = DateUtils.getDate();
			tvDate.setText(date);
		} else {
			// A reused view may still sit in its old container and must leave it before being
			// returned, because a view can have only one parent; this empties the old parent
			// entirely.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeAllViews();
			}
		}
		return view;
	}

	private void loadBehaviorData() {
		// Each call creates a new task and overwrites mTask; the request uses whatever date holds
		// when it runs.
		mTask = new BaseTask<Void, BehaviorEvaluate>(getActivity()) {

			@Override
			protected BehaviorEvaluate doInBackground(Void... params) {
				ClassRoomApiImpl service = new ClassRoomApiImpl();
				try {
					String data = service.getBehaviorEvaluateList(
							getActivity(), appContext.getHost().getId(), date);
					// Only a non-empty JSON reply is parsed; anything else falls through to return
					// null.
					if (!StringUtils.isEmpty(data) && StringUtils.isJson(data)) {
						Gson gson = new Gson();
						return gson.fromJson(data, BehaviorEvaluate.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Errors are sent through publishProgress as an AlbumConnectException, and
					// null is still returned afterwards.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		mTask.setTaskListener(mListener);
		mTask.setFeedListener(new DefaultFeedListener(getActivity().getWindow().getDecorView()));
		mTask.execute();
	}

	private BaseTask.TaskListener<BehaviorEvaluate> mListener = new BaseTask.TaskListener<BehaviorEvaluate>() {

		@Override
		public void onSucess(BehaviorEvaluate result) {
			// A null result is dropped silently. A result that reports failure shows its message
			// as a warning, passing 1000, and leaves the screen as it was.
			if (result == null || !result.isSuccess()) {
				if (result != null && !result.isSuccess()) {
					FoxToast.showWarning(getActivity(), result.getMsg(), 1000);
				}
				return;
			}
			if (result.getList().size() > 0) {
				// The ring's maximum is the total score and its progress the lost score. The label
				// shows the computed score with a sign: 3 becomes "+3", -2 stays "-2", and 0 shows
				// "0" with the up state.
				rBehavior.setMax(result.getTotalScore());
				rBehavior.setProgress(result.getLoseScore());
				if (result.getComputedScore() > 0) {
					rBehavior.setText("+"+result.getComputedScore());
					tvState.setText(R.string.behavior_performance_state_up);
				} else if (result.getComputedScore() < 0) {
					rBehavior.setText(result.getComputedScore() + "");
					tvState.setText(R.string.behavior_performance_state_down);
				} else {
					rBehavior.setText("0");
					tvState.setText(R.string.behavior_performance_state_up);
				}
				mAdapter = new EvaluateAdapter(getActivity(), result.getList(),
						httpUtils.getHost());
				lvEvaluate.setAdapter(mAdapter);
				tvNoEvaluate.setVisibility(View.GONE);
			} else {
				// With no items, the ring and state are reset and any earlier adapter's list is
				// cleared, so a previous date's items don't stay on screen.
				tvNoEvaluate.setVisibility(View.VISIBLE);
				rBehavior.setProgress(0);
				rBehavior.setText("0");
				tvState.setText(R.string.behavior_performance_state_up);
				if (mAdapter != null) {
					mAdapter.setList(null);
				}
			}
			// Teacher comments follow the same pattern independently of the item list: a new
			// adapter when there are any, else the empty text and a cleared old adapter.
			if (result.getComments().size() > 0) {
				mTeacherAdapter = new TeacherEvaluateAdapter(getActivity(),
						result.getComments());
				lvTeacherEvaluate.setAdapter(mTeacherAdapter);
				tvNoTeacherEvaluate.setVisibility(View.GONE);
			} else {
				tvNoTeacherEvaluate.setVisibility(View.VISIBLE);
				if (mTeacherAdapter != null) {
					mTeacherAdapter.setList(null);
				}
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			FoxToast.showException(getActivity(), exception.getMessage(), 1000);
		}
	};
	private View.OnClickListener tvDateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DateTimeDialog dateTimeDialog = new DateTimeDialog(getActivity());
			dateTimeDialog.init();
			dateTimeDialog.setOnlyShowYearMonthDay();
			dateTimeDialog.setOnDateTimeChanged(new DateTimeDialog.DateTimeChange() {

				@Override
				public void onDateTimeChange(String dateTime) {
					// Drops the last eight characters of the dialog's value and trims the rest; a
					// 19-character value keeps its first 11 characters, minus surrounding spaces.
					// The value needs at least eight characters or substring throws.
					date = dateTime.substring(0, dateTime.length() - 8).trim();
					// The reload starts with the new date before the label is updated; both read
					// the same field.
					loadBehaviorData();
					tvDate.setText(date);
				}
			});
		}
	};

	private void initHeader(View view) {
		rivOperator = (RotateImageView) view.findViewById(R.id.header_plus);
		rivOperator.setImageResource(R.drawable.class_person);
		rivOperator.setVisibility(View.VISIBLE);
		rivOperator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClassRankingFragment fragment = new ClassRankingFragment();
				Bundle bundle = new Bundle();
				// The ranking page gets the current date only when one is set; otherwise its
				// bundle stays empty.
				if (date != null) {
					bundle.putString("date", date);
				}
				fragment.setArguments(bundle);
				mainActivity.addFragmentToStack(fragment);
			}
		});
		view.findViewById(R.id.header_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Back pops the activity's fragment back stack rather than finishing the
						// activity.
						mainActivity.getSupportFragmentManager()
								.popBackStack();
					}
				});
		title = (TextView) view.findViewById(R.id.header_title);
		title.setText(R.string.Behavior_performance);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page begin and end are tracked under the same page name in onResume and onPause, so each
		// visit is recorded as one span.
		StatService.trackBeginPage(getActivity(), getString(R.string.Behavior_performance));
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.trackEndPage(getActivity(), getString(R.string.Behavior_performance));
	}
	
}
