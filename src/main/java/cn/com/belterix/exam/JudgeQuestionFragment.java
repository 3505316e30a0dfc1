/*
 * Builds the page for one true/false question from state held in BaseExamFragment, such as exam,
 * answer, stdAnswer, answerBean and answerDatas. newInstance packs the page arguments.
 * onCreateView either reuses the view cached for this position or inflates a new one, caches it
 * and calls bindDatas once. bindDatas fills the header and title, inflates the choice stub, and
 * then either locks the two radio buttons or records each choice into answerBean. It then shows or
 * hides the answer, statistics and analysis sections according to the filter methods.
 */
package cn.com.belterix.exam;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseFragment;

import java.util.ArrayList;

public class JudgeQuestionFragment extends BaseExamFragment {

	@Bind(R.id.page_index_text)
	TextView pageIndex;
	@Bind(R.id.question_type)
	TextView qType;
	@Bind(R.id.question_title)
	TextView qTitle;
	@Bind(R.id.question_statistic)
	TextView qStatistic;
	@Bind(R.id.question_analysis)
	TextView qAnalysis;
	@Bind(R.id.question_answer)
	TextView qAnswer;
	@Bind(R.id.judge_stup)
	ViewStub judgeStup;
	Drawable attachIcon;

	/**
	 * The arguments go in a Bundle under the keys "position", "studentFlag" and "answerDatas"; the
	 * answer list is stored with putSerializable.
	 */
	public static JudgeQuestionFragment newInstance(int position,
			boolean studentFlag, ArrayList<QuestionAnswerBean> answers) {
		JudgeQuestionFragment fragment = new JudgeQuestionFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putBoolean("studentFlag", studentFlag);
		args.putSerializable("answerDatas", answers);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(BaseFragment.BaseLayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// Reuse the cached view for this page if one exists
		if(mTransientStateViewsById.get(position)!= null){
			view = mTransientStateViewsById.get(position);
			if(view.getParent() instanceof ViewGroup){
				((ViewGroup)view.getParent()).removeView(view);
			}
		}else {
			// Inflated with a null root; the caller's container attaches it later.
			view = inflater.inflate(R.layout.view_common_question, null);
			mTransientStateViewsById.put(position, view);
			bindDatas(view);
		}
		return view;
	}
	
	/**
	 * Writes through the bound fields such as pageIndex and qType rather than looking them up in
	 * view, so those fields must already refer to views in this layout.
	 */
	private void bindDatas(View view){
		Resources res = appContext.getResources();
		pageIndex.setText(getPageIndexText());
		String type = String.format(res.getString(R.string.que_item_type),
				exam.getType() + res.getString(R.string.que_type));
		String success = String.valueOf(exam.getSuccess());
		if (titleFilter()) {
			buildImageGetter(qType, buildResultString(success, type));
		} else {
			buildImageGetter(qType, type);
		}
		// setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set to
		// the intrinsic size first; otherwise the icon would be drawn with zero size.
		if(!StringUtils.isEmpty(exam.getFileType())){
			attachIcon = res.getDrawable(R.drawable.icon_attach_audio);
			attachIcon.setBounds(0, 0, attachIcon.getIntrinsicWidth(), attachIcon.getIntrinsicHeight());
			qType.setCompoundDrawables(null, null, attachIcon, null);
			qType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The host activity is cast to ExamQuestionView. The null check covers clicks
					// that arrive after the fragment has left its activity.
					String resId = String.valueOf(exam.getResourceModuleId());
					String attachName = exam.getResourceName() + "." + exam.getSuffix();
					ExamQuestionView examView = (ExamQuestionView) getActivity();
					if (examView != null) {
						examView.loadAttachFile(exam.getFileType(), resId, attachName, exam.getSuffix(), exam.getTransPath());
					}
				}
			});
		}
		String titleStr = replaceTag(String.valueOf(exam.getQuestionTitle()));
		buildImageGetter(qTitle, titleStr);
		// A ViewStub can be inflated only once. That holds because bindDatas runs only when a view
		// is first created.
		judgeStup.inflate();
		// judge_content exists only after the stub above has been inflated.
		RadioGroup groups = (RadioGroup) view.findViewById(R.id.judge_content);
		if(!editableFilter() ){
			// Treats every child of the group as a RadioButton and disables it.
			for(int i=0; i<groups.getChildCount(); i++){
				((RadioButton)groups.getChildAt(i)).setEnabled(false);
			}
		}else {
			groups.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Picking right_checked records "1" and any other id records "0"; success is 1
					// only when the pick equals answer. For example, a pick of right_checked with
					// answer "0" stores answer "1" and success 0.
					if(checkedId == R.id.right_checked){
						answerBean.setAnswer("1");
						if(answer.equals("1")){
							answerBean.setSuccess(Integer.valueOf("1"));
						}else {
							answerBean.setSuccess(Integer.valueOf("0"));
						}
					}else {
						answerBean.setAnswer("0");
						if(answer.equals("0")){
							answerBean.setSuccess(Integer.valueOf("1"));
						}else {
							answerBean.setSuccess(Integer.valueOf("0"));
						}
					}
					// The same answerBean is added at most once; later changes update the object
					// already in the list.
					if(!answerDatas.contains(answerBean)){
						answerDatas.add(answerBean);
					}
				}
			});
		}
		// 答案
		if(answerFilter()){
			int  answerInt = strDoubleToInteger(answer);
			// For a student or parent, the radio buttons show the stored stdAnswer while the text
			// reports the correct answer. For example, stdAnswer 0 with answer 1 checks
			// wrong_checked but labels the answer with the success string.
			if (studentFlag || isStudent || isParent) {
				int stdAnswerInt = strDoubleToInteger(stdAnswer);
				if (stdAnswerInt == Integer.parseInt("1")) {
					((RadioButton)view.findViewById(R.id.right_checked)).setChecked(true);
				} else {
					((RadioButton)view.findViewById(R.id.wrong_checked)).setChecked(true);
				}
				if (answerInt == Integer.parseInt("1")) {
					buildImageGetter(qAnswer, res.getString(R.string.que_answer) + res.getString(R.string.success));
				} else {
					buildImageGetter(qAnswer, res.getString(R.string.que_answer) + res.getString(R.string.wrong));
				}
			} else {
				// Otherwise the radio buttons and the text both reflect the correct answer.
				if(answerInt==Integer.parseInt("1")){
					((RadioButton)view.findViewById(R.id.right_checked)).setChecked(true);
					buildImageGetter(qAnswer, res.getString(R.string.que_answer) + res.getString(R.string.success));
				}else{
					((RadioButton)view.findViewById(R.id.wrong_checked)).setChecked(true);
					buildImageGetter(qAnswer, res.getString(R.string.que_answer) +  res.getString(R.string.wrong));
				}
			}
		} else {
			qAnswer.setVisibility(View.GONE);
		}
		if (statisticFilter()) {
			String statisticF = res.getString(R.string.tv_statistics_info);
			// A null correct percentage or fault count is shown as 0.
			String statistc = String.format(statisticF,
					exam.getCorrectPercent() == null ? 0 : exam
							.getCorrectPercent(),
					exam.getFaultCount() == null ? 0 : exam.getFaultCount());
			buildImageGetter(qStatistic, statistc);
		} else {
			qStatistic.setVisibility(View.GONE);
		}
		if (analysisFilter()) {
			String source = res.getString(R.string.analysis) + String.valueOf(""+exam.getAnalysis());
			buildImageGetter(qAnalysis, source);
		} else {
			qAnalysis.setVisibility(View.GONE);
		}
	}

}
