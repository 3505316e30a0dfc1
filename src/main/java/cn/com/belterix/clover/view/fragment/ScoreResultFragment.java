/*
 * Shows one student's score detail for one exam. Class, exam and student ids come from the
 * fragment arguments, and loadSocre fetches the score JSON on a background BaseTask, where
 * ScoreJsonBuilder parses it into a ScoreResultList. The task listener then takes one of three
 * routes: it flips the switcher to the no-score panel, it fills the list header (total, type,
 * name), footer (teacher message) and per-subject rows, or it shows the server message. The header
 * and footer are added hidden in onCreateView and made visible only after a load that returns
 * scores.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.schoolreport.ScoreView;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;
import com.tencent.stat.StatService;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import java.util.List;

public class ScoreResultFragment extends FoxIocFragment implements View.OnClickListener {

    /**
     * Bound to the view with this id through ViewInject; onCreateView uses it without assigning it
     * here.
     */
    @ViewInject(id = R.id.header_title)
    TextView title;
    @ViewInject(id = R.id.no_score)
    private View  noScoreTips;
    /**
     * Child 0 is the score list and child 1 is the no-score panel, as onSucess chooses between
     * them.
     */
    @ViewInject(id = R.id.switcher)
    private ViewSwitcher switcher;
    @ViewInject(id = R.id.score_name)
    private TextView scoreName;
    @ViewInject(id = R.id.score_type)
    private TextView scoreType;

    /**
     * Cast in onCreate, so the host activity must be Main or onCreate throws ClassCastException.
     */
    private Main mainActivity;
    private ListView mListView;
    private ScoreResultAdapter mAdapter;
    View header, footer;
    private ScoreView score;
    private TextView examType, examName;
    /**
     * One builder instance is shared by every background load this fragment starts.
     */
    private ScoreJsonBuilder jsonBuilder = new ScoreJsonBuilder();

    String studentId, classId, examId;

    /**
     * Stores the three ids under the keys onCreate reads back; null ids are passed on unchanged to
     * loadScore.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mainActivity = (Main) getActivity();
        // Arguments exist only when the fragment was built through newInstance; otherwise the next
        // line fails on null.
        Bundle extra = getArguments();
        classId = extra.getString("classId");
        examId = extra.getString("examId");
        studentId = extra.getString("studentId");
    }

    @Override
    public View onCreateView(FoxLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_score_result, null);
        mListView = (ListView) view.findViewById(R.id.score_listview);
        header = inflater.inflate(R.layout.view_score_header, null);
        // The header is inflated with no parent, so it is given AbsListView layout params before
        // being added as a list row.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        score = (ScoreView) header.findViewById(R.id.exam_score);
        examType = (TextView) header.findViewById(R.id.exam_type);
        examName = (TextView) header.findViewById(R.id.exam_name);
        mAdapter = new ScoreResultAdapter(mainActivity);
        header.setVisibility(View.GONE);
        // Header and footer are added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(header);
        footer = inflater.inflate(R.layout.view_teacher_msg, null);
        footer.setVisibility(View.GONE);
        mListView.addFooterView(footer);
        mListView.setAdapter(mAdapter);
        view.findViewById(R.id.header_back).setOnClickListener(this);
        view.findViewById(R.id.header_plus).setVisibility(View.GONE);
        // A clickable view consumes touches, so taps on the no-score tips do not fall through to
        // views beneath it.
        noScoreTips.setClickable(true);
        title.setText(R.string.score_detail);
        // Runs on every view creation, so returning to this fragment from the back stack reloads
        // the scores.
        loadSocre();
        return view;
    }

    /**
     * Shows the total only when loopExamItems accepts the scores. For example, scores "90", "" and
     * "85.5" show sum, while "90" and "A" hide it. A null type hides the type view, but an empty
     * string is still shown. The name is always set.
     */
    private void initListHeader(ScoreResultList result) {
        if (loopExamItems(result.list)) {
            score.setText(result.sum);
        } else {
            score.setVisibility(View.GONE);
        }
        if (result.type != null) {
            examType.setText(result.type);
        } else {
            examType.setVisibility(View.GONE);
        }
        examName.setText(result.name);
        header.setVisibility(View.VISIBLE);
    }

    // True when at least one score is filled in and every filled-in score is numeric
    private boolean loopExamItems(List<ScoreResult> list) {
        // An empty list or a list of only empty scores ("" and "") leaves isAllEmpty true, so the
        // result is false.
        boolean hasScores = false;
        boolean isAllEmpty = true;
        for (ScoreResult result : list) {
            if (TextUtils.isEmpty(result.score))
                continue;
            isAllEmpty = false;
            if (!StringUtils.isFloat(result.score)) {
                return false;
            }
        }
        if (!isAllEmpty)
            hasScores = true;
        return hasScores;
    }

    @Override
    public void onClick(View v) {
        this.mainActivity.getSupportFragmentManager().popBackStack();
    }

    /**
     * Reloads with a new exam. Each success appends the header state, so repeated calls can reuse
     * the earlier visibility settings.
     */
    public void refresh(String examId) {
        // Only the exam changes; classId and studentId stay as read from the arguments.
        this.examId = examId;
        loadSocre();
    }

    private void loadSocre() {
        // Returns null both when the service returns null and when it throws; in the throwing case
        // the wrapped exception is first sent through publishProgress.
        BaseTask<Void, ScoreResultList> mTask = new BaseTask<Void, ScoreResultList>() {
            @Override
            protected ScoreResultList doInBackground(Void... params) {
                ScoreResultList list = null;
                ClassRoomApi service = new ClassRoomApiImpl();
                try {
                    String result = service.loadScore(mainActivity, classId, examId, studentId);
                    if (result != null) {
                        list = jsonBuilder.build(result);
                    }
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return list;
            }
        };
        // Feedback for the task is tied to the activity's decor view.
        mTask.setFeedListener(new DefaultFeedListener(mainActivity.getWindow().getDecorView()));
        mTask.setTaskListener(new BaseTask.TaskListener<ScoreResultList>() {
            @Override
            public void onSucess(ScoreResultList result) {
                if (result.isSuccess()) {
                    // When noScore is set, the list is ignored and the name and type go to the
                    // no-score panel instead of the header.
                    if (result.noScore) {
                        switcher.setDisplayedChild(1);
                        scoreName.setText(result.name);
                        if (result.type != null) {
                            scoreType.setText(result.type);
                        } else {
                            scoreType.setVisibility(View.GONE);
                        }
                    } else {
                        // With noScore false and an empty list, no view is changed, so the screen
                        // keeps whatever it showed before.
                        if (!CollectionUtils.isEmpty(result.list)) {
                            switcher.setDisplayedChild(0);
                            initListHeader(result);
                            initListFooter(result);
                            mAdapter.setList(result.list);
                        }
                    }
                } else {
                    // isSuccess false is a server-side answer, so its message is shown as a plain
                    // toast rather than a warning.
                    FoxToast.showToast(mainActivity, result.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                FoxToast.showWarning(mainActivity, exception.getMessage(), Toast.LENGTH_SHORT);
            }

        });
        mTask.execute();
    }

    private void initListFooter(ScoreResultList result) {
        // With no message the footer is taken out of the list rather than only hidden.
        if (!TextUtils.isEmpty(result.teacherMessage)) {
            footer.setVisibility(View.VISIBLE);
            TextView msgText = (TextView) footer.findViewById(R.id.teacherMsg);
            msgText.setText(result.teacherMessage);
        } else {
            mListView.removeFooterView(footer);
        }
    }

    @Override
    public void onResume() {
        // Begin and end tracking use the same string resource as the page name, pairing onResume
        // with onPause.
        StatService.trackBeginPage(getActivity(), getString(R.string.score_detail));
        super.onResume();
    }

    @Override
    public void onPause() {
        StatService.trackEndPage(getActivity(), getString(R.string.score_detail));
        super.onPause();
    }

    /**
     * Any Gson error is wrapped in AlbumConnectException, which the catch in doInBackground turns
     * into published progress.
     */
    class ScoreJsonBuilder extends JsonBuilder<ScoreResultList> {

        @Override
        public ScoreResultList build(String jsonString) throws AlbumConnectException {
            try {
                return gson.fromJson(jsonString, ScoreResultList.class);
            } catch (Exception e) {
                throw new AlbumConnectException(e);
            }
        }

    }

    /**
     * Score is held as a String, so non-numeric grades parse and display as given; loopExamItems
     * decides whether a total fits them.
     */
    static class ScoreResult {
        String subject, score;
    }

    class ScoreResultAdapter extends ArrayListAdapter<ScoreResult> {

        public ScoreResultAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the ViewHolder type from ExamResultsFragment for its two text fields.
            ExamResultsFragment.ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ExamResultsFragment.ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.simple_list_item_2, null);
                viewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
                viewHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ExamResultsFragment.ViewHolder) convertView.getTag();
            }
            // subject goes to text1 and score to text2 of each row.
            ScoreResult result = mList.get(position);
            viewHolder.text1.setText(result.subject);
            viewHolder.text2.setText(result.score);
            return convertView;
        }

    }

    /**
     * Filled by Gson from the response; fields absent from the JSON keep Java defaults, so a
     * missing noScore reads as false.
     */
    class ScoreResultList extends MsgResult {
        List<ScoreResult> list;
        String sum, type, name, teacherMessage;
        boolean noScore;
    }

}
