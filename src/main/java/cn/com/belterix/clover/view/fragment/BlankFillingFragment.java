/*
 * Shows one fill-in-the-blank exam question, using the exam, flags and helpers of
 * BaseExamFragment. onCreateView keeps one view per page position in mTransientStateViewsById and
 * binds data only when that view is first built. bindDatas fills the type line, an optional
 * attachment link and the blank inputs built by Cloze. It also fills the answer, statistic and
 * analysis rows that the base class filters allow. Editable blanks are appended to the list taken
 * from appContext.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.view.ExamQuestionView;
import cn.com.belterix.clover.widget.Cloze;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;

public class BlankFillingFragment extends BaseExamFragment{
	
	@ViewInject(id=R.id.page_index_text)		TextView pageIndex;
	@ViewInject(id=R.id.question_type)			TextView qType;
	@ViewInject(id=R.id.question_title)			TextView qTitle;
	@ViewInject(id=R.id.blank_filling_stup)		ViewStub blankStup;
	@ViewInject(id=R.id.question_answer)		TextView qAnswer;
	@ViewInject(id=R.id.question_statistic)		TextView qStatistic;
	@ViewInject(id=R.id.question_analysis)		TextView qAnalysis;
	Drawable attachIcon;
	private ArrayList<Cloze> listblank;
	
	/**
	 * Position and studentFlag travel in the arguments bundle under the keys "position" and
	 * "studentFlag", so they survive re-creation of the fragment.
	 */
	public static BlankFillingFragment newInstance(int position,boolean studentFlag){
		BlankFillingFragment fragment = new BlankFillingFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putBoolean("studentFlag", studentFlag);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Takes the blank list from appContext; bindDatas appends editable blanks to it.
		listblank = appContext.getListblank();
	}
	
	@Override
	public View onCreateView(FoxLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A cached view for this position is reused and detached from its old parent, and binding
		// is skipped. This also keeps the ViewStub from being inflated a second time, which a
		// ViewStub does not allow.
		if(mTransientStateViewsById.get(position)!=null){
			view = mTransientStateViewsById.get(position);
			if(view.getParent() instanceof ViewGroup){
				((ViewGroup)view.getParent()).removeView(view);
			}
		}else{
			view = inflater.inflate(R.layout.view_common_question, null);
			mTransientStateViewsById.put(position, view);
			bindDatas(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void bindDatas(View view) {
		Resources res = appContext.getResources();
		
		pageIndex.setText(getPageIndexText());
		
		String type = String.format(res.getString(R.string.que_item_type),String.valueOf(exam.getType()) 
				+ res.getString(R.string.que_type));
		String success = String.valueOf(exam.getSuccess());
		
		// When titleFilter holds, the success value is merged into the type line through
		// buildResultString; otherwise the plain type text is shown.
		if(titleFilter())
			buildImageGetter(qType,buildResultString(success,type));
		else
			buildImageGetter(qType, type);
		// A non-empty file type marks an attachment. The icon gets explicit bounds because
		// setCompoundDrawables draws nothing without them. A click asks the hosting
		// ExamQuestionView to load the file and does nothing once the fragment is detached.
		if(!StringUtils.isEmpty(exam.getFileType())){
			attachIcon = res.getDrawable(R.drawable.icon_attach_audio);
			
			attachIcon.setBounds(0, 0, attachIcon.getIntrinsicWidth(), attachIcon.getIntrinsicHeight());
			
			qType.setCompoundDrawables(null, null, attachIcon, null);
			qType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String resId = String.valueOf(exam.getResourceModuleId());
					String attachName = exam.getResourceName() + "." + exam.getSuffix();
					ExamQuestionView examView = (ExamQuestionView) getActivity();
					if(examView != null){
						examView.loadAttachFile(exam.getFileType(),resId,attachName,exam.getSuffix(),exam.getTransPath());
					}
				}
			});
		}
		
		qTitle.setVisibility(View.GONE);
		blankStup.inflate();
		LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
		Cloze cloze = new Cloze(exam,getActivity());
		cloze.initArguments(getActivity(), bitManager, screenWidth);
		
		// The second argument tells Cloze whether stdAnswer is empty; the third is true for
		// parents, for students, or when studentFlag is set.
		cloze.onCreateView(container, isEmpty(stdAnswer), isParent || isStudent || studentFlag);
		
		// Only editable blanks go into the shared list, once per fresh view build.
		if(editableFilter()){
			listblank.add(cloze);
		}
		if(answerFilter()){
			buildImageGetter(qAnswer, res.getString(R.string.que_answer) + cloze.getAnswer());
		}else{
			qAnswer.setVisibility(View.GONE);
		}
		if(statisticFilter()){
			String statisticF = res.getString(R.string.tv_statistics_info);
			// A null correct percent or fault count is shown as 0.
			String statistc = String.format(statisticF, exam.getCorrectPercent() == null ? 0 : exam.getCorrectPercent(),
					exam.getFaultCount() == null ? 0 : exam.getFaultCount());
			buildImageGetter(qStatistic, statistc);
		}else{
			qStatistic.setVisibility(View.GONE);
		}
		if(analysisFilter()){
			String analysisF = res.getString(R.string.tv_analysis_info);
			// The analysis label is wrapped in a green font tag ahead of the analysis text, so the
			// string carries HTML markup for buildImageGetter.
			String source = "<font color='#008800'>"+analysisF +"</font>" + exam.getAnalysis();
			buildImageGetter(qAnalysis, source);
		}else{
			qAnalysis.setVisibility(View.GONE);
		}
	}
	
	
	

}
