/*
 * Renders one true/false exam question into a view that is cached by page position, and records
 * the user's choice when the question is editable. newInstance stores the position, the student
 * flag and the answer list as arguments. onCreateView either reuses the cached view or inflates a
 * new one and binds it once through bindDatas. bindDatas fills the header, the attachment link and
 * the title, inflates the two-choice stub, then shows or hides the answer, statistics and analysis
 * sections according to the base class's filter checks.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.clover.view.ExamQuestionView;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;

public class JudgeQuestionFragment extends BaseExamFragment {
	@ViewInject(id=R.id.page_index_text)
	TextView pageIndex;
	@ViewInject(id=R.id.question_type)
	TextView qType;
	Drawable attachIcon;
	@ViewInject(id=R.id.question_title)
	TextView qTitle;
	@ViewInject(id=R.id.judge_stup)
	ViewStub judgeStup;
	@ViewInject(id=R.id.question_answer)
	TextView qAnswer;
	@ViewInject(id=R.id.question_statistic)
	TextView qStatistic;
	@ViewInject(id=R.id.question_analysis)
	TextView qAnalysis;
	
	/**
	 * Packs the arguments under the keys "position", "studentFlag" and "answerDatas"; the answer
	 * list travels as a Serializable.
	 */
	public static JudgeQuestionFragment newInstance(int position, boolean studentFlag, ArrayList<QuestionAnswerBean> answers){
		JudgeQuestionFragment f=new JudgeQuestionFragment();
		Bundle bundle=new Bundle();
		bundle.putInt("position", position);
		bundle.putBoolean("studentFlag", studentFlag);
		bundle.putSerializable("answerDatas", answers);
		f.setArguments(bundle);
		return f;
	}
	@Override
	public View onCreateView(FoxIocFragment.FoxLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A View can have only one parent, so a reused view is detached first; returning it while
		// still attached would make the container's addView throw.
		if(mTransientStateViewsById.get(position)!=null){
			view = mTransientStateViewsById.get(position);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
		}else{
			view = inflater.inflate(R.layout.view_common_question, null);
			mTransientStateViewsById.put(position, view);
			// Binding runs only when the view is first inflated, so the ViewStub below is inflated
			// once; a second inflate would fail because the stub has already left its parent.
			bindDatas(view);
		}
		return view;
	}
	
	private void bindDatas(View view) {
		Resources res=appContext.getResources();
		pageIndex.setText(getPageIndexText());
		String type=String.format(res.getString(R.string.que_item_type), 
				exam.getType()+res.getString(R.string.que_type));
		String success = String.valueOf(exam.getSuccess());
		if(titleFilter()){
			buildImageGetter(qType,buildResultString(success,type));
		}else{
			buildImageGetter(qType, type);
		}
	  
		if(!StringUtils.isEmpty(exam.getFileType())){
			attachIcon=res.getDrawable(R.drawable.icon_attach_audio);
			// setCompoundDrawables draws with the drawable's own bounds, so without this line the
			// icon would have zero size.
			attachIcon.setBounds(0, 0, attachIcon.getIntrinsicWidth(), attachIcon.getIntrinsicHeight());
			qType.setCompoundDrawables(null, null, attachIcon, null);
			qType.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String resId=String.valueOf(exam.getResourceModuleId());
					String attachName=exam.getResourceName()+"."+exam.getSuffix();
					ExamQuestionView examView=(ExamQuestionView) getActivity();
					// getActivity is null once the fragment is detached, and the cast requires the
					// host activity to implement ExamQuestionView.
					if(examView!=null){
						examView.loadAttachFile(exam.getFileType(), resId, attachName, exam.getSuffix(), exam.getTransPath());
					}
				}
			});
		}
		
		String titleStr=replaceTag(String.valueOf(exam.getQuestionTitle()));
		
		buildImageGetter(qTitle,titleStr);
		
		judgeStup.inflate();
		RadioGroup groups=(RadioGroup) view.findViewById(R.id.judge_content);
		if(!editableFilter()){
			// The cast expects every child of the group to be a RadioButton.
			for(int i=0;i<groups.getChildCount();i++){
				RadioButton b=(RadioButton) groups.getChildAt(i);
				b.setEnabled(false);
			}
		}else{
			groups.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// The right button maps to "1" and any other button to "0", and success is 1
					// only when this equals the correct answer. For example, with answer "0",
					// tapping right stores "1" with success 0. answer must be non-null here,
					// because equals is called on it.
					if(checkedId==R.id.right_checked){
						answerBean.setAnswer("1");
						if(answer.equals("1")){
							answerBean.setSuccess(Integer.valueOf("1"));
						}else{
							answerBean.setSuccess(Integer.valueOf("0"));
						}
					}else{
						answerBean.setAnswer("0");
						if(answer.equals("0")){
							answerBean.setSuccess(Integer.valueOf("1"));
						}else{
							answerBean.setSuccess(Integer.valueOf("0"));
						}
					}
					// The same bean is updated in place on each change, so this check keeps a
					// changed choice from adding it to the list twice.
					if(!answerDatas.contains(answerBean)){
						answerDatas.add(answerBean);
					}
				}
			});
		}
		if(answerFilter()){
			int answerInt=strDoubleToInteger(answer);
			// Students and parents see their own submitted answer checked, while the answer text
			// still reports the correct value. Everyone else sees the correct answer checked.
			if(studentFlag||isStudent||isParent){
				int stdAnswerInt=strDoubleToInteger(stdAnswer);
				if(stdAnswerInt==Integer.parseInt("1")){
					((RadioButton) view.findViewById(R.id.right_checked)).setChecked(true);		
				}else{
					((RadioButton) view.findViewById(R.id.wrong_checked)).setChecked(true);
				}
				if(answerInt==Integer.parseInt("1")){
					buildImageGetter(qAnswer,res.getString(R.string.que_answer)+res.getString(R.string.success));
				}else{
					buildImageGetter(qAnswer, res.getString(R.string.que_answer)+res.getString(R.string.wrong));
				}
			}else{
				if(answerInt==Integer.parseInt("1")){
					((RadioButton) view.findViewById(R.id.right_checked)).setChecked(true);	
					buildImageGetter(qAnswer, res.getString(R.string.que_answer)+res.getString(R.string.success));
				}else{
					((RadioButton) view.findViewById(R.id.wrong_checked)).setChecked(true);
					buildImageGetter(qAnswer, res.getString(R.string.que_answer)+res.getString(R.string.wrong));
				}
			}
		}else{
			qAnswer.setVisibility(View.GONE);
		}
		if(statisticFilter()){
			String statisticF=res.getString(R.string.tv_statistics_info);
			// Null counts are replaced with 0 so the format always receives a number.
			String statistc=String.format(statisticF, 
					exam.getCorrectPercent()==null?0:exam.getCorrectPercent(),
					exam.getFaultCount()==null?0:exam.getFaultCount());
			buildImageGetter(qStatistic,statistc);
		}else{
			qStatistic.setVisibility(View.GONE);
		}
		if(analysisFilter()){
			String analysisF=res.getString(R.string.tv_analysis_info);
			// Only the label is wrapped in green font markup; the analysis text follows it
			// unstyled.
			String source="<font color='#008800'>"+ analysisF+"</font>"+exam.getAnalysis();
			buildImageGetter(qAnalysis, source);
		}else{
			qAnalysis.setVisibility(View.GONE);
		}
	}
}
