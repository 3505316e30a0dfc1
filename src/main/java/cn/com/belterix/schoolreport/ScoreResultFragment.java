/*
 * Shows one student's score report for an exam. The class, exam and student ids travel through the
 * fragment arguments, and each load fetches the report in a background task, parses it from JSON
 * and fills the screen. A switcher picks between a no-score page and a list page. The list page
 * has a header with the total, exam type and name, one row per subject, and a footer with the
 * teacher's message. Header and footer start hidden and are shown only once a successful result
 * arrives, while refresh swaps the exam id and loads again into the same views.
 */
package cn.com.belterix.schoolreport;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.schoolreport.api.ScoreApi;
import cn.com.belterix.schoolreport.api.ScoreApiImpl;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseFragment;

import java.util.List;

public class ScoreResultFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Child 0 shows the score list, child 1 the no-score page.
	 */
	@Bind(R.id.switcher) ViewSwitcher switcher;
	@Bind(R.id.no_score) View noScoreTips;
	@Bind(R.id.score_name) TextView scoreName;
	@Bind(R.id.score_type) TextView scoreType;
	@Bind(R.id.header_title) TextView title;
	private ScoreView score;
	private TextView examType;
	private TextView examName;

	private FragmentActivity mainActivity;
	private ScoreResultAdapter mAdapter;
	/**
	 * One parser instance is reused by every load, including loads started by refresh.
	 */
	private ScoreJsonBuilder jsonBuilder = new ScoreJsonBuilder();
	private ListView mListView;
	View header,footer;

	String classId;
	String examId;
	String studentId;

	/**
	 * The three ids are stored as arguments so they survive fragment re-creation and are read back
	 * in onCreate.
	 */
	public static ScoreResultFragment newInstance(String classId, String examId, String studentId) {
		ScoreResultFragment fragment = new ScoreResultFragment();
	    Bundle extra = new Bundle();
	    extra.putString("classId", classId);
	    extra.putString("examId", examId);
	    extra.putString("studentId", studentId);
		fragment.setArguments(extra);
		return fragment;
	}

	/**
	 * Assumes the fragment was made by newInstance: without arguments getArguments returns null
	 * and the reads below fail.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = getActivity();
	    Bundle extra = getArguments();
	    classId = extra.getString("classId");
		examId = extra.getString("examId");
		studentId = extra.getString("studentId");
	}

	@Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_score_result, null);
        mListView = (ListView) view.findViewById(R.id.score_listview);

        //初始化头部,中部
        header = getActivity().getLayoutInflater().inflate(R.layout.view_score_header,null);
        // Rows inside a ListView need AbsListView layout params; the header fills the width and
        // wraps its content.
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT));
        score = (ScoreView) header.findViewById(R.id.exam_score);
        examType = (TextView) header.findViewById(R.id.exam_type);
        examName = (TextView) header.findViewById(R.id.exam_name);
        mAdapter = new ScoreResultAdapter(mainActivity);
        header.setVisibility(View.GONE);
        // Header and footer are added before setAdapter, which older ListView versions require,
        // and stay GONE until data arrives.
        mListView.addHeaderView(header);

        //底部
        footer = getActivity().getLayoutInflater().inflate(R.layout.view_teacher_msg,null);
        footer.setVisibility(View.GONE);
        mListView.addFooterView(footer);


        mListView.setAdapter(mAdapter);
        view.findViewById(R.id.header_back).setOnClickListener(this);
        view.findViewById(R.id.header_plus).setVisibility(View.GONE);
        // A clickable view consumes touch events, so taps on the no-score tips are not passed to
        // views behind it.
        noScoreTips.setClickable(true);
        title.setText(R.string.score_detail);
        // Loading starts as soon as the views exist; results arrive later through the task
        // listener.
        loadScore();
		return view;
	}

	/**
	 * 初始化的时候加入头部
	 */
	private void initListHeader(ScoreResultList result){
		// The total is shown only when at least one subject has a score and every non-empty score
		// passes isFloat; otherwise the score view is hidden.
		if (loopExamItems(result.list)) {
			score.setText(result.sum);
		} else {
			score.setVisibility(View.GONE);
		}
		// Only null hides the type line; an empty string still shows an empty view.
		if (result.type != null) {
			examType.setText(result.type);
		} else {
			examType.setVisibility(View.GONE);
		}
		examName.setText(result.name);
		header.setVisibility(View.VISIBLE);
	}

	/**
	 * 遍历各考试科目并检查分数是否为空或者浮点形式
	 *
	 * @return 如果分数全部为空或者存在非浮点形式的分数，则返回false，否则返回true
	 */
	private boolean loopExamItems(List<ScoreResult> list) {
		// Example: scores "" and "" give false because isAllEmpty stays true, and an empty list
		// gives false the same way. The first non-empty score that fails isFloat returns false at
		// once without checking the rest.
		boolean isAllEmpty = true;
		for (ScoreResult result : list) {
			if (TextUtils.isEmpty(result.score)) continue;
			isAllEmpty =false;
			if (!StringUtils.isFloat(result.score)) {
				return false;
			}
		}
		return !isAllEmpty;
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button registers this listener here, so any click pops this fragment off
		// the back stack.
		mainActivity.getSupportFragmentManager().popBackStack();
	}
	
	/**
	 * Keeps classId and studentId and reloads for the new exam into the existing switcher, header,
	 * footer and adapter.
	 */
	public void refresh(String examId) {
		this.examId = examId;
		loadScore();
	}
	
	private void loadScore() {
		BaseTask<Void, ScoreResultList> task = new BaseTask<Void, ScoreResultList>() {

			@Override
			protected ScoreResultList doInBackground(Void... params) {
				// Stays null when the API returns null or when loading or parsing throws; the
				// exception is then handed to publishProgress wrapped in an HttpConnectException.
				ScoreResultList list = null;
				// A new API object is created for each load.
				ScoreApi service = new ScoreApiImpl();
				try {
					String result = service.loadScore(mainActivity, classId, examId, studentId);
					if (result != null) {
						list = jsonBuilder.build(result);
					}
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return list;
			}
		};
		DefaultFeedListener feedListener = new DefaultFeedListener(mainActivity.getWindow().getDecorView());
		task.setFeedListener(feedListener);
		task.setTaskListener(new BaseTask.TaskListener<ScoreResultList>() {

			@Override
			public void onSuccess(ScoreResultList result) {
				// isSuccess and getMsg come from MsgResult; a failed result only shows its message
				// as a toast and leaves the views as they were.
				if (result.isSuccess()) {
					// noScore takes priority over the list: the switcher shows the no-score page
					// with the exam name and type.
					if (result.noScore) {
						switcher.setDisplayedChild(1);
						scoreName.setText(result.name);
						if (result.type != null) {
							scoreType.setText(result.type);
						} else {
							scoreType.setVisibility(View.GONE);
						}
					} else {
						// A list that CollectionUtils reports as empty leaves the current page
						// unchanged.
						if (!CollectionUtils.isEmpty(result.list)) {
							switcher.setDisplayedChild(0);
							initListHeader(result);
							// Header and footer are filled before the adapter receives the subject
							// rows.
							initListFooter(result);
							mAdapter.setList(result.list);
						}
					}
				} else {
					FoxToast.showToast(mainActivity, result.getMsg(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				// Failures that reach this listener are shown as a warning carrying the exception
				// message.
				FoxToast.showWarning(mainActivity, exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	/**
	 * 底部显示得分评语
	 */
	private void initListFooter(ScoreResultList result){
		// With no message the footer is removed from the list rather than only hidden, so the list
		// ends at the last subject row.
		if(!TextUtils.isEmpty(result.teacherMessage)){
			footer.setVisibility(View.VISIBLE);
			TextView msgText = (TextView) footer.findViewById(R.id.teacherMsg);
			msgText.setText(result.teacherMessage);
		}else {
			mListView.removeFooterView(footer);
		}
	}

	//成绩报告列表   adapter
	class ScoreResultAdapter extends ArrayListAdapter<ScoreResult> {

		public ScoreResultAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// Reuses the holder type from ExamResultsFragment; text1 gets the subject and text2
			// the score exactly as sent, so an empty score shows a blank.
			ExamResultsFragment.ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ExamResultsFragment.ViewHolder();
				// The holder is stored as the row's tag so recycled rows skip the findViewById
				// calls.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.simple_list_item_2, null);
				viewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
				viewHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ExamResultsFragment.ViewHolder) convertView.getTag();
			}
			ScoreResult result = mList.get(position);
			viewHolder.text1.setText(result.subject);
			viewHolder.text2.setText(result.score);
			return convertView;
		}
		
	}

    /**
     * Filled by gson from the response; sum is the header total, list holds the per-subject rows,
     * and noScore selects the no-score page.
     */
    class ScoreResultList extends MsgResult {
        String sum;
        List<ScoreResult> list;
    	String name;
    	String type;
    	String teacherMessage;
    	boolean noScore;
    }

    static class ScoreResult {
    	String subject;
    	String score;
    }

    class ScoreJsonBuilder extends JsonBuilder<ScoreResultList> {

		/**
		 * Any gson failure, such as malformed JSON, is wrapped in HttpConnectException so callers
		 * see a single exception type.
		 */
		@Override
		public ScoreResultList build(String jsonString) throws HttpConnectException {
			try {
				return gson.fromJson(jsonString, ScoreResultList.class);
			} catch (Exception e) {
				throw new HttpConnectException(e);
			}
		}
    }
}
